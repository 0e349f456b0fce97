/*
 * Holds one flat record of 45 optional text values in a single mutable data class with no logic of
 * its own; by name, the values cover personal, vehicle, size and attachment fields.
 */
package com.ixterel.zthx.driver.mvp.model.entity

/**
 * As a data class, its equals, hashCode, toString, copy and componentN functions cover all 45
 * properties in declaration order. Every property is a nullable var that defaults to null, except
 * driverImageUrl, which starts as an empty string. So User() with no arguments is valid, and
 * callers must null-check each field. Size fields such as totalLength are strings too, so any
 * arithmetic needs parsing first.
 */
data class User(
    var dataName: String? = null,
    var idNumber: String? = null,
    var mobile: String? = null,
    var password: String? = null,
    var plateNumber: String? = null,
    var alexsCode: String? = null,
    var alexsNumber: String? = null,
    var transportNumber: String? = null,
    var operationCertificateNumber: String? = null,
    var carrId: String? = null,
    var carrName: String? = null,
    var annex: String? = null,
    var driverImage: String? = null,
    var driverImageUrl: String? = "",
    var licenseNumber: String? = null,
    var vehicleLicenceDisc: String? = null,
    var vehicleLicenceDiscReg: String? = null,
    var plateCode: String? = null,
    var emissionStandard: String? = null,
    var engineNo: String? = null,
    var veheBrandModel: String? = null,
    var trailerNumber: String? = null,
    var mainCarriageLength: String? = null,
    var trailerCarriageLength: String? = null,
    var intervalLength: String? = null,
    var carriageWidth: String? = null,
    var carriageHeight: String? = null,
    var carriageChassisHeight: String? = null,
    var totalLength: String? = null,
    var ljNum: String? = null,
    var lj1: String? = null,
    var lj2: String? = null,
    var lj3: String? = null,
    var lj4: String? = null,
    var lj5: String? = null,
    var lj6: String? = null,
    var inDoorMsg: String? = null,
    var veheColor: String? = null,
    var fuelType: String? = null,
    var useNature: String? = null,
    var fleetName: String? = null,
    var veheType2: String? = null,
    var vehicleLicenceAnnex: String? = null,
    var veheBillAnnex: String? = null,
    var unloadingMode: String? = null
)
