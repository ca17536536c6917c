/*
 * Shows a reading-progress review in the review detail screen, with a section below it that lists
 * reviews loaded for the review's author and book, plus an optional recommend entry. Once the base
 * fragment sets the review, onSetReview starts a one-time load that zips the review list with the
 * recommend-like state into one ReviewListAndRecommendLike. RenderObservable delivers that object
 * to a subscriber, which passes it to the private adapter. The adapter builds its reading rows
 * from the object: a progress row, one row per list entry, and a closing start-reading row.
 * Scrolling to comments waits until the list gets a network result or an error, and the repost
 * bar, related reviews and extra top bar items are kept hidden.
 */
package com.tencent.calvaza.book.reading.fragment

import android.view.View
import android.view.ViewGroup

import androidx.compose.runtime.internal.StabilityInferred

import com.tencent.calvaza.book.reading.view.ReadingDetailBaseItemView
import com.tencent.calvaza.book.reading.view.ReadingDetailProgressItemView
import com.tencent.calvaza.book.reading.view.ReadingDetailReviewItemView
import com.tencent.calvaza.book.reading.view.ReadingDetailSingleTitleItemView
import com.tencent.calvaza.book.reading.view.ReadingReviewDetailHeaderView
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.model.domain.RecommendLike
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.readingstatservice.model.ReadingStatService
import com.tencent.calvaza.renderkit.RenderObservable
import com.tencent.calvaza.renderkit.RenderListener
import com.tencent.calvaza.ui.renderkit.RenderSubscriber
import com.tencent.calvaza.review.detail.fragment.BaseReviewRichDetailFragment
import com.tencent.calvaza.review.detail.fragment.ReviewDetailConstructorData
import com.tencent.calvaza.review.detail.fragment.ReviewRichDetailAdapter
import com.tencent.calvaza.review.detail.view.BaseReviewDetailHeaderView
import com.tencent.calvaza.review.model.ReviewWithExtra
import moai.rx.ObservableResult
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.ui.topbar.TopBarLayout

import rx.Observable
import rx.subscriptions.CompositeSubscription

@StabilityInferred(parameters = 0)
class ReadingReviewDetailFragment(constructorData: ReviewDetailConstructorData) : BaseReviewRichDetailFragment(constructorData) {

    /**
     * Guards loadReviewList so the request is bound at most once, even if onSetReview runs again
     * for the same fragment.
     */
    private var hasLoadReviewList = false
    /**
     * Becomes true on a network-success result or on an error, and isReadyScrollToComment waits
     * for it.
     */
    private var isAfterReviewListLoaded = false

    private class ReadProgressDetailAdapter(
        fragment: CalvaZaFragment,
        review: ReviewWithExtra?
    ) : ReviewRichDetailAdapter(fragment, review) {

        /**
         * Row kinds inside the reading section, chosen by getInnerType; UNKNOWN covers any index
         * past the start-reading row.
         */
        companion object {
            private const val INNER_TYPE_UNKNOWN = 0
            private const val INNER_TYPE_READING_PROGRESS = 1
            private const val INNER_TYPE_REVIEW = 2
            private const val INNER_TYPE_START_READING = 3
            private const val INNER_TYPE_RECOMMEND_BOOK = 4
        }

        /**
         * Starts empty, so until setReviewList runs the reading section has two rows: the progress
         * row and the start-reading row.
         */
        private var data = ReviewListAndRecommendLike(arrayListOf(), null)

        /**
         * Set by initAdapter; review rows call it with the review bound at that row.
         */
        var onReviewClick: ((ReviewWithExtra) -> Unit)? = null

        /**
         * These overrides turn off the base adapter's time, book info, add-to-shelf and static
         * items, and report zero referenced users, contents and reposts.
         */
        override fun needShowTime() = false

        override fun needShowBookInfo() = false

        override fun needShowAddShelfItem() = false

        override fun getRefUserCount(): Int = 0

        override fun getRefContentsCount(): Int = 0

        override fun getRepostByCount(): Int = 0

        override fun getRepostTotalCount(): Int = 0

        override fun needShowStaticItem() = false

        /**
         * Index 0 is the progress row, indices 1 to size are list entries, size + 1 is start
         * reading, and anything beyond is unknown; with two entries, 0 gives progress, 1 and 2
         * give review or recommend, 3 gives start reading and 4 gives unknown.
         */
        private fun getInnerType(innerIndex: Int): Int {
            if (innerIndex == 0) {
                return INNER_TYPE_READING_PROGRESS
            }
            val reviewIndex = innerIndex - 1
            if (reviewIndex < data.reviewList.size) {
                data.reviewList.getOrNull(reviewIndex)?.let { review ->
                    return when (review.type) {
                        // Entries marked with the synthetic recommend type get the recommend
                        // layout, and all other types render as review rows.
                        ReviewListAndRecommendLike.ReviewTypeRecommendBook -> INNER_TYPE_RECOMMEND_BOOK
                        else -> INNER_TYPE_REVIEW
                    }
                }
            }
            return when (reviewIndex - data.reviewList.size) {
                0 -> INNER_TYPE_START_READING
                else -> INNER_TYPE_UNKNOWN
            }
        }

        /**
         * One progress row, one row per list entry and one start-reading row, so three entries
         * give five rows.
         */
        override fun getReadingItemCount(): Int = 1 + data.reviewList.size + 1

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var tempConvertView = convertView
            val viewType: Int = getItemViewType(position)
            // Rows outside the reading section keep the base adapter's views.
            if (viewType != ItemViewType.READING_ITEM.ordinal) {
                return super.getView(position, tempConvertView, parent)
            }
            // Converts the adapter position into an index relative to the first reading row.
            val innerType = getInnerType(position - itemCountBeforeReadingItem())
            return when (innerType) {
                INNER_TYPE_READING_PROGRESS -> {
                    // A recycled view is reused only when it has the matching class; otherwise a
                    // new Detail-mode view is created.
                    val itemView = (tempConvertView as? ReadingDetailProgressItemView)
                        ?: ReadingDetailProgressItemView(parent.context, ReadingDetailBaseItemView.Mode.Detail)
                    // Listeners are reset on every bind so a row never keeps a click handler from
                    // an earlier bind.
                    itemView.setOnClickListener(null)
                    itemView.render(mReview)
                    itemView
                }
                INNER_TYPE_REVIEW -> {
                    val itemView = (tempConvertView as? ReadingDetailReviewItemView)
                        ?: ReadingDetailReviewItemView(parent.context, ReadingDetailBaseItemView.Mode.Detail)
                    // Subtracting one more skips the progress row, so relative index 2 maps to
                    // list index 1.
                    val itemIndex: Int = position - itemCountBeforeReadingItem() - 1
                    val review = data.reviewList.getOrNull(itemIndex)
                    // The click reads the review captured at bind time, and a click does nothing
                    // when that review is null.
                    itemView.setOnClickListener {
                        review?.let {
                            onReviewClick?.invoke(it)
                        }
                    }
                    itemView.render(review)
                    itemView
                }
                INNER_TYPE_START_READING -> {
                    val itemView = (tempConvertView as? ReadingDetailSingleTitleItemView)
                        ?: ReadingDetailSingleTitleItemView(parent.context)
                    itemView.setOnClickListener(null)
                    // The start-reading row is rendered from the main review, not from a list
                    // entry.
                    itemView.render(mReview)
                    itemView
                }
                INNER_TYPE_RECOMMEND_BOOK -> {
                    val itemView = (tempConvertView as? ReadingDetailSingleTitleItemView)
                        ?: ReadingDetailSingleTitleItemView(parent.context)
                    itemView.setOnClickListener(null)
                    // Same index math as review rows; the entry here is the synthetic recommend
                    // item inserted by ReviewListAndRecommendLike.
                    val index = position - itemCountBeforeReadingItem() - 1
                    itemView.render(data.reviewList.getOrNull(index))
                    itemView
                }
                else -> {
                    // Unknown inner types get an empty plain View.
                    View(parent.context)
                }
            }
        }

        /**
         * Replaces the whole data set and redraws the list.
         */
        fun setReviewList(data: ReviewListAndRecommendLike) {
            this.data = data
            notifyDataSetChanged()
        }
    }

    /**
     * Holds the review list and, when a recommend time is present, inserts a synthetic entry for
     * it. The init casts reviewList to MutableList, so the list passed in must be mutable at
     * runtime, as the adapter's initial arrayListOf() is.
     */
    @StabilityInferred(parameters = 0)
    class ReviewListAndRecommendLike(val reviewList: List<ReviewWithExtra>, recommendLike: RecommendLike?) {
        companion object {
            /**
             * Type value that marks the synthetic recommend entry, which the adapter checks in
             * getInnerType.
             */
            const val ReviewTypeRecommendBook = -1
        }
        init {
            // Nothing is inserted when recommendLike or its recommendTime is null, or when the
            // time is not positive.
            recommendLike?.recommendTime?.let { recommendTime ->
                if (recommendTime.time > 0) {
                    val recommendReviewWithExtra = ReviewWithExtra()
                    recommendReviewWithExtra.type = ReviewTypeRecommendBook
                    recommendReviewWithExtra.createTime = recommendTime
                    // With createTimes 30, 20, 10 and a recommend time of 25, index 1 is found and
                    // the entry lands between 30 and 20; with a time of 5 no match is found, so
                    // the entry is appended.
                    val indexOfRecommand = reviewList.indexOfFirst {
                        it.createTime <= recommendTime
                    }
                    // Insert the recommend entry before the first review that is not newer than it
                    if (indexOfRecommand > -1) {
                        (reviewList as MutableList<ReviewWithExtra>).add(indexOfRecommand, recommendReviewWithExtra)
                    } else {
                        (reviewList as MutableList<ReviewWithExtra>).add(recommendReviewWithExtra)
                    }
                }
            }
        }
    }

    private fun getReviewListAndRecommendLikeSub(): RenderSubscriber<ReviewListAndRecommendLike> {
        return object : RenderSubscriber<ReviewListAndRecommendLike>() {
            /**
             * The list loads without a loading indicator.
             */
            override fun isNeedLoading() = false

            override fun onDataReceive(result: ObservableResult<ReviewListAndRecommendLike>?) {
                val data = result?.result
                // Results of any other type still render but leave the flag unchanged.
                if (result?.type == ObservableResult.ResultType.NETWORK_SUCCESS) {
                    isAfterReviewListLoaded = true
                }
                data?.let {
                    // The cast holds because initAdapter always creates a
                    // ReadProgressDetailAdapter.
                    val adapter = mAdapter as ReadProgressDetailAdapter
                    adapter.setReviewList(data)
                }
            }

            /**
             * An error stops the loading state and unblocks scrolling to comments, so the page is
             * not left waiting.
             */
            override fun onErrorReceive(e: Throwable) {
                mAdapter.showLoading = false
                isAfterReviewListLoaded = true
            }
        }.apply {
            setRenderListener(object : RenderListener<ReviewListAndRecommendLike> {

            })
        }
    }

    /**
     * Returns early without a user vid or book id; in that case hasLoadReviewList stays false, so
     * a later call can still load.
     */
    private fun loadReviewList() {
        val userVid = mReview?.author?.userVid
        userVid ?: return
        val bookId = mReview?.book?.bookId
        bookId ?: return
        if (!hasLoadReviewList) {
            hasLoadReviewList = true
            val reviewListObs = ServiceHolder.userReviewListService()
                    .getUserReviewListInBookInReadingDetail(userVid, bookId)
            val recommendLikeObs = WRKotlinService.of(ReadingStatService::class.java)
                    .getRecommendLike(bookId, userVid, false)
            // zip emits only when both sources have emitted, and pairs them into one
            // ReviewListAndRecommendLike.
            val big = Observable.zip(reviewListObs, recommendLikeObs) { reviewList, recommendLike ->
                ReviewListAndRecommendLike(reviewList, recommendLike)
            }
            val syncReviewListObs = ServiceHolder.userReviewListService()
                .syncUserReviewListInBookInReadingDetail(userVid, bookId)
            val syncRecommendLikeObs = WRKotlinService.of(ReadingStatService::class.java)
                .syncRecommendLike(bookId, userVid, false)

            // Combines both sync results into one flag that is true when either one is true, and
            // passes it to RenderObservable with the zipped data.
            val syncLocalAtTend = Observable.zip(syncReviewListObs, syncRecommendLikeObs,
                { localRe, netRe ->
                    (localRe || netRe)
                })
            val renderObservable = RenderObservable(big, syncLocalAtTend)
            // Binding through the fragment links the subscription to it; the subscriber above
            // feeds the adapter.
            bindObservable(renderObservable.fetch(), getReviewListAndRecommendLikeSub())
        }
    }

    override fun configTopBar(topBar: TopBarLayout) {
        // Only a back button is added, and renderTopBar below adds nothing more.
        mBackButton = topBar.addLeftBackImageButton()
    }

    override fun initAdapter(): ReviewRichDetailAdapter {
        // Clicks on review rows open that review's detail page.
        return ReadProgressDetailAdapter(this, mReview).apply {
            onReviewClick = {
                gotoReviewDetail(it)
            }
        }
    }

    override fun initHeaderView(): BaseReviewDetailHeaderView {
        return ReadingReviewDetailHeaderView(requireActivity(),
                object : ReadingReviewDetailHeaderView.HeaderListener {
                    override fun gotoBookDetail() {
                        gotoBookDetail(mBook, "")
                    }

                    override fun gotoProfile(user: User) {
                        gotoFriendProfile(user)
                    }
                })
    }

    override fun initView() {
        super.initView()
        // Hidden here once and again on every renderRepost.
        mToolBar.repostContainer.visibility = View.GONE
    }

    override fun renderTopBar() {

    }

    override fun renderRepost() {
        hideRepostContainer()
    }

    protected fun hideRepostContainer() {
        mToolBar.repostContainer.visibility = View.GONE
    }

    override fun isReadyScrollToComment(): Boolean {
        // Requires both the base readiness and a finished review-list load.
        return super.isReadyScrollToComment() && isAfterReviewListLoaded
    }

    override fun getShowRelatedReview(): Boolean {
        return false
    }

    override fun subscribeDetail(subscription: CompositeSubscription) {

    }

    /**
     * loadReviewList reads mReview, so it runs after the base has handled the new review.
     */
    override fun onSetReview() {
        super.onSetReview()
        loadReviewList()
    }

    companion object {
        /**
         * Opens the reading progress review [progressReviewId] (type 3) from a push: as a page of
         * the current CalvaZaFragmentActivity, else through the review detail activity, which
         * opens this page for type 3.
         */
        @JvmStatic
        fun handlePush(fragment: com.qmuiteam.qmui.arch.QMUIFragment, progressReviewId: String) {
            val activity = fragment.activity
            if (activity is com.tencent.calvaza.CalvaZaFragmentActivity) {
                fragment.startFragment(ReadingReviewDetailFragment(ReviewDetailConstructorData(progressReviewId, 3)))
            } else {
                fragment.startActivity(com.tencent.calvaza.CalvaZaFragmentActivity.createIntentForReviewDetailFragment(
                        activity, progressReviewId, 3, null, false, null, false, false, false, 0, -1, false))
            }
        }
    }
}
