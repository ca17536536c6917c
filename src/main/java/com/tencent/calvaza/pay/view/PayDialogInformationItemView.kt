/*
 * Builds a vertically stacked, horizontally centred pay-dialog information row: a bold small title
 * line above a bold larger content line capped at two lines, with an optional action button
 * appended below. Each constructor builds the same two child text views in order, then calls
 * initAttr, which can fill the title from XML attributes. Callers change the text through
 * setTitle, setContent or the content property, and showMoreButton adds a click-handling button
 * after the content line.
 */
package com.tencent.calvaza.pay.view

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUISpanHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.emojicon.EmojiconTextView

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

@Suppress("DEPRECATION")
class PayDialogInformationItemView : _QMUILinearLayout {

    /**
     * Holds the button made by the latest showMoreButton call; stays null until then.
     */
    private var moreButton: TextView? = null
    /**
     * The class has no primary constructor, so every secondary constructor must assign both val
     * views itself.
     */
    private val titleTextView: TextView
    private val contentTextView: TextView

    /**
     * For use from code: no attributes are passed on, so the title stays empty until setTitle is
     * called.
     */
    constructor (context: Context) : super(context) {
        val itemView = this
        itemView.orientation = LinearLayout.VERTICAL
        itemView.gravity = Gravity.CENTER_HORIZONTAL

        val padTop = context.dimen(R.dimen.pay_detail_item_paddingTop)
        val padBottom = context.dimen(R.dimen.pay_detail_item_paddingBottom)
        // Only vertical padding is set; horizontal padding is zero, so the children span the row's
        // full width.
        itemView.setPadding(0, padTop, 0, padBottom)

        // The style comes from the ContextThemeWrapper, and theme = 0 keeps Anko from wrapping the
        // context again. The title is added first, so it sits above the content.
        titleTextView = itemView.ankoView({ ctx ->
            WRTextView(ContextThemeWrapper(ctx, R.style.wr_dialog_pay_info_item_title))
        }, theme = 0) {
            // The base size (12 here, 16 for the content) goes through FontSizeManager.toFontSize
            // inside fontAdaptive rather than being set directly.
            FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(12f) }
            typeface = Typeface.DEFAULT_BOLD
        }.lparams(matchParent, wrapContent) {
            gravity = Gravity.CENTER_HORIZONTAL
        }

        contentTextView = itemView.ankoView({ ctx ->
            EmojiconTextView(ContextThemeWrapper(ctx, R.style.wr_dialog_pay_info_item_content))
        }, theme = 0) {
            FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(16f) }
            typeface = Typeface.DEFAULT_BOLD
            // Long content is cut to two lines with a trailing ellipsis.
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
            // A negative extra spacing of 2 dp with multiplier 1 draws the two content lines
            // closer than the font's default spacing.
            setLineSpacing(-this.context.dip(2).toFloat(), 1f)
        }.lparams(matchParent, wrapContent) {
            // This margin separates the content from the title above it.
            topMargin = context.dimen(R.dimen.pay_detail_item_content_marginTop)
            gravity = Gravity.CENTER_HORIZONTAL
        }
        // Runs last because it writes to titleTextView, which must already exist.
        initAttr(context, null, 0)
    }

    /**
     * Used for XML inflation; the title can be taken from the view's attributes.
     */
    constructor (context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val itemView = this
        itemView.orientation = LinearLayout.VERTICAL
        itemView.gravity = Gravity.CENTER_HORIZONTAL

        val padTop = context.dimen(R.dimen.pay_detail_item_paddingTop)
        val padBottom = context.dimen(R.dimen.pay_detail_item_paddingBottom)
        itemView.setPadding(0, padTop, 0, padBottom)

        titleTextView = itemView.ankoView({ ctx ->
            WRTextView(ContextThemeWrapper(ctx, R.style.wr_dialog_pay_info_item_title))
        }, theme = 0) {
            FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(12f) }
            typeface = Typeface.DEFAULT_BOLD
        }.lparams(matchParent, wrapContent) {
            gravity = Gravity.CENTER_HORIZONTAL
        }

        contentTextView = itemView.ankoView({ ctx ->
            EmojiconTextView(ContextThemeWrapper(ctx, R.style.wr_dialog_pay_info_item_content))
        }, theme = 0) {
            FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(16f) }
            typeface = Typeface.DEFAULT_BOLD
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
            setLineSpacing(-this.context.dip(2).toFloat(), 1f)
        }.lparams(matchParent, wrapContent) {
            topMargin = context.dimen(R.dimen.pay_detail_item_content_marginTop)
            gravity = Gravity.CENTER_HORIZONTAL
        }
        initAttr(context, attrs, 0)
    }


    /**
     * Same build as the other constructors; defStyleAttr is also passed to initAttr so a theme
     * default style can supply the title.
     */
    constructor (context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {

        val itemView = this
        itemView.orientation = LinearLayout.VERTICAL
        itemView.gravity = Gravity.CENTER_HORIZONTAL

        val padTop = context.dimen(R.dimen.pay_detail_item_paddingTop)
        val padBottom = context.dimen(R.dimen.pay_detail_item_paddingBottom)
        itemView.setPadding(0, padTop, 0, padBottom)

        titleTextView = itemView.ankoView({ ctx ->
            WRTextView(ContextThemeWrapper(ctx, R.style.wr_dialog_pay_info_item_title))
        }, theme = 0) {
            FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(12f) }
            typeface = Typeface.DEFAULT_BOLD
        }.lparams(matchParent, wrapContent) {
            gravity = Gravity.CENTER_HORIZONTAL
        }

        contentTextView = itemView.ankoView({ ctx ->
            EmojiconTextView(ContextThemeWrapper(ctx, R.style.wr_dialog_pay_info_item_content))
        }, theme = 0) {
            FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(16f) }
            typeface = Typeface.DEFAULT_BOLD
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
            setLineSpacing(-this.context.dip(2).toFloat(), 1f)
        }.lparams(matchParent, wrapContent) {
            topMargin = context.dimen(R.dimen.pay_detail_item_content_marginTop)
            gravity = Gravity.CENTER_HORIZONTAL
        }
        initAttr(context, attrs, defStyleAttr)
    }

    /**
     * 初始化属性
     */
    private fun initAttr(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // With null attributes nothing is read and the title keeps its current text.
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs,
                    R.styleable.PayDialogInformationItemView, defStyleAttr, 0)

            // Index 0 is the first attribute of the PayDialogInformationItemView styleable;
            // getString returns null when it is unset, leaving the title empty.
            val title = array.getString(0)
            titleTextView.text = title

            // The TypedArray is recycled right after the single read and must not be touched
            // afterwards.
            array.recycle()
        }
    }

    fun setContent(text: CharSequence) {
        contentTextView.text = text
    }

    /** Property form of setContent: the content line's text. */
    var content: CharSequence
        get() = contentTextView.text
        /**
         * JvmName avoids a JVM signature clash: without it this setter would compile to
         * setContent(CharSequence), the same as the function above.
         */
        @JvmName("contentAssign") set(value) = setContent(value)

    fun setTitle(text: CharSequence) {
        titleTextView.text = text
    }

    @Deprecated("")
    fun showMoreButton(onClickListener: View.OnClickListener) {
        // Each call creates and appends a new button, so calling twice adds two buttons, and
        // moreButton keeps only the last.
        val b = QMUIAlphaTextView(context)
        // Padding is 6 dp at the sides, 8 dp on top and none below, spacing the button from the
        // content line.
        b.setPadding(b.context.dip(6), b.context.dip(8), b.context.dip(6), 0)
        b.setTextColor(ContextCompat.getColor(b.context, com.tencent.qbar.R.color.black))
        FontSizeManager.fontAdaptive(b) {
            textSize = FontSizeManager.toFontSize(13f)
        }
        // The label joins the string resource and a vector icon, with a 4 dp gap.
        b.text = QMUISpanHelper.generateSideIconText(true, b.context.dip(4),
                b.resources.getString(R.string.book_more_chapter_buy),
                QMUIDrawableHelper.getVectorDrawable(b.context, R.drawable.icon_purchase_more))
        b.setOnClickListener(onClickListener)
        moreButton = b
        // Added after the two text views, so it appears at the bottom, centred by the row's
        // horizontal gravity.
        addView(b, LinearLayout.LayoutParams(wrapContent, wrapContent))
    }
}
