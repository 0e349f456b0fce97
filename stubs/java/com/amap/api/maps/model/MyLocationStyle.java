/*
 * Stand-in for the AMap (Gaode) 3D map SDK model classes (com.amap.api:3dmap), not served at a
 * version with the calls the app makes. Plain value holders with the members the app calls.
 */
package com.amap.api.maps.model;

public final class MyLocationStyle {
    /** Follows the location and rotates with the heading, without moving the camera to it. */
    public static final int LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER = 5;

    private int strokeColor;
    private int radiusFillColor;
    private long interval = 1000;
    /**
     * Stays 0 when never set, whereas the SDK's style defaults to LOCATION_TYPE_LOCATION_ROTATE.
     */
    private int myLocationType;

    public MyLocationStyle strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        this.radiusFillColor = color;
        return this;
    }

    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        this.myLocationType = type;
        return this;
    }
}
