/*
 * Builds, in code, a group-buy membership card screen. From top to bottom it holds a golden-ratio
 * card with a cover image and a price panel across its bottom, an invite button, a tips paragraph,
 * a stretching gap, and an underlined protocol link pinned to the bottom. The init block creates
 * every child and keeps references to the ones that render later fills with a MemberShipCard's
 * image, prices, group size and tips. Siblings are stacked by constraining to generated view ids,
 * so each id is created before any view that anchors to it. Both click callbacks are read only
 * when a click happens, so they can be assigned at any time after construction.
 */
package com.tencent.calvaza.membership.view

import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.moai.diamond.target.ImageViewTarget
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.membership.fragment.MemberShipCard
import com.tencent.calvaza.ui.base.WRButton
import com.tencent.calvaza.ui._WRConstraintLayout
import com.tencent.calvaza.ui._WRFrameLayout
import com.tencent.calvaza.ui.wrButton
import com.tencent.calvaza.ui.wrTextView
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.imgloader.WRImgLoader

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.space
import org.jetbrains.anko.wrapContent

class MemberShipCollageStateCanView : _WRConstraintLayout {
    var onInviteButtonClick: (() -> Unit)? = null
    var onProtocolClick: (() -> Unit)? = null

    /**
     * These are lateinit because they are assigned inside the nested builder lambdas, where a val
     * cannot be assigned; collageButton and collageTipsTextView are assigned directly in init, so
     * they can be vals.
     */
    private lateinit var bgImageView: ImageView
    private lateinit var priceTextView: TextView
    private lateinit var originalPriceTextView: TextView
    private lateinit var descTextView: TextView
    private val collageButton: WRButton
    private val collageTipsTextView: TextView

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        // Top and sides share the content padding, and the bottom is 0 so the protocol link's own
        // bottom padding sets the final gap.
        setPadding(dimen(R.dimen.content_padding_horizontal),
                dimen(R.dimen.content_padding_horizontal),
                dimen(R.dimen.content_padding_horizontal),
                0)

        // The id is generated up front because the button below anchors its top to the card.
        val cardId = QMUIViewHelper.generateViewId()
        _WRFrameLayout {
            id = cardId
            radius = dimen(R.dimen.member_card_radius)

            bgImageView = imageView {
                // This colour shows behind the card until render loads the cover image.
                backgroundColor = ContextCompat.getColor(context, R.color.memberCard_rights_bg)
                scaleType = ImageView.ScaleType.CENTER_CROP
                layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
            }

            _WRConstraintLayout {
                setPadding(dip(18),
                        dip(6),
                        dip(18),
                        dip(12))
                backgroundColor = ContextCompat.getColor(context, R.color.memberCard_collage_card_panel_bg)
                // The panel wraps its content and sits at the bottom of the frame, overlaying the
                // lower part of the image.
                layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent).apply {
                    gravity = Gravity.BOTTOM
                }

                val priceId = QMUIViewHelper.generateViewId()
                priceTextView = wrTextView {
                    id = priceId
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 28.0f)
                    setTextColor(ContextCompat.getColor(context, R.color.memberCard_buyItem_text1_yellow))
                    setTextStyle(5)
                    layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                        leftToLeft = LayoutParams.PARENT_ID
                        topToTop = LayoutParams.PARENT_ID
                    }
                }

                val originalPriceId = QMUIViewHelper.generateViewId()
                originalPriceTextView = wrTextView {
                    id = originalPriceId
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0f)
                    setTextColor(ContextCompat.getColor(context, R.color.memberCard_buyItem_text1_yellow))
                    alpha = 0.5f
                    layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                        leftToLeft = LayoutParams.PARENT_ID
                        topToBottom = priceId
                    }
                }

                val descId = QMUIViewHelper.generateViewId()
                descTextView = wrTextView {
                    id = descId
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f)
                    setTextColor(ContextCompat.getColor(context, R.color.memberCard_buyItem_text1_yellow))
                    layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                        rightToRight = LayoutParams.PARENT_ID
                        // Aligning to the original price's bottom, on the right edge, puts the
                        // group-size text level with the struck-through price line.
                        bottomToBottom = originalPriceId
                    }
                }
            }
        }.lparams(matchParent, 0) {
            dimensionRatio = CardRadio
            topToTop = LayoutParams.PARENT_ID
        }

        val buttonId = QMUIViewHelper.generateViewId()
        collageButton = wrButton(
            style = R.style.btn_normal_large
            ) {
            id = buttonId
            setButtonType(5, dimen(R.dimen.btn_radius_large))
            text = resources.getString(R.string.memberCard_collage_button)
            // A null callback makes the click do nothing.
            setOnClickListener {
                onInviteButtonClick?.invoke()
            }
        }.lparams(matchParent, dimen(R.dimen.btn_height_large)) {
            topMargin = dip(24)
            topToBottom = cardId
        }

        val tipsId = QMUIViewHelper.generateViewId()
        collageTipsTextView = wrTextView {
            id = tipsId
            gravity = Gravity.CENTER_HORIZONTAL
            setTextColor(-11117719)
            textSize = 13f
            setLineSpacing((dip(4).toFloat()), 1f)
        }.lparams(matchParent, wrapContent) {
            topToBottom = buttonId
            topMargin = dip(20)
            leftMargin = (dip(16))
            rightMargin = (dip(16))
        }

        val spaceId = QMUIViewHelper.generateViewId()
        val protocolViewId = QMUIViewHelper.generateViewId()
        // Flexible gap that pushes the protocol link to the bottom
        space {
            id = spaceId
        }.lparams(matchParent, 0) {
            topToBottom = tipsId
            bottomToTop = protocolViewId
            verticalWeight = 1f
        }

        wrTextView {
            id = protocolViewId
            setPadding(dip(16),
                dip(20),
                dip(16),
                dip(24))
            gravity = Gravity.CENTER
            setTextColor(ContextCompat.getColor(context, R.color.memberCard_protocol_text))
            textSize = 12.0f
            val spannable = SpannableString(resources.getString(R.string.memberCard_collage_protocol))
            // The underline covers the whole string.
            spannable.setSpan(UnderlineSpan(), 0, spannable.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            text = spannable
            setOnClickListener {
                onProtocolClick?.invoke()
            }
        }.lparams(wrapContent, wrapContent) {
            leftToLeft = LayoutParams.PARENT_ID
            rightToRight = LayoutParams.PARENT_ID
            bottomToBottom = LayoutParams.PARENT_ID
            topToBottom = spaceId
        }
    }

    fun render(card: MemberShipCard?) {
        // A null card leaves every view showing whatever the previous render put there.
        if (card == null) return

        // The cover loads into bgImageView through an ImageViewTarget and replaces the placeholder
        // colour set in init.
        WRImgLoader.getInstance().getOriginal(context, card.coverUrl).into(ImageViewTarget(bgImageView))

        priceTextView.text = WRUIUtil.regularizePrice(card.collagePrice)

        // The strikethrough starts at the builder's length after the prefix, so only the price and
        // its unit are struck. For example, with the 3-character prefix and a price text of "30元",
        // the span covers indices 3 to 6.
        val builder = SpannableStringBuilder("原价 ")
        var price = "${WRUIUtil.regularizePrice(card.price)}元"
        var start = builder.length
        builder.append(price)
        builder.setSpan(StrikethroughSpan(), start, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        originalPriceTextView.text = builder
        // collageRule is shown as the number of people needed to complete the group.
        descTextView.text = "${card.collageRule}人即可成团"

        // The arguments must stay in the order the resource's placeholders expect: group size,
        // short price, card name, formatted life cycle.
        collageTipsTextView.text = String.format(
            resources.getString(R.string.memberCard_collage_button_tip),
            card.collageRule,
            WRUIUtil.regularizePriceShort(card.collagePrice),
            card.name,
            WRUIUtil.formatReadTime(card.collageLifeCycle),
        )
    }

    companion object {
        /**
         * This value is read only in init, so changing it affects only views built afterwards; the
         * setter is private to the class.
         */
        var CardRadio: String = "1.618:1"
            private set
    }
}
