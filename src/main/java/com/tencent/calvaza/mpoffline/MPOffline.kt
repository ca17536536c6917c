/*
 * Routes offline-cache calls to CacheUtils, OfflineUtils and WebViewUtils. As a result, every
 * lookup uses CacheUtils' key transform and the directory chosen by MPOfflineModule.init.
 * offlineArticle checks isCached first, so a URL already on disk is not passed to OfflineUtils
 * again. clearDiskCache and sizeOfDiskCache act on the whole offline directory, not on single
 * entries.
 */
package com.tencent.calvaza.mpoffline

import android.util.Log
import android.webkit.WebResourceResponse
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.mpoffline.util.CacheUtils
import com.tencent.calvaza.mpoffline.util.OfflineUtils
import com.tencent.calvaza.mpoffline.util.WebViewUtils
import java.io.File

object MPOffline {
    private val TAG = this.javaClass.simpleName

    /**
     * 清除所有离线下来的资源
     */
    fun clearDiskCache() {
        WRImgLoader.clearDiskCache(CacheUtils.offlineDirectory)
    }

    /**
     * [url] 要获取的资源
     */
    fun get(url: String): File? {
        // Null when the URL has no stored file.
        return CacheUtils.getCache(url)
    }

    /**
     * [url] 要获取的资源
     */
    fun getContent(url: String): String? {
        // Null when nothing is cached; Kotlin's readText decodes the file as UTF-8.
        return CacheUtils.getCache(url)?.readText()
    }

    /**
     * 获取 WebView 拦截资源
     */
    fun getWebResourceResponse(url: String): WebResourceResponse? {
        return WebViewUtils.getWebResourceResponse(url)
    }

    /**
     * 是否已经缓存
     */
    fun isCached(url: String): Boolean {
        return CacheUtils.isCached(url)
    }

    /**
     * 离线缓存
     * [url] 要缓存的离线资源
     */
    fun offlineArticle(url: String) {
        if (!CacheUtils.isCached(url)) {
            ELog.log(Log.INFO, TAG, "cache article $url")
            OfflineUtils.offlineArticle(url)
        } else {
            ELog.log(Log.INFO, TAG, "article already cached $url")
        }
    }

    /**
     * 获取离线资源总大小
     */
    fun sizeOfDiskCache(): Long {
        return WRImgLoader.sizeOfDiskCache(CacheUtils.offlineDirectory)
    }
}
