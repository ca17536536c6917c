/*
 * Android view helpers for StateListDrawables, visible ListView rows, Arabic and left-to-right
 * text, detaching a view and a scale pulse. The resource-id, single-argument and ImageView
 * overloads all feed two builders, which add states in a set order because a StateListDrawable
 * shows the first state set that matches the view.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.tencent.calvaza.ui.base.Drawables

import kotlin.math.roundToInt

/**
 * Order gives priority, so disabled beats selected and selected beats pressed; a view that is both
 * selected and pressed shows selectedDrawable. The -state_enabled entry matches when the view is
 * not enabled.
 */
fun Drawable.toStateList(pressedDrawable:Drawable? = null, selectedDrawable: Drawable? = null, disabledDrawable: Drawable? = null): StateListDrawable {
    val state = StateListDrawable()
    if (disabledDrawable != null){
        state.addState(intArrayOf(-android.R.attr.state_enabled), disabledDrawable)
    }
    if (selectedDrawable != null){
        state.addState(intArrayOf(android.R.attr.state_selected), selectedDrawable)
    }
    if (pressedDrawable != null){
        state.addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
    }
    // The empty set matches every state, so it must come last or it would hide the others.
    state.addState(intArrayOf(), this)

    return state
}

/**
 * The same list with only a pressed state: callers that name the pressed drawable
 * pressedBackgroundSet get the drawable for the pressed background.
 */
fun Drawable.toStateList(pressedBackgroundSet: Drawable): StateListDrawable =
    toStateList(pressedDrawable = pressedBackgroundSet, selectedDrawable = null, disabledDrawable = null)

fun ImageView.convertDrawableToStateList(normalDrawable: Drawable?, pressedDrawable: Drawable?, disabledDrawable: Drawable? = null, selectedDrawable: Drawable? = null) {
    val state = StateListDrawable()
    if (disabledDrawable != null){
        state.addState(intArrayOf(-android.R.attr.state_enabled), disabledDrawable)
    }
    // Unlike toStateList, pressed comes before selected here, so a pressed and selected image
    // shows the pressed drawable; this entry is added even when pressedDrawable is null.
    state.addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
    if (selectedDrawable != null){
        state.addState(intArrayOf(android.R.attr.state_selected), selectedDrawable)
    }
    state.addState(intArrayOf(), normalDrawable)
    setImageDrawable(state)
}


fun Drawable.toStateList(context: Context, @DrawableRes pressedRes:Int = 0, @DrawableRes selectedRes: Int = 0, @DrawableRes disabledRes: Int = 0): StateListDrawable {
    // A resource id of 0 means no drawable for that state
    fun getDrawable(@DrawableRes res: Int): Drawable? {
        return if (res == 0) null else ContextCompat.getDrawable(context, res)
    }
    // Ids left at 0 turn into null and simply skip their state.
    return toStateList(getDrawable(pressedRes), getDrawable(selectedRes), getDrawable(disabledRes))
}

fun ListView.getItemAtPositionIfVisible(position: Int): View? {
    val start = getFirstVisiblePosition()
    // ListView children cover only the visible rows, so the child index is the position minus the
    // first visible one; for example, with first visible 10, position 12 is child 2.
    return if (position in start..getLastVisiblePosition()) getChildAt(position - start) else null
}

fun ListView.getLastCompletelyVisibleItemPosition(): Int {
    val lastVisibleIndex = lastVisiblePosition
    // Returns -1 when the last visible row has no child view.
    val item = getItemAtPositionIfVisible(lastVisibleIndex) ?: return -1
    // A bottom past the list height means the row is cut off; if row 7 overflows, 6 is returned,
    // and the coercion keeps 0 when only row 0 shows.
    if (item.bottom > height) {
        return (lastVisibleIndex - 1).coerceAtLeast(0)
    }

    return lastVisibleIndex
}

fun ImageView.setVectorDrawable(@DrawableRes resVector: Int) {
    setImageDrawable(QMUIDrawableHelper.getVectorDrawable(context, resVector))
}

fun ImageView.convertDrawableToStateList(normalId: Int, @ColorRes pressedColorRes: Int = android.R.color.white, @ColorRes selectedColorRes: Int? = null) {
    val normalDrawable = Drawables.getDrawable(context, normalId)!!
    val pressedDrawable = Drawables.getDrawable(context, normalId, pressedColorRes)
    // mutate keeps the alpha change from reaching other drawables that share this drawable's
    // state; 0.5 × 255 = 127.5 rounds to 128.
    val disabledDrawable = Drawables.getDrawable(context, normalId)!!.mutate().apply {
        setAlpha(0.5.times(0xff.toDouble()).roundToInt())
    }
    val selectedDrawable = if (selectedColorRes == null) null else Drawables.getDrawable(context, normalId, selectedColorRes!!)

    convertDrawableToStateList(normalDrawable, pressedDrawable, disabledDrawable, selectedDrawable)
}

// True if any character lies in the Arabic Unicode block
fun CharSequence.containArab(): Boolean {
    // Stops at the first match; an empty sequence returns false.
    for (i in 0 until length) {
        val ch = get(i)
        if (ch in '\u0600'..'\u06FF') {
            return true
        }
    }
    return false
}

// Wraps the text in a left-to-right override so it renders left to right
fun CharSequence.forceLeftToRight() : CharSequence {
    // U+202C pops the override, so text after the result keeps its own direction.
    return "\u202D$this\u202C"
}

fun View?.removeFormParent() {
    // The cast yields null for a null view or a parent that is not a ViewGroup, and then nothing
    // happens.
    val parent = this?.parent as? ViewGroup
    if (parent != null && this != null) {
        parent.removeView(this)
    }
}

fun View.playPraiseAnimation() {
    // Grows to 1.3× in 100 ms, then the end action shrinks it back in another 100 ms.
    animate().scaleX(1.3f).scaleY(1.3f).setDuration(100).withEndAction {
        animate().scaleX(1f).scaleY(1f).setDuration(100).start()
    }.start()
}
