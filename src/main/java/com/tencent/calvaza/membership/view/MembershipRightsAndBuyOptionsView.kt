/*
 * Stacks a rights section above a purchase-options list inside one vertical card with a rounded
 * radius, shadow and background colour. The options list starts hidden and is shown or hidden only
 * through isExpand. Both constructors repeat the same setup, so a change to one must be copied to
 * the other.
 */
package com.tencent.calvaza.membership.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.UIGlobal
import com.tencent.calvaza.ui._QMUILinearLayout
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip

@StabilityInferred(parameters = 0)
class MembershipRightsAndBuyOptionsView : _QMUILinearLayout {
    val rightsView: MemberShipRightsView
    val optionsView: MemberShipBuyOptionListView

    /**
     * Assigning true shows optionsView and false sets it to GONE, so a collapsed card takes up no
     * space for the list.
     */
    var isExpand: Boolean = false
        set(expand) {
            field = expand
            optionsView.visibility = if (expand) View.VISIBLE else View.GONE
        }

    constructor(context: Context) : super(context) {
        orientation = VERTICAL
        val radius = context.dimen(R.dimen.member_card_radius)
        // The shared elevation value is converted from dip to pixels before it is passed in as the
        // shadow width.
        val shadowWidth = context.dip(UIGlobal.sShadowElevation)
        setRadiusAndShadow(radius, shadowWidth, UIGlobal.sShadowAlpha)
        setBackgroundColor(ContextCompat.getColor(context, R.color.memberCard_rights_bg))

        rightsView = MemberShipRightsView(context)
        addView(rightsView, MarginLayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.WRAP_CONTENT))

        optionsView = MemberShipBuyOptionListView(context)
        addView(optionsView, MarginLayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.WRAP_CONTENT))
        // This explicit GONE is needed because the initial false of isExpand goes straight to the
        // backing field and never runs the setter.
        optionsView.visibility = View.GONE
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        orientation = VERTICAL
        val radius = context.dimen(R.dimen.member_card_radius)
        val shadowWidth = context.dip(UIGlobal.sShadowElevation)
        setRadiusAndShadow(radius, shadowWidth, UIGlobal.sShadowAlpha)
        setBackgroundColor(ContextCompat.getColor(context, R.color.memberCard_rights_bg))

        rightsView = MemberShipRightsView(context)
        addView(rightsView, MarginLayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.WRAP_CONTENT))

        optionsView = MemberShipBuyOptionListView(context)
        addView(optionsView, MarginLayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.WRAP_CONTENT))
        optionsView.visibility = View.GONE
    }
}
