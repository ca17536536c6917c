/*
 * Lays out one cover style in its init block, so all four views exist before any render call.
 * Positions are in cover units scaled by coverDip: avatar and name sit at the top, the title in
 * the middle and the picture along the bottom.
 */
package com.tencent.calvaza.officialarticle.view

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.WRTextView
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class MPCoverViewStyle0(context: Context) : MPCoverView(context) {

    init {
        // The avatar is a 72 px square placed 36 px in from the top and left (24 × 3 and 12 × 3).
        avatarView = ankoView({ CircularImageView(it) }, 0) {
        }.lparams(MPCoverView.coverDip(24), MPCoverView.coverDip(24)) {
            leftMargin = MPCoverView.coverDip(12)
            topMargin = MPCoverView.coverDip(12)
        }

        nameView = ankoView({ WRQQFaceView(it) }, 0) {
            setTextSize(coverDip(14))
            setTextColor(ContextCompat.getColor(context, R.color.config_color_gray_0))
        }.lparams(wrapContent, wrapContent) {
            // At 44 units (132 px), the name starts 24 px right of the avatar's right edge at 108
            // px (36 + 72).
            leftMargin = MPCoverView.coverDip(44)
            topMargin = MPCoverView.coverDip(15)
            rightMargin = MPCoverView.coverDip(12)
        }

        picView = imageView {
            scaleType = ImageView.ScaleType.CENTER_CROP
        }.lparams(matchParent, MPCoverView.coverDip(56)) {
            gravity = Gravity.BOTTOM
            leftMargin = MPCoverView.coverDip(12)
            rightMargin = MPCoverView.coverDip(12)
            bottomMargin = MPCoverView.coverDip(12)
        }

        // It is added last, so the title draws above earlier children wherever they overlap.
        titleView = ankoView({ WRTextView(it) }, 0) {
            // The text size is set explicitly in pixels: 14 × 3 = 42 px.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, coverDip(14).toFloat())
            setTextColor(0xffc5994c.toInt())
            maxLines = 3
        }.lparams(matchParent, matchParent) {
            leftMargin = MPCoverView.coverDip(12)
            rightMargin = MPCoverView.coverDip(12)
            topMargin = MPCoverView.coverDip(56)
            // The 240 px margin leaves a 36 px gap above the picture. On a 588 px cover the title
            // gets 588 − 168 − 240 = 180 px, enough for its three 42 px lines.
            bottomMargin = MPCoverView.coverDip(80)
        }
    }
}
