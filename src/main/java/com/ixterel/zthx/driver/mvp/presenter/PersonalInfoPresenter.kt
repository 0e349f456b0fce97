/*
 * Validates the driver's profile form from the view, sends it to the model nested under an
 * "entity" key, and on success copies the same form values onto the cached user held by
 * UserManager before opening the main screen. The view is read twice, once to build the request
 * and again in the success callback, so the form must still hold the submitted values when the
 * response arrives. A second request fetches an organisation's door notice and stores its text on
 * the cached user without touching the view.
 */
package com.ixterel.zthx.driver.mvp.presenter

import com.ixterel.zthx.driver.R
import com.ixterel.zthx.driver.common.base.BaseObserver
import com.ixterel.zthx.driver.common.base.BasePresenter
import com.ixterel.zthx.driver.common.manager.UserManager
import com.ixterel.zthx.driver.common.util.RegxUtil
import com.ixterel.zthx.driver.common.util.ToastUtil
import com.ixterel.zthx.driver.mvp.contract.PersonalInfoContract
import com.ixterel.zthx.driver.mvp.model.PersonalInfoModel
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.Notice
import com.ixterel.zthx.driver.mvp.model.entity.User

class PersonalInfoPresenter(personalInfoModel: PersonalInfoModel) : BasePresenter<PersonalInfoContract.IPersonalInfoView, PersonalInfoModel>(personalInfoModel), PersonalInfoContract.IPersonalInfoPresenter {

    /**
     * 更新个人信息
     */
    override fun updatePersonalInfo() {
        // Checks run in order and stop at the first failure with a toast, so no loading dialog is
        // shown and no request is sent; a null or empty name fails this first check.
        if (view.getName().isNullOrEmpty()) {
            ToastUtil.showShortOnFailImg("请输入姓名")
            return
        }
        if (view.getPlateNumber().isNullOrEmpty()) {
            ToastUtil.showShortOnFailImg("请输入车牌号")
            return
        }
        // The !! is reached only after the null-or-empty check above passed, as long as
        // getPlateNumber returns the same value on both calls.
        if (!RegxUtil.isPlateNum(view.getPlateNumber()!!)) {
            ToastUtil.showShortOnFailImg("车牌号输入有误")
            return
        }
        // Only a null carrier is rejected; a carrier whose id or name is null still passes and is
        // sent with those nulls.
        if (view.getCarrData() == null) {
            ToastUtil.showShortOnFailImg("请选择承运商")
            return
        }

        // The dialog opened here is closed only in onSuccess or onError below.
        view.showLoadingDialog(view.getStringXml(R.string.loading_loading), false)
        // Values may be null: any field the view leaves unset is put in with a null value rather
        // than left out.
        val map = HashMap<String, Any?>()
        map["dataName"] = view.getName()          //司机姓名
        // Mobile and ID number come from the cached user, not the form, so they are sent back
        // unchanged and are not written to the user on success.
        map["mobile"] = UserManager.getInstance().getUser().mobile //司机手机号
        map["idNumber"] = UserManager.getInstance().getUser().idNumber //司机身份证号
        map["plateNumber"] = view.getPlateNumber() //司机车牌号
        // Both the axle code and its display name are sent; the name goes under the alexsNumber
        // key.
        map["alexsCode"] = view.getAxesCode()           //司机行驶证轴型code
        map["alexsNumber"] = view.getAxesName()       //司机行驶证轴型name
        map["carrId"] = view.getCarrData()?.id               //司机所属物流公司id
        map["carrName"] = view.getCarrData()?.name               //司机所属物流公司name
        map["plateCode"] = view.getPlateCode()           //司机号牌种类Code
        map["engineNo"] = view.getEngineNo()           //司机发动机编号
        // Only the emission standard's name is sent, under the emissionStandard key, and the same
        // name is stored on the user on success.
        map["emissionStandard"] = view.getEmissionStandardName()     //司机排放标准name
        map["veheBrandModel"] = view.getVeheBrandModel() //司机车辆型号
        map["vehicleLicenceDiscReg"] = view.getVehicleLicenceDiscReg() //司机登记证编号
        map["trailerNumber"] = view.getTrailerNumber()     //司机副牌号
        map["mainCarriageLength"] = view.getMainCarriageLength()     //司机主车厢长度
        map["carriageWidth"] = view.getCarriageWidth()          //司机车厢宽度
        map["carriageHeight"] = view.getCarriageHeight()         //司机车厢高度
        map["carriageChassisHeight"] = view.getCarriageChassisHeight()  //司机底盘高度
        map["totalLength"] = view.getTotalLength()           //整体长度
        map["ljNum"] = view.getLjNum()                          //拉筋数量
        map["lj1"] = view.getLj1()                              //拉筋1
        map["lj2"] = view.getLj2()                              //拉筋2
        map["lj3"] = view.getLj3()                              //拉筋3
        map["lj4"] = view.getLj4()                              //拉筋4
        map["lj5"] = view.getLj5()                              //拉筋5
        map["lj6"] = view.getLj6()                              //拉筋6
        map["veheColor"] = view.getVeheColor()                  //车身颜色
        map["fuelType"] = view.getFuelType()                    //燃料种类
        map["useNature"] = view.getUseNature()                  //使用性质
        map["veheType2"] = view.getVeheType2()                  //车型
        // The annex values sent here come from the view, but the ones stored on success come from
        // the server's reply.
        map["vehicleLicenceAnnex"] = view.getVehicleLicenceAnnex()      //车辆登记证附页
        map["veheBillAnnex"] = view.getVeheBillAnnex()          //车辆购置附页
        map["unloadingMode"] = view.getUnloadingMode()            //卸货方式

        // The field map is nested under a single entity key, and this outer map is what the model
        // receives.
        val test = HashMap<String, Any>()
        test["entity"] = map

        addSubscribe(mModel.updatePersonalInfo(test), object : BaseObserver<BaseResult<User>>() {
            override fun onSuccess(t: BaseResult<User>?) {
                ToastUtil.showShortOnSuccessImg("保存成功")

                // 将提交的信息写回当前用户
                val user: User = UserManager.getInstance().getUser()
                user.dataName = (view.getName())
                user.plateNumber = (view.getPlateNumber())
                user.alexsCode = (view.getAxesCode())
                user.alexsNumber = (view.getAxesName())
                user.carrId = (view.getCarrData()?.id)
                user.carrName = (view.getCarrData()?.name)
                user.engineNo = (view.getEngineNo())
                user.veheBrandModel = (view.getVeheBrandModel())
                user.vehicleLicenceDiscReg = (view.getVehicleLicenceDiscReg())
                user.plateCode = (view.getPlateCode())
                user.emissionStandard = (view.getEmissionStandardName())
                user.trailerNumber = (view.getTrailerNumber())
                user.mainCarriageLength = (view.getMainCarriageLength())
                user.carriageWidth = (view.getCarriageWidth())
                user.carriageHeight = (view.getCarriageHeight())
                user.carriageChassisHeight = (view.getCarriageChassisHeight())
                user.totalLength = (view.getTotalLength())
                user.ljNum = (view.getLjNum())
                user.lj1 = (view.getLj1())
                user.lj2 = (view.getLj2())
                user.lj3 = (view.getLj3())
                user.lj4 = (view.getLj4())
                user.lj5 = (view.getLj5())
                user.lj6 = (view.getLj6())
                user.unloadingMode = (view.getUnloadingMode())
                user.veheColor = (view.getVeheColor())
                user.fuelType = (view.getFuelType())
                user.useNature = (view.getUseNature())
                user.veheType2 = (view.getVeheType2())
                // The two annex fields take the User returned by the server, and become null if
                // the response or its data is null.
                user.vehicleLicenceAnnex = (t?.data?.vehicleLicenceAnnex)
                user.veheBillAnnex = (t?.data?.veheBillAnnex)

                UserManager.getInstance().upDateUser(user)


                // The dialog is hidden only after the cached user is updated, then the view
                // navigates to the main activity.
                view.hideLoadingDialog()
                view.startMainActivity()
            }

            // On failure the cached user is left unchanged and the form stays open, with the error
            // text shown as a toast.
            override fun onError(msg: String) {
                view.hideLoadingDialog()
                ToastUtil.showShortOnFailImg(msg)
            }
        })
    }

    /**
     * 获取 单位门禁信息
     */
    fun getOrgInDoorMsg() {
        // The user is fetched once before the request, and both callbacks write to this captured
        // object.
        val user = UserManager.getInstance().getUser()
        val map = HashMap<String, Any>()
        // The organisation key is a fixed value, not taken from the user or the view.
        map["pkOrg"] = "3710"
        addSubscribe(mModel.getOrgInDoorMsg(map), object : BaseObserver<BaseResult<Notice>>() {
            override fun onSuccess(t: BaseResult<Notice>?) {
                // inDoorMsg becomes an empty string when no data comes back, the server's message
                // text (which may be null) when it does, and a fixed failure text on error; no
                // view method is called in any case.
                if (t?.data == null) {
                    user.inDoorMsg = ""
                } else {
                    user.inDoorMsg = t?.data?.messageInfo
                }
            }

            override fun onError(msg: String) {
                user.inDoorMsg = "加载失败"
            }
        })

    }


}
