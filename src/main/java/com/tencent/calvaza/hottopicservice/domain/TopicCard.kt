/*
 * fastjson model of a card header, mapping card_type to type and card_id to cardId.
 */
package com.tencent.calvaza.hottopicservice.domain

import com.alibaba.fastjson.annotation.JSONField

class TopicCard {
    @JSONField(name = "card_type")
    var type = 0L

    @JSONField(name = "card_id")
    var cardId: String? = null
}
