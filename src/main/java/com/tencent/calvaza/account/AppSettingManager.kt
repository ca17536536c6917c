/*
 * Keeps app-wide settings as text rows in the account database's Setting table, all under account
 * id -1. Typed getters read through the helper's cache and parse the text into Int, Long, JSON or
 * an int pair, and they return a default when the row is missing or does not parse. Setters format
 * the value as text and replace the row in the writable database. A single lazily made instance
 * holds the shared helper.
 */
package com.tencent.calvaza.account

import com.alibaba.fastjson.JSON
import com.tencent.calvaza.model.domain.Setting

class AppSettingManager private constructor() {
    /**
     * Taken once when the singleton is built; every read goes through its cache and every write
     * goes through its writable database.
     */
    private val sqliteHelper: AccountSQLiteHelper = AccountSQLiteHelper.getInstance()

    companion object {

        private val nullSetting = Setting()

        private val KEY_APP_UPDATE_ABOUT_CHECK_TIME = "app_version_about_check_time"

        private val KEY_APP_GOTO_FIFTH_PAGE_CNT = "read_fifth_page_count"


        private val ACCOUNT_NONE = -1
        @JvmStatic fun getInstance() = instance
        // lazy's default synchronized mode builds one instance on first access, and getInstance
        // returns that same instance.
        @get:JvmName("lazyInstance") val instance: AppSettingManager by lazy { AppSettingManager() }


        // Maps a key to the cache id of its row under account -1, so lookups match the rows that
        // setValue writes for the same key.
        fun generateKey(keyStr: String): Int {
            return Setting.generateId(keyStr, ACCOUNT_NONE)
        }
    }

    /**
     * Looks the generated id up in the Setting cache and returns that row's value. When the cache
     * is null or has no such row, it returns the value of the shared nullSetting instead.
     */
    private fun getValue(key: String): String? {
        val cache = sqliteHelper.cache() ?: return nullSetting.getVal()
        return (cache.getCache(Setting::class.java).optional(generateKey(key))
                .or(nullSetting) as Setting)
                .getVal()
    }

    /**
     * Builds a fresh Setting for account -1 and replaces any existing row for the key with it; the
     * result is always true.
     */
    private fun setValue(key: String, value: String): Boolean {
        val setting = Setting()
        setting.setAccountid(ACCOUNT_NONE)
        setting.setKey(key)
        setting.setVal(value)
        setting.replace(sqliteHelper.writableDatabase)
        return true
    }

    /**
     * A missing value or text that does not parse as an Int, such as "12a", leaves defaultValue as
     * the result.
     */
    private fun getIntValue(key: String, defaultValue: Int): Int {
        var result = defaultValue
        try {
            val value = getValue(key)
            if (value != null) {
                result = value.toInt()
            }
        } catch (ignored: NumberFormatException) {
        }

        return result
    }

    private fun getLongValue(key: String, defaultValue: Long): Long {
        var result = defaultValue
        try {
            val value = getValue(key)
            if (value != null) {
                result = value.toLong()
            }
        } catch (ignored: NumberFormatException) {
        }

        return result
    }

    fun getUpdateAboutCheckTime(): Long {
        return getLongValue(KEY_APP_UPDATE_ABOUT_CHECK_TIME, 0L)
    }

    /**
     * Also records checkTime as the app update click time, so both keys hold the same value after
     * this call.
     */
    fun setUpdateAboutCheckTime(checkTime: Long) {
        setAppUpdateClickTime(checkTime)
        setValue(KEY_APP_UPDATE_ABOUT_CHECK_TIME, checkTime.toString())
    }

    fun getLastOpenApp(): Long {
        return getLongValue("last_openApp_stamp", 0L)
    }

    fun setLastOpenApp(stamp: Long) {
        setValue("last_openApp_stamp", stamp.toString())
    }

    fun getLastCloseWFTime(): Long {
        return getLongValue("stamp_wx_friend_close", 0L)
    }

    fun setLastCloseWFTime(stamp: Long) {
        setValue("stamp_wx_friend_close", stamp.toString())
    }

    fun getLastCloseWFNum(): Int {
        return getIntValue("num_wx_friend_close", 0)
    }

    fun setLastCloseWFNum(num: Int) {
        setValue("num_wx_friend_close", num.toString())
    }

    /**
     * -1 when no account has been stored or the stored text does not parse.
     */
    val currentLoginAccountId: Int
        get() = getIntValue("current_login_account", ACCOUNT_NONE)

    fun setCurrentLoginAccount(accountId: Int) {
        setValue("current_login_account", accountId.toString())
    }

    /**
     * Deletes every row of the table, not just the app-wide rows under account -1.
     */
    fun clearAllSetting() {
        sqliteHelper.writableDatabase.execSQL("DELETE FROM Setting")
    }

    fun getAppGotoComicReaderModeCount(): Int {
        return getIntValue("app_goto_comic_reader_mode_count", 0)
    }

    fun setAppGotoComicReaderModeCount(count: Int) {
        setValue("app_goto_comic_reader_mode_count", count.toString())
    }

    fun getAppGotoReaderModeCount(): Int {
        return getIntValue("app_goto_reader_mode_count", 0)
    }

    fun setAppGotoReaderModeCount(count: Int) {
        setValue("app_goto_reader_mode_count", count.toString())
    }

    fun getAppGotoFifthPageCount(): Int {
        return getIntValue(KEY_APP_GOTO_FIFTH_PAGE_CNT, 0)
    }

    fun setAppGotoFifthPageCount(count: Int) {
        setValue(KEY_APP_GOTO_FIFTH_PAGE_CNT, count.toString())
    }

    /** The update notice time and the about-page check time, read and written as properties. */
    var appUpdateClickTime: Long
        @JvmName("appUpdateClickTimeValue") get() = getAppUpdateClickTime()
        @JvmName("appUpdateClickTimeAssign") set(value) = setAppUpdateClickTime(value)

    var updateAboutCheckTime: Long
        @JvmName("updateAboutCheckTimeValue") get() = getUpdateAboutCheckTime()
        @JvmName("updateAboutCheckTimeAssign") set(value) = setUpdateAboutCheckTime(value)

    fun getAppUpdateClickTime(): Long {
        return getLongValue("app_version_out_notice_show_time", 0L)
    }

    fun setAppUpdateClickTime(showTime: Long) {
        setValue("app_version_out_notice_show_time", showTime.toString())
    }

    /**
     * Returns null for a missing or empty value; otherwise fastjson parses the stored JSON back
     * into an Imei.
     */
    fun getAppImeiInfo(): PhoneId.Imei? {
        val imeiInfoJson = getValue("phone_imei_info")
        return if (imeiInfoJson == null || imeiInfoJson.isEmpty()) {
            null
        } else JSON.parseObject(imeiInfoJson, PhoneId.Imei::class.java)
    }

    fun setAppImeiInfo(imei: PhoneId.Imei?) {
        val json = JSON.toJSONString(imei)
        setValue("phone_imei_info", json)
    }

    /**
     * Reads the "count,timeStamp" text written by setMemberShipReceiveRemainData, so "3,1700"
     * gives [3, 1700]. A missing value, "3," (one part once trailing empties drop) or a non-number
     * gives [0, 0].
     */
    val memberShipReceiveRemainData: IntArray
        get() {
            val optionalKV = getValue("app_membership_receive_remain_data")
            val result = intArrayOf(0, 0)
            if (optionalKV == null) {
                return result
            }
            val strs = optionalKV.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (strs.size != 2) {
                return result
            }
            try {
                return intArrayOf(Integer.parseInt(strs[0]), Integer.parseInt(strs[1]))
            } catch (e: NumberFormatException) {
                return result
            }
        }

    fun setMemberShipReceiveRemainData(count: Int, timeStamp: Int) {
        val valueStr = String.format("%d,%d", count, timeStamp)
        setValue("app_membership_receive_remain_data", valueStr)
    }

    /**
     * True only when the stored text parses to 1; nothing here resets it.
     */
    fun getNewUserCardAdded(): Boolean {
        return getIntValue("added_newuser_discover_card", 0) == 1
    }

    fun setNewUserCardAdded() {
        setValue("added_newuser_discover_card", "1")
    }

    fun getReaderStaySeconds(): Long {
        return getLongValue("reader_stay_seconds", 0L)
    }

    fun setReaderStaySeconds(stamp: Long) {
        setValue("reader_stay_seconds", stamp.toString())
    }
}
