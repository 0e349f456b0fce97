/*
 * Builds a date dialog whose callback turns the picked day into text with the caller's pattern and
 * passes it, with the DatePicker, to the listener.
 */
package com.ixterel.zthx.driver.common.util

import android.app.DatePickerDialog
import android.content.Context
import android.widget.DatePicker
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object PickerUtil {

    /** Gets the picked date formatted with the caller's pattern, and the picker it came from. */
    fun interface DateTimePickerLinstener {
        fun onDateTimePicked(text: String, view: DatePicker)
    }

    /**
     * A date picker opened on today. The six flags name the fields the caller wants (year, month,
     * day, hour, minute, second); this dialog picks year, month and day, and the time of the
     * result is 00:00:00. Callers show the returned dialog.
     */
    @Suppress("UNUSED_PARAMETER")
    fun showDateTimePicker(
        context: Context,
        listener: DateTimePickerLinstener,
        pattern: String,
        year: Boolean,
        month: Boolean,
        day: Boolean,
        hour: Boolean,
        minute: Boolean,
        second: Boolean
    ): DatePickerDialog {
        val today = Calendar.getInstance()
        return DatePickerDialog(
            context,
            { view, y, m, d ->
                val picked = Calendar.getInstance()
                // clear() zeroes the time fields, so the result is midnight; without it, the
                // current time of day would show in patterns with hours.
                picked.clear()
                // m is zero-based, as Calendar expects, so it is passed unchanged: March gives 2.
                picked.set(y, m, d)
                // The pattern is parsed on each pick, so an invalid one throws here, not when the
                // dialog is built.
                listener.onDateTimePicked(SimpleDateFormat(pattern, Locale.getDefault()).format(picked.time), view)
            },
            today.get(Calendar.YEAR),
            today.get(Calendar.MONTH),
            today.get(Calendar.DAY_OF_MONTH)
        )
    }
}
