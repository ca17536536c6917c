/*
 * Feature contract that derives a total page count from a reader cursor.
 */
package com.tencent.calvaza.book.feature

import com.tencent.calvaza.reader.cursor.WRReaderCursor

import moai.feature.Feature

interface ProgressRemain : Feature {
    fun getTotalPage(cursor: WRReaderCursor): Int
}
