/*
 * Covers the reservation contract: two plan submissions, a range-checked save, the company URL and
 * an org notice. Each method gets ApiService through Api.getInstance() and passes its map on
 * untouched. This class neither orders nor combines the calls.
 */
package com.ixterel.zthx.driver.mvp.model

import com.ixterel.zthx.driver.common.base.BaseModel
import com.ixterel.zthx.driver.mvp.contract.ReservationContract
import com.ixterel.zthx.driver.mvp.model.api.Api
import com.ixterel.zthx.driver.mvp.model.api.ApiService
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.Notice
import io.reactivex.Observable
import java.util.HashMap

class ReservationModel : BaseModel(), ReservationContract.IReservationModel {
    /**
     * Uses a different endpoint from submitPlan. Nothing here chains the two, so any
     * check-then-submit order is up to the caller.
     */
    override fun checkAndSubmitPlan(map: HashMap<String, Any>): Observable<BaseResult<Any>> =
        Api.getInstance().create(ApiService::class.java).checkAndSubmitPlan(map)

    override fun getCompanyURL(map: HashMap<String, Any>): Observable<BaseResult<String>> =
        Api.getInstance().create(ApiService::class.java).getCompanyURL(map)

    override fun submitPlan(map: HashMap<String, Any>): Observable<BaseResult<Any>> =
        Api.getInstance().create(ApiService::class.java).submitPlan(map)

    override fun getOrgInDoorMsg(map: HashMap<String, Any>): Observable<BaseResult<Notice>> =
        Api.getInstance().create(ApiService::class.java).getOrgInDoorMsg(map)

    override fun checkInRangeSavePlan(map: HashMap<String, Any>): Observable<BaseResult<Any>> =
        Api.getInstance().create(ApiService::class.java).checkInRangeSavePlan(map)

}
