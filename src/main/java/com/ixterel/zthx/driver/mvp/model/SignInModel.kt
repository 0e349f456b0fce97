/*
 * Gathers seven ApiService calls for the sign-in contract: the sign-in plan, the company URL,
 * sign-in itself, the driver photo, an org permission check, and the Xndw configuration read and
 * log save. Each call passes the caller's map unchanged through Api.getInstance(). No state is
 * shared, so any order between these calls comes from the caller.
 */
package com.ixterel.zthx.driver.mvp.model

import com.ixterel.zthx.driver.common.base.BaseModel
import com.ixterel.zthx.driver.mvp.contract.SignInContract
import com.ixterel.zthx.driver.mvp.model.api.Api
import com.ixterel.zthx.driver.mvp.model.api.ApiService
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.ImageEntity
import com.ixterel.zthx.driver.mvp.model.entity.Plan
import io.reactivex.Observable
import java.util.HashMap

class SignInModel : BaseModel(), SignInContract.ISignInModel {
    /**
     * Uses getSignInPlan, a different endpoint from the getPlan methods in the home and queuing
     * models.
     */
    override fun getPlan(map: HashMap<String, Any>): Observable<BaseResult<Plan>> =
        Api.getInstance().create(ApiService::class.java).getSignInPlan(map)

    override fun getCompanyURL(map: HashMap<String, Any>): Observable<BaseResult<String>> =
        Api.getInstance().create(ApiService::class.java).getCompanyURL(map)

    override fun signIn(map: HashMap<String, Any>): Observable<BaseResult<Any>> =
        Api.getInstance().create(ApiService::class.java).signIn(map)

    override fun getDriverImage(map: HashMap<String, Any>): Observable<BaseResult<ImageEntity>> =
        Api.getInstance().create(ApiService::class.java).getDriverPhoto(map)

    /**
     * The permission answer arrives as a String inside BaseResult, not as a Boolean.
     */
    override fun isPermitByOrg(map: HashMap<String, Any>): Observable<BaseResult<String>> =
        Api.getInstance().create(ApiService::class.java).isPermitByOrg(map)

    override fun getXndwConf(map: HashMap<String, Any>): Observable<BaseResult<Any>> =
        Api.getInstance().create(ApiService::class.java).getXndwConf(map)

    override fun saveXndwLog(map: HashMap<String, Any>): Observable<BaseResult<Any>> =
        Api.getInstance().create(ApiService::class.java).saveXndwLog(map)

}
