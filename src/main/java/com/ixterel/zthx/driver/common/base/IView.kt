/*
 * Contract a view offers its presenters: loading and tip dialogs, string resources, and the Rx
 * lifecycle transformer that BasePresenter applies to every subscription.
 */
package com.ixterel.zthx.driver.common.base

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.trello.rxlifecycle2.LifecycleTransformer

interface IView {
    fun showLoadingDialog(content: String, isCancel: Boolean)
    fun hideLoadingDialog()
    fun getStringXml(id:Int):String
    fun deferDismissDialog(qmuiTipDialog:QMUITipDialog,deferTime:Long)
    fun deferDismissDialogAndFinishActivity(qmuiTipDialog:QMUITipDialog)
    fun <T> bindLifecycle():LifecycleTransformer<T>
}
