/*
 * Receives a download's events on the main thread: repeated progress, then exactly one of
 * onSuccess or onError.
 */
package com.ixterel.zthx.driver.common.download

import java.io.File

/**
 * Progress and result of FileDownloader.downloadFile, delivered on the main thread.
 */
interface DownloadCallBack {
    /** progress in percent (0..100) of total bytes */
    fun onProgress(progress: Int, total: Long)

    fun onSuccess(f: File)

    fun onError(e: Exception?)
}
