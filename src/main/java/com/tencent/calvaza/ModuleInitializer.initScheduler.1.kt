package com.tencent.calvaza

/**
 * No once-only guard here; each call invokes foreverStopPreload again.
 */
internal object ForeverStopPreload : () -> Unit {
    override fun invoke() {
        com.tencent.calvaza.book.PreloadManager.foreverStopPreload()
    }
}
