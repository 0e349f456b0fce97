/*
 * Sends a request body by POST over HttpURLConnection and returns the whole reply as UTF-8 text.
 */
package com.ixterel.zthx.driver.mvp.ui.activity

import java.net.HttpURLConnection
import java.net.URL

/**
 * 人脸云接口的 POST 请求
 */
object HttpUtil {

    /**
     * @param requestUrl 接口地址
     * @param accessToken 鉴权 token，作为 access_token 参数拼在地址后
     * @param contentType 请求体类型
     * @param params 请求体
     * @return 响应体
     */
    @JvmStatic
    fun post(requestUrl: String, accessToken: String?, contentType: String, params: String): String {
        val connection = URL("$requestUrl?access_token=$accessToken").openConnection() as HttpURLConnection
        try {
            // The method and headers must be set before outputStream is first opened, because
            // opening it connects.
            connection.requestMethod = "POST"
            connection.setRequestProperty("Content-Type", contentType)
            connection.useCaches = false
            connection.doOutput = true
            connection.outputStream.use { it.write(params.toByteArray(Charsets.UTF_8)) }
            // A status of 400 or above makes inputStream throw an IOException, so callers get an
            // exception, not the error body.
            return connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }
}
