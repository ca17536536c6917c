/*
 * Classifies the screen as large or small by its shorter side in dp. It offers extension
 * functions, plain functions and Context properties, and all of them end in the two Resources
 * checks. The file-level JvmName keeps the Java class name at WRUIHelperKt instead of the default
 * derived from the file name.
 */
@file:JvmName("WRUIHelperKt")

package com.tencent.calvaza.util

import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics

/**
 * 当前手机是否是很大的设备，比如小米MIX2
 */
fun Context.isLargeDevice() = resources.isLargeDevice()

/**
 * 当前手机是否是尺寸比较小的设备
 */
fun Context.isSmallDevice() = resources.isSmallDevice()

/**
 * Uses the shorter side so the result does not change when the device rotates.
 */
private fun DisplayMetrics.screenWidth() = minOf(widthPixels, heightPixels)

fun Resources.isLargeDevice(): Boolean {
    val metrics = displayMetrics
    // Pixels divided by density give dp; for example, a 1600 px short side at density 2 is 800 dp,
    // so the screen counts as large. Screens from 480 up to 702 dp are neither large nor small.
    return metrics.screenWidth() / metrics.density >= 702f
}

fun Resources.isSmallDevice(): Boolean {
    val metrics = displayMetrics
    // For example, 1080 px at density 2.75 is about 393 dp, which is below 480, so the screen
    // counts as small.
    return metrics.screenWidth() / metrics.density < 480f
}

/** Call forms of the checks above, as isSmallDevice(context) or isLargeDevice(resources). */
@JvmName("isLargeDeviceOf")
fun isLargeDevice(context: Context): Boolean = context.isLargeDevice()

/**
 * On the JVM, the extension Context.isSmallDevice() already compiles to isSmallDevice(Context), so
 * this function needs another name to avoid a clash. The Resources form can share isSmallDeviceOf
 * because its parameter type differs.
 */
@JvmName("isSmallDeviceOf")
fun isSmallDevice(context: Context): Boolean = context.isSmallDevice()

@JvmName("isLargeDeviceOf")
fun isLargeDevice(resources: Resources): Boolean = resources.isLargeDevice()

@JvmName("isSmallDeviceOf")
fun isSmallDevice(resources: Resources): Boolean = resources.isSmallDevice()

/** Property forms of the Context checks, as context.isSmallDevice. */
val Context.isLargeDevice: Boolean
    /**
     * A Context property named isLargeDevice would get a getter also compiled as
     * isLargeDevice(Context), hence the renamed getter. The call with parentheses resolves to the
     * extension function, not back to this property.
     */
    @JvmName("isLargeDeviceValue") get() = isLargeDevice()

val Context.isSmallDevice: Boolean
    @JvmName("isSmallDeviceValue") get() = isSmallDevice()
