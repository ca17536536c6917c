/*
 * Creates a Glide DiskCache.Factory for a given folder name.
 */
package com.tencent.calvaza.imgloader.diskcache

import com.bumptech.glide.load.engine.cache.DiskCache

interface FolderDiskCacheFactory {
    fun create(folderName: String): DiskCache.Factory
}
