/*
 * Shows a filterable list of weighing records with their vehicle count and total quantity, and the
 * filter options live in a right-side drawer. Three company or item pickers and two date pickers
 * write their choices straight into button labels, and those labels are the filter state, read
 * back through the view-interface getters. Every fetch goes through getData, which clears the list
 * and totals and then asks the presenter for the list. The presenter answers through showPoundList
 * or showErrorView. The start and end dates must be no more than 90 days apart, and confirming the
 * filters requires both dates.
 */
package com.ixterel.zthx.driver.mvp.ui.activity

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixterel.zthx.driver.R
import com.ixterel.zthx.driver.common.base.BaseActivity
import com.ixterel.zthx.driver.common.base.rv.HorizontalDividerItemDecoration
import com.ixterel.zthx.driver.common.util.PickerUtil
import com.ixterel.zthx.driver.common.util.ToastUtil
import com.ixterel.zthx.driver.mvp.contract.PoundContract
import com.ixterel.zthx.driver.mvp.model.PoundModel
import com.ixterel.zthx.driver.mvp.model.entity.PoundPage
import com.ixterel.zthx.driver.mvp.presenter.PoundPresenter
import com.ixterel.zthx.driver.mvp.ui.adapter.PoundQueryAdapter
import com.ixterel.zthx.driver.mvp.ui.dialog.InputBasicFileDialog
import kotlinx.android.synthetic.main.activity_pound_query.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Acts as its own presenter view, so the presenter reaches the filter values only through the
 * getter overrides below.
 */
class PoundQueryActivity : BaseActivity<PoundContract.IPoundView, PoundPresenter>(), PoundContract.IPoundView {
    /**
     * Assigned in initViewAndData, so getData, showPoundList and showErrorView must not run before
     * that.
     */
    private lateinit var adapter: PoundQueryAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_pound_query
    }

    override fun getBundleExtras(extras: Bundle?) {

    }

    /**
     * The adapter must exist before the first getData call at the end, because getData clears it.
     */
    override fun initViewAndData() {
        setTransparentStatusBar()
        //设置标题
        top_bar.setTitle("历史磅单")
        //添加左边图标
        top_bar.addLeftBackImageButton().setOnClickListener { finish() }

        //添加右边图标
        top_bar.addRightImageButton(R.mipmap.ic_filter, 1).setOnClickListener {
            drawer_layout.openDrawer(Gravity.RIGHT)
        }

        refresh_layout.setColorSchemeColors(
                ContextCompat.getColor(mActivity, R.color.color_main)
        )

        // 列表初始化
        rv_pound.layoutManager = LinearLayoutManager(mActivity)
        rv_pound.itemAnimator = DefaultItemAnimator()
        rv_pound.addItemDecoration(
                HorizontalDividerItemDecoration.Builder(mActivity)
                        .color(ContextCompat.getColor(mActivity, R.color.color_F3F3F3))
                        .size(resources.getDimensionPixelSize(R.dimen.dp_12))
                        .build()
        )
        // The adapter also gets the presenter, so rows can issue presenter calls of their own.
        adapter = PoundQueryAdapter(mActivity, mPresenter)
        rv_pound.adapter = adapter

        // The loading view is shown first, and the refresh listener checks for it to avoid
        // starting a second fetch.
        showLoadingView()
        getData()
    }

    override fun initClick() {
        // A pull-to-refresh while the loading view is still up is ignored, so the initial load and
        // a refresh do not overlap.
        refresh_layout.setOnRefreshListener {
            if (!empty_view.isLoading) {
                getData()
            }
        }

        // The picked name becomes the button text, and getDeCompany returns that text as the
        // filter. The other two pickers work the same way with their own type constants.
        btn_de_company.setOnClickListener {
            InputBasicFileDialog(
                    mActivity as BaseActivity<*, *>,
                    InputBasicFileDialog.TYPE_GYS,
                    InputBasicFileDialog.OnItemClickListener { productFiles ->
                        btn_de_company.text = productFiles.name
                    }
            )
                    .show()
        }

        btn_re_company.setOnClickListener {
            InputBasicFileDialog(
                    mActivity as BaseActivity<*, *>,
                    InputBasicFileDialog.TYPE_KH,
                    InputBasicFileDialog.OnItemClickListener { productFiles ->
                        btn_re_company.text = productFiles.name
                    }
            )
                    .show()
        }

        btn_inv_name.setOnClickListener {
            InputBasicFileDialog(
                    mActivity as BaseActivity<*, *>,
                    InputBasicFileDialog.TYPE_WL,
                    InputBasicFileDialog.OnItemClickListener { productFiles ->
                        btn_inv_name.text = productFiles.name
                    }
            )
                    .show()
        }

        btn_start_time.setOnClickListener {
            PickerUtil.showDateTimePicker(
                    mActivity, PickerUtil.DateTimePickerLinstener { text, view ->
                if (!btn_end_time.text.isNullOrEmpty()) {
                    // The stored label has the form "date 23:59:59", so taking the part before the
                    // first space gives back the bare yyyy-MM-dd date for comparison.
                    val endTime = btn_end_time.text.toString().split(" ")[0]
                    // Allows 0 to 90 whole days inclusive. An end date before the start gives a
                    // negative count, and 91 days apart exceeds the range, so both are rejected
                    // and the label stays unchanged.
                    if (daysBetween(text, endTime) !in 0..90) {
                        ToastUtil.showShort("日期不能超过三个月！")
                        return@DateTimePickerLinstener
                    }
                }
                // The time of day is added so the range covers the whole start day. The end picker
                // adds 23:59:59 to cover the whole end day.
                btn_start_time.text = "$text 00:00:00"
            },
                    "yyyy-MM-dd", true, true, true, false,
                    false, false
            ).show()
        }

        btn_end_time.setOnClickListener {
            PickerUtil.showDateTimePicker(
                    mActivity, PickerUtil.DateTimePickerLinstener { text, view ->
                if (!btn_start_time.text.isNullOrEmpty()) {
                    val startTime = btn_start_time.text.toString().split(" ")[0]
                    if (daysBetween(startTime, text) !in 0..90) {
                        ToastUtil.showShort("日期不能超过三个月！")
                        return@DateTimePickerLinstener
                    }
                }

                btn_end_time.text = "$text 23:59:59"
            },
                    "yyyy-MM-dd", true, true, true, false,
                    false, false
            ).show()
        }

        // Clearing every label removes all filters, and the fetch runs right away without closing
        // the drawer.
        btn_reset.setOnClickListener {
            btn_de_company.text = ""
            btn_re_company.text = ""
            btn_inv_name.text = ""
            btn_start_time.text = ""
            btn_end_time.text = ""
            getData()
        }

        btn_confirm.setOnClickListener {
            // Company and item filters may stay empty, but both dates are required before the
            // drawer closes and the list reloads.
            if (btn_start_time.text.toString().isEmpty() || btn_end_time.text.toString().isEmpty()) {
                ToastUtil.showShortOnFailImg("请选择日期")
            } else {
                drawer_layout.closeDrawer(rl_drawer)
                getData()
            }
        }

        btn_confirm.setOnClickListener {
            if (btn_start_time.text.toString().isEmpty() || btn_end_time.text.toString().isEmpty()) {
                ToastUtil.showShortOnFailImg("请选择日期")
            } else {
                drawer_layout.closeDrawer(rl_drawer)
                getData()
            }
        }
    }

    /**
     * The rows and totals are cleared before the request, so stale data never sits beside a new
     * result. The presenter reads the filters through the getters at call time.
     */
    private fun getData() {
        adapter.clear()
        tv_zcs.text = ""
        tv_zsl.text = ""
        mPresenter?.getPoundList()
    }

    private fun getPoundImg(weighNo: String) {
        mPresenter?.getPoundImg(weighNo)
    }


    override fun createPresenter(): PoundPresenter {
        return PoundPresenter(PoundModel())
    }

    override fun showLoadingView() {
        empty_view.show(true)
    }

    /**
     * Stops both the loading view and the refresh spinner before filling the totals and rows from
     * the page. The count and weight come straight from the page fields.
     */
    override fun showPoundList(poundPage: PoundPage?) {
        empty_view.hide()
        refresh_layout.isRefreshing = false
        tv_zcs.text = "总车数: ${poundPage?.num}"
        tv_zsl.text = "总数量: ${poundPage?.weigh}"
        adapter.addDataList(poundPage?.list, true)
    }

    /**
     * The error replaces the content only when the list is empty. Rows that are already shown stay
     * visible and only the spinner stops.
     */
    override fun showErrorView(msg: String) {
        refresh_layout.isRefreshing = false
        if (adapter.getDataList().isNullOrEmpty()) {
            empty_view.show("", msg)
        }
    }

    /**
     * Each getter returns the current button label, so an empty string means that filter is not
     * set.
     */
    override fun getDeCompany(): String {
        return btn_de_company.text.toString()
    }

    override fun getReCompany(): String {
        return btn_re_company.text.toString()
    }

    override fun getInvName(): String {
        return btn_inv_name.text.toString()
    }

    override fun getStartTime(): String {
        return btn_start_time.text.toString()
    }

    override fun getEndTime(): String {
        return btn_end_time.text.toString()
    }

    override fun getPoundImg(): String {
        TODO("Not yet implemented")
    }

    // 计算两个时间差，返回的是的天数
    private fun daysBetween(smdate: Date, bdate: Date): Int {
        // Formatting each Date to yyyy-MM-dd and parsing it back drops the time of day, so only
        // calendar days are compared.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val cal = Calendar.getInstance()
        cal.time = sdf.parse(sdf.format(smdate))
        val time1 = cal.timeInMillis
        cal.time = sdf.parse(sdf.format(bdate))
        val time2 = cal.timeInMillis
        // The millisecond difference is divided by 86,400,000 and truncated. For example,
        // 172,800,000 ms gives 2 days.
        val between_days = (time2 - time1) / (1000 * 3600 * 24)

        // The Long result is narrowed to Int by way of its decimal string.
        return between_days.toString().toInt()
    }

    // 计算两个时间差，返回的是的天数
    private fun daysBetween(smdate: String, bdate: String): Int {
        // Expects both strings in yyyy-MM-dd form, which is what the date pickers are configured
        // to return.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val cal = Calendar.getInstance()
        cal.time = sdf.parse(smdate)
        val time1 = cal.timeInMillis
        cal.time = sdf.parse(bdate)
        val time2 = cal.timeInMillis
        val between_days = (time2 - time1) / (1000 * 3600 * 24)

        return between_days.toString().toInt()
    }

    private fun setTransparentStatusBar() {
        // On Lollipop and later the content is laid out under a fully transparent status bar. On
        // KitKat the translucent-status flag is used instead. Older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Translucent status bar
                window.decorView.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.TRANSPARENT
            } else {
                val attributes = window.attributes
                val flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                attributes.flags = attributes.flags or flagTranslucentStatus
                window.attributes = attributes
            }
        }
    }

    /**
     * While the drawer is visible, Back only closes it and returns without calling super, so the
     * activity stays open.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (rl_drawer.getVisibility() == View.VISIBLE) {
                drawer_layout.closeDrawer(rl_drawer)
                return false
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
