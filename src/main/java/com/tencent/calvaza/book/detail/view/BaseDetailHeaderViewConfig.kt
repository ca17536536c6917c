/*
 * Holds settings for BookReadingInfoItemView.CONFIG plus header section flags. Both margins are 35
 * dp converted to pixels once, at construction, using the density of the given context.
 */
package com.tencent.calvaza.book.detail.view

import android.content.Context
import com.tencent.calvaza.util.DensityUtil

open class BaseDetailHeaderViewConfig(context: Context) : BookReadingInfoItemView.CONFIG {

    override var showNoRating: Boolean = false
    override var normalMargin: Int = DensityUtil.dpToPx(context,35)
    override var marginNoStar: Int = DensityUtil.dpToPx(context,35)
    override var firstLineNumberReaderColor: Int = 16
    override var firstLineDesReaderColor: Int = 16
    override var secondLineReaderColor: Int = 17
    override var normalStarReadrColor: Int = 11
    override var lightHightStarReadrColor: Int = 16
    override var smallStarReadrColor: Int = 11

    var showReadingInfo: Boolean = true
    var showRatingItem: Boolean = true
    /**
     * The open flags start off, so a subclass enables only the sections it shows.
     */
    open var showBookChapter: Boolean = false
    open var showBookBuyView : Boolean = false
    open var showRankListInfo: Boolean = false
    open var showBookSubScribeView : Boolean = false
}
