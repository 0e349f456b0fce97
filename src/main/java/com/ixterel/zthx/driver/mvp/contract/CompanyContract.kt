/*
 * Declares view, model and presenter roles for loading Notice lists. The model's two calls each
 * take a parameter map and return an Observable of BaseResult wrapping a Notice list.
 */
package com.ixterel.zthx.driver.mvp.contract

import com.ixterel.zthx.driver.common.base.IView
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.Notice
import io.reactivex.Observable

interface CompanyContract {
    interface ICompanyView : IView {
        /**
         * Nullable, so a caller must handle an absent value.
         */
        fun getPkOrg(): String?
        fun showDataList(noticeList: List<Notice>)
        fun showLoadingView()
        fun showErrorView(msg: String?)
    }

    interface ICompanyModel {
        fun getCompanyList(map: HashMap<String, Any>): Observable<BaseResult<List<Notice>>>
        fun getNoticeList(map: HashMap<String, Any>): Observable<BaseResult<List<Notice>>>
    }

    interface ICompanyPresenter {
        fun getCompanyList()
        fun getNoticeList()
    }
}
