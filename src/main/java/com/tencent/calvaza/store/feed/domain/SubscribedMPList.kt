/*
 * A batch of account articles plus a more-results flag; kkSearchId and kkOffset match
 * loadCardArticles's paging parameters.
 */
package com.tencent.calvaza.store.feed.domain

import com.tencent.calvaza.kvDomain.customize.SubscribedMP

import java.util.ArrayList

/**
 * 批量获取同一个公众号相关文章
 */
class SubscribedMPList {

    /**
     * 是否还有更多
     */
    var hasMore: Boolean = false
    var kkOffset: Int = 0
    var kkSearchId: String = ""

    /**
     * 加载到的文章信息
     */
    var articles: List<SubscribedMP> = ArrayList()
}
