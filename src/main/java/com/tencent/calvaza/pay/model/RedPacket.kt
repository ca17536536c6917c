package com.tencent.calvaza.pay.model

/**
 * A red packet the server hands back with a purchase (or when a shared packet is opened): how many
 * packets the buyer may send on ([packetNum], [packetType], [packetDescription]) and, for a packet
 * received, the amount in cents ([money]). Filled from the server's JSON by field name.
 */
class RedPacket {
    var packetId: String? = null
    var packetNum: Int = 0
    var packetType: Int = 0
    var packetDescription: String = ""

    /**
     * Amount received, in cents (1234 is 12.34 yuan); 0 when the packet brought nothing.
     */
    var money: Int = 0

    companion object {
        /** Share target of a packet: a chat with a messenger friend. */
        const val SHARE_WX_FRIEND = 1
    }
}
