/*
 * Loads two lists for the signed-in user and sends either result to the same view methods. The
 * first is the notice list, filtered by the organisation the view supplies; the second is the
 * company list, keyed by phone alone. Both take the phone number from UserManager, run through
 * addSubscribe and share one outcome rule. Empty or null data shows an error view, a non-empty
 * list goes to showDataList, and a failure shows a long toast plus a failed-to-load view.
 */
package com.ixterel.zthx.driver.mvp.presenter

import com.ixterel.zthx.driver.common.base.BaseObserver
import com.ixterel.zthx.driver.common.base.BasePresenter
import com.ixterel.zthx.driver.common.manager.UserManager
import com.ixterel.zthx.driver.common.util.ToastUtil
import com.ixterel.zthx.driver.mvp.contract.CompanyContract
import com.ixterel.zthx.driver.mvp.model.CompanyModel
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.Notice

class CompanyPresenter(companyModel: CompanyModel) :
        BasePresenter<CompanyContract.ICompanyView, CompanyModel>(companyModel), CompanyContract.ICompanyPresenter {

    /**
     * 获取公告
     */
    override fun getNoticeList() {
        val paramMap = HashMap<String, Any?>()
        paramMap["mobile"] = UserManager.getInstance().user.mobile
        paramMap["pkOrg"] = view.getPkOrg()
        // The cast only changes the declared type; mobile or pkOrg may still be null inside the
        // map.
        addSubscribe(mModel.getNoticeList(paramMap as HashMap<String, Any>), object : BaseObserver<BaseResult<List<Notice>>>() {
            override fun onSuccess(t: BaseResult<List<Notice>>?) {
                if (t?.data.isNullOrEmpty()) {
                    view.showErrorView("暂无公告")

                } else {
                    // The !! cannot throw here, because this branch is reached only when data is
                    // non-null and non-empty.
                    view.showDataList(t?.data!!)
                }
            }

            override fun onError(msg: String?) {
                ToastUtil.showLongOnFailImg(msg)
                view.showErrorView("加载失败")
            }
        })
    }

    /**
     * 获取公司列表
     */
    override fun getCompanyList() {
        val paramMap = HashMap<String, Any?>()
        paramMap["mobile"] = UserManager.getInstance().user.mobile
        addSubscribe(mModel.getCompanyList(paramMap as HashMap<String, Any>), object : BaseObserver<BaseResult<List<Notice>>>() {
            override fun onSuccess(t: BaseResult<List<Notice>>?) {
                if (t?.data.isNullOrEmpty()) {
                    view.showErrorView("暂无公告")

                } else {
                    view.showDataList(t?.data!!)
                }
            }

            override fun onError(msg: String?) {
                ToastUtil.showLongOnFailImg(msg)
                view.showErrorView("加载失败")
            }
        })
    }

}
