/*
 * Holds a numeric result code and message sent back by a service.
 */
package com.tencent.calvaza.tts.domain

class BaseResponse {
    var ret: Int = 0
    var msg: String = ""
}
