/*
 * Shows a Notice in the item_notice row as its messageTitle in tv_title and its createDate in
 * tv_time, unformatted. CompanyAdapter binds the same Notice type but shows orgName instead.
 */
package com.ixterel.zthx.driver.mvp.ui.adapter

import android.content.Context
import com.ixterel.zthx.driver.R
import com.ixterel.zthx.driver.common.base.rv.BaseViewHolder
import com.ixterel.zthx.driver.common.base.rv.RvSingleBaseAdapter
import com.ixterel.zthx.driver.mvp.model.entity.Notice

class NoticeAdapter(context: Context) : RvSingleBaseAdapter<Notice>(context, R.layout.item_notice) {

    override fun bindViewHolder(holder: BaseViewHolder, itemData: Notice, position: Int) {
        holder.setTvText(R.id.tv_title ,itemData.messageTitle)
        holder.setTvText(R.id.tv_time ,itemData.createDate)
    }
}
