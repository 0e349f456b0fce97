/*
 * Fetches a paged pound list and a pound image for the pound contract by passing each map to
 * ApiService. Nothing is held between calls.
 */
package com.ixterel.zthx.driver.mvp.model

import com.ixterel.zthx.driver.common.base.BaseModel
import com.ixterel.zthx.driver.mvp.contract.PoundContract
import com.ixterel.zthx.driver.mvp.model.api.Api
import com.ixterel.zthx.driver.mvp.model.api.ApiService
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.PoundPage
import io.reactivex.Observable
import java.util.HashMap

class PoundModel : BaseModel(), PoundContract.IPoundModel {
    override fun getPoundList(map: HashMap<String, Any>): Observable<BaseResult<PoundPage>> =
        Api.getInstance().create(ApiService::class.java).getPoundList(map)

    /**
     * The image result is typed as a String inside BaseResult, not as an image entity.
     */
    override fun getPoundImg(map: HashMap<String, Any>): Observable<BaseResult<String>> =
        Api.getInstance().create(ApiService::class.java).getPoundImg(map)

}
