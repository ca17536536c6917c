/*
 * Shows one chapter of a comic story inside a story-detail screen, wrapping a comic reader layout
 * in a detail view with the story review, chapter reviews, sharing, a chapter catalog drawer and a
 * pay button. StoryDetailViewModel is the hub. initDataSource starts local loads and server syncs,
 * LiveData observers set up in onCreate and onActivityCreated feed the results into the detail
 * view, and callbacks from the view and share presenters go back into the view model or start
 * other screens. The view model is lateinit and assigned only in initDataSource, so that must have
 * run before onCreate, onCreateView or any lifecycle callback touches it. Saved scroll position is
 * restored once, after both the top view has loaded and the scroll data has arrived, and it is
 * saved again in onStop. Reading time is measured between onResume and onPause and reported to
 * StoryFeedService.
 */
package com.tencent.calvaza.home.storyFeed.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.p
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.tencent.calvaza.ReaderFragmentActivity
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.account.model.AccountSettingManager
import com.tencent.calvaza.audio.view.AudioPlayGlobalButton
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.comic.ComicFragment
import com.tencent.calvaza.comic.cursor.ComicReaderCursor
import com.tencent.calvaza.comic.domain.ComicSources
import com.tencent.calvaza.comic.layout.RichBaseComicReaderLayout
import com.tencent.calvaza.comic.layout.StoryComicReaderLayout
import com.tencent.calvaza.comic.view.ComicCatalogLayout
import com.tencent.calvaza.comic.view.ComicChapterCatalog
import com.tencent.calvaza.comic.view.ComicPageAdapter
import com.tencent.calvaza.comic.view.StoryComicPageAdapter
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.base.BaseFragment
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.home.storyFeed.model.StoryContinuousReadInfoWatcher
import com.tencent.calvaza.home.storyFeed.model.StoryDetailViewModel
import com.tencent.calvaza.home.storyFeed.model.StoryFeedDeliverMeta
import com.tencent.calvaza.home.storyFeed.model.StoryFeedService
import com.tencent.calvaza.home.storyFeed.util.StoryChapterSharePresenter
import com.tencent.calvaza.home.storyFeed.util.StoryUIHelper
import com.tencent.calvaza.home.storyFeed.view.StoryComicBookDetailView
import com.tencent.calvaza.home.storyFeed.view.StoryDetailView
import com.tencent.calvaza.home.storyFeed.view.chapter.StoryDrawerLayout
import com.tencent.calvaza.home.storyFeed.model.StoryDetailScrollInfo
import com.tencent.calvaza.reader.container.extra.RangedBestMarkContent
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.ChapterFakeReview
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.RefContent
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.pay.fragment.MemberShipPresenter
import com.tencent.calvaza.reader.domain.ReadConfig
import com.tencent.calvaza.reader.domain.ReaderTips
import com.tencent.calvaza.reader.storage.ComicChapterIndex
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.review.ReviewShareHelper
import com.tencent.calvaza.review.fragment.ReviewRepostPresenter
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.domain.ReviewDetailDataChangeType
import com.tencent.calvaza.review.view.ReviewCommentItemViewWithAvatar
import com.tencent.calvaza.review.write.fragment.WriteReviewFragment
import com.tencent.calvaza.ui.FictionDrawerLayout
import com.tencent.calvaza.ui.topbar.WRImageButton
import com.tencent.calvaza.user.UserHelper
import com.tencent.calvaza.user.model.UserService
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

import java.util.HashMap

import kotlin.jvm.JvmOverloads

import moai.core.watcher.Watchers

import rx.Observable
import rx.Scheduler
import rx.Subscriber
import rx.Subscription

/**
 * chapterUid and chapterReviewId fix which chapter and story review this instance shows, and stay
 * fixed for its whole life. Moving to another chapter replaces the fragment rather than changing
 * these values. deliverMeta is a var because renderReview may swap in a fresh meta built from
 * server hints.
 */
class StoryDetailComicFragment @JvmOverloads constructor(
        val bookId: String,
        val chapterUid: Int = -2147483646,
        private val chapterReviewId: String,
        private var deliverMeta: StoryFeedDeliverMeta?
) : ComicFragment(bookId, chapterUid, ReadConfig.getStoryReadConfig()), StoryDetailView.Callback,
        ReviewRepostPresenter, StoryChapterSharePresenter {

    /**
     * Marks the start of the current reading-time window. At -1 no window is open, and onPause
     * reports time only when this is above 0.
     */
    private var onResumeTime: Long = -1
    /**
     * Set by onTopViewLoadFinish. Until then handleScrollRestore returns at once, because the
     * layout it would scroll is not ready.
     */
    private var isTopControllerLoadFinished: Boolean = false
    /**
     * Makes scroll restoring one-shot. Both handleScrollRestore and the scroll info observer stop
     * early once this is true.
     */
    private var scrollHandled = false
    /**
     * Holds scroll info that arrived before the top view finished loading, so handleScrollRestore
     * can apply it later.
     */
    private var lastScrollInfo: StoryDetailScrollInfo? = null
    /**
     * Ensures the continuous-read record in renderReview is written at most once per fragment,
     * even though the review LiveData can emit several times (for example, a local load followed
     * by the network sync).
     */
    private var isContinuousRecord: Boolean = false

    /**
     * Built in onCreateView. The observers and lifecycle callbacks that use it assume the view
     * already exists.
     */
    private lateinit var detailView: StoryComicBookDetailView
    private lateinit var storyDetailViewModel: StoryDetailViewModel
    private lateinit var drawerLayout: StoryDrawerLayout
    private lateinit var drawer: ComicCatalogLayout

    private var mAddToShelfButton: WRImageButton? = null

    protected lateinit var mReviewShareHelper: ReviewShareHelper

    /**
     * Resolved on first access from the logged-in account's vid. Both `!!` throw if no account is
     * logged in or the user service has no such user.
     */
    private val _currentAuthor: User by lazy {
        WRKotlinService.of(UserService::class.java)
                .getUserByUserVid(AccountManager.getInstance().currentLoginAccount!!.vid)!!
    }

    /**
     * One Bundle reused across every onStop. It is filled by the coordinator layout and then
     * handed to StoryFeedService for saving.
     */
    private val scrollInfoSaveBundle = Bundle()

    /**
     * Runs at construction, before the fragment is attached, so account settings record this
     * chapter and review as the one being read.
     */
    init {
        AccountSettingManager.getInstance().setReadingStoryChapterUid(chapterUid)
        AccountSettingManager.getInstance().setReadingStoryReviewId(chapterReviewId)
    }

    companion object {
        private const val TAG = "StoryDetailComicFragment"
        private const val REPOST_REQUEST_ID = "REPOST_REQUEST_ID"
    }

    override fun getCallerActivity(): Activity {
        return baseFragmentActivity
    }

    /**
     * A fixed id. onQuoteItemClick passes it to WriteReviewFragment, and localReviewAdd compares
     * against it to tell a repost apart from an ordinary new review.
     */
    override var repostReviewRequestId: String
        get() = REPOST_REQUEST_ID
        set(value) {}

    override fun getFragment(): BaseFragment {
        return this
    }

    override fun loadPreAfterChapters(): Boolean {
        return false
    }

    override fun onShowChatEditor() {}

    private fun ensureShareHelper() {
        val activity = baseFragmentActivity
        mReviewShareHelper = ReviewShareHelper(activity,
                "/page/radio_detail/radio_detail?%s")
        mReviewShareHelper.setOsslogListener(object : ReviewShareHelper.OsslogListener {

            override fun onClickChat() {
                OsslogCollect.logReport(OsslogDefine.ReviewDetail.SHARE_LINK_TO_CHAT)
            }

            override fun onClickFriend() {
                OsslogCollect.logReport(OsslogDefine.ReviewDetail.SHARE_LINK_TO_WECHAT_SESSION)
            }

            override fun onClickMoment() {
                OsslogCollect.logReport(OsslogDefine.ReviewDetail.SHARE_LINK_TO_WECHAT_MOMENT)
            }

            override fun onClickPicture() {}

            override fun onClickQZone() {
                OsslogCollect.logReport(OsslogDefine.ReviewDetail.SHARE_LINK_TO_QZONE)
            }

            override fun onClickWeibo() {
                OsslogCollect.logReport(OsslogDefine.ReviewDetail.SHARE_LINK_TO_WEIBO)
            }
        })
    }

    /**
     * Called from the scroll info observer and from onTopViewLoadFinish, whichever comes last. It
     * does real work only on the first call made after the top view has loaded. A positive offset
     * in the feed meta takes precedence over saved scroll info, and either path sets
     * scrollHandled.
     */
    private fun handleScrollRestore() {
        if (scrollHandled || !isTopControllerLoadFinished) {
            return
        }
        // restore the offset saved in the story feed meta
        val review = storyDetailViewModel.currentReview
        val meta = review?.storyFeedMeta
        if (meta != null && meta.offset > 0) {
            val offset = meta.offset

            // Jumps the reader to the saved offset within the constructor's chapter.
            moveToChapterPage(chapterUid, offset)
            // The offset is cleared both on the in-memory meta and through resetMetaOffsetInfo, so
            // reopening the story does not jump to it again.
            meta.offset = 0
            WRKotlinService.of(StoryFeedService::class.java).resetMetaOffsetInfo(meta.id)
            mReaderLayout.requestLayout()
            val context = activity!!
            // The "last read" tip is shown only when the offset exceeds the threshold h.b returns
            // for 10 * 12. Smaller offsets are restored silently.
            if (offset > h.b(context, 10 * 12)) {
                detailView.showLastReadTipLayout()
            }
            scrollHandled = true
            return
        }
        // restore scroll info
        val info = lastScrollInfo ?: return
        // The tip is shown when the outer coordinator is not fully collapsed (outerOffset is 0 or
        // below its offsetRange) and the inner content was scrolled away from the top. That means
        // either an anchor item past position 0, or an offset further up than minus the 10 * 12
        // threshold. In that case the offset is also raised by h.b of 10 * 6 before it is
        // restored.
        if ((info.outerOffset == 0 || info.outerOffset < detailView.coordinatorLayout.offsetRange)
                && (info.topContentAnchorPosition > 0
                        || info.topContentOffset < -h.b(activity!!, 10 * 12))) {
            detailView.showLastReadTipLayout()
            info.topContentOffset += h.b(activity!!, 10 * 6)
        }
        StoryUIHelper.restoreScrollInfo(detailView, info)
        // The info is cleared after use so it cannot be applied twice.
        lastScrollInfo = null
        scrollHandled = true
    }

    /**
     * The catalog is inflated with drawerLayout as the parent but not attached to it. onCreateView
     * installs it as the drawer view.
     */
    private fun initCatalogView(): ComicCatalogLayout {
        return (LayoutInflater.from(context)
                .inflate(R.layout.comic_reader_chapter_and_bookmark_layout, drawerLayout, false) as ComicCatalogLayout)
                .also {
                    it.setChapterItemClick(object : ComicChapterCatalog.OnChapterClickListener {
                        // Any chapter click closes the drawer. Only a different chapter asks the
                        // view model to prepare a chapter event, and the onCreate observer of that
                        // event replaces this fragment. Clicking the current chapter only closes
                        // the drawer.
                        override fun onChapterClickListener(comicChapterIndex: ComicChapterIndex) {
                            drawerLayout.hideDrawerView()
                            if (chapterUid != comicChapterIndex.chapterUid) {
                                storyDetailViewModel.prepareChapterEvent(bookId, comicChapterIndex.chapterUid, true)
                                OsslogCollect.logReport(OsslogDefine.StoryFeed.Story_Detail_From_Contents)
                            }
                        }
                    })
                    it.setActionListener(object : ComicCatalogLayout.ActionListener {
                        override fun bookDetailFragment() {
                            OsslogCollect.logReport(OsslogDefine.Comic.ComicReader_Click_ToolBar_Catalogue_SkipToBookDetail)
                            mActionHandler?.run {
                                bookDetailFragment(cursor.book)
                            }
                        }

                        override fun onBeforeProgressDialogShow() {
                            drawerLayout.hideDrawerView()
                        }
                    })
                    // The catalog shares the reader's cursor, so its chapter list and selection
                    // match what the reader has loaded.
                    it.setCursor(mReaderCursor)
                    it.isForStoryDetail = true
                }
    }

    /**
     * Applies a loaded review to the detail view. A null review renders nothing, whether it came
     * from the local load or the network.
     */
    private fun renderReview(reviewWithExtra: ReviewWithExtra?, isAfterNetWork: Boolean) {
        if (reviewWithExtra == null && isAfterNetWork) return

        if (reviewWithExtra != null) {
            // Non-blank hints from the server that differ from the current ones replace
            // deliverMeta. This happens before the continuous-read check below, so that check
            // reads the replaced meta.
            reviewWithExtra.storyFeedMeta?.hints?.takeIf { it.isNotBlank() }?.let {
                if (deliverMeta?.hints != it) {
                    deliverMeta = StoryFeedDeliverMeta(it, 0, null)
                }
            }
            detailView.render(reviewWithExtra)

            if (!isContinuousRecord) {
                isContinuousRecord = true
                val originReviewId = deliverMeta?.originReviewId
                // A record is written only when the story was reached from another review. For
                // example, opening review B from origin review A records A to B, while opening B
                // directly (origin null or equal to B) records nothing.
                if (originReviewId != null && originReviewId != chapterReviewId) {
                    Watchers.of(StoryContinuousReadInfoWatcher::class.java)
                            .recordContinuousInfo(originReviewId, chapterReviewId,
                                    reviewWithExtra.book,
                                    chapterUid, StoryUIHelper.getBookComposeTitle(reviewWithExtra))
                }
            }
        }
    }

    override fun <T : Any> onBindObservable(observable: Observable<T>, onNext: (T) -> Unit) {
        bindObservable(observable, onNext)
    }

    override fun onBookInMyShelfChanged(added: Boolean) {
        // Feeds isBookInShelfLiveData, whose observer in onActivityCreated swaps the shelf button
        // icon.
        storyDetailViewModel.setBookInShelf(added)
    }

    override fun runOnMainThread(action: () -> Unit, timeDelay: Long) {
        super<ComicFragment>.runOnMainThread(action, timeDelay)
    }

    override fun startFragment(fragment: CalvaZaFragment) {
        super<ComicFragment>.startFragment(fragment)
    }

    override fun onStartFragment(fragment: CalvaZaFragment) {
        startFragment(fragment)
    }

    override fun onBookInfoMayChanged() {
        isAttachedToActivity
    }

    override fun reloadCursorWhenEmpty() {
        super.reloadCursorWhenEmpty()
        // After the cursor is reloaded, the next-chapter review is requested again for the chapter
        // the cursor now puts after chapterUid.
        storyDetailViewModel.loadNextChapterReview(bookId, mReaderCursor.nextChapterUid(chapterUid),
                true)
    }

    /**
     * Does nothing when the cursor has no chapter with this uid. Otherwise the pay button shows
     * the regularized chapter price only if the book is not free to read, not sold out and the
     * chapter costs money. The membership button is hidden in both branches, and isInPayState on
     * the reader layout mirrors the result.
     */
    private fun showChapterBuyButtonIfNeeded(chapterUid: Int) {
        mReaderCursor.getChapter(chapterUid)?.let { currentChapter ->
            val book = book
            if (!MemberShipPresenter.canBookFreeReading(book) && !BookHelper.isSoldOut(book) &&
                    BookHelper.isChapterCostMoney(book, currentChapter)) {
                detailView.storyDetailTopController.showPayButton(getString(
                        R.string.reader_pay_button_book, WRUIUtil.regularizePrice(currentChapter.price)))
                detailView.storyDetailTopController.footerView.memberShipButton?.visibility =
                        View.GONE
                (mReaderLayout as? StoryComicReaderLayout)?.isInPayState = true
            } else {
                detailView.storyDetailTopController.hidePayButton()
                detailView.storyDetailTopController.footerView.memberShipButton?.visibility =
                        View.GONE
                (mReaderLayout as? StoryComicReaderLayout)?.isInPayState = false
            }
        }
    }

    override fun initDataSource() {
        // Assigned before super.initDataSource, so any override reached during that call which
        // reads storyDetailViewModel finds it set.
        storyDetailViewModel = ViewModelProviders.of(this).get(StoryDetailViewModel::class.java)

        super.initDataSource()

        // The calls after the super call read mReaderCursor, so they must follow it. Review,
        // scroll info and chapter reviews each start with a local load or query and then a sync,
        // and their results reach the UI through the LiveData observed in onActivityCreated.
        storyDetailViewModel.init(false)
        storyDetailViewModel.deliverMeta = deliverMeta
        storyDetailViewModel.loadLocalReview(chapterReviewId)
        storyDetailViewModel.syncReview(chapterReviewId)
        storyDetailViewModel.comicCursor = mReaderCursor
        storyDetailViewModel.loadNextChapterReview(bookId,
                mReaderCursor.nextChapterUid(chapterUid), true)
        // Keyed by the same chapterReviewId that onStop uses when saving, so the position saved at
        // the last stop comes back through scrollInfoLiveData.
        storyDetailViewModel.getDetailScrollInfo(chapterReviewId)
        storyDetailViewModel.loadLocalChapterReviewsData(bookId, chapterUid)
        storyDetailViewModel.syncChapterReviewsData(bookId, chapterUid)
        storyDetailViewModel.loadShareCount(bookId, chapterUid)
    }

    override fun localReviewAdd(review: Review, requestId: String?) {
        super.localReviewAdd(review, requestId)
        // The user's own new review refreshes the chapter review list. A repost instead bumps
        // refCount and clears refContents on the current review, so loadRepost refetches the
        // repost list rather than showing the stale one.
        if (REQUEST_ID_ADD_REVIEW == requestId) {
            storyDetailViewModel.loadLocalChapterReviewsData(bookId, chapterUid)
        } else if (REPOST_REQUEST_ID == requestId) {
            storyDetailViewModel.currentReview?.let {
                it.refCount += 1
                it.refContents = null
                storyDetailViewModel.loadRepost(it)
            }
        }
    }

    /**
     * Request code 1: a deleted or liked review reloads the chapter reviews. Request code 1000
     * comes from onRefContentClick. A deleted repost is removed from refContents by id, refCount
     * drops by one and the view model is notified. Other change types and results that are not OK
     * are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                1 -> {
                    when (data.getIntExtra("return_data_change_type", 0)) {
                        ReviewDetailDataChangeType.DeleteReview.ordinal -> {
                            storyDetailViewModel.loadLocalChapterReviewsData(bookId, chapterUid)
                        }
                        ReviewDetailDataChangeType.LikeReview.ordinal -> {
                            storyDetailViewModel.loadLocalChapterReviewsData(bookId, chapterUid)
                        }
                    }
                }
                1000 -> {
                    when (data.getIntExtra("return_data_change_type", -1)) {
                        ReviewDetailDataChangeType.DeleteReview.ordinal -> {
                            val review = storyDetailViewModel.currentReview
                            val refContents = review?.refContents ?: return
                            var deleteIndex = -1
                            for ((index, refContent) in refContents.withIndex()) {
                                // Missing extras default to -1 and match no id, so the loop then
                                // finds nothing.
                                if (refContent.id == data.getIntExtra("return_modify_review_id", -1)) {
                                    deleteIndex = index
                                    break
                                }
                            }
                            // If no repost matches, nothing is removed and the count stays
                            // unchanged.
                            if (deleteIndex < 0) return
                            refContents.removeAt(deleteIndex)
                            review.refCount -= 1
                            storyDetailViewModel.notifyReviewUpdated(review, 8)
                        }
                    }
                }
            }
        }
    }

    override fun onUserClick(user: User) {
        mActionHandler.gotoProfile(user)
    }

    override fun onRefContentClick(refContent: RefContent) {
        // Opens the referenced review's detail screen for a result, with request code 1000, which
        // onActivityResult matches to handle a deletion there.
        startActivityForResult(CalvaZaFragmentActivity.paddingIntentWithExitAnimation(
                CalvaZaFragmentActivity.createIntentForReviewDetailFragment(activity, refContent.reviewId,
                        0, null, false, "", false, false, false, 0, -1, false), 1), 1000)
        requireActivity().overridePendingTransition(com.tencent.calvaza.ui.R.anim.slide_in_right,
                com.tencent.calvaza.ui.R.anim.slide_still)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The observers are tied to the view lifecycle, so they stop when the view is destroyed.
        // Reviews that are deleted or in error are not rendered.
        storyDetailViewModel.reviewLiveData.observe(viewLifecycleOwner, Observer {
            if (it != null && !it.alreadyDeleted && !it.isError) {
                renderReview(it.reviewWithExtra, it.isAfterNetWork)
            }
        })
        storyDetailViewModel.scrollInfoLiveData.observe(viewLifecycleOwner, Observer {
            // Once the scroll has been restored, later emissions (for example, after a sync) are
            // ignored and do not move the user.
            if (scrollHandled) return@Observer
            if (it != null) {
                this.lastScrollInfo = it
                handleScrollRestore()
            }
        })
        storyDetailViewModel.chapterDataLiveData.observe(viewLifecycleOwner, Observer {
            // With no data the count shows 0.
            detailView.toolbar.renderChapterReviewCount(it?.data?.size ?: 0)
        })
        storyDetailViewModel.isBookInShelfLiveData.observe(viewLifecycleOwner, Observer {
            // Comparing with `== true` treats a null value as not in the shelf.
            mAddToShelfButton?.setImageResource(
                    if (it == true) R.drawable.icon_reader_top_bookshelf_cancel
                    else R.drawable.icon_reader_top_bookshelf)
        })
        detailView.onActivityCreated()
    }

    override fun onResume() {
        super.onResume()
        detailView.onResume()
        // Opens the reading-time window that onPause closes.
        onResumeTime = System.currentTimeMillis()
        val managerInstance = ThemeManager.getInstance()
        // If another reader theme is active, the story white theme is applied so the comic matches
        // getThemeType.
        if (managerInstance.getReaderType() !== getThemeType()) {
            changeReaderTheme(R.xml.story_reader_white)
        }
    }

    override fun onPause() {
        val currentReview = storyDetailViewModel.currentReview
        if (currentReview != null && onResumeTime > 0) {
            // Elapsed time is truncated to whole seconds. For example, 2,500 ms reports 2, while
            // 900 ms gives 0 and nothing is reported. This runs before detailView.onPause and
            // super.onPause.
            val time = ((System.currentTimeMillis() - onResumeTime) / 1000).toInt()
            if (time > 0) {
                WRKotlinService.of(StoryFeedService::class.java).reportReadingTime(
                        context,
                        currentReview,
                        time)
            }
        }
        detailView.onPause()
        super.onPause()
    }

    override fun onQuoteBegin(review: ReviewWithExtra) {
        OsslogCollect.logReport(OsslogDefine.ReviewRepost.REFERENCE_CLICK)
    }

    override fun onQuoteFinish(resultCode: Int, data: HashMap<String, Any>) {
        // Always sets an OK result with an empty payload, whatever resultCode is.
        setFragmentResult(Activity.RESULT_OK, EMPTY_RESULT)
    }

    override fun onQuoteItemClick(item: ReviewWithExtra) {
        // The repost request id lets localReviewAdd recognize the review that WriteReviewFragment
        // adds as a repost.
        val fragment = WriteReviewFragment(repostReviewRequestId, item)
        startFragment(fragment)
        onQuoteBegin(item)
    }

    override fun onRepost(review: ReviewWithExtra, autoAddMoney: Boolean) {
        storyDetailViewModel.afterRepostReview(review)
    }

    override fun onRepostCostTime(cost: Long) {
        OsslogCollect.logReport(OsslogDefine.ReviewDetail.Detail_Repost_Time, cost.toDouble())
    }

    override fun doQuote(review: ReviewWithExtra) {
        super<ReviewRepostPresenter>.doQuote(review)
    }

    override fun doRepost(review: ReviewWithExtra, sendButton: View) {
        super<ReviewRepostPresenter>.doRepost(review, sendButton)
    }

    override fun shareReview(review: ReviewWithExtra?, from: Int, operateArea: View, private: Boolean) {
        super<ReviewRepostPresenter>.shareReview(review, from, operateArea, private)
    }

    override fun addExtraItem(context: Context, builder: QMUIBottomSheet.BottomGridSheetBuilder) {
        super<StoryChapterSharePresenter>.addExtraItem(context, builder)
    }

    /**
     * Here the share action opens the chapter catalog drawer and logs a contents event. No share
     * sheet is shown.
     */
    override fun doShareReview(review: ReviewWithExtra?, from: Int, operateArea: View, private: Boolean) {
        drawerLayout.showDrawerView()
        OsslogCollect.logReport(OsslogDefine.StoryFeed.Story_Detail_Contents)
    }

    fun gotoReader(chapterInfo: ChapterFakeReview) {
        // Opens the full reader at the given chapter in a new activity. This fragment stays in
        // place.
        startActivity(ReaderFragmentActivity.createIntentForReadBookWithChapterUid(context,
                bookId, book.type, chapterInfo.chapterUid))
    }

    override fun scrollToBookMark(bookMark: RangedBestMarkContent) {
        super<StoryDetailView.Callback>.scrollToBookMark(bookMark)
    }

    override fun gotoStoryDetailAndDestroyCurrent(rangedReview: ReviewWithExtra) {
        // Passes the delivered form of the current meta on to the next story.
        StoryUIHelper.gotoStoryDetail(this, rangedReview, true, deliverMeta?.deliver())
    }

    override fun toggleVideoFullscreen(fullScreen: Boolean) {
        super<StoryDetailView.Callback>.toggleVideoFullscreen(fullScreen)
    }

    override fun handleShelfAdd(v: View) {
        addBookInMyShelf(false, false, null)
    }

    override fun onQQFaceViewToggle(show: Boolean) {
        // The global audio button is hidden while the face panel is open and handed back to imp's
        // handling when it closes.
        if (show) {
            AudioPlayGlobalButton.hide(activity)
        } else {
            imp.handleGlobalAudioButton()
        }
    }

    override fun shareToOther(content: String) {
        super<StoryChapterSharePresenter>.shareToOther(content)
    }

    override fun getMomentText(review: ReviewWithExtra): String? {
        return super<StoryChapterSharePresenter>.getMomentText(review)
    }

    override fun logReport(itemName: OsslogDefine.KVItemName) {
        super<StoryChapterSharePresenter>.logReport(itemName)
    }

    override fun onPayButtonClick() {
        // Uses the cursor's current chapter, which may differ from the constructor's chapterUid.
        mActionHandler?.payChapterFragment(mReaderCursor.currentChapterUid)
    }

    override fun <T> bindObservable(observable: Observable<T>, onNext: (T) -> Unit): Subscription {
        return super<ComicFragment>.bindObservable(observable, onNext)
    }

    override fun <T> bindObservable(observable: Observable<T>, subscriber: Subscriber<T>): Subscription {
        return super<ComicFragment>.bindObservable(observable, subscriber)
    }

    override fun createReaderLayout(context: Context, cursor: ComicReaderCursor): RichBaseComicReaderLayout {
        // onCreateView casts mReaderLayout to StoryComicReaderLayout, which holds only because
        // this factory returns that type.
        return StoryComicReaderLayout(context, cursor)
    }

    override fun getH5ShareOsslogSuffix(): String {
        return super<StoryChapterSharePresenter>.getH5ShareOsslogSuffix()
    }

    override fun createPageAdapter(context: Context, bookId: String, cursor: ComicReaderCursor, source: ComicSources, imageScheduler: Scheduler): ComicPageAdapter {
        return StoryComicPageAdapter(context, bookId, cursor, source, imageScheduler)
    }

    override fun onLastFragmentFinish(): Any? {
        // When this screen is the task root, finishing it leads to the home screen with the story
        // feed tab selected instead of closing the app. Otherwise the superclass decides.
        return if (requireActivity().isTaskRoot) {
            AccountSettingManager.getInstance().setHomeTabToStoryFeed(true)
            CalvaZaFragmentActivity.createIntentForHomeStory(activity)
        } else super.onLastFragmentFinish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super<ComicFragment>.onCreate(savedInstanceState)
        // Bound to the fragment lifecycle, not the view's. A comic chapter event with a review id
        // replaces this fragment with one for the new chapter, carrying the delivered meta. A
        // blank review id shows a failure toast, and events that are not comic are ignored.
        storyDetailViewModel.getChapterEventLiveData().observe(this, Observer {
            if (it != null && it.isComic) {
                if (it.reviewId.isNotBlank()) {
                    val detailFragment = StoryDetailComicFragment(bookId, it.chapterUid, it.reviewId,
                            deliverMeta?.deliver())
                    startFragmentAndDestroyCurrent(detailFragment, false)
                } else {
                    Toasts.s("跳转失败，请重试")
                }
            }
        })
        storyDetailViewModel.fragmentResultData.observe(this, Observer {
            // Forwards the result pair from the view model as this fragment's result code and
            // data.
            if (it != null) {
                setFragmentResult(it.first, it.second)
            }
        })
    }

    override var shareBook: Book
        get() = book
        set(value) {}

    override var shareReview: ReviewWithExtra?
        get() = storyDetailViewModel.currentReview
        set(value) {}

    override fun onCommentClick(view: View, comment: Comment) {
        // Opens the chat editor as a reply to the clicked comment, labelled with the author's
        // display name.
        detailView.showChatEditor(UserHelper.getUserNameShowForMySelf(comment.author), comment.id, view)
    }

    override fun onShareClick(context: Context, dismiss: (() -> Unit)?) {
        super<StoryChapterSharePresenter>.onShareClick(context, dismiss)
    }

    override fun onSheetItemClick(context: Context, itemView: View) {
        super<StoryChapterSharePresenter>.onSheetItemClick(context, itemView)
    }

    override fun goToReviewDetail(review: Review, requestId: String?) {
        mActionHandler.gotoReviewDetail(review, requestId)
    }

    override fun gotoBookDetail(reviewWithExtra: ReviewWithExtra) {
        goBookDetail(reviewWithExtra.book, false)
    }

    override fun gotoStoryDetailAndDestroyCurrent(reviewId: String, chapterUid: Int) {
        startFragmentAndDestroyCurrent(StoryUIHelper.getStoryDetailFragment(reviewId, chapterUid,
                deliverMeta?.deliver()), false)
    }

    override fun getThemeType(): ThemeManager.ReaderType {
        // onResume compares the active reader type with this value.
        return ThemeManager.ReaderType.StoryRead
    }

    /** A comic story has no web mode to switch, as the book story. */
    override fun changeReaderModeForGreenType() {
    }

    /** Screen height less the detail's toolbar, in dp (a toolbar not yet measured counts 0), as the book story. */
    override fun getMaxContentHeight(): Int = detailView.screenHeightLessToolbar()

    override fun onFontChangeClick() {
        super<StoryChapterSharePresenter>.onFontChangeClick()
    }

    override var currentAuthor: User
        get() = _currentAuthor
        set(value) {}

    override var shareCurrentAuthor: User
        get() = currentAuthor
        set(value) {}

    override var shareStoryDetailViewModel: StoryDetailViewModel
        get() = storyDetailViewModel
        set(value) {}

    override fun getParentLifecycleOwner(): LifecycleOwner {
        // This is the view lifecycle, so calling it when no view exists throws, as androidx does.
        return viewLifecycleOwner
    }

    override fun onReaderTipSynced(tips: ReaderTips?) {
        // Null tips leave the previous readerTip unchanged.
        if (tips != null) {
            storyDetailViewModel.readerTip = tips
        }
    }

    override fun onTopViewLoadFinish(finishAction: () -> Unit) {
        // Marking the view ready here lets a scroll restore that arrived earlier finally run.
        isTopControllerLoadFinished = true
        handleScrollRestore()

        // Restarts the reading-time window if already resumed, so time spent waiting for loading
        // is not reported.
        if (isResumed) {
            onResumeTime = System.currentTimeMillis()
        }
        finishAction()
    }

    override fun onReload() {
        super<StoryDetailView.Callback>.onReload()
    }

    override fun onDestroy() {
        // The superclass is torn down before the detail view.
        super.onDestroy()
        detailView.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        val coordinatorLayout = detailView.coordinatorLayout
        // Captures the coordinator's scroll state and persists it under chapterReviewId, ready for
        // getDetailScrollInfo on the next open.
        coordinatorLayout.saveScrollInfo(scrollInfoSaveBundle)
        WRKotlinService.of(StoryFeedService::class.java).saveDetailScrollInfo(coordinatorLayout, chapterReviewId, scrollInfoSaveBundle)
    }

    override fun onCreateView(): View {
        // The super call creates mReaderLayout through createReaderLayout, which the cast relies
        // on. The drawer layout wrapping the detail view becomes the fragment's root view.
        super<ComicFragment>.onCreateView()
        val readerLayout = mReaderLayout as StoryComicReaderLayout
        readerLayout.scaleEnabled = false

        detailView = StoryComicBookDetailView(this, storyDetailViewModel, this, readerLayout)
        detailView.addTitleLayout(p.a())

        drawerLayout = StoryDrawerLayout(context!!, detailView)
        drawer = initCatalogView()
        drawerLayout.setDrawerView(drawer)
        drawerLayout.addDrawerListener(object : FictionDrawerLayout.SimpleDrawerListener() {
            // Each time the drawer opens, the catalog's extra content and selected chapter are
            // refreshed.
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                drawer.initExtra()
                drawer.renderExtra()
                drawer.setSelection()
            }
        })
        readerLayout.drawer = drawer

        // Mirrors the page adapter's loading state onto the detail view's top area.
        mPageAdapter.loadingStateChangeListener = { isLoading ->
            if (isLoading) {
                detailView.onTopViewLoading()
            } else {
                detailView.onTopViewLoadFinish()
            }
        }
        return drawerLayout
    }

    /**
     * Refreshes the pay button for the loaded chapter. The footer status appears only when this is
     * the cursor's last chapter, showing one text for a finished book and another for an
     * unfinished one. Any other chapter, or an empty chapter list, hides it.
     */
    override fun onPageLoaded(chapterUid: Int) {
        showChapterBuyButtonIfNeeded(chapterUid)
        detailView.storyDetailTopController.footerView.getStatusTv().let { statusView ->
            val lastChapter = mReaderCursor.chapters().lastOrNull()
            if (lastChapter != null && lastChapter.chapterUid == chapterUid) {
                statusView.text = if (book.finished) "全书完" else "未完待续"
                statusView.visibility = View.VISIBLE
            } else {
                statusView.visibility = View.GONE
            }
        }
    }
}
