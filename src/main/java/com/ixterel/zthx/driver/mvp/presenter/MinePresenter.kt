/*
 * Drives the "mine" screen. getStorageSpace turns AppSizeUtil's callback-based size measurement
 * into an Observable and formats the total for view.showStorageSpace. signOut shows a loading
 * dialog, sends the user's mobile number to MineModel, and on any outcome hides the dialog and
 * opens login.
 */
package com.ixterel.zthx.driver.mvp.presenter

import com.ixterel.zthx.driver.R
import com.ixterel.zthx.driver.common.base.BaseObserver
import com.ixterel.zthx.driver.common.base.BasePresenter
import com.ixterel.zthx.driver.common.manager.AppManager
import com.ixterel.zthx.driver.common.manager.UserManager
import com.ixterel.zthx.driver.common.util.AppSizeUtil
import com.ixterel.zthx.driver.mvp.contract.MineContract
import com.ixterel.zthx.driver.mvp.model.MineModel
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.text.DecimalFormat
import java.util.HashMap

class MinePresenter(mineModel: MineModel) : BasePresenter<MineContract.IMineView, MineModel>(mineModel), MineContract.IMinePresenter {

    override fun getStorageSpace() {
        // The listener is registered and init is started with the top activity only when the
        // Observable is subscribed; each backData call emits one formatted string.
        val observable = Observable.create(ObservableOnSubscribe<String> { emitter ->
            AppSizeUtil.getInstance().setDatasListent(object : AppSizeUtil.OnBackListent {
                override fun backData(cacheMemory: Long, systemCacheMemory: Long, sdCacheMemory: Long) {
                    // Pick the largest unit that gives a value of at least 1
                    val cacheSize = cacheMemory + systemCacheMemory + sdCacheMemory
                    // Integer division truncates. For example, 1610612736 bytes gives cacheGb 1
                    // and the text "1.5GB", while 524288000 bytes gives 0 here and falls through
                    // to "500MB".
                    val cacheGb = cacheSize / (1024 * 1024 * 1024)
                    val cache: String = if (cacheGb > 0) {
                        // "#.##" keeps at most two decimals and drops trailing zeros, so exactly 2
                        // GB prints "2GB". The decimal separator follows the default locale.
                        DecimalFormat("#.##").format(cacheSize.toDouble() / (1024 * 1024 * 1024)) + "GB"
                    } else {
                        val cacheMb = cacheSize / (1024 * 1024)
                        if (cacheMb > 0) {
                            DecimalFormat("#.##").format(cacheSize.toDouble() / (1024 * 1024)) + "MB"
                        } else {
                            val cacheKb = cacheSize / 1024
                            // The KB value is whole and truncated: 1536 bytes prints "1KB". Below
                            // 1024, the raw byte count is shown.
                            if (cacheKb > 0) {
                                "${cacheKb}KB"
                            } else {
                                "${cacheSize}B"
                            }
                        }
                    }
                    emitter.onNext(cache)
                }
            }).init(AppManager.getTopActivity())
        })
        // Only onNext does anything. Errors and completion are ignored, so a failed measurement
        // leaves the view unchanged.
        addSubscribe(observable, object : Observer<String> {
            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(t: String) {
                view.showStorageSpace(t)
            }

            override fun onError(e: Throwable) {

            }
        })
    }

    /**
     * Navigation to login happens whether the server call succeeds or fails, so the user always
     * leaves this screen once a response or error arrives.
     */
    override fun signOut() {
        view.showLoadingDialog(view.getStringXml(R.string.loading_sign_out), false)
        val map = HashMap<String, Any?>()
        map["mobile"] = UserManager.getInstance().user.mobile
        addSubscribe(mModel.signOut(map as HashMap<String, Any>), object : BaseObserver<BaseResult<Any>>(){

            override fun onSuccess(t: BaseResult<Any>?) {
                view.hideLoadingDialog()
                view.goLoginActivity()
            }

            override fun onError(msg: String?) {
                view.hideLoadingDialog()
                view.goLoginActivity()
            }

        })
    }

}
