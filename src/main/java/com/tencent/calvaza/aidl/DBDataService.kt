/*
 * Bound service whose binder answers IDbDataService queries; onHandleIntent does nothing, so it is
 * used only through binding. Domain queries look up a Book, Chapter or Setting by id in Cache, but
 * only when dbName equals the WRReader class name, then read the named field by reflection and
 * coerce it in the typed accessors. Account, storage key and init-state queries delegate to
 * function properties on AIDLModule.
 */
package com.tencent.calvaza.aidl

import android.app.IntentService
import android.content.Intent
import android.os.IBinder
import com.tencent.calvaza.AIDLModule
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.model.domain.Setting
import com.tencent.calvaza.model.domain.WRReader
import moai.storage.Cache
import moai.storage.Domain

class DBDataService constructor(name: String?) : IntentService(name) {

    val TAG = "DBDataService"

    constructor() : this("DBService")

    /**
     * Every bind gets the same binder object.
     */
    override fun onBind(intent: Intent): IBinder? {
        return mBinder
    }

    override fun onHandleIntent(intent: Intent?) {

    }

    private val mBinder: IDbDataService.Stub = object : IDbDataService.Stub() {

        // Reads a field of a cached domain object by reflection
        private fun getDomainValue(domain: String, id: Int, item: String, dbName: String): Any? {
            // An unknown domain or dbName leaves obj null and goes straight to the throw below.
            var obj: Domain? = null
            if (dbName == WRReader::class.java.name) {
                when (domain) {
                    "Book" -> obj = Cache.of(Book::class.java).get(id)
                    "Chapter" -> obj = Cache.of(Chapter::class.java).get(id)
                    "Setting" -> obj = Cache.of(Setting::class.java).get(id)
                }
            }
            if (obj != null) {
                try {
                    // getDeclaredField finds only fields declared on the concrete class, not
                    // inherited ones; a reflection failure is logged and also ends in the throw.
                    val field = obj.javaClass.getDeclaredField(item)
                    field.isAccessible = true
                    return field[obj]
                } catch (e: Exception) {
                    ELog.e(TAG, "get item error", e)
                }
            }
            ELog.log(4, TAG, "getDomainValue:$domain item:$item dbName:$dbName")
            // DBDataManager catches any exception from these calls and returns its fallback value.
            throw DomainNotFoundException()
        }

        override fun getDomainBooleanValue(domain: String, id: Int, item: String, dbName: String): Boolean {
            val obj = getDomainValue(domain, id, item, dbName)
            // A Boolean field is returned as is; otherwise the value must be a String, so "1"
            // gives true while "0", "2" or null give false; another type throws ClassCastException
            // and non-numeric text throws NumberFormatException.
            return if (obj is Boolean) {
                obj
            } else {
                val objStr = obj as String?
                objStr != null && Integer.parseInt(objStr) == 1
            }
        }

        override fun getDomainIntValue(domain: String, id: Int, item: String, dbName: String): Int {
            val obj = getDomainValue(domain, id, item, dbName)
            // An Int field is returned directly; a String such as "42" is parsed to 42, and a null
            // value gives -1.
            return if (obj is Int) {
                obj
            } else {
                val objStr = obj as String?
                objStr?.toInt() ?: -1
            }
        }

        override fun getDomainLongValue(domain: String, id: Int, item: String, dbName: String): Long {
            val obj = getDomainValue(domain, id, item, dbName)
            // Same coercion as the Int case: Long as is, "7" parses to 7, null gives -1.
            return if (obj is Long) {
                obj
            } else {
                val objStr = obj as String?
                objStr?.toLong() ?: -1L
            }
        }

        override fun getDomainStringValue(domain: String, id: Int, item: String, dbName: String): String {
            // A null field or a non-String value makes this cast throw.
            return getDomainValue(domain, id, item, dbName) as String
        }

        override fun getLoginAccountVid(): String? {
            // Returns null when AIDLModule reports no logged-in account.
            val account = AIDLModule.loginAccount.invoke()
            return account?.vid
        }

        override fun getLoginAccountAccessToken(): String? {
            val account = AIDLModule.loginAccount.invoke()
            return account?.accessToken
        }

        override fun getStorageKey(bookId: String, chapterUid: Int): ByteArray {
            return AIDLModule.storageKey.invoke(bookId, chapterUid)
        }

        override fun isDbDataInit(): Boolean {
            return AIDLModule.isDbInit.invoke()
        }
    }

    private class DomainNotFoundException : RuntimeException()

}
