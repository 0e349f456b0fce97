/*
 * Binds each Plan to a card in the plan list. The card shows the companies, the quantities and the
 * review state, and has buttons that copy the plan code or open a detail screen. All the work
 * happens in bindViewHolder, which the base adapter calls for each row with the item and a holder
 * over the inflated item_plan_query views. The status branch sets the same views whether a plan is
 * rejected or not, so a reused row never keeps the previous plan's status.
 */
package com.ixterel.zthx.driver.mvp.ui.adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.ixterel.zthx.driver.R
import com.ixterel.zthx.driver.common.base.rv.BaseViewHolder
import com.ixterel.zthx.driver.common.base.rv.RvSingleBaseAdapter
import com.ixterel.zthx.driver.common.util.ToastUtil
import com.ixterel.zthx.driver.mvp.model.entity.Plan
import com.ixterel.zthx.driver.mvp.ui.activity.PlanDetailActivity

class PlanQueryAdapter(context: Context) : RvSingleBaseAdapter<Plan>(context,R.layout.item_plan_query) {
    override fun bindViewHolder(holder: BaseViewHolder, itemData: Plan, position: Int) {
        itemData.let {
            // The 8dp corner radius is turned into pixels and applied to the card root on every
            // bind.
            holder.getView<QMUILinearLayout>(R.id.ll_root).setRadius(context.resources.getDimensionPixelSize(R.dimen.dp_8))
            //发货 收货公司显示切换
            if (TextUtils.equals(it.busiType,"PU")) {
                // For "PU" the receiving company goes in the main slot and the delivering company
                // in the labelled slot. TextUtils.equals tolerates a null busiType, which matches
                // neither branch.
                holder.setTvText(R.id.tv_re_company_name,it.reCompanyName)
                holder.setTvText(R.id.tv_title_de_com,"发货公司: ")
                holder.setTvText(R.id.tv_de_company_name,it.deCompanyName)
                holder.setTvText(R.id.tv_title_re_com,"原发数量: ")
            }else if (TextUtils.equals(it.busiType,"SA") || TextUtils.equals(it.busiType,"TR") ){
                // For "SA" or "TR" the two companies swap places, and the quantity label changes
                // to the preloaded amount.
                holder.setTvText(R.id.tv_re_company_name,it.deCompanyName)
                holder.setTvText(R.id.tv_title_de_com,"收货公司: ")
                holder.setTvText(R.id.tv_de_company_name,it.reCompanyName)
                holder.setTvText(R.id.tv_title_re_com,"预装数量: ")
            }

            // The remark title is set the same way whatever the plan's state.
            holder.setTvText(R.id.tv_title_remake,"备注: ")
            //退回
            if (it.ireject == true) {
                // Comparing with true treats a null ireject as not rejected. A rejected plan
                // reveals the reject-reason views and relabels the quantity title as the reason.
                holder.getView<TextView>(R.id.qu_ire_mark)?.visibility= View.VISIBLE
                holder.getView<TextView>(R.id.qu_ire_title)?.visibility= View.VISIBLE
                holder.setTvText(R.id.tv_title_quantity,"驳回原因: ")
               holder.setTvText(R.id.tv_check_State,"驳回")
                holder.getView<TextView>(R.id.tv_check_State).setTextColor(ContextCompat.getColor(context,R.color.color_FA3A3A))
            }else{
                // The reason views are hidden and the title is cleared here, so a reused row does
                // not keep a rejection label.
                holder.getView<TextView>(R.id.qu_ire_mark)?.visibility= View.GONE
                holder.getView<TextView>(R.id.qu_ire_title)?.visibility= View.GONE
                holder.setTvText(R.id.tv_title_quantity,"")
                // A null icheck falls to the unreviewed branch. Each of the three states
                // (rejected, reviewed, unreviewed) has its own text and colour.
                if (it.icheck == true) {  //是否审核
                    holder.setTvText(R.id.tv_check_State,"已审核")
                    holder.getView<TextView>(R.id.tv_check_State).setTextColor(ContextCompat.getColor(context,R.color.color_37C218))
                }else{
                    holder.setTvText(R.id.tv_check_State,"未审核")
                    holder.getView<TextView>(R.id.tv_check_State).setTextColor(ContextCompat.getColor(context,R.color.color_FF9300))
                }
            }

            holder.setTvText(R.id.tv_planCode,"计划单号: "+it.planCode)
            holder.setTvText(R.id.tv_plate_number,it.plateNumber)
            holder.setTvText(R.id.tv_inv,it.invName)
            holder.setTvText(R.id.tv_quantity,it.quantity)
            holder.setTvText(R.id.tv_train,it.trainNo)
            holder.setTvText(R.id.tv_bag_num,it.packagesNum)
            holder.setTvText(R.id.tv_corBeizhu,it.newBeizhu)
            holder.setTvText(R.id.tv_ore_spot,it.oreSpot)
            holder.setTvText(R.id.tv_remake,it.remark)
            holder.setTvText(R.id.qu_ire_mark,it.irejectMark)

            holder.getView<QMUIRoundButton>(R.id.btn_copy).setChangeAlphaWhenPress(true)
            // The listener captures itemData from this bind, so after the row is reused it copies
            // the current plan's code.
            holder.setOnClickListener(R.id.btn_copy, View.OnClickListener {
                //获取剪贴板管理器：
                val cm:ClipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // "Label" is only the clip's description; the copied text is planCode.
                cm.setPrimaryClip(ClipData.newPlainText("Label",itemData.planCode  ))
                ToastUtil.showShortOnSuccessImg("复制成功")
            })

            holder.getView<QMUIRoundButton>(R.id.btn_detail).setChangeAlphaWhenPress(true)
            holder.setOnClickListener(R.id.btn_detail, View.OnClickListener {
                val    intent = Intent(context, PlanDetailActivity::class.java)
                // The whole Plan goes into the Intent under the key "plan", so the detail screen
                // must read it back with that key.
                intent.putExtra("plan",itemData)
                context.startActivity(intent)
            })
        }
    }
}
