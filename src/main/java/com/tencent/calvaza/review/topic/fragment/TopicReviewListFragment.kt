/*
 * Shows the reviews for one topic string on top of the shared review-list screen, and supplies
 * that screen's data sources for this topic. The first load, load-more and sync all go through
 * TopicReviewListService, and each fetched page is re-read from the local database for the topic
 * before it is shown. A lazily built ReviewLayout provides the top bar, back button, empty view,
 * list view and main container that the base class asks for through its init hooks. Writing a
 * review, returning from a review detail screen and events from the layout each lead to a refresh
 * or a sync of the list.
 */
package com.tencent.calvaza.review.topic.fragment

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ListView

import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.base.TransitionType
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.detail.ReviewFragmentEntrance
import com.tencent.calvaza.review.detail.fragment.ReviewDetailConstructorData
import com.tencent.calvaza.review.fragment.ReviewListFragment
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.domain.ReviewDetailDataChangeType
import com.tencent.calvaza.review.model.domain.ReviewListResult
import com.tencent.calvaza.review.topic.model.TopicReviewListService
import com.tencent.calvaza.review.view.ReviewLayout
import com.tencent.calvaza.review.view.item.ReviewLocation
import com.tencent.calvaza.review.view.item.ReviewUIConfig
import com.tencent.calvaza.review.write.fragment.WriteReviewWebViewFragment
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener
import com.tencent.calvaza.ui.base.WRListView
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.watcher.ReviewAddWatcher

import java.util.concurrent.Future

import rx.Observable
import rx.subscriptions.CompositeSubscription

class TopicReviewListFragment(private val topic: String): ReviewListFragment(), ReviewAddWatcher {

    companion object {
        /**
         * Pushes a new topic fragment with the given transition when the caller is hosted in a
         * CalvaZaFragmentActivity; with a null fragment or any other host it starts that activity
         * through an intent built for the topic.
         */
        fun handleSchemeJump(context: Context, fragment: CalvaZaFragment?, type: TransitionType, topic: String, promoteId: String) {
            if (fragment!=null && fragment.activity is CalvaZaFragmentActivity) {
                fragment.startFragment(TopicReviewListFragment(topic).apply {
                    this.transitionType = type })
            } else {
                context.startActivity(CalvaZaFragmentActivity.createIntentForTopicReview(context, topic))
            }
        }
    }

    /**
     * Runs on every construction, including the one made by handleSchemeJump, so one report is
     * logged per instance.
     */
    init {
        OsslogCollect.logReport(OsslogDefine.ReviewTopic.TopicReviewListShowed)
    }

    /**
     * Built on first access, and initTopbar dereferences activity with !!, so the fragment must
     * already be attached when the layout is first read.
     */
    private val mReviewLayout: ReviewLayout by lazy {
        object : ReviewLayout(context) {
            override fun initTopbar(): TopBar? {
                val topBar = TopBar(activity!!)
                topbarLeftButton = topBar.addLeftBackImageButton()
                topBar.addRightImageButton(R.drawable.icon_topbar_write_review,
                        com.tencent.calvaza.ui.R.id.topbar_review_write_button).setOnClickListener {
                    goToWriteReview()
                }
                return topBar
            }

            override fun getLayoutId(): Int {
                return R.layout.review_list_layout
            }
        }
    }
    private fun goToWriteReview() {
        // The TAG passed here is the position that localReviewAdd later matches, so only reviews
        // written from this screen refresh it; the topic is prefilled in hash marks, e.g. "books"
        // becomes "#books#".
        startFragment(WriteReviewWebViewFragment(TAG, "", "#$topic#"))
        OsslogCollect.logReport(OsslogDefine.ReviewTopic.TopicReviewListWriteReivew)
    }


    override fun generateReviewUIConfig(): ReviewUIConfig {
        return object :ReviewUIConfig{
            override fun getReviewLocation(): ReviewLocation {
                return ReviewLocation.REVIEW_MINE
            }

            override fun isBookInfoNeedShow(): Boolean {
                return true
            }
        }
    }

    override fun getLoadReviewListObservable(): Observable<List<ReviewWithExtra>>? {
        // The network response is not emitted itself; once the load emits, the list is read again
        // from the database, so the screen shows whatever is stored for the topic.
        return WRKotlinService.of(TopicReviewListService::class.java).loadTopicReviewList(topic).flatMap {
            WRKotlinService.of(TopicReviewListService::class.java).getTopicFromDB(topic)
        }
    }

    override fun getReviewListFromDB(): Observable<List<ReviewWithExtra>> {
        return WRKotlinService.of(TopicReviewListService::class.java).getTopicFromDB(topic)
    }

    override fun getReviewListLoadMoreObservable(): Observable<List<ReviewWithExtra>>? {
        return WRKotlinService.of(TopicReviewListService::class.java)
                .topicReviewListLoadMore(topic).doOnNext { }.flatMap { reviewListResult->
                    if (reviewListResult.isNewData || reviewListResult.isDataChanged) {
                        WRKotlinService.of(TopicReviewListService::class.java)
                                .getTopicFromDB(topic)
                    } else {
                        // When the next page is neither new nor changed, the stream completes
                        // without a list, so the items already on screen stay as they are.
                        Observable.empty<List<ReviewWithExtra>>()
                    }
                }
    }

    override fun getSyncReviewListObservable(): Observable<ReviewListResult>? {
        return WRKotlinService.of(TopicReviewListService::class.java)
                .syncTopicReviewList(topic)
    }

    override fun handleReviewListUpdate(reviewIds: List<String>) {
        reviewIds.run {
            if(size>0) {
                // Syncs only when a changed id matches a review already shown: ids ["a"] with a
                // shown reviewId "a" trigger a sync, while ids with no match do nothing.
                if (reviewList.any { reviewIds.any { id-> id == it.reviewId } }) {
                    syncReviewList()
                }

            }
        }
    }

    override fun initBackButton(): ImageButton {
        return mReviewLayout.getBackButton()
    }

    override fun initEmptyView(): EmptyView {
        val emptyView = mReviewLayout.findViewById<EmptyView>(R.id.review_list_empty_view)
        // The !! throws if the layout has no such view, and the cast throws unless its params are
        // MarginLayoutParams; the view is then made to fill its parent with no top or bottom
        // margin.
        val lp: ViewGroup.MarginLayoutParams = emptyView!!.getLayoutParams() as ViewGroup.MarginLayoutParams
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        lp.bottomMargin = 0
        lp.topMargin = 0
        emptyView!!.setLayoutParams(lp)
        return emptyView
    }

    override fun initGetReviewListFuture(): Future<List<ReviewWithExtra>> {
        // Reads the stored topic list on the background scheduler and wraps the blocking result in
        // a Future for the base class to read.
        return WRKotlinService.of(TopicReviewListService::class.java)
                .getTopicFromDB(topic).subscribeOn(WRSchedulers.background()).toBlocking().toFuture()
    }

    override fun initMainContainer(): View {
        // The topic is put into the formatted title string from resources.
        mReviewLayout.setTitle(String.format(resources.getString(R.string.review_topic_title), topic))
        mReviewLayout.setIsOpenPullMode(true)
        mReviewLayout.setAbleToPull(false)
        return mReviewLayout
    }


    override fun initReviewListView(): ListView {
        val range =mReviewLayout.findViewById<WRListView>(R.id.review_list)
        // Only editor hiding is handled; size changes are ignored.
        range!!.setWRListViewEvent(object : WRListView.WRListViewEvent {
            override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {

            }

            override fun onHideEditor() {
                if (isShowCommentEditor()) {
                    closeEditMode(false)
                }
            }
        })
        return range

    }

    override fun initTopBar(): TopBar {
        return mReviewLayout.topBar
    }

    override fun localReviewAdd(review: Review, position: String?) {
        // Only a review posted from this screen, tagged with TAG in goToWriteReview, shows the
        // toast, sets isNeedNewData before refreshData runs and logs the post.
        if (TAG == position) {
            Toasts.s(R.string.review_write_suc)
            this.isNeedNewData = true
            refreshData()
            OsslogCollect.logReport(OsslogDefine.ReviewTopic.TopicReviewListPostReview)
        }
    }


    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: HashMap<String, Any>?) {
        super.onFragmentResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        // Request code 1 is the one onListItemClick uses when it opens a review detail; a null
        // result map also sets isNeedNewData.
        if (requestCode == 1) {
            if (data!=null) {
                val modifiedReviewId = data.get("return_modify_review_id") as Int?
                val dataChangeType = ReviewDetailDataChangeType.values()[(data.get("return_data_change_type") as Int)]
                if (dataChangeType == ReviewDetailDataChangeType.DeleteReview) {
                    val reviewList = reviewList
                    for (index in reviewList.indices) {
                        // Removes only the first review with that id, and the break stops the loop
                        // before removal shifts the indices still being walked.
                        if (modifiedReviewId ==reviewList[index].id) {
                            reviewList.removeAt(index)
                            break
                        }
                    }
                } else if (dataChangeType == ReviewDetailDataChangeType.LikeReview || dataChangeType == ReviewDetailDataChangeType.CommentReview) {
                    // Likes and comments are not patched locally; isNeedNewData is set instead.
                    this.isNeedNewData = true
                }
            }else {
                this.isNeedNewData = true
            }

        }
    }

    override fun onListItemClick(index: Int, review: ReviewWithExtra) {
        startFragmentForResult(ReviewFragmentEntrance.getReviewRichDetailFragment(ReviewDetailConstructorData(review)), 1)
    }

    override fun onListItemLongClick(index: Int, review: ReviewWithExtra): Boolean {
        return false
    }

    override fun onSyncReviewListFinish(success: Boolean) {
        // Resets the layout position after every sync, whether it succeeded or failed.
        mReviewLayout.resetPosition()
    }

    override fun onUserBlacked(isBlack: Boolean, isMutualdelete: Boolean) {

    }

    override fun subscribe(cs: CompositeSubscription) {
        super.subscribe(cs)
        // A tap anywhere on the layout closes the comment edit mode.
        mReviewLayout.setOnClickListener(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(v: View): Boolean {
                closeEditMode(true)
                return false
            }
        })
        val observable = mReviewLayout.observable
        bindObservable(observable) { index ->
            if (index != null) {
                // Only an emitted value of 3 starts a sync; null and all other values are ignored.
                if (index as Int? == 3) {
                    syncReviewList()
                }
            }
        }

    }
}
