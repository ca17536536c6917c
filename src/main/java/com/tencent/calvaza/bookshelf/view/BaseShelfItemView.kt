/*
 * Builds a bookshelf grid cell that inflates a fixed layout, pads itself, and shows a book's title
 * and cover. The title and cover views come from the layout that initView inflates, so render
 * depends on initView having run first. Attaching to a window registers the view with Watchers for
 * offline download callbacks, and detaching unregisters it. render also keeps the latest ShelfBook
 * for subclasses.
 */
package com.tencent.calvaza.bookshelf.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.offlineservice.watcher.OfflineDownloadWatcher
import com.tencent.calvaza.shelfservice.model.ShelfBook
import com.tencent.calvaza.shelfservice.model.ShelfService
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.bookcover.BookCoverView
import moai.core.watcher.Watchers
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dimen
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.topPadding

/**
 * BaseShelfItemView uses BookCoverView to render
 */
abstract class BaseShelfItemView @JvmOverloads constructor(
        context: Context,
        attr: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ShelfItemView(context, attr, defStyleAttr), OfflineDownloadWatcher {

    val bookCoverView: BookCoverView by bindView(R.id.book_cover)
    protected val mBookTitleView: WRTextView by bindView(R.id.book_grid_item_name)
    protected val layoutResId = R.layout.book_grid_item
    protected var mCurShelfBook: ShelfBook? = null

    /**
     * Only forwards to the interface's default implementation, so this class adds no progress
     * handling of its own.
     */
    override fun bookDownloadProgress(bookId: String?, downloadedPieces: Int, totalPieces: Int) {
        super<OfflineDownloadWatcher>.bookDownloadProgress(bookId, downloadedPieces, totalPieces)
    }

    override fun initView(context: Context) {
        // attachToRoot is true, so the inflated views become children of this view, where the
        // bound properties above find them.
        LayoutInflater.from(context).inflate(layoutResId, this, true)
        // Disabling child and padding clipping lets children draw outside their own bounds and
        // into this view's padding.
        clipChildren = false
        clipToPadding = false

        horizontalPadding = this.context.dimen(com.tencent.calvaza.qr.R.dimen.book_cover_bg_margin)
        topPadding = this.context.dimen(com.tencent.calvaza.qr.R.dimen.book_cover_bg_margin)
        bottomPadding = this.context.dimen(R.dimen.bookshelf_item_gap_vertical)

        FontSizeManager.fontAdaptive(mBookTitleView) {
            mBookTitleView.textSize = FontSizeManager.toFontSize(13f)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with unbind on detach, so a detached cell stops receiving download callbacks.
        Watchers.bind(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Watchers.unbind(this)
    }

    override fun recycle() {
        bookCoverView.recycle()
    }

    override fun render(shelfBook: ShelfBook?, mode: ShelfGridAdapter.RenderMode, state: Int) {
        // Stored even when null, so a null render clears the remembered book but leaves the
        // previous title and cover on screen.
        mCurShelfBook = shelfBook
        shelfBook?.let { sb ->
            renderTitle(mBookTitleView, sb, state)

            bookCoverView.setCoverSize(ShelfService.SHELF_ITEM_COVER_SIZE)
            bookCoverView.renderCover(sb)
            bookCoverView.showCenterIcon(0)
            bookCoverView.showFinishedIcon(sb.isFinishReading)
        }
    }

    /**
     * The base version ignores state, and a null book or title leaves the text empty.
     */
    protected open fun renderTitle(textView: TextView, book: Book?, state: Int): Unit {
        textView.text = book?.title
    }
}
