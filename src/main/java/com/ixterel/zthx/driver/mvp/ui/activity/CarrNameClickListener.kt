/*
 * Opens a new carrier-type basic-data dialog on each click. The entry the dialog reports becomes
 * PersonalInfoActivity's data, and its name is written to the btn_carr_name view, which is looked
 * up on the activity at that moment rather than kept.
 */
package com.ixterel.zthx.driver.mvp.ui.activity

import android.view.View
import android.widget.TextView
import com.ixterel.zthx.driver.R
import com.ixterel.zthx.driver.mvp.model.entity.Data
import com.ixterel.zthx.driver.mvp.ui.dialog.InputBasicFileDialog

/**
 * 个人信息页的承运商选择：选中的承运商存入 [PersonalInfoActivity.data] 并显示其名称
 */
class CarrNameClickListener(private val activity: PersonalInfoActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        InputBasicFileDialog(activity, InputBasicFileDialog.TYPE_CYS, object : InputBasicFileDialog.OnItemClickListener {
            override fun onItemClick(data: Data) {
                activity.data = data
                activity.findViewById<TextView>(R.id.btn_carr_name).text = data.name
            }
        }).show()
    }
}
