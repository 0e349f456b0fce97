/*
 * Requests version information for the main contract by passing the caller's map to
 * ApiService.getVersionInfo. The VersionInfo comes back inside a BaseResult, and the class holds
 * no state.
 */
package com.ixterel.zthx.driver.mvp.model

import com.ixterel.zthx.driver.common.base.BaseModel
import com.ixterel.zthx.driver.mvp.contract.MainContract
import com.ixterel.zthx.driver.mvp.model.api.Api
import com.ixterel.zthx.driver.mvp.model.api.ApiService
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.VersionInfo
import io.reactivex.Observable
import java.util.HashMap

class MainModel : BaseModel(), MainContract.IMainModel {
    override fun getVersionInfo(map: HashMap<String, Any>): Observable<BaseResult<VersionInfo>> =
        Api.getInstance().create(ApiService::class.java).getVersionInfo(map)
}
