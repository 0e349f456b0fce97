/*
 * Declares view, model and presenter roles for a password reset; the view supplies phone, ID card
 * and two password strings, and the model's forgetPwd returns an Observable of BaseResult.
 */
package com.ixterel.zthx.driver.mvp.contract

import com.ixterel.zthx.driver.common.base.IView
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import io.reactivex.Observable

interface ChangePwdContract {
    interface IChangePwdView : IView {
        fun getPhone(): String
        fun getIDCard(): String
        fun getPwd(): String
        fun getTwoPwd(): String
    }

    interface IChangePwdModel {
        fun forgetPwd(map: HashMap<String, Any>): Observable<BaseResult<Any>>

    }

    interface IChangePwdPresenter {
        fun forgetPwd()
    }
}
