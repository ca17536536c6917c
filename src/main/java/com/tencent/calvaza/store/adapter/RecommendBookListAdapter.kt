/*
 * Shows a recommended book list for one bookstore banner, with each row opening a lecture page, a
 * comic reader or a book detail page. Rows whose index falls inside the banner's in-memory
 * bookIntegrations list come from that list, and other rows are handed to the base adapter, whose
 * cursor is a RecommendBookListCursor over the same banner. Each bind renders the row, wires the
 * lecture listen callback and the click handler, then logs an exposure event. The adapter owns no
 * load-more logic; that stays with the base class and the cursor.
 */
package com.tencent.calvaza.store.adapter

import android.view.View
import android.view.ViewGroup
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.book.BookEntrance
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.detail.fragment.BookDetailFrom
import com.tencent.calvaza.book.detail.model.BookDetailEntranceData
import com.tencent.calvaza.fragment.base.BaseFragmentActivity
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.lecture.fragment.BookLectureFragment
import com.tencent.calvaza.lecture.fragment.BookLectureFrom
import com.tencent.calvaza.lecture.fragment.LectureConstructorData
import com.tencent.calvaza.store.cursor.RecommendBookListCursor
import com.tencent.calvaza.store.model.BookIntegration
import com.tencent.calvaza.store.model.BookStoreBanner
import com.tencent.calvaza.store.view.BookStoreListItemView
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

class RecommendBookListAdapter(private val fragment: CalvaZaFragment,
                               private val mBookStoreBanner: BookStoreBanner,
                               actionListener: AbstractSearchCursorAdapter.ActionListener)
            : AbstractSearchCursorAdapter<BookIntegration>(fragment.baseFragmentActivity as BaseFragmentActivity, actionListener) {
    /**
     * Set by the owner to handle a lecture listen tap; it is read when the tap happens, so it can
     * be assigned after rows are bound.
     */
    var onLectureListenClick: ((BookIntegration, AudioPlayUi) -> Unit)? = null

    /**
     * Index i is passed to super unchanged, not offset by the in-memory list size; with 3
     * in-memory items, i = 5 asks the base adapter for its item 5.
     */
    override fun getItem(i: Int): BookIntegration? {
        if (i >= mBookStoreBanner.bookIntegrations.size) {
            return super.getItem(i)
        }
        return mBookStoreBanner.bookIntegrations[i]
    }

    override fun onBindViewHolder(holder: VH, i: Int) {
        // The base bind runs first, and the steps below apply only to rows built as
        // BookStoreListItemView, which is view type 0 in onCreateViewHolder.
        super.onBindViewHolder(holder, i)
        if (holder.itemView is BookStoreListItemView) {
            val bookIntegration = getItem(i)
            (holder.itemView as BookStoreListItemView).run {
                renderInCategory(bookIntegration, mBookStoreBanner.authorType, mBookStoreBanner.uiType,
                        mBookStoreBanner.showIcon, mImageFetcher)
                // Forwards the row's AudioPlayUi together with its book, and does nothing when the
                // item is null or no adapter callback is set.
                onLectureListenClick = {
                    bookIntegration?.let { bookIntegration ->
                        this@RecommendBookListAdapter.onLectureListenClick?.invoke(bookIntegration, it)
                    }
                }
            }
            // Built anew on every bind, so a recycled row always opens the book it is currently
            // showing.
            holder.itemView.setOnClickListener(object : AntiTrembleClickListener() {
                override fun onAntiTrembleClick(view: View): Boolean {
                    bookIntegration?.let { it ->
                        OsslogCollect.logBookstore(OsslogDefine.BookStore.SECTION_TYPE_STATISTIC_ALL,
                                mBookStoreBanner.type, it.storeType.toLong())
                        OsslogCollect.logBookstore(OsslogDefine.BookStore.OPEN_SECTION_ALL_DETAIL,
                                mBookStoreBanner.type.toLong())
                        // Lecture books open BookLectureFragment, comics open the reader, and
                        // every other book opens the detail page.
                        if (it.isLectureBook) {
                            BookLectureFragment(LectureConstructorData(it.bookId,
                                        BookLectureFrom.BookStoreSection.setType(mBookStoreBanner.type)).apply {
                                // userVid is filled in only when the lecture info carries a user
                                // vid; otherwise it keeps its default.
                                it.bookLectureExtra.lectureInfo?.user?.userVid?.let { userVid = it }
                            }).let { fragment ->
                                mContext.startFragment(fragment)
                            }
                        } else {
                            // Puts the banner type into the suffix of BookStore_Section's source,
                            // which is then passed both as the source and as completeSource().
                            val from = BookDetailFrom.BookStore_Section.apply{ source.suffix = mBookStoreBanner.type.toString() }
                            if (BookHelper.isComicBook(it)) {
                                BookEntrance.gotoComicReadFragment(mContext, it.bookId, from.source)
                            } else {
                                BookEntrance.gotoBookDetailFragment(fragment, it,
                                        BookDetailEntranceData(from, from.source.completeSource()))
                            }
                        }
                    }
                    return false
                }
            })

            // One exposure is logged per bind when bookId is non-empty; lecture books carry the
            // banner type in the source suffix, while other books pass it as a separate argument.
            bookIntegration?.run {
                if (isLectureBook) {
                    if (!bookId.isNullOrEmpty())
                        OssSourceFrom.BookStore_Section.apply{ suffix = mBookStoreBanner.type.toString() }
                                .let { OsslogCollect.logBookLectureExposure(it, bookId, "") }
                } else {
                    if (!bookId.isNullOrEmpty()) {
                        OsslogCollect.logNewBookDetailExposure(OssSourceFrom.BookStore_Section,
                                mBookStoreBanner.type.toString(), bookId)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): VH {
        when(i) {
            0 -> {
                // Type 0 rows get the category layout that renderInCategory in onBindViewHolder
                // expects.
                return VH(BookStoreListItemView(parent.context).apply { setInCategory() })
            }
            else -> {
                return super.onCreateViewHolder(parent, i)
            }
        }
    }

    init {
        // Pages the base adapter reads past the banner's in-memory list are served from this
        // cursor.
        cursor = RecommendBookListCursor(mBookStoreBanner)
    }
}
