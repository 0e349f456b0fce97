package com.ixterel.zthx.driver.app

/**
 * 百度人脸 SDK 的授权信息 (FaceSDKManager.initialize)。
 */
object Config {
    /** 授权 ID */
    const val licenseID = "zthx-driver-face-android"

    /** assets 下的授权文件名 */
    const val licenseFileName = "idl-license.face-android"
}
