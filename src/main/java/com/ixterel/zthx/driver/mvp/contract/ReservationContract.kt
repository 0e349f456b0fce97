/*
 * Declares roles for submitting a plan reservation. The view exposes every form value through a
 * nullable getter, including three Data values and a LatLng from the AMap SDK, and it navigates
 * with startMainActivity. The model offers a plain submit, a check-and-submit, a range check for
 * saving, and lookups for a URL and a Notice.
 */
package com.ixterel.zthx.driver.mvp.contract

import com.amap.api.maps.model.LatLng
import com.ixterel.zthx.driver.common.base.IView
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.Data
import com.ixterel.zthx.driver.mvp.model.entity.Notice
import io.reactivex.Observable

interface ReservationContract {
    interface IReservationView : IView {
        /**
         * Returns a nullable Int, unlike the String type getter in HelpContract.
         */
        fun getType(): Int?
        fun getOreSpot(): String?
        fun getPackagesNum(): String?
        fun getQuantity(): String?
        fun getTrainNo(): String?
        fun getDeCompanyData(): Data?
        fun getReCompanyData(): Data?
        fun getInvData(): Data?
        fun getSavaPlanLatLng(): LatLng?
        fun getRemark(): String?
        fun getRemark2(): String?
        fun getAnnexImg(): String?
        fun getAnnexImg2(): String?
        fun getAnnexImg3(): String?
        fun getDaoDaUrl(): String?

        fun startMainActivity()
    }

    interface IReservationModel {
        fun submitPlan(map: HashMap<String, Any>): Observable<BaseResult<Any>>
        fun getCompanyURL(map: HashMap<String, Any>): Observable<BaseResult<String>>
        fun checkAndSubmitPlan(map: HashMap<String, Any>): Observable<BaseResult<Any>>
        fun getOrgInDoorMsg(map: HashMap<String, Any>): Observable<BaseResult<Notice>>
        fun checkInRangeSavePlan(map: HashMap<String, Any>): Observable<BaseResult<Any>>
    }

    /**
     * Three presenter calls are declared, while the model declares five.
     */
    interface IReservationPresenter {
        fun submitPlan()
        fun getCompanyURL()
        fun checkAndSubmitPlan()
    }
}
