/*
 * Fetches an access token for the face service's REST calls. It sends a client-credentials GET
 * request with the key pair in the query string and reads access_token from the JSON reply.
 * FaceDetect and FaceMatch call the no-argument getAuth before every request, so each request
 * costs one extra token round trip.
 */
package com.ixterel.zthx.driver.mvp.ui.service;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取权限token
 */
public class AuthService {


    /**
     * 获取权限token
     * @return access_token，失败时返回 null
     */
    public String getAuth() {
        // 官网获取的 API Key
        String clientId = "YOUR_API_KEY";
        // 官网获取的 Secret Key
        String clientSecret = "YOUR_SECRET_KEY";
        // Delegates with the built-in key pair; no token is kept between calls.
        return getAuth(clientId, clientSecret);
    }

    /**
     * 获取API访问token
     * @param ak - 百度云官网获取的 API Key
     * @param sk - 百度云官网获取的 Secret Key
     * @return access_token，失败时返回 null
     */
    public String getAuth(String ak, String sk) {
        // 获取token地址
        String authHost = "https://aip.baidubce.com/oauth/2.0/token?";
        String getAccessTokenUrl = authHost
                // 1. grant_type为固定参数
                + "grant_type=client_credentials"
                // 2. 官网获取的 API Key
                + "&client_id=" + ak
                // 3. 官网获取的 Secret Key
                + "&client_secret=" + sk;
        try {
            URL realUrl = new URL(getAccessTokenUrl);
            // 打开和URL之间的连接
            HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            // 获取所有响应头字段
            Map<String, List<String>> map = connection.getHeaderFields();
            // 遍历所有的响应头字段
            for (String key : map.keySet()) {
                // Every response header is written to standard error, purely as logging with no
                // effect on the result.
                System.err.println(key + "--->" + map.get(key));
            }
            // 定义 BufferedReader输入流来读取URL的响应
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String result = "";
            String line;
            // Lines are joined without separators, which drops the line breaks but does not affect
            // JSON parsing.
            while ((line = in.readLine()) != null) {
                result += line;
            }
            JSONObject jsonObject = null;

                jsonObject = new JSONObject(result);
                // getString throws when access_token is absent, as in an error reply, so that case
                // also ends in the catch and returns null.
                String access_token = jsonObject.getString("access_token");

            return access_token;
        } catch (Exception e) {
            // Any failure here, such as a network error, an error status making getInputStream
            // throw, or an unparsable body, is printed and becomes a null return.
            System.err.printf("获取token失败！");
            e.printStackTrace(System.err);
        }
        return null;
    }

}
