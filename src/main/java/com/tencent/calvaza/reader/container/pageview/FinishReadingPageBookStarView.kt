/*
 * Builds a constraint layout of three children in its init block: a large score text, a rating bar
 * that cannot be tapped placed to its right, and a one-line count placed below it. All three start
 * with colors taken from ThemeManager. render switches the children between a numeric score with
 * stars and a no-score message. updateTheme recolors all three and re-tints the stars unless
 * isInFiction is set.
 */
package com.tencent.calvaza.reader.container.pageview

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.reader.theme.ThemeViewInf
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.WRRatingBar
import com.tencent.calvaza.ui.typeface.textview.DinMediumTextView
import com.tencent.calvaza.util.WRUIUtil

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class FinishReadingPageBookStarView : _QMUIConstraintLayout, ThemeViewInf {
    /**
     * These are the same drawable ids init passes to setDrawables, so re-tinting in updateTheme
     * keeps the same star icons.
     */
    private val mNormalRatingDrawableRes = 2131232312
    private val mHighLightRatingDrawableRes = 2131232313
    private val mRatingText: TextView
    private val mRatingBar: WRRatingBar
    private val mRatingCountTv: TextView

    /**
     * While true, updateTheme returns at once and the current colors stay.
     */
    private var isInFiction = false

    @SuppressLint("SetTextI18n")
    fun render(rating: Int, reviewCount: Int) {
        // The rating is on a tenfold scale. For example, 87 shows "8.7" and fills 87 of the bar's
        // 100 steps.
        if (rating > 0) {
            mRatingText.typeface = FontRepo.getTypefaceIfReady("DIN-Medium.otf")
            mRatingText.textSize = 30f
            mRatingText.text = String.format("%.1f", (rating / 10.0f))
            mRatingBar.currentNumber = rating
            mRatingBar.visibility = View.VISIBLE
        } else {
            mRatingText.typeface = FontRepo.getTypefaceIfReady("SourceHanSerifCN-Medium_FDK_motify_strip.otf")
            mRatingText.textSize = 24f
            mRatingText.text = "暂无足够评分"
            mRatingBar.visibility = View.GONE
        }
        // This check runs after the rating branch and overrides it. With zero reviews, the text
        // becomes the no-score message and the bar hides even when rating is above 0.
        if (reviewCount > 0) {
            mRatingCountTv.visibility = View.VISIBLE
            mRatingCountTv.text = WRUIUtil.formatNumberToTenThousand(reviewCount) + "人点评"
        } else {
            mRatingCountTv.visibility = View.GONE
            mRatingText.typeface = FontRepo.getTypefaceIfReady("SourceHanSerifCN-Medium_FDK_motify_strip.otf")
            mRatingText.textSize = 24f
            mRatingText.text = "暂无评分"
            mRatingBar.visibility = View.GONE
        }
    }

    override fun updateTheme(theme: Int) {
        if (isInFiction) {
            return
        }
        super.updateTheme(theme)
        mRatingText.setTextColor(ThemeManager.getInstance().getColorInTheme(theme, 14))
        val ratingTheme = ThemeManager.getInstance().getColorInTheme(theme, 11)
        val ratingThemeSelected = ThemeManager.getInstance().getColorInTheme(theme, 16)
        mRatingBar.setDrawablesWithTintColor(mNormalRatingDrawableRes, mHighLightRatingDrawableRes, ratingTheme, ratingThemeSelected)
        mRatingCountTv.setTextColor(ThemeManager.getInstance().getColorInTheme(theme, 17))
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * This block runs after the super constructor for either constructor, so each view val is
     * assigned exactly once here.
     */
    init {
        setChangeAlphaWhenPress(true)


        // A generated id is needed because the bar and the count view constrain themselves to this
        // view's id.
        mRatingText = ankoView({ DinMediumTextView(it) }, 0) {
            setTextColor(ThemeManager.getInstance().getColorInTheme(2131886081, 14))
            id = View.generateViewId()
        }.lparams(width = wrapContent, height = wrapContent) {
            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        }

        mRatingBar = ankoView({ WRRatingBar(it) }, 0) {
            // A maximum of 100 with a step of 1 lets render pass the integer rating straight to
            // currentNumber.
            maxNumber = 100
            stepSize = 1
            setDrawables(2131232312, 2131232313)
            iconSpacing = dip(4)
            isUserSelectable = false
        }.lparams(width = wrapContent, height = wrapContent) {
            // The bar sits to the right of the score, bottoms aligned, lifted 5dp.
            leftToRight = mRatingText.id
            bottomToBottom = mRatingText.id
            leftMargin = dip(8)
            bottomMargin = dip(5)
        }

        mRatingCountTv = textView {
            textSize = 11f
            textColor = ThemeManager.getInstance().getColorInTheme(2131886081, 17)
            singleLine = true
            // Long counts stay on one line and are cut in the middle.
            ellipsize = TextUtils.TruncateAt.MIDDLE
        }.lparams(width = wrapContent, height = wrapContent) {
            topToBottom = mRatingText.id
            leftToLeft = mRatingText.id
            topMargin = dip(7)
        }
    }
}
