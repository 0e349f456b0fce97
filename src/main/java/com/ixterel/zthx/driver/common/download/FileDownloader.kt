/*
 * downloadFile starts a new thread for each call; that thread runs download and posts the result.
 * download opens the connection, checks the status and copies the body into the file, posting each
 * change of percent. All callbacks go through one main-thread Handler, so they arrive in the order
 * posted, progress before the result. Any exception, including a bad status, ends as onError.
 */
package com.ixterel.zthx.driver.common.download

import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads a file over HTTP on a background thread, resuming from startPosition with a Range
 * request. Progress and the result go to the callback on the main thread.
 */
object FileDownloader {
    private val mainHandler = Handler(Looper.getMainLooper())

    fun downloadFile(url: String, dirPath: String, fileName: String, startPosition: Long, callBack: DownloadCallBack) {
        Thread {
            try {
                val file = download(url, dirPath, fileName, startPosition, callBack)
                mainHandler.post { callBack.onSuccess(file) }
            } catch (e: Exception) {
                mainHandler.post { callBack.onError(e) }
            }
        }.start()
    }

    private fun download(url: String, dirPath: String, fileName: String, startPosition: Long, callBack: DownloadCallBack): File {
        val dir = File(dirPath)
        // If the folder cannot be created, the FileOutputStream below throws, and downloadFile
        // reports it through onError.
        dir.mkdirs()
        val file = File(dir, fileName)
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 10000
            connection.readTimeout = 30000
            if (startPosition > 0) {
                connection.setRequestProperty("Range", "bytes=$startPosition-")
            }
            val code = connection.responseCode
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw IOException("download failed: HTTP $code")
            }
            // A server that ignores the Range header sends the whole file again.
            val resumed = code == HttpURLConnection.HTTP_PARTIAL
            // With 206, the file is appended to and counting starts at startPosition; with 200,
            // the file is overwritten and counting starts at 0.
            var done = if (resumed) startPosition else 0L
            val length = connection.getHeaderField("Content-Length")?.toLongOrNull() ?: -1L
            // Content-Length counts only the bytes still to come, so the total adds the bytes
            // already there: resuming at 4000 with 6000 left gives 10000. An unknown length gives
            // -1 and no progress.
            val total = if (length >= 0) done + length else -1L
            var lastProgress = -1
            connection.inputStream.use { input ->
                FileOutputStream(file, resumed).use { output ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        done += read
                        if (total > 0) {
                            val progress = (done * 100 / total).toInt()
                            // Posts only when the percent changes, so there are at most 101 posts
                            // per download rather than one per 8 KB buffer.
                            if (progress != lastProgress) {
                                lastProgress = progress
                                mainHandler.post { callBack.onProgress(progress, total) }
                            }
                        }
                    }
                }
            }
        } finally {
            connection.disconnect()
        }
        return file
    }
}
