/*
 * Extends the row with a new-version icon beside the title and ties that icon's visibility to the
 * info text. showNewIcon(true) shows the icon and writes the new_version string into the info
 * line, while false hides it and writes latest_version instead. Until showNewIcon is first called
 * the icon is visible, since init never hides it.
 */
package com.tencent.calvaza.me.main.view

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.widget.ImageView
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.ui.base.Drawables
import kotlin.math.roundToInt
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.wrapContent

class MeUpdateItemView(context: Context) : MeItemView(context) {

    /**
     * Added after the parent's views, so it is the last child of the layout.
     */
    private val newIcon: ImageView

    init {
        // Runs after MeItemView's init, so titleText already exists and has its generated id for
        // the constraint below.
        newIcon = imageView {
            id = QMUIViewHelper.generateViewId()

            val drawable = Drawables.getDrawable(this.context, com.tencent.calvaza.eink.R.drawable.icon_me_new_version)!!
            val pressedDrawable = Drawables.getDrawable(this.context, com.tencent.calvaza.eink.R.drawable.icon_me_new_version,
                android.R.color.white)
            // disabled state is drawn half transparent
            val disabledDrawable = Drawables.getDrawable(this.context, com.tencent.calvaza.eink.R.drawable.icon_me_new_version)!!
                .mutate().apply {
                    // Same half alpha as the parent's icons: 127.5 rounds to 128.
                    alpha = (255 * 0.5).roundToInt()
                }
            val states = StateListDrawable()
            states.addState(intArrayOf(-android.R.attr.state_enabled), disabledDrawable)
            states.addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
            states.addState(intArrayOf(), drawable)
            setImageDrawable(states)

        }.lparams(wrapContent, wrapContent) {
            // Pinned to the row's top, not centered on the title like the parent's red dot.
            topToTop = constraintParentId
            topMargin = dip(5)
            leftToRight = titleText.id
            leftMargin = dip(4)
        }
    }

    fun showNewIcon(show: Boolean) {
        if (show) {
            newIcon?.visibility = View.VISIBLE
            // Goes through renderInfoText, so a later render call with its own info lambda
            // replaces this version text.
            renderInfoText {
                resources.getString(com.tencent.calvaza.eink.R.string.new_version)
            }
        } else {
            newIcon?.visibility = View.GONE
            renderInfoText {
                resources.getString(com.tencent.calvaza.eink.R.string.latest_version)
            }
        }
    }
}
