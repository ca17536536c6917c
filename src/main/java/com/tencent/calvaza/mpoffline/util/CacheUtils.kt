/*
 * Downloads resources into the offline directory and finds them again. Every path runs URLs
 * through key(), so stored and queried entries match. cacheResource captures the response headers
 * during the download and saves them after a successful download. getCache and isCached only query
 * and never download.
 */
package com.tencent.calvaza.mpoffline.util

import android.util.Log
import com.alibaba.fastjson.JSON
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.imgloader.WRImgLoaderUtils
import com.tencent.calvaza.kvDomain.generate.KVCommonStorage
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.scheduler.WRSchedulers
import java.io.File

internal object CacheUtils {
    private val TAG = this.javaClass.simpleName

    private fun key(url: String): String {
        var key = url

        if (key.startsWith("https://mmbiz.qpic.cn/", true) || key.startsWith("http://mmbiz.qpic.cn/", true)) {
            val start = key.indexOf("://")
            if (start > 0) {
                val end = key.indexOf('?', start)
                key = if (end > 0) {
                    key.substring(start, end)
                } else {
                    key.substring(start)
                }
            }
        }

        return key
    }

    const val OFFLINE_DIR = "mp_resource"

    internal var offlineDirectory = OFFLINE_DIR

    /**
     * 缓存资源
     * [url] 需要离线缓存的资源
     * [action] 下载完成的回调
     */
    fun cacheResource(url: String, action: ((File) -> Unit)? = null) {
        // Set by the interceptor, then read later in the success callback.
        var headers: String? = null
        WRImgLoader.with(ModuleContext.app.context).downloadOnly().load(url, key(url))
            .diskCache(offlineDirectory)
            .responseInterceptor {
                val map = LinkedHashMap<String, String>()
                for (i in 0 until it.headers().size()) {
                    map[it.headers().name(i)] = it.headers().value(i)
                }
                headers = JSON.toJSONString(map)
                true
            }
            .asObservable()
            .subscribeOn(WRSchedulers.preload())
            .subscribe({
                // Headers are stored as JSON only when the interceptor produced them, keyed by the
                // cached file's name.
                if (!headers.isNullOrBlank()) {
                    KVCommonStorage(it.name).let {
                        it.stringValue = headers
                        it.update()
                    }
                }
                action?.invoke(it)
                ELog.log(Log.DEBUG, TAG, "cache success $url")
            }, {
                // Failures are only logged; action is not invoked.
                ELog.log(Log.INFO, TAG, "url:$url download failed", it)
            })
    }

    /**
     * 获取已经缓存离线资源
     */
    fun getCache(url: String): File? {
        return WRImgLoaderUtils.getFromCache(key(url), offlineDirectory)
    }

    /**
     * 是否已经缓存
     */
    fun isCached(url: String): Boolean {
        return WRImgLoaderUtils.isCached(key(url), offlineDirectory)
    }
}
