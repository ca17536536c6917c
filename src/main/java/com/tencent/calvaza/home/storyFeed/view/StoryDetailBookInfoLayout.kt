/*
 * A card row showing a book cover on the left, with a title of up to two lines and a one-line
 * author beside it, all placed by constraints set in code. render fills it from a Book.
 * renderMpInfo and renderPenguinVideoInfo fill it for other content and share lastCoverRenderInfo,
 * so they reset and reload the cover only when its cover-plus-book-id key changes. Title and
 * author text are set on every call.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.p
import com.tencent.calvaza.model.customizeDomain.MPInfo
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.BookCoverView
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.ui.kotlin.alignParentVer
import com.tencent.calvaza.ui.kotlin.alignViewHor
import com.tencent.calvaza.ui.kotlin.constraintParentId
import com.tencent.calvaza.ui.layout.WRConstraintLayout
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.util.WRUIUtil

class StoryDetailBookInfoLayout(context: Context) : WRConstraintLayout(context) {
    /**
     * Used as the cover's left margin and as both side margins of the title.
     */
    private val paddingHor = h.b(context, 16)
    private val bookCoverView: BookCoverView
    private val bookTitleTv: WRQQFaceView
    private val bookAuthorTv: WRQQFaceView

    /**
     * Key of the cover last shown by renderMpInfo or renderPenguinVideoInfo; render neither reads
     * nor updates it.
     */
    private var lastCoverRenderInfo: String
    init {
        bookCoverView = BookCoverView(context, 1).apply { id = p.a() }
        bookTitleTv = WRQQFaceView(context).apply {
            id = View.generateViewId()
            setTextSize(h.c(context, 16))
            setTypeface(WRUIUtil.WRTypeface.getTypeFace(WRUIUtil.WRTypeface.SourceHanSerifCN_Bold))
            setTextColor(androidx.core.content.a.a(context, R.color.config_color_black))
            // Titles longer than two lines are cut with an end ellipsis.
            maxLine = 2
            setLineSpace(h.b(context, 2))
            setEllipsize(TextUtils.TruncateAt.END)
            setIncludeFontPadding(false)
        }

        bookAuthorTv = WRQQFaceView(context).apply {
            id = View.generateViewId()
            setTextSize(h.c(context, 12))
            setTextColor(androidx.core.content.a.a(context, R.color.config_color_gray_5))
            setSingleLine(true)
            setEllipsize(TextUtils.TruncateAt.END)
            setTypeface(WRUIUtil.WRTypeface.getTypeFace(WRUIUtil.WRTypeface.SI_YUAN_SONG_TI))
            setIncludeFontPadding(false)
        }


        clipChildren = false
        clipToPadding = false

        setBackgroundResource(R.drawable.s_list_item_bg_no_border_1)

        // d: left edge to the parent's left edge
        addView(bookCoverView, ConstraintLayout.LayoutParams(h.b(context, 44), h.b(context, 64)).apply {
            alignParentVer()
            leftToLeft = constraintParentId
            leftMargin = paddingHor
        })

        // top to parent, above the author, right of the cover, right to parent; chain style 2 packs the chain
        addView(bookTitleTv, ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topToTop = constraintParentId
                bottomToTop = bookAuthorTv.id
                leftToRight = bookCoverView.id
                rightToRight = constraintParentId
                leftMargin = paddingHor
                rightMargin = leftMargin
                verticalChainStyle = 2
            }
        )
        // below the title, bottom to the parent (id 0)
        addView(bookAuthorTv, ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topToBottom = bookTitleTv.id
                bottomToBottom = 0
                alignViewHor(bookTitleTv.id)
                verticalChainStyle = 2
                // Gap between title and author inside the packed vertical chain.
                topMargin = com.qmuiteam.qmui.arch.h.b(context, 7)
            }
        )
        // Starts empty, so the first renderMpInfo or renderPenguinVideoInfo call with a non-empty
        // key loads the cover.
        lastCoverRenderInfo = ""
    }

    fun render(review: ReviewWithExtra, book: Book, imageFetcher: ImageFetcher) {
        // Unlike the two methods below, this re-renders the cover on every call, with no key
        // check.
        bookCoverView.renderCover(book, imageFetcher, null)
        bookTitleTv.text = book.title
        bookAuthorTv.text = book.author
    }

    fun renderMpInfo(mpInfo: MPInfo, book: Book?, imageFetcher: ImageFetcher) {
        // Cover joined to book id, e.g. cover "c1" with book id "42" gives "c142"; with a null
        // book the key is just the cover.
        val renderInfo = mpInfo.cover + (book?.bookId ?: "")
        if (renderInfo != lastCoverRenderInfo) {
            lastCoverRenderInfo = renderInfo
            // The placeholder goes up first; with a null book it is all that is shown, otherwise
            // renderArticleOrNormalCover is called with the book.
            bookCoverView.setBookCover(Drawables.mpCover())
            book?.run { bookCoverView.renderArticleOrNormalCover(this, imageFetcher, null) }
        }
        bookTitleTv.text = mpInfo.mpName
        // The author line shows a fixed string resource, not data from mpInfo.
        bookAuthorTv.text = context.getString(com.tencent.calvaza.eink.R.string.mp_name)
    }

    fun renderPenguinVideoInfo(book: Book?, imageFetcher: ImageFetcher) {
        // book?.cover is nullable, and Kotlin's String?.plus turns null into the text "null", so a
        // null book gives the key "null" and a repeated null call skips the cover reset.
        val renderInfo = book?.cover + (book?.bookId ?: "")
        if (renderInfo != lastCoverRenderInfo) {
            lastCoverRenderInfo = renderInfo
            bookCoverView.setBookCover(Drawables.mpCover())
            book?.run { bookCoverView.renderArticleOrNormalCover(this, imageFetcher, null) }
        }
        // With a null book the title is given null, while the author line always gets the fixed
        // label.
        bookTitleTv.text = book?.title
        bookAuthorTv.text = "企鹅号"
    }
}
