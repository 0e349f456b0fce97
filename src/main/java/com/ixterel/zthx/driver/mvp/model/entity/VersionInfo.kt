/*
 * Carries an app version record as four nullable strings. It is made Parcelable by writing them in
 * declaration order and reading them back by position in the same order in CREATOR.
 */
package com.ixterel.zthx.driver.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

data class VersionInfo(var appCode:String? = null, var id:String? = null,var appFileId:String? = null,var remark:String? = null): Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(appCode)
        dest.writeString(id)
        dest.writeString(appFileId)
        dest.writeString(remark)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VersionInfo> {
        /**
         * Order must match writeToParcel exactly, or values such as appCode and id would swap.
         */
        override fun createFromParcel(parcel: Parcel): VersionInfo {
            return VersionInfo(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<VersionInfo?> {
            return arrayOfNulls(size)
        }
    }


}
