/*
 * Keeps one open LevelDB per table name, under a kv folder in the database directory of the
 * logged-in account. of returns a cached handle or opens one through create, retrying once on a
 * transient open error. Both methods lock on DBHolder, so two opens for the same table never run
 * at once, and handles are never closed or removed here.
 */
package com.tencent.calvaza.model.kvDomain

import com.github.hf.leveldb.LevelDB
import com.github.hf.leveldb.exception.LevelDBIOException
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.account.model.AccountManager
import com.tencent.calvaza.model.storage.WRBaseSqliteHelper
import com.tencent.calvaza.util.rdm.WRCrashReport
import java.io.File
import java.util.concurrent.ConcurrentHashMap

object DBHolder {
    private val mDBMap = ConcurrentHashMap<String, LevelDB>()
    /**
     * Resolved once, on first open, from the account logged in at that moment, so a later account
     * switch keeps this path; a blank id throws, and Kotlin retries a lazy initializer that threw
     * on the next access.
     */
    private val baseDir: File by lazy {
        val currentLoginAccountVid = AccountManager.getInstance().currentLoginAccountVid
        if (currentLoginAccountVid.isBlank()) {
            throw RuntimeException("DBHolder create without login")
        }
        val dir = File(WRBaseSqliteHelper.getAccountDBPath(currentLoginAccountVid) + File.separator + "kv")
        if (!dir.exists()) {
            dir.mkdir()
        }
        dir
    }

    @Synchronized
    fun of(tableName: String): LevelDB {
        var db: LevelDB? = mDBMap[tableName]
        if (db != null) {
            return db
        }
        db = try {
            create(tableName)
        } catch (e: LevelDBIOException) {
            // Opening may fail transiently; retry once in that case
            if (e.message?.contains("Try again") == true) {
                create(tableName)
            } else {
                throw e
            }
        }
        val d1 = mDBMap.putIfAbsent(tableName, db)
        return d1 ?: db
    }

    @Synchronized
    private fun create(tableName: String): LevelDB {
        // Only the main process may open the files; any other process reports and throws.
        if (!WRApplicationContext.isMainProcess()) {
            WRCrashReport.reportToRDM("DBHolder create not at main process")
            throw RuntimeException("DBHolder create not at main process")
        }
        return LevelDB.open(baseDir.path + File.separator + tableName, LevelDB.configure()
                .createIfMissing(true))
    }
}
