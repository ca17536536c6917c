/*
 * Maps a reader font level to sp and px text sizes, with separate tables for general and English
 * text. The sp tables are chosen on each read from a cached big-screen check. The px tables are
 * built lazily from them once, so they keep whatever screen result held at first access. Levels
 * outside the table clamp to the first or last entry.
 */
package com.tencent.calvaza.reader.font

import android.content.Context

import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.util.DrawUtils
import kotlin.math.max

object FontSizeService {
    /**
     * Matches the 12 entries in every sp table below.
     */
    const val FONT_LEVEL_CNT = 12

    /**
     * NONE mode does no locking, so the first access should come from a single thread.
     */
    private val fontPxSizes by lazy(LazyThreadSafetyMode.NONE) {
        parsePxArray(READER_FONT_SP_SIZES)
    }

    private val enFontPxSizes by lazy(LazyThreadSafetyMode.NONE) {
        parsePxArray(READER_EN_FONT_SP_SIZES)
    }

    // 每一级的px值至少比上一级大1，保证各级字号互不相同
    private fun parsePxArray(spSizes: FloatArray): IntArray {
        val pxSizes = IntArray(spSizes.size)
        pxSizes[0] = DrawUtils.sp2px(spSizes[0])
        for (i in 1 until spSizes.size) {
            // Rounding can give two levels the same px value, for example 40 and 40; the second is
            // then raised to 41.
            pxSizes[i] = max(pxSizes[i - 1] + 1, DrawUtils.sp2px(spSizes[i]))
        }
        return pxSizes
    }

    // 获取字体大小PX，level 越界时取首/尾一级
    fun getFontSizeInPx(level: Int, isEn: Boolean) = (
            if (isEn) enFontPxSizes else fontPxSizes
            ).let { sizePx: IntArray ->
            when {
                level < 0 -> sizePx[0]
                level >= sizePx.size -> sizePx[sizePx.lastIndex]
                else -> sizePx[level]
            }
    }

    // 获取字体大小Sp，level 越界时取首/尾一级
    fun getFontSizeInSp(level: Int, isEn: Boolean): Float = (
            if (isEn) READER_EN_FONT_SP_SIZES else READER_FONT_SP_SIZES
            ).let { sizeSp: FloatArray ->
            when {
                level < 0 -> sizeSp[0]
                level >= sizeSp.size -> sizeSp[sizeSp.lastIndex]
                else -> sizeSp[level]
            }
    }

    /**
     * 普通字体名称，直接使用sp值
     */
    fun getFontSizeName(level: Int) =
            getFontSizeInSp(level, false).toInt().toString()

    /**
     * The getter builds a new array on every read.
     */
    val READER_FONT_SP_SIZES: FloatArray
        get() =
            if (isBigScreen() == true) {
                floatArrayOf(
                        18f, 20f, 22f, 23f, 24f, 25f, 26f, 28f, 30f, 33f, 36f, 40f
                )
            } else {
                floatArrayOf(
                        16f, 17f, 18f, 19f, 20f, 22f, 24f, 27f, 30f, 33f, 36f, 40f
                )
            }

    private val READER_EN_FONT_SP_SIZES: FloatArray
        get() =
            when (isBigScreen()) {
                true -> floatArrayOf(
                        17.6f, 20f, 21.6f, 22.4f, 23.2f, 24f, 25.6f, 26.4f, 28f, 32f, 36f, 40f
                )
                else -> floatArrayOf(
                        16f, 16.8f, 17.6f, 19.2f, 20f, 21.6f, 23.2f, 25.6f, 28f, 32f, 36f, 40f
                )
            }

    private var isBigScreen:Boolean?=null

    fun isBigScreen(): Boolean? {
        if (isBigScreen == null) {
            // Null means the check has not run yet; the result is then cached. If reading the
            // screen width throws, the screen counts as big.
            isBigScreen = runCatching {
                ModuleContext.app.context.let {
                    QMUIDisplayHelper.getScreenWidth(it) > QMUIDisplayHelper.dp2px(it, 702)
                }
            }.getOrNull() ?: true
        }
        return isBigScreen
    }
}
