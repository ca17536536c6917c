/*
 * Keeps the account database: WRAccount creates and upgrades the schema, Account rows are read,
 * replaced and have their access token blanked, and an update hook passes every row change to
 * Domain and to the shared Cache. createInstance builds the single helper and registers the Cache
 * with Cache.create before Cache.from reads it. It also sets how Setting objects are cached in
 * each process. getAccount can patch its result, or build one, from test-login properties.
 */
package com.tencent.calvaza.account.model

import android.content.Context
import android.util.Log
import com.google.common.cache.CacheBuilder
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.model.domain.Account
import com.tencent.calvaza.model.domain.Setting
import com.tencent.calvaza.model.domain.WRAccount
import com.tencent.calvaza.model.storage.WRBaseSqliteHelper
import com.tencent.calvaza.util.WRLog
import moai.storage.Cache
import moai.storage.Domain

class AccountSQLiteHelper private constructor(context: Context) :
        WRBaseSqliteHelper(context, DBNAME, null, 935) {

    override fun onCreate(sqLiteDatabase: SQLiteDatabase) {
        WRAccount.onCreate(sqLiteDatabase)
    }

    /**
     * oldVer and newVer are not passed on, so WRAccount.onUpgrade runs the same way for every
     * version step.
     */
    override fun onUpgrade(sqLiteDatabase: SQLiteDatabase, oldVer: Int, newVer: Int) {
        WRAccount.onUpgrade(sqLiteDatabase)
    }

    fun getAccount(id: Int): Account? {
        var account: Account? = null
        // use closes the cursor even if conversion throws, and only the first matching row is
        // converted.
        readableDatabase.rawQuery(sqlGetAccountById, arrayOf(id.toString())).use {
            account = if (it !== null && it.moveToFirst()) {
                Account().apply { convertFrom(it) }
            } else {
                null
            }
        }

        // Test-login values change only the returned object, and nothing here writes them back.
        // Example: with no stored row and all four properties set, the result is a new Account
        // holding just those four values. With a stored row, only its refreshToken is replaced.
        if (TestAuthHelper.isTestAuth()) {
            val accessToken = TestAuthHelper.getTestAuthAccessToken()
            val refreshToken = TestAuthHelper.testAuthRefreshToken
            val vid = TestAuthHelper.testAuthVid
            val openId = TestAuthHelper.testAuthOpenId
            // If any of the four properties is empty, the database result is returned unchanged.
            if (accessToken.isNotEmpty() && refreshToken.isNotEmpty()
                    && vid.isNotEmpty() && openId.isNotEmpty()) {
                if (account == null) {
                    account = Account()
                    WRLog.log(Log.DEBUG, TAG, "testauth testAuthVid:$vid,testAuthOpenId:$openId")
                    account!!.apply {
                        this.accessToken = accessToken
                        this.refreshToken = refreshToken
                        this.vid = vid
                        this.openid = openId
                    }
                } else {
                    account!!.refreshToken = refreshToken
                }
            }
        }
        return account
    }


    fun saveAccount(acc: Account) {
        acc.updateOrReplace(writableDatabase)
    }


    /**
     * Only the accessToken column of the matching row is blanked; the row and its other columns
     * stay.
     */
    fun clearSessionAccessToken(accountId: Int) {
        writableDatabase.execSQL(sqlClearLoginAccessToken, arrayOf(accountId.toString()))
    }


    override fun onConfigure(sqLiteDatabase: SQLiteDatabase) {
        super.onConfigure(sqLiteDatabase)
        // The callback runs on each insert, update or delete. Domain.markDirty runs before the
        // cache is told about the row, and the cache step is skipped when cache() returns null.
        sqLiteDatabase!!.addUpdateHook(object : SQLiteDatabase.UpdateHook {
            override fun callback(type: SQLiteDatabase.HookType, dbName: String, tableName: String, rowId: Int) {
                WRLog.log(Log.VERBOSE, TAG, "updateHook:" + tableName + ",rowId:" + rowId)
                Domain.markDirty(sqLiteDatabase, tableName, rowId)
                cache()?.updateHook(tableName, rowId)
            }
        })
    }

    fun cache(): Cache? {
        return Cache.from(readableDatabase)
    }

    companion object {
        const val DBNAME = "WRAccount"
        const val CACHE_NAME = "Account"
        internal val TAG = AccountSQLiteHelper::class.java.simpleName

        private val sqlGetAccountById = "SELECT " +
                Account.getAllQueryFields() + " FROM " +
                CACHE_NAME + " WHERE " + CACHE_NAME + "." + "id" + "=?"

        private const val sqlClearLoginAccessToken = "UPDATE " +
                CACHE_NAME + " SET " + "accessToken" + "='' WHERE " + "id" + "=?"

        /**
         * The helper is created on first access from the application context, and every later
         * access shares it.
         */
        val instance: AccountSQLiteHelper by lazy {
            createInstance(WRApplicationContext.sharedInstance())
        }

        internal fun createInstance(context: Context): AccountSQLiteHelper {
            val helper = AccountSQLiteHelper(context)
            Cache.create(context, helper, CACHE_NAME)

            val cache = Cache.from(helper.readableDatabase)
            // In the main process, Setting objects use a default builder with no size limit. Other
            // processes use maximumSize(0), so entries are evicted right after loading and none
            // are kept in memory.
            cache.setStrategy(Setting::class.java, object:Cache.CacheStrategy{
                override fun builder(): CacheBuilder<Any, Any> {
                    return if (WRApplicationContext.isMainProcess()) {
                        //default
                        CacheBuilder.newBuilder()
                    } else {
                        //other processes
                        CacheBuilder.newBuilder().maximumSize(0)
                    }
                }
            })
            return helper
        }
    }


}
