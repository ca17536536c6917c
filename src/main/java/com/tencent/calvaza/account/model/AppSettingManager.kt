/*
 * Stores app-wide settings as Setting rows in the account database. Reads go through the Setting
 * cache of the shared Cache, and writes use replace on the writable database. Every value is kept
 * as a string: numeric properties parse it and fall back to a default, the membership pair uses a
 * comma format, and the phone info uses JSON. Reads look up the id that generateKey builds from
 * the key and ACCOUNT_NONE, and setValue writes accountid -1, the same account value.
 */
package com.tencent.calvaza.account.model

import com.alibaba.fastjson.JSONObject
import com.tencent.calvaza.model.domain.Setting
import com.tencent.calvaza.util.PhoneId

class AppSettingManager private constructor() {
    /**
     * All reads and writes here go through this one helper, so its update hook sees the setting
     * changes made by this class.
     */
    private val sqliteHelper: AccountSQLiteHelper = AccountSQLiteHelper.instance

    /**
     * 获取当前登陆的账号的id
     *
     * @return 如果有已登陆的账号，返回当前账号的id；否则返回ACCOUNT_NONE(-1)
     */
    val currentLoginAccountId: Int
        get() {
            return getIntValue(KEY_CURRENT_LOGIN_ACCOUNT, ACCOUNT_NONE)
        }

    /**
     * Timestamps and counters are stored as decimal strings, and a missing or unparsable value
     * reads as 0.
     */
    var lastOpenApp: Long
        get() {
            return getLongValue(KEY_LASTEST_OPENAPP_STAMP, 0)
        }
        set(value) {
            setValue(KEY_LASTEST_OPENAPP_STAMP, value.toString())
        }

    var lastCloseWFTime: Long
        get() {
            return getLongValue(KEY_CLOSE_WECHAT_FRIEND_STAMP, 0)
        }
        set(value) {
            setValue(KEY_CLOSE_WECHAT_FRIEND_STAMP, value.toString())
        }

    var lastCloseWFNum: Int
        get() {
            return getIntValue(KEY_CLOSE_WECHAT_FRIEND_NUM, 0)
        }
        set(value) {
            setValue(KEY_CLOSE_WECHAT_FRIEND_NUM, value.toString())
        }

    var readerStaySeconds: Long
        get() {
            return getLongValue(KEY_READER_STAY_SECONDS, 0)
        }
        set(value) {
            setValue(KEY_READER_STAY_SECONDS, value.toString())
        }

    /**
     * Deletes every Setting row whatever its accountid, not only the rows written by this class.
     */
    fun clearAllSetting() {
        sqliteHelper.writableDatabase.execSQL("DELETE FROM Setting")
    }

    /**
     * A missing key, or no Cache for the database, falls back to the val of nullSetting, an empty
     * Setting.
     */
    private fun getValue(key: String): String? {
        val cache = sqliteHelper.cache()
                ?: return nullSetting.`val`
        return (cache.getCache(Setting::class.java).optional(generateKey(key)).or(nullSetting) as Setting).`val`
    }

    private fun getIntValue(key: String, defaultValue: Int): Int {
        try {
            // A null value returns the default straight out of the try. Text such as "abc" throws
            // and also gives the default, while "12" gives 12.
            return (getValue(key) ?: return defaultValue).toInt()
        } catch (e: NumberFormatException) {
            return defaultValue
        }

    }

    private fun getLongValue(key: String, defaultValue: Long): Long {
        try {
            // Same rules as getIntValue, but parsed as a Long.
            return (getValue(key) ?: return defaultValue).toLong()
        } catch (e: NumberFormatException) {
            return defaultValue
        }

    }

    /**
     * Always returns true, whatever replace does.
     */
    private fun setValue(key: String, value: String): Boolean {
        val setting = Setting()
        setting.accountid = -1
        setting.key = key
        setting.`val` = value
        setting.replace(sqliteHelper.writableDatabase)
        return true
    }

    fun setCurrentLoginAccount(accountId: Int) {
        setValue(KEY_CURRENT_LOGIN_ACCOUNT, accountId.toString())
    }

    var updateAboutCheckTime: Long
        get() {
            return getLongValue(KEY_UPDATE_CHECK_TIME, 0)
        }
        set(value) {
            // The update-check time is also written as the bubble click time, in two separate
            // writes, so both settings hold the same value after this setter.
            appUpdateClickTime = value
            setValue(KEY_UPDATE_CHECK_TIME, value.toString())
        }

    var appUpdateClickTime: Long
        get() {
            return getLongValue(KEY_UPDATE_BUBBLE_CLICK_TIME, 0)
        }
        set(value) {
            setValue(KEY_UPDATE_BUBBLE_CLICK_TIME, value.toString())
        }

    var appGotoReaderModeCount: Int
        get() {
            return getIntValue(KEY_APP_GOTO_READERMODE_COUNT, 0)
        }
        set(value) {
            setValue(KEY_APP_GOTO_READERMODE_COUNT, value.toString())
        }

    var appGotoComicReaderModeCount: Int
        get() {
            return getIntValue(KEY_APP_GOTO_COMICREADERMODE_COUNT, 0)
        }
        set(value) {
            setValue(KEY_APP_GOTO_COMICREADERMODE_COUNT, value.toString())
        }

    var appGotoFifthPageCount: Int
        get() {
            return getIntValue(KEY_APP_GOTO_FIFTHPAGE_COUNT, 0)
        }
        set(value) {
            setValue(KEY_APP_GOTO_FIFTHPAGE_COUNT, value.toString())
        }

    val newUserCardAdded: Boolean
        get() {
            // Only a stored 1 counts as added; a missing, 0 or unparsable value reads as false.
            return getIntValue(KEY_HAS_ADDED_NEW_USER_CARD, 0) == 1
        }

    fun setNewUserCardAdded() {
        setValue(KEY_HAS_ADDED_NEW_USER_CARD, 1.toString())
    }


    /**
     *
     * @return int[]{left, right}, 如果没有数据或数据无效，则数值均为0
     */
    fun getMemberShipReceiveRemainData(): IntArray {
        val data = getValue(KEY_MEMBERSHIP_RECEIVE_REMAIN_DATA)
        val array = intArrayOf(0, 0)
        if (data == null) {
            return array
        }
        // dropLastWhile removes trailing empty parts. Example: "3,10" gives {3, 10}. "3," becomes
        // ["3"] and fails the size check, and "3,x" fails parsing; both return {0, 0}.
        val split = data.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (split.size != 2) {
            return array
        }
        try {
            return intArrayOf(Integer.parseInt(split[0]), Integer.parseInt(split[1]))
        } catch (e: NumberFormatException) {
            return array
        }
    }

    fun setMemberShipReceiveRemainData(readed: Int, total: Int) {
        // Writes the two numbers as "readed,total", the only format the getter accepts.
        val s = String.format("%d,%d", readed, total)
        setValue(KEY_MEMBERSHIP_RECEIVE_REMAIN_DATA, s)
    }

    fun getAppImeiInfo(): PhoneId.Imei? {
        val value = getValue(KEY_PHONE_IMEI_INFO)
        // An empty string counts as no data, like a missing key; any other text is parsed as JSON
        // into PhoneId.Imei.
        return if (value == null || value.isEmpty()) {
            null
        } else JSONObject.parseObject(value, PhoneId.Imei::class.java)
    }

    fun setAppImeiInfo(imei: PhoneId.Imei?) {
        // The argument is stored as its fastjson text, which getAppImeiInfo parses back.
        val json = JSONObject.toJSONString(imei)
        setValue(KEY_PHONE_IMEI_INFO, json)
    }

    companion object {


        /**
         * 设置当前登陆的账号的id
         */
        private val KEY_CURRENT_LOGIN_ACCOUNT = "current_login_account"
        /**
         * calvaza app 最后操作时间
         */
        private val KEY_LASTEST_OPENAPP_STAMP = "last_openApp_stamp"

        /**
         * 用户点了关闭ImportQQWechatFriend页面
         */
        private val KEY_CLOSE_WECHAT_FRIEND_STAMP = "stamp_wx_friend_close"

        /**
         * 用户累计点击关闭ImportQQWechatFriend页面的次数
         */
        private val KEY_CLOSE_WECHAT_FRIEND_NUM = "num_wx_friend_close"

        /**
         * 用户阅读累计时长
         */
        private val KEY_READER_STAY_SECONDS = "reader_stay_seconds"

        private val KEY_UPDATE_CHECK_TIME = "app_version_about_check_time"

        private val KEY_UPDATE_BUBBLE_CLICK_TIME = "app_version_out_notice_show_time"

        private val KEY_APP_GOTO_READERMODE_COUNT = "app_goto_reader_mode_count"

        private val KEY_APP_GOTO_COMICREADERMODE_COUNT = "app_goto_comic_reader_mode_count"

        private val KEY_APP_GOTO_FIFTHPAGE_COUNT = "read_fifth_page_count"

        private val KEY_HAS_ADDED_NEW_USER_CARD = "added_newuser_discover_card"

        private val KEY_MEMBERSHIP_RECEIVE_REMAIN_DATA = "app_membership_receive_remain_data"
        private val KEY_PHONE_IMEI_INFO = "phone_imei_info"

        /**
         * Account value used for every setting here: generateKey passes it, setValue writes it as
         * accountid, and currentLoginAccountId returns it when no login is stored.
         */
        private val ACCOUNT_NONE = -1

        /**
         * Java callers get the lazily created singleton through this method.
         */
        @JvmStatic fun getInstance() = instance
        /**
         * JvmName renames the property getter so it does not clash on the JVM with getInstance
         * above.
         */
        @get:JvmName("lazyInstance") val instance: AppSettingManager by lazy { AppSettingManager() }

        /**
         * Shared fallback that getValue returns for missing keys; this class never saves it.
         */
        private val nullSetting = Setting()


        /**
         * 生成设置项的key
         *
         * @param keyStr 元数据key
         * @return 用于存取设置信息的key
         */
        fun generateKey(keyStr: String): Int {
            // Combines the key with ACCOUNT_NONE, and getValue looks settings up in the cache
            // under the resulting id.
            return Setting.generateId(keyStr, ACCOUNT_NONE)
        }

    }
}
