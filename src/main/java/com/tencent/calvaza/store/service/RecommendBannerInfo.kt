/*
 * Mutable holder for one recommended banner block: its books, landing page, name, style, icon
 * flag, header images, book counts, topics, users and categories, with empty, null, zero or false
 * defaults until assigned.
 */
package com.tencent.calvaza.store.service

import com.tencent.calvaza.model.customize.StoreBookInfo
import com.tencent.calvaza.model.domain.Banner
import com.tencent.calvaza.model.domain.RecommendStyle
import com.tencent.calvaza.model.domain.StoreUserInfo
import com.tencent.calvaza.model.domain.Topic

class RecommendBannerInfo {

    var books: List<StoreBookInfo> = mutableListOf<StoreBookInfo>() // book list;
    var contentUrl: String? = null // 更多内容的 H5 落地页
    var name: String? = null // banner 名称
    var type = 0
    var style: RecommendStyle? = null // Banner样式
    var isShowIcon = false // 是否显示(品牌)icon
    var banners: List<Banner>? = null // 头图
    var totalCount = 0  // 默认=0,   // 总书数量
    var fixCount = 0 // 固定数量
    var randomCount = 0
    var topics: List<Topic>? = null
    var authorType = 0
    var uiType = 0 // 哪种UI展示方式
    var users: List<StoreUserInfo>? = null
    /**
     * Holds StoreCategory entries, so each can carry its own listening books.
     */
    var categories = mutableListOf<StoreCategory>() // 分类
}
