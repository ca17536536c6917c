/*
 * Provides a constraint-layout base for review rows, with a shared title style, an info line
 * showing the date and comment count, and a praise button with its count. Subclasses add their own
 * views in their constructors and must call updatePraiseActionTopId, because the praise button
 * gets only a right constraint here and takes its vertical position from that call. render stores
 * the review, lets the subclass fill its views through doRender, and then refreshes the info line
 * and the praise state. Clicking the praise button passes the last rendered review to callback.
 */
package com.tencent.calvaza.bookDetail.view

import com.tencent.calvaza.util.DensityUtil
import com.tencent.calvaza.ui.kotlin.ConstraintLayoutHelper
import com.tencent.calvaza.ui.kotlin.ViewClickHelper
import com.tencent.calvaza.util.DrawableUtils
import com.qmuiteam.qmui.util.QMUIResHelper as ThemeDrawableHelper
import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.tencent.calvaza.R
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.util.DateUtil
import com.tencent.calvaza.util.WRUIUtil

abstract class BookDetailPraiseableItemView(context: Context) : QMUIConstraintLayout(context) {
    private val bottomPaddingSize = DensityUtil.dp2px(this.context, 7)
    /**
     * Both icons load on first use; the normal one loads during init, when the button gets its
     * starting image.
     */
    private val praiseIconNormal by lazy {
        DrawableUtils.getDrawable(context, R.drawable.icon_praise)
    }
    private val praiseIconSelected by lazy {
        DrawableUtils.getDrawable(context, R.drawable.icon_praise_selected)
    }
    var callback: Callback? = null
    /**
     * Holds the last review passed to render; the click handler reads it, so a click before the
     * first render does nothing.
     */
    private var review: ReviewWithExtra? = null
    private var praiseActionButton: QMUIAlphaImageButton
    private var praiseCountTv: WRTextView
    private val infoTv: WRQQFaceView

    /**
     * This is assigned in init after the child views are built; subclass constructors run
     * afterwards, so they read 20dp and not 0.
     */
    val paddingHor: Int

    init {
        praiseActionButton = QMUIAlphaImageButton(context).apply {
            id = View.generateViewId()
            setImageDrawable(praiseIconNormal)
            DensityUtil.dp2px(this.context, 10).also { offset ->
                setPadding(offset, offset, offset, offset)
            }
        }
        praiseCountTv = WRTextView(context).apply {
            id = View.generateViewId()
            setTextSize(9f)
            setTextColor(ContextCompat.getColor(context, R.color.text_gray_color))
            typeface = FontRepo.getTypefaceIfReady("DIN-Medium.otf")
        }
        infoTv = WRQQFaceView(context).apply {
            id = View.generateViewId()
            setSingleLine(true)
            setTextSize(DensityUtil.sp2px(this.context, 12))
            ellipsize = TextUtils.TruncateAt.MIDDLE
            setTextColor(ContextCompat.getColor(context, R.color.app_color_description))
        }
        paddingHor = DensityUtil.dp2px(this.context, 20)
        background = ThemeDrawableHelper.getAttrDrawable(
            context,
            context.theme,
            R.attr.app_skin_common_background_preessed_color
        )
        setPadding(0, 0, 0, bottomPaddingSize)

        addView(
            praiseActionButton,
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // Only the horizontal constraint is set here; the top constraint comes from
                // updatePraiseActionTopId.
                rightToRight = 0
                rightMargin = DensityUtil.dp2px(this@BookDetailPraiseableItemView.context, 16)
            }
        )

        addView(
            praiseCountTv,
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // The count is pinned to the button's left and bottom edges, offset 29dp right and
                // 7dp up, so it moves with the button.
                leftToLeft = praiseActionButton.id
                bottomToBottom = praiseActionButton.id
                bottomMargin = DensityUtil.dp2px(this@BookDetailPraiseableItemView.context, 7)
                leftMargin = DensityUtil.dp2px(this@BookDetailPraiseableItemView.context, 29)
            }
        )

        addView(
            infoTv,
            ConstraintLayout.LayoutParams(
                0,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // Tying both vertical edges to the button centres the single line on it, and a
                // width of 0 fills the space from the left padding to the button.
                leftToLeft = 0
                leftMargin = paddingHor
                topToTop = praiseActionButton.id
                bottomToBottom = praiseActionButton.id
                rightToLeft = praiseActionButton.id
            }
        )
        ViewClickHelper.onClick(praiseActionButton) {
            // The callback is skipped when no review has been rendered or when callback is null.
            review?.apply { callback?.onClickPraiseBtn(it, this) }

        }

    }

    /**
     * The default params span the parent width with paddingHor on each side. Each call assigns a
     * new id, so any constraint that references the title must read its id afterwards.
     */
    protected fun applyTitleView(
        titleTv: WRQQFaceView,
        lp: ConstraintLayout.LayoutParams = getDefaultTitleLp()
    ) {
        titleTv.apply {
            id = View.generateViewId()
            setTextColor(ContextCompat.getColor(context, R.color.text_dark_color))
            setTextSize(DensityUtil.sp2px(context, 17))
            typeface = Typeface.DEFAULT_BOLD
            ellipsize = TextUtils.TruncateAt.END
            maxLine = 2
            lineSpace = DensityUtil.dp2px(this.context, 1)
            layoutParams = lp
        }
    }

    private fun getDefaultTitleLp(): ConstraintLayout.LayoutParams {
        return ConstraintLayout.LayoutParams(
            0,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            ConstraintLayoutHelper.alignParentHor(this)
            leftMargin = paddingHor
            rightMargin = paddingHor
            topToTop = 0
            topMargin = titleTopMargin
        }
    }

    protected abstract fun doRender(review: ReviewWithExtra)

    private fun handleInfo(review: ReviewWithExtra) {
        review.run {
            StringBuilder().apply {

                // For example, with commentsCount 0 only the date is shown; with 12000 comments,
                // the separator and the result of formatNumberToTenThousand follow the date.
                append(DateUtil.getFormat_yyyyMMddWhileNotThisYear(createTime))
                if (commentsCount > 0) {
                    append(" · 评论 ")
                    append(WRUIUtil.formatNumberToTenThousand(commentsCount))
                }
                infoTv.text = toString()
            }
        }
    }

    private fun handlePraise(review: ReviewWithExtra) {
        review.apply {
            praiseActionButton.setImageDrawable(if (isLike) praiseIconSelected else praiseIconNormal)
            // A count of zero hides the label. Otherwise the label's colour follows isLike, red
            // when liked and gray when not, matching the icon chosen above.
            if (likesCount == 0) {
                praiseCountTv.visibility = View.GONE
            } else {
                praiseCountTv.visibility = View.VISIBLE
                praiseCountTv.setTextColor(
                    ContextCompat.getColor(
                        context,
                        if (isLike) R.color.app_color_red else R.color.text_gray_color
                    )
                )
                praiseCountTv.text = WRUIUtil.formatNumberToTenThousand(likesCount)
            }
        }
    }

    fun render(review: ReviewWithExtra) {
        // The review is stored first, so the click handler acts on the review currently shown.
        this.review = review
        doRender(review)
        handleInfo(review)
        handlePraise(review)
    }

    /**
     * Recomputed on each read as 19dp converted for the current context.
     */
    protected val titleTopMargin: Int
        get() = DensityUtil.dp2px(context, 19)


    interface Callback {
        fun onClickPraiseBtn(view: View, mpReview: ReviewWithExtra)
        fun toggleMute()
    }

    /**
     * Returns without change if the button has no ConstraintLayout params. requestLayout runs only
     * when the top target changes, as on the first call from a subclass constructor.
     */
    fun updatePraiseActionTopId(barrierId: Int, topMargin: Int) {
        val lp = praiseActionButton.layoutParams as? ConstraintLayout.LayoutParams ?: return
        lp.apply {
            this.topMargin = topMargin
            if (topToBottom != barrierId) {
                topToBottom = barrierId
                praiseActionButton.requestLayout()
            }
        }
    }


}
