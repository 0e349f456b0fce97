/*
 * Stand-in for the Baidu face liveness SDK (com.baidu.idl.face.platform), a licensed SDK that
 * needs a camera device; neither can be had here. A plain stand-in with the members the app
 * calls: its licence check always refuses, and nothing runs liveness by itself (a run or a test
 * calls FaceLivenessActivity.onLivenessCompletion).
 */
package com.baidu.idl.face.platform.ui;

import android.app.Activity;

import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.idl.face.platform.ILivenessStrategy;

import java.util.HashMap;

/**
 * The liveness screen. Without the licensed SDK and a camera nothing captures frames; a run or a
 * test reports a result through onLivenessCompletion, whose image map holds the best frame
 * (Base64) under "bestImage0".
 */
public class FaceLivenessActivity extends Activity {
    private HashMap<String, String> base64ImageMap = new HashMap<>();

    protected ILivenessStrategy mILivenessStrategy = () -> base64ImageMap.get("bestImage0");

    public void onLivenessCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageMap) {
        this.base64ImageMap = base64ImageMap != null ? base64ImageMap : new HashMap<>();
    }
}
