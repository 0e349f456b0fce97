/*
 * Holds one compile-time string constant, named as a file provider authority.
 */
package com.ixterel.zthx.driver.mvp.model.entity

/**
 * 常量
 */

object Constant{
    const val AUTHORITY = "com.ixterel.zthx.driver.fileProvider"
}
