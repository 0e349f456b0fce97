/*
 * Shows the driver's current plan and its queue status. On start, the content is hidden behind the
 * loading view and the presenter is asked for the plan. The presenter then answers through
 * showPlanView or showErrorView. showPlanView fills in the plan fields and branches on
 * queueStatus: QUEUE asks the presenter for the company URL, CALL plays a sound and shows the
 * call-in prompt, IN_DOOR shows where to go, and any other status shows the no-queue text. Refresh
 * taps go through a throttle and a permission flag kept by MyCountUnick.
 */
package com.ixterel.zthx.driver.mvp.ui.activity

import android.annotation.SuppressLint
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import android.view.View

import com.jakewharton.rxbinding2.view.RxView
import com.ixterel.zthx.driver.R
import com.ixterel.zthx.driver.common.base.BaseActivity
import com.ixterel.zthx.driver.common.manager.UserManager
import com.ixterel.zthx.driver.common.util.MyCountUnick
import com.ixterel.zthx.driver.common.util.ToastUtil
import com.ixterel.zthx.driver.mvp.contract.QueuingInfoContract
import com.ixterel.zthx.driver.mvp.model.QueuingInfoModel
import com.ixterel.zthx.driver.mvp.model.entity.Plan
import com.ixterel.zthx.driver.mvp.presenter.QueuingInfoPresenter
import kotlinx.android.synthetic.main.activity_queuing_info.*

import java.util.concurrent.TimeUnit

/**
 * 排队信息
 */
class QueuingInfoActivity : BaseActivity<QueuingInfoContract.IQueuingInfoView, QueuingInfoPresenter>(), QueuingInfoContract.IQueuingInfoView {

    /**
     * Holds the call alert sound. Any earlier player is released before a new one is created, and
     * the player is released again in onDestroy.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Set only in showPlanView, so calling getPlan before the first plan arrives throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var plan: Plan

    override fun getBundleExtras(extras: Bundle?) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_queuing_info
    }

    override fun initViewAndData() {
        // Title设置
        top_bar.setTitle("排队信息")
        top_bar.addLeftBackImageButton().setOnClickListener { finish() }

        ll_plan.setRadius(resources.getDimensionPixelSize(R.dimen.dp_10))
        ll_queuing_info.setRadius(resources.getDimensionPixelSize(R.dimen.dp_10))
        btn_refresh.setChangeAlphaWhenPress(true)

        showLoadingView()
        mPresenter?.getPlan()
    }

    override fun initClick() {
        // Looper.prepare gives this background thread a message queue, so code inside
        // setStartMyCount that needs a Looper can run here. Looper.loop then blocks and keeps the
        // thread alive while that queue is processed.
        object : Thread() {
            override fun run() {
                super.run()
                Looper.prepare()
                MyCountUnick.setStartMyCount() //开启倒计时
                Looper.loop()
            }
        }.start()
        // throttleFirst accepts one click and drops the rest for 2000 ms, so a double tap triggers
        // at most one check.
        RxView.clicks(btn_refresh).throttleFirst(2000, TimeUnit.MILLISECONDS)
                .subscribe {
                    // A reload is sent only while freshSatus equals "Permit". Otherwise the toast
                    // shows mFinished divided by 1000 as seconds; for example, 45000 is shown as
                    // 45.
                    if (MyCountUnick.freshSatus == "Permit") {
                        showLoadingDialog(getStringXml(R.string.loading_loading), false)
                        mPresenter?.getPlan()
                    } else {
                        ToastUtil.showLongOnFailImg("请在 " + (MyCountUnick.mFinished / 1000) + "秒  之后再刷新。")
                    }
                }
    }

    override fun createPresenter(): QueuingInfoPresenter {
        return QueuingInfoPresenter(QueuingInfoModel())
    }

    /**
     * 展示加载loading view
     */
    override fun showLoadingView() {
        // Hides the content and the refresh button until a plan arrives, and shows the empty view
        // in its loading state.
        scrollView.visibility = View.GONE
        ll_queuing_info.visibility = View.GONE
        btn_refresh.visibility = View.GONE
        empty_view.show(true)
    }

    /**
     * 无当前班次view
     * @param msg 错误信息
     */
    override fun showErrorView(msg: String?) {
        scrollView.visibility = View.GONE
        ll_queuing_info.visibility = View.GONE
        btn_refresh.visibility = View.GONE
        // Also hides the loading dialog, so a failed refresh does not leave the dialog open.
        empty_view.show("", msg)
        hideLoadingDialog()
    }

    /**
     * 展示班次信息
     * @param plan Plan
     */
    @SuppressLint("SetTextI18n")
    override fun showPlanView(plan: Plan) {
        this.plan = plan
        scrollView.visibility = View.VISIBLE
        ll_queuing_info.visibility = View.VISIBLE
        btn_refresh.visibility = View.VISIBLE

        // PU and SA/TR swap the company fields. PU puts reCompanyName on top and labels
        // deCompanyName as the shipper, while SA and TR reverse this. Any other busiType leaves
        // these views unchanged.
        if (TextUtils.equals(plan.busiType, "PU")) {
            tv_re_company.text = plan.reCompanyName
            tv_de_company_title.text = "发货公司: "
            tv_de_company.text = plan.deCompanyName
            tv_quantity_title.text = "原发数量: "
        } else if (TextUtils.equals(plan.busiType, "SA") || TextUtils.equals(plan.busiType, "TR")) {
            tv_re_company.text = plan.deCompanyName
            tv_de_company_title.text = "收货公司: "
            tv_de_company.text = plan.reCompanyName
            tv_quantity_title.text = "预装数量: "
        }

        tv_plan_number.text = plan.planCode
        tv_name.text = UserManager.getInstance().user.dataName
        tv_plate_number.text = plan.plateNumber
        tv_carr.text = plan.carrName
        tv_inv_name.text = plan.invName
        tv_quantity.text = plan.quantity
        tv_remake.text = plan.remark
        //展示车次和箱数
        tv_remake2.text = plan.newBeizhu
        // A packagesNum of "0" is skipped, so the view keeps whatever text it already had.
        if ("0" != plan.packagesNum) {
            tv_packagesNum.text = plan.packagesNum
        }
        tv_trainNo.text = plan.trainNo

        // Unlike the other branches, QUEUE leaves the empty view and the loading dialog as they
        // are. showQueuingInfoView and noQueuingInfoView are the methods that hide them.
        if (TextUtils.equals(plan.queueStatus, "QUEUE")) {
            mPresenter?.getCompanyURL()
        } else if (TextUtils.equals(plan.queueStatus, "CALL")) {
            //CALL   已叫号
            empty_view.hide()
            hideLoadingDialog()
            tvText.text = "叫号入厂"
            tvNoLineUp.visibility = View.GONE
            llLineUp.visibility = View.GONE
            // Releasing the previous player first means repeated refreshes in the CALL state do
            // not pile up players.
            mediaPlayer?.release()
            mediaPlayer = MediaPlayer.create(
                mActivity, R
                    .raw.car_music
            )
            mediaPlayer!!.start()
            // With no callEnd, a generic prompt is shown without a deadline. Otherwise the
            // deadline is shown and define15 is appended as the destination.
            if (plan.callEnd.isNullOrEmpty()) {
                llCallNum.visibility = View.VISIBLE
                tvCallText1.text = "当前车辆已被叫车，"
                tvCallTime.visibility = View.GONE
                tvCallText2.text = "请及时入厂！"
            } else {
                llCallNum.visibility = View.VISIBLE
                tvCallText1.text = "当前车辆已被叫车，请在"
                tvCallTime.text = plan.callEnd
                tvCallTime.visibility = View.VISIBLE
                tvCallText2.text = "前入厂到" + plan.define15
            }
        } else if (TextUtils.equals(plan.queueStatus, "IN_DOOR")) {
            //IN_DOOR  允许入厂
            empty_view.hide()
            hideLoadingDialog()
            tvText.text = "入厂提示"
            tvNoLineUp.visibility = View.GONE
            llLineUp.visibility = View.GONE
            llCallNum.visibility = View.VISIBLE
            tvCallText1.text = "请到：  " + plan.define15
            tvCallText2.text = " "
        } else {
            empty_view.hide()
            hideLoadingDialog()
            llCallNum.visibility = View.GONE
            llLineUp.visibility = View.GONE
            tvNoLineUp.visibility = View.VISIBLE
        }
    }

    /**
     * 展示排队信息
     */
    @SuppressLint("SetTextI18n")
    override fun showQueuingInfoView(queuingInfo: Plan) {
        empty_view.hide()
        hideLoadingDialog()
        // A blank queueMsg shows the numeric queue position. A non-blank message replaces the
        // position with the message text.
        if (queuingInfo.queueMsg.isNullOrBlank()) {
            tvNoLineUp.visibility = View.GONE
            llLineUp.visibility = View.VISIBLE
            llCallNum.visibility = View.GONE
            tvLineUp.text = queuingInfo.num.toString()
            llLineQueueMsg.visibility = View.GONE
        } else {
            tvNoLineUp.visibility = View.GONE
            llLineUp.visibility = View.GONE
            llCallNum.visibility = View.GONE

            llLineQueueMsg.visibility = View.VISIBLE
            queueMsg.text = queuingInfo.queueMsg
        }
    }

    /**
     * 暂无排队信息
     */
    override fun noQueuingInfoView() {
        empty_view.hide()
        hideLoadingDialog()
        llCallNum.visibility = View.GONE
        llLineUp.visibility = View.GONE
        tvNoLineUp.visibility = View.VISIBLE
    }

    /**
     * 返回plan
     */
    override fun getPlan(): Plan {
        return plan
    }

    override fun onDestroy() {
        // Playback is stopped before the player is released, and both steps run before
        // super.onDestroy.
        if (mediaPlayer != null) {
            mediaPlayer?.stop()
            mediaPlayer?.release()
        }
        super.onDestroy()
    }

}
