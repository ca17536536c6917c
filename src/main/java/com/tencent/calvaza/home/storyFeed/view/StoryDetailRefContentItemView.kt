/*
 * Shows one row for a referenced item: an avatar at the left, then a name line and a content line
 * stacked in the remaining width. shortVideoMode picks the background and the two text colours
 * once, at construction. onMeasure fixes the row at 64dp tall whatever the parent asks for. render
 * looks up the author by userVid through UserService, then loads the avatar, formats the name and
 * sets the content text.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.util.TypedValue

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.model.domain.RefContent
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.ui.getAvatar
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.qqface.WRCommonDrawableIcon
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.userservice.model.UserService
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sp
import org.jetbrains.anko.wrapContent

class StoryDetailRefContentItemView(context: Context,
                                    val shortVideoMode: Boolean) : LinearLayout(context) {

    /**
     * The non-lateinit val is assigned once in init; the other two are lateinit because they are
     * set inside the nested layout lambda.
     */
    private val avatarView: CircularImageView
    private lateinit var nameView: WRQQFaceView
    private lateinit var contentView: WRQQFaceView

    init {
        setBackgroundResource(if (shortVideoMode) {
            R.drawable.s_short_video_panel_list_item_bg
        } else {
            R.drawable.s_review_list_item_bg
        })
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // There is no vertical padding because the height is fixed by onMeasure, and gravity
        // centres the children within it.
        setPadding(dip(16), 0, dip(16), 0)

        val avatarSize = dimen(com.tencent.weread.qr.R.dimen.avatar_size_big)
        // Adds the avatar straight to this row with no theme override and shows the default avatar
        // image until render loads the real one.
        avatarView = ankoView({ CircularImageView(it) }, 0) {
            layoutParams = LinearLayout.LayoutParams(avatarSize, avatarSize).apply {
                rightMargin = dip(16)
            }
            scaleType = ImageView.ScaleType.CENTER_CROP
            setImageResource(com.tencent.weread.qr.R.drawable.avatar_default_medium)
        }
        linearLayout {
            orientation = LinearLayout.VERTICAL
            // A width of 0 with weight 1 gives the text column all the width left after the avatar
            // and its 16dp margin.
            layoutParams = LinearLayout.LayoutParams(0, wrapContent, 1f)

            nameView = ankoView({ WRQQFaceView(it) }, 0) {
                setTextColor(ContextCompat.getColor(context, if (shortVideoMode) com.tencent.weread.qr.R.color.config_color_white else com.tencent.weread.qr.R.color.config_color_gray_0))
                setTextSize(TypedValue.COMPLEX_UNIT_PX, (sp(16)).toFloat())
                // Both lines are single-line, so each of them is limited to one line inside the
                // fixed 64dp height.
                setSingleLine(true)
                specialDrawablePadding = dip(4)
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
            }

            contentView = ankoView({ WRQQFaceView(it) }, 0) {
                setTextColor(ContextCompat.getColor(context, if (shortVideoMode) com.tencent.weread.qr.R.color.short_video_panel_desc_color else com.tencent.weread.qr.R.color.config_color_gray_6))
                setTextSize(TypedValue.COMPLEX_UNIT_PX, (sp(12)).toFloat())
                setSingleLine(true)
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                    topMargin = dip(1)
                }
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width spec is passed through unchanged, but the height is always exactly 64dp; a
        // 16sp line, a 1dp gap and a 12sp line must fit inside it.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(dip(64), MeasureSpec.EXACTLY))
    }

    fun render(refContent: RefContent) {
        // The user is looked up from userVid on every call, and that one record drives both the
        // avatar and the name.
        val user = WRKotlinService.of(UserService::class.java).getUserByUserVid(refContent.userVid)
        WRImgLoader.getAvatar(context, user).into(avatarView, Drawables.mediumAvatar())
        // The name goes through WRCommonDrawableIcon's formatter rather than being set as plain
        // text, and the 4dp specialDrawablePadding set above applies to it.
        nameView.text = WRCommonDrawableIcon.getHandledUserNameForWRQQFaceView(user)
        contentView.text = refContent.content
    }
}
