/*
 * Shows a pull-to-refresh list of companies whose rows are Notice items, loaded through
 * CompanyPresenter. initViewAndData builds the list, shows the loading view and makes the first
 * request. showDataList and showErrorView stop the refresh spinner and either fill the list or
 * show the error. Tapping a row opens NoticeListActivity with that row's pkOrg.
 */
package com.ixterel.zthx.driver.mvp.ui.activity

import android.content.Intent
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.ixterel.zthx.driver.R
import com.ixterel.zthx.driver.common.base.BaseActivity
import com.ixterel.zthx.driver.common.base.rv.BaseViewHolder
import com.ixterel.zthx.driver.common.base.rv.HorizontalDividerItemDecoration
import com.ixterel.zthx.driver.common.base.rv.OnItemClickListener
import com.ixterel.zthx.driver.mvp.contract.CompanyContract
import com.ixterel.zthx.driver.mvp.model.CompanyModel
import com.ixterel.zthx.driver.mvp.model.entity.Notice
import com.ixterel.zthx.driver.mvp.presenter.CompanyPresenter
import com.ixterel.zthx.driver.mvp.ui.adapter.CompanyAdapter

import kotlinx.android.synthetic.main.activity_company_list.*

class CompanyListActivity : BaseActivity<CompanyContract.ICompanyView, CompanyPresenter>(), CompanyContract.ICompanyView {

    // Assigned in initViewAndData; initClick registers the row click on it, so it must run after
    // initViewAndData.
    private lateinit var adapter: CompanyAdapter

    override fun getLayoutId(): Int = R.layout.activity_company_list

    override fun getBundleExtras(extras: Bundle?) {
    }

    override fun initViewAndData() {
        top_bar.setTitle("公司列表")
        top_bar.addLeftBackImageButton().setOnClickListener { finish() }
        //设置样式
        refresh_layout.setColorSchemeColors(ContextCompat.getColor(mActivity, R.color.color_main))

        //设置列表
        rv_company.layoutManager = LinearLayoutManager(mActivity)
        rv_company.itemAnimator = DefaultItemAnimator()
        rv_company.addItemDecoration(HorizontalDividerItemDecoration.Builder(mActivity)
                .color(ContextCompat.getColor(mActivity, R.color.color_F3F3F3))
                .size(resources.getDimensionPixelSize(R.dimen.dp_12))
                .build())
        adapter = CompanyAdapter(mActivity)
        rv_company.adapter = adapter

        // The loading view is shown before the first request, which also makes the refresh guard
        // skip pulls during this load.
        showLoadingView()
        getData()
    }

    override fun initClick() {
        refresh_layout.setOnRefreshListener {
            // A pull while the empty view is loading sends no second request.
            if (!empty_view.isLoading)
                getData()
        }

        adapter.setOnItemClickListener(object : OnItemClickListener<Notice> {
            override fun onItemClick(holder: BaseViewHolder, t: Notice, position: Int) {
                var intent: Intent = Intent(mActivity, NoticeListActivity::class.java)
                // NoticeListActivity receives the company under the "pkOrg" key.
                intent.putExtra("pkOrg", t.pkOrg)
                startActivity(intent)
            }

        })
    }

    private fun getData() {
        // If there is no presenter, nothing is requested and the loading view stays up.
        mPresenter?.getCompanyList()
    }

    override fun createPresenter(): CompanyPresenter = CompanyPresenter(CompanyModel())

    override fun showLoadingView() {
        empty_view.show(true)
    }

    override fun showErrorView(msg: String?) {
        // Old rows are cleared so they do not remain visible beside the error message.
        adapter.clear()

        refresh_layout.isRefreshing = false
        empty_view.show("", msg)
    }

    override fun showDataList(noticeList: List<Notice>) {
        refresh_layout.isRefreshing = false
        empty_view.hide()
        adapter.addDataList(noticeList, true)
    }

    // This screen supplies no pkOrg to the contract.
    override fun getPkOrg(): String? = null
}
