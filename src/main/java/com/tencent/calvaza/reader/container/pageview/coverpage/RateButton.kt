/*
 * A pill-shaped rating button with a black outline and a single-line title that shows a rating
 * level's title and, optionally, a count. rateLevel must be set to a non-null level before
 * setCount does anything. setCount builds the text from parseRatingCount's pair. setPressed swaps
 * the background and text between black and white to mark the pressed state.
 */
package com.tencent.calvaza.reader.container.pageview.coverpage

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.Gravity
import android.widget.LinearLayout
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.tencent.calvaza.model.customize.RatingDetail
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.util.WRUIUtil
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor

internal class RateButton(context: Context) : QMUILinearLayout(context) {

    /**
     * Null until rateLevel is first given a non-null value; once set, it can be replaced but never
     * cleared.
     */
    private var mLevel: RatingDetail.Level? = null
    private val mTitleView: WRTextView

    init {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER
        radius = context.dip(18)
        setBorderColor(Color.BLACK)
        setBorderWidth(context.dip(1))

        mTitleView = WRTextView(context).apply {
            typeface = Typeface.DEFAULT_BOLD
            textSize = 13f
            maxLines = 1
            gravity = Gravity.CENTER
            ellipsize = TextUtils.TruncateAt.END
            textColor = Color.BLACK
        }

        // The side margins are the raw values 8, given in pixels and not converted from dp.
        addView(mTitleView, LinearLayout.LayoutParams(matchParent, matchParent)
                .apply { setMargins(8, 0, 8, 0) })
    }

    fun setCount(count: Long) {
        // With no level set, the count is ignored and the current text stays.
        val level = mLevel ?: return

        // A non-empty second part of the pair produces the level title, the first part and the "万"
        // suffix, followed by the second part with no prefix or suffix. Otherwise the text is just
        // the level title and the first part.
        val rateCount = parseRatingCount(count)
        val text: CharSequence
        if (rateCount.second.isNotEmpty()) {
            text = SpannableStringBuilder().apply {
                append(WRUIUtil.getDinCharSequence(RatingDetail.getLevelTitle(level), rateCount.first, "万"))
                append(WRUIUtil.getDinCharSequence("", rateCount.second, ""))
            }
        } else {
            text = WRUIUtil.getDinCharSequence(RatingDetail.getLevelTitle(level), rateCount.first, "")
        }

        mTitleView.text = text
    }

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        // The pressed state shows white text on black; the released state shows black text on
        // white.
        backgroundColor = if (pressed) Color.BLACK else Color.WHITE
        mTitleView.textColor = if (pressed) Color.WHITE else Color.BLACK
    }

    var rateLevel: RatingDetail.Level?
        get() = mLevel
        set(level) {
            // A new level replaces the text with the bare title, dropping any count, so setCount
            // must be called again. There is no level to show for null.
            if (level != null && mLevel != level) {
                mLevel = level
                mTitleView.text = RatingDetail.getLevelTitle(level)
            }
        }
}
