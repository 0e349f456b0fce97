/*
 * Fetches two notice lists for the company contract. Each method asks Api.getInstance() for an
 * ApiService and passes the caller's map on untouched, and nothing is kept between calls.
 */
package com.ixterel.zthx.driver.mvp.model

import com.ixterel.zthx.driver.common.base.BaseModel
import com.ixterel.zthx.driver.mvp.contract.CompanyContract
import com.ixterel.zthx.driver.mvp.model.api.Api
import com.ixterel.zthx.driver.mvp.model.api.ApiService
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.Notice
import io.reactivex.Observable
import java.util.HashMap

class CompanyModel : BaseModel(), CompanyContract.ICompanyModel {
    /**
     * Backed by ApiService.getNoticeCompanyList, so the result is a list of Notice and not a
     * separate company type.
     */
    override fun getCompanyList(map: HashMap<String, Any>): Observable<BaseResult<List<Notice>>> =
        Api.getInstance().create(ApiService::class.java).getNoticeCompanyList(map)

    override fun getNoticeList(map: HashMap<String, Any>): Observable<BaseResult<List<Notice>>> =
        Api.getInstance().create(ApiService::class.java).getNoticeList(map)
}
