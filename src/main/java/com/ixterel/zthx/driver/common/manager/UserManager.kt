/*
 * Persists the current user as JSON, encrypted through DesUtil and Base64-encoded, in a file under
 * external storage, and keeps a copy in memory. getUser returns the cached copy, or else reads and
 * decrypts the file. getInstance returns one shared instance.
 */
package com.ixterel.zthx.driver.common.manager

import android.text.TextUtils
import android.util.Base64
import com.google.gson.Gson
import com.ixterel.zthx.driver.common.util.DesUtil
import com.ixterel.zthx.driver.common.util.FileUtil
import com.ixterel.zthx.driver.mvp.model.entity.User

class UserManager {
    private val filePath = FileUtil.getExternalFilesDir() + "/UserInfo"
    private var mUser: User? = null
    private object Holder {
        val INSTANCE = UserManager()
    }
    /**
     * 更新用户信息
     * 使用sdcard方式保存并设置缓存
     * @param user
     */
    fun upDateUser(user: User) {
        val userInfo = Gson().toJson(user, User::class.java)
        // Flag 0 is Base64.DEFAULT, which matches the decode in getUser.
        val res: String = Base64.encodeToString(DesUtil.encrypt3DES(userInfo), 0)
        FileUtil.createFile(filePath, res)
        mUser = user
    }
    val user: User
        @JvmName("user") get() = getUser()

    fun getUser():User {
        if(null != mUser) return mUser!!
        val userInfo = FileUtil.getFile(filePath)
        val userInfoStr = DesUtil.decoder3DES(Base64.decode(userInfo.toByteArray(Charsets.UTF_8), 0))
        if(TextUtils.isEmpty(userInfoStr)) {
            // Empty content returns a blank User without caching it, so the file is read again on
            // the next call.
            return User()
        }
        mUser = Gson().fromJson(userInfoStr, User::class.java)
        return mUser!!
    }
    companion object {
        fun getInstance(): UserManager {
            return Holder.INSTANCE
        }
    }
}
