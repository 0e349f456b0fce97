/*
 * Hosts the app's main screen. It switches between a home fragment and a "mine" fragment from a
 * bottom navigation bar, resumes push delivery, requests runtime permissions and asks the
 * presenter for version info. As the MainContract view it reports the installed version and can
 * show an update dialog for a given VersionInfo. The fragments are created once, added to
 * frameLayout on first selection and afterwards only hidden or shown, so each keeps its views and
 * state across tab switches. Pressing back sends the user to the launcher instead of closing this
 * screen.
 */
package com.ixterel.zthx.driver.mvp.ui.activity

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import cn.jpush.android.api.JPushInterface
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.qmuiteam.qmui.util.QMUIPackageHelper
import com.ixterel.zthx.driver.R
import com.ixterel.zthx.driver.common.base.BaseActivity
import com.ixterel.zthx.driver.mvp.contract.MainContract
import com.ixterel.zthx.driver.mvp.model.MainModel
import com.ixterel.zthx.driver.mvp.model.entity.VersionInfo
import com.ixterel.zthx.driver.mvp.presenter.MainPresenter
import com.ixterel.zthx.driver.mvp.ui.dialog.VersionUpdateDialog
import com.ixterel.zthx.driver.mvp.ui.fragment.HomeFragment
import com.ixterel.zthx.driver.mvp.ui.fragment.MineFragment
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity<MainContract.IMainView, MainPresenter>(), MainContract.IMainView {

    // Order matters: the navigation listener and setFragmentPosition use index 0 for HomeFragment
    // and 1 for MineFragment.
    private lateinit var fragments: MutableList<Fragment>
    // Index of the fragment currently shown; it starts at 0 to match the first
    // setFragmentPosition(0) call.
    private var lastIndex = 0

    // fragments is lateinit and filled in initFragment, which calls setFragmentPosition(0), so
    // home is visible before any tab is tapped.
    override fun initViewAndData() {
        setFullScreen()
        JPushInterface.resumePush(this)
        initBottomNavigation()
        initFragment()
        // 申请运行时权限
        ActivityCompat.requestPermissions(
            this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA), 1
        )
        // Nothing is fetched if createPresenter gave no presenter.
        mPresenter?.getVersionInfo()
    }

    private fun initFragment() {
        fragments = ArrayList()
        fragments.add(HomeFragment())
        fragments.add(MineFragment())
        setFragmentPosition(0)
    }

    private fun initBottomNavigation() {
        // A null tint list makes the bar draw each icon with its own colours rather than tinting
        // them.
        navigation.itemIconTintList = null
        //手动点击
        navigation.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
                // Each branch returns true so the tapped item is shown as selected; any unknown
                // item is marked selected without changing fragments.
                when (menuItem.getItemId()) {
                    R.id.item_home -> {
                        setFragmentPosition(0)
                        return true
                    }
                    R.id.item_mine -> {
                        setFragmentPosition(1)
                        return true
                    }
                    else -> return true
                }
            }
        })
    }

    // Hides the old fragment and shows the new one in a single transaction. Example: from home
    // (lastIndex 0), tapping mine hides home, adds and shows mine, and sets lastIndex to 1.
    // Tapping home then hides mine and shows home without adding it again. On the first call both
    // indices are 0, so home is hidden, added and shown, and ends up visible.
    private fun setFragmentPosition(position: Int) {
        val ft = supportFragmentManager.beginTransaction()
        val currentFragment = fragments[position]
        val lastFragment = fragments[lastIndex]
        lastIndex = position
        ft.hide(lastFragment)
        if (!currentFragment.isAdded) {
            supportFragmentManager.beginTransaction().remove(currentFragment).commit()
            ft.add(R.id.frameLayout, currentFragment)
        }
        ft.show(currentFragment)
        // Commits even if the activity's state has already been saved; in that case this switch
        // may be lost when the state is restored.
        ft.commitAllowingStateLoss()
    }

    override fun getBundleExtras(extras: Bundle?) {}

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun createPresenter(): MainPresenter? {
        return MainPresenter(MainModel())
    }

    // Returns the installed app's version as reported by QMUIPackageHelper for this activity.
    override fun getCurrVersion(): String {
        return QMUIPackageHelper.getAppVersion(getMActivity())
    }

    override fun showUpdateVersionDialog(versionInfo: VersionInfo) {
        VersionUpdateDialog(
            this,
            versionInfo
        ).show()
    }

    private fun setTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 全透明实现
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// 5.0及以上
                val decorView: View = window.decorView
                //内容延伸到状态栏下方
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.TRANSPARENT
            } else {// 4.4 全透明状态栏
                val localLayoutParams: WindowManager.LayoutParams = window.attributes
                localLayoutParams.flags = localLayoutParams.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                window.attributes = localLayoutParams
            }
        }
    }

    // Back starts the home-category activity, so the app goes to the background and this activity
    // is not finished. All other keys get the default handling.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val intent = Intent(Intent.ACTION_MAIN)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.addCategory(Intent.CATEGORY_HOME)
            startActivity(intent)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun initClick() {
    }

}
