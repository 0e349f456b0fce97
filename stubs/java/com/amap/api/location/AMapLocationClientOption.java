/*
 * Stand-in for the AMap (Gaode) location SDK (com.amap.api:location), served only at versions
 * lacking calls the app makes, and whose location device cannot run here. A plain stand-in: fixes
 * come from Android's android.location.LocationManager (GPS provider), so a run or a test sets them.
 */
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean needAddress = true;
    private boolean onceLocation;
    private boolean onceLocationLatest;
    private long httpTimeOut = 30000;
    private long interval = 2000;
    private boolean locationCacheEnable = true;

    public AMapLocationMode getLocationMode() {
        return locationMode;
    }

    public void setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }

    public void setNeedAddress(boolean needAddress) {
        // Only stored: fixes here never carry an address, unlike AMap, which fills in address
        // fields when this is true.
        this.needAddress = needAddress;
    }

    /** When set, the client delivers one fix and stops. */
    public boolean isOnceLocation() {
        return onceLocation;
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    public boolean isOnceLocationLatest() {
        return onceLocationLatest;
    }

    public void setOnceLocationLatest(boolean onceLocationLatest) {
        // Only stored and never read by the client, unlike AMap, which then waits a few seconds
        // for its most accurate fix.
        this.onceLocationLatest = onceLocationLatest;
    }

    public long getHttpTimeOut() {
        return httpTimeOut;
    }

    public void setHttpTimeOut(long httpTimeOut) {
        this.httpTimeOut = httpTimeOut;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public boolean isLocationCacheEnable() {
        return locationCacheEnable;
    }

    public void setLocationCacheEnable(boolean locationCacheEnable) {
        this.locationCacheEnable = locationCacheEnable;
    }
}
