/*
 * Stand-in for the AMap (Gaode) 3D map SDK (com.amap.api:3dmap), which is served only at versions
 * lacking calls the app makes and whose native renderer cannot run here. A plain stand-in with
 * the members the app calls; it keeps its state in fields and draws nothing.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(cameraPosition);
    }
}
