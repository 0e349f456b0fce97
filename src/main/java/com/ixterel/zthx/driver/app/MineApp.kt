/*
 * Sets up process-wide state when the application starts and exposes it statically: the
 * application context, the base URL domain for Retrofit calls, the app's folders, and the fixed
 * liveness actions read by the face check.
 */
package com.ixterel.zthx.driver.app

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import com.baidu.idl.face.platform.LivenessTypeEnum
import com.ixterel.zthx.driver.common.util.FileUtil
import com.ixterel.zthx.driver.mvp.model.entity.URLConstant
import me.jessyan.retrofiturlmanager.RetrofitUrlManager

/**
 * 应用入口: 保存全局 Context, 注册 baseURL 域名, 建好外部私有目录。
 */
class MineApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set first, so anything that reads MineApp.context during the later steps finds it; it is
        // null until onCreate runs.
        context = applicationContext
        // Every ApiService call marked "Domain-Name: baseURL" goes to this server.
        RetrofitUrlManager.getInstance().putDomain("baseURL", URLConstant.RELEASE_BASE_URL)
        // The download (APK) and image (camera shots) folders under the external files dir.
        FileUtil.init()
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        var context: Context? = null

        /** 活体检测动作, SignInActivity 每次启动人脸检测前写入 FaceConfig */
        private val livenessList: MutableList<LivenessTypeEnum> =
            mutableListOf(LivenessTypeEnum.Eye, LivenessTypeEnum.Mouth)

        /** 动作按列表顺序进行, 不随机 */
        private const val LIVENESS_RANDOM = false

        /**
         * Returns the shared list itself, so a caller that changes it changes the actions for
         * every later check.
         */
        @JvmStatic
        fun getLivenessList(): MutableList<LivenessTypeEnum> = livenessList

        @JvmStatic
        fun isLivenessRandom(): Boolean = LIVENESS_RANDOM
    }
}
