/*
 * Renders a bordered, rounded vertical card that shows a book's rating as a one-decimal score, a
 * read-only star bar and a write-review row, or a no-score label when the book has no star value.
 * The init block builds the children once: score text, no-score text, rating bar, and a framed
 * write-review label. Setting the Style property later resizes fonts, margins and star icons of
 * those same views in place. render chooses which children are visible from book.star, and
 * updateTheme recolors them from a theme resource id. The star drawable ids chosen by style are
 * kept in fields, so updateTheme tints the same icon size that style selected.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUISpanHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.reader.theme.ThemeManager

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

open class WRRatingBlock : _WRLinearLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    /**
     * Mutated so that tinting it in updateTheme changes only this copy, not other users of the
     * same vector drawable. It is declared above init because Kotlin runs property initializers
     * and init blocks in textual order, and the write-review label built in init reads it.
     */
    protected val iconArrow: Drawable? = QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_arrow_small)?.mutate()
    /**
     * Current unselected and selected star icons: style swaps them between two sets, and
     * updateTheme reuses them. They must stay declared before init, which passes them to the
     * rating bar; declared below it, they would still be 0 when read.
     */
    private var mCurrentNormalRating = R.drawable.icon_comic_star_11
    private var mCurrentHighLightRating = R.drawable.icon_comic_star_11_selected

    /**
     * The default Normal is stored directly in the backing field, so the setter does not run at
     * construction; init already applies the Normal sizes. Assigning either value rewrites text
     * sizes, margins and star icons on the existing layout params. The casts rely on those params
     * being MarginLayoutParams, as created by lparams in init.
     */
    var style: Style = Style.Normal
        set(value) {
            field = value
            when (value) {
                WRRatingBlock.Style.Normal -> {
                    scoreTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.dimen(R.dimen.wrRatingBlock_score_textSize).toFloat())
                    (scoreTextView.layoutParams as ViewGroup.MarginLayoutParams).run {
                        topMargin = context.dimen(R.dimen.wrRatingBlock_score_marginTop)
                        bottomMargin = context.dimen(R.dimen.wrRatingBlock_score_marginBottom)
                    }
                    noScoreTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.dimen(R.dimen.wrRatingBlock_noScore_textSize).toFloat())
                    mCurrentNormalRating = R.drawable.icon_comic_star_11
                    mCurrentHighLightRating = R.drawable.icon_comic_star_11_selected
                    ratingBar.setDrawables(mCurrentNormalRating, mCurrentHighLightRating)
                    (ratingBar.layoutParams as ViewGroup.MarginLayoutParams).run {
                        bottomMargin = context.dimen(R.dimen.comic_flyleaf_ratingBar_marginBottom)
                    }
                    (writeRateTextView.layoutParams as ViewGroup.MarginLayoutParams).run {
                        topMargin = context.dimen(R.dimen.wrRatingBlock_writeRate_marginTop)
                        bottomMargin = context.dimen(R.dimen.wrRatingBlock_writeRate_marginBottom)
                    }
                }
                // Large uses one dimension for both write-review margins, where Normal uses
                // separate top and bottom values.
                WRRatingBlock.Style.Large -> {
                    scoreTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.dimen(R.dimen.wrRatingBlock_score_textSize_large).toFloat())
                    (scoreTextView.layoutParams as ViewGroup.MarginLayoutParams).run {
                        topMargin = context.dimen(R.dimen.wrRatingBlock_score_marginTop_large)
                        bottomMargin = context.dimen(R.dimen.wrRatingBlock_score_marginBottom_large)
                    }
                    noScoreTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.dimen(R.dimen.wrRatingBlock_noScore_textSize_large).toFloat())
                    mCurrentNormalRating = R.drawable.icon_comic_star_12
                    mCurrentHighLightRating = R.drawable.icon_comic_star_12_selected
                    ratingBar.setDrawables(mCurrentNormalRating, mCurrentHighLightRating)
                    (ratingBar.layoutParams as ViewGroup.MarginLayoutParams).run {
                        bottomMargin = context.dimen(R.dimen.comic_flyleaf_ratingBar_marginBottom_large)
                    }
                    (writeRateTextView.layoutParams as ViewGroup.MarginLayoutParams).run {
                        topMargin = context.dimen(R.dimen.wrRatingBlock_writeRate_marginVertical_large)
                        bottomMargin = context.dimen(R.dimen.wrRatingBlock_writeRate_marginVertical_large)
                    }
                }
            }
        }

    protected val scoreTextView: TextView
    protected val noScoreTextView: TextView
    val ratingBar: WRRatingBar
    /**
     * lateinit because it is assigned inside the container's builder lambda, where the compiler
     * cannot prove it is set by the end of init.
     */
    protected lateinit var writeRateTextView: TextView
    protected val writeRateContainer: QMUIFrameLayout

    init {
        orientation = VERTICAL
        setRadius(context.dip(6))
        setBorderColor(ContextCompat.getColor(context, R.color.config_color_reader_white_11))
        setBorderWidth(context.dimen(R.dimen.list_divider_height))
        setBackgroundColor(ContextCompat.getColor(context, R.color.config_color_reader_white_01))
        // Children are added in this order, which is their top-to-bottom order in the vertical
        // layout.
        scoreTextView = ankoView({ WRTypeFaceDinMediumTextView(it) }, 0) {
            gravity = Gravity.CENTER_HORIZONTAL
            setTextColor(ContextCompat.getColor(context, R.color.config_color_reader_white_15))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, context.dimen(R.dimen.wrRatingBlock_score_textSize).toFloat())
        }.lparams(matchParent, wrapContent) {
            topMargin = context.dimen(R.dimen.wrRatingBlock_score_marginTop)
            bottomMargin = context.dimen(R.dimen.wrRatingBlock_score_marginBottom)
        }
        noScoreTextView = ankoView({ WRTextView(it) }, 0) {
            gravity = Gravity.CENTER_HORIZONTAL
            setTextColor(ContextCompat.getColor(context, R.color.config_color_reader_white_15))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, context.dimen(R.dimen.wrRatingBlock_noScore_textSize).toFloat())
            text = resources.getString(R.string.comic_flyleaf_write_rate)
            visibility = View.GONE
        }.lparams(matchParent, wrapContent) {
            // These fixed dip margins are not changed by the style setter, so the no-score label
            // keeps them in both styles.
            topMargin = context.dip(15)
            bottomMargin = context.dip(5)
        }
        ratingBar = ankoView({ WRRatingBar(it) }, 0) {
            // A 100-point scale with step 1 matches book.star as render uses it; the full 100 set
            // here stays until render runs. Because the bar is not user selectable, it only
            // displays a value.
            setMaxNumber(100)
            setCurrentNumber(100)
            setStepSize(1)
            setDrawables(mCurrentNormalRating, mCurrentHighLightRating)
            setIconSpacing(context.dip(1))
            setUserSelectable(false)
        }.lparams(matchParent, wrapContent) {
            bottomMargin = context.dimen(R.dimen.comic_flyleaf_ratingBar_marginBottom)
        }
        writeRateContainer = ankoView({ _WRFrameLayout(it) }, 0) {
            onlyShowTopDivider(0, 0, 1, ContextCompat.getColor(context, R.color.config_color_reader_white_11))
            writeRateTextView = textView {
                gravity = Gravity.CENTER
                setTextColor(ContextCompat.getColor(context, R.color.config_color_reader_white_05))
                textSize = 10F
                text = QMUISpanHelper.generateSideIconText(false, context.dip(3), "写点评", iconArrow)
            }.lparams(wrapContent, wrapContent) {
                gravity = Gravity.CENTER
                topMargin = context.dimen(R.dimen.wrRatingBlock_writeRate_marginTop)
                bottomMargin = context.dimen(R.dimen.wrRatingBlock_writeRate_marginBottom)
            }
        }.lparams(matchParent, wrapContent)
    }

    /**
     * Chooses between two layouts from book.star. Any value above 0 shows the score, the stars and
     * the write-review row. Zero or below shows only the no-score label and an empty bar, with its
     * own bottom margin.
     */
    fun render(book: Book) {
        val star = book.star
        if (star > 0) {
            (ratingBar.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = when (style) {
                WRRatingBlock.Style.Normal -> context.dimen(R.dimen.comic_flyleaf_ratingBar_marginBottom)
                WRRatingBlock.Style.Large -> context.dimen(R.dimen.comic_flyleaf_ratingBar_marginBottom_large)
            }
            scoreTextView.visibility = View.VISIBLE
            noScoreTextView.visibility = View.GONE
            writeRateContainer.visibility = View.VISIBLE
            // star is on a 100-point scale, shown as a score out of 10
            scoreTextView.text = String.format("%.1f", star / 10.0F)
            // For example, star 87 shows "8.7" and fills 87 of the bar's 100 units.
            ratingBar.setCurrentNumber(book.star)
            // Rebuilt with 2 dip between the text and the arrow, tighter than the 3 dip used in
            // init.
            writeRateTextView.text = QMUISpanHelper.generateSideIconText(false, context.dip(2), "写点评", iconArrow)
            return
        }
        (ratingBar.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
                context.dimen(R.dimen.comic_flyleaf_ratingBar_marginBottom_when_no_star)
        noScoreTextView.visibility = View.VISIBLE
        scoreTextView.visibility = View.GONE
        writeRateContainer.visibility = View.GONE
        ratingBar.setCurrentNumber(0)
    }

    /**
     * Theme ids other than black, green and yellow fall back to the white tint colors.
     */
    fun updateTheme(themeResId: Int) {
        val normalTintColorRes = when (themeResId) {
            R.xml.reader_black -> R.color.config_color_reader_black_11
            R.xml.reader_green -> R.color.config_color_reader_green_11
            R.xml.reader_yellow -> R.color.config_color_reader_yellow_11
            else -> R.color.config_color_reader_white_11
        }
        val highLightTintColorRes = when (themeResId) {
            R.xml.reader_black -> R.color.config_color_reader_black_27
            R.xml.reader_green -> R.color.config_color_reader_green_27
            R.xml.reader_yellow -> R.color.config_color_reader_yellow_27
            else -> R.color.config_color_reader_white_27
        }
        // Each index passed to getColorInTheme matches the suffix of the white config color the
        // same view gets in init, such as 11 for the border and 15 for the score text.
        backgroundColor = ThemeManager.getInstance().getColorInTheme(themeResId, 1)
        setBorderColor(ThemeManager.getInstance().getColorInTheme(themeResId, 11))
        scoreTextView.setTextColor(ThemeManager.getInstance().getColorInTheme(themeResId, 15))
        // Passes the style's current star icons, so a Large block keeps its larger stars when
        // recolored.
        ratingBar.setDrawablesWithTintColorRes(mCurrentNormalRating, mCurrentHighLightRating, normalTintColorRes, highLightTintColorRes)
        writeRateContainer.updateTopDivider(0, 0, 1, ThemeManager.getInstance().getColorInTheme(themeResId, 11))
        writeRateTextView.setTextColor(ThemeManager.getInstance().getColorInTheme(themeResId, 5))
        // Tints iconArrow, the drawable placed in the write-review label, using index 6.
        QMUIDrawableHelper.setDrawableTintColor(iconArrow, ThemeManager.getInstance().getColorInTheme(themeResId, 6))
    }

    enum class Style {
        Normal,Large
    }
}
