/*
 * Stores request arguments in a key-value store and replays them later. save writes the simple
 * class name, the error count and the fastjson text under the request id, and registers that
 * name's class. resendOffLine reads every record and parses it back with that class. It then
 * passes each request with its error count to HandleOfflineWatcher through doResend.
 */
package com.tencent.calvaza.offlineresend

import com.alibaba.fastjson.JSON
import com.google.common.base.Joiner
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.kvDomain.customize.OfflineRequestData
import com.tencent.calvaza.kvDomain.generate.KVOfflineRequest
import com.tencent.calvaza.offlineresend.action.ResendOfflineAction
import com.tencent.calvaza.offlineresend.domain.BaseRequestArgs
import com.tencent.calvaza.offlineresend.domain.RequestArgNameDataMap
import com.tencent.calvaza.offlineresend.watcher.HandleOfflineWatcher
import moai.core.watcher.Watchers
import retrofit2.HttpException

object OfflineRequests : ResendOfflineAction {

    private val TAG = "OfflineRequests"
    /**
     * Joins hashId parts with underscores, e.g. ("a", "b") gives "a_b".
     */
    private val joiner = Joiner.on("_").skipNulls()

    fun delete(id: Int) {
        KVOfflineRequest(id).delete()
        ELog.log(3, TAG, "delete id:$id")
    }

    fun save(requestArgs: BaseRequestArgs, errorCount: Int = 0) {
        val data = OfflineRequestData()
        data.clazz = requestArgs::class.java.simpleName
        data.errorCount = errorCount
        data.data = JSON.toJSONString(requestArgs)

        //为KV定制反序列化的类型做准备
        RequestArgNameDataMap.nameClassMap.put(data.clazz, requestArgs::class.java)

        // The record key is requestArgs.id, so requests with equal identifying fields use the same
        // key.
        KVOfflineRequest(requestArgs.id).apply {
            request = data
            update()
        }
        ELog.log(3, TAG, "save id:${requestArgs.id}, $data")
    }

    fun increaseErrorCount(id: Int, throwable: Throwable? = null) {
        // HTTP 408, 502, 503 and 504 and error code -2012 leave the count unchanged; a null or
        // non-HTTP throwable is counted.
        val isCurseError = throwable is HttpException
                && (throwable.errorCode == 408
                || throwable.errorCode == 502
                || throwable.errorCode == 503
                || throwable.errorCode == 504)
                || (throwable as? HttpException)?.errorCode == -2012

        if (isCurseError) {
            //这些错误不计入错误次数
            return
        }

        KVOfflineRequest(id).apply {
            request = request.apply {
                errorCount ++
            }
            update()
        }
        ELog.log(3, TAG, "increaseErrorCount id:$id")
    }

    /**
     * Equal parts in equal order give equal ids; e.g. hashId("a", "b") hashes "a_b" to 1677160.
     */
    fun hashId(vararg value: Any): Int {
        val key = joiner.join(value)
        return BKDRHashPositiveInt(key)
    }

    //BKDR 字符串哈希，结果取非负
    private fun BKDRHashPositiveInt(value: String): Int {
        // Int arithmetic wraps on overflow, and the final mask clears the sign bit, so the result
        // is in 0..Int.MAX_VALUE.
        var hash = 0
        for (i in 0 until value.length) {
            hash = hash * 131 + value[i].toInt()
        }
        return hash and 0x7fffffff
    }

    fun <T: BaseRequestArgs> getRequest(id: Int, clazz: Class<T>): T? {
        // Scans every entry of toHashMap and keeps the last one whose parsed id matches. Entries
        // that fail to parse are logged and skipped, and null is returned when nothing matches.
        val kvOffRequest = KVOfflineRequest(0)
        var result: T? = null

        kvOffRequest.toHashMap().map {
            try {
                val data = JSON.parseObject(it.value, OfflineRequestData::class.java)
                val request = JSON.parseObject(data.data, clazz)
                if (request.id == id) {
                    result = request

                }
            } catch (e: Exception) {
                ELog.e(TAG, "getRequest failed, OfflineRequestData:${it.value}", e)
            }
        }

        return result
    }

    fun resendOffLine() {
        val kvOffRequest = KVOfflineRequest(0)
        val hashMap = kvOffRequest.toHashMap()
        hashMap.map {
            // Each record is parsed with the class registered for its stored name. Any failure is
            // logged and yields null, which filterNotNull drops, so one bad record does not stop
            // the rest.
            var request: BaseRequestArgs? = null
            try {
                val offlineRequestData = JSON.parseObject(it.value, OfflineRequestData::class.java)
                val clazz = RequestArgNameDataMap.nameClassMap[offlineRequestData.clazz]
                request = JSON.parseObject(offlineRequestData.data, clazz) as BaseRequestArgs

                ELog.log(3, TAG, "resendOffLine id:${request.id}, $offlineRequestData")

                return@map Pair(request, offlineRequestData.errorCount)
            } catch (e :Exception) {
                ELog.e(TAG, "parseObject failed, OfflineRequestData:${it.value}", e)
                null
            }
        }.filterNotNull().apply {
            // The watcher gets each request with its stored error count, one every 500 ms.
            doResend("OfflineRequest", this, {
                Watchers.of(HandleOfflineWatcher::class.java).handleOffline(it.first, it.second)
            })
        }
    }
}
