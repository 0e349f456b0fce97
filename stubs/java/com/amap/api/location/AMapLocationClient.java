/*
 * Stand-in for the AMap (Gaode) location SDK (com.amap.api:location), served only at versions
 * lacking calls the app makes, and whose location device cannot run here. A plain stand-in: fixes
 * come from Android's android.location.LocationManager (GPS provider), so a run or a test sets them.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Delivers fixes of the GPS provider on the main thread: the last known fix first (if any), then
 * every new one. With onceLocation set it delivers one fix and stops.
 */
public class AMapLocationClient {
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final LocationListener gpsListener = this::deliver;

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        // Only the GPS provider is read, whatever the option's location mode, unlike AMap's
        // client, which can also locate by network.
        Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) {
            handler.post(() -> deliver(last));
            if (option.isOnceLocation()) {
                return;
            }
        }
        // Fixes are pushed by whoever sets them (a device or a test), so each one is delivered.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, gpsListener, Looper.getMainLooper());
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacksAndMessages(null);
        locationManager.removeUpdates(gpsListener);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver(Location location) {
        if (!started || listener == null) {
            return;
        }
        if (option.isOnceLocation()) {
            stopLocation();
        }
        listener.onLocationChanged(new AMapLocation(location));
    }
}
