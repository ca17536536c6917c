/*
 * A relative-layout item that shows a book cover with a title of one or two lines aligned under
 * it, and keeps the cover's center icon in step with audio playback. render stores the book in
 * mBook and draws either a folder of books through a shared archive drawable or a single book
 * cover, then picks the center icon and the "new" badge by book type. onPlayStateChanged later
 * compares play events against mBook by bookId, so it only changes the icon for the book last
 * rendered. Watcher registration follows attach and detach, and recycle clears the subscriptions
 * that render hands to the cover loader.
 */
package com.tencent.calvaza.store.view

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.qmuiteam.qmui.arch.h
import com.tencent.calvaza.audio.itor.AudioItem
import com.tencent.calvaza.audio.view.AudioUIHelper
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.isStoryFeedBook
import com.tencent.calvaza.shelfservice.model.HomeShelf
import com.tencent.calvaza.shelfservice.model.ArchiveBooks
import com.tencent.calvaza.shelfservice.model.ShelfBook
import com.tencent.calvaza.bookshelf.view.BookArchiveCoverDrawable
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.store.model.BookIntegration
import com.tencent.calvaza.ui.BookCoverView
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui.base.Recyclable
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.util.WRUIHelper
import com.tencent.calvaza.util.log.kvlog.KVLog
import com.tencent.calvaza.audio.AudioStateWatcher
import moai.core.watcher.Watchers
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.f_2
import rx.subscriptions.CompositeSubscription

class BookStoreBookItemView(context: Context) : _RelativeLayout(context), Recyclable, AudioStateWatcher {

    /**
     * Built lazily the first time an archive is rendered, then reused by every later archive
     * render of this view.
     */
    private val archiveCoverDrawable by lazy { BookArchiveCoverDrawable(context) }
    private var mBook: Book? = null
    /**
     * Passed to the cover loader in render and cleared in recycle, which unsubscribes loads
     * started for a book this view no longer shows.
     */
    private val mSubscription = CompositeSubscription()

    lateinit var bookCoverView: BookCoverView
    lateinit var titleView: TextView

    /**
     * Ids are generated before any layout rule is set, because the title's align rules refer to
     * the cover by id.
     */
    init {
        bookCoverView = BookCoverView(context).apply {
            id = View.generateViewId()
            this@BookStoreBookItemView.addView(this)
        }

        titleView = TextView(context).apply {
            id = View.generateViewId()
            setLines(1)
            ellipsize = TextUtils.TruncateAt.END
            this@BookStoreBookItemView.addView(this)
        }

        h.d(this, h.a(context, R.dimen.book_cover_bg_margin))
        h.g(this, h.a(context, R.dimen.book_cover_bg_margin))
        // Clipping is off, so children may draw past this view's bounds and padding.
        clipChildren = false
        clipToPadding = false

        bookCoverView.apply {
            // The cover takes the pressed and selected state of the whole item.
            isDuplicateParentStateEnabled = true
            layoutParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
                    .apply {
                        bottomMargin = h.b(context, 8)
                    }
        }

        titleView.apply {
            textSize = WRUIHelper.textSize(context, 14f)
            // This raises the maximum set by setLines(1) above while the minimum stays one, so
            // titles take one or two lines and are ellipsized at the end.
            maxLines = 2
            layoutParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                val coverId = bookCoverView.id
                // Fails at construction rather than silently leaving the title unaligned if the
                // cover has no id.
                if (coverId == View.NO_ID) throw f_2("Id is not set for $bookCoverView")
                // Aligning both edges gives the title exactly the cover's width.
                addRule(RelativeLayout.ALIGN_LEFT, coverId)
                addRule(RelativeLayout.ALIGN_RIGHT, coverId)

                h.a(this, bookCoverView)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        Watchers.bind(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        Watchers.unbind(this)
    }

    /**
     * Posted so the icon is changed from the view's UI thread queue. Because && binds tighter than
     * ||, the test reads: same bookId and either a lecture BookIntegration or a ShelfBook with
     * shelfType 1. Example: state 3 shows icon 2, state 5 shows icon 1, and any other state leaves
     * the icon as it was.
     */
    override fun onPlayStateChanged(item: AudioItem?, bookId: String, audioId: String, state: Int) {
        post {
            if (mBook?.bookId == bookId &&
                    (mBook is BookIntegration &&
                            (mBook as BookIntegration).isLectureBook || mBook is ShelfBook &&
                            (mBook as ShelfBook).shelfType == 1)) {
                when (state) {
                    1, 3 -> bookCoverView.showCenterIcon(2)
                    2, 4, 5 -> bookCoverView.showCenterIcon(1)
                }
            }
        }
    }

    override fun recycle() {
        bookCoverView.recycle()
        mSubscription.clear()
    }

    /**
     * mBook is set first so play-state callbacks that arrive after this call compare against the
     * new book.
     */
    fun render(book: Book, imageFetcher: ImageFetcher) {
        mBook = book
        if (book is ArchiveBooks) {
            titleView.text = book.archiveName
            // The drawable is shared across renders, so an empty archive must erase it or the
            // previous archive's covers would show.
            if (book.isEmpty()) {
                archiveCoverDrawable.eraseAll()
            } else {
                archiveCoverDrawable.updateCovers(book.list)
            }
            bookCoverView.setBookCover(archiveCoverDrawable)
        } else {
            titleView.text = book.title
            bookCoverView.renderArticleOrNormalCover(book, imageFetcher, mSubscription)
        }
        // The exposure is reported on every render call, including re-renders of the same book.
        if (book.isStoryFeedBook) KVLog.StoryFeed.Stories_Exp.report()
        if (book is ShelfBook) {
            val isBookUpdated = ShelfBook.isShelfBookUpdated(book)
            if (book.isStoryFeedBook && isBookUpdated) KVLog.StoryFeed.Stories_UpdateExp.report()
            // This uses the same rule as onPlayStateChanged, so the initial icon matches what
            // later callbacks would set: shelfType 1 gives 2 while its lecture plays and 1
            // otherwise, and other shelf types give 0.
            bookCoverView.showCenterIcon(if (book.shelfType == 1) {
                if (AudioUIHelper.isBookLecturePlaying(book.bookId)) 2 else 1
            } else 0)
            bookCoverView.showPromptNewIcon(isBookUpdated, false)
        } else if (book is BookIntegration) {
            bookCoverView.showCenterIcon(if (book.isLectureBook) {
                if (AudioUIHelper.isBookLecturePlaying(book.bookId)) 2 else 1
            } else 0)
            bookCoverView.showPromptNewIcon(false, false)
        } else {
            bookCoverView.showPromptNewIcon(false, false)
        }
    }
}
