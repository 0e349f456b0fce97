/*
 * Stand-in for the Baidu face liveness SDK (com.baidu.idl.face.platform), a licensed SDK that
 * needs a camera device; neither can be had here. A plain stand-in with the members the app
 * calls: its licence check always refuses, and nothing runs liveness by itself (a run or a test
 * calls FaceLivenessActivity.onLivenessCompletion).
 */
package com.baidu.idl.face.platform;

import android.content.Context;
import android.util.Log;

public class FaceSDKManager {
    private static final FaceSDKManager INSTANCE = new FaceSDKManager();

    private FaceConfig faceConfig = new FaceConfig();

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    /** The licence check: always refused, as no licensed SDK is present. */
    public void initialize(Context context, String licenseId, String licenseFileName) {
        Log.e("FaceSDKManager", "licence " + licenseId + " (" + licenseFileName
                + ") refused: the licensed face SDK is not available");
    }

    public FaceConfig getFaceConfig() {
        return faceConfig;
    }

    public void setFaceConfig(FaceConfig faceConfig) {
        this.faceConfig = faceConfig;
    }
}
