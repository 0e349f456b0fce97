/*
 * Chooses the first screen after launch by silently logging in with the mobile and password kept
 * by UserManager. Missing credentials or a failed request go to the login screen, and an
 * incomplete vehicle profile goes to personal information. Otherwise the returned user is saved
 * and the main screen opens.
 */
package com.ixterel.zthx.driver.mvp.presenter

import com.ixterel.zthx.driver.common.base.BaseObserver
import com.ixterel.zthx.driver.common.base.BasePresenter
import com.ixterel.zthx.driver.common.manager.UserManager
import com.ixterel.zthx.driver.mvp.contract.SplashContract
import com.ixterel.zthx.driver.mvp.model.SplashModel
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.User

class SplashPresenter(splashModel: SplashModel)
    : BasePresenter<SplashContract.ISplashView, SplashModel>(splashModel)
        , SplashContract.ISplashPresenter {

    override fun login() {
        val user = UserManager.getInstance().user
        // Either credential being null or empty skips the network call entirely.
        if (user.mobile.isNullOrEmpty() || user.password.isNullOrEmpty()) {
            view.goLoginActivity()
            return
        }
        val map: HashMap<String, Any?> = HashMap()
        map["mobile"] = UserManager.getInstance().user.mobile
        map["password"] = UserManager.getInstance().user.password
        val maps: HashMap<String, Any?> = HashMap()
        maps["entity"] = map
        addSubscribe(mModel.login(maps as HashMap<String, Any>), object : BaseObserver<BaseResult<User>>() {
            override fun onSuccess(t: BaseResult<User>?) {
                //车辆信息不完整时先去完善个人信息
                if (t?.data?.carrId.isNullOrEmpty()
                        || t?.data?.carrName.isNullOrEmpty()
                        || t?.data?.plateNumber.isNullOrEmpty()) {
                    // Any of carrier id, carrier name or plate number being empty leads here, and
                    // the returned user is not saved.
                    view.goPersonalInformationActivity()
                } else {
                    t?.data?.let {
                        // The returned user replaces the stored one, so the saved password is
                        // copied onto it to keep the next automatic login working.
                        it.password = UserManager.getInstance().user.password
                    }
                    UserManager.getInstance().upDateUser(t?.data!!)
                    view.goMainActivity()
                }
            }

            override fun onError(msg: String?) {
                view.goLoginActivity()
            }
        })
    }
}
