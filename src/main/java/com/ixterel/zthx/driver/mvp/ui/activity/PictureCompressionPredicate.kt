/*
 * Tells Luban, for each image path, whether to compress it.
 */
package com.ixterel.zthx.driver.mvp.ui.activity

import top.zibin.luban.CompressionPredicate

/**
 * Luban 压缩条件：路径为空或 gif 动图不压缩（原样返回），其余图片压缩
 */
class PictureCompressionPredicate : CompressionPredicate {
    override fun apply(path: String?): Boolean {
        // Lowercasing first means photo.GIF is skipped as well.
        return !path.isNullOrEmpty() && !path.lowercase().endsWith(".gif")
    }
}
