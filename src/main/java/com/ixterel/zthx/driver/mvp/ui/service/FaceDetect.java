/*
 * Sends one BASE64 image to the face detection endpoint with high liveness control, asks for face
 * shape, face type and quality, and returns the raw JSON reply. checkFirst in the activity reads
 * quality.blur and quality.illumination from that reply.
 */
package com.ixterel.zthx.driver.mvp.ui.service;

import com.ixterel.zthx.driver.mvp.ui.activity.GsonUtils;
import com.ixterel.zthx.driver.mvp.ui.activity.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 人脸检测
 */
public class FaceDetect {


    /**
     * 人脸检测接口
     * @param firstImg 待检测图片（BASE64）
     * @return 接口返回的 JSON，失败时返回 null
     */
    public String faceDetect(String firstImg){
        try {
            // 请求url
            String url = "https://aip.baidubce.com/rest/2.0/face/v3/detect";
            String imgParam = firstImg;
            String paramStr = "";
            Map<String, String> map = new HashMap<>();
            map.put("image", imgParam);
            map.put("image_type", "BASE64");
            map.put("liveness_control", "HIGH");
            map.put("face_field", "faceshape,facetype,quality"); //这里需要检测的信息，多个用‘，’分割
            paramStr = GsonUtils.toJson(map);

            // A fresh token is fetched on every call, and any exception thrown here makes the
            // method return null.
            String result = HttpUtil.post(url,  new AuthService().getAuth(), "application/json", paramStr);

            return result;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }


}
