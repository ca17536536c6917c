/*
 * Builds the book detail screen for light-read content: a top bar with buttons, a header view that
 * shows the book, a RecyclerView of reviews, a bottom toolbar of action buttons, a pull-up refresh
 * layout and an empty view. The owner attaches a BookDetailCallback through setCallback and then
 * drives the screen with showLoading, renderNormal, renderSoldOut, renderErrorView and
 * renderBookLightView. Each user action is forwarded to mCallback, which is read when the event
 * fires. The render methods store the book in mBook, and the later refresh methods depend on it.
 * Each visibility change to a bottom button is followed by checkBottomToolBar, which recomputes
 * the bar and the space reserved for it.
 */
package com.tencent.calvaza.book.detail.view

import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.core.content.a
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DefaultItemAnimator
import com.google.common.collect.ai
import com.qmuiteam.qmui.c.f
import com.qmuiteam.qmui.c.g
import com.qmuiteam.qmui.c.o
import com.qmuiteam.qmui.c.r
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout
import com.tencent.calvaza.account.model.AccountManager
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.detail.fragment.BookDetailLightReadFragment
import com.tencent.calvaza.book.model.BookLightReadList
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.BookReview
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.pay.fragment.MemberShipPresenter
import com.tencent.calvaza.readingstat.ReadingListeningCounts
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.readingstatservice.model.BookRelated
import com.tencent.calvaza.review.view.TopBaSuperScriptButtonHolder
import com.tencent.calvaza.ui.EmptyView
import com.tencent.calvaza.ui.GuestOnClickWrapper
import com.tencent.calvaza.ui.MatchParentLinearLayoutManager
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.ui.topbar.TopBarShadowHelper
import com.tencent.calvaza.ui.topbar.WRImageButton
import com.tencent.calvaza.ui.WRTextView
import com.tencent.calvaza.ui.kotlin.EmptyPresenter
import com.tencent.calvaza.util.WRSchedulers
import com.tencent.calvaza.util.imgloader.ImageFetcher
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.watcher.UserBlackedWatcher
import moai.core.watcher.Watchers
import org.jetbrains.anko.cd
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

class BookDetailLightReadView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), EmptyPresenter, UserBlackedWatcher {
    /**
     * Last book passed to a render method; refreshShelfButtonState and refreshBookPaidState return
     * early while it is null, and renderListenButton treats null as "no listen button".
     */
    private var mBook: Book? = null
    private var mHasScrollToPosition: Boolean = false
    /**
     * Set to true by renderNormal for outer books; when the book leaves the shelf,
     * refreshShelfButtonState keeps the add-shelf button hidden while this is true.
     */
    private var mIsBookOuter: Boolean = false
    internal var mCallback: BookDetailCallback? = null
    /**
     * Gates the lecture button's click wiring in initTopbar and the call to renderLectureInfo in
     * renderNormal.
     */
    private var mNeedShowListenCount: Boolean = false
    /**
     * Looks the view up on every access, so this and the other findViewById getters work only
     * after init has inflated the layout.
     */
    private val mTopbar: TopBar
        get() = findViewById(R.id.topbar)

    /**
     * The lazy top-bar buttons are created, and added to the bar, the first time they are read;
     * initTopbar reads back, then share and the reading-today holder (through initWrapEvent), then
     * article.
     */
    private val mBackButton by lazy {
        mTopbar.addLeftBackImageButton()
    }
    private val mShareButton: WRImageButton by lazy {
        mTopbar.addRightImageButton(R.drawable.icon_topbar_share, R.id.topbar_share_button)
    }
    private val mTopBarReadingTodayButtonHolder: TopBaSuperScriptButtonHolder by lazy {
        TopBaSuperScriptButtonHolder.getReadingTodayButtonAndSuperScriptHolder(context, mTopbar)
    }
    private val mReviewButton: ImageButton by lazy {
        mTopBarReadingTodayButtonHolder.button
    }
    private val mTopBarArticleButton by lazy {
        mTopbar.addRightImageButton(R.drawable.icon_topbar_article, R.id.topbar_bookdetail_article)
    }
    internal val mTopBarLectureButtonHolder: TopBaSuperScriptButtonHolder by lazy {
        TopBaSuperScriptButtonHolder.getLectureButtonAndSuperScriptHolder(context, mTopbar)
    }
    internal val mTopBarLectureButton: ImageButton by lazy {
        mTopBarLectureButtonHolder.button
    }

    private val mBottomToolBar: ViewGroup
        get() = findViewById(R.id.bottom_bar)

    private val mListenButton: WRTextView
        get() = findViewById(R.id.book_information_operation_listen)

    private val mReadButton: WRTextView
        get() = findViewById(R.id.book_information_operation_read)

    private val mAddShelfButton: WRTextView
        get() = findViewById(R.id.book_information_operation_addShelf)

    private val mFreeSendButton: WRTextView
        get() = findViewById(R.id.book_information_operation_promote)

    private val mEmptyView: EmptyView
        get() = findViewById(R.id.empty_view)


    /**
     * Created eagerly because the adapter takes it as its header view, and isScrollFarEnough
     * compares the list's first child to it by identity.
     */
    internal val mBookInfoView = BookDetailHeaderView(context)

    private val mMainContainer: FrameLayout
        get() = findViewById(R.id.main_container)

    internal val mReviewListView: RecyclerView
        get() = findViewById(R.id.review_list)

    internal val layoutManager: MatchParentLinearLayoutManager by lazy {
        MatchParentLinearLayoutManager(context)
    }

    /**
     * First built by initAdapter during init; the listener it gets reads mCallback at event time,
     * so a callback set later still receives adapter events.
     */
    val mAdapter: BookDetailAdapter by lazy {
        BookDetailAdapter(context, mBookInfoView, initAdapterListener())
    }

    private val mImageFetcher: ImageFetcher = ImageFetcher(context)

    internal val mPullRefreshView: BookLightReadPullUpRefreshLayout
        get() = findViewById(R.id.book_light_pull_refresh)

    val isEmptyViewShowing: Boolean
        get() = mEmptyView.visibility == View.VISIBLE

    /**
     * Distance in pixels the header's top must move above the list's top before the title animates
     * in; assigned in init from a dimension resource.
     */
    private val mTitleBeginAlphaTop: Int


    interface BookDetailCallback : BookDetailHeaderView.ActionListener {
        fun reFetchDatas()
        fun loadMore(position: Int)
        fun onBackButtonClick()
        /**
         * Called when initWrapEvent binds the button, not on each click; the returned function is
         * what runs on click. onReviewButtonClick works the same way.
         */
        fun onShareButtonClick(): () -> Unit
        fun onReviewButtonClick(): () -> Unit
        fun onTopBarLectureButtonClick()
        fun onReadButtonClick()
        fun onAddShelfButtonClick()
        fun onFreeSendButtonClick()
        fun onListenButtonClick()
        fun onBookReviewClick(bookReview: BookReview)
        fun gotoReviewDetail(detailPop: Boolean, review: Review, gotoNote: Boolean, ancbookId: String?)
        fun gotoProfile(user: User)
        fun gotoProfile(userId: Int)
        fun gotoTopic(topic: String)
        fun gotoLecture(review: Review)
        fun gotoBookDetail(book: Book)
        fun onClickShareBtn(review: Review, position: Int)
        fun onClickPraiseBtn(review: Review, position: Int)
        fun onClickCommentBtn(review: Review, position: Int)
        fun onPullUp()
    }

    /**
     * Inflation must come first, because every findViewById-backed property reads from the
     * inflated layout.
     */
    init {
        LayoutInflater.from(getContext()).inflate(R.layout.book_lightread_layout, this)

        mPullRefreshView.setOnPullListener(object : QMUIPullRefreshLayout.c {
            override fun onMoveTarget(offset: Int) {
            }

            override fun onMoveRefreshView(offset: Int) {
            }

            // Tells the callback about the pull, then ends the refresh animation 450 ms later
            // whatever the callback does.
            override fun onRefresh() {
                mCallback?.onPullUp()
                mPullRefreshView.postDelayed({ mPullRefreshView.finishRefresh() }, 450)
            }
        })

        mTitleBeginAlphaTop = getResources().getDimensionPixelOffset(R.dimen.article_topbar_start_animate_offset)
        setBackgroundResource(R.color.app_bg)
        initTopbar()
        initBottomView()
        initAdapter()
        // Re-evaluates the title state on every scroll step.
        mReviewListView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                checkScrollOffset()
            }
        })
    }

    /**
     * Always exposes the empty view from the inflated layout to EmptyPresenter.
     */
    override var emptyView: EmptyView?
        get() = mEmptyView
        set(value) {
        }

    /**
     * Re-enables the share and review buttons disabled by showLoading and renderErrorView, and
     * recomputes the bottom bar that those methods hid.
     */
    override fun hideEmptyView() {
        super.hideEmptyView()
        mShareButton.isEnabled = true
        mReviewButton.isEnabled = true
        checkBottomToolBar()
    }

    override fun reload() {
        mCallback?.reFetchDatas()
    }

    override var resourcesFetcher: Resources
        get() = getResources()
        set(value) {
        }

    /**
     * True only while the empty view is both shown and in its loading state.
     */
    override fun isLoading(): Boolean {
        return mEmptyView.isShowing && mEmptyView.isLoading
    }

    enum class LoadMoreStatus {

        Complete,

        Error
    }

    /**
     * Also called at the end of renderNormal and renderSoldOut, so the title matches the list
     * position right after rendering.
     */
    internal fun checkScrollOffset() {
        val scrollFarEnough = isScrollFarEnough()
        mTopbar.animateTitleView(scrollFarEnough)
    }

    /**
     * With no children returns false. If the first child is not the header, the header has
     * scrolled away, so returns true. Otherwise, with an offset of 100, a header top of -150 gives
     * 150 > 100 (true); a top of -100 gives false, because the comparison is strict.
     */
    private fun isScrollFarEnough(): Boolean {
        val child = mReviewListView.getChildAt(0)
        if (child != null) {
            if (child === mBookInfoView) {
                return -child.getTop() > mTitleBeginAlphaTop
            } else {
                return true
            }
        }
        return false
    }

    /**
     * The bar is shown if at least one child is visible. The main container is passed the
     * toolbar_height_higher dimension in that case and 0 otherwise; for example, with all four
     * buttons GONE the bar is GONE and 0 is passed.
     */
    private fun checkBottomToolBar() {
        val childCount = mBottomToolBar.childCount
        var shouldShowBottomBar = false
        for (i in 0..childCount - 1) {
            val childAt = mBottomToolBar.getChildAt(i)
            if (childAt.visibility == View.VISIBLE) {
                shouldShowBottomBar = true
            }
        }
        mBottomToolBar.visibility = if (shouldShowBottomBar) View.VISIBLE else View.GONE
        r.x(mMainContainer, if (shouldShowBottomBar) cd.F(context, R.dimen.toolbar_height_higher) else 0)
    }

    private fun initAdapter() {
        // Registered before setAdapter. onChanged fires only for whole-data notifications such as
        // notifyDataSetChanged, not for item-range notifications.
        mAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                // More than one item uses config_color_background for the list; one item or none
                // falls back to app_bg. The pull layout gets the same color.
                val isValidateData = mAdapter.itemCount > 1
                mReviewListView.setBackgroundColor(a.o(context, if (isValidateData) R.color.config_color_background else R.color.app_bg))
                mPullRefreshView.setBackgroundColor(a.o(context, if (!isValidateData) R.color.app_bg else R.color.config_color_background))
            }
        })

        mReviewListView.setLayoutManager(layoutManager)
        mReviewListView.itemAnimator = object : DefaultItemAnimator() {
            override fun animateChange(oldHolder: RecyclerView.ViewHolder, newHolder: RecyclerView.ViewHolder, preInfo: RecyclerView.ItemAnimator.ItemHolderInfo, postInfo: RecyclerView.ItemAnimator.ItemHolderInfo): Boolean {
                // The header is changed in place without animation
                if (oldHolder.itemViewType == BookDetailAdapter.TYPE_HEADER && newHolder.itemViewType == BookDetailAdapter.TYPE_HEADER) {
                    // Returning false means no animation is pending, but every holder must still
                    // be reported finished. When old and new are the same holder it is reported
                    // once.
                    if (oldHolder === newHolder) {
                        dispatchChangeFinished(oldHolder, true)
                    } else {
                        dispatchChangeFinished(oldHolder, true)
                        dispatchChangeFinished(newHolder, false)
                    }
                    return false
                }
                return super.animateChange(oldHolder, newHolder, preInfo, postInfo)
            }
        }
        // One decoration instance computes the gaps for every row.
        mReviewListView.addItemDecoration(ItemDecoration())
        mReviewListView.setAdapter(mAdapter)
    }

    /**
     * Each method forwards to whatever callback is set at the time of the event; gotoReviewDetail
     * always passes false as detailPop.
     */
    internal fun initAdapterListener(): BookDetailAdapter.Listener {
        return object : BookDetailAdapter.Listener {
            override fun loadMore(position: Int) {
                mCallback?.loadMore(position)
            }

            override fun onClickBook(bookReview: BookReview) {
                mCallback?.onBookReviewClick(bookReview)
            }

            override fun gotoReviewDetail(review: Review, jumpNote: Boolean, anchorBookId: String?) {
                mCallback?.gotoReviewDetail(false, review, jumpNote, anchorBookId)
            }

            override fun gotoProfile(user: User) {
                mCallback?.gotoProfile(user)
            }

            override fun gotoProfile(userId: Int) {
                mCallback?.gotoProfile(userId)
            }

            override fun gotoTopic(topic: String) {
                mCallback?.gotoTopic(topic)
            }

            override fun gotoLecture(review: Review) {
                mCallback?.gotoLecture(review)
            }

            override fun onClickShareBtn(review: Review, position: Int) {
                mCallback?.onClickShareBtn(review, position)
            }

            override fun onClickPraiseBtn(review: Review, position: Int) {
                mCallback?.onClickPraiseBtn(review, position)
            }

            override fun onClickCommentBtn(review: Review, position: Int) {
                mCallback?.onClickCommentBtn(review, position)
            }
        }
    }

    // Gap above section headers and between consecutive recommended reviews, plus one below the last item
    class ItemDecoration : RecyclerView.ItemDecoration() {
        /**
         * Example: a recommended review at position 5 whose position 4 is also a recommended
         * review gets a top gap; if position 4 is a section header, the review gets none and the
         * header carries the gap. The last item also gets a bottom gap. When the list has no
         * adapter, it returns without setting outRect.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val context = view.getContext()
            val gapsize = context.getResources().getDimensionPixelSize(R.dimen.listview_gap)
            val adapter = parent.getAdapter() ?: return

            val viewHolder = parent.getChildViewHolder(view)
            var gap = 0
            val type = viewHolder.getItemViewType()
            val itemCount = adapter.getItemCount()
            when (type) {
                BookDetailAdapter.ITEM_TYPE_SECTION_HEADER -> gap = gapsize
                BookDetailAdapter.ITEM_TYPE_REVIEW_RECOMMEND -> {
                    // While a row is being removed, getAdapterPosition returns NO_POSITION (-1),
                    // so pos is -2, prevType stays -1 and no gap is added.
                    val pos = viewHolder.getAdapterPosition() - 1
                    var prevType = -1
                    if (pos >= 0) {
                        prevType = adapter.getItemViewType(pos)
                    }
                    if (prevType == type) {
                        gap = gapsize
                    }
                }
            }
            var bottomGap = 0
            if (viewHolder.getAdapterPosition() == itemCount - 1) {
                bottomGap = gapsize
            }
            outRect.set(0, gap, 0, bottomGap)
        }
    }

    /**
     * Called once from init, when mCallback is still null; handlers that read mCallback at click
     * time pick up a later callback.
     */
    private fun initTopbar() {
        mTopbar.setTitleGravity(Gravity.LEFT)
        mBackButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mCallback?.onBackButtonClick()
            }
        })
        // Binds share and review with no callback yet; setCallback binds them again.
        initWrapEvent()

        // Hidden until renderTopBarReadingTodayCount or renderBookFromOuterToNormal shows it.
        mTopBarReadingTodayButtonHolder.setShow(false)

        mTopbar.setOnClickListener {
            // Jump close to the top first so the smooth scroll stays short
            if (layoutManager.findFirstVisibleItemPosition() > 1) {
                mReviewListView.scrollToPosition(1)
            }
            // Posting lets the jump to position 1 be laid out before the smooth scroll to 0
            // starts.
            mReviewListView.post { mReviewListView.smoothScrollToPosition(0) }
        }

        // The bar's divider and shadow follow the scroll; its background alpha is left alone.
        TopBarShadowHelper.init(mTopbar, mReviewListView, false)
        // Hidden until renderNormal finds an article book written by the logged-in account.
        mTopBarArticleButton.visibility = View.GONE
        if (mNeedShowListenCount) {
            mTopBarLectureButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    mCallback?.onTopBarLectureButtonClick()
                }
            })
            mTopBarLectureButton.visibility = View.GONE
        }
        // No title until a render method sets the book's title.
        mTopbar.title = null
        mTopbar.handleTitleContainerVisibilityIfNeeded()
    }

    /**
     * Each bottom button forwards its click to the callback that is current when it is clicked.
     */
    private fun initBottomView() {
        mListenButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mCallback?.onListenButtonClick()
            }
        })
        mReadButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mCallback?.onReadButtonClick()
            }
        })
        mAddShelfButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mCallback?.onAddShelfButtonClick()
            }
        })
        mFreeSendButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mCallback?.onFreeSendButtonClick()
            }
        })
    }

    /**
     * Share and review must be bound again because their handlers are taken from the callback at
     * bind time. The callback also becomes the header's action listener.
     */
    fun setCallback(callback: BookDetailCallback) {
        mCallback = callback
        initWrapEvent()
        mBookInfoView.actionListener = callback
    }

    /**
     * Calls onShareButtonClick and onReviewButtonClick now and binds their results; before a
     * callback exists, null is passed to the wrapper.
     */
    fun initWrapEvent() {
        mShareButton.setOnClickListener(GuestOnClickWrapper.wrapUnit(mCallback?.onShareButtonClick()))
        mReviewButton.setOnClickListener(GuestOnClickWrapper.wrapUnit(mCallback?.onReviewButtonClick()))
    }

    /**
     * The bottom bar is hidden directly rather than through checkBottomToolBar; hideEmptyView
     * later recomputes it.
     */
    fun showLoading(book: Book) {
        showLoading()
        mShareButton.isEnabled = false
        mReviewButton.isEnabled = false
        mTopBarArticleButton.visibility = View.GONE
        mBottomToolBar.visibility = View.GONE
    }

    fun renderErrorView(book: Book) {
        mBook = book
        // A drag rate of 0 turns off pull-up on this screen; renderNormal and
        // renderBookFromOuterToNormal restore 0.45.
        mPullRefreshView.setDragRate(0f)
        // A sold-out book with valid info still gets its header rendered instead of the error
        // view.
        if (BookDetailLightReadFragment.isBookInfoValidate(mBook)
                && BookHelper.isSoldOut(book)) {
            mEmptyView.hide()
            mBookInfoView.render(book, null, mImageFetcher, null)
        } else {
            showErrorView()
        }

        mShareButton.isEnabled = false
        mReviewButton.isEnabled = false
        mTopBarArticleButton.visibility = View.GONE
        mBottomToolBar.visibility = View.GONE
    }

    /**
     * Never sets the drag rate above 0, so pull-up stays off for sold-out books.
     */
    fun renderSoldOut(book: Book, bookExtra: BookExtra) {
        mListenButton.visibility = if (book.showLectureButton) View.VISIBLE else View.GONE
        mBook = book
        mPullRefreshView.setDragRate(0f)
        mTopbar.setTitle(book.getTitle())
        if (isEmptyViewShowing) {
            hideEmptyView()
        }
        // && binds tighter than ||. Example: paid false, isChapterPaid true and not permanently
        // sold out leaves read visible. In the hiding branch add-shelf is hidden too; otherwise
        // add-shelf keeps its current visibility.
        if (!book.paid && !book.isChapterPaid || BookHelper.isPermanentSoldOut(book)) {
            mReadButton.visibility = View.GONE
            mAddShelfButton.visibility = View.GONE
        } else {
            mReadButton.visibility = View.VISIBLE
        }

        mTopBarReadingTodayButtonHolder.setShow(false)
        mTopBarArticleButton.visibility = View.GONE

        checkBottomToolBar()
        checkScrollOffset()
    }

    /**
     * Steps run in order, and renderBookOuterView, which comes after the drag rate and header,
     * hides read and add-shelf and sets the drag rate back to 0 for outer books.
     */
    fun renderNormal(book: Book, bookExtra: BookExtra) {
        mBook = book
        mPullRefreshView.setDragRate(0.45f)
        mTopbar.setTitle(book.getTitle())
        if (isEmptyViewShowing) {
            hideEmptyView()
        }
        // The article button shows only when the logged-in account's vid equals the book's author
        // vid.
        if (BookHelper.isArticleBook(book) && AccountManager.getInstance().isLoginVid(book.authorvid.toString())) {
            mTopBarArticleButton.visibility = View.VISIBLE
        }
        if (BookHelper.isArticleBookShareLimited(book)) {
            mShareButton.visibility = View.GONE
        } else {
            mShareButton.visibility = View.VISIBLE
        }
        if (mNeedShowListenCount) {
            renderLectureInfo(book)
        }
        renderHeaderView(book, bookExtra, null)
        renderListenButton()
        // The read label changes only for unpaid books eligible for free reading; other books keep
        // the label already set.
        if (MemberShipPresenter.canBookFreeReading(book) && !BookHelper.isPaid(book)) {
            mReadButton.text = getContext().getString(R.string.book_information_btn_free_read)
        }
        if (BookHelper.isOuterBook(book, bookExtra)) {
            mIsBookOuter = true
            renderBookOuterView(bookExtra)
        }
        // Each render of a free-gift book shows the button and sends one report.
        if (BookHelper.isFreeGift(book)) {
            mFreeSendButton.visibility = View.VISIBLE
            OsslogCollect.logReport(OsslogDefine.FreeGift.BOOK_DETAIL_ENTRANCE_SHOW)
        }
        checkBottomToolBar()
        checkScrollOffset()
    }

    /**
     * Uses the cached today count when present. Otherwise it refreshes the count in the background
     * and updates the button on the main thread. On error, the stream is replaced by an empty one,
     * so the button is not touched.
     */
    fun renderLectureInfo(book: Book) {

        if (book.hasLecture) {
            val count = ReadingListeningCounts.todayListeningCount(book.bookId)
            if (count.isPresent) {
                mTopBarLectureButton.visibility = View.VISIBLE
                mTopBarLectureButtonHolder.showSuperScriptCount(count.get())
            } else {
                ReadingListeningCounts.updateTodayListening(ai.g(book.bookId))
                        .onErrorResumeNext(Observable.empty<Boolean>())
                        .subscribeOn(WRSchedulers.background())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Action1<Boolean> {
                            override fun call(aBoolean: Boolean?) {
                                mTopBarLectureButton.visibility = View.VISIBLE
                                val count = ReadingListeningCounts.todayListeningCount(book.bookId)
                                // After the refresh the cache may still lack this book, so the
                                // badge falls back to 0.
                                mTopBarLectureButtonHolder.showSuperScriptCount(if (count.isPresent) count.get() else 0)
                            }
                        })
            }
        } else {
            mTopBarLectureButton.visibility = View.GONE
            mTopBarLectureButtonHolder.showSuperScriptCount(0)
        }
    }

    fun renderHeaderView(book: Book, extras: BookExtra?, related: BookRelated?) {
        mBookInfoView.render(book, extras, mImageFetcher, related)
    }

    /**
     * Hides the empty view first so the list is visible once the adapter gets its data.
     */
    fun renderBookLightView(bookLightReadList: BookLightReadList) {
        hideEmptyView()
        mAdapter.setData(bookLightReadList)
    }

    fun notifyReviewChanged() {
        // Triggers the adapter observer, which also recolors the list and pull layout backgrounds.
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Does nothing before a book is rendered. "Added" always shows the button with the followed
     * icon. "Not added" clears the icon but shows the button only for books that are neither sold
     * out nor outer; otherwise its visibility is unchanged.
     */
    fun refreshShelfButtonState(isAdd: Boolean) {
        val book = mBook ?: return
        if (isAdd) {
            mAddShelfButton.visibility = View.VISIBLE
            val addedDrawable = g.v(getContext(), R.drawable.icon_follow_followed)
            mAddShelfButton.setText(o.a(true, f.dp2px(getContext(), 5), getResources().getString(R.string.added_shelf), addedDrawable))
        } else {
            if (!BookHelper.isSoldOut(book) && !mIsBookOuter) {
                mAddShelfButton.visibility = View.VISIBLE
            }
            mAddShelfButton.setCompoundDrawables(null, null, null, null)
            mAddShelfButton.setText(getResources().getString(R.string.add_to_shelf))
        }
        checkBottomToolBar()
    }

    /**
     * A null mBook counts as no listen button.
     */
    fun renderListenButton() {
        mListenButton.visibility = if (mBook?.showLectureButton ?: false) View.VISIBLE else View.GONE
        checkBottomToolBar()
    }

    /**
     * Refreshes the header's buy state, relabels the read button, then marks the book as on the
     * shelf, which also recomputes the bottom bar.
     */
    fun onBuyBookSuccess() {
        refreshBookPaidState()
        mReadButton.setText(getResources().getString(R.string.book_information_btn_read_with_space))
        refreshShelfButtonState(true)
    }

    /**
     * No-op until a render method has stored the book.
     */
    fun refreshBookPaidState() {
        val book = mBook ?: return
        mBookInfoView.renderBuyView(book)
    }

    private fun renderBookOuterView(bookExtra: BookExtra) {
        mPullRefreshView.setDragRate(0f)
        mReadButton.visibility = View.GONE
        mAddShelfButton.visibility = View.GONE
        // A subscribed outer book shows the subscribed state in the header.
        if (BookHelper.hasSubscribed(bookExtra)) {
            onBookSubscribed(bookExtra.seq)
        }
        checkBottomToolBar()
        mShareButton.visibility = View.VISIBLE
        mTopBarArticleButton.visibility = View.GONE
        mTopBarReadingTodayButtonHolder.setShow(false)
    }

    /**
     * Only re-renders the header's subscribed state.
     */
    fun onBookSubscribed(seq: Int) {
        mBookInfoView.renderSubScribeView(true)
    }

    /**
     * Does not reset mIsBookOuter; renderListenButton runs last because it calls
     * checkBottomToolBar after the other buttons change.
     */
    fun renderBookFromOuterToNormal() {
        mPullRefreshView.setDragRate(0.45f)
        mReadButton.visibility = View.VISIBLE
        mAddShelfButton.visibility = View.VISIBLE
        mShareButton.visibility = View.VISIBLE
        mTopBarArticleButton.visibility = View.GONE
        mTopBarReadingTodayButtonHolder.setShow(true)
        renderListenButton()
    }

    /**
     * Shows the reading-today holder, which starts hidden, and sets its badge.
     */
    fun renderTopBarReadingTodayCount(count: Int) {
        mTopBarReadingTodayButtonHolder.setShow(true)
        mTopBarReadingTodayButtonHolder.showSuperScriptCount(count)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Bound while attached and unbound on detach, paired with the window lifecycle so this
        // view receives onUserBlacked only in between.
        Watchers.bind(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Watchers.unbind(this)
    }

    override fun onUserBlacked(isBlacked: Boolean, isBlackedBy: Boolean) {
        // The toast reflects both whether this user blocked someone and whether they were blocked
        // by someone.
        ReviewUIHelper.showUserBlackedToast(isBlacked, isBlackedBy)
    }

    fun setCanScrollToFirstItem(canScroll: Boolean) {
        mHasScrollToPosition = !canScroll
    }

    companion object {
        private val TAG = BookDetailLightReadView::class.java.simpleName
    }
}
