/*
 * Keeps per-account user settings as string rows in the Setting table, reached through the
 * replicator of WRBookSQLiteHelper and its in-memory Setting cache. Every typed getter goes
 * through getStringValue and parses the text, falling back to a default when the row is absent or
 * cannot be parsed. Every setter turns its value into text and goes through setAccount or
 * setGlobal into setValue, which skips unchanged values and otherwise replaces the row. Many badge
 * flags share one bitmask row, Red_Dot, read and written by getRedDot and updateRedDot, and a
 * group of properties bypass the table and delegate to AccountSets.storage(). The companion builds
 * the single shared instance as a proxy that runs this class's own methods here and sends
 * inherited AccountSets methods to AccountSets.storage().
 */
package com.tencent.calvaza.accountservice.model

import android.util.Log
import com.alibaba.fastjson.JSON
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.accountservice.domain.AccountSets
import com.tencent.calvaza.accountservice.domain.AudioGlobalButtonData
import com.tencent.calvaza.accountservice.domain.MCardInfo
import com.tencent.calvaza.accountservice.domain.MCardInfoInterface
import com.tencent.calvaza.accountservice.domain.RateStyle
import com.tencent.calvaza.accountservice.domain.RateStyleInterface
import com.tencent.calvaza.accountservice.domain.RedDot
import com.tencent.calvaza.accountservice.domain.RedDotForLog
import com.tencent.calvaza.accountservice.domain.RefluxBook
import com.tencent.calvaza.accountservice.domain.RefluxBookInterface
import com.tencent.calvaza.accountservice.domain.UserSignatureInfo
import com.tencent.calvaza.accountservice.domain.UserSignatureInfoInterface
import com.tencent.calvaza.model.domain.Setting
import com.tencent.calvaza.modelComponent.storage.WRBookSQLiteHelper
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.preferences.DeviceInfoDeviceStorage
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog
import moai.proxy.ClassProxyBuilder
import moai.proxy.Reflections
import rx.Observable

/**
 * Rows are addressed by the id Setting.generateId builds from a setting name and an account id.
 * Most members use the account logged in at call time, so the same property reads a different row
 * after an account switch. A few members use -1 as a row shared by all accounts.
 */
open class AccountSettingManager : AccountSets(), AccountSettingManagerInterface {

    /**
     * Stored as "1" or "0" rather than "true"/"false", so it must be read by string comparison;
     * getBooleanValue would treat "1" as false. Only an exact "1" counts as shown, and a missing
     * row reads as false.
     */
    override var isLimitFreeBookPushTipsShown: Boolean
        get() {
            val value = getStringValue("limit_free_book_whether_remind")
            return !value.isNullOrEmpty() && value == "1"
        }
        set(remind) {
            setAccount("limit_free_book_whether_remind", if (remind) "1" else "0")
        }

    /**
     * Tests one flag in the Red_Dot bitmask. Kotlin binds the infix and tighter than !=, so this
     * is (bit and mask) != 0. With bit 4 and a mask of 6, 4 and 6 is 4, giving true; with a mask
     * of 3 the result is 0, giving false.
     */
    override fun getRedDot(bit: RedDot): Boolean {
        val rdAttr = redDotAttr
        return bit.bit() and rdAttr != 0
    }

    /**
     * Sets or clears one flag while keeping the others, then writes the whole mask back as decimal
     * text. Clearing bit 4 from a mask of 6 ands with the inverse of 4, leaving 2; setting bit 1
     * on 6 gives 7. The new mask is built from the mask as read at the start of the call.
     */
    override fun updateRedDot(bit: RedDot, valid: Boolean) {
        val rdAttr = redDotAttr
        setAccount("Red_Dot", (if (valid) bit.bit() or rdAttr else bit.bit().inv() and rdAttr).toString())
    }

    // Returns false when the stored bit already matches the requested state.
    override fun updateTabRedDotForLog(redDot: RedDotForLog, show: Boolean): Boolean {
        // A missing or non-numeric Red_Dot_For_Log row reads as -1, which has every bit set, so
        // each flag starts out as shown. Asking to show it returns false until some call clears
        // it, and clearing bit 2 from -1 stores -3.
        val rdAttr = getIntValue("Red_Dot_For_Log", -1)
        if ((redDot.bit() and rdAttr != 0) == show) {
            return false
        }
        setAccount("Red_Dot_For_Log", (if (show) redDot.bit() or rdAttr else redDot.bit().inv() and rdAttr).toString())
        return true
    }

    /**
     * The personal tab badge is the PERSONAL_TAB bit of the shared mask;
     * readTimeExchangeUnreadCount also sets this bit when given a positive count.
     */
    override fun canShowPersonalTabRedDot(): Boolean {
        return getRedDot(RedDot.PERSONAL_TAB)
    }

    /**
     * Returns a mutable list the caller may edit; a missing or empty row, or a parse that yields
     * null, gives a new empty list. addSearchKeyword edits this list and saves it back.
     */
    override fun getSearchKeyWords(): MutableList<String> {
        val json = getStringValue("book_store_search_keyword_history")
        if (json.isNullOrEmpty()) {
            return ArrayList()
        }
        // fastjson parses the stored JSON array into String elements; the null check below covers
        // a parse that yields no list.
        var historyList: MutableList<String>? = JSON.parseArray(json, String::class.java)
        if (historyList == null) {
            historyList = ArrayList()
        }
        return historyList
    }

    /**
     * The accountId default is evaluated on every call, so it is the account logged in at that
     * moment. String.toBoolean never throws: it is true only for "true" in any letter case and
     * false for any other text. A present row such as "1" therefore reads as false, not def; def
     * applies only when getStringValue returns null.
     */
    private fun getBooleanValue(key: String, accountId: Int = AccountManager.instance.currentLoginAccountId,
                                def: Boolean = false): Boolean {
        var v = def
        try {
            val value = getStringValue(key, accountId)
            if (value != null) {
                v = value.toBoolean()
            }
        } catch (ignored: NumberFormatException) {
        }

        return v
    }

    /**
     * Returns def when the row is absent or its text is not a valid float; audioPlaySpeed, for
     * example, reads 1.0 until a speed is stored.
     */
    private fun getFloatValue(key: String, accountId: Int = AccountManager.instance.currentLoginAccountId,
                              def: Float): Float {
        var v = def.toFloat()
        try {
            val value = getStringValue(key, accountId)
            if (value != null) {
                v = value.toFloat()
            }
        } catch (ignored: NumberFormatException) {
        }

        return v
    }

    /**
     * Returns def when the row is absent or the text is not a whole decimal number within Int
     * range. An empty string or a value such as "3000000000" also fails toInt and yields def.
     */
    private fun getIntValue(key: String, accountId: Int = AccountManager.instance.currentLoginAccountId,
                            def: Int = 0): Int {
        var v = def
        try {
            val value = getStringValue(key, accountId)
            if (value != null) {
                v = value.toInt()
            }
        } catch (ignored: NumberFormatException) {
        }

        return v
    }

    /**
     * Same fallback rule as getIntValue with Long range; callers may pass their own def, such as
     * the current time for fmColumnUpdateTime.
     */
    private fun getLongValue(key: String, accountId: Int = AccountManager.instance.currentLoginAccountId,
                             def: Long = 0): Long {
        var v = def
        try {
            val value = getStringValue(key, accountId)
            if (value != null) {
                v = value.toLong()
            }
        } catch (ignored: NumberFormatException) {
        }

        return v
    }

    /**
     * The current account's Red_Dot mask. If the row is missing or is not an integer, the mask is
     * RedDot.defaultAttr, so the default flags apply until updateRedDot first writes the row.
     */
    private val redDotAttr: Int
        get() {
            val value = getStringValue("Red_Dot", AccountManager.instance.currentLoginAccountId)
            return value?.toIntOrNull() ?: RedDot.defaultAttr
        }

    /**
     * Both read and write pass the value through the StoreSearchList constructor that takes an
     * existing list. The stored JSON and the returned object are therefore StoreSearchList
     * instances whatever implementation the caller supplied. A missing or empty row reads as null.
     */
    override var storeSearchData: StoreSearchListInterface?
        get() {
            val value = getStringValue("store_search_list")
            if (value.isNullOrEmpty()) {
                return null
            } else {
                return StoreSearchList(JSON.parseObject(value, StoreSearchList::class.java))
            }
        }
        set(search) {
            if (search != null) {
                setAccount("store_search_list", JSON.toJSONString(StoreSearchList(search)))
            } else {
                // A null value is handed to the serializer directly instead of being wrapped. The
                // row is overwritten with the serializer's text for null rather than left
                // unchanged.
                setAccount("store_search_list", JSON.toJSONString(search))
            }
        }

    /**
     * Reads only the Setting cache, not the database. When the cache has no row for the id, the
     * shared nullSetting takes its place and its val, a field no code here sets, is returned.
     */
    private fun getStringValue(key: String, accountId: Int = AccountManager.instance.currentLoginAccountId): String? {
        // The id is built from the key and the account id by the same function setValue uses, so a
        // read and a write with equal key and account address the same row.
        val id = generateKey(key, accountId)
        val setting = WRBookSQLiteHelper.sharedInstance().replicator.cache().getCache(Setting::class.java)
                .optional(id).or(nullSetting)
        return setting.`val`
    }

    /**
     * Unlike the "1"/"0" flags, this and most Boolean properties store "true" or "false", which
     * getBooleanValue parses.
     */
    override var isWeChatUserListGranted: Boolean
        get() {
            return getBooleanValue("wx_user_list_granted", AccountManager.instance.currentLoginAccountId)
        }
        set(granted) {
            setAccount("wx_user_list_granted", granted.toString())
        }

    override var isWeChatMpGranted: Boolean
        get() {
            return getBooleanValue("wechat_mp_state")
        }
        set(value) {
            setAccount("wechat_mp_state", value.toString())
        }

    /**
     * The AccountSets_ prefix keeps caller-chosen keys apart from the fixed names used in this
     * class, none of which start with that prefix.
     */
    override fun getAccountSetsValue(key: String): String? {
        return getStringValue("AccountSets_$key", AccountManager.instance.currentLoginAccountId)
    }

    override fun setAccountSetsValue(key: String, value: String) {
        setAccount("AccountSets_$key", value)
    }

    /**
     * Writes under the account logged in at the moment of the call.
     */
    private fun setAccount(key: String, value: String?): Boolean {
        return setValue(AccountManager.instance.currentLoginAccountId, key, value)
    }

    /**
     * Writes under account id -1, a row shared by every account. Readers of such rows pass -1
     * explicitly, as readAloudBanner and storeSearchBooksHasMore do.
     */
    private fun setGlobal(key: String, value: String?): Boolean {
        return setValue(-1, key, value)
    }

    /**
     * Always returns true, whether it wrote or skipped. The write is skipped only when the cache
     * holds the row and its old value is non-empty and equal to the new one. A null or empty old
     * value is rewritten even if unchanged.
     */
    private fun setValue(accountId: Int, key: String, inputValue: String?): Boolean {
        var value = inputValue
        val id = generateKey(key, accountId)
        val replicator = WRBookSQLiteHelper.sharedInstance().replicator
        // Checking contains first means the comparison is made only against a row that exists in
        // the cache, not against the nullSetting fallback.
        if (replicator.cache().getCache(Setting::class.java).contains(id)) {
            val oldValue = getStringValue(key, accountId)
            if (!oldValue.isNullOrEmpty() && oldValue == value) {
                return true
            }
        }
        // A fresh Setting carrying account id, key and value is built on every write and handed to
        // replace on the writable database, so the write does not depend on the old row's fields.
        val s = Setting()
        s.accountid = accountId
        s.key = key
        s.`val` = value
        s.replace(replicator.writableDatabase)
        // Each write that is not skipped is logged at WARN level with the account id, key and
        // value.
        WRLog.log(Log.WARN, "Setting", "set: [%d] %s=>%s", accountId, key, value)
        return true
    }

    /**
     * This property and the others that call AccountSets.storage() keep their values in that
     * object, not in the Setting table, so they are not written through setValue and its skip
     * rule.
     */
    override var addToShelfSecret: Boolean
        get() = AccountSets.storage().addToShelfSecret
        set(addToShelfSecret) {
            AccountSets.storage().addToShelfSecret = addToShelfSecret
        }

    override var applyUnReadCount: Int
        get() = getIntValue("apply_unread", AccountManager.instance.currentLoginAccountId)
        set(val2Set) {
            setAccount("apply_unread", Integer.toString(val2Set))
        }

    override var audioPlaySpeed: Float
        get() = getFloatValue("audio_play_speed", AccountManager.instance.currentLoginAccountId, 1.0f)
        set(speed) {
            setAccount("audio_play_speed", speed.toString())
        }

    override var autolockWhenReading: Boolean
        get() = AccountSets.storage().autolockWhenReading
        set(autolockWhenReading) {
            AccountSets.storage().autolockWhenReading = autolockWhenReading
        }

    override var bookShelfSyncIndex: Int
        get() = getIntValue("book_shelf_sync_index", AccountManager.instance.currentLoginAccountId)
        set(index) {
            setAccount("book_shelf_sync_index", Integer.toString(index))
        }

    override var browsingActicity: Int
        get() = getIntValue("Browsing_activity", AccountManager.instance.currentLoginAccountId)
        set(newValue) {
            setAccount("Browsing_activity", Integer.toString(newValue))
        }

    override var configSyncKey: Long
        get() = AccountSets.storage().synckey
        set(synckey) {
            AccountSets.storage().synckey = synckey
        }

    override var depositWxDiscount: Int
        get() = getIntValue("Deposit_Wx_Discount", AccountManager.instance.currentLoginAccountId)
        set(newValue) {
            setAccount("Deposit_Wx_Discount", Integer.toString(newValue))
        }

    override var disableShowToStranger: Boolean
        get() = AccountSets.storage().disableShowToStranger
        set(disable) {
            AccountSets.storage().disableShowToStranger = disable
        }

    override var disableStrangerChat: Boolean
        get() = AccountSets.storage().disableStrangerChat
        set(disable) {
            AccountSets.storage().disableStrangerChat = disable
        }

    override var disableWeChatNotify: Boolean
        get() = AccountSets.storage().disableWeChatNotify
        set(disable) {
            AccountSets.storage().disableWeChatNotify = disable
        }

    override var discoverHasDelete: Boolean
        get() = getBooleanValue("Discover_has_delete", AccountManager.instance.currentLoginAccountId)
        set(newValue) {
            setAccount("Discover_has_delete", newValue.toString())
        }

    override var discoverHasNew: Boolean
        get() = getBooleanValue("Discover_has_new", AccountManager.instance.currentLoginAccountId)
        set(newValue) {
            setAccount("Discover_has_new", newValue.toString())
        }

    override var discoverIsUpdated: Boolean
        get() = getBooleanValue("Discover_updated", AccountManager.instance.currentLoginAccountId)
        set(newValue) {
            setAccount("Discover_updated", newValue.toString())
        }

    /**
     * A stored value of zero or below is read as 20. The substitution happens only in this getter,
     * so whatever the setter stores is kept as given.
     */
    override var distenceFromLastProgress: Int
        get() {
            val `val` = AccountSets.storage().distenceFromLastProgress
            return if (`val` <= 0) 20 else `val`
        }
        set(newValue) {
            // Writes through the inherited AccountSets setter rather than calling
            // AccountSets.storage() directly as the getter does.
            super.distenceFromLastProgress = newValue
        }

    override var expirationDate: Long
        get() = getLongValue("expiration_date", AccountManager.instance.currentLoginAccountId)
        @Synchronized set(newValue) {
            setAccount("expiration_date", java.lang.Long.toString(newValue))
        }

    override var payingMemberCardExpirationDate: Long
        get() = getLongValue("membership_paying_expiration_date", AccountManager.instance.currentLoginAccountId)
        @Synchronized set(newValue) {
            setAccount("membership_paying_expiration_date", java.lang.Long.toString(newValue))
        }

    override var featureSyncKey: Long
        get() = getLongValue("Config_synckey", AccountManager.instance.currentLoginAccountId)
        set(newValue) {
            setAccount("Config_synckey", newValue.toString())
        }

    /**
     * Defaults to true, so a missing row counts as muted, but any stored text other than "true"
     * reads as false.
     */
    override var fictionMute: Boolean
        get() = getBooleanValue("fiction_mute", AccountManager.instance.currentLoginAccountId, true)
        set(newValue) {
            setAccount("fiction_mute", newValue.toString())
        }

    /**
     * Values of zero or below fall back to 5 turns; getFilterPageTurningTime below does the same
     * with 3.
     */
    override fun getFilterPageTurningCount(): Int {
        val value = AccountSets.storage().pageTurningCount
        return if (value <= 0) 5 else value
    }

    override fun getFilterPageTurningTime(): Int {
        val value = AccountSets.storage().pageTurningTime
        return if (value <= 0) 3 else value
    }

    override var fixDataSynckey: Long
        get() = getLongValue("fix_data_synckey", AccountManager.instance.currentLoginAccountId)
        set(newValue) {
            setAccount("fix_data_synckey", newValue.toString())
        }

    /**
     * A missing or unparsable row reads as the current time, so the first read reports an update
     * at this moment rather than 0.
     */
    override var fmColumnUpdateTime: Long
        get() = getLongValue("fm_column_update_time", AccountManager.instance.currentLoginAccountId, System.currentTimeMillis())
        set(time) {
            setAccount("fm_column_update_time", time.toString())
        }

    override var fmRedDotSyncver: Long
        get() = getLongValue("fm_red_dot_syncver", AccountManager.instance.currentLoginAccountId)
        set(FmRedDotSyncver) {
            setAccount("fm_red_dot_syncver", FmRedDotSyncver.toString())
        }

    override var followerUnReadCount: Int
        get() = getIntValue("follower_unread", AccountManager.instance.currentLoginAccountId)
        set(unread) {
            setAccount("follower_unread", unread.toString())
        }

    override var followingUnReadCount: Int
        get() = getIntValue("following_unread", AccountManager.instance.currentLoginAccountId)
        set(count) {
            setAccount("following_unread", Integer.toString(count))
        }

    override var friendRankLikeVids: String?
        get() = getStringValue("Friends_rank_like_vids", AccountManager.instance.currentLoginAccountId)
        set(newValue) {
            // Null is stored as an empty string, not as a missing row; the other nullable String
            // setters here follow the same rule.
            setAccount("Friends_rank_like_vids", newValue ?: "")
        }

    override var friendRankPokeVids: String?
        get() = getStringValue("Friends_rank_poke_vids", AccountManager.instance.currentLoginAccountId)
        set(newValue) {
            setAccount("Friends_rank_poke_vids", newValue ?: "")
        }

    override fun setFriendsNewReviewRemind(remind: Boolean) {
        AccountSets.storage().noticeFriendNewReview = remind
    }

    override var goToMarketType: Int
        get() = getIntValue("store_goto_market_type", AccountManager.instance.currentLoginAccountId)
        set(type) {
            setAccount("store_goto_market_type", Integer.toString(type))
        }

    /**
     * setHasShaken below always writes "true", so within this class the flag can only be turned
     * on.
     */
    override fun getHasShaken(): Boolean = getBooleanValue("has_shaken", AccountManager.instance.currentLoginAccountId)

    override fun setHasShaken() {
        setAccount("has_shaken", "true")
    }

    /**
     * Defaults to true when no row exists. mpReadMode, sharePictureWithQrCode,
     * shouldInitStoreFromLocal, autoReadHighLightTipColor and fictionMute also start as true this
     * way.
     */
    override var homeTabToStoryFeed: Boolean
        get() = getBooleanValue("HOME_TAB_FOR_STORY", AccountManager.instance.currentLoginAccountId, true)
        set(newValue) {
            setAccount("HOME_TAB_FOR_STORY", newValue.toString())
        }

    override var infiniteFieldGuideAniShowTime: Long
        get() = getLongValue("infinite_field_guide_ani_show_time")
        set(timestamp) {
            setAccount("infinite_field_guide_ani_show_time", timestamp.toString())
        }

    /**
     * Several Boolean properties, like this one, are not rows of their own but single bits of the
     * Red_Dot mask, so setting one rewrites the whole mask row.
     */
    override var inventoryHasNew: Boolean
        get() = getRedDot(RedDot.BOOK_INVENTORY)
        set(newValue) = updateRedDot(RedDot.BOOK_INVENTORY, newValue)

    override fun isApplyArticleBookBeta(): Boolean {
        val value = getStringValue("apply_article_book_beta", AccountManager.instance.currentLoginAccountId)
        return !value.isNullOrEmpty() && value == "1"
    }

    override fun setHasApplyArticleBookBeta(has: Boolean) {
        setAccount("apply_article_book_beta", if (has) "1" else "0")
    }

    override fun getLimitFreeBookPushRemind(): Boolean {
        return AccountSets.storage().limitFreeBookPush
    }

    override fun setLimitFreePushRemind(remind: Boolean) {
        AccountSets.storage().limitFreeBookPush = remind
    }

    /**
     * A missing row reads as an empty string, since the property type is non-null.
     */
    override var lastFmReadColumnId: String
        get() = getStringValue("last_fm_read_column_id", AccountManager.instance.currentLoginAccountId) ?: ""
        set(newValue) {
            setAccount("last_fm_read_column_id", newValue)
        }

    override var lastLocalTime: Long
        get() = getLongValue("last_local_time", AccountManager.instance.currentLoginAccountId)
        set(time) {
            setAccount("last_local_time", time.toString())
        }

    override var lastMonitorUploadTime: Long
        get() = getLongValue("last_monitor_upload_time", AccountManager.instance.currentLoginAccountId)
        set(time) {
            setAccount("last_monitor_upload_time", time.toString())
        }

    override var lastReadBook: String?
        get() {
            return getStringValue("Last_Read_Book", AccountManager.instance.currentLoginAccountId)
        }
        set(newValue) {
            setAccount("Last_Read_Book", newValue ?: "")
        }

    override var lastWakeTime: Long
        get() = getLongValue("Last_Wake_Time", AccountManager.instance.currentLoginAccountId)
        set(newValue) {
            setAccount("Last_Wake_Time", newValue.toString())
        }

    override var limitFreeBookRemindCount: Int
        get() = getIntValue("limit_free_book_remind_count", AccountManager.instance.currentLoginAccountId)
        set(count) {
            setAccount("limit_free_book_remind_count", Integer.toString(count))
        }

    override var listeningBookId: String?
        get() {
            return getStringValue("listening_book_id", AccountManager.instance.currentLoginAccountId)
        }
        set(value) {
            setAccount("listening_book_id", value ?: "")
        }

    /**
     * Returns the parsed MCardInfo object as is, without the copy constructor storeSearchData
     * uses; a missing or empty row reads as null.
     */
    override var mcardInfo: MCardInfoInterface?
        get() {
            val json = getStringValue("mcard_info", AccountManager.instance.currentLoginAccountId)
            if (!json.isNullOrEmpty()) {
                return JSON.parseObject(json, MCardInfo::class.java)
            }
            return null
        }
        set(mCardInfo) {
            // Null is serialized too, so assigning null overwrites the stored card info.
            setAccount("mcard_info", JSON.toJSONString(mCardInfo))
        }

    override var mcardSyncKey: Long
        get() = getLongValue("mcard_sync_key", AccountManager.instance.currentLoginAccountId)
        set(syncKey) {
            setAccount("mcard_sync_key", java.lang.Long.toString(syncKey))
        }

    override fun getMemberCardPromotion(): String? {
        return getStringValue("membercard_promotion", AccountManager.instance.currentLoginAccountId)
    }

    override fun setMemberCardPromotion(promotion: String) {
        setAccount("membercard_promotion", promotion)
    }

    /**
     * Read-only here; the count changes only through increaseMembershipInvalidTipsShowTime.
     */
    override val membershipInvalidTipsShowTime: Int
        get() {
            return getIntValue("membership_invalid_tips_show_time", AccountManager.instance.currentLoginAccountId)
        }

    /**
     * Reads the current count, adds one and writes it back as text. A stored 2 becomes "3", and a
     * missing row starts from the default 0 and becomes "1".
     */
    override fun increaseMembershipInvalidTipsShowTime() {
        setAccount("membership_invalid_tips_show_time", java.lang.Long.toString((membershipInvalidTipsShowTime + 1).toLong()))
    }

    override var mpReadMode: Boolean
        get() {
            return getBooleanValue("mp_read_mode", AccountManager.instance.currentLoginAccountId, true)
        }
        set(newValue) {
            setAccount("mp_read_mode", newValue.toString())
        }

    override var myRankMessage: String?
        get() = getStringValue("read_time_exchange_params", AccountManager.instance.currentLoginAccountId)
        set(newValue) {
            setAccount("read_time_exchange_params", newValue ?: "")
        }
    /**
     * Declared open, not override, so this flag is reached through this class rather than through
     * the interface.
     */
    open var needResetTranslateSynckey: Boolean
        get() = getBooleanValue("need_reset-translate_synckey", AccountManager.instance.currentLoginAccountId)
        set(isNeed) {
            setAccount("need_reset-translate_synckey", isNeed.toString())
        }

    override var needShowWeChatFollowAnnouncement: Boolean
        get() = getBooleanValue("wechat_follow_announcement", AccountManager.instance.currentLoginAccountId)
        set(show) {
            setAccount("wechat_follow_announcement", show.toString())
        }

    /**
     * Stored as "1"/"0" like isLimitFreeBookPushTipsShown; only "1" means an update is needed.
     */
    override fun needUpdateConfig(): Boolean {
        val value = getStringValue("Need_Update_Config", AccountManager.instance.currentLoginAccountId)
        return !value.isNullOrEmpty() && value == "1"
    }

    override fun setNeedUpdateConfig(needUpdate: Boolean) {
        setAccount("Need_Update_Config", if (needUpdate) "1" else "0")
    }

    override var noBookNotes: Int
        get() {
            return getIntValue("no_book_notes", AccountManager.instance.currentLoginAccountId)
        }
        set(noBookNotes) {
            setAccount("no_book_notes", Integer.toString(noBookNotes))
        }

    override fun getNotesModes(): Int {
        return getIntValue("notes_mode", AccountManager.instance.currentLoginAccountId)
    }

    override fun setNotesMode(mode: Int) {
        setAccount("notes_mode", Integer.toString(mode))
    }

    override var notificationUnReadCount: Int
        get() = getIntValue("notification_unread", AccountManager.instance.currentLoginAccountId)
        set(unread) {
            setAccount("notification_unread", unread.toString())
        }

    override var notifyPushAccept: Boolean
        get() = AccountSets.storage().notifyPushAccept
        set(newValue) {
            AccountSets.storage().notifyPushAccept = newValue
        }

    /**
     * The parsed object is passed through the UserSignatureInfo copy constructor before it is
     * returned. A missing or empty row, including one emptied by clearOfflineUserSignatureInfo,
     * reads as null.
     */
    override var offlineUserSignatureInfo: UserSignatureInfoInterface?
        get() {
            val value = getStringValue("user_offline_signature_info", AccountManager.instance.currentLoginAccountId)
            if (value.isNullOrEmpty()) {
                return null
            }
            return UserSignatureInfo(JSON.parseObject(value, UserSignatureInfo::class.java))
        }
        set(offlineUserSignatureInfo) {
            // Null is ignored and keeps the stored value; clearOfflineUserSignatureInfo is the way
            // to remove it.
            if (offlineUserSignatureInfo == null) {
                return
            }
            setAccount("user_offline_signature_info", JSON.toJSONString(offlineUserSignatureInfo))
        }

    /**
     * Writes an empty string, which the getter treats like a missing row and answers with null.
     */
    override fun clearOfflineUserSignatureInfo() {
        setAccount("user_offline_signature_info", "")
    }

    override var personalMemberShipHasNew: Boolean
        get() = getRedDot(RedDot.MEMBERSHIP)
        set(newValue) = updateRedDot(RedDot.MEMBERSHIP, newValue)

    override var personalTurnPageTypeHasNew: Boolean
    get() = getRedDot(RedDot.TURN_PAGE_TYPE)
    set(newValue) = updateRedDot(RedDot.TURN_PAGE_TYPE, newValue)

    override var readingBookId: String?
        get() = getStringValue("Reading_book_id", AccountManager.instance.currentLoginAccountId)
        set(newValue) {
            setAccount("Reading_book_id", newValue ?: "")
        }
    override var readingBookType: Int
        get() = getIntValue("Reading_book_type", AccountManager.instance.currentLoginAccountId)
        set(newValue) {
            setAccount("Reading_book_type", Integer.toString(newValue))
        }

    /**
     * Unlike the neighbouring String properties, a missing row reads as "" here, even though the
     * type allows null.
     */
    override var readingMpBookReviewId: String?
        get() = getStringValue("Reading_mpbook_review_id", AccountManager.instance.currentLoginAccountId) ?: ""
        set(newValue) {
            setAccount("Reading_mpbook_review_id", newValue ?: "")
        }

    override var readingMpReviewId: String?
        get() = getStringValue("Reading_mp_review_id", AccountManager.instance.currentLoginAccountId)
        set(newValue) {
            setAccount("Reading_mp_review_id", newValue ?: "")
        }
    /**
     * Defaults to -1 when the row is missing or unparsable.
     */
    override var readingStoryChapterUid: Int
        get() = getIntValue("Reading_story_chapterUid", AccountManager.instance.currentLoginAccountId, -1)
        set(newValue) {
            setAccount("Reading_story_chapterUid", Integer.toString(newValue))
        }

    override var readingStoryHints: String?
        get() = getStringValue("Reading_story_hints", AccountManager.instance.currentLoginAccountId)
        set(newValue) {
            setAccount("Reading_story_hints", newValue ?: "")
        }

    override var readingStoryReviewId: String?
        get() = getStringValue("Reading_story_reviewId", AccountManager.instance.currentLoginAccountId)
        set(newValue) {
            setAccount("Reading_story_reviewId", newValue ?: "")
        }

    override var readingStoryReviewType: Int
        get() = getIntValue("Reading_story_reviewType", AccountManager.instance.currentLoginAccountId)
        set(newValue) {
            setAccount("Reading_story_reviewType", Integer.toString(newValue))
        }

    override var readingStoryTargetReviewId: String?
        get() = getStringValue("Reading_story_target_reviewId", AccountManager.instance.currentLoginAccountId)
        set(newValue) {
            setAccount("Reading_story_target_reviewId", newValue ?: "")
        }

    override var readingStoryVideoCutoutMode: Int
        get() = getIntValue("Reading_story_cut_type", AccountManager.instance.currentLoginAccountId)
        set(newValue) {
            setAccount("Reading_story_cut_type", Integer.toString(newValue))
        }

    override var readingStoryVideoType: Int
        get() = getIntValue("Reading_story_video_type", AccountManager.instance.currentLoginAccountId)
        set(newValue) {
            setAccount("Reading_story_video_type", Integer.toString(newValue))
        }

    override var readingTeam: Boolean
        get() = getRedDot(RedDot.READING_TEAM)
        set(newValue) = updateRedDot(RedDot.READING_TEAM, newValue)

    /**
     * The parsed RateStyle is returned directly. The setter, like storeSearchData, wraps non-null
     * values with the RateStyle copy constructor before serializing and sends null to the
     * serializer as is.
     */
    override var rateStyle: RateStyleInterface?
        get() {
            val value = getStringValue("rate_style", AccountManager.instance.currentLoginAccountId)
            if (value.isNullOrEmpty()) {
                return null
            }
            return JSON.parseObject(value, RateStyle::class.java)
        }
        set(newValue) {
            if (newValue != null) {
                setAccount("rate_style", JSON.toJSONString(RateStyle(newValue)))
            } else {
                setAccount("rate_style", JSON.toJSONString(newValue))
            }
        }

    override var rateSynckey: Long
        get() = getLongValue("reate_sync_key", AccountManager.instance.currentLoginAccountId)
        set(newValue) {
            setAccount("reate_sync_key", newValue.toString())
        }

    /**
     * Same read and write rules as rateStyle, using RefluxBook.
     */
    override var refluxBook: RefluxBookInterface?
        get() {
            val value = getStringValue("reflux_book", AccountManager.instance.currentLoginAccountId)
            if (value.isNullOrEmpty()) {
                return null
            }
            return JSON.parseObject(value, RefluxBook::class.java)
        }
        set(newValue) {
            if (newValue != null) {
                setAccount("reflux_book", JSON.toJSONString(RefluxBook(newValue)))
            } else {
                setAccount("reflux_book", JSON.toJSONString(newValue))
            }
        }

    /**
     * A stored object is returned only when it names an album or a review, or is marked isMp.
     * Otherwise null is returned and the row is left in place.
     */
    override var audioGlobalButtonData: AudioGlobalButtonData?
        get() {
            val json = getStringValue("audio_global_button", AccountManager.instance.currentLoginAccountId)
            if (json.isNullOrEmpty()) {
                return null
            }
            val data = JSON.parseObject(json, AudioGlobalButtonData::class.java)
            val isValid = data.albumId.isNotEmpty() || data.reviewId.isNotEmpty() || data.isMp
            return if (isValid) data else null
        }
        set(data) {
            // Null is ignored, so the last stored data remains; no code in this class clears the
            // row.
            data?.let {
                setAccount("audio_global_button", JSON.toJSONString(data))
            }
        }

    override var refluxSynckey: Long
        get() = getLongValue("reflux_synckey", AccountManager.instance.currentLoginAccountId)
        set(newValue) {
            setAccount("reflux_synckey", newValue.toString())
        }

    /**
     * Reads the stored time from the shared row (account -1) with a default of 0, and turns the
     * store badge on when the new time is later. A stored 100 and a new 150 set the STORE bit,
     * while 150 and 150 do not. The new time is then written for the current account whether or
     * not it was later.
     */
    override fun setStoreUpdateTime(updateTime: Long) {
        if (getLongValue("store_update_time", -1, 0) < updateTime) {
            storeRedDot = true
        }
        setAccount("store_update_time", updateTime.toString())
    }

    override var reviewRecommend: Long
        get() {
            return getLongValue("review_recommend", AccountManager.instance.currentLoginAccountId)
        }
        set(time) {
            setAccount("review_recommend", time.toString())
        }

    /**
     * Writes time.toString(), so a null argument is stored as the text "null", which getLongValue
     * then reads as 0.
     */
    override fun setReviewRecommend(time: Long?) {
        setAccount("review_recommend", time.toString())
    }

    /**
     * Empty keywords are ignored. The history is kept most-recent-first, without duplicates, and
     * at most 15 long.
     */
    override fun addSearchKeyword(keyword: String) {
        if (keyword.isEmpty()) {
            return
        }

        val searchKeyWords = getSearchKeyWords()
        // Removing the keyword first moves an existing entry to the front instead of duplicating
        // it: history [b, a, c] plus a becomes [a, b, c].
        searchKeyWords.remove(keyword)
        searchKeyWords.add(0, keyword)
        // Only one entry is dropped, which holds the cap as long as the list had at most 15 before
        // this call. With 15 entries, a new keyword makes 16 and the oldest is removed.
        if (searchKeyWords.size > 15) {
            searchKeyWords.removeAt(searchKeyWords.size - 1)
        }

        setAccount("book_store_search_keyword_history", JSON.toJSONString(searchKeyWords))
    }

    /**
     * Writes an empty string rather than deleting the row; getSearchKeyWords treats that as an
     * empty history.
     */
    override fun clearSearchKeyword() {
        setAccount("book_store_search_keyword_history", "")
    }

    override fun clearSearchSuggestTags() {
        setAccount("book_store_search_suggestTag", "")
    }

    /**
     * Stored as "1"/"0" and logged at DEBUG level on every set.
     */
    override var isAccountHasBonus: Boolean
        get() {
            val value = getStringValue("setting_bonus", AccountManager.instance.currentLoginAccountId)
            return !value.isNullOrEmpty() && value == "1"
        }
        set(hasBonus) {
            setAccount("setting_bonus", if (hasBonus) "1" else "0")
            WRLog.log(Log.DEBUG, TAG, "setAccountHasBonus:$hasBonus")
        }

    open var autoReadHighLightTipColor: Boolean
        get() = getBooleanValue("AUTO_READ_TIPS_COLOR", AccountManager.instance.currentLoginAccountId, true)
        set(isUsed) {
            setAccount("AUTO_READ_TIPS_COLOR", isUsed.toString())
        }

    override var redPointShowTimesForStoryFeed: Int
        get() {
            return getIntValue("RP_SHOW_TIMES_FOR_STORY_FEED", AccountManager.instance.currentLoginAccountId)
        }
        set(count) {
            setAccount("RP_SHOW_TIMES_FOR_STORY_FEED", Integer.toString(count))
        }

    /**
     * Defaults to -1 when no row is stored.
     */
    override var rankSecret: Int
        get() = getIntValue("rank_secret", AccountManager.instance.currentLoginAccountId, -1)
        set(rankSecret) {
            setAccount("rank_secret", rankSecret.toString())
        }
    override var rankSecretHint: String?
        get() = getStringValue("rank_secret_hint", AccountManager.instance.currentLoginAccountId)
        set(hint) {
            setAccount("rank_secret_hint", hint ?: "")
        }
    /**
     * Read and written under account -1, so every account sees the same banner config.
     */
    override var readAloudBanner: String?
        get() = getStringValue("read_aloud_banner", -1)
        set(config) {
            setGlobal("read_aloud_banner", config ?: "")
        }
    /**
     * Setting a positive count also turns on the PERSONAL_TAB bit. A count of zero or less writes
     * the count but leaves the bit as it was, so the badge is cleared only through updateRedDot.
     */
    override var readTimeExchangeUnreadCount: Int
        get() {
            return getIntValue("read_time_exchange_unread_count", AccountManager.instance.currentLoginAccountId)
        }
        set(count) {
            setAccount("read_time_exchange_unread_count", count.toString())
            if (count > 0) {
                updateRedDot(RedDot.PERSONAL_TAB, true)
            }
        }
    override var sharePictureBackgroundColorIndex: Int
        get() = getIntValue("share_picture_color", AccountManager.instance.currentLoginAccountId)
        set(index) {
            setAccount("share_picture_color", index.toString())
        }
    override var sharePictureStyleIndex: Int
        get() = getIntValue("share_picture_style", AccountManager.instance.currentLoginAccountId)
        set(index) {
            setAccount("share_picture_style", index.toString())
        }
    override var sharePictureWithQrCode: Boolean
        get() = getBooleanValue("share_picture_with_qrcode", AccountManager.instance.currentLoginAccountId, true)
        set(withQrCode) {
            setAccount("share_picture_with_qrcode", withQrCode.toString())
        }
    override var shelfMemberShipReceiveIgnoreDate: Long
        get() = getLongValue("shelf_membership_receive_ignore_date", AccountManager.instance.currentLoginAccountId)
        set(timestamp) {
            setAccount("shelf_membership_receive_ignore_date", timestamp.toString())
        }
    override var shelfUpdatedBook: String?
        get() = getStringValue("Shelf_updated_book", AccountManager.instance.currentLoginAccountId)
        set(bookId) {
            setAccount("Shelf_updated_book", bookId ?: "")
        }
    override var shelfUpdatedType: Int
        get() = getIntValue("Shelf_updated_type", AccountManager.instance.currentLoginAccountId)
        set(type) {
            setAccount("Shelf_updated_type", type.toString())
        }
    override var shouldInitStoreFromLocal: Boolean
        get() = getBooleanValue("should_store_init_from_local", AccountManager.instance.currentLoginAccountId, true)
        set(should) {
            setAccount("should_store_init_from_local", should.toString())
        }
    override var showAlbumLyric: Boolean
        get() = AccountSets.storage().showAlbumLyric
        set(show) {
            AccountSets.storage().showAlbumLyric = show
        }
    override var storeMarketSyncver: Long
        get() = getLongValue("store_market_syncver", AccountManager.instance.currentLoginAccountId)
        set(syncver) {
            setAccount("store_market_syncver", syncver.toString())
        }
    /**
     * setStoreUpdateTime turns this on when a newer update time arrives.
     */
    override var storeRedDot: Boolean
        get() = getRedDot(RedDot.STORE)
        set(newValue) = updateRedDot(RedDot.STORE, newValue)
    /**
     * A "1"/"0" flag under account -1, shared across accounts.
     */
    override var storeSearchBooksHasMore: Boolean
        get() {
            val v = getStringValue("Store_Search_Books_Hasmore", -1)
            return !v.isNullOrEmpty() && v == "1"
        }
        set(hasMore) {
            setGlobal("Store_Search_Books_Hasmore", if (hasMore) "1" else "0")
        }
    /**
     * A missing or unparsable row reads as level 5.
     */
    override var storyFontLevel: Int
        get() = getIntValue("story_font_level", AccountManager.instance.currentLoginAccountId, 5)
        set(level) {
            setAccount("story_font_level", level.toString())
        }
    override var storyfeed: Long
        get() = getLongValue("story_feed", AccountManager.instance.currentLoginAccountId)
        set(syncKey) {
            setAccount("story_feed", syncKey.toString())
        }
    override var sysPushOpenGuide: Long
        get() = getLongValue("sys_push_open_guide", AccountManager.instance.currentLoginAccountId)
        set(guide) {
            setAccount("sys_push_open_guide", guide.toString())
        }
    override var throughPageToastShowTime: Int
        get() = getIntValue("through_page_toast_show_time", AccountManager.instance.currentLoginAccountId)
        set(count) {
            setAccount("through_page_toast_show_time", Integer.toString(count))
        }
    override fun getTimeLineHomeTabLineHasNew(): Boolean = getRedDot(RedDot.TIME_LINE_TAB)

    override fun setTimeLineHomeTabHasNew(hasNew: Boolean) {
        updateRedDot(RedDot.TIME_LINE_TAB, hasNew)
    }

    override var totalBuyBookHistoryCount: Int
        get() = getIntValue("buy_book_history_total_count", AccountManager.instance.currentLoginAccountId)
        set(totalCount) {
            setAccount("buy_book_history_total_count", totalCount.toString())
        }
    override var totalConsumeRecordCount: Int
        get() = getIntValue("consume_record_total_count", AccountManager.instance.currentLoginAccountId)
        set(totalCount) {
            setAccount("consume_record_total_count", totalCount.toString())
        }
    override var underlineDefaultStyle: Int
        get() = getIntValue("reader_underline_default_style", AccountManager.instance.currentLoginAccountId)
        set(style) {
            setAccount("reader_underline_default_style", style.toString())
        }
    override var useVolumeButtonToFlipPage: Boolean
        get() = AccountSets.storage().useVolumeButtonToFlipPage
        set(enabled) {
            AccountSets.storage().useVolumeButtonToFlipPage = enabled
        }
    override var userPrivacyUpdate: Boolean
        get() = getRedDot(RedDot.USER_PRIVACY_UPDATE)
        set(newValue) = updateRedDot(RedDot.USER_PRIVACY_UPDATE, newValue)
    /**
     * When the account has no version code row, this reads the default declared by
     * DeviceInfoDeviceStorage.appVersionCode.
     */
    override var versioncode: Int
        get() = getIntValue("app_version_code",
                AccountManager.instance.currentLoginAccountId,
                DeviceInfoDeviceStorage.appVersionCode.defaultValue)
        set(vc) {
            setAccount("app_version_code", Integer.toString(vc))
        }
    override var weChatUnReadCount: Int
        get() = getIntValue("follow_unread", AccountManager.instance.currentLoginAccountId)
        set(unread) {
            setAccount("follow_unread", unread.toString())
        }
    /**
     * A RedDot bit, not a row of its own.
     */
    override var wechatFirstLogin: Boolean
        get() = getRedDot(RedDot.FIRST_LOGIN_WECHAT)
        set(newValue) {
            updateRedDot(RedDot.FIRST_LOGIN_WECHAT, newValue)
        }
    override var wechatUserHasNew: Boolean
        get() = getRedDot(RedDot.HAS_NEW_WECHAT_USER)
        set(newValue) = updateRedDot(RedDot.HAS_NEW_WECHAT_USER, newValue)

    /**
     * The getter returns false whatever was set. The setter maps true to page flipping animation 3
     * and false to 2 and stores that value locally. It then sends the same value to the server in
     * a fresh AccountSets via updateConfigs.
     */
    override var isLayoutPageVertically: Boolean
        get() = false
        set(value) {
            pageFlippingAnimation = if (value) 3 else 2
            // Only pageFlippingAnimation is set on the new AccountSets sent with updateConfigs.
            val sets = AccountSets.create()
            sets.pageFlippingAnimation = pageFlippingAnimation
            // The request runs on the background scheduler. Any error is replaced by an empty
            // Observable, so a failed upload ends without notice and the local value stays.
            WRKotlinService.of(AccountService::class.java).updateConfigs(sets)
                    .subscribeOn(WRSchedulers.background())
                    .onErrorResumeNext { Observable.empty() }
                    .subscribe()
        }

    override fun hasGiftBookHistoryUnread(): Boolean {
        return getRedDot(RedDot.GIFT_HISTORY)
    }

    override var discoverActivityGuide: Int
        get() {
            return getIntValue("discover_activity_card_guide")
        }
        set(newValue) {
            setAccount("discover_activity_card_guide", Integer.toString(newValue))
        }

    companion object {

        private val TAG = "AccountSettingManager"

        /**
         * Static entry point for Java callers; Kotlin callers can use instance directly.
         */
        @JvmStatic fun getInstance() = instance
        /**
         * Built once on first access by a lazy delegate, whose default mode synchronizes
         * initialization so concurrent first calls get the same object. The getter's JVM name is
         * lazyInstance so it does not share a name with the static getInstance above.
         */
        @get:JvmName("lazyInstance") val instance: AccountSettingManager by lazy {
            // The instance is a proxy made by Reflections.proxy, and every call passes through
            // this handler. Methods declared in AccountSettingManager run their own bodies through
            // callSuper. Methods declared elsewhere, such as those inherited from AccountSets, are
            // invoked on AccountSets.storage() instead of on the proxy.
            Reflections.proxy(AccountSettingManager::class.java) { obj, method, args ->
                return@proxy if (method.declaringClass == AccountSettingManager::class.java) {// 自身方法，调用 super
                    ClassProxyBuilder.callSuper(obj, method, *args)
                } else  {// father class AccountSets 的方法
                    method.invoke(AccountSets.storage(), *args)
                }
            }
        }
        /**
         * A shared blank Setting used as the fallback when the cache has no row; it is read but
         * never written here.
         */
        private val nullSetting = Setting()

        /**
         * Delegates to Setting.generateId. Reads and writes both go through it, so both address
         * the same id for a given key and account.
         */
        private fun generateKey(key: String, accountId: Int): Int {
            return Setting.generateId(key, accountId)
        }

        private const val ACCOUNT_NONE = -1
    }
}
