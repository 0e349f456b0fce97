/*
 * Gates ParlorPhoneActivity's phone dialog behind the CALL_PHONE permission. The check function
 * either shows the dialog at once or stores a pending request and asks through the rationale UI or
 * the system. The result handler later grants that request or reports denial, then clears it.
 */
@file:JvmName("ParlorPhoneActivityPermissionsDispatcher")

package com.ixterel.zthx.driver.mvp.ui.activity

import androidx.core.app.ActivityCompat
import permissions.dispatcher.GrantableRequest
import permissions.dispatcher.PermissionUtils

internal const val REQUEST_SHOWTELDIALOG = 1

internal val PERMISSION_SHOWTELDIALOG =
        arrayOf(android.Manifest.permission.CALL_PHONE)

/**
 * This is top-level, so one pending request is shared by every activity instance, and a second
 * unanswered call replaces the first along with its phone number.
 */
private var PENDING_SHOWTELDIALOG: GrantableRequest? = null

fun ParlorPhoneActivity.showTelDialogWithPermissionCheck(phone: String) {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_SHOWTELDIALOG)) {
        showTelDialog(phone)
    } else {
        PENDING_SHOWTELDIALOG = ParlorPhoneActivityShowTelDialogPermissionRequest(this, phone)

        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SHOWTELDIALOG)) {
            // Inside run, this is the pending request, which is handed to the activity's rationale
            // UI so it can later call proceed or cancel.
            PENDING_SHOWTELDIALOG?.run { showRationaleForPermission(this) }
        } else {
            ActivityCompat.requestPermissions(this, PERMISSION_SHOWTELDIALOG, REQUEST_SHOWTELDIALOG)
        }
    }
}

fun ParlorPhoneActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_SHOWTELDIALOG -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                PENDING_SHOWTELDIALOG?.grant()
            } else {
                // A denial with no rationale to show means the user chose never to be asked again.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SHOWTELDIALOG)) {
                    onCallPhoneNeverAskAgain()
                } else {
                    onCallPhoneDenied()
                }
            }
            PENDING_SHOWTELDIALOG = null
        }
    }
}
