/*
 * Builds a vertical dialog body in code. At the top sits a padded column with a membership success
 * icon centred above a GiftDialogInformationItemView. Below it is a Yellow-styled
 * PayDialogActionContainer holding one single-line button. Every constructor runs the same init
 * block after its super call, so infoItemView and button are always assigned by the time
 * construction returns.
 */
package com.tencent.calvaza.membership.fragment

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.qmuiteam.qmui.d.g
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.pay.view.GiftDialogInformationItemView
import com.tencent.calvaza.pay.view.PayDialogActionContainer
import com.tencent.calvaza.ui._WRLinearLayout

import org.jetbrains.anko.a.a_2
import org.jetbrains.anko.bc
import org.jetbrains.anko.cb
import org.jetbrains.anko.cd

class DialogContentView : _WRLinearLayout {

    /**
     * Holds the GiftDialogInformationItemView created in init.
     */
    lateinit var infoItemView: GiftDialogInformationItemView

    /**
     * Holds the single button made by createSingleLineButton in the container's Yellow style.
     */
    lateinit var button: TextView

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        // Stacks the content column above the action container.
        orientation = LinearLayout.VERTICAL

        // 图标与信息区域
        val contentLayout = bc.AV().invoke(a_2.H(a_2.a(this), 0))
        // Sides get cd.E(context, 20) and the top gets cd.E(context, 24); the bottom padding is 0.
        contentLayout.setPadding(cd.E(contentLayout.context, 20), cd.E(contentLayout.context, 24), cd.E(contentLayout.context, 20), 0)
        contentLayout.orientation = LinearLayout.VERTICAL

        val iconView = AppCompatImageView(a_2.H(a_2.a(contentLayout), 0))
        iconView.setImageDrawable(g.w(iconView.context, R.drawable.icon_membership_success))
        a_2.a(contentLayout, iconView)
        // CENTER_HORIZONTAL centres the icon inside the vertical contentLayout; both dimensions
        // use cb.Ba().
        iconView.layoutParams = LinearLayout.LayoutParams(cb.Ba(), cb.Ba()).apply {
            gravity = Gravity.CENTER_HORIZONTAL
        }

        val itemView = GiftDialogInformationItemView(a_2.H(a_2.a(contentLayout), 0))
        a_2.a(contentLayout, itemView)
        // Width cb.AZ() and height cb.Ba(), the same params the action container gets.
        itemView.layoutParams = LinearLayout.LayoutParams(cb.AZ(), cb.Ba())
        infoItemView = itemView

        a_2.a(this, contentLayout)

        // 底部按钮区域
        val actionContainer = PayDialogActionContainer(a_2.H(a_2.a(this), 0))
        // The style must be set before the next line reads it, so that the button matches Yellow.
        actionContainer.style = PayDialogActionContainer.Style.Yellow

        button = PayDialogActionContainer.createSingleLineButton(actionContainer.context, actionContainer.style)
        actionContainer.addButton(button)

        a_2.a(this, actionContainer)
        // The params are set after the a_2.a call, as with the icon and item views.
        actionContainer.layoutParams = LinearLayout.LayoutParams(cb.AZ(), cb.Ba())
    }
}
