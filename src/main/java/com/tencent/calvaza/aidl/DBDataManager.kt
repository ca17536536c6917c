/*
 * Client-side wrapper that binds to DBDataService and forwards each query over the IDbDataService
 * binder. The proxy lives in mDbDataService: onServiceConnected sets it and onServiceDisconnected
 * clears it. Each accessor checks it for null and catches exceptions, returning a fallback (false,
 * -1, null or an empty byte array) when unbound or when the remote call fails. The bind starts
 * when createInstance builds the single instance, so calls made before the connection completes
 * get these fallbacks. Domain lookups send the WRReader class name as dbName, which the service
 * uses to pick its caches.
 */
package com.tencent.calvaza.aidl

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.model.domain.Account
import com.tencent.calvaza.model.domain.WRReader
import com.tencent.calvaza.modulecontext.ModuleContext
import java.util.concurrent.atomic.AtomicReference
import moai.io.Caches

class DBDataManager private constructor() {

    val TAG = "DBDataManager"

    /**
     * Null until the connection callback runs and again after a disconnect; accessors read it with
     * `!!` right after their null check.
     */
    private var mDbDataService: IDbDataService? = null

    private fun initDBDataService() {
        val serviceConnection = object: ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                mDbDataService = IDbDataService.Stub.asInterface(service)
            }

            override fun onServiceDisconnected(name: ComponentName) {
                mDbDataService = null
            }

        }
        // BIND_AUTO_CREATE starts DBDataService if it is not running; binding is asynchronous, so
        // mDbDataService is still null when the constructor returns.
        ModuleContext.app.context.bindService(
                Intent(ModuleContext.app.context, DBDataService::class.java),
                serviceConnection,
                Context.BIND_AUTO_CREATE
        )
    }

    init {
        initDBDataService()
    }

    /**
     * Both "unbound" and "remote failure" yield false, and unlike the other accessors the failure
     * is not reported, so false cannot be told apart from an error.
     */
    fun getDomainBooleanValue(domain: String?, id: Int, item: String?): Boolean {
        if (mDbDataService != null) {
            try {
                return mDbDataService!!.getDomainBooleanValue(domain, id, item, WRReader::class.java.name)
            } catch (e: Exception) {
            }
        }
        return false
    }

    /**
     * A stored value of -1 looks the same as the fallback for a failed or unbound call.
     */
    fun getDomainIntValue(domain: String?, id: Int, item: String?): Int {
        if (mDbDataService != null) {
            try {
                return mDbDataService!!.getDomainIntValue(domain, id, item, WRReader::class.java.name)
            } catch (e: Exception) {
                ELog.report("getDomainIntValue ${e.message}")
            }
        }
        return -1
    }

    /**
     * Fixes dbName to the WRReader class name, the only dbName for which the service resolves a
     * domain object.
     */
    fun getDomainLongValue(domain: String?, id: Int, item: String?): Long {
        return getDomainLongValue(domain, id, item, WRReader::class.java.name)
    }

    fun getDomainStringValue(domain: String?, id: Int, item: String?): String? {
        if (mDbDataService != null) {
            try {
                return mDbDataService!!.getDomainStringValue(domain, id, item, WRReader::class.java.name)
            } catch (e: Exception) {
                ELog.report("getDomainStringValue ${e.message}")
            }
        }
        return null
    }

    /** Property form of getLoginAccount(). */
    val loginAccount: Account? @JvmName("loginAccountValue") get() = getLoginAccount()

    /**
     * Two separate remote calls; an Account is built only when both vid and access token are
     * non-empty, otherwise null is returned.
     */
    fun getLoginAccount(): Account? {
        if (mDbDataService != null) {
            try {
                val vid = mDbDataService!!.loginAccountVid
                val accessToken = mDbDataService!!.loginAccountAccessToken
                if (vid.isNullOrEmpty() || accessToken.isNullOrEmpty()) {
                    return null
                }
                return Account().also {
                    it.vid = vid
                    it.accessToken = accessToken
                }
            } catch (e: Exception) {
                ELog.log(4, TAG, "getLoginAccount error", e)
                ELog.report("getLoginAccount ${e.message}")
            }
        }
        return null
    }

    /**
     * Falls back to the shared empty byte array from Caches when unbound or on failure.
     */
    fun getStorageKey(bookId: String?, chapterUid: Int): ByteArray {
        if (mDbDataService != null) {
            try {
                return mDbDataService!!.getStorageKey(bookId, chapterUid)
            } catch (e: Exception) {
                ELog.log(4, TAG, "getStorageKey error", e)
                ELog.report("getStorageKey ${e.message}")
            }
        }
        return Caches.emptyBytes()
    }

    /**
     * Reports false while unbound, so it cannot tell "not initialised" from "not yet connected".
     */
    fun isDbDataInit() : Boolean {
        if (mDbDataService != null) {
            try {
                return mDbDataService!!.isDbDataInit
            } catch (e: Exception) {
                ELog.report("isDbDataInit ${e.message}")
            }
        }
        return false
    }

    /**
     * With any dbName other than the WRReader class name the service finds no object and throws,
     * which is caught here and turns into -1.
     */
    fun getDomainLongValue(domain: String?, id: Int, item: String?, dbName: String?): Long {
        if (mDbDataService != null) {
            try {
                return mDbDataService!!.getDomainLongValue(domain, id, item, dbName)
            } catch (e: Exception) {
                ELog.report("getDomainLongValue ${e.message}")
            }
        }
        return -1L
    }

    companion object {

        private val instance: AtomicReference<DBDataManager> = AtomicReference()

        /**
         * Compare-and-set loop: if another thread stores an instance first, compareAndSet fails,
         * the loop rereads the non-null value and returns.
         */
        fun createInstance() {
            do {
                val instance = instance.get()
                if (null != instance) {
                    return
                }
            } while (!DBDataManager.instance.compareAndSet(null, DBDataManager()))
        }

        /**
         * Null until createInstance has run.
         */
        fun getInstance(): DBDataManager? {
            return instance.get()
        }

    }


}
