/*
 * Performs login for the splash contract by handing the caller's map to ApiService.login and
 * returning the User result. UserModel.login calls the same endpoint.
 */
package com.ixterel.zthx.driver.mvp.model

import com.ixterel.zthx.driver.common.base.BaseModel
import com.ixterel.zthx.driver.mvp.contract.SplashContract
import com.ixterel.zthx.driver.mvp.model.api.Api
import com.ixterel.zthx.driver.mvp.model.api.ApiService
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.User
import io.reactivex.Observable
import java.util.HashMap

class SplashModel : BaseModel(), SplashContract.ISplashModel {
    /**
     * 登录
     */
    override fun login(map: HashMap<String, Any>): Observable<BaseResult<User>> =
        Api.getInstance().create(ApiService::class.java).login(map)
}
