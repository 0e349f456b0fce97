/*
 * One shared instance holds the listener set by setDatasListent, and each init call measures three
 * sizes and hands them to that listener once. sizeOf walks a folder tree and sums the file
 * lengths, optionally without entering one subfolder. Without a listener, the measuring still runs
 * and the result is dropped.
 */
package com.ixterel.zthx.driver.common.util

import android.content.Context
import com.ixterel.zthx.driver.app.MineApp
import java.io.File

/**
 * Measures the app's storage by walking its folders: the internal cache, the code (APK) plus the
 * internal data folder without the cache, and the app's folder on external storage. The result
 * goes to the listener on the calling thread, so callers run init off the main thread.
 */
class AppSizeUtil private constructor() {

    private var listener: OnBackListent? = null

    interface OnBackListent {
        /** Sizes in bytes: internal cache, code and data, external storage. */
        fun backData(cacheMemory: Long, systemCacheMemory: Long, sdCacheMemory: Long)
    }

    fun setDatasListent(listener: OnBackListent): AppSizeUtil {
        this.listener = listener
        return this
    }

    /** Measures with the given context, or the application's when it is null. */
    fun init(context: Context?) {
        // A null context needs MineApp.onCreate to have run; otherwise !! throws.
        val ctx = context ?: MineApp.context!!
        val cacheDir = ctx.cacheDir
        val cacheMemory = sizeOf(cacheDir, null)
        val codeSize = ctx.applicationInfo.sourceDir?.let { File(it).length() } ?: 0L
        // Skips the cache folder, which is already counted on its own as the first size.
        val dataSize = ctx.applicationInfo.dataDir?.let { sizeOf(File(it), cacheDir) } ?: 0L
        // Android/data/<package>: external files and external cache.
        val sdCacheMemory = ctx.getExternalFilesDir(null)?.parentFile?.let { sizeOf(it, null) } ?: 0L
        listener?.backData(cacheMemory, codeSize + dataSize, sdCacheMemory)
    }

    /** Total length of the files under dir, not entering skip. */
    private fun sizeOf(dir: File, skip: File?): Long =
        dir.walkTopDown()
            .onEnter { it != skip }
            .filter { it.isFile }
            .sumOf { it.length() }

    companion object {
        private val INSTANCE = AppSizeUtil()

        @JvmStatic
        fun getInstance(): AppSizeUtil = INSTANCE
    }
}
