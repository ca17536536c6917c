/*
 * A constraint-layout header that shows a book's title with a trailing arrow icon, an optional
 * update-time line below it, and the reader's progress percentage beside the title. The child
 * views are built once in init; setCursor stores a cursor and calls render. render fills the title
 * and update line at once, then requests the reader's data in the background and writes the
 * progress text when the result arrives on the main thread. updateTheme recolors the title, the
 * update line and the arrow for a given theme. render does nothing until a cursor has been set.
 */
package com.tencent.calvaza.reader.container.catalog

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.f_2
import com.qmuiteam.qmui.util.p
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.cursor.WRBookCursor
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.reader.theme.ThemeViewInf
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.ui._WRConstraintLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRUIUtil

import d.c.b.a.m

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

class ReaderCatalogBookTitleView : _WRConstraintLayout, ThemeViewInf {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)


    /**
     * Tag for the debug log written when the reading-data request fails.
     */
    private val _TAG = ReaderCatalogBookTitleView::class.java.simpleName
    private var mCursor: WRBookCursor? = null
    private lateinit var bookTitleView: TextView
    private lateinit var readProgressView: TextView
    private val updateTimeView: TextView
    /**
     * mutate() gives this view its own drawable state, so the tint set in updateTheme does not
     * spread to other users of the same resource.
     */
    private val arrowIcon: Drawable? = f_2.a(context, R.drawable.icon_cell_arrow)?.mutate()

    init {
        setPadding(h.b(context, 20), 0, h.b(getContext(), 20), 0)
        // The row's id is assigned so that updateTimeView can be constrained below it through
        // topToBottom.
        val layout = linearLayout {
            orientation = LinearLayout.HORIZONTAL
            id = p.a()
            bookTitleView = ankoView({ WRTextView(it) }, 0) {
                id = View.generateViewId()
                textColor = ThemeManager.getInstance().getColorInCurrentTheme(4)
                textSize = 17f
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                setTextStyle(4)
            }.lparams(width = 0, height = wrapContent) {
                weight = 1f
            }
            readProgressView = ankoView({ WRTextView(it) }, 0) {
                textColor = ThemeManager.getInstance().getColorInCurrentTheme(4)
                textSize = 11f
                setTextStyle(4)
            }.lparams(width = wrapContent, height = wrapContent) {
                topMargin = h.b(context, 2)
                leftMargin = h.b(context, 16)
            }
        }.lparams(width = matchParent, height = wrapContent) {
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            topMargin = h.b(getContext(), 16)
        }
        updateTimeView = ankoView({ WRTextView(it) }, 0) {
            textColor = ThemeManager.getInstance().getColorInCurrentTheme(17)
            textSize = 10f
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }.lparams(width = wrapContent, height = wrapContent) {
            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            topMargin = h.b(context, 4)
            // With both edges constrained, a bias of 0 pins the update line to the left instead of
            // centering it.
            horizontalBias = 0f
            topToBottom = layout.id
        }
    }

    /**
     * Work is subscribed on the background scheduler and results are observed on the main thread,
     * so the subscriber may touch views directly.
     */
    private fun getMyReadingReviewObs(cursor: WRBookCursor): Observable<BookExtra> {
        return WRKotlinService.of(BookService::class.java).getMyReadingData(cursor.bookId, false)
            .subscribeOn(WRSchedulers.background())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun render() {
        mCursor?.let { cursor ->
            val book = cursor.book
            // A null title leaves the previous title text in place.
            book.title?.let {
                bookTitleView.text = h.a(false, h.b(context, 3), it, arrowIcon)
            }

            if (BaseBookChapterHeaderView.needShowUpdateTime(book)) {
                if (book.finished) {
                    updateTimeView.text = context.resources.getString(R.string.book_finish)
                } else {
                    val updateTime = BookHelper.formatUpdateTime(book.updateTime)
                    // Text is set only when m.a returns false for the formatted time; otherwise
                    // any earlier text remains.
                    if (!m.a(updateTime)) {
                        updateTimeView.text = String.format(
                            context.resources.getString(R.string.book_information_setial_update_on_short),
                            updateTime)
                    }
                }
            }
            // Each render starts a new request, and the progress text is only written when its
            // result arrives.
            getMyReadingReviewObs(cursor).subscribe(Action1 {
                // If reading has not started, the progress view keeps whatever it showed before.
                if (!it.isStartReading) {
                    return@Action1
                }

                // The progress value fills the %1$s placeholder; progress 42 becomes "42%", drawn
                // at the larger size in the Din_Medium typeface.
                readProgressView.text = WRUIUtil.makeBigSizeSpannableString(
                    "%1\$s\u5df2\u8bfb",
                    h.c(context, 17),
                    0,
                    WRUIUtil.WRTypeface.getTypeFace(WRUIUtil.WRTypeface.Din_Medium),
                    "${it.progress}%")
            }, Action1 {
                // A failure is only logged, and the progress text is left unchanged.
                WRLog.log(Log.DEBUG, _TAG, "renderProgress getMyReadingReviewObs failed", it)
            })

            // Visibility depends only on the text set above, so an empty update line is hidden and
            // takes no vertical space.
            updateTimeView.visibility = if (updateTimeView.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    /**
     * Every call replaces the cursor and renders again.
     */
    fun setCursor(cursor: WRBookCursor) {
        mCursor = cursor
        render()
    }

    override fun updateTheme(theme: Int) {
        super<ThemeViewInf>.updateTheme(theme)
        updateTimeView.setTextColor(ThemeManager.getInstance().getColorInTheme(theme, 17))
        bookTitleView.setTextColor(ThemeManager.getInstance().getColorInTheme(theme, 4))
        // The arrow gets the same theme color slot as the update line, not the title's slot.
        arrowIcon?.setTint(ThemeManager.getInstance().getColorInTheme(theme, 17))
    }

}
