/*
 * Builds a two-element JSON array for the face comparison endpoint and returns its raw reply,
 * whose result.score the activity compares against 80. The first element is the stored photo,
 * checked with low quality and liveness control. The second is the new best frame, checked with
 * high control.
 */
package com.ixterel.zthx.driver.mvp.ui.service;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixterel.zthx.driver.mvp.ui.activity.GsonUtils;
import com.ixterel.zthx.driver.mvp.ui.activity.HttpUtil;

/**
 * 人脸检测与比对
 */
public class FaceMatch {


    /**
     * 比对两张脸：注册照（较低的质量与活体要求）与本次最佳帧（较高的质量与活体要求）
     * @param originImg 注册照（BASE64）
     * @param bestImage 最佳帧（BASE64）
     * @return 接口返回的 JSON，失败时返回 null
     */
    public String faceMatch(String originImg,String bestImage) {
        try {
            // 请求url
            String url = "https://aip.baidubce.com/rest/2.0/face/v3/match";

            JsonArray jsonArray = new JsonArray();
            JsonObject jsonObj1 = new JsonObject();
            jsonObj1.addProperty("image", originImg);
            jsonObj1.addProperty("image_type","BASE64");
            // Both images are declared as live captures.
            jsonObj1.addProperty("face_type","LIVE");
            jsonObj1.addProperty("quality_control","LOW");
            jsonObj1.addProperty("liveness_control","LOW");
            jsonArray.add(jsonObj1);

            JsonObject jsonObj2 = new JsonObject();
            jsonObj2.addProperty("image", bestImage);
            jsonObj2.addProperty("image_type","BASE64");
            jsonObj2.addProperty("face_type","LIVE");
            jsonObj2.addProperty("quality_control","HIGH");
            jsonObj2.addProperty("liveness_control","HIGH");
            jsonArray.add(jsonObj2);

            String param = GsonUtils.toJson(jsonArray);
            // The raw reply is also printed to standard output, and any exception, including one
            // from building the request, returns null.
            String result = HttpUtil.post(url, new AuthService().getAuth(), "application/json", param);
            System.out.println(result);

            return result;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
