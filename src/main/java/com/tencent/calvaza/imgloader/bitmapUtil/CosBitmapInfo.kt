package com.tencent.calvaza.imgloader.bitmapUtil

/**
 * What the cloud-storage upload needs to know of a local image before it is sent: its decoded
 * size, its MIME type (lower case, "" when unknown) and the MD5 of the file.
 */
data class CosBitmapInfo(
    val width: Int,
    val height: Int,
    val mimeType: String,
    val md5: String
)
