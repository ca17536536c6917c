/*
 * Applies a loaded review list. A null or empty result shows the empty state, and an unchanged
 * count stops further load-more. The list is shown at once, or held until the pager is idle.
 */
package com.tencent.calvaza.fm.fragment

import android.util.Log
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.util.WRLog

internal class ReviewListSuccessHandler(val fragment: BaseFMFragment) : (List<ReviewWithExtra>?) -> Unit {
    override fun invoke(list: List<ReviewWithExtra>?) {
        if (list == null || list.isEmpty()) {
            fragment.showEmpty()
            return
        }
        // An equal size means the query found no reviews beyond those already held; for example,
        // 40 returned when 40 are shown turns paging off.
        if (list.size == fragment.fmAdapter.reviews.size) {
            fragment.mProgramListView.setCanLoadMore(false)
            WRLog.log(Log.INFO, fragment.TAG, "setCanLoadMore false")
        }
        if (fragment.mIsViewPagerIdle) {
            fragment.TAG
            // Clearing any pending runnable keeps an older deferred list from later replacing this
            // one.
            fragment.mShowPageRunnable = null
            fragment.showPage(list)
        } else {
            fragment.TAG
            // The list waits until PageChangeListener sees SCROLL_STATE_IDLE, which runs and
            // clears this runnable.
            fragment.mShowPageRunnable = ShowPageRunnable(this, list)
        }
        WRLog.log(Log.INFO, fragment.TAG, "LoadMoreReviewList reviewSize:" + list.size)
    }
}
