/*
 * Keeps per-account string values in the local KvData SQLite table. Reads go through the KvData
 * Cache by a generated id, and writes go through replace or a direct DELETE. Reads build their key
 * from the account id captured when the companion object is first initialized, while writes and
 * deletes use the account that is logged in at the time of the call.
 */
package com.tencent.calvaza.account.model

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.model.domain.KvData
import com.tencent.calvaza.modelComponent.storage.WRBookSQLiteHelper
import moai.storage.Cache

/**
 * 这个版本的KV是基于本地的内持久存储
 */


class AppKVH5Manager private constructor() {
    private val sqliteHelper = WRBookSQLiteHelper.sharedInstance()

    /**
     * Returns an empty string when no value is stored.
     */
    fun getValue(key: String): String {
        return getValueForDefault(key, "")
    }

    fun getValueForDefault(key: String, def: String): String {
        val appKVData = Cache.of(KvData::class.java).get(generateKey(key)) as KvData?
        val result = appKVData?.`val`
        return result ?: def
    }

    fun removeValue(key: String) {
        val sql = "DELETE FROM KvData WHERE KvData.key = ? AND KvData.accountid = ?"
        // The DELETE matches on the raw key and the current account. It does not use the generated
        // id that reads use.
        sqliteHelper.writableDatabase.execSQL(sql, arrayOf<Any>(key, AccountManager.getInstance().currentLoginAccountId))
    }

    fun setValue(key: String, value: String): Boolean {
        val kvData = KvData()
        kvData.accountid = AccountManager.getInstance().currentLoginAccountId
        kvData.key = key
        kvData.`val` = value
        kvData.replace(sqliteHelper.writableDatabase)
        // setValue always returns true, because the result of replace is not checked.
        return true
    }

    companion object {
        private val ACCOUNT_NONE = AccountManager.getInstance().currentLoginAccountId

        private fun generateKey(keyStr: String) = KvData.generateId(keyStr, ACCOUNT_NONE)

        /**
         * The singleton is created on first access. Kotlin's default lazy mode is synchronized.
         */
        val instance: AppKVH5Manager by lazy {
            AppKVH5Manager()
        }
    }
}
