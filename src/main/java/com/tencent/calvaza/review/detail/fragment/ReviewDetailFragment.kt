/*
 * Shows a single review in a RichReviewDetailView and routes the reader's actions on it back into
 * a RichReviewDetailViewModel. initDataSource hands the review id and the comment targets to the
 * view model, then loads the cached copy and starts a network sync. Each result comes back through
 * reviewLiveData and is drawn as the review, an error view or a deleted notice. onCreateView
 * builds detailView, and the lifecycle and back-press overrides forward to it. Likes, deletion,
 * opening the book and opening a referenced review arrive through the view's Callback methods.
 */
package com.tencent.calvaza.review.detail.fragment

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheetListItemModel
import com.tencent.calvaza.ReaderFragmentActivity
import com.tencent.calvaza.book.BookEntrance
import com.tencent.calvaza.book.detail.fragment.BookDetailFrom
import com.tencent.calvaza.book.detail.model.BookDetailEntranceData
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.commonwatcher.BookUnSupportWatcher
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.home.storyFeed.fragment.ReviewDetailBaseFragment
import com.tencent.calvaza.home.storyFeed.fragment.StoryDetailMpFragment
import com.tencent.calvaza.home.storyFeed.view.ReviewDetailView
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.noteservice.domain.ReviewNote
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.review.detail.ReviewFragmentEntrance
import com.tencent.calvaza.review.detail.view.RichReviewDetailView
import com.tencent.calvaza.review.detail.view.RichReviewDetailViewModel
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.domain.ReviewDetailDataChangeType
import com.tencent.calvaza.review.mp.fragment.MPReviewDetailConstructorData
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.bottomsheet.cancelAbleActionSheet
import com.tencent.calvaza.ui.bottomsheet.dismissForEPaper
import com.tencent.calvaza.ui.bottomsheet.showForEPaper
import com.tencent.calvaza.viewModel.ReviewDetailViewModel
import com.tencent.wrbus.pb.WrEinkActionOuterClass
import moai.core.utilities.string.StringExtention
import moai.core.watcher.Watchers

/**
 * The fragment is the view's Callback, so each tap in RichReviewDetailView lands in one of the
 * override methods below.
 */
class ReviewDetailFragment(val constructorData: ReviewDetailConstructorData): ReviewDetailBaseFragment(), RichReviewDetailView.Callback{
    /**
     * Assigned in initDataSource; onCreate and onCreateView both read it, so it must be set before
     * either runs.
     */
    private lateinit var viewModel: RichReviewDetailViewModel
    /**
     * Created only in onCreateView; every lifecycle forward and the render methods assume that has
     * already happened.
     */
    private lateinit var detailView: RichReviewDetailView
    /**
     * Copied into the view model once, in initDataSource, so it must be set before that call to
     * have any effect.
     */
    var shouldAddLike = false
    var fromWeekly = false

    override fun initDataSource() {
        super.initDataSource()
        viewModel = ViewModelProviders.of(this).get(RichReviewDetailViewModel::class.java)
        viewModel.init(false)
        viewModel.reviewId = constructorData.reviewId
        // The blink target is set only when scrolling was requested; otherwise it is cleared to
        // null.
        viewModel.blinkCommentId = if (constructorData.shouldScrollToComment) constructorData.scrollToComment else null
        viewModel.commentIdLevel1 = constructorData.commentIdLevel1
        viewModel.commentIdLevel2 = constructorData.commentIdLevel2
        viewModel.shouldAddLike = shouldAddLike
        // Loading the cached review first lets a result show before the sync below finishes; that
        // later result is marked isAfterNetWork.
        viewModel.loadLocalReview(constructorData.reviewId)
        viewModel.syncReview(constructorData.reviewId)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The observer is bound to viewLifecycleOwner, so it stops when the view is destroyed even
        // if the fragment lives on.
        viewModel.reviewLiveData.observe(
            viewLifecycleOwner
        ) { info: ReviewDetailViewModel.ReviewInfo? ->
            if (info != null) {
                // Checked before the error flag, so a deleted review always shows the deleted
                // notice.
                if (info.alreadyDeleted) {
                    renderReviewAlreadyDeleted()
                } else if (info.isError) {
                    // Only a failure with requestFor 1 replaces the screen with the error view;
                    // failures of other request kinds leave the current content in place.
                    if (info.requestFor == 1) {
                        detailView.showErrorView()
                    }
                } else {
                    renderReview(info.reviewWithExtra, info.isAfterNetWork, info.requestFor)
                }
            }
        }
    }

    override fun onBackPressed(){
        // Back leaves the page only when hideImageViewer returns false; when an open image viewer
        // is closed, that press is consumed.
        if(!detailView.hideImageViewer()){
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        detailView.onResume()
    }

    override fun onPause() {
        super.onPause()
        detailView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        detailView.onDestroy()
    }

    override fun onExit() {
        super.onExit()
        hideKeyBoard()
    }
    override val reviewDetailView: ReviewDetailView
        get() = detailView

    override val reviewDetailViewModel: ReviewDetailViewModel
        get() = viewModel


    override fun gotoBookReader(reviewWithExtra: ReviewWithExtra) {
        hideKeyBoard()
        // A review without a book does nothing here beyond hiding the keyboard.
        val book = reviewWithExtra.book ?: return
        if (BookHelper.isComicBook(book)) {
            gotoComicBookReader(reviewWithExtra)
        } else if (BookHelper.isAppSupportBook(book)) {
            //跳转公众号文章
            val extra = reviewWithExtra.extra
            // A review with a referenced MP review id and a range opens the MP story page scrolled
            // to that range and highlighted, in place of the reader.
            if (extra != null && !extra.getRefMpReviewId().isNullOrEmpty() && reviewWithExtra.range != null) {
                val noteInfo = ReviewNote()
                noteInfo.cloneFrom(reviewWithExtra)
                noteInfo.parseRange()
                val constructorData = MPReviewDetailConstructorData(extra.refMpReviewId)
                constructorData.mpScrollRangeNote = noteInfo
                constructorData.highlightScrollRangeNote = true
                startFragment(StoryDetailMpFragment(constructorData))
                return
            }

            // A missing or non-numeric chapterUid becomes chapter 0.
            startActivity(
                ReaderFragmentActivity.createIntentForReadBook(
                    activity, book.bookId,
                    reviewWithExtra.chapterUid?.toIntOrNull() ?: 0, reviewWithExtra.range, reviewWithExtra.reviewId, book.type
                )
            )
            requireActivity().overridePendingTransition(
                com.tencent.qbar.R.anim.slide_in_right, com.tencent.qbar.R.anim.slide_out_left
            )
        } else {
            // For books the app cannot open, registered BookUnSupportWatcher listeners are
            // notified and nothing is launched.
            Watchers.of<BookUnSupportWatcher>(BookUnSupportWatcher::class.java).bookUnSupport()
        }
    }

    override fun onCommentLikeClick(commentId: String, isLike: Boolean) {
        viewModel.currentReview
    }

    private fun gotoComicBookReader(reviewWithExtra: ReviewWithExtra) {
        // A null or blank chapterUid opens the book at its default position; otherwise the number
        // is passed as the chapter to open.
        val intent = if (reviewWithExtra.chapterUid.isNullOrBlank()) {
            ReaderFragmentActivity.createIntentForReadBook(
                activity,
                reviewWithExtra.book.bookId,
                reviewWithExtra.book.type
            )
        } else {
            ReaderFragmentActivity.createIntentForReadBookWithChapterUid(
                activity,
                reviewWithExtra.book.bookId,
                reviewWithExtra.book.type,
                reviewWithExtra.chapterUid.toInt()
            )
        }
        startActivity(intent)
        activity?.overridePendingTransition(
            com.tencent.qbar.R.anim.slide_in_right,
            com.tencent.qbar.R.anim.slide_out_left
        )
    }

    override fun goRefReview(reviewWithExtra: ReviewWithExtra) {
        // The referenced review opens in a new detail fragment built from that review's own
        // constructor data.
        val constructorData = ReviewDetailConstructorData(reviewWithExtra)
        val fragment = ReviewFragmentEntrance.getReviewRichDetailFragment(constructorData)
        startFragment(fragment)
    }

    protected fun renderReview(reviewWithExtra: ReviewWithExtra?, isAfterNetWork: Boolean, requestFor: Int) {
        // A null review never changes the screen: a network result with no review returns here,
        // and a local one skips the block below.
        if (reviewWithExtra == null && isAfterNetWork) {
            return
        }

        if (reviewWithExtra != null) {
            detailView.render(reviewWithExtra)
            // Runs on both the local and the network render, and gets isAfterNetWork so it can
            // tell the two apart.
            checkScrollToComment(reviewWithExtra, requestFor, constructorData.shouldScrollToComment, constructorData.scrollToComment, isAfterNetWork)
            if (constructorData.shouldToastDelete && isAfterNetWork) {
                val comments = reviewWithExtra.comments
                var count = true
                var success = false
                if (reviewWithExtra.commentsCount > 0) {
                    // 说明当前还有评论，并没有被删除完
                    success = comments.any{ StringExtention.equals(it.commentId, constructorData.scrollToComment) }
                    // Example: commentsCount 3 with 3 loaded and the target found gives success
                    // true and count false; with only 2 of the 3 loaded, count is false whatever
                    // success is.
                    if (comments.size == reviewWithExtra.commentsCount) {
                        // 评论数量相同
                        count = !success
                    } else {
                        // 评论数量不同
                        count = false
                    }
                }
                if (!count) {
                    if (count) {
                        constructorData.shouldToastDelete = false
                        detailView.postDelayed({ Toasts.s(R.string.review_comment_delete) }, 300L)
                    } else if (!success && reviewWithExtra.comments.size > 50) {
                        // 本地评论回复总量是否小于50，才能判断出来远程的评论回复是否被删除
                        constructorData.shouldToastDelete = false
                    }
                }
            }
            // Runs after every non-null render, so a review that reappears clears an empty view
            // shown earlier.
            detailView.hideEmptyView()
        }
    }

    protected fun renderReviewAlreadyDeleted() {
        val emptyView = detailView.emptyView
        emptyView?.show(resources.getString(R.string.revie_deleted), "")
        // The cached copy is removed so that a later loadLocalReview does not show the deleted
        // review again.
        viewModel.deleteLocalReview()
    }

    override fun onLikeClick(view: View) {
        val review = viewModel.currentReview
        if (review != null) {
            // The event chosen depends on the like state before toggling, so an already liked
            // review reports a cancel-like.
            if(review.isLike){
                KVLog.EInkLauncher.Annotation_Detail_Cancel_Like_Touch.report()
                BusLog.Idea.idea.report(
                    WrEinkActionOuterClass.WrEinkAction.eink_action_click_idea_detail_cancel_like,
                    "review_id:${viewModel.reviewId}"
                )
            }else{
                KVLog.EInkLauncher.Annotation_Detail_Like_Touch.report()
                BusLog.Idea.idea.report(
                    WrEinkActionOuterClass.WrEinkAction.eink_action_click_idea_detail_like,
                    "review_id:${viewModel.reviewId}"
                )
            }
        }
        viewModel.like(viewModel.currentReview, false, view)
    }

    override fun onCreateView(): View {
        // The fragment is passed twice, as the view's owner and as its Callback.
        detailView = RichReviewDetailView(this, viewModel, this)
        detailView.showLoading()
        // The exposure event is sent each time the view is built, not once per fragment.
        BusLog.Idea.idea.report(
            WrEinkActionOuterClass.WrEinkAction.eink_action_exposure_idea_detail,
            "review_id:${viewModel.reviewId}"
        )
        return detailView
    }

    override fun gotoBookDetail(book: Book) {
        hideKeyBoard()
        // Tags the book detail page as opened from a review detail, for its source reporting.
        val entranceData = BookDetailEntranceData(BookDetailFrom.ReviewDetail, OssSourceFrom.ReviewDetail.completeSource())
        BookEntrance.gotoBookDetailFragment(this, book, entranceData)
        val currentReview = viewModel.currentReview
        if (currentReview != null) {
            currentReview.extra?.getRefMpReviewId()
        }
    }

    override fun onClickImage(bitmap: Bitmap) {
        detailView.showImageViewer(bitmap)
    }

    override fun onDeleteClick() {
        // Hides the chat editor first so it does not stay open behind the confirmation sheet.
        detailView.hideChatEditor()
        val sheet = context.cancelAbleActionSheet()
            .setTitle("确认删除该想法吗？")
            .addItem(
                QMUIBottomSheetListItemModel(
                    context.getString(R.string.delete_with_space), ""
                )
            )
            .setOnSheetItemClickListener { dialog: QMUIBottomSheet, itemView: View?, position: Int, tag: String? ->
                dialog.dismissForEPaper()
                // Runs only when a review is loaded; the delete request is subscribed without any
                // result handlers, so the page closes without waiting for it.
                viewModel.currentReview?.apply {
                    WRKotlinService.of(SingleReviewService::class.java).deleteReviewObservable(this)
                        .subscribe()

                    // 传递数据给上一个fragment
                    val resultData = hashMapOf<String, Any>()
                    // The previous fragment reads these keys to find the removed review and its
                    // chapter; a null chapterUid is sent as an empty string.
                    resultData["return_modify_review_id"] = id
                    resultData["return_modify_review_chapter_uid"] = chapterUid ?: ""
                    // Sent as the enum ordinal, so the receiving side depends on the declaration
                    // order of ReviewDetailDataChangeType.
                    resultData["return_data_change_type"] = ReviewDetailDataChangeType.DeleteReview.ordinal
                    setFragmentResult(Activity.RESULT_OK, resultData)
                }
                // Pops even when no review was loaded, in which case no result is set.
                popBackStack()
            }.build()
        sheet.showForEPaper()
    }

    override fun toggleRecyclerViewTouch(recyclerView: View){
        // Adds the paging buttons for this view and then removes them again with keepTouchListener
        // true; bindBottomBar then rebinds the bottom bar to that state.
        detailView.bottomBar.addPagingButtonToScrollView(recyclerView)
        detailView.bottomBar.removePagingButtonToScrollView(recyclerView, keepTouchListener = true)
        detailView.bindBottomBar()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observed with the fragment itself as owner, so (code, data) pairs the view model
        // publishes are passed on as this fragment's result for its whole lifetime, not just the
        // view's.
        viewModel.fragmentResultData.observe(this) {
            it?.let {
                val newCode = it.first
                val newData = it.second
                setFragmentResult(newCode, newData)
            }
        }
    }
}
