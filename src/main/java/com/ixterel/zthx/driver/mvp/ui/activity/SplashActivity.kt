/*
 * Shows a full-screen splash, asks SplashPresenter to log in, and lets the presenter pick the next
 * screen through one of the three go* callbacks. Each callback goes through the private delayed
 * startActivity, so the splash stays visible for a moment before it is replaced. CancelAdapt opts
 * this screen out of AutoSize's screen adaptation.
 */
package com.ixterel.zthx.driver.mvp.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager

import com.ixterel.zthx.driver.common.base.BaseActivity
import com.ixterel.zthx.driver.mvp.contract.SplashContract
import com.ixterel.zthx.driver.mvp.model.SplashModel
import com.ixterel.zthx.driver.mvp.presenter.SplashPresenter

import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import me.jessyan.autosize.internal.CancelAdapt

/**
 * 闪屏页
 */
class SplashActivity : BaseActivity<SplashContract.ISplashView, SplashPresenter>(), SplashContract.ISplashView, CancelAdapt {

    override fun getBundleExtras(extras: Bundle) {}

    override fun getLayoutId(): Int = 0

    override fun initViewAndData() {
        setFullScreen()
        //登录
        mPresenter?.login()

    }

    override fun initClick() {}

    /**
     * The translucent-navigation flag is added before super.onCreate so it is already set when the
     * base class's creation steps run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        //去掉 fullscreen 的下半部分
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        super.onCreate(savedInstanceState)
    }

    override fun createPresenter(): SplashPresenter = SplashPresenter(SplashModel())

    override fun goMainActivity() { startActivity(MainActivity::class.java) }

    override fun goLoginActivity() { startActivity(LoginActivity::class.java) }

    override fun goPersonalInformationActivity() { startActivity(PersonalInfoActivity::class.java) }


    /**
     * Every route waits 1200 ms, moves back to the main thread because the Rx timer emits off it,
     * then finishes so Back skips the splash. Leaving the splash first cancels the route.
     */
    private fun <T> startActivity(cls: Class<T>) {
        // Inside the callback, startActivity(Intent) resolves to the framework method rather than
        // this generic overload, so the call does not recurse.
        Observable.timer(1200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe {
                    startActivity(Intent(mActivity, cls))
                    finish()
                }
    }


}
