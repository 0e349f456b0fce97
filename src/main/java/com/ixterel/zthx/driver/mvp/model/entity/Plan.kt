/*
 * Holds one driver's plan record and makes it Parcelable, so it can be written into and rebuilt
 * from an Android Parcel. writeToParcel writes every property in declaration order.
 * Creator.createFromParcel reads them back in that same order and hands them positionally to the
 * constructor. Both sequences must therefore stay aligned field for field. Booleans travel as
 * ints, and the nullable num travels as a presence flag followed by its value.
 */
package com.ixterel.zthx.driver.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * Constructor parameter order is the wire order, because createFromParcel passes values
 * positionally. Adding, removing or reordering a property needs the same change in writeToParcel
 * and in the reader, or values shift into the wrong fields.
 */
data class Plan(
        var id: String? = null,//离场id
        var planCode: String? = null,//计划编号
        var driverName: String? = null,//司机名称
        var idNumber: String? = null,//驾驶证号码
        var mobile: String? = null,//司机电话
        var plateNumber: String? = null,//车牌号码
        var carrName: String? = null,//车辆所属
        var pkOrg: String? = null,
        var deCompanyName: String? = null,//发货单位
        var reCompanyName: String? = null,//收货单位
        var orgUrl: String? = null,//二维码路径
        var quantity: String? = null,//数量
        var invName: String? = null,//货物名称
        var busiType: String? = null,//业务类型
        var date: String? = null,//计划时间
        var icheck: Boolean = false,//是否到场 ture 表明 是 false 未到场
        var ireject: Boolean = false,// 是否拒绝
        var irejectMark: String? = null,//备注
        var longitude: String? = null,//经度
        var latitude: String? = null,//纬度
        var range: String? = null,// 定位范围
        var remark: String? = null,//备注
        var newBeizhu: String? = null,//备注
        var oreSpot: String? = null,//到场方式
        var packagesNum: String? = null,//包数
        var trainNo: String? = null,//车厢号
        var queueStatus: String? = null,//排队状态 Y 表示进场 N表示未进场
        var callEnd: String? = null,//叫号结束 Y表示已充分叫号 N表示未充分叫号
        var define15: String? = null,//上一批次中转仓库
        var num: Int? = null,//表示排在第几位
        var regStatus: String? = null,//登记状态 Y代表上报过 N代表未上报
        var iobsolete: String? = null,// 派车单失效  Y 代表已失效 N代表有效
        var cusOrderStatus: String? = null,//充分登记 Y代表 N表示不充分登记
        var requirementDate: String? = null,//需求时间 ** 点之后才进行充分登记
        var cusName: String? = null,
        var userName: String? = null,
        var queueMsg: String? = null
) : Parcelable {
    // Writes 15 strings, 2 boolean ints, 12 strings, num, then 7 strings, for 37 properties in
    // total. The flags argument is not consulted.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(planCode)
        parcel.writeString(driverName)
        parcel.writeString(idNumber)
        parcel.writeString(mobile)
        parcel.writeString(plateNumber)
        parcel.writeString(carrName)
        parcel.writeString(pkOrg)
        parcel.writeString(deCompanyName)
        parcel.writeString(reCompanyName)
        parcel.writeString(orgUrl)
        parcel.writeString(quantity)
        parcel.writeString(invName)
        parcel.writeString(busiType)
        parcel.writeString(date)
        // Written as 1 or 0; the reader maps any nonzero int back to true.
        parcel.writeInt(if (icheck) 1 else 0)
        parcel.writeInt(if (ireject) 1 else 0)
        parcel.writeString(irejectMark)
        parcel.writeString(longitude)
        parcel.writeString(latitude)
        parcel.writeString(range)
        parcel.writeString(remark)
        parcel.writeString(newBeizhu)
        parcel.writeString(oreSpot)
        parcel.writeString(packagesNum)
        parcel.writeString(trainNo)
        parcel.writeString(queueStatus)
        parcel.writeString(callEnd)
        parcel.writeString(define15)
        // Writes a presence flag first, since a nullable Int has no null encoding of its own. For
        // example, num = 3 writes 1 then 3, while null writes only 0, and the reader then skips
        // the second read.
        parcel.writeInt(if (num != null) 1 else 0)
        num?.let { parcel.writeInt(it) }
        parcel.writeString(regStatus)
        parcel.writeString (iobsolete)
        parcel.writeString (cusOrderStatus)
        parcel.writeString (requirementDate)
        parcel.writeString (cusName)
        parcel.writeString (userName)
        parcel.writeString (queueMsg)

    }

    // Returns 0 because the content contains no special objects such as file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Plan> {
        /**
         * Kotlin evaluates arguments left to right, so the read calls run in the same sequence as
         * the writes. The grouping is 15 strings, 2 booleans, 12 strings, num, then 7 strings, and
         * a mismatch in any count shifts every later field.
         */
        override fun createFromParcel(parcel: Parcel): Plan {
            return Plan(
                    parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                    parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                    parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                    parcel.readString(), parcel.readString(), parcel.readString(),
                    parcel.readInt() != 0, parcel.readInt() != 0,
                    parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                    parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                    parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                    // a leading flag tells whether num was written
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                    parcel.readString(), parcel.readString(), parcel.readString()
            )
        }

        /**
         * Returns an array of nulls with the requested length, to be filled by whoever is
         * unparcelling the array.
         */
        override fun newArray(size: Int): Array<Plan?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Exposes CREATOR as a static field on Plan, which Android's Parcelable machinery looks up
         * by that exact name when recreating instances.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Plan> = Creator()
    }

}
