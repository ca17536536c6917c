package com.tencent.calvaza.home.storyFeed.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2

/**
 * The block of recommended stories under a story detail: a column of [ItemView]s, each a cover
 * with a title and either a detail line or a duration badge beside it.
 */
class StoryDetailRecommendLayout(context: Context) : QMUILinearLayout(context) {

    init {
        orientation = VERTICAL
    }

    /**
     * One recommended story: the square cover on the left; on the right the title (two lines at
     * most), then the detail line ([mDetailTv]) or, for videos, the duration badge
     * ([mTimeTypeInfo]). The owner fills the views and chooses which of the two shows.
     */
    class ItemView(context: Context) : QMUIConstraintLayout(context) {

        val mCoverView: QMUIRadiusImageView2 = QMUIRadiusImageView2(context).apply {
            id = View.generateViewId()
            scaleType = ImageView.ScaleType.CENTER_CROP
        }

        val mTitleTv: TextView = TextView(context).apply {
            id = View.generateViewId()
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            setTextColor(Color.BLACK)
            typeface = Typeface.DEFAULT_BOLD
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
        }

        val mDetailTv: TextView = TextView(context).apply {
            id = View.generateViewId()
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            setTextColor(Color.DKGRAY)
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
        }

        val mTimeTypeInfo: TimeTypeInfoView = TimeTypeInfoView(context).apply {
            id = View.generateViewId()
            visibility = View.GONE
        }

        init {
            val coverSize = dp(64)
            val gap = dp(12)
            addView(mCoverView, ConstraintLayout.LayoutParams(coverSize, coverSize).apply {
                leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            })
            addView(mTitleTv, ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
                leftToRight = mCoverView.id
                rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToTop = mDetailTv.id
                verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                leftMargin = gap
            })
            addView(mDetailTv, ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
                leftToLeft = mTitleTv.id
                rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                topToBottom = mTitleTv.id
                bottomToTop = mTimeTypeInfo.id
                topMargin = dp(4)
            })
            // Collapsed (GONE) by default; when shown it sits under the title in the same chain.
            addView(mTimeTypeInfo, ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
                leftToLeft = mTitleTv.id
                topToBottom = mDetailTv.id
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                topMargin = dp(4)
            })
        }

        private fun dp(value: Int): Int =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()
    }

    /** A small badge: a type icon (play, listen ...) followed by a duration. */
    class TimeTypeInfoView(context: Context) : LinearLayout(context) {
        private val iconView = ImageView(context)
        private val timeView = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            setTextColor(Color.DKGRAY)
        }

        init {
            orientation = HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            addView(iconView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
            addView(timeView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                leftMargin = (4 * resources.displayMetrics.density).toInt()
            })
        }

        /**
         * Shows the icon (when showIcon) and the duration, given in seconds, as m:ss, or h:mm:ss
         * from an hour on. A duration of 0 or less shows no time.
         */
        fun render(@DrawableRes iconRes: Int, durationSeconds: Long, showIcon: Boolean) {
            if (showIcon) {
                iconView.setImageResource(iconRes)
                iconView.visibility = View.VISIBLE
            } else {
                iconView.visibility = View.GONE
            }
            if (durationSeconds > 0) {
                timeView.text = formatDuration(durationSeconds)
                timeView.visibility = View.VISIBLE
            } else {
                timeView.visibility = View.GONE
            }
        }

        companion object {
            fun formatDuration(seconds: Long): String {
                val h = seconds / 3600
                val m = (seconds % 3600) / 60
                val s = seconds % 60
                return if (h > 0) String.format("%d:%02d:%02d", h, m, s) else String.format("%d:%02d", m, s)
            }
        }
    }
}
