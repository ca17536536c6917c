/*
 * Shows an MP review entry as a bold title on the left and a 72dp square cover on the right, on
 * top of the praise row and info line that BookDetailPraiseableItemView supplies. The constructor
 * builds the cover first so that the title can constrain its right edge to the cover's id. It then
 * adds a bottom barrier over both views and passes the barrier's id to updatePraiseActionTopId, so
 * the praise row sits below whichever view ends lower. The base render stores the review and calls
 * doRender here, which fills in the title text and loads the cover image.
 */
package com.tencent.calvaza.bookDetail.view

import com.tencent.calvaza.util.DensityUtil
import org.jetbrains.anko.internals.AnkoInternals as ViewBuilderHelper
import com.tencent.calvaza.ui.kotlin.ConstraintLayoutHelper
import android.content.Context
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.model.customize.MPInfo
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.qqface.WRQQFaceView

class BookDetailMpItemView(context: Context) : BookDetailPraiseableItemView(context) {
    protected val mCoverView: AppCompatImageView
    protected val mTitleTv: WRQQFaceView
    private val barrier: Barrier

    init {
        mCoverView = QMUIRadiusImageView2(
            ViewBuilderHelper.wrapContextIfNeeded(ViewBuilderHelper.getContext(this), 0)
        ).apply {
            // The id must exist before the title is built, because the title's right edge is
            // constrained to it.
            id = View.generateViewId()
            val coverSize = DensityUtil.dp2px(this.context, 72)
            scaleType = ImageView.ScaleType.CENTER_CROP
            radius = DensityUtil.dp2px(this.context, 2)
            val coverContext = this.context
            layoutParams = ConstraintLayout.LayoutParams(coverSize, coverSize).apply {
                ConstraintLayoutHelper.alignParentRightTop(this)
                rightMargin = paddingHor
                // The cover sits 2dp lower than the title: with titleTopMargin at 19dp, the margin
                // is 21dp.
                topMargin = titleTopMargin + DensityUtil.dp2px(coverContext, 2)
            }
            ViewBuilderHelper.addView(this@BookDetailMpItemView, this)
        }
        mTitleTv = WRQQFaceView(
            ViewBuilderHelper.wrapContextIfNeeded(ViewBuilderHelper.getContext(this), 0)
        ).apply {
            // A width of 0 lets the title stretch from the left padding to the cover's left edge.
            val titleLp = ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
                topMargin = titleTopMargin
                ConstraintLayoutHelper.alignParentLeftTop(this)
                leftMargin = paddingHor
                rightMargin = paddingHor
                rightToLeft = mCoverView.id
            }
            // applyTitleView gives the title a fresh id and sets a two-line limit, so the
            // three-line limit has to be set after it.
            applyTitleView(this, titleLp)
            maxLine = 3
            ViewBuilderHelper.addView(this@BookDetailMpItemView, this)
        }

        // Keeps the praise button below whichever of title and cover ends lower
        barrier = Barrier(context).apply {
            id = View.generateViewId()
            type = Barrier.BOTTOM
            referencedIds = intArrayOf(mTitleTv.id, mCoverView.id)
            // Barrier is not a ViewGroup, so this addView resolves to the enclosing layout and
            // attaches the barrier there; both referenced ids were generated above.
            addView(
                this, ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                )
            )
        }
        updatePraiseActionTopId(barrier.id, DensityUtil.dp2px(this.context, 3))

    }

    override fun doRender(review: ReviewWithExtra) {
        // Without mpInfo nothing is updated, and the title and cover keep what they showed before.
        val mpInfo = review.mpInfo ?: return
        mTitleTv.text = mpInfo.title
        WRImgLoader.getOriginal(context, mpInfo.cover)
            .into(mCoverView)
    }

    companion object {
        fun createMpPaySpanTitle(
            context: Context,
            mpInfo: MPInfo,
            textColor: Int = 0,
            bgColor: Int = DensityUtil.dp2px(context, 4),
            textSize: Int = DensityUtil.sp2px(context, 11),
            bottomMargin: Int = DensityUtil.dp2px(context, 3)
        ): SpannableStringBuilder {
            return SpannableStringBuilder().apply {
                append(mpInfo.title)
            }
        }
    }
}
