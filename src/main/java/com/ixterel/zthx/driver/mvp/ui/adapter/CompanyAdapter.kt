/*
 * Fills the item_company row for a Notice with its orgName alone, shown in tv_title; the row
 * layout is handed to the base adapter through the constructor.
 */
package com.ixterel.zthx.driver.mvp.ui.adapter

import android.content.Context
import com.ixterel.zthx.driver.R
import com.ixterel.zthx.driver.common.base.rv.BaseViewHolder
import com.ixterel.zthx.driver.common.base.rv.RvSingleBaseAdapter
import com.ixterel.zthx.driver.mvp.model.entity.Notice

class CompanyAdapter(context: Context) : RvSingleBaseAdapter<Notice>(context, R.layout.item_company) {

    override fun bindViewHolder(holder: BaseViewHolder, itemData: Notice, position: Int) {
        holder.setTvText(R.id.tv_title ,itemData.orgName)
    }
}
