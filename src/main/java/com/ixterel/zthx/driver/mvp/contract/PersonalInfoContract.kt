/*
 * Declares roles for editing driver and vehicle details. The view exposes each form field through
 * its own getter, and it can also supply a nullable Data and open the main screen. The presenter's
 * single updatePersonalInfo call pairs with a model update returning a User. The model also
 * declares a Notice list lookup and a single Notice lookup.
 */
package com.ixterel.zthx.driver.mvp.contract

import com.ixterel.zthx.driver.common.base.IView
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.Data
import com.ixterel.zthx.driver.mvp.model.entity.Notice
import com.ixterel.zthx.driver.mvp.model.entity.User
import io.reactivex.Observable

interface PersonalInfoContract {
    interface IPersonalInfoView : IView {
        fun getName(): String
        fun getPlateCode(): String
        fun getEngineNo(): String
        fun getLj1(): String
        fun getLj2(): String
        fun getLj3(): String
        fun getLj4(): String
        fun getLj5(): String
        fun getLj6(): String
        fun getLjNum(): String
        /**
         * Code getters such as getAxesCode and getEmissionStandardCode return nullable values,
         * while their matching name getters do not.
         */
        fun getAxesCode(): String?
        fun getAxesName(): String
        fun getCarriageHeight(): String
        fun getCarriageWidth(): String
        fun getCarriageChassisHeight(): String
        fun getMainCarriageLength(): String
        fun getTrailerNumber(): String
        fun getTotalLength(): String
        fun getVeheType2(): String
        fun getVeheBrandModel(): String
        fun getVeheColor(): String
        fun getUseNature(): String
        fun getUnloadingMode(): String
        fun getFuelType(): String
        fun getEmissionStandardCode(): String?
        fun getEmissionStandardName(): String
        /**
         * Annex getters are nullable, so an attachment may be missing.
         */
        fun getVeheBillAnnex(): String?
        fun getVehicleLicenceAnnex(): String?
        fun getVehicleLicenceDiscReg(): String
        fun getPlateNumber(): String

        /**
         * Returns a nullable Data, and startMainActivity is the only navigation method this view
         * declares.
         */
        fun getCarrData(): Data?
        fun startMainActivity()
    }

    interface IPersonalInfoModel {
        fun updatePersonalInfo(map: HashMap<String, Any>): Observable<BaseResult<User>>
        fun getNoticeList(map: HashMap<String, Any>): Observable<BaseResult<List<Notice>>>
        fun getOrgInDoorMsg(map: HashMap<String, Any>): Observable<BaseResult<Notice>>
    }

    interface IPersonalInfoPresenter {
        fun updatePersonalInfo()
    }
}
