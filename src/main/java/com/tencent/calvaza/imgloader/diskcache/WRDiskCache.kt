/*
 * Routes Glide disk-cache calls to one of several named caches held in a DiskCachePool. The name
 * comes from the WR_DISK_CACHE option on the WRGlideUrl behind a key, recovered through
 * CacheKeyUtil. A blank or missing name falls back to the dataImage cache, which init registers as
 * an internal cache. get also applies the CACHE_EXPIRE_IN option, deleting and hiding files older
 * than that age.
 */
package com.tencent.calvaza.imgloader.diskcache

import android.content.Context
import android.util.Log
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.Option
import com.bumptech.glide.load.engine.cache.DiskCache
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.signature.ObjectKey
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.imgloader.glide.WRGlideUrl
import java.io.File
import kotlin.math.abs

object WRDiskCache : DiskCache {

    private const val TAG = "WRDiskCache"

    private const val DATA_CACHE_NAME = "dataImage"

    /**
     * A memory option, so it selects the target cache without changing the disk cache key.
     */
    val WR_DISK_CACHE: Option<String> = Option.memory<String>("WRDiskCache")

    /**
     * Maximum file age in milliseconds; the default 0 disables expiry.
     */
    val CACHE_EXPIRE_IN: Option<Long> = Option.memory("cacheExpireIn", 0L)

    private val mDiskCachePool = DiskCachePool()

    /**
     * The age is taken in either direction. For example, expireIn 60000 with a file modified 90 s
     * ago gives 90000 > 60000, so the file is expired. A lastModified of 0 or an expireIn of 0 or
     * less never expires.
     */
    private fun expireIn(file: File?, expireIn: Long): Boolean {
        try {
            if (file != null && expireIn > 0) {
                val lastModified = file.lastModified()
                if (lastModified > 0 && abs(System.currentTimeMillis() - lastModified) > expireIn) {
                    return true
                }
            }
        } catch (ignored: Exception) {
        }
        return false
    }

    /**
     * Plain GlideUrl and ObjectKey sources give null quietly; other source types are logged as
     * well.
     */
    private fun getSourceKey(key: Key?): WRGlideUrl? {
        if (key == null) {
            return null
        }
        val sourceKey = CacheKeyUtil.getSourceKey(key)
        if (sourceKey == null) {
            ELog.report("can't get sourceKey:$key")
            return null
        }
        if (sourceKey is WRGlideUrl) {
            return sourceKey
        } else if (sourceKey !is ObjectKey && sourceKey !is GlideUrl) {
            ELog.imageLog(Log.WARN, TAG, "sourceKey is not the subclass of GlideUrl or ObjectKey:" + sourceKey)
        }
        return null
    }

    fun addDiskCacheFactory(name: String, factory: DiskCache.Factory) {
        mDiskCachePool.add(name, factory)
    }

    override fun clear() {
        clearDiskCache()
    }

    /**
     * A null name targets the dataImage cache.
     */
    fun clearDiskCache(diskCache: String? = null) {
        ELog.imageLog(Log.INFO, TAG, "clearDiskCache:${diskCache ?: DATA_CACHE_NAME}")
        mDiskCachePool[diskCache ?: DATA_CACHE_NAME]?.clear()
    }

    override fun delete(key: Key?) {
        getDiskCache(key)?.delete(key)
    }

    override fun get(key: Key?): File? {
        val wrGlideUrl = getSourceKey(key)
        if (wrGlideUrl != null) {
            // A blank name counts as absent and falls back to dataImage.
            wrGlideUrl.get(WR_DISK_CACHE)?.let {
                if (it.isNullOrBlank()) null else it
            }.let {
                mDiskCachePool[it ?: DATA_CACHE_NAME]
            }?.also { diskCache ->
                val expireIn = wrGlideUrl.get(CACHE_EXPIRE_IN) ?: 0L
                val file = diskCache.get(key)
                if (expireIn(file, expireIn)) {
                    diskCache.delete(key)
                    // Expired files are deleted and reported as a miss.
                    return null
                }
                return file
            }
            // A WRGlideUrl whose named cache is not in the pool is a miss, not a fallback to
            // dataImage.
            return null
        }
        // Keys without a WRGlideUrl go to dataImage with no expiry check.
        return mDiskCachePool[DATA_CACHE_NAME]?.get(key)
    }

    fun getDiskCache(key: Key?): DiskCache? {
        val wrGlideUrl = getSourceKey(key)
        return wrGlideUrl?.get(WR_DISK_CACHE)?.let {
            if (it.isNullOrBlank()) null else it
        }.let {
            mDiskCachePool[it ?: DATA_CACHE_NAME]
        }
    }

    fun init(context: Context) {
        // 250 * 1024 * 1024 = 262,144,000 bytes for the default cache.
        mDiskCachePool.add(DATA_CACHE_NAME,
                InternalCacheDiskCacheFactory(context, DATA_CACHE_NAME, 250 * 1024 * 1024))
    }

    override fun put(key: Key?, writer: DiskCache.Writer?) {
        try {
            val wrGlideUrl = getSourceKey(key)
            wrGlideUrl?.get(WR_DISK_CACHE)?.let {
                if (it.isNullOrBlank()) null else it
            }.let {
                mDiskCachePool[it ?: DATA_CACHE_NAME]
            }?.put(key, writer)
        } catch (e: Exception) {
            // Failures are logged and reported instead of being thrown to the caller.
            ELog.report("error on put key:$key", e)
        }
    }

    fun setFolderDiskCacheFactory(factory: FolderDiskCacheFactory) {
        mDiskCachePool.setFolderDiskCacheFactory(factory)
    }

    fun sizeOfDiskCache(diskCache: String? = null): Long {
        ELog.imageLog(Log.DEBUG, TAG, "sizeOfDiskCache:${diskCache ?: DATA_CACHE_NAME}")
        // A null pool result is passed through; sizeOfDiskCache then falls into its catch and
        // returns 0.
        return mDiskCachePool[diskCache ?: DATA_CACHE_NAME].sizeOfDiskCache()
    }
}
