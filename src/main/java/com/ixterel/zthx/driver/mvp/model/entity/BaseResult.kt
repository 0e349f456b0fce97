/*
 * Generic response envelope holding a string status code, message key, message, success flag and
 * nullable payload.
 */
package com.ixterel.zthx.driver.mvp.model.entity

data class BaseResult<T>(var code: String? = null,
                         var msgKey: String? = null,
                         var msg: String? = null,
                         var success: Boolean? = null,
                         var data: T? = null)
