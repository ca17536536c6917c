package com.tencent.calvaza.reader.container.extra

import com.google.common.collect.Range
import com.tencent.calvaza.book.kol.model.RangedReviewWithExtra
import com.tencent.calvaza.review.model.ReviewWithExtra

/**
 * Turns a chapter's featured-reader reviews into those shown on one page: the reviews whose text
 * range meets the page's character range, in the order they were loaded. A review without a valid
 * range is shown on no page.
 */
internal class ReviewUIDataConverter(private val kolReviewActionImp: KOLReviewActionImp) :
        BaseUIDataAdapter.UIDataConverter<RangedReviewWithExtra, ReviewWithExtra> {

    override fun convertToUIData(pageIndex: Int, datas: List<RangedReviewWithExtra>): List<ReviewWithExtra> {
        val pageRange = kolReviewActionImp.mReaderCursor.getCharPosRangeInPage(pageIndex)
        return datas.filter {
            it.isRangeValidate() && pageRange.isConnected(Range.closed(it.rangeStart, it.rangeEnd))
        }
    }
}
