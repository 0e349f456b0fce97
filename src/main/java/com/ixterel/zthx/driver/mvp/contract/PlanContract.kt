/*
 * Declares roles for listing and deleting Plan items. The model fetches a Plan list, a URL string
 * and a delete result, and wraps each in an Observable of BaseResult.
 */
package com.ixterel.zthx.driver.mvp.contract

import com.ixterel.zthx.driver.common.base.IView
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.Plan
import io.reactivex.Observable

interface PlanContract {
    interface IPlanView : IView {
        /**
         * Both the selected Plan and the list passed to showPlanList are nullable here.
         */
        fun getPlan(): Plan?
        fun showPlanList(planList: List<Plan>?)
        fun showLoadingView()
        fun showErrorView(msg: String?)
    }

    interface IPlanModel {
        fun getPlan(map: HashMap<String, Any>): Observable<BaseResult<List<Plan>>>
        fun getCompanyURL(map: HashMap<String, Any>): Observable<BaseResult<String>>
        fun deletePlan(map: HashMap<String, Any>): Observable<BaseResult<Any>>
    }

    interface IPlanPresenter {
        fun getPlan()
        fun getCompanyURL()
        fun deletePlan()
    }
}
