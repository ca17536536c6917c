/*
 * Pairs a GetAudioUrlResp with its AudioInfo and a HearHttpException, or null when there is no
 * error.
 */
package com.tencent.calvaza.ds.audio

import com.tencent.calvaza.ds.remote.error.HearHttpException

data class AudioInfoWithUrl(
    val resp: GetAudioUrlResp,
    val info: AudioInfo,
    val error: HearHttpException?
)
