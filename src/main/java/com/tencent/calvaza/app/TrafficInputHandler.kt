/*
 * Counts bytes read from monitored sockets and adds them to a KVTrafficMonitor record keyed by
 * network type and host, which TrafficMonitors later reads and clears.
 */
package com.tencent.calvaza.app

import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.model.kvDomain.KVDomain
import com.tencent.calvaza.model.kvDomain.KVTrafficMonitor
import com.tencent.calvaza.network.Networks
import moai.traffic.handler.ITrafficInputStreamHandler
import moai.traffic.model.SocketInfo

class TrafficInputHandler : ITrafficInputStreamHandler {
    override fun onClose() {
        // ignore
    }

    override fun onInput(bytes: ByteArray, streamOffset: Int, len: Int, socketHash: Int, socketInfo: SocketInfo?) {
        // A null or blank network type from the socket falls back to the device's Wi-Fi state at
        // the moment of the read.
        val networkType = socketInfo?.networkType?.takeIf { !it.isNullOrBlank() } ?:
        if (Networks.isWifiConnected(WRApplicationContext.sharedInstance())) {
            "wifi"
        } else {
            "mobile"
        }
        val host = socketInfo?.host?.let { TrafficMonitors.host2key(socketInfo.host) } ?: ""
        // Every host containing one of these two substrings is counted under one shared bucket,
        // while other hosts keep their own key.
        val key = when {
            host.contains("books.example") -> "books.example"
            host.contains("image.myqcloud.com") -> "image.myqcloud.com"
            else -> host
        }
        // Missing socket info or an empty host gives an empty key, and the read is then not
        // recorded.
        if (key.isNotEmpty()) {
            val kvTrafficMonitor = KVTrafficMonitor("$networkType:$key")
            KVDomain.safeUse(kvTrafficMonitor) { record, batch ->
                record.len += len
                record.update(batch)
            }
        }
    }

}
