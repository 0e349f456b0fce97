package com.ixterel.zthx.driver.mvp.model.api

import java.io.IOException

/**
 * 自定义的返回Code错误
 */
class CustomHttpException(msg: String) : IOException(msg) {
}
