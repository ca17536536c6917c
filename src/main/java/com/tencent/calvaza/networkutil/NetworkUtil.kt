/*
 * Answers connectivity questions from the application context's system services and gates Rx
 * streams on the result. The connection and type checks read the active NetworkInfo. The Wi-Fi and
 * mobile checks read the active network's capabilities, and airplane mode comes from system
 * settings. Most checks turn failures into false, but getNetworkType lets exceptions reach the
 * caller. The checkNetWork forms use isNetworkConnected to replace a stream with a
 * NetworkException error.
 */
package com.tencent.calvaza.networkutil

import android.annotation.TargetApi
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log
import androidx.core.content.ContextCompat
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.modulecontext.ModuleContext
import rx.Observable

object NetworkUtil {
    private const val TAG = "NetworkUtil"

    /**
     * Returns true only when an active network exists and reports connected; any exception is
     * logged and gives false.
     */
    fun isNetworkConnected(): Boolean {
        try {
            val manager = ModuleContext.app.context
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = manager.activeNetworkInfo
            return netInfo != null && netInfo.isConnected

        } catch (e: Exception) {
            ELog.log(Log.ERROR, TAG, "check network failed", e)
        }
        return false
    }

    /**
     * There is no try here, so a failing service lookup throws to the caller. A missing or
     * disconnected network, or one that is neither Wi-Fi nor mobile, maps to NOT_DEFINED.
     */
    fun getNetworkType(): NetworkType {
        val info = (ModuleContext.app.context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        if (info != null) {
            val mmType: String?
            if (info.isConnected) {
                if (info.type == ConnectivityManager.TYPE_WIFI)
                    return NetworkType.WIFI
                else if (info.type == ConnectivityManager.TYPE_MOBILE) {
                    when (info.subtype) {
                        TelephonyManager.NETWORK_TYPE_GPRS,
                        TelephonyManager.NETWORK_TYPE_CDMA,
                        TelephonyManager.NETWORK_TYPE_EDGE,
                        TelephonyManager.NETWORK_TYPE_1xRTT,
                        TelephonyManager.NETWORK_TYPE_IDEN
                        -> return NetworkType.MOBLIE_2G

                        TelephonyManager.NETWORK_TYPE_EVDO_A,
                        TelephonyManager.NETWORK_TYPE_UMTS,
                        TelephonyManager.NETWORK_TYPE_EVDO_0,
                        TelephonyManager.NETWORK_TYPE_HSDPA,
                        TelephonyManager.NETWORK_TYPE_HSPA,
                        TelephonyManager.NETWORK_TYPE_HSUPA,
                        TelephonyManager.NETWORK_TYPE_EHRPD,
                        TelephonyManager.NETWORK_TYPE_EVDO_B,
                        TelephonyManager.NETWORK_TYPE_HSPAP
                        -> return NetworkType.MOBLIE_3G

                        // Only LTE maps to MOBLIE_4G; other subtype codes not listed above reach
                        // the name check below.
                        TelephonyManager.NETWORK_TYPE_LTE -> return NetworkType.MOBLIE_4G

                        else -> {
                            // Unknown subtype code: fall back to the subtype name
                            mmType = info.subtypeName
                            // Example: an unlisted subtype code whose name is "wcdma" matches
                            // without regard to case and returns MOBLIE_3G. Any other name returns
                            // NOT_DEFINED.
                            if ("TD-SCDMA".equals(mmType, ignoreCase = true) ||
                                "WCDMA".equals(mmType, ignoreCase = true) ||
                                "CDMA2000".equals(mmType, ignoreCase = true)
                            ) {
                                return NetworkType.MOBLIE_3G
                            } else
                                return NetworkType.NOT_DEFINED
                        }
                    }
                } else
                    return NetworkType.NOT_DEFINED
            } else
                return NetworkType.NOT_DEFINED
        } else
            return NetworkType.NOT_DEFINED
    }


    /**
     * Unlike isNetworkConnected, this also counts an active network that is not yet connected as
     * true. A null service or any exception gives false.
     */
    fun hasActive(): Boolean {
        return try {
            val activeNetwork =
                ContextCompat.getSystemService(ModuleContext.app.context, ConnectivityManager::class.java)?.activeNetworkInfo
            activeNetwork != null

        } catch (e: Exception) {
            false
        }

    }


    /**
     * Returns true only when the airplane-mode setting reads 1. A SecurityException gives false,
     * and other exceptions reach the caller.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun isAirplaneModeOn(): Boolean {
        try {
            return android.provider.Settings.System.getInt(
                    ModuleContext.app.context.contentResolver,
                    android.provider.Settings.Global.AIRPLANE_MODE_ON, 0) == 1
        } catch (e: SecurityException) {
        }

        return false
    }

    /**
     * Checks the transport of the active network instead of its NetworkInfo type. No active
     * network, no capabilities or any exception gives false.
     */
    fun isWifiConnected(): Boolean {
        try {
            val manager = ModuleContext.app.context
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val nw = manager.activeNetwork
            val actNw = manager.getNetworkCapabilities(nw) ?: return false
            return actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)

        } catch (e: Exception) {
        }
        return false
    }

    /** Property form of isMobileConnected(). */
    val isMobileConnected: Boolean @JvmName("isMobileConnectedValue") get() = isMobileConnected()

    /**
     * Works like isWifiConnected but for the cellular transport. A network that carries both
     * transports makes both checks return true.
     */
    fun isMobileConnected(): Boolean {
        try {
            val manager = ModuleContext.app.context
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val nw = manager.activeNetwork
            val actNw = manager.getNetworkCapabilities(nw) ?: return false
            return actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)

        } catch (e: Exception) {
        }
        return false
    }

    /**
     * The check runs when this is called, not when the stream is subscribed. A stream built while
     * online still runs even if the network drops before subscription.
     */
    fun <T: Any> Observable<T>.checkNetWork(): Observable<T> {
        return if (!isNetworkConnected()) {
            Observable.error(NetworkException())
        } else this
    }

    /** Call form of [checkNetWork] used by the services: `NetworkUtil.checkNetWork(obs)`. */
    @JvmName("checkNetWorkOf")
    fun <T> checkNetWork(observable: Observable<T>): Observable<T> =
        if (!isNetworkConnected()) Observable.error(NetworkException()) else observable


}
