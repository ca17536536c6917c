package com.tencent.calvaza.model.domain

/**
 * 赠书返回体
 */
class SendGiftResult {
    /**
     * 礼品id
     */
    var giftId: String = ""

    /**
     * 红包id
     */
    var packetId: String = ""

    /**
     * 标题
     */
    var title: String = ""
}
