/*
 * Holds a book footer: its title, its scheme, optional share details, a type code and an optional
 * response payload.
 */
package com.tencent.calvaza.model.customize

//书籍信息 页脚
class BookFoot {
    var title: String? = null
    var scheme: String? = null
    var share: Share? = null
    var type: Int = 0 //0=无意义 1=shceme，2=领取会员卡，3=开启你的分享阅读
    var resp: Resp? = null

    /**
     * Only types 1, 2 and 3 count as supported, so both TYPE_NOTHING (0) and unknown values such
     * as 4 return false.
     */
    fun isSupportType(): Boolean {
        return type == TYPE_SCHEME || type == TYPE_RECEIVE_MEMBERCARD || type == TYPE_SHARE_TO_GET_MEMBERCARD
    }

    /**
     * Holds the share card's text, link, icon and an integer scene.
     */
    class Share {
        var title: String? = null
        var desc: String? = null
        var url: String? = null
        var icon: String? = null
        var scene: Int = 0
    }

    /**
     * Holds success and error strings and related identifiers that go with the footer action.
     */
    class Resp {
        var succ: String? = null
        var err: String? = null
        var bitmapId: String? = null
        var actType: String? = null
        var actSource: String? = null
    }

    companion object {
        //type
        //0=无意义
        const val TYPE_NOTHING = 0
        //type
        //1=shceme page
        const val TYPE_SCHEME = 1
        //type
        //2=领取会员卡
        const val TYPE_RECEIVE_MEMBERCARD = 2
        //type
        //3=开启你的分享阅读
        const val TYPE_SHARE_TO_GET_MEMBERCARD = 3
    }
}
