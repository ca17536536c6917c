/*
 * A vertical card that shows one review: a header row with a lead-in label, the author name and a
 * recommendation label, then the review text and a "see more" link below. The host sets the three
 * click callbacks, then calls render with a Review and the total review count, which fills the
 * views and decides which callback a tap on the card fires. updateTheme recolors the text views
 * and tints the lazily created arrow and star drawables that render puts into its spans.
 */
package com.tencent.calvaza.reader.container.pageview

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUISpanHelper
import com.qmuiteam.qmui.widget.QMUIFloatLayout
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.util.WRUIUtil

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView

import kotlin.jvm.JvmOverloads

class FinishReadingPageTopReview @JvmOverloads constructor(context: Context, attributeSet: android.util.AttributeSet? = null) : _QMUILinearLayout(context, attributeSet), com.tencent.calvaza.reader.theme.ThemeViewInf {
    /**
     * Called only when render was given a reviewCount of exactly 1.
     */
    var onClickReview: ((com.tencent.calvaza.model.domain.Review)->Unit)? = null
    private var isInFiction:Boolean = false
    var onClickAuthor: ((com.tencent.calvaza.model.domain.User)->Unit)? = null
    /**
     * Called when reviewCount is above 1; with a count of 0 a tap on the card fires no callback.
     */
    var onClickMoreComment: (()->Unit)? = null
    /**
     * mutate() gives this instance its own drawable state, so the tints set in updateTheme do not
     * change other users of the same resource.
     */
    private val mArrowDrawable by lazy {
        QMUIDrawableHelper.getVectorDrawable(context, 2131231868)?.mutate()
    }

    private val mStarNormal by lazy { QMUIDrawableHelper.getVectorDrawable(context, 2131232263)?.mutate() }
    private val mStarSelected by lazy { QMUIDrawableHelper.getVectorDrawable(context, 2131232266)?.mutate() }
    private val mRecommendText: String = "的精彩点评 " + "[review-span-rate]"
    private val mRecommendTextNoStar: String = "的精彩点评"
    private lateinit var mName: android.widget.TextView
    private lateinit var mFrom: android.widget.TextView
    private lateinit var mRecommendView: android.widget.TextView
    lateinit var mContent: android.widget.TextView
    /**
     * Assigned once in init; render shows it only when there is more than one review.
     */
    val mMoreView: android.widget.TextView
    private lateinit var mNameContainer: ViewGroup

    init{
        setChangeAlphaWhenPress(true)
        setOrientation(android.widget.LinearLayout.VERTICAL)
        // The inner vertical layout holds the header and the content, so mMoreView is a sibling
        // placed below them.
        ankoView({ _QMUILinearLayout(it) }, 0) {
            setOrientation(android.widget.LinearLayout.VERTICAL)
            // Holds the three header labels with 4dp of horizontal spacing between them.
            mNameContainer = ankoView({ QMUIFloatLayout(it) }, 0) {
                setChildHorizontalSpacing(dip(4))
                mFrom = textView {
                    textSize = 14f
                    textColor = ContextCompat.getColor(context, 2131099905)
                    singleLine = true
                    setText("来自")
                    // -2 is WRAP_CONTENT, and the -1 used below is MATCH_PARENT.
                    layoutParams = ViewGroup.LayoutParams(-2, -2)
                }
                mName = textView {
                    textSize = 14f
                    textColor = ContextCompat.getColor(context, 2131099904)
                    setEllipsize(android.text.TextUtils.TruncateAt.END)
                    singleLine = true
                    layoutParams = ViewGroup.LayoutParams(-2, -2)
                }
                mRecommendView = textView {
                    textSize = 14f
                    setText("的精彩点评 [review-span-rate]")
                    singleLine = true

                    textColor = ContextCompat.getColor(context, 2131099905)
                    // 8 is View.GONE; render shows this label only for reviews of type 4.
                    setVisibility(8)
                    layoutParams = ViewGroup.LayoutParams(-2, -2)
                }
            }.apply {
                layoutParams = LinearLayout.LayoutParams(-1, -2)
            }
            mContent = ankoView({ QMUIAlphaTextView(it) }, 0) {
                textSize = 16f
                setMaxLines(3)
                setEllipsize(android.text.TextUtils.TruncateAt.END)
                textColor = ContextCompat.getColor(context, 2131099891)
                setLineSpacing(dip(5).toFloat(), 1f)
                layoutParams = LinearLayout.LayoutParams(-1, -2).apply {
                    topMargin = dip(10)
                }
            }
        }
        mMoreView = textView {
            textSize = 14f
            textColor = ContextCompat.getColor(context, 2131099893)
            layoutParams = LinearLayout.LayoutParams(-1, -2).apply {
                topMargin = dip(10)
            }
        }
    }

    override fun interceptTheme(theme: Int): Int {
        return super.interceptTheme(theme)
    }

    /**
     * A null review hides the whole card. The listeners are set again on each call, so they always
     * capture the latest review and count.
     */
    fun render(review: com.tencent.calvaza.model.domain.Review?, reviewCount: Int = 0) {
        if (review == null) {
            setVisibility(android.view.View.GONE)
            return
        }
        setVisibility(android.view.View.VISIBLE)
        // This clickable child handles taps on the header row, so those taps reach onClickAuthor
        // and not the card listener below.
        mNameContainer.setOnClickListener {
            onClickAuthor?.let { it1 -> it1(review.getAuthor())}
        }
        mName.setText(review.getAuthor().getName())
        val content = review.getContent()
        // Trimming drops leading and trailing whitespace so it does not take up any of the three
        // visible lines.
        mContent.setText(content.trim())
        // The label suffix depends on whether the review is type 4, and mArrowDrawable is added to
        // the label as a side icon.
        mMoreView.setText(QMUISpanHelper.generateSideIconText(false, dip(4), "查看更多" + (if (review.getType() == 4) "点评" else "想法"), mArrowDrawable))
        // For example, a count of 3 shows the link and a tap calls onClickMoreComment; a count of
        // 1 hides the link and a tap calls onClickReview.
        mMoreView.setVisibility(if (reviewCount > 1) View.VISIBLE else View.GONE)
        setOnClickListener {
            if (reviewCount == 1) {
                onClickReview?.invoke(review)
            } else if (reviewCount > 1) {
                onClickMoreComment?.invoke()
            }
        }
        // Only type-4 reviews show the header labels, and the star span is added only when the
        // star value is above 0.
        if (review.getType() == 4) {
            val recommendText = if (review.getStar() > 0) {
                SpannableStringBuilder().apply {
                    append(mRecommendText)
                    // the star span covers the placeholder that follows the six-character prefix
                    setSpan(
                        WRUIUtil.makeRatingStarSpan(mStarNormal, mStarSelected, review.getStar()),
                        6,
                        mRecommendText.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
            } else mRecommendTextNoStar
            mRecommendView.setText(recommendText)
            mFrom.setVisibility(View.VISIBLE)
            mRecommendView.setVisibility(View.VISIBLE)
        } else {
            mFrom.setVisibility(View.GONE)
            mRecommendView.setVisibility(View.GONE)
        }
    }

    override fun updateTheme(theme: Int) {
        // While isInFiction is true, the colors set in init stay in place.
        if (isInFiction) {
            return
        }
        super.updateTheme(theme)
        // Each color is looked up by index in the given theme, so the header labels share one
        // color and the name uses another.
        mFrom.textColor = ThemeManager.getInstance().getColorInTheme(theme, 17)
        mName.textColor = ThemeManager.getInstance().getColorInTheme(theme, 16)
        mRecommendView.textColor = ThemeManager.getInstance().getColorInTheme(theme, 17)
        mContent.textColor = ThemeManager.getInstance().getColorInTheme(theme, 3)
        mMoreView.textColor = ThemeManager.getInstance().getColorInTheme(theme, 5)

        // The same drawable objects are used in the spans render builds, so tinting them here also
        // recolors the stars and the arrow shown there.
        QMUIDrawableHelper.setDrawableTintColor(mStarNormal, ThemeManager.getInstance().getColorInTheme(theme, 5))
        QMUIDrawableHelper.setDrawableTintColor(mStarSelected, ThemeManager.getInstance().getColorInTheme(theme, 5))
        QMUIDrawableHelper.setDrawableTintColor(mArrowDrawable, ThemeManager.getInstance().getColorInTheme(theme, 2))
    }

    /**
     * Identifies this view to the theme system.
     */
    override fun getThemeViewId(): Int = 2131297167
}
