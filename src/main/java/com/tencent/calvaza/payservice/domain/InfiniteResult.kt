/*
 * Holds shareDay and day counts plus share and get name constants.
 */
package com.tencent.calvaza.payservice.domain

class InfiniteResult {
    var shareDay = 0
    var day = 0

    companion object {
        const val SHARE = "share"
        const val GET = "get"
    }
}
