/*
 * Declares roles for signing in against a Plan. The view supplies an inner code, an optional image
 * and the current Plan, and it receives the plan, loading and error states, and a permit flag. The
 * model adds Xndw logging and config calls, a driver image lookup returning ImageEntity, and a
 * permit check returning a String.
 */
package com.ixterel.zthx.driver.mvp.contract

import com.ixterel.zthx.driver.common.base.IView
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.ImageEntity
import com.ixterel.zthx.driver.mvp.model.entity.Plan
import io.reactivex.Observable

interface SignInContract {
    interface ISignInView : IView {
        fun getInnerCode(): String
        fun getImg(): String?
        fun showPlanView(plan: Plan)
        fun getPlan(): Plan
        fun showLoadingView()
        fun showErrorView(msg: String?)
        fun setIsPermitByOrg(isPermitByOrg: String?)
    }

    interface ISignInModel {
        fun signIn(map: HashMap<String, Any>): Observable<BaseResult<Any>>
        fun getPlan(map: HashMap<String, Any>): Observable<BaseResult<Plan>>
        fun getCompanyURL(map: HashMap<String, Any>): Observable<BaseResult<String>>
        fun saveXndwLog(map: HashMap<String, Any>): Observable<BaseResult<Any>>
        fun getXndwConf(map: HashMap<String, Any>): Observable<BaseResult<Any>>
        fun getDriverImage(map: HashMap<String, Any>): Observable<BaseResult<ImageEntity>>
        fun isPermitByOrg(map: HashMap<String, Any>): Observable<BaseResult<String>>
    }

    interface ISignInPresenter {
        fun signIn()
        fun getPlan()
        fun getCompanyURL()
        /**
         * This is the only presenter call here that takes a parameter map from its caller.
         */
        fun saveXndwLog(map: HashMap<String, Any>)
        fun getXndwConf()
        fun getDriverImage(mobile: String?)
        fun isPermitByOrg()
    }
}
