/*
 * Serializable response holding one integer status, which callers match against the companion's
 * codes.
 */
package com.tencent.calvaza.ds.player

import kotlinx.serialization.Serializable

@Serializable
data class RnBookPayingStatusResp(val status: Int) {
    /**
     * Other integers still deserialize, since status is a plain Int.
     */
    companion object {
        const val PAYING_STATUS_PAID = 1
        const val PAYING_STATUS_UNPAID = 2
        const val PAYING_STATUS_VIP_MEMBER = 3
        const val PAYING_STATUS_FREE_MEMBER = 4
    }
}
