/*
 * Stand-in for the Baidu face liveness SDK (com.baidu.idl.face.platform), a licensed SDK that
 * needs a camera device; neither can be had here. A plain stand-in with the members the app
 * calls: its licence check always refuses, and nothing runs liveness by itself (a run or a test
 * calls FaceLivenessActivity.onLivenessCompletion).
 */
package com.baidu.idl.face.platform;

public enum FaceStatusEnum {
    Liveness_OK,
    Error_DetectTimeout,
    Error_LivenessTimeout,
    Error_Timeout
}
