/*
 * Renders a recommended article as a row: a text column on the left with a bold title and a
 * smaller source line, and a 75x60dp cover on the right. doRender takes cover, title, name and
 * date from reviewWithExtra.mpInfo, or from senseExtra if mpInfo is absent. It loads the cover
 * through the ImageFetcher with a vector placeholder, fills both text views, and then logs an
 * exposure event. When the ShowTimelineMPInfo feature is on, the source line joins name, month
 * date and belongBookId. The height is forced to exactlyHeight(), which subclasses may override.
 */
package com.tencent.calvaza.home.LightReadFeed.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.qqface.QMUIQQFaceView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.tencent.moai.diamond.target.ImageViewTarget
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.feature.ShowTimelineMPInfo
import com.tencent.calvaza.home.LightReadFeed.model.LightLineData
import com.tencent.calvaza.review.view.item.ReviewUIConfig
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.util.imgloader.Covers
import com.tencent.calvaza.util.imgloader.ImageFetcher
import com.tencent.calvaza.util.log.osslog.OssSourceAction
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.util.log.osslog.OsslogCollect

import java.util.Date

import moai.feature.Features

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.wrapContent

open class TimelineMpRecommendView(context: Context, uiConfig: ReviewUIConfig) : TimelineBaseItemView(context, uiConfig) {
    /**
     * This is not lateinit because it is assigned unconditionally at the end of init, after the
     * text column has been added.
     */
    var mpCoverView: QMUIRadiusImageView

    lateinit var mpNameTv: WRQQFaceView
    lateinit var mpRecommendReasonTv: WRQQFaceView

    init {
        orientation = LinearLayout.HORIZONTAL
        padding = QMUIDisplayHelper.dp2px(context, 16)
        linearLayout {
            orientation = LinearLayout.VERTICAL
            // The ankoView call with theme 0 creates the view and adds it to the enclosing
            // vertical linearLayout.
            mpNameTv = ankoView({ WRQQFaceView(it) }, 0) {
                setTextSize(QMUIDisplayHelper.sp2px(context, 15))
                setTextColor(ContextCompat.getColor(context, R.color.config_color_gray_0))
                setLineSpace(dip(2))
                setMaxLine(2)
                setEllipsize(TextUtils.TruncateAt.END)
                setTypeface(Typeface.DEFAULT_BOLD)
            }
            mpRecommendReasonTv = ankoView({ WRQQFaceView(it) }, 0) {
                setTextSize(QMUIDisplayHelper.sp2px(context, 12))
                setTextColor(ContextCompat.getColor(context, R.color.config_color_gray_6))
                setLineSpace(dip(2))
                setMaxLine(2)
                setEllipsize(TextUtils.TruncateAt.END)
            }.lparams(matchParent, wrapContent) { topMargin = dip(4) }
            // This keeps the two text views within three lines in total. A title that wraps to 2
            // lines leaves the reason 1 line, and a 1-line title leaves it 2. Math.max keeps at
            // least 1 line for the reason.
            mpNameTv.setListener(object : QMUIQQFaceView.QQFaceViewListener {
                override fun onCalculateLinesChange(lines: Int) {
                    mpRecommendReasonTv.setMaxLine(Math.max(1, 3 - lines))
                }

                override fun onMoreTextClick() {}
            })
            // The column has zero width with weight 1, so it takes whatever width is left after
            // the cover and its 16dp left margin.
            layoutParams = LinearLayout.LayoutParams(0, wrapContent, 1f)
        }
        mpCoverView = QMUIRadiusImageView(context).apply {
            borderWidth = 1
            borderColor = ContextCompat.getColor(context, R.color.config_color_separator)
            setCircle(false)
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        addView(mpCoverView,LinearLayout.LayoutParams(context.dip(75),context.dip(60)).apply {
            leftMargin= context.dip(16)
            topMargin= context.dip(1)
        })
    }

    /**
     * The default height is 92sp rather than dp, so the row grows with the user's font scale.
     */
    protected open fun exactlyHeight(): Int {
        return QMUIDisplayHelper.sp2px(context, 92)
    }

    override fun doRender(data: LightLineData?, fetcher: ImageFetcher?, width: Int) {
        // If data or reviewAndTips is null, nothing is rendered and no exposure is logged.
        val reviewAndTips = data?.reviewAndTips ?: return
        // The placeholder is set first, so the cover shows it while loading, or when no cover URL
        // or fetcher is available.
        val drawable = QMUIDrawableHelper.getVectorDrawable(context, R.drawable.wechat_mp_cover)
        mpCoverView.setImageDrawable(drawable)
        var cover: String? = null
        var title: String? = null
        var mpName: String? = null
        var createTime: Date? = null
        // mpInfo takes priority over senseExtra. In the senseExtra case, the title and createTime
        // come from reviewWithExtra itself, not from senseExtra. If neither is present, all four
        // values stay null.
        when {
            reviewAndTips.reviewWithExtra?.mpInfo != null -> {
                reviewAndTips.reviewWithExtra?.mpInfo?.let {
                    cover = it.cover
                    title = it.title
                    mpName = it.mpName
                    createTime = it.createTime
                }
            }
            reviewAndTips.reviewWithExtra?.senseExtra != null -> {
                reviewAndTips.reviewWithExtra?.senseExtra?.let {
                    cover = it.cover
                    title = reviewAndTips.reviewWithExtra?.title
                    mpName = it.name
                    createTime = reviewAndTips.reviewWithExtra?.createTime
                }
            }
        }
        // When cover, title and mpName are all null, only the placeholder is applied and the text
        // views are not touched.
        if (cover != null || title != null || mpName != null) {
            val target = ImageViewTarget(mpCoverView).setEmptyPlaceHolder(drawable)
                    .setEmptyPlaceHolder(drawable)
            // With a null fetcher, no load is started and the placeholder remains.
            fetcher?.getCalvaZaCover(cover, Covers.Size.MpCover75, target)
            mpNameTv.setText(title)
            val isFeatureValid: Boolean = Features.get(ShowTimelineMPInfo::class.java)
            // Example: with the feature on and a createTime present, the line reads mpName, the
            // formatted month date and belongBookId, separated by the common_link_mark string.
            // Otherwise it is just mpName.
            mpRecommendReasonTv.setText(if (isFeatureValid && createTime != null) {
                listOf(
                        mpName,
                        BookHelper.formatMonthDate(createTime!!),
                        reviewAndTips.reviewWithExtra?.belongBookId)
                        .joinToString(resources.getString(R.string.common_link_mark))
            } else {
                mpName
            })
        }
        // When mpInfo is present, this block sets the cover and texts again from mpInfo's fields,
        // so those are the values the row ends up showing.
        reviewAndTips.reviewWithExtra?.mpInfo?.let {
            val target = ImageViewTarget(mpCoverView).setEmptyPlaceHolder(drawable)
                    .setEmptyPlaceHolder(drawable)
            fetcher?.getCalvaZaCover(it.cover, Covers.Size.MpCover75, target)
            mpNameTv.setText(it.title)
            val isFeatureValid: Boolean = Features.get(ShowTimelineMPInfo::class.java)
            mpRecommendReasonTv.setText(if (isFeatureValid) {
                listOf(
                        it.mpName,
                        BookHelper.formatMonthDate(it.createTime),
                        reviewAndTips.reviewWithExtra?.belongBookId)
                        .joinToString(resources.getString(R.string.common_link_mark))
            } else {
                it.mpName
            })
        }
        // An exposure is logged on every render that gets past the initial null check, tagged
        // "MPArticleRecommend" with the reviewId, even if no fields were found.
        OsslogCollect.logNewOssClickStream(
                OssSourceFrom.Timeline,
                "MPArticleRecommend",
                OssSourceAction.NewOssAction.NewOss_Exposure,
                reviewAndTips.reviewWithExtra?.reviewId)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's height spec is ignored, and the row is measured at exactly exactlyHeight()
        // pixels.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(exactlyHeight(), MeasureSpec.EXACTLY))
    }
}
