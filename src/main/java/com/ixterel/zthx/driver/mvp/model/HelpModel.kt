/*
 * Loads the online help entries as a list of OnlineHelp by sending the caller's map to
 * ApiService.getOnLineHelpDataList through Api.getInstance(). Nothing is cached in this class.
 */
package com.ixterel.zthx.driver.mvp.model

import com.ixterel.zthx.driver.common.base.BaseModel
import com.ixterel.zthx.driver.mvp.contract.HelpContract
import com.ixterel.zthx.driver.mvp.model.api.Api
import com.ixterel.zthx.driver.mvp.model.api.ApiService
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.OnlineHelp
import io.reactivex.Observable
import java.util.HashMap

class HelpModel : BaseModel(), HelpContract.IHelpModel {
    override fun getOnLineHelpDataList(map: HashMap<String, Any>): Observable<BaseResult<List<OnlineHelp>>> =
        Api.getInstance().create(ApiService::class.java).getOnLineHelpDataList(map)
}
