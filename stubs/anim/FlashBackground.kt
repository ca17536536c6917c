// Stand-in for the animation helper the callers import from the package `anim` (no served library holds it): a background flash.
package anim

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View

/**
 * Draws attention to [view] (e.g. the list item a page jumped to): its background turns [color]
 * and fades back out over [duration] ms, after which the view's own background is put back.
 */
@JvmOverloads
fun flashBackground(view: View, color: Int, duration: Long = 1000L) {
    val originalBackground = view.background
    val flash = ColorDrawable(color)
    view.background = flash
    val startAlpha = Color.alpha(color)
    ValueAnimator.ofInt(startAlpha, 0).apply {
        this.duration = duration
        addUpdateListener { animator ->
            flash.color = (color and 0x00FFFFFF) or ((animator.animatedValue as Int) shl 24)
        }
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Only restore when nobody replaced the flash in the meantime.
                if (view.background === flash) {
                    view.background = originalBackground
                }
            }
        })
        start()
    }
}
