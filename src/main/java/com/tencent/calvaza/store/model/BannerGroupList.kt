/*
 * Parses a store banner response into groups and stores them as recommend banners. Fastjson fills
 * data from orderedBanners, or setBanners wraps a flat banners array into a single group.
 * handleData then clears the stored banners for this storeType and writes one RecommendBanner per
 * non-empty group. storeType must be set before handleData, because it selects both what is
 * cleared and what is written.
 */
package com.tencent.calvaza.store.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.domain.Banner
import com.tencent.calvaza.model.domain.RecommendBanner
import com.tencent.calvaza.model.domain.RecommendStyle
import com.tencent.calvaza.modelComponent.networkDomain.GlobalListInfo
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService

class BannerGroupList : GlobalListInfo<BannerGroup>() {
    @get:JSONField(name = "orderedBanners")
    @set:JSONField(name = "orderedBanners")
    override var data: List<BannerGroup>? = null
    var storeType: Int = -1
    override var updated: List<BannerGroup>? = null
    override fun handleData(db: SQLiteDatabase, data: List<BannerGroup>) {
        // Runs before any write and uses the same storeType and type value 11 that each banner
        // saved below gets.
        WRKotlinService.of(StoreService::class.java).clearStoreRecommendBannerByType(this.storeType, 11)
        data.forEach { bannerGroup ->
            if (!(bannerGroup.banners == null || bannerGroup.banners!!.isEmpty())) {
                val banner = RecommendBanner()
                val recommendStyle = RecommendStyle()
                recommendStyle.view = 11
                banner.setSequence(bannerGroup.sequence)
                banner.setStyle(recommendStyle)
                banner.setType(11)
                banner.setStoreType(this.storeType)
                banner.setBanners(bannerGroup.banners)
                banner.updateOrReplaceAll(db)
            }
        }
    }

    /**
     * A null or empty array leaves data as it was; otherwise the single group gets sequence -1 and
     * belowRecommendType -1.
     */
    @JSONField(name = "banners")
    fun setBanners(banners: List<Banner>?) {
        if (banners != null) {
            if (!banners.isEmpty()) {
                val bannerGroup = BannerGroup()
                bannerGroup.banners = banners
                bannerGroup.belowRecommendType = -1
                bannerGroup.sequence = -1
                this.data = listOf(bannerGroup)
            }
        }
    }

    override fun handleUpdated(db: SQLiteDatabase, updated: List<BannerGroup>): Boolean {
        return false
    }

    companion object {
        val EMPTY: BannerGroupList = BannerGroupList()
        /**
         * The id is keyed by storeType, so each store type gets its own list id.
         */
        fun generateListInfoId(storeType: Int): String {
            return IncrementalDataList.generateListInfoId(BannerGroup::class.java, BannerGroupList::class.java, storeType)
        }
    }
}
