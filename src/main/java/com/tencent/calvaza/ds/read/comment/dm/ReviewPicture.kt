/*
 * Serializable image record holding a url with its width and height.
 */
package com.tencent.calvaza.ds.read.comment.dm

import kotlinx.serialization.Serializable

@Serializable
data class ReviewPicture(
    val url: String,
    val width: Int,
    val height: Int
)
