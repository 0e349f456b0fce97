/*
 * Shows the driver's order list and lets the driver confirm an order. initViewAndData builds the
 * top bar, registers with EventBus, sets up the RecyclerView and its adapter, shows the loading
 * view and asks the presenter for data. The presenter answers through showPlanList or
 * showErrorView, and both stop the refresh spinner. A pull to refresh, or a "deletePlan" string
 * posted on EventBus, reloads the list. The EventBus registration is undone in onDestroy.
 * Confirming an order is limited to once per two seconds, and the call also registers the
 * "childURL" domain with RetrofitUrlManager before asking the presenter to receive the order.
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
import com.ixterel.zthx.driver.mvp.contract.CusOrderContract
import com.ixterel.zthx.driver.mvp.model.CusOrderModel
import com.ixterel.zthx.driver.mvp.model.entity.Plan
import com.ixterel.zthx.driver.mvp.presenter.CusOrderPresenter
import com.ixterel.zthx.driver.mvp.ui.adapter.CusOrderQueryAdapter

import kotlinx.android.synthetic.main.activity_plan_query.*

import me.jessyan.retrofiturlmanager.RetrofitUrlManager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 委托单查询界面
 *
 */
class CusOrderQueryActivity : BaseActivity<CusOrderContract.ICusOrderView, CusOrderPresenter>(), CusOrderContract.ICusOrderView {

    /**
     * Time in milliseconds of the last accepted confirm click. It starts at 0, so the first click
     * always gets past the two-second check.
     */
    private var lastClickTime: Long = 0

    override fun getBundleExtras(extras: Bundle?) {
    }

    override fun getCusOrder(): Plan {
        TODO("Not yet implemented")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_plan_query
    }

    /**
     * This adapter is lateinit. initClick and showErrorView use it, so initViewAndData must run
     * before either of them.
     */
    private lateinit var adapter: CusOrderQueryAdapter

    override fun initViewAndData() {

        top_bar.setTitle("接单明细")
        top_bar.addLeftBackImageButton().setOnClickListener { finish() }

        // The deletePlan subscriber only gets events while the activity is registered. This
        // registration is paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this)

        refresh_layout.setColorSchemeColors(ContextCompat.getColor(mActivity, R.color.color_main))

        rv_plan.layoutManager = LinearLayoutManager(mActivity)
        rv_plan.itemAnimator = DefaultItemAnimator()
        rv_plan.addItemDecoration(HorizontalDividerItemDecoration.Builder(mActivity)
                .color(ContextCompat.getColor(mActivity, R.color.color_F3F3F3))
                .size(resources.getDimensionPixelSize(R.dimen.dp_12)).build())
        adapter = CusOrderQueryAdapter(mActivity)
        rv_plan.adapter = adapter

        showLoadingView()

        getData()
    }

    override fun initClick() {

        refresh_layout.setOnRefreshListener {
            // A pull is ignored while empty_view reports loading, so pulling during the first load
            // does not send a second request.
            if (!empty_view.isLoading) {
                getData()
            }
        }

        //确认接单
        adapter.setReceivingOrderClickListener(object : CusOrderQueryAdapter.ReceivingOrderClickListener {
            override fun onClick(planCode: String) {

                val currentTime = System.currentTimeMillis()
                // Example: an accepted click at 10000 followed by a click at 11500 gives 1500,
                // which is under 2000, so the second click is dropped. A click at 12000 passes.
                // Dropped clicks do not move lastClickTime, so the window is counted from the last
                // accepted click.
                if (currentTime - lastClickTime < 2000) {
                    return
                }
                lastClickTime = currentTime
                // The "childURL" domain is registered right before the presenter call, so it is
                // already in place when receivingOrders runs.
                RetrofitUrlManager.getInstance().putDomain("childURL", "https://orders.example:8019/sx")
                mPresenter?.receivingOrders(planCode)
            }

        })

    }

    private fun getData() {
        mPresenter?.getCusOrder()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun deletePlan(str: String) {

        // Every String posted on EventBus reaches this method. Only the exact text "deletePlan"
        // causes a reload.
        if (TextUtils.equals(str, "deletePlan")) {

            // This reload does not come from a swipe, so the spinner is turned on by hand.
            // showPlanList or showErrorView turns it off again.
            refresh_layout.isRefreshing = true

            getData()
        }
    }

    override fun createPresenter(): CusOrderPresenter {
        return CusOrderPresenter(CusOrderModel())
    }

    override fun showLoadingView() {
        empty_view.show(true)
    }

    override fun showErrorView(msg: String) {
        // The old rows are cleared so they are not left showing next to the error message.
        adapter.clear()

        refresh_layout.isRefreshing = false

        empty_view.show("", msg)
    }

    override fun showPlanList(planList: List<Plan>) {

        refresh_layout.isRefreshing = false

        empty_view.hide()
        adapter.addDataList(planList, true)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)

        super.onDestroy()
    }
}
