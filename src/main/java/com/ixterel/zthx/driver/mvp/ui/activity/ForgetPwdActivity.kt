/*
 * Runs the forgot-password screen. It collects a phone number, an ID card number and a new
 * password typed twice, then calls ChangePwdPresenter.forgetPwd when the reset button is tapped.
 * The presenter reads the input back through getPhone, getIDCard, getPwd and getTwoPwd. Each
 * password field has its own visibility flag and eye icon. Tapping the icon flips the flag, and
 * showHidePasswd then swaps the icon image and the field's input type to match.
 */
package com.ixterel.zthx.driver.mvp.ui.activity

import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.ixterel.zthx.driver.R
import com.ixterel.zthx.driver.common.base.BaseActivity
import com.ixterel.zthx.driver.mvp.contract.ChangePwdContract
import com.ixterel.zthx.driver.mvp.model.ChangePwdModel
import com.ixterel.zthx.driver.mvp.presenter.ChangePwdPresenter

import kotlinx.android.synthetic.main.activity_forget_pwd.*

/**
 * 忘记密码
 */
class ForgetPwdActivity : BaseActivity<ChangePwdContract.IChangePwdView, ChangePwdPresenter>(), ChangePwdContract.IChangePwdView {

    /**
     * 是否显示密码
     */
    private var isShowPasswd = false

    /**
     * 是否显示确认密码
     */
    private var isShowCommitPasswd = false

    override fun getBundleExtras(extras: Bundle?) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_forget_pwd
    }

    override fun initViewAndData() {
        top_bar.setTitle("忘记密码")
        top_bar.addLeftBackImageButton().setOnClickListener {
            finish()
        }

        btn_reset_pwd.setChangeAlphaWhenPress(true)

        //设置不可见密码
        et_passwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        //设置不可见密码
        et_two_passwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
    }

    override fun initClick() {

        iv_show_passwd.setOnClickListener {
            // Each field has its own flag, so showing one password does not affect the other.
            isShowPasswd = !isShowPasswd

            showHidePasswd(isShowPasswd, et_passwd, iv_show_passwd)
        }

        iv_show_two_passwd.setOnClickListener {
            isShowCommitPasswd = !isShowCommitPasswd

            showHidePasswd(isShowCommitPasswd, et_two_passwd, iv_show_two_passwd)
        }

        btn_reset_pwd.setOnClickListener {

            // The presenter gets the field values by calling back into this activity's getters,
            // not through parameters.
            mPresenter?.forgetPwd()
        }
    }

    override fun createPresenter(): ChangePwdPresenter {
        return ChangePwdPresenter(ChangePwdModel())
    }

    // The getters return the raw field text, including any spaces, and an empty string when a
    // field is blank.
    override fun getPhone(): String {
        return et_phone.text.toString()
    }

    override fun getIDCard(): String {
        return et_idcard_number.text.toString()
    }

    override fun getPwd(): String {
        return et_passwd.text.toString()
    }

    override fun getTwoPwd(): String {
        return et_two_passwd.text.toString()
    }

    /**
     * 显示隐藏密码
     * @param isShow Boolean
     * @param editText EditText
     * @param imageView ImageView
     */
    private fun showHidePasswd(isShow: Boolean, editText: EditText, imageView: ImageView) {
        // The icon and the input type are always changed together, so the icon always matches
        // whether the text is shown. A visible field uses TYPE_TEXT_VARIATION_VISIBLE_PASSWORD and
        // a masked field uses TYPE_TEXT_VARIATION_PASSWORD.
        if (isShow) {
            Glide.with(mActivity).load(R.mipmap.ic_passwd_show).into(imageView)

            editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        } else {
            Glide.with(mActivity).load(R.mipmap.ic_passwd_dismiss).into(imageView)

            editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
    }
}
