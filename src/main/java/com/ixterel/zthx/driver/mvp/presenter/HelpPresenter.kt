/*
 * Requests the online-help entries of the type the view reports and shows them. It shows an error
 * view instead when the call fails or returns nothing.
 */
package com.ixterel.zthx.driver.mvp.presenter

import com.ixterel.zthx.driver.common.base.BaseObserver
import com.ixterel.zthx.driver.common.base.BasePresenter
import com.ixterel.zthx.driver.common.util.ToastUtil
import com.ixterel.zthx.driver.mvp.contract.HelpContract
import com.ixterel.zthx.driver.mvp.model.HelpModel
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.OnlineHelp

class HelpPresenter(helpModel: HelpModel) :
        BasePresenter<HelpContract.IHelpView, HelpModel>(helpModel), HelpContract.IHelpPresenter {

    /**
     * 根据帮助类型 获取帮助列表
     */
    override fun getOnLineHelpDataList() {
        val paramMap = HashMap<String, Any?>()
        // The type comes straight from the view and may be null despite the cast below.
        paramMap["type"] = view.getType()
        addSubscribe(mModel.getOnLineHelpDataList(paramMap as HashMap<String, Any>), object : BaseObserver<BaseResult<List<OnlineHelp>>>() {
            override fun onSuccess(t: BaseResult<List<OnlineHelp>>?) {
                // Null and empty data both take the no-data branch, so the !! is reached only with
                // a non-empty list.
                if (t?.data.isNullOrEmpty()) view.showErrorView("暂无数据") else view.showOnLineHelpDataListView(t?.data!!)
            }

            override fun onError(msg: String?) {
                ToastUtil.showLongOnFailImg(msg)
                view.showErrorView("加载失败")
            }
        })
    }

}
