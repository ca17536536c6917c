/*
 * Maps a line-height type from 0 to 6 to a regular line-height difference, with separate tables
 * for Chinese and English text, and supplies the type count and label for a settings control.
 */
package com.tencent.calvaza.storage.setting

/**
 * 行距类别
 */
object LineHeightManager {
    const val LINE_HEIGHT_STR = "行距"

    private val LINE_HEIGHT_REGULAR = floatArrayOf(-0.45f, -0.3f, -0.15f, 0f, 0.15f, 0.3f, 0.45f)
    private val EN_LINE_HEIGHT_REGULAR = floatArrayOf(-0.47f, -0.32f, -0.175f, -0.03f, 0.115f, 0.265f, 0.42f)
    /**
     * Clamps out-of-range types: -1 gives the first entry (-0.45 Chinese, -0.47 English) and 9
     * gives the last (0.45 or 0.42); the default type 3 gives 0 or -0.03.
     */
    fun getLineHeightRegularDiff(type: Int, isEn: Boolean): Float {
        val array = if (isEn) EN_LINE_HEIGHT_REGULAR else LINE_HEIGHT_REGULAR
        return when {
            type < 0 -> array[0]
            type >= array.size -> array[array.lastIndex]
            else -> array[type]
        }
    }

    const val LINE_HEIGHT_TYPE_ZERO = 0
    const val LINE_HEIGHT_TYPE_ONE = 1
    const val LINE_HEIGHT_TYPE_TWO = 2
    const val LINE_HEIGHT_TYPE_THREE = 3
    const val LINE_HEIGHT_TYPE_FOUR = 4
    const val LINE_HEIGHT_TYPE_FIVE = 5
    const val LINE_HEIGHT_TYPE_SIX = 6

    const val LINE_HEIGHT_TYPE_SIZE: Int = LINE_HEIGHT_TYPE_SIX + 1

    fun getLineHeightStr(): String {
        return LINE_HEIGHT_STR
    }

    fun getLineHeightTypeSize(): Int {
        return LINE_HEIGHT_TYPE_SIZE
    }
}
