/*
 * Declares roles for uploading an image and fetching an ImageEntity. Unlike the other views here,
 * IFaceView does not extend IView and only reports upload success or error.
 */
package com.ixterel.zthx.driver.mvp.contract

import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.ImageEntity
import io.reactivex.Observable

interface FaceContract {
    interface IFaceView {
        fun uploadSuccess()
        fun uploadError()
    }

    interface IFaceModel {
        fun uploadImg(map: HashMap<String, Any>): Observable<BaseResult<Any>>
        fun getDriverImage(map: HashMap<String, Any>): Observable<BaseResult<ImageEntity>>
    }

    interface IFacePresenter {
        fun uploadImg(bestImage: String?)
        fun getDriverImage(): String?
    }
}
