/*
 * Draws the "more comments" row of the author popup list as a centred, rounded, tappable pill that
 * holds an icon and a text label. The adapter calls render to attach a review, and a tap hands
 * that review to onClickMore. updateTheme switches the pill's background between a normal colour
 * and a dark colour, depending on the reader theme.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUISpanHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.reader.theme.ThemeViewInf
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui._QMUIRelativeLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class ReaderAuthorPopupCommentMore(context: Context) : _QMUIRelativeLayout(context), ThemeViewInf {

    /**
     * Stays null until render is called; until then a tap on the pill does nothing.
     */
    private var reviewWithExtra:ReviewWithExtra? = null
    var onClickMore:((review:ReviewWithExtra) -> Unit)? = null
    private val moreTextDrawable:Drawable? = QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_reading_comment)
    private var moreTextAlpha:Float = 1f
    private lateinit var moreTextView: TextView
    private lateinit var moreContainer:QMUILinearLayout

    init {
        _QMUILinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            isClickable = true
            gravity = Gravity.CENTER_VERTICAL
            setBackgroundColor(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.reader_review_bubble_normal))
            setChangeAlphaWhenPress(true)
            // An 18dp corner radius against the 36dp height set below fully rounds both ends.
            radius = context.dip(18)
            context.dip(18).let {
                setPadding(it, 0, it, 0)
            }
            setOnClickListener {
                reviewWithExtra?.apply {
                    onClickMore?.invoke(this)
                }
            }
            textView {
                // Builds the label as a span pairing the icon with the text, 6dp apart.
                text = QMUISpanHelper.generateSideIconText(true, context.dip(6), "\u67e5\u770b\u66f4\u591a\u8bc4\u8bba", moreTextDrawable)
                textSize = 15f
                setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_white))
                alpha = moreTextAlpha
                moreTextView = this
            }
            // The pill is added to this layout 36dp tall, as wide as its content, and centred
            // horizontally.
            this@ReaderAuthorPopupCommentMore.addView(this, RelativeLayout.LayoutParams(wrapContent, context.dip(36)).apply {
                addRule(RelativeLayout.CENTER_HORIZONTAL)
            })
            moreContainer = this
        }
    }

    fun render(review: ReviewWithExtra){
        reviewWithExtra = review
    }

    /**
     * Uses the dark bubble colour only for the reader_black theme and the normal one otherwise.
     * setBackgroundColorKeepPadding keeps the 18dp side padding through the background change.
     */
    override fun updateTheme(themeResId: Int) {
        super.updateTheme(themeResId)
        var colorId = com.tencent.calvaza.qr.R.color.reader_review_bubble_normal
        if (themeResId == R.xml.reader_black) {
            colorId = com.tencent.calvaza.qr.R.color.reader_review_bubble_dark
        }
        QMUIViewHelper.setBackgroundColorKeepPadding(moreContainer, ContextCompat.getColor(context,colorId))
    }

    override fun getThemeViewId(): Int {
        return 0
    }

    override fun interceptTheme(themeResId: Int): Int {
        return super.interceptTheme(themeResId)
    }
}
