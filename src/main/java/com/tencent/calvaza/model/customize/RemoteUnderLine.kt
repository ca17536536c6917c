/*
 * Underline sync state, where count starts at 5 and range empty.
 */
package com.tencent.calvaza.model.customize

class RemoteUnderLine {
    var synckey: Long? = null
    var count: Int = 5
    var maxIdx: Int? = null
    var range: String = ""
}
