/*
 * Binds customer order Plan records to item_cus_order_query rows. It rounds the card and fills in
 * the plan code, item name, quantity, requirement date and customer name. It turns cusOrderStatus
 * into a status label plus the receive button's label and colour, and turns regStatus, or the void
 * flag, into a registration label. A tap on the button runs the listener from
 * setReceivingOrderClickListener on a newly started thread and passes it the plan code. That
 * listener field is the only state binding and clicks share, and it is read at click time, so
 * setting it after binding still takes effect.
 */
package com.ixterel.zthx.driver.mvp.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.ixterel.zthx.driver.R
import com.ixterel.zthx.driver.common.base.rv.BaseViewHolder
import com.ixterel.zthx.driver.common.base.rv.RvSingleBaseAdapter
import com.ixterel.zthx.driver.mvp.model.entity.Plan

class CusOrderQueryAdapter(context: Context) :
    RvSingleBaseAdapter<Plan>(context, R.layout.item_cus_order_query) {


    /**
     * Single receiver of button taps. It stays null until the setter runs, and while it is null a
     * tap starts a thread that does nothing. A later setter call replaces the earlier listener.
     */
    private var receivingOrderClickListener: ReceivingOrderClickListener? = null

    fun setReceivingOrderClickListener(receivingOrderClickListener: ReceivingOrderClickListener) {
        this.receivingOrderClickListener = receivingOrderClickListener
    }

    /**
     * Implementations are called off the main thread, so any view or UI work inside onClick has to
     * be posted back to the main thread.
     */
    interface ReceivingOrderClickListener {
        fun onClick(planCode: String)
    }


    override fun bindViewHolder(holder: BaseViewHolder, itemData: Plan, position: Int) {
        val shapeBackgrounds = holder.getView<QMUILinearLayout>(R.id.ll_root)
        // Reapplied on every bind from the dp_8 dimension, which getDimensionPixelSize converts to
        // whole pixels, so the card corners follow screen density.
        shapeBackgrounds.radius = context.resources.getDimensionPixelSize(R.dimen.dp_8)
        holder.setTvText(R.id.tv_plan_code, "计划单号: ${itemData.planCode}")
        holder.setTvText(R.id.tv_item, itemData.invName)
        holder.setTvText(R.id.tv_quantity, itemData.quantity)
        holder.setTvText(R.id.tv_requirement_date, itemData.requirementDate)
        holder.setTvText(R.id.tv_custom_name_date, itemData.cusName)

        /**
        状态说明
         客户订单状态
         PLACED 已下单
         CONFIRMED 已确认
         EXECUTED 已执行
         COMPLETED 已完成
         REVOKED 已撤销-自动撤销
         REVOKED2 已撤销-客户撤销
         REVOKED3 已撤销-空出
         */
        // A recycled row starts from the layout's button label, which PLACED keeps and CONFIRMED
        // replaces. Other states only grey the button. An unknown or null status changes neither
        // the status text nor the button colour.
        holder.setTvText(R.id.btn_receiving_order, "确认接单")
        // Matches are exact and case-sensitive. PLACED is the only green state and CONFIRMED the
        // only cyan one, while the executed, completed and all three revoked states share grey.
        if ("PLACED" == itemData.cusOrderStatus) {
            holder.setTvText(
                R.id.tv_status,
                "已下单"
            )
            holder.itemView.findViewById<View>(R.id.btn_receiving_order)
                .setBackgroundColor(Color.GREEN)
        } else if ("CONFIRMED" == itemData.cusOrderStatus) {
            holder.setTvText(
                R.id.tv_status,
                "已确认"
            )
            // Only CONFIRMED relabels the button. Because the label was reset to 确认接单 above, this
            // text does not carry over when the holder is reused for another plan.
            holder.setTvText(R.id.btn_receiving_order, "撤销接单")
            holder.itemView.findViewById<View>(R.id.btn_receiving_order)
                .setBackgroundColor(Color.CYAN)
        } else if ("EXECUTED" == itemData.cusOrderStatus) {
            holder.setTvText(
                R.id.tv_status,
                "已执行"
            )
            holder.itemView.findViewById<View>(R.id.btn_receiving_order)
                .setBackgroundColor(Color.GRAY)
        } else if ("COMPLETED" == itemData.cusOrderStatus) {
            holder.setTvText(
                R.id.tv_status,
                "已完成"
            )
            holder.itemView.findViewById<View>(R.id.btn_receiving_order)
                .setBackgroundColor(Color.GRAY)
        } else if ("REVOKED" == itemData.cusOrderStatus) {
            holder.setTvText(
                R.id.tv_status,
                "已撤销-自动撤销"
            )
            holder.itemView.findViewById<View>(R.id.btn_receiving_order)
                .setBackgroundColor(Color.GRAY)
        } else if ("REVOKED2" == itemData.cusOrderStatus) {
            holder.setTvText(
                R.id.tv_status,
                "已撤销-客户撤销"
            )
            holder.itemView.findViewById<View>(R.id.btn_receiving_order)
                .setBackgroundColor(Color.GRAY)
        } else if ("REVOKED3" == itemData.cusOrderStatus) {
            holder.setTvText(
                R.id.tv_status,
                "已撤销-空出"
            )
            holder.itemView.findViewById<View>(R.id.btn_receiving_order)
                .setBackgroundColor(Color.GRAY)
        }

        /**
         * 登记状态
        ENTERED 已录入
        END 结束
        FH_SIGN_IN 发货签到
        FH_CALL 发货叫号
        FH_IN_DOOR 发货入厂
        FH_TARE_WEIGH 发货过皮重
        FH_GRANDTR_WEIGH 发货过磅取皮
        FH_SCENE_CONFIRM 发货现场确认
        FH_GROSS_WEIGH 发货过毛重

        FH_SUTTLE_CALCULATE  发货净重
        FH_OUT_DOOR  发货出厂
         */
       if ("true" == (itemData.iobsolete)) {
           // iobsolete is compared with the string "true". A voided record shows 已被作废 whatever its
           // regStatus is. A regStatus matching no branch shows nothing.
           holder.setTvText(
               R.id.tv_reg_status,
               "已被作废"
           )
        }else if ("ENTERED" == itemData.regStatus) {
            holder.setTvText(
                R.id.tv_reg_status,
                "已录入"
            )
        } else if ("END" == itemData.regStatus) {
            holder.setTvText(
                R.id.tv_reg_status,
                "结束"
            )
        } else if ("FH_SIGN_IN" == itemData.regStatus) {
            holder.setTvText(
                R.id.tv_reg_status,
                "发货签到"
            )
        }else if ("FH_CALL" == itemData.regStatus) {
            holder.setTvText(
                R.id.tv_reg_status,
                "发货叫号"
            )
        }else if ("FH_IN_DOOR" == itemData.regStatus) {
            holder.setTvText(
                R.id.tv_reg_status,
                "发货入厂"
            )
        }else if ("FH_TARE_WEIGH" == itemData.regStatus) {
            holder.setTvText(
                R.id.tv_reg_status,
                "发货过皮重"
            )
        }else if ("FH_GRANDTR_WEIGH" == itemData.regStatus) {
            holder.setTvText(
                R.id.tv_reg_status,
                "发货过磅取皮"
            )
        }else if ("FH_SCENE_CONFIRM" == itemData.regStatus) {
            holder.setTvText(
                R.id.tv_reg_status,
                "发货现场确认"
            )
        }else if ("FH_GROSS_WEIGH" == itemData.regStatus) {
            holder.setTvText(
                R.id.tv_reg_status,
                "发货过毛重"
            )
        }else if ("FH_SUTTLE_CALCULATE" == itemData.regStatus) {
            holder.setTvText(
                R.id.tv_reg_status,
                "发货净重"
            )
        }else if ("FH_OUT_DOOR" == itemData.regStatus) {
            holder.setTvText(
                R.id.tv_reg_status,
                "发货出厂"
            )
       } else {
            // Clearing the field here keeps a reused holder from showing the previous plan's
            // registration label.
            holder.setTvText(R.id.tv_reg_status, "")
       }



        // Set anew on every bind, so the click captures the plan now shown in this holder. The
        // listener from an earlier binding is replaced, not added to.
        holder.setOnClickListener(R.id.btn_receiving_order, object : View.OnClickListener {
            override fun onClick(view: View) {
                val params = HashMap<String, String?>()
                params["planCode"] = itemData.planCode
                // Each tap starts its own thread, so rapid taps deliver the same plan code several
                // times, possibly at the same moment. The callback is not ordered with respect to
                // the main thread.
                val thread = Thread(object : Runnable {
                    override fun run() {
                        // receivingOrderClickListener is read when the thread runs, not when the
                        // tap happens. toString() hands over a non-null String, so a null planCode
                        // would arrive as the text null.
                        receivingOrderClickListener?.onClick(itemData.planCode.toString())
                    }
                })
                thread.start()
            }
        })
    }

}
