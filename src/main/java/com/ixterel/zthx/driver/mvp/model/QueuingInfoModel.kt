/*
 * Backs the queuing-info contract with three ApiService calls, two of which return a single Plan:
 * getQueuingPlan and getQueuingInfo. The third fetches the company URL, and every map passes
 * through unchanged.
 */
package com.ixterel.zthx.driver.mvp.model

import com.ixterel.zthx.driver.common.base.BaseModel
import com.ixterel.zthx.driver.mvp.contract.QueuingInfoContract
import com.ixterel.zthx.driver.mvp.model.api.Api
import com.ixterel.zthx.driver.mvp.model.api.ApiService
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.Plan
import io.reactivex.Observable
import java.util.HashMap

class QueuingInfoModel : BaseModel(), QueuingInfoContract.IQueuingInfoModel {
    /**
     * Mapped to getQueuingPlan. getQueuingInfo below hits a separate endpoint with the same Plan
     * result type.
     */
    override fun getPlan(map: HashMap<String, Any>): Observable<BaseResult<Plan>> =
        Api.getInstance().create(ApiService::class.java).getQueuingPlan(map)

    override fun getCompanyURL(map: HashMap<String, Any>): Observable<BaseResult<String>> =
        Api.getInstance().create(ApiService::class.java).getCompanyURL(map)

    override fun getQueuingInfo(map: HashMap<String, Any>): Observable<BaseResult<Plan>> =
        Api.getInstance().create(ApiService::class.java).getQueuingInfo(map)
}
