/*
 * Feature contract that broadcasts an upload log with its response or error.
 */
package com.tencent.calvaza.feature

import android.content.Context

import moai.feature.Feature
import moai.osslog.upload.UploadResponse

interface OssBroadcast : Feature {
    fun broadcast(ctx: Context, log: String, response: UploadResponse?, e: Throwable?)
}
