/*
 * Opens the account database, creates and upgrades its schema through WRAccount, and reads and
 * writes Account rows for AccountManager. createInstance builds the single helper, registers a
 * cache named Account on it and sets the Setting cache strategy for the current process. The
 * update hook installed in onConfigure marks each changed row dirty and passes it on to that
 * cache, so cached domain objects follow database writes. getAccount can lay test credentials from
 * TestAuthHelper over what the database returns.
 */
package com.tencent.calvaza.account

import android.content.Context
import android.util.Log
import com.google.common.cache.CacheBuilder
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.domain.Account
import com.tencent.calvaza.model.domain.Setting
import com.tencent.calvaza.model.domain.WRAccount
import com.tencent.calvaza.model.storage.WRBaseSqliteHelper
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.modulecontext.ProcessManager
import com.tencent.calvaza.util.WRLog
import moai.storage.Cache
import moai.storage.Domain

class AccountSQLiteHelper private constructor(context: Context) : WRBaseSqliteHelper(context, WRBaseSqliteHelper.DB_DIR + DBNAME, null, WRAccount.version) {

    fun cache(): Cache? {
        // Nullable, so the update hook and other callers must allow for no cache being found on
        // this database.
        return Cache.from(readableDatabase)
    }

    override fun onConfigure(db: SQLiteDatabase) {
        super.onConfigure(db)
        // Runs on row changes made through this connection: the row is marked dirty first, and
        // then the cache is told about the same table and rowId.
        db.addUpdateHook { _, _, table, rowId ->
            WRLog.log(Log.VERBOSE, TAG, "updateHook:$table,rowId:$rowId")
            Domain.markDirty(db, table, rowId)
            cache()?.updateHook(table, rowId)
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        WRAccount.onCreate(db)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Version numbers are ignored; WRAccount.onUpgrade decides what changes.
        WRAccount.onUpgrade(db)
    }

    fun getAccount(accountId: Int): Account? {
        // Only the first matching row is used, and no row gives null; use closes the cursor in
        // either case.
        var account: Account? = readableDatabase.rawQuery(sqlGetAccountById, arrayOf(accountId.toString()))?.use { cursor ->
            if (cursor.moveToFirst()) {
                val acc = Account()
                acc.convertFrom(cursor)
                acc
            } else {
                null
            }
        }
        val testAuthHelper = TestAuthHelper
        if (testAuthHelper.isTestAuth) {
            val testAuthAccessToken = testAuthHelper.testAuthAccessToken
            val testAuthRefreshToken = testAuthHelper.testAuthRefreshToken
            val testAuthVid = testAuthHelper.testAuthVid
            val testAuthOpenId = testAuthHelper.testAuthOpenId
            // The override applies only when all four test values are non-empty.
            if (testAuthAccessToken.isNotEmpty() && testAuthRefreshToken.isNotEmpty()
                    && testAuthVid.isNotEmpty() && testAuthOpenId.isNotEmpty()) {
                // With no stored account, a fresh Account is built from the test values but not
                // saved; otherwise only the stored account's refresh token is replaced.
                if (null == account) {
                    account = Account()
                    WRLog.log(Log.DEBUG, TAG, "testauth testAuthVid:" + testAuthVid + ",testAuthOpenId:" + testAuthOpenId)
                    account.accessToken = testAuthAccessToken
                    account.refreshToken = testAuthRefreshToken
                    account.vid = testAuthVid
                    account.openid = testAuthOpenId
                } else {
                    account.refreshToken = testAuthRefreshToken
                }
            }
        }
        return account
    }

    fun clearSessionAccessToken(accountId: Int) {
        // Bound parameter: rows with other ids are untouched, and an id with no row changes
        // nothing.
        writableDatabase.execSQL(sqlClearLoginAccessToken, arrayOf(accountId.toString()))
    }

    fun saveAccount(acc: Account) {
        // Writes through the writable connection, so changed rows pass the update hook set in
        // onConfigure.
        acc.updateOrReplace(writableDatabase)
    }

    companion object {

        private val TAG = "AccountSQLiteHelper"
        private val sqlGetAccountById = "SELECT " + Account.getAllQueryFields() + " FROM Account WHERE Account.id=?"
        private val sqlClearLoginAccessToken = "UPDATE Account SET accessToken='' WHERE id=?"
        const val DBNAME = "WRAccount"
        const val CACHE_NAME = "Account"

        /**
         * Built on first access with the app context, so one helper and one cache exist per
         * process.
         */
        private val lazyInstance: AccountSQLiteHelper by lazy {
            createInstance(ModuleContext.app.context)
        }

        fun getInstance(): AccountSQLiteHelper {
            return lazyInstance
        }

        private fun createInstance(context: Context): AccountSQLiteHelper {
            val helper = AccountSQLiteHelper(context)
            // The cache has to be created first so that Cache.from on the next line can find it.
            Cache.create(context, helper, CACHE_NAME)
            // The main process keeps an unbounded Guava cache for Setting; other processes get
            // maximumSize(0), so their entries are evicted at once.
            Cache.from(helper.readableDatabase).setStrategy(
                    Setting::class.java,
                    { if (ProcessManager.isMainProcess()) CacheBuilder.newBuilder() else CacheBuilder.newBuilder().maximumSize(0) })
            return helper
        }
    }
}
