/*
 * Reads the byte size of a Glide disk cache by calling the wrapper's private getDiskCache through
 * reflection and asking DiskLruCache for size(). A null or non-DiskLruCacheWrapper receiver, or
 * any reflection failure, gives 0.
 */
package com.tencent.calvaza.imgloader.diskcache

import android.util.Log
import com.bumptech.glide.disklrucache.DiskLruCache
import com.bumptech.glide.load.engine.cache.DiskCache
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper
import com.tencent.calvaza.easylog.ELog

internal fun DiskCache?.sizeOfDiskCache(): Long = try {
    val method = DiskLruCacheWrapper::class.java.getDeclaredMethod("getDiskCache")
    method.isAccessible = true
    with(method.invoke(this as DiskLruCacheWrapper) as DiskLruCache) {
        method.isAccessible = false
        size()
    }
} catch (e: Exception) {
    ELog.imageLog(Log.WARN, "WRDiskCache", "failed to read data disk cache size", e)
    0L
}
