/*
 * Routes the activity's showCurrentLocation through an ACCESS_FINE_LOCATION check. If the
 * permission is held it runs at once, if a rationale is due it goes to
 * showRationaleForFineLocation, and otherwise the system is asked. The result handler then calls
 * showCurrentLocation or one of the two denial callbacks.
 */
@file:JvmName("CheckPointActivityPermissionsDispatcher")

package com.ixterel.zthx.driver.mvp.ui.activity

import androidx.core.app.ActivityCompat

import permissions.dispatcher.PermissionUtils

/**
 * This request code ties the request, the PermissionRequest's proceed and the result handler
 * together.
 */
internal const val REQUEST_SHOWCURRENTLOCATION = 0

internal val PERMISSION_SHOWCURRENTLOCATION = arrayOf("android.permission.ACCESS_FINE_LOCATION")

fun CheckPointActivity.showCurrentLocationWithPermissionCheck() {
    when {
        PermissionUtils.hasSelfPermissions(this, *PERMISSION_SHOWCURRENTLOCATION) 
        -> showCurrentLocation()
        
        PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SHOWCURRENTLOCATION)
        -> showRationaleForFineLocation(CheckPointActivityShowCurrentLocationPermissionRequest(this))
        
        else
        -> ActivityCompat.requestPermissions(this, PERMISSION_SHOWCURRENTLOCATION, REQUEST_SHOWCURRENTLOCATION)
    }
}

/**
 * Results with any other request code are ignored.
 */
fun CheckPointActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_SHOWCURRENTLOCATION -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                showCurrentLocation()
            } else {
                // When a denial comes with no rationale due, the user chose not to be asked again.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SHOWCURRENTLOCATION)) {
                    onFineLocationNeverAskAgain()
                } else {
                    onFineLocationDenied()
                }
            }
        }
    }
}
