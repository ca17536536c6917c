/*
 * Wraps the audio progress lookup for one review in a Callable, passing the review's audio id and
 * interval to WRAudioManager.
 */
package com.tencent.calvaza.lecture

import com.tencent.calvaza.audio.WRAudioManager
import com.tencent.calvaza.review.model.ReviewWithExtra
import java.util.concurrent.Callable

internal class AudioProgressCallable(private val review: ReviewWithExtra ) : Callable<Long> {
    override fun call(): Long {
        return WRAudioManager.getAudioProgress(review.audioId, review.auInterval)
    }

}
