/*
 * Answers the AIDL reads issued by DBDataManager from the process that owns the data. onBind hands
 * out mBinder. Each typed domain getter calls getDomainValue, which picks a cache from dbName and
 * the domain name, loads the row by id and reads the named field by reflection. When no row or
 * field is found, it throws DomainNotFoundException. The getters then turn String fields into
 * numbers or booleans. The IntentService work queue is not used; clients reach it only by binding.
 */
package com.tencent.calvaza.app.aidl

import android.app.IntentService
import android.content.Intent
import android.os.IBinder
import android.util.Log
import com.tencent.calvaza.aidl.IDbDataService
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.book.ReaderManager
import com.tencent.calvaza.model.domain.Account
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.model.domain.Setting
import com.tencent.calvaza.model.domain.WRAccount
import com.tencent.calvaza.model.domain.WRReader
import com.tencent.calvaza.reader.storage.BookStorage
import com.tencent.calvaza.util.WRLog
import kotlin.jvm.JvmOverloads
import moai.storage.Cache
import moai.storage.Domain

class DBDataService @JvmOverloads constructor(name: String = "DBService") : IntentService(name) {
    /**
     * AIDL stub methods run on binder threads, not the main thread.
     */
    private val mBinder = object : IDbDataService.Stub() {
        override fun getDomainIntValue(domain: String, id: Int, item: String, dbName: String): Int {
            val value = getDomainValue(domain, id, item, dbName)
            // Takes an Int field as is or parses a String, e.g. "42" gives 42; any other type
            // fails the cast and a non-numeric string throws NumberFormatException.
            return if (value is Int) {
                value
            } else Integer.parseInt(value as String)
        }

        override fun getDomainLongValue(domain: String, id: Int, item: String, dbName: String): Long {
            val value = getDomainValue(domain, id, item, dbName)
            return if (value is Long) {
                value
            } else java.lang.Long.parseLong(value as String)
        }

        override fun getDomainStringValue(domain: String, id: Int, item: String, dbName: String): String {
            // A field of any type other than String fails this cast.
            return getDomainValue(domain, id, item, dbName) as String
        }

        override fun getDomainBooleanValue(domain: String, id: Int, item: String, dbName: String): Boolean {
            val value = getDomainValue(domain, id, item, dbName)
            return if (value is Boolean) {
                // A String counts as true only if it parses to 1, so "0" or "2" give false and
                // "yes" throws.
                value
            } else Integer.parseInt(value as String) == 1
        }

        override fun getStorageKey(bookId: String, chapterUid: Int): ByteArray? {
            return BookStorage.sharedInstance().getKey(bookId, chapterUid)
        }

        // Both read the account logged in now; null when nobody is logged in.
        override fun getLoginAccountVid(): String? {
            return AccountManager.getInstance().getCurrentLoginAccount()?.vid
        }

        override fun getLoginAccountAccessToken(): String? {
            return AccountManager.getInstance().getCurrentLoginAccount()?.accessToken
        }

        override fun isDbDataInit(): Boolean {
            // Data counts as ready once ReaderManager.getInstance() is non-null.
            return ReaderManager.getInstance() != null
        }

        private fun getDomainValue(domainName: String, id: Int, item: String, dbName: String): Any {
            var domain: Domain? = null
            // Only four pairs are recognized: WRReader with Book, Chapter or Setting, and
            // WRAccount with Setting from the Account cache; anything else leaves domain null.
            if (dbName == WRReader::class.java.name) {
                if (domainName == "Book") {
                    val cache = Cache.of(Book::class.java)
                    domain = cache.get(id)
                } else if (domainName == "Chapter") {
                    domain = Cache.of(Chapter::class.java).get(id)
                } else if (domainName == "Setting") {
                    domain = Cache.of(Setting::class.java).get(id)
                }
            } else if (dbName == WRAccount::class.java.name) {
                if (domainName == "Setting") {
                    domain = Cache.from("Account").getCache(Setting::class.java).get(id)
                }
            }
            if (domain != null) {
                try {
                    // getDeclaredField looks only at the row's own class, not its superclasses,
                    // and setting isAccessible lets private fields be read.
                    val field = domain::class.java.getDeclaredField(item)
                    field.isAccessible = true
                    return field.get(domain)
                } catch (e: Exception) {
                    WRLog.log(Log.ERROR, TAG, "get item error", e)
                }

            }
            // Reached both when no row matched and when the reflective read failed.
            WRLog.log(Log.INFO, TAG, "getDomainValue:" + domainName
                    + " item:" + item
                    + " dbName:" + dbName)
            throw DomainNotFoundException()
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        // Every client gets the same binder object.
        return mBinder
    }

    override fun onHandleIntent(intent: Intent?) {

    }

    /**
     * 找不到对应的 domain 或字段时抛出。
     */
    internal class DomainNotFoundException : RuntimeException()

    companion object {

        private const val TAG = "DBDataService"
    }
}
