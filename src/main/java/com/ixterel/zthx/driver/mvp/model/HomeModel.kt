/*
 * Backs the home contract with four ApiService calls: the home plan, two inner-code uploads, and
 * an order count returned as a String. Each call passes the caller's map unchanged through
 * Api.getInstance() and keeps no state.
 */
package com.ixterel.zthx.driver.mvp.model

import com.ixterel.zthx.driver.common.base.BaseModel
import com.ixterel.zthx.driver.mvp.contract.HomeContract
import com.ixterel.zthx.driver.mvp.model.api.Api
import com.ixterel.zthx.driver.mvp.model.api.ApiService
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.Plan
import com.ixterel.zthx.driver.mvp.model.entity.User
import io.reactivex.Observable
import java.util.HashMap

class HomeModel : BaseModel(), HomeContract.IHomeModel {
    override fun getPlan(map: HashMap<String, Any>): Observable<BaseResult<Plan>> =
        Api.getInstance().create(ApiService::class.java).getHomePlan(map)

    /**
     * Sends the code through updatePersonalInfo, the same endpoint PersonalInfoModel and UserModel
     * use, so the reply is a full User.
     */
    override fun uploadCompanyInnerCode(map: HashMap<String, Any>): Observable<BaseResult<User>> =
        Api.getInstance().create(ApiService::class.java).updatePersonalInfo(map)

    /**
     * Goes to updateSubPersonalInfo, which answers with an untyped body rather than a User.
     */
    override fun uploadSubCompanyInnerCode(map: HashMap<String, Any>): Observable<BaseResult<Any>> =
        Api.getInstance().create(ApiService::class.java).updateSubPersonalInfo(map)

    override fun getCusOrderSum(map: HashMap<String, Any>): Observable<BaseResult<String>> =
        Api.getInstance().create(ApiService::class.java).getCusOrderSum(map)

}
