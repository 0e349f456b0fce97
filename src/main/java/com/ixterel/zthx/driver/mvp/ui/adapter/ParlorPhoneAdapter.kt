/*
 * Builds phone rows at bind time. messageInfo is split on commas into entries, and each entry is
 * split on colons into a label and a number. One item_phone view per entry is then inflated into
 * ll_add_phone. A tap on a number's button hands that number to the listener set by
 * setOnParlorPhoneClickListener, if one is set.
 */
package com.ixterel.zthx.driver.mvp.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.ixterel.zthx.driver.R
import com.ixterel.zthx.driver.common.base.rv.BaseViewHolder
import com.ixterel.zthx.driver.common.base.rv.RvSingleBaseAdapter
import com.ixterel.zthx.driver.mvp.model.entity.OnlineHelp

class ParlorPhoneAdapter(context: Context) :
    RvSingleBaseAdapter<OnlineHelp>(context, R.layout.item_parlor_phone) {


    private var onParlorPhoneClickListener: OnParlorPhoneClickListener? = null

    fun setOnParlorPhoneClickListener(onParlorPhoneClickListener: OnParlorPhoneClickListener) {
        this.onParlorPhoneClickListener = onParlorPhoneClickListener
    }

    interface OnParlorPhoneClickListener {
        fun onClick(phone: String)
    }

    override fun bindViewHolder(holder: BaseViewHolder, itemData: OnlineHelp, position: Int) {
        holder.setTvText(R.id.tv_title, itemData.messageTitle)
        // Rows from whatever item this holder showed before are removed first. Without this,
        // rebinding a recycled holder would append phone rows to the old ones.
        holder.getView<LinearLayout>(R.id.ll_add_phone).removeAllViews()
        val split = itemData.messageInfo?.split(",").orEmpty()
        // A null messageInfo adds no rows. An entry without a colon makes phone[1] throw below.
        for (i in split.indices) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_phone, null)
            // For the entry "Office:12345", phone[0] is "Office" and phone[1] is "12345". Spaces
            // after commas are not trimmed, and text past a second colon is dropped.
            val phone = split[i].split(":")

            view.findViewById<TextView>(R.id.tv_title).text = "${phone[0]}: "
            view.findViewById<QMUIRoundButton>(R.id.btn_phone).text = phone[1]
            view.findViewById<QMUIRoundButton>(R.id.btn_phone).setChangeAlphaWhenPress(true)
            view.findViewById<QMUIRoundButton>(R.id.btn_phone)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        onParlorPhoneClickListener?.onClick(phone[1])
                    }
                })
            holder.getView<LinearLayout>(R.id.ll_add_phone).addView(view)

        }
    }

}
