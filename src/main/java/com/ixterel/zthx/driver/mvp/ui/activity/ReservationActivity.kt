/*
 * Runs a driver's arrival booking screen. The driver picks a delivery or a pick-up form, fills in
 * companies, material, quantity and text fields, and attaches up to three photos from the camera
 * or the gallery. Each photo is compressed with Luban and kept as a Base64 string. On submit,
 * local checks run, an entry notice may need consent, and then the presenter's checkAndSubmitPlan
 * is called, which reads the form back through the view getters here. The shared field type
 * selects both the form those getters read and the photo slot a picture fills, so a form must be
 * chosen before any getter or photo callback runs.
 */
package com.ixterel.zthx.driver.mvp.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.view.ViewStub
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.FileProvider

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.model.LatLng
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jakewharton.rxbinding2.view.RxView
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.layout.QMUIRelativeLayout
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.ixterel.zthx.driver.R
import com.ixterel.zthx.driver.common.base.BaseActivity
import com.ixterel.zthx.driver.common.manager.ReservationManager
import com.ixterel.zthx.driver.common.manager.UserManager
import com.ixterel.zthx.driver.common.util.FileUtil
import com.ixterel.zthx.driver.common.util.SpUtil
import com.ixterel.zthx.driver.common.util.ToastUtil
import com.ixterel.zthx.driver.mvp.contract.ReservationContract
import com.ixterel.zthx.driver.mvp.model.ReservationModel
import com.ixterel.zthx.driver.mvp.model.entity.Constant
import com.ixterel.zthx.driver.mvp.model.entity.Data
import com.ixterel.zthx.driver.mvp.presenter.ReservationPresenter

import io.reactivex.functions.Consumer

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

import me.jessyan.retrofiturlmanager.RetrofitUrlManager

import org.greenrobot.eventbus.EventBus

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * 预约到场
 */
@RuntimePermissions
class ReservationActivity : BaseActivity<ReservationContract.IReservationView, ReservationPresenter>(), ReservationContract.IReservationView {

    /**
     * 获取相机拍照路径
     */
    private var imgPath: String? = null

    /**传递类型*/
    private var type: Int? = null

    /**磅单照片*/
    private var annexImg: String? = null

    /**附件照片1*/
    private var annexImg2: String? = null

    /**附件照片2*/
    private var annexImg3: String? = null

    /**
     * Request codes for the two pickers, plus the values of type. 1000, 1006 and 1007 are the
     * weighbill slot and the two attachment slots of the delivery form; 1001, 1004 and 1005 are
     * the same slots of the pick-up form. The family of a type value decides which form's fields
     * are read, and the slot decides where a photo goes.
     */
    companion object {
        /**相机请求码*/
        private const val REQUEST_CAMERA = 1002

        /**相册请求码*/
        private const val REQUEST_PHOTO = 1003

        /**
         * Weighbill slot of the delivery form, and also the type set by default when that form
         * opens.
         */
        const val TYPE_DELIVERY = 1000

        /**
         * Weighbill slot of the pick-up form, and that form's default type.
         */
        const val TYPE_PICK_UP = 1001

        /**
         * Attachment slots of the pick-up form; in compressPicture they fill annexImg2 and
         * annexImg3.
         */
        const val TYPE_PICK_UP2 = 1004

        const val TYPE_PICK_UP3 = 1005

        /**
         * Attachment slots of the delivery form, filling annexImg2 and annexImg3 just like the
         * pick-up ones.
         */
        const val TYPE_DELIVERY2 = 1006

        const val TYPE_DELIVERY3 = 1007
    }

    /**
     * Caller extras are ignored; all state comes from preferences, the user and reservation
     * managers, and the form itself.
     */
    override fun getBundleExtras(extras: Bundle?) {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_reservation
    }

    /**
     * Each creation gets a new ReservationModel behind its presenter.
     */
    override fun createPresenter(): ReservationPresenter {
        return ReservationPresenter(ReservationModel())
    }

    override fun initViewAndData() {

        findViewById<QMUITopBar>(R.id.top_bar).setTitle("预约到厂")
        // The back button only finishes the screen; nothing entered is kept.
        findViewById<QMUITopBar>(R.id.top_bar).addLeftBackImageButton().setOnClickListener { finish() }

        val llBasicInfo = findViewById<QMUILinearLayout>(R.id.ll_basic_info)
        llBasicInfo.setRadius(resources.getDimensionPixelSize(R.dimen.dp_5))

        findViewById<QMUIRoundButton>(R.id.btn_modify_user_info).setChangeAlphaWhenPress(true)
        findViewById<QMUIRoundButton>(R.id.btn_submit).setChangeAlphaWhenPress(true)


        // serverUrl also gates restoring remembered company and material choices in both form init
        // methods: with no saved URL, nothing is prefilled. When present, it is registered under
        // the domain name childURL so that Retrofit requests naming that domain are sent to it.
        serverUrl = SpUtil.get("childURL", "") as String?
        if (!serverUrl.isNullOrEmpty()) {
            RetrofitUrlManager.getInstance().putDomain("childURL", serverUrl)
        }
    }

    override fun initClick() {
        //到达状态初始化
        findViewById<QMUIRelativeLayout>(R.id.rl_delivery).setOnClickListener {
            //开启定位
            startLocation()
            // Starting location here gives the fix stored in savaPlanLatLng time to arrive before
            // submit.
            initDeliveryView()
        }
        //装货状态初始化
        findViewById<QMUIRelativeLayout>(R.id.rl_pick_up).setOnClickListener {
            //开启定位
            startLocation()
            initPickUpView()
        }
        findViewById<QMUIRoundButton>(R.id.btn_modify_user_info).setOnClickListener {
            val intent = Intent(getMActivity(), PersonalInfoActivity::class.java)
            // PersonalInfoActivity opens with flag 1. On return, onResume shows whatever user info
            // was saved there, and checkPlanLocal needs the carrier id, carrier name and plate
            // number to be set.
            intent.putExtra("flag", 1)
            startActivity(intent)
        }
        // 提交
        RxView.clicks(findViewById<QMUIRoundButton>(R.id.btn_submit)).throttleFirst(3, TimeUnit.SECONDS).subscribe(Consumer {
            // throttleFirst lets only the first tap of each 3 s window through: taps at 0 s, 1 s
            // and 3.5 s submit at 0 s and 3.5 s only. checkPlanLocal returns a Boolean?, so it is
            // compared with true.
            if (checkPlanLocal() == true) {
                showSampleCheck()
            }
        })

    }


    override fun onResume() {
        super.onResume()
        // Read on every resume, not only at creation, so edits made in PersonalInfoActivity appear
        // when the driver comes back; the user object is used without a null check.
        val bean = UserManager.getInstance().user
        findViewById<TextView>(R.id.tv_name).text = bean.dataName
        findViewById<TextView>(R.id.tv_carr).text = bean.carrName
        findViewById<TextView>(R.id.tv_idcard_number).text = bean.idNumber
        findViewById<TextView>(R.id.tv_phone).text = bean.mobile
        findViewById<TextView>(R.id.tv_plate_number).text = bean.plateNumber
    }

    private var serverUrl: String? = null
    internal var invCode: String? = null
    /**
     * Selections shared by both forms: deCompanyData is the sending or loading company,
     * reCompanyData the arrival company or customer, invData the material. They are internal, not
     * private, so other classes in the module can set them; checkPlanLocal requires all three.
     */
    internal var reCompanyData: Data? = null
    internal var deCompanyData: Data? = null
    internal var invData: Data? = null

    /**
     * 初始化发货布局
     */
    private fun initDeliveryView() {
        findViewById<LinearLayout>(R.id.ll_select).visibility = View.GONE
        //提交
        findViewById<QMUIRoundButton>(R.id.btn_submit).visibility = View.VISIBLE
        // A ViewStub can be inflated only once: afterwards it is gone from the layout and
        // findViewById returns null for it, so this method must not run a second time. ll_select
        // is hidden just before this.
        findViewById<ViewStub>(R.id.view_stub_delivery).inflate()
        //工具圆角
        val llDelivery = findViewById<QMUILinearLayout>(R.id.ll_delivery)
        llDelivery.setRadius(resources.getDimensionPixelSize(R.dimen.dp_5))
        //设置原发数量输入模式
        findViewById<EditText>(R.id.et_del_quantity).filters = arrayOf<InputFilter>(CashierInputFilter())

        // getReData is indexed as a list of at least three entries, in the order sending company,
        // arrival company, material.
        val nameData = ReservationManager.getInstance().getReData()
        if (nameData != null) {
            if (!serverUrl.isNullOrEmpty()) {
                this.deCompanyData = nameData[0]
                this.reCompanyData = nameData[1]
                this.invData = nameData[2]
                findViewById<TextView>(R.id.tv_del_re_company).text = reCompanyData?.name
                findViewById<TextView>(R.id.tv_del_de_company).text = deCompanyData?.name
                findViewById<TextView>(R.id.tv_del_inv_name).text = invData?.name
            }
        }

        //到达公司
        findViewById<TextView>(R.id.tv_del_re_company).setOnClickListener(DeliveryReCompanyClickListener(this))
        //发货公司
        findViewById<TextView>(R.id.tv_del_de_company).setOnClickListener(DeliveryDeCompanyClickListener(this))
        //物料名称
        findViewById<TextView>(R.id.tv_del_inv_name).setOnClickListener(DeliveryInvNameClickListener(this))
        //物料名称清空button
        findViewById<ImageView>(R.id.iv_del_inv_clear).setOnClickListener {
            // Clearing the material sets invData to null, so checkPlanLocal asks for it again
            // before submit.
            invData = null
            findViewById<TextView>(R.id.tv_del_inv_name).text = ""
        }
        //上传磅单照片
        findViewById<ImageView>(R.id.iv_del_upload_img).setOnClickListener {
            // type is set before the sheet opens because the camera or gallery result arrives
            // later. At that point compressPicture and setImg read type to pick this slot.
            type = TYPE_DELIVERY
            showSimpleBottomSheetList(
                    true, true, false,
                    null, 0, allowDragDismiss = false, withMark = false
            )
        }
        //附件照片1
        findViewById<ImageView>(R.id.iv_del_upload_img2).setOnClickListener {
            // Attachment slot 1 of the delivery form; its photo lands in annexImg2.
            type = TYPE_DELIVERY2
            showSimpleBottomSheetList(
                    true, true, false,
                    null, 0, allowDragDismiss = false, withMark = false
            )
        }
        //附件照片2
        findViewById<ImageView>(R.id.iv_del_upload_img3).setOnClickListener {
            // Attachment slot 2 of the delivery form; its photo lands in annexImg3.
            type = TYPE_DELIVERY3
            showSimpleBottomSheetList(
                    true, true, false,
                    null, 0, allowDragDismiss = false, withMark = false
            )
        }
        if (type == null) {
            // Defaults to the weighbill slot so the getters and checkPlanLocal see a delivery type
            // even if no photo is tapped; a type already set is left as it is.
            type = TYPE_DELIVERY
        }

    }

    /**
     * 初始化装货布局
     */
    private fun initPickUpView() {
        findViewById<LinearLayout>(R.id.ll_select).visibility = View.GONE
        //提交
        findViewById<QMUIRoundButton>(R.id.btn_submit).visibility = View.VISIBLE
        // Same single-inflate rule as the delivery stub.
        findViewById<ViewStub>(R.id.view_stub_pick_up).inflate()
        //工具圆角
        val llPickUp = findViewById<QMUILinearLayout>(R.id.ll_pick_up)
        llPickUp.setRadius(resources.getDimensionPixelSize(R.dimen.dp_5))
        //设置预装数量输入模式
        findViewById<EditText>(R.id.et_pic_quantity).filters = arrayOf<InputFilter>(CashierInputFilter())

        // getDeData is indexed in the same order as getReData: loading company at 0, customer at
        // 1, material at 2.
        val nameData = ReservationManager.getInstance().getDeData()
        if (nameData != null) {
            if (!serverUrl.isNullOrEmpty()) {
                this.deCompanyData = nameData[0]
                this.reCompanyData = nameData[1]
                this.invData = nameData[2]
                findViewById<TextView>(R.id.tv_pic_de_company).text = deCompanyData?.name
                findViewById<TextView>(R.id.tv_pic_re_company).text = reCompanyData?.name
                findViewById<TextView>(R.id.tv_pic_inv_name).text = invData?.name
            }
        }

        //装货公司
        findViewById<TextView>(R.id.tv_pic_de_company).setOnClickListener(PickUpDeCompanyClickListener(this))
        //客户
        findViewById<TextView>(R.id.tv_pic_re_company).setOnClickListener(PickUpReCompanyClickListener(this))
        //物料名称
        findViewById<TextView>(R.id.tv_pic_inv_name).setOnClickListener(PickUpInvNameClickListener(this))
        //物料名称清空button
        findViewById<ImageView>(R.id.iv_pic_inv_clear).setOnClickListener {
            invData = null
            findViewById<TextView>(R.id.tv_pic_inv_name).text = ""
        }
        //上传磅单照片
        findViewById<ImageView>(R.id.iv_pic_upload_img).setOnClickListener {
            // The three pick-up slots mirror the delivery ones and fill the same annexImg,
            // annexImg2 and annexImg3 fields.
            type = TYPE_PICK_UP
            showSimpleBottomSheetList(
                    true, true, false,
                    null, 0, allowDragDismiss = false, withMark = false
            )
        }
        //附件照片1
        findViewById<ImageView>(R.id.iv_pic_upload_img2).setOnClickListener {
            type = TYPE_PICK_UP2
            showSimpleBottomSheetList(
                    true, true, false,
                    null, 0, allowDragDismiss = false, withMark = false
            )
        }
        //附件照片2
        findViewById<ImageView>(R.id.iv_pic_upload_img3).setOnClickListener {
            type = TYPE_PICK_UP3
            showSimpleBottomSheetList(
                    true, true, false,
                    null, 0, allowDragDismiss = false, withMark = false
            )
        }

        if (type == null) {
            // Default for the pick-up form, set only when no type has been chosen yet.
            type = TYPE_PICK_UP
        }
    }

    /**
     * 按当前类型把图片显示到对应的控件上
     */
    private fun setImg(path: String) {
        // Shows the picture in the image view of the current slot, with the uploading icon as
        // placeholder while Glide loads. A null type matches no branch, and nothing is shown.
        when (type) {
            TYPE_DELIVERY -> Glide.with(getMActivity())
                    .applyDefaultRequestOptions(RequestOptions().placeholder(R.mipmap.ic_uploading))
                    .load(path).into(findViewById<ImageView>(R.id.iv_del_upload_img))

            TYPE_DELIVERY2 -> Glide.with(getMActivity())
                    .applyDefaultRequestOptions(RequestOptions().placeholder(R.mipmap.ic_uploading))
                    .load(path).into(findViewById<ImageView>(R.id.iv_del_upload_img2))

            TYPE_DELIVERY3 -> Glide.with(getMActivity())
                    .applyDefaultRequestOptions(RequestOptions().placeholder(R.mipmap.ic_uploading))
                    .load(path).into(findViewById<ImageView>(R.id.iv_del_upload_img3))

            TYPE_PICK_UP -> Glide.with(getMActivity())
                    .applyDefaultRequestOptions(RequestOptions().placeholder(R.mipmap.ic_uploading))
                    .load(path).into(findViewById<ImageView>(R.id.iv_pic_upload_img))

            TYPE_PICK_UP2 -> Glide.with(getMActivity())
                    .applyDefaultRequestOptions(RequestOptions().placeholder(R.mipmap.ic_uploading))
                    .load(path).into(findViewById<ImageView>(R.id.iv_pic_upload_img2))

            TYPE_PICK_UP3 -> Glide.with(getMActivity())
                    .applyDefaultRequestOptions(RequestOptions().placeholder(R.mipmap.ic_uploading))
                    .load(path).into(findViewById<ImageView>(R.id.iv_pic_upload_img3))
        }
    }

    /**
     * 调用相机和相册
     *
     * @param gravityCenter   是否居中
     * @param addCancelBtn    是否添加取消按钮
     * @param withIcon        是否携带icon
     * @param title           标题
     * @param itemCount       条目数
     * @param allowDragDismiss 是否可以拖拽
     * @param withMark         是否携带点击标志
     */
    private fun showSimpleBottomSheetList(gravityCenter: Boolean,
                                          addCancelBtn: Boolean,
                                          withIcon: Boolean,
                                          title: String?,
                                          itemCount: Int,
                                          allowDragDismiss: Boolean,
                                          withMark: Boolean) {
        // The positions reported to the click listener follow the addItem order below: 0 is the
        // camera, 1 the gallery.
        val builder = QMUIBottomSheet.BottomListSheetBuilder(getMActivity())
        builder.setGravityCenter(gravityCenter)
                .setSkinManager(QMUISkinManager.defaultInstance(getMActivity()))
                .setTitle(title).setAddCancelBtn(addCancelBtn).setAllowDrag(allowDragDismiss)
                .setNeedRightMark(withMark)
                .setOnSheetItemClickListener { sheet: QMUIBottomSheet, _: View?, position: Int, _: String? ->
                    sheet.dismiss()
                    // The sheet is dismissed before the permission flow starts; any position other
                    // than 0 or 1 does nothing.
                    when (position) {
                        0 -> {//相机
                            // startCameraWithPermissionCheck comes from PermissionsDispatcher for
                            // the @NeedsPermission method. It asks for the camera permission if
                            // needed and calls startCamera once it is granted; otherwise the
                            // denied or never-ask handlers run.
                            startCameraWithPermissionCheck()

                        }
                        1 -> {//相册
                            startPhotoWithPermissionCheck()
                        }
                        else -> {
                        }
                    }
                }
        // Every call in this activity passes withMark false, so no checked index is set.
        if (withMark) {
            builder.setCheckedIndex(40)
        }
        builder.addItem("拍摄")
        builder.addItem("从手机相册选择")
        builder.build().show()
    }

    /**
     * 存储权限提示dialog
     */
    @OnShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    fun showRationaleForPermiss(request: PermissionRequest) {
        // No explanation is shown; the storage request goes ahead at once.
        request.proceed()
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    fun startPhoto() {
        // The gallery's answer arrives in onActivityResult under REQUEST_PHOTO as a content URI.
        val pickerIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        pickerIntent.type = "image/*"
        startActivityForResult(pickerIntent, REQUEST_PHOTO)
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    fun onWriteDenied() {
        // Denying storage only shows a toast. Unlike the location handlers, no flag is set, so the
        // gallery can be tried again.
        ToastUtil.showShortOnFailImg("未授权权限，部分功能不能使用")
    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    fun onWriteNeverAskAgain() {
        ToastUtil.showShortOnFailImg("未授权权限，部分功能不能使用")
    }

    /**
     * 调用相机
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    fun startCamera() {
        // Builds a new file name from the current time in milliseconds, in the FileUtil.addPound
        // folder under the external files directory. The camera app writes the photo there, and
        // onActivityResult later compresses that same path.
        imgPath = FileUtil.getExternalFilesDir() + "/" + FileUtil.addPound + "/" + System.currentTimeMillis() + ".jpg"
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE) //打开照相机的Intent
        // From Android N on, a file URI handed to another app is refused for apps targeting it.
        // The camera therefore gets a FileProvider content URI under Constant.AUTHORITY, which
        // must match the provider declared for the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getMActivity(), Constant.AUTHORITY, File(imgPath!!)))
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(imgPath!!)))
        }
        startActivityForResult(intent, REQUEST_CAMERA) //跳转界面传回拍照所得数据
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    fun onCameraDenied() {
        // Denying the camera only shows a toast.
        ToastUtil.showShortOnFailImg("未授权权限，部分功能不能使用")
    }


    @OnNeverAskAgain(Manifest.permission.CAMERA)
    fun onCameraNeverAskAgain() {
        ToastUtil.showShortOnFailImg("未授权权限，部分功能不能使用")
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Results must be handed on to PermissionsDispatcher's helper below; without it, the
        // annotated granted, denied and never-ask methods are never called.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        //将逻辑处理交给PermissionsDispatcher
        onRequestPermissionsResult(requestCode, grantResults)
    }

    // The camera may outlive this activity: the photo's path comes back with it.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only imgPath is stored. It is read back in onRestoreInstanceState, which runs before
        // onActivityResult when the activity is recreated.
        outState.putString("imgPath", imgPath)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        imgPath = savedInstanceState.getString("imgPath")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks are ignored, so a slot keeps its previous picture and Base64 string.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CAMERA -> {
                    // imgPath was set by startCamera or restored from the saved state.
                    compressPicture(imgPath!!)
                }
                REQUEST_PHOTO -> {
                    // The picker returns a content URI, so the image is decoded and written to a
                    // local jpg in the same folder as camera shots. Luban then receives a file
                    // path, just as it does for the camera.
                    val selectedImage = data!!.data
                    val fis = contentResolver.openInputStream(selectedImage!!)
                    // use closes the stream after decoding, also when decoding throws.
                    val bitmap = fis.use { BitmapFactory.decodeStream(it) }

                    val path = FileUtil.getExternalFilesDir() + "/" + FileUtil.addPound + "/" + System.currentTimeMillis() + ".jpg"
                    FileUtil.saveBitmap(bitmap, path)
                    compressPicture(path)
                }
            }
        }
    }

    
    
    /**
     * 压缩图片
     */
    private fun compressPicture(mPath: String) {
        // Compression runs asynchronously, and its results come back in the listener below.
        // PictureCompressionPredicate is passed as Luban's filter, which decides per path whether
        // to compress.
        Luban.with(getMActivity()).load(mPath) //传入图片文件
                .filter(PictureCompressionPredicate()) //压缩条件
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {}
                    override fun onSuccess(index: Int, file: File) {
                        // type is read when compression finishes, not when it started, so it must
                        // still name the slot the photo was taken for. The picture is shown first,
                        // and then its Base64 replaces any earlier value for that slot.
                        setImg(file.absolutePath)
                        if (type == TYPE_DELIVERY) {
                            annexImg = imgToBase64(file.absolutePath)
                        }
                        if (type == TYPE_DELIVERY2) {
                            annexImg2 = imgToBase64(file.absolutePath)
                        }
                        if (type == TYPE_DELIVERY3) {
                            annexImg3 = imgToBase64(file.absolutePath)
                        }
                        if (type == TYPE_PICK_UP) {
                            annexImg = imgToBase64(file.absolutePath)
                        }
                        if (type == TYPE_PICK_UP2) {
                            annexImg2 = imgToBase64(file.absolutePath)
                        }
                        if (type == TYPE_PICK_UP3) {
                            annexImg3 = imgToBase64(file.absolutePath)
                        }
                    }

                    override fun onError(index: Int, e: Throwable?) {
                        // On failure only the message is shown; the slot's previous Base64 value
                        // stays.
                        ToastUtil.showShortOnFailImg(e?.message)
                    }
                }).launch()
    }

    /**
     * imgToBase64
     *
     * @param img 压缩后获得的file,转化成base64
     */
    fun imgToBase64(img: String): String? {
        // An empty path gives null, and any read error is printed and also gives null. For the
        // weighbill slot, a null counts as no photo in checkPlanLocal.
        if (TextUtils.isEmpty(img)) {
            return null
        }

        var inputStream: InputStream? = null
        var data: ByteArray? = null
        try {
            inputStream = FileInputStream(img)
            // The buffer is sized by available(), which for a local file is its remaining length.
            // Every 3 bytes become 4 Base64 characters, and DEFAULT also adds line breaks: a
            // 3000-byte file yields 4000 characters plus breaks.
            data = ByteArray(inputStream.available())
            inputStream.read(data)
            return Base64.encodeToString(data, Base64.DEFAULT)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The stream is closed in finally, whether encoding returned or threw.
            if (inputStream != null) {
                try {
                    inputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }
        return null
    }

    /**
     * 输入金额时的过滤器类
     */
    class CashierInputFilter : InputFilter {
        /**
         * MAX_VALUE caps the number, POINTER_LENGTH is compared with the distance from the point
         * to the cursor, and ZERO is the one text after which only a point may follow.
         */
        private var mPattern: Pattern
        private val MAX_VALUE = 1000
        private val POINTER_LENGTH = 3
        private val POINTER = "."
        private val ZERO = "0"

        //限制输入条件 只能输入数字和小数点
        init {
            // The pattern must match the whole inserted text, so a pasted chunk containing any
            // other character is refused as a whole.
            mPattern = Pattern.compile("([0-9]|\\.)*")
        }

        /**
         * Returns the text that replaces the inserted source: an empty string refuses it. On
         * acceptance it returns dest's replaced range followed by source, which for plain typing
         * is just source, since dstart equals dend.
         */
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
            // 删除等特殊字符，直接返回
            val sourceText = source.toString()
            val destText = dest.toString()
            // Deletions arrive with an empty source, and returning an empty replacement lets them
            // happen.
            if (TextUtils.isEmpty(sourceText)) {
                return ""
            }
            val matcher = mPattern.matcher(source)
            //已经输入小数点的情况下，只能输入数字
            if (destText.contains(POINTER)) {
                if (!matcher.matches()) {
                    return ""
                } else {
                    // A second point is refused here only when typed alone; a pasted chunk holding
                    // a point falls through to the number check at the end.
                    if (POINTER == source.toString()) { //只能输入一个小数点
                        return ""
                    }
                    // 验证小数位精度是否正确
                    val index = destText.indexOf(POINTER)
                    // Counts from the point to the cursor. With dest 12.34 and the cursor at the
                    // end, 5 - 2 = 3 is allowed and gives 12.345; with dest 12.345 the count is 4
                    // and the input is refused. Typing left of the point gives a negative count
                    // and passes.
                    val length = dend - index
                    if (length > POINTER_LENGTH) {
                        return dest.subSequence(dstart, dend)
                    }

                }
            } else {
                if (!matcher.matches()) {
                    return ""
                } else {
                    // An empty field plus a point is refused, so an amount never starts with a
                    // point.
                    if (POINTER == source.toString() && TextUtils.isEmpty(destText)) { //第一个不能输入小数点
                        return ""
                    }
                    // After a lone 0, only a point may follow: 0 then 5 is refused, while 0 then a
                    // point gives the text "0.".
                    if (POINTER != source.toString() && ZERO == destText) { //第二个必须是小数点
                        return ""
                    }
                }
            }

            // 验证输入金额的大小是否正确
            val deTotal = destText + sourceText
            // Pasted text may hold more than one point: text that is no number is refused.
            val format = deTotal.toDoubleOrNull() ?: return ""
            // Source is appended to the end of dest whatever the cursor position. 999 plus 1 gives
            // 9991, above 1000, and is refused; 100 plus 0 gives exactly 1000 and passes, as does
            // 1000 plus a point; 1000. plus 1 gives 1000.1 and is refused.
            return if (format > MAX_VALUE) {
                dest.subSequence(dstart, dend)
            } else dest.subSequence(dstart, dend).toString() + source
        }
    }

    /**
     * Returns the id of the arrival company for the delivery form and of the loading company for
     * the pick-up form; with no type it returns null.
     */
    override fun getDaoDaUrl(): String? {
        return when (type) {
            TYPE_DELIVERY, TYPE_DELIVERY2, TYPE_DELIVERY3 ->
                reCompanyData?.id

            TYPE_PICK_UP, TYPE_PICK_UP2, TYPE_PICK_UP3 ->
                deCompanyData?.id

            else -> null
        }
    }

    override fun getDeCompanyData(): Data? {
        return deCompanyData
    }

    override fun getReCompanyData(): Data? {
        return reCompanyData
    }

    override fun getInvData(): Data? {
        return invData
    }

    /**
     * Each form getter reads the EditText of the form named by type's family. That form's stub
     * must already be inflated, which holds because only code set up in that form's init method
     * assigns a type of its family. A null type gives null.
     */
    override fun getQuantity(): String? {
        var result = when (type) {
            TYPE_DELIVERY -> findViewById<EditText>(R.id.et_del_quantity).text.toString()

            TYPE_DELIVERY2 -> findViewById<EditText>(R.id.et_del_quantity).text.toString()

            TYPE_DELIVERY3 -> findViewById<EditText>(R.id.et_del_quantity).text.toString()

            TYPE_PICK_UP -> findViewById<EditText>(R.id.et_pic_quantity).text.toString()

            TYPE_PICK_UP2 -> findViewById<EditText>(R.id.et_pic_quantity).text.toString()

            TYPE_PICK_UP3 -> findViewById<EditText>(R.id.et_pic_quantity).text.toString()

            else -> null
        }

        // Unlike the other text getters, which may return an empty string, an empty quantity
        // becomes null; checkPlanLocal treats both cases alike.
        if (result.isNullOrEmpty()) {
            result = null
        }

        return result
    }

    override fun getRemark(): String? {
        return when (type) {
            TYPE_DELIVERY -> findViewById<EditText>(R.id.et_del_remark).text.toString()

            TYPE_DELIVERY2 -> findViewById<EditText>(R.id.et_del_remark).text.toString()

            TYPE_DELIVERY3 -> findViewById<EditText>(R.id.et_del_remark).text.toString()

            TYPE_PICK_UP -> findViewById<EditText>(R.id.et_pic_remark).text.toString()

            TYPE_PICK_UP2 -> findViewById<EditText>(R.id.et_pic_remark).text.toString()

            TYPE_PICK_UP3 -> findViewById<EditText>(R.id.et_pic_remark).text.toString()

            else -> null
        }
    }

    /**
     * Same type switch as getRemark, reading the second remark field of the chosen form.
     */
    override fun getRemark2(): String? {
        return when (type) {
            TYPE_DELIVERY -> findViewById<EditText>(R.id.et_del_remark2).text.toString()

            TYPE_DELIVERY2 -> findViewById<EditText>(R.id.et_del_remark2).text.toString()

            TYPE_DELIVERY3 -> findViewById<EditText>(R.id.et_del_remark2).text.toString()

            TYPE_PICK_UP -> findViewById<EditText>(R.id.et_pic_remark2).text.toString()

            TYPE_PICK_UP2 -> findViewById<EditText>(R.id.et_pic_remark2).text.toString()

            TYPE_PICK_UP3 -> findViewById<EditText>(R.id.et_pic_remark2).text.toString()

            else -> null
        }
    }

    override fun getOreSpot(): String? {
        return when (type) {
            TYPE_DELIVERY -> findViewById<EditText>(R.id.et_del_ore_spot).text.toString()

            TYPE_DELIVERY2 -> findViewById<EditText>(R.id.et_del_ore_spot).text.toString()

            TYPE_DELIVERY3 -> findViewById<EditText>(R.id.et_del_ore_spot).text.toString()

            TYPE_PICK_UP -> findViewById<EditText>(R.id.et_pic_ore_spot).text.toString()

            TYPE_PICK_UP2 -> findViewById<EditText>(R.id.et_pic_ore_spot).text.toString()

            TYPE_PICK_UP3 -> findViewById<EditText>(R.id.et_pic_ore_spot).text.toString()

            else -> null
        }
    }

    override fun getPackagesNum(): String? {
        return when (type) {
            TYPE_DELIVERY -> findViewById<EditText>(R.id.et_del_packagesNum).text.toString()

            TYPE_DELIVERY2 -> findViewById<EditText>(R.id.et_del_packagesNum).text.toString()

            TYPE_DELIVERY3 -> findViewById<EditText>(R.id.et_del_packagesNum).text.toString()

            TYPE_PICK_UP -> findViewById<EditText>(R.id.et_pic_packagesNum).text.toString()

            TYPE_PICK_UP2 -> findViewById<EditText>(R.id.et_pic_packagesNum).text.toString()

            TYPE_PICK_UP3 -> findViewById<EditText>(R.id.et_pic_packagesNum).text.toString()

            else -> null
        }
    }

    override fun getTrainNo(): String? {
        return when (type) {
            TYPE_DELIVERY -> findViewById<EditText>(R.id.et_del_trainNo).text.toString()

            TYPE_DELIVERY2 -> findViewById<EditText>(R.id.et_del_trainNo).text.toString()

            TYPE_DELIVERY3 -> findViewById<EditText>(R.id.et_del_trainNo).text.toString()

            TYPE_PICK_UP -> findViewById<EditText>(R.id.et_pic_trainNo).text.toString()

            TYPE_PICK_UP2 -> findViewById<EditText>(R.id.et_pic_trainNo).text.toString()

            TYPE_PICK_UP3 -> findViewById<EditText>(R.id.et_pic_trainNo).text.toString()

            else -> null
        }
    }

    /**
     * Weighbill Base64 from compressPicture; null until a photo for the first slot of either form
     * has been compressed.
     */
    override fun getAnnexImg(): String? {
        return annexImg
    }

    override fun getAnnexImg2(): String? {
        return annexImg2
    }

    override fun getAnnexImg3(): String? {
        return annexImg3
    }

    override fun getType(): Int? {
        return type
    }

    override fun startMainActivity() {
        // The addPlan string is posted on the default EventBus before MainActivity opens, so
        // subscribers registered now receive it; finish then removes this screen.
        EventBus.getDefault().post("addPlan")
        startActivity(Intent(getMActivity(), MainActivity::class.java))
        finish()
    }

    /**
     * Last fix from continuous location. It is null until the first fix after a form is chosen,
     * and each new fix replaces it.
     */
    private var savaPlanLatLng: LatLng? = null

    override fun getSavaPlanLatLng(): LatLng? {
        return savaPlanLatLng
    }

    private fun showSampleCheck() {
        // The entry notice is required when the arrival company's pkOrg is 3710, 3070, 3050 or
        // 3140, or the sending company's pkOrg is 3070, 3050 or 3140; 3710 is checked on the
        // arrival side only. Companies are read back through the presenter's view.
        if ("3710" == getMPresenter()?.getView()?.getReCompanyData()?.pkOrg
                || "3070" == getMPresenter()?.getView()?.getReCompanyData()?.pkOrg
                || "3070" == getMPresenter()?.getView()?.getDeCompanyData()?.pkOrg
                || "3050" == getMPresenter()?.getView()?.getReCompanyData()?.pkOrg
                || "3050" == getMPresenter()?.getView()?.getDeCompanyData()?.pkOrg
                || "3140" == getMPresenter()?.getView()?.getReCompanyData()?.pkOrg
                || "3140" == getMPresenter()?.getView()?.getDeCompanyData()?.pkOrg) {
            val user = UserManager.getInstance().user
            // The message is the user's inDoorMsg. 不同意 only closes the dialog; 同意 submits and then
            // closes it.
            QMUIDialog.MessageDialogBuilder(getMActivity()).setTitle("入厂须知").setMessage(user.inDoorMsg)
                    .addAction("不同意") { dialog, _ ->
                        dialog.dismiss()
                    }
                    .addAction("同意") { dialog, _ ->
                        getMPresenter()?.checkAndSubmitPlan()
                        dialog.dismiss()
                    }.show()
        } else {
            // Other companies submit without a dialog; with no presenter, nothing happens.
            getMPresenter()?.checkAndSubmitPlan()
        }
    }


    /**
     * 本地检验
     */
    fun checkPlanLocal(): Boolean? {
        //查看入厂通知
        getMPresenter()?.getOrgInDoorMsg()
        // The in-door message request above is sent before any check, so it goes out even when
        // validation then fails. Personal info is checked first: a missing carrier id, carrier
        // name or plate number stops here.
        val bean = UserManager.getInstance().user
        if (bean.carrId.isNullOrEmpty() || bean.carrName.isNullOrEmpty() || bean.plateNumber.isNullOrEmpty()) {
            ToastUtil.showShortOnFailImg("请先维护个人信息")
            return false
        }
        // Checks run in order, and the first missing item shows its toast and returns false. The
        // delivery form also needs the weighbill photo in annexImg; the pick-up form below does
        // not.
        if (getMPresenter()?.getView()?.getType() in listOf(TYPE_DELIVERY, TYPE_DELIVERY2, TYPE_DELIVERY3)) {
            val reCompanyData = getMPresenter()?.getView()?.getReCompanyData()
            if (reCompanyData == null) {
                ToastUtil.showShortOnFailImg("请选择到达公司")
                return false
            }
            val deCompanyData = getMPresenter()?.getView()?.getDeCompanyData()
            if (deCompanyData == null) {
                ToastUtil.showShortOnFailImg("请选择发供应商")
                return false
            }
            val invData = getMPresenter()?.getView()?.getInvData()
            if (invData == null) {
                ToastUtil.showShortOnFailImg("请选择物料名称")
                return false
            }
            val quantity = getMPresenter()?.getView()?.getQuantity()
            if (quantity.isNullOrEmpty()) {
                ToastUtil.showShortOnFailImg("请输入原发数量")
                return false
            }
            val annexImg = getMPresenter()?.getView()?.getAnnexImg()
            if (annexImg.isNullOrEmpty()) {
                ToastUtil.showShortOnFailImg("请上传磅单照片")
                return false
            }
        }
        // A null type matches neither block, so only the user info is checked and true is
        // returned.
        if (getMPresenter()?.getView()?.getType() in listOf(TYPE_PICK_UP, TYPE_PICK_UP2, TYPE_PICK_UP3)) {
            val deCompanyData = getMPresenter()?.getView()?.getDeCompanyData()
            if (deCompanyData == null) {
                ToastUtil.showShortOnFailImg("请选择到达公司")
                return false
            }
            val reCompanyData = getMPresenter()?.getView()?.getReCompanyData()
            if (reCompanyData == null) {
                ToastUtil.showShortOnFailImg("请选择客户")
                return false
            }
            val invData = getMPresenter()?.getView()?.getInvData()
            if (invData == null) {
                ToastUtil.showShortOnFailImg("请选择物料名称")
                return false
            }
            val quantity = getMPresenter()?.getView()?.getQuantity()
            if (quantity.isNullOrEmpty()) {
                ToastUtil.showShortOnFailImg("请输入预装数量")
                return false
            }
        }
        return true
    }

    /**
     * 定位权限是否可用
     */
    private var checkPromiss: Boolean? = true

    /**
     * checkPromiss starts true and becomes false only in the two location denial handlers; after
     * that, every call only shows a toast. With GPS off, nothing starts either.
     */
    fun startLocation() {
        if (checkPromiss == false) {
            ToastUtil.showLongOnFailImg("定位权限未打开")
            return
        }
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        //        判断GPS模块是否开启
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            ToastUtil.showLongOnFailImg("GPS未打开")
            return
        }
        // Privacy display and agreement are reported to the AMap SDK before its location is
        // started. The project's LocationManager is written with its full package because
        // android.location.LocationManager is imported under the same name. Each call of
        // startLocation starts location again, and each fix overwrites savaPlanLatLng.
        MapsInitializer.updatePrivacyShow(getMActivity(), true, true)
        MapsInitializer.updatePrivacyAgree(getMActivity(), true)
        // 开始定位
        com.ixterel.zthx.driver.common.manager.LocationManager.startContinuousLocation(AMapLocationListener { amapLocation: AMapLocation ->
            savaPlanLatLng = LatLng(amapLocation.latitude, amapLocation.longitude)
        })
    }

    @OnPermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION)
    fun onFineLocationDenied() {
        ToastUtil.showShortOnFailImg("未授权权限，部分功能不能使用")
        // From here on, startLocation refuses with a toast for the rest of this activity's life,
        // since checkPromiss is never set back to true.
        checkPromiss = false
    }

    @OnNeverAskAgain(Manifest.permission.ACCESS_FINE_LOCATION)
    fun onFineLocationNeverAskAgain() {
        ToastUtil.showShortOnFailImg("未授权权限，部分功能不能使用")
        checkPromiss = false
    }

}
