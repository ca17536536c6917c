package com.tencent.calvaza.util.imageextention

import com.bumptech.glide.Glide
import com.tencent.calvaza.WRApplicationContext

/**
 * The image loader of the local picture pickers (album, folder). Its pictures are decoded through
 * Glide; recycle() gives their memory back when a picker closes.
 */
class ImageLoader private constructor() {

    /** Drops the decoded pictures held in memory (call on the main thread, as onDestroy does). */
    fun recycle() {
        Glide.get(WRApplicationContext.sharedContext()).clearMemory()
    }

    companion object {
        @Volatile
        private var sInstance: ImageLoader? = null

        @JvmStatic
        fun getInstance(): ImageLoader {
            return sInstance ?: synchronized(this) {
                sInstance ?: ImageLoader().also { sInstance = it }
            }
        }
    }
}
