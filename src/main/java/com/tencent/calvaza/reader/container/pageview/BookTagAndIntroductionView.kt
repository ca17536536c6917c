/*
 * Shows a book's optional short bold line (lPushName) above its longer introduction, which ends
 * with an underlined more link, in one vertical layout. Two steps fix the child order:
 * simpleIntroTextView is added while its property is initialised, and introductionTextView is
 * added later in init. renderIntroduction fills both views and sets whether each is shown, then
 * calls onItemVisibilityChanged to set top margins. refreshContentTextSize copies the reader's
 * stored font, size level and line spacing onto the introduction, and runs once from init.
 */
package com.tencent.calvaza.reader.container.pageview

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.tencent.calvaza.bookservice.model.replaceIfEmpty
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.reader.font.FontSizeService
import com.tencent.calvaza.reader.font.FontTypeManager
import com.tencent.calvaza.reader.layout.PaintManager
import com.tencent.calvaza.storage.ReaderSQLiteStorage
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import org.jetbrains.anko.dip
import org.jetbrains.anko.internals.AnkoInternals

open class BookTagAndIntroductionView(context: Context): QMUILinearLayout(context) {
    /**
     * This property is initialised before the init block runs, so the addView in also makes it the
     * first child, above introductionTextView.
     */
    val simpleIntroTextView = WRTextView(
        AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
    ).apply {
        FontSizeManager.fontAdaptive(this) {
            textSize = FontSizeManager.toFontSize(19F)
        }
        // The multiplier is 1, so the 9dp gap, converted to pixels, is pure extra space between
        // lines.
        setLineSpacing(dip(9F).toFloat(), 1F)
        typeface = Typeface.DEFAULT_BOLD
        // Hidden until renderIntroduction receives a non-blank lPushName.
        visibility = View.GONE
    }.also{
        AnkoInternals.addView(this, it)
    }

    val introductionTextView: WRQQFaceView = WRQQFaceView(context).apply {
        moreActionText = "更多"
        ellipsize = TextUtils.TruncateAt.END
        this.includeFontPadding = false
        isNeedUnderlineForMoreText = true
        val dim0 = resources.getDimension(R.dimen.reader_intro_page_content_space)
        // This is only a starting value; refreshContentTextSize overwrites lineSpace from font
        // metrics whenever reader settings are available.
        lineSpace = dip(dim0)
        visibility = View.GONE
    }

    init {
        orientation = VERTICAL
        refreshContentTextSize()
        // A height of 0 with weight 1 makes the introduction take whatever vertical space the
        // title and margins leave, so long text is cut at that height.
        addView(introductionTextView, LinearLayout.LayoutParams(matchParent, 0).apply {
            weight = 1F
        })
    }

    fun isTouchMoreButton(x: Int, y: Int): Boolean {
        // getMoreHitRect is in the introduction's own coordinates, so its left and top are
        // subtracted; with top 300, a touch at y 400 is tested at y 100.
        return introductionTextView.getMoreHitRect().contains(x - introductionTextView.left, y - introductionTextView.top)
    }

    /**
     * Must run after any visibility change: the title gets the title margin, and the
     * introduction's margin depends on whether the title is shown.
     */
    fun onItemVisibilityChanged() {
        if (simpleIntroTextView.visibility == View.VISIBLE) {
            (simpleIntroTextView.layoutParams as MarginLayoutParams).topMargin = dimen(R.dimen.reader_intro_page_title_margin_top)
        }
        if (introductionTextView.visibility == View.VISIBLE) {
            (introductionTextView.layoutParams as MarginLayoutParams).topMargin = if (simpleIntroTextView.visibility == View.VISIBLE) {
                dimen(R.dimen.reader_intro_page_content_margin_top)
            } else {
                dimen(R.dimen.reader_intro_page_content_no_title_margin_top)
            }
        }
    }

    fun refreshContentTextSize() {
        val readerSQLiteStorage = ReaderSQLiteStorage.sharedInstance()
        // If storage or its setting is null, nothing changes and the introduction keeps its
        // constructed defaults.
        if (readerSQLiteStorage != null) {
            val setting = readerSQLiteStorage.setting
            if (null != setting) {
                val fontProvider = FontRepo.getReaderReadyFontProvider(setting.fontName)
                val typeface = fontProvider.typeface()
                // Only size levels 0 to 11 are used; any other value, such as 15 or -1, falls back
                // to 0.
                val fontSizeDiff = if (setting.fontSize >= 0 && setting.fontSize < 12) setting.fontSize else 0
                introductionTextView.setTextSize(FontSizeService.getFontSizeInPx(fontSizeDiff, false))

                // When the provider has no typeface, the previous typeface stays.
                if (typeface != null) {
                    if (setting.fontName == "source_han_sans_cn_regular.ttf" ||
                        setting.fontName == "SourceHanSerifCN-Medium_FDK_motify_strip.otf"
                    ) {
                        introductionTextView.includeFontPadding = false
                    }
                    introductionTextView.typeface = typeface
                    introductionTextView.setTextTypeface(typeface)
                }

                val fontSpacingMult = FontTypeManager.getInstance().getFontSpacingMult(true, false)
                val scaledFontMetrics = PaintManager.textPaint(false).fontMetrics

                // Extra line space equals line height times (multiplier − 1); ascent −30 and
                // descent 8 give 38, and a multiplier of 1.5 gives 19px; multipliers below 1 are
                // clamped to 0.
                val additionalLineSpace = (scaledFontMetrics.descent - scaledFontMetrics.ascent) * (fontSpacingMult - 1)
                introductionTextView.lineSpace = additionalLineSpace.coerceAtLeast(0f).toInt()
                // The text is set to empty and back, so the same content is assigned again under
                // the new size, typeface and spacing; it is then redrawn and measured again.
                val originText = introductionTextView.text
                introductionTextView.text = ""
                introductionTextView.text = originText?: ""
                introductionTextView.invalidate()
                introductionTextView.requestLayout()
            }
        }
    }

    fun renderIntroduction(book: Book) {
        book.lPushName.let { lpushName ->
            if (lpushName.isNullOrBlank()) {
                simpleIntroTextView?.visibility = View.GONE
            } else {
                simpleIntroTextView.text = lpushName
                simpleIntroTextView?.visibility = View.VISIBLE

            }
        }

        // The trimmed intro is passed to replaceIfEmpty as the alternative to aiSummary; a null or
        // empty result hides the view.
        book.aiSummary.replaceIfEmpty(book.intro?.trim()?.toString()).let { introduction ->
            if (introduction.isNullOrEmpty()) {
                introductionTextView?.visibility = View.GONE
            } else {
                introductionTextView!!.text = introduction
                introductionTextView?.visibility = View.VISIBLE
            }
        }
        // Margins are recomputed last, once both visibility flags are final.
        onItemVisibilityChanged()
    }

}
