/*
 * Defines a bottom-bar "语速" button whose indicator image turns with the playback speed. setSpeed
 * can snap a raw speed to one of five preset steps through the dialog's tick index. It then turns
 * the speed into a rotation and updates the label. The indicator copies the button's pressed and
 * enabled state, so its state drawable follows the button.
 */
package com.tencent.calvaza.lecture.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.util.Log
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.qmuiteam.qmui.arch.h
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.tts.view.BookLectureTTSSpeedDialogView
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.bottombar.BottomBarButton
import com.tencent.calvaza.util.WRUIHelper
import org.jetbrains.anko.g_2
import org.jetbrains.anko.j.a

class LectureSpeedImageButton(context: Context) : BottomBarButton(context,"语速", R.drawable.icon_toolbar_speed), g_2 {

    private val minAngel = -30
    private val maxAngel = 30
    /**
     * mutate() keeps the 50% alpha on the disabled copy from reaching other users of the same
     * drawable.
     */
    private val speedView: ImageView = AppCompatImageView(a.a(a.a(this), 0)).apply {
        isDuplicateParentStateEnabled = true
        val normalDrawable = Drawables.getDrawable(context, R.drawable.icon_toolbar_speed_indicator)!!
        val pressDrawable: Drawable = Drawables.getDrawable(context, R.drawable.icon_toolbar_speed_indicator, com.tencent.calvaza.aidl.R.color.white)
        val disableDrawable = Drawables.getDrawable(context, R.drawable.icon_toolbar_speed_indicator)!!.mutate()
        disableDrawable.alpha = (255 * 0.5).toInt()

        setImageDrawable(StateListDrawable().apply {
            // A StateListDrawable takes the first entry that matches, so disabled wins over
            // pressed, and the empty state set is the fallback.
            addState(intArrayOf(-android.R.attr.state_enabled), disableDrawable)
            addState(intArrayOf(android.R.attr.state_pressed), pressDrawable)
            addState(intArrayOf(), normalDrawable)
        })

    }.also {
        a.a(this, it)
        it.layoutParams = ConstraintLayout.LayoutParams(h.a(context, R.dimen.lecture_speed_button_indicator_width),
                WRUIHelper.getDrawableHeight(h.a(context, R.dimen.lecture_speed_button_indicator_width),
                        1f / 6)).apply {
            // align to the parent's left, right and top
            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            topMargin = com.qmuiteam.qmui.arch.h.a(context, R.dimen.lecture_speed_button_indicator_margin_top)
        }
    }

    override val loggerTag: String
        get() = h.a(this)

    fun setSpeed(speed : Float, processSpeed: Boolean){
        val realSpeed = if (processSpeed) {
            // Tick indexes 0 to 4 map to 0.7x, 1x, 1.3x, 1.6x and 2x; any other index falls back
            // to 1x.
            when(BookLectureTTSSpeedDialogView.changeSpeedToTickIndex(speed, true)) {
                4 -> 2f
                3 -> 1.6f
                2 -> 1.3f
                1 -> 1f
                0 -> 0.7f
                else -> 1f
            }
        } else {
            speed
        }

        // This works out to 30 × speed − 30: 1x gives 0°, 2x gives 30° and 0.7x gives −9°. An
        // unsnapped speed above 2 turns past 30°.
        val angel = maxAngel * realSpeed + (0 - 1 * maxAngel)

        if (Log.isLoggable(loggerTag, Log.INFO)){
            "morgan, angel: $angel, speed: $realSpeed".toString()
        }

        // Whole presets show no decimal ("1x", "2x"); any other speed shows one, so 1.3f gives
        // "1.3x".
        text = "语速" + when(realSpeed){
            1f -> "1x"
            2f -> "2x"
            else -> String.format("%.1f", realSpeed) + "x"
        }

        speedView.rotation = angel
    }

}
