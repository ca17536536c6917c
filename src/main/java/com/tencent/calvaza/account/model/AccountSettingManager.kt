/*
 * Keeps per-account and global settings as string key/value rows in a cached Setting table, and
 * turns them into typed values. Typed getters read through getStringValue and fall back to a
 * default when a row is missing or its text doesn't parse. Setters write through setAccount
 * (current account) or setGlobal (account -1), and both end in setValue. Many boolean "has new"
 * flags are bits of one integer stored under "Red_Dot". Some properties read and write
 * AccountSets.storage() directly instead of rows. The shared instance is a proxy that routes
 * inherited calls to that storage.
 */
package com.tencent.calvaza.account.model

import android.util.Log
import com.alibaba.fastjson.JSON
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.account.domain.AudioGlobalButtonData
import com.tencent.calvaza.account.domain.UserSignatureInfo
import com.tencent.calvaza.accountservice.domain.AccountSetting
import com.tencent.calvaza.app.RefluxBook
import com.tencent.calvaza.app.StoreSearchList
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.home.storyFeed.model.MCardInfo
import com.tencent.calvaza.model.domain.Setting
import com.tencent.calvaza.modelComponent.storage.WRBookSQLiteHelper
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.plugin.underline.UnderlineStyle
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.scheduler.WRSchedulers
import moai.proxy.ClassProxyBuilder
import moai.proxy.Reflections
import rx.Observable
import java.lang.reflect.InvocationHandler
import java.util.ArrayList

/**
 * Reading a value right after a setter works because setValue writes it with Setting.replace, and
 * getStringValue reads the same rows through the replicator's Setting cache.
 */
class AccountSettingManager : AccountSets() {
    /**
     * Keeps the history most recent first without duplicates. Example: with [a, b, c] stored,
     * adding "c" gives [c, a, b]. Adding a new word to a 15-entry list gives 16 entries, and the
     * oldest one is dropped. An empty keyword is ignored and leaves the history as it is.
     */
    fun addSearchKeyword(keyword: String) {
        if (keyword.isEmpty()) {
            return
        }
        val searchKeyWords = getSearchKeyWords()
        searchKeyWords.remove(keyword)
        searchKeyWords.add(0, keyword)
        // Only one entry is trimmed per call, so a stored list that already holds 15 entries ends
        // this call at 15.
        if (searchKeyWords.size > 15) {
            searchKeyWords.removeAt(searchKeyWords.size - 1)
        }
        // The list is stored as a JSON array string, and getSearchKeyWords parses it back with
        // JSON.parseArray.
        val s = JSON.toJSONString(searchKeyWords)
        setAccount("book_store_search_keyword_history", s)
    }

    public override var addToShelfSecret: Boolean
        get() {
            return AccountSets.storage().addToShelfSecret
        }
        set(addToShelfSecret) {
            AccountSets.storage().addToShelfSecret = addToShelfSecret
        }

    /**
     * The logged event is the opposite of the flag: setting false logs UNLOCKSCREEN_OPEN and
     * setting true logs UNLOCKSCREEN_CLOSE. The value is stored only after the event is logged.
     */
    public override var autolockWhenReading: Boolean
        get() {
            return AccountSets.storage().autolockWhenReading
        }
        set(autolockWhenReading) {
            OsslogCollect.logSystemSetting(if (!autolockWhenReading)
                OsslogDefine.Setting.UNLOCKSCREEN_OPEN
            else
                OsslogDefine.Setting.UNLOCKSCREEN_CLOSE)
            AccountSets.storage().autolockWhenReading = autolockWhenReading
        }

    public override var disableShowToStranger: Boolean
        get() {
            return AccountSets.storage().disableShowToStranger
        }
        set(disableShowToStranger) {
            AccountSets.storage().disableShowToStranger = disableShowToStranger
        }

    public override var disableStrangerChat: Boolean
        get() {
            return AccountSets.storage().disableStrangerChat
        }
        set(disableStrangerChat) {
            AccountSets.storage().disableStrangerChat = disableStrangerChat
        }

    public override var disableWeChatNotify: Boolean
        get() {
            return AccountSets.storage().disableWeChatNotify
        }
        set(disableWeChatNotify) {
            AccountSets.storage().disableWeChatNotify = disableWeChatNotify
        }

    public override var notifyPushAccept: Boolean
        get() {
            return AccountSets.storage().notifyPushAccept
        }
        set(notifyPushAccept) {
            OsslogCollect.logSystemSetting(if (notifyPushAccept)
                OsslogDefine.Setting.RECEIVE_PUSH_OPEN
            else
                OsslogDefine.Setting.RECEIVE_PUSH_CLOSE)
            AccountSets.storage().notifyPushAccept = notifyPushAccept
        }

    public override var useVolumeButtonToFlipPage: Boolean
        get() {
            return AccountSets.storage().useVolumeButtonToFlipPage
        }
        set(useVolumeButtonToFlipPage) {
            OsslogCollect.logSystemSetting(if (useVolumeButtonToFlipPage)
                OsslogDefine.Setting.VOLUME_PAGE_TURN_OPEN
            else
                OsslogDefine.Setting.VOLUME_PAGE_TURN_CLOSE)
            AccountSets.storage().useVolumeButtonToFlipPage = useVolumeButtonToFlipPage
        }

    /**
     * Kept as a per-account row rather than in AccountSets storage. It reads -1 when no row exists
     * or the stored text is not an integer.
     */
    public override var rankSecret: Int
        get() {
            return getIntValue("rank_secret", value = -1)
        }
        set(rankSecret) {
            setAccount("rank_secret", rankSecret.toString())
        }

    /**
     * A stored count of zero or less means unset, and 5 is returned. Example: a stored 0 gives 5,
     * and a stored 7 gives 7.
     */
    fun getFilterPageTurningCount(): Int {
        val pageTurningCount = AccountSets.storage().pageTurningCount
        return if (pageTurningCount > 0) pageTurningCount else 5
    }

    /**
     * Same rule as the page-turning count, with 3 as the fallback for a stored value of zero or
     * less.
     */
    fun getFilterPageTurningTime(): Int {
        val pageTurningTime = AccountSets.storage().pageTurningTime
        return if (pageTurningTime > 0) pageTurningTime else 3
    }

    /**
     * The getter replaces a stored value of zero or less with 20. The setter passes the value
     * through unchanged, so writing 0 still reads back as 20.
     */
    public override var distenceFromLastProgress: Int
        get() {
            var lastDistence = AccountSets.storage().distenceFromLastProgress
            if (lastDistence <= 0) {
                lastDistence = 20
            }
            return lastDistence
        }
        set(distenceFromLastProgress) {
            super.distenceFromLastProgress = distenceFromLastProgress
        }




    /**
     * Reads the PERSONAL_TAB bit of the shared red-dot integer. setReadTimeExchangeUnreadCount can
     * raise this bit.
     */
    fun canShowPersonalTabRedDot(): Boolean {
        return getRedDot(RedDot.PERSONAL_TAB)
    }

    /**
     * An empty string stands for no data. getOfflineUserSignatureInfo returns null for it, and
     * setOfflineUserSignatureInfo ignores null, so only this method clears the row.
     */
    fun clearOfflineUserSignatureInfo() {
        setAccount("user_offline_signature_info", "")
    }

    /**
     * After this call getSearchKeyWords returns a new empty list, because an empty stored string
     * is treated like a missing row.
     */
    fun clearSearchKeyword() {
        setAccount("book_store_search_keyword_history", "")
    }

    fun clearSearchSuggestTags() {
        setAccount("book_store_search_suggestTag", "")
    }

    /**
     * Rows read and written through the pair getAccountSetsValue/setAccountSetsValue share the
     * "AccountSets_" prefix, so a bare key can't collide with the other row keys in this class.
     */
    final fun getAccountSetsValue(key: String): String? {
        return getStringValue("AccountSets_$key")
    }

    /**
     * Read-only access to unread counts. Each count has its own row, and a missing row reads as 0.
     */
    fun getApplyUnReadCount(): Int {
        return getIntValue("apply_unread", value = 0)
    }

    /**
     * Returns null when the row is missing or empty. Otherwise the JSON written by
     * setAudioGlobalButtonData is parsed back into an object.
     */
    fun getAudioGlobalButtonData(): AudioGlobalButtonData? {
        val json = getStringValue("audio_global_button")
        return if (!json.isNullOrEmpty()) {
            JSON.parseObject(json, AudioGlobalButtonData::class.java)
        } else {
            null
        }
    }

    /**
     * Stored as Float.toString text. A missing or unparsable row gives the normal speed of 1.0.
     */
    fun getAudioPlaySpeed(): Float {
        return getFloatValue("audio_play_speed", value = 1.0f)
    }

    fun getBookShelfSyncIndex(): Int {
        return getIntValue("book_shelf_sync_index")
    }

    fun getBrowsingActicity(): Int {
        return getIntValue("Browsing_activity", value = 0)
    }

    /** Property forms of the get/set pairs below, for Kotlin callers. */
    @get:JvmName("configSyncKeyValue") @set:JvmName("configSyncKeyValue")
    var configSyncKey: Long get() = getConfigSyncKey(); set(value) = setConfigSyncKey(value)

    @get:JvmName("featureSyncKeyValue") @set:JvmName("featureSyncKeyValue")
    var featureSyncKey: Long get() = getFeatureSyncKey(); set(value) = setFeatureSyncKey(value)

    @get:JvmName("readingTeamValue") @set:JvmName("readingTeamValue")
    var readingTeam: Boolean get() = getReadingTeam(); set(value) = setReadingTeam(value)

    @get:JvmName("accountHasBonusValue") @set:JvmName("accountHasBonusValue")
    var accountHasBonus: Boolean get() = isAccountHasBonus(); set(value) = setAccountHasBonus(value)

    /**
     * Reads the synckey field of AccountSets storage. The feature sync key lives in the row named
     * "Config_synckey", so the two names cross over.
     */
    fun getConfigSyncKey(): Long {
        return AccountSets.storage().synckey
    }

    fun getDepositWxDiscount(): Int {
        return getIntValue("Deposit_Wx_Discount", value = 0)
    }

    fun getDiscoverActivityGuide(): Int {
        return getIntValue("discover_activity_card_guide")
    }

    fun getDiscoverHasDelete(): Boolean {
        return getBooleanValue("Discover_has_delete")
    }

    fun getDiscoverHasNew(): Boolean {
        return getBooleanValue("Discover_has_new")
    }

    fun getDiscoverIsUpdated(): Boolean {
        return getBooleanValue("Discover_updated")
    }

    /**
     * Returns 0 when no expiration date has been stored.
     */
    fun getExpirationDate(): Long {
        return getLongValue("expiration_date")
    }

    // Property forms the Kotlin callers use; the get/set functions keep their JVM names for Java.
    @get:JvmName("expirationDateValue") @set:JvmName("expirationDateValue")
    var expirationDate: Long get() = getExpirationDate(); set(value) = setExpirationDate(value)
    @get:JvmName("depositWxDiscountValue") @set:JvmName("depositWxDiscountValue")
    var depositWxDiscount: Int get() = getDepositWxDiscount(); set(value) = setDepositWxDiscount(value)

    /**
     * The row key is "Config_synckey", not a feature-named key. Changing it would lose values
     * already stored under this key.
     */
    fun getFeatureSyncKey(): Long {
        return getLongValue("Config_synckey")
    }

    /**
     * Stored with Boolean.toString. With no row, fiction starts muted (true).
     */
    fun getFictionMute(): Boolean {
        return getBooleanValue("fiction_mute", value = true)
    }

    @get:JvmName("fixDataSynckeyValue") @set:JvmName("fixDataSynckeyValue")
    var fixDataSynckey: Long get() = getFixDataSynckey(); set(value) = setFixDataSynckey(value)

    fun getFixDataSynckey(): Long {
        return getLongValue("fix_data_synckey")
    }

    /**
     * With no stored row, this returns the current time on each call, so the result changes
     * between calls until setFmColumnUpdateTime writes a value.
     */
    fun getFmColumnUpdateTime(): Long {
        return getLongValue("fm_column_update_time", value = System.currentTimeMillis())
    }

    fun getFmRedDotSyncver(): Long {
        return getLongValue("fm_red_dot_syncver")
    }

    fun getFollowerUnReadCount(): Int {
        return getIntValue("follower_unread", value = 0)
    }

    fun getFollowingUnReadCount(): Int {
        return getIntValue("following_unread", value = 0)
    }

    fun getFriendRankLikeVids(): String? {
        return getStringValue("Friends_rank_like_vids")
    }

    fun getFriendRankPokeVids(): String? {
        return getStringValue("Friends_rank_poke_vids")
    }

    fun getGoToMarketType(): Int {
        return getIntValue("store_goto_market_type")
    }

    fun getHasShaken(): Boolean {
        return getBooleanValue("has_shaken")
    }

    fun getHomeTabToStoryFeed(): Boolean {
        return getBooleanValue("HOME_TAB_FOR_STORY", value = true)
    }

    fun getInfiniteFieldGuideAniShowTime(): Long {
        return getLongValue("infinite_field_guide_ani_show_time")
    }

    fun getInventoryHasNew(): Boolean {
        return getRedDot(RedDot.BOOK_INVENTORY)
    }

    /**
     * Unlike most string getters here, this one never returns null. A missing row becomes an empty
     * string.
     */
    fun getLastFmReadColumnId(): String {
        return getStringValue("last_fm_read_column_id")  ?: ""
    }

    fun getLastLocalTime(): Long {
        return getLongValue("last_local_time")
    }

    @get:JvmName("lastLocalTimeValue") @set:JvmName("lastLocalTimeValue")
    var lastLocalTime: Long get() = getLastLocalTime(); set(value) = setLastLocalTime(value)

    fun getLastMonitorUploadTime(): Long {
        return getLongValue("last_monitor_upload_time")
    }

    fun getLastReadBook(): String? {
        return getStringValue("Last_Read_Book")
    }

    fun getLastWakeTime(): Long {
        return getLongValue("Last_Wake_Time")
    }

    /**
     * Backed by AccountSets storage, not a row. setLimitFreePushRemind writes the same field.
     */
    fun getLimitFreeBookPushRemind(): Boolean {
        return AccountSets.storage().limitFreeBookPush
    }

    fun getLimitFreeBookRemindCount(): Int {
        return getIntValue("limit_free_book_remind_count")
    }

    fun getListeningBookId(): String? {
        return getStringValue("listening_book_id")
    }

    /**
     * Returns null for a missing or empty row. Otherwise the JSON written by setMcardInfo is
     * parsed back into an object.
     */
    fun getMcardInfo(): MCardInfo? {
        val mCardInfo = getStringValue("mcard_info")
        return if (!mCardInfo.isNullOrEmpty()) {
            JSON.parseObject(mCardInfo, MCardInfo::class.java)
        } else {
            null
        }
    }

    fun getMcardSyncKey(): Long {
        return getLongValue("mcard_sync_key")
    }

    fun getMemberCardPromotion(): String? {
        return getStringValue("membercard_promotion")
    }

    /** The same stored promotion JSON, for callers that read and write it as a property. */
    var memberCardPromotion: String?
        @JvmName("memberCardPromotionValue") get() = getMemberCardPromotion()
        @JvmName("memberCardPromotionUpdate") set(value) {
            setMemberCardPromotion(value ?: "")
        }

    fun getMembershipInvalidTipsShowTime(): Int {
        return getIntValue("membership_invalid_tips_show_time")
    }

    fun getMyRankMessage(): String? {
        return getStringValue("read_time_exchange_params")
    }

    fun getNeedShowWeChatFollowAnnouncement(): Boolean {
        return getBooleanValue("wechat_follow_announcement")
    }

    fun getNoBookNotes(): Int {
        return getIntValue("no_book_notes")
    }

    fun getNotesModes(): Int {
        return getIntValue("notes_mode")
    }

    fun getNotificationUnReadCount(): Int {
        return getIntValue("notification_unread", value = 0)
    }

    fun getOfflineUserSignatureInfo(): UserSignatureInfo? {
        val signatureInfo = getStringValue("user_offline_signature_info")
        return if (signatureInfo.isNullOrEmpty()) {
            null
        } else {
            JSON.parseObject(signatureInfo, UserSignatureInfo::class.java)
        }
    }

    /** The "new" mark of the membership entry on the personal page, as a property. */
    var personalMemberShipHasNew: Boolean
        @JvmName("personalMemberShipHasNewValue") get() = getPersonalMemberShipHasNew()
        @JvmName("personalMemberShipHasNewAssign") set(value) = setPersonalMemberShipHasNew(value)

    /**
     * MEMBERSHIP defaults to off in RedDot, so this reads false until
     * setPersonalMemberShipHasNew(true) runs.
     */
    fun getPersonalMemberShipHasNew(): Boolean {
        return getRedDot(RedDot.MEMBERSHIP)
    }

    @get:JvmName("personalTurnPageTypeHasNewValue") @set:JvmName("personalTurnPageTypeHasNewValue")
    var personalTurnPageTypeHasNew: Boolean
        get() = getPersonalTurnPageTypeHasNew()
        set(value) = setPersonalTurnPageTypeHasNew(value)

    fun getPersonalTurnPageTypeHasNew(): Boolean {
        return getRedDot(RedDot.TURN_PAGE_TYPE)
    }

    fun getRankSecretHint(): String? {
        return getStringValue("rank_secret_hint")
    }

    /**
     * Read from the global rows (account -1), because setReadAloudBanner writes through setGlobal.
     * Reading from the current account would miss the stored banner.
     */
    fun getReadAloudBanner(): String? {
        return getStringValue("read_aloud_banner", ACCOUNT_NONE)
    }

    fun getReadTimeExchangeUnreadCount(): Int {
        return getIntValue("read_time_exchange_unread_count", value = 0)
    }

    fun getReadingBookId(): String? {
        return getStringValue("Reading_book_id")
    }

    fun getReadingBookType(): Int {
        return getIntValue("Reading_book_type")
    }

    fun getReadingMpBookReviewId(): String? {
        // A missing row becomes an empty string here, although the declared return type is
        // nullable.
        return getStringValue("Reading_mpbook_review_id") ?: ""
    }

    fun getReadingMpReviewId(): String? {
        return getStringValue("Reading_mp_review_id")
    }

    fun getReadingStoryChapterUid(): Int {
        // -1 is the value when no chapter has been stored or the stored text is not an integer.
        return getIntValue("Reading_story_chapterUid", value = -1)
    }

    fun getReadingStoryHints(): String? {
        return getStringValue("Reading_story_hints")
    }

    fun getReadingStoryReviewId(): String? {
        return getStringValue("Reading_story_reviewId")
    }

    fun getReadingStoryReviewType(): Int {
        return getIntValue("Reading_story_reviewType", value = 0)
    }

    fun getReadingStoryTargetReviewId(): String? {
        return getStringValue("Reading_story_target_reviewId")
    }

    fun getReadingStoryVideoCutoutMode(): Int {
        return getIntValue("Reading_story_cut_type")
    }

    fun getReadingStoryVideoType(): Int {
        return getIntValue("Reading_story_video_type")
    }

    /**
     * READING_TEAM defaults to on in RedDot, so this reads true for an account with no "Red_Dot"
     * row.
     */
    fun getReadingTeam(): Boolean {
        return getRedDot(RedDot.READING_TEAM)
    }

    /**
     * Tests one bit of the packed red-dot integer. Example: with no stored row the attribute is
     * the default 32772 (IDENTIFY bit 4 plus READING_TEAM bit 32768). STORE's bit is 512, and
     * 32772 and 512 is 0, so the result is false.
     */
    fun getRedDot(bit: RedDot): Boolean {
        val redDotAttr = getRedDotAttr()
        return (bit.bit() and redDotAttr) != 0
    }

    fun getRedPointShowTimesForStoryFeed(): Int {
        return getIntValue("RP_SHOW_TIMES_FOR_STORY_FEED")
    }

    fun getRefluxBook(): RefluxBook? {
        val refluxBook = getStringValue("reflux_book")
        return if (refluxBook.isNullOrEmpty()) {
            null
        } else {
            JSON.parseObject(refluxBook, RefluxBook::class.java)
        }
    }

    fun getRefluxSynckey(): Long {
        return getLongValue("reflux_synckey")
    }

    fun getReviewRecommend(): Long {
        return getLongValue("review_recommend")
    }

    /**
     * Always returns a mutable list, which addSearchKeyword changes in place before writing it
     * back. A missing or empty row, or a parse that returns null, gives a new empty list.
     */
    fun getSearchKeyWords(): MutableList<String> {
        val histories = getStringValue("book_store_search_keyword_history")
        return if (histories.isNullOrEmpty()) {
            ArrayList()
        } else {
            JSON.parseArray(histories, String::class.java) ?: ArrayList()
        }
    }

    fun getSharePictureBackgroundColorIndex(): Int {
        return getIntValue("share_picture_color")
    }

    fun getSharePictureStyleIndex(): Int {
        return getIntValue("share_picture_style")
    }

    fun getSharePictureWithQrCode(): Boolean {
        return getBooleanValue("share_picture_with_qrcode", value = true)
    }

    fun getShelfMemberShipReceiveIgnoreDate(): Long {
        return getLongValue("shelf_membership_receive_ignore_date")
    }

    fun getShelfUpdatedBook(): String? {
        return getStringValue("Shelf_updated_book")
    }

    fun getShelfUpdatedType(): Int {
        return getIntValue("Shelf_updated_type")
    }

    fun getStoreMarketSyncver(): Long {
        return getLongValue("store_market_syncver")
    }

    fun getStoreRedDot(): Boolean {
        return getRedDot(RedDot.STORE)
    }

    /**
     * Read from the global rows (account -1), matching setStoreSearchBooksHasMore, which writes
     * through setGlobal. Only the exact text "1" counts as true.
     */
    fun getStoreSearchBooksHasMore(): Boolean {
        val value = getStringValue("Store_Search_Books_Hasmore", -1)
        return !value.isNullOrEmpty() && value == "1"
    }

    fun getStoreSearchData(): StoreSearchList? {
        val info = getStringValue("store_search_list")
        return if (!info.isNullOrEmpty()) {
            JSON.parseObject(info, StoreSearchList::class.java)
        } else {
            null
        }
    }

    /**
     * 2 is used when no font level has been stored.
     */
    fun getStoryFontLevel(): Int {
        return getIntValue("story_font_level", value = 2)
    }

    fun getStoryfeed(): Long {
        return getLongValue("story_feed")
    }

    fun getSysPushOpenGuide(): Long {
        return getLongValue("sys_push_open_guide")
    }

    fun getThroughPageToastShowTime(): Int {
        return getIntValue("through_page_toast_show_time")
    }

    fun getTimeLineHomeTabLineHasNew(): Boolean {
        return getRedDot(RedDot.TIME_LINE_TAB)
    }

    fun getTotalBuyBookHistoryCount(): Int {
        return getIntValue("buy_book_history_total_count")
    }

    fun getTotalConsumeRecordCount(): Int {
        return getIntValue("consume_record_total_count")
    }

    /**
     * With no stored row, the style id comes from UnderlineStyle.defaultStyle().
     */
    fun getUnderlineDefaultStyle(): Int {
        return getIntValue("reader_underline_default_style", value = UnderlineStyle.defaultStyle().styleId)
    }

    fun getWeChatUnReadCount(): Int {
        return getIntValue("follow_unread", value = 0)
    }

    fun getWechatFirstLogin(): Boolean {
        return getRedDot(RedDot.FIRST_LOGIN_WECHAT)
    }

    fun getWechatUserHasNew(): Boolean {
        return getRedDot(RedDot.HAS_NEW_WECHAT_USER)
    }

    fun hasGiftBookHistoryUnread(): Boolean {
        return getRedDot(RedDot.GIFT_HISTORY)
    }

    /**
     * A read-modify-write step: a missing row counts as 0, so the first call stores 1. Two calls
     * running at the same time can both read the same old value.
     */
    fun increaseMembershipInvalidTipsShowTime() {
        setAccount("membership_invalid_tips_show_time", (getMembershipInvalidTipsShowTime() + 1).toString())
    }

    /**
     * Flags written as "1"/"0" are checked by comparing the text, because getBooleanValue would
     * read "1" as false.
     */
    fun isAccountHasBonus(): Boolean {
        val isHasBonus = getStringValue("setting_bonus")
        return !isHasBonus.isNullOrEmpty() && isHasBonus == "1"
    }

    fun isApplyArticleBookBeta(): Boolean {
        val result = getStringValue("apply_article_book_beta")
        return !result.isNullOrEmpty() && result == "1"
    }

    fun isLayoutPageVertically(): Boolean {
        return false
    }

    /**
     * Sets the inherited pageFlippingAnimation to 3 for vertical and 2 otherwise. It then sends an
     * AccountSets that carries only that field to the server. The local value is set first, so it
     * stays even if the upload fails.
     */
    fun setLayoutPageVertically(layoutPageVertically: Boolean) {
        pageFlippingAnimation = if (layoutPageVertically) 3 else 2
        val sets = AccountSets.create()
        sets.pageFlippingAnimation = pageFlippingAnimation
        // Push the new flipping mode to the server in the background, ignoring failures
        WRKotlinService.of(AccountService::class.java).updateConfigs(sets)
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { Observable.empty() }
                .subscribe()
    }

    fun isLimitFreeBookPushTipsShown(): Boolean {
        val key = getStringValue("limit_free_book_whether_remind")
        return !key.isNullOrEmpty() && key == "1"
    }

    fun isWeChatMpGranted(): Boolean {
        return getBooleanValue("wechat_mp_state")
    }

    fun isWeChatUserListGranted(): Boolean {
        return getBooleanValue("wx_user_list_granted")
    }

    /**
     * True only for the exact text "1" that setNeedUpdateConfig writes. A missing row reads false.
     */
    fun needUpdateConfig(): Boolean {
        val needUpdate = getStringValue("Need_Update_Config")
        return !needUpdate.isNullOrEmpty() && needUpdate == "1"
    }

    /**
     * Writes "1"/"0" to match the text comparison in isAccountHasBonus, then logs the new value at
     * debug level.
     */
    fun setAccountHasBonus(bonus: Boolean) {
        setAccount("setting_bonus", if (bonus) "1" else "0")
        WRLog.log(Log.DEBUG, TAG, "setAccountHasBonus:$bonus")
    }

    final fun setAccountSetsValue(key: String, value: String) {
        setAccount("AccountSets_$key", value)
    }

    fun setApplyUnReadCount(count: Int) {
        setAccount("apply_unread", count.toString())
    }

    /**
     * A null argument is ignored, and the stored data is left as it is. Before saving,
     * isGlobalButtonShow is overwritten with the current AudioPlayService state, so the caller's
     * value for that field is not kept.
     */
    fun setAudioGlobalButtonData(data: AudioGlobalButtonData?) {
        if (data != null) {
            data.isGlobalButtonShow = AudioPlayService.isGlobalButtonShow()
            val info = JSON.toJSONString(data)
            setAccount("audio_global_button", info)
        }
    }

    fun setAudioPlaySpeed(speed: Float) {
        setAccount("audio_play_speed", speed.toString())
    }

    fun setBookShelfSyncIndex(syncIndex: Int) {
        setAccount("book_shelf_sync_index", syncIndex.toString())
    }

    fun setBrowsingActicity(browsingActicity: Int) {
        setAccount("Browsing_activity", browsingActicity.toString())
    }

    fun setConfigSyncKey(synckey: Long) {
        AccountSets.storage().synckey = synckey
    }

    fun setDepositWxDiscount(discount: Int) {
        setAccount("Deposit_Wx_Discount", discount.toString())
    }

    fun setDiscoverActivityGuide(discoverActivityGuide: Int) {
        setAccount("discover_activity_card_guide", discoverActivityGuide.toString())
    }

    fun setDiscoverHasDelete(discoverHasDelete: Boolean) {
        setAccount("Discover_has_delete", discoverHasDelete.toString())
    }

    fun setDiscoverHasNew(discoverHasNew: Boolean) {
        setAccount("Discover_has_new", discoverHasNew.toString())
    }

    fun setDiscoverIsUpdated(dicoverIsUpdated: Boolean) {
        setAccount("Discover_updated", dicoverIsUpdated.toString())
    }

    /**
     * Synchronized on this object. The other setters are not, so this lock does not order them
     * against each other.
     */
    @Synchronized
    fun setExpirationDate(expirationDate: Long) {
        setAccount("expiration_date", expirationDate.toString())
    }

    fun setFeatureSyncKey(syncKey: Long) {
        setAccount("Config_synckey", syncKey.toString())
    }

    fun setFictionMute(mute: Boolean) {
        setAccount("fiction_mute", mute.toString())
    }

    fun setFixDataSynckey(synckey: Long) {
        setAccount("fix_data_synckey", synckey.toString())
    }

    fun setFmColumnUpdateTime(fmColumnUpdateTime: Long) {
        setAccount("fm_column_update_time", fmColumnUpdateTime.toString())
    }

    fun setFmRedDotSyncver(fmRedDotSyncver: Long) {
        setAccount("fm_red_dot_syncver", fmRedDotSyncver.toString())
    }

    fun setFollowerUnReadCount(count: Int) {
        setAccount("follower_unread", count.toString())
    }

    fun setFollowingUnReadCount(count: Int) {
        setAccount("following_unread", count.toString())
    }

    fun setFriendRankLikeVids(vids: String?) {
        setAccount("Friends_rank_like_vids", vids ?: "")
    }

    fun setFriendRankPokeVids(vids: String?) {
        setAccount("Friends_rank_poke_vids", vids ?: "")
    }

    /**
     * Writes the noticeFriendNewReview field of AccountSets storage directly and creates no row.
     */
    fun setFriendsNewReviewRemind(remind: Boolean) {
        AccountSets.storage().noticeFriendNewReview = remind
    }

    /** Property form: reads the stored noticeFriendNewReview that setFriendsNewReviewRemind writes. */
    @get:JvmName("friendsNewReviewRemindValue") @set:JvmName("friendsNewReviewRemindValue")
    var friendsNewReviewRemind: Boolean
        get() = AccountSets.storage().noticeFriendNewReview
        set(value) = setFriendsNewReviewRemind(value)

    fun setGoToMarketType(type: Int) {
        setAccount("store_goto_market_type", type.toString())
    }

    fun setHasApplyArticleBookBeta(apply: Boolean) {
        setAccount("apply_article_book_beta", if (apply) "1" else "0")
    }

    /**
     * There is no way here to clear this flag. It can only be set to true.
     */
    fun setHasShaken() {
        setAccount("has_shaken", true.toString())
    }

    fun setHomeTabToStoryFeed(homeTabToStoryFeed: Boolean) {
        setAccount("HOME_TAB_FOR_STORY", homeTabToStoryFeed.toString())
    }

    fun setInfiniteFieldGuideAniShowTime(infiniteFieldGuideAniShowTime: Long) {
        setAccount("infinite_field_guide_ani_show_time", infiniteFieldGuideAniShowTime.toString())
    }

    fun setInventoryHasNew(inventoryHasNew: Boolean) {
        updateRedDot(RedDot.BOOK_INVENTORY, inventoryHasNew)
    }


    fun setLastFmReadColumnId(columnId: String) {
        setAccount("last_fm_read_column_id", columnId)
    }

    fun setLastLocalTime(lastLocalTime: Long) {
        setAccount("last_local_time", lastLocalTime.toString())
    }

    fun setLastMonitorUploadTime(time: Long) {
        setAccount("last_monitor_upload_time", time.toString())
    }

    fun setLastReadBook(lastReadBook: String?) {
        setAccount("Last_Read_Book", lastReadBook ?: "")
    }

    fun setLastWakeTime(lastWakeTime: Long) {
        setAccount("Last_Wake_Time", lastWakeTime.toString())
    }

    fun setLimitFreeBookPushTipsShown(shown: Boolean) {
        setAccount("limit_free_book_whether_remind", if (shown) "1" else "0")
    }

    fun setLimitFreeBookRemindCount(amount: Int) {
        setAccount("limit_free_book_remind_count", amount.toString())
    }

    fun setLimitFreePushRemind(remind: Boolean) {
        AccountSets.storage().limitFreeBookPush = remind
    }

    fun setListeningBookId(listeningBookId: String?) {
        setAccount("listening_book_id", listeningBookId ?: "")
    }

    /**
     * Serialises whatever is passed, including null, and stores the result unchecked. getMcardInfo
     * parses it back only when the row is non-empty.
     */
    fun setMcardInfo(mCardInfo: MCardInfo?) {
        val jsonString = JSON.toJSONString(mCardInfo)
        setAccount("mcard_info", jsonString)
    }

    fun setMcardSyncKey(syncKey: Long) {
        setAccount("mcard_sync_key", syncKey.toString())
    }

    fun setMemberCardPromotion(promotion: String) {
        setAccount("membercard_promotion", promotion)
    }

    fun setMyRankMessage(rankMessage: String?) {
        setAccount("read_time_exchange_params", rankMessage ?: "")
    }

    fun setNeedShowWeChatFollowAnnouncement(needShow: Boolean) {
        setAccount("wechat_follow_announcement", needShow.toString())
    }

    /**
     * The parameter is shadowed by the "1"/"0" text, which is what needMdateConfig compares
     * against.
     */
    fun setNeedUpdateConfig(need: Boolean) {
        val need = if (need) "1" else "0"
        setAccount("Need_Update_Config", need)
    }

    fun setNoBookNotes(amount: Int) {
        setAccount("no_book_notes", amount.toString())
    }

    fun setNotesMode(mode: Int) {
        setAccount("notes_mode", mode.toString())
    }

    fun setNotificationUnReadCount(count: Int) {
        setAccount("notification_unread", count.toString())
    }

    /**
     * Null is ignored and keeps any stored info. Use clearOfflineUserSignatureInfo to remove it.
     */
    fun setOfflineUserSignatureInfo(userSignatureInfo: UserSignatureInfo?) {
        userSignatureInfo?.let {
            setAccount("user_offline_signature_info", JSON.toJSONString(it))
        }
    }

    fun setPersonalMemberShipHasNew(membershipHasNew: Boolean) {
        updateRedDot(RedDot.MEMBERSHIP, membershipHasNew)
    }

    fun setPersonalTurnPageTypeHasNew(turnPageTypeHasNew: Boolean) {
        updateRedDot(RedDot.TURN_PAGE_TYPE, turnPageTypeHasNew)
    }

    fun setRankSecretHint(hint: String?) {
        setAccount("rank_secret_hint", hint ?: "")
    }

    /**
     * Stored under account -1, so the banner is shared by every account on the device and
     * getReadAloudBanner reads it from there.
     */
    fun setReadAloudBanner(banner: String?) {
        setGlobal("read_aloud_banner", banner ?: "")
    }

    /**
     * A positive count also raises the PERSONAL_TAB red dot. A count of 0 does not clear that dot,
     * so it stays until updateRedDot removes it.
     */
    fun setReadTimeExchangeUnreadCount(amount: Int) {
        setAccount("read_time_exchange_unread_count", amount.toString())
        if (amount > 0) {
            updateRedDot(RedDot.PERSONAL_TAB, true)
        }
    }

    fun setReadingBookId(bookId: String?) {
        setAccount("Reading_book_id", bookId ?: "")
    }

    fun setReadingBookType(remindNew: Int) {
        setAccount("Reading_book_type", remindNew.toString())
    }

    fun setReadingMpBookReviewId(mpBookReviewId: String?) {
        setAccount("Reading_mpbook_review_id", mpBookReviewId ?: "")
    }

    fun setReadingMpReviewId(mpReviewId: String?) {
        setAccount("Reading_mp_review_id", mpReviewId ?: "")
    }

    fun setReadingStoryChapterUid(chapterUid: Int) {
        setAccount("Reading_story_chapterUid", chapterUid.toString())
    }

    fun setReadingStoryHints(hints: String?) {
        setAccount("Reading_story_hints", hints ?: "")
    }

    fun setReadingStoryReviewId(storyReviewId: String?) {
        setAccount("Reading_story_reviewId", storyReviewId ?: "")
    }

    fun setReadingStoryReviewType(reviewType: Int) {
        setAccount("Reading_story_reviewType", reviewType.toString())
    }

    fun setReadingStoryTargetReviewId(targetReviewId: String?) {
        setAccount("Reading_story_target_reviewId", targetReviewId ?: "")
    }

    fun setReadingStoryVideoCutoutMode(mode: Int) {
        setAccount("Reading_story_cut_type", mode.toString())
    }

    fun setReadingStoryVideoType(videoType: Int) {
        setAccount("Reading_story_video_type", videoType.toString())
    }

    fun setReadingTeam(readingTeam: Boolean) {
        updateRedDot(RedDot.READING_TEAM, readingTeam)
    }

    fun setRedPointShowTimesForStoryFeed(showTimes: Int) {
        setAccount("RP_SHOW_TIMES_FOR_STORY_FEED", showTimes.toString())
    }

    fun setRefluxBook(refluxBook: RefluxBook?) {
        val jsonString = JSON.toJSONString(refluxBook)
        setAccount("reflux_book", jsonString)
    }

    fun setRefluxSynckey(synckey: Long) {
        setAccount("reflux_synckey", synckey.toString())
    }

    /**
     * Two overloads write the same row. The nullable one stores Long?.toString(), so a null
     * argument is stored as text that getLongValue can't parse and reads back as 0.
     */
    fun setReviewRecommend(reviewRecommend: Long) {
        setAccount("review_recommend", reviewRecommend.toString())
    }

    fun setReviewRecommend(reviewRecommendID: Long?) {
        setAccount("review_recommend", reviewRecommendID.toString())
    }

    fun setSharePictureBackgroundColorIndex(colorIndex: Int) {
        setAccount("share_picture_color", colorIndex.toString())
    }

    fun setSharePictureStyleIndex(styleIndex: Int) {
        setAccount("share_picture_style", styleIndex.toString())
    }

    fun setSharePictureWithQrCode(withQrCode: Boolean) {
        setAccount("share_picture_with_qrcode", withQrCode.toString())
    }

    fun setShelfMemberShipReceiveIgnoreDate(shelfMemberShipReceiveIgnoreDate: Long) {
        setAccount("shelf_membership_receive_ignore_date", shelfMemberShipReceiveIgnoreDate.toString())
    }

    fun setShelfUpdatedBook(shelfUpdatedBook: String?) {
        setAccount("Shelf_updated_book", shelfUpdatedBook ?: "")
    }

    fun setShelfUpdatedType(type: Int) {
        setAccount("Shelf_updated_type", type.toString())
    }

    fun setStoreMarketSyncver(storeMarketSyncver: Long) {
        setAccount("store_market_syncver", storeMarketSyncver.toString())
    }

    fun setStoreRedDot(storeHasNew: Boolean) {
        updateRedDot(RedDot.STORE, storeHasNew)
    }

    /**
     * Global row, written as "1"/"0" for getStoreSearchBooksHasMore.
     */
    fun setStoreSearchBooksHasMore(hasMore: Boolean) {
        setGlobal("Store_Search_Books_Hasmore", if (hasMore) "1" else "0")
    }

    fun setStoreSearchData(searchList: StoreSearchList?) {
        val jsonString = JSON.toJSONString(searchList)
        setAccount("store_search_list", jsonString)
    }

    /**
     * Raises the store red dot only when the time moves forward. Example: stored 100 and new 150
     * sets the dot, while new 90 does not. The value is still saved, so stored 100 becomes 90.
     * With no row the old value is -1, so any time of 0 or more sets the dot.
     */
    fun setStoreUpdateTime(updateTime: Long) {
        if (getLongValue("store_update_time", -1) < updateTime) {
            setStoreRedDot(true)
        }
        setAccount("store_update_time", updateTime.toString())
    }

    fun setStoryFontLevel(level: Int) {
        setAccount("story_font_level", level.toString())
    }

    fun setStoryfeed(storyfeed: Long) {
        setAccount("story_feed", storyfeed.toString())
    }

    fun setSysPushOpenGuide(sysPushOpenGuide: Long) {
        setAccount("sys_push_open_guide", sysPushOpenGuide.toString())
    }

    fun setThroughPageToastShowTime(throughPageToastShowTime: Int) {
        setAccount("through_page_toast_show_time", throughPageToastShowTime.toString())
    }

    fun setTimeLineHomeTabHasNew(timeLineHomeTabHasNew: Boolean) {
        updateRedDot(RedDot.TIME_LINE_TAB, timeLineHomeTabHasNew)
    }

    fun setTotalBuyBookHistoryCount(totalCount: Int) {
        setAccount("buy_book_history_total_count", totalCount.toString())
    }

    fun setTotalConsumeRecordCount(totalCount: Int) {
        setAccount("consume_record_total_count", totalCount.toString())
    }

    fun setUnderlineDefaultStyle(style: Int) {
        setAccount("reader_underline_default_style", style.toString())
    }

    fun setWeChatMpGranted(granted: Boolean) {
        setAccount("wechat_mp_state", granted.toString())
    }

    fun setWeChatUnReadCount(count: Int) {
        setAccount("follow_unread", count.toString())
    }

    fun setWeChatUserListGranted(granted: Boolean) {
        setAccount("wx_user_list_granted", granted.toString())
    }

    fun setWechatFirstLogin(firstLogin: Boolean) {
        updateRedDot(RedDot.FIRST_LOGIN_WECHAT, firstLogin)
    }

    fun setWechatUserHasNew(wechatUserHasNew: Boolean) {
        updateRedDot(RedDot.HAS_NEW_WECHAT_USER, wechatUserHasNew)
    }

    /**
     * Sets or clears one bit of the packed integer and writes the whole integer back. Example:
     * from the default 32772, adding STORE (512) stores 33284, and removing IDENTIFY (4) from that
     * stores 33280. Two updates running at once can lose one of the changes.
     */
    fun updateRedDot(bit: RedDot, add: Boolean) {
        val redDotAttr = getRedDotAttr()
        val target = if (add) {
            redDotAttr or bit.bit()
        } else {
            redDotAttr and bit.bit().inv()
        }
        setAccount("Red_Dot", target.toString())
    }

    /**
     * Unlike updateRedDot, this writes only when the bit really changes and reports that change. A
     * missing row reads as -1, so every bit already counts as set. Adding then returns false
     * without writing, and clearing Shelf (bit 2) stores -1 and ~2, which is -3.
     */
    fun updateTabRedDotForLog(redDot: RedDotForLog, add: Boolean): Boolean {
        val redDotAttr = getIntValue("Red_Dot_For_Log", -1)
        val isExist = (redDot.bit() and redDotAttr) != 0
        if (isExist == add) return false
        val target = if (add) {
            redDotAttr or redDot.bit()
        } else {
            redDotAttr and redDot.bit().inv()
        }
        setAccount("Red_Dot_For_Log", target.toString())
        return true
    }

    /**
     * String.toBoolean never throws. It gives true only for "true" in any letter case, so "1", "0"
     * and empty text read as false. A missing row keeps the default.
     */
    private fun getBooleanValue(key: String,
                                accountId: Int = AccountManager.getInstance().getCurrentLoginAccountId(),
                                value: Boolean = false): Boolean {
        var value = value
        try {
            val string = getStringValue(key, accountId)
            if (string != null) {
                value = string.toBoolean()
            }
        } catch (ignore: NumberFormatException) {
        }

        return value
    }

    /**
     * A missing row keeps the default. Text that doesn't parse as a float throws
     * NumberFormatException, which is caught, so the default is returned.
     */
    private fun getFloatValue(key: String,
                              accountId: Int = AccountManager.getInstance().getCurrentLoginAccountId(),
                              value: Float): Float {
        var value = value
        try {
            val string = getStringValue(key, accountId)
            if (string != null) {
                value = string.toFloat()
            }
        } catch (ignore: NumberFormatException) {
        }

        return value
    }

    /**
     * Same fallback pattern as getFloatValue. Example: "12" gives 12, while "1.5" or a missing row
     * gives the default value.
     */
    private fun getIntValue(key: String,
                            accountId: Int = AccountManager.getInstance().getCurrentLoginAccountId(),
                            value: Int = 0): Int {
        var value = value
        try {
            val string = getStringValue(key, accountId)
            if (string != null) {
                value = string.toInt()
            }
        } catch (ignore: NumberFormatException) {
        }

        return value
    }

    /**
     * Same fallback pattern for longs. Text beyond the Long range also throws
     * NumberFormatException and gives the default.
     */
    private fun getLongValue(key: String,
                             accountId: Int = AccountManager.getInstance().getCurrentLoginAccountId(),
                             value: Long = 0): Long {
        var value = value
        try {
            val string = getStringValue(key, accountId)
            if (string != null) {
                value = string.toLong()
            }
        } catch (ignore: NumberFormatException) {
        }

        return value
    }

    /**
     * A missing row or non-integer text falls back to RedDot.getDefaultAttr(), so the bits marked
     * true in RedDot read as set until a value is stored.
     */
    private fun getRedDotAttr(): Int {
        return getStringValue("Red_Dot")?.toIntOrNull() ?: RedDot.getDefaultAttr()
    }

    /**
     * Looks up the row in the replicator's Setting cache by the integer id from generateKey. When
     * nothing is cached, the shared nullSetting instance is used in its place, so this method does
     * not throw for a missing key.
     */
    private fun getStringValue(key: String,
                               accountId: Int = AccountManager.getInstance().getCurrentLoginAccountId()): String? {
        val setting = WRBookSQLiteHelper.sharedInstance().replicator
                .cache()
                .getCache(Setting::class.java)
                .optional(generateKey(key, accountId))
                .or(nullSetting) as Setting

        return setting.getVal()
    }

    /**
     * Binds the row to whichever account is logged in at the time of the call. A value written
     * before an account switch stays with the old account.
     */
    private fun setAccount(key: String, value: String?): Boolean {
        val accountId = AccountManager.getInstance().getCurrentLoginAccountId()
        return setValue(accountId, key, value)
    }

    private fun setGlobal(key: String, value: String?): Boolean {
        return setValue(ACCOUNT_NONE, key, value)
    }

    /**
     * Skips the database write only when the key is cached with a non-empty value equal to the new
     * one. Empty values, new keys and changed values are always written with replace. The method
     * returns true on every path, so callers can't detect a failed write from the result.
     */
    private fun setValue(accountId: Int, key: String, value: String?): Boolean {
        if (WRBookSQLiteHelper.sharedInstance()
                        .replicator
                        .cache().getCache(Setting::class.java)
                        .contains(generateKey(key, accountId))) {
            val oldValue = getStringValue(key, accountId)
            if (!(oldValue.isNullOrEmpty()) && oldValue == value) {
                return true
            }
        }
        val setting = Setting()
        setting.setAccountid(accountId)
        setting.key = key
        setting.setVal(value)
        setting.replace(WRBookSQLiteHelper.sharedInstance().replicator.writableDatabase)
        // Each real write is logged at WARN level with the account id, key and value, including
        // the values of settings.
        WRLog.log(Log.WARN, "Setting", "set: [%d] %s=>%s", accountId, key, value)
        return true
    }

    /**
     * Each entry owns the bit 1 shl ordinal, so these 16 entries use bits 0 to 15. Reordering
     * entries or inserting one in the middle changes which stored bit each flag reads.
     */
    enum class RedDot private constructor(private val defaultBoolean: Boolean) {
        GIFT_HISTORY(false),
        FOLLOW(false),
        IDENTIFY(true),
        PERSONAL_TAB(false),
        HAS_NEW_WECHAT_USER(false),
        TIME_LINE_TAB(false),
        BOOK_INVENTORY(false),
        DISCOVER_FOR_FM(false),
        FM_BUTTON(false),
        STORE(false),
        MEMBERSHIP(false),
        TURN_PAGE_TYPE(false),
        SHELF_TAB(false),
        FOLLOWING(false),
        FIRST_LOGIN_WECHAT(false),
        READING_TEAM(true);

        /**
         * Computed once per entry. Example: GIFT_HISTORY is 1, STORE is 512 and READING_TEAM is
         * 32768.
         */
        private val bit: Int = (1 shl ordinal)

        fun bit(): Int {
            return bit
        }

        companion object {
            /**
             * ORs together the bits of the entries whose defaultBoolean is true. With IDENTIFY and
             * READING_TEAM marked true, the result is 4 or 32768, which is 32772.
             */
            fun getDefaultAttr(): Int {
                var defaultAttr = 0
                for (red in values()) {
                    if (red.defaultBoolean) {
                        defaultAttr = defaultAttr or red.bit()
                    }
                }
                return defaultAttr
            }
        }
    }

    /**
     * A separate bitmask from RedDot, stored under "Red_Dot_For_Log". Its 7 entries use bits 0 to
     * 6, and the same ordinal rule about reordering applies.
     */
    enum class RedDotForLog {
        Discover,
        Shelf,
        TimeLine,
        TimeLineCount,
        Personal,
        OsslogDefine,
        PersonalCount;

        private val bit: Int = (1 shl ordinal)

        fun bit(): Int {
            return bit
        }
    }

    companion object {

        // Calls to methods declared here run normally; everything inherited is routed to the shared AccountSets storage
        @JvmStatic fun getInstance() = instance
        /**
         * The lazy delegate builds the proxy on first access. getInstance and instance both return
         * that one object, so Java and Kotlin callers share it.
         */
        @get:JvmName("lazyInstance") val instance: AccountSettingManager by lazy {
            Reflections.proxy(AccountSettingManager::class.java, InvocationHandler { obj, method, args ->
                if (method.declaringClass == AccountSettingManager::class.java) {
                    ClassProxyBuilder.callSuper(obj, method, *args)
                } else {
                    method.invoke(AccountSets.storage(), *args)
                }
            })
        }

        /**
         * Account id used for global rows. It is written by setGlobal and read by the getters that
         * pass it explicitly.
         */
        private val ACCOUNT_NONE = -1
        /**
         * The key and account id together give one integer row id, so the same key is stored
         * separately for each account and for the global -1.
         */
        private fun generateKey(@AccountSetting key: String, accountId: Int): Int {
            return Setting.generateId(key, accountId)
        }

        /**
         * A shared placeholder that getStringValue returns when no row is cached. Changing its
         * value would affect every missing-key read.
         */
        private val nullSetting = Setting()
        private val TAG = AccountSettingManager::class.java.simpleName
    }
}
