/*
 * Describes one store recommendation module. It maps the numeric style view code to a UI layout
 * type and to the kind of data the module holds. Assigning a cursor to bannerData loads that data:
 * book rows are read straight from the cursor, while categories, banners, topics and users are
 * fetched through StoreService. showItemCount and the item getters then read the loaded lists and
 * mMaxCount. The style must be set before bannerData is assigned, because the loading branch is
 * chosen from styleView at that moment.
 */
package com.tencent.calvaza.store.model

import android.database.Cursor

import com.tencent.calvaza.model.domain.Banner
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Category
import com.tencent.calvaza.model.domain.RecommendBanner
import com.tencent.calvaza.model.domain.RecommendStyle
import com.tencent.calvaza.model.domain.Topic
import com.tencent.calvaza.network.WRKotlinService

open
class BookStoreBanner: RecommendBanner() {
    /**
     * Sub-store values read by getSubStore. For the SubStore layout, their size is also the item
     * count.
     */
    var subStores: List<Int> = emptyList()
    
    @JvmField var bannerIds: String? = null
    @JvmField var categoryIds: String? = null
    @JvmField var topicIds: String? = null
    @JvmField var userIds: String? = null
    /**
     * Filled only when the data type is BOOK, one entry per readable cursor row, and cleared
     * whenever a cursor replaces an earlier one.
     */
    private val mBookIntegrations = ArrayList<BookIntegration>()
    /**
     * Set by the bannerData setter: the cursor row count for BOOK, the first category's book count
     * for CATEGORY, and the user count for USER. It starts at 0.
     */
    private var mMaxCount = 0
    /**
     * Owned by this banner: it is closed when another cursor is assigned through bannerData.
     */
    private var mBookListCursor: Cursor? = null

    /**
     * Summed in the same category, topic, banner order that getCategoryTopicBannerItem indexes.
     */
    private val categoryTopicBannerCount: Int
        get() = categoriesCount + topicsCount + bannersCount

    // 总数为大于 1 的奇数时去掉一个，保证成对显示
    private val categoryTopicBannerEventCount: Int
        get() = categoryTopicBannerCount.let {
            // Example: a total of 5 gives 4, while 1 and 4 stay unchanged.
            if (it % 2 == 1 && it > 1) it - 1 else it
        }

    /**
     * Codes matched against styleView by bannerUIType and bannerDateType.
     */
    interface StyleView {
        companion object {
            const val List = 0 // 基础卡片
            const val GridMix = 3 // 宫格 默认3
            const val GridForRankList = 4 // 宫格 默认4
            const val LectureFree = 5 // 讲书
            const val BookCategory = 6 // 书籍分类 今日必读
            const val LimitFree = 7 // 限免
            const val LimitDiscount = 8 // 限时购
            const val Novel = 9 // 网文专区
            const val Topics = 10 // 话题(排行榜)
            const val Banner = 11 // Banner及自定义模块
            const val GuessYouLike = 12 // 猜你喜欢
            const val AudioNovel = 13 // 有声书
            const val LimitZYDY = 14 // 限时0元抢免单
            const val LectureProgram = 15 // 本周导读
            const val SignLectureMaker = 16 // 用户推荐
            const val Recommend = 17 // 排行榜 & 讲书
            const val LeaderBoard = 18 // 分类下的热门上新
            const val TodayHotReading = 19 // 分类下的今日必读
            const val CategoryBook = 20 // 分类下书籍显示
            /**
             * 分类下书籍显示, 1 + 2列的样式
             */
            const val Category3Column = 21
            /**
             * 综合->0元听两列限免
             */
            const val Category2ColumnLimitFree = 22
            /**
             * 综合->今日必读一列
             */
            const val Category2ColumnBook = 23

            /**
             * 未知的StyleView值用于代码容错
             */
            const val UnknownStyle = 24

            /**
             * The negative code is carried by fakeSubStoreBanner's style.
             */
            const val SubStore = -1// 子书城
        }
    }


    interface BannerType {
        companion object {
            const val Banner = 11
            const val HotRecommend = 2 /*冒泡*/
            const val GuessYouLike = 23 /*猜你喜欢*/
            const val GradeMp = 30 /**初中学渣 分年级、分科目*/
        }
    }

    interface AuthorType {
        companion object {
            const val Normal = 0
            const val LecturePriority = 1
        }
    }
    /**
     * 表示Banner是有那种类型的数据组成在排序或者分页
     */
    @Suppress("unused")
    enum class DBDataType {
        BOOK,
        CATEGORY,
        TOPIC,
        BANNER,
        USER
    }

    enum class UIType {
        BOOKS_LIST,
        BOOKS_GRID_MIX,
        CATEGORY,
        LECTURE,
        BANNER,
        BOOK_CATEGORY,
        LIMIT_FREE,
        LIMIT_DISCOUNT,
        NOVEL,
        TOPICS,
        GUESS_YOU_LIKE,
        AUDIO_NOVEL,
        LIMIT_ZYDY,
        RECOMMEND,
        LectureProgram,
        SignLectureMaker,
        RankList,
        SubStore,
        // 分类策略
        CategoryBookList,
        CategoryTodayHotReading,
        Category2ColumnLimitFree,
        Category2ColumnBook,
        COUNT
    }

    /*
      * 不支持缩略图展示的类型
      * 活动、banner无所谓
      */
    fun disableShowSeeMore(): Boolean {
        return false
    }

    /**
     * Falls back to UnknownStyle (24) when style is null, so the when blocks below always get a
     * code.
     */
    val styleView: Int
        get() = style?.view ?: StyleView.UnknownStyle

    //将view转为UI布局类型
    val bannerUIType: UIType
        get() = when(styleView){
            StyleView.List,-> UIType.BOOKS_LIST
            StyleView.Banner-> UIType.BANNER
            StyleView.BookCategory-> UIType.BOOK_CATEGORY
            StyleView.LectureFree,-> UIType.LECTURE
            StyleView.GridMix, StyleView.Category3Column-> UIType.BOOKS_GRID_MIX
            StyleView.LimitZYDY-> UIType.LIMIT_ZYDY
            StyleView.LimitDiscount-> UIType.LIMIT_DISCOUNT
            StyleView.LimitFree-> UIType.LIMIT_FREE
            StyleView.Novel-> UIType.NOVEL
            StyleView.Topics-> UIType.TOPICS
            StyleView.GuessYouLike-> UIType.GUESS_YOU_LIKE
            StyleView.SignLectureMaker-> UIType.SignLectureMaker
            StyleView.AudioNovel-> UIType.AUDIO_NOVEL
            StyleView.GridForRankList-> UIType.CATEGORY
            StyleView.LectureProgram-> UIType.LectureProgram
            StyleView.Recommend-> UIType.RECOMMEND
            StyleView.LeaderBoard-> UIType.RankList
            StyleView.TodayHotReading-> UIType.CategoryTodayHotReading // 分类下的今日必读
            StyleView.CategoryBook-> UIType.CategoryBookList // 分类下的基本样式
            StyleView.Category2ColumnLimitFree-> UIType.Category2ColumnLimitFree
            StyleView.Category2ColumnBook-> UIType.Category2ColumnBook
            StyleView.SubStore-> UIType.SubStore
            else -> UIType.BOOKS_LIST
        }

    /**
     * Bounds-checked lookup. With subStores [1, 2, 3], index 2 gives 3, while index 3 or -1 gives
     * -1.
     */
    fun getSubStore(index: Int) = index.takeIf { it > -1 && it < subStores.size }?.run { subStores[this] } ?: -1

    fun getBannerIds(): String? {
        return bannerIds
    }

    fun getCategoryIds(): String? {
        return categoryIds
    }

    fun getTopicIds(): String? {
        return topicIds
    }

    fun getUserIds(): String? {
        return userIds
    }

    /**
     * Picks which branch of the bannerData setter loads content. Unlisted codes default to BOOK,
     * so their data is read row by row from the cursor.
     */
    val bannerDateType: DBDataType
        get() = when(styleView){
            StyleView.CategoryBook, StyleView.AudioNovel, StyleView.GridForRankList, StyleView.Recommend, StyleView.BookCategory,
                StyleView.Novel, StyleView.LimitZYDY,
                StyleView.TodayHotReading,StyleView.LeaderBoard,
                StyleView.CategoryBook, // 分类下的基本样式
            StyleView.Category3Column,
            StyleView.Category2ColumnLimitFree,
            StyleView.Category2ColumnBook-> DBDataType.CATEGORY
            StyleView.Banner-> DBDataType.BANNER
            StyleView.LimitDiscount, StyleView.LimitFree, StyleView.LectureProgram,
                StyleView.LectureFree, StyleView.GridMix, StyleView.List-> DBDataType.BOOK
            StyleView.Topics-> DBDataType.TOPIC
            StyleView.SignLectureMaker-> DBDataType.USER
            else -> DBDataType.BOOK
        }

    private val categoriesCount: Int
        get() = getCategories()?.size ?: 0
    private val topicsCount: Int
        get() = getTopics()?.size ?: 0
    private val bannersCount: Int
        get() = getBanners()?.size ?: 0

    /**
     * A null category or a null book list counts as 0.
     */
    private fun getCategoryBookCount(category: Category?): Int {
        return category?.books?.size ?: 0
    }

    /**
     * 根据 类型，返回 策略呈现的数量
     */
    val showItemCount: Int get() {
        return when(bannerUIType){
        // 如果> 3,就显示 3个，否则就是当前的数量
            UIType.LECTURE->{
                mMaxCount.takeIf { it < 3 } ?: 3
            }
            UIType.BOOK_CATEGORY->{
                categoriesCount
            }
            UIType.TOPICS->{
                topicsCount
            }
            // 只支持一个
            UIType.LectureProgram->{
                1
            }
            // 冒泡
            UIType.BANNER->{
                bannersCount
            }
            // 取第一个分类下的书籍数量
            UIType.NOVEL, UIType.CategoryTodayHotReading, UIType.AUDIO_NOVEL->{
                getCategoryBookCount(getCategoryItem(0))
            }
            UIType.RankList->{
                categoriesCount
            }
            // 分类 + 话题 + banner
            UIType.CATEGORY->{
                categoryTopicBannerEventCount
            }
            // 子书城
            UIType.SubStore-> subStores.size
            // 默认为书籍数量
            else -> mMaxCount
        }
    }

    /**
     * Moves the shared cursor to pos and builds a new BookIntegration from that row. It returns
     * null when there is no cursor or the position cannot be reached. The cursor position changes
     * as a side effect.
     */
    fun getBookIntegration(pos: Int): BookIntegration? {
        if (mBookListCursor?.moveToPosition(pos) == true) {
            return BookIntegration()
                    .apply { convertFrom(mBookListCursor) }
        }
        return null
    }

    fun getBannerItem(index: Int): Banner? {
        return getBanners()?.getOrNull(index)
    }

    fun getCategoryItem(index: Int): Category? {
        return getCategories()?.getOrNull(index)
    }

    /**
     * banner+分类+话题 获取模块内分类/话题的位置
     * @param pos 总的位置
     */
    fun getCategoryTopicBannerItem(pos: Int): Any? { //注意分类、话题、banner顺序。
        val firstIndex = categoriesCount
        val secondIndex = firstIndex + topicsCount
        val thirdIndex = secondIndex + bannersCount
        return when {
            pos < firstIndex -> getCategoryItem(pos)
            pos < secondIndex -> getTopicItem(pos - firstIndex)
            pos < thirdIndex -> getBannerItem(pos - secondIndex)
            else -> null
        }
    }

    fun getTopicItem(index: Int): Topic? {
        return getTopics()?.getOrNull(index)
    }

    fun setBannerIds(bannerIds: String?) {
        this.bannerIds = bannerIds
    }

    fun setCategoryIds(categoryIds: String?) {
        this.categoryIds = categoryIds
    }

    fun setTopicIds(topicIds: String?) {
        this.topicIds = topicIds
    }

    fun setUserIds(userIds: String?) {
        this.userIds = userIds
    }

    /**
     * Returns the internal list itself as a read-only type, so a later cursor assignment that
     * clears or refills it is visible to earlier holders.
     */
    val bookIntegrations: List<BookIntegration>
        get() = mBookIntegrations

    /** The cursor the banner's lists are read from; setting it reloads them from the new cursor. */
    var bannerData: Cursor?
        get() = mBookListCursor
        set(cursor) {
            // Teardown runs only when a cursor was already held. It closes that cursor and drops
            // every loaded list so data from the old cursor does not mix with the new one.
            if (mBookListCursor != null) {
                mBookListCursor?.close()
                mBookIntegrations.clear()
                books = null
                categories = null
                banners = null
                topics = null
                users = null
            }
            mBookListCursor = cursor
            // The data service is obtained on every assignment and used only for non-book data
            // types.
            val service = WRKotlinService.of<StoreService>()
            if (bannerDateType == DBDataType.BOOK) {
                mBookListCursor?.run {
                    mMaxCount = count
                    val list = ArrayList<Book>()
                    // Rows whose position cannot be reached are skipped. Each entry goes into both
                    // books and mBookIntegrations.
                    for (i in 0 until mMaxCount){
                        getBookIntegration(i)?.run {
                            list.add(this)
                            mBookIntegrations.add(this)
                        }
                    }
                    books = list
                }
            } else if (bannerDateType == DBDataType.CATEGORY) {
                // This banner is passed to the service, which returns its categories.
                val cs = service.getBannerCategory(this) //默认从第一个分类取数据
                categories = cs
                // If the list is empty or the first category has no books, mMaxCount keeps its
                // previous value.
                if (cs.isNotEmpty() && cs[0].books != null) {
                    mMaxCount = cs[0].books.size
                }
            } else if (bannerDateType == DBDataType.BANNER) {
                banners = service.getBannerBanners(this)
            } else if (bannerDateType == DBDataType.TOPIC) {
                topics = service.getBannerTopic(this)
            } else if (bannerDateType == DBDataType.USER) {
                // The user count also becomes mMaxCount, which serves as the default item count.
                users = service.getBannerUsers(this).also {
                    mMaxCount = it.size
                }
            }
        }

    /**
     * The header is hidden for the LectureProgram and RankList layouts, and also when name is null
     * or contains only whitespace.
     */
    fun hasHeader(): Boolean {
        // 本周导读和排行榜不显示标题，其余类型有名称时才显示
        return !(bannerUIType == UIType.LectureProgram || bannerUIType == UIType.RankList) && name != null && !name.trim().isBlank()
    }

    /**
     * Shows the name, the type and the resolved styleView, which is 24 when style is null.
     */
    override fun toString(): String {
        return "[name=$name,type=$type,view=$styleView]"
    }

    companion object {
        /**
         * 子书城使用的占位 Banner
         */
        val fakeSubStoreBanner = object : BookStoreBanner() {
            init {
                subStores = listOf(1, 2, 3)
            }
        }.apply {
            style = RecommendStyle().apply {
                view = StyleView.SubStore
            }
        }
    }
}
