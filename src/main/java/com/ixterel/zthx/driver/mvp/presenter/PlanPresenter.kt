/*
 * Drives the plan screen: it loads the driver's plans by mobile number and deletes a plan through
 * two chained requests. getCompanyURL must run first; it resolves a server address for the plan's
 * organisation, registers it with RetrofitUrlManager under the childURL domain, and only then
 * calls deletePlan. A successful delete posts a string event through EventBus and closes the plan
 * detail activity.
 */
package com.ixterel.zthx.driver.mvp.presenter

import com.ixterel.zthx.driver.R
import com.ixterel.zthx.driver.common.base.BaseObserver
import com.ixterel.zthx.driver.common.base.BasePresenter
import com.ixterel.zthx.driver.common.manager.AppManager
import com.ixterel.zthx.driver.common.manager.UserManager
import com.ixterel.zthx.driver.common.util.ToastUtil
import com.ixterel.zthx.driver.mvp.contract.PlanContract
import com.ixterel.zthx.driver.mvp.model.PlanModel
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.Plan
import com.ixterel.zthx.driver.mvp.ui.activity.PlanDetailActivity
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import org.greenrobot.eventbus.EventBus

class PlanPresenter(planModel: PlanModel) : BasePresenter<PlanContract.IPlanView, PlanModel>(planModel), PlanContract.IPlanPresenter {

    /**
     * 获取计划列表
     */
    override fun getPlan() {
        val map = HashMap<String, Any?>()
        map["mobile"] = UserManager.getInstance().getUser().mobile
        // The cast only changes the static type; a null mobile stays in the map as a null value.
        addSubscribe(mModel.getPlan(map as HashMap<String, Any>), object : BaseObserver<BaseResult<List<Plan>>>() {
            override fun onSuccess(t: BaseResult<List<Plan>>?) {
                val listPlan = t?.data

                // 判断计划列表是否为空
                if (listPlan.isNullOrEmpty()) {
                    view.showErrorView("暂无计划")
                    return
                }
                view.showPlanList(listPlan)
            }

            override fun onError(msg: String) {
                ToastUtil.showShortOnFailImg(msg)
                view.showErrorView("加载失败")
            }
        })

    }

    /**
     * 获取 计划内单位 服务器地址
     * 先调此接口  再调用 下一接口 删除
     */
    override fun getCompanyURL() {
        // This dialog covers both requests: the failure paths here hide it, while success hands
        // off to deletePlan, whose callbacks hide it.
        view.showLoadingDialog(view.getStringXml(R.string.loading_delete), false)
        val map = HashMap<String, Any?>()
        map["pkOrg"] = view.getPlan()?.pkOrg
        // For busiType PU the receiving company's name is sent; any other type, including a null
        // plan, sends the delivering company's name.
        if ("PU" == view.getPlan()?.busiType) {
            map["orgName"] = view.getPlan()?.reCompanyName
        } else {
            map["orgName"] = view.getPlan()?.deCompanyName
        }
        addSubscribe(mModel.getCompanyURL(map as HashMap<String, Any>), object : BaseObserver<BaseResult<String>>() {
            override fun onSuccess(t: BaseResult<String>?) {
                // A null or empty address stops the chain here, so deletePlan is never called.
                if (t?.data.isNullOrEmpty()) {
                    view.hideLoadingDialog()
                    ToastUtil.showLongOnFailImg("Server地址错误，请联系管理员")
                    return
                }
                // The domain is stored before deletePlan is called, so the key is set by the time
                // the delete request starts.
                RetrofitUrlManager.getInstance().putDomain("childURL", t?.data)
                deletePlan()
            }

            override fun onError(msg: String) {
                ToastUtil.showLongOnFailImg(msg)
                view.hideLoadingDialog()
            }
        })
    }

    /**
     * 删除计划
     */
    override fun deletePlan() {
        val map = HashMap<String, Any?>()
        // The plan id is read from the view again, so the view must still hold the same plan when
        // the address lookup returns.
        map["id"] = view.getPlan()?.id
        addSubscribe(mModel.deletePlan(map as HashMap<String, Any>), object : BaseObserver<BaseResult<Any>>() {
            override fun onSuccess(t: BaseResult<Any>?) {
                //删除计划成功
                ToastUtil.showShortOnSuccessImg("删除成功")
                view.hideLoadingDialog()

                //通知 计划列表 重载列表
                EventBus.getDefault().post("deletePlan");
                //结束 计划详情页
                AppManager.instance?.finishActivity(PlanDetailActivity::class.java)
            }

            override fun onError(msg: String) {
                ToastUtil.showLongOnFailImg(msg)
                view.hideLoadingDialog()
            }
        })
    }
}
