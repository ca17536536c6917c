/*
 * Builds a store screen as a chain of section sub-adapters for a virtual layout manager, one or
 * more per banner, and keeps that list for position lookups. initSubAdapters is the single build
 * path: it is run by the bookshelfData setter and by both render overloads, optionally prepends a
 * logo, search, account or login and recent-books area, then maps each banner's UI type to header,
 * content and divider adapters with computed paddings. setAdapters stores the list before handing
 * it to the superclass, so the find helpers, paging offsets and banner lookups read the same order
 * that is displayed. A pending blink position, a shared image fetcher and the last lecture speaker
 * adapter are state kept between rebuilds.
 */
package com.tencent.calvaza.store.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.a
import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.e
import com.qmuiteam.qmui.util.p
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.shelfservice.model.HomeShelf
import com.tencent.calvaza.shelfservice.model.ArchiveBooks
import com.tencent.calvaza.bookshelf.view.WRShelfItemSizeCalculator
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.store.cursor.BookStoreClickCallback
import com.tencent.calvaza.store.model.BookStoreBanner
import com.tencent.calvaza.store.model.StoreService
import com.tencent.calvaza.store.view.BookStoreBookItemView
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.util.rdm.WRCrashReport
import kotlin.math.min

/**
 * storeType 0 selects the variant with the top account area; mBannerCallback and mContext are
 * passed unchanged to every sub-adapter built here.
 */
class BookStoreRecyclerDelegateAdapter(
        private val storeType: Int,
        private val mContext: Context,
        layoutManager: VirtualLayoutManager,
        private val mBannerCallback: BookStoreClickCallback) : a(layoutManager, true) {

    /**
     * Set only when a SignLectureMaker section is built; a later rebuild without that section
     * keeps the previous reference, which changeUserFollowState still forwards to.
     */
    private var mLectureSpickerAdapter: BookStoreLectureSpeakerAdapter? = null

    /**
     * One fetcher shared by every sub-adapter, so blockFetcher pauses or resumes image loading for
     * all sections at once.
     */
    private val mImageFetcher = ImageFetcher(mContext);

    /**
     * Assigning this alone does not rebuild anything; call render() afterwards, or use
     * render(list), which does both.
     */
    var mBookStoreBanners: List<BookStoreBanner> = ArrayList<BookStoreBanner>();

    /**
     * Holds the same list last given to setAdapters, in display order; the position and type
     * lookups below depend on that order.
     */
    private var adapters: List<a.a<*>> = arrayListOf()

    /**
     * NO_POSITION (-1) means no blink is pending; any value above it is consumed by
     * onViewAttachedToWindow.
     */
    private var mPlayAnimationPos = NO_POSITION

    var bookshelfData: HomeShelf? = null
        set(value) {
            field = value
            // Every assignment, including null, rebuilds all sections, so setting this before the
            // banners are loaded builds only the top area.
            this.initSubAdapters()
        }

    companion object {
        const val NO_POSITION = -1

    }

    /**
     * Returns 0 when the section has no header; with a header, list, grid and horizontal types get
     * 0, SignLectureMaker gets e.a(7), SubStore and CategoryTodayHotReading get 0, and the rest
     * get e.a(18).
     */
    private fun getContentPaddingTop(type: BookStoreBanner.UIType, hasHeader: Boolean): Int {
        val paddingTop: Int

        if (hasHeader) {
            paddingTop = when (type) {
                BookStoreBanner.UIType.BOOKS_LIST,
                BookStoreBanner.UIType.LIMIT_FREE,
                BookStoreBanner.UIType.LIMIT_DISCOUNT,
                BookStoreBanner.UIType.LIMIT_ZYDY,
                BookStoreBanner.UIType.Category2ColumnLimitFree,
                BookStoreBanner.UIType.Category2ColumnBook,
                BookStoreBanner.UIType.NOVEL,
                BookStoreBanner.UIType.AUDIO_NOVEL,
                BookStoreBanner.UIType.LECTURE,
                BookStoreBanner.UIType.GUESS_YOU_LIKE -> 0
                BookStoreBanner.UIType.SignLectureMaker -> e.a(7)
                BookStoreBanner.UIType.RankList,
                BookStoreBanner.UIType.CATEGORY,
                BookStoreBanner.UIType.BOOK_CATEGORY -> e.a(18)
                BookStoreBanner.UIType.SubStore,
                BookStoreBanner.UIType.CategoryTodayHotReading -> 0
                else -> e.a(18)
            }
        } else {
            paddingTop = 0
        }
        return paddingTop
    }

    /**
     * Spacing depends on the following banner: e.g. with 3 banners, index 2 has no next one and
     * gets e.a(20); index 0 of type BANNER followed by a banner with a header gets e.a(28), and
     * with no header e.a(16).
     */
    private fun getContentPaddingBottom(type: BookStoreBanner.UIType, currentSectionIndex: Int): Int {
        val paddingBottom: Int
        val nextSectionIndex = currentSectionIndex + 1

        // SubStore and CategoryTodayHotReading are decided before the next header is consulted, so
        // their bottom padding ignores it.
        if (nextSectionIndex < mBookStoreBanners.size) {
            paddingBottom = when {
                type === BookStoreBanner.UIType.SubStore -> e.a(20)
                type === BookStoreBanner.UIType.CategoryTodayHotReading -> 0
                mBookStoreBanners[nextSectionIndex].hasHeader() -> {
                    when (type) {
                        BookStoreBanner.UIType.BANNER, BookStoreBanner.UIType.BOOKS_GRID_MIX, BookStoreBanner.UIType.RankList -> e.a(28)
                        BookStoreBanner.UIType.GUESS_YOU_LIKE, BookStoreBanner.UIType.RECOMMEND, BookStoreBanner.UIType.LIMIT_ZYDY, BookStoreBanner.UIType.NOVEL -> e.a(16)
                        BookStoreBanner.UIType.BOOKS_LIST, BookStoreBanner.UIType.LIMIT_FREE, BookStoreBanner.UIType.LIMIT_DISCOUNT, BookStoreBanner.UIType.Category2ColumnLimitFree, BookStoreBanner.UIType.Category2ColumnBook, BookStoreBanner.UIType.AUDIO_NOVEL, BookStoreBanner.UIType.LECTURE -> e.a(24)
                        BookStoreBanner.UIType.TOPICS, BookStoreBanner.UIType.CATEGORY, BookStoreBanner.UIType.BOOK_CATEGORY -> e.a(34)
                        BookStoreBanner.UIType.SignLectureMaker -> e.a(18)
                        BookStoreBanner.UIType.LectureProgram -> e.a(34)
                        else -> e.a(16)
                    }
                }
                else -> e.a(16)
            }
        } else {
            paddingBottom = e.a(20)
        }
        return paddingBottom
    }

    /**
     * Builds a fresh list each time and replaces the old one wholesale through setAdapters, so no
     * sub-adapter state survives a rebuild except mLectureSpickerAdapter.
     */
    private fun initSubAdapters() {
        val adapters = arrayListOf<a.a<*>>()
        // Horizontal inset reused by most grid, category and topic sections below.
        val lectureListItemSpace = mContext.resources.getDimensionPixelSize(R.dimen.bookstore_horizontal_padding)

        // Only store type 0 gets the logo, search bar and account or login area ahead of the
        // banner sections.
        if (this.storeType == 0) {
            // logo
            adapters.add(BookStoreLogoAdapter(mContext, mImageFetcher, mBannerCallback))
            // 搜索框
            adapters.add(BookStoreSearchBarAdapter(mContext, mImageFetcher, mBannerCallback))

            // Logged in: account row plus, when the shelf has books, a horizontal row of recent
            // books; otherwise a login entry is shown instead.
            if (AccountManager.checkIsWeChatLogin()) {
                adapters.add(BookStoreBookshelfAccountAdapter(mContext, null, mImageFetcher, mBannerCallback))

                (bookshelfData)?.let {
                    // A shelf with totalCount 0 adds no book row, so the account adapter is
                    // followed directly by the divider.
                    if (it.totalCount > 0) {
                        val bookList = it.bookList

                        // Gap between covers minus the cover background margin on both sides,
                        // since each cover view already draws that margin.
                        val bookItemSpace = h.a(mContext, R.dimen.bookstore_bookItem_horizontalBooks_gap) -
                                h.a(mContext, com.tencent.calvaza.ui.R.dimen.book_cover_bg_margin) * 2

                        // Outer padding minus one cover margin, for the same reason as the gap
                        // above.
                        val itemPaddingSpace = h.a(mContext, R.dimen.bookstore_horizontal_padding) -
                                h.a(mContext, com.tencent.calvaza.ui.R.dimen.book_cover_bg_margin)

                        // The calculator sizes each cover so this many fit across the width with
                        // the gaps above.
                        val itemCount = mContext.resources.getInteger(R.integer.bookstore_bookItemCount_bookshelf)
                        val bookItemSizeCalculator = WRShelfItemSizeCalculator(mContext, bookItemSpace, itemPaddingSpace, itemCount)
                        val booksAdapter = BookStoreHorizontalBooksAdapter(mContext, bookList, mImageFetcher, mBannerCallback, bookItemSizeCalculator)
                        // isPositionForBookshelfBooks recognises this row by its position after
                        // the account adapter, which paging skips over.
                        booksAdapter.isRecentBook = true
                        // A negative top padding pulls the covers up to offset their background
                        // margin.
                        booksAdapter.setTopPadding(h.a(mContext, R.dimen.book_cover_bg_margin_negative))
                        booksAdapter.setBottomPadding(e.a(26))
                        booksAdapter.itemFormatter = { itemView: BookStoreBookItemView, _: Book, _: Int ->
                            (itemView.bookCoverView.layoutParams as RelativeLayout.LayoutParams).bottomMargin = e.a(7)
                            h.a(itemView.titleView, 1)
                        }
                        booksAdapter.itemViewType = { bookIndex ->
                            val isArchive = bookList[bookIndex] is ArchiveBooks
                            21
                        }
                        adapters.add(booksAdapter)
                    }
                }
            } else {
                // 登录入口
                adapters.add(BookStoreLoginAdapter(mContext, null, mImageFetcher, mBannerCallback))
            }

            // Separates the top area from the first banner section.
            addDividerAdapter(adapters)
        }


        val n = mBookStoreBanners.size
        // A break@loop below ends the whole loop, so banners after one with showItemCount <= 0 in
        // those types get no adapters.
        loop@ for (i in 0 until n) {
            val banner = mBookStoreBanners[i]
            val uiType = banner.bannerUIType
            val hasHeader = banner.hasHeader()
            if (hasHeader) {
                val headerAdapter = BookStoreSectionHeaderAdapter(mContext, banner, mImageFetcher, mBannerCallback)
                adapters.add(headerAdapter)
            }

            // Both paddings are computed for every banner, though some branches below use fixed or
            // per-row values instead.
            val contentPaddingTop = this.getContentPaddingTop(uiType, hasHeader)
            val contentPaddingBottom = this.getContentPaddingBottom(uiType, i)
            val itemCountPage: Int

            when (uiType) {
                BookStoreBanner.UIType.BOOKS_LIST,
                BookStoreBanner.UIType.CategoryBookList -> {
                    val adapter = BookStoreBookListAdapter(mContext, banner, mImageFetcher, mBannerCallback)
                    adapter.setPadding(0, contentPaddingTop, 0, contentPaddingBottom)
                    adapters.add(adapter)
                }
                BookStoreBanner.UIType.BOOKS_GRID_MIX -> {
                    // A grid mix with nothing to show ends the section loop here.
                    if (banner.showItemCount <= 0) break@loop
                    val adapter = BookStoreBookGridFixColumnAdapter(mContext, banner, mImageFetcher, mBannerCallback, 3, 3, e.a(36), null)

                    // Bottom padding is fixed at e.a(32), not the computed contentPaddingBottom.
                    adapter.setPadding(lectureListItemSpace, contentPaddingTop, lectureListItemSpace, e.a(32))
                    adapters.add(adapter)
                }
                BookStoreBanner.UIType.CATEGORY,
                BookStoreBanner.UIType.BOOK_CATEGORY -> {
                    val adapter = BookStoreCategoryBookAdapter(mContext, banner, mImageFetcher, mBannerCallback)
                    adapter.setPadding(lectureListItemSpace, contentPaddingTop, lectureListItemSpace, contentPaddingBottom)
                    adapters.add(adapter)
                }
                BookStoreBanner.UIType.LECTURE -> {
                    val adapter = BookStoreLectureListAdapter(mContext, banner, mImageFetcher, mBannerCallback)
                    adapter.setPadding(0, contentPaddingTop, 0, contentPaddingBottom)
                    adapters.add(adapter)
                }
                BookStoreBanner.UIType.BANNER -> {
                    val adapter = BookStoreBannerListAdapter(mContext, banner, mImageFetcher, mBannerCallback)
                    adapter.setPadding(0, contentPaddingTop, 0, contentPaddingBottom)
                    adapters.add(adapter)
                }
                BookStoreBanner.UIType.LIMIT_FREE,
                BookStoreBanner.UIType.LIMIT_DISCOUNT,
                BookStoreBanner.UIType.LIMIT_ZYDY,
                BookStoreBanner.UIType.Category2ColumnLimitFree,
                BookStoreBanner.UIType.Category2ColumnBook ->
                    adapters.add(BookStoreBookGridMixNormalRowAdapter(mContext, banner, mImageFetcher, mBannerCallback, 0, uiType).apply {
                        setPadding(lectureListItemSpace, contentPaddingTop, lectureListItemSpace, contentPaddingBottom)
                    })
                BookStoreBanner.UIType.TOPICS ->
                    adapters.add(BookStoreTopicAdapter(mContext, banner, mImageFetcher, mBannerCallback).apply {
                        setPadding(lectureListItemSpace, contentPaddingTop, lectureListItemSpace, contentPaddingBottom)
                    })
                BookStoreBanner.UIType.NOVEL,
                BookStoreBanner.UIType.AUDIO_NOVEL -> {
                    val adapter = BookStoreBookGridMixNormalRowAdapter(mContext, banner, mImageFetcher, mBannerCallback, 0)
                    adapter.setPadding(lectureListItemSpace, contentPaddingTop, lectureListItemSpace, contentPaddingBottom)
                    adapters.add(adapter)
                }
                // Splits the items into alternating rows starting with four; e.g. showItemCount 10
                // gives a 4-column adapter at offset 0, a 3-item list at 4, and a 4-column adapter
                // at 7 that holds the last 3.
                BookStoreBanner.UIType.CategoryTodayHotReading -> {
                    itemCountPage = banner.showItemCount
                    if (itemCountPage <= 0) break@loop
                    var position = 0

                    var useFourColumn = true
                    while (position < itemCountPage) {
                        // min keeps the last row from running past showItemCount; the value only
                        // advances position.
                        val itemCount = min(if (useFourColumn) 4 else 3, itemCountPage - position)
                        if (useFourColumn) {
                            // 4 books in 1 row
                            val position = position
                            val adapter = object : BookStoreBookGridFixColumnAdapter(mContext, banner, mImageFetcher, mBannerCallback, 4, 4, e.a(26), null, position) {
                                // All these four-column rows share one fixed view type.
                                override fun getItemViewType(position: Int) = 14
                            }

                            // Only the first row (position 0) gets header padding, and the row
                            // offset stands in as the section index for the bottom padding lookup.
                            adapter.setPadding(lectureListItemSpace, getContentPaddingTop(BookStoreBanner.UIType.RECOMMEND, position == 0), lectureListItemSpace, getContentPaddingBottom(BookStoreBanner.UIType.RECOMMEND, position))
                            adapters.add(adapter)
                        } else {
                            // show 3 books in 1 row
                            val adapter = BookStoreBookListAdapter(mContext, banner, mImageFetcher, mBannerCallback, position, 3)
                            adapter.setPadding(0, getContentPaddingTop(BookStoreBanner.UIType.BOOKS_LIST, position == 0), 0, getContentPaddingBottom(BookStoreBanner.UIType.BOOKS_LIST, 0))
                            adapters.add(adapter)
                        }
                        position += itemCount
                        useFourColumn = !(useFourColumn)
                    }
                }
                BookStoreBanner.UIType.SignLectureMaker -> {
                    itemCountPage = banner.showItemCount
                    if (itemCountPage <= 0) break@loop
                    val adapter = BookStoreLectureSpeakerAdapter(mContext, banner, mImageFetcher, mBannerCallback)
                    adapter.setPadding(0, contentPaddingTop, 0, contentPaddingBottom)
                    // Kept so follow-state changes from outside can reach this section without a
                    // rebuild.
                    mLectureSpickerAdapter = adapter
                    adapters.add(adapter)
                }
                BookStoreBanner.UIType.GUESS_YOU_LIKE -> {
                    // Takes the whole banner, unlike RECOMMEND below, which takes a book list.
                    val adapter = BookStoreHorizontalBooksAdapter(mContext, banner, mImageFetcher, mBannerCallback)
                    adapters.add(adapter)
                    adapter.setBottomPadding(e.a(17))
                    // 底部分隔线
                    addDividerAdapter(adapters)
                }
                BookStoreBanner.UIType.RECOMMEND -> {
                    itemCountPage = banner.showItemCount
                    if (itemCountPage <= 0) break@loop
                    // Uses only the first category's books; first() throws if categories is empty.
                    val books = banner.categories.first().books
                    val adapter = BookStoreHorizontalBooksAdapter(mContext, books, mImageFetcher, mBannerCallback)
                    adapters.add(adapter)
                    adapter.setBottomPadding(e.a(17))
                    // 底部分隔线
                    addDividerAdapter(adapters)
                }
                BookStoreBanner.UIType.LectureProgram -> {
                    val adapter = BookStoreLectureProgramAdapter(mContext, banner, mImageFetcher, mBannerCallback)
                    // Uses a shared content padding dimension instead of lectureListItemSpace.
                    val horizontalPadding = mContext.resources.getDimensionPixelSize(com.tencent.calvaza.aidl.R.dimen.content_padding_horizontal)
                    adapter.setPadding(horizontalPadding, contentPaddingTop, horizontalPadding, contentPaddingBottom)
                    adapters.add(adapter)
                }
                BookStoreBanner.UIType.RankList -> {
                    // Only side paddings are set; the computed top and bottom paddings are not
                    // applied to rank lists.
                    adapters.add(BookStoreCategoryBookAdapter(mContext, banner, mImageFetcher, mBannerCallback).apply {
                        setLeftPadding(lectureListItemSpace)
                        setRightPadding(lectureListItemSpace)
                    })
                }
                BookStoreBanner.UIType.SubStore -> {
                    val adapter = BookstoreSubStoreAdapter(mContext, banner, mImageFetcher, mBannerCallback)
                    adapter.setPadding(lectureListItemSpace, contentPaddingTop, lectureListItemSpace, contentPaddingBottom)
                    adapters.add(adapter)
                }
                else -> {
                }
            }
        }

        // A trailing divider (from the top area or the last section) would leave a separator with
        // nothing below it, so it is dropped.
        if (adapters.lastOrNull() is BookStoreDividerAdapter) {
            adapters.removeAt(adapters.size - 1)
        }

        // Publishes the list, which also stores it in adapters and refreshes the view.
        setAdapters(adapters)
    }

    /**
     * Refreshes only the first account adapter found; does nothing for logged-out users or other
     * store types.
     */
    fun updateBookshelfAccount() {
        val bookshelfAccountAdapter = adapters.find { it is BookStoreBookshelfAccountAdapter }
        bookshelfAccountAdapter?.notifyDataSetChanged()
    }

    /**
     * Public so the same divider with the shared fetcher and callback can be added from the build
     * steps.
     */
    fun addDividerAdapter(adapters: MutableList<a.a<*>>) {
        adapters.add(BookStoreDividerAdapter(mContext, mImageFetcher, mBannerCallback))
    }

    /**
     * Maps a global list position to the sub-adapter that owns it, or null.
     */
    private fun findCurrentSectionAdapterAtPosition(position: Int): a.a<*>? {
        return findAdapterByPosition(position)?.second
    }

    private fun findNextSectionAdapterAtPosition(position: Int): a.a<*>? {
        // If the position maps to no adapter, indexOf gives -1, so the next lookup returns the
        // first adapter.
        val i = adapters.indexOf(findCurrentSectionAdapterAtPosition(position))
        return adapters.getOrNull(i + 1)
    }

    private fun findPreviousSectionAdapterAtPosition(position: Int): a.a<*>? {
        // The section before the owner; null when the owner is the first adapter.
        val i = adapters.indexOf(findCurrentSectionAdapterAtPosition(position))
        return adapters.getOrNull(i - 1)
    }

    fun isPositionForDivider(position: Int): Boolean {
        val pair = findAdapterByPosition(position)
        return pair?.second is BookStoreDividerAdapter
    }

    /**
     * A body is identified purely by having a header adapter directly before it in the list.
     */
    private fun isPositionForBodyWhichHasHeader(position: Int): Boolean {
        return findPreviousSectionAdapterAtPosition(position) is BookStoreSectionHeaderAdapter
    }

    /**
     * True only for the recent-books row built right after the account adapter in the top area.
     */
    private fun isPositionForBookshelfBooks(position: Int): Boolean {
        return findCurrentSectionAdapterAtPosition(position) is BookStoreHorizontalBooksAdapter &&
                findPreviousSectionAdapterAtPosition(position) is BookStoreBookshelfAccountAdapter
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val start = System.currentTimeMillis()
        super.onBindViewHolder(holder, position)

        val end = System.currentTimeMillis()
        String.format("BookStore in RecyclerView onBindViewHolder(position=%1\$d) time=%2\$d",
                position, end - start)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)

        // Fires once: the pending position is cleared on the first matching attach, before the
        // background is changed.
        if (mPlayAnimationPos > NO_POSITION && holder.adapterPosition == mPlayAnimationPos) {
            mPlayAnimationPos = NO_POSITION
            p.a(holder.itemView, androidx.core.content.a.a(mContext, R.color.follow_new_item_bg_color))
        }
    }

    override fun setAdapters(adapters: List<a.a<*>>?) {
        // Stored before the superclass call so lookups already see the new list when the refresh
        // below runs.
        this.adapters = adapters ?: arrayListOf()
        super.setAdapters(adapters)
        // Refreshes the whole list after every rebuild.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Negative view types are reported, then given an empty view forced to 1 pixel high so
        // nothing visible is drawn.
        if (viewType < 0) {
            val message = "BookStore, onCreateViewHolder: type = ${viewType}"
            WRCrashReport.reportToRDM(message)

            return VH(object : View(parent.context) {
                override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
                    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(1, MeasureSpec.EXACTLY))
                }
            })
        } else {
            return super.onCreateViewHolder(parent, viewType)
        }
    }

    /**
     * Rebuilds from the current banners and bookshelfData, e.g. after login state changes.
     */
    fun render() {
        this.initSubAdapters()
    }

    fun render(bookStoreBanners: List<BookStoreBanner>) {
        mBookStoreBanners = bookStoreBanners
        this.initSubAdapters()
    }

    /**
     * Forwards to the shared fetcher used by every section.
     */
    fun blockFetcher(blocked: Boolean) {
        mImageFetcher.blockFetcher(blocked)
    }

    /**
     * Does nothing until a SignLectureMaker section has been built.
     */
    fun changeUserFollowState(userVid: String, newState: Boolean) {
        mLectureSpickerAdapter?.changeUserFollowState(userVid, newState)
    }

    /**
     * Adjusts a paging target so it never lands on a divider, a section body or the recent-books
     * row, repeating until none applies; e.g. going down onto the first item of a 5-item body at
     * position 10 moves to 15 and checks again, going up moves to 9, the header.
     */
    fun pagingTargetPositionOffset(recyclerView: RecyclerView, pos: Int, up: Boolean): Int {
        var targetPosition = pos
        when {
            isPositionForDivider(targetPosition) -> {
                // skip BookStoreDividerAdapter
                targetPosition = pagingTargetPositionOffset(recyclerView, targetPosition + 1, up)
            }
            isPositionForBodyWhichHasHeader(targetPosition) -> {
                // up: step back onto the header; down: jump past the whole section body
                targetPosition += if (up) -1 else findCurrentSectionAdapterAtPosition(targetPosition)!!.itemCount
                // offset recursively
                targetPosition = pagingTargetPositionOffset(recyclerView, targetPosition, up)
            }
            isPositionForBookshelfBooks(targetPosition) -> {
                // Same stepping as a headed body: up lands on the account row, down jumps past the
                // whole book row.
                targetPosition += if (up) -1 else findCurrentSectionAdapterAtPosition(targetPosition)!!.itemCount
                targetPosition = pagingTargetPositionOffset(recyclerView, targetPosition, up)
            }
        }

        return targetPosition
    }

    /**
     * Blinks the background of the item at [startPosition] when it is next attached to the window.
     */
    fun playItemBackgroundBlinkAnimation(startPosition: Int) {
        // Only records the position; the blink happens when that holder is next attached.
        mPlayAnimationPos = startPosition
    }

    /**
     * Returns the position in the adapter that represents the given banner type.
     */
    fun positionByBannerType(type: Int): Int {
        // Returns NO_POSITION when the list is empty or no banner matches.
        var result = NO_POSITION
        var adapterStartPos = 0

        if (adapters.isEmpty()) {
            return result
        }

        // Sums item counts of the banner-backed adapters before the match; headers, dividers and
        // top-area adapters not of that type add nothing to the offset.
        for (adapter in adapters) {
            if (adapter is BookStoreRecyclerAdapter) {
                if (adapter.bookStoreBanner.type == type) {
                    result = adapterStartPos
                    break
                }

                adapterStartPos += adapter.itemCount
            }
        }

        return result
    }

    fun updateStoreBanner(bookStoreBanner: BookStoreBanner) {
        var updateFloatOrder = false
        // With no banners loaded there is nothing to match, so the refresh request is not sent.
        if(mBookStoreBanners.isEmpty()) return
        for (it in mBookStoreBanners) {
            // Matches on UI type, not on the banner's own type field.
            if (it.bannerUIType == bookStoreBanner.bannerUIType) {
                updateFloatOrder = true
                break
            }
        }
        if (updateFloatOrder) {
            // Asks the store service to refresh the banner when a banner of the same UI type is on
            // screen.
            WRKotlinService.of(StoreService::class.java).refreshRecommendBanner(bookStoreBanner)
        }
        if (updateFloatOrder) {
            // Only GUESS_YOU_LIKE and SignLectureMaker refresh a section here; the return ends the
            // whole method after the first matching adapter.
            adapters.forEach {
                // For GUESS_YOU_LIKE the first horizontal books adapter in list order is
                // refreshed, which can be the recent-books row when the top area is shown.
                if (bookStoreBanner.bannerUIType == BookStoreBanner.UIType.GUESS_YOU_LIKE && it is BookStoreHorizontalBooksAdapter) {
                    it.notifyDataSetChanged()
                    return
                } else if (bookStoreBanner.bannerUIType == BookStoreBanner.UIType.SignLectureMaker && it is BookStoreLectureSpeakerAdapter) {
                    it.notifyDataSetChanged()
                    return
                }
            }
        }
    }
}
