/*
 * Caches a row's child views by id, so binding a recycled row looks up each view at most once, and
 * chains setters on the cached views.
 */
package com.ixterel.zthx.driver.common.base.rv

import android.util.SparseArray
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * ViewHolder that finds each child view once and keeps it.
 */
class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val views = SparseArray<View>()

    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(id: Int): T {
        // Ids absent from the row are never cached, so each call searches again and the cast then
        // throws on null.
        var view = views.get(id)
        if (view == null) {
            view = itemView.findViewById(id)
            views.put(id, view)
        }
        return view as T
    }

    fun setTvText(id: Int, text: CharSequence?): BaseViewHolder {
        getView<TextView>(id).text = text
        return this
    }

    fun setOnClickListener(id: Int, listener: View.OnClickListener?): BaseViewHolder {
        getView<View>(id).setOnClickListener(listener)
        return this
    }
}
