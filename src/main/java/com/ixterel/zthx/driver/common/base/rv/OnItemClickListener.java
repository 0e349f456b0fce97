/*
 * Callback for a tapped row, given its holder, its item and its current adapter position.
 */
package com.ixterel.zthx.driver.common.base.rv;

/**
 * Row click of an RvSingleBaseAdapter. Java, so that Kotlin callers may declare the holder and
 * the item nullable or not.
 */
public interface OnItemClickListener<T> {
    void onItemClick(BaseViewHolder holder, T t, int position);
}
