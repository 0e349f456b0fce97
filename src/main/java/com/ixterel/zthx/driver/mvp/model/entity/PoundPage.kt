/*
 * Wraps a page of Pound records plus two string fields, and parcels them by hand. The list is
 * encoded as an int presence flag, then a count, then each Pound written inline through its own
 * writeToParcel. createFromParcel must read the same sequence to stay in step with the parcel.
 */
package com.ixterel.zthx.driver.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

data class PoundPage(var num:String? = null,var weigh:String? = null,
                     var list:List<Pound>? = null
): Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(num)
        dest.writeString(weigh)
        // presence flag, then size, then each item inline
        val list = list
        if (list != null) {
            dest.writeInt(1)
            dest.writeInt(list.size)
            for (pound in list) {
                // Items carry no type tag, so reading assumes every element is a Pound.
                pound.writeToParcel(dest, 0)
            }
        } else {
            dest.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PoundPage> {
        override fun createFromParcel(parcel: Parcel): PoundPage {
            val num = parcel.readString()
            val weigh = parcel.readString()
            val list: ArrayList<Pound>?
            if (parcel.readInt() != 0) {
                // A two-item list yields flag 1, count 2, then two Pound blocks.
                var count = parcel.readInt()
                list = ArrayList(count)
                while (count != 0) {
                    list.add(Pound.CREATOR.createFromParcel(parcel))
                    count--
                }
            } else {
                // Flag 0 restores null rather than an empty list, so null and empty stay distinct.
                list = null
            }
            return PoundPage(num, weigh, list)
        }

        override fun newArray(size: Int): Array<PoundPage?> {
            return arrayOfNulls(size)
        }
    }

}
