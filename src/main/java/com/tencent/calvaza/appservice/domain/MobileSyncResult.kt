/*
 * Plain mutable holder for the response of the /mobileSync call in BaseAppService. Every field
 * starts at false, zero or null and is set afterwards. Several keys the request sends, such as
 * shelf, config, payItem, storyfeed, marketSyncver, refluxSynckey and applyList, reappear here
 * under the same names. The class carries no logic apart from toString.
 */
package com.tencent.calvaza.appservice.domain

import com.tencent.calvaza.accountservice.domain.RateStyleInterface
import com.tencent.calvaza.accountservice.domain.RefluxBookInterface
import com.tencent.calvaza.accountservice.model.StoreSearchList
import com.tencent.calvaza.model.domain.Promote

class MobileSyncResult {
    var discover: Boolean = false
    var shelf: Boolean = false
    var config: Boolean = false
    var giftCount: Int = 0
    var payItem: Boolean = false
    /**
     * Int rather than Boolean, so callers compare it with numbers rather than testing it as a
     * flag.
     */
    var appVersionOutNotice: Int = 0

    var noticeWord: String? = null
    var updateUrl: String? = null
    var updateUrlType: Int = 0
    var noticeIntervar: Int = 0
    var reviewTimelineUpdated: Int = 0
    /**
     * Long, unlike the Int fields around it.
     */
    var serverTimeStamp: Long = 0
    var storyfeed: Long = 0
    var storyfeedUpdated : Int = 0
    var reviewRecommend: Long = 0
    var reviewRecommendUpdated : Int = 0
    var followingReviewUpdated: Int = 0
    var strangerReviewUpdated : Int = 0
    var promote : Promote? = null
    var reflux : RefluxBookInterface? = null

    var followerCount: Int = 0
    var readingExchange: Int = 0
    var chat: Boolean = false
    var wechatFriend: Boolean = false

    var fmSyncver: Long = 0

    var store : Long = 0

    var rateStyle : RateStyleInterface? = null

    var notify : Notify? = null

    var marketSyncver : Long = 0

    var marketType : Int = 0

    var refluxSynckey : Long = 0

    var search : StoreSearchList? = null

    var followingCount : Int = 0

    var applyList : Boolean = false

    /**
     * Leaves out serverTimeStamp, reflux, rateStyle, followingCount and applyList, so logged
     * output will not show those values.
     */
    override fun toString(): String {
        return "MobileSyncResult(discover=$discover, shelf=$shelf, config=$config, giftCount=$giftCount, " +
                "payItem=$payItem, appVersionOutNotice=$appVersionOutNotice, noticeWord=$noticeWord, " +
                "updateUrl=$updateUrl, updateUrlType=$updateUrlType, noticeIntervar=$noticeIntervar, " +
                "reviewTimelineUpdated=$reviewTimelineUpdated, storyfeed=$storyfeed" +
                ",storyfeedUpdated=$storyfeedUpdated,reviewRecommend=$reviewRecommend" +
                ", reviewRecommendUpdated=$reviewRecommendUpdated, followingReviewUpdated=$followingReviewUpdated" +
                ", strangerReviewUpdated=$strangerReviewUpdated, promote=$promote" +
                ", followerCount=$followerCount, readingExchange=$readingExchange, chat=$chat" +
                ", wechatFriend=$wechatFriend, fmSyncver=$fmSyncver, store=$store, notify=$notify" +
                ", marketSyncver=$marketSyncver, marketType=$marketType, refluxSynckey=$refluxSynckey" +
                ", search=$search)"
    }

}
