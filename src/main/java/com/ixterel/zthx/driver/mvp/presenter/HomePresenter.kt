/*
 * Requests the home screen's plan, customer order total and company inner-code uploads for the
 * logged-in user, whose mobile number UserManager provides. Each method builds a parameter map,
 * passes it to HomeModel and registers the resulting stream through addSubscribe with a
 * BaseObserver. getPlan and getCusOrderSum report to a caller-supplied RequestCallback. The two
 * upload methods read the inner code from the attached view and report only failures, as a toast.
 */
package com.ixterel.zthx.driver.mvp.presenter

import com.ixterel.zthx.driver.common.base.BaseObserver
import com.ixterel.zthx.driver.common.base.BasePresenter
import com.ixterel.zthx.driver.common.manager.UserManager
import com.ixterel.zthx.driver.common.util.ToastUtil
import com.ixterel.zthx.driver.mvp.contract.HomeContract
import com.ixterel.zthx.driver.mvp.model.HomeModel
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.Plan
import com.ixterel.zthx.driver.mvp.model.entity.User
import com.ixterel.zthx.driver.mvp.ui.callback.RequestCallback

import java.util.HashMap

class HomePresenter(homeModel: HomeModel) : BasePresenter<HomeContract.IHomeView, HomeModel>(homeModel), HomeContract.IHomePresenter {

    /**
     * Passes t?.data on, so the callback can receive null when the body or its data is missing; on
     * failure it both calls onFail and shows a toast.
     */
    override fun getPlan(requestCallback: RequestCallback<Plan>) {
        val map = HashMap<String, Any?>()
        map["mobile"] = UserManager.getInstance().user.mobile
        // Generic types are erased, so this cast does no runtime check, and a null mobile still
        // reaches the model as a null value.
        addSubscribe(mModel.getPlan(map as HashMap<String, Any>), object : BaseObserver<BaseResult<Plan>>(){
            override fun onError(msg: String?) {
                requestCallback.onFail(msg)
                ToastUtil.showShortOnFailImg(msg)
            }

            override fun onSuccess(t: BaseResult<Plan>?) {
                requestCallback.onSuccess(t?.data)
            }
        })
    }

    override fun uploadCompanyInnerCode() {
        val map1 = HashMap<String, Any?>()
        map1["mobile"] = UserManager.getInstance().user.mobile
        // Reads from the view, so this must only be called while a view is attached.
        map1["innerCode"] = view.getInnerCode()

        val map2 = HashMap<String, Any?>()
        // The request body is nested: {"entity": {"mobile": ..., "innerCode": ...}}.
        map2["entity"] = map1

        addSubscribe(mModel.uploadCompanyInnerCode(map2 as HashMap<String, Any>), object : BaseObserver<BaseResult<User>>(){
            override fun onError(msg: String?) {
                ToastUtil.showShortOnFailImg(msg)
            }

            override fun onSuccess(t: BaseResult<User>?) {

            }
        })
    }

    /**
     * Builds the same nested body as uploadCompanyInnerCode but sends it to the sub-company call,
     * whose response is typed only as Any.
     */
    override fun uploadSubCompanyInnerCode() {
        val map1 = HashMap<String, Any?>()
        map1["mobile"] = UserManager.getInstance().user.mobile
        map1["innerCode"] = view.getInnerCode()

        val map2 = HashMap<String, Any?>()
        map2["entity"] = map1

        addSubscribe(mModel.uploadSubCompanyInnerCode(map2 as HashMap<String, Any>), object : BaseObserver<BaseResult<Any>>(){
            override fun onError(msg: String?) {
                ToastUtil.showShortOnFailImg(msg)
            }

            override fun onSuccess(t: BaseResult<Any>?) {

            }
        })
    }

    /**
     * Sends both the mobile number and the stored plate number; the total arrives as a String, not
     * a number.
     */
    override fun getCusOrderSum(requestCallback: RequestCallback<String>) {
        val map = HashMap<String, Any?>()
        map["mobile"] = UserManager.getInstance().user.mobile
        map["plateNumber"] = UserManager.getInstance().user.plateNumber
        addSubscribe(mModel.getCusOrderSum(map as HashMap<String, Any>), object : BaseObserver<BaseResult<String>>(){
            override fun onError(msg: String?) {
                requestCallback.onFail(msg)
                ToastUtil.showShortOnFailImg(msg)
            }

            override fun onSuccess(t: BaseResult<String>?) {
                requestCallback.onSuccess(t?.data)
            }
        })
    }

}
