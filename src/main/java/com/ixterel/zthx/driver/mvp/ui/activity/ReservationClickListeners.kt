/*
 * Six click listeners for the booking screen share three helpers and the activity's fields
 * reCompanyData, deCompanyData, invData and invCode. In the delivery flow the receiving company is
 * the organisation and the sending company is its supplier; in the pick-up flow the roles swap, so
 * the same two fields mean different things in each flow. Choosing the organisation points
 * childURL at its server, asks the presenter for the entry notice and clears the choices that
 * depend on it. The supplier, customer and material pickers do not open until an organisation is
 * set.
 */
package com.ixterel.zthx.driver.mvp.ui.activity

import android.view.View
import android.widget.TextView
import com.ixterel.zthx.driver.R
import com.ixterel.zthx.driver.common.util.ToastUtil
import com.ixterel.zthx.driver.mvp.model.entity.Data
import com.ixterel.zthx.driver.mvp.ui.dialog.InputBasicFileDialog
import me.jessyan.retrofiturlmanager.RetrofitUrlManager

/*
 * 预约到厂的选择监听：到达/装货公司（企业）决定组织服务器(childURL)和 orgCode，
 * 供应商、客户、物料都在该公司的服务器上按 orgCode 查询。
 */

/** 打开基础资料选择框，orgCode 不为空时按该组织查询 */
private fun pick(activity: ReservationActivity, type: Int, orgCode: String?, onPick: (Data) -> Unit) {
    val dialog = InputBasicFileDialog(activity, type, object : InputBasicFileDialog.OnItemClickListener {
        override fun onItemClick(data: Data) = onPick(data)
    })
    // Company pickers pass null, so setCompanyID is never called for them.
    if (orgCode != null) {
        dialog.setCompanyID(orgCode)
    }
    dialog.show()
}

/** 供应商、客户、物料需先选公司，按该公司的 orgCode 查询 */
private fun pickOfCompany(activity: ReservationActivity, company: Data?, type: Int, onPick: (Data) -> Unit) {
    // Without a chosen organisation the toast is the only effect; no dialog opens.
    if (company == null) {
        ToastUtil.showShortOnFailImg("请选择到达公司")
        return
    }
    // The company's pkOrg becomes the orgCode; a company without pkOrg gets a dialog with no
    // setCompanyID call.
    pick(activity, type, company.pkOrg, onPick)
}

/** 选中公司：后续 childURL 请求发往该公司的服务器 */
private fun pointOrgServer(company: Data) {
    // A null or empty serverUrl leaves childURL on whatever server it pointed at before.
    if (!company.serverUrl.isNullOrEmpty()) {
        RetrofitUrlManager.getInstance().putDomain("childURL", company.serverUrl)
    }
}

private fun setText(activity: ReservationActivity, id: Int, text: String?) {
    activity.findViewById<TextView>(id).text = text
}

/** 到达公司（收货企业） */
class DeliveryReCompanyClickListener(private val activity: ReservationActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        pick(activity, InputBasicFileDialog.TYPE_GS, null) { data ->
            // 换了公司，原公司的供应商和物料不再适用
            if (activity.reCompanyData?.pkOrg != data.pkOrg) {
                // Runs when the new company's pkOrg differs from the old one's, compared before
                // the old company is replaced. Picking the same company again keeps the supplier
                // and material; a first pick, with no old company, clears fields that are still
                // empty.
                activity.deCompanyData = null
                activity.invData = null
                activity.invCode = null
                setText(activity, R.id.tv_del_de_company, "")
                setText(activity, R.id.tv_del_inv_name, "")
            }
            activity.reCompanyData = data
            setText(activity, R.id.tv_del_re_company, data.name)
            // Runs on every pick, even of the same company, so childURL is set again each time.
            pointOrgServer(data)
            // 提交时的入厂须知对话框读取已取回的须知，所以选中公司时就去取
            activity.getMPresenter()?.getOrgInDoorMsg()
        }
    }
}

/** 发货公司（到达公司的供应商） */
class DeliveryDeCompanyClickListener(private val activity: ReservationActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        pickOfCompany(activity, activity.reCompanyData, InputBasicFileDialog.TYPE_GYS) { data ->
            activity.deCompanyData = data
            setText(activity, R.id.tv_del_de_company, data.name)
        }
    }
}

/** 发货物料（到达公司的物料） */
class DeliveryInvNameClickListener(private val activity: ReservationActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        pickOfCompany(activity, activity.reCompanyData, InputBasicFileDialog.TYPE_WL) { data ->
            activity.invData = data
            // invCode is kept beside invData; both are cleared together when the organisation
            // changes.
            activity.invCode = data.invCode
            setText(activity, R.id.tv_del_inv_name, data.name)
        }
    }
}

/** 装货公司（发货企业） */
class PickUpDeCompanyClickListener(private val activity: ReservationActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        pick(activity, InputBasicFileDialog.TYPE_GS, null) { data ->
            // 换了公司，原公司的客户和物料不再适用
            if (activity.deCompanyData?.pkOrg != data.pkOrg) {
                // In this flow deCompanyData is the organisation, so the customer in reCompanyData
                // is what gets cleared.
                activity.reCompanyData = null
                activity.invData = null
                activity.invCode = null
                setText(activity, R.id.tv_pic_re_company, "")
                setText(activity, R.id.tv_pic_inv_name, "")
            }
            activity.deCompanyData = data
            setText(activity, R.id.tv_pic_de_company, data.name)
            pointOrgServer(data)
            // 提交时的入厂须知对话框读取已取回的须知，所以选中公司时就去取
            activity.getMPresenter()?.getOrgInDoorMsg()
        }
    }
}

/** 客户（装货公司的客户） */
class PickUpReCompanyClickListener(private val activity: ReservationActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        pickOfCompany(activity, activity.deCompanyData, InputBasicFileDialog.TYPE_KH) { data ->
            activity.reCompanyData = data
            setText(activity, R.id.tv_pic_re_company, data.name)
        }
    }
}

/** 装货物料（装货公司的物料） */
class PickUpInvNameClickListener(private val activity: ReservationActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        pickOfCompany(activity, activity.deCompanyData, InputBasicFileDialog.TYPE_WL) { data ->
            activity.invData = data
            activity.invCode = data.invCode
            setText(activity, R.id.tv_pic_inv_name, data.name)
        }
    }
}
