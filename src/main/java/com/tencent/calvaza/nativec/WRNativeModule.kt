/*
 * Holds the callbacks that the native helpers read: the bitmap feature JSON supplier and the
 * slow-call reporter. Both are set by init.
 */
package com.tencent.calvaza.nativec

object WRNativeModule {
    internal lateinit var bitmapFeature: () -> String
    lateinit var onNativeCallTimeOut: (cost: Long, threshold: Int, msg: String) -> Unit

    fun init(bitmapFeature: () -> String, onNativeCallTimeOut: (Long, Int, String) -> Unit) {
        this.bitmapFeature = bitmapFeature
        this.onNativeCallTimeOut = onNativeCallTimeOut
    }
}
