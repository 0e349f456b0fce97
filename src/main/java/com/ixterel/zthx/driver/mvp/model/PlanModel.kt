/*
 * Lists plans, fetches the company URL and deletes a plan for the plan contract. Each map goes to
 * ApiService through Api.getInstance() without being changed.
 */
package com.ixterel.zthx.driver.mvp.model

import com.ixterel.zthx.driver.common.base.BaseModel
import com.ixterel.zthx.driver.mvp.contract.PlanContract
import com.ixterel.zthx.driver.mvp.model.api.Api
import com.ixterel.zthx.driver.mvp.model.api.ApiService
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.Plan
import io.reactivex.Observable
import java.util.HashMap

class PlanModel : BaseModel(), PlanContract.IPlanModel {
    /**
     * Calls ApiService.getPlan for a list. The getPlan methods in HomeModel, QueuingInfoModel and
     * SignInModel instead return a single Plan from other endpoints.
     */
    override fun getPlan(map: HashMap<String, Any>): Observable<BaseResult<List<Plan>>> =
        Api.getInstance().create(ApiService::class.java).getPlan(map)

    override fun getCompanyURL(map: HashMap<String, Any>): Observable<BaseResult<String>> =
        Api.getInstance().create(ApiService::class.java).getCompanyURL(map)


    override fun deletePlan(map: HashMap<String, Any>): Observable<BaseResult<Any>> =
        Api.getInstance().create(ApiService::class.java).deletePlan(map)

}
