/*
 * Runs the driver home screen: it fills the current-plan card and the delivery-list badge from two
 * presenter requests, and opens an activity for each tile. initViewAndData styles the views,
 * registers with EventBus and starts both requests. Pull-to-refresh starts both again, and three
 * EventBus strings start the plan request again. Most tiles first go through
 * startPersonalInfoActivity, which sends the driver to the profile screen while carrier or plate
 * data are missing. The count is kept in cusOrderSumLiveData, so onViewCreated and the success
 * callback apply the same rule to the badge: hide it on null or "0". A loaded plan can also
 * register a Retrofit domain before the sub-company upload.
 */
package com.ixterel.zthx.driver.mvp.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData

import cn.jpush.android.api.JPushInterface

import com.baidu.idl.face.platform.FaceSDKManager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.ixterel.zthx.driver.R
import com.ixterel.zthx.driver.common.base.BaseFragment
import com.ixterel.zthx.driver.common.manager.UserManager
import com.ixterel.zthx.driver.mvp.contract.HomeContract
import com.ixterel.zthx.driver.mvp.model.HomeModel
import com.ixterel.zthx.driver.mvp.model.entity.Plan
import com.ixterel.zthx.driver.mvp.presenter.HomePresenter
import com.ixterel.zthx.driver.mvp.ui.activity.CompanyListActivity
import com.ixterel.zthx.driver.mvp.ui.activity.CusOrderQueryActivity
import com.ixterel.zthx.driver.mvp.ui.activity.OperationManualActivity
import com.ixterel.zthx.driver.mvp.ui.activity.ParlorPhoneActivity
import com.ixterel.zthx.driver.mvp.ui.activity.PersonalInfoActivity
import com.ixterel.zthx.driver.mvp.ui.activity.PlanDetailActivity
import com.ixterel.zthx.driver.mvp.ui.activity.PlanQueryActivity
import com.ixterel.zthx.driver.mvp.ui.activity.PoundQueryActivity
import com.ixterel.zthx.driver.mvp.ui.activity.QueuingInfoActivity
import com.ixterel.zthx.driver.mvp.ui.activity.ReservationActivity
import com.ixterel.zthx.driver.mvp.ui.activity.SignInActivity
import com.ixterel.zthx.driver.mvp.ui.callback.RequestCallback

import kotlinx.android.synthetic.main.fragment_home.view.*

import me.jessyan.retrofiturlmanager.RetrofitUrlManager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : BaseFragment<HomeContract.IHomeView, HomePresenter>(), HomeContract.IHomeView {
    /**
     * Last result of getPlan, null when the server returned no plan; the rl_plan click passes it
     * to PlanDetailActivity only when it is non-null.
     */
    private var plan: Plan? = null
    /**
     * Bound in onViewCreated; because it is lateinit, the getCusOrderSum success callback throws
     * if it runs before that binding.
     */
    lateinit var badgeTextView: TextView
    /**
     * Holds the latest count string; only its value is read here, and nothing observes it.
     */
    private var cusOrderSumLiveData = MutableLiveData<String>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun initViewAndData() {
        // Moves top_bar down by the status bar height; for example, a 24 px status bar gives a
        // topMargin of 24.
        var layoutParams = requireView().top_bar.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.topMargin = QMUIStatusBarHelper.getStatusbarHeight(mActivity)
        requireView().top_bar.layoutParams = layoutParams
        requireView().top_bar.setTitle("首页")
        // Pixel size of the dp_10 dimension, used as the corner radius for every card container
        // below.
        val defaultRadius = resources.getDimensionPixelSize(R.dimen.dp_10)
        requireView().ll_top.setRadius(defaultRadius)

        // 圆角矩形dp
        requireView().rl_plan.setRadius(defaultRadius)
        requireView().ll_plan_query.setRadius(defaultRadius)
        requireView().ll_queuing_info.setRadius(defaultRadius)
        requireView().ll_historical_scale.setRadius(defaultRadius)
        requireView().ll_notice.setRadius(defaultRadius)
        requireView().ll_online_help.setRadius(defaultRadius)
        requireView().ll_cus_order_query.setRadius(defaultRadius)

        // 绑定EventBus
        EventBus.getDefault().register(this)
        // Only pull-to-refresh is used; both loads are single requests with no paging.
        requireView().refresh_layout.setEnableLoadMore(false)
        getPlan()
        getCusOrderSum()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val textView = view.findViewById<View>(R.id.badge) as TextView
        badgeTextView = textView
        // The same rule as the success callback: null or "0" hides the badge; INVISIBLE keeps its
        // layout space.
        if (cusOrderSumLiveData.value == null || cusOrderSumLiveData.value == "0") {
            textView.visibility = View.INVISIBLE
        } else {
            textView.text = cusOrderSumLiveData.value
            textView.visibility = View.VISIBLE
        }
    }

    override fun initClick() {
        // 刷新方法
        requireView().refresh_layout.setOnRefreshListener {
            // Both requests run again, but only the plan success path or a failure closes the
            // refresh indicator; a successful count request leaves it as it is.
            getPlan()
            getCusOrderSum()
        }
        // 预约
        requireView().ll_reservation.setOnClickListener {
            // startPersonalInfoActivity returns true after it has already opened the profile
            // screen, so the click ends there.
            if (startPersonalInfoActivity()) return@setOnClickListener
            startActivity(Intent(mActivity, ReservationActivity::class.java))
        }
        // 签到
        requireView().ll_sign_in.setOnClickListener {
            if (startPersonalInfoActivity()) return@setOnClickListener
            startActivity(Intent(mActivity, SignInActivity::class.java))
        }
        // 当前计划单
        requireView().rl_plan.setOnClickListener {
            if (startPersonalInfoActivity()) return@setOnClickListener
            // A visible tv_no_plan means the last load found no plan, so there is nothing to open.
            if (requireView().tv_no_plan.visibility == View.VISIBLE) return@setOnClickListener
            if (plan == null) return@setOnClickListener
            val intent = Intent(mActivity, PlanDetailActivity::class.java)
            // PlanDetailActivity reads it under the "plan" key.
            intent.putExtra("plan", plan)
            startActivity(intent)
        }
        // 计划查询 入厂查询
        requireView().ll_plan_query.setOnClickListener {
            if (startPersonalInfoActivity()) return@setOnClickListener
            startActivity(Intent(mActivity, PlanQueryActivity::class.java))
        }
        // 排队信息
        requireView().ll_queuing_info.setOnClickListener {
            if (startPersonalInfoActivity()) return@setOnClickListener
            startActivity(Intent(mActivity, QueuingInfoActivity::class.java))
        }
        requireView().ll_historical_scale.setOnClickListener {
            if (startPersonalInfoActivity()) return@setOnClickListener
            startActivity(Intent(mActivity, PoundQueryActivity::class.java))
        }
        // 通知公告
        requireView().ll_notice.setOnClickListener {
            if (startPersonalInfoActivity()) return@setOnClickListener
            startActivity(Intent(mActivity, CompanyListActivity::class.java))
        }
        // 在线帮助 操作手册
        requireView().ll_help.setOnClickListener {
            // Help and phone do not check the profile and open even with incomplete carrier data.
            startActivity(Intent(mActivity, OperationManualActivity::class.java))
        }
        // 联系电话
        requireView().ll_phone.setOnClickListener {
            startActivity(Intent(mActivity, ParlorPhoneActivity::class.java))
        }
        // 送货清单
        requireView().ll_cus_order_query.setOnClickListener {
            if (startPersonalInfoActivity()) return@setOnClickListener
            startActivity(Intent(mActivity, CusOrderQueryActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // Read on every resume, so a name edited in PersonalInfoActivity shows when the user comes
        // back.
        requireView().tv_name.text = UserManager.getInstance().user.dataName
    }

    /**
     * MAIN thread mode lets the handler touch views whatever thread posts the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addAndDeletePlan(str: String) {
        // Only these three event strings trigger a reload, 1.5 s later; every other String event is
        // ignored.
        if (TextUtils.equals(str, "addPlan") || TextUtils.equals(str, "deletePlan") || TextUtils.equals(str, "jPushRefresh")) {
            // Only the plan reloads, after 1500 ms; the badge count is not refreshed by these
            // events.
            requireView().postDelayed({ getPlan() }, 1500L)
        }
    }

    private fun getCusOrderSum() {
        mPresenter?.getCusOrderSum(object : RequestCallback<String>() {
            override fun onSuccess(t: String?) {
                if (t != null) {
                    // t is non-null here, so of the hide cases only "0" can apply; a null t leaves
                    // the badge as it was.
                    cusOrderSumLiveData.value = t
                    if (cusOrderSumLiveData.value == null || cusOrderSumLiveData.value == "0") {
                        badgeTextView.visibility = View.INVISIBLE
                    } else {
                        badgeTextView.text = cusOrderSumLiveData.value
                        badgeTextView.visibility = View.VISIBLE
                    }
                }
            }

            override fun onFail(msg: String?) {
                // A failure closes the refresh after 100 ms, passing false for both flags.
                if (requireView().refresh_layout.isRefreshing) {
                    requireView().refresh_layout.finishRefresh(100, false, false)
                }
            }
        })
    }

    private fun getPlan() {
        mPresenter?.getPlan(object : RequestCallback<Plan>() {
            override fun onSuccess(t: Plan?) {
                // Stored before the views change, so clicks see the same plan the card shows.
                plan = t
                if (requireView().refresh_layout.isRefreshing) {
                    requireView().refresh_layout.finishRefresh(100)
                }
                // No plan: the detail fields are hidden and tv_no_plan is shown. The company code
                // is still uploaded, then it returns early, so no domain is registered.
                if (t == null) {
                    requireView().tv_plan_number.visibility = View.GONE
                    requireView().tv_type.visibility = View.GONE
                    requireView().tv_status.visibility = View.GONE
                    requireView().tv_arrive_company.visibility = View.GONE
                    requireView().tv_supplier.visibility = View.GONE
                    requireView().tv_no_plan.visibility = View.VISIBLE
                    mPresenter?.uploadCompanyInnerCode()
                    return
                }

                requireView().tv_plan_number.visibility = View.VISIBLE
                requireView().tv_type.visibility = View.VISIBLE
                requireView().tv_status.visibility = View.VISIBLE
                requireView().tv_arrive_company.visibility = View.VISIBLE
                requireView().tv_supplier.visibility = View.VISIBLE
                requireView().tv_no_plan.visibility = View.GONE
                requireView().tv_plan_number.text = "计划单号: ${t.planCode}"
                // The company labels depend on busiType: for "PU" reCompanyName is the arrival
                // company, while "SA" and "TR" swap the roles. Any other value leaves tv_type and
                // both company texts from the previous load.
                if (TextUtils.equals(t.busiType, "PU")) {
                    requireView().tv_type.text = "送货"
                    requireView().tv_arrive_company.text = "到达公司: ${t.reCompanyName}"
                    requireView().tv_supplier.text = "发货公司: ${t.deCompanyName}"
                } else if (TextUtils.equals(t.busiType, "SA") || TextUtils.equals(t.busiType, "TR")) {
                    requireView().tv_type.text = "提货"
                    requireView().tv_arrive_company.text = "到达公司: ${t.deCompanyName}"
                    requireView().tv_supplier.text = "收货公司: ${t.reCompanyName}"
                }
                // ireject is checked before icheck, so a plan with both set shows 驳回 in red.
                if (t.ireject) {
                    requireView().tv_status.text = "驳回"
                    requireView().tv_status.setTextColor(
                        ContextCompat.getColor(
                            mActivity!!,
                            R.color.color_FA3A3A
                        )
                    )
                } else if (t.icheck) {
                    requireView().tv_status.text = "已审核"
                    requireView().tv_status.setTextColor(
                        ContextCompat.getColor(
                            mActivity!!,
                            R.color.color_37C218
                        )
                    )
                } else {
                    requireView().tv_status.text = "未审核"
                    requireView().tv_status.setTextColor(
                        ContextCompat.getColor(
                            mActivity!!,
                            R.color.color_FF9300
                        )
                    )
                }
                mPresenter?.uploadCompanyInnerCode()
                // A non-empty orgUrl is registered with RetrofitUrlManager under "childURL", so
                // requests tagged with that domain name go to this URL; the sub-company upload
                // runs only after that registration.
                val orgUrl = t.orgUrl
                if (!orgUrl.isNullOrEmpty()) {
                    RetrofitUrlManager.getInstance().putDomain("childURL", t.orgUrl)
                    mPresenter?.uploadSubCompanyInnerCode()
                }
            }

            override fun onFail(msg: String?) {
                if (requireView().refresh_layout.isRefreshing) {
                    requireView().refresh_layout.finishRefresh(100, false, false)
                }
            }
        })
    }

    /**
     * Returns true, after opening PersonalInfoActivity, when any of carrId, carrName or
     * plateNumber is null or empty; otherwise it returns false and opens nothing.
     */
    private fun startPersonalInfoActivity(): Boolean {
        val user = UserManager.getInstance().user
        if (user.carrId.isNullOrEmpty() || user.carrName.isNullOrEmpty() || user.plateNumber.isNullOrEmpty()) {
            startActivity(Intent(mActivity, PersonalInfoActivity::class.java))
            return true
        }
        return false
    }

    override fun getInnerCode(): String {
        return JPushInterface.getRegistrationID(mActivity)
    }

    override fun createPresenter(): HomePresenter {
        // Each presenter gets its own new HomeModel.
        return HomePresenter(HomeModel())
    }

    override fun onDestroyView() {
        // Unregisters before super, so no EventBus delivery can reach requireView after the view
        // is torn down.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    fun config() {
        val faceSDKManager = FaceSDKManager.getInstance()
        val faceConfig = faceSDKManager.faceConfig
    }

}
