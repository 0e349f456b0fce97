/*
 * Declares roles for a filtered list of pound records. The view supplies a name, a time range and
 * two company strings, the model returns a PoundPage, and a separate call fetches an image string
 * by weighNo.
 */
package com.ixterel.zthx.driver.mvp.contract

import com.ixterel.zthx.driver.common.base.IView
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.PoundPage
import io.reactivex.Observable

interface PoundContract {
    interface IPoundView : IView {
        fun getInvName(): String
        fun getStartTime(): String
        fun getEndTime(): String
        fun getDeCompany(): String
        fun getReCompany(): String

        fun showPoundList(poundPage: PoundPage?)
        fun getPoundImg(): String
        fun showLoadingView()
        fun showErrorView(msg: String)
    }

    interface IPoundModel {
        fun getPoundList(map: HashMap<String, Any>): Observable<BaseResult<PoundPage>>
        fun getPoundImg(map: HashMap<String, Any>): Observable<BaseResult<String>>
    }

    interface IPoundPresenter {
        fun getPoundList()
        /**
         * Unlike the other presenter calls, this returns a String directly.
         */
        fun getPoundImg(weighNo: String): String
    }
}
