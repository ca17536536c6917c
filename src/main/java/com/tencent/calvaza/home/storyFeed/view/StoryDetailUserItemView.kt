/*
 * A fixed-height row that shows a user's round avatar on the left and their name in the remaining
 * width. shortVideoMode picks the row background and a white rather than gray name color, and
 * fontSizeFollowReader sets the name size. Build the row once, then call render with the user to
 * show.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat

import com.tencent.calvaza.eink.R
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.ui.getAvatar
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.qqface.WRCommonDrawableIcon
import com.tencent.calvaza.ui.qqface.WRQQFaceView

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.wrapContent

@StabilityInferred(parameters = 0)
class StoryDetailUserItemView(
        context: Context, val shortVideoMode: Boolean = false, val fontSizeFollowReader: Int = context.dip(17)
) : LinearLayout(context) {
    private val avatarView: CircularImageView
    private val nameView: WRQQFaceView

    init {
        setBackgroundResource(if (shortVideoMode) R.drawable.s_short_video_panel_list_item_bg
        else R.drawable.s_review_list_item_bg)
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val spaceHor = dimen(R.dimen.story_feed_detail_space_hor)
        setPadding(spaceHor, 0, spaceHor, 0)
        // The avatar is square at the big avatar size; it and its 16dp right margin take their
        // share of the row width first.
        val avatarSize =
                dimen(com.tencent.weread.qr.R.dimen.avatar_size_big)

        avatarView = ankoView({ CircularImageView(it) }, 0) {
            layoutParams = LinearLayout.LayoutParams(avatarSize, avatarSize).apply {
                rightMargin = context.dip(16)
            }
            scaleType = ImageView.ScaleType.CENTER_CROP
            setImageResource(com.tencent.weread.qr.R.drawable.avatar_default_medium)
        }
        nameView = ankoView({ WRQQFaceView(it) }, 0) {
            setTextColor(
                    ContextCompat.getColor(
                            context,
                            if (shortVideoMode) com.tencent.weread.qr.R.color.config_color_white else com.tencent.weread.qr.R.color.config_color_gray_0
                    )
            )
            // The name is one dp smaller than fontSizeFollowReader: with the default size at
            // density 2, 34px minus 2px gives 32.
            setTextSize(fontSizeFollowReader - context.dip(1))
            setSingleLine(true)
            setSpecialDrawablePadding(context.dip(4))
            // Zero width with weight 1 gives the name all the width left after the avatar, its
            // margin and the padding.
            layoutParams = LinearLayout.LayoutParams(0, wrapContent, 1.0f)
        }
    }

    /**
     * The height is always forced to exactly 64dp, whatever the parent offers, while the width
     * spec passes through unchanged.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(
                widthMeasureSpec,
                View.MeasureSpec.makeMeasureSpec(context.dip(64), View.MeasureSpec.EXACTLY)
        )
    }

    /**
     * Replaces the default avatar set in init with the user's avatar, loaded through WRImgLoader,
     * and sets the name text that WRCommonDrawableIcon prepares for the face view.
     */
    fun render(user: User) {
        WRImgLoader.getAvatar(context, user).into(avatarView, Drawables.mediumAvatar())
        nameView.setText(
                WRCommonDrawableIcon.getHandledUserNameForWRQQFaceView(user)
        )
    }
}
