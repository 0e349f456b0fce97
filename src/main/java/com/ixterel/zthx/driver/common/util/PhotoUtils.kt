/*
 * Downloads an image into memory, checks that it decodes as a picture, then inserts a MediaStore
 * row and writes the bytes into it. On Android 10 and later, the row stays pending while it is
 * written and is released afterwards. A failed write deletes the row again.
 */
package com.ixterel.zthx.driver.common.util

import android.content.ContentValues
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class PhotoUtils {

    /**
     * Downloads the image at url and adds it to the phone's gallery (MediaStore, Pictures).
     * Blocks, so call it off the main thread. True only when the download gave an image and it
     * was written to the gallery.
     */
    fun saveFile2Gallery(context: Context, url: String): Boolean {
        val connection = URL(url).openConnection() as HttpURLConnection
        val (bytes, mimeType) = try {
            connection.connectTimeout = 10000
            connection.readTimeout = 20000
            // A status other than 200 returns false; the finally block still disconnects.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) return false
            // Keeps the MIME type without parameters, so "image/png; q=1" gives image/png; a
            // missing or non-image type falls back to image/jpeg.
            val type = connection.contentType?.substringBefore(';')?.trim()
                ?.takeIf { it.startsWith("image/") } ?: "image/jpeg"
            Pair(connection.inputStream.use { it.readBytes() }, type)
        } catch (e: IOException) {
            return false
        } finally {
            connection.disconnect()
        }
        // Only a picture goes into the gallery.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // inJustDecodeBounds reads only the size, so no pixel memory is allocated; outWidth stays
        // -1 when the bytes are not an image.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        if (bounds.outWidth <= 0) return false

        val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) ?: "jpg"
        val values = ContentValues()
        // The time in milliseconds keeps file names apart from one save to the next.
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "pound_${System.currentTimeMillis()}.$extension")
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            // IS_PENDING keeps the item from other apps until it is set back to 0 after the write.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1)
        }
        val resolver = context.contentResolver
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
        return try {
            val output = resolver.openOutputStream(uri) ?: throw IOException("no stream for $uri")
            output.use { it.write(bytes) }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val done = ContentValues()
                done.put(MediaStore.MediaColumns.IS_PENDING, 0)
                resolver.update(uri, done, null, null)
            }
            true
        } catch (e: Exception) {
            resolver.delete(uri, null, null)
            false
        }
    }
}
