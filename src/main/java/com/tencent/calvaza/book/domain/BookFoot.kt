/*
 * Describes a book footer entry with a type code, title, scheme, response texts and share details;
 * isSupportType accepts types 1 to 3 and rejects 0 or any other code.
 */
package com.tencent.calvaza.book.domain

class BookFoot
{
    // Defaults to TYPE_NOTHING, so a fresh instance fails isSupportType until a type is assigned.
    var type : Int = 0
    var title : String? = null
    var scheme : String? = null
    var resp : Resp? = null
    var share : Share? = null

    class Resp {
        var succ : String? = null
        var err : String? = null
        var bitmapId : String? = null
        var actType : String? = null
        var actSource : String? = null
    }
    class Share {
        var title : String? = null
        var desc : String? = null
        var icon : String? = null
        var url : String? = null
        var scene : Int = 0
    }
    fun isSupportType(): Boolean = type == TYPE_SCHEME || type == TYPE_RECEIVE_MEMBERCARD || type == TYPE_SHARE_TO_GET_MEMBERCARD
    companion object {
        const val TYPE_NOTHING = 0
        const val TYPE_SCHEME = 1
        const val TYPE_RECEIVE_MEMBERCARD = 2
        const val TYPE_SHARE_TO_GET_MEMBERCARD = 3
    }
}
