/*
 * Declares roles for the home screen. The model fetches a Plan and a summary string and uploads
 * inner codes, while the presenter's two fetch methods take a RequestCallback instead of reporting
 * through view methods.
 */
package com.ixterel.zthx.driver.mvp.contract

import com.ixterel.zthx.driver.common.base.IView
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.Plan
import com.ixterel.zthx.driver.mvp.model.entity.User
import com.ixterel.zthx.driver.mvp.ui.callback.RequestCallback
import io.reactivex.Observable

interface HomeContract {
    interface IHomeView : IView {
        fun getInnerCode(): String
    }

    interface IHomeModel {
        fun getPlan(map: HashMap<String, Any>): Observable<BaseResult<Plan>>
        fun getCusOrderSum(map: HashMap<String, Any>): Observable<BaseResult<String>>
        fun uploadCompanyInnerCode(map: HashMap<String, Any>): Observable<BaseResult<User>>
        fun uploadSubCompanyInnerCode(map: HashMap<String, Any>): Observable<BaseResult<Any>>
    }

    interface IHomePresenter {
        /**
         * Results go to the given RequestCallback, typed to match the model's Plan and String
         * payloads.
         */
        fun getPlan(requestCallback: RequestCallback<Plan>)
        fun getCusOrderSum(requestCallback: RequestCallback<String>)
        fun uploadCompanyInnerCode()
        fun uploadSubCompanyInnerCode()
    }
}
