/*
 * Shows an OnlineHelp entry in the item_operation_manual row by its messageTitle alone.
 * ParlorPhoneAdapter binds the same type and title but also expands messageInfo into phone rows.
 */
package com.ixterel.zthx.driver.mvp.ui.adapter

import android.content.Context
import com.ixterel.zthx.driver.R
import com.ixterel.zthx.driver.common.base.rv.BaseViewHolder
import com.ixterel.zthx.driver.common.base.rv.RvSingleBaseAdapter
import com.ixterel.zthx.driver.mvp.model.entity.OnlineHelp

class OperationManualAdapter(context: Context) : RvSingleBaseAdapter<OnlineHelp>(context, R.layout.item_operation_manual) {

    override fun bindViewHolder(holder: BaseViewHolder, itemData: OnlineHelp, position: Int) {
        holder.setTvText(R.id.tv_title ,itemData.messageTitle)
    }
}
