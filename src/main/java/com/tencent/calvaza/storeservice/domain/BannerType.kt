/*
 * Holds the integer codes for banner types and the string keys for ranking lists. The paired lower
 * and upper limits bound integer ranges, 101 to 199 for recommendation banners and 1001 to 1099
 * for rankings, so a type can be matched by range rather than by one value. The string keys are
 * separate from these integers.
 */
package com.tencent.calvaza.storeservice.domain

object BannerType {

    const val Banner = 11

    const val Categories = 12

    // bounds of the recommendation banner type range
    const val RecommendLowerLimit = 101
    const val RecommendUpperLimit = 199

    /**
     * BookStoreBanner.setBannerData compares against this code to build its items from the
     * book-list cursor instead of loading categories.
     */
    const val GuessYouLike = 23

    const val NovelMale = 40
    const val NovelFemale = 41

    /**
     * Start of the ranking range that ends at Top200UpperLimit.
     */
    const val Top200LowerLimit = 1001
    const val Top200Novel = "novel"
    const val Top200NovelFemale = "novel_female_eink"
    const val Top200NovelMale = "novel_male_eink"
    const val Top200NovelFemaleFinished = "novel_female_finished"
    const val Top200NovelMaleFinished = "novel_male_finished"
    const val Top200NovalRising = "general_novel_rising"
    const val Top200NovelFemaleRising = "novel_female_rising"
    const val Top200NovelMaleRising = "novel_male_rising"
    const val Top200Rising = "rising"
    const val Top200MP = "mp"
    const val Top200HotSearch = "hot_search"

    //    ranking榜单包含 新书速递/飙升榜 对应 newbook rising
    const val Top200NewBook = "newbook"
    const val Top200NewRatingPublish = "newrating_publish"

    const val Top200NewRatingPotentialPublish = "newrating_potential_publish" // 编辑推荐榜

    //    ranking全榜 对应 all
    const val Top200All = "all"
    // 排行榜
    const val Top200UpperLimit = 1099
}
