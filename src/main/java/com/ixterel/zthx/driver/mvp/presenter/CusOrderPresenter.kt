/*
 * Fetches the customer orders that match the signed-in driver's phone and plate number, and
 * accepts an order by plan code. Accepting first picks a base URL from the plan code prefix and
 * stores it in RetrofitUrlManager under the name childURL, then sends the request. That mapping is
 * shared by the whole process and stays until it is replaced. The accept response arrives as
 * untyped Gson maps, which are copied field by field into new Plan objects before the list goes to
 * the view.
 */
package com.ixterel.zthx.driver.mvp.presenter

import com.google.gson.internal.LinkedTreeMap
import com.ixterel.zthx.driver.common.base.BaseObserver
import com.ixterel.zthx.driver.common.base.BasePresenter
import com.ixterel.zthx.driver.common.manager.UserManager
import com.ixterel.zthx.driver.common.util.ToastUtil
import com.ixterel.zthx.driver.mvp.contract.CusOrderContract
import com.ixterel.zthx.driver.mvp.model.CusOrderModel
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.Plan
import me.jessyan.retrofiturlmanager.RetrofitUrlManager

class CusOrderPresenter(cusOrderModel: CusOrderModel) :
        BasePresenter<CusOrderContract.ICusOrderView, CusOrderModel>(cusOrderModel), CusOrderContract.ICusOrderPresenter {

    override fun getCompanyURL() {
        TODO("Not yet implemented")
    }

    /**
     * 获取客户订单
     * 网络请求
     */
    override fun getCusOrder() {
        val paramMap = HashMap<String, Any?>()
        paramMap["mobile"] = UserManager.getInstance().user.mobile
        paramMap["plateNumber"] = UserManager.getInstance().user.plateNumber

        addSubscribe(mModel.getCusOrder(paramMap as HashMap<String, Any>), object : BaseObserver<BaseResult<List<Plan>>>() {
            override fun onSuccess(result: BaseResult<List<Plan>>?) {
                if (result?.data.isNullOrEmpty()) {
                    view.showErrorView("暂无客户订单")
                } else {
                    view.showPlanList(result?.data!!)
                }
            }

            override fun onError(msg: String?) {
                ToastUtil.showShortOnFailImg(msg)
                view.showErrorView("加载失败")
            }
        })
    }

    /**
     * 接单
     * 网络请求
     */
    override fun receivingOrders(planCode: String?) {
        val paramMap = HashMap<String, String?>()
        paramMap["mobile"] = UserManager.getInstance().user.mobile
        paramMap["plateNumber"] = UserManager.getInstance().user.plateNumber
        paramMap["planCode"] = planCode

        // 按计划编号前缀切换子服务地址
        if (planCode != null) {
            // The prefixes are tested one by one with no else, so a null code or one matching no
            // prefix leaves whichever childURL was set last. Example: JH3140... maps to the tn
            // path, while JH3750... and JH3810... share the jhjh path.
            if (planCode.startsWith("JH3750")) {
                RetrofitUrlManager.getInstance().putDomain("childURL", "https://api.example:8019/jhjh")
            }
            if (planCode.startsWith("JH3810")){
                RetrofitUrlManager.getInstance().putDomain("childURL", "https://api.example:8019/jhjh")
            }
            if (planCode.startsWith("JH3310")) {
                RetrofitUrlManager.getInstance().putDomain("childURL", "https://api.example:8019/sx")
            }
            if (planCode.startsWith("JH3140")) {
                RetrofitUrlManager.getInstance().putDomain("childURL", "https://api.example:8019/tn")
            }
            if (planCode.startsWith("JH3314")) {
                RetrofitUrlManager.getInstance().putDomain("childURL", "https://api.example:8019/hs")
            }
        }
        // The domain is written before this request is subscribed to, so the call started here
        // sees the prefix chosen above.
        addSubscribe(mModel.receivingOrders(paramMap as HashMap<String, Any>), object : BaseObserver<BaseResult<Any>>() {
            override fun onSuccess(result: BaseResult<Any>?) {
                ToastUtil.showLongOnSuccessImg("操作成功")
                val list: MutableList<Plan> = mutableListOf()
                // When data is not a list, the success toast still shows but the view receives
                // nothing.
                if (result?.data is MutableList<*>) {
                    (result?.data as MutableList<*>).forEach {
                        // Gson fills an untyped field with a LinkedTreeMap for each JSON object;
                        // an element of any other shape makes this cast throw.
                        val map = it as LinkedTreeMap<*, *>
                        val plan = Plan()
                        // A missing or null text field stays null.
                        plan.planCode = map["planCode"] as String?
                        plan.plateNumber = map["plateNumber"] as String?
                        plan.cusOrderStatus = map["cusOrderStatus"] as String?
                        plan.requirementDate = map["requirementDate"] as String?
                        plan.cusName = map["cusName"] as String?
                        plan.userName = map["userName"] as String?
                        plan.mobile = map["mobile"] as String?
                        plan.invName = map["invName"] as String?
                        if (map["iobsolete"] != null) {
                            // toString accepts any JSON value, so a boolean or number becomes text
                            // instead of failing a String cast.
                            plan.iobsolete = map["iobsolete"].toString()
                        }
                        if (map["quantity"] != null) {
                            // Gson reads untyped numbers as Double, so a quantity of 3 becomes the
                            // text 3.0.
                            plan.quantity = map["quantity"].toString()
                        }
                        if (!(map["regStatus"] == null || map["regStatus"] == "")) {
                            // An empty regStatus is skipped like a missing one, so the Plan keeps
                            // its own default. Any non-empty value must be a String, or the cast
                            // throws.
                            plan.regStatus = map["regStatus"] as String
                        }
                        list.add(plan)
                    }
                    // The view is refreshed with the plans returned by the accept call itself, not
                    // by running getCusOrder again.
                    view.showPlanList(list)
                }
            }

            // A failure only shows a toast, so the list already on screen stays as it was.
            override fun onError(msg: String?) {
                ToastUtil.showShortOnFailImg(msg)
            }
        })
    }

    override fun deletePlan() {
        TODO("Not yet implemented")
    }
}
