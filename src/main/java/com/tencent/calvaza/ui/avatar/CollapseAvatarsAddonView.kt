package com.tencent.calvaza.ui.avatar

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.ui.base.WRTextView

/**
 * One row of a PraiseAndRepostAvatarsView: an icon, the avatars of the users (collapsed when they
 * do not fit) and an info text such as "12 likes", side by side and centred vertically. The parent
 * sets the sizes and margins on every reuse, so a pooled row carries no stale layout.
 */
class CollapseAvatarsAddonView(context: Context) : LinearLayout(context) {

    private val iconView: ImageView = AppCompatImageView(context)
    private val avatarsView: CollapseAvatarsView = CollapseAvatarsView(context)
    private val infoView: WRTextView = WRTextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        iconView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        addView(iconView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(avatarsView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        infoView.setSingleLine(true)
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        infoView.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray))
        addView(infoView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setAvatarSize(avatarSize: Int) {
        avatarsView.setAvatarSize(avatarSize)
    }

    fun setAvatarSpace(avatarSpace: Int) {
        avatarsView.setAvatarSpace(avatarSpace)
    }

    /** The gap between the icon and the avatars. */
    fun setIconMarginRight(iconMarginRight: Int) {
        (iconView.layoutParams as LayoutParams).rightMargin = iconMarginRight
        iconView.requestLayout()
    }

    /** The gap between the avatars and the info text (0 when no avatar is shown). */
    fun setInfoMarginLeft(infoMarginLeft: Int) {
        (infoView.layoutParams as LayoutParams).leftMargin = infoMarginLeft
        infoView.requestLayout()
    }

    /**
     * The avatars may take the row's width less what the icon and the info text (with their
     * margins) took in the last measure; past that they collapse as the strategy says.
     */
    fun setAvatarsViewMaxWidth(rowWidth: Int) {
        val iconLp = iconView.layoutParams as LayoutParams
        val infoLp = infoView.layoutParams as LayoutParams
        val taken = paddingLeft + paddingRight +
                iconView.measuredWidth + iconLp.leftMargin + iconLp.rightMargin +
                infoView.measuredWidth + infoLp.leftMargin + infoLp.rightMargin
        avatarsView.setMaxWidth((rowWidth - taken).coerceAtLeast(0))
    }

    /** The row's icon, a drawable resource; 0 hides it. */
    fun setIcon(iconRes: Int) {
        if (iconRes == 0) {
            iconView.setImageDrawable(null)
            iconView.visibility = View.GONE
        } else {
            iconView.setImageDrawable(ContextCompat.getDrawable(context, iconRes))
            iconView.visibility = View.VISIBLE
        }
    }

    fun setInfo(info: String) {
        infoView.text = info
    }

    /** Shows at most maxCount of the users' avatars; no user shows none. */
    fun setAvatars(users: List<User>?, maxCount: Int) {
        avatarsView.setAvatars(users ?: emptyList(), maxCount)
        avatarsView.visibility = if (users.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /** One of CollapseAvatarsView's STRATEGY_ values. */
    fun setStrategy(strategy: Int) {
        avatarsView.setStrategy(strategy)
    }

    /** Told the number of avatars actually drawn whenever it changes. */
    fun setDrawCountChangeListener(listener: CollapseAvatarsView.OnDrawCountChangeListener?) {
        avatarsView.setDrawCountChangeListener(listener)
    }
}
