/*
 * Stand-in for the AMap (Gaode) location SDK (com.amap.api:location), served only at versions
 * lacking calls the app makes, and whose location device cannot run here. A plain stand-in: fixes
 * come from Android's android.location.LocationManager (GPS provider), so a run or a test sets them.
 */
package com.amap.api.location;

import android.location.Location;

/** A location fix; latitude and longitude as Android's Location. */
public class AMapLocation extends Location {
    public AMapLocation(Location location) {
        super(location);
    }
}
