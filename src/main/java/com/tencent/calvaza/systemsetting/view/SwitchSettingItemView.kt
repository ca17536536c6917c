/*
 * Builds a settings row with a switch image on the right that flips on each tap. The isChecked
 * setter owns the on and off drawables. The click handler in initRightView toggles isChecked and
 * then reports the new value through onSwitchClick.
 */
package com.tencent.calvaza.systemsetting.view

import android.content.Context
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.tencent.calvaza.systemsetting.R
import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

open class SwitchSettingItemView(context: Context) : BaseSettingItemView<ImageView>(context) {

    var onSwitchClick: ((isChecked: Boolean) -> Unit)? = null

    /**
     * Starts false to match the off drawable set in initRightView. The setter swaps the image only
     * on a real change, and setting it from code does not call onSwitchClick.
     */
    var isChecked = false
        set(value) {
            if (field != value) {
                if (value) {
                    rightIcon.setImageDrawable(QMUIDrawableHelper.getVectorDrawable(rightIcon.context, R.drawable.icon_general_switch_on))
                } else {
                    rightIcon.setImageDrawable(QMUIDrawableHelper.getVectorDrawable(rightIcon.context, R.drawable.icon_general_switch_off))
                }
                field = value
            }
        }

    override fun initRightView(iconId: Int): ImageView {
        return ImageView(context).apply {
            id = iconId
            setImageDrawable(QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_general_switch_off))
            onClick {
                // Toggling first means the callback gets the new value, e.g. false becomes true
                // and then onSwitchClick(true) runs.
                isChecked = !isChecked
                onSwitchClick?.invoke(isChecked)
            }
            layoutParams = ConstraintLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                alignParentVer()
                rightToRight = constraintParentId
            }
        }
    }

}

inline fun ViewManager.switchSettingItemView(init: SwitchSettingItemView.() -> Unit): SwitchSettingItemView {
    return ankoView({ SwitchSettingItemView(it) }, 0, init)
}
