/*
 * Holds base URL constants for the test and release servers.
 */
package com.ixterel.zthx.driver.mvp.model.entity

object URLConstant {
    /**测试服上的地址 */
    const val TEST_BASE_URL = "https://api.example:8019"
    /**正式服上的地址 */
    const val RELEASE_BASE_URL = "https://api.example:8019"

}
