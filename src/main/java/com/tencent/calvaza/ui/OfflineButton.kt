package com.tencent.calvaza.ui

import android.content.Context
import android.view.animation.LinearInterpolator
import com.tencent.calvaza.eink.R
import kotlin.math.max
import kotlin.math.min

class OfflineButton(context: Context) : BottomBarButton(context, null, null) {

    enum class State {
        Default, Loading, Finished
    }

    /**
     * The setter stores the new value before the branch, so `when(state)` reads the value just
     * assigned. Loading starts the spin only when the icon is not already the downloading one, so
     * repeated Loading assignments do not restart it.
     */
    var state: State = State.Default
    set(value) {
        field = value
        when(state) {
            State.Default -> {
                stopLoadingAnimation()
                drawableId = R.drawable.icon_toolbar_download
                text = "下载到本地"
                isClickable = true
                isSelected = false
            }

            State.Loading -> {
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
        }

    }
    var offlineProgress: Int = 0
    set(value) {
        // Input is clamped to 0..100. For example, 150 becomes 100, switches to Finished and
        // returns before the progress label is written.
        field = min(100, max(0, value))
        if (field == 100) {
            state = State.Finished
            return
        }

        if (state != State.Loading) {
            state = State.Loading
            startLoadingAnimation()
        }

        // The percentage appears only for positive progress: 0 shows the plain label, and 42
        // appends " 42%".
        text = "下载中" + if(field <= 0) "" else " $field%"
    }

    init {
        // Runs the state setter so the icon, label and clickability are set when the button is
        // built.
        state = State.Default
    }

    private fun startLoadingAnimation(){
        // Spin the icon and restart the spin for as long as the download is in progress
        imageView.animate()
                 .rotation(360f * 10)
                 .setInterpolator(LinearInterpolator())
                 .setDuration(10000L)
                 .withEndAction{
                     // Each run turns the icon ten times in 10 seconds at constant speed. Rotation
                     // is reset before the next run, which starts only while the state is still
                     // Loading.
                     imageView.rotation = 0f
                     if (state == State.Loading) {
                         startLoadingAnimation()
                     }
                 }
                 .start()
    }

    private fun stopLoadingAnimation() {
        // Cancelling the animation and zeroing the rotation leaves the icon upright.
        imageView.animate().cancel()
        imageView.rotation = 0f
    }
}
