/*
 * Shows a vertical header for a recommendation list: a bold title line and, below it, an optional
 * subtitle. The subtitle gives reading progress and the last update time for a book that is still
 * being updated. Callers pass a book to render, which shows or hides the subtitle. The theme hook
 * recolors only the title, while the subtitle's color comes from its theme index.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.model.domain.Book
import com.tencent.weread.qr.R
import com.tencent.calvaza.reader.container.themeview.ThemeLinearLayout
import com.tencent.calvaza.reader.container.themeview.ThemeTextView
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.ui.typeface.textview.SiYuanSongTiBoldTextView
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class ReaderRecommendHeaderView(context: Context) : ThemeLinearLayout(context) {
    private val titleView: TextView
    /**
     * Exposed to callers and hidden until render receives an unfinished book.
     */
    val subtitleView: TextView

    init {
        orientation = VERTICAL
        titleView = ankoView({ SiYuanSongTiBoldTextView(it) }, 0) {
            text = "为你推荐"
            setTextColor(ContextCompat.getColor(context, R.color.config_color_reader_white_03))
            textSize = 24f
        }
        titleView.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)

        subtitleView = ankoView({ ThemeTextView(it) }, 0) {
            themeIndex = 17
            textSize = 12f
            // Starts GONE, so a header that is never rendered shows only the title.
            visibility = View.GONE
        }

        val spacing = context.dimen(com.tencent.calvaza.eink.R.dimen.reader_recommend_header_spacing)
        subtitleView.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
            topMargin = spacing
        }
    }

    fun render(book: Book) {
        // Text is written only for unfinished books. For finished books the old text is left in
        // place but the view is hidden, so it is never seen.
        if (!book.finished) {
            subtitleView.text = "已阅读至最新章节 · 更新于 ${BookHelper.formatBookUpdateTime(book.updateTime)}"
        }
        subtitleView.visibility = if (!book.finished) { View.VISIBLE } else { View.GONE }
    }

    override fun updateTheme(themeResId: Int) {
        // Replaces the color set from resources in the initializer; the subtitle is untouched
        // here.
        titleView.setTextColor(ThemeManager.getInstance().getColorInTheme(themeResId, 3))
    }
}
