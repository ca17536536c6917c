package com.tencent.calvaza.pay.model

class InfiniteResult {

    companion object {
        const val GET = "get"
        const val SHARE = "share"
    }

    /**
     * Both counters stay 0 when the response omits them; shareInfo stays null.
     */
    var day: Int = 0
    var shareDay: Int = 0
    var shareInfo: ShareInfo? = null

    class ShareInfo {
        var title: String? = null
        var desc: String? = null
        var icon: String? = null
        var url: String? = null
        var scene: Int = 0
    }

}
