/*
 * Shows one transport plan's details in a dialog and lets the user delete it if it is not yet
 * matched. The views are filled from the Plan each time show() runs. Deleting goes through a
 * confirmation dialog into delete(). delete() first asks for the organisation's server address,
 * registers it under the "childURL" domain, then sends the delete request. Both requests go
 * through addSubscribe, and the activity's loading dialog stays up until one of them succeeds or
 * fails.
 */
package com.ixterel.zthx.driver.mvp.ui.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.ixterel.zthx.driver.R
import com.ixterel.zthx.driver.common.base.BaseActivity
import com.ixterel.zthx.driver.common.base.BaseObserver
import com.ixterel.zthx.driver.common.util.ToastUtil
import com.ixterel.zthx.driver.mvp.model.api.Api
import com.ixterel.zthx.driver.mvp.model.api.ApiService
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.Plan

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import me.jessyan.retrofiturlmanager.RetrofitUrlManager

/**
 * The activity supplies resources, the loading dialog and the lifecycle binding for requests. The
 * callback hears only about a delete the server has confirmed.
 */
class PlanDetailDialog(private val activity: BaseActivity<*, *>, private val plan: Plan, private val deletePlanCallback: DeletePlanCallback) : Dialog(activity) {
    /**
     * Called once after a successful delete, after this dialog has already been dismissed.
     */
    interface DeletePlanCallback{
        fun deleteSuccess()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_plan_detail)
    }

    /**
     * The views are looked up only after super.show(), because Dialog.show() runs onCreate, and so
     * setContentView, on the first show. Each call re-binds the texts and listeners.
     */
    override fun show() {
        super.show()
        val dialogWindow = window
        findViewById<QMUIRoundButton>(R.id.btn_delete).setChangeAlphaWhenPress(true)
        findViewById<QMUIRoundButton>(R.id.btn_close).setChangeAlphaWhenPress(true)
        val qmuiLinear:QMUILinearLayout=findViewById<QMUILinearLayout>(R.id.ll_root)
        qmuiLinear.setRadius(activity.resources.getDimensionPixelSize(R.dimen.dp_10))
        // A transparent window background lets the rounded corners set on ll_root show instead of
        // a rectangular frame.
        dialogWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        // For "PU", the first row holds the receiving company and the second is titled as the
        // shipping company. "SA" and "TR" swap both the companies and the titles. Any other type
        // keeps the layout's default titles and company text.
        if(TextUtils.equals(plan.busiType,"PU")){
            findViewById<TextView>(R.id.tv_re_company).setText(plan.reCompanyName);
            findViewById<TextView>(R.id.tv_de_company_title).setText("发货公司: ");
            findViewById<TextView>(R.id.tv_de_company).setText(plan.deCompanyName);
            findViewById<TextView>(R.id.tv_quantity_title).setText("原发数量: ");
        }else if(TextUtils.equals(plan.busiType,"SA")||TextUtils.equals(plan.busiType,"TR")){
            findViewById<TextView>(R.id.tv_re_company).setText(plan.deCompanyName);
            findViewById<TextView>(R.id.tv_de_company_title).setText("收货公司: ");
            findViewById<TextView>(R.id.tv_de_company).setText(plan.reCompanyName);
            findViewById<TextView>(R.id.tv_quantity_title).setText("预装数量: ");
        }
        // A matched plan gets a grey delete button. Deletion is blocked in its click listener
        // below rather than by setClickable.
        if (plan.icheck) {
            findViewById<TextView>(R.id.tv_status).setText("已匹配");
            findViewById<QMUIRoundButton>(R.id.btn_delete).setClickable(false);
            findViewById<QMUIRoundButton>(R.id.btn_delete).setBackgroundColor(ContextCompat.getColor(activity,R.color.color_BFBFBF));
        } else {
            findViewById<TextView>(R.id.tv_status).setText("未匹配");
        }

        findViewById<TextView>(R.id.tv_plan_number).setText(plan.planCode);
        findViewById<TextView>(R.id.tv_name).setText(plan.driverName);
        findViewById<TextView>(R.id.tv_plate_number).setText(plan.plateNumber);
        findViewById<TextView>(R.id.tv_carr).setText(plan.carrName);
        findViewById<TextView>(R.id.tv_inv_name).setText(plan.invName);
        findViewById<TextView>(R.id.tv_quantity).setText(plan.quantity);
        findViewById<TextView>(R.id.tv_remake).setText(plan.remark);
        findViewById<TextView>(R.id.tv_remake2).setText(plan.newBeizhu);
        findViewById<TextView>(R.id.tv_ore_spot).setText(plan.oreSpot);
        // A count of "0" is not written, so the field keeps whatever the layout sets.
        if (!"0".equals(plan.packagesNum)) {
            findViewById<TextView>(R.id.tv_packagesNum).setText(plan.packagesNum);
        }
        findViewById<TextView>(R.id.tv_trainNo).setText(plan.trainNo);
        findViewById<QMUIRoundButton>(R.id.btn_delete).setOnClickListener (object : View.OnClickListener{
            override fun onClick(view: View?) {
                // setOnClickListener makes the button clickable again, so matched plans are filtered here
                if (!plan.icheck) {
                    showDialog()
                }
            }

        });

        findViewById<QMUIRoundButton>(R.id.btn_close).setOnClickListener (object : View.OnClickListener{
            override fun onClick(view: View?) {
               dismiss()
            }

        });

    }

    /**
     * Only the "删除" action leads to delete(). Each action closes the confirmation dialog first, so
     * it is gone before the loading dialog appears.
     */
    private fun showDialog() {
        QMUIDialog.MessageDialogBuilder(activity).setTitle("提示").
        setMessage("确定要删除这条计划吗?").
        addAction("取消",object : QMUIDialogAction.ActionListener{
            override fun onClick(dialog: QMUIDialog?, index: Int) {
               dialog?.dismiss()
            }
        }).
        addAction("删除",object : QMUIDialogAction.ActionListener{
            override fun onClick(dialog: QMUIDialog?, index: Int) {
                dialog?.dismiss()
                delete()
            }
        }).show()
    }

    private fun delete() {
        activity.showLoadingDialog(activity.getStringXml(R.string.loading_delete),false)
        // The same map, holding only pkOrg, is the body of both the server lookup and the delete
        // request.
        val map = HashMap<String, Any?>()
        map["pkOrg"] = plan.pkOrg
        // Look up the organisation's server first, then send the delete request to it
        addSubscribe(Api.getInstance().create(ApiService::class.java).getCompanyURL(map as HashMap<String, Any>), object : BaseObserver<BaseResult<String>>() {
            override fun onSuccess(t: BaseResult<String>?) {
                // A null result or empty data stops here with no delete request sent. The loading
                // dialog is hidden on this path as on every other exit.
                if (t?.data.isNullOrEmpty()) {
                    activity.hideLoadingDialog()
                    ToastUtil.showLongOnFailImg("Server地址错误，请联系管理员")
                    return
                }
                // The returned address is stored under the domain name "childURL". It must be
                // stored before deletePlan is subscribed so that a request using that domain
                // reaches this server.
                RetrofitUrlManager.getInstance().putDomain("childURL", t?.data)
                val observable = Api.getInstance().create(ApiService::class.java).deletePlan(map)
                addSubscribe(observable, object : BaseObserver<BaseResult<Any>>() {
                    // On success the order is: close this dialog, show a toast, notify the caller,
                    // and only then hide the loading dialog.
                    override fun onSuccess(t: BaseResult<Any>?) {
                        dismiss()
                        ToastUtil.showShortOnSuccessImg("删除成功")
                        deletePlanCallback.deleteSuccess()
                        activity.hideLoadingDialog()
                    }

                    // On failure this dialog stays open, so the user can try the delete again.
                    override fun onError(msg: String?) {
                        ToastUtil.showLongOnFailImg(msg)
                        activity.hideLoadingDialog()
                    }
                })
            }

            // If the lookup fails, the delete request is never built.
            override fun onError(msg: String?) {
                ToastUtil.showLongOnFailImg(msg)
                activity.hideLoadingDialog()
            }
        })
    }

    /**
     * A null observable or observer is ignored without error. The work runs on the IO scheduler
     * and results arrive on the main thread. The activity's bindLifecycle transformer is applied
     * to the stream before subscribing.
     */
    fun <T> addSubscribe(observable: Observable<T>?, o: Observer<T>?) {
        if (observable == null || o == null) {
            return
        }
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(activity.bindLifecycle())
            .subscribe(o)
    }

}
