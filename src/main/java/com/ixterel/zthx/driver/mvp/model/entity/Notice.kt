/*
 * Notice record of five nullable strings made Parcelable so it can be passed in a Parcel:
 * writeToParcel writes the fields in declaration order, and Creator rebuilds a Notice by reading
 * them back in that same order.
 */
package com.ixterel.zthx.driver.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * 消息公告数据类
 */
data class Notice(var pkOrg : String? = null,
                  var orgName: String? = null,
                  var messageTitle: String? = null,
                  var messageInfo: String? = null,
                  var createDate: String? = null) : Parcelable {

    companion object {
        @JvmField val CREATOR = Creator()
    }

    override fun describeContents(): Int = 0

    /**
     * The write order must stay pkOrg, orgName, messageTitle, messageInfo, createDate, because
     * Creator reads the values by position and any reordering swaps fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(pkOrg)
        writeString(orgName)
        writeString(messageTitle)
        writeString(messageInfo)
        writeString(createDate)
    }

    class Creator : Parcelable.Creator<Notice> {
        override fun createFromParcel(source: Parcel): Notice = Notice(
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString())
        override fun newArray(size: Int): Array<Notice?> = arrayOfNulls(size)
    }
}
