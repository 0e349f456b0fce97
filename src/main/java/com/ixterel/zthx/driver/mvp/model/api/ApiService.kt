/*
 * Declares the server's POST endpoints. Each one takes a HashMap that Gson writes as the JSON
 * body, and returns an RxJava2 Observable of BaseResult wrapping the typed payload. Obtain it with
 * Api.getInstance().create(ApiService::class.java); a request is only sent when its Observable is
 * subscribed. The "Domain-Name" header is read by RetrofitUrlManager and picks the host. "baseURL"
 * covers account, company, notice and most plan lookups, while "childURL" covers queueing,
 * sign-in, plan checks, saves and deletes, and most selection lists.
 */
package com.ixterel.zthx.driver.mvp.model.api

import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.Data
import com.ixterel.zthx.driver.mvp.model.entity.ImageEntity
import com.ixterel.zthx.driver.mvp.model.entity.Notice
import com.ixterel.zthx.driver.mvp.model.entity.OnlineHelp
import com.ixterel.zthx.driver.mvp.model.entity.Plan
import com.ixterel.zthx.driver.mvp.model.entity.PoundPage
import com.ixterel.zthx.driver.mvp.model.entity.User
import com.ixterel.zthx.driver.mvp.model.entity.VersionInfo
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 *Api请求地址
 */
interface ApiService {

    /**
     * 登陆信息地址
     */
    @POST("/api/sjapp/driver/login")
    @Headers("Domain-Name:baseURL")
    fun login(@Body map: HashMap<String, Any>):Observable<BaseResult<User>>


    /**
     * 注册账号
     */
    @POST("/api/sjapp/driver/rester")
    @Headers("Domain-Name:baseURL")
    fun register(@Body map: HashMap<String, Any>):Observable<BaseResult<Any>>

    /**
     * Paths begin with "/", so Retrofit resolves them from the host root and drops any path in the
     * base URL; only the host comes from the Domain-Name mapping.
     */
    @POST("/api/sjapp/zt-order-plan/find-registry")
    @Headers("Domain-Name:baseURL")
    fun getPlanByMobile(@Body map: HashMap<String, Any>):Observable<BaseResult<Plan>>

    /**
     * The payload is a list of Plan rather than one Plan; Gson fills it from the JSON array in the
     * response.
     */
    @POST("/api/sjapp/zt-order-plan/find-all")
    @Headers("Domain-Name:baseURL")
    fun getPlan(@Body map: HashMap<String, Any>):Observable<BaseResult<List<Plan>>>

    /**
     * 忘记密码
     */
    @POST("/api/sjapp/driver/update-pwd")
    @Headers("Domain-Name:baseURL")
    fun forgetPwd(@Body map: HashMap<String, Any>):Observable<BaseResult<Any>>

    /**
     * 上传图片
     */
    @POST("/api/sjapp/driver/uploadDriverphoto-info")
    @Headers("Domain-Name:baseURL")
    fun uploadImg(@Body map: HashMap<String, Any>):Observable<BaseResult<Any>>

    /**
     * 获取图片地址列表
     */
    @POST("/api/sjapp/driver/getdriverphoto-info")
    @Headers("Domain-Name:baseURL")
    fun getDriverPhoto(@Body map: HashMap<String, Any>):Observable<BaseResult<ImageEntity>>

    /**
     * This call is routed through baseURL, so it does not depend on the childURL mapping.
     */
    @POST("/api/sjapp/driver/clear/innner-code")
    @Headers("Domain-Name:baseURL")
    fun signOut(@Body map: HashMap<String, Any>):Observable<BaseResult<Any>>

    /**
     * The path lies under /api/app rather than /api/sjapp, yet the call still goes to the baseURL
     * host, and it returns the same List<Plan> type as getPlan.
     */
    @POST("/api/app/customerOrders/getCusOrder")
    @Headers("Domain-Name:baseURL")
    fun getCusOrder(@Body map: HashMap<String, Any>):Observable<BaseResult<List<Plan>>>


    /**
     * The payload is a plain String that reaches the caller unparsed.
     */
    @POST("/api/app/customerOrders/getCusOrderSum")
    @Headers("Domain-Name:baseURL")
    fun getCusOrderSum(@Body map: HashMap<String, Any>):Observable<BaseResult<String>>


    /**
     * 获取企业接口地址
     */
    @POST("/api/sjapp/zt-app-server-addr/find-org")
    @Headers("Domain-Name:baseURL")
    fun getCompanyURL(@Body map: HashMap<String, Any>):Observable<BaseResult<String>>

    /**
     * 获取公司列表
     */
    @POST("/api/sjapp/zt-app-server-addr/findAll")
    @Headers("Domain-Name:baseURL")
    fun getCompanyList(@Body map: HashMap<String, Any>):Observable<BaseResult<List<Data>>>

    /**
     * 企业登陆
     */
    @POST("/api/sjapp/driver/isPermitByOrg")
    @Headers("Domain-Name:baseURL")
    fun isPermitByOrg(@Body map: HashMap<String, Any>):Observable<BaseResult<String>>

    /**
     * 通用接口：获取版本信息
     */
    @POST("/api/sjapp/sys-app/get-new")
    @Headers("Domain-Name:baseURL")
    fun getVersionInfo(@Body map: HashMap<String, Any>):Observable<BaseResult<VersionInfo>>


    /**
     * This uses the same host and Notice entity as getNoticeList, but posts to msg-org instead of
     * org-msg.
     */
    @POST("/api/sjapp/zt-app-message/get/msg-org")
    @Headers("Domain-Name:baseURL")
    fun getNoticeCompanyList(@Body map: HashMap<String, Any>):Observable<BaseResult<List<Notice>>>
    /**
     * 获取公告信息
     */
    @POST("/api/sjapp/zt-app-message/get/org-msg")
    @Headers("Domain-Name:baseURL")
    fun getNoticeList(@Body map: HashMap<String, Any>):Observable<BaseResult<List<Notice>>>

    /**
     * 获取在线帮助列表
     */
    @POST("/api/sjapp/zt-app-message/get/type")
    @Headers("Domain-Name:baseURL")
    fun getOnLineHelpDataList(@Body map: HashMap<String, Any>):Observable<BaseResult<List<OnlineHelp>>>
    /**
     * 获取巡检公告信息
     */
    @POST("/api/sjapp/zt-app-message/get/getOrgInDoorMsg")
    @Headers("Domain-Name:baseURL")
    fun getOrgInDoorMsg(@Body map: HashMap<String, Any>):Observable<BaseResult<Notice>>

    /**
     * Unlike the queue calls below, this single-Plan lookup goes to baseURL.
     */
    @POST("/api/sjapp/zt-order-plan/find-plan")
    @Headers("Domain-Name:baseURL")
    fun getHomePlan(@Body map: HashMap<String, Any>):Observable<BaseResult<Plan>>

    /**
     *获取磅单列表
     */
    @POST("/api/sjapp/zt-order-plan/find-weigh")
    @Headers("Domain-Name:baseURL")
    fun getPoundList(@Body map:HashMap<String, Any>):Observable<BaseResult<PoundPage>>

    /**
     * The path, host and return type all match getPlanByMobile, so at the HTTP level the two
     * differ only in the map the caller passes.
     */
    @POST("/api/sjapp/zt-order-plan/find-registry")
    @Headers("Domain-Name:baseURL")
    fun getSignInPlan(@Body map:HashMap<String, Any>):Observable<BaseResult<Plan>>


    /**
     * childURL calls go to whatever URL RetrofitUrlManager holds under that name when the request
     * runs, so that mapping must be set before subscribing.
     */
    @POST("/api/sjapp/zt-order-plan/get/ing/order")
    @Headers("Domain-Name:childURL")
    fun getQueuingPlan(@Body map:HashMap<String, Any>):Observable<BaseResult<Plan>>

    /**
     * This call has the same host and Plan payload as getQueuingPlan, but posts to the orderQueue
     * path.
     */
    @POST("/api/sjapp/zt-order-plan/get/ing/orderQueue")
    @Headers("Domain-Name:childURL")
    fun getQueuingInfo(@Body map:HashMap<String, Any>):Observable<BaseResult<Plan>>

    @Headers("Domain-Name:childURL")
    @POST("/api/sjapp/zt-order-plan/sign")
    fun signIn(@Body map: HashMap<String, Any>): Observable<BaseResult<Any>>

    /**
     * The payload is typed Any, so Gson leaves it as generic maps, lists or primitives instead of
     * a specific entity.
     */
    @Headers("Domain-Name:childURL")
    @POST("/api/sjapp/zt-order-plan/check-plan")
    fun checkAndSubmitPlan(@Body map: HashMap<String, Any>): Observable<BaseResult<Any>>

    /**
     * This call posts to a different childURL path than check-plan, and its payload is also
     * untyped.
     */
    @Headers("Domain-Name:childURL")
    @POST("/api/sjapp/zt-order-plan/check-inRangeSavePlan")
    fun checkInRangeSavePlan(@Body map: HashMap<String, Any>): Observable<BaseResult<Any>>

    /**
     * save goes to the same childURL host as the check calls above and also returns an untyped
     * payload.
     */
    @Headers("Domain-Name:childURL")
    @POST("/api/sjapp/zt-order-plan/save")
    fun submitPlan(@Body map: HashMap<String, Any>): Observable<BaseResult<Any>>

    /**
     * 修改个人信息
     */
    @POST("/api/sjapp/driver/update-info")
    @Headers("Domain-Name:baseURL")
    fun updatePersonalInfo(@Body map: HashMap<String, Any>):Observable<BaseResult<User>>

    /**
     * 修改子账号个人信息
     */
    @POST("/api/sjapp/driver/update-info")
    @Headers("Domain-Name:childURL")
    fun updateSubPersonalInfo(@Body map: HashMap<String, Any>):Observable<BaseResult<Any>>


    /**
     * Deletion goes to childURL too, so it reaches the same host the plan was saved on only while
     * the mapping is unchanged.
     */
    @Headers("Domain-Name:childURL")
    @POST("/api/sjapp/zt-order-plan/delete")
    fun deletePlan(@Body map: HashMap<String, Any>): Observable<BaseResult<Any>>

    /**
     * 获取运维信息地址
     */
    @Headers("Domain-Name:childURL")
    @POST("/api/sjapp/zt-order-plan/getXndwConf")
    fun getXndwConf(@Body map: HashMap<String, Any>): Observable<BaseResult<Any>>

    /**
     * 上传用户运维操作日志
     */
    @Headers("Domain-Name:childURL")
    @POST("/api/sjapp/zt-order-plan/saveXndwLog")
    fun saveXndwLog(@Body map: HashMap<String, Any>): Observable<BaseResult<Any>>

    /**
     * The customer, vendor and inventory lists use childURL, while getCarrList uses baseURL; all
     * of them return List<Data>.
     */
    @POST("/api/sjapp/select/customer")
    @Headers("Domain-Name:childURL")
    fun getCustomerList(@Body map: HashMap<String, Any>):Observable<BaseResult<List<Data>>>

    /**
     * This call has the same host and payload type as getCustomerList and differs only in the
     * vendor path.
     */
    @POST("/api/sjapp/select/vendor")
    @Headers("Domain-Name:childURL")
    fun getVendorList(@Body map: HashMap<String, Any>):Observable<BaseResult<List<Data>>>

    /**
     * This is the only selection list routed to baseURL, so it does not depend on the childURL
     * mapping.
     */
    @POST("/api/sjapp/select/carrier")
    @Headers("Domain-Name:baseURL")
    fun getCarrList(@Body map: HashMap<String, Any>):Observable<BaseResult<List<Data>>>

    /**
     * This call has the same childURL host and List<Data> payload as the customer and vendor
     * lists.
     */
    @POST("/api/sjapp/select/inv")
    @Headers("Domain-Name:childURL")
    fun getInvList(@Body map: HashMap<String, Any>):Observable<BaseResult<List<Data>>>

    /**
     * The path lies under /api/app like getCusOrder, but this call is routed to childURL instead
     * of baseURL.
     */
    @POST("/api/app/customerOrders/receivingOrders")
    @Headers("Domain-Name:childURL")
    fun receivingOrders(@Body map: HashMap<String, Any>):Observable<BaseResult<Any>>

    /**
     *获取磅单的磅单图片列表
     */
    @POST("/api/sjapp/zt-order-plan/getPoundImg")
    @Headers("Domain-Name:childURL")
    fun getPoundImg(@Body map:HashMap<String, Any>):Observable<BaseResult<String>>

}
