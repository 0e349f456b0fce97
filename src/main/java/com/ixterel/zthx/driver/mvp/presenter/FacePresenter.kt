/*
 * Uploads a face photo for the signed-in driver and reports the outcome through the view given to
 * the constructor. That view is kept in ifaceView because the base class is typed only as IView.
 * The request is subscribed to directly, not through addSubscribe; it works on the io scheduler
 * and delivers on the main thread. getDriverImage just reads the stored driver image from
 * UserManager.
 */
package com.ixterel.zthx.driver.mvp.presenter

import com.ixterel.zthx.driver.common.base.BaseObserver
import com.ixterel.zthx.driver.common.base.BasePresenter
import com.ixterel.zthx.driver.common.base.IView
import com.ixterel.zthx.driver.common.manager.UserManager
import com.ixterel.zthx.driver.mvp.contract.FaceContract
import com.ixterel.zthx.driver.mvp.model.FaceModel
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FacePresenter(
    faceModel: FaceModel,
    faceView: FaceContract.IFaceView
) : BasePresenter<IView, FaceModel>(faceModel), FaceContract.IFacePresenter {

    var ifaceView: FaceContract.IFaceView = faceView

    override fun getDriverImage(): String? {
        return UserManager.getInstance().user.driverImage
    }

    /**
     * 上传用户图片
     * @param bestImage 用户照片，直接上传到服务器中
     */
    override fun uploadImg(bestImage: String?) {
        val mobile: String? = UserManager.getInstance().user.mobile
        val map: MutableMap<String?, String?> = HashMap()
        val map1: MutableMap<String?, Any?> = HashMap()
        // A null phone or image leaves its key out of the map instead of storing a null.
        if (mobile != null) {
            map["mobile"] = mobile
        }
        if (bestImage != null) {
            map["img"] = bestImage
        }
        map1["entity"] = map
        mModel.uploadImg(map1 as HashMap<String, Any>)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<BaseResult<Any>>() {
                override fun onSuccess(t: BaseResult<Any>?) {
                    // Only a msg of exactly success counts; a null result or any other msg
                    // produces no callback at all.
                    if (t?.msg.equals("success")) {
                        ifaceView.uploadSuccess()
                    }
                }

                override fun onError(msg: String?) {
                    if (msg != null) {
                        ifaceView.uploadError()
                    }
                }
            })
    }
}
