/*
 * Builds a member card view with a black border, rounded corners and a MemberCardBg background.
 * The current user's display name sits in its top-left corner in 20sp black text. Because the view
 * implements GetCurrentUserAction, it can read currentUser directly while building.
 */
package com.tencent.calvaza.membership.fragment

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.dimen
import com.tencent.qbar.R
import com.tencent.calvaza.commonaction.GetCurrentUserAction
import com.tencent.calvaza.membership.view.BaseMemberCardView
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.ui.base.WRTextView
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class MemberShipReceiveDialogCardView(context: Context) : BaseMemberCardView(context), GetCurrentUserAction {
    init {
        setBorderWidth(dimen(R.dimen.border_width))
        setBorderColor(ContextCompat.getColor(context, R.color.black))
        setRadius(dimen(com.tencent.calvaza.eink.R.dimen.member_card_radius))

        background = MemberCardBg(context)

        ankoView(::WRTextView, 0) {
            setTextColor(ContextCompat.getColor(context, R.color.black))
            textSize = 20f
            // The name is read once, at construction, so a later change of user does not update
            // this text.
            text = ServiceHolder.userHelper.getUserNameShowForMySelf(currentUser)
            // Limited to two lines with ellipsizing turned off, and extra line spacing of 6dp
            // between them.
            maxLines = 2
            setEllipsize(null)
            val spacing = dip(6)
            setLineSpacing(spacing.toFloat(), 1f)
        }.layoutParams = ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
            // Anchored to the parent's left and top edges, offset by the margins below.
            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            leftMargin = dip(20)
            rightMargin = dip(16)
            topMargin = dip(14)
        }
    }
}
