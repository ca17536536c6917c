package com.tencent.calvaza

import com.tencent.calvaza.book.PreloadManager

object ModuleInitializerInitShelfService3 : () -> Unit {
    /**
     * No scheduler or error handling is applied here, unlike the shelf preload.
     */
    override fun invoke() {
        PreloadManager.preloadResource()
    }
}
