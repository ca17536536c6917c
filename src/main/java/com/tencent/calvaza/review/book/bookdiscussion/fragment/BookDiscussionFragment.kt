/*
 * Shows a book's reviews in a two-page pager, with wonderful reviews at position 0 and friends'
 * reviews at position 1. Each page is a review list view that is built lazily and cached per page.
 * One shared config object carries the book id, scroll targets and last-read chapter into both
 * page views, and its listener routes their navigation, editor and scroll events back to this
 * fragment. Last-read data must be set before onCreateView for the top bar to use it, and scroll
 * targets must be set before prepareFuture for its check to see them. Watcher callbacks and
 * lifecycle hooks forward refresh, subscription and update calls to whichever page views exist.
 */
package com.tencent.calvaza.review.book.bookdiscussion.fragment

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.ListView

import androidx.viewpager.widget.PagerAdapter

import com.google.common.base.Optional
import com.google.common.base.Strings
import com.google.common.primitives.Ints
import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import com.tencent.calvaza.R
import com.tencent.calvaza.ReaderFragmentActivity
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.book.BookEntrance
import com.tencent.calvaza.book.detail.fragment.BookDetailFrom
import com.tencent.calvaza.book.detail.model.BookDetailEntranceData
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.chapterservice.model.ChapterService
import com.tencent.calvaza.commonwatcher.ReviewAddWatcher
import com.tencent.calvaza.commonwatcher.ReviewWatcher
import com.tencent.calvaza.fragment.base.BaseFragment
import com.tencent.calvaza.fragment.base.TransitionType
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.home.storyFeed.fragment.StoryDetailMpFragment
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.noteservice.domain.ReviewNote
import com.tencent.calvaza.review.book.bookdiscussion.view.FriendsReviewListPagerView
import com.tencent.calvaza.review.book.bookdiscussion.view.ReviewListPagerListener
import com.tencent.calvaza.review.book.bookdiscussion.view.ReviewListPagerView
import com.tencent.calvaza.review.book.bookdiscussion.view.WonderfulReviewListPagerView
import com.tencent.calvaza.review.book.model.BookReviewListServiceInterface
import com.tencent.calvaza.review.detail.ReviewFragmentEntrance
import com.tencent.calvaza.review.detail.fragment.ReviewDetailConstructorData
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.mp.fragment.MPReviewDetailConstructorData
import com.tencent.calvaza.review.write.fragment.BaseWriteReviewFragment
import com.tencent.calvaza.review.write.fragment.WriteRecommendWebViewFragment
import com.tencent.calvaza.review.write.fragment.WriteReviewFragment
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.WRTabSegmentContainer
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.WRViewPager
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.topbar.TopBar

import java.util.concurrent.Future

import kotlin.jvm.JvmOverloads

import moai.core.utilities.string.StringExtention

import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

/**
 * mDestPage picks the tab the pager opens on, without animation, in initTabAndPager.
 */
class BookDiscussionFragment @JvmOverloads constructor(
    private val mBookId: String,
    private val mDestPage: BookDiscussionPage = BookDiscussionPage.WonderfulReview,
) : CalvaZaFragment(), ReviewWatcher, ReviewAddWatcher {
    /**
     * Written by page views through the listener and by onResume, and read by page views through
     * the listener to keep the comment editor open across a layout size change, as on a return
     * from background.
     */
    private var doNotCloseEditorWhenSizeChange: Boolean = false
    /**
     * True between onPause and the next onResume, so onResume can tell a return from background
     * apart from the first display.
     */
    private var gotoBackground: Boolean = false
    /**
     * Set when the review detail screen returns RESULT_OK, and makes refreshData reload page views
     * from local data instead of calling refreshData on them.
     */
    private var isLocalDataChange: Boolean = false
    var mFriendsReviewListPagerView: FriendsReviewListPagerView? = null
    /**
     * Pending DB load of friends' reviews started by prepareFuture. It is passed to the friends
     * page view when that view is built, and is null if prepareFuture did not start it.
     */
    private var mGetFriendsBookReviewListFuture: Future<List<ReviewWithExtra>>? = null
    private var mGetWonderfulReviewListFuture: Future<List<ReviewWithExtra>>? = null
    var mWonderfulReviewListPagerView: WonderfulReviewListPagerView? = null
    /**
     * Inflated on first access with no parent. onCreateView binds the bindView delegates below
     * against this view, so those delegates must not be read before that.
     */
    private val mBaseView: View by lazy {
        LayoutInflater.from(activity).inflate(R.layout.fragment_book_review_list, null)
    }
    private val mBookDiscussionPager: WRViewPager by bindView(R.id.pager)
    /**
     * Holds one view per page, so a page that destroyItem removes is added back as the same view
     * and keeps its list state.
     */
    private val mPageMap: HashMap<BookDiscussionPage, View> = HashMap()
    private val mTabSegmentContainer: WRTabSegmentContainer by bindView(R.id.tabsContainer)
    private val mTabSegment: QMUITabSegment by bindView(R.id.tabs)
    private val mTopbar: TopBar by bindView(R.id.wr_topbar)
    /**
     * Read from the local DB when the fragment is constructed. It is null when the book is not
     * stored, and then the top bar gets no title or subtitle.
     */
    private val mBook: Book? = WRKotlinService.of(
        BookService::class.java
    ).getBookInfoFromDB(this.mBookId)
    /**
     * The same instance is handed to both page views, so the setters below and initConfig reach
     * them through it. Results are delivered on the Android main thread.
     */
    private val mConfig: ReviewListPagerView.Config = ReviewListPagerView.Config(this.mBookId, AndroidSchedulers.mainThread())
    private var lastReadChapterTitle: String? = null
    /**
     * Int.MIN_VALUE marks "no known last-read chapter" for both uid and index; gotoWriteReview and
     * initTopBar test the index against it.
     */
    private var lastReadChapterUid: Int = Int.MIN_VALUE
    private var lastReadChapterIdx: Int = Int.MIN_VALUE
    private var lastReadPos: Int = 0
    private val mOnPageChangeListener: BookDiscussionPageChangeListener = BookDiscussionPageChangeListener(this)

    /**
     * Page count comes from BookDiscussionPage.SIZE and views come from getPageView; -1 is
     * MATCH_PARENT, so each page fills the pager.
     */
    private val mPagerAdapter: PagerAdapter = object : PagerAdapter() {
        override fun destroyItem(container: ViewGroup, i: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun instantiateItem(container: ViewGroup, i: Int): Any {
            val pageView = this@BookDiscussionFragment.getPageView(BookDiscussionPage.getPage(i))
            container.addView(pageView, ViewGroup.LayoutParams(-1, -1))
            return pageView
        }

        override fun getCount(): Int {
            return BookDiscussionPage.SIZE
        }

        // instantiateItem returns the view itself as the page key, so a reference comparison is
        // enough.
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }
    }


    /**
     * Only the page the pager currently shows is asked to close its editor; a page whose view has
     * not been built yet is skipped.
     */
    fun closeEditMode(forceHide: Boolean) {
        if (getCurrentPage() == BookDiscussionPage.FriendsReview) {
            mFriendsReviewListPagerView?.closeEditMode(forceHide)
        } else if (getCurrentPage() == BookDiscussionPage.WonderfulReview) {
            mWonderfulReviewListPagerView?.closeEditMode(forceHide)
        }
    }

    private fun getCurrentPage(): BookDiscussionPage {
        // A current index outside the enum's range falls back to FriendsReview.
        return BookDiscussionPage.values().getOrNull(mBookDiscussionPager.currentItem)
            ?: BookDiscussionPage.FriendsReview
    }

    /**
     * Returns the cached view for the page or builds it once: WonderfulReview gets the wonderful
     * view, and any other page gets the friends view. Each new view is also stored in its public
     * field for other methods and given a handler that writes its review count into the matching
     * tab's text.
     */
    private fun getPageView(pos: BookDiscussionPage): View {
        var wonderfulReviewListPagerView: View? = this.mPageMap[pos]
        if (wonderfulReviewListPagerView != null) {
            return wonderfulReviewListPagerView
        }
        if (pos == BookDiscussionPage.WonderfulReview) {
            val mWonderfulReviewListPagerView2 = WonderfulReviewListPagerView(context, this@BookDiscussionFragment.mConfig, this@BookDiscussionFragment.mGetWonderfulReviewListFuture)
            mWonderfulReviewListPagerView = mWonderfulReviewListPagerView2
            mWonderfulReviewListPagerView2.position = BookDiscussionPage.WonderfulReview.position
            mWonderfulReviewListPagerView2.reviewPageViewHandler = object :
                ReviewListPagerView.ReviewPageViewHandler {
                override fun updateReviewCount(totalCount: Int) {
                    if (totalCount > 0) {
                        // Tab 0 is the wonderful tab: a count of 12 shows as the label followed by
                        // " · 12", while a count of 0 or less restores the plain label.
                        this@BookDiscussionFragment.mTabSegment.updateTabText(0, java.lang.String.format("%1s · %2s",
                            *arrayOf(
                                this@BookDiscussionFragment.getString(R.string.book_review_tab_wonderful_review),
                                Integer.valueOf(totalCount),
                            )
                        ))
                    } else {
                        this@BookDiscussionFragment.mTabSegment.updateTabText(0, this@BookDiscussionFragment.getString(R.string.book_review_tab_wonderful_review))
                    }
                }
            }
            wonderfulReviewListPagerView = mWonderfulReviewListPagerView2
        } else {
            val mFriendsReviewListPagerView2 = FriendsReviewListPagerView(context, this@BookDiscussionFragment.mConfig, this@BookDiscussionFragment.mGetFriendsBookReviewListFuture)
            this@BookDiscussionFragment.mFriendsReviewListPagerView = mFriendsReviewListPagerView2
            mFriendsReviewListPagerView2.position = BookDiscussionPage.FriendsReview.position
            mFriendsReviewListPagerView2.reviewPageViewHandler = object :
                ReviewListPagerView.ReviewPageViewHandler {
                override fun updateReviewCount(totalCount: Int) {
                    if (totalCount > 0) {
                        // Same rule for tab 1, the friends tab, whose index matches
                        // FriendsReview.position.
                        this@BookDiscussionFragment.mTabSegment.updateTabText(1, java.lang.String.format("%1s · %2s",
                            *arrayOf(
                                this@BookDiscussionFragment.getString(R.string.book_review_tab_friend_review),
                                Integer.valueOf(totalCount),
                            )
                        ))
                    } else {
                        this@BookDiscussionFragment.mTabSegment.updateTabText(1, this@BookDiscussionFragment.getString(R.string.book_review_tab_friend_review))
                    }
                }
            }
            wonderfulReviewListPagerView = mFriendsReviewListPagerView2
        }
        this.mPageMap[pos] = wonderfulReviewListPagerView
        return wonderfulReviewListPagerView
    }

    /**
     * With no known last-read chapter index the recommendation web editor opens. Otherwise the
     * review editor gets the last-read title, index and position, and the chapter uid is looked up
     * again through the chapter service.
     */
    private fun gotoWriteReview() {
        var writeReviewFragment: BaseWriteReviewFragment
        if (this@BookDiscussionFragment.lastReadChapterIdx == Int.MIN_VALUE) {
            writeReviewFragment = WriteRecommendWebViewFragment(this@BookDiscussionFragment.TAG, this@BookDiscussionFragment.mBookId)
        } else {
            val chapters = WRKotlinService.of(
                ChapterService::class.java
            ).getChapter(this@BookDiscussionFragment.mBookId, this@BookDiscussionFragment.lastReadChapterUid)
            writeReviewFragment = WriteReviewFragment(
                this@BookDiscussionFragment.TAG,
                this@BookDiscussionFragment.mBookId,
                "",
                this@BookDiscussionFragment.lastReadChapterTitle ?: "",
                if (chapters == null) {
                    Int.MIN_VALUE
                } else {
                    chapters.chapterUid
                },
                this@BookDiscussionFragment.lastReadChapterIdx,
                this@BookDiscussionFragment.lastReadPos,
            )
        }
        this@BookDiscussionFragment.startFragment(writeReviewFragment)
        this@BookDiscussionFragment.overridePendingTransition(
            R.anim.wr_notice,
            R.anim.wr_notice
        )
    }

    /**
     * Installs the callbacks that page views use to reach this fragment, set on the shared config
     * so every page view holding it can call them.
     */
    private fun initConfig() {
        this.mConfig.reviewListPagerListener = object : ReviewListPagerListener {
            private var mTopbarAlphaBeginOffset: Int = 0
            // Scroll distance over which the tab bar's divider and shadow fade in, starting from
            // mTopbarAlphaBeginOffset, which is 0.
            private var mTopbarAlphaTargetOffset: Int =
                this@BookDiscussionFragment.resources.getDimensionPixelSize(
                    R.dimen.reding_extend_top_bar_height
                )

            override fun goToBookDetailFragment(book: Book) {
                BookEntrance.gotoBookDetailFragment(this@BookDiscussionFragment, book, BookDetailEntranceData(BookDetailFrom.Discuss))
            }

            override fun gotoLectureList(review: Review) {
            }

            // z is stored as shouldCommentsScrollToTop. Request code 101 equals
            // REQUEST_CODE_REVIEW_DETAIL_DATA_CHANGE, so an OK result from the detail screen sets
            // isLocalDataChange in onFragmentResult.
            override fun goToReviewDetailFragment(reviewWithExtra: ReviewWithExtra, z: Boolean) {
                val detailConstructorData = ReviewDetailConstructorData(reviewWithExtra)
                detailConstructorData.shouldCommentsScrollToTop = z
                val reviewRichDetailFragment = ReviewFragmentEntrance.getReviewRichDetailFragment(detailConstructorData)
                this@BookDiscussionFragment.startFragmentForResult(
                    reviewRichDetailFragment,
                    101
                )
            }

            // Opens the place a review points to. An article-type book review with both
            // refMpReviewId and a range goes to the article page with that range highlighted;
            // every other case goes to the reader.
            override fun goToBookChapterListFragment(reviewWithExtra: ReviewWithExtra) {
                val bookDetail = reviewWithExtra.book
                if (BookHelper.isMPArticleBook(bookDetail) && reviewWithExtra.extra != null) {
                    val extra = reviewWithExtra.extra!!
                    // Official-account article reviews with a quoted range open the article itself
                    if (!Strings.isNullOrEmpty(extra.refMpReviewId) && !Strings.isNullOrEmpty(reviewWithExtra.range)) {
                        // The note copies the review and parses its range, which gives the article
                        // page the span to scroll to and highlight.
                        val noteV2 = ReviewNote()
                        noteV2.cloneFrom(reviewWithExtra)
                        noteV2.parseRange()
                        val mpDetailConstructor: MPReviewDetailConstructorData =
                            MPReviewDetailConstructorData(
                                reviewWithExtra.extra!!.refMpReviewId,
                                16
                            )
                        mpDetailConstructor.mpScrollRangeNote = noteV2
                        mpDetailConstructor.highlightScrollRangeNote = true
                        val storyDetailFragment = StoryDetailMpFragment(mpDetailConstructor)
                        this@BookDiscussionFragment.startFragment(storyDetailFragment)
                        return
                    }
                }
                // A chapterUid that is null or not an integer becomes 0, so "abc" opens chapter 0;
                // a null range becomes "0-0".
                this@BookDiscussionFragment.startActivity(
                    ReaderFragmentActivity.createIntentForReadBook(
                        this@BookDiscussionFragment.activity, reviewWithExtra.book.bookId,
                        Optional.fromNullable(Ints.tryParse(reviewWithExtra.chapterUid ?: "")).or(0),
                        if (reviewWithExtra.range == null) "0-0" else reviewWithExtra.range,
                        reviewWithExtra.reviewId, reviewWithExtra.book.type
                    ))
                val activity = this@BookDiscussionFragment.activity
                activity?.overridePendingTransition(R.anim.wr_next_in, R.anim.wr_next_out)
            }

            override fun gotoWriteReview() {
                this@BookDiscussionFragment.gotoWriteReview()
            }

            override fun goToQuoteReview(parentReview: ReviewWithExtra) {
                this@BookDiscussionFragment.startFragment(WriteReviewFragment(
                    this@BookDiscussionFragment.TAG,
                    parentReview,
                ))
            }

            override fun showEmojiPallet() {
                // Horizontal swiping stays off while the emoji pallet shows, and hideEmojiPallet
                // turns it back on.
                this@BookDiscussionFragment.mBookDiscussionPager.swipeable = false
            }

            override fun hideEmojiPallet() {
                this@BookDiscussionFragment.mBookDiscussionPager.swipeable = true
            }

            override fun hideKeyBoard() {
                this@BookDiscussionFragment.hideKeyBoard()
            }

            override fun onListViewScroll(
                view: AbsListView,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalItemCount: Int,
                scrollY: Int,
                isListContentFillScreen: Boolean
            ) {
                // Only a ListView is handled; the adapter position of its first visible child
                // decides how the tab bar's divider and shadow look.
                if (view is ListView) {
                    val firstView = view.getChildAt(0)
                    if (firstView != null) {
                        val headerViews = view.getPositionForView(firstView)
                        // When the first visible row is not row 0 and either the content fills the
                        // screen or that row is not at headerViewsCount, the divider and shadow
                        // are fully opaque at 255. Otherwise their alpha comes from how far the
                        // first row has moved up (-top), between 0 and mTopbarAlphaTargetOffset.
                        if (headerViews != 0 && (isListContentFillScreen || headerViews != view.headerViewsCount)) {
                            this@BookDiscussionFragment.mTabSegmentContainer.setDividerAndShadowAlpha(255)
                        } else {
                            this@BookDiscussionFragment.mTabSegmentContainer.computeAndSetDividerAndShadowAlpha(
                                -firstView.top, this.mTopbarAlphaBeginOffset, this.mTopbarAlphaTargetOffset)
                        }
                    }
                }
            }

            override fun isDoNotCloseEditorWhenSizeChange(): Boolean {
                return this@BookDiscussionFragment.doNotCloseEditorWhenSizeChange
            }

            override fun setDoNotCloseEditorWhenSizeChange(donot: Boolean) {
                this@BookDiscussionFragment.doNotCloseEditorWhenSizeChange = donot
            }

            override fun <T> onBindAdapter(observable: Observable<T>, subscriber: Subscriber<T>) {
                this@BookDiscussionFragment.bindObservable(observable, subscriber)
            }

            override fun runAfterAnimation(runnable: Runnable) {
                this@BookDiscussionFragment.runAfterAnimation(runnable)
            }

            override fun toastSoldOut() {
                this@BookDiscussionFragment.toastSolout()
            }
        }
    }

    /**
     * The adapter and listener are set before setCurrentItem jumps to mDestPage. Tabs are added
     * wonderful first, then friends, which matches positions 0 and 1 and the tab indices used by
     * updateTabText.
     */
    private fun initTabAndPager() {
        this.mBookDiscussionPager.adapter = this.mPagerAdapter
        this.mBookDiscussionPager.addOnPageChangeListener(this.mOnPageChangeListener)
        this.mBookDiscussionPager.setCurrentItem(this.mDestPage.position, false)
        var builder = this.mTabSegment.tabBuilder()
        builder.setText(getString(R.string.book_review_tab_wonderful_review))
        mTabSegment.addTab(builder.build(context))
        builder = mTabSegment.tabBuilder()
        builder.setText(getString(R.string.book_review_tab_friend_review))
        mTabSegment.addTab(builder.build(context))
        this.mTabSegment.setupWithViewPager(this.mBookDiscussionPager, false)
    }

    /**
     * The subtitle shows the last-read chapter: its title for EPUB books, or otherwise a string
     * built from the chapter index when one is known. A null or empty value leaves the subtitle
     * unset.
     */
    private fun initTopBar() {
        if (this.mBook != null) {
            this.mTopbar.setTitle(this.mBook.title)
            var s: String? = null
            if (BookHelper.isEPUB(this.mBook)) {
                s = this.lastReadChapterTitle
            } else if (this.lastReadChapterIdx != Int.MIN_VALUE) {
                s = String.format(this.resources.getString(2131690749), this.lastReadChapterIdx)
            }
            if (Strings.isNullOrEmpty(s)) {
                s = null
            }
            if (s != null) {
                this.mTopbar.setSubTitle(String.format(this.resources.getString(R.string.review_reading_current), s))
            }
        }
        // Back closes this fragment and also hides the keyboard.
        this.mTopbar.addLeftBackImageButton().setOnClickListener {
            popBackStack()
            hideKeyBoard()
        }
    }

    /**
     * True when either page view exists and shows its comment editor; a page view that has not
     * been built counts as not showing.
     */
    private fun isShowCommentEditor(): Boolean {
        var z = false
        val isShow1 = this.mWonderfulReviewListPagerView?.isShowCommentEditor() == true
        val isShow2 = this.mFriendsReviewListPagerView?.isShowCommentEditor() == true
        if (isShow1 || isShow2) {
            z = true
        }
        return z
    }

    private fun toastSolout() {
        Toasts.s(R.string.book_is_sold_out_popup)
    }


    // com.tencent.calvaza.commonwatcher.ReviewAddWatcher
    override fun localReviewAdd(review: Review, str: String?) {
        // Only reviews written from this fragment, tagged with TAG, are handled. They switch the
        // pager to the friends tab after 50 ms, and a review that has a reviewId also reloads the
        // friends list locally and scrolls it to the top. In both cases RESULT_OK is set for the
        // caller.
        if (TAG == str) {
            if (Strings.isNullOrEmpty(review.reviewId)) {
                runOnMainThread({ mBookDiscussionPager.setCurrentItem(BookDiscussionPage.FriendsReview.position, false) }, 50L)
            } else {
                runOnMainThread({ mBookDiscussionPager.setCurrentItem(BookDiscussionPage.FriendsReview.position, false)
                    mFriendsReviewListPagerView?.refreshLocalData()
                    mFriendsReviewListPagerView?.scrollListViewToTop(false)
                }, 50L)
            }
            setFragmentResult(Activity.RESULT_OK, BaseFragment.EMPTY_RESULT)
        }
    }


    override fun onBackPressed() {
        // The editor state is read before closeEditMode changes it. When an editor was open, back
        // only closes it and the fragment stays.
        val showing = isShowCommentEditor()
        closeEditMode(false)
        if (!showing) {
            super.onBackPressed()
        }
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Tabs are redrawn after the configuration changes.
        this.mTabSegment.invalidate()
    }


    override fun onCreateView(): View {
        // Binding must come first, because the init methods read views through the bindView
        // delegates. initConfig runs last and sets the listener on the shared config.
        WRKotlinKnife.bind(this, this.mBaseView)
        this.mBaseView.setLayoutParams(ViewGroup.LayoutParams(-1, -1))
        initTopBar()
        initTabAndPager()
        initConfig()
        return this.mBaseView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the views bound in onCreateView.
        WRKotlinKnife.unBind(this)
    }


    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: HashMap<String, Any>?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Only an OK result for the review detail request marks local data as changed.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_REVIEW_DETAIL_DATA_CHANGE) {
            this.isLocalDataChange = true
        }
    }


    override fun onPause() {
        this.gotoBackground = true
        super.onPause()
    }


    override fun onResume() {
        // When the fragment comes back from background with an editor open, page views are told
        // not to close it on the next size change.
        if (this.gotoBackground && isShowCommentEditor()) {
            this.doNotCloseEditorWhenSizeChange = true
        }
        this.gotoBackground = false
        super.onResume()
    }

    /**
     * Starts the friends list DB read on the background scheduler only when no scroll target is
     * set: the sort factor is at or below Int.MIN_VALUE and the uid is at or below -1. handlePush
     * calls this before startFragment, so the future exists before getPageView builds the friends
     * page.
     */
    fun prepareFuture() {
        if (this.mConfig.scrollToTheSortFactor <= Int.MIN_VALUE.toLong() && this.mConfig.scrollToUid <= -1) {
            this.mGetFriendsBookReviewListFuture = (ServiceHolder.bookReviewListService.invoke() as BookReviewListServiceInterface).getFriendsDiscussReviewListFromDB(this.mBookId).subscribeOn(WRSchedulers.background()).toBlocking().toFuture()
        }
    }

    /**
     * Each existing page view reloads from local data after a change on the detail screen and
     * otherwise refreshes normally. The book's has-new-reviews flag is then cleared in the DB.
     */
    override fun refreshData(): Int {
        if (this.isLocalDataChange) {
            this.mFriendsReviewListPagerView?.refreshLocalData()
        } else {
            this.mFriendsReviewListPagerView?.refreshData()
        }
        if (this.isLocalDataChange) {
            this.mWonderfulReviewListPagerView?.refreshLocalData()
        } else {
            this.mWonderfulReviewListPagerView?.refreshData()
        }
        WRKotlinService.of(BookService::class.java).updateBookHasNewReviews(Book.generateId(this.mBookId), false)
        return 0
    }

    /**
     * Only the chapter uid is copied into the shared config; the title, index and position feed
     * initTopBar and gotoWriteReview.
     */
    fun setLastReadInfo(lastReadChapterTitle: String?, lastReadChapterUid: Int, lastReadChapterIdx: Int, lastReadPos: Int) {
        this.lastReadChapterTitle = lastReadChapterTitle
        this.lastReadChapterUid = lastReadChapterUid
        this.lastReadChapterIdx = lastReadChapterIdx
        this.lastReadPos = lastReadPos
        this.mConfig.lastReadChapterUid = lastReadChapterUid
    }

    /**
     * Stored in the config; a value above Int.MIN_VALUE makes prepareFuture skip the preload.
     */
    fun setScrollToTheNearlyPosition(scrollToPos: Long) {
        this.mConfig.scrollToTheSortFactor = scrollToPos
    }

    /**
     * Stored in the shared config for the page views to read.
     */
    fun setScrollToTheReview(scrollToReview: String) {
        this.mConfig.scrollToTheReview = scrollToReview
    }

    /**
     * Stored in the config; a uid above -1 also makes prepareFuture skip the preload.
     */
    fun setScrollToUid(uid: Int) {
        this.mConfig.scrollToUid = uid
    }

    override fun showKeyBoard() {
        (WRApplicationContext.sharedInstance().getSystemService("input_method") as InputMethodManager).toggleSoftInput(0, 2)
    }

    /**
     * Subscription is delegated to each page view that exists, and unsubscribed clears their
     * events the same way.
     */
    override fun subscribe(subscriber: CompositeSubscription) {
        this.mFriendsReviewListPagerView?.doSubscribe()
        this.mWonderfulReviewListPagerView?.doSubscribe()
    }

    override fun unsubscribed() {
        this.mFriendsReviewListPagerView?.clearEvent()
        this.mWonderfulReviewListPagerView?.clearEvent()
    }

    // com.tencent.calvaza.commonwatcher.ReviewWatcher
    override fun updateReview(updateBookIdSet: Set<String>, reviewIdList: List<String>, hasReviewSynced: Boolean) {
        // An empty set triggers no update. Otherwise both existing page views get the book ids as
        // a list.
        if (!updateBookIdSet.isEmpty()) {
            val bookIdList: List<String> = ArrayList(updateBookIdSet)
            this.mWonderfulReviewListPagerView?.handleReviewListUpdate(bookIdList)
            this.mFriendsReviewListPagerView?.handleReviewListUpdate(bookIdList)
        }
    }

    override fun networkReviewAdd(oldReviewId: String, review: Review, str: String?) {
    }

    override fun networkReviewAddFailed(oldReviewId: String, str: String?) {
    }

    /**
     * Positions serve as both pager and tab indices, and SIZE is the adapter's page count.
     */
    enum class BookDiscussionPage(val position: Int) {
        WonderfulReview(0),
        FriendsReview(1);

        companion object {
            const val SIZE = 2

            fun getPage(pos: Int): BookDiscussionPage {
                // Any index other than 0 maps to FriendsReview, including out-of-range ones.
                return if (pos == WonderfulReview.position) WonderfulReview else FriendsReview
            }
        }
    }

    companion object {
        private const val TAG = "BookDiscussionFragment"
        private const val REQUEST_CODE_REVIEW_DETAIL_DATA_CHANGE = 101
        const val GET_REVIEW_LIST_COUNT_AT_ONCE = 20

        /**
         * Does nothing when the caller is already a BookDiscussionFragment for the same book. A
         * newly pushed fragment starts its friends preload before it is started.
         */
        private fun handlePush(fragment: CalvaZaFragment, bookId: String, page: BookDiscussionPage, enterType: TransitionType) {
            var bookDiscussionFragment: BookDiscussionFragment
            if (fragment !is BookDiscussionFragment || !StringExtention.equals(fragment.mBookId, bookId)) {
                val activity = fragment.activity
                // Inside a CalvaZaFragmentActivity the fragment is pushed onto the same stack.
                // Anywhere else a new activity is started.
                if (activity is CalvaZaFragmentActivity) {
                    bookDiscussionFragment = BookDiscussionFragment(bookId, page)
                    bookDiscussionFragment.prepareFuture()
                    fragment.startFragment(bookDiscussionFragment)
                    return
                }
                fragment.startActivity(CalvaZaFragmentActivity.createIntentForBookDiscussion(
                    activity, bookId, page))
            }
        }

        /**
         * A null bookId opens nothing. Without a fragment, the discussion opens in a new activity
         * started from context; with a fragment, handlePush decides how to open it.
         */
        fun handleSchemeJump(context: Context, fragment: CalvaZaFragment?, bookId: String?, pageIdx: Int?, enterType: TransitionType, from: String?) {
            val page: BookDiscussionPage
            if (bookId == null) {
                return
            }
            // The scheme's page index 1 opens the wonderful reviews tab, anything else the friends tab
            if (pageIdx != null && pageIdx == 1) {
                page = BookDiscussionPage.WonderfulReview
            } else {
                page = BookDiscussionPage.FriendsReview
            }
            if (fragment == null) {
                context.startActivity(CalvaZaFragmentActivity.createIntentForBookDiscussion(
                    context, bookId, page))
            } else {
                handlePush(fragment, bookId, page, enterType)
            }
        }
    }
}
