/*
 * Builds a one-row membership banner in code: a logo on the left, two single-line texts in the
 * middle, and a gradient buy button and a close icon on the right, all placed by ConstraintLayout
 * rules. Both constructors run the same setup. They create the children in an order where each
 * later view's constraints point at ids already assigned. Taps anywhere on the row, including on
 * the buy button, reach onBuyClick, while the close icon has its own handler. After construction,
 * the owner calls render to replace both texts with the banner data's title and subtitle.
 */
package com.tencent.calvaza.lecture.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.a as ContextCompat

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.f_2
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.reader.container.view.ReaderTopBannerRenderData
import com.tencent.calvaza.ui._WRConstraintLayout
import com.tencent.calvaza.ui.base.WRButton
import com.tencent.calvaza.ui.base.WRTextView

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.textView

class MemberShipBuyItemView : _WRConstraintLayout {

    /**
     * Set once in whichever constructor runs; a null value goes straight to the logo ImageView
     * unchanged.
     */
    private val logo: Drawable?

    private val btnGradientDrawable by lazy {
        // Built on first access while the buy button is set up, so each banner view owns one
        // instance of this background.
        val drawable = GradientDrawable().apply {
            this.orientation = GradientDrawable.Orientation.TL_BR
            setColors(intArrayOf(Color.parseColor("#D7BB7F"), Color.parseColor("#EDDAAF")))
            setBounds(0, 0, 0, 0)
            // Half of the same btn_height value used as the buy button's height in its layout
            // params, so the button's short sides become full semicircles.
            cornerRadius = h.a(context, com.tencent.calvaza.ui.R.dimen.btn_height) / 2f
        }
        drawable
    }

    private val mImageOneView: ImageView

    private val mCloseButton: ImageView


    private val mRightButton: TextView

    constructor(context: Context) : super(context) {
        // mutate() gives this view its own copy of the drawable's state, so whatever the following
        // call changes does not reach other users of the same icon resource.
        logo = f_2.a(context, R.drawable.icon_infinite_card_logo)?.mutate()?.apply {
            f_2.a(this, ContextCompat.a(context, R.color.memberCard_reader_reminder_title))
        }
        val contentPaddingHorizontal = h.a(context, com.tencent.calvaza.ui.R.dimen.content_padding_horizontal_medium)
        val contentPaddingVertical = h.b(context, 12)
        // Right padding is 0 so the close icon can reach the edge; the icon's own right padding
        // supplies that inset instead.
        setPadding(contentPaddingHorizontal, h.b(context, 12),
                0, h.b(context, 14))
        // The whole row acts as the buy target; the buy button below is made non-clickable so its
        // taps fall through to this listener.
        setOnClickListener { onBuyClick?.invoke() }
        setBackgroundColor(ContextCompat.a(context, com.tencent.calvaza.aidl.R.color.config_color_white))

        // Layout params fields: d = leftToLeft, e = leftToRight, f = rightToLeft, g = rightToRight,
        // h = topToTop, i = topToBottom, k = bottomToBottom; 0 is the parent
        mImageOneView = ankoView({ AppCompatImageView(it) }, 0) {
            id = R.id.image_one_view
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setImageDrawable(logo)
        }.lparams(h.b(context, 36), h.b(context, 36)) {
            leftToLeft = 0
            topToTop = 0
            bottomToBottom = 0
        }

        mCloseButton = ankoView({ AppCompatImageView(it) }, 0) {
            id = R.id.close_btn
            scaleType = ImageView.ScaleType.CENTER
            setImageResource(R.drawable.icon_lecture_close)
            setOnClickListener {
                // Runs the callback when one is set; because invoke returns Unit, which is never
                // null, the fallback runs only when onCloseClick is null.
                onCloseClick?.run {
                    invoke()
                } ?: run {
                    // Here this is the close icon from the enclosing init block, so only the icon
                    // is hidden, not the banner row.
                    this.visibility = View.GONE
                }
            }
            // The horizontal padding widens the tappable area; height 0 with top and bottom
            // constraints stretches the icon to the row's full height.
            setPadding(contentPaddingVertical, 0, contentPaddingHorizontal, 0)
        }.lparams(ViewGroup.LayoutParams.WRAP_CONTENT, 0) {
            topToTop = 0
            bottomToBottom = 0
            rightToRight = 0
        }

        // Its right edge is tied to R.id.close_btn, so the close icon must keep that id; when the
        // icon is GONE, ConstraintLayout lets the button shift to the row's right edge.
        mRightButton = ankoView({ WRButton(ContextThemeWrapper(it, com.tencent.calvaza.aidl.R.style.btn_small)) }, 0) {
            id = R.id.memberCard_buyButton
            minWidth = h.a(this.context, com.tencent.calvaza.ui.R.dimen.btn_minWidth)
            background = btnGradientDrawable
            setTextColor(ContextCompat.a(this.context, com.tencent.calvaza.ui.R.color.memberCard_button_text))
            text = "购 买"
            isClickable = false
        }.lparams(ViewGroup.LayoutParams.WRAP_CONTENT, h.a(context, com.tencent.calvaza.ui.R.dimen.btn_height)) {
            topToTop = 0
            rightToLeft = R.id.close_btn
            bottomToBottom = 0
        }

        mTextFirstView = ankoView({ WRTextView(it) }, 0) {
            id = R.id.text_first_line_view
            textSize = 15f
            setTextColor(ContextCompat.a(context, R.color.memberCard_reader_reminder_title))
            setTextStyle(4)
            setSingleLine()
            ellipsize = TextUtils.TruncateAt.END
            text = "无限卡 · 免费试用中"
        }.lparams(0, ViewGroup.LayoutParams.WRAP_CONTENT) {
            // Width 0 makes the title fill exactly the space between the logo and the buy button,
            // and the single-line, end-ellipsized setting cuts a long title at the end.
            leftToRight = mImageOneView.id
            rightToLeft = mRightButton.id
            topToTop = 0
            leftMargin = contentPaddingVertical
            rightMargin = contentPaddingVertical
        }

        mTextSecondView = textView {
            id = R.id.text_second_line_view
            textSize = 11f
            setTextColor(ContextCompat.a(context, R.color.memberCard_reader_reminder_title))
            setSingleLine()
            ellipsize = TextUtils.TruncateAt.END
            text = "成为付费会员，可享受更多特权"
        }.lparams(0, ViewGroup.LayoutParams.WRAP_CONTENT) {
            // The subtitle copies the title's left and right edges and sits just below it, so both
            // lines share one column and narrow together when the button grows.
            leftToLeft = mTextFirstView.id
            rightToRight = mTextFirstView.id
            topToBottom = mTextFirstView.id
            bottomToBottom = 0
            topMargin = com.qmuiteam.qmui.arch.h.b(context, 2)
        }
    }

    /**
     * Repeats the single-argument setup step for step; attrs go only to the superclass, so no XML
     * attribute changes the children.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        logo = f_2.a(context, R.drawable.icon_infinite_card_logo)?.mutate()?.apply {
            f_2.a(this, ContextCompat.a(context, R.color.memberCard_reader_reminder_title))
        }

        val contentPaddingHorizontal = h.a(context, com.tencent.calvaza.ui.R.dimen.content_padding_horizontal_medium)
        val contentPaddingVertical = h.b(context, 12)
        setPadding(contentPaddingHorizontal, h.b(context, 12),
                0, h.b(context, 14))
        setOnClickListener { onBuyClick?.invoke() }
        setBackgroundColor(ContextCompat.a(context, com.tencent.calvaza.aidl.R.color.config_color_white))

        mImageOneView = ankoView({ AppCompatImageView(it) }, 0) {
            id = R.id.image_one_view
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setImageDrawable(logo)
        }.lparams(h.b(context, 36), h.b(context, 36)) {
            leftToLeft = 0
            topToTop = 0
            bottomToBottom = 0
        }

        mCloseButton = ankoView({ AppCompatImageView(it) }, 0) {
            id = R.id.close_btn
            scaleType = ImageView.ScaleType.CENTER
            setImageResource(R.drawable.icon_lecture_close)
            setOnClickListener {
                onCloseClick?.run {
                    invoke()
                } ?: run {
                    this.visibility = View.GONE
                }
            }
            setPadding(contentPaddingVertical, 0, contentPaddingHorizontal, 0)
        }.lparams(ViewGroup.LayoutParams.WRAP_CONTENT, 0) {
            topToTop = 0
            bottomToBottom = 0
            rightToRight = 0
        }

        mRightButton = ankoView({ WRButton(ContextThemeWrapper(it, com.tencent.calvaza.aidl.R.style.btn_small)) }, 0) {
            id = R.id.memberCard_buyButton
            minWidth = h.a(this.context, com.tencent.calvaza.ui.R.dimen.btn_minWidth)
            background = btnGradientDrawable
            setTextColor(ContextCompat.a(this.context, com.tencent.calvaza.ui.R.color.memberCard_button_text))
            text = "购 买"
            isClickable = false
        }.lparams(ViewGroup.LayoutParams.WRAP_CONTENT, h.a(context, com.tencent.calvaza.ui.R.dimen.btn_height)) {
            topToTop = 0
            rightToLeft = R.id.close_btn
            bottomToBottom = 0
        }

        mTextFirstView = ankoView({ WRTextView(it) }, 0) {
            id = R.id.text_first_line_view
            textSize = 15f
            setTextColor(ContextCompat.a(context, R.color.memberCard_reader_reminder_title))
            setTextStyle(4)
            setSingleLine()
            ellipsize = TextUtils.TruncateAt.END
            text = "无限卡 · 免费试用中"
        }.lparams(0, ViewGroup.LayoutParams.WRAP_CONTENT) {
            leftToRight = mImageOneView.id
            rightToLeft = mRightButton.id
            topToTop = 0
            leftMargin = contentPaddingVertical
            rightMargin = contentPaddingVertical
        }

        mTextSecondView = textView {
            id = R.id.text_second_line_view
            textSize = 11f
            setTextColor(ContextCompat.a(context, R.color.memberCard_reader_reminder_title))
            setSingleLine()
            ellipsize = TextUtils.TruncateAt.END
            text = "成为付费会员，可享受更多特权"
        }.lparams(0, ViewGroup.LayoutParams.WRAP_CONTENT) {
            leftToLeft = mTextFirstView.id
            rightToRight = mTextFirstView.id
            topToBottom = mTextFirstView.id
            bottomToBottom = 0
            topMargin = com.qmuiteam.qmui.arch.h.b(context, 2)
        }
    }

    /**
     * Set by the owner after construction; while it is null, tapping the close icon hides the icon
     * itself.
     */
    var onCloseClick: (() -> Unit)? = null
    /**
     * Read on every tap of the row, so it can be swapped at any time; while it is null, taps do
     * nothing.
     */
    var onBuyClick: (() -> Unit)? = null

    /**
     * Declared below the constructors but assigned in both; with no primary constructor, Kotlin
     * requires every secondary constructor to assign it.
     */
    private val mTextFirstView: TextView
    private val mTextSecondView: TextView

    fun render(renderData: ReaderTopBannerRenderData){
        val bannerInfo = renderData.bannerInfo
        // A missing bannerInfo, or a null title or subtitle, clears that line to an empty string
        // rather than keeping the default text set at construction.
        mTextFirstView.text = bannerInfo?.title ?: ""
        mTextSecondView.text = bannerInfo?.subtitle ?: ""
    }
}
