/*
 * Sets up the 我的 tab: the top bar sits below the status bar, the storage card gets rounded corners
 * and the sign-out button changes alpha when pressed. On start it asks the presenter for the
 * storage size, which showStorageSpace writes into the card. The sign-out button only calls the
 * presenter, and goLoginActivity is the IMineView method that ends the session. createPresenter
 * gives each fragment a presenter over a new MineModel.
 */
package com.ixterel.zthx.driver.mvp.ui.fragment

import android.content.Intent

import androidx.constraintlayout.widget.ConstraintLayout

import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.ixterel.zthx.driver.R
import com.ixterel.zthx.driver.common.base.BaseFragment
import com.ixterel.zthx.driver.common.manager.UserManager
import com.ixterel.zthx.driver.mvp.contract.MineContract
import com.ixterel.zthx.driver.mvp.model.MineModel
import com.ixterel.zthx.driver.mvp.model.entity.User
import com.ixterel.zthx.driver.mvp.presenter.MinePresenter
import com.ixterel.zthx.driver.mvp.ui.activity.LoginActivity

import kotlinx.android.synthetic.main.fragment_mine.view.*

/**
 * 我的: the app's storage size and sign-out.
 */
class MineFragment : BaseFragment<MineContract.IMineView, MinePresenter>(), MineContract.IMineView {

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    override fun initViewAndData() {
        // Same top bar as the home tab: below the status bar, which the host draws over.
        val layoutParams = requireView().top_bar.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.topMargin = QMUIStatusBarHelper.getStatusbarHeight(mActivity)
        // The params are assigned back, not only edited, so the view lays itself out again with
        // the new margin.
        requireView().top_bar.layoutParams = layoutParams
        requireView().top_bar.setTitle("我的")
        // dp_10 is read as whole pixels for the card's corner radius.
        requireView().ll_storage.setRadius(resources.getDimensionPixelSize(R.dimen.dp_10))
        requireView().btn_sign_out.setChangeAlphaWhenPress(true)

        mPresenter?.getStorageSpace()
    }

    override fun initClick() {
        requireView().btn_sign_out.setOnClickListener {
            // The tap only calls the presenter; a null presenter makes it do nothing.
            mPresenter?.signOut()
        }
    }

    override fun showStorageSpace(size: String) {
        requireView().tv_storage_space.text = size
    }

    /**
     * Replaces the stored user with an empty one, so the next start shows the login screen, then
     * opens login and closes the main screen.
     */
    override fun goLoginActivity() {
        UserManager.getInstance().upDateUser(User())
        startActivity(Intent(mActivity, LoginActivity::class.java))
        mActivity?.finish()
    }

    override fun createPresenter(): MinePresenter {
        return MinePresenter(MineModel())
    }
}
