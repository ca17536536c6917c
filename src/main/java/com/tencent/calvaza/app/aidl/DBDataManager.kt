/*
 * Lets code in any app process read account and domain data held by DBDataService, through its
 * AIDL interface. Constructing the singleton binds that service unless running in the push
 * process, and the ServiceConnection callbacks set and clear mDbDataService. Every reader checks
 * that field and falls back to a default (-1, null, false or Caches.emptyBytes()) when it is null
 * or the remote call throws, reporting most failures to WRCrashReport. createInstance must run
 * before getInstance is used.
 */
package com.tencent.calvaza.app.aidl

import android.content.ComponentName
import android.content.Context
import com.tencent.calvaza.aidl.IDbDataService
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.account.model.AccountManager
import com.tencent.calvaza.model.domain.Account
import com.tencent.calvaza.model.domain.WRReader
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.rdm.WRCrashReport
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.JvmOverloads
import moai.feature.Features
import moai.io.Caches

/**
 * 统一管理跨进程的数据库操作，通过绑定 DBDataService 读取主进程中的数据。
 */
class DBDataManager private constructor() {
    /**
     * Written only by the ServiceConnection callbacks, so it is null until the first connect,
     * again after a disconnect, and for good in the push process.
     */
    private var mDbDataService: IDbDataService? = null

    init {
        // Only here is the binding started, so in the push process every reader takes its unbound
        // fallback.
        if (!WRApplicationContext.isPushProcess()) {
            initDBDataService()
        }
    }

    val isDbDataInit: Boolean
        get() {
            if (mDbDataService != null) {
                try {
                    // Returns false both when unbound and when the call throws, so callers cannot
                    // tell "not ready" from "failed".
                    return mDbDataService!!.isDbDataInit
                } catch (e: Exception) {
                    WRCrashReport.reportToRDM("isDbDataInit " + e.message)
                }

            }
            return false
        }

    /**
     * @return 如果当前没有currentLoginAccount 则返回null
     */
    val currentLoginAccount: Account?
        get() {
            // Bound with a non-empty vid and token gives a new Account holding just those two
            // fields; bound with either missing, or a remote error, gives null.
            var mCurrentLoginAccount: Account? = null
            if (mDbDataService != null) {
                try {
                    // The service answers the logged-in account's vid and access token (as in
                    // aidl.DBDataManager.getLoginAccount): both are needed, else nobody is logged in.
                    val vid = mDbDataService!!.loginAccountVid
                    val accessToken = mDbDataService!!.loginAccountAccessToken
                    if (!vid.isNullOrEmpty() && !accessToken.isNullOrEmpty()) {
                        mCurrentLoginAccount = Account().also {
                            it.vid = vid
                            it.accessToken = accessToken
                        }
                    }
                } catch (e: Exception) {
                    WRCrashReport.reportToRDM("getCurrentLoginAccount " + e.message)
                }

            } else {
                // Unbound, it asks AccountManager for the account instead and returns that
                // directly.
                val wrUserId = AccountManager.getInstance().accountFromDBForOtherProcess
                return wrUserId
            }
            return mCurrentLoginAccount
        }

    /**
     * True only if the FeatureAIDLDB flag is on and a binding is live; a connected service with
     * the flag off reports false.
     */
    val isServiceConnect: Boolean
        get() = Features.get<Boolean>(FeatureAIDLDB::class.java) && mDbDataService != null

    private fun initDBDataService() {
        // bindService returns before onServiceConnected runs, so reads made right after
        // construction still see null and return defaults.
        val mServiceConn = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                mDbDataService = IDbDataService.Stub.asInterface(service)
            }

            override fun onServiceDisconnected(name: ComponentName) {
                mDbDataService = null
            }
        }
        val dbIntent = Intent(WRApplicationContext.sharedInstance(), DBDataService::class.java)
        // BIND_AUTO_CREATE starts the service if it is not already running.
        WRApplicationContext.sharedInstance().bindService(dbIntent, mServiceConn, Context.BIND_AUTO_CREATE)
    }

    fun getDomainIntValue(domain: String, id: Int, item: String): Int {
        if (mDbDataService != null) {
            try {
                // Always names WRReader's class as the database, so only Book, Chapter and Setting
                // in that database are reachable here; a stored -1 looks the same as a failure.
                return mDbDataService!!.getDomainIntValue(domain, id, item, WRReader::class.java.name)
            } catch (e: Exception) {
                WRCrashReport.reportToRDM("getDomainIntValue " + e.message)
            }

        }
        return -1
    }

    fun getDomainStringValue(domain: String, id: Int, item: String): String? {
        if (mDbDataService != null) {
            try {
                return mDbDataService!!.getDomainStringValue(domain, id, item, WRReader::class.java.name)
            } catch (e: Exception) {
                WRCrashReport.reportToRDM("getDomainStringValue " + e.message)
            }

        }
        return null
    }

    @JvmOverloads
    fun getDomainLongValue(domain: String, id: Int, item: String, dbName: String = WRReader::class.java.name): Long {
        if (mDbDataService != null) {
            try {
                return mDbDataService!!.getDomainLongValue(domain, id, item, dbName)
            } catch (e: Exception) {
                WRCrashReport.reportToRDM("getDomainLongValue " + e.message)
            }

        }
        return -1
    }

    fun getDomainBooleanValue(domain: String, id: Int, item: String): Boolean {
        if (mDbDataService != null) {
            try {
                // Any failure returns false with no report.
                return mDbDataService!!.getDomainBooleanValue(domain, id, item, WRReader::class.java.name)
            } catch (e: Exception) {

            }

        }
        return false
    }

    fun getStorageKey(bookId: String, chapterUid: Int): ByteArray {
        if (mDbDataService != null) {
            try {
                return mDbDataService!!.getStorageKey(bookId, chapterUid)
            } catch (e: Exception) {
                WRLog.assertLog("DBDataManager", e)
                // Logged through both WRLog and the crash report before the fallback is returned.
                WRCrashReport.reportToRDM("getStorageKey " + e.message)
            }

        }
        return Caches.emptyBytes()
    }

    /**
     * 登录状态
     */
    fun hasLogin(): Boolean {
        // Goes through currentLoginAccount, so each call makes two remote calls when bound.
        return currentLoginAccount != null
    }

    companion object {

        private val instance = AtomicReference<DBDataManager>()

        fun getInstance(): DBDataManager {
            // Returns whatever createInstance stored.
            return instance.get()
        }

        fun createInstance() {
            // Retries until some instance is stored; once the first compareAndSet succeeds, later
            // calls leave at the null check.
            while (true) {
                val old = instance.get()
                if (null != old) {
                    break
                }
                if (instance.compareAndSet(old, DBDataManager())) {
                    break
                }
            }
        }
    }
}
