/*
 * Stores and reads single String or primitive values in the private SharedPreferences file
 * "share_date", choosing the typed accessor from the runtime class name of the value or default
 * passed in. put and get use the app context and do nothing or return null when it is null. clear
 * and clearAll take the caller's Context. All writes use commit, so they are synchronous.
 */
package com.ixterel.zthx.driver.common.util

import android.content.Context
import com.ixterel.zthx.driver.app.MineApp

object SpUtil {
    private const val FILE_NAME = "share_date"

    /**
     * 储存数据到SharedPreferences
     *
     * @param key 键
     * @param obj 数据
     */

    fun put(key: String, obj: Any) {
        // A boxed Kotlin Int reports "Integer", so put("n", 5) reaches putInt; a type such as
        // Double matches no branch, and commit then saves no change.
        val type = obj.javaClass.simpleName
        val sp = MineApp.context?.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        sp?.edit()?.apply {
            when (type) {
                "String" -> {
                    putString(key, obj as String)
                }
                "Integer" -> {
                    putInt(key, (obj as Int))
                }
                "Long" -> {
                    putLong(key, (obj as Long))
                }
                "Float" -> {
                    putFloat(key, (obj as Float))
                }
                "Boolean" -> {
                    putBoolean(key, (obj as Boolean))
                }
            }
            commit()
        }

    }

    /**
     * 读取保存在SharedPreferences中的数据
     *
     * @param key 键名
     * @param obj 默认值
     * @return 数据
     */

    fun get(key: String, obj: Any): Any? {
        val type = obj.javaClass.simpleName
        val sp = MineApp.context?.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

        // The default's type picks the getter, so get("n", 0) returns an Int; if the stored value
        // has a different type, the SharedPreferences getter throws ClassCastException.
        return when (type) {
            "String" -> {
                sp?.getString(key, obj as String)
            }
            "Integer" -> {
                sp?.getInt(key, (obj as Int))
            }
            "Long" -> {
                sp?.getLong(key, (obj as Long))
            }
            "Float" -> {
                sp?.getFloat(key, (obj as Float))
            }
            "Boolean" -> {
                sp?.getBoolean(key, (obj as Boolean))
            }
            else -> null
        }
    }

    /**
     * 清除某一个key值的数据
     *
     * @param context 上下文
     * @param key     键名
     */

    fun clear(context: Context, key: String?) {
        val editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
        editor.remove(key)
        editor.commit()
    }

    /**
     * 清除所有数据
     *
     * @param context 上下文
     */

    fun clearAll(context: Context) {
        val editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
        editor.clear()
        editor.commit()
    }
}
