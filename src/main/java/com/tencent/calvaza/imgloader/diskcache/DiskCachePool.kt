package com.tencent.calvaza.imgloader.diskcache

import com.bumptech.glide.load.engine.cache.DiskCache
import java.util.concurrent.ConcurrentHashMap

/**
 * Named disk caches for WRDiskCache. A cache is built from its factory on first use and then
 * reused. A name that was never added gets a factory from the folder factory, when one is set, so
 * any folder name can hold a cache; otherwise it has no cache (null).
 */
class DiskCachePool {

    private val factories = ConcurrentHashMap<String, DiskCache.Factory>()
    private val caches = ConcurrentHashMap<String, DiskCache>()

    @Volatile
    private var folderDiskCacheFactory: FolderDiskCacheFactory? = null

    /**
     * Registers the factory for name. A cache already built for name is replaced on next use.
     */
    fun add(name: String, factory: DiskCache.Factory) {
        factories[name] = factory
        caches.remove(name)
    }

    fun setFolderDiskCacheFactory(factory: FolderDiskCacheFactory) {
        folderDiskCacheFactory = factory
    }

    @Synchronized
    operator fun get(name: String): DiskCache? {
        caches[name]?.let { return it }
        val factory = factories[name] ?: folderDiskCacheFactory?.create(name)?.also { factories[name] = it }
        // A factory may build no cache (for example when its folder cannot be created).
        val cache = factory?.build() ?: return null
        caches[name] = cache
        return cache
    }
}
