/*
 * Builds a review detail header that hosts an article view passed in by the caller and shows the
 * author line and a last-read entry. During init the article view goes into the webview container
 * and the review title is hidden.
 */
package com.tencent.calvaza.review.mp.view

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.c.r
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.ReadRecord
import com.tencent.calvaza.review.detail.view.ReviewDetailHeaderView
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.imgloader.ImageFetcher

open class MPReviewDetailHeaderView(context: Context, headerListener: ReviewDetailHeaderView.HeaderListener, articleView: View)
    : ReviewDetailHeaderView(context, headerListener) {

    /**
     * Init uses this field, so the container must be in the view tree once the superclass
     * constructor returns, or the !! throws.
     */
    private val mWebviewContainer: FrameLayout by lazy { findViewById<FrameLayout>(R.id.webview_container)!! }
    private val mLastReadingView: MPReviewDetailLastReadView by lazy { findViewById<MPReviewDetailLastReadView>(R.id.mp_review_detail_last_reading)!! }

    init {
        mWebviewContainer.addView(articleView)
        // With clipping off, children can draw past this view's padding and bounds.
        clipToPadding = false
        clipChildren = false
        mReviewTitle.visibility = View.GONE
    }

    override fun renderAuthorView(review: ReviewWithExtra, imageFetcher: ImageFetcher) {
        // Without mpInfo, the author area stays as the superclass left it.
        review.mpInfo?.let {
            mAvatarWithUserInfoLayout.render(it.mpName,
                    "公众号", ContextCompat.getDrawable(context, R.drawable.icon_review_article), false)
        }
    }

    fun toggleContainerVisibility(show: Boolean) {
        mWebviewContainer.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun clearContainer() {
        // This also removes the article view added in init.
        mWebviewContainer.removeAllViews()
    }

    override val layout: Int
        get() = R.layout.mp_review_detail_listview_header

    override fun paddingBottom(): Int = 0

    fun renderMpReadRecord(mpReadRecord: ReadRecord, onClickListener: View.OnClickListener) {
        // Shows the entry with the record's mpTitle, and the listener covers the whole entry.
        mLastReadingView.visibility = View.VISIBLE
        mLastReadingView.render(mpReadRecord.mpTitle)
        mLastReadingView.setOnClickListener(onClickListener)
        r.w(this, 0)
    }
}
