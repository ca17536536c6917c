/*
 * Handles the result of a review-list load and chooses between showing pages, a loading state and
 * an empty state. An empty or null list with stopLoading shows the empty view at once. Otherwise
 * it shows an empty page with a loading indicator and schedules a check five seconds later. On
 * completion it jumps to any pending gotoReviewId, clears that id and notifies the fragment.
 */
package com.tencent.calvaza.fm.fragment

import android.util.Log
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.util.WRLog
import rx.Subscriber

/**
 * @param changeColumn 是否换了栏目
 */
internal class BaseFMFragmentGetLoadSubscriber(val fragment: BaseFMFragment, val tagForDebug: String, val stopLoading: Boolean, val changeColumn: Boolean) : Subscriber<List<ReviewWithExtra>>() {

    override fun onNext(reviewWithExtras: List<ReviewWithExtra>?) {
        if (reviewWithExtras == null || reviewWithExtras.isEmpty()) {
            if (stopLoading) {
                WRLog.log(Log.INFO, fragment.TAG, "$tagForDebug showEmpty,columnName:" + fragment.mAudioColumn.get().columnName)
                fragment.showEmpty()
            } else {
                fragment.showPage(ArrayList())
                fragment.showLoading()
                // After 5000 ms the runnable shows the empty view only if the adapter still has no
                // items, so reviews that arrive in the meantime are not hidden.
                fragment.mEmptyView.postDelayed(BaseFMFragmentGetLoadSubscriberOnNext(this), 5000)
            }
        } else {
            fragment.mShareButton.isEnabled = true

            fragment.showPage(reviewWithExtras)
            // When the column changed, the current audio is not used to pick the page.
            if (!changeColumn) {
                fragment.updateCurrentPageByCurrentAudio()
            }
            WRLog.log(Log.INFO, fragment.TAG, "$tagForDebug loadReviewList reviewSize:" + reviewWithExtras.size
                    + ",columnName:" + fragment.mAudioColumn.get().columnName)
        }
    }

    override fun onCompleted() {
        StringBuilder("getLoadSubscriber onCompleted: fmAdapter.getRealCount() = ").append(fragment.fmAdapter.realCount)
        // gotoReviewId is cleared after the jump so that a later load does not jump again.
        if (!fragment.gotoReviewId.isBlank()) {
            fragment.goPage(fragment.findIndexOfGotoReviewId(fragment.fmAdapter.reviews), false)
            fragment.gotoReviewId = ""
        }
        fragment.onLoadCompleted()
    }

    override fun onError(throwable: Throwable) {
        fragment.showError()
        WRLog.log(Log.ERROR, fragment.TAG, tagForDebug + " getLoadSubscriber onError", throwable)
    }
}
