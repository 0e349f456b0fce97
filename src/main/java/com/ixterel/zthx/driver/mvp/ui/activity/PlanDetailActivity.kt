/*
 * Shows one plan passed in through the launching intent's extras and lets the driver ask to delete
 * it after a confirmation dialog. The plan is read in getBundleExtras and rendered in
 * initViewAndData, where labels depend on its business type and review status. It is handed back
 * to callers through getPlan. The confirming dialog action calls the presenter. The loading, error
 * and list callbacks of the shared contract do nothing on this screen.
 */
package com.ixterel.zthx.driver.mvp.ui.activity

import android.os.Bundle
import android.view.View

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.ixterel.zthx.driver.R
import com.ixterel.zthx.driver.common.base.BaseActivity
import com.ixterel.zthx.driver.common.manager.UserManager
import com.ixterel.zthx.driver.mvp.contract.PlanContract
import com.ixterel.zthx.driver.mvp.model.PlanModel
import com.ixterel.zthx.driver.mvp.model.entity.Plan
import com.ixterel.zthx.driver.mvp.presenter.PlanPresenter

import kotlinx.android.synthetic.main.activity_plan_detail.*

class PlanDetailActivity : BaseActivity<PlanContract.IPlanView, PlanPresenter>(), PlanContract.IPlanView {

    private lateinit var plan : Plan

    override fun getBundleExtras(extras: Bundle?) {
        // The launching intent must carry a Parcelable under "plan". If the extras or that key are
        // missing, the non-null assertion throws and the screen cannot open.
        plan = extras?.getParcelable("plan")!!
    }

    override fun getLayoutId() = R.layout.activity_plan_detail

    override fun initViewAndData() {
        top_bar.setTitle("计划详情")
        top_bar.addLeftBackImageButton().setOnClickListener { finish() }
        ll_plan.radius = resources.getDimensionPixelSize(R.dimen.dp_10)
        btn_delete.setChangeAlphaWhenPress(true)

        // "PU" puts the receiving company in the first slot and labels the second as the shipping
        // company. "SA" and "TR" swap both names and use the receiving-company label. Any other
        // type leaves the layout's default text in those views.
        when (plan.busiType) {
            "PU" -> {
                tv_re_company.text = plan.reCompanyName
                tv_de_company_title.text = "发货公司: "
                tv_de_company.text = plan.deCompanyName

                tv_quantity_title.text = "原发数量: "
            }

            "SA", "TR" -> {
                tv_re_company.text = plan.deCompanyName
                tv_de_company_title.text = "收货公司: "
                tv_de_company.text = plan.reCompanyName

                tv_quantity_title.text = "预装数量: "
            }
        }

        when {
            // Rejection is tested before approval, so a plan flagged both ways shows as rejected.
            // Only this branch reveals the rejection reason rows.
            plan.ireject -> {
                tv_status.text = "驳回"
                tv_irejectMark_title.visibility = View.VISIBLE
                tv_irejectMark_title.text = "驳回原因: "
                tv_irejectMark_detail.visibility = View.VISIBLE
            }

            plan.icheck -> tv_status.text = "已审核"

            else -> tv_status.text = "未审核"
        }

        tv_plan_number.text = plan.planCode
        // The driver name comes from the logged-in user, not from the plan.
        tv_name.text = UserManager.getInstance().user.dataName
        tv_plate_number.text = plan.plateNumber
        tv_carr.text = plan.carrName
        tv_inv_name.text = plan.invName
        tv_quantity.text = plan.quantity
        tv_remake.text = plan.remark
        tv_remake2.text = plan.newBeizhu

        // A package count of exactly "0" or "0.000" is skipped, leaving the layout default. Any
        // other value, null included, is assigned.
        if(!("0.000".equals(plan.packagesNum)) && !"0".equals(plan.packagesNum) ){
            tv_packagesNum.text = plan.packagesNum
        }
        tv_trainNo.text = plan.trainNo
        tv_irejectMark_detail.text = plan.irejectMark
        tv_ore_spot.text = plan.oreSpot
    }

    override fun initClick() {
        btn_delete.setOnClickListener {

            QMUIDialog.MessageDialogBuilder(mActivity)
                .setTitle("提示")
                .setMessage("确定要删除这条计划吗?")
                .addAction("取消") { dialog, index ->
                    dialog.dismiss()
                }
                .addAction("删除") { dialog, index ->
                    dialog.dismiss()
                    // After dismissing, the delete action only forwards to the presenter; nothing
                    // on this screen changes or closes here.
                    mPresenter?.getCompanyURL()
                }
                .show()
        }
    }

    override fun createPresenter(): PlanPresenter = PlanPresenter(PlanModel())

    override fun showLoadingView() {
    }

    override fun showErrorView(msg: String?) {
    }

    override fun showPlanList(planList: List<Plan>?) {
    }

    // Returns the plan read from the extras, so callers of the contract can reach it.
    override fun getPlan(): Plan = plan
}
