// Stand-in for Anko's dimension helpers (org.jetbrains.anko, not served): written from the project's callers.
@file:Suppress("NOTHING_TO_INLINE", "unused", "DEPRECATION")

package org.jetbrains.anko

import android.content.Context
import android.view.View
import androidx.annotation.DimenRes
import androidx.annotation.IntegerRes

// dip/sp turn density-independent values into pixels with the display metrics of the context.

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
fun Context.dip(value: Float): Int = (value * resources.displayMetrics.density).toInt()
fun Context.sp(value: Int): Int = (value * resources.displayMetrics.scaledDensity).toInt()
fun Context.sp(value: Float): Int = (value * resources.displayMetrics.scaledDensity).toInt()
fun Context.px2dip(px: Int): Float = px.toFloat() / resources.displayMetrics.density
fun Context.px2sp(px: Int): Float = px.toFloat() / resources.displayMetrics.scaledDensity
fun Context.dimen(@DimenRes resource: Int): Int = resources.getDimensionPixelSize(resource)
fun Context.integer(@IntegerRes resource: Int): Int = resources.getInteger(resource)

inline fun View.dip(value: Int): Int = context.dip(value)
inline fun View.dip(value: Float): Int = context.dip(value)
inline fun View.sp(value: Int): Int = context.sp(value)
inline fun View.sp(value: Float): Int = context.sp(value)
inline fun View.px2dip(px: Int): Float = context.px2dip(px)
inline fun View.px2sp(px: Int): Float = context.px2sp(px)
inline fun View.dimen(@DimenRes resource: Int): Int = context.dimen(resource)
inline fun View.integer(@IntegerRes resource: Int): Int = context.integer(resource)

inline fun AnkoContext<*>.dip(value: Int): Int = ctx.dip(value)
inline fun AnkoContext<*>.dip(value: Float): Int = ctx.dip(value)
inline fun AnkoContext<*>.sp(value: Int): Int = ctx.sp(value)
inline fun AnkoContext<*>.sp(value: Float): Int = ctx.sp(value)
inline fun AnkoContext<*>.px2dip(px: Int): Float = ctx.px2dip(px)
inline fun AnkoContext<*>.px2sp(px: Int): Float = ctx.px2sp(px)
inline fun AnkoContext<*>.dimen(@DimenRes resource: Int): Int = ctx.dimen(resource)

// Fragments measure with the context they are attached to.
@PublishedApi
internal fun androidx.fragment.app.Fragment.ankoCtx(): Context = context ?: requireActivity()

inline fun androidx.fragment.app.Fragment.dip(value: Int): Int = ankoCtx().dip(value)
inline fun androidx.fragment.app.Fragment.dip(value: Float): Int = ankoCtx().dip(value)
inline fun androidx.fragment.app.Fragment.sp(value: Int): Int = ankoCtx().sp(value)
inline fun androidx.fragment.app.Fragment.sp(value: Float): Int = ankoCtx().sp(value)
inline fun androidx.fragment.app.Fragment.px2dip(px: Int): Float = ankoCtx().px2dip(px)
inline fun androidx.fragment.app.Fragment.px2sp(px: Int): Float = ankoCtx().px2sp(px)
inline fun androidx.fragment.app.Fragment.dimen(@DimenRes resource: Int): Int = ankoCtx().dimen(resource)
inline fun androidx.fragment.app.Fragment.integer(@IntegerRes resource: Int): Int = ankoCtx().integer(resource)

inline fun android.app.Fragment.dip(value: Int): Int = activity.dip(value)
inline fun android.app.Fragment.dip(value: Float): Int = activity.dip(value)
inline fun android.app.Fragment.sp(value: Int): Int = activity.sp(value)
inline fun android.app.Fragment.sp(value: Float): Int = activity.sp(value)
inline fun android.app.Fragment.dimen(@DimenRes resource: Int): Int = activity.dimen(resource)
