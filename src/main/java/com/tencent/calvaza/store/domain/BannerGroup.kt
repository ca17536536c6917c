/*
 * Banner group from JSON.
 */
package com.tencent.calvaza.store.domain

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.calvaza.model.domain.Banner
import java.util.Collections

class BannerGroup : Iterable<Banner> {
    var sequence: Int = -1

    @field:JSONField(name = "order")
    var belowRecommendType: Int = -1

    var banners: List<Banner>? = null
    override fun iterator(): Iterator<Banner> {
        // A null banners list iterates as empty.
        return banners?.iterator()
                ?: Collections.emptyIterator()
    }
}
