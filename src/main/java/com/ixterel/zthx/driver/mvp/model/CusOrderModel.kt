/*
 * Wraps four ApiService calls for the customer-order screen: fetching orders as Plan lists, the
 * company URL, deleting a plan and receiving orders. Every method obtains the service through
 * Api.getInstance() on each call and returns its Observable as is. This class adds no scheduling,
 * retry or error handling.
 */
package com.ixterel.zthx.driver.mvp.model

import com.ixterel.zthx.driver.common.base.BaseModel
import com.ixterel.zthx.driver.mvp.contract.CusOrderContract
import com.ixterel.zthx.driver.mvp.model.api.Api
import com.ixterel.zthx.driver.mvp.model.api.ApiService
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.Plan
import io.reactivex.Observable
import java.util.HashMap

class CusOrderModel : BaseModel(), CusOrderContract.ICusOrderModel {
    override fun getCusOrder(map: HashMap<String, Any>): Observable<BaseResult<List<Plan>>> =
        Api.getInstance().create(ApiService::class.java).getCusOrder(map)

    override fun getCompanyURL(map: HashMap<String, Any>): Observable<BaseResult<String>> =
        Api.getInstance().create(ApiService::class.java).getCompanyURL(map)

    /**
     * Calls the same deletePlan endpoint as PlanModel.deletePlan.
     */
    override fun deletePlan(map: HashMap<String, Any>): Observable<BaseResult<Any>> =
        Api.getInstance().create(ApiService::class.java).deletePlan(map)

    override fun receivingOrders(map: HashMap<String, Any>): Observable<BaseResult<Any>> =
        Api.getInstance().create(ApiService::class.java).receivingOrders(map)
}
