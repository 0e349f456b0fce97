/*
 * Applies the same permission-dispatch pattern to SignInActivity for location and camera: check,
 * request under a per-action code if needed, then route the answer back by that code.
 */
@file:JvmName("SignInActivityPermissionsDispatcher")

package com.ixterel.zthx.driver.mvp.ui.activity

import androidx.core.app.ActivityCompat

import permissions.dispatcher.PermissionUtils

private val PERMISSION_STARTLOCATION = arrayOf("android.permission.ACCESS_FINE_LOCATION")

/**
 * Codes 8 and 7 differ so the result handler can tell the two requests apart.
 */
private const val REQUEST_STARTLOCATION = 8

/**
 * Calls startLocation directly when ACCESS_FINE_LOCATION is already granted, so no system dialog
 * appears.
 */
fun SignInActivity.startLocationWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_STARTLOCATION)) {
        startLocation()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_STARTLOCATION, REQUEST_STARTLOCATION)
    }
}


private val PERMISSION_STARTCAMERA = arrayOf("android.permission.CAMERA")
private const val REQUEST_STARTCAMERA = 7

fun SignInActivity.startCameraWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_STARTCAMERA)) {
        startCamera()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_STARTCAMERA, REQUEST_STARTCAMERA)
    }
}


/**
 * Runs the action when verifyPermissions accepts every grant result; on refusal,
 * shouldShowRequestPermissionRationale returning false selects the NeverAskAgain callback and true
 * selects Denied. Unknown codes are ignored.
 */
fun SignInActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_STARTCAMERA -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                startCamera()
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_STARTCAMERA)) {
                    onCameraNeverAskAgain()
                } else {
                    onCameraDenied()
                }
            }
        }

        REQUEST_STARTLOCATION -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                startLocation()
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_STARTLOCATION)) {
                    onFineLocationNeverAskAgain()
                } else {
                    onFineLocationDenied()
                }
            }
        }

    }
}
