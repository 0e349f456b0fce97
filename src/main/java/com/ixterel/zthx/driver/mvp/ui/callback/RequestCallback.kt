/*
 * Abstract callback that reports a request's nullable result on success or a nullable message on
 * failure.
 */
package com.ixterel.zthx.driver.mvp.ui.callback

/**
 * desc   : 请求结果的回调
 */
abstract class RequestCallback<T> {
    abstract fun onSuccess(t: T?)
    abstract fun onFail(msg: String?)
}
