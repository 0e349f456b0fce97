/*
 * Declares roles for a version check: the view supplies its current version string and shows a
 * dialog for a VersionInfo that the model returns inside a BaseResult.
 */
package com.ixterel.zthx.driver.mvp.contract

import com.ixterel.zthx.driver.common.base.IView
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.VersionInfo
import io.reactivex.Observable

interface MainContract {
    interface IMainView : IView {
        fun getCurrVersion(): String
        fun showUpdateVersionDialog(versionInfo: VersionInfo)
    }

    interface IMainPresenter {
        fun getVersionInfo()
    }

    interface IMainModel {
        fun getVersionInfo(map: HashMap<String, Any>): Observable<BaseResult<VersionInfo>>
    }
}
