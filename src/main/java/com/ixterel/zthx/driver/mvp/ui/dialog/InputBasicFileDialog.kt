/*
 * A modal dialog lets the user pick one basic-data record, such as a carrier, a material or a
 * company, chosen by type, and loads the records from the server. On show it sizes the window,
 * sets the title from type, binds an adapter over nameList, loads with an empty keyword, and wires
 * a search button, debounced typing and a cancel button. getData picks the endpoint from type and
 * sends the keyword plus companyID as orgCode. On success it replaces dataList and rebuilds
 * nameList in the same order, so a clicked row index maps straight to its Data. setCompanyID
 * should be called before show, or orgCode is sent as null.
 */
package com.ixterel.zthx.driver.mvp.ui.dialog

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.ixterel.zthx.driver.R
import com.ixterel.zthx.driver.common.base.BaseActivity
import com.ixterel.zthx.driver.common.base.BaseObserver
import com.ixterel.zthx.driver.mvp.model.api.Api
import com.ixterel.zthx.driver.mvp.model.api.ApiService
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult
import com.ixterel.zthx.driver.mvp.model.entity.Data

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.dialog_input_basic_file.*

import java.util.concurrent.TimeUnit

/**
 * desc   : 录入中获取基础资料的Dialog
 */
class InputBasicFileDialog(
    private val activity: BaseActivity<*, *>,
    var type: Int,
    private var onItemClickListener: OnItemClickListener
) : Dialog(activity) {

    /**
     * Last loaded records. Their order matches nameList, so a list position indexes this list
     * directly.
     */
    var dataList: List<Data>? = null
    /**
     * Sent as orgCode with every request. It stays null until setCompanyID runs.
     */
    private var companyID: String? = null
    var adapter: ArrayAdapter<*>? = null
    /**
     * The adapter wraps this same list object, so it is cleared and refilled in place rather than
     * replaced.
     */
    var nameList: MutableList<String?> = ArrayList()

    /**
     * Any type outside these values leaves the title unset and makes getData send no request.
     */
    companion object {
        const val TYPE_CYS = 1000
        const val TYPE_WL = 1001
        const val TYPE_KH = 1002
        const val TYPE_GYS = 1003
        const val TYPE_GS = 1004
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_input_basic_file)
    }

    override fun show() {
        super.show()
        // Back presses and outside taps do nothing, so only the cancel button or an item click
        // closes the dialog.
        setCancelable(false)
        empty_view.show(true)
        val dialogWindow = window!!
        val lp = dialogWindow.attributes
        // The integer division runs first: a 1920px screen gives 1920/100 = 19, then 19 * 80 =
        // 1520, not 1536.
        lp.height = QMUIDisplayHelper.getScreenHeight(activity) / 100 * 80
        dialogWindow.attributes = lp
        rl_root.setRadius(QMUIDisplayHelper.dpToPx(10))
        dialogWindow.setBackgroundDrawable(ColorDrawable(0))
        btn_cancel.setChangeAlphaWhenPress(true)

        // 设置标题
        when (type) {
            TYPE_CYS -> tv_title.text = "请选择承运商"
            TYPE_WL -> tv_title.text = "请选择物料名称"
            TYPE_KH -> tv_title.text = "请选择收货公司"
            TYPE_GYS -> tv_title.text = "请选择发货公司"
            TYPE_GS -> tv_title.text = "请选择到达公司"
        }
        // 设置ListView适配器
        adapter = ArrayAdapter(activity, R.layout.item_input_basic_file, nameList)
        list_view.adapter = adapter
        // 设置ListView点击监听
        list_view.onItemClickListener = object : AdapterView.OnItemClickListener{
            override fun onItemClick(adapterView: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                // The position indexes dataList because nameList was filled from it in the same
                // order.
                onItemClickListener.onItemClick(dataList!![position])
                dismiss()
            }
        }

        // 获取数据
        getData("")

        // 设置搜索的点击监听
        RxView.clicks(iv_search).throttleFirst(
            1500, TimeUnit.MILLISECONDS
        ).subscribe {
            getData(et_name.text.toString())
        }
        // 设置输入框改变的监听
        RxTextView.textChanges(et_name).debounce(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe{
            if (et_name.hasFocus()) {
                getData(it.toString())
            }
        }
        // 取消按钮监听
        btn_cancel.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Returns the dialog so the call can be chained before show.
     */
    fun setCompanyID(companyID : String) : InputBasicFileDialog {
        this.companyID = companyID
        return this
    }

    // 根据关键字搜索数据
    internal fun getData(name : String) {
        // Stays null for an unknown type, and addSubscribe then sends nothing.
        var observable: Observable<BaseResult<List<Data>>>? = null
        val map = HashMap<String, Any?>()
        map["search"] = name
        map["orgCode"] = companyID

        when (type) {
            TYPE_CYS ->  //承运商
                observable = Api.getInstance().create(ApiService::class.java).getCarrList(map as HashMap<String, Any>)
            TYPE_WL ->  //物料
                observable = Api.getInstance().create(ApiService::class.java).getInvList(map as HashMap<String, Any>)
            TYPE_KH ->  //公司客户
                observable = Api.getInstance().create(ApiService::class.java).getCustomerList(map as HashMap<String, Any>)
            TYPE_GYS ->  //公司供应商
                observable = Api.getInstance().create(ApiService::class.java).getVendorList(map as HashMap<String, Any>)
            TYPE_GS ->  //企业公司
                observable = Api.getInstance().create(ApiService::class.java).getCompanyList(map as HashMap<String, Any>)
        }
        addSubscribe(observable, object : BaseObserver<BaseResult<List<Data>>>() {
            override fun onSuccess(t: BaseResult<List<Data>>?) {
                // A null result or null data leaves dataList null, which shows the empty view.
                dataList = t?.data
                nameList.clear()

                if (dataList.isNullOrEmpty()) {
                    empty_view.show(false, null, "暂无数据", null, null)
                } else {
                    empty_view.hide()
                    for (i in dataList!!.indices) {
                        val data = dataList!![i]
                        // Company records carry their display text in orgName, and every other
                        // type uses name.
                        if (type == TYPE_GS){
                            nameList.add(data.orgName)
                        } else {
                            nameList.add(data.name)
                        }
                    }
                }
                adapter?.notifyDataSetChanged()
            }

            // The retry handler reloads with an empty keyword, not the current search text.
            override fun onError(msg: String?) {
                nameList.clear()
                adapter?.notifyDataSetChanged()
                empty_view.show(false, null, "加载失败", "点击重试", View.OnClickListener {
                    empty_view.show(true)
                    getData("")
                })
            }
        })
    }

    // 订阅
    private fun <T> addSubscribe(observable: Observable<T>?, observer: Observer<T>?) {
        // The io scheduler runs the request and results arrive on the main thread. The chain
        // passes through the activity's bindLifecycle transformer.
        if (observable != null && observer != null) {
            observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindLifecycle())
                .subscribe(observer)
        }
    }

    // 选项点击监听接口
    fun interface OnItemClickListener {
        fun onItemClick(data: Data)
    }
}
