/*
 * Derives the upload host and object URL from region, bucket, appId and cosPath.
 */
package com.tencent.calvaza.ds.cos

class PutObjectRequest(
    private val region: String,
    private val bucket: String,
    private val appId: String,
    val cosPath: String,
    private val srcPath: String,
    private val progressListener: CosProgressListener? = null,
) {
    val requestHost = "$bucket-$appId.cos.$region.myqcloud.com"
    /**
     * Example: host h and cosPath a/b give h/a/b, with no scheme.
     */
    val accessUrl = "$requestHost/$cosPath"

    fun calMd5(): String {
        return ""
    }
}
