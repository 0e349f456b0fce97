/*
 * Handles the account forms. register validates its form, shows a dialog and posts the details,
 * then on success calls login with the same phone and password. login branches on view.getType():
 * type 2 validates the login form and shows its own dialog, while type 1 relies on the
 * registration path having done both. After a successful login, the user is saved, the main screen
 * opens and the company inner code is uploaded for that user.
 */
package com.ixterel.zthx.driver.mvp.presenter

import android.text.TextUtils

import com.ixterel.zthx.driver.R
import com.ixterel.zthx.driver.common.base.BaseObserver
import com.ixterel.zthx.driver.common.base.BasePresenter
import com.ixterel.zthx.driver.common.manager.AppManager
import com.ixterel.zthx.driver.common.manager.UserManager
import com.ixterel.zthx.driver.common.util.RegxUtil
import com.ixterel.zthx.driver.common.util.ToastUtil
import com.ixterel.zthx.driver.mvp.contract.UserContract
import com.ixterel.zthx.driver.mvp.model.UserModel
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.User
import com.ixterel.zthx.driver.mvp.ui.activity.RegisterActivity

class UserPresenter(model: UserModel) : BasePresenter<UserContract.IUserView, UserModel>(model)
        , UserContract.IUserPresenter {

    override fun register() {
        if (!verifyAccountRegist()) {
            return
        }
        view.showLoadingDialog(view.getStringXml(R.string.loading_regist), false)
        val map: HashMap<String, Any?> = HashMap()
        val maps: HashMap<String, Any?> = HashMap()
        map["mobile"] = view.getPhone()
        map["password"] = view.getPwd()
        map["name"] = view.getName()
        map["idNumber"] = view.getIDCard()
        // Fields are wrapped under an "entity" key, the same envelope used by login and
        // uploadCompanyInnerCode.
        maps["entity"] = map
        addSubscribe(mModel.register(maps as HashMap<String, Any>), object : BaseObserver<BaseResult<Any>>() {
            override fun onSuccess(t: BaseResult<Any>?) {
                // The dialog opened above stays up through login, which hides it on either
                // outcome.
                login()
            }

            override fun onError(msg: String?) {
                ToastUtil.showShortOnFailImg(msg)
                view.hideLoadingDialog()
            }
        })
    }

    override fun login() {
        // Validation applies only to type 2; for any other type, the request is sent with the
        // view's values unchecked.
        if (view.getType() == 2 && !verifyAccountLogin()) {
            return
        }
        if (view.getType() == 2) view.showLoadingDialog(view.getStringXml(R.string.loading_login), false)
        val map: HashMap<String, Any?> = HashMap()
        val maps: HashMap<String, Any?> = HashMap()
        map["mobile"] = view.getPhone()
        map["password"] = view.getPwd()
        map["innerCode"] = view.getInnerCode()
        maps["entity"] = map
        addSubscribe(mModel.login(maps as HashMap<String, Any>), object : BaseObserver<BaseResult<User>>() {
            override fun onSuccess(t: BaseResult<User>?) {
                t?.data?.let {
                    //记录用户密码
                    it.password = view.getPwd()
                }
                UserManager.getInstance().upDateUser(t?.data!!)
                if (view.getType() == 1) {
                    ToastUtil.showShortOnSuccessImg("注册成功")
                }
                view.goMainActivity()
                view.hideLoadingDialog()
                // Runs after upDateUser, so the mobile it reads from UserManager belongs to the
                // newly logged-in user.
                uploadCompanyInnerCode()
            }

            override fun onError(msg: String?) {
                view.hideLoadingDialog()
                // When type is 1, registration has already succeeded. A failed follow-up login
                // therefore still closes the register screen and reports success instead of the
                // error.
                if (view.getType() == 1) {
                    AppManager.instance?.finishActivity(RegisterActivity::class.java)
                    ToastUtil.showShortOnSuccessImg("注册成功")
                } else {
                    ToastUtil.showShortOnFailImg(msg)
                }
            }
        })
    }

    override fun uploadCompanyInnerCode() {
        val map: HashMap<String, Any?> = HashMap()
        val maps: HashMap<String, Any?> = HashMap()
        map["mobile"] = UserManager.getInstance().user.mobile
        map["innerCode"] = view.getInnerCode()
        maps["entity"] = map
        // The result is ignored either way, so a failure here does not affect the session.
        addSubscribe(mModel.uploadCompanyInnerCode(maps as HashMap<String, Any>), object : BaseObserver<BaseResult<User>>() {
            override fun onSuccess(t: BaseResult<User>?) {
            }

            override fun onError(msg: String?) {
            }
        })
    }

    /**
     * 登录表单
     */
    private fun verifyAccountLogin(): Boolean {
        // Checks run in order and stop at the first failure, which shows one toast. Emptiness is
        // tested before format, so the format check never sees a null or empty phone.
        if (view.getPhone().isNullOrEmpty()) {
            ToastUtil.showShortOnFailImg("请输入手机号")
            return false
        }
        if (!RegxUtil.isPhone(view.getPhone())) {
            ToastUtil.showShortOnFailImg("请输入正确的手机号")
            return false
        }
        if (view.getPwd().isNullOrEmpty()) {
            ToastUtil.showShortOnFailImg("请输入密码")
            return false
        }
        return true
    }

    /**
     * 注册表单
     */
    private fun verifyAccountRegist(): Boolean {
        if (view.getName().isNullOrEmpty()) {
            ToastUtil.showShortOnFailImg("请输入您的姓名")
            return false
        }
        if (view.getPhone().isNullOrEmpty()) {
            ToastUtil.showShortOnFailImg("请输入手机号")
            return false
        }
        if (!RegxUtil.isPhone(view.getPhone())) {
            ToastUtil.showShortOnFailImg("请输入正确的手机号")
            return false
        }
        if (view.getIDCard().isNullOrEmpty()) {
            ToastUtil.showShortOnFailImg("请输入身份证号码")
            return false
        }
        if (!RegxUtil.isIdNum(view.getIDCard())) {
            ToastUtil.showShortOnFailImg("请输入正确的身份证号码")
            return false
        }
        if (view.getPwd().isNullOrEmpty() || view.getTwoPwd().isNullOrEmpty()) {
            ToastUtil.showShortOnFailImg("请输入密码")
            return false
        }
        // Each password must be 8 to 16 characters: for example, 7 characters fails and 16 passes.
        // Both entries are length-checked before they are compared for equality.
        if (view.getPwd().length < 8 || view.getPwd().length > 16 || view.getTwoPwd().length < 8 || view.getTwoPwd().length > 16) {
            ToastUtil.showShortOnFailImg("请输入密码 8-16 位密码")
            return false
        }
        if (!TextUtils.equals(view.getPwd(), view.getTwoPwd())) {
            ToastUtil.showShortOnFailImg("两次密码输入不一致")
            return false
        }
        return true
    }
}
