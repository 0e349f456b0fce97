/*
 * Shows a plan's check-in area on an AMap map and tracks the device's own position. onCreate draws
 * a marker at the plan's coordinates and a circle whose radius is the plan's range, then places
 * the camera there. It also starts permission-gated continuous location updates, and each fix is
 * stored in latLng so the locate button can re-center the map on it. onCreate reads plan after
 * super.onCreate returns, so getBundleExtras must already have assigned it. The MapView's
 * lifecycle calls are forwarded from the activity's own callbacks.
 */
package com.ixterel.zthx.driver.mvp.ui.activity

import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils

import androidx.core.content.ContextCompat

import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.ixterel.zthx.driver.R
import com.ixterel.zthx.driver.common.base.BaseActivity
import com.ixterel.zthx.driver.common.base.IPresenter
import com.ixterel.zthx.driver.common.base.IView
import com.ixterel.zthx.driver.common.manager.LocationManager
import com.ixterel.zthx.driver.common.util.ToastUtil
import com.ixterel.zthx.driver.mvp.model.entity.Plan

import kotlinx.android.synthetic.main.activity_check_point.*

import permissions.dispatcher.PermissionRequest

class CheckPointActivity : BaseActivity<IView, IPresenter<IView>>() {

    /**
     * 高德地图对象
     */
    private lateinit var aMap: AMap
    /**
     * 当前位置经纬度对象
     */
    private var latLng: LatLng? = null
    /**
     * 详情数据
     */
    private lateinit var plan: Plan

    /**
     * No presenter is created; everything this screen shows comes from the plan extra and from
     * location fixes.
     */
    override fun createPresenter(): IPresenter<IView>? = null

    override fun getLayoutId(): Int = R.layout.activity_check_point

    override fun getBundleExtras(extras: Bundle?) {
        // Both `!!` and the missing "plan" parcelable end in a NullPointerException, so this
        // screen cannot be opened without a plan.
        plan = extras?.getParcelable<Plan>("plan")!!
    }

    override fun initViewAndData() {
        top_bar.setTitle("签到范围")
        top_bar.addLeftBackImageButton().setOnClickListener { finish() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The MapView must receive onCreate with the saved state before mapView.map is read and
        // configured below.
        mapView.onCreate(savedInstanceState)
        aMap = mapView.map
        aMap.uiSettings?.isZoomControlsEnabled = true
        aMap.isMyLocationEnabled = true
        val myLocationStyle = MyLocationStyle()
        // The transparent stroke and fill hide the accuracy circle, and dots update every 2000 ms.
        // The NO_CENTER type lets the dot rotate without dragging the camera away from the check
        // point.
        myLocationStyle.strokeColor(Color.TRANSPARENT).radiusFillColor(Color.TRANSPARENT).interval(2000).myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER)
        aMap.myLocationStyle = myLocationStyle
        // If the permission is already held, location updates start at once; otherwise the result
        // arrives later through onRequestPermissionsResult.
        showCurrentLocationWithPermissionCheck()

        val latLngs: MutableList<LatLng> = mutableListOf()
        // This local latLng shadows the field. The field holds the device position, while this one
        // is the check point. Either `!!` throws if the plan lacks coordinates.
        val latLng: LatLng = LatLng(plan.latitude!!.toDouble(), plan.longitude!!.toDouble())
        latLngs.add(latLng)
        val markerOptions = MarkerOptions()
        markerOptions.position(latLng)
        // The title depends on busiType: "PU" uses reCompanyName, and "SA" or "TR" use
        // deCompanyName. Any other value, including null, leaves the marker untitled.
        if (TextUtils.equals(plan.busiType, "PU"))
            markerOptions.title(plan.reCompanyName)
        else if (TextUtils.equals(plan.busiType, "SA") || TextUtils.equals(plan.busiType, "TR"))
            markerOptions.title(plan.deCompanyName)
        // A range of 500 gives "半径:500米", while a null range prints "半径:null米".
        markerOptions.snippet("半径:" + plan.range + "米")
        markerOptions.draggable(false)
        markerOptions.icon(BitmapDescriptorFactory
                .fromBitmap(BitmapFactory.decodeResource(resources, R.mipmap.ic_location_marker)))
        markerOptions.setFlat(true)
        aMap.addMarker(markerOptions)

        val circleOptions = CircleOptions()
        circleOptions.center(latLng)//圆心位置
        // The radius is in meters and uses the same range as the snippet, but here a null range
        // throws.
        circleOptions.radius(plan.range!!.toDouble())//圆半径
        circleOptions.fillColor(ContextCompat.getColor(mActivity, R.color.color_330152d9))//圆的填充颜色
        circleOptions.strokeColor(ContextCompat.getColor(mActivity, R.color.color_EFEFEF))//圆边框颜色
        circleOptions.strokeWidth(5f)//圆边框宽度
        aMap.addCircle(circleOptions)//添加一个圆形覆盖物并返回圆对象

        // Zoom 13 with no tilt or bearing; moveCamera jumps there without animation.
        val cameraPosition = CameraPosition(latLng, 13f, 0f, 0f)
        val cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition)
        aMap.moveCamera(cameraUpdate)
    }

    override fun initClick() {
        iv_location.setOnClickListener {
            //定位到当前位置，还没有定位结果时不动
            val cameraPosition = CameraPosition(latLng ?: return@setOnClickListener, aMap.cameraPosition.zoom, 0f, 0f)
            val cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition)
            aMap.moveCamera(cameraUpdate)
        }
    }

    fun showCurrentLocation() {
        //开启定位更新当前位置
        LocationManager.startContinuousLocation(AMapLocationListener() {
            val latitude = it.latitude
            val longitude = it.longitude
            latLng = LatLng(latitude, longitude)
        })
    }

    fun onFineLocationDenied() {
        ToastUtil.showShortOnFailImg("未授权权限，部分功能不能使用")
    }

    fun onFineLocationNeverAskAgain() {
        ToastUtil.showShortOnFailImg("未授权权限，部分功能不能使用")
    }

    fun showRationaleForFineLocation(request: PermissionRequest) {
        // No rationale UI is shown; the system permission dialog is requested again straight away.
        request.proceed() //直接请求权限
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // This calls the two-argument extension overload in the dispatcher, not this method
        // itself, so the result is routed by request code.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
        // Stops the continuous updates begun in showCurrentLocation so fixes no longer arrive
        // after the screen is gone.
        LocationManager.destroyContinuousLocation()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // 在activity执行onSaveInstanceState时执行mapView.onSaveInstanceState(outState)，保存地图当前的状态
        mapView.onSaveInstanceState(outState)
    }
}
