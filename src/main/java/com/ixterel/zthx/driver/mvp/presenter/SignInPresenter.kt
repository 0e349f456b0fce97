/*
 * Drives the driver's check-in screen. It loads a configured list of names, then the driver's
 * pending plan. When a plan exists, it refreshes the stored driver photo and the organisation's
 * permission flag. Check-in is a chain: getCompanyURL fetches a server address for the plan's
 * company and registers it with RetrofitUrlManager, and only then calls signIn, which posts the
 * plan id with the captured image. The later requests read the plan back from the view, so getPlan
 * must have delivered one first.
 */
package com.ixterel.zthx.driver.mvp.presenter

import android.content.Intent

import com.ixterel.zthx.driver.R
import com.ixterel.zthx.driver.common.base.BaseObserver
import com.ixterel.zthx.driver.common.base.BasePresenter
import com.ixterel.zthx.driver.common.manager.AppManager
import com.ixterel.zthx.driver.common.manager.UserManager
import com.ixterel.zthx.driver.common.util.ToastUtil
import com.ixterel.zthx.driver.mvp.contract.SignInContract
import com.ixterel.zthx.driver.mvp.model.SignInModel
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.ImageEntity
import com.ixterel.zthx.driver.mvp.model.entity.Plan
import com.ixterel.zthx.driver.mvp.ui.activity.QueuingInfoActivity
import com.ixterel.zthx.driver.mvp.ui.activity.SignInActivity

import me.jessyan.retrofiturlmanager.RetrofitUrlManager

class SignInPresenter(signInModel: SignInModel)
    : BasePresenter<SignInContract.ISignInView, SignInModel>(signInModel)
        , SignInContract.ISignInPresenter {
    
    /**
     * Names returned by getXndwConf. The list stays empty until that call succeeds with a list,
     * and it is then replaced wholesale rather than merged.
     */
    var xndwConfs = ArrayList<String>()
    
    override fun getPlan() {
        view.showLoadingView()
        val map: HashMap<String, Any?> = HashMap()
        map["mobile"] = UserManager.getInstance().user.mobile
        addSubscribe(mModel.getPlan(map as HashMap<String, Any>), object : BaseObserver<BaseResult<Plan>>() {
            override fun onSuccess(t: BaseResult<Plan>?) {
                // A plan counts as present only when both the result and its data are non-null.
                // The photo and permission lookups run only in that case, so the organisation is
                // never queried without a plan.
                t?.data?.let {
                    view.showPlanView(it)
                    getDriverImage(UserManager.getInstance().user.mobile)
                    isPermitByOrg()
                } ?: let {
                    view.showErrorView("暂无待签到计划")
                }
            }

            override fun onError(msg: String?) {
                ToastUtil.showShortOnFailImg(msg)
                view.showErrorView("加载失败")
            }
        })
    }
    
    override fun getCompanyURL() {
        view.showLoadingDialog(view.getStringXml(R.string.loading_sign_in), false)
        val map: HashMap<String, Any?> = HashMap()
        map["pkOrg"] = view.getPlan().pkOrg

        // The company name sent depends on busiType: "PU" uses reCompanyName, and any other value,
        // including null, uses deCompanyName.
        map["orgName"] = if ("PU" == view.getPlan().busiType) view.getPlan().reCompanyName else view.getPlan().deCompanyName

        addSubscribe(mModel.getCompanyURL(map as HashMap<String, Any>), object : BaseObserver<BaseResult<String>>() {
            override fun onSuccess(t: BaseResult<String>?) {
                // A null result, null data or an empty string all stop here, so signIn is never
                // reached without an address.
                if (t?.data.isNullOrEmpty()) {
                    view.hideLoadingDialog()
                    ToastUtil.showLongOnFailImg("Server地址错误，请联系管理员")
                    return
                }
                // The address is stored under the domain name "childURL" before signIn is called,
                // so the check-in request is made only after the domain is set.
                RetrofitUrlManager.getInstance().putDomain("childURL", t?.data)
                signIn()
            }

            override fun onError(msg: String?) {
                ToastUtil.showLongOnFailImg(msg)
                view.hideLoadingDialog()
            }
        })
    }

    override fun signIn() {
        val map: HashMap<String, Any?> = HashMap()
        map["id"] = view.getPlan().id
        map["img"] = view.getImg()
        addSubscribe(mModel.signIn(map as HashMap<String, Any>), object : BaseObserver<BaseResult<Any>>() {
            override fun onSuccess(t: BaseResult<Any>?) {
                // Any success moves on whatever the data holds: the queue screen is started from
                // whichever activity is on top, then the sign-in screen is closed.
                ToastUtil.showShortOnSuccessImg("签到成功")
                val intent = Intent(AppManager.getTopActivity(), QueuingInfoActivity::class.java)
                AppManager.getTopActivity()?.startActivity(intent)
                AppManager.finishActivity(SignInActivity::class.java)
            }

            override fun onError(msg: String?) {
                ToastUtil.showLongOnFailImg(msg)
                view.hideLoadingDialog()
            }
        })
    }

    override fun getDriverImage(mobile: String?) {
        val map: HashMap<String, Any> = HashMap()
        val imageMaps: HashMap<String, Any?> = HashMap()
        imageMaps["mobile"] = UserManager.getInstance().user.mobile
        imageMaps["url"] = UserManager.getInstance().user.driverImageUrl
        map["entity"] = imageMaps
        addSubscribe(mModel.getDriverImage(map), object : BaseObserver<BaseResult<ImageEntity>>() {
            override fun onSuccess(t: BaseResult<ImageEntity>?) {
                val user = UserManager.getInstance().user
                // Any status other than 1 overwrites the cached image and URL, including a missing
                // result where status reads as null. With null data, both values become null. The
                // user is saved in every success case.
                if (t?.data?.status != 1) {
                    user.driverImage = t?.data?.image
                    user.driverImageUrl = t?.data?.imageUrl
                }
                UserManager.getInstance().upDateUser(user)
            }

            override fun onError(msg: String?) {
                ToastUtil.showShortOnFailImg(msg)
            }
        })
    }

    override fun isPermitByOrg() {
        val map: HashMap<String, Any> = HashMap()
        val entityMap: HashMap<String, Any?> = HashMap()
        entityMap["pk_org"] = view.getPlan().pkOrg
        map["entity"] = entityMap
        addSubscribe(mModel.isPermitByOrg(map), object : BaseObserver<BaseResult<String>>() {
            override fun onSuccess(t: BaseResult<String>?) {
                // Only the exact string "YES" grants permission. Null, empty or any other text,
                // such as "yes", reaches the view as "NO". On error the view is left unchanged.
                if (t?.data.isNullOrEmpty() || t!!.data !="YES") {
                    view.setIsPermitByOrg("NO")
                    return
                }
                view.setIsPermitByOrg("YES")
            }

            override fun onError(msg: String?) {
                ToastUtil.showShortOnFailImg(msg)
            }
        })
    }

    override fun getXndwConf() {
        val map: HashMap<String, Any> = HashMap()
        addSubscribe(mModel.getXndwConf(map), object : BaseObserver<BaseResult<Any>>() {
            override fun onSuccess(t: BaseResult<Any>?) {
                // The untyped data is cast to a string list, and null data falls back to an empty
                // list.
                xndwConfs = t?.data as ArrayList<String>? ?: ArrayList()
                // The plan screen checks the installed apps against these names, so the plan comes after them.
                getPlan()
            }

            override fun onError(msg: String?) {
                // The plan is still loaded after a failure, and xndwConfs keeps its previous
                // contents, which are empty on first use.
                getPlan()
            }
        })
    }

    /**
     * Fire-and-forget upload of the caller's map; both outcomes are ignored.
     */
    override fun saveXndwLog(map: HashMap<String, Any>) {
        addSubscribe(mModel.saveXndwLog(map), object : BaseObserver<BaseResult<Any>>() {
            override fun onSuccess(t: BaseResult<Any>?) {
            }

            override fun onError(msg: String?) {}
        })
    }
}
