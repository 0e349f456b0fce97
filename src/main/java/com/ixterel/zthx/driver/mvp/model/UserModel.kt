/*
 * Registers, logs in and uploads a company inner code for the user contract. Each action passes
 * the caller's map to ApiService through Api.getInstance().
 */
package com.ixterel.zthx.driver.mvp.model

import com.ixterel.zthx.driver.common.base.BaseModel
import com.ixterel.zthx.driver.mvp.contract.UserContract
import com.ixterel.zthx.driver.mvp.model.api.Api
import com.ixterel.zthx.driver.mvp.model.api.ApiService
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.User
import io.reactivex.Observable
import java.util.HashMap

/**
 * Its inner-code upload returns BaseResult<User> from updatePersonalInfo, the endpoint that
 * HomeModel and PersonalInfoModel also use.
 */
class UserModel : BaseModel(), UserContract.IUserModel {
    /**
     * 注册
     */
    override fun register(map: HashMap<String, Any>): Observable<BaseResult<Any>> =
        Api.getInstance().create(ApiService::class.java).register(map)

    /**
     * 登录
     */
    override fun login(map: HashMap<String, Any>): Observable<BaseResult<User>> =
        Api.getInstance().create(ApiService::class.java).login(map)

    /**
     * 上传公司内码
     */
    override fun uploadCompanyInnerCode(map: HashMap<String, Any>): Observable<BaseResult<User>> =
        Api.getInstance().create(ApiService::class.java).updatePersonalInfo(map)
}
