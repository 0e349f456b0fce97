package com.ixterel.zthx.driver.common.widget

import android.content.Context
import android.util.AttributeSet
import com.tencent.smtt.sdk.WebView

/**
 * The Tencent TBS (X5) WebView used by the notice and manual detail screens to show HTML.
 */
class X5WebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs)
