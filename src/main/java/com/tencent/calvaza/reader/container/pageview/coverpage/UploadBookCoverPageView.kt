/*
 * Builds a book cover page: a centred vertical column holding a large cover image, a title of up
 * to two lines and an author line, sized for large or normal screens. The column is built once in
 * init, but data only arrives when actionHandler is assigned. Its setter calls refreshData, which
 * takes the handler's book to renderBookBasicInfo to fill the views and hide the loading state.
 * The whole page is padded by the notch safe insets when it is attached to a window. Where notch
 * support is not official, the insets are applied again on configuration change.
 */
package com.tencent.calvaza.reader.container.pageview.coverpage

import android.content.Context
import android.content.res.Configuration
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.util.QMUINotchHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.INotchInsetConsumer
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.reader.container.pageview.AbstractRateActionPageView
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate
import com.tencent.calvaza.reader.container.pageview.PageViewInf
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.bookcover.BookCoverView
import com.tencent.calvaza.ui.typeface.textview.SiYuanSongTiBoldTextView
import com.tencent.calvaza.ui.typeface.textview.SiYuanSongTiHeavyTextView
import com.tencent.calvaza.util.isLargeDevice
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.internals.AnkoInternals

class UploadBookCoverPageView(context: Context) : AbstractRateActionPageView(context), PageViewInf, AnkoLogger, INotchInsetConsumer {
    protected lateinit var mBookCoverView: BookCoverView

    /**
     * Cover image view; its on-screen size comes from mCoverWidth and mCoverHeight set in init,
     * not from the Large cover size.
     */
    protected val bookCoverView: BookCoverView = BookCoverView(context).apply {
        setCoverSize(Covers.Size.Large)
    }

    /**
     * Title wraps to at most two lines and ends with an ellipsis; its 23 sp base size is rescaled
     * by FontSizeManager when the user font size changes.
     */
    protected val titleTextView: SiYuanSongTiHeavyTextView = SiYuanSongTiHeavyTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        maxLines = 2
        ellipsize = TextUtils.TruncateAt.END
        FontSizeManager.fontAdaptive(this) {
            textSize = FontSizeManager.toFontSize(23f)
        }
        gravity = Gravity.CENTER_HORIZONTAL
    }

    protected val authorTextView: SiYuanSongTiBoldTextView = SiYuanSongTiBoldTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        FontSizeManager.fontAdaptive(this) {
            textSize = FontSizeManager.toFontSize(14f)
        }
        gravity = Gravity.CENTER_HORIZONTAL
    }

    private val mCoverWidth: Int
    private val mCoverHeight: Int
    private val contentLayout: LinearLayout

    init {
        // Large devices get a 180x260 dp cover and others get 144x208 dp, which is the same shape
        // scaled by 0.8, so the width-to-height ratio stays about 0.69.
        if (resources.isLargeDevice()) {
            mCoverWidth = dip(180)
            mCoverHeight = dip(260)
        } else {
            mCoverWidth = dip(144)
            mCoverHeight = dip(208)
        }
        val layout = _QMUILinearLayout(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(bookCoverView, FrameLayout.LayoutParams(mCoverWidth, mCoverHeight))
            addView(titleTextView, FrameLayout.LayoutParams(wrapContent, wrapContent).apply {
                topMargin = dip(if (resources.isLargeDevice()) 17 else 13)
            })
            addView(authorTextView, FrameLayout.LayoutParams(wrapContent, wrapContent).apply {
                topMargin = dip(7)
            })
        }
        // The column is added first, and its params are assigned afterwards so they replace the
        // defaults. The 60 dp bottom margin shrinks the area the column is centred in, so the
        // content sits 30 dp above the true centre.
        AnkoInternals.addView(this, layout)
        layout.layoutParams = FrameLayout.LayoutParams(matchParent, matchParent).apply {
            bottomMargin = dip(60)
        }
        contentLayout = layout
    }

    /**
     * 渲染封面、书名与作者
     */
    private fun renderBookBasicInfo(book: Book) {
        // With no cover string, renderCover is skipped, so whatever the cover view already shows
        // stays unchanged.
        if (!book.cover.isNullOrEmpty()) {
            bookCoverView.renderCover(book)
        }
        titleTextView.text = book.title
        authorTextView.text = book.author
        // A null or empty author uses GONE rather than INVISIBLE, so the line takes no space and
        // the column stays centred on the cover and title.
        if (book.author.isNullOrEmpty()) {
            authorTextView.visibility = View.GONE
        } else {
            authorTextView.visibility = View.VISIBLE
        }
        // The loading state is cleared only here, after the views are filled. If no handler is
        // ever set, refreshData returns early and loading stays visible.
        hidePageLoading()
    }

    override val loggerTag: String
        get() = super<AnkoLogger>.loggerTag

    /**
     * Pads this view by the four notch safe insets so the content avoids screen cutouts; the
     * method always reports true.
     */
    override fun notifyInsetMaybeChanged(): Boolean {
        setPadding(
                QMUINotchHelper.getSafeInsetLeft(this),
                QMUINotchHelper.getSafeInsetTop(this),
                QMUINotchHelper.getSafeInsetRight(this),
                QMUINotchHelper.getSafeInsetBottom(this)
        )
        return true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        notifyInsetMaybeChanged()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Insets are refreshed on configuration changes such as rotation only when the notch
        // helper reports no official platform support.
        if (!QMUINotchHelper.isNotchOfficialSupport()) {
            notifyInsetMaybeChanged()
        }
    }

    /**
     * Re-renders from the current handler's book and can be called again after the book data
     * changes.
     */
    fun refreshData() {
        val handler: PageViewActionDelegate? = actionHandler
        if (handler == null) {
            return
        }
        renderBookBasicInfo(handler.book)
    }

    /**
     * 设置PageViewActionDelegate
     */
    override var actionHandler: PageViewActionDelegate?
        get() = super.actionHandler
        set(value) {
        // The new handler is stored before refreshing so refreshData reads it; assigning null
        // leaves the previously rendered content on screen.
        super.actionHandler = value
        refreshData()
    }

    override fun notifyReviewInfoChanged(mixinReviews: List<Review>) {
    }
}
