/*
 * Turns a page-padding type into pixel deltas for the page sides, top and bottom, each a fixed dp
 * step per type converted with QMUIDisplayHelper.dpToPx, and gives labels and the type count for a
 * settings control. The no-argument delta reads the type from the shared ReaderSQLiteStorage
 * setting.
 */
package com.tencent.calvaza.storage.setting

import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.calvaza.storage.ReaderSQLiteStorage

object PagePaddingManager {
    const val PAGE_PADDING_STR = "边距"

    /**
     * 边距类别
     */
    const val PAGE_PADDING_TYPE_SIZE = 7
    const val PAGE_PADDING_TYPE_TWO = 2

    const val PAGE_PADDING_TYPE_ZERO = 0
    const val PAGE_PADDING_TYPE_ONE = 1
    const val PAGE_PADDING_TYPE_THREE = 3
    const val PAGE_PADDING_TYPE_FOUR = 4
    const val PAGE_PADDING_TYPE_FIVE = 5
    const val PAGE_PADDING_TYPE_SIX = 6

    fun getPagePaddingSizeDelta(): Int {
        // Throws a NullPointerException if the shared storage has not been created yet.
        val storage = ReaderSQLiteStorage.sharedInstance()!!
        return getPagePaddingSizeDelta(storage.setting.pagePaddingType)
    }

    /** Property form of [getPagePaddingSizeDelta]: the delta of the padding type set now. */
    val pagePaddingSizeDelta: Int
        /**
         * Given its own JVM name because the default getter name would clash with the no-argument
         * getPagePaddingSizeDelta function.
         */
        @JvmName("pagePaddingSizeDeltaNow") get() = getPagePaddingSizeDelta()

    fun getPagePaddingSizeDelta(paddingType: Int): Int {
        // Four dp per type: type 3 gives dpToPx(12).
        return QMUIDisplayHelper.dpToPx(paddingType * 4)
    }

    fun getPagePaddingType(progress: Int): String {
        return when (progress) {
            0 -> "小"
            1 -> "中"
            2 -> "大"
            else -> ""
        }
    }

    val pagePaddingTypeSize: Int
        get() = PAGE_PADDING_TYPE_SIZE

    fun topPaddingTypeToDelta(paddingType: Int): Int {
        return QMUIDisplayHelper.dpToPx(paddingType * 3)
    }

    fun bottomPaddingTypeToDelta(paddingType: Int): Int {
        // Types 0 and 1, and any value outside 2 to 6, add nothing; type 3 gives dpToPx(6), three
        // dp less than topPaddingTypeToDelta(3).
        return when (paddingType) {
            PAGE_PADDING_TYPE_TWO, PAGE_PADDING_TYPE_THREE, PAGE_PADDING_TYPE_FOUR, PAGE_PADDING_TYPE_FIVE, PAGE_PADDING_TYPE_SIX ->
                QMUIDisplayHelper.dpToPx((paddingType - PAGE_PADDING_TYPE_ONE) * 3)
            else -> 0
        }
    }

    fun getPagePaddingStr(): String {
        return PAGE_PADDING_STR
    }
}
