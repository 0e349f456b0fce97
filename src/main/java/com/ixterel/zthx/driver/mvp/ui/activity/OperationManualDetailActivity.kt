/*
 * Shows one manual entry's HTML, passed in the "html" extra, inside an X5WebView created in code.
 * It configures QbSdk, then builds the web view, adds it to fl_web_view_parent and loads the
 * rewritten HTML. getNewContent widens every img tag to the page width. onDestroy detaches and
 * destroys the web view.
 */
package com.ixterel.zthx.driver.mvp.ui.activity

import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout

import com.tencent.smtt.sdk.QbSdk
import com.ixterel.zthx.driver.R
import com.ixterel.zthx.driver.common.base.BaseActivity
import com.ixterel.zthx.driver.common.base.IPresenter
import com.ixterel.zthx.driver.common.base.IView
import com.ixterel.zthx.driver.common.widget.X5WebView

import kotlinx.android.synthetic.main.activity_operation_manual_detail.*

import org.jsoup.Jsoup

class OperationManualDetailActivity : BaseActivity<IView, IPresenter<IView>>() {
    override fun createPresenter(): IPresenter<IView>? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_operation_manual_detail
    }

    private var html: String? = null

    override fun getBundleExtras(extras: Bundle?) {
        // This stays null when the extra is missing. getNewContent then returns whatever the parse
        // or its fallback gives.
        html = extras?.getString("html")
    }

    private var mWebView: X5WebView? = null

    override fun initViewAndData() {
        top_bar.setTitle("详情")
        top_bar.addLeftBackImageButton().setOnClickListener { finish() }

        val map = HashMap<String, Any>()
        map["use_speedy_classloader"] = true
        map["use_dexloader_service"] = true
        // These settings are applied before the X5WebView is constructed on the next line.
        QbSdk.initTbsSettings(map)

        // The view is built with the application context instead of the activity.
        mWebView = X5WebView(applicationContext, null)

        fl_web_view_parent.addView(mWebView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT))

        mWebView?.settings!!.defaultFontSize = resources.getDimensionPixelSize(R.dimen.dp_15)

        // A null base URL and an explicit "text/html"/"utf-8" pair load the string as an in-memory
        // page.
        mWebView?.loadDataWithBaseURL(null, getNewContent(html), "text/html", "utf-8", null)
    }

    // Scales images to the page width; falls back to the original HTML if parsing fails
    private fun getNewContent(htmltext: String?): String? {
        var result: String? = null
        result = try {
            val doc = Jsoup.parse(htmltext)
            val elements = doc.getElementsByTag("img")
            for (element in elements) {
                // Each img gets width="100%" and height="auto", so wide images shrink to the view
                // width and keep their aspect ratio.
                element.attr("width", "100%").attr("height", "auto")
            }
            doc.toString()
        } catch (e: Exception) {
            htmltext
        }
        return result

    }

    override fun onDestroy() {
        // The view is removed from its parent before destroy() and the field is cleared, so the
        // activity holds no reference to a destroyed view.
        fl_web_view_parent.removeAllViews()
        mWebView?.destroy()
        mWebView = null
        super.onDestroy()
    }

    override fun initClick() {

    }
}
