/*
 * Holds one uploaded part's number, modification time, ETag and byte size, read from capitalized
 * serialized keys.
 */
package com.tencent.calvaza.ds.cos

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CosListPart(
	@SerialName("PartNumber")
	val partNumber: Int,
	val LastModified: String,
	@SerialName("ETag")
	val eTag: String,
	@SerialName("Size")
	val size: Long
)
