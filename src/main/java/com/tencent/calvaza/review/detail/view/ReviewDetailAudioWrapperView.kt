/*
 * Wraps one AudioRichStaticMessageLayout in a frame with bottom spacing; the layout is created in
 * code and added as the only child. Rendering is forwarded to it, and its inner message layout and
 * audio id are exposed so callers can attach action listeners and check which audio is shown.
 */
package com.tencent.calvaza.review.detail.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.qmuiteam.qmui.util.e_2
import com.tencent.calvaza.audio.view.AudioRichStaticMessageLayout
import com.tencent.calvaza.audio.view.AudioStaticMessageLayout
import com.tencent.calvaza.review.model.ReviewWithExtra

class ReviewDetailAudioWrapperView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet) {
    private val mAudioRichStaticMessageLayout = AudioRichStaticMessageLayout(context)

    init {
        setPadding(0, 0, 0, e_2.a(context, 16))
        addView(mAudioRichStaticMessageLayout)
    }

    val messageLayout: AudioStaticMessageLayout
        get() = mAudioRichStaticMessageLayout.audioMessageLayout

    val audioId: String?
        get() = mAudioRichStaticMessageLayout.audioId

    fun render(reviewWithExtra: ReviewWithExtra?) {
        mAudioRichStaticMessageLayout.render(reviewWithExtra)
    }
}
