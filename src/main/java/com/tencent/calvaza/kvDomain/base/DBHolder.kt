/*
 * Keeps one open LevelDB handle per table name and opens each lazily, only in the main process.
 * The handle lives under a per-account "kv" directory or under a shared one. of() is the entry
 * point: it returns a cached handle, or calls create(), which builds the path through getKvFileDir
 * and the lazy base directories. If the open fails with a LevelDBIOException whose message
 * contains "Try again", it deletes the LOCK file and retries, then deletes the table directory and
 * retries. The cache is keyed by table name alone, so the needLogin value used first for a name
 * decides which directory backs it.
 */
package com.tencent.calvaza.kvDomain.base

import com.github.hf.leveldb.LevelDB
import com.github.hf.leveldb.exception.LevelDBIOException
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.crashreport.WRCrashReport
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.model.storage.WRBaseSqliteHelper
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.modulecontext.ProcessManager
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.soloader.NativeSafeLoader
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import moai.io.Files

object DBHolder {
    init {
        // Runs on first access to DBHolder, so the native library is loaded before any open.
        NativeSafeLoader.safeLoadLibrary(ModuleContext.app.context) { System.loadLibrary("leveldb-android")}
    }

    private val mDBMap: ConcurrentHashMap<String, LevelDB> = ConcurrentHashMap()

    /**
     * The account vid read on first use fixes this directory for the object's lifetime. A blank
     * vid throws, and the next access tries again.
     */
    private val baseDir: File by lazy {
        val loginAccountVid = AccountManager.getInstance().currentLoginAccountVid
        if (loginAccountVid.isBlank()) {
            throw RuntimeException("DBHolder create without login")
        }
        val dbFilePath = WRBaseSqliteHelper.getAccountDBPath(loginAccountVid) + File.separator + "kv"
        File(dbFilePath).apply {
            if (!this.exists()) {
                this.mkdir()
            }
        }
    }

    private val baseDirWithoutLogin: File by lazy {
        val dbFilePath = WRBaseSqliteHelper.DB_DIR + File.separator + "kv"
        File(dbFilePath).apply {
            if (!this.exists()) {
                this.mkdir()
            }
        }
    }

    @Synchronized
    private fun create(tableName: String, needLogin: Boolean): LevelDB {
        // of() gets this exception too and rethrows it unchanged, because it is not a
        // LevelDBIOException.
        if (!ProcessManager.isMainProcess()) {
            val exceptionMsg = "DBHolder create not at main process"
            WRCrashReport.reportToRDM(exceptionMsg)
            throw RuntimeException(exceptionMsg)
        }
        // createIfMissing lets the first open, or the open after the directory is deleted, start
        // an empty database.
        val db = LevelDB.open(getKvFileDir(tableName, needLogin), LevelDB.configure().createIfMissing(true))

        return db
    }

    private fun getKvFileDir(tableName: String, needLogin: Boolean): String {
        return if (needLogin) {
            // For example, "book" with needLogin true gives the account path followed by /kv/book.
            baseDir.path + File.separator + tableName
        } else {
            baseDirWithoutLogin.path + File.separator + tableName
        }
    }

    /**
     * 根据传进来的表名来拿到对应的DB实例
     *
     * @return [com.github.hf.leveldb.LevelDB]
     */
    @Synchronized
    fun of(tableName: String, needLogin: Boolean): LevelDB {
        val leveLDB = mDBMap[tableName]
        if (leveLDB == null) {
            var db: LevelDB
            try {
                db = create(tableName, needLogin)
            } catch (t: Throwable) {
                KVLog.LogicError.leveldb_create_fail_new.report()
                KVLog.LevelDB.OpenError.report()

                // On a "Try again" IO error, delete the LOCK file and retry; if that fails the same way, delete the whole dir and retry
                if (t is LevelDBIOException && t.message?.contains("Try again") == true) {
                    try {
                        ELog.reportOnce("open leveldb failed lock file ${t.message}")

                        val dbDir = getKvFileDir(tableName, needLogin)
                        // The LOCK file is removed so that the reopen can take it.
                        Files.forceDelete(File(dbDir, "LOCK"))
                        db = create(tableName, needLogin)
                        KVLog.LogicError.leveldb_create_fail_delete_lock_retry_succ.report()
                    } catch (inner: Throwable) {
                        if (inner is LevelDBIOException && inner.message?.contains("Try again") == true) {
                            try {
                                val dbDir = getKvFileDir(tableName, needLogin)
                                // This second retry drops all stored data for the table, and
                                // createIfMissing then starts it fresh.
                                Files.forceDelete(File(dbDir))
                                db = create(tableName, needLogin)
                                KVLog.LogicError.leveldb_create_fail_delete_dir_retry_succ_new.report()
                            } catch (e: Throwable) {
                                KVLog.LogicError.leveldb_create_fail_retry_fail_new.report()
                                throw e
                            }
                        } else {
                            KVLog.LogicError.leveldb_create_fail_retry_fail_new.report()
                            throw inner
                        }
                    }
                } else {
                    // Failures other than the "Try again" case are reported above and then
                    // propagate unchanged.
                    throw t
                }
            }
            // putIfAbsent keeps whichever handle was stored first, and that one is returned.
            val old = mDBMap.putIfAbsent(tableName, db)
            if (old != null) {
                return old
            }
            return db
        } else {
            return leveLDB
        }
    }
}
