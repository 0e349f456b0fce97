/*
 * Lets a driver review and edit their personal and vehicle details, then submit them through the
 * presenter. initViewAndData fills the form from the cached user in UserManager and applies
 * defaults where values are empty. initClick wires up the bottom-sheet pickers, a date picker, two
 * collapsible sections and a throttled submit button; the presenter then reads every value back
 * through the view getters. Photos for two documents come from the camera or the gallery, are
 * compressed with Luban, shown with Glide and kept as Base64 strings for the getters. The field
 * type records which photo slot is being filled; it must be set before the source sheet opens
 * because the compression callback reads it.
 */
package com.ixterel.zthx.driver.mvp.ui.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Base64
import android.view.KeyEvent
import android.view.View
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jakewharton.rxbinding2.view.RxView
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.ixterel.zthx.driver.R
import com.ixterel.zthx.driver.common.base.BaseActivity
import com.ixterel.zthx.driver.common.manager.UserManager
import com.ixterel.zthx.driver.common.util.FileUtil
import com.ixterel.zthx.driver.common.util.ToastUtil
import com.ixterel.zthx.driver.mvp.contract.PersonalInfoContract
import com.ixterel.zthx.driver.mvp.model.PersonalInfoModel
import com.ixterel.zthx.driver.mvp.model.entity.Constant
import com.ixterel.zthx.driver.mvp.model.entity.Data
import com.ixterel.zthx.driver.mvp.presenter.PersonalInfoPresenter
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_personal_info.*
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

@RuntimePermissions
class PersonalInfoActivity :
    BaseActivity<PersonalInfoContract.IPersonalInfoView, PersonalInfoPresenter>(),
    PersonalInfoContract.IPersonalInfoView {
    /**
     * The chosen carrier, returned as-is by getCarrData; initViewAndData creates it only when both
     * carrId and carrName are cached.
     */
    var data: Data? = null
    /**
     * Code and display text are held apart: this code goes to the presenter, while btn_axes_number
     * shows the matching name.
     */
    private var selectedAxesCode: String? = null//  选中轴数的code
    /**
     * Parallel to axesNameList by index, so entry i of one always pairs with entry i of the other;
     * for example "6*2" pairs with "6轴*2驱".
     */
    private var axesCodeList: MutableList<String>? = null//  选中轴数的code集合
    private var axesNameList: MutableList<String>? = null//  选中轴数code的name集合
    /**
     * Starts null even when bt_emission_standard shows a saved standard; only a pick in the sheet
     * or the fuel choice "电" sets it.
     */
    private var selectedemissionStandardCode: String? = null//  选中排放标准的code
    private var emissionStandardCodeList: MutableList<String>? = null//  选中排放标准的code集合
    private var emissionStandardNameList: MutableList<String>? = null//  选中排放标准name的name集合
    /**
     * These picker lists stay null until their button is first tapped; they are then built once
     * and reused.
     */
    private var veheColorList: MutableList<String>? = null  // 车牌颜色集合
    private var fuelTypeList: MutableList<String>? = null  // 燃料类型集合
    private var useNatureList: MutableList<String>? = null  // 使用性质集合
    private var unloadingModeList: MutableList<String>? = null  // 卸车方式集合
    /**
     * Read from the "flag" extra, and -1 when the extra is missing; only the value 1 stops
     * startMainActivity from launching MainActivity.
     */
    private var flag: Int? = null
    /**
     * Target file for the camera, read again in onActivityResult and kept across recreation by
     * onSaveInstanceState.
     */
    private var imgPath: String? = null    //   拍照完成后得到的路径
    /**
     * Base64 of the compressed photo; stays null until a new photo is compressed in this session,
     * even if the cached user already has one.
     */
    private var vehicleLicenceAnnex//  行驶证照片
            : String? = null
    private var veheBillAnnex//  运营证照片
            : String? = null
    /**
     * Set by the photo click handlers, then read by compressPicture and setImg to pick the field
     * and the ImageView to fill.
     */
    private var type: Int? = null   //  VEHICLE_LICENCE_ANNEX 或 VEHE_BILL_ANNEX
    private val themeResId = AlertDialog.THEME_HOLO_LIGHT
    /**
     * Replaced with a fresh instance each time the date picker opens.
     */
    private var calendar: Calendar =
        Calendar.getInstance(Locale.CHINA)


    /**
     * A null bundle leaves flag null, and startMainActivity treats null the same as -1.
     */
    override fun getBundleExtras(extras: Bundle?) {
        flag = extras?.getInt("flag", -1)
    }

    /**
     * Puts the cached user's values into the views. For an empty axle code it falls back to
     * "12"/"12轴" and also writes that back into the cached user object.
     */
    override fun initViewAndData() {
        top_bar.setTitle("个人信息")
        // startMainActivity already calls finish, so the extra finish() here runs on an activity
        // that is already finishing.
        top_bar.addLeftBackImageButton().setOnClickListener {
            startMainActivity()
            finish()
        }
        btn_update.setChangeAlphaWhenPress(true);
        val user = UserManager.getInstance()
            .user
        et_name.setText(user.dataName)
        tv_phone.text = user.mobile
        tv_idcard_number.text = user.idNumber
        et_plate_number.setText(user.plateNumber)
        // Default axle count; selectedAxesCode is set as well, so getAxesCode is never null after
        // this point.
        if (user.alexsCode.isNullOrEmpty()) {
            selectedAxesCode = "12"
            btn_axes_number.text = "12轴"
            user.alexsCode = selectedAxesCode
            user.alexsNumber = "12轴"
        } else {
            selectedAxesCode = user.alexsCode
            btn_axes_number.text = user.alexsNumber
        }
        // A carrier is restored only when both its id and its name are present; otherwise data
        // stays null.
        if (!user.carrId.isNullOrEmpty() && !user.carrName.isNullOrEmpty()) {
            data = Data()
            data?.id = user.carrId
            data?.name = user.carrName
            btn_carr_name.text = user.carrName
        }

        engine_no.setText(user.engineNo)
        vehe_brand_model.setText(user.veheBrandModel)
        bt_emission_standard.text = user.emissionStandard
        plate_code.setText(user.plateCode)
        vehicle_licence_disc_reg.text = user.vehicleLicenceDiscReg
        trailer_number.setText(user.trailerNumber)
        main_carriage_length.setText(user.mainCarriageLength)
        carriage_width.setText(user.carriageWidth)
        carriage_height.setText(user.carriageHeight)
        carriage_chassis_height.setText(user.carriageChassisHeight)
        total_length.setText(user.totalLength)
        lj_num.setText(user.ljNum)
        lj1.setText(user.lj1)
        lj2.setText(user.lj2)
        lj3.setText(user.lj3)
        lj4.setText(user.lj4)
        lj5.setText(user.lj5)
        lj6.setText(user.lj6)
        // Asks the presenter for the entry notice; showSampleCheck later reads user.inDoorMsg from
        // the cached user.
        mPresenter?.getOrgInDoorMsg()
        vehe_color.text = user.veheColor
        fuel_type.text = user.fuelType
        use_nature.text = user.useNature
        bt_unloading_mode.text = user.unloadingMode

        // Overrides the text set just above with the default "货运", which is also the first entry
        // of useNatureList.
        if (user.useNature.isNullOrEmpty()) {
            use_nature.text = "货运"
        } else {
            use_nature.text = user.useNature

        }
        // An empty vehicle type falls back to a fixed default.
        if (user.veheType2.isNullOrEmpty()) {
            vehe_type2.setText("重型半挂牵引车")
        } else {
            vehe_type2.setText(user.veheType2)

        }

        // Shows whatever the cached user holds for each document photo, with ic_uploading as the
        // placeholder; this does not fill vehicleLicenceAnnex or veheBillAnnex.
        Glide.with(mActivity)
            .applyDefaultRequestOptions(
                RequestOptions().placeholder(
                    R.mipmap.ic_uploading
                )
            )
            .load(user.vehicleLicenceAnnex)
            .into(this.vehicle_licence_annex)

        Glide.with(mActivity)
            .applyDefaultRequestOptions(
                RequestOptions().placeholder(
                    R.mipmap.ic_uploading
                )
            )
            .load(user.veheBillAnnex)
            .into(this.vehe_bill_annex)
    }

    /**
     * Each picker builds its list before showing it, because the show methods dereference the
     * lists with !!.
     */
    override fun initClick() {
        btn_axes_number.setOnClickListener {
            if (axesCodeList == null) {
                initAxesData()
            }
            showSimpleBottomSheetList()
        }
        bt_emission_standard.setOnClickListener {
            if (emissionStandardCodeList == null) {
                initEmissionStandard()
            }
            showSimpleBottomSheetList2()
        }
        vehicle_licence_disc_reg.setOnClickListener {
            if (emissionStandardCodeList == null) {
                initEmissionStandard()
            }
            showDatePickerDialog(this)
        }
        btn_carr_name.setOnClickListener(CarrNameClickListener(this))
        vehe_color.setOnClickListener {
            if (veheColorList == null) {
                initVeheColor()
            }
            showVeheColorList()
        }
        fuel_type.setOnClickListener {
            if (fuelTypeList == null) {
                initFuelType()
            }
            showFuelTypeList()
        }
        use_nature.setOnClickListener {
            if (useNatureList == null) {
                initUseNature()
            }
            showUseNatureList()
        }
        bt_unloading_mode.setOnClickListener {
            if (unloadingModeList == null) {
                initUnloadingMode()
            }
            showUnloadingModeList()
        }

        // The slot must be recorded before the source sheet opens, since the result arrives
        // asynchronously in compressPicture.
        vehicle_licence_annex.setOnClickListener {
            type = VEHICLE_LICENCE_ANNEX
            showSimpleBottomSheetList(
                true,
                true,
                false,
                null,
                0,
                false,
                false
            )
        }
        vehe_bill_annex.setOnClickListener {
            type = VEHE_BILL_ANNEX
            showSimpleBottomSheetList(
                true,
                true,
                false,
                null,
                0,
                false,
                false
            )
        }
        // INVISIBLE counts as hidden here, so one tap always reaches VISIBLE, and the next tap
        // collapses the section to GONE.
        ll_trailer_info_main.setOnClickListener {
            val visibility = ll_trailer_info.visibility

            if (visibility == View.GONE || visibility == View.INVISIBLE) {
                ll_trailer_info.visibility = View.VISIBLE
            } else {
                ll_trailer_info.visibility = View.GONE
            }
        }
        ll_plate_info_main.setOnClickListener {
            val visibility = ll_plate_info.visibility

            if (visibility == View.GONE || visibility == View.INVISIBLE) {
                ll_plate_info.visibility = View.VISIBLE
            } else {
                ll_plate_info.visibility = View.GONE
            }
        }

        // throttleFirst drops any further taps within 1500 ms of an accepted one, so a double tap
        // does not submit twice.
        RxView.clicks(btn_update).throttleFirst(1500, TimeUnit.MILLISECONDS)
            .subscribe { showSampleCheck() }
    }

    /**
     * 显示车辆轴数类型列表
     */
    private fun showSimpleBottomSheetList() {
        // Item positions follow the order of axesNameList, so the position indexes both parallel
        // lists directly.
        val builder = QMUIBottomSheet.BottomListSheetBuilder(mActivity)
        builder.setGravityCenter(true)
            .setSkinManager(QMUISkinManager.defaultInstance(mActivity))
            .setTitle("请选择车辆轴数")
            .setAddCancelBtn(true)
            .setAllowDrag(false)
            .setNeedRightMark(false)
            .setOnSheetItemClickListener { dialog, _, position, _ ->
                dialog.dismiss()
                // For example, tapping position 9 stores code "6*2" and shows "6轴*2驱".
                selectedAxesCode = axesCodeList!![position]
                btn_axes_number.text = axesNameList!![position]
            }

        for (i in axesNameList!!) {
            builder.addItem(i)
        }
        builder.build().show()
    }

    /**
     * 显示排放标准
     */
    private fun showSimpleBottomSheetList2() {
        val builder = QMUIBottomSheet.BottomListSheetBuilder(mActivity)
        builder.setGravityCenter(true)
            .setSkinManager(QMUISkinManager.defaultInstance(mActivity))
            .setTitle("请选择排放标准")
            .setAddCancelBtn(true)
            .setAllowDrag(false)
            .setNeedRightMark(false)
            .setOnSheetItemClickListener { dialog, _, position, _ ->
                dialog.dismiss()
                // Position 3 stores "0" and shows "电动", the same pair that the fuel choice "电"
                // forces.
                selectedemissionStandardCode = emissionStandardCodeList!![position]
                bt_emission_standard.text = emissionStandardNameList!![position]
            }
        for (i in emissionStandardNameList!!) {
            builder.addItem(i)
        }
        builder.build().show()
    }

    /**
     * 车牌颜色
     */
    private fun showVeheColorList() {
        val builder = QMUIBottomSheet.BottomListSheetBuilder(mActivity)
        builder.setGravityCenter(true)
            .setSkinManager(QMUISkinManager.defaultInstance(mActivity))
            .setTitle("请选择车牌颜色")
            .setAddCancelBtn(true)
            .setAllowDrag(false)
            .setNeedRightMark(false)
            .setOnSheetItemClickListener { dialog, _, position, _ ->
                dialog.dismiss()
                vehe_color.text = veheColorList!![position]
            }
        for (i in veheColorList!!) {
            builder.addItem(i)
        }
        builder.build().show()
    }

    /**
     * 燃料类型
     */
    private fun showFuelTypeList() {
        val builder = QMUIBottomSheet.BottomListSheetBuilder(mActivity)
        builder.setGravityCenter(true)
            .setSkinManager(QMUISkinManager.defaultInstance(mActivity))
            .setTitle("请选择燃料类型")
            .setAddCancelBtn(true)
            .setAllowDrag(false)
            .setNeedRightMark(false)
            .setOnSheetItemClickListener { dialog, _, position, _ ->
                dialog.dismiss()
                // Choosing "电" locks the emission standard to "电动" with code "0" and disables the
                // button at half opacity.
                val text = fuelTypeList!![position]
                fuel_type.text = text

                if (text == "电") {
                    bt_emission_standard.text = "电动"
                    selectedemissionStandardCode = "0"
                    bt_emission_standard.isEnabled = false
                    bt_emission_standard.alpha = 0.5f
                } else {
                    bt_emission_standard.isEnabled = true
                    bt_emission_standard.alpha = 1f
                    if (bt_emission_standard.text == "电动") {
                        bt_emission_standard.text = ""
                        selectedemissionStandardCode = null
                    }
                }
            }

        for (i in fuelTypeList!!) {
            builder.addItem(i)
        }
        builder.build().show()
    }

    /**
     * 使用性质
     */
    private fun showUseNatureList() {
        val builder = QMUIBottomSheet.BottomListSheetBuilder(mActivity)
        builder.setGravityCenter(true)
            .setSkinManager(QMUISkinManager.defaultInstance(mActivity))
            .setTitle("请选择使用性质")
            .setAddCancelBtn(true)
            .setAllowDrag(false)
            .setNeedRightMark(false)
            .setOnSheetItemClickListener { dialog, _, position, _ ->
                dialog.dismiss()
                use_nature.text = useNatureList!![position]
            }
        for (i in useNatureList!!) {
            builder.addItem(i)
        }
        builder.build().show()
    }

    /**
     * 卸车方式
     */
    private fun showUnloadingModeList() {
        val builder = QMUIBottomSheet.BottomListSheetBuilder(mActivity)
        builder.setGravityCenter(true)
            .setSkinManager(QMUISkinManager.defaultInstance(mActivity))
            .setTitle("请选择卸车方式")
            .setAddCancelBtn(true)
            .setAllowDrag(false)
            .setNeedRightMark(false)
            .setOnSheetItemClickListener { dialog, _, position, _ ->
                dialog.dismiss()
                bt_unloading_mode.text = unloadingModeList!![position]
            }
        for (i in unloadingModeList!!) {
            builder.addItem(i)
        }
        builder.build().show()
    }

    /**
     * Opens on today's date and writes the picked date as year, month and day with no separators,
     * padding month and day to two digits.
     */
    fun showDatePickerDialog(activity: Activity) {

        // A new instance is taken each time, so the dialog opens on the current day rather than on
        // a stale one.
        calendar = Calendar.getInstance(Locale.CHINA)   //  对每次生成的时间初始化，然后在刷新
        val datePickerDialog = DatePickerDialog(
            activity,
            themeResId,
            DatePickerDialog.OnDateSetListener { view, year, month, day ->
                vehicle_licence_disc_reg.text =
                    year.toString() + if (month > 8) {
                        (month + 1).toString()
                    } else {
                        "0${(month + 1)}"
                    } + if (day > 9) {
                        day.toString()
                    } else {
                        "0${day}"
                    }
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        datePickerDialog.show()
    }


    /**
     * 入厂须知确认
     */
    private fun showSampleCheck() {
        // With no entry notice the form is submitted at once. Otherwise submission waits for the
        // "同意" action, and "不同意" goes to DisagreeListener.
        val user = UserManager.getInstance().user
        if (user.inDoorMsg.isNullOrEmpty()) {
            mPresenter?.updatePersonalInfo()
        } else {
            QMUIDialog.MessageDialogBuilder(mActivity)
                .setTitle("入厂须知")
                .setMessage(user.inDoorMsg)
                .addAction("不同意", DisagreeListener)
                .addAction("同意") { dialog, _ ->
                    dialog.dismiss()
                    mPresenter?.updatePersonalInfo()
                }
                .show()
        }

    }

    override fun createPresenter(): PersonalInfoPresenter {
        return PersonalInfoPresenter(
            PersonalInfoModel()
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_personal_info
    }

    override fun getName(): String {
        return et_name.text.toString()
    }

    /**
     * Upper-cased so that letters in the plate are sent the same way whatever case was typed.
     */
    override fun getPlateNumber(): String {
        return et_plate_number.text.toString().toUpperCase()
    }

    /**
     * May be null only before initViewAndData has run.
     */
    override fun getAxesCode(): String? {
        return selectedAxesCode
    }

    /**
     * The shown text, for example "6轴*2驱", which is not the same as the code from getAxesCode.
     */
    override fun getAxesName(): String {
        return btn_axes_number.text.toString()
    }

    override fun getCarrData(): Data? {

        return this.data
    }

    override fun getEmissionStandardCode(): String? {

        return selectedemissionStandardCode
    }

    override fun getEmissionStandardName(): String {
        return bt_emission_standard.text.toString()
    }

    /**
     * Both the back button and onKeyDown use this; flag 1 skips launching MainActivity, and finish
     * runs in every case.
     */
    override fun startMainActivity() {
        if (flag == null || flag!! != 1) {
            startActivity(Intent(mActivity, MainActivity::class.java))
        }
        finish()
    }

    override fun getPlateCode(): String {

        return plate_code.text.toString()
    }

    override fun getEngineNo(): String {

        return engine_no.text.toString()
    }

    override fun getVeheBrandModel(): String {

        return vehe_brand_model.text.toString()
    }

    override fun getVehicleLicenceDiscReg(): String {

        // Holds the picked date without separators, the cached value, or an empty string.
        return vehicle_licence_disc_reg.text.toString()
    }

    override fun getTrailerNumber(): String {

        // Upper-cased like getPlateNumber.
        return trailer_number.text.toString().toUpperCase()
    }

    override fun getMainCarriageLength(): String {

        return main_carriage_length.text.toString()
    }

    override fun getCarriageWidth(): String {

        return carriage_width.text.toString()
    }

    override fun getCarriageHeight(): String {

        return carriage_height.text.toString()
    }

    override fun getCarriageChassisHeight(): String {

        return carriage_chassis_height.text.toString()
    }

    override fun getTotalLength(): String {

        return total_length.text.toString()
    }

    override fun getLjNum(): String {

        return lj_num.text.toString()
    }

    override fun getLj1(): String {

        return lj1.text.toString()
    }

    override fun getLj2(): String {

        return lj2.text.toString()
    }

    override fun getLj3(): String {

        return lj3.text.toString()
    }

    override fun getLj4(): String {
        return lj4.text.toString()
    }

    override fun getLj5(): String {

        return lj5.text.toString()
    }

    override fun getLj6(): String {

        return lj6.text.toString()
    }

    override fun getVeheColor(): String {

        return vehe_color.text.toString()
    }

    override fun getFuelType(): String {

        return fuel_type.text.toString()
    }

    override fun getUseNature(): String {

        return use_nature.text.toString()
    }

    override fun getVeheType2(): String {

        return vehe_type2.text.toString()
    }

    /**
     * Null unless a photo was taken or picked in this session; the image Glide shows from the
     * cache is not reflected here.
     */
    override fun getVehicleLicenceAnnex(): String? {
        return vehicleLicenceAnnex
    }

    override fun getVeheBillAnnex(): String? {
        return veheBillAnnex
    }

    override fun getUnloadingMode(): String {

        return bt_unloading_mode.text.toString()
    }

    /**
     * 初始化轴数 code和name数据
     */
    private fun initAxesData() {

        // Codes and names are added in the same order; adding or removing an entry in one list
        // means doing the same in the other.
        axesCodeList = ArrayList()
        axesNameList = ArrayList()

        axesCodeList!!.add("12")
        axesCodeList!!.add("9")
        axesCodeList!!.add("8")
        axesCodeList!!.add("7")
        axesCodeList!!.add("6")
        axesCodeList!!.add("5")
        axesCodeList!!.add("4")
        axesCodeList!!.add("3")
        axesCodeList!!.add("2")
        axesCodeList!!.add("6*2")
        axesCodeList!!.add("6*4")


        axesNameList!!.add("12轴")
        axesNameList!!.add("9轴")
        axesNameList!!.add("8轴")
        axesNameList!!.add("7轴")
        axesNameList!!.add("6轴")
        axesNameList!!.add("5轴")
        axesNameList!!.add("4轴")
        axesNameList!!.add("3轴")
        axesNameList!!.add("2轴")
        axesNameList!!.add("6轴*2驱")
        axesNameList!!.add("6轴*4驱")
    }

    /**
     * 初始化排放标准 code和name数据
     */
    private fun initEmissionStandard() {

        emissionStandardCodeList = ArrayList()
        emissionStandardNameList = ArrayList()

        // "0" pairs with "电动" and must match the code that showFuelTypeList forces for electric
        // fuel.
        emissionStandardCodeList!!.add("4")
        emissionStandardCodeList!!.add("5")
        emissionStandardCodeList!!.add("6")
        emissionStandardCodeList!!.add("0")

        emissionStandardNameList!!.add("国四")
        emissionStandardNameList!!.add("国五")
        emissionStandardNameList!!.add("国六")
        emissionStandardNameList!!.add("电动")

    }

    /**
     * 初始化车牌颜色
     */

    private fun initVeheColor() {
        veheColorList = ArrayList()

        veheColorList!!.add("蓝牌")
        veheColorList!!.add("黄牌")
        veheColorList!!.add("白牌")
        veheColorList!!.add("黑牌")
        veheColorList!!.add("新能源绿牌")
        veheColorList!!.add("新能源黄牌")
        veheColorList!!.add("其它")
    }

    /**
     * 燃料类型
     */

    private fun initFuelType() {
        fuelTypeList = ArrayList()

        // "电" must stay equal to the string compared in showFuelTypeList, or the emission lock
        // will stop working.
        fuelTypeList!!.add("电")
        fuelTypeList!!.add("汽油")
        fuelTypeList!!.add("柴油")
        fuelTypeList!!.add("天然气")
        fuelTypeList!!.add("液化石油气")

    }

    /**
     * 使用性质
     */

    private fun initUseNature() {
        useNatureList = ArrayList()

        useNatureList!!.add("货运")
        useNatureList!!.add("消防")
        useNatureList!!.add("工程抢险")
        useNatureList!!.add("其它")

    }

    /**
     * 卸车方式
     */

    private fun initUnloadingMode() {
        unloadingModeList = ArrayList()

        unloadingModeList!!.add("槽子")
        unloadingModeList!!.add("侧翻")
        unloadingModeList!!.add("自卸")
        unloadingModeList!!.add("叉车")
    }

    /**
     * 监听Back键按下事件:
     * flag 不为 1 时先跳转主页面
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // With flag 1 only the default back handling runs; otherwise startMainActivity launches
        // MainActivity and finishes first, and super then handles the key as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (flag == null || flag!! != 1) {
                startMainActivity()
            }
        }
        return super.onKeyDown(keyCode, event)
    }
    /**
     * Photo source sheet. Position 0 starts the camera path and position 1 the gallery path,
     * matching the order of the two addItem calls.
     */
    private fun showSimpleBottomSheetList(
        gravityCenter: Boolean,
        addCancelBtn: Boolean,
        withIcon: Boolean,
        title: String?,
        itemCount: Int,
        allowDragDismiss: Boolean,
        withMark: Boolean
    ) {
        val builder = QMUIBottomSheet.BottomListSheetBuilder(mActivity)
        builder.setGravityCenter(gravityCenter)
            .setSkinManager(QMUISkinManager.defaultInstance(mActivity))
            .setTitle(title)
            .setAddCancelBtn(addCancelBtn)
            .setAllowDrag(allowDragDismiss)
            .setNeedRightMark(withMark)
            .setOnSheetItemClickListener { dialog, _, position, _ ->
                dialog.dismiss()
                when (position) {
                    0 -> startCameraWithPermissionCheck()
                    1 -> startPhotoWithPermissionCheck()
                }
            }

        // Both callers pass false, so setCheckedIndex is not reached from this class.
        if (withMark) {
            builder.setCheckedIndex(40)
        }

        builder.addItem("拍摄")
        builder.addItem("从手机相册选择")
        builder.build().show()
    }

    /**
     * Luban compresses the file asynchronously; on success the photo is shown and encoded into the
     * slot chosen by type, and on error only a toast is shown.
     */
    private fun compressPicture(path: String) {
        Luban.with(mActivity)
            .load(path)
            .filter(
                PictureCompressionPredicate()
            )
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {}
                override fun onSuccess(index: Int, file: File) {
                    setImg(file.absolutePath)
                    // If type is neither constant, the image is still passed to setImg, which does
                    // nothing for it, and no field is set.
                    if (type == VEHICLE_LICENCE_ANNEX) {
                        vehicleLicenceAnnex = imgToBase64(file.absolutePath)
                    } else if (type == VEHE_BILL_ANNEX) {
                        veheBillAnnex = imgToBase64(file.absolutePath)
                    }
                }

                override fun onError(index: Int, e: Throwable?) {
                    ToastUtil.showShortOnFailImg(e?.message)
                }
            }).launch()
    }

    /**
     * Loads the compressed file into the ImageView for the current slot, using the same
     * placeholder as initViewAndData.
     */
    private fun setImg(path: String) {
        if (type == VEHICLE_LICENCE_ANNEX) {
            Glide.with(mActivity)
                .applyDefaultRequestOptions(
                    RequestOptions().placeholder(
                        R.mipmap.ic_uploading
                    )
                )
                .load(path).into(this.vehicle_licence_annex)
        } else if (type == VEHE_BILL_ANNEX) {
            Glide.with(mActivity)
                .applyDefaultRequestOptions(
                    RequestOptions().placeholder(
                        R.mipmap.ic_uploading
                    )
                )
                .load(path).into(this.vehe_bill_annex)
        }
    }


    /**
     * Reads the file into a buffer sized by available() and encodes it with Base64.DEFAULT, which
     * wraps lines. A null or empty path returns null, and so does any exception, after its stack
     * trace is printed.
     */
    fun imgToBase64(path: String?): String? {
        if (TextUtils.isEmpty(path)) {
            return null
        }
        var `in`: InputStream? = null
        var data: ByteArray? = null
        // 读取图片字节数组
        try {
            `in` = FileInputStream(path)
            data = ByteArray(`in`.available())
            `in`.read(data)
            return Base64.encodeToString(data, Base64.DEFAULT)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                // Closed in finally so the stream is released on both the success and the failure
                // paths.
                `in`?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * A denial, or "never ask again", only shows a toast and leaves the gallery unopened.
     */
    @OnPermissionDenied(Manifest.permission.READ_EXTERNAL_STORAGE)
    fun onWriteDenied() {
        ToastUtil.showShortOnFailImg("未授权权限，部分功能不能使用")
    }

    @OnNeverAskAgain(Manifest.permission.READ_EXTERNAL_STORAGE)
    fun onWriteNeverAskAgain() {
        ToastUtil.showShortOnFailImg("未授权权限，部分功能不能使用")
    }

    @OnShowRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
    fun showRationaleForPermiss(request: PermissionRequest) {
        // Continues the request straight away without showing any rationale to the user.
        request.proceed()
    }

    /**
     * Runs only once READ_EXTERNAL_STORAGE is granted, and picks from external images with the
     * result tagged REQUEST_PHOTO.
     */
    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    fun startPhoto() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"
        startActivityForResult(intent, REQUEST_PHOTO)
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    fun onCameraDenied() {
        ToastUtil.showShortOnFailImg("未授权权限，部分功能不能使用")
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    fun onCameraNeverAskAgain() {
        ToastUtil.showShortOnFailImg("未授权权限，部分功能不能使用")
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    fun startCamera() {
        // The millisecond timestamp gives every shot a new file name inside the directory built
        // from FileUtil values.
        imgPath = FileUtil.externalFilesDir + "/" + FileUtil.addPound + "/" + System.currentTimeMillis() + ".jpg"
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //需要临时访问地址
            //获取文件的路径地址
            //通过FileProvider创建一个content类型的Uri
            val fileImg = File(imgPath)
            val photoURI = FileProvider.getUriForFile(
                mActivity,
                Constant.AUTHORITY,
                fileImg
            )
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
        } else {
            val fileImg = File(imgPath)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileImg))
        }
        startActivityForResult(intent, REQUEST_CAMERA)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // The call that follows is PermissionsDispatcher's overload; it routes the result to the
        // annotated granted, denied and never-ask methods.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        //将逻辑处理交给PermissionsDispatcher
        onRequestPermissionsResult(requestCode, grantResults)
    }

    // The camera may outlive this activity: the photo's path and slot come back with it.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // type is boxed as Int?, so a null slot is saved as null.
        outState.putString("imgPath", imgPath)
        outState.putSerializable("type", type)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        imgPath = savedInstanceState.getString("imgPath")
        // A missing key restores null for both imgPath and type.
        type = savedInstanceState.getSerializable("type") as Int?
    }

    /**
     * Only RESULT_OK is handled, so a cancelled pick or shot leaves the previous photo and fields
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> when (requestCode) {
                REQUEST_CAMERA -> {
                    // Relies on imgPath, which is set in startCamera or restored after recreation.
                    compressPicture(imgPath!!)
                }
                REQUEST_PHOTO -> {
                    // The gallery image is decoded, saved as a new jpg in the app's directory and
                    // then compressed, so both sources reach compressPicture as a file path.
                    val selectedImageUri = data!!.data
                    val bmp = contentResolver.openInputStream(
                            selectedImageUri!!).use { BitmapFactory.decodeStream(it) }
                    val image = FileUtil.externalFilesDir + "/" + FileUtil.addPound + "/" + System.currentTimeMillis() + ".jpg"
                    FileUtil.saveBitmap(bmp, image)
                    compressPicture(image)
                }
            }
        }
    }

    companion object {
        /**
         * The two slot values only need to differ from each other; they are compared against type
         * and never sent anywhere.
         */
        const val VEHICLE_LICENCE_ANNEX = 1000//  行驶证照片
        const val VEHE_BILL_ANNEX = 2000//  运营证照片
        /**
         * The request codes tell the camera and gallery results apart in onActivityResult.
         */
        private const val REQUEST_CAMERA = 1002
        private const val REQUEST_PHOTO = 1003
    }

}
