/*
 * Serves the change-password contract by handing the caller's map to ApiService.forgetPwd; the
 * class keeps no state of its own.
 */
package com.ixterel.zthx.driver.mvp.model

import com.ixterel.zthx.driver.common.base.BaseModel
import com.ixterel.zthx.driver.mvp.contract.ChangePwdContract
import com.ixterel.zthx.driver.mvp.model.api.Api
import com.ixterel.zthx.driver.mvp.model.api.ApiService
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import io.reactivex.Observable
import java.util.HashMap

/**
 * 修改密码
 */
class ChangePwdModel : BaseModel(), ChangePwdContract.IChangePwdModel {

    /**
     * The map reaches forgetPwd unchanged, so the caller must fill every field the request needs.
     */
    override fun forgetPwd(map: HashMap<String, Any>): Observable<BaseResult<Any>> =
        Api.getInstance().create(ApiService::class.java).forgetPwd(map)
}
