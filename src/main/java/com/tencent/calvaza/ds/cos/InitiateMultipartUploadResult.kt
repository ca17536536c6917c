/*
 * Holds the bucket, key and upload id of a started multipart upload, decoded from Bucket, Key and
 * UploadId.
 */
package com.tencent.calvaza.ds.cos

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InitiateMultipartUploadResult(
    @SerialName("Bucket")
    val bucket: String,
    @SerialName("Key")
    val key: String,
    @SerialName("UploadId")
    val uploadId: String
)
