/*
 * Holds a typed footer action with optional scheme, share and response details. isSupportType
 * accepts only types 1 to 3, so TYPE_NOTHING or any unknown code returns false.
 */
package com.tencent.calvaza.model.customizeDomain

class BookFoot {
    var type: Int = 0

    var scheme: String? = null

    var share: Share? = null

    var resp: Resp? = null

    var title: String? = null

    class Share {
        var url: String? = null

        var icon: String? = null

        var title: String? = null

        var desc: String? = null

        var scene: Int = 0
    }

    class Resp {
        var err: String? = null

        var succ: String? = null

        var actType: String? = null

        var actSource: String? = null

        var bitmapId: String? = null
    }

    /**
     * Only the type code is checked here; the Share and Resp payloads are not checked.
     */
    fun isSupportType(): Boolean {
        return type == TYPE_SCHEME ||
                type == TYPE_RECEIVE_MEMBERCARD ||
                type == TYPE_SHARE_TO_GET_MEMBERCARD
    }

    companion object {
        const val TYPE_NOTHING = 0
        const val TYPE_SCHEME = 1
        const val TYPE_RECEIVE_MEMBERCARD = 2
        const val TYPE_SHARE_TO_GET_MEMBERCARD = 3
    }
}
