/*
 * Declares roles for loading an OnlineHelp list, where the presenter's getOnLineHelpDataList is
 * paired with a model call that takes a parameter map.
 */
package com.ixterel.zthx.driver.mvp.contract

import com.ixterel.zthx.driver.common.base.IView
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.OnlineHelp
import io.reactivex.Observable

interface HelpContract {
    interface IHelpView : IView {
        /**
         * Returns a nullable String, so the type may be absent.
         */
        fun getType(): String?

        fun showOnLineHelpDataListView(onlineHelpList: List<OnlineHelp>)
        fun showLoadingView()
        fun showErrorView(msg: String?)
    }

    interface IHelpModel {
        fun getOnLineHelpDataList(map: HashMap<String, Any>): Observable<BaseResult<List<OnlineHelp>>>
    }

    interface IHelpPresenter {
        fun getOnLineHelpDataList()
    }
}
