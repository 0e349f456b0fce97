/*
 * Encrypts a string with AES/ECB/PKCS5Padding and returns Base64 text; encrypt builds a new key
 * through getSecretKeySpec on every call, so no state or call order is involved.
 */
package com.ixterel.zthx.driver.util;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil  {

    /**
     * 加密
     *
     * @param data 要加密的明文
     * @return 加密后的结果 base64 编码
     */


    public static String encrypt(String data) {
        SecretKeySpec secretKey = getSecretKeySpec();
        byte[] rs;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // getBytes uses the platform default charset, so the same text can encrypt differently
            // across machines; null data throws here and is wrapped below.
            rs = cipher.doFinal(data.getBytes());
        } catch (Exception e) {
            throw new RuntimeException("加密失败", e);
        }
        // base64 编码
        return Base64.getEncoder().encodeToString(rs);
    }

    private static SecretKeySpec getSecretKeySpec() {
        // 将秘钥转为字节数组(16个字节, 128bit)
        String aesKey = "0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0";
        // Key length equals the token count, and init fails unless it is 16, 24 or 32 bytes;
        // parseByte rejects tokens outside -128..127.
        String[] aesKeyStr = aesKey.split(" ");
        int len = aesKeyStr.length;
        byte[] aesKeyBytes = new byte[len];
        for (int i = 0; i < aesKeyStr.length; i++) {

            aesKeyBytes[i] = Byte.parseByte(aesKeyStr[i]);
        }

        // 生成用于加密的秘钥
        return new SecretKeySpec(aesKeyBytes, "AES");
    }



}
