/*
 * Holds the activity only weakly, so a pending rationale request does not keep a destroyed
 * activity alive. proceed asks for the permission with the shared request code, and cancel reports
 * a denial. Both do nothing once the activity is gone.
 */
package com.ixterel.zthx.driver.mvp.ui.activity

import androidx.core.app.ActivityCompat

import java.lang.ref.WeakReference

import permissions.dispatcher.PermissionRequest

internal class CheckPointActivityShowCurrentLocationPermissionRequest(target: CheckPointActivity) : PermissionRequest {
    private val weakTarget: WeakReference<CheckPointActivity> = WeakReference(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        ActivityCompat.requestPermissions(target, PERMISSION_SHOWCURRENTLOCATION, REQUEST_SHOWCURRENTLOCATION)
    }

    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.onFineLocationDenied()
    }
}
