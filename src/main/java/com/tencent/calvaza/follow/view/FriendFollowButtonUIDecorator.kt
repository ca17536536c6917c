/*
 * Sets a follow button's label and leading icon from the follow relationship between the viewer
 * and another user. The companion function holds the logic and takes the context, tint and icon
 * size explicitly. The instance overloads forward the constructor's context and the default black
 * tint.
 */
package com.tencent.calvaza.follow.view

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.alpha.QMUIAlphaButton
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.tencent.calvaza.follow.R

class FriendFollowButtonUIDecorator(private val mContext: Context) {
    companion object {
        /**
         * There are three text and icon outcomes. Mutual applies when both flags are true,
         * already-followed when only isFollowing is true, and add-follow otherwise. A smallIcon of
         * null or false picks the large drawables and the larger padding.
         */
        fun updateButtonUI(
            mContext: Context,
            button: QMUIAlphaButton,
            isFollowing: Boolean,
            isFollower: Boolean,
            smallIcon: Boolean? = false,
            tintColor: Int = ContextCompat.getColor(mContext, R.color.black)
        ) {
            val text: Int
            val iconId: Int
            if (isFollowing && isFollower) {
                text = R.string.follow_button_mutual_follow
                iconId = if (smallIcon == true) {
                    R.drawable.icon_follow_mutual_small
                } else {
                    R.drawable.icon_follow_mutual
                }
            } else if (isFollowing) {
                text = R.string.follow_button_has_follow
                iconId = if (smallIcon == true) {
                    R.drawable.icon_follow_already_small
                } else {
                    R.drawable.icon_follow_followed
                }
            } else if (isFollower) {
                text = R.string.follow_button_add_follow
                iconId = if (smallIcon == true) {
                    R.drawable.icon_follow_add_small
                } else {
                    R.drawable.icon_follow_add
                }
            } else {
                text = R.string.follow_button_add_follow
                iconId = if (smallIcon == true) {
                    R.drawable.icon_follow_add_small
                } else {
                    R.drawable.icon_follow_add
                }
            }
            // The label is resolved through the button's own context, while the icon and padding
            // use mContext.
            button.text = button.context.resources.getText(text)
            val drawable = QMUIDrawableHelper.getVectorDrawable(mContext, iconId)
            // If the vector cannot be loaded, only the text changes, and any earlier drawable and
            // padding stay on the button.
            if (drawable != null) {
                // setCompoundDrawables draws nothing without bounds, so the intrinsic size keeps
                // the icon at its natural dimensions.
                drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                QMUIDrawableHelper.setDrawableTintColor(drawable, tintColor)
                button.setCompoundDrawables(drawable, null, null, null)
                button.compoundDrawablePadding = mContext.resources.getDimensionPixelSize(
                        if (smallIcon == true) R.dimen.follow_list_item_function_button_drawable_padding_small
                        else R.dimen.follow_list_item_function_button_drawable_padding
                )
            }
        }
    }

    /**
     * 更新关注按钮的文案，icon等
     *
     * @param button      关注按钮view
     * @param isFollowing 是否已经关注了
     * @param isFollower  是否是follower
     */
    fun updateButtonUI(button: QMUIAlphaButton, isFollowing: Boolean, isFollower: Boolean) {
        // false is passed explicitly, so this overload always uses the large icon variants.
        updateButtonUI(mContext, button, isFollowing, isFollower, false)
    }

    fun updateButtonUI(button: QMUIAlphaButton, isFollowing: Boolean, isFollower: Boolean, smallIcon: Boolean) {
        updateButtonUI(mContext, button, isFollowing, isFollower, smallIcon)
    }
}
