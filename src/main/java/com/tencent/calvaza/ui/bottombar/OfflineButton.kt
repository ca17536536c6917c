/*
 * Download button with three states; setting state swaps the icon, label and clickability.
 * offlineProgress is clamped to 0..100: 100 moves to Finished, and any other value moves to
 * Loading with a label showing the percentage. While loading, the icon spins through a repeating
 * rotation animation.
 */
package com.tencent.calvaza.ui.bottombar

import android.content.Context
import android.view.animation.LinearInterpolator

import com.tencent.calvaza.ui.R

import kotlin.math.max
import kotlin.math.min

class OfflineButton(context: Context) : BottomBarButton(context, null, null) {
    enum class State { Default, Loading, Finished }

    var offlineProgress = 0
        set(value) {
            // A value of 150 becomes 100 and finishes; -5 becomes 0 and shows the label without a
            // percentage.
            field = max(0, min(100, value))
            if (field == 100) {
                state = State.Finished
            } else {
                if (state != State.Loading) {
                    state = State.Loading
                    startLoadingAnimation()
                }
                // Written after the state change, so this label replaces the plain one the state
                // setter sets.
                text = if (field <= 0) {
                    "下载中"
                } else {
                    "下载中 $field%"
                }
            }
        }

    var state = State.Default
        set(value) {
            field = value
            when (value) {
                State.Loading -> {
                    // Starts the spin only when the icon is not already the downloading one, so
                    // repeated Loading assignments do not restart it.
                    if (drawableId != R.drawable.icon_toolbar_downloading) {
                        drawableId = R.drawable.icon_toolbar_downloading
                        startLoadingAnimation()
                    }
                    text = "下载中"
                }
                State.Finished -> {
                    stopLoadingAnimation()
                    drawableId = R.drawable.icon_toolbar_download_done
                    text = "已下载"
                    isClickable = false
                    isSelected = false
                }
                State.Default -> {
                    stopLoadingAnimation()
                    drawableId = R.drawable.icon_toolbar_download
                    text = "下载"
                    isClickable = true
                    isSelected = false
                }
            }
        }

    init {
        /**
         * 初始化时按 State.Default 渲染
         */
        state = State.Default
    }

    private fun startLoadingAnimation() {
        // 3600 degrees over 10 s is one turn per second. The end action, which runs only when the
        // animation ends normally and not on cancel, resets the rotation and loops while the state
        // is still Loading.
        imageView.animate()
                .rotation(3600f)
                .setInterpolator(LinearInterpolator())
                .setDuration(10000L)
                .withEndAction {
                    imageView.rotation = 0f
                    if (state == State.Loading) {
                        startLoadingAnimation()
                    }
                }
                .start()
    }

    /**
     * Cancelling prevents the end action from running, which ends the loop; the rotation reset
     * leaves the icon upright.
     */
    private fun stopLoadingAnimation() {
        imageView.animate().cancel()
        imageView.rotation = 0f
    }
}
