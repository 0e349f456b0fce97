/*
 * Title-and-body help record made Parcelable: writeToParcel writes messageTitle then messageInfo,
 * and Creator reads two strings back in that order into the constructor.
 */
package com.ixterel.zthx.driver.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * 在线帮助数据类
 */
data class OnlineHelp(var messageTitle: String? = null,
                  var messageInfo: String? = null) : Parcelable {

    companion object {
        @JvmField val CREATOR = Creator()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(messageTitle)
        writeString(messageInfo)
    }

    class Creator : Parcelable.Creator<OnlineHelp> {
        /**
         * The strings are read by position, so a field added to writeToParcel must be read here at
         * the same place.
         */
        override fun createFromParcel(source: Parcel): OnlineHelp = OnlineHelp(
                source.readString(),
                source.readString())
        override fun newArray(size: Int): Array<OnlineHelp?> = arrayOfNulls(size)
    }
}
