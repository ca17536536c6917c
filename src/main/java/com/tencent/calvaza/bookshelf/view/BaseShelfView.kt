/*
 * Shows the bookshelf as a grid and lets the user select books and folders to download, remove or
 * mark as private reading. The constructor builds a top bar, a recycler grid and an empty view.
 * Subclasses supply the adapter through initAdapter and react to mode changes through update. Mode
 * (normal, manager, offline) lives in a ShelfState whose listeners pass each change to the host
 * ShelfListener, to the subclass and to the adapter. Bottom-bar buttons act on the adapter's
 * checked set after expanding folders with flatten, and hand the work to ShelfListener methods
 * whose returned Observables this view subscribes to.
 */
package com.tencent.calvaza.bookshelf.view

import android.content.Context
import android.graphics.Rect
import android.util.Log
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout
import com.tencent.calvaza.book.isMPArticle
import com.tencent.calvaza.book.isMpCollect
import com.tencent.calvaza.book.isMpFloating
import com.tencent.calvaza.book.isMpSubscribe
import com.tencent.calvaza.book.isSoldOut
import com.tencent.calvaza.book.isUpload
import com.tencent.calvaza.bookshelf.BaseShelfAdapter
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.home.fragment.HomeBottomBarListener
import com.tencent.calvaza.home.fragment.ShelfState
import com.tencent.calvaza.kvDomain.generate.KVUserDownloadBook
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.offline.model.OfflineDownload
import com.tencent.calvaza.offlineservice.exception.NoLeftSpaceException
import com.tencent.calvaza.offlineservice.model.OfflineService
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.renderkit.RenderListener
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.shelfservice.model.ArchiveBooks
import com.tencent.calvaza.shelfservice.model.HomeShelf
import com.tencent.calvaza.shelfservice.model.ShelfBook
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.WRRecyclerView
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.bottombar.BottomBarButton
import com.tencent.calvaza.ui.bottomsheet.showBookMoveOutActionSheet
import com.tencent.calvaza.ui.bottomsheet.showCloseActionSheet
import com.tencent.calvaza.ui.bottomsheet.showOpenActionSheet
import com.tencent.calvaza.ui.emptyView.ExtraEmptyView
import com.tencent.calvaza.ui.emptyView.HomeEmptyCustomView
import com.tencent.calvaza.util.WRCoverSize
import com.tencent.calvaza.util.WRCoverSizeCalculator
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRUIUtil
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.internals.AnkoInternals
import rx.Observable
import rx.functions.Action1

/**
 * Abstract shelf base: mIsArchiveMode only changes which empty-view text renderEmptyView shows,
 * and archiveId is stored for callers. The three child views are assigned in init, not at
 * declaration.
 */
abstract class BaseShelfView @JvmOverloads constructor(context: Context, private val mIsArchiveMode: Boolean = false, var archiveId: Int = 0) : _QMUIConstraintLayout(context), RenderListener<HomeShelf>, AnkoLogger, HomeBottomBarListener {
    /**
     * The one holder of edit and offline mode; isEdit, isManager and isOffline all read it, and
     * the listeners added in init fan its changes out.
     */
    private val mState = ShelfState()

    /**
     * Forwards the empty view's button to the host's bookstore callback; nothing happens if no
     * ShelfListener has been set yet.
     */
    private val mEmptyBtnActionListener: HomeEmptyCustomView.ActionListener = object : HomeEmptyCustomView.ActionListener {
        override fun onActionClick() {
            mShelfListener?.onBookStoreClick()
        }
    }

    private val emptyViewTitleText = resources.getString(R.string.bookshelf_empty_prompt_title)

    /**
     * Resolved on every read through the getter, unlike emptyViewTitleText, which is read once at
     * construction.
     */
    private val emptyViewButtonText: String
        get() = resources.getString(R.string.bookstore_goto)

    protected val mTopBar: BookshelfTopBar
    protected val mRecyclerView: WRRecyclerView
    protected val mEmptyView: ExtraEmptyView


    /**
     * Drives the grid span count and the per-cell gap used by the item decoration; onWidthChange
     * recomputes it whenever the view's width changes.
     */
    private var coverSize: WRCoverSize = WRCoverSizeCalculator.getShelfCoverSize(this@BaseShelfView)

    protected lateinit var mAdapter: BaseShelfAdapter

    /**
     * Starts with the span count from the construction-time cover size; onWidthChange keeps it in
     * step with later widths.
     */
    protected val mGridLayoutManager: GridLayoutManager = GridLayoutManager(context, coverSize.spanCount)

    protected var mShelfListener: ShelfListener? = null
    protected var mHomeShelf: HomeShelf? = null

    /**
     * The adapter's live set, so clearing or adding here changes the adapter's selection directly;
     * entries may be ArchiveBooks folders, which flatten expands into their books.
     */
    open val checkItems: MutableSet<ShelfBook>
        get() = this.mAdapter.checkBooks

    /**
     * Hooks filled in by the home container; the defaults return no bottom bar and do nothing.
     */
    override var getBottomBar: () -> BottomBar? = { null }
    override var togglePlayerToolBar: (isOpen: Boolean) -> Unit = {}
    override var resetButtons: () -> Unit = {}

    /**
     * Installed on the left of the bottom bar by onEditClick; lazy, so the three buttons are built
     * on first use by onEditClick or updateCheckInfo.
     */
    protected val leftButtonsManager: List<BottomBarButton> by lazy {
        listOf(
                offlineButton,
                deleteButton,
                secretButton
        )
    }

    /**
     * Pops back through the host listener; it is not one of the edit-mode buttons in
     * leftButtonsManager.
     */
    protected val backButton: BottomBarButton by lazy {
        BottomBarButton(context, "返回", com.tencent.qbar.R.drawable.icon_toolbar_back)
                .apply {
                    id = com.tencent.calvaza.qr.R.id.bottombar_back
                    onClick {
                        mShelfListener?.popBack()
                    }
                }
    }

    /**
     * Starts or stops offline download for the selection, depending on the status that
     * updateCheckInfo stores in the button's tag.
     */
    protected val offlineButton: BottomBarButton by lazy {
        BottomBarButton(context, "", R.drawable.icon_toolbar_download_start).apply {
            this.contentDescription = "下载"
            isEnabled = false
            id = com.tencent.calvaza.qr.R.id.bottombar_download_start
            onClick {
                WRLog.log(4, "BaseShelfView", "offline book " + checkItems.size + checkItems)
                // The tag is written only by updateCheckInfo for a non-empty selection, which is
                // also the only place the button gets enabled, so a click always finds an Int
                // here.
                val offlineStatus = tag as Int
                when (offlineStatus) {
                    OFFLINE_FINISH_STATUS -> {
                        Toasts.s(R.string.book_already_offline)
                        triggerModeChange(false)
                    }
                    else -> {
                        // UN_OFFLINE_STATUS means at least one selected book can start
                        // downloading, so the click starts downloads; OFFLINE_ING_STATUS means
                        // none can start but some are downloading, so the click stops them.
                        val openOffline: Boolean = offlineStatus == UN_OFFLINE_STATUS
                        if (openOffline) {
                            KVLog.EInkLauncher.Bookshelf_Editing_Download_Touch.report()
                        }
                        //书籍列表
                        val offlineBooks = mutableListOf<Book>()
                        val uploadImportId = mutableListOf<Book>()
                        val ttsBooks = mutableListOf<Book>()

                        // Only offline-capable books with shelfType 0 are considered. For example,
                        // with a folder holding one downloading and two finished books and
                        // openOffline false, only the downloading book is added.
                        flatten(checkItems).let { books ->
                            books.filter { book ->
                                (isBookCanOffline(book)) && book.shelfType == 0
                            }.forEach { book ->
                                val canOffline = WRKotlinService
                                        .of<OfflineService>()
                                        .isCanOffline(book.offlineBook?.status)
                                val offlining = WRKotlinService.of<OfflineService>()
                                        .isOfflining(book.offlineBook?.status)
                                // Because && binds tighter than ||, this reads: starting and the
                                // book can start, or stopping and the book is downloading.
                                if (openOffline && canOffline || !openOffline && offlining) {
                                    offlineBooks += book
                                    if (openOffline) {
                                        BusLog.Bookshelf.click_Download.report("bookid:" + book.bookId)
                                    }
                                }
                            }
                        }
                        // Nothing left to act on, so the view just leaves edit mode.
                        if (offlineBooks.size == 0 && uploadImportId.size == 0 && ttsBooks.size == 0) {
                            WRLog.log(4, "BaseShelfView", "offline or close offline book but all book is finish")
                            triggerModeChange(false)
                            return@onClick
                        }
                        if (mShelfListener == null) {
                            WRLog.log(4, "BaseShelfView", "ShelfListener is null")
                            triggerModeChange(false)
                            return@onClick
                        }
                        // 记录下选中书籍的 bookId
                        val offlineSet = Observable.fromCallable {
                            // Appends the chosen ids to the KVUserDownloadBook store on a
                            // background scheduler, for both starting and stopping; it is
                            // fire-and-forget, and any error is swallowed by
                            // onErrorResumeNext(empty) below.
                            val offlineBook = KVUserDownloadBook().apply {
                                bookList = bookList.apply { addAll(offlineBooks.map { it.bookId }) }
                            }
                            offlineBook.update()
                            offlineBook
                        }.subscribeOn(WRSchedulers.background())
                        offlineSet.onErrorResumeNext(Observable.empty()).subscribe()
                        // When stopping, a toast shows only if the host reports success. When
                        // starting, the toast is chosen by network state and book count, and the
                        // next download is kicked off whatever the success value. Errors show a
                        // no-space toast for NoLeftSpaceException and a network toast otherwise.
                        mShelfListener?.onOfflineBooks(offlineBooks, ttsBooks, uploadImportId, openOffline)?.subscribe({ success ->
                            if (!openOffline) {
                                if (success) {
                                    Toasts.s(R.string.close_offline_mode)
                                }
                            } else {
                                if (!NetworkUtil.isNetworkConnected()) {
                                    Toasts.s(R.string.download_later_while_network_not_connected)
                                } else if (offlineBooks.size > 0) {
                                    Toasts.s(R.string.open_offline_mode_book)
                                } else {
                                    Toasts.s(R.string.open_offline_mode_lecture)
                                }
                                OfflineDownload.downloadNextOfflineBook()
                            }
                        }, { throwable ->
                            if (throwable is NoLeftSpaceException) {
                                Toasts.s(R.string.offline_no_left_space)
                            } else {
                                Toasts.s(R.string.offline_mode_network_error)
                            }
                        })
                        // Edit mode is left right after subscribing, without waiting for the
                        // host's result.
                        triggerModeChange(false)
                    }
                }
            }
        }
    }

    /**
     * Removal confirmation. Books are counted after flatten, so a folder holding a single book
     * gets the single-book message with that book's title; several books with any upload get the
     * upload warning, and anything else gets the generic text.
     */
    protected val deleteButton: BottomBarButton by lazy {
        val deleteButton = BottomBarButton(context, "移出书架", R.drawable.icon_toolbar_bookshelf_remove)
        deleteButton.run {
            isEnabled = false
            id = QMUIViewHelper.generateViewId()
            onClick {
                KVLog.EInkLauncher.Bookshelf_Editing_Remove_Touch.report()
                var message = resources.getString(R.string.bookshelf_sure_delete)
                val books = flatten(checkItems)
                val opIds = books.size
                if (opIds == 1) {
                    val book = books.first()
                    message = String.format(resources.getString(R.string.bookshelf_sure_delete_single_book), book.title)
                } else if (books.any { isUpload(it) }) {
                    message = resources.getString(R.string.bookshelf_sure_delete_upload_included)
                }
                WRLog.log(4, "BaseShelfView", "delete book " + checkItems.size + checkItems)
                context.showBookMoveOutActionSheet(message) {
                    // Deletion must come before the mode change, because the init listener clears
                    // checkItems once edit mode is off.
                    deleteCheckedItems()
                    triggerModeChange(false)
                    Toasts.s("已移出书架")
                }
            }
        }
        deleteButton
    }

    /**
     * The direction comes from isBookCanSetSecret: if any selected book is not secret, all are
     * made secret; otherwise all are made public. For example, one secret and one non-secret book
     * give toSecret true.
     */
    protected val secretButton: BottomBarButton by lazy {
        val secretButton = BottomBarButton(context, "私密阅读", R.drawable.icon_toolbar_private)
        secretButton.run {
            isEnabled = false
            id = com.tencent.calvaza.qr.R.id.bottombar_secret
            onClick {
                val toSecret = isBookCanSetSecret()
                if (toSecret) {
                    val message = resources.getString(R.string.bookshelf_privacy_dialog_prompt_add)
                    context.showOpenActionSheet(message) {
                        secretCheckedItems(toSecret)
                        WRLog.log(4, "BaseShelfView", "secret book $toSecret,$checkItems")
                        triggerModeChange(false)
                    }
                } else {
                    val message = resources.getString(R.string.bookshelf_privacy_dialog_prompt_remove)
                    context.showCloseActionSheet(message) {
                        secretCheckedItems(toSecret)
                        WRLog.log(4, "BaseShelfView", "secret book $toSecret,$checkItems")
                        triggerModeChange(false)
                    }
                }
            }
        }
        secretButton
    }

    /**
     * Recomputes cover size for the new width. Decoration invalidation is posted so it runs later,
     * on the view's message queue, and the offsets pick up the new gap. The span count is written
     * only when it actually changes.
     */
    private fun onWidthChange() {
        coverSize = WRCoverSizeCalculator.getShelfCoverSize(this@BaseShelfView)
        post {
            mRecyclerView.invalidateItemDecorations()
        }
        if (mGridLayoutManager.spanCount != coverSize.spanCount) {
            mGridLayoutManager.spanCount = coverSize.spanCount
        }
    }

    /**
     * Callbacks the host implements. The view subscribes to the Observables returned by
     * onOfflineBooks and onAddSecretBooks; startShelfSearchFragment defaults to a no-op.
     */
    interface ShelfListener
        : QMUIPullRefreshLayout.OnPullListener {
        fun onModeChange(state: ShelfState)
        fun popBack()
        fun onArchiveClick(archiveId: Int)
        fun startStoreFragment()
        fun onBookStoreClick()
        fun gotoBookDetail(book: Book)
        fun startShelfSearchFragment(keyword: String) {}
        fun onRefluxBookNotificationChanged()
        fun onOfflineBooks(books: List<Book>, lectureBooks: List<Book>,
                           ttsBooks: List<Book>, offline: Boolean): Observable<Boolean>

        fun onBooksDelete(bookMap: Map<Int, List<ShelfBook>>)
        fun onAddSecretBooks(bookIds: List<String>, toSecret: Boolean): Observable<Boolean>

        fun onBookClick(shelfBook: ShelfBook?, view: View, tts: Boolean)
        fun showKeyboard()
        fun hideKeyboard()
        fun testReceiveBook()
    }

    /**
     * Order matters here. Children are added first, configRecyclerView creates mAdapter, and only
     * then can bindEvent and addStateListener(mAdapter) touch the adapter.
     */
    init {
        // Each child gets a generated id so later constraints, such as topToBottom = mTopBar.id,
        // can refer to it.
        mTopBar = BookshelfTopBar(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0))
        mTopBar.apply {
            id = QMUIViewHelper.generateViewId()
            AnkoInternals.addView(this@BaseShelfView, this)
            ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
                topToTop = constraintParentId
            }.let {
                layoutParams = it
            }
        }
        mRecyclerView = WRRecyclerView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0))
        mRecyclerView.apply {
            id = QMUIViewHelper.generateViewId()
            AnkoInternals.addView(this@BaseShelfView, this)
            // Wrap-content height, but constrainedHeight keeps the list between the top bar and
            // the parent bottom, and verticalBias 0 pins a short list to the top.
            ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
                topToBottom = mTopBar.id
                bottomToBottom = constraintParentId
                constrainedHeight = true
                verticalBias = 0.0f
                layoutDirection = View.LAYOUT_DIRECTION_LTR
            }.let {
                layoutParams = it
            }
        }
        mEmptyView = ExtraEmptyView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0))
        mEmptyView.apply {
            id = QMUIViewHelper.generateViewId()
            AnkoInternals.addView(this@BaseShelfView, this)
            // Height 0 is match-constraint, so the empty view fills the space under the top bar.
            ConstraintLayout.LayoutParams(matchParent, 0).apply {
                topToBottom = mTopBar.id
                bottomToBottom = constraintParentId
            }.let {
                layoutParams = it
            }
        }
        configView(context)
        configRecyclerView()
        bindEvent()
        // Every state change reaches the host, including the immediate broadcast in
        // setShelfListener.
        mState.addStateListener(object : ShelfState.StateListener {
            override fun update(state: ShelfState) {
                mShelfListener?.onModeChange(state)
            }
        })

        // Drops the selection whenever neither manager nor offline mode is on, then hands the
        // state to the subclass's update.
        mState.addStateListener(object : ShelfState.StateListener {
            override fun update(state: ShelfState) {
                if (!isEdit()) {
                    checkItems.clear()
                }
                this@BaseShelfView.update(state)
            }
        }, true)

        // The adapter is itself a state listener and redraws its items for the new mode.
        mState.addStateListener(mAdapter)
    }

    abstract fun update(state: ShelfState)

    /**
     * Broadcasts so the newly attached listener receives the current state at once.
     */
    open fun setShelfListener(listener: ShelfListener) {
        mShelfListener = listener
        mState.broadcast()
    }

    open fun updateTTSDuration(triple: Triple<Long, Long, Boolean>) {
        mAdapter.updateTTSDuration(triple)
    }

    open fun updateTTSPlayingBook(book: Book?) {
        mAdapter.updateTTSPlayingBook(book)
    }

    /**
     * Builds the adapter through the subclass, turns off change animations and sets padding to the
     * tab padding minus the cover background margin, so the margin drawn around each cover lines
     * up with the tab edge.
     */
    private fun configRecyclerView() {
        mAdapter = initAdapter()
        // 关闭 recyclerView 默认的 item change 动画
        mRecyclerView.itemAnimator = null
        context.also { context ->
            mRecyclerView.horizontalPadding = context.dimen(com.tencent.qbar.R.dimen.home_tab_horizontal_padding) -
                    context.dimen(com.tencent.calvaza.qr.R.dimen.book_cover_bg_margin)
        }
        mRecyclerView.adapter = mAdapter
        // Footer and title rows take the whole row and every other item takes one cell; with
        // spanCount 4, a title fills a row and books sit four per row.
        mGridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val itemViewType = mAdapter.getItemViewType(position)
                return when (itemViewType) {
                    BaseShelfAdapter.ITEMTYPE.FooterDescription.index -> {
                        mGridLayoutManager.spanCount
                    }
                    BaseShelfAdapter.ITEMTYPE.Title.index -> {
                        mGridLayoutManager.spanCount
                    }
                    else -> {
                        1
                    }
                }
            }

        }
        mRecyclerView.layoutManager = mGridLayoutManager
        // Adds gap-based spacing: ShelfItemView cells get margins from their column and
        // coverSize.gap, ShelfToolBar gets a 4dp bottom offset, and any other view keeps the zero
        // offsets left by super.
        mRecyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                val rowItemCount = mGridLayoutManager.spanCount
                if (rowItemCount <= 0) {
                    WRLog.log(Log.ERROR, TAG, "get rowItemCount error")
                    return
                }

                val position = parent.getChildAdapterPosition(view)
                // Column of this item within its row, computed by the span lookup above; it
                // decides which side gets how much of the gap.
                val index = mGridLayoutManager.spanSizeLookup.getSpanIndex(position, mGridLayoutManager.spanCount)

                when (view) {
                    is ShelfItemView -> {
                        WRUIUtil.calculateItemMarginInGridLayout(outRect,
                                index,
                                rowItemCount,
                                0,
                                coverSize.gap)
                    }
                    is ShelfToolBar -> {
                        outRect.set(0, 0, 0, context.dip(4))
                    }
                }
                // Only builds a diagnostic string when INFO logging is enabled for loggerTag.
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    StringBuilder().let {
                        it.append("BaseShelfView").append(", getItemOffsets: ")
                                .append("cover size: ").append(coverSize)
                                .append(", position: ").append(position).append(", index:").append(index)
                                .append(", outRect: ").append(outRect)
                    }
                }
            }
        })
    }

    /**
     * Routes item clicks and long presses from the adapter to selection changes or host
     * navigation.
     */
    protected fun bindEvent() {
        mAdapter.actionListener = object : BaseShelfAdapter.ActionListener {
            override fun onItemClick(shelfBook: ShelfBook?, view: View, tts: Boolean) {
                WRLog.log(Log.INFO, TAG, "onAntiTrembleItemClick")
                // Search and footer views are ignored, and so is position -1 (a view not bound to
                // an adapter position).
                val position = mRecyclerView.getChildAdapterPosition(view)
                if (view is BookShelfSearchView || view is BookShelfFooterInfoView) {
                    //不处理这个类型
                    return
                }
                if (position == -1) {
                    //防止拿不到position 空指针
                    return
                }
                // In edit mode a click toggles selection, except that offline mode blocks the
                // MP-type items; outside edit mode a folder opens and anything else goes to
                // onBookClick with the adapter's item at that position.
                if (isEdit()) {
                    // 离线模式下公众号类的条目不可选
                    if (isOffline() && (isMPArticle(shelfBook) || isMpCollect(shelfBook) ||
                                    isMpSubscribe(shelfBook) || isMpFloating(shelfBook))) {
                        return
                    }
                    mAdapter.toggleCheckItem(position)
                    WRLog.log(Log.INFO, TAG, "onAntiTrembleItemClick click editing=true")
                    updateCheckInfo()
                    return
                }
                //非编辑模式
                if (mAdapter.isArchiveItem(position)) {
                    //展开文件夹
                    shelfBook?.let {
                        mShelfListener?.onArchiveClick(it.archiveId)
                    }
                    WRLog.log(Log.INFO, TAG, "onAntiTrembleItemClick return when archiveItem")
                    return
                } else if (null != mShelfListener) {
                    WRLog.log(Log.INFO, TAG, "onAntiTrembleItemClick click editing=false, position: " + position)
                    mShelfListener?.onBookClick(mAdapter.getItem(position), view, tts)
                }
            }

            // A long press outside edit mode, not on a store item or the search or footer view,
            // checks the pressed item first and then enters edit mode, so the selection starts
            // with that item. It returns true only then, consuming the event.
            override fun onItemLongClick(shelfBook: ShelfBook?, view: View): Boolean {
                val position = mRecyclerView.getChildAdapterPosition(view)
                if (position != -1 && !isEdit() && !mAdapter.isStoreItem(position) &&
                        !(view is BookShelfSearchView || view is BookShelfFooterInfoView)) {
                    mAdapter.checkPosition(position, true)
                    onEditClick()
                    updateCheckInfo()
                    return true
                }
                return false
            }

        }
    }

    /**
     * The scroll listener runs the subclass hook, then blocks image fetching while a fling is
     * settling and lets it resume when the state changes to idle or dragging.
     */
    protected open fun configView(context: Context) {
        initTopBar()
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                onShelfGridViewScrollStateChanged(recyclerView, newState)
                mAdapter.blockImageFetch(newState == RecyclerView.SCROLL_STATE_SETTLING)
            }
        })

        resetButtons()

        // Clears any top margin while the loading state is shown.
        mEmptyView.onLoadingShow = {
            mEmptyView.layoutParams = (mEmptyView.layoutParams as ConstraintLayout.LayoutParams).apply {
                topMargin = 0
            }
        }
    }

    /**
     * Cancel only leaves manager mode; in offline mode it only reports the click. Select-all
     * toggles between all and none based on the adapter's current state.
     */
    protected open fun initTopBar() {
        mTopBar.onEditClick {
            onEditClick()
            BusLog.Bookshelf.click_Edit.report()
        }

        // 点击取消事件
        mTopBar.onCancelClick {
            BusLog.Bookshelf.click_Cancel_Edit.report()
            if (isManager()) {
                triggerModeChange(false)
            }
        }

        //全选
        mTopBar.onSelectAllClick {
            if (mAdapter.isCheckedAll) {
                mAdapter.setAllChecked(false)
            } else {
                mAdapter.setAllChecked(true)
            }
            updateCheckInfo()
        }
    }

    /**
     * A null shelf or null list counts as empty, the same as a list of size 0.
     */
    protected fun isDataEmpty(): Boolean {
        return (mHomeShelf?.bookList?.size ?: 0) <= 0
    }

    /**
     * Edit covers both manager and offline modes; the property form is for Java callers under a
     * separate JVM name.
     */
    fun isEdit(): Boolean = isOffline() || isManager()
    val isEdit: Boolean @JvmName("isEditProperty") get() = isEdit()
    fun isManager(): Boolean = mState.isManagerMode()
    fun isOffline(): Boolean = mState.isOfflineMode()

    /**
     * mode defaults to 1, and onEditClick passes 4; what each value means is decided by
     * ShelfState.
     */
    open fun triggerModeChange(isEdit: Boolean, mode: Int = 1) {
        this.mState.triggerModeChange(isEdit, mode)
    }

    /**
     * Refreshes the top-bar counts and the bottom-button states. Folders count once each, without
     * flattening: with 5 checked entries, 2 of them ArchiveBooks, the bar shows 3 books and 2
     * folders.
     */
    fun updateCheckInfo() {
        val selectedCount = checkItems.size
        if (isEdit()) {
            val itemCount = checkItems.size
            val archiveCount = checkItems.count {
                it is ArchiveBooks
            }
            val bookCount = itemCount - archiveCount
            mTopBar.setSelectCount(
                    bookCount,
                    archiveCount
            )

            if (selectedCount > 0) {

                val offlineStatus = checkOfflineStatus()
                offlineButton.tag = offlineStatus
                // The download description is used for both the startable and the finished status;
                // only the in-progress status gets the stop description.
                offlineButton.contentDescription = if (
                (offlineStatus == UN_OFFLINE_STATUS) ||
                        (offlineStatus == OFFLINE_FINISH_STATUS)) "下载" else "停止下载"
                offlineButton.isEnabled = (offlineStatus != OFFLINE_FINISH_STATUS)

                if (isBookCanSetSecret()) {
                    secretButton.text = "私密阅读"
                    secretButton.drawableId = R.drawable.icon_toolbar_private
                } else {
                    secretButton.text = "关闭私密阅读"
                    secretButton.drawableId = R.drawable.icon_toolbar_private_cancel
                }

                deleteButton.isEnabled = true
                // Enabled when at least one flattened book is not an upload.
                secretButton.isEnabled = flatten(checkItems).any {
                    // 只要有一本不是上传的书就可以设置私密阅读
                    !isUpload(it)
                }
            } else {
                offlineButton.contentDescription = "下载"
                offlineButton.isEnabled = false
                deleteButton.isEnabled = false
                secretButton.isEnabled = false
                secretButton.text = "私密阅读"
                secretButton.drawableId = R.drawable.icon_toolbar_private
            }

        } else {
            offlineButton.contentDescription = "下载"
            offlineButton.isEnabled = false
            deleteButton.isEnabled = false
            secretButton.isEnabled = false
            secretButton.text = "私密阅读"
            secretButton.drawableId = R.drawable.icon_toolbar_private
        }

        mTopBar.updateSelectAll(mAdapter.isCheckedAll)

    }

    /**
     * Starts at finished, returns UN_OFFLINE_STATUS as soon as any capable book can start, and
     * otherwise moves to in-progress if any is downloading. For example, [finished, downloading]
     * gives OFFLINE_ING_STATUS. A selection with no capable book stays OFFLINE_FINISH_STATUS,
     * which disables the button.
     */
    private fun checkOfflineStatus(): Int {
        var offlineStatus = OFFLINE_FINISH_STATUS
        flatten(checkItems).forEach { book ->
            if (!isBookCanOffline(book)) {
                return@forEach
            }
            if (book.shelfType == 0 && WRKotlinService.of<OfflineService>()
                            .isCanOffline(book.offlineBook?.status)) {
                //只要有一个需要下载 显示下载
                return UN_OFFLINE_STATUS
            }
            if (book.shelfType == 0 && WRKotlinService.of<OfflineService>()
                            .isOfflining(book.offlineBook?.status)) {
                offlineStatus = OFFLINE_ING_STATUS
            }
        }
        return offlineStatus
    }

    /**
     * Needs shelf-service support, and either the book is not sold out or it has been bought in
     * full or by chapter.
     */
    internal fun isBookCanOffline(book: ShelfBook?): Boolean {
        return book != null && ServiceHolder.shelfService().isSupportOfflineBook(book) &&
                (!isSoldOut(book) || book.isPaid() || book.isChapterPaid)
    }

    internal fun isBookCanSetSecret(): Boolean {
        return flatten(checkItems).any { !it.secret }
    }

    /**
     * Passes the unflattened set, folders included, to HomeShelf.delete, re-renders the local
     * shelf, and then forwards the returned map, keyed by Int, to the host.
     */
    internal fun deleteCheckedItems() {
        if (checkItems.isEmpty()) {
            return
        }
        mHomeShelf?.let {
            checkItems.forEach { book ->
                BusLog.Bookshelf.click_Remove_From_Bookshelf.report("itemid:" + book.bookId)
            }
            val result = it.delete(checkItems)
            mAdapter.render(it)

            mShelfListener?.onBooksDelete(result)
        }

    }

    /**
     * Applies the flag locally before the server call and rolls it back on failure. Uploads and
     * duplicate ids are skipped. The change set records only books whose flag actually changes:
     * with toSecret true, A false and B true, only A is recorded, so a failure turns A back to
     * false and leaves B true.
     */
    internal fun secretCheckedItems(toSecret: Boolean) {
        val books = flatten(checkItems)
        if (books.isEmpty() || mHomeShelf == null) {
            return
        }

        // Without a connection nothing is changed locally and only a toast is shown.
        if (!NetworkUtil.isNetworkConnected()) {
            Toasts.s(com.tencent.qbar.R.string.network_err_tips)
            return
        }

        val opBookIds = mutableListOf<String>()
        books.forEach { book ->
            if (!opBookIds.contains(book.bookId) && !isUpload(book)) {
                opBookIds.add(book.bookId)
            }
        }

        if (opBookIds.isEmpty()) {
            return
        }

        val secretBookIdExceptOpBookIds = HashSet<String>()
        mHomeShelf!!.archiveLists.forEach { archiveBooks ->
            archiveBooks.list.forEach { book ->
                if (opBookIds.contains(book.bookId)) {
                    if (!book.secret == toSecret) {
                        secretBookIdExceptOpBookIds.add(book.bookId)
                    }
                    book.secret = toSecret
                }
            }
        }
        // Recounts secret books after the flag changes and redraws before the server answers.
        mHomeShelf?.resetSecretCount()
        mAdapter.render(mHomeShelf)

        mShelfListener?.onAddSecretBooks(opBookIds, toSecret)?.subscribe(Action1 { isSucc: Boolean ->
            if (isSucc) {
                if (toSecret) {
                    Toasts.s(R.string.reader_addtosecret_success)
                } else {
                    Toasts.s(R.string.reader_removesecret_success)
                }
            } else {
                if (NetworkUtil.isNetworkConnected()) {
                    Toasts.s(if (toSecret) {
                        R.string.reader_addtosecret_error
                    } else {
                        R.string.reader_removesecret_error
                    })
                } else {
                    Toasts.s(com.tencent.qbar.R.string.network_err_tips)
                }
                //还原
                if (mHomeShelf != null) {
                    mHomeShelf!!.archiveLists.forEach { archiveBooks ->
                        archiveBooks.list.forEach { book ->
                            if (secretBookIdExceptOpBookIds.contains(book.bookId)) {
                                book.secret = !toSecret
                            }
                        }
                    }
                    mAdapter.render(mHomeShelf)
                }
            }
        })
    }

    /**
     * Expands each ArchiveBooks one level into its books and keeps other entries as they are, in
     * order. Duplicates are not removed, so a book selected both alone and inside its folder
     * appears twice.
     */
    internal fun flatten(items: Collection<ShelfBook>): List<ShelfBook> {
        val list = mutableListOf<ShelfBook>()
        items.forEach { book ->
            when (book) {
                is ArchiveBooks -> {
                    book.list.forEach { sbook ->
                        list.add(sbook)
                    }
                }
                else -> {
                    list.add(book)
                }
            }
        }
        return list
    }

    // 书架不记录该时间
    override var lastOnResumeOrPauseTime: Long
        get() = 0L
        set(time) {
        }

    abstract fun initAdapter(): BaseShelfAdapter

    /**
     * Subclass hook for scroll state; by default it does nothing.
     */
    protected open fun onShelfGridViewScrollStateChanged(scrollView: RecyclerView, scrollState: Int): Unit = Unit

    /**
     * Asks the adapter to rebind items without a structural change.
     */
    fun renderShelfView() {
        mAdapter.notifyItemRangeChanged(0, mAdapter.itemCount - 1)
    }


    /**
     * 渲染空View
     */
    override fun renderEmptyView() {
        // Clearing mHomeShelf makes isDataEmpty true afterwards, so onEditClick does nothing and
        // showLoading or cancelLoading keep the empty view. Archive mode shows a tip with no
        // button.
        mHomeShelf = null
        mAdapter.renderEmptyView()
        if (mIsArchiveMode) {
            val emptyViewTipText = resources.getString(R.string.bookshelf_archive_empty_prompt)
            mEmptyView.show(emptyViewTipText, null, null)
        } else {
            mEmptyView.show(this@BaseShelfView.emptyViewTitleText, this@BaseShelfView.emptyViewButtonText, mEmptyBtnActionListener)
        }
    }

    fun isEmpty() = mAdapter.isEmpty()

    /**
     * Does nothing when there is no data. Otherwise it installs the edit buttons on every call but
     * changes mode only if the view is not already in manager mode.
     */
    protected fun onEditClick() {
        if (this.isDataEmpty()) {
            return
        }
        getBottomBar.invoke()?.let { bottomBar ->
            bottomBar.setButtons(this.leftButtonsManager, BottomBar.BottomBarButtonPosition.Left)
        }
        if (!this.isManager()) {
            triggerModeChange(true, 4)
            KVLog.EInkLauncher.Bookshelf_Editing_Mode_Enter.report()
        }
    }

    /**
     * The animated path starts from the first visible position and hands the recycler to WRUIUtil;
     * the plain path jumps straight to position 0.
     */
    fun scrollTop(animation: Boolean) {
        if (animation) {
            mRecyclerView.apply {
                val position = (layoutManager as GridLayoutManager).findFirstVisibleItemPosition()
                WRUIUtil.scrollRecyclerViewToTop(this, position, 35)
            }
        } else {
            mRecyclerView.scrollToPosition(0)
        }
    }

    fun attachToHomeBottomBar() {
        attachToHomeBottomBar(mRecyclerView)
    }

    /**
     * Stores the data and lets the subclass update before the adapter renders. Empty data hides
     * the list and goes through renderEmptyView, which clears mHomeShelf again. In edit mode the
     * button states are refreshed against the new data.
     */
    override fun render(data: HomeShelf) {
        mHomeShelf = data
        update(mState)
        if (!data.isEmpty) {
            mAdapter.render(data)
            mRecyclerView.visibility = View.VISIBLE
            mEmptyView.hide()
        } else {
            mRecyclerView.visibility = View.GONE
            renderEmptyView()
        }
        if (isEdit()) {
            updateCheckInfo()
        }
    }

    override fun renderErrorView(e: Throwable) {
        renderEmptyView()
    }

    /**
     * Ends loading by showing the title without a button when there is no data, or the list
     * otherwise.
     */
    override fun cancelLoading() {
        if (isDataEmpty()) {
            mEmptyView.show(emptyViewTitleText, null)
            mRecyclerView.visibility = View.GONE
        } else {
            mEmptyView.hide()
            mRecyclerView.visibility = View.VISIBLE
        }
    }

    override fun hideEmptyView() {
        mEmptyView.hide()
    }

    override fun isLoading() = mEmptyView.isLoading()

    /**
     * The loading view shows only when there is no data; with data, the list stays visible.
     */
    override fun showLoading() {
        if (isDataEmpty()) {
            mRecyclerView.visibility = View.GONE
            mEmptyView.show(true)
        } else {
            mRecyclerView.visibility = View.VISIBLE
            mEmptyView.hide()
        }
    }

    /**
     * Only width changes trigger recalculation; height-only changes keep the current cover size.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w != oldw) {
            onWidthChange()
        }
    }

    /**
     * Status codes stored in offlineButton's tag; they only need to be distinct from one another.
     */
    companion object {
        private const val TAG = "BaseShelfView"
        private const val UN_OFFLINE_STATUS = 1
        private const val OFFLINE_FINISH_STATUS = 2
        private const val OFFLINE_ING_STATUS = 3
    }
}
