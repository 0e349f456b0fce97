/*
 * Caches two reservation lists as Gson JSON in files under the external files directory: orders
 * waiting to depart and unfinished orders. Each writer overwrites its file, and each reader parses
 * the file and remembers the last good result. getInstance lazily creates one shared instance and
 * returns it.
 */
package com.ixterel.zthx.driver.common.manager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixterel.zthx.driver.common.util.FileUtil
import com.ixterel.zthx.driver.mvp.model.entity.Data

class ReservationManager {
    /**
     * 预约列表获取缓存
     * 待出行订单列表
     */
    private val fileDePath = FileUtil.getExternalFilesDir() + "/reservationDe"
    /**
     * 预约列表获取缓存
     * 未完成订单列表
     */
    private val fileRePath = FileUtil.getExternalFilesDir() + "/reservationRe"
    private var dataDeList:List<Data>? = null
    private var dataReList:List<Data>? = null
    private object Holder {
        val INSTANCE = ReservationManager()
    }
    fun upDateDeData(data: List<Data?>) {
        val userInfo = Gson().toJson(data);
        FileUtil.createFile(fileDePath, userInfo)
    }
    fun getDeData():List<Data>? {
        val userInfo = FileUtil.getFile(fileDePath)
        // An empty or null result from FileUtil.getFile leaves dataDeList as it was, so the
        // previous parse is returned, or null if nothing has been parsed yet.
        if (!userInfo.isNullOrEmpty()){
            // The anonymous TypeToken keeps the List<Data> element type, so Gson builds Data
            // objects rather than maps.
            dataDeList = Gson().fromJson(userInfo, object : TypeToken<List<Data>>() {}.type)
        }
        return dataDeList
    }

    fun upDateReData(data: List<Data?>) {
        val userInfo = Gson().toJson(data);
        FileUtil.createFile(fileRePath, userInfo)
    }
    fun getReData():List<Data>? {
        val userInfo = FileUtil.getFile(fileRePath)
        if (!userInfo.isNullOrEmpty()){
            dataReList = Gson().fromJson(userInfo, object : TypeToken<List<Data>>() {}.type)
        }
        return dataReList
    }
    companion object {
        fun getInstance(): ReservationManager {
            return ReservationManager.Holder.INSTANCE
        }
    }
}
