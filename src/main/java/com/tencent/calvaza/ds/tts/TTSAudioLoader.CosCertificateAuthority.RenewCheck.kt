/*
 * Clears cached applicants whose resolved URL is no newer than cosUrl, so later lookups for those
 * slots must apply again.
 */
package com.tencent.calvaza.ds.tts

import kotlinx.coroutines.CoroutineScope

private class RenewCheck(
    private val authority: TTSAudioLoader.CosCertificateAuthority,
    private val cosUrl: TTSAudioLoader.CosUrl
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        for (i in authority.urlList.indices) {
            val cosUrlApplicant = authority.urlList[i] ?: continue
            val timestamp = cosUrlApplicant.url?.timestamp ?: continue
            // Applicants whose url is still null are kept; with cosUrl.timestamp 1000, a slot at
            // 1000 is cleared and one at 1001 is kept.
            if (timestamp <= cosUrl.timestamp) {
                authority.urlList[i] = null
            }
        }
    }
}
