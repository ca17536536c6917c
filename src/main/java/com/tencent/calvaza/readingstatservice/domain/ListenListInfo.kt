/*
 * Listening section holding recommendations, a friend count and listening entries. Its converter
 * wraps each recommendation and each listening entry in its own MixListenItem. It then returns
 * them merged into one list sorted newest first.
 */
package com.tencent.calvaza.readingstatservice.domain

class ListenListInfo {
    var recommend: List<RecommendItem> = listOf()
    var wxFriendCount: Int = 0
    var listening: List<ListenItem> = listOf()

    companion object {
        fun convertToListenListInfoForAdapter(listenListInfo: ListenListInfo) = ListenListInfoForAdapter().apply {
            wxFriendCount = listenListInfo.wxFriendCount
            val t1 = mutableListOf<MixListenItem>()
            listenListInfo.recommend.forEach {
                t1 += MixListenItem().apply {
                    recommend = it
                }
            }
            // Recommendations are added first, so the stable sort keeps them ahead of listening
            // entries with an equal time. Entries with no time get a null key and sort last.
            listenListInfo.listening.forEach {
                t1 += MixListenItem().apply {
                    listenItem = it
                }
            }
            // newest first, by recommend time or else review creation time
            items = t1.sortedByDescending { it.recommend?.recommendTime ?: it.listenItem?.review?.review?.createTime }
        }
    }


}
