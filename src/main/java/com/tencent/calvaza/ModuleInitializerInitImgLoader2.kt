/*
 * A no-argument function object whose DiskCache result is always null.
 */
package com.tencent.calvaza

import com.bumptech.glide.load.engine.cache.DiskCache

internal object ModuleInitializerInitImgLoader2 : () -> DiskCache? {
    override fun invoke(): DiskCache? {
        return null
    }
}
