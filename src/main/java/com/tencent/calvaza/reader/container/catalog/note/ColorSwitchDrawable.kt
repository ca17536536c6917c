package com.tencent.calvaza.reader.container.catalog.note

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

/**
 * An icon that switches with its view's state: [normalRes] as it is in the normal state, and
 * [switchedRes] tinted with [switchedColorRes] while pressed or selected (e.g. white on the dark
 * pressed background of the pill that holds it).
 */
fun getColorSwitchDrawable(
    context: Context,
    @DrawableRes normalRes: Int,
    @DrawableRes switchedRes: Int,
    @ColorRes switchedColorRes: Int
): Drawable {
    val normal = ContextCompat.getDrawable(context, normalRes)!!.mutate()
    // mutate() keeps the tint off the normal icon when both are the same resource.
    val switched = DrawableCompat.wrap(ContextCompat.getDrawable(context, switchedRes)!!.mutate())
    DrawableCompat.setTint(switched, ContextCompat.getColor(context, switchedColorRes))
    return StateListDrawable().apply {
        addState(intArrayOf(android.R.attr.state_pressed), switched)
        addState(intArrayOf(android.R.attr.state_selected), switched)
        addState(intArrayOf(), normal)
    }
}
