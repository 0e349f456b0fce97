/*
 * Lists the notices of the organisation whose pkOrg arrives as an extra, using CompanyPresenter
 * for the data. The presenter's result reaches the screen through the three CompanyContract view
 * methods, which switch between the loading view, an error message and the filled list, and stop
 * the pull-to-refresh spinner. Tapping a row opens NoticeDetailActivity with the Notice under
 * "notice", the key that activity reads. The adapter is lateinit and set in initViewAndData, so
 * initClick only works if it runs afterwards.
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
import com.ixterel.zthx.driver.mvp.ui.adapter.NoticeAdapter
import kotlinx.android.synthetic.main.activity_notice_list.*

class NoticeListActivity : BaseActivity<CompanyContract.ICompanyView, CompanyPresenter>(), CompanyContract.ICompanyView {

    // Null if the extra is absent; it is handed out unchanged through getPkOrg.
    private var pkOrg: String? = null
    private lateinit var adapter: NoticeAdapter

    override fun getBundleExtras(extras: Bundle?) {
        pkOrg = extras?.getString("pkOrg")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_notice_list
    }

    override fun createPresenter(): CompanyPresenter? {
        return CompanyPresenter(CompanyModel())
    }

    override fun initViewAndData() {
        top_bar.setTitle("公告列表")
        top_bar.addLeftBackImageButton().setOnClickListener { finish() }

        refresh_layout.setColorSchemeColors(ContextCompat.getColor(getMActivity(), R.color.color_main))
        rv_notice.layoutManager = LinearLayoutManager(getMActivity())
        rv_notice.itemAnimator = DefaultItemAnimator()
        // Draws a 12dp divider in color_F3F3F3 between rows.
        rv_notice.addItemDecoration(
            HorizontalDividerItemDecoration.Builder(getMActivity()).color(
                ContextCompat.getColor(
                    getMActivity(),
                    R.color.color_F3F3F3
                )
            ).size(resources.getDimensionPixelSize(R.dimen.dp_12)).build()
        )
        adapter = NoticeAdapter(getMActivity())
        rv_notice.adapter = adapter

        // The loading view is shown before the first request, and the pull-to-refresh handler
        // checks it.
        showLoadingView()
        getData()
    }

    override fun initClick() {
        refresh_layout.setOnRefreshListener {
            // A pull is ignored while empty_view is still showing its loading state, so a second
            // request does not start during the first load.
            if (!empty_view.isLoading) {
                getData()
            }
        }
        adapter.setOnItemClickListener(object : OnItemClickListener<Notice> {
            // The tapped Notice, which may be null, is put into the intent under "notice" for
            // NoticeDetailActivity.
            override fun onItemClick(viewHolder: BaseViewHolder?, notice: Notice?, position: Int) {
                val intent = Intent(getMActivity(), NoticeDetailActivity::class.java)
                intent.putExtra("notice", notice)
                startActivity(intent)
            }
        })
    }

    private fun getData() {
        mPresenter?.getNoticeList()
    }

    // The CompanyContract view accessor for the organisation key; it can return null.
    override fun getPkOrg(): String? {
        return pkOrg
    }

    override fun showLoadingView() {
        empty_view.show(true)
    }

    // Clears any rows on screen, stops the spinner and shows msg in the empty view with an empty
    // first text.
    override fun showErrorView(msg: String?) {
        adapter.clear()
        refresh_layout.isRefreshing = false
        empty_view.show("", msg)
    }

    // Stops the spinner, hides the empty view and passes the list to the adapter with the flag set
    // to true.
    override fun showDataList(noticeList: List<Notice>) {
        refresh_layout.isRefreshing = false
        empty_view.hide()
        adapter.addDataList(noticeList, true)
    }

}
