/*
 * Declares roles for the start screen: the presenter's login pairs with a model login returning a
 * User, and the view offers three navigation targets (personal information, main and login).
 */
package com.ixterel.zthx.driver.mvp.contract

import com.ixterel.zthx.driver.common.base.IView
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.User
import io.reactivex.Observable

interface SplashContract {
    interface ISplashView : IView {
        fun goPersonalInformationActivity()
        fun goMainActivity()
        fun goLoginActivity()
    }

    interface ISplashModel {
        fun login(map: HashMap<String, Any>): Observable<BaseResult<User>>
    }

    interface ISplashPresenter {
        fun login()
    }
}
