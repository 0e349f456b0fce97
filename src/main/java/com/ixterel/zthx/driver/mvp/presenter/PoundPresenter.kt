/*
 * Loads the driver's electronic weighbridge slip list, filtered by companies, material name and a
 * time range from the view, and requests one slip image by its number. The list result goes either
 * to the view or to an empty or error view. The image request hides the loading dialog, toasts on
 * empty or failed results, and writes the returned string into a local variable inside its
 * callback.
 */
package com.ixterel.zthx.driver.mvp.presenter

import com.ixterel.zthx.driver.common.base.BaseObserver
import com.ixterel.zthx.driver.common.base.BasePresenter
import com.ixterel.zthx.driver.common.manager.UserManager
import com.ixterel.zthx.driver.common.util.ToastUtil
import com.ixterel.zthx.driver.mvp.contract.PoundContract
import com.ixterel.zthx.driver.mvp.model.PoundModel
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.PoundPage

class PoundPresenter(poundModel: PoundModel) : BasePresenter<PoundContract.IPoundView, PoundModel>(poundModel), PoundContract.IPoundPresenter {

    /**
     * 获取 电子磅单列表
     */
    override fun getPoundList() {
        // All filters are put in even when null; the later cast only changes the static type of
        // the map.
        val map = HashMap<String, Any?>()
        map["mobile"] = UserManager.getInstance().getUser().mobile
        map["deCompanyName"] = view.getDeCompany()
        map["reCompanyName"] = view.getReCompany()
        map["invName"] = view.getInvName()
        map["startTime"] = view.getStartTime()
        map["endTime"] = view.getEndTime()
        addSubscribe(mModel.getPoundList(map as HashMap<String, Any>), object : BaseObserver<BaseResult<PoundPage>>() {
            override fun onSuccess(t: BaseResult<PoundPage>?) {
                val poundPage = t?.data
                // A missing page and a page with a null or empty list both show the empty view, so
                // showPoundList only gets a page with at least one entry.
                if (poundPage == null || poundPage.list.isNullOrEmpty()) {
                    view.showErrorView("暂无磅单")
                    return
                }
                view.showPoundList(poundPage)
            }

            override fun onError(msg: String) {
                ToastUtil.showLongOnFailImg(msg)
                view.showErrorView("加载失败")
            }
        })
    }

    /**
     * 获取 电子磅单图片
     */
    override fun getPoundImg(poundNo: String): String {
        val map = HashMap<String, Any>()
        // The slip number is nested under an entity key, the same shape used by the profile update
        // request.
        val testMap = HashMap<String, Any>()
        testMap["poundNo"] = poundNo
        map["entity"] = testMap

        var poundImgStr: String? = ""
        addSubscribe(mModel.getPoundImg(map), object : BaseObserver<BaseResult<String>>() {
            override fun onSuccess(t: BaseResult<String>?) {
                // Both branches hide the loading dialog, which this method does not open itself;
                // null or empty data shows a no-slip toast instead.
                if (t?.data.isNullOrEmpty()) {
                    view.hideLoadingDialog()
                    ToastUtil.showLongOnFailImg("暂无电子磅单")
                    return
                }

                view.hideLoadingDialog()
                // poundImgStr is a captured var, so this assignment writes to the local declared
                // in the enclosing method.
                poundImgStr = t?.data.toString()
                System.out.println("poundImgStr ==" + poundImgStr)
            }

            override fun onError(msg: String) {
                ToastUtil.showLongOnFailImg(msg)
                view.hideLoadingDialog()
            }
        })


        return poundImgStr!!
    }


}
