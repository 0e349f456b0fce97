/*
 * Pages a fixed list of fragments for a tab layout. Each tab's title comes from tabTitleList at
 * the same index as its fragment in fragmentList. The page count comes from fragmentList alone, so
 * tabTitleList must hold at least as many entries, or getPageTitle goes out of bounds.
 */
package com.ixterel.zthx.driver.mvp.ui.adapter

import android.os.Parcel
import android.os.Parcelable

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class XTabLayoutAdapter(
    fragmentManager: FragmentManager,
    private var tabTitleList: MutableList<String>,
    private var fragmentList: MutableList<Fragment>
) :
    FragmentPagerAdapter(fragmentManager), Parcelable {
    constructor(parcel: Parcel) : this(TODO("fragmentManager"), arrayListOf(), arrayListOf()) {
    }

    /**
     * The pager calls this only when it holds no fragment for position i, and it returns the
     * existing instance from the list.
     */
    override fun getItem(i: Int): Fragment {
        return fragmentList[i]
    }

    override fun getCount(): Int {
        return fragmentList.size
    }

    /**
     * Position i is read from tabTitleList, which is paired with fragmentList by index.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return tabTitleList[position]
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<XTabLayoutAdapter> {
        override fun createFromParcel(parcel: Parcel): XTabLayoutAdapter {
            return XTabLayoutAdapter(parcel)
        }

        /**
         * Returns an all-null array of the requested size, as Parcelable.Creator requires.
         */
        override fun newArray(size: Int): Array<XTabLayoutAdapter?> {
            return arrayOfNulls(size)
        }
    }

}
