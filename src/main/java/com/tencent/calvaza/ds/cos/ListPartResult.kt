/*
 * Holds one page of the parts listing for a multipart upload, decoded with kotlinx.serialization,
 * each property mapped to its capitalized response element name.
 */
package com.tencent.calvaza.ds.cos

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent optional elements fall back to defaults: no parts, marker 0, maxParts 1000, isTruncated
 * false.
 */
@Serializable
data class ListPartResult(
    @SerialName("Bucket")
    val bucket: String,
    @SerialName("EncodingType")
    val encodingType: String? = null,
    @SerialName("Key")
    val key: String,
    @SerialName("UploadId")
    val uploadId: String,
    @SerialName("Owner")
    val owner: CosDisplay? = null,
    @SerialName("PartNumberMarker")
    val partNumberMarker: Int = 0,
    @SerialName("Initiator")
    val initiator: CosDisplay? = null,
    @SerialName("Part")
    val parts: List<CosListPart> = emptyList(),
    @SerialName("StorageClass")
    val storageClass: String? = null,
    @SerialName("MaxParts")
    val maxParts: Int = 1000,
    @SerialName("IsTruncated")
    val isTruncated: Boolean = false,
)
