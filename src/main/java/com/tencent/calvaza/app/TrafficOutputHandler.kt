/*
 * Mirrors TrafficInputHandler for bytes written, adding each write's length to the same
 * KVTrafficMonitor records, so reads and writes share one tally per network and host.
 */
package com.tencent.calvaza.app

import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.model.kvDomain.KVDomain
import com.tencent.calvaza.model.kvDomain.KVTrafficMonitor
import com.tencent.calvaza.network.Networks
import moai.traffic.handler.ITrafficOutputStreamHandler
import moai.traffic.model.SocketInfo

/**
 * One instance serves every socket, because the factory registered in TrafficMonitors returns this
 * object.
 */
object TrafficOutputHandler : ITrafficOutputStreamHandler {

    override fun onOutput(bytes: ByteArray, streamOffset: Int, len: Int, socketInfo: SocketInfo?) {
        val networkType = socketInfo?.networkType?.takeIf { !it.isNullOrBlank() } ?:
        if (Networks.isWifiConnected(WRApplicationContext.sharedInstance())) {
            "wifi"
        } else {
            "mobile"
        }
        val host = socketInfo?.host?.let { TrafficMonitors.host2key(socketInfo.host) } ?: ""
        val key = when {
            host.contains("books.example") -> "books.example"
            host.contains("image.myqcloud.com") -> "image.myqcloud.com"
            else -> host
        }
        // Writes with no socket info or an empty host are not counted.
        if (key.isNotEmpty()) {
            val kvRecord = KVTrafficMonitor("$networkType:$key")
            KVDomain.safeUse(kvRecord) { record, batch ->
                record.len += len
                record.update(batch)
            }
        }
    }

}
