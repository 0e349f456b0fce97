/*
 * Sends the sign-out request for the mine contract by passing the caller's map to
 * ApiService.signOut. It returns the untyped BaseResult as an Observable.
 */
package com.ixterel.zthx.driver.mvp.model

import com.ixterel.zthx.driver.common.base.BaseModel
import com.ixterel.zthx.driver.mvp.contract.MineContract
import com.ixterel.zthx.driver.mvp.model.api.Api
import com.ixterel.zthx.driver.mvp.model.api.ApiService
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import io.reactivex.Observable
import java.util.HashMap

class MineModel : BaseModel(), MineContract.IMineModel {
    override fun signOut(map: HashMap<String, Any>): Observable<BaseResult<Any>> =
        Api.getInstance().create(ApiService::class.java).signOut(map)
}
