/*
 * Adds an icon button to the right side of a TopBar, together with a small count TextView anchored
 * to the button's top-left corner, and keeps the two in step. Each companion factory builds one
 * holder, passing the icon, button id and count offsets. addButtonWithSuperScriptView must run
 * before setShow or showSuperScriptCount, since both read the lateinit button. The count view is
 * created once per holder and starts hidden; showSuperScriptCount reveals it only for positive
 * numbers.
 */
package com.tencent.calvaza.review.view

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.weread.qr.R
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.util.WRUIUtil

@StabilityInferred(parameters = 0)
class TopBaSuperScriptButtonHolder(private val mContext: Context) {
    /**
     * The factories differ only in icon, button id and count offsets. The review button's count
     * sits 41dp right, the others 36dp.
     */
    companion object {
        fun getReadingTodayButtonAndSuperScriptHolder(
            context: Context, topBar: TopBar
        ): TopBaSuperScriptButtonHolder {
            return TopBaSuperScriptButtonHolder(context).apply {
                addButtonWithSuperScriptView(
                    topBar,
                    com.tencent.calvaza.eink.R.drawable.icon_reader_top_friend,
                    R.id.topbar_right_reading_today_button,
                    QMUIDisplayHelper.dpToPx(36),
                    QMUIDisplayHelper.dpToPx(15)
                )
            }
        }
        fun getLectureButtonAndSuperScriptHolder(
            context: Context, topBar: TopBar
        ): TopBaSuperScriptButtonHolder {
            return TopBaSuperScriptButtonHolder(context).apply {
                addButtonWithSuperScriptView(
                    topBar,
                    com.tencent.calvaza.eink.R.drawable.icon_topbar_lecture,
                    R.id.topbar_bookdetail_lecture,
                    QMUIDisplayHelper.dpToPx(36),
                    QMUIDisplayHelper.dpToPx(12)
                )
            }
        }
        fun getReviewButtonAndSuperScriptHolder(
            context: Context,
            topBar: TopBar
        ): TopBaSuperScriptButtonHolder {
            return TopBaSuperScriptButtonHolder(context).apply {
                addButtonWithSuperScriptView(
                    topBar,
                    com.tencent.calvaza.eink.R.drawable.icon_reader_top_review,
                    R.id.topbar_right_review_button,
                    QMUIDisplayHelper.dpToPx(41),
                    QMUIDisplayHelper.dpToPx(12)
                )
            }
        }
    }

    /**
     * Set by addButtonWithSuperScriptView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var button: ImageButton
        private set

    private var mSuperScriptTv: TextView? = null
    /**
     * Default count colour, also used as the default textColor of showSuperScriptCount.
     */
    private val mSuperScriptColor: Int = ContextCompat.getColor(mContext, R.color.config_color_gray_3)

    fun addButtonWithSuperScriptView(
        topBar: TopBar, iconRes: Int, @IdRes id: Int,
        textViewLeftMargin: Int, textViewTopMargin: Int
    ): ImageButton {
        // The button is replaced on every call, but the count view is built only the first time.
        // It stays anchored to the first button's id.
        button = topBar.addRightImageButton(iconRes, id)
        if (mSuperScriptTv == null) {
            mSuperScriptTv = TextView(mContext)
            mSuperScriptTv!!.setSingleLine(true)
            // Gravity 3 is Gravity.LEFT and style 0 is Typeface.NORMAL. The font is applied only
            // when create returns non-null.
            mSuperScriptTv!!.setGravity(3)
            mSuperScriptTv!!.setTextColor(mSuperScriptColor)
            mSuperScriptTv!!.setTextSize(9F)
            val font = Typeface.create("sans-serif-medium", 0)
            if (font != null) {
                mSuperScriptTv!!.setTypeface(font)
            }
            mSuperScriptTv!!.setVisibility(View.GONE)
            // -2 is WRAP_CONTENT, and rules 6 and 5 are ALIGN_TOP and ALIGN_LEFT. The margins
            // therefore offset the count from the button's top-left corner, e.g. 36dp right and
            // 15dp down for the reading-today button.
            val reviewViewParams = RelativeLayout.LayoutParams(-2, -2)
            reviewViewParams.addRule(6, button.getId())
            reviewViewParams.addRule(5, button.getId())
            reviewViewParams.leftMargin = textViewLeftMargin
            reviewViewParams.topMargin = textViewTopMargin
            topBar.addView(mSuperScriptTv, reviewViewParams)
        }
        return button
    }

    /**
     * Shows or hides the count together with the button, even when no count has been set.
     */
    fun setShow(show: Boolean) {
        button.setVisibility(if (show) View.VISIBLE else View.GONE)
        if (mSuperScriptTv != null) {
            mSuperScriptTv?.setVisibility(
                if (show) {
                    View.VISIBLE
                } else View.GONE
            )
        }
    }

    fun showSuperScriptCount(number: Int, textColor: Int = mSuperScriptColor) {
        if (mSuperScriptTv != null) {
            if (number > 0) {
                // If the formatted string equals the current text, the method returns early,
                // skipping the visibility and colour updates.
                val str: String = WRUIUtil.formatNumberToTenThousand(number.toLong(), true)
                if (str == mSuperScriptTv?.getText()) {
                    return
                }
                // Copies the button's visibility, so a hidden button keeps its count hidden too.
                mSuperScriptTv?.setVisibility(button.getVisibility())
                mSuperScriptTv?.setText(str)
                mSuperScriptTv?.setTextColor(textColor)
            } else {
                // Zero or negative counts hide the count view.
                mSuperScriptTv?.setVisibility(View.GONE)
            }
        }
    }
}
