/*
 * Lists contact phone numbers from HelpPresenter and places a call after the CALL_PHONE permission
 * is granted. Loading and refresh work as in the manual list: initViewAndData fetches, and the
 * presenter answers through showOnLineHelpDataListView or showErrorView. Tapping a number goes to
 * showTelDialogWithPermissionCheck, which PermissionsDispatcher generates from the annotations
 * here. When the permission is granted it runs showTelDialog. A denial or a "never ask again"
 * shows a toast instead. The bottom sheet's single item then fires an ACTION_CALL intent, which
 * itself needs CALL_PHONE.
 */
package com.ixterel.zthx.driver.mvp.ui.activity

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.ixterel.zthx.driver.R
import com.ixterel.zthx.driver.common.base.BaseActivity
import com.ixterel.zthx.driver.common.base.rv.HorizontalDividerItemDecoration
import com.ixterel.zthx.driver.common.util.ToastUtil
import com.ixterel.zthx.driver.mvp.contract.HelpContract
import com.ixterel.zthx.driver.mvp.model.HelpModel
import com.ixterel.zthx.driver.mvp.model.entity.OnlineHelp
import com.ixterel.zthx.driver.mvp.presenter.HelpPresenter
import com.ixterel.zthx.driver.mvp.ui.adapter.ParlorPhoneAdapter

import kotlinx.android.synthetic.main.activity_parlor_phone.*

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
class ParlorPhoneActivity : BaseActivity<HelpContract.IHelpView, HelpPresenter>(), HelpContract.IHelpView {

    private lateinit var adapter: ParlorPhoneAdapter

    /**
     * adapter is lateinit, so this must run after initViewAndData has assigned it.
     */
    override fun initClick() {
        refresh_layout.setOnRefreshListener {
            if (!empty_view.isLoading) getData()
        }
        adapter.setOnParlorPhoneClickListener(object : ParlorPhoneAdapter.OnParlorPhoneClickListener {
            override fun onClick(phone: String) {
                // The generated wrapper calls showTelDialog only when CALL_PHONE is held.
                // Otherwise it asks for the permission and routes the result through
                // onRequestPermissionsResult below.
                showTelDialogWithPermissionCheck(phone)
            }
        })
    }

    override fun initViewAndData() {
        top_bar.setTitle("联系电话")
        top_bar.addLeftBackImageButton().setOnClickListener { finish() }
        rv_plan.layoutManager = LinearLayoutManager(mActivity)
        rv_plan.itemAnimator = DefaultItemAnimator()
        rv_plan.addItemDecoration(HorizontalDividerItemDecoration.Builder(mActivity)
                .color(ContextCompat.getColor(mActivity, R.color.color_F3F3F3))
                .size(resources.getDimensionPixelSize(R.dimen.dp_12)).build())
        adapter = ParlorPhoneAdapter(mActivity)
        rv_plan.adapter = adapter

        refresh_layout.setColorSchemeColors(ContextCompat.getColor(mActivity, R.color.color_main))

        showLoadingView()
        getData()
    }

    private fun getData() {
        mPresenter?.getOnLineHelpDataList()
    }

    /**
     * The arguments give a centered sheet with a cancel button and no icon, title, drag dismissal
     * or check mark. itemCount is unused in the builder, and withMark is false, so setCheckedIndex
     * is skipped.
     */
    @NeedsPermission(Manifest.permission.CALL_PHONE)
    fun showTelDialog(phone: String) {
        showSimpleBottomSheetList(
                true, true, false,
                null, 0,
                false, false, phone
        )
    }

    @OnShowRationale(Manifest.permission.CALL_PHONE)
    fun showRationaleForPermission(request: PermissionRequest) {
        // The rationale step is skipped by continuing the request right away, so the user sees the
        // system dialog directly.
        request.proceed()
    }

    @OnPermissionDenied(Manifest.permission.CALL_PHONE)
    fun onCallPhoneDenied() {
        ToastUtil.showShortOnFailImg("未授权权限，部分功能不能使用")
    }

    @OnNeverAskAgain(Manifest.permission.CALL_PHONE)
    fun onCallPhoneNeverAskAgain() {
        ToastUtil.showShortOnFailImg("未授权权限，部分功能不能使用")
    }

    private fun showSimpleBottomSheetList(gravityCenter: Boolean, addCancelBtn: Boolean, withIcon: Boolean,
                                          title: String?, itemCount: Int, allowDragDismiss: Boolean, withMark: Boolean, phone: String?) {
        val builder = QMUIBottomSheet.BottomListSheetBuilder(mActivity)
        builder.setGravityCenter(gravityCenter)
                .setSkinManager(QMUISkinManager.defaultInstance(mActivity))
                .setTitle(title)
                .setAddCancelBtn(addCancelBtn)
                .setAllowDrag(allowDragDismiss)
                .setNeedRightMark(withMark)
                .setOnSheetItemClickListener { dialog, itemView, position, tag ->
                    dialog.dismiss()
                    // addItem below adds only one entry, so position 0 is the call item. The sheet
                    // is dismissed before the call starts.
                    if (position == 0) {
                        val intent = Intent(Intent.ACTION_CALL)
                        // This builds the tel: URI by plain string concatenation, so "123" becomes
                        // "tel:123".
                        val data = Uri.parse("tel:" + phone)
                        intent.data = data
                        startActivity(intent)
                    }
                }
        if (withMark) {
            builder.setCheckedIndex(40)
        }
        builder.addItem("呼叫 " + phone)
        builder.build().show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // The generated two-argument overload decides between showTelDialog, onCallPhoneDenied and
        // onCallPhoneNeverAskAgain.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // NOTE: delegate the permission handling to generated method
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun createPresenter(): HelpPresenter = HelpPresenter(HelpModel())

    /**
     * Only this value differs from OperationManualActivity, which uses the same presenter and
     * model.
     */
    override fun getType(): String? {
        return "PHONE"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_parlor_phone
    }

    override fun showLoadingView() {
        empty_view.show(true)
    }

    override fun showErrorView(msg: String?) {
        // The list is cleared first, so a failed refresh shows only the error message.
        adapter.clear()
        refresh_layout.isRefreshing = false
        empty_view.show("", msg)
    }

    override fun showOnLineHelpDataListView(onlineHelpList: List<OnlineHelp>) {
        refresh_layout.isRefreshing = false
        empty_view.hide()
        adapter.addDataList(onlineHelpList, true)
    }

    override fun getBundleExtras(extras: Bundle?) {
    }
}
