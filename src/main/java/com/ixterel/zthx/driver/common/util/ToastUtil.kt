/*
 * Builds and shows toasts from the application context, moving the work to the main thread when
 * called from another one. Every public entry point goes through show, which drops empty text and
 * picks the thread, and then makeToast, which creates the toast and, when given a non-zero icon
 * and a toast that has a view, puts the icon left of the message.
 */
package com.ixterel.zthx.driver.common.util

import android.os.Handler
import android.os.Looper
import android.widget.TextView
import android.widget.Toast
import com.ixterel.zthx.driver.app.MineApp

/**
 * Toasts with the application context, shown on the main thread whatever thread calls. The
 * OnSuccessImg / OnFailImg variants put QMUI's done / error icon before the text where the toast
 * has its default view. A null or empty message shows nothing.
 */
object ToastUtil {
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun showShort(msg: String?) = show(msg, Toast.LENGTH_SHORT, 0)

    @JvmStatic
    fun showShortOnSuccessImg(msg: String?) =
        show(msg, Toast.LENGTH_SHORT, com.qmuiteam.qmui.R.drawable.qmui_icon_notify_done)

    @JvmStatic
    fun showShortOnFailImg(msg: String?) =
        show(msg, Toast.LENGTH_SHORT, com.qmuiteam.qmui.R.drawable.qmui_icon_notify_error)

    @JvmStatic
    fun showLongOnSuccessImg(msg: String?) =
        show(msg, Toast.LENGTH_LONG, com.qmuiteam.qmui.R.drawable.qmui_icon_notify_done)

    @JvmStatic
    fun showLongOnFailImg(msg: String?) =
        show(msg, Toast.LENGTH_LONG, com.qmuiteam.qmui.R.drawable.qmui_icon_notify_error)

    private fun show(msg: String?, duration: Int, iconRes: Int) {
        if (msg.isNullOrEmpty()) return
        // A call on the main thread shows the toast at once; any other thread posts the same work
        // to mainHandler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            makeToast(msg, duration, iconRes)
        } else {
            mainHandler.post { makeToast(msg, duration, iconRes) }
        }
    }

    @Suppress("DEPRECATION")
    private fun makeToast(msg: String, duration: Int, iconRes: Int) {
        val toast = Toast.makeText(MineApp.context!!, msg, duration)
        // Text toasts of apps targeting API 30+ have no view; they show the text alone.
        val message = toast.view?.findViewById<TextView>(android.R.id.message)
        if (message != null && iconRes != 0) {
            message.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0)
            // Padding of 8 dp converted to pixels and truncated: density 2.75 gives 22 px, density
            // 3 gives 24 px.
            message.compoundDrawablePadding = (8 * message.resources.displayMetrics.density).toInt()
        }
        toast.show()
    }
}
