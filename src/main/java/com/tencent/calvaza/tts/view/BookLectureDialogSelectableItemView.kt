/*
 * A dialog list row with a title that takes whatever width the checkmark leaves and a checkmark at
 * the end. Both children copy the row's drawable state, so pressing or disabling the row restyles
 * them. render sets the title and shows or removes the checkmark.
 */
package com.tencent.calvaza.tts.view

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.a

import com.qmuiteam.qmui.arch.h
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui._WRLinearLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.util.WRUIHelper

import org.jetbrains.anko.imageView
import org.jetbrains.anko.textView

class BookLectureDialogSelectableItemView(context: Context) : _WRLinearLayout(context) {
    private val mCheckImageView: ImageView
    private val mTitleView: TextView

    init {
        mTitleView = textView {
            textSize = WRUIHelper.textSize(context, 17f)
            setTextColor(a.b(context, R.color.eink_s_normal_text_color))
            isDuplicateParentStateEnabled = true
        }
        // Width 0 with weight 1 gives the title all horizontal space left after the checkmark; -2
        // is WRAP_CONTENT for the height.
        mTitleView.layoutParams = LinearLayout.LayoutParams(0, -2).apply {
            weight = 1f
        }

        mCheckImageView = imageView {
            // Checkmark that is white while pressed and half transparent while disabled
            val normalDrawable = Drawables.getDrawable(this.context, com.tencent.calvaza.ui.R.drawable.icon_checkmark)!!
            val pressDrawable = Drawables.getDrawable(this.context, com.tencent.calvaza.ui.R.drawable.icon_checkmark, com.tencent.calvaza.aidl.R.color.white)
            // mutate() gives this copy its own state, so setting alpha below doesn't dim the other
            // checkmark drawables loaded from the same resource.
            val disableDrawable = Drawables.getDrawable(this.context, com.tencent.calvaza.ui.R.drawable.icon_checkmark)!!.mutate()
            // 255 * 0.5 = 127.5, which truncates to alpha 127.
            disableDrawable.alpha = (255 * 0.5).toInt()
            setImageDrawable(StateListDrawable().apply {
                // A StateListDrawable uses the first entry that matches, so a disabled row shows
                // the dimmed image even while pressed, and the empty state set must stay last as
                // the fallback.
                addState(intArrayOf(-android.R.attr.state_enabled), disableDrawable)
                addState(intArrayOf(android.R.attr.state_pressed), pressDrawable)
                addState(intArrayOf(), normalDrawable)
            })
            // Without this the image follows only its own state, not the row's, so the pressed and
            // disabled images would not track the row.
            isDuplicateParentStateEnabled = true
        }
        mCheckImageView.layoutParams = LinearLayout.LayoutParams(
                h.a(context, R.dimen.font_dialog_checkmark_width),
                WRUIHelper.getDrawableHeight(h.a(context, R.dimen.font_dialog_checkmark_width), 1f))

        setBackground(context.getDrawable(R.drawable.eink_s_normal_bg_drawable))
        h.d(this, h.a(context, com.tencent.calvaza.ui.R.dimen.dialog_content_padding_horizontal))
        // This reads the padding after the call above, so the divider inset matches whatever left
        // and right padding that call leaves.
        onlyShowTopDivider(paddingLeft, paddingRight, h.a(context, com.tencent.calvaza.aidl.R.dimen.list_divider_height), a.a(context, com.tencent.calvaza.aidl.R.color.divider))
        gravity = Gravity.CENTER_VERTICAL
    }

    fun render(name: String, showCheckMark: Boolean) {
        mTitleView.setText(name)
        mCheckImageView.visibility = if (showCheckMark) View.VISIBLE else View.GONE
    }
}
