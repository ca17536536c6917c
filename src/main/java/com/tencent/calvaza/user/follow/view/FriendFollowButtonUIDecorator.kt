package com.tencent.calvaza.user.follow.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.Button
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.alpha.QMUIAlphaButton
import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.f_2
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.util.UIUtil

/**
 * mContext is used for resources and for the default icon tint colour.
 */
class FriendFollowButtonUIDecorator(private val mContext: Context) {

    fun updateButtonUI(button: QMUIAlphaButton,
                       isFollowing: Boolean,
                       isFollower: Boolean) {
        // Passes small=false and leaves readerTheme at its null default, so no reader-theme
        // colouring is applied.
        updateButtonUI(mContext, button, isFollowing, isFollower, small = false)
    }

    fun updateButtonUI(button: QMUIAlphaButton, isFollowing: Boolean, isFollower: Boolean, small: Boolean) {
        updateButtonUI(mContext, button, isFollowing, isFollower, null, small)
    }

    companion object {

        /**
         * Maps a reader theme xml id to its colour, and any unknown id falls back to the white
         * colour. For example, R.xml.reader_green gives config_color_reader_green_00.
         */
        fun updateButtonTheme(button: Button, theme: Int) {
            val color = when (theme) {
                R.xml.reader_white -> com.tencent.calvaza.ui.R.color.config_color_reader_white_00
                R.xml.reader_green -> com.tencent.calvaza.ui.R.color.config_color_reader_green_00
                R.xml.reader_black -> com.tencent.calvaza.ui.R.color.config_color_reader_black_00
                R.xml.reader_yellow -> com.tencent.calvaza.ui.R.color.config_color_reader_yellow_00
                else -> com.tencent.calvaza.ui.R.color.config_color_reader_white_00
            }
            val selectResult: Int = ContextCompat.getColor(button.context, color)
            button.setTextColor(selectResult)
            // compoundDrawables lists left, top, right and bottom, so index 0 is the left icon. It
            // is passed on only when one is set.
            val normalDrawable: Drawable? = button.compoundDrawables[0]
            if (normalDrawable != null) {
                f_2.a(normalDrawable, selectResult)
            }
            //noinspection deprecation
            val normalBackgroundDrawable = UIUtil.DrawableTools.getCommonThemeButtonBackgroundDrawable(h.a(selectResult, 0.1f))
            normalBackgroundDrawable.cornerRadius = button.context.resources.getDimensionPixelSize(com.tencent.calvaza.ui.R.dimen.btn_radius).toFloat()
            button.background = normalBackgroundDrawable
        }

        /**
         * small is nullable and counts as true only when it equals true. The iconTintColor default
         * is resolved from mContext on each call.
         */
        fun updateButtonUI(mContext: Context,
                           button: QMUIAlphaButton,
                           isFollowing: Boolean,
                           isFollower: Boolean,
                           readerTheme: Int? = null, small: Boolean? = false,
                           iconTintColor: Int = ContextCompat.getColor(mContext, R.color.theme_button_textColor)) {
            // Index 0 holds the label string and index 1 the icon. Following plus follower gives
            // the mutual pair, following alone gives has-follow, and not following gives
            // add-follow whatever isFollower is.
            val followButtonArr = if (isFollowing && isFollower) {
                intArrayOf(R.string.follow_button_mutual_follow,
                        if (small == true) R.drawable.icon_follow_mutual_small else R.drawable.icon_follow_mutual)
            } else if (isFollowing) {
                intArrayOf(R.string.follow_button_has_follow,
                        if (small == true) R.drawable.icon_follow_already_small else R.drawable.icon_follow_followed)
            } else {
                if (isFollower) {
                    intArrayOf(R.string.follow_button_add_follow,
                            if (small == true) R.drawable.icon_follow_add_small else R.drawable.icon_follow_add)
                } else {
                    intArrayOf(R.string.follow_button_add_follow,
                            if (small == true) R.drawable.icon_follow_add_small else R.drawable.icon_follow_add)
                }
            }
            button.text = button.context.resources.getText(followButtonArr[0])
            val drawableId = followButtonArr[1]
            // If f_2.a returns null, the label still changes but the earlier icon and padding are
            // left as they were.
            f_2.a(mContext, drawableId)?.run {
                // setCompoundDrawables uses the drawable's own bounds, so they are set to its
                // intrinsic size first.
                setBounds(0, 0, intrinsicWidth, intrinsicHeight)

                f_2.a(this, iconTintColor)
                button.setCompoundDrawables(this, null, null, null)
                button.compoundDrawablePadding = if (small == true) mContext.resources.getDimensionPixelSize(R.dimen.
                follow_list_item_function_button_drawable_padding_small) else mContext.resources.getDimensionPixelSize(R.dimen.
                follow_list_item_function_button_drawable_padding)
            }
            // The theme runs last, so its colour replaces the text colour and goes to f_2.a again
            // with the icon just set.
            if(readerTheme != null) {
                updateButtonTheme(button, readerTheme)
            }
        }
    }
}
