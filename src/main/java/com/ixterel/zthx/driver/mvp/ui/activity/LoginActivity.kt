/*
 * Runs the login screen. The screen is full-screen, with a spacer sized to sit under the status
 * bar. Login taps are limited to the first one in any 1.5-second window, and each accepted tap
 * calls UserPresenter.login. The presenter reads the phone, password, push registration ID and the
 * fixed type 2 back through this activity's getters. goMainActivity opens the main screen and
 * closes this one. bindLifecycle ties the presenter's Rx streams to this activity's destroy event.
 * Other buttons open the register and forgot-password screens.
 */
package com.ixterel.zthx.driver.mvp.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout

import cn.jpush.android.api.JPushInterface

import com.bumptech.glide.Glide
import com.jakewharton.rxbinding2.view.RxView
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.android.ActivityEvent
import com.ixterel.zthx.driver.R
import com.ixterel.zthx.driver.common.base.BaseActivity
import com.ixterel.zthx.driver.mvp.contract.UserContract
import com.ixterel.zthx.driver.mvp.model.UserModel
import com.ixterel.zthx.driver.mvp.presenter.UserPresenter

import kotlinx.android.synthetic.main.activity_login.*

import java.util.concurrent.TimeUnit

class LoginActivity : BaseActivity<UserContract.IUserView, UserPresenter>(), UserContract.IUserView {

    /**
     * 是否显示密码
     */
    private var showPassWord = false

    override fun createPresenter(): UserPresenter {
        return UserPresenter(UserModel())
    }

    override fun getBundleExtras(extras: Bundle?) {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initViewAndData() {

        setFullScreen()

        // The spacer height is the status bar height plus dp_13. Example: a 63 px status bar and a
        // 39 px dp_13 give a 102 px spacer, which keeps the content below the status bar in
        // full-screen mode.
        rl_status_bar.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                QMUIStatusBarHelper.getStatusbarHeight(mActivity) + resources.getDimensionPixelSize(R.dimen.dp_13))

        btn_register_company.setChangeAlphaWhenPress(true)
        btn_forget.setChangeAlphaWhenPress(true)
        btn_login.setChangeAlphaWhenPress(true)

        //设置不可见密码
        et_login_passwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
    }

    override fun initClick() {

        iv_show_passwd.setOnClickListener {
            // The flag starts as false to match the masked input type set in initViewAndData.
            showPassWord = !showPassWord

            showHidePasswd(showPassWord, et_login_passwd, iv_show_passwd)
        }

        //设置防止抖动1.5s内只能点击一次
        RxView.clicks(btn_login).throttleFirst(1500, TimeUnit.MILLISECONDS).subscribe {
            // throttleFirst lets the first click through and drops every click for the next 1500
            // ms. Example: clicks at 0, 800 and 1600 ms let the first and third through.
            mPresenter?.login()
        }

        btn_register_company.setOnClickListener {
            startActivity(Intent(mActivity, RegisterActivity::class.java))
        }

        btn_forget.setOnClickListener {
            startActivity(Intent(mActivity, ForgetPwdActivity::class.java))
        }
    }

    /**
     * 显示隐藏密码
     * @param isShow Boolean
     * @param editText EditText
     * @param imageView ImageView
     */
    private fun showHidePasswd(isShow: Boolean, editText: EditText, imageView: ImageView) {
        if (isShow) {
            Glide.with(mActivity).load(R.mipmap.ic_passwd_show).into(imageView)

            editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        } else {
            Glide.with(mActivity).load(R.mipmap.ic_passwd_dismiss).into(imageView)

            editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
    }

    override fun getPhone(): String {
        return et_login_phone.text.toString()
    }

    override fun getPwd(): String {
        return et_login_passwd.text.toString()
    }

    override fun goMainActivity() {
        startActivity(Intent(mActivity, MainActivity::class.java))
        // finish removes login from the back stack, so pressing back in MainActivity does not
        // return here.
        finish()
    }

    override fun getInnerCode(): String {
        // The push registration ID from JPushInterface is what the presenter reads as the inner
        // code.
        return JPushInterface.getRegistrationID(mActivity)
    }

    override fun <T> bindLifecycle(): LifecycleTransformer<T> {
        // Streams wrapped with this transformer end when the activity reaches DESTROY.
        return this.bindUntilEvent(ActivityEvent.DESTROY)
    }

    override fun getName(): String {
        // This getter and the next two are required by UserContract.IUserView. The login screen
        // has no fields for them, so they return empty strings.
        return ""
    }

    override fun getTwoPwd(): String {
        return ""
    }

    override fun getIDCard(): String {
        return ""
    }

    /**
     * 默认登录为2
     * @return Int
     */
    override fun getType(): Int = 2
}
