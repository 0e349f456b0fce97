/*
 * Process-wide stack of live activities, with the last element as the top. Activities register and
 * unregister themselves, and callers can read the top or previous entry or finish activities by
 * instance, by class, all at once, or all but one class.
 */
package com.ixterel.zthx.driver.common.manager

import android.app.Activity
import java.util.Stack

object AppManager {
    /**
     * 当前Activity管理器对象
     */
    @Volatile
    var instance: AppManager? = this
    private var activityStack: Stack<Activity>? = Stack()

    /**
     * 把一个activity压入栈中
     *
     * @param activity
     */
    fun addActivity(activity: Activity) {
        activityStack?.add(activity)
    }

    /**
     * 从栈中移除一个activity
     *
     * @param activity
     */
    fun removeActivity(activity: Activity) {
        activityStack?.remove(activity)
    }

    /**
     * 获取栈顶的Activity，但不移除。
     *
     * @return
     */
    fun getTopActivity():Activity? {
        return activityStack?.lastOrNull()
    }

    /**
     * 获取前一个Activity，但是不移除。
     *
     * @return
     */
    fun getPreviousActivity(): Activity? {
        // With three activities the size is 3, so index 1 is the one below the top; with fewer
        // than two entries the index is negative and null is returned.
        val index = activityStack?.size?.minus(2)
        var activity: Activity? = null
        if (index!! >= 0) {
            activity = activityStack?.get(index)
        }
        return activity
    }

    /**
     * 结束给定的activity
     *
     * @param activity
     */
    fun finishActivity(activity: Activity) {
        activityStack?.remove(activity)
        activity.finish()
    }

    /**
     * 结束指定类名的Activity
     *
     * @param clazz
     */
    fun <T> finishActivity(clazz: Class<T>) {
        // 遍历副本，因为finishActivity会从栈中移除元素
        for (activity in activityStack!!.toList()) {
            // Matches the exact runtime class only, so subclasses of clazz are not finished.
            if (activity.javaClass == clazz) {
                finishActivity(activity)
            }
        }
    }

    /**
     * 结束所有的activity
     */
    fun finishAllActivity() {
        for (activity in activityStack!!) {
            activity.finish()
        }
        // The stack is cleared only after the loop, so the iteration never sees a removal.
        activityStack?.clear()
    }

    /**
     * 结束除指定类名外的所有Activity
     */
    fun <T> finishApartActivity(clazz: Class<T>) {
        for (activity in activityStack!!) {
            if (activity.javaClass != clazz) {
                activity.finish()
            }
        }
    }
}
