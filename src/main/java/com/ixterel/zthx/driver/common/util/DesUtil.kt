/*
 * Triple-DES helper that encrypts a UTF-8 string and decrypts it back, keeping the key as a
 * Java-serialized SecretKey file in the app's external files directory. encrypt3DES makes a fresh
 * key and writes it to that fixed file before encrypting. decoder3DES reads whatever key that file
 * holds, so a ciphertext decrypts only until the next encrypt3DES call replaces the key. Every
 * method catches exceptions and returns false or null instead of throwing.
 */
package com.ixterel.zthx.driver.common.util

import com.ixterel.zthx.driver.app.MineApp
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESedeKeySpec

object DesUtil {
    //保存密钥
    fun saveKey(key: SecretKey?, path: String?): Boolean {
        // Any exception yields false, for example a null path making the FileOutputStream
        // constructor throw.
        return try {
            val fos = FileOutputStream(path)
            val oos = ObjectOutputStream(fos)
            oos.writeObject(key)
            oos.flush()
            oos.close()
            true
        } catch (e: Exception) {
            false
        }
    }
    //读取密钥
    fun readKey(path: String?): SecretKey? {
        return try {
            val ois = ObjectInputStream(FileInputStream(path))
            val key = ois.readObject() as SecretKey
            ois.close()
            key
        } catch (e: Exception) {
            null
        }
    }
    //生成密钥
    fun get3DESKey(): SecretKey? {
        // The generated key's bytes go through DESedeKeySpec and SecretKeyFactory to give a DESede
        // key with the same material; on failure the trace is printed and null returned.
        try {
            val keyGenerator = KeyGenerator.getInstance("DESede")
            //密钥长度，并非密钥规范中密钥数据所需的字节长度
            keyGenerator.init(168)
            //密钥规范指定此密钥的密钥材料，这里的SecretKey key是密钥、密码
            val key: SecretKey = keyGenerator.generateKey()
            val keySpec = DESedeKeySpec(key.encoded)
            //密钥工厂，用于将现有密钥转换为密钥规范，或将密钥规范转换为密钥
            val factory = SecretKeyFactory.getInstance("DESede")
            return factory.generateSecret(keySpec)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
    //使用密钥加密成字节流
    fun  encrypt3DES(str: String): ByteArray?{
        try {
            //每次加密都生成新密钥，并保存到文件中供解密使用
            val key = get3DESKey()
            // The boolean from saveKey is not checked, so encryption continues even if the key
            // file was not written.
            saveKey(key, MineApp.context?.getExternalFilesDir("")?.path!! + "/2H57SD8DH90F7QP186MBB74VH56DPQB5530NV881")
            val cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding")
            //加密
            cipher.init(Cipher.ENCRYPT_MODE, key)
            //加密成字节数据
            return cipher.doFinal(str.toByteArray(charset("utf-8")))
        } catch (e: Exception) {
        }
        return null
    }

    //解密方法
    fun decoder3DES(str: ByteArray?) : String? {
        try {
            // A missing key file makes readKey return null, so cipher.init throws and the method
            // returns null; a null input fails the same way in doFinal.
            val key = readKey(MineApp.context?.getExternalFilesDir("")?.path!! + "/2H57SD8DH90F7QP186MBB74VH56DPQB5530NV881")
            val cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding")
            //设置为解密模式
            cipher.init(Cipher.DECRYPT_MODE, key)
            //返回解密后的信息
            return String(cipher.doFinal(str),charset( "utf-8"))
        } catch (e: Exception) {
        }
        return null
    }
}
