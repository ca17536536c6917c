/*
 * Wraps a fastjson object and, on first read, turns its items array and samplerBuyItem object into
 * MemberCard instances.
 */
package com.tencent.calvaza.payservice.domain

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.tencent.calvaza.model.domain.MemberCard

class ExchangeItems : JSONObject {
    constructor() : super()
    constructor(map: Map<String, Any>) : super(map)
    constructor(ordered: Boolean) : super(ordered)
    constructor(initialCapacity: Int) : super(initialCapacity)
    constructor(initialCapacity: Int, ordered: Boolean) : super(initialCapacity, ordered)

    /**
     * Computed once on first access, so later changes to the items key are not seen. It is null
     * when the key is missing, maps to null, or holds an empty array. Null elements are skipped,
     * so an array of a card, a null and a card gives two cards.
     */
    val items: List<MemberCard>? by lazy {
        if (this@ExchangeItems.containsKey("items")) {
            getJSONArray("items")?.let {
                if (it.size > 0) {
                    val r = mutableListOf<MemberCard>()
                    for (idx in 0 until it.size) {
                        val item = it.getJSONObject(idx)
                        item?.run {
                            val card = JSON.toJavaObject(this, MemberCard::class.java)
                            r.add(card)
                        }
                    }
                    r
                } else {
                    null
                }
            }
        } else {
            null
        }
    }
    /**
     * Also cached after the first read; null when the key is missing or its value is null.
     */
    val samplerBuyItem: MemberCard? by lazy {
        if (this@ExchangeItems.containsKey("samplerBuyItem")) {
            getJSONObject("samplerBuyItem")?.run {
                JSON.toJavaObject(this, MemberCard::class.java)
            }
        } else {
            null
        }
    }
}
