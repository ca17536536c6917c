package com.tencent.calvaza.pay.model

enum class ConsumeRecordType constructor(value: Int) {
    /**
     *  消费类型,
     * 1-付费,
     * 2-退款,
     * 3-赠送,
     * 4-充值,
     * 5-红包,
     * 6-时长兑换
     * 7-赠送过期
     * 8-课程付费
     * 9-打赏
     * 10-听书付费
     * 11-多人拼单
     * 12-拼单退款
     * 13-会员购买
     * 14-阅读金代金券转赠
     * 15-新人礼转赠
     * 16-点拨付费
     */
    PAY(1),
    REFUND(2),
    GIFT(3),
    DEPOSIT(4),
    RED_PACKET(5),
    TIME_EXCHANGE(6),
    GIFT_EXPIRE(7),
    LECTURE(8),
    REWARD(9),
    AUDIO_NOVEL(10),
    MEMBER_COLLAGE_BUY(11),
    MEMBER_COLLAGE_REFUND(12),
    MEMBER_BUY(13),
    STORY_READ_GIFT(14),
    MEMBER_GIFT(15),
    TYPE_FEATURE(16);

    /**
     * Holds the code from the list above. ordinal is one less (PAY has ordinal 0 and value 1), so
     * compare by value.
     */
    val value: Int = value
}
