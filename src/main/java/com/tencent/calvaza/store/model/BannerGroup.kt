/*
 * A parsed group of banners with ordering fields that can be looped over directly.
 */
package com.tencent.calvaza.store.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.calvaza.model.domain.Banner

class BannerGroup : Iterable<Banner> {
    @JSONField(name = "order")
    var belowRecommendType: Int = -1
    var sequence: Int = -1
    var banners: List<Banner>? = null
    override fun iterator(): Iterator<Banner> {
        // A null banners list iterates as empty.
        val list: List<Banner> = banners ?: emptyList()
        return list.iterator()
    }
}
