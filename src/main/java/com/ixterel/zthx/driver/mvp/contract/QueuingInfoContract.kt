/*
 * Declares roles for queue details on one Plan. The model fetches a Plan, queue data that is also
 * typed as Plan, and a URL string. The view can show the plan, show queue info, or show that there
 * is none.
 */
package com.ixterel.zthx.driver.mvp.contract

import com.ixterel.zthx.driver.common.base.IView
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.Plan
import io.reactivex.Observable

interface QueuingInfoContract {
    interface IQueuingInfoView : IView {
        fun getPlan(): Plan

        fun showPlanView(plan: Plan)
        fun showQueuingInfoView(plan: Plan)
        fun noQueuingInfoView()
        fun showLoadingView()
        /**
         * The message is nullable, so the error view must cope with no text.
         */
        fun showErrorView(msg: String?)
    }

    interface IQueuingInfoModel {
        fun getPlan(map: HashMap<String, Any>): Observable<BaseResult<Plan>>
        fun getQueuingInfo(map: HashMap<String, Any>): Observable<BaseResult<Plan>>
        fun getCompanyURL(map: HashMap<String, Any>): Observable<BaseResult<String>>
    }

    interface IQueuingInfoPresenter {
        fun getPlan()
        fun getQueuingInfo()
        fun getCompanyURL()
    }
}
