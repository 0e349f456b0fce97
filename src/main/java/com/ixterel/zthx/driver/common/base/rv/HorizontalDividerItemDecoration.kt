/*
 * getItemOffsets reserves space below each row, and onDraw paints a rectangle of that height into
 * it. Both skip the last row and views without an adapter position. The Builder fixes the colour
 * and height once, and the decoration keeps them unchanged.
 */
package com.ixterel.zthx.driver.common.base.rv

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A horizontal divider of the given colour and height below every row but the last, for vertical
 * lists. Built with [Builder]: `Builder(context).color(c).size(px).build()`.
 */
class HorizontalDividerItemDecoration private constructor(color: Int, private val size: Int) :
    RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // With 5 items, last is 4, so positions 0 to 3 get size pixels below them and position 4
        // gets none; without an adapter, last is -1 and no row gets a gap.
        val last = (parent.adapter?.itemCount ?: 0) - 1
        outRect.set(0, 0, 0, if (position in 0 until last) size else 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        val last = (parent.adapter?.itemCount ?: 0) - 1
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(child) !in 0 until last) continue
            val params = child.layoutParams as RecyclerView.LayoutParams
            // Starts at the row's bottom edge plus its bottom margin, and adds translationY so the
            // line moves with animating rows.
            val top = child.bottom + params.bottomMargin + child.translationY.toInt()
            c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), (top + size).toFloat(), paint)
        }
    }

    class Builder(context: Context) {
        // Defaults: a 1dp light grey line.
        private var color = Color.parseColor("#F3F3F3")
        /**
         * Rounds the density to whole pixels: density 2.75 gives a 3 px line.
         */
        private var size = Math.round(context.resources.displayMetrics.density)

        fun color(color: Int): Builder {
            this.color = color
            return this
        }

        fun size(size: Int): Builder {
            this.size = size
            return this
        }

        fun build(): HorizontalDividerItemDecoration = HorizontalDividerItemDecoration(color, size)
    }
}
