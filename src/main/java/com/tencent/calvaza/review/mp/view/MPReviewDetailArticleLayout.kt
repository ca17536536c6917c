/*
 * Builds a tappable card for an article linked from a review: a rounded, bordered, shadowed inner
 * row with a title of up to two lines and a one-line source name on the left, and an optional
 * cover image on the right. The init block builds every child view once and stores the title,
 * sub-text and cover views in lateinit fields, which render then fills from the review's mpInfo.
 * Taps on the inner card call whatever onClickArticle holds at the moment of the tap.
 */
package com.tencent.calvaza.review.mp.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.UIGlobal
import com.tencent.calvaza.ui._QMUILinearLayout

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

@StabilityInferred(parameters = 0)
class MPReviewDetailArticleLayout(context: Context) : _QMUILinearLayout(context) {
    /**
     * The cover is 70 by 56 dp; the width is also the target size passed to the image loader in
     * render.
     */
    private val coverWidth = context.dip(70)
    private val coverHeight = context.dip(56)
    /**
     * Outer left and right padding, so the card lines up with the other review detail sections.
     */
    private val mHorizontalMargin = resources.getDimensionPixelOffset(R.dimen.review_detail_padding_horizontal)
    private lateinit var coverView: ImageView
    private lateinit var titleView: TextView
    private lateinit var subTextView: TextView
    /**
     * Read on each click, so it can be set or replaced after construction; while it is null a tap
     * only shows the press alpha.
     */
    var onClickArticle: (() -> Unit)? = null

    init {
        val outLayout = this
        setPadding(mHorizontalMargin, 0, mHorizontalMargin, 0)
        // With neither padding nor children clipped, the inner card's shadow can draw past its own
        // bounds into this layout's padding.
        clipToPadding = false
        clipChildren = false
        outLayout.ankoView({ _QMUILinearLayout(it) }, theme = 0) {
            orientation = LinearLayout.HORIZONTAL
            setChangeAlphaWhenPress(true)
            setBorderWidth(1)
            setBackgroundColor(ContextCompat.getColor(context, com.tencent.qbar.R.color.app_bg))
            // Corner radius 3 dp, elevation sShadowElevation dp, shadow alpha 0.05.
            setRadiusAndShadow(
                this.context.dip(3), this.context.dip(UIGlobal.sShadowElevation), 0.05f
            )
            setBorderColor(
                ContextCompat.getColor(
                    context,
                    com.tencent.weread.qr.R.color.config_color_separator
                )
            )

            setShowBorderOnlyBeforeL(false)
            val horizonPadding = QMUIDisplayHelper.dp2px(context, 16)
            val vertPadding = QMUIDisplayHelper.dp2px(context, 13)
            val bottomPadding = QMUIDisplayHelper.dp2px(context, 14)
            // Inner padding is 16 dp on the sides, 13 dp on top and 14 dp on the bottom.
            setPadding(
                horizonPadding,
                vertPadding,
                horizonPadding,
                bottomPadding
            )
            setOnClickListener {
                onClickArticle?.invoke()
            }
            // This text column gets width 0 and weight 1 (set below), so it takes only the width
            // left after the cover and its 16 dp margin. Long titles therefore wrap instead of
            // pushing the cover out.
            linearLayout {
                orientation = LinearLayout.VERTICAL
                textView {
                    textSize = 15f
                    textColor = ContextCompat.getColor(context, com.tencent.weread.qr.R.color.config_color_black)
                    maxLines = 2
                    // Adds 4 dp of extra space between the two title lines and keeps the
                    // line-height multiplier at 1.
                    setLineSpacing(this.context.dip(4).toFloat(), 1f)
                }.let {
                    titleView = it
                }
                textView {
                    textSize = 12f
                    textColor = ContextCompat.getColor(
                        context,
                        com.tencent.weread.qr.R.color.config_color_gray_5
                    )
                    singleLine = true
                }.lparams {
                    topMargin = this@linearLayout.context.dip(5)
                }.let {
                    subTextView = it
                }
            }.lparams(width = 0, height = wrapContent) {
                weight = 1f
                gravity = Gravity.CENTER_VERTICAL
            }
            imageView {
                scaleType = ImageView.ScaleType.CENTER_CROP
            }.lparams(width = coverWidth, height = coverHeight) {
                // A 16 dp gap separates the text from the cover, and 3 dp of top margin moves the
                // image slightly down.
                leftMargin = this@ankoView.context.dip(16)
                topMargin = this@ankoView.context.dip(3)
            }.let {
                coverView = it
            }

        }.lparams(width = matchParent, height = wrapContent)
    }

    fun render(review: ReviewWithExtra?) {
        // A null review returns early and leaves whatever the views showed before.
        if (null == review) return
        titleView.text = review.mpInfo.title
        subTextView.text = review.mpInfo.mpName

        // A null or empty cover makes the image GONE, so the weighted text column spreads over the
        // full card width.
        if (review.mpInfo.cover.isNullOrEmpty()) {
            coverView.visibility = View.GONE
        } else {
            coverView.visibility = View.VISIBLE
            // The original image is requested at coverWidth and fitted with centerInside inside
            // the CENTER_CROP view.
            WRImgLoader.getOriginal(context, review.mpInfo.cover)
                .setSize(coverWidth)
                .centerInside()
                .into(coverView)
        }
    }
}
