/*
 * Runs one page's coordinate check in three steps: beginCheck borrows a Coordinate from
 * CoordinatePool, checkElement records each drawn element with positive width and height, and
 * endCheck queues it for a background check.
 */
package com.tencent.calvaza.reader.util.monitor

import com.tencent.calvaza.reader.domain.CharElement
import moai.feature.Features

class CoordinateCallback(val bookId: String, val chapterUid: Int, val pagePos: String) {
    var coordinate: Coordinate? = null
    /**
     * True means every call returns at once; it is set from the feature flag on construction and
     * set again by endCheck, so an instance checks at most one page.
     */
    var hasCheck = true
    var isStory = false

    init {
        hasCheck = !Features.get<Boolean>(FeatureCoordinateCheck::class.java)
    }

    fun beginCheck() {
        if (hasCheck) {
            return
        }
        coordinate = CoordinatePool.obtain(bookId, chapterUid, pagePos)
        coordinate?.let {
            it.bookId = bookId
            it.chapterUid = chapterUid
            it.pagePos = pagePos
            it.isStory = isStory
        }
    }

    fun checkElement(x: Int, y: Int, element: CharElement) {
        if (hasCheck) {
            return
        }
        coordinate?.let {
            if (element.width > 0 && element.height > 0) {
                it.drawElement(x, y, element)
            }
        }
    }

    fun endCheck() {
        if (hasCheck) {
            return
        }
        coordinate?.let {
            CoordinatePool.pushToCheck(it)
        }
        coordinate = null
        hasCheck = true
    }
}
