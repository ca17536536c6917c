/*
 * Shows the pull-to-exit hint at the reader's edge: an icon over a short label, stacked
 * vertically. `doOffsetView` moves the view to a target top on every drag step and picks an icon
 * frame from the pull distance. `changePushStatus` flips the label and rotates the icon when the
 * drag crosses into or out of the release state. `updateTheme` re-tints the text and icon from the
 * theme. Subclasses can override the two label strings.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.tencent.calvaza.crashreport.WRCrashReport
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.reader.theme.ThemeViewInf
import com.tencent.calvaza.ui.base.WRTextView
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

@Suppress("LeakingThis")
open class ReaderPushBackView : LinearLayout, ThemeViewInf {
    constructor(context: Context) : this(context, null)
    /**
     * Kotlin runs property initializers before this secondary-constructor body, so `textPull` is
     * set when the label reads it. `mIconIv` and `mDescTv` are vals that are assigned only here.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        mIconIv = ankoView(::AppCompatImageView, 0) {
            setImageResource(R.drawable.push_close_book_22)
            layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent)
        }
        mDescTv = ankoView(::WRTextView, 0) {
            textColor = ThemeManager.getInstance().getColorInTheme(R.xml.default_white, 16)
            textSize = 14f
            gravity = Gravity.CENTER
            layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent)
            text = textPull
        }
    }

    protected open val textPull = "上拉退出阅读"
    protected open val textRelease = "松手退出阅读"
    protected val mDescTv: TextView
    /**
     * Tracks the last applied state, so repeated calls with the same status do nothing.
     */
    private var mIsReleaseStatus: Boolean = false
    /**
     * Starts at -1 so the first `doOffsetView` call always sets and tints the image.
     */
    private var lastImagesIndex = -1

    private val mIconIv: AppCompatImageView

    fun changePushStatus(releaseStatus: Boolean, animate: Boolean) {
        if (mIsReleaseStatus != releaseStatus) {
            mIsReleaseStatus = releaseStatus
            mDescTv.text = if (releaseStatus) textRelease else textPull
            if (animate) {
                // The icon rotates to -180° in release state and back to 0° otherwise, over 200ms.
                mIconIv.animate().rotation(if (releaseStatus) -180f else 0f).setDuration(200).start()
            } else {
                // Without animation, the rotation is set immediately to the same end angle the
                // animation would reach.
                mIconIv.clearAnimation()
                mIconIv.rotation = if (releaseStatus) -180f else 0f
            }
        }
    }

    fun doOffsetView(targetTop: Int, visibleLine: Int) {
        // Shifts the view by the difference, so its top ends up exactly at `targetTop`.
        ViewCompat.offsetTopAndBottom(this, targetTop - top)

        // One image frame per imageFrameDp of pull distance beyond startChangeOffsetDp
        val index = ((visibleLine - dip(startChangeOffsetDp) - targetTop) / dip(imageFrameDp)
                .let {
                    // A frame step of 0px would make the division fail. It is reported and
                    // replaced with 1.
                    if (it <= 0) {
                        WRCrashReport.reportToRDM("1dip == 0 ?  density = ${context.resources.displayMetrics.density}")
                        1
                    } else {
                        it
                    }
                }).coerceAtMost(images.size - 1).coerceAtLeast(0)

        if (lastImagesIndex != index) {
            mIconIv.setImageResource(images[index])
            // The tint uses the current theme from `ThemeManager`, since this method gets no theme
            // id. It is re-applied because `setImageResource` loads a fresh drawable.
            QMUIDrawableHelper.setDrawableTintColor(mIconIv.drawable, ThemeManager.getInstance().getColorInTheme(ThemeManager.getInstance().currentThemeResId, 16))
            lastImagesIndex = index
        }
    }

    override fun updateTheme(themeResId: Int) {
        // The text and the current icon drawable both take color slot 16 of the given theme. Later
        // frame changes re-tint through `doOffsetView`.
        mDescTv.setTextColor(ThemeManager.getInstance().getColorInTheme(themeResId, 16))
        QMUIDrawableHelper.setDrawableTintColor(mIconIv.drawable, ThemeManager
                .getInstance().getColorInTheme(themeResId, 16))
    }

    companion object {
        /**
         * The frame list for `doOffsetView`. Its size bounds the computed index.
         */
        val images = arrayOf(R.drawable.push_close_book_22)
        /**
         * One frame per 1dp of pull beyond `startChangeOffsetDp`.
         */
        const val imageFrameDp = 1f
        const val startChangeOffsetDp = 56
        const val centerOffsetTopDp = 8
        const val topDistanceDp = 8
    }
}
