/*
 * Builds click listeners that limit how often a handler runs, plus unit conversion helpers for
 * fragments. Throttling keeps the last accepted click time in a view tag and drops clicks that
 * come too soon after it. Debouncing keeps one DebounceAction per view in a tag and re-posts it on
 * every click, so the handler runs once, after clicks stop for the wait time. The conversion
 * helpers read the attached activity's display metrics and throw if the fragment has no activity.
 */
package com.tencent.calvaza.ui.kotlin

import android.view.View
import androidx.annotation.DimenRes
import com.qmuiteam.qmui.arch.h
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.ui.GuestOnClickWrapper
import com.tencent.calvaza.ui.R

fun throttleClick(wait: Long = 200L, block: (View) -> Unit): View.OnClickListener {
    return object : View.OnClickListener {
        override fun onClick(p0: View?) = p0!!.run {
            val current = System.currentTimeMillis()
            // With no stored tag the last time is 0, so the first click passes. With wait 200: a
            // click at 1000 runs and stores 1000, a click at 1150 is dropped without updating the
            // tag, and a click at 1201 runs.
            val lastClickTime = getTag(R.id.click_timestamp) as? Long ?: 0L
            if (current - lastClickTime > wait) {
                block(this)
                setTag(R.id.click_timestamp, current)
            }
        }
    }
}

fun debounceClick(wait: Long = 200L, block: (View) -> Unit): View.OnClickListener {
    return object : View.OnClickListener {
        override fun onClick(p0: View?) { p0!!.run {
            // The action is reused and only its block is replaced, so removeCallbacks below can
            // cancel the pending post of the same instance.
            val debounceAction = (getTag(R.id.click_debounce_action) as? DebounceAction)?.also {
                it.block = block
            } ?: let {
                DebounceAction(this, block).also { action ->
                    setTag(R.id.click_debounce_action, action)
                }
            }
            // Cancelling before re-posting moves the run to wait ms after the latest click.
            removeCallbacks(debounceAction)
            postDelayed(debounceAction, wait)
        } }
    }
}

fun View.onClick(wait: Long = 200L, block: (View) -> Unit) {
    setOnClickListener(throttleClick(wait, block))
}

fun View.onDebounceClick(wait: Long = 200L,block: (View) -> Unit){
    setOnClickListener(debounceClick(wait,block))
}

fun View.onGuestClick(wait: Long = 200L, block: (View) -> Unit) {
    setOnClickListener(GuestOnClickWrapper.wrap(throttleClick(wait, block)))
}

/**
 * Divides by density, so 90 px at density 3 gives 30f.
 */
fun CalvaZaFragment.px2dip(pxValue: Int): Float = pxValue / activity!!.resources.displayMetrics.density

fun CalvaZaFragment.px2sp(pxValue: Int): Float = pxValue / activity!!.resources.displayMetrics.scaledDensity

fun CalvaZaFragment.sp(spValue: Int): Int = h.c(activity!!, spValue)

/**
 * Multiplies by scaledDensity and truncates toward zero.
 */
fun CalvaZaFragment.sp(spValue: Float): Int = (spValue * activity!!.resources.displayMetrics.scaledDensity).toInt()

fun CalvaZaFragment.dip(dip: Float): Int = h.a(activity!!,dip)

fun CalvaZaFragment.dip(dip: Int): Int = h.b(activity!!,dip)

fun CalvaZaFragment.dimen(@DimenRes dimResId: Int): Int = activity!!.resources.getDimensionPixelSize(dimResId)
