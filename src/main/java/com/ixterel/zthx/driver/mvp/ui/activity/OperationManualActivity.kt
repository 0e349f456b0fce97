/*
 * Shows the operation-manual help list and opens each entry's HTML in a detail screen.
 * initViewAndData sets up the list and adapter, then shows the loading view and starts the first
 * fetch through HelpPresenter. The presenter replies through showOnLineHelpDataListView or
 * showErrorView, and both stop the pull-to-refresh spinner. A pull-to-refresh runs the same fetch
 * again.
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
import com.ixterel.zthx.driver.mvp.contract.HelpContract
import com.ixterel.zthx.driver.mvp.model.HelpModel
import com.ixterel.zthx.driver.mvp.model.entity.OnlineHelp
import com.ixterel.zthx.driver.mvp.presenter.HelpPresenter
import com.ixterel.zthx.driver.mvp.ui.adapter.OperationManualAdapter

import kotlinx.android.synthetic.main.activity_operation_manual.*

class OperationManualActivity : BaseActivity<HelpContract.IHelpView, HelpPresenter>(), HelpContract.IHelpView {

    private lateinit var adapter: OperationManualAdapter

    // adapter is lateinit, so this method must run after initViewAndData has assigned it, or it
    // throws UninitializedPropertyAccessException.
    override fun initClick() {
        refresh_layout.setOnRefreshListener {
            // This skips a fetch while the empty view still shows its first loading state, so two
            // requests don't run at once.
            if (!empty_view.isLoading) getData()
        }
        adapter.setOnItemClickListener(object : OnItemClickListener<OnlineHelp> {
            override fun onItemClick(holder: BaseViewHolder?, model: OnlineHelp?, pos: Int) {
                // This reads the item from adapter.dataList by position instead of using the model
                // argument. The HTML goes under the "html" key, which
                // OperationManualDetailActivity reads in getBundleExtras.
                startActivity(Intent(mActivity, OperationManualDetailActivity::class.java).putExtra("html", adapter.dataList[pos].messageInfo))
            }
        })
    }

    override fun initViewAndData() {
        top_bar.setTitle("操作手册")
        top_bar.addLeftBackImageButton().setOnClickListener { finish() }


        refresh_layout.setColorSchemeColors(ContextCompat.getColor(mActivity, R.color.color_main))
        rv_plan.layoutManager = LinearLayoutManager(mActivity)
        rv_plan.itemAnimator = DefaultItemAnimator()
        rv_plan.addItemDecoration(HorizontalDividerItemDecoration.Builder(mActivity)
                .color(ContextCompat.getColor(mActivity, R.color.color_F3F3F3))
                .size(resources.getDimensionPixelSize(R.dimen.dp_12)).build())
        adapter = OperationManualAdapter(mActivity)
        rv_plan.adapter = adapter

        showLoadingView()
        getData()
    }

    private fun getData() {
        mPresenter?.getOnLineHelpDataList()
    }

    override fun createPresenter(): HelpPresenter = HelpPresenter(HelpModel())

    // ParlorPhoneActivity uses the same HelpPresenter and differs only in this value.
    override fun getType(): String? {
        return "HELP"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_operation_manual
    }

    override fun showLoadingView() {
        empty_view.show(true)
    }

    override fun showErrorView(msg: String?) {
        // The list is cleared before the message is shown, so a failed refresh doesn't leave old
        // entries under the error view.
        adapter.clear()
        refresh_layout.isRefreshing = false
        empty_view.show("", msg)
    }

    override fun showOnLineHelpDataListView(onlineHelpList: List<OnlineHelp>) {
        refresh_layout.isRefreshing = false
        empty_view.hide()
        adapter.addDataList(onlineHelpList, true)
    }

    override fun getBundleExtras(extras: Bundle?) {

    }
}
