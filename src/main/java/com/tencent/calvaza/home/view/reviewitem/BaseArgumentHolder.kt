/*
 * Holds a review list's shared paging state: loading, failure and more-available flags for each
 * direction, plus the list, context, operation subject and UI config.
 */
package com.tencent.calvaza.home.view.reviewitem

import android.content.Context
import android.widget.ListView
import com.tencent.calvaza.review.ReviewListOperation
import com.tencent.calvaza.review.view.item.ReviewUIConfig
import rx.subjects.PublishSubject

public abstract class BaseArgumentHolder(mContext: Context) {
    public var mObservable: PublishSubject<ReviewListOperation>? = null
    public var mListView: ListView? = null
    public var mContext: Context = mContext
    public var mLoadingAfter: Boolean = false
    public var mLoadAfterFail: Boolean = false
    /**
     * Starts true, unlike mHasBefore, so an after-load is allowed at first.
     */
    public var mHasAfter: Boolean = true
    public var mLoadingBefore: Boolean = false
    public var mLoadBeforeFail: Boolean = false
    public var mHasBefore: Boolean = false

    // Built during construction, after mContext is assigned
    public var mReviewUIConfig: ReviewUIConfig = generateReviewUIConfig()

    /**
     * Runs during base construction, before subclass initializers, so implementations can use
     * mContext but not their own fields.
     */
    internal abstract fun generateReviewUIConfig(): ReviewUIConfig
}
