/*
 * Binds each Pound weigh record to a card showing its parties, its weights and its two weighing
 * times. One button copies weighNo and another saves the record's image to the gallery. The save
 * runs on a new thread for each click through PhotoUtils.saveFile2Gallery. Every row writes its
 * result into the one adapter-wide issuncces flag, and the result is then toasted.
 */
package com.ixterel.zthx.driver.mvp.ui.adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View

import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.ixterel.zthx.driver.R
import com.ixterel.zthx.driver.common.base.rv.BaseViewHolder
import com.ixterel.zthx.driver.common.base.rv.RvSingleBaseAdapter
import com.ixterel.zthx.driver.common.util.PhotoUtils
import com.ixterel.zthx.driver.common.util.ToastUtil
import com.ixterel.zthx.driver.mvp.model.entity.Pound
import com.ixterel.zthx.driver.mvp.presenter.PoundPresenter

import java.io.IOException
import java.io.InputStream
import java.net.URL

class PoundQueryAdapter(context: Context,mPresenter: PoundPresenter?) :
    RvSingleBaseAdapter<Pound>(context, R.layout.item_pound_query) {
    /**
     * Holds the presenter passed to the constructor, which may be null.
     */
    var presenter = mPresenter
    /**
     * Starts true and is overwritten with saveFile2Gallery's result on the background thread
     * started in the download click, which then toasts that result.
     */
    var issuncces = true
    override fun bindViewHolder(holder: BaseViewHolder, itemData: Pound, position: Int) {
        itemData.let {

            // The 8dp corner radius is converted to pixels and applied on every bind.
            holder.getView<QMUILinearLayout>(R.id.ll_root).setRadius(
                context.resources.getDimensionPixelSize(
                    R.dimen.dp_8
                )
            )

            holder.setTvText(R.id.tv_planCode,"磅单号: "+it.weighNo)
            holder.setTvText(R.id.tv_plate_number,it.plateNumber)
            holder.setTvText(R.id.tv_de_company_name,it.deCompanyName)
            holder.setTvText(R.id.tv_re_company_name,it.reCompanyName)
            holder.setTvText(R.id.tv_inv,it.invName)
            // Gross, tare and net weight fill tv_mz, tv_pz and tv_jz in that order.
            holder.setTvText(R.id.tv_mz,it.gross)
            holder.setTvText(R.id.tv_pz,it.tare)
            holder.setTvText(R.id.tv_jz,it.suttle)
            holder.setTvText(R.id.tv_start_time,it.weigh01)
            holder.setTvText(R.id.tv_end_time,it.weigh02)

            holder.getView<QMUIRoundButton>(R.id.btn_copy).setChangeAlphaWhenPress(true)
            // The listener captures this bind's itemData, so a reused row copies the weigh number
            // of the record it now shows.
            holder.setOnClickListener(R.id.btn_copy, View.OnClickListener {
                //获取剪贴板管理器：
                val cm:ClipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cm.setPrimaryClip(ClipData.newPlainText("Label",itemData.weighNo  ))
                ToastUtil.showShortOnSuccessImg("复制成功")
            })
            holder.setOnClickListener(R.id.btn_img_down, View.OnClickListener {
                //下载图片
                //开启子线程下载图片
                val poundImgUrl = itemData.poundImg
                // An empty or null image address shows a "no electronic weigh slip" toast and
                // starts no thread.
                if (poundImgUrl=="" || poundImgUrl ==null){
                    ToastUtil.showShortOnSuccessImg("暂无对应电子磅单，请联系管理员")
                }else {
                    // Saving blocks on I/O, so it runs off the main thread. Each click starts its
                    // own thread, so repeated clicks run several saves at once.
                    Thread(Runnable {
                        // Inside this else branch poundImgUrl is known to be non-null, so it can
                        // be passed straight to saveFile2Gallery.
                        issuncces = PhotoUtils().saveFile2Gallery(context, poundImgUrl)
                        if (issuncces){
                            ToastUtil.showShortOnSuccessImg("下载成功，请在相册查看")
                        }else{
                            ToastUtil.showShortOnSuccessImg("下载失败，请联系管理员")
                        }
                    }).start()
                }
            })

        }
    }
    /**
     * Opens the URL, reads its content as an InputStream and decodes a Drawable from it; "src
     * name" is only the source label. This is a blocking network read, and it declares
     * IOException.
     */
    @Throws(IOException::class)
    fun LoadImageFromWebOperations(url: String): Drawable {
        val `is` = URL(url).content as InputStream
        val d = Drawable.createFromStream(`is`, "src name")
        return d
    }
}
