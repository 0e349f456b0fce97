/*
 * A single shared listener that closes whichever dialog calls it; the button index is ignored.
 */
package com.ixterel.zthx.driver.mvp.ui.activity

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

/**
 * 入厂须知的“不同意”：只关闭对话框，不保存
 */
object DisagreeListener : QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
    }
}
