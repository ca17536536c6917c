/*
 * A constraint-layout row for one book: the cover on the left, its position number beside it, the
 * title after the number wrapping to at most two lines, and the author under the title. render
 * fills these views and starts the cover load inside a shared subscription set, which recycle
 * clears. While the row is attached to a window it is bound for playback callbacks. Each callback
 * changes the cover's center icon only when the event's book id matches the book last rendered.
 * render and the callback use the same icon codes: 2 when a lecture is playing and 1 when it is
 * not.
 */
package com.tencent.calvaza.store.view

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.qmuiteam.qmui.arch.h
import com.tencent.calvaza.audio.itor.AudioItem
import com.tencent.calvaza.audio.view.AudioUIHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.store.model.BookIntegration
import com.tencent.calvaza.ui.BookCoverView
import com.tencent.calvaza.ui._WRConstraintLayout
import com.tencent.calvaza.ui.base.Recyclable
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.util.WRUIHelper
import com.tencent.calvaza.audio.AudioStateWatcher

import moai.core.watcher.Watchers

import org.jetbrains.anko.b_2

import rx.subscriptions.CompositeSubscription

class BookStoreColumnBookView(context: Context) : _WRConstraintLayout(context), Recyclable, AudioStateWatcher {
    /**
     * Last book passed to render, read by the playback callback to decide whether an event
     * concerns this row; null until the first render.
     */
    private var mBook: Book? = null
    /**
     * Holds the cover loads started in render. recycle calls clear rather than unsubscribe, so the
     * same set stays usable when the row is rendered again.
     */
    private val mSubscription = CompositeSubscription()
    var bookCoverView: BookCoverView
    var indexTextView: TextView
    var titleTextView: TextView
    var authorTextView: TextView

    init {
        h.h(this, h.b(getContext(), 10))
        h.f(this, h.b(getContext(), 4))
        background = androidx.core.content.a.c(context, R.drawable.eink_s_normal_bg_drawable)

        // Cover is centered vertically on the parent (0 is the parent id), with a width from a
        // dimension and a height that wraps its content.
        val coverView = BookCoverView(org.jetbrains.anko.j.a.a.a(org.jetbrains.anko.j.a.a.a(this), 0))
        coverView.setId(View.generateViewId())
        coverView.setDuplicateParentStateEnabled(false)
        org.jetbrains.anko.j.a.a.a(this, coverView)
        val coverWidth = h.a(getContext(), R.dimen.bookstore_rank_bookcover_width)
        val coverParams = ConstraintLayout.LayoutParams(coverWidth, -2)
        coverParams.topToTop = 0
        coverParams.bottomToBottom = 0
        coverView.setLayoutParams(coverParams)
        bookCoverView = coverView

        // Position number; the title's left edge and baseline are anchored to it, which is why it
        // needs a generated id.
        val indexView = b_2.h_3.f().invoke(org.jetbrains.anko.j.a.a.a(org.jetbrains.anko.j.a.a.a(this), 0))
        indexView.setId(View.generateViewId())
        indexView.setLines(1)
        indexView.setTextSize(WRUIHelper.textSize(context, 17.0F))
        indexView.setTypeface(Typeface.DEFAULT_BOLD)
        indexView.setTextColor(androidx.core.content.a.b(context, R.color.eink_s_normal_text_color))
        org.jetbrains.anko.j.a.a.a(this, indexView)
        val indexParams = ConstraintLayout.LayoutParams(-2, -2)
        indexParams.leftToRight = bookCoverView.getId()
        indexParams.topToTop = bookCoverView.getId()
        indexParams.leftMargin = h.a(getContext(), R.dimen.bookstore_rank_index_leftMargin)
        indexView.setLayoutParams(indexParams)
        indexTextView = indexView

        val titleView = b_2.h_3.f().invoke(org.jetbrains.anko.j.a.a.a(org.jetbrains.anko.j.a.a.a(this), 0))
        titleView.setId(View.generateViewId())
        titleView.setMaxLines(2)
        titleView.setEllipsize(TextUtils.TruncateAt.END)
        titleView.setTextSize(WRUIHelper.textSize(context, 17.0F))
        titleView.setTypeface(Typeface.DEFAULT_BOLD)
        titleView.setTextColor(androidx.core.content.a.b(context, R.color.eink_s_normal_text_color))
        org.jetbrains.anko.j.a.a.a(this, titleView)
        // Width 0 with left and right constraints makes the title fill the space between the
        // number and the parent's right edge. Baseline alignment keeps its first line level with
        // the number even when the title wraps to two lines.
        val titleParams = ConstraintLayout.LayoutParams(0, -2)
        titleParams.leftToRight = indexTextView.getId()
        titleParams.baselineToBaseline = indexTextView.getId()
        titleParams.rightToRight = 0
        titleParams.leftMargin = h.a(getContext(), R.dimen.bookstore_rank_index_rightMargin)
        titleView.setLayoutParams(titleParams)
        titleTextView = titleView

        // Gets no id because no other view is constrained to it; it spans the title's width and
        // sits 5 units below it.
        val authorView = b_2.h_3.f().invoke(org.jetbrains.anko.j.a.a.a(org.jetbrains.anko.j.a.a.a(this), 0))
        authorView.setTextSize(WRUIHelper.textSize(context, 14.0F))
        authorView.setEllipsize(TextUtils.TruncateAt.END)
        authorView.setLines(1)
        authorView.setTextColor(androidx.core.content.a.b(context, R.color.eink_s_normal_text_color))
        org.jetbrains.anko.j.a.a.a(this, authorView)
        val authorParams = ConstraintLayout.LayoutParams(0, -2)
        authorParams.leftToLeft = titleTextView.getId()
        authorParams.topToBottom = titleTextView.getId()
        authorParams.rightToRight = titleTextView.getId()
        authorParams.topMargin = h.b(getContext(), 5)
        authorView.setLayoutParams(authorParams)
        authorTextView = authorView
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Binding here and unbinding on detach limit playback callbacks to the time the row is in
        // a window, and each bind is paired with exactly one unbind.
        Watchers.bind(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Watchers.unbind(this)
    }

    override fun onPlayStateChanged(item: AudioItem?, bookId: String, audioId: String, state: Int) {
        // Posted so the icon change runs on the view's UI thread. mBook is read when the runnable
        // runs, so an event for a book this recycled row no longer shows is ignored.
        post {
            val book = mBook
            // Only lecture books of type BookIntegration react; any state other than 1 to 5 leaves
            // the icon as it is.
            if (book?.bookId == bookId && mBook is BookIntegration) {
                if ((mBook as BookIntegration).isLectureBook()) {
                    // States 1 and 3 show icon 2; states 2, 4 and 5 show icon 1
                    when (state) {
                        1, 3 -> bookCoverView.showCenterIcon(2)
                        2, 4, 5 -> bookCoverView.showCenterIcon(1)
                    }
                }
            }
        }
    }

    override fun recycle() {
        this.bookCoverView.recycle()
        // clear cancels cover loads still in flight so they cannot draw onto the row after it is
        // reused.
        this.mSubscription.clear()
    }

    /**
     * index is shown exactly as given, so index 3 displays "3"; the caller decides whether
     * numbering starts at 0 or 1.
     */
    fun render(book: Book, imageFetcher: ImageFetcher, index: Int) {
        mBook = book
        if (book is BookIntegration) {
            // Icon codes: 0 for a non-lecture book, 2 for a lecture that is playing, 1 for a
            // lecture that is not. Books not of type BookIntegration leave the icon untouched.
            this.bookCoverView.showCenterIcon(if (book.isLectureBook()) (if (AudioUIHelper.isBookLecturePlaying(book.bookId)) 2 else 1) else 0)
        }

        // The cover load is added to mSubscription so that recycle can stop it.
        this.bookCoverView.renderArticleOrNormalCover(book, imageFetcher, this.mSubscription)
        this.indexTextView.setText(index.toString())
        this.titleTextView.setText(book.title)
        this.authorTextView.setText(book.author)
    }
}
