/*
 * Checks for an app update by asking MainModel for the version info of a fixed app name. If the
 * server's appCode differs from the version the view reports, it asks the view to show an update
 * dialog. Failures are ignored.
 */
package com.ixterel.zthx.driver.mvp.presenter

import android.text.TextUtils

import com.ixterel.zthx.driver.common.base.BaseObserver
import com.ixterel.zthx.driver.common.base.BasePresenter
import com.ixterel.zthx.driver.mvp.contract.MainContract
import com.ixterel.zthx.driver.mvp.model.MainModel
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.VersionInfo

import java.util.HashMap

class MainPresenter(mainModel: MainModel) : BasePresenter<MainContract.IMainView, MainModel>(mainModel), MainContract.IMainPresenter {

    override fun getVersionInfo() {
        val map = HashMap<String, Any?>()
        map["appName"] = "中泰智能地磅"
        addSubscribe(mModel.getVersionInfo(map as HashMap<String, Any>), object : BaseObserver<BaseResult<VersionInfo>>(){

            override fun onSuccess(t: BaseResult<VersionInfo>?) {
                if (t != null && t.data != null) {
                    val versionInfo = t.data
                    if (versionInfo == null) {
                        return
                    }
                    // Any difference triggers the dialog, not only a newer version: server "1.2"
                    // against current "1.3" still shows it. TextUtils.equals treats two nulls as
                    // equal.
                    if (!TextUtils.equals(versionInfo.appCode, view.getCurrVersion())) {
                        view.showUpdateVersionDialog(versionInfo)
                    }
                }
            }

            // On failure it shows no dialog and no message, so a failed check is invisible to the
            // user.
            override fun onError(msg: String?) {

            }
        })
    }
}
