/*
 * Adapter-facing listening summary: the three counts, the comments and one converted list, which
 * may be null.
 */
package com.tencent.calvaza.readingstatservice.domain

class ListenListForAdapter {
    var totalCount: Int = 0
    var friendCount: Int = 0
    var todayCount: Int = 0
    var commentList = ArrayList<ListenCommentItem>()
    var list: ListenListInfoForAdapter? = null
}
