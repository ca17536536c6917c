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

    /**
     * State of a receive being polled (PayService.getReceiveInfiniteStatus): "ok" once granted;
     * errCode turns positive when it failed. Empty and 0 when the response omits them.
     */
    var status: String = ""
    var errCode: Int = 0

    class ShareInfo {
        var title: String? = null
        var desc: String? = null
        var icon: String? = null
        var url: String? = null
        var scene: Int = 0
    }

}
