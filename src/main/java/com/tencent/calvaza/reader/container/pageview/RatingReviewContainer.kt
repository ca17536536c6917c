/*
 * Shows a list of reviews in a FixedContentLayout with a see-more footer. render stores the list
 * and makes the adapter rebuild. getView binds each review to a RatingPageTopReview and copies the
 * container's click callbacks onto it. The footer button forwards taps to onClickMore.
 */
package com.tencent.calvaza.reader.container.pageview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.reader.container.view.FinishReadingSeeMoreButton
import com.tencent.calvaza.reader.theme.ThemeManager
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class RatingReviewContainer : FixedContentLayout, IFinishReadingReviewContainer {
    /**
     * The adapter reads this on every getCount and getView call. Only render replaces it.
     */
    private var mReviews: List<Review> = emptyList()
    override var onClickReview: ((Review) -> Unit)? = null
    override var onClickLike: ((Review) -> Unit)? = null
    override var onClickAuthor: ((User) -> Unit)? = null
    override var onClickMore: (() -> Unit)? = null

    constructor(context: Context) : super(context)
    constructor(
        context: Context,
        attrs: AttributeSet,
    ) : super(context, attrs)
    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int,
    ) : super(context, attrs, defStyleAttr)

    init {
        adapter = object : Adapter() {
            override fun getCount(): Int = mReviews.size
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // A recycled view is reused as given. A new view is themed once, when it is
                // created.
                val reviewView = if (convertView == null) {
                    val view = RatingPageTopReview(context)
                    ThemeManager.getInstance().applyTheme(view)
                    view
                } else convertView as RatingPageTopReview
                reviewView.render(mReviews.getOrNull(position))
                // The callbacks are copied when the view is bound. A handler assigned later
                // reaches a view only after it is bound again.
                reviewView.onClickAuthor = onClickAuthor
                reviewView.onClickReview = onClickReview
                reviewView.onClickLike = onClickLike
                // Layout params are set only when missing, so params already on a recycled view
                // are kept.
                if (reviewView.layoutParams == null) {
                    reviewView.layoutParams = ViewGroup.LayoutParams(
                        matchParent,
                        wrapContent,
                    )
                }
                return reviewView
            }
        }
    }

    override fun createFooterView(): View {
        val button = FinishReadingSeeMoreButton(context).apply {
            setOnClickListener {
                onClickMore?.invoke()
            }
            // When orientation equals 2, the same label is laid out one character per line.
            text = if (orientation == 2) {
                "查\n看\n更\n多\n点\n评"
            } else "查看更多点评"
        }
        ThemeManager.getInstance().applyTheme(button)
        return button
    }

    fun render(reviews: List<Review>) {
        mReviews = reviews
        // Without this call the layout keeps the counts and views of the previous list.
        adapter.notifyDataSetChanged()
    }
}
