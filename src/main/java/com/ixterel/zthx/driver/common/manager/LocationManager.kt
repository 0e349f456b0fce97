/*
 * Wraps AMap location clients in two independent slots: a one-shot fix and a fix repeated every
 * three seconds. Each start call builds a fresh high-accuracy option with address lookup, a
 * 20-second network timeout and caching turned off. It then creates a client on the application
 * context and starts it. The matching destroy call stops the client, frees it and clears the slot,
 * so a later start begins from scratch.
 */
package com.ixterel.zthx.driver.common.manager

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.ixterel.zthx.driver.app.MineApp

object LocationManager {
    /**
     * Holds the client from the latest startSingleLocation until destroySingleLocation sets it
     * back to null.
     */
    private var mSingleLocationClient: AMapLocationClient? = null
    private var mContinuousLocationClient: AMapLocationClient? = null
    /**
     * 开启单次定位服务
     * @param mLocationListener 定位回调
     */
    @Throws(Exception::class)
    fun startSingleLocation(mLocationListener: AMapLocationListener) {
        //初始化定位参数
        val mLocationOption = AMapLocationClientOption()
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        //设置是否返回地址信息（默认返回地址信息）
        mLocationOption.isNeedAddress = true
        //设置是否只定位一次,默认为false
        mLocationOption.isOnceLocation = true
        //设置是否优先返回最新定位点，如果设置为true，设备wifi列表没有刷新也会直接返回缓存中的定位信息
        mLocationOption.isOnceLocationLatest = true
        //设置网络请求超时时间
        mLocationOption.httpTimeOut = 20000
        //关闭缓存机制
        mLocationOption.isLocationCacheEnable = false
        //初始化定位
        mSingleLocationClient = AMapLocationClient(MineApp.context)
        //给定位客户端对象设置定位参数
        mSingleLocationClient!!.setLocationOption(mLocationOption)
        //设置定位回调监听
        mSingleLocationClient!!.setLocationListener(mLocationListener)
        //启动定位
        mSingleLocationClient!!.startLocation()
    }

    /**
     * 开启持续定位服务
     * @param mLocationListener 定位回调
     */
    fun startContinuousLocation(mLocationListener: AMapLocationListener) {
        // Unlike the single-shot option, isOnceLocation keeps its default of false, so this client
        // reports at the interval set below until it is destroyed.
        val mLocationOption = AMapLocationClientOption()
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        //设置是否返回地址信息（默认返回地址信息）
        mLocationOption.isNeedAddress = true
        //设置定位间隔,单位毫秒,默认为2000ms
        mLocationOption.interval = (3 * 1000).toLong() //三秒定位一次
        //设置网络请求超时时间
        mLocationOption.httpTimeOut = 20000
        //关闭缓存机制
        mLocationOption.isLocationCacheEnable = false
        //初始化定位
        mContinuousLocationClient = AMapLocationClient(MineApp.context)
        //给定位客户端对象设置定位参数
        mContinuousLocationClient!!.setLocationOption(mLocationOption)
        //设置定位回调监听
        mContinuousLocationClient!!.setLocationListener(mLocationListener)
        //启动定位
        mContinuousLocationClient!!.startLocation()
    }

    /**
     * 关闭单次定位服务
     */
    fun destroySingleLocation() {
        // Calling this when nothing is running, or calling it twice, does nothing because the slot
        // is null.
        if (null != mSingleLocationClient) {
            mSingleLocationClient!!.stopLocation()
            // stopLocation halts updates first, then onDestroy releases the client, and only after
            // that is the reference dropped.
            mSingleLocationClient!!.onDestroy()
            mSingleLocationClient = null
        }
    }

    /**
     * 关闭持续定位服务
     */
    fun destroyContinuousLocation() {
        // Uses the same stop, destroy and clear order as the single client, and does nothing when
        // the slot is empty.
        if (null != mContinuousLocationClient) {
            mContinuousLocationClient!!.stopLocation()
            mContinuousLocationClient!!.onDestroy()
            mContinuousLocationClient = null
        }
    }
}
