/*
 * Serves the personal-info contract with three ApiService calls: updating the profile, reading one
 * org notice and listing notices. Each method passes its map on unchanged and keeps nothing
 * between calls.
 */
package com.ixterel.zthx.driver.mvp.model

import com.ixterel.zthx.driver.common.base.BaseModel
import com.ixterel.zthx.driver.mvp.contract.PersonalInfoContract
import com.ixterel.zthx.driver.mvp.model.api.Api
import com.ixterel.zthx.driver.mvp.model.api.ApiService
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.Notice
import com.ixterel.zthx.driver.mvp.model.entity.User
import io.reactivex.Observable
import java.util.HashMap

class PersonalInfoModel : BaseModel(), PersonalInfoContract.IPersonalInfoModel {

    /**
     * Answers with the updated User. This is the same endpoint HomeModel and UserModel use for
     * inner codes.
     */
    override fun updatePersonalInfo(map: HashMap<String, Any>): Observable<BaseResult<User>> =
        Api.getInstance().create(ApiService::class.java).updatePersonalInfo(map)

    override fun getOrgInDoorMsg(map: HashMap<String, Any>): Observable<BaseResult<Notice>> =
        Api.getInstance().create(ApiService::class.java).getOrgInDoorMsg(map)

    /**
     * Calls the same endpoint as CompanyModel.getNoticeList.
     */
    override fun getNoticeList(map: HashMap<String, Any>): Observable<BaseResult<List<Notice>>> =
        Api.getInstance().create(ApiService::class.java).getNoticeList(map)
}
