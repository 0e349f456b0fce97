/*
 * Holds one weighing record as fifteen nullable strings and makes it Parcelable. writeToParcel
 * writes the fields in constructor order, and CREATOR.createFromParcel reads them back by position
 * in that same order. Adding, removing or reordering a property therefore means changing both
 * places together.
 */
package com.ixterel.zthx.driver.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

data class Pound(var weighNo:String? = null,var driverName:String? = null,
                 var idNumber:String? = null, var mobile:String? = null,
                 var plateNumber:String? = null,var carrName:String? = null,
                 var deCompanyName:String? = null, var reCompanyName:String? = null,
                 var weigh01:String? = null, var weigh02:String? = null,
                 var tare:String? = null, var gross:String? = null,
                 var suttle:String? = null,var invName:String? = null,
                 var poundImg:String? = null
): Parcelable {
    /**
     * writeString accepts null, so absent fields come back as null after the round trip; flags is
     * not used.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(weighNo)
        dest.writeString(driverName)
        dest.writeString(idNumber)
        dest.writeString(mobile)
        dest.writeString(plateNumber)
        dest.writeString(carrName)
        dest.writeString(deCompanyName)
        dest.writeString(reCompanyName)
        dest.writeString(weigh01)
        dest.writeString(weigh02)
        dest.writeString(tare)
        dest.writeString(gross)
        dest.writeString(suttle)
        dest.writeString(invName)
        dest.writeString(poundImg)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Pound> {
        override fun createFromParcel(parcel: Parcel): Pound {
            // The n-th readString fills the n-th constructor parameter, matching writeToParcel's
            // order. A mismatch would silently shift values between fields, for example mobile
            // ending up in plateNumber.
            return Pound(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString())
        }

        /**
         * Slots start as null until the framework fills them.
         */
        override fun newArray(size: Int): Array<Pound?> {
            return arrayOfNulls(size)
        }
    }


}
