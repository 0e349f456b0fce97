/*
 * Declares view, model and presenter roles for a list of Plan items. The model has calls to fetch
 * the list, fetch a URL string, delete a plan and receive orders, and each returns an Observable
 * of BaseResult.
 */
package com.ixterel.zthx.driver.mvp.contract

import com.ixterel.zthx.driver.common.base.IView
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.Plan
import io.reactivex.Observable

interface CusOrderContract {
    interface ICusOrderView : IView {
        /**
         * Returns a non-null single Plan, separate from the list passed to showPlanList.
         */
        fun getCusOrder(): Plan
        fun showPlanList(planList: List<Plan>)
        fun showLoadingView()
        fun showErrorView(msg: String)
    }

    interface ICusOrderModel {
        fun getCusOrder(map: HashMap<String, Any>): Observable<BaseResult<List<Plan>>>
        fun getCompanyURL(map: HashMap<String, Any>): Observable<BaseResult<String>>
        fun deletePlan(map: HashMap<String, Any>): Observable<BaseResult<Any>>
        fun receivingOrders(map: HashMap<String, Any>): Observable<BaseResult<Any>>
    }

    interface ICusOrderPresenter {
        fun getCusOrder()
        fun getCompanyURL()
        fun deletePlan()
        fun receivingOrders(planCode: String?)
    }
}
