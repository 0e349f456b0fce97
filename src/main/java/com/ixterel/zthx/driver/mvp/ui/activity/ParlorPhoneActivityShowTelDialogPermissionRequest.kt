/*
 * Carries the phone number across the permission round trip and reaches the activity only through
 * a weak reference, so each action does nothing once the activity is gone. proceed asks for
 * CALL_PHONE again with the shared code, cancel reports denial and grant opens the dialog.
 */
package com.ixterel.zthx.driver.mvp.ui.activity

import androidx.core.app.ActivityCompat
import permissions.dispatcher.GrantableRequest
import java.lang.ref.WeakReference

internal class ParlorPhoneActivityShowTelDialogPermissionRequest(target: ParlorPhoneActivity, private val phone: String) : GrantableRequest {

    private val weakTarget: WeakReference<ParlorPhoneActivity> = WeakReference(target)

    override fun proceed() {
        weakTarget.get()?.run {
            ActivityCompat.requestPermissions(this, PERMISSION_SHOWTELDIALOG, REQUEST_SHOWTELDIALOG)
        }
    }

    override fun cancel() {
        weakTarget.get()?.run {
            onCallPhoneDenied()
        }
    }

    override fun grant() {
        weakTarget.get()?.run {
            showTelDialog(phone)
        }
    }
}
