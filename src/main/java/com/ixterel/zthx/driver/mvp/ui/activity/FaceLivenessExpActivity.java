/*
 * Runs the check-in step after a liveness capture. When liveness passes, the best frame is either
 * compared with the driver's stored photo through FaceMatch, or, when no stored photo exists,
 * quality-checked through FaceDetect and uploaded through the presenter as the new stored photo.
 * The stored photo is read once in onCreate, so onLivenessCompletion depends on that having run
 * first. Outcomes return to the caller as a boolean "result" extra, always with RESULT_OK, and are
 * shown in one reused dialog whose confirm button closes the screen.
 */
package com.ixterel.zthx.driver.mvp.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.ixterel.zthx.driver.common.util.ToastUtil;
import com.ixterel.zthx.driver.mvp.contract.FaceContract;
import com.ixterel.zthx.driver.mvp.model.FaceModel;
import com.ixterel.zthx.driver.mvp.presenter.FacePresenter;
import com.ixterel.zthx.driver.mvp.ui.dialog.DefaultDialog;
import com.ixterel.zthx.driver.mvp.ui.service.FaceDetect;
import com.ixterel.zthx.driver.mvp.ui.service.FaceMatch;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到对比
 */
public class FaceLivenessExpActivity extends FaceLivenessActivity implements FaceContract.IFaceView{

    /**
     * Built on the first message and reused afterwards; later messages only swap its title and
     * text.
     */
    private DefaultDialog mDefaultDialog;

    /**
     * Stored photo as BASE64; null or empty selects the first-enrolment path instead of a
     * comparison.
     */
    private String driverImage ;

    private FaceModel faceModel = new FaceModel();

    private FaceContract.IFacePresenter mPresenter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built before the stored photo is read, and it receives this activity as
        // its view for the upload callbacks.
        mPresenter = new FacePresenter(faceModel,this);

        driverImage = mPresenter.getDriverImage();
    }

    @Override
    public void onLivenessCompletion(FaceStatusEnum status,
                                     String message, HashMap<String, String> base64ImageMap) {
        try {
            Intent intent = new Intent();
            super.onLivenessCompletion(status, message, base64ImageMap);
            // Statuses other than Liveness_OK and the three timeouts match neither branch and
            // leave the screen open with no result set.
            if (status == FaceStatusEnum.Liveness_OK) {
                //获取最佳帧
                String bestFaceImage = mILivenessStrategy.getBestFaceImage();

                if(driverImage!=null && !"".equals(driverImage)){
                    //比较注册照这边，获取返回结果
                    String matchResult = new FaceMatch().faceMatch(driverImage,bestFaceImage);
                    // A reply without error_code, error_msg, result or score throws JSONException
                    // and ends in the catch below with result false.
                    JSONObject matchResultObject = new JSONObject(matchResult);
                    String error_code = matchResultObject.get("error_code").toString();
                    String error_msg = matchResultObject.get("error_msg").toString();
                    if("0".equals(error_code)){
                        //获取result
                        JSONObject resultObject = new JSONObject(matchResultObject.get("result").toString());
                        Double score = Double.valueOf(resultObject.get("score").toString());
                        // The score must be strictly above 80, so 80.0 is rejected and 80.01
                        // accepted.
                        if(score.compareTo(new Double(80))>0){ //阈值设置为80
                            //提示签到成功
                            intent.putExtra("result", true);
                            setResult(RESULT_OK, intent);
                            showMessageDialog("签到成功", "签到成功");
                            finish();
                        }else{
                            showMessageDialog("签到失败","比对匹配失败,请确保是本人操作");
                        }
                    }else{
                        // getErrorMsg turns known service codes into hints; unknown codes show the
                        // raw code and message.
                        showMessageDialog("签到失败 ",getErrorMsg(error_code, error_msg));
                    }
                }else{
                    //如果没有注册照，即底片，先做质量检测，通过后把此次的当作底片上传
                    String ret = checkFirst(bestFaceImage);
                    // checkFirst returns an empty string on a pass, or a text starting with 签到失败
                    // after it has already shown the failure dialog itself.
                    if(!ret.contains("签到失败")){
                        //上传底片，签到
                        mPresenter.uploadImg(bestFaceImage);

                        intent.putExtra("result", true);
                        setResult(RESULT_OK, intent);
                        showMessageDialog("签到成功", "服务器未上传过照片，本次拍照的照片作为底片,签到成功.......");
                    }
                }



            }  else if (status == FaceStatusEnum.Error_DetectTimeout
                   || status == FaceStatusEnum.Error_LivenessTimeout
                   || status == FaceStatusEnum.Error_Timeout) {
               showMessageDialog("活体检测","采集超时");
                intent.putExtra("result", false);
                setResult(RESULT_OK, intent);
                finish();
            }
        } catch (JSONException | NullPointerException e) {
            // An unreadable or missing reply (null when the face service can't be reached) fails the check.
            e.printStackTrace();
            Intent intent = new Intent();
            intent.putExtra("result", false);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 对比结果通用提示
     * @param title 标题
     * @param message 提示内容
     */
    private void showMessageDialog(String title, String message) {
        // The confirm listener is attached only when the dialog is built, so every later message
        // keeps the same behaviour: dismiss, then finish the activity.
        if (mDefaultDialog == null) {
            DefaultDialog.Builder builder = new DefaultDialog.Builder(this);
            builder.setTitle(title)
                    .setMessage(message)
                    .setNegativeButton("确认",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    mDefaultDialog.dismiss();
                                    finish();
                                }
                            });
            mDefaultDialog = builder.create();
            mDefaultDialog.setCancelable(true);
        }
        mDefaultDialog.setTitle(title);
        mDefaultDialog.setMessage(message);
        // Dismissing first lets a dialog that is already visible be shown again with the new title
        // and message.
        mDefaultDialog.dismiss();
        mDefaultDialog.show();
    }


    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Called after the new stored photo has been uploaded; it sets result true and closes the
     * screen.
     */
    @Override
    public void uploadSuccess() {
        //签到结果返回上个页面
        Intent intent = new Intent();
        intent.putExtra("result", true);
        setResult(RESULT_OK, intent);
        ToastUtil.showLongOnSuccessImg("签到成功");
        finish();
    }

    /**
     * Called when the upload fails; the caller receives result false.
     */
    @Override
    public void uploadError() {
        Intent intent = new Intent();
        intent.putExtra("result", false);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 质量检测
     * @param bestImage 最佳帧图片（BASE64）
     * @return 检测不通过时返回以"签到失败"开头的提示，否则为空串
     */
    private String checkFirst(String bestImage){
        // Stays empty unless a check fails, so an empty return means the frame passed.
        String message ="";
        try {
            String retValue = new FaceDetect().faceDetect(bestImage);
            JSONObject jsonObject = new JSONObject(retValue);
            String error_code = jsonObject.get("error_code").toString();
            String error_msg = jsonObject.get("error_msg").toString();
            // In this branch an empty face_list makes get(0) throw JSONException, which the catch
            // treats as a detection failure.
            if("0".equals(error_code)){
                //获取信息中的result
                JSONObject resultJsonObject = new JSONObject(jsonObject.get("result").toString());
                //解析里面的face_list
                JSONArray facelistJsonArray = new JSONArray(resultJsonObject.get("face_list").toString());
                //只取第一个人脸
                JSONObject facelistJsonObject = (JSONObject)facelistJsonArray.get(0);
                //解析facelist里的quality -> blur,illumination
                JSONObject qualityJsonObject = (JSONObject)facelistJsonObject.get("quality");
                Double blurDouble = Double.valueOf(qualityJsonObject.get("blur").toString());
                Double illuminationDouble = Double.valueOf(qualityJsonObject.get("illumination").toString());

                // Blur above 0.3 fails, so 0.35 fails and 0.3 passes. Both checks always run, so
                // when blur and lighting both fail, the lighting message replaces the blur message
                // in the shared dialog and in the returned text.
                if(blurDouble.compareTo(new Double(0.3))>0){
                    //提示人脸模糊少动
                    showMessageDialog("签到失败","人脸模糊，请勿晃动手机");
                    message="签到失败,人脸模糊，请勿晃动手机";
                }
                // Illumination must be at least 80: 79 fails and 80 passes.
                if(illuminationDouble.compareTo(new Double(80))<0){
                    //到光线适宜的地方拍摄
                    showMessageDialog("签到失败","请到光线适宜的地方拍摄");
                    message="签到失败,请到光线适宜的地方拍摄";
                }
            }else{
                showMessageDialog("签到失败:",getErrorMsg(error_code, error_msg));
                message = "签到失败,"+getErrorMsg(error_code, error_msg);
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            showMessageDialog("签到失败", "人脸检测失败，请重试");
            message = "签到失败,人脸检测失败，请重试";
        }
        return  message;
    }


    /**
     * 根据错误码返回文字提示
     * @param errorCode 错误码
     * @param errorMsg 接口返回的错误信息
     * @return 提示文字
     */
    private String getErrorMsg(String errorCode , String errorMsg){
        // The table is rebuilt on every call, and codes 223113 and 223116 share one hint.
        Map<String,Object> map = new HashMap<String, Object>();
        map.put("223113","请勿遮挡面部");
        map.put("223114","人脸模糊，请勿晃动手机");
        map.put("223115","请到光线适宜的地方拍摄");
        map.put("223116","请勿遮挡面部");

        map.put("223120","活体检测未通过");
        map.put("223121","勿遮挡左眼");
        map.put("223122","请勿遮挡右眼");
        map.put("223123","请勿遮挡左脸颊");
        map.put("223124","请勿遮挡右脸颊");
        map.put("223125","请勿遮挡下巴");
        map.put("223126","请勿遮挡鼻子");
        map.put("223127","请勿遮挡嘴巴");

        // An unmapped code falls back to the code, two spaces and the service's message, so code 1
        // with message x gives "1  x".
        if(map.get(errorCode)!=null){
            return (String)map.get(errorCode);
        }else{
            return errorCode+"  "+errorMsg;
        }
    }





}
