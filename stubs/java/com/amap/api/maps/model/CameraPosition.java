/*
 * Stand-in for the AMap (Gaode) 3D map SDK model classes (com.amap.api:3dmap), not served at a
 * version with the calls the app makes. Plain value holders with the members the app calls.
 */
package com.amap.api.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
