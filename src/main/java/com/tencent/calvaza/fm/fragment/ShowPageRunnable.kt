package com.tencent.calvaza.fm.fragment

import com.tencent.calvaza.review.model.ReviewWithExtra

/**
 * A loaded review list kept while the pager was swiping; the page-change listener runs it once
 * the pager is idle, and the list is shown then.
 */
internal class ShowPageRunnable(private val owner: ReviewListSuccessHandler, private val list: List<ReviewWithExtra>) : Runnable {
    override fun run() {
        owner.fragment.showPage(list)
    }
}
