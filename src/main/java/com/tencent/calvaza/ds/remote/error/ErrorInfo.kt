/*
 * Serializable error body keyed errcode, errlog, errmsg and skey; any missing key falls back to -1
 * or an empty string.
 */
package com.tencent.calvaza.ds.remote.error

import io.ktor.http.HttpStatusCode
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ErrorInfo(
    @SerialName(value = "errcode")
    val errorCode: Int = -1,
    @SerialName(value = "errlog")
    val errorLog: String = "",
    @SerialName(value = "errmsg")
    val errorMsg: String = "",
    @SerialName(value = "skey")
    val sKey: String = "",
) {
    companion object {
        /**
         * Maps the status value to errorCode and its description to errorMsg.
         */
        @JvmStatic
        val HttpStatusCode.errorInfo: ErrorInfo
            get() = ErrorInfo(errorCode = value, errorMsg = description)
    }
}
