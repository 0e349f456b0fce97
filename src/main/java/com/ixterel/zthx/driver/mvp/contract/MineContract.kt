/*
 * Declares roles for a profile screen, pairing a storage size shown as a string with a sign-out
 * call whose model result is a BaseResult of Any.
 */
package com.ixterel.zthx.driver.mvp.contract

import com.ixterel.zthx.driver.common.base.IView
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import io.reactivex.Observable

interface MineContract {
    interface IMineView : IView {
        fun showStorageSpace(size: String)
        fun goLoginActivity()
    }

    interface IMineModel {
        fun signOut(map: HashMap<String, Any>): Observable<BaseResult<Any>>
    }

    interface IMinePresenter {
        fun getStorageSpace()
        fun signOut()
    }
}
