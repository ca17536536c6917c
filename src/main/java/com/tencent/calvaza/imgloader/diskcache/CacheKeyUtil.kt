/*
 * Recovers the key originally passed to a Glide load from the wrapper keys Glide uses for disk
 * caching. When the object is first used, reflection looks up the DataCacheKey and
 * ResourceCacheKey classes and makes their sourceKey fields readable. Each lookup is independent:
 * a failure leaves that pair null and logs a warning. getSourceKey reads the field from a matching
 * wrapper, returns a GlideUrl unchanged, and returns null for anything else.
 */
package com.tencent.calvaza.imgloader.diskcache

import android.util.Log
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.model.GlideUrl
import com.tencent.calvaza.easylog.ELog
import java.lang.reflect.Field

/**********************************************
 * Glide的DiskLrcCache缓存前会将key转换为sourceKey，这是一个DataCacheKey，里面实际赋值的是sourceKey，即获取图片时传递进去的key
 */

private const val TAG = "CacheUtil"

object CacheKeyUtil {

    private var dataCacheClass: Class<*>? = null
    private var dataCacheSourceKey: Field? = null
    private var resourceCacheClass: Class<*>? = null
    private var resourceCacheSourceKey: Field? = null

    init {
        try {
            dataCacheClass = Class.forName("com.bumptech.glide.load.engine.DataCacheKey")
            dataCacheSourceKey = dataCacheClass!!.getDeclaredField("sourceKey")
            dataCacheSourceKey?.isAccessible = true
        } catch (e: Exception) {
            ELog.imageLog(Log.WARN, TAG, "can't find DataCacheKey.sourceKey", e)
        }

        try {
            resourceCacheClass = Class.forName("com.bumptech.glide.load.engine.ResourceCacheKey")
            resourceCacheSourceKey = resourceCacheClass!!.getDeclaredField("sourceKey")
            resourceCacheSourceKey?.isAccessible = true
        } catch (e: Exception) {
            ELog.imageLog(Log.WARN, TAG, "can't find ResourceCacheKey.sourceKey", e)
        }
    }

    fun getSourceKey(key: Key): Key? {
        // If a lookup failed at init, the safe-call makes the check false and the key falls
        // through to the next branch. A field value that is not a Key becomes null through the as?
        // cast.
        return if (dataCacheClass?.isInstance(key) == true) {
            dataCacheSourceKey?.get(key) as? Key
        } else if (resourceCacheClass?.isInstance(key) == true) {
            resourceCacheSourceKey?.get(key) as? Key
        } else if (key is GlideUrl) {
            key
        } else {
            ELog.imageLog(Log.WARN, TAG, "key is either GlideUrl nor the subclass of DataCacheKey/ResourceCacheKey:$key")
            null
        }
    }
}
