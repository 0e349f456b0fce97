package com.ixterel.zthx.driver.mvp.ui.callback

/**
 * desc   : 请求结果的回调
 */
interface RequestCallback<T> {
    /**
     * Failures reach the caller only as a message string, with no exception object.
     */
    fun onSuccess(t: T)
    fun onFail(msg: String)
}
