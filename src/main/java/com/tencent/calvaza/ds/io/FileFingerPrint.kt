/*
 * Pairs the MD5 and SHA-1 hex digest strings computed for one stream.
 */
package com.tencent.calvaza.ds.io

data class FileFingerPrint(
    val md5: String,
    val sha1: String,
)
