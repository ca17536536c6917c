/*
 * Mutable result of a mobile sync call. Every field starts at 0, false or null and is assigned
 * from outside; nothing here reads or checks it. Because the Long, Int and Boolean fields default
 * to 0 or false, a value that never arrived looks the same as a real zero or false. Four nullable
 * fields hold nested objects whose own classes decide how they apply, for example
 * RefluxBook.isValid and StoreSearchList.getStoreSearchData.
 */
package com.tencent.calvaza.app

import com.tencent.calvaza.model.domain.Promote

class MobileSyncResult {
    var storyfeed: Long = 0;
    var marketSyncver: Long = 0;
    var chat: Boolean = false;
    var applyList: Boolean = false;

    /**
     * Null until set. Entries for a given subType are looked up through
     * StoreSearchList.getStoreSearchData, which also returns null when nothing matches.
     */
    var search: StoreSearchList? = null;

    var reviewTimelineUpdated: Int = 0;
    var storyfeedUpdated: Int = 0;
    var discover: Boolean = false;
    var notify: Notify? = null;
    var wechatFriend: Boolean = false;
    var strangerReviewUpdated: Int = 0;
    var giftCount: Int = 0;
    var followingCount: Int = 0;
    var readingExchange: Int = 0;
    var followingReviewUpdated: Int = 0;
    var appVersionOutNotice: Int = 0;
    var fmSyncver: Long = 0;

    var store: Long = 0;
    var marketType: Int = 0;
    var promote: Promote? = null;
    var reviewRecommend: Long = 0;
    var config: Boolean = false;
    /**
     * A non-null reflux does not mean it applies: RefluxBook.isValid is still false when its book
     * is null, its timeUntil has passed or hasClickClose is non-zero.
     */
    var reflux: RefluxBook? = null
    var refluxSynckey: Long = 0;

    var shelf: Boolean = false;
    var reviewRecommendUpdated: Int = 0;
    var noticeWord: String? = null;
    var updateUrl: String? = null;
    var noticeIntervar: Int = 0;
    var payItem: Boolean = false;
    var followerCount: Int = 0;
    var updateUrlType: Int = 0;

    override fun toString(): String {
        // Built by plain string concatenation, so each nested object appears through its own
        // toString. Notify does not override toString, so notify prints only its class name and
        // hash code.
        return "MobileSyncResult(discover=$discover, " +
                "shelf=$shelf, " +
                "config=$config, " +
                "giftCount=$giftCount, " +
                "payItem=$payItem, " +
                "appVersionOutNotice=$appVersionOutNotice, " +
                "noticeWord=$noticeWord, " +
                "updateUrl=$updateUrl, " +
                "updateUrlType=$updateUrlType, " +
                "noticeIntervar=$noticeIntervar, " +
                "reviewTimelineUpdated=$reviewTimelineUpdated, " +
                "storyfeed=$storyfeed," +
                "storyfeedUpdated=$storyfeedUpdated," +
                "reviewRecommend=$reviewRecommend, " +
                "reviewRecommendUpdated=$reviewRecommendUpdated, " +
                "followingReviewUpdated=$followingReviewUpdated, " +
                "strangerReviewUpdated=$strangerReviewUpdated, " +
                "promote=$promote, " +
                "followerCount=$followerCount, " +
                "readingExchange=$readingExchange, " +
                "chat=$chat, " +
                "wechatFriend=$wechatFriend, " +
                "fmSyncver=$fmSyncver, " +
                "store=$store, " +
                "notify=$notify, " +
                "marketSyncver=$marketSyncver, " +
                "marketType=$marketType, " +
                "refluxSynckey=$refluxSynckey, " +
                "search=$search)"
    }
}
