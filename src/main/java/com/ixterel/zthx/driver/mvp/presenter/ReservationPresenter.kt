/*
 * Drives a driver's reservation form by gathering input from the view and the logged-in user into
 * request maps and sending them through the model as chained requests. Submitting runs in a fixed
 * order: a range check, a check-and-submit call, a lookup of a per-organisation server address,
 * and finally the plan save, each started only from the previous step's success. The view's type
 * decides whether a plan is a PU or SA business and which of the delivering or receiving company
 * fills each organisation field. The loading dialog opened at the start is closed on each failure
 * and after the final save, while a separate request fetches an entry notice and stores it on the
 * user.
 */
package com.ixterel.zthx.driver.mvp.presenter

import com.ixterel.zthx.driver.R
import com.ixterel.zthx.driver.common.base.BaseObserver
import com.ixterel.zthx.driver.common.base.BasePresenter
import com.ixterel.zthx.driver.common.manager.ReservationManager
import com.ixterel.zthx.driver.common.manager.UserManager
import com.ixterel.zthx.driver.common.util.SpUtil
import com.ixterel.zthx.driver.common.util.ToastUtil
import com.ixterel.zthx.driver.mvp.contract.ReservationContract
import com.ixterel.zthx.driver.mvp.model.ReservationModel
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.Data
import com.ixterel.zthx.driver.mvp.model.entity.Notice
import com.ixterel.zthx.driver.mvp.model.entity.User
import com.ixterel.zthx.driver.mvp.ui.activity.ReservationActivity
import me.jessyan.retrofiturlmanager.RetrofitUrlManager

/**
 * Presenter bound to the reservation view and model; its methods read their inputs from the view
 * at call time rather than caching them, apart from the three fields below.
 */
class ReservationPresenter constructor(reservationModel: ReservationModel) : BasePresenter<ReservationContract.IReservationView, ReservationModel>(reservationModel), ReservationContract.IReservationPresenter {
    /**
     * Holds the organisation code chosen in getOrgInDoorMsg; it and the two company fields below
     * are written and read only in that method, so between calls they just keep the last values
     * used.
     */
    private var doorMsgOrg: String? = null
    private var deCompanyData: Data? = null
    private var reCompanyData: Data? = null

    override fun checkAndSubmitPlan() {
        // Opened here and closed by whichever step ends the chain: a failure callback, the
        // empty-address check in getCompanyURL, or the success of submitPlan.
        view.showLoadingDialog(view.getStringXml(R.string.loading_loading), false)
        val map = HashMap<String, Any?>()
        //公共参数
        map["mobile"] = UserManager.getInstance().user.mobile
        map["quantity"] = view.getQuantity()
        map["invId"] = view.getInvData()?.id
        // Longitude and latitude come from the same view call, so both are null when it returns
        // null.
        map["longitude"] = view.getSavaPlanLatLng()?.longitude
        map["latitude"] = view.getSavaPlanLatLng()?.latitude
        //类型 1000、1006、1007：PU
        if (view.getType() == ReservationActivity.TYPE_DELIVERY
                || view.getType() == ReservationActivity.TYPE_DELIVERY2
                || view.getType() == ReservationActivity.TYPE_DELIVERY3) {
            // For PU the receiving company supplies the organisation code and the delivering
            // company is the vendor; the SA branch below swaps these roles, using the delivering
            // company's pkOrg and the receiving company's id as customer. A type in neither group
            // sends only the common fields.
            map["pkOrg"] = view.getReCompanyData()?.pkOrg
            map["venId"] = view.getDeCompanyData()?.id
            map["reCompanyCode"] = view.getReCompanyData()?.pkOrg
            map["deCompanyCode"] = view.getDeCompanyData()?.id
            map["busiType"] = "PU"
        }
        //类型 1001、1004、1005：SA
        if (view.getType() == ReservationActivity.TYPE_PICK_UP
                || view.getType() == ReservationActivity.TYPE_PICK_UP2
                || view.getType() == ReservationActivity.TYPE_PICK_UP3) {
            map["pkOrg"] = view.getDeCompanyData()?.pkOrg
            map["cusId"] = view.getReCompanyData()?.id
            map["deCompanyCode"] = view.getDeCompanyData()?.pkOrg
            map["reCompanyCode"] = view.getReCompanyData()?.id
            map["busiType"] = "SA"

        }
        // The cast is unchecked at runtime, so entries left null above are passed on as they are;
        // the same map is reused for the second request once the range check succeeds.
        addSubscribe(mModel.checkInRangeSavePlan(map as HashMap<String, Any>), object : BaseObserver<BaseResult<Any>>() {
            override fun onSuccess(t: BaseResult<Any>?) {
                // Runs only after the range check succeeds, and its own success moves on to the
                // server-address lookup instead of closing the dialog.
                addSubscribe(mModel.checkAndSubmitPlan(map as HashMap<String, Any>), object : BaseObserver<BaseResult<Any>>() {
                    override fun onSuccess(t: BaseResult<Any>?) {
                        getCompanyURL()
                    }

                    override fun onError(msg: String?) {
                        getView().hideLoadingDialog()
                        ToastUtil.showShortOnFailImg(msg)
                    }
                })
            }

            override fun onError(msg: String?) {
                view.hideLoadingDialog()
                ToastUtil.showShortOnFailImg(msg)
            }
        })

    }

    override fun getCompanyURL() {
        val map = HashMap<String, Any?>()
        // This pkOrg comes from getDaoDaUrl, not from either company.
        map["pkOrg"] = view.getDaoDaUrl()
        //类型 1000、1006、1007 取收货单位
        if (view.getType() == ReservationActivity.TYPE_DELIVERY
                || view.getType() == ReservationActivity.TYPE_DELIVERY2
                || view.getType() == ReservationActivity.TYPE_DELIVERY3)
            // orgName comes from the receiving company for PU types and from the delivering
            // company for SA types; for a type in neither group the key is left out.
            map["orgName"] = view.getReCompanyData()?.orgName

        //类型 1001、1004、1005 取发货单位
        if (view.getType() == ReservationActivity.TYPE_PICK_UP
                || view.getType() == ReservationActivity.TYPE_PICK_UP2
                || view.getType() == ReservationActivity.TYPE_PICK_UP3)
            map["orgName"] = view.getDeCompanyData()?.orgName

        addSubscribe(mModel.getCompanyURL(map as HashMap<String, Any>), object : BaseObserver<BaseResult<String>>() {
            override fun onSuccess(t: BaseResult<String>?) {
                // A missing or empty address stops the chain here, so no plan is saved.
                if (t?.data.isNullOrEmpty()) {
                    view.hideLoadingDialog()
                    ToastUtil.showLongOnFailImg("Server地址错误，请联系管理员")
                    return
                }
                // The address is both persisted and registered with RetrofitUrlManager under the
                // same "childURL" name, so requests the library routes by that domain name use it;
                // submitPlan is started only after this registration.
                SpUtil.put("childURL", t?.data!!)
                RetrofitUrlManager.getInstance().putDomain("childURL", t.data)
                submitPlan()
            }

            override fun onError(msg: String?) {
                ToastUtil.showLongOnFailImg(msg)
                view.hideLoadingDialog()
            }

        })
    }

    override fun submitPlan() {
        // The payload combines the current user's identity and vehicle fields with the view's form
        // values, images and remarks, and is nested under "entity" before sending.
        val map = HashMap<String, Any?>()
        map["driverName"] = UserManager.getInstance().user.dataName
        map["idNumber"] = UserManager.getInstance().user.idNumber
        map["mobile"] = UserManager.getInstance().user.mobile
        map["plateNumber"] = UserManager.getInstance().user.plateNumber
        map["carrId"] = UserManager.getInstance().user.carrId
        map["carrName"] = UserManager.getInstance().user.carrName
        map["deCompanyId"] = view.getDeCompanyData()?.id
        map["deCompanyName"] = view.getDeCompanyData()?.name
        map["reCompanyId"] = view.getReCompanyData()?.id
        map["reCompanyName"] = view.getReCompanyData()?.name
        map["invId"] = view.getInvData()?.id
        map["invCode"] = view.getInvData()?.invCode
        map["invName"] = view.getInvData()?.name
        map["quantity"] = view.getQuantity()
        map["remark"] = view.getRemark()
        map["newBeizhu"] = view.getRemark2()
        map["oreSpot"] = view.getOreSpot()
        map["packagesNum"] = view.getPackagesNum()
        map["trainNo"] = view.getTrainNo()
        map["annex"] = view.getAnnexImg()
        map["annex2"] = view.getAnnexImg2()
        map["annex3"] = view.getAnnexImg3()
        // Stays null, and is sent as null, when the type is in neither group.
        var busiType: String? = null
        //类型 1000、1006、1007：PU
        if (view.getType() == ReservationActivity.TYPE_DELIVERY
                || view.getType() == ReservationActivity.TYPE_DELIVERY2
                || view.getType() == ReservationActivity.TYPE_DELIVERY3) {
            busiType = "PU"
        }
        //类型 1001、1004、1005：SA
        if (view.getType() == ReservationActivity.TYPE_PICK_UP
                || view.getType() == ReservationActivity.TYPE_PICK_UP2
                || view.getType() == ReservationActivity.TYPE_PICK_UP3) {
            busiType = "SA"
        }
        map["busiType"] = busiType

        val maps = HashMap<String, Any?>()
        maps["entity"] = map
        addSubscribe(mModel.submitPlan(maps as HashMap<String, Any>), object : BaseObserver<BaseResult<Any>>() {
            override fun onSuccess(t: BaseResult<Any>?) {
                ToastUtil.showShortOnSuccessImg("保存成功")

                // List order is delivering company, receiving company, inventory, and any entry
                // may be null. PU types update the receiving-side record and SA types the
                // delivering-side one in ReservationManager; other types update neither.
                val list = ArrayList<Data?>()
                list.add(view.getDeCompanyData())
                list.add(view.getReCompanyData())
                list.add(view.getInvData())
                if (view.getType() == ReservationActivity.TYPE_DELIVERY
                        || view.getType() == ReservationActivity.TYPE_DELIVERY2
                        || view.getType() == ReservationActivity.TYPE_DELIVERY3)
                    ReservationManager.getInstance().upDateReData(list)
                if (view.getType() == ReservationActivity.TYPE_PICK_UP
                        || view.getType() == ReservationActivity.TYPE_PICK_UP2
                        || view.getType() == ReservationActivity.TYPE_PICK_UP3)
                    ReservationManager.getInstance().upDateDeData(list)
                // The dialog is closed before moving to the main screen.
                view.hideLoadingDialog()
                view.startMainActivity()
            }

            override fun onError(msg: String?) {
                view.hideLoadingDialog()
                ToastUtil.showShortOnFailImg(msg)

            }

        })

    }

    /**
     * Fetches an entry notice for one organisation and writes its text into the current user;
     * unlike the plan chain, it shows no loading dialog and reports nothing through toasts.
     */
    fun getOrgInDoorMsg(){

        val map = HashMap<String, Any?>()
        deCompanyData = view.getDeCompanyData()
        reCompanyData = view.getReCompanyData()
        // Captured before the request, so the callbacks change and save this same User instance.
        val user: User = UserManager.getInstance().user

        // Checks run in order and the last match wins. For example, a receiving pkOrg of 3710 with
        // a delivering pkOrg of 3070 gives 3070. If nothing matches, null is sent.
        doorMsgOrg = null
        if ("3710".equals(reCompanyData?.pkOrg)) {
            doorMsgOrg = reCompanyData?.pkOrg
        }

        if ("3070".equals(deCompanyData?.pkOrg)) {
            doorMsgOrg = deCompanyData?.pkOrg
        }

        if ("3070".equals(reCompanyData?.pkOrg)) {
            doorMsgOrg = reCompanyData?.pkOrg
        }

        if ("3050".equals(deCompanyData?.pkOrg)) {
            doorMsgOrg = deCompanyData?.pkOrg
        }

        if ("3050".equals(reCompanyData?.pkOrg)) {
            doorMsgOrg = reCompanyData?.pkOrg
        }

        if ("3140".equals(deCompanyData?.pkOrg)) {
            doorMsgOrg = deCompanyData?.pkOrg
        }

        if ("3140".equals(reCompanyData?.pkOrg)) {
            doorMsgOrg = reCompanyData?.pkOrg
        }

        // When no code matched, the key is kept with a null value, which the unchecked cast below
        // passes through.
        map["pkOrg"] = doorMsgOrg

        addSubscribe(mModel.getOrgInDoorMsg(map as HashMap<String, Any>), object : BaseObserver<BaseResult<Notice>>() {
            override fun onSuccess(t: BaseResult<Notice>?) {
                // A missing notice clears the text to an empty string, while a failed request
                // stores a fixed failure text, so an empty value means the server returned no
                // notice.
                if (t?.data == null) {
                    user.inDoorMsg = ""
                    UserManager.getInstance().upDateUser(user)
                } else {
                    user.inDoorMsg = t?.data?.messageInfo
                    UserManager.getInstance().upDateUser(user)
                }
            }

            override fun onError(msg: String?) {
                user.inDoorMsg = "加载失败"
                UserManager.getInstance().upDateUser(user)
            }

        })

    }

}
