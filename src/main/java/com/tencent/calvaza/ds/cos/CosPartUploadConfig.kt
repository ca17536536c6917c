/*
 * Serializable record of a multipart upload's id, bucket, object path, tag list and completion
 * flag.
 */
package com.tencent.calvaza.ds.cos

import com.tencent.calvaza.ds.utils.PlatformUtils
import kotlinx.serialization.Serializable

@Serializable
data class CosPartUploadConfig(
	val uploadId: String,
	val bucket: String,
	val cosPath: String,
	val tags: List<String>,
	val isComplete: Boolean
) {
	init {
		PlatformUtils.freezeSelf(tags)
	}
}
