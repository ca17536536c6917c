/*
 * A mutable holder that pairs a start and end position, kept by RangeUIData, with per-underline
 * review fields whose defaults apply until a caller sets them.
 */
package com.tencent.calvaza.reader.container.viewmodel

import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.reader.container.extra.RangeUIData

class UIUnderLine (startPos: Int,
                   endPos: Int): RangeUIData(startPos, endPos) {
    var noRealReview = false
    var chapterUid: Int = 0
    var range: String = ""
    var htmlStart: Int = -1
    var htmlEnd: Int = -1
    var type: Int = 0
    var count: Int = 0
    var score: Double = 0.0
    var hasMore: Boolean = true
    var prefixMyReview: List<Review> = emptyList()
    var syncReview: Boolean = false
    var loadError: Boolean = false
    var topActionRange: IntRange? = null

    override fun toString(): String {
        // Appends the stored range string after the parent class's text.
        return "UIUnderLine:${super.toString()} oriRange:${range}"
    }
}
