package com.tencent.calvaza.ds.cos

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 用户分片上传，记录每一块的成功上传的序号和标记值
 */
@Serializable
public data class CosUploadPart(
    @SerialName("PartNumber") val partNumber: Int,
    @SerialName("ETag") val eTag: String
)
