/*
 * Adapts the shared notes list item to the reader panel. It supplies its own layout and a small
 * icon for each note kind. It also recolours text, icon, divider, checkbox and row background from
 * a theme id. render and renderCheckBox let the base class run first and then overwrite colours,
 * so their own steps must stay after the super calls. The get…Color helpers each map a theme id to
 * one fixed colour index.
 */
package com.tencent.calvaza.reader.container.catalog

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.widget.ImageView

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.f_2
import com.qmuiteam.qmui.util.p
import com.tencent.calvaza.noteservice.domain.Note
import com.tencent.calvaza.note.view.BookNotesItemView
import com.tencent.calvaza.note.view.BookNotesItemViewRender
import com.tencent.calvaza.note.view.BookNotesRender
import com.tencent.calvaza.reader.theme.ThemeManager

class ReaderBookNotesItemView(context: Context): BookNotesItemView(context), BookNotesRender, BookNotesItemViewRender {

    init {
        setPadding(h.b(context, 20), h.b(context, 15), h.b(context, 20), h.b(context, 18))
        // Installs a rounded shape as the icon background. updateIconTheme later casts the
        // background back to GradientDrawable and depends on this instance being there.
        GradientDrawable().apply {
            cornerRadius = h.b(context, 10).toFloat()
            // The starting colour comes from the default_white theme, not the current one, until
            // the first render replaces it.
            setColor(ThemeManager.getInstance().getColorInTheme(com.tencent.calvaza.eink.R.xml.default_white, 8))
            mIconView.background = this
        }
    }

    override fun layoutResId(): Int {
        return com.tencent.calvaza.eink.R.layout.reader_book_notes_item_view
    }

    // The base now asks for each kind's icon by these hooks; the small reader-panel icons feed them.
    override fun setUnderlineIcon(iconView: ImageView) {
        iconView.setImageResource(getUnderlineIcon())
    }

    override fun setReviewIcon(iconView: ImageView) {
        iconView.setImageResource(getReviewIcon())
    }

    override fun setQuoteIcon(iconView: ImageView) {
        iconView.setImageResource(getQuoteIcon())
    }

    override fun setBookMarkIcon(iconView: ImageView) {
        iconView.setImageResource(getBookMarkIcon())
    }

    fun getUnderlineIcon(): Int {
        return com.tencent.calvaza.eink.R.drawable.icon_note_underline_small
    }

    fun getReviewIcon(): Int {
        return com.tencent.calvaza.eink.R.drawable.icon_note_review_small
    }

    fun getQuoteIcon(): Int {
        return com.tencent.calvaza.eink.R.drawable.icon_note_quote_small
    }

    fun getBookMarkIcon(): Int {
        return com.tencent.calvaza.eink.R.drawable.icon_note_bookmark_small
    }

    /**
     * Each helper reads one fixed colour index from the given theme. Bookmark text and abstract
     * text both use index 15.
     */
    fun getContentTextColor(theme: Int): Int {
        return ThemeManager.getInstance().getColorInTheme(theme, 3)
    }

    fun getBookMarkTextColor(theme: Int): Int {
        return ThemeManager.getInstance().getColorInTheme(theme, 15)
    }

    fun getAbsTextColor(theme: Int): Int {
        return ThemeManager.getInstance().getColorInTheme(theme, 15)
    }

    fun getQuoteTextColor(theme: Int):Int {
        return ThemeManager.getInstance().getColorInTheme(theme, 5)
    }

    fun getQuoteLineColor(theme: Int): Int {
        return ThemeManager.getInstance().getColorInTheme(theme, 11)
    }

    fun getRateStarColor(theme: Int): Int {
        return ThemeManager.getInstance().getColorInTheme(theme, 4)
    }

    /**
     * super.render runs first. The icon colours, divider and background set after it then override
     * whatever the base render applied. The base no longer passes the theme: the reader's current
     * one is used; the chapter's last row draws no divider.
     */
    override fun render(note: Note, position: Int, isLastInChapter: Boolean) {
        super.render(note, position, isLastInChapter)
        // The theme is read on every bind, so rows bound again after a theme switch pick up the
        // new colours.
        val theme = ThemeManager.getInstance().currentThemeResId
        val hideLine = isLastInChapter
        mContentView.setTextColor(getContentTextColor(theme))
        mQuoteView.setTextColor(getQuoteTextColor(theme))
        updateIconTheme(theme)
        updateBottomDivider(
                h.b(context, 60),
                h.b(context, 20),
                if (hideLine) 0 else h.a(context, com.tencent.calvaza.aidl.R.dimen.list_divider_height),
                ThemeManager.getInstance().getColorInTheme(theme, 11)
        )
        p.c(this, itemBg(theme))
    }

    /**
     * After the base sets up the checkbox, the checked drawable gets colour 0 and the normal one
     * colour 7. Either drawable may be null and is then skipped.
     */
    override fun renderCheckBox(show: Boolean, checked: Boolean) {
        super.renderCheckBox(show, checked)
        val theme = ThemeManager.getInstance().currentThemeResId
        mCheckboxCheckedDrawable?.apply {
            f_2.a(this, ThemeManager.getInstance().getColorInTheme(theme, 0))
        }
        mCheckboxNormalDrawable?.apply {
            f_2.a(this, ThemeManager.getInstance().getColorInTheme(theme, 7))
        }
    }

    private fun updateIconTheme(theme: Int) {
        (mIconView.background as GradientDrawable).apply {
            setColor(ThemeManager.getInstance().getColorInTheme(theme, 28))
        }
        mIconView.drawable.apply {
            f_2.a(this, ThemeManager.getInstance().getColorInTheme(theme, 17))
        }
    }

    private fun itemBg(theme: Int): Int {
        // The reader_black, reader_green and reader_yellow themes each get their own row
        // background. Any other id, default_white included, falls back to the white one.
        return when(theme) {
            com.tencent.calvaza.eink.R.xml.reader_black -> com.tencent.calvaza.eink.R.drawable.reader_panel_list_item_bg_on_black
            com.tencent.calvaza.eink.R.xml.reader_green -> com.tencent.calvaza.eink.R.drawable.reader_panel_list_item_bg_on_green
            com.tencent.calvaza.eink.R.xml.reader_yellow -> com.tencent.calvaza.eink.R.drawable.reader_panel_list_item_bg_on_yellow
            else -> com.tencent.calvaza.eink.R.drawable.reader_panel_list_item_bg_on_white
        }
    }

}
