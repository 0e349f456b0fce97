/*
 * Presenter for a driver's queuing screen, with three chained server calls. getPlan looks up the
 * current plan by the logged-in user's mobile number and hands it to the view. getCompanyURL and
 * getQueuingInfo then read that plan back from the view, so the view must already hold a plan
 * before either is called. getCompanyURL resolves a server address, registers it, and only then
 * starts getQueuingInfo.
 */
package com.ixterel.zthx.driver.mvp.presenter

import com.ixterel.zthx.driver.common.base.BaseObserver
import com.ixterel.zthx.driver.common.base.BasePresenter
import com.ixterel.zthx.driver.common.manager.UserManager
import com.ixterel.zthx.driver.common.util.ToastUtil
import com.ixterel.zthx.driver.mvp.contract.QueuingInfoContract
import com.ixterel.zthx.driver.mvp.model.QueuingInfoModel
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.Plan

import me.jessyan.retrofiturlmanager.RetrofitUrlManager

class QueuingInfoPresenter(queuingInfoModel: QueuingInfoModel) : BasePresenter<QueuingInfoContract.IQueuingInfoView, QueuingInfoModel>(queuingInfoModel), QueuingInfoContract.IQueuingInfoPresenter {
    override fun getPlan() {
        val map = HashMap<String, Any?>()
        map.put("mobile", UserManager.getInstance().user.mobile)
        addSubscribe(mModel.getPlan(map as HashMap<String, Any>), object : BaseObserver<BaseResult<Plan>>(){
            override fun onSuccess(t: BaseResult<Plan>?) {
                // A missing plan is not treated as a failure: the view shows its error state with
                // a message.
                if (t?.data == null){
                    view.showErrorView("暂无正在排队计划")
                }else{
                    view.showPlanView(t.data!!)
                }
            }

            // Network or server failures show both a toast and the error view.
            override fun onError(msg: String?) {
                ToastUtil.showShortOnFailImg(msg)
                view.showErrorView("加载失败")
            }
        })
    }

    override fun getCompanyURL() {
        val map = HashMap<String, Any?>()
        map.put("pkOrg",view.getPlan()!!.pkOrg)
        // When busiType is "PU", reCompanyName is sent as orgName; any other value, including
        // null, sends deCompanyName.
        map.put("orgName",if("PU" == view.getPlan()?.busiType) view.getPlan()?.reCompanyName else view.getPlan()?.deCompanyName)
        addSubscribe(mModel.getCompanyURL(map as HashMap<String, Any>), object : BaseObserver<BaseResult<String>>(){
            override fun onSuccess(t: BaseResult<String>?) {
                // A null or empty address ends the chain, so getQueuingInfo is never reached.
                if (t?.data.isNullOrEmpty()){
                    ToastUtil.showLongOnFailImg("Server地址错误，请联系管理员")
                    view.noQueuingInfoView()
                    return
                }
                // The address is stored under the domain key childURL before getQueuingInfo
                // starts.
                RetrofitUrlManager.getInstance().putDomain("childURL", t?.data)
                getQueuingInfo()
            }

            override fun onError(msg: String?) {
                ToastUtil.showLongOnFailImg(msg)
                view.noQueuingInfoView()
            }
        })
    }

    override fun getQueuingInfo() {
        val map = HashMap<String, Any?>()
        // The plan's id is sent as regId; a null plan throws here.
        map.put("regId", view.getPlan()!!.id)
        addSubscribe(mModel.getQueuingInfo(map as HashMap<String, Any>), object : BaseObserver<BaseResult<Plan>>(){
            override fun onSuccess(t: BaseResult<Plan>?) {
                // Null data means there is no queue entry, so the view shows its no-queuing state.
                if (t?.data == null){
                    view.noQueuingInfoView()
                }else{
                    view.showQueuingInfoView(t.data!!)
                }
            }

            override fun onError(msg: String?) {
                ToastUtil.showLongOnFailImg(msg)
                view.noQueuingInfoView()
            }
        })
    }
}
