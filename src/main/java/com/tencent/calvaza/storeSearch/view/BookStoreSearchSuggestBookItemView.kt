/*
 * Builds one row of the store search suggestion list. It shows a small book cover beside a column
 * holding a single-line title and a subtitle. The init block builds an outer frame and first lets
 * subclasses add views through insertBefore. It then adds the horizontal book row, which
 * subclasses can reach as mBookItemGroup. Each call to render fills the cover, title and subtitle
 * from a SuggestBook and sets this view's bottom padding.
 */
package com.tencent.calvaza.storeSearch.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.model.customize.SuggestBook
import com.tencent.calvaza.ui._QMUIFrameLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.bookcover.BookCoverView
import com.tencent.calvaza.ui.bookcover.WRImgLoaderFix
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

/**
 * 书店搜索 suggestbook 列表中请求 keyword 后展示的 view。
 */
@StabilityInferred(parameters = 0)
open class BookStoreSearchSuggestBookItemView(context: Context, attrs: AttributeSet? = null) : _QMUIFrameLayout(context, attrs) {
    private lateinit var bookCoverView: BookCoverView
    private lateinit var titleView: WRTextView
    private lateinit var subTitleView: WRTextView
    /**
     * All four views are assigned during init, so they are ready before render can be called.
     */
    protected lateinit var mBookItemGroup: ViewGroup

    /**
     * Called from init before the book row is added, so views added here sit under the row in the
     * frame. Overrides run before the subclass's own property initializers, so they must not rely
     * on subclass fields.
     */
    open fun insertBefore(viewGroup: FrameLayout) {
        // hook for subclasses to add views to the container before the book item
    }

    init {
        clipChildren = false
        clipToPadding = false
        frameLayout {
            insertBefore(this)
            linearLayout {
                setPadding(dip(16), dip(10), dip(16), dip(10))
                this.setBackgroundResource(R.drawable.list_item_white_bg)
                // The cover's width and height come from the small book cover dimension resources.
                bookCoverView = ankoView({ BookCoverView(it) }, 0) {}.lparams(dimen(com.tencent.calvaza.qr.R.dimen.book_cover_width_small), dimen(com.tencent.calvaza.qr.R.dimen.book_cover_height_small))
                linearLayout {
                    orientation = LinearLayout.VERTICAL
                    titleView = ankoView({ WRTextView(it) }, 0) {
                        setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_gray_0))
                        textSize = 16f
                        setSingleLine()
                        ellipsize = TextUtils.TruncateAt.END
                    }.lparams(matchParent, wrapContent)
                    subTitleView = ankoView({ WRTextView(it) }, 0) {
                        setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_gray_5))
                        textSize = 13f
                    }.lparams(matchParent, wrapContent) {
                        topMargin = dip(5)
                    }
                }.lparams(0, wrapContent) {
                    // Weight 1 with width 0 gives the text column the width left after the cover,
                    // centered vertically 14dp from the cover.
                    weight = 1f
                    gravity = Gravity.CENTER_VERTICAL
                    leftMargin = dip(14)
                }
            }.also { mBookItemGroup = it }
        }.lparams(matchParent, wrapContent)
    }

    open fun render(item: SuggestBook, needExtraPaddingBottom: Boolean) {
        val cover = WRImgLoaderFix.getCover(context, item.cover ?: "", Covers.Size.Small)
        cover.into(bookCoverView.coverView)
        bookCoverView.showCenterIcon(0)
        // Article books join the title and the article suffix with the link mark string; for
        // example, title "X" becomes "X", the mark, then the suffix. Other types show only the
        // title, and a null title shows as empty.
        titleView.text = when (item.type) {
            BookHelper.BOOK_TYPE_MP_ARTICLE -> arrayOf(item.title ?: "", context.resources.getString(R.string.article_book_suffix)).joinToString(context.resources.getString(R.string.common_link_mark))
            else -> item.title ?: ""
        }
        // A non-empty reason wins. Otherwise a positive searchCount such as 120 shows as "120人搜索".
        // With no reason and a count of zero or less, null clears the subtitle.
        subTitleView.text = if (item.reason.isNullOrEmpty().not()) {
            item.reason
        } else if (item.searchCount > 0) {
            String.format("%d人搜索", item.searchCount)
        } else {
            null
        }
        // Only this view's bottom padding changes, to 16dp or 0. Left, top and right are kept, and
        // setPadding runs only when the value actually differs.
        val padding = if (needExtraPaddingBottom) context.dip(16) else 0
        if (padding != paddingBottom) {
            setPadding(paddingLeft, paddingTop, paddingRight, padding)
        }
    }

}
