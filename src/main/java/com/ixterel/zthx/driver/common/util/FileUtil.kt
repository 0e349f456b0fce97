/*
 * Handles files under the app's external files directory: init creates the download and image
 * subfolders, and the other methods write a string as UTF-8, read a file back as a string and save
 * a Bitmap as JPEG. Any path built from getExternalFilesDir throws NullPointerException when the
 * context or directory is null.
 */
package com.ixterel.zthx.driver.common.util

import android.graphics.Bitmap
import com.ixterel.zthx.driver.app.MineApp
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

object FileUtil {
    val download = "download"
    val addPound = "image"

    //获取app外部私有存储路径
    fun getExternalFilesDir(): String {
        return (MineApp.context?.getExternalFilesDir("")?.path)!!
    }

    val externalFilesDir: String
        @JvmName("externalFilesDir") get() = getExternalFilesDir()

    //初始化创建文件夹
    fun init(){
        createFolder(getExternalFilesDir() + "/" + download)
        createFolder(getExternalFilesDir() + "/" + addPound)
    }

    fun createFolder(path: String) {
        var file = File(path)
        if (!file.exists()) {
            // mkdir creates only the last path segment, so the parent must already exist; its
            // result is ignored.
            file.mkdir()
        }
    }

    fun createFile(filePath: String,content: String) {
        val file = File(filePath)
        try {
            // 生成的字节流
            val fos = FileOutputStream(file)
            val bytes = content.toByteArray(charset("utf-8"))
            fos.write(bytes)
            // 关闭输出流
            fos.close()
        } catch (e : Exception) {
            e.printStackTrace()
        }
    }
    //读取文本文件内容
    fun getFile(filePath: String) : String {
        return try {
            val file = File(filePath)
            FileInputStream(file).use { fos ->
                val bs = ByteArray(fos.available())
                fos.read(bs)
                String(bs,charset("utf-8"))
            }
        } catch (e:Exception) {
            e.printStackTrace()
            ""
        }
    }

    //保存bitmap
    fun saveBitmap(bitmap: Bitmap,path: String) {
        try {
            val file = File(path)
            // An existing file is left untouched, so the bitmap is written only when the path is
            // new.
            if (!file.exists()) {
                val fos = FileOutputStream(file)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                fos.flush()
                fos.close()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
