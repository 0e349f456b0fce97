/*
 * Turns any value into JSON text with one Gson instance shared by all callers.
 */
package com.ixterel.zthx.driver.mvp.ui.activity

import com.google.gson.Gson

/**
 * 人脸接口请求体的 JSON 序列化
 */
object GsonUtils {
    private val gson = Gson()

    @JvmStatic
    fun toJson(value: Any?): String = gson.toJson(value)
}
