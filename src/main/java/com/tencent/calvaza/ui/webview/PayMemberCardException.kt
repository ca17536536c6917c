/*
 * An exception that carries an integer code, such as ERROR_NEED_LOGIN, and an optional reason.
 */
package com.tencent.calvaza.ui.webview

class PayMemberCardException(val code: Int, val reason: String? = null) : Exception() {

    companion object {
        const val ERROR_OTHER = 0
        const val ERROR_NEED_LOGIN = 1
    }

}
