/*
 * Feeds a ListView one text row per string in list. Each row is inflated from item_version, and
 * its TextView is cached in a ViewHolder stored as the view's tag, so reused rows skip the lookup.
 */
package com.ixterel.zthx.driver.mvp.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.ixterel.zthx.driver.R

class VersionAdapter : BaseAdapter {
    /**
     * The caller's list is kept by reference, not copied.
     */
    private var list: MutableList<String>
    private var inflater: LayoutInflater
    constructor(context: Context, list: MutableList<String>) {
        inflater = LayoutInflater.from(context)
        this.list = list
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): Any {
        return list[position]
    }

    /**
     * Row ids are simply positions, so they are not stable across list changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Text stored with a literal backslash-n, such as "fix\nadd" typed as backslash and n, shows
     * as two lines.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view: View
        val holder: ViewHolder?
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_version, null)
            holder =
                ViewHolder()
            holder.tvContent = view.findViewById(R.id.tv_content)
            // The holder is stored in the tag so later calls with this convertView can reuse the
            // cached TextView.
            view.tag = holder
        } else {
            view = convertView
            // This cast requires every convertView to have been inflated by this method.
            holder = view.tag as ViewHolder
        }
        // 将文本中的字面 "\n" 转为换行
        holder.tvContent.setText(list[position].replace("\\n", "\n"))
        return view
    }

    /**
     * Holds the row's TextView so findViewById runs once per inflated row.
     */
    private class ViewHolder {
        lateinit var tvContent: TextView
    }
}
