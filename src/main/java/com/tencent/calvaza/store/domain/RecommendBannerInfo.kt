/*
 * Carries one recommendation section from the store: its display settings, counts and the banners,
 * topics, users, categories or books it shows.
 */
package com.tencent.calvaza.store.domain

import com.tencent.calvaza.model.domain.Banner
import com.tencent.calvaza.model.domain.RecommendStyle
import com.tencent.calvaza.model.domain.StoreUserInfo
import com.tencent.calvaza.model.domain.Topic

class RecommendBannerInfo {
    var authorType = 0
    var banners: List<Banner>? = null
    var contentUrl: String? = null
    var fixCount = 0
    var isShowIcon = false
    var name: String? = null
    var randomCount = 0
    var style: RecommendStyle? = null
    var topics: List<Topic>? = null
    var totalCount = 0
    var type = 0
    var uiType = 0
    var users: List<StoreUserInfo>? = null
    /**
     * Categories and books start as empty lists, unlike the nullable lists above.
     */
    var categories: MutableList<StoreCategory> = ArrayList()
    var books: List<StoreBookInfo> = ArrayList()
}
