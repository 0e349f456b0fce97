/*
 * Stand-in for the AMap (Gaode) 3D map SDK model classes (com.amap.api:3dmap), not served at a
 * version with the calls the app makes. Plain value holders with the members the app calls.
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
