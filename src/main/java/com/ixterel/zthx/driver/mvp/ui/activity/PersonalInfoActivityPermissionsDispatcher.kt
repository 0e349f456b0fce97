/*
 * Guards PersonalInfoActivity's camera and photo actions behind CAMERA and WRITE_EXTERNAL_STORAGE.
 * Each check function runs its action directly when the permission is already granted, and
 * otherwise asks the system with its own request code. The shared result handler routes that code
 * back to the action or to a denied or never-ask-again callback.
 */
@file:JvmName("PersonalInfoActivityPermissionsDispatcher")

package com.ixterel.zthx.driver.mvp.ui.activity

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

private const val REQUEST_STARTCAMERA = 2

private val PERMISSION_STARTCAMERA =
        arrayOf(android.Manifest.permission.CAMERA)

fun PersonalInfoActivity.startCameraWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_STARTCAMERA)) {
        startCamera()
    } else {
        // Unlike the phone dispatcher, this keeps no rationale step and no pending request, and
        // the result handler calls startCamera itself.
        ActivityCompat.requestPermissions(this, PERMISSION_STARTCAMERA, REQUEST_STARTCAMERA)
    }
}

fun PersonalInfoActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_STARTCAMERA -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                startCamera()
            } else {
                // A denial with no rationale to show is treated as the user having blocked further
                // prompts.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_STARTCAMERA)) {
                    onCameraNeverAskAgain()
                } else {
                    onCameraDenied()
                }
            }
        }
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
    }
}
/**
 * Code 3 differs from 2 so that the when in onRequestPermissionsResult can tell photo results from
 * camera results.
 */
private const val REQUEST_STARTPHOTO = 3

private val PERMISSION_STARTPHOTO =
        arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun PersonalInfoActivity.startPhotoWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_STARTPHOTO)) {
        startPhoto()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_STARTPHOTO, REQUEST_STARTPHOTO)
    }
}
