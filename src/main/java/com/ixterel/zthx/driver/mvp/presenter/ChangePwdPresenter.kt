/*
 * Checks the reset-password form that the view exposes. Only when every check passes does it send
 * the phone, new password and ID number to the model's forgetPwd call. verifyAccountForgetPwd must
 * run first; it shows a failure toast for the first problem it finds and stops there. On success
 * the loading dialog closes and the top activity held by AppManager is finished. On error the
 * dialog closes and the server message is shown in a toast.
 */
package com.ixterel.zthx.driver.mvp.presenter

import android.text.TextUtils
import com.ixterel.zthx.driver.R
import com.ixterel.zthx.driver.common.base.BaseObserver
import com.ixterel.zthx.driver.common.base.BasePresenter
import com.ixterel.zthx.driver.common.manager.AppManager
import com.ixterel.zthx.driver.common.util.RegxUtil
import com.ixterel.zthx.driver.common.util.ToastUtil
import com.ixterel.zthx.driver.mvp.contract.ChangePwdContract
import com.ixterel.zthx.driver.mvp.model.ChangePwdModel
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult

class ChangePwdPresenter(changePwdModel: ChangePwdModel) :
        BasePresenter<ChangePwdContract.IChangePwdView, ChangePwdModel>(changePwdModel), ChangePwdContract.IChangePwdPresenter {

    override fun forgetPwd() {
        if (!verifyAccountForgetPwd()) {
            return
        }
        // The dialog opens only after validation, so a rejected form never leaves a spinner that
        // needs hiding.
        view.showLoadingDialog(view.getStringXml(R.string.loading_reset), false)
        val paramMap = HashMap<String, String?>()
        paramMap["mobile"] = view.getPhone()
        paramMap["password"] = view.getPwd()
        paramMap["idNumber"] = view.getIDCard()
        val map = HashMap<String, Any>()
        // The fields are nested under the entity key instead of being sent at the top level of the
        // request map.
        map["entity"] = paramMap
        addSubscribe(mModel.forgetPwd(map), object : BaseObserver<BaseResult<Any>>() {
            override fun onSuccess(t: BaseResult<Any>?) {
                ToastUtil.showShortOnSuccessImg("重置成功")
                view.hideLoadingDialog()
                AppManager.instance?.getTopActivity()?.finish()
            }

            override fun onError(msg: String?) {
                ToastUtil.showShortOnFailImg(msg)
                view.hideLoadingDialog()
            }
        })
    }

    /**
     * The checks run in a fixed order: phone present, phone format, ID present, ID format, both
     * passwords present, both lengths, then equality. The first failure decides which toast is
     * shown.
     */
    private fun verifyAccountForgetPwd(): Boolean {
        if (view.getPhone().isNullOrEmpty()) {
            ToastUtil.showShortOnFailImg("请输入手机号")
            return false
        }
        if (!RegxUtil.isPhone(view.getPhone())) {
            ToastUtil.showShortOnFailImg("请输入正确的手机号")
            return false
        }
        if (view.getIDCard().isNullOrEmpty()) {
            ToastUtil.showShortOnFailImg("请输入身份证号")
            return false
        }
        if (!RegxUtil.isIdNum(view.getIDCard())) {
            ToastUtil.showShortOnFailImg("请输入正确的身份证号码")
            return false
        }
        // In the length test below, elvis binds tighter than comparison, so each part reads
        // (length ?: 0) < 8. Lengths 8 and 16 pass, while 7 or 17 fail, and both entries are
        // checked.
        if (view.getPwd().isNullOrEmpty() || view.getTwoPwd().isNullOrEmpty()) {
            ToastUtil.showShortOnFailImg("请输入密码")
            return false
        } else if ((view.getPwd()?.length ?: 0 < 8) || (view.getPwd()?.length ?: 0 > 16) ||
                (view.getTwoPwd()?.length ?: 0 < 8) || (view.getTwoPwd()?.length ?: 0 > 16)) {
            ToastUtil.showShortOnFailImg("请输入密码 8-16 位密码")
            return false
        } else if (!TextUtils.equals(view.getPwd(), view.getTwoPwd())) {
            // TextUtils.equals would treat two nulls as equal, but both entries are already known
            // to be non-empty here.
            ToastUtil.showShortOnFailImg("两次密码输入不一致")
            return false
        }

        return true
    }

}
