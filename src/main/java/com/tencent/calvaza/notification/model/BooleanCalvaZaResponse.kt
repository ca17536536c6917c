package com.tencent.calvaza.notification.model

/**
 * The answer to opening or closing a notification: [result] is true when the server switched it.
 */
class BooleanCalvaZaResponse {
    var result: Boolean = false
}
