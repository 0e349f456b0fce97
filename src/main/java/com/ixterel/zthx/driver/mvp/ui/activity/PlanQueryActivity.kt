/*
 * Lists plans in a pull-to-refresh list, asking the presenter for them on open, on pull, and when
 * a "deletePlan" message arrives on the default EventBus. Results come back through showPlanList
 * or showErrorView, which both stop the refresh spinner and switch the empty view. Registration
 * with EventBus happens in initViewAndData and is undone in onDestroy, so the subscriber lives
 * only while the screen does.
 */
package com.ixterel.zthx.driver.mvp.ui.activity

import android.os.Bundle
import android.text.TextUtils

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.ixterel.zthx.driver.R
import com.ixterel.zthx.driver.common.base.BaseActivity
import com.ixterel.zthx.driver.common.base.rv.HorizontalDividerItemDecoration
import com.ixterel.zthx.driver.mvp.contract.PlanContract
import com.ixterel.zthx.driver.mvp.model.PlanModel
import com.ixterel.zthx.driver.mvp.model.entity.Plan
import com.ixterel.zthx.driver.mvp.presenter.PlanPresenter
import com.ixterel.zthx.driver.mvp.ui.adapter.PlanQueryAdapter

import kotlinx.android.synthetic.main.activity_plan_query.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PlanQueryActivity : BaseActivity<PlanContract.IPlanView, PlanPresenter>(), PlanContract.IPlanView {

    private lateinit var adapter : PlanQueryAdapter

    override fun getLayoutId() = R.layout.activity_plan_query

    override fun getBundleExtras(extras: Bundle?) {
    }

    override fun initViewAndData() {
        top_bar.setTitle("计划查询")
        top_bar.addLeftBackImageButton().setOnClickListener { finish() }
        EventBus.getDefault().register(this)

        refresh_layout.setColorSchemeColors(ContextCompat.getColor(mActivity, R.color.color_main))

        rv_plan.layoutManager = LinearLayoutManager(mActivity)
        rv_plan.itemAnimator = DefaultItemAnimator()
        rv_plan.addItemDecoration(
            HorizontalDividerItemDecoration.Builder(mActivity)
                .color(ContextCompat.getColor(mActivity, R.color.color_F3F3F3))
                .size(resources.getDimensionPixelSize(R.dimen.dp_12))
                .build()
        )
        adapter = PlanQueryAdapter(mActivity)
        rv_plan.adapter = adapter

        // The empty view enters its loading state before the first fetch, and the refresh listener
        // checks that state.
        showLoadingView()
        getData()
    }


    override fun initClick() {
        refresh_layout.setOnRefreshListener {
            // While the empty view still shows loading, a pull starts no second fetch. The spinner
            // is then stopped by whichever result arrives for the first fetch.
            if(!empty_view.isLoading) {
                getData()
            }
        }
    }

    private fun getData(){
        mPresenter?.getPlan()
    }


    override fun createPresenter(): PlanPresenter = PlanPresenter(PlanModel())

    override fun showLoadingView() {
        empty_view.show(true)
    }

    override fun showErrorView(msg: String?) {
        // On failure the old rows are cleared, so no stale list sits under the error message.
        adapter.clear()
        refresh_layout.isRefreshing = false
        empty_view.show("", msg)
    }

    override fun showPlanList(planList: List<Plan>?) {
        refresh_layout.isRefreshing = false
        empty_view.hide()
        adapter.addDataList(planList, true)
    }

    /**
     * Every String posted to the default bus reaches this method on the main thread. Only the
     * exact text "deletePlan" triggers a reload, with the spinner shown while it runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun deletePlan(str: String){
        if(TextUtils.equals(str, "deletePlan")){
            refresh_layout.isRefreshing = true
            getData()
        }
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy stops further events from reaching a destroyed
        // screen.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * This list screen holds no single plan, so it answers null.
     */
    override fun getPlan(): Plan? = null
}
