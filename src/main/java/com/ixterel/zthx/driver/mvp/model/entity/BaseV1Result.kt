/*
 * Generic response envelope with an integer code, a message and a nullable payload; the companion
 * holds named code values.
 */
package com.ixterel.zthx.driver.mvp.model.entity

data class BaseV1Result<T>(var code: Int? = null,
                         val msg: String?= null,
                         val data: T? = null) {
    companion object {
        // 常量
        const val REQUEST_SUCCESS: Int = 0 // 请求正确返回时，后台返回的值
        const val REQUEST_ERROR: Int = 0 // 请求失败时，后台返回的值
    }
}
