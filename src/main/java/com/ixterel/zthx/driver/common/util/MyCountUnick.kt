/*
 * One-minute countdown that drives the shared companion flag: while it ticks, freshSatus is
 * "NotPermit" and mFinished holds the remaining milliseconds. When it finishes, the flag returns
 * to "Permit".
 */
package com.ixterel.zthx.driver.common.util

import android.os.CountDownTimer
import android.util.Log

class MyCountUnick(
    millisInFuture: Long, countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {
    private var TAG = "MyCountUnick"
    override fun onTick(millisUntilFinished: Long) {
        Log.e(TAG, "倒计时中====$millisUntilFinished")
        mFinished = millisUntilFinished
        freshSatus = "NotPermit"
    }

    override fun onFinish() {
        Log.e(TAG, "倒计时结束====")
        freshSatus = "Permit"


    }

    companion object {
         var myCountUnick: MyCountUnick? = null
        val mMillisInFuture = (1000 * 60).toLong()
        val mCountDownInterval = 1000L
        var mFinished  =  mMillisInFuture
        var freshSatus = "Permit"

        /**
         * Cancels any running timer first, so each call restarts the full 60 seconds and only one
         * timer runs.
         */
        fun setStartMyCount()
        {
            if (myCountUnick != null) {
                myCountUnick!!.cancel()
            }
            myCountUnick = MyCountUnick(mMillisInFuture, mCountDownInterval)
            myCountUnick!!.start()
        }
    }
}
