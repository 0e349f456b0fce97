/*
 * Shows the HTML body of one Notice, passed under the extra key "notice", in an X5WebView. It
 * needs no presenter. The web view is built in code, added to fl_web_view_parent and fed HTML
 * whose images are set to full width. onDestroy takes the view out of the layout and destroys it.
 */
package com.ixterel.zthx.driver.mvp.ui.activity

import android.os.Bundle
import android.widget.FrameLayout
import com.tencent.smtt.sdk.QbSdk
import com.ixterel.zthx.driver.R
import com.ixterel.zthx.driver.common.base.BaseActivity
import com.ixterel.zthx.driver.common.base.IPresenter
import com.ixterel.zthx.driver.common.base.IView
import com.ixterel.zthx.driver.common.widget.X5WebView
import com.ixterel.zthx.driver.mvp.model.entity.Notice
import kotlinx.android.synthetic.main.activity_notice_detail.*
import org.jsoup.Jsoup
import org.jsoup.select.Elements

class NoticeDetailActivity : BaseActivity<IView, IPresenter<IView>>() {

    private var notice: Notice? = null
    private var mWebView: X5WebView? = null

    override fun getBundleExtras(extras: Bundle?) {
        // Stays null if the extra is missing; the page then loads whatever getNewContent returns
        // for null.
        notice = extras?.getParcelable<Notice>("notice")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_notice_detail
    }

    override fun createPresenter(): IPresenter<IView>? {
        return null
    }

    override fun initViewAndData() {
        top_bar.setTitle("公告详情")
        top_bar.addLeftBackImageButton().setOnClickListener { finish() }

        // These TBS settings are applied before the X5WebView is created.
        val map = HashMap<String, Any>()
        map["use_speedy_classloader"] = true
        map["use_dexloader_service"] = true
        QbSdk.initTbsSettings(map)

        // The web view is built with the application context, not the activity.
        mWebView = X5WebView(applicationContext, null)
        fl_web_view_parent.addView(mWebView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        mWebView?.settings!!.setDefaultFontSize(resources.getDimensionPixelSize(R.dimen.dp_15))
        // The HTML is loaded with no base URL, so relative links in the notice have nothing to
        // resolve against.
        mWebView?.loadDataWithBaseURL(
            null, getNewContent(notice?.messageInfo),
            "text/html", "utf-8", null
        )
    }

    /**
     * Sets width="100%" and height="auto" on every img tag so images scale to the view width. For
     * example, <img src="a"> becomes <img src="a" width="100%" height="auto">, and the whole
     * document is serialized again. If parsing throws, the input is returned unchanged.
     */
    private fun getNewContent(htmltext: String?): String? {
        var htmltext = htmltext
        try {
            val doc = Jsoup.parse(htmltext)
            val elements: Elements = doc.getElementsByTag("img")
            for (element in elements) {
                element.attr("width", "100%").attr("height", "auto")
            }
            htmltext = doc.toString()
        } catch (e: Exception) {
        }
        return htmltext
    }

    override fun onDestroy() {
        // The view is removed from its parent before it is destroyed, and the field is cleared so
        // nothing uses the destroyed view.
        fl_web_view_parent.removeAllViews()
        if (mWebView != null) {
            mWebView?.destroy()
            mWebView = null
        }
        super.onDestroy()
    }

    override fun initClick() {
    }

}
