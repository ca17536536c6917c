/*
 * Triggers a one-shot vibration of a given duration, from a Context or from a CalvaZaFragment
 * through its context.
 */
package com.tencent.calvaza.ds.utils

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment

fun CalvaZaFragment.vibrate(milliseconds: Long = 50) {
    context.vibrate(milliseconds)
}

fun Context.vibrate(milliseconds: Long = 50, amplitude: Int = VibrationEffect.DEFAULT_AMPLITUDE) {
    // API 26 and later go through VibrationEffect so amplitude applies; older versions take only
    // the duration.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // A null vibrator service turns the call into a no-op.
        val vibrator = this.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
        vibrator?.vibrate(VibrationEffect.createOneShot(milliseconds, amplitude))
    } else {
        val vibrator = this.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
        @Suppress("DEPRECATION")
        vibrator?.vibrate(milliseconds)
    }
}
