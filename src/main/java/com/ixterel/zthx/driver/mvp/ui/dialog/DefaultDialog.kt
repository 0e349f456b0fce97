/*
 * Builder collects a title, a message and one negative button, then create applies them to a new
 * instance of this AlertDialog subclass.
 */
package com.ixterel.zthx.driver.mvp.ui.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

/**
 * 通用提示框：标题、内容和一个按钮，由 [Builder] 创建
 */
class DefaultDialog(context: Context) : AlertDialog(context) {

    /**
     * Setters return the builder for chaining; create can be called more than once and gives a new
     * dialog each time.
     */
    class Builder(private val context: Context) {
        private var title: String? = null
        private var message: String? = null
        private var negativeText: String? = null
        private var negativeListener: DialogInterface.OnClickListener? = null

        fun setTitle(title: String?): Builder {
            this.title = title
            return this
        }

        fun setMessage(message: String?): Builder {
            this.message = message
            return this
        }

        fun setNegativeButton(text: String?, listener: DialogInterface.OnClickListener?): Builder {
            negativeText = text
            negativeListener = listener
            return this
        }

        fun create(): DefaultDialog {
            val dialog = DefaultDialog(context)
            dialog.setTitle(title)
            dialog.setMessage(message)
            // Without button text no button is added at all; a null listener still adds the
            // button.
            if (negativeText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener)
            }
            return dialog
        }
    }
}
