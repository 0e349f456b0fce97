/*
 * Each check returns false for null; otherwise the whole string must match its precompiled
 * pattern.
 */
package com.ixterel.zthx.driver.common.util

/**
 * Form checks: mainland mobile numbers, resident ID numbers and licence plates.
 */
object RegxUtil {
    /** 11 digits starting with 1 and a second digit 3-9, e.g. 13812345678 */
    private val PHONE = Regex("^1[3-9]\\d{9}$")

    /** 18 characters: area code, birth date yyyyMMdd, sequence, check digit or X */
    private val ID_NUM = Regex("^[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[\\dXx]$")

    /**
     * Province character, issuing-authority letter, then 5 characters (ordinary plates, last may be
     * 挂/学/警/港/澳) or 6 (new-energy plates). Letters I and O are not used. Upper case only.
     */
    private val PLATE_NUM = Regex(
        "^[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼使领][A-HJ-NP-Z]" +
            "([A-HJ-NP-Z0-9]{4}[A-HJ-NP-Z0-9挂学警港澳]|[A-HJ-NP-Z0-9]{6})$"
    )

    @JvmStatic
    fun isPhone(phone: String?): Boolean = phone != null && PHONE.matches(phone)

    /**
     * Checks only the format, month 01-12 and day 01-31, so 19900231 passes, and the check digit
     * is not computed.
     */
    @JvmStatic
    fun isIdNum(idNum: String?): Boolean = idNum != null && ID_NUM.matches(idNum)

    /**
     * 京A12345 and 京AD12345 match; 京a12345 fails because the letters must be upper case.
     */
    @JvmStatic
    fun isPlateNum(plateNum: String?): Boolean = plateNum != null && PLATE_NUM.matches(plateNum)
}
