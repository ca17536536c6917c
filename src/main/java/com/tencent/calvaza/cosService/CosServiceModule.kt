/*
 * Installs the random source and the signer that CosService's receive flows use, so call it before
 * those flows run.
 */
package com.tencent.calvaza.cosService

import rx.Observable

object CosServiceModule {

    fun init(getRandom: () -> Int, getGuestAntiReplaySignature: (Int, Int, String) -> Observable<String>) {
        CosService.getRandom = getRandom
        CosService.getGuestAntiReplaySignature = getGuestAntiReplaySignature
    }
}
