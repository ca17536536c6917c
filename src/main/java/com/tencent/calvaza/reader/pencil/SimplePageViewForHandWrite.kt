/*
 * Each clonePageView call overwrites every field from a PageView. Until the first call, page is
 * null, the margins, size and position are zero, and chapterUid stays at Int.MIN_VALUE. The number
 * fields keep the values from the time of copying until the next clone.
 */
package com.tencent.calvaza.reader.pencil

import com.tencent.calvaza.reader.container.pageview.PageView
import com.tencent.calvaza.reader.domain.Page

/**
 * A lightweight snapshot of a [PageView]'s page, margins, size and position.
 */
class SimplePageViewForHandWrite {

    var page: Page? = null

    // 4 position
    var mContentLeftMargin: Int = 0
    var mContentRightMargin: Int = 0
    var mContentTopMargin: Int = 0
    var mContentBottomMargin: Int = 0
    var width: Int = 0
    var height: Int = 0
    var x: Float = 0f
    var y: Float = 0f
    /**
     * Stays at Int.MIN_VALUE until clonePageView has run.
     */
    var chapterUid = Int.MIN_VALUE

    fun clonePageView(pageView: PageView) {
        page = pageView.page

        // 4 position
        mContentLeftMargin = pageView.mContentLeftMargin
        mContentRightMargin = pageView.mContentRightMargin
        mContentTopMargin = pageView.mContentTopMargin
        mContentBottomMargin = pageView.mContentBottomMargin
        width = pageView.width
        height = pageView.height
        x = pageView.x
        y = pageView.y

        chapterUid = pageView.chapterUid
    }

}
