/*
 * Declares a file-private subscribe extension on Any, whose empty body does nothing when called.
 */
@file:JvmName("FacePresenterKt")

package com.ixterel.zthx.driver.mvp.presenter

import com.ixterel.zthx.driver.common.base.BaseObserver
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult

private fun Any.subscribe(baseObserver: BaseObserver<BaseResult<String>>?) {

}
