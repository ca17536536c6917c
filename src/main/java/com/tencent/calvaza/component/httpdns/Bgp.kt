/*
 * Keeps a list of BGP IP addresses, loaded from storage or a built-in response at construction,
 * and refreshed from a remote URL by a background loop and on demand. The constructor parses the
 * cached response and then starts an IO coroutine. That coroutine requests the list whenever two
 * hours have passed since the last stored update, and on failure retries after 15 s times the
 * consecutive failure count. requestBgpIp runs one request at a time under requestLock and stores
 * the response and its time only when it parses. getBgpIp returns a random address and forces a
 * request when none is usable.
 */
package com.tencent.calvaza.component.httpdns

import android.text.TextUtils
import java.util.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 *
 * 1) 所有当前有效的IP都保存在ipList中
 * 2) 刚启动的时候，从缓存（或默认值）加载ipList，并定时请求广电IP的ip列表
 * 3) 请求广电IP失败时重试，间隔为15s乘以连续失败次数；返回不合法时清空ip列表
 * 4) 当隔了两小时还没有触发动作的时候，哪怕ip列表有效，也需要重新请求广电ip列表
 */
internal class Bgp(
    val kvStorage: KVStorage,
    val requestManager: RequestManager,
    val callback: HttpDns.Callback?,
    val scope: CoroutineScope) {
    companion object {
        /**
         * Two hours in milliseconds, 7,200,000.
         */
        private const val TTL = 2 * 60 * 60 * 1000L
        private const val KEY_BGPIP_UPDATE_TIME = "bgpip_update_time"
        private const val KEY_BGPIP = "bgpip"
        private const val DEFAULT_BGP_IP_RESPONSE =  "203.0.113.17;203.0.113.19,1"
        private const val BGP_IP_REQUEST_URL: String = "https://bgp.example/zh_CN/app_bgp.js"
        private const val RETRY_TTL = 15000L
    }
    @Volatile
    private var failedCount: Int = 0
    @Volatile
    private var lastUpdateTime: Long = 0L
    @Volatile
    private var isValid: Boolean = false
    private val ipList: ArrayList<String> = ArrayList<String>()
    private val requestLock: Any = Any()
    init {
        // -1 means no successful update was ever stored, so the loop requests at once and getBgpIp
        // requests before selecting.
        lastUpdateTime = kvStorage.reader().getLong(KEY_BGPIP_UPDATE_TIME, -1)
        // parseResponse overwrites this from the response's flag.
        isValid = true
        val cacheIp = kvStorage.reader().getString(KEY_BGPIP, DEFAULT_BGP_IP_RESPONSE)
        if (!cacheIp.isNullOrBlank()) {
            parseResponse(cacheIp)
        }
        scope.launch(Dispatchers.IO) {
            while (this.isActive) {
                val interval = System.currentTimeMillis() - lastUpdateTime
                if (interval >= TTL) {
                    val success = requestBgpIp()
                    if (success) {
                        delay(TTL)
                    } else {
                        // 请求失败后，每次间隔15秒递增
                        val retryTime = RETRY_TTL * failedCount
                        // failedCount is at least 1 here because a false result always increments
                        // it, so the third consecutive failure waits 45 s.
                        delay(retryTime)
                    }
                } else {
                    // For example, an update stored 30 minutes ago means the loop sleeps for the
                    // remaining 90 minutes.
                    val delayTime = TTL - interval
                    delay(delayTime)
                }
            }
        }
    }

    private fun parseResponse(response: String): Boolean {
        // Expects "ips,flag" with IPs separated by ";", so "a;b,1" gives two IPs with isValid
        // true; a response with any other number of commas empties the list.
        val parts = response.split(",")
        if (parts.size == 2) {
            val ips = parts[0]
            val enable = parts[1]
            if (!TextUtils.isEmpty(ips)) {
                val parseList = ips.split(";")
                if (parseList.isNotEmpty()) {
                    synchronized(ipList) {
                        isValid = "1" == enable
                        ipList.clear()
                        ipList.addAll(parseList)
                    }
                    return true
                }
            }
        }

        // An unparsable response empties the list, so selectIp returns null until a later request
        // succeeds.
        synchronized(ipList) {
            ipList.clear()
        }

        return false
    }

    private fun requestBgpIp(): Boolean {
        synchronized(requestLock) {
            val interval = System.currentTimeMillis() - lastUpdateTime
            // 如果缓存中没有有效ip列表，立即更新
            if (interval < TTL && ipList.isNotEmpty()) {
                // 满足不触发请求的条件, 返回成功, 实际并没有请求Bgp ip
                return true
            }

            val response = requestManager.request(BGP_IP_REQUEST_URL)
            if (response.isNullOrBlank()) {
                // A blank or failed response leaves the list and the stored time untouched.
                failedCount += 1
                return false
            }

            if (parseResponse(response)) {
                lastUpdateTime = System.currentTimeMillis()
                kvStorage
                    .editor()
                    .putLong(KEY_BGPIP_UPDATE_TIME, lastUpdateTime)
                    .putString(KEY_BGPIP, response)
                    .apply()
                failedCount = 0
            } else {
                callback?.info(TAG, "request bgp success, but parse failed, response: $response")
                // On a parse failure the list has been cleared and lastUpdateTime is not updated,
                // yet this still counts as success, so the next getBgpIp call requests again.
                failedCount = 0
            }

            return true
        }


    }

    private fun selectIp(): String? {
        // This check runs without the lock; it is repeated under the lock before indexing.
        if (ipList.isEmpty()) {
            return null
        }
        synchronized(ipList) {
            if (ipList.isEmpty() || !isValid) {
                return null
            }
            val index = Random().nextInt(ipList.size)
            return ipList[index]
        }
    }

    fun getBgpIp(): String? {
        val ip = if (lastUpdateTime < 0L) {
            requestBgpIp()
            selectIp()
        } else {
            val result = selectIp()
            // 如果没有拿到, 强制刷新一次Bgpip
            // 请求失败的话，不会缓存，所以此时应该继续请求
            if (result == null) {
                requestBgpIp()
                selectIp()
            } else {
                result
            }
        }
        return ip
    }
}
