/*
 * Mutable holder pairing a review with its list of TTS text pieces; both are non-null and set by
 * the constructor.
 */
package com.tencent.calvaza.lecture.audio

import com.tencent.calvaza.mp.model.TTSMpBagMaker
import com.tencent.calvaza.review.model.ReviewWithExtra

class MpAudioInfo {
    var reviewWithExtra: ReviewWithExtra
    var texts: MutableList<TTSMpBagMaker.TTSText>

    constructor (reviewWithExtra: ReviewWithExtra, texts: MutableList<TTSMpBagMaker.TTSText>) {
        this.reviewWithExtra = reviewWithExtra
        this.texts = texts
    }
}
