/*
 * A Review implementing RangeParseAction: it keeps parsed range bounds and a translate mode, picks
 * range text by translate mode, and compares by range bounds.
 */
package com.tencent.calvaza.review.domain

import com.tencent.calvaza.book.domain.TranslateMode
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.noteservice.actioin.RangeParseAction
import com.tencent.calvaza.noteservice.actioin.ifNullOrEmpty

class RangedReview : Review(), RangeParseAction {
    override var isPageReview: Boolean = false
    /**
     * Both bounds start at -1 until they are assigned.
     */
    override var rangeStart: Int = -1
    override var rangeEnd: Int = -1
    override var rangeTranslateMode: TranslateMode = TranslateMode.NONE_TRANSLATE
    override val rangeString: String?
        get() = range

    /**
     * Show mode uses the simplified range, hide mode uses the traditional one, and any other mode
     * uses the plain range.
     */
    override fun getTranslateRangeString(translateMode: TranslateMode): String? {
        when (translateMode) {
            TranslateMode.TRADITION_SHOW_TRANSLATE -> {
                // No simplified range at all yields null; an empty one falls back to the original range
                return simplifiedRange?.let { ifNullOrEmpty(it) { getRange() } }
            }
            TranslateMode.TRADITION_HIDE_TRANSLATE -> {
                return ifNullOrEmpty(traditionalRange) { getRange() }
            }
            else -> {
                return rangeString
            }
        }
    }

    override fun hashCode(): Int {
        // Only the bounds are hashed, so start 2 and end 5 give 2*31+5 = 67; objects that are
        // equal have the same bounds, so their hashes agree.
        return rangeStart * 31 + rangeEnd
    }

    override fun equals(o: Any?): Boolean {
        if(this === o) {
            return true
        }
        // The class must match exactly, so subclasses never compare equal.
        return if(o == null || RangedReview::class.java != o.javaClass) {
            false
        }else if (!super.equals(o)) {
            false
        }else{
            val review = o as RangedReview
            rangeStart == review.rangeStart && rangeEnd == review.rangeEnd
        }
    }

}
