/*
 * Tracks the one lecture review being downloaded and relays its download events to registered
 * listeners whose reviewId matches it. notifyDownloadStatus is the entry point: it updates the
 * tracked review, the downloading flag and the last progress value, then calls the dispatch
 * methods, each of which picks listeners by reviewId. add lets a newly shown listener catch up
 * with the tracked state at once, and remove drops it.
 */
package com.tencent.calvaza.lecture.fragment

import android.util.Log
import com.google.common.collect.ai
import com.tencent.calvaza.audio.cache.AudioPreLoader.DownloadStatus
import com.tencent.calvaza.review.lecture.model.LectureReviewWithExtra
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.util.WRLog

class DownloadContext {
    private val TAG = "DownloadContext"

    /**
     * A view (or part of one) that shows the download of one lecture review: it is told only of
     * the download whose reviewId it names.
     */
    interface DownloadListener {
        val reviewId: String?

        /** Progress of the running download. */
        fun onDownloadDownload(d: Int)

        fun onDownloadFinish()

        fun onDownloadCancel()
    }
    /**
     * Listeners in order of registration, each held at most once because add checks contains.
     */
    private val downloadListenerList: MutableList<DownloadListener> = ai.qY<DownloadListener>()
    private var mIsDownLoading = false
    /**
     * The review whose download is tracked, or null when there is none. START and DOWNLOADING set
     * it, and FINISH, CANCEL and ERROR for the same review clear it.
     */
    private var mReview: ReviewWithExtra? = null
    /**
     * Last progress value passed to listeners, replayed to a listener added later for the same
     * review. It is reset to 0 when a download starts or ends.
     */
    private var mDuration = 0

    /**
     * When nothing is tracked, a new listener gets no callback. If its reviewId matches the
     * tracked review, it gets the last progress. Otherwise it gets onDownloadFinish only when
     * currentReview, not the tracked review, is a LectureReviewWithExtra whose lecture already
     * exists. Adding the same listener twice does nothing.
     */
    fun add(downloadListener: DownloadListener, currentReview: ReviewWithExtra) {

        if (!downloadListenerList.contains(downloadListener)) {
            downloadListenerList.add(downloadListener)
            val mReview = this.mReview
            if (mReview != null) {
                if (downloadListener.reviewId == mReview.reviewId) {
                    downloadListener.onDownloadDownload(mDuration)
                } else {
                  if (currentReview is LectureReviewWithExtra) {
                      if (currentReview.isLectureExist) {
                          downloadListener.onDownloadFinish()
                      }
                  }
                }
            }
        }
    }

    fun remove(downloadListener: DownloadListener) {
        downloadListenerList.remove(downloadListener)
    }

    private fun dispatchCancel(reviewWithExtra: ReviewWithExtra) {
        // Matches are gathered into a separate list first, so a listener that calls add or remove
        // from inside its callback does not change the list being iterated.
        val listenerList: MutableList<DownloadListener> = ArrayList()
        for (l in downloadListenerList) {
            if (l.reviewId == reviewWithExtra.reviewId) listenerList.add(l)
        }
        for (l in listenerList) {
            l.onDownloadCancel()
        }
    }

    private fun dispatchFinish(reviewWithExtra: ReviewWithExtra) {
        val listenerList: MutableList<DownloadListener> = ArrayList()
        for (l in downloadListenerList) {
            if (l.reviewId == reviewWithExtra.reviewId) listenerList.add(l)
        }
        for (l in listenerList) {
            l.onDownloadFinish()
        }
    }

    private fun dispatchDownload(reviewWithExtra: ReviewWithExtra, d: Int) {
        val listenerList: MutableList<DownloadListener> = ArrayList()
        for (l in downloadListenerList) {
            if (l.reviewId == reviewWithExtra.reviewId) listenerList.add(l)
        }
        for (l in listenerList) {
            l.onDownloadDownload(d)
        }
    }

    fun notifyDownloadStatus(s: DownloadStatus, review: ReviewWithExtra?) {
        WRLog.log(Log.INFO, TAG, "notifyDownload: s=" + s + if (review == null) "" else ",review=" + review.reviewId + "," + review.title)
        // A null review is logged and then ignored for every status.
        if(review == null){
            return
        }
        when (s) {
            DownloadStatus.START -> {
                mReview = review
                mIsDownLoading = true
                mDuration = 0
                dispatchDownload(review, 0)
            }

            DownloadStatus.DOWNLOADING -> {
                val mReview = mReview
                if (mReview != null) {
                    // A progress event for a different review means the download switched, so
                    // listeners of the former review are told it was cancelled before the new one
                    // is tracked. != compares by equals.
                    if (mReview != review) {
                        dispatchCancel(mReview)
                    }
                }
                this.mReview = review
                mIsDownLoading = true
                // The progress value comes from the status itself, not from the review.
                mDuration = s.value()
                dispatchDownload(review, mDuration);
            }

            DownloadStatus.FINISH -> {
                // A finish for a review other than the tracked one is ignored, so listeners of a
                // download that was switched away from receive nothing more.
                if (mReview == review) {
                    mReview = null
                    mIsDownLoading = false
                    mDuration = 0
                    dispatchFinish(review)
                }
            }

            DownloadStatus.CANCEL, DownloadStatus.ERROR -> {

                if (mReview == review) {
                    mReview = null
                    mIsDownLoading = false
                    mDuration = 0
                    dispatchCancel(review)
                }
            }

            else -> {
            }
        }
    }

    /**
     * Only notifies listeners of the tracked review. mReview, mIsDownLoading and mDuration are
     * left as they are, so a later event for that review still reaches its listeners.
     */
    fun cancelCurrentDownLoadingReview() {
        if (mIsDownLoading && mReview != null) {
            dispatchCancel(mReview!!)
        }
    }
}
