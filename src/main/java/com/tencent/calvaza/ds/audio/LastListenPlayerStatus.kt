package com.tencent.calvaza.ds.audio

import kotlinx.serialization.Serializable

/**
 * Whether the global player button is shown: sent as the playerStatus query parameter (its name,
 * "open" or "close") and read back in LastListenResp.
 */
@Serializable
enum class LastListenPlayerStatus {
    open,
    close
}
