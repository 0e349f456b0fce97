/*
 * Gives the face contract two network calls, uploading an image and fetching the driver's stored
 * image. Each call passes its map along as is.
 */
package com.ixterel.zthx.driver.mvp.model

import com.ixterel.zthx.driver.common.base.BaseModel
import com.ixterel.zthx.driver.mvp.contract.FaceContract
import com.ixterel.zthx.driver.mvp.model.api.Api
import com.ixterel.zthx.driver.mvp.model.api.ApiService
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.ImageEntity
import io.reactivex.Observable
import java.util.HashMap

class FaceModel : BaseModel(), FaceContract.IFaceModel {

    override fun uploadImg(map: HashMap<String, Any>): Observable<BaseResult<Any>> =
        Api.getInstance().create(ApiService::class.java).uploadImg(map)

    /**
     * Reads from ApiService.getDriverPhoto, the same call SignInModel.getDriverImage uses.
     */
    override fun getDriverImage(map: HashMap<String, Any>): Observable<BaseResult<ImageEntity>> =
        Api.getInstance().create(ApiService::class.java).getDriverPhoto(map)

}
