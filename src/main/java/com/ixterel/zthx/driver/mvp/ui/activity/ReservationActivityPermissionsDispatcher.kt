/*
 * Wraps three ReservationActivity actions, photo, camera and location, in runtime permission
 * checks: each startXWithPermissionCheck runs its action at once if the permission is already
 * held, and otherwise requests it under its own request code. That code later routes the system's
 * answer through onRequestPermissionsResult, which either runs the action or reports the refusal,
 * telling a permanent refusal apart from an ordinary one. The @file:JvmName gives Java callers a
 * class of that name for these top-level functions.
 */
@file:JvmName("ReservationActivityPermissionsDispatcher")

package com.ixterel.zthx.driver.mvp.ui.activity

import androidx.core.app.ActivityCompat

import permissions.dispatcher.PermissionUtils

private val PERMISSION_STARTPHOTO = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")

/**
 * Request codes 6, 4 and 5 must stay distinct within this file, because onRequestPermissionsResult
 * chooses its branch by code alone.
 */
private const val REQUEST_STARTPHOTO = 6

fun ReservationActivity.startPhotoWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_STARTPHOTO)) {
        startPhoto()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_STARTPHOTO, REQUEST_STARTPHOTO)
    }
}


private val PERMISSION_STARTCAMERA = arrayOf("android.permission.CAMERA")

private const val REQUEST_STARTCAMERA = 4

fun ReservationActivity.startCameraWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_STARTCAMERA)) {
        startCamera()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_STARTCAMERA, REQUEST_STARTCAMERA)
    }
}


private val PERMISSION_STARTLOCATION = arrayOf("android.permission.ACCESS_FINE_LOCATION")

private const val REQUEST_STARTLOCATION = 5

fun ReservationActivity.startLocationWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_STARTLOCATION)) {
        startLocation()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_STARTLOCATION, REQUEST_STARTLOCATION)
    }
}


/**
 * Codes other than the three above match no branch and are ignored. A refused grant for which the
 * rationale can no longer be shown means the user chose not to be asked again, so the
 * NeverAskAgain callback runs; otherwise the Denied one does.
 */
fun ReservationActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_STARTPHOTO -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                startPhoto()
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_STARTPHOTO)) {
                    onWriteNeverAskAgain()
                } else {
                    onWriteDenied()
                }
            }
        }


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
