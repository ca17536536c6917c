/*
 * Builds and fills a vertical list row for a popular highlighted passage: an optional chapter
 * header, the passage text capped at three lines, and a line naming up to two highlighting users
 * plus a total count. Each constructor builds the same child views with Anko builders. render
 * writes the texts, header visibility and margin and the bottom divider, then ends by calling
 * updateTheme, which recolors the views and background either for a popup or for the given reader
 * theme. The showBottomDivider field is shared between the two: render stores it and updateTheme
 * reads it. Subclasses can change the spacing by overriding the three margin methods.
 */
package com.tencent.calvaza.reader.container.catalog

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.util.QMUIColorHelper
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.model.domain.BestMarkContent
import com.tencent.calvaza.model.domain.Book
import com.tencent.weread.qr.R
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.util.WRUIUtil

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

open class BestMarkListItemView : _QMUILinearLayout {

    /**
     * Chapter header. render hides it with GONE when showTitle is false. Its layout params are
     * LinearLayout.LayoutParams, which is what lets render cast them to MarginLayoutParams.
     */
    protected val headerView: TextView
    /**
     * Used both as the row's left and right padding and as the divider's left and right inset, so
     * the divider lines up with the text.
     */
    protected val contentPaddingHorizontal: Int
    private val contentGroup: ViewGroup
    /**
     * lateinit because these two views are assigned inside the contentGroup builder lambda rather
     * than directly in the constructor body.
     */
    protected lateinit var markContent: TextView
    protected lateinit var userCountTv: TextView

    /**
     * Holds the divider choice from the last render call. updateTheme reads it to decide whether
     * to recolor the divider.
     */
    private var showBottomDivider = true

    fun getHeaderViewText(): CharSequence = headerView.text

    fun isSectionTitleIsShow(): Boolean =
            headerView.visibility == View.VISIBLE

    /**
     * All three constructors build identical hierarchies, so a layout change must be made in each
     * of them. The open margin methods are called here, during construction, so an override runs
     * before any subclass property is initialized and must not depend on one.
     */
    constructor(context: Context) : super(context) {
        contentPaddingHorizontal = context.dimen(R.dimen.content_padding_horizontal_medium)
        val defaultTopPadding = 0
        val defaultBottomPadding = context.dip(16)
        orientation = LinearLayout.VERTICAL
        setPadding(contentPaddingHorizontal, defaultTopPadding, contentPaddingHorizontal, defaultBottomPadding)

        // The header starts with the non-first margin (21dp). render replaces it for each item
        // according to isFirst.
        headerView = ankoView({ WRTextView(it) }, 0) {
            textSize = 17f
            textColor = ContextCompat.getColor(this.context, R.color.config_color_gray_0)
        }.apply {
            layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                topMargin = getHeaderTopMargin(false)
            }
        }
        contentGroup = linearLayout {
            orientation = LinearLayout.VERTICAL
            // Passage text, limited to three lines and ellipsized at the end.
            markContent = ankoView({ WRTextView(it) }, 0) {
                setTextColor(ContextCompat.getColor(this.context, R.color.config_color_gray_2))
                textSize = 15f
                setLineSpacing(dip(5).toFloat(), 1f)
                maxLines = 3
                ellipsize = TextUtils.TruncateAt.END
            }.apply {
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                    topMargin = getContentTopMargin()
                }
            }
            userCountTv = ankoView({ WRTextView(it) }, 0) {
                setTextColor(ContextCompat.getColor(this.context, R.color.config_color_gray_6))
                textSize = 12f
                setLineSpacing(dip(2).toFloat(), 1f)
            }.apply {
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                    topMargin = getCountTopMargin()
                }
            }
        }.apply {
            layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
        }
    }

    /**
     * Same construction as the single-argument constructor, with attrs and defStyleAttr passed to
     * the superclass.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        contentPaddingHorizontal = context.dimen(R.dimen.content_padding_horizontal_medium)
        val defaultTopPadding = 0
        val defaultBottomPadding = context.dip(16)
        orientation = LinearLayout.VERTICAL
        setPadding(contentPaddingHorizontal, defaultTopPadding, contentPaddingHorizontal, defaultBottomPadding)

        headerView = ankoView({ WRTextView(it) }, 0) {
            textSize = 17f
            textColor = ContextCompat.getColor(this.context, R.color.config_color_gray_0)
        }.apply {
            layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                topMargin = getHeaderTopMargin(false)
            }
        }
        contentGroup = linearLayout {
            orientation = LinearLayout.VERTICAL
            markContent = ankoView({ WRTextView(it) }, 0) {
                setTextColor(ContextCompat.getColor(this.context, R.color.config_color_gray_2))
                textSize = 15f
                setLineSpacing(dip(5).toFloat(), 1f)
                maxLines = 3
                ellipsize = TextUtils.TruncateAt.END
            }.apply {
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                    topMargin = getContentTopMargin()
                }
            }
            userCountTv = ankoView({ WRTextView(it) }, 0) {
                setTextColor(ContextCompat.getColor(this.context, R.color.config_color_gray_6))
                textSize = 12f
                setLineSpacing(dip(2).toFloat(), 1f)
            }.apply {
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                    topMargin = getCountTopMargin()
                }
            }
        }.apply {
            layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
        }
    }

    /**
     * Same construction again, with attrs passed to the superclass.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        contentPaddingHorizontal = context.dimen(R.dimen.content_padding_horizontal_medium)
        val defaultTopPadding = 0
        val defaultBottomPadding = context.dip(16)
        orientation = LinearLayout.VERTICAL
        setPadding(contentPaddingHorizontal, defaultTopPadding, contentPaddingHorizontal, defaultBottomPadding)

        headerView = ankoView({ WRTextView(it) }, 0) {
            textSize = 17f
            textColor = ContextCompat.getColor(this.context, R.color.config_color_gray_0)
        }.apply {
            layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                topMargin = getHeaderTopMargin(false)
            }
        }
        contentGroup = linearLayout {
            orientation = LinearLayout.VERTICAL
            markContent = ankoView({ WRTextView(it) }, 0) {
                setTextColor(ContextCompat.getColor(this.context, R.color.config_color_gray_2))
                textSize = 15f
                setLineSpacing(dip(5).toFloat(), 1f)
                maxLines = 3
                ellipsize = TextUtils.TruncateAt.END
            }.apply {
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                    topMargin = getContentTopMargin()
                }
            }
            userCountTv = ankoView({ WRTextView(it) }, 0) {
                setTextColor(ContextCompat.getColor(this.context, R.color.config_color_gray_6))
                textSize = 12f
                setLineSpacing(dip(2).toFloat(), 1f)
            }.apply {
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                    topMargin = getCountTopMargin()
                }
            }
        }.apply {
            layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
        }
    }

    open fun getContentTopMargin() = context.dip(11)

    open fun getCountTopMargin() = context.dip(8)

    /**
     * The first item in the list gets 19dp above its header, and every other item gets 21dp.
     */
    open fun getHeaderTopMargin(isFirst: Boolean) = context.dip(if (isFirst) 19 else 21)

    open fun render(
            bestMarkContent: BestMarkContent,
            book: Book?,
            themeResId: Int,
            showTitle: Boolean,
            showBottomDivider: Boolean,
            isPopup: Boolean,
            isFirst: Boolean
    ) {
        // take(2) keeps at most two names. Users [A, B, C] give "A、B", and an empty list gives an
        // empty string.
        val users = bestMarkContent.users
        val userSample = users.take(2).joinToString("、") {
            ServiceHolder.userHelper.getUserNameShowForMySelf(it)
        }
        // A null title becomes empty. For a non-EPUB book with chapterIdx 5 and a null title, the
        // header reads "第5章 ". A null book is treated as non-EPUB.
        var title = bestMarkContent.title ?: ""
        if (book == null || !BookHelper.isEPUB(book)) {
            // 非 EPUB 书在标题前加上章节序号
            title = String.format("第%d章 ", bestMarkContent.chapterIdx) + title
        }
        headerView.text = title
        if (showTitle) {
            // This cast holds because the constructor gave headerView LinearLayout.LayoutParams,
            // which extend MarginLayoutParams.
            val params = headerView.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = getHeaderTopMargin(isFirst)
            headerView.visibility = View.VISIBLE
        } else {
            headerView.visibility = View.GONE
        }
        // This must be stored before updateTheme runs at the end of render, because updateTheme
        // checks the field and not the parameter.
        this.showBottomDivider = showBottomDivider
        // The divider is always configured here, with color 0 when it is hidden. updateTheme
        // recolors it only when it is shown, so a hidden divider keeps color 0.
        onlyShowBottomDivider(contentPaddingHorizontal, contentPaddingHorizontal,
                dimen(com.tencent.qbar.R.dimen.list_divider_height),
                if (showBottomDivider) ThemeManager.getInstance().getColorInTheme(com.tencent.calvaza.eink.R.xml.default_white, 11) else 0
        )
        // The count part always ends in "人划线", so the filter can only drop an empty user sample.
        // With two users the row reads "A、B等<count>人划线". With no users it is just "<count>人划线".
        userCountTv.text = listOf(
                userSample,
                "${WRUIUtil.formatNumberToTenThousand(bestMarkContent.totalCount)}人划线").filter { it.isNotEmpty() }.joinToString("等")
        // Leading and trailing whitespace is removed so the three-line limit is spent on visible
        // text.
        markContent.text = bestMarkContent.markText.trim()
        updateTheme(themeResId, isPopup)
    }

    private fun updateTheme(themeResId: Int, isPopup: Boolean) {

        // In a popup, every text color comes from the default_white theme regardless of
        // themeResId. The count line uses the same color at 50% alpha, and the background is made
        // transparent.
        if (isPopup) {
            headerView.let { view ->
                view.setTextColor(ThemeManager.getInstance().getColorInTheme(
                        com.tencent.calvaza.eink.R.xml.default_white,
                        1
                ))
            }
            markContent.let { view ->
                view.setTextColor(ThemeManager.getInstance().getColorInTheme(
                        com.tencent.calvaza.eink.R.xml.default_white,
                        1
                ))
            }
            userCountTv.let { view ->
                view.setTextColor(QMUIColorHelper.setColorAlpha(
                        ThemeManager.getInstance().getColorInTheme(
                                com.tencent.calvaza.eink.R.xml.default_white,
                                1
                        ), 0.50f)
                )
            }
            // The divider is recolored only if it is shown, using a fixed white-based color
            // instead of a theme color.
            if (showBottomDivider) {
                updateBottomDivider(
                        contentPaddingHorizontal,
                        contentPaddingHorizontal,
                        context.dimen(com.tencent.qbar.R.dimen.list_divider_height),
                        ContextCompat.getColor(context, R.color.config_color_15_white)
                )
            }
            setBackgroundColor(ContextCompat.getColor(context, com.tencent.qbar.R.color.transparent))
        } else {
            // Outside a popup, the header, passage and count colors all come from the reader theme
            // passed to render.
            headerView.let { view ->
                view.setTextColor(ThemeManager.getInstance().getColorInTheme(
                        themeResId,
                        3
                ))
            }
            markContent.let { view ->
                view.setTextColor(ThemeManager.getInstance().getColorInTheme(
                        themeResId,
                        15
                ))
            }
            userCountTv.let { view ->
                view.setTextColor(ThemeManager.getInstance().getColorInTheme(
                        themeResId,
                        17
                ))
            }
            // The divider color comes from the reader theme, using the same theme key that render
            // uses for the default_white case.
            if (showBottomDivider) {
                updateBottomDivider(
                        contentPaddingHorizontal,
                        contentPaddingHorizontal,
                        context.dimen(com.tencent.qbar.R.dimen.list_divider_height),
                        ThemeManager.getInstance().getColorInTheme(
                                themeResId,
                                11
                        )
                )
            }
            // The background drawable matches the theme. Black, green and yellow have their own
            // drawables, and any other id, including white or an unknown theme, falls back to the
            // white drawable.
            val backgroundResId = when (themeResId) {
                com.tencent.calvaza.eink.R.xml.reader_black -> com.tencent.calvaza.eink.R.drawable.reader_panel_list_item_bg_on_black
                com.tencent.calvaza.eink.R.xml.reader_green -> com.tencent.calvaza.eink.R.drawable.reader_panel_list_item_bg_on_green
                com.tencent.calvaza.eink.R.xml.reader_yellow -> com.tencent.calvaza.eink.R.drawable.reader_panel_list_item_bg_on_yellow
                else -> com.tencent.calvaza.eink.R.drawable.reader_panel_list_item_bg_on_white
            }
            setBackgroundResource(backgroundResId)
        }
    }

}
