/*
 * Shows or hides an inline alert tip with the given text. If the play-from-current container is
 * already visible when showing, the text goes to a short toast instead, and the inline tip is left
 * untouched.
 */
package com.tencent.calvaza.ds.fragment

import android.view.View
import com.tencent.calvaza.toastutil.Toasts

internal class TtsOfflineToastAction(private val show: Boolean, private val fragment: WHPlayerFragment, private val content: String) : () -> Unit {
    override fun invoke() {
        if (show) {
            val downloadTipsAlready = fragment.playFromCurrentContainer.visibility == View.VISIBLE
            // 已显示从当前位置播放的提示时改用 toast
            if (downloadTipsAlready) {
                Toasts.s(content)
            } else {
                fragment.alertTipsContent.text = content
                // alertTipsContainer is nullable. If it is null, the text is still set but nothing
                // becomes visible.
                fragment.alertTipsContainer?.visibility = View.VISIBLE
            }
        } else {
            // Hiding always targets the inline tip. A toast that was already shown is not
            // affected.
            fragment.alertTipsContainer?.visibility = View.GONE
        }
    }
}
