/*
 * Serves one bookstore section, backed by a BookStoreBanner, as a list adapter whose item count
 * comes from the banner's showItemCount; subclasses supply the view types and the layout helper.
 * The helper is built in onCreateLayoutHelper and kept in layoutHelper, while padding and margin
 * values live in adapter arrays that updatePaddings and updateMargins hand to the helper once it
 * exists. Clicks go through mOnItemClickListener, which logs the event, picks the clicked model
 * out of the banner according to its UI type, and forwards it to the BookStoreClickCallback.
 * bindItemViewTag stores the banner type, position and banner on each item view so they can be
 * read back later, as onViewAttachedToWindow does.
 */
package com.tencent.calvaza.store.adapter

import android.content.Context
import android.view.View
import com.alibaba.android.vlayout.a.a_2
import com.alibaba.android.vlayout.b_2
import com.alibaba.android.vlayout.m.j
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.model.domain.Banner
import com.tencent.calvaza.model.domain.Category
import com.tencent.calvaza.model.domain.Topic
import com.tencent.calvaza.store.cursor.BookStoreClickCallback
import com.tencent.calvaza.store.model.BookIntegration
import com.tencent.calvaza.store.model.BookStoreBanner
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import kotlin.p.e_2

/**
 * mContext, mImageFetcher and mCallback are held for subclasses; bookStoreBanner can be swapped
 * later, and getItemCount reads it on every query, so a new banner's count applies from the next
 * query on.
 */
abstract class BookStoreRecyclerAdapter(
        protected var mContext: Context,
        var bookStoreBanner: BookStoreBanner,
        protected var mImageFetcher: ImageFetcher,
        protected var mCallback: BookStoreClickCallback) : a_2<VH>() {

    /**
     * Indexed left, top, right, bottom, the order used by setPadding and read by updatePaddings;
     * starts as four zeros.
     */
    protected var mPaddings: IntArray = IntArray(4)
    /**
     * Same left, top, right, bottom order as mPaddings, read by updateMargins.
     */
    protected var mMargins: IntArray = IntArray(4)
    /**
     * Null until onCreateLayoutHelper runs; while null, the update methods change nothing but the
     * arrays keep the values.
     */
    var layoutHelper: j? = null

    /**
     * Called every time onCreateLayoutHelper runs, so each run gets a fresh helper that replaces
     * the stored one.
     */
    protected abstract fun createLayoutHelper(): j

    /**
     * Description: 从0开始计数，请确保每个所派生的Adapter中，提供自己的ITEM_TYPE常数时没有重复的值
     *
     */
    interface ItemViewType {
        companion object {
            const val ItemViewTypeHeader = 0

            const val ItemViewTypeBookList = 1

            const val ItemViewTypeBanner = 4

            const val ItemViewTypeCategoryBook = 6

            const val ItemViewTypeBookGridMixNormal = 8

            const val ItemViewTypeSearchBar = 9

            const val ItemViewTypeTopic = 10

            const val ItemViewTypeGridColumn = 11

            const val ItemViewTypeLectureMaker = 12

            const val ItemViewTypeLectureProgram = 13

            const val ItemViewTypeLectureRecommend = 14

            const val ItemViewTypeGuessYouLikeSection = 15

            const val ItemViewTypeRankList = 16

            const val ItemViewTypeSubStore = 17

            const val ItemViewTypeDivider = 18

            const val ItemViewTypeLogin = 19

            const val ItemViewTypeBookshelfAccount = 20

            const val ItemViewTypeBookshelfBook = 21

            const val ItemViewTypeArchiveBook = 22

            const val ItemViewTypeBookCoverOnTop = 23

            const val ItemViewTypeLogo = 24
        }
    }

    /**
     * Item views report clicks through this with the banner and an index; mOnItemClickListener is
     * the default implementation.
     */
    interface OnItemClickListener {
        fun onItemClick(banner: BookStoreBanner, index: Int)

        fun onLectureListenClick(banner: BookStoreBanner, position: Int, ui: AudioPlayUi)

        fun onSearchClick()
    }

    protected var mOnItemClickListener: OnItemClickListener = object : OnItemClickListener {

        // Category-type data keeps its books in category item 0, so the index is looked up in that
        // list; other data uses getBookIntegration. Lecture books go to onLectureBookClick with
        // the banner type, other books to onBookClick, and a book that cannot be found is ignored.
        private fun onClickBookInBanner(banner: BookStoreBanner, index: Int) {
            var bookIntegration: BookIntegration?
            if (banner.bannerDateType === BookStoreBanner.DBDataType.CATEGORY) {
                // category banners keep their books in the first category item
                val categoryItemClick = banner.getCategoryItem(0)
                val books = categoryItemClick?.books
                val click = if (books != null)
                    e_2.b(books, index)
                else
                    null
                bookIntegration = click as BookIntegration?
            } else {
                bookIntegration = banner.getBookIntegration(index)
            }
            if (bookIntegration != null) {
                if (bookIntegration.isLectureBook) {
                    mCallback.onLectureBookClick(bookIntegration, banner.type)
                } else {
                    mCallback.onBookClick(bookIntegration)
                }
            }
        }

        // Both log calls run before the lookup, so a click is logged even when no matching item is
        // found and no callback fires.
        override fun onItemClick(banner: BookStoreBanner, index: Int) {
            OsslogCollect.logBookstore(OsslogDefine.BookStore.OPEN_SECTION, banner.type, index)
            OsslogCollect.logBookstore(OsslogDefine.BookStore.OPEN_SECTION_HOME_CLICK, banner.type)
            // Book-list UI types and every UI type not named below share onClickBookInBanner; only
            // the named types get their own lookup.
            when (banner.bannerUIType) {
                BookStoreBanner.UIType.BOOKS_GRID_MIX,
                BookStoreBanner.UIType.NOVEL,
                BookStoreBanner.UIType.AUDIO_NOVEL,
                BookStoreBanner.UIType.LIMIT_ZYDY,
                BookStoreBanner.UIType.RECOMMEND,
                BookStoreBanner.UIType.CategoryBookList,
                BookStoreBanner.UIType.CategoryTodayHotReading -> onClickBookInBanner(banner, index)
                BookStoreBanner.UIType.CATEGORY,
                BookStoreBanner.UIType.BOOK_CATEGORY,
                BookStoreBanner.UIType.TOPICS -> {
                    val item = bookStoreBanner.getCategoryTopicBannerItem(index)
                    // Dispatch is by the item's runtime type; a null item, or one that is none of
                    // Category, Topic or Banner, triggers no callback.
                    when (item) {
                        is Category -> mCallback.onCategoryClick(banner, index, item)
                        is Topic -> mCallback.onTopicClick(banner, index, item)
                        is Banner -> mCallback.onBannerClick(item)
                    }
                }
                BookStoreBanner.UIType.BANNER -> {
                    val bannerItem = banner.getBannerItem(index)
                    if (bannerItem != null) {
                        mCallback.onBannerClick(bannerItem)
                    }
                }
                // Takes the user at index straight from banner.users and passes it on with the
                // banner type.
                BookStoreBanner.UIType.SignLectureMaker -> mCallback.onSignSpeakerClick(banner.users[index].user,
                        banner.type)
                BookStoreBanner.UIType.RankList -> {
                    // Here the index selects a category item rather than a book; a missing item is
                    // skipped.
                    val categoryItem = banner.getCategoryItem(index)
                    if (categoryItem != null) {
                        mCallback.onRankListClick(banner, categoryItem)
                    }
                }
                BookStoreBanner.UIType.SubStore -> {
                    // The sub-store is passed to the callback without a null check.
                    val subStore = banner.getSubStore(index)
                    mCallback.onSubStoreClick(subStore)
                }
                else -> onClickBookInBanner(banner, index)
            }
        }

        override fun onSearchClick() {
            mCallback.onSearchClick()
        }

        // Play-button path: after logging BookStore_Listen, the book is found the same way
        // onClickBookInBanner finds it, but the callback fires only for lecture books; other books
        // do nothing.
        override fun onLectureListenClick(banner: BookStoreBanner, position: Int, ui: AudioPlayUi) {
            OsslogCollect.logBookstore(OsslogDefine.BookStore.BookStore_Listen, banner.type, position)
            when (banner.bannerUIType) {
                BookStoreBanner.UIType.NOVEL,
                BookStoreBanner.UIType.CategoryBookList,
                BookStoreBanner.UIType.CategoryTodayHotReading,
                BookStoreBanner.UIType.AUDIO_NOVEL,
                BookStoreBanner.UIType.LIMIT_ZYDY,
                BookStoreBanner.UIType.RECOMMEND -> {
                    val categoryItem = banner.getCategoryItem(0)
                    val bookIntegration = categoryItem?.books?.let { e_2.b(it, position) }
                    // The is-check both rejects null and makes sure the looked-up element is a
                    // BookIntegration before its fields are read.
                    if (bookIntegration is BookIntegration && bookIntegration.isLectureBook) {
                        mCallback.onLectureListenClick(bookIntegration, banner.type, ui)
                    }
                }
                else -> {
                    val bookIntegration = banner.getBookIntegration(position)
                    if (bookIntegration?.isLectureBook() == true) {
                        mCallback.onLectureListenClick(bookIntegration, banner.type, ui)
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return bookStoreBanner.showItemCount
    }

    /**
     * Builds and stores a new helper and applies the current paddings to it; margins are not
     * applied here and reach the helper only through updateMargins or a single-side margin setter.
     */
    override fun onCreateLayoutHelper(): b_2 {
        layoutHelper = createLayoutHelper()
        updatePaddings()
        return layoutHelper!!
    }

    abstract override fun getItemViewType(position: Int): Int

    /**
     * Sets the plain tag to the banner type and the two keyed tags to the position and the banner,
     * the keys onViewAttachedToWindow reads back.
     */
    protected fun bindItemViewTag(itemView: View, position: Int) {
        itemView.tag = bookStoreBanner.type
        itemView.setTag(R.id.bookstore_adapter_position, position)
        itemView.setTag(R.id.bookstore_adapter_banner, bookStoreBanner)
    }

    /**
     * Only stores the four values; unlike setPadding it does not call updateMargins, so a live
     * helper sees them only after that call.
     */
    fun setMargin(left: Int, top: Int, right: Int, bottom: Int) {
        mMargins[0] = left
        mMargins[1] = top
        mMargins[2] = right
        mMargins[3] = bottom
    }

    /**
     * Each single-side setter changes one array slot and at once pushes all four values, so the
     * other sides are sent again unchanged.
     */
    fun setLeftMargin(margin: Int) {
        mMargins[0] = margin
        updateMargins()
    }

    fun setTopMargin(margin: Int) {
        mMargins[1] = margin
        updateMargins()
    }

    fun setRightMargin(margin: Int) {
        mMargins[2] = margin
        updateMargins()
    }

    fun setBottomMargin(margin: Int) {
        mMargins[3] = margin
        updateMargins()
    }

    /**
     * Stores all four paddings and applies them right away when a helper exists.
     */
    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        mPaddings[0] = left
        mPaddings[1] = top
        mPaddings[2] = right
        mPaddings[3] = bottom
        updatePaddings()
    }

    fun setLeftPadding(padding: Int) {
        mPaddings[0] = padding
        updatePaddings()
    }

    fun setTopPadding(padding: Int) {
        mPaddings[1] = padding
        updatePaddings()
    }

    fun setRightPadding(padding: Int) {
        mPaddings[2] = padding
        updatePaddings()
    }

    fun setBottomPadding(padding: Int) {
        mPaddings[3] = padding
        updatePaddings()
    }

    /**
     * Replaces only the data source; the helper and spacing stay as they are, and getItemCount
     * follows the new banner's showItemCount.
     */
    fun updateBookStoreBanner(bookStoreBanner: BookStoreBanner) {
        this.bookStoreBanner = bookStoreBanner
    }

    /**
     * Passes the margins to the helper's a in left, top, right, bottom order; does nothing while
     * layoutHelper is null.
     */
    fun updateMargins() {
        layoutHelper?.a(mMargins[0], mMargins[1], mMargins[2], mMargins[3])
    }

    /**
     * Passes the paddings to the helper's b in the same order; also used by onCreateLayoutHelper
     * to set up a new helper.
     */
    fun updatePaddings() {
        layoutHelper?.b(mPaddings[0], mPaddings[1], mPaddings[2], mPaddings[3])
    }

    override fun onViewAttachedToWindow(holder: VH) {
        super.onViewAttachedToWindow(holder)
        // Reads back the tags written by bindItemViewTag; the nullable casts yield null for a view
        // that was never tagged.
        val banner = holder.itemView?.getTag(R.id.bookstore_adapter_banner) as BookStoreBanner?
        val position = holder.itemView?.getTag(R.id.bookstore_adapter_position) as Int?
        if (position != null && banner == null) {

        }
    }
}
