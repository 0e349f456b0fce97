/*
 * Declares roles for login, registration and inner code upload. The view supplies type, phone,
 * name, ID card, inner code and two password strings. Both login and uploadCompanyInnerCode return
 * a User from the model.
 */
package com.ixterel.zthx.driver.mvp.contract

import com.ixterel.zthx.driver.common.base.IView
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.User
import io.reactivex.Observable

interface UserContract {
    interface IUserView : IView {
        fun getType(): Int
        fun getPhone(): String
        fun getPwd(): String
        fun getName(): String
        fun getTwoPwd(): String
        fun getIDCard(): String
        fun getInnerCode(): String

        fun goMainActivity()
    }

    interface IUserModel {
        fun login(map: HashMap<String, Any>): Observable<BaseResult<User>>
        /**
         * The result carries Any, so registration returns no User.
         */
        fun register(map: HashMap<String, Any>): Observable<BaseResult<Any>>
        fun uploadCompanyInnerCode(map: HashMap<String, Any>): Observable<BaseResult<User>>
    }

    interface IUserPresenter {
        fun login()
        fun register()
        fun uploadCompanyInnerCode()
    }
}
