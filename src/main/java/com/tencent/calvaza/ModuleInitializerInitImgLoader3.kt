/*
 * Glide RequestListener that logs image loads and reacts to some failures. On failure it takes the
 * first root cause of the GlideException, skips HTTP and unknown-host errors, logs the rest, may
 * request an SSL retry, and for two specific errors reloads the same model as a File in the
 * background to delete or report it. On success it logs bitmaps larger than a feature-set byte
 * threshold, skipping memory-cache hits. Both callbacks return false, so Glide still hands the
 * result or error to the target itself.
 */
package com.tencent.calvaza

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.HttpException
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.target.ViewTarget
import com.bumptech.glide.request.transition.Transition
import com.tencent.calvaza.crashreport.WRCrashReport
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.feature.imgloader.FeatureNeedLogImageSize
import com.tencent.calvaza.feature.network.FeatureSSLSocketFactory
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.network.WRRetryHandler
import com.tencent.calvaza.scheduler.WRSchedulers
import java.io.File
import java.io.IOException
import java.net.UnknownHostException
import moai.feature.Features
import rx.Observable

private const val TAG = "RequestListener"

internal class MyRequestListener : RequestListener<Any> {
    @SuppressLint("CheckResult")
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Any>?, isFirstResource: Boolean): Boolean {
        // Only the first root cause is inspected; a null exception or an empty root-cause list
        // leaves this null and skips all handling below.
        val exception = e?.rootCauses?.firstOrNull()
        // HTTP status errors and DNS failures are neither logged nor given any recovery step.
        if (exception != null && exception !is HttpException && exception !is UnknownHostException) {
            ELog.imageLog(Log.ERROR, TAG, "load img failed; model:$model, $exception")
            // A retry is requested only when WRRetryHandler accepts the error and the
            // FeatureSSLSocketFactory flag is off; errors from the retry stream are only logged.
            if (WRRetryHandler.canRetrySSLError(exception) && !Features.get<Boolean>(FeatureSSLSocketFactory::class.java)) {
                WRKotlinService.retryOnSSLError(exception)
                        .subscribe({}
                                , { ELog.log(Log.ERROR, TAG, "image ssl error", it) })
            }

            // For this message the same model is loaded again as a File on a background scheduler
            // and that file is deleted; onErrorResumeNext swallows any error in the chain.
            if (exception is IOException && exception.message?.startsWith("File unsuitable for memory mapping") == true) {
                Observable.fromCallable {
                    val glide = WRImgLoader.with(WRApplicationContext.sharedContext())
                    glide.asFile().load(model).into(object : CustomTarget<File>() {
                        override fun onLoadCleared(placeholder: Drawable?) {
                        }

                        override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                            resource.delete()
                        }
                    })
                }.subscribeOn(WRSchedulers.background())
                        .onErrorResumeNext { Observable.empty() }
                        .subscribe()
            }
            // This checks the cause of the root cause, not the root cause itself, and runs whether
            // or not the block above ran.
            val cause = exception.cause
            if (cause is IllegalArgumentException && cause.message?.startsWith("setDataSource") == true) {
                Observable.fromCallable {
                    val glide = WRImgLoader.with(WRApplicationContext.sharedContext())
                    glide.asFile().load(model).into(object : CustomTarget<File>() {
                        override fun onLoadCleared(placeholder: Drawable?) {
                        }

                        override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                            // Only files of 1 to 8192 bytes are reported and deleted, so a 0-byte
                            // file or a 9000-byte file is left untouched.
                            if (resource.length() in 1..8192) {
                                WRCrashReport.reportToRDM("load tiny img failed: $model", exception)
                                resource.delete()
                            }
                        }
                    })
                }.subscribeOn(WRSchedulers.background())
                        .onErrorResumeNext { Observable.empty() }
                        .subscribe()
            }
        }
        // Returning false lets Glide go on with its normal failure handling.
        return false
    }

    override fun onResourceReady(resource: Any?, model: Any?, target: Target<Any>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        // Memory-cache hits are not measured, so repeated displays of a cached image do not log
        // again.
        if (dataSource != DataSource.MEMORY_CACHE) {
            // Only Bitmap and BitmapDrawable results give a bitmap; any other resource type skips
            // logging.
            val bitmap = when (resource) {
                is Bitmap -> resource
                is BitmapDrawable -> resource.bitmap
                else -> null
            }
            if (bitmap != null) {
                val bitmapSize = bitmap.allocationByteCount
                // allocationByteCount is the allocated memory, e.g. 4,000,000 for a 1000x1000
                // ARGB_8888 bitmap, logged only when above the FeatureNeedLogImageSize value.
                if (bitmapSize > Features.get<Int>(FeatureNeedLogImageSize::class.java)) {
                    // Int.MIN_VALUE for both sides marks an unknown target size when the target is
                    // null or not view-backed.
                    val (W, H) = if (target == null) {
                        Int.MIN_VALUE to Int.MIN_VALUE
                    } else if (target is ViewTarget<*, *>) {
                        target.view.width to target.view.height
                    } else if (target is CustomViewTarget<*, *>) {
                        target.view.width to target.view.height
                    } else {
                        Int.MIN_VALUE to Int.MIN_VALUE
                    }
                    val bitmapWidth = bitmap.width
                    val bitmapHeight = bitmap.height
                    // The memory-cache dump is built only on this logging path, after the size
                    // check.
                    val cacheStr = WRImgLoader.dumpMemoryCache()
                    ELog.imageLog(Log.INFO, TAG, "load img success; model:$model, " +
                            "size:$bitmapSize, " +
                            "bitmap.size($bitmapWidth, $bitmapHeight), " +
                            "target.size($W, $H)" +
                            "\nglide memory:$cacheStr")
                }
            }
        }
        // Returning false leaves Glide to deliver the resource to the target as usual.
        return false
    }
}
