/*
 * Callback for reporting upload progress as the completed amount against the target amount.
 */
package com.tencent.calvaza.ds.cos

interface CosProgressListener {
	fun onProgress(complete: Long, target: Long)
}
