/*
 * Defines the callback for a request's outcome: a failure gets one reason string, and a success
 * gets three lists of data items, split into remaining, updated and deleted.
 */
package com.tencent.rdelivery.listener

import com.tencent.rdelivery.data.RDeliveryData

interface ReqResultListener {
    fun onFail(reason: String)
    fun onSuccess(
        remainedDatas: List<RDeliveryData>, updatedDatas: List<RDeliveryData>,
        deletedDatas: List<RDeliveryData>
    )

    /**
     * Fixed reason strings, named for error cases, that a listener can compare with the reason
     * passed to onFail.
     */
    companion object {
        const val ERROR_MSG_ENV_CHANGED = "env_changed"
        const val ERROR_MSG_USERID_CHANGED = "userid_changed"
        const val ERROR_MSG_DECRYPT_FAIL = "decrypt_fail"
        const val ERROR_MSG_DECODE_FAIL = "decode_fail"
        const val ERROR_REQ_FREQ_LIMIT = "req_freq_limit"
        const val ERROR_MSG_NULL_REF = "null_ref"
        const val ERROR_MSG_EMPTY_RESULT = "empty_result"
    }
}
