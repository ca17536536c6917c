/*
 * Runs native bitmap checks and conversions for rare-character images, and loads the native
 * library when the object is first initialized. Feature switches come from the JSON string that
 * WRNativeModule.bitmapFeature supplies. That string is parsed once, lazily, into
 * ReaderCharPicFeature, and blank or unparsable input falls back to a default instance. Every
 * native call goes through safeCallNative, so a thrown error becomes a false result or no result.
 * WRNativeModule.init must have run before features is first read, or reading the lateinit
 * callback throws.
 */
package com.tencent.calvaza.nativec

import android.graphics.Bitmap
import com.alibaba.fastjson.JSON
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.soloader.NativeSafeLoader
import kotlin.LazyThreadSafetyMode

object WRBitmapNativeUtils {
    init {
        NativeSafeLoader.safeLoadLibrary(ModuleContext.app.context, "wereadnative")
    }

    /**
     * NONE mode takes no lock, so if several threads make the first read at the same time, each
     * may run the parse.
     */
    private val features by lazy(LazyThreadSafetyMode.NONE) {
        val feature = WRNativeModule.bitmapFeature()
        if (feature.isNotBlank()) {
            try {
                JSON.parseObject(feature, ReaderCharPicFeature::class.java)
            } catch (e: Throwable) {
                ELog.log(6, "WRBitmapNativeUtils", "parse feature error", e)
                ReaderCharPicFeature()
            }
        } else {
            ReaderCharPicFeature()
        }
    }

    val enableFormulaTransform: Boolean
        get() = features.enableFormula

    val enableRareCharTransform: Boolean
        get() = features.enableRareChar

    fun Bitmap?.changeCharPic(): Boolean {
        if (this == null || this.isRecycled) {
            return false
        }
        // safeCallNative returns null when the call throws, and the == true comparison turns that
        // null into false.
        return safeCallNative({
            "changeCharPic bitmap[${this.width},${this.height}]"
        }) {
            // Marks the bitmap as having alpha so the pixels that the native side makes
            // transparent are not drawn as opaque.
            this.setHasAlpha(true)
            nativeChangeCharPic(this, features.enableTransparentBgChar, features.enableWhiteBgChar)
        } == true
    }

    /**
     * 转化生僻字图片
     * [force] 表示转化生僻字图片的时候是否强制生效
     * 如果强制生效，则native会使用强制的方法转换白底为透明底
     */
    fun transformCharPic(bitmap: Bitmap?, force: Boolean = false): Pair<Boolean, Bitmap?> {
        // With force, white2Transparent runs whatever the switches say. Otherwise changeCharPic
        // runs only if at least one background switch is on, and changed stays false when both are
        // off.
        var changed = false
        if (force) {
            bitmap.white2Transparent()
            changed = true
        } else if (features.enableTransparentBgChar || features.enableWhiteBgChar) {
            changed = bitmap.changeCharPic()
        }
        // The bitmap in the pair is the same object that was passed in.
        return changed to bitmap
    }

    fun Bitmap?.isCharPic(): Boolean {
        if (this == null || this.isRecycled) {
            return false
        }
        return safeCallNative({
            "isCharPic bitmap[${this.width},${this.height}]"
        }) {
            this.setHasAlpha(true)
            nativeIsCharPic(this, features.enableTransparentBgChar, features.enableWhiteBgChar)
        } == true
    }

    fun Bitmap?.white2Transparent() {
        if (this == null || this.isRecycled) {
            return
        }
        // The result is not used, so a failure here shows up only in the log and the error report.
        safeCallNative({
            "white2Transparent bitmap[${this.width},${this.height}]"
        }) {
            this.setHasAlpha(true)
            nativeWhite2Transparent(this)
        }
    }

    /**
     * 判断是否为镂空图片
     */
    external fun isHollowRect(bitmap: Bitmap, percent: Int): Boolean

    /**
     * 获取非透明像素的Y坐标
     */
    external fun findNoTransparentPixelY(bitmap: Bitmap): IntArray?

    /**
     * 判断是否为透明图片
     */
    external fun isTransparentBitmap(bitmap: Bitmap, ratio: Int): Boolean

    private external fun nativeChangeCharPic(bitmap: Bitmap, enableTransparentBgChar: Boolean, enableWhiteBgChar: Boolean): Boolean
    private external fun nativeIsCharPic(bitmap: Bitmap, enableTransparentBgChar: Boolean, enableWhiteBgChar: Boolean): Boolean
    private external fun nativeWhite2Transparent(bitmap: Bitmap)

}
