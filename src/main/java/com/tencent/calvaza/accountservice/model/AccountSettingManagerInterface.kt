/*
 * Extends AccountSetsInterface with the current account's settings. It holds typed mutable
 * properties for reading position, unread counters, sync keys, red-dot flags and sharing choices.
 * Some values are reached through a plain string key/value pair instead of a typed property.
 * Several settings are split into separate set and get calls rather than one property, for example
 * setNeedUpdateConfig and needUpdateConfig, or increaseMembershipInvalidTipsShowTime and the
 * read-only membershipInvalidTipsShowTime. Callers must therefore change those values through the
 * mutating call.
 */
package com.tencent.calvaza.accountservice.model

import com.tencent.calvaza.accountservice.domain.AccountSetsInterface
import com.tencent.calvaza.accountservice.domain.MCardInfoInterface
import com.tencent.calvaza.accountservice.domain.RateStyleInterface
import com.tencent.calvaza.accountservice.domain.RedDot
import com.tencent.calvaza.accountservice.domain.RedDotForLog
import com.tencent.calvaza.accountservice.domain.RefluxBookInterface
import com.tencent.calvaza.accountservice.domain.UserSignatureInfoInterface

/**
 * 获取当前账号的配置
 */
interface AccountSettingManagerInterface: AccountSetsInterface {

    /**
     * 获得当前搜索关键词列表
     */
    fun getSearchKeyWords(): List<String>

    /**
     * Clearing and adding are separate calls; getSearchKeyWords above reads the resulting list.
     */
    fun clearSearchKeyword()
    fun addSearchKeyword(keyword:String)

    fun setHasApplyArticleBookBeta(has: Boolean)

    fun setFriendsNewReviewRemind(remind: Boolean)

    /**
     * The getter returns null for a key that has no value; the setter takes a non-null String
     * only.
     */
    fun getAccountSetsValue(key: String): String?
    fun setAccountSetsValue(key: String, value: String)

    /**
     * Read side of setNeedUpdateConfig below; nothing else declared here changes this flag.
     */
    fun needUpdateConfig(): Boolean

    fun setNeedUpdateConfig(needUpdate: Boolean)

    /**
     * Accepts a nullable time, while the reviewRecommend property further down is a non-null Long.
     */
    fun setReviewRecommend(time: Long?)

    fun setStoreUpdateTime(updateTime: Long)

    var lastReadBook: String?

    var readingBookType: Int

    var readingBookId: String?

    var versioncode: Int

    var noBookNotes: Int

    var needShowWeChatFollowAnnouncement: Boolean


    /**
     * Paired with getTimeLineHomeTabLineHasNew below, which reads the same flag under a different
     * name.
     */
    fun setTimeLineHomeTabHasNew(hasNew: Boolean)

    fun getTimeLineHomeTabLineHasNew(): Boolean

    var isLayoutPageVertically: Boolean

    fun hasGiftBookHistoryUnread(): Boolean

    var isWeChatUserListGranted: Boolean

    var isWeChatMpGranted: Boolean

    fun setLimitFreePushRemind(remind: Boolean)

    /**
     * Unlike updateRedDot, this returns a Boolean to the caller.
     */
    fun updateTabRedDotForLog(redDot: RedDotForLog, show: Boolean): Boolean

    var isAccountHasBonus: Boolean

    var refluxBook: RefluxBookInterface?

    fun setMemberCardPromotion(promotion: String)

    /**
     * The counter can only be raised through this call, since membershipInvalidTipsShowTime is a
     * val.
     */
    fun increaseMembershipInvalidTipsShowTime()

    val membershipInvalidTipsShowTime: Int

    /**
     * Get user customizable status for note layout
     */
    fun getNotesModes(): Int

    /**
     * Held as a Long, like the other time and date values in this interface.
     */
    var shelfMemberShipReceiveIgnoreDate: Long

    /**
     * 设置用户笔记展示默认策略
     */
    fun setNotesMode(mode: Int)

    /**
     * Takes no argument, so through this interface the flag can only be set, never reset.
     */
    fun setHasShaken()

    fun getHasShaken(): Boolean

    var shouldInitStoreFromLocal: Boolean

    var readAloudBanner: String?

    fun canShowPersonalTabRedDot(): Boolean

    fun getLimitFreeBookPushRemind(): Boolean

    fun getMemberCardPromotion(): String?

    fun getFilterPageTurningCount(): Int

    fun getFilterPageTurningTime(): Int

    fun isApplyArticleBookBeta(): Boolean

    var discoverIsUpdated: Boolean

    var isLimitFreeBookPushTipsShown: Boolean

    var readingTeam: Boolean

    var discoverActivityGuide: Int

    var notificationUnReadCount: Int

    var wechatUserHasNew: Boolean

    var weChatUnReadCount: Int

    var applyUnReadCount: Int

    var followerUnReadCount: Int

    var followingUnReadCount: Int

    var lastWakeTime: Long

    var lastLocalTime: Long

    var lastFmReadColumnId: String

    var fmRedDotSyncver: Long

    var discoverHasNew: Boolean

    var discoverHasDelete: Boolean

    var inventoryHasNew: Boolean

    var audioPlaySpeed: Float

    var refluxSynckey: Long

    /**
     * The bookshelf index is an Int, while configSyncKey, featureSyncKey, fixDataSynckey and the
     * other sync keys are Longs.
     */
    var bookShelfSyncIndex: Int

    var configSyncKey: Long

    var featureSyncKey: Long

    var fixDataSynckey: Long
    /**
     * Declared without a matching getter or setter for the tags it clears.
     */
    fun clearSearchSuggestTags()

    var underlineDefaultStyle: Int

    /**
     * Typed by the interface, so any StoreSearchListInterface implementation, including
     * StoreSearchList, can be stored here.
     */
    var storeSearchData: StoreSearchListInterface?

    var readingStoryReviewId: String?

    var readingStoryReviewType: Int

    var readingStoryVideoCutoutMode: Int

    var readingStoryVideoType: Int

    var readingStoryChapterUid: Int

    var personalTurnPageTypeHasNew: Boolean

    var listeningBookId: String?

    var wechatFirstLogin: Boolean

    var expirationDate: Long

    var payingMemberCardExpirationDate: Long

    var mcardSyncKey: Long

    var rateSynckey: Long

    /**
     * Cleared through clearOfflineUserSignatureInfo below, besides direct assignment.
     */
    var offlineUserSignatureInfo: UserSignatureInfoInterface?

    fun clearOfflineUserSignatureInfo()

    var goToMarketType: Int

    var storeMarketSyncver: Long

    var sharePictureBackgroundColorIndex: Int

    var sharePictureStyleIndex: Int

    var sharePictureWithQrCode: Boolean

    var shelfUpdatedBook: String?

    var shelfUpdatedType: Int

    var rateStyle: RateStyleInterface?

    var totalBuyBookHistoryCount: Int

    var mcardInfo: MCardInfoInterface?

    var readingStoryHints: String?

    var myRankMessage: String?

    var readingStoryTargetReviewId: String?

    var sysPushOpenGuide: Long

    var readingMpBookReviewId: String?

    var readingMpReviewId: String?

    var browsingActicity: Int

    var totalConsumeRecordCount: Int

    var readTimeExchangeUnreadCount: Int

    var mpReadMode: Boolean

    var rankSecretHint: String?

    var redPointShowTimesForStoryFeed: Int

    var userPrivacyUpdate: Boolean

    /**
     * 上次上传监控数据的时间
     */
    var lastMonitorUploadTime: Long

    var storyfeed: Long

    var storyFontLevel: Int

    var reviewRecommend: Long

    var storeSearchBooksHasMore: Boolean

    var infiniteFieldGuideAniShowTime: Long

    var homeTabToStoryFeed: Boolean

    var depositWxDiscount: Int

    var personalMemberShipHasNew: Boolean

    var fictionMute: Boolean

    var fmColumnUpdateTime: Long

    var throughPageToastShowTime: Int

    var limitFreeBookRemindCount: Int

    var storeRedDot: Boolean

    var friendRankLikeVids: String?

    var friendRankPokeVids: String?

    fun getRedDot(bit: RedDot): Boolean

    /**
     * Writes the flag for one RedDot bit; getRedDot reads the same bit back.
     */
    fun updateRedDot(bit: RedDot, valid: Boolean)
}
