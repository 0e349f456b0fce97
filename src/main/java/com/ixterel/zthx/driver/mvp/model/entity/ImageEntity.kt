/*
 * Holds an image's URL and image string, with status defaulting to 0.
 */
package com.ixterel.zthx.driver.mvp.model.entity

data class ImageEntity(var imageUrl: String? = null,
                       var image: String? = null,
                       var status: Int = 0)
