/*
 * Lets a driver sign in remotely for a plan. The presenter supplies the plan, the screen shows its
 * details, and continuous location fixes are compared with the plan's latitude, longitude and
 * range to turn the sign-in button on or off. Tapping sign-in either calls the presenter's
 * getCompanyURL directly or first opens a face liveness screen, whose boolean result comes back
 * through onActivityResult. A camera photo is compressed, shown and kept as Base64 for the
 * presenter to read through getImg. When a plan arrives, installed apps are scanned for
 * fake-location tools; a match disables both buttons and sends a log through the presenter.
 */
package com.ixterel.zthx.driver.mvp.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Base64
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import cn.jpush.android.api.JPushInterface
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.model.LatLng
import com.baidu.idl.face.platform.FaceSDKManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jakewharton.rxbinding2.view.RxView
import com.ixterel.zthx.driver.R
import com.ixterel.zthx.driver.app.Config
import com.ixterel.zthx.driver.app.MineApp
import com.ixterel.zthx.driver.common.base.BaseActivity
import com.ixterel.zthx.driver.common.manager.UserManager
import com.ixterel.zthx.driver.common.util.FileUtil
import com.ixterel.zthx.driver.common.util.ToastUtil
import com.ixterel.zthx.driver.mvp.contract.PersonalInfoContract
import com.ixterel.zthx.driver.mvp.contract.SignInContract
import com.ixterel.zthx.driver.mvp.model.SignInModel
import com.ixterel.zthx.driver.mvp.model.entity.Constant
import com.ixterel.zthx.driver.mvp.model.entity.Plan
import com.ixterel.zthx.driver.mvp.presenter.SignInPresenter
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_sign_in.*
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * PermissionsDispatcher generates startCameraWithPermissionCheck, startLocationWithPermissionCheck
 * and the two-argument onRequestPermissionsResult from the annotated methods below.
 */
@RuntimePermissions
class SignInActivity : BaseActivity<SignInContract.ISignInView, SignInPresenter>(), SignInContract.ISignInView,
    PersonalInfoContract.IPersonalInfoPresenter {

    companion object {
        /**
         * Request codes that onActivityResult uses to tell the camera result apart from the face
         * liveness result.
         */
        private const val REQUEST_CAMERA = 1001
        private const val REQUEST_FACE_CHECK = 1200
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_sign_in
    }

    /**
     * Assigned only in showPlanView, and only when latitude, longitude and range are all
     * non-empty, so other readers test isInitialized first; getPlan throws if the plan was never
     * assigned.
     */
    private lateinit var plan: Plan
    private var imgPath: String? = null
    private var packName: String? = null
    private var appName: String? = null
    /**
     * Stays null until a photo has been compressed; the presenter reads it through getImg.
     */
    private var imgBase64: String? = null
    /**
     * Set by the presenter; the value "NO" lets the sign-in button skip the face check.
     */
    private var isPermitByOrg: String? = null
    /**
     * Filled only when a fake-location app is found, then passed to saveXndwLog.
     */
    val xndwMap = HashMap<String, Any?>()

    /**
     * Nothing in this class sets this back to false, so once a fake-location app is found,
     * location fixes stop re-enabling the sign-in button.
     */
    protected var mIsHaveXndw = false
    /**
     * Holds the "result" extra from the liveness screen; true lets the next sign-in tap skip the
     * face check.
     */
    private var checkResult: Boolean? = false//人脸检查结果
    /**
     * Either location-denial handler sets this to false, after which startLocation only shows a
     * toast.
     */
    private var checkPromiss: Boolean? = true//定位权限

    override fun initViewAndData() {
        top_bar.setTitle("远程签到")
        top_bar.addLeftBackImageButton().setOnClickListener { finish() }

        ll_basic_info.radius = resources.getDimensionPixelSize(R.dimen.dp_5)
        ll_bottom.radius = resources.getDimensionPixelSize(R.dimen.dp_5)

        val user = UserManager.getInstance().getUser()
        tv_name.text = user.dataName
        tv_carr.text = user.carrName
        tv_idcard_number.text = user.idNumber
        tv_phone.text = user.mobile
        tv_plate_number.text = user.plateNumber
        btn_modify_user_info.visibility = View.GONE

        btn_check_in_range.setChangeAlphaWhenPress(true)//按钮可以设置点击效果，点击时降低透明度，实现类似iOS的点击效果
        btn_sign_in.setChangeAlphaWhenPress(true)
        // The button stays disabled until a location fix falls inside the plan's range or the face
        // check passes.
        btn_sign_in.isClickable = false
        btn_sign_in.isEnabled = false
        // Loads the configured package names that initHaveXndw reads from the presenter's
        // xndwConfs; if the presenter has none, that scan falls back to an empty list.
        mPresenter?.getXndwConf()

        // Calls the class's own helper below, not a generated permission check; the result still
        // reaches onRequestPermissionsResult.
        requestPermissions(99, Manifest.permission.CAMERA)

        // The face SDK is initialized here, before setFaceConfig and the liveness screen can use
        // it.
        initLib()
    }

    override fun initClick() {
        //点击头像，跳转拍照
        RxView.clicks(iv_upload_img).throttleFirst(1000, TimeUnit.MILLISECONDS)
            .subscribe { startCameraWithPermissionCheck() }

        //查看电子围栏范围
        btn_check_in_range.setOnClickListener {
            // The plan is unset while the presenter has not delivered one or while its coordinates
            // or range are empty.
            if (!::plan.isInitialized) {
                ToastUtil.showLongOnFailImg("经纬度和半径为空，请联系管理员")
                return@setOnClickListener
            }
            val intent = Intent(mActivity, CheckPointActivity::class.java)
            intent.putExtra("plan", plan)
            startActivity(intent)
        }

        //定位并设置校验结果
        startLocation()

        //签到按钮
        RxView.clicks(btn_sign_in).throttleFirst(1500, TimeUnit.MILLISECONDS).subscribe {
            // Example: after a passed face check, or when the organization answered "NO", a tap
            // goes straight to getCompanyURL; in every other case the liveness screen opens first.
            if (checkResult == true){
                mPresenter?.getCompanyURL()
            }else if (isPermitByOrg == "NO"){
                mPresenter?.getCompanyURL()
            } else{
                startItemActivity(FaceLivenessExpActivity::class.java)
            }

        }
    }

    /**
     * Not annotated, so nothing here wires it as a rationale handler; when called, it continues
     * the request at once.
     */
    fun showRationaleForPermiss(request: PermissionRequest) {
        request.proceed()
    }

    /**
     * 开始定位获取坐标并校验
     */
    @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    fun startLocation() {
        // initClick calls this directly, without a permission check, and showPlanView calls it
        // again through the generated check once a plan exists.
        if (checkPromiss==false){
            ToastUtil.showLongOnFailImg("定位权限未打开")
            return
        }
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The GPS provider must be enabled; otherwise no location updates are started.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            ToastUtil.showLongOnFailImg("GPS未打开")
            return
        }
        // Sets the map SDK's privacy-shown and privacy-agreed flags before location starts.
        MapsInitializer.updatePrivacyShow(mActivity, true, true)
        MapsInitializer.updatePrivacyAgree(mActivity, true)
        // The callback runs for every fix but acts only after a complete plan has been assigned.
        com.ixterel.zthx.driver.common.manager.LocationManager.startContinuousLocation(AMapLocationListener { location ->
            if (::plan.isInitialized && !(plan.latitude.isNullOrEmpty() || plan.longitude.isNullOrEmpty() || plan.range.isNullOrEmpty())) {
                if (mIsHaveXndw) return@AMapLocationListener
                // Straight-line distance in meters between the fix and the plan point.
                val distance = AMapUtils.calculateLineDistance(
                    LatLng(location.latitude, location.longitude),
                    LatLng(plan.latitude!!.toDouble(), plan.longitude!!.toDouble())
                )
                // Example: with range "500", a fix 320 m away enables the button and one 650 m
                // away disables it; a distance exactly equal to the range also disables it.
                if (distance < plan.range!!.toFloat()) {
                    btn_sign_in.isClickable = true
                    btn_sign_in.isEnabled = true
                    btn_sign_in.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.color_main))
                } else {
                    btn_sign_in.isClickable = false
                    btn_sign_in.isEnabled = false
                    btn_sign_in.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.color_BFBFBF))
                }
            }

        })
    }

    /**
     * 定位权限被拒绝
     */
    @OnPermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION)
    fun onFineLocationDenied() {
        ToastUtil.showShortOnFailImg("未授权权限，部分功能不能使用")
        // Blocks later startLocation calls.
        checkPromiss=false
    }

    /**
     * 定位权限被拒绝并且不再询问
     */
    @OnNeverAskAgain(Manifest.permission.ACCESS_FINE_LOCATION)
    fun onFineLocationNeverAskAgain() {
        ToastUtil.showShortOnFailImg("未授权权限，部分功能不能使用")
        checkPromiss=false
    }

    /**
     * 打开相机
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    fun startCamera() {
        // A timestamped file under the app's external files directory; the path is saved with
        // instance state because the camera writes to it while this activity may be recreated.
        imgPath = "${FileUtil.getExternalFilesDir()}/" + "${FileUtil.addPound}/${System.currentTimeMillis()}.jpg"
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mActivity, Constant.AUTHORITY, File(imgPath!!)))
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(imgPath!!)))
        }
        startActivityForResult(intent, REQUEST_CAMERA)
    }

    /**
     * 相机权限被拒绝
     */
    @OnPermissionDenied(Manifest.permission.CAMERA)
    fun onCameraDenied() {
        ToastUtil.showShortOnFailImg("未授权权限，部分功能不能使用")
    }

    /**
     * 相机权限被拒绝并且不再询问
     */
    @OnNeverAskAgain(Manifest.permission.CAMERA)
    fun onCameraNeverAskAgain() {
        ToastUtil.showShortOnFailImg("未授权权限，部分功能不能使用")
    }

    // The camera may outlive this activity: the photo's path comes back with it.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("imgPath", imgPath)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        imgPath = savedInstanceState.getString("imgPath")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored, so a backed-out camera or liveness screen leaves the
        // photo and checkResult unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CAMERA -> {
                    // Relies on imgPath having been set in startCamera or restored in
                    // onRestoreInstanceState.
                    compressPicture(imgPath!!)
                }
                REQUEST_FACE_CHECK -> {
                    // With no data, the previous checkResult is kept and checked again.
                    if (data != null) {
                        checkResult = data.getBooleanExtra("result", false)
                    }
                  check()
                }
            }
        }
    }

    /**
     * Runs after each liveness result: on a pass it calls getCompanyURL immediately and enables
     * the button, and on a failure it shows a toast and disables the button.
     */
    private fun check() {
        if (checkResult==true){
            mPresenter?.getCompanyURL()
        }else{
            ToastUtil.showLongOnFailImg("人员验证失败")
        }
        if (checkResult == true) {
            btn_sign_in.isClickable = true
            btn_sign_in.isEnabled = true
            btn_sign_in.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.color_main))
        } else {
            btn_sign_in.isClickable = false
            btn_sign_in.isEnabled = false
            btn_sign_in.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.color_BFBFBF))
        }
    }

    private fun compressPicture(path: String) {
        // Luban compresses in the background; empty paths are filtered out, and on success the
        // compressed file is both shown in the avatar view and encoded for getImg.
        Luban.with(mActivity).load(path).filter { filePath -> !TextUtils.isEmpty(filePath) }.setCompressListener(object : OnCompressListener {
            override fun onSuccess(index: Int, file: File) {
                Glide.with(mActivity).applyDefaultRequestOptions(RequestOptions().placeholder(R.mipmap.ic_uploading)).load(file.absolutePath).into(iv_upload_img)
                imgBase64 = imgToBase64(file.absolutePath)
            }

            override fun onStart() {}

            override fun onError(index: Int, e: Throwable?) {
                ToastUtil.showShortOnFailImg(e?.message)
            }
        }).launch()
    }

    /**
     * 将图片转换成Base64编码的字符串
     */
    fun imgToBase64(path: String?): String? {
        // Reads the whole file into an array sized by available() and encodes it with
        // Base64.DEFAULT, which inserts line breaks; any exception is printed and null is
        // returned, and the stream is closed in the finally block either way.
        if (TextUtils.isEmpty(path)) {
            return null
        }
        var inputStream: InputStream? = null
        var data: ByteArray? = null
        var result: String? = null
        try {
            inputStream = FileInputStream(path)
            //创建一个字符流大小的数组。
            data = ByteArray(inputStream.available())
            //写入数组
            inputStream.read(data)
            //用默认的编码格式进行编码
            result = Base64.encodeToString(data, Base64.DEFAULT)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                inputStream?.close()
            } catch (e1: IOException) {
                e1.printStackTrace()
            }
        }
        return result
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Forwards to the generated handler, which dispatches to the annotated granted, denied and
        // never-ask methods.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // NOTE: delegate the permission handling to generated function
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun createPresenter(): SignInPresenter {
        return SignInPresenter(SignInModel())
    }

    override fun getBundleExtras(extras: Bundle) {}

    /**
     * Hides the form and shows the loading state until showPlanView or showErrorView replaces it.
     */
    override fun showLoadingView() {
        scrollView.visibility = View.GONE
        ll_button.visibility = View.GONE
        empty_view.show(true)
    }

    override fun showPlanView(plan: Plan) {
        // If any of the three fields is empty, plan stays unassigned, location never starts and the
        // error view stays in place of the form.
        if (plan.latitude.isNullOrEmpty() || plan.longitude.isNullOrEmpty() || plan.range.isNullOrEmpty()) {
            ToastUtil.showLongOnFailImg("经纬度和半径为空，请联系管理员")
            showErrorView("经纬度和半径为空，请联系管理员")
            return
        } else {
            this.plan = plan
            // Location starts only here with a permission check, after the plan that its callback
            // needs is in place.
            startLocationWithPermissionCheck()
        }
        empty_view.hide()
        scrollView.visibility = View.VISIBLE
        ll_button.visibility = View.VISIBLE

        val user = UserManager.getInstance().getUser()
        tv_name.text = user.dataName
        tv_carr.text = plan.carrName
        tv_idcard_number.text = user.idNumber
        tv_phone.text = user.mobile
        tv_plate_number.text = plan.plateNumber

        // For a "PU" plan, the receiving company goes in the first field and the delivering
        // company in the second; "SA" and "TR" swap them. Any other type leaves these views
        // unchanged.
        if (TextUtils.equals(plan.busiType, "PU")) {//采购
            tv_re_company.text = plan.reCompanyName
            tv_de_company_title.text = "发货公司"
            tv_de_company.text = plan.deCompanyName
            tv_quantity_title.text = "原发数量"
        } else if (TextUtils.equals(plan.busiType, "SA") || TextUtils.equals(plan.busiType, "TR")) {//销售、调拨
            tv_re_company.text = plan.deCompanyName
            tv_de_company_title.text = "收货公司"
            tv_de_company.text = plan.reCompanyName
            tv_quantity_title.text = "预装数量"
        }
        tv_inv_name.text = plan.invName
        tv_quantity.text = plan.quantity
        tv_remake.text = plan.remark
        tv_sremake2.text = plan.newBeizhu

//获取虚拟定位软件的判断结果
        initHaveXndw(this)
        if (mIsHaveXndw) {
            xndwMap["mobile"] = UserManager.getInstance().getUser().mobile
            xndwMap["idNumber"] = UserManager.getInstance().getUser().idNumber
            xndwMap["plateNumber"] = UserManager.getInstance().getUser().plateNumber

            xndwMap["pkOrg"] = plan.pkOrg
            xndwMap["regCode"] = plan.planCode
            xndwMap["innerCode"] = getInnerCode()
            xndwMap["packName"] = packName
            xndwMap["appName"] = appName

            btn_check_in_range.isClickable = false
            btn_check_in_range.isEnabled = false
            btn_check_in_range.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.color_BFBFBF))

            btn_sign_in.isClickable = false
            btn_sign_in.isEnabled = false
            btn_sign_in.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.color_BFBFBF))

            // The cast only changes the value type the call expects; packName and appName may
            // still be null.
            mPresenter?.saveXndwLog(xndwMap as HashMap<String, Any>)
            ToastUtil.showLongOnFailImg("检测到虚拟定位软件，禁止签到！请卸载后再签到。")
        }
    }

    override fun showErrorView(msg: String?) {
        scrollView.visibility = View.GONE
        ll_button.visibility = View.GONE
        empty_view.show("", msg)
    }

    override fun getPlan() = plan

    override fun getImg() = imgBase64
    override fun setIsPermitByOrg(permitByOrg: String?) {
        isPermitByOrg = permitByOrg
    }

    override fun getInnerCode(): String {
        // Uses the JPush registration ID of this install as the inner code, here and in the
        // fake-location log.
        return JPushInterface.getRegistrationID(mActivity)
    }

    override fun updatePersonalInfo() {
        TODO("Not yet implemented")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the continuous location started in startLocation.
        com.ixterel.zthx.driver.common.manager.LocationManager.destroyContinuousLocation()
    }

    private fun initLib() {
        FaceSDKManager.getInstance().initialize(mActivity, Config.licenseID, Config.licenseFileName)
    }

    /**
     * On API 23 and above, permission is requested only if it is not yet granted; below 23, and
     * for a null or empty permission, nothing happens.
     */
    fun requestPermissions(requestCode: Int, permission: String?) {
        if (null != permission && permission.isNotEmpty()) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    /*
                     * 检测是否有授权，没有授权需要请求授权 PERMISSION_GRANTED : 授权; PERMISSION_DENIED : 拒绝;
                     */
                    val checkpermission = checkSelfPermission(permission)
                    if (checkpermission != PackageManager.PERMISSION_GRANTED) {
                        //判断是否需要 向用户解释，为什么要申请该权限
                        shouldShowRequestPermissionRationale(permission)
                        requestPermissions(arrayOf(permission), requestCode)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 设置配置信息
     */
    private fun setFaceConfig() {
        // Sets the liveness thresholds and the action list just before each liveness screen opens,
        // so the current MineApp settings are picked up every time.
        val config = FaceSDKManager.getInstance().faceConfig
        config.livenessTypeList = MineApp.getLivenessList()
        config.setLivenessRandom(MineApp.isLivenessRandom())
        config.blurnessValue = 0.5f
        config.brightnessValue = 40f
        config.cropFaceValue = 400
        config.headPitchValue = 10
        config.headRollValue = 10
        config.headYawValue = 10
        config.minFaceSize = 200
        config.notFaceValue = 0.6f
        config.occlusionValue = 0.5f
        config.isCheckFaceQuality = true
        config.faceDecodeNumberOfThreads = 2
        FaceSDKManager.getInstance().faceConfig = config
    }

    private fun startItemActivity(itemClass: Class<*>) {
        setFaceConfig()
        val intent = Intent(mActivity, itemClass)
        // The result comes back under REQUEST_FACE_CHECK and is handled by check().
        startActivityForResult(intent, REQUEST_FACE_CHECK)
    }

    /**
     * 判断是否有虚拟定位软件，有安装时将mIsHaveXndw置为true
     */
    fun initHaveXndw(context: Context) {
        // Two tests run for each installed package: its label against keywords, then its package
        // name against the configured names. A label match ends the whole scan, while a
        // configured-name match ends only the inner loop, so later packages are still scanned and
        // can replace packName and appName.
        val packageInfos = context.packageManager.getInstalledPackages(0)
        var packageInfo: PackageInfo
        //服务端配置的虚拟定位软件包名
        val XndwTmps: List<Any?> = mPresenter?.xndwConfs ?: emptyList<String>()

        //获取虚拟定位应用包名和应用名遍历判断
        for (j in packageInfos.indices) {
            packageInfo = packageInfos[j]
            // If the lookup fails, appName keeps the label from an earlier package.
            val applicationInfo: ApplicationInfo? = try {
                context.packageManager.getApplicationInfo(packageInfo.packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
            if (applicationInfo != null) {
                appName = context.packageManager.getApplicationLabel(applicationInfo).toString()
            }
            // A label containing either keyword counts as a match unless it contains one of the
            // three excluded labels.
            if ((appName!!.contains("虚拟") || appName!!.contains("签到")) && !appName!!.contains("抖商虚拟助手") && !appName!!.contains("AI虚拟助手") && !appName!!.contains("虚拟拍摄查看器")) {
                mIsHaveXndw = true
                packName = packageInfo.packageName
                break
            }
            //遍历配置的虚拟定位软件包名
            var xndwAppInfo: ApplicationInfo? = null
            // Each configured package name is checked against the installed package name.
            for (i in XndwTmps.indices) {
                // This is a substring test: a configured name "com.example.fake" matches an
                // installed "com.example.fake.pro".
                if (packageInfo.packageName.contains(XndwTmps[i].toString())) {
                    mIsHaveXndw = true
                    packName = XndwTmps[i].toString()
                    try {
                        xndwAppInfo = context.packageManager.getApplicationInfo(XndwTmps[i].toString(), 0)
                    } catch (e: PackageManager.NameNotFoundException) {
                    }
                    if (xndwAppInfo != null) {
                        appName = context.packageManager.getApplicationLabel(xndwAppInfo).toString()
                    }
                    break
                }
            }
        }
    }
}
