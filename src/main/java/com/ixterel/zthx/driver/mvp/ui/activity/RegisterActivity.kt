/*
 * Runs the driver registration screen: it sets up the form, lets the user unmask each of the two
 * password fields separately, and forwards a throttled tap on the register button to
 * UserPresenter. The presenter reads the form back through the UserContract.IUserView getters and,
 * on success, calls goMainActivity, which opens PersonalInfoActivity and asks AppManager to finish
 * all activities.
 */
package com.ixterel.zthx.driver.mvp.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.ImageView

import cn.jpush.android.api.JPushInterface

import com.bumptech.glide.Glide
import com.jakewharton.rxbinding2.view.RxView
import com.ixterel.zthx.driver.R
import com.ixterel.zthx.driver.common.base.BaseActivity
import com.ixterel.zthx.driver.common.manager.AppManager
import com.ixterel.zthx.driver.mvp.contract.UserContract
import com.ixterel.zthx.driver.mvp.model.UserModel
import com.ixterel.zthx.driver.mvp.presenter.UserPresenter

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : BaseActivity<UserContract.IUserView, UserPresenter>(), UserContract.IUserView {

    // Visibility flags for the two password fields; each starts false to match the masked input
    // type set in initViewAndData, and is flipped before showHidePasswd reads it.
    private var isShowPasswd: Boolean = false
    private var isShowCommitPasswd: Boolean = false

    override fun getBundleExtras(extras: Bundle) {}

    override fun getLayoutId(): Int = R.layout.activity_register

    override fun initViewAndData() {
        top_bar.setTitle("注册")
        top_bar.addLeftBackImageButton().setOnClickListener { finish() }
        //rounded btn
        btn_regist.setChangeAlphaWhenPress(true)
        //passwd
        et_login_passwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        et_commit_login_passwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
    }

    // Each eye icon toggles only its own field. Register clicks go through throttleFirst(1500 ms):
    // the first tap passes and taps within the next 1500 ms are dropped, so a double tap calls
    // register() once.
    override fun initClick() {
        iv_show_passwd.setOnClickListener {
            isShowPasswd = !isShowPasswd
            showHidePasswd(isShowPasswd, et_login_passwd, iv_show_passwd)
        }
        iv_show_commit_passwd.setOnClickListener {
            isShowCommitPasswd = !isShowCommitPasswd
            showHidePasswd(isShowCommitPasswd, et_commit_login_passwd, iv_show_commit_passwd)
        }
        //register
        RxView.clicks(btn_regist).throttleFirst(1500, TimeUnit.MILLISECONDS).subscribe { mPresenter?.register() }

    }

    override fun createPresenter(): UserPresenter = UserPresenter(UserModel())

    override fun getName(): String = et_idcard_name.text.toString()

    // Fixed value handed to the presenter for every registration made from this screen.
    override fun getType() = 1

    override fun getPhone(): String = et_login_phone.text.toString()

    override fun getIDCard(): String = et_idcard_number.text.toString()

    override fun getPwd(): String = et_login_passwd.text.toString()

    override fun getTwoPwd(): String = et_commit_login_passwd.text.toString()

    // Despite its name this opens PersonalInfoActivity; the new activity is started before
    // AppManager.finishAllActivity() runs.
    override fun goMainActivity() {
        startActivity(Intent(mActivity, PersonalInfoActivity::class.java))
        AppManager.finishAllActivity()
    }

    // Supplies this device's JPush registration ID as the inner code the presenter reads.
    override fun getInnerCode(): String = JPushInterface.getRegistrationID(mActivity)

    // Swaps the eye icon with Glide and switches the field between visible-password and
    // masked-password input types; isShow true means the text is shown.
    private fun showHidePasswd(isShow: Boolean, editText: EditText, imageView: ImageView) {
        if (isShow) {
            Glide.with(mActivity).load(R.mipmap.ic_passwd_show).into(imageView)
            editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        } else {
            Glide.with(mActivity).load(R.mipmap.ic_passwd_dismiss).into(imageView)
            editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }

    }
}
