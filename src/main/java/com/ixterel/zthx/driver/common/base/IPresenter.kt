/*
 * Presenter contract: attachView binds a view and detachView releases it.
 */
package com.ixterel.zthx.driver.common.base

interface IPresenter<in V> {
    fun attachView(view: V) //关联View

    fun detachView()    //解除绑定
}
