/*
 * Stand-in for the AMap (Gaode) 3D map SDK (com.amap.api:3dmap), which is served only at versions
 * lacking calls the app makes and whose native renderer cannot run here. A plain stand-in with
 * the members the app calls; it keeps its state in fields and draws nothing.
 */
package com.amap.api.maps;

import android.content.Context;

/** Records the privacy consent the app reports. */
public final class MapsInitializer {
    /**
     * These flags are only stored and nothing here reads them, so a map still works without these
     * calls, unlike the SDK, where the map needs them first.
     */
    private static boolean privacyShown;
    private static boolean privacyContained;
    private static boolean privacyAgreed;

    private MapsInitializer() {
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyContained = isContains;
        privacyShown = isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }
}
