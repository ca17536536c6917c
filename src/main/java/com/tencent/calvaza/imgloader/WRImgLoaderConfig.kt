package com.tencent.calvaza.imgloader

import com.bumptech.glide.load.engine.cache.DiskCache

/**
 * Disk caches the host supplies through ImgLoaderModule.init. A factory that returns null, as the
 * defaults do, leaves that image folder without its own cache.
 */
object WRImgLoaderConfig {

    // Cache for book images, registered by WRImgLoader under its book image folder.
    var bookCacheFactory: () -> DiskCache? = { null }

    // Cache for comic pages, registered by WRImgLoader under its comic folder.
    var comicCacheFactory: () -> DiskCache? = { null }
}
