/*
 * Listening summary as received: three counts, a friend list, a today list and comments. Its
 * converter builds the adapter model by copying the counts, sharing the comment list and
 * converting only one of the two lists.
 */
package com.tencent.calvaza.readingstatservice.domain

class ListenList {
    var totalCount: Int = 0
    var friendCount: Int = 0
    var todayCount: Int = 0
    var friendList: ListenListInfo? = null
    var todayList: ListenListInfo? = null
    var commentList = ArrayList<ListenCommentItem>()

    companion object {
        fun convertToListenListForAdapter(listenList: ListenList) = ListenListForAdapter().apply {
            totalCount = listenList.totalCount
            friendCount = listenList.friendCount
            todayCount = listenList.todayCount
            // This assigns the same ArrayList instance, so later changes made through either
            // object show up in both.
            commentList = listenList.commentList
            // friendList takes precedence: when both lists are set, only the friend entries are
            // converted, and when neither is set the list is null.
            list = when {
                listenList.friendList != null -> {
                    ListenListInfo.convertToListenListInfoForAdapter(listenList.friendList!!)
                }
                listenList.todayList != null -> {
                    ListenListInfo.convertToListenListInfoForAdapter(listenList.todayList!!)
                }
                else -> {
                    null
                }
            }
        }
    }

}
