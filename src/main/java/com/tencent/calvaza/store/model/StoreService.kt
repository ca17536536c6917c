/*
 * Loads bookstore data from the network, mirrors it into the local store tables, and reads the
 * results back through a StoreSQLiteHelper. Most loaders follow one path: fetch a non-negative
 * synckey for the list id from ListInfoService, then call a request such as GetBooksRecommend,
 * GetBooksByCategory or GetCategory. The response is then tagged with its list id and context and
 * written with handleResponse into writableDatabase, and the loader emits a count, flag or list
 * read from the database. Category saving comes from SingCategorySaveAction; the remaining methods
 * are direct local reads, clears and deletes.
 */
package com.tencent.calvaza.store.model

import com.tencent.calvaza.storesearchservice.domain.SearchFrom
import com.tencent.calvaza.model.domain.Category
import android.database.Cursor
import android.util.Log
import android.util.Pair
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.appservice.model.AppService
import com.tencent.calvaza.store.service.StoreItem
import com.tencent.calvaza.bookshelf.model.ShelfService
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.Banner
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookLectureExtra
import com.tencent.calvaza.model.domain.ListBookInfo
import com.tencent.calvaza.model.domain.RecommendBanner
import com.tencent.calvaza.model.domain.StoreUserInfo
import com.tencent.calvaza.model.domain.Topic
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.storeSearch.fragment.SearchFragment
import com.tencent.calvaza.storeSearch.model.SearchBookList
import com.tencent.calvaza.storeSearch.model.StoreSearchService
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.util.log.osslog.TransformerPerf
import moai.rx.TransformerShareTo
import rx.Observable

/**
 * Values 0 to 3 match STORE_HOME, STORE_NOVEL, STORE_LECTURE and STORE_COMIC. A flag is only ever
 * set to true, so calling this for two tabs marks the category for both, and any other value
 * changes nothing.
 */
fun Category.setStoreType(@StoreTabConfig.StoreTabType value: Int) {
    when (value) {
        0 -> {
            this.storeHome = true
        }
        1 -> {
            this.storeNovel = true
        }
        2 -> {
            this.storeLecture = true
        }
        3 -> {
            this.storeComic = true
        }
        else -> {
        }
    }
}

/**
 * Every BaseStoreService member is delegated to impl. Writes in this class go to writableDatabase
 * and reads go through storeSQLiteHelper.
 */
class StoreService(impl: BaseStoreService) : CalvaZaKotlinService(), SingCategorySaveAction, BaseStoreService by impl {

    // <editor-fold desc="* 书城推荐条">
    fun loadRecommendSignUserList(storeType: Int, type: Int):
            Observable<Int> {
        // Pages banner users: it asks for 10 more after the highest stored user index and saves
        // them as BANNER_LIST, so nothing is cleared. It then emits the stored user total for the
        // banner type, not the size of the page.
        return Observable.fromCallable({storeSQLiteHelper.getRecommendUserMaxIdx()})
                .flatMap { loadRecommendList(storeType, type, it, 10) }
                .map { storeSQLiteHelper.getRecommendBannerUserTotalCount(type) }
    }

// </editor-fold>

    // <editor-fold desc="* 书籍">
    fun loadRecommendBooksList(storeType: Int, type: Int, count: Int): Observable<Int> {
        return Observable.fromCallable {
            // Same paging as the user list but for books, with the caller's page size; the emitted
            // value is the stored book total for the type.
            storeSQLiteHelper.getRecommendBookListMaxIdx(type)
        }.flatMap { loadRecommendList(storeType, type, it, count) }
                .map {
                    storeSQLiteHelper.getRecommendBannerBookTotalCount(type)
                }
    }

    fun loadCategoryBooks(category: Category, count: Int, rank:Int = 0): Observable<Int> {
        // Loads the next page of a category: the request starts after the highest locally stored
        // index for the category, so repeated calls append pages.
        return WRKotlinService.of<ListInfoService>().getSynckeyNotNegative(CategoryBookList.generateListInfoId(category.categoryId)).flatMap {
            synckey -> this@StoreService.loadCategoryBooks(category, count, storeSQLiteHelper.getCategoryBooksMaxIdx(category), synckey, rank )
        }
    }

    fun loadRecommendBooksList(storeType: Int): Observable<Boolean?> {
        // Refreshes the home data for one store tab. The response is handled as STORE_HOME, which
        // clears that tab's old banner data before saving. Emits whether any banner came back, or
        // null when data itself is null.
        val listInfoId = RecommendBannerHomeInfoList.generateListInfoId(storeType)
        return WRKotlinService.of<ListInfoService>().getSynckeyNotNegative(listInfoId).flatMap {
            synckey -> this@StoreService.GetBooksRecommend(synckey, storeType) }.map {
            data ->
            data.listInfoId = listInfoId
            data.setQueryType(storeType, RecommendBannerHomeInfoList.QueryType.STORE_HOME)
            data.handleResponse(writableDatabase)
            data.data?.isNotEmpty()
        }
    }

    /**
     * Unlike loadCategoryBooks, maxIdx 0 restarts from the first page, so this is a refresh rather
     * than a load-more.
     */
    fun syncCategoryBooks(category: Category, count: Int, rank:Int = 0)
            = WRKotlinService.of<ListInfoService>().getSynckeyNotNegative(CategoryBookList.generateListInfoId(category.categoryId))
            .flatMap { synckey ->
                this.loadCategoryBooks(category, count, 0, synckey, rank)
            }

    private fun loadCategoryBooks(category: Category, count: Int,
                                  maxIdx: Int, synckey:Long, rank: Int = 0): Observable<Int> {
        // The key passed to TransformerShareTo is built by string concatenation because categoryId
        // is a String. For example, "12" with count 20, maxIdx 0 and synckey 5 gives "122005".
        return GetBooksByCategory(category.categoryId, synckey, count, maxIdx, rank)
            .map { data ->
                if (!data.data.isNullOrEmpty()) {
                    data.listInfoId = CategoryBookList.generateListInfoId(category.categoryId)
                }
                data.oldSynckey = synckey
                // 组成推荐理由时需要拿到分类信息，分类信息在本地拿，本地没有就用传入的分类。
                data.category = getCategoryById(category.categoryId) ?: category
                data.handleResponse(writableDatabase)
                // Emits the category's stored total, not the number of books in this page.
                storeSQLiteHelper.getCategoryBooksTotalCount(category)
            }.compose(TransformerShareTo<Int>("loadCategoryBooks",
                category.categoryId+count+maxIdx+synckey))
    }

    /**
     * Search variant of syncCategoryBooks: it starts from index 0 and emits a SearchBookList
     * instead of a count.
     */
    fun syncSearchCategoryBooks(category: Category, count: Int) =
            WRKotlinService.of<ListInfoService>()
            .getSynckeyNotNegative(CategoryBookList.generateListInfoId(category.categoryId))
            .flatMap { synckey -> loadSearchCategoryBooks(category, count, 0, synckey) }


    fun loadSearchCategoryBooks(category: Category, count: Int): Observable<SearchBookList> {
        // Search variant of loading more: it starts after the category's highest stored index.
        return WRKotlinService.of<ListInfoService>().getSynckeyNotNegative(
                CategoryBookList.generateListInfoId(category.categoryId))
                .flatMap { synckey -> loadSearchCategoryBooks(
                        category, count, storeSQLiteHelper.getCategoryBooksMaxIdx(category),
                        synckey) }
    }

    private fun loadSearchCategoryBooks(category: Category, count: Int,
                                        maxIdx: Int, synckey:Long): Observable<SearchBookList> {
        return GetBooksByCategory(category.categoryId, 0, count, maxIdx, 0)
        .map { data ->
            if (!data.data.isNullOrEmpty()) {
                data.listInfoId = CategoryBookList.generateListInfoId(category.categoryId)
            }
            // 组成推荐理由时需要拿到分类信息，分类信息在本地拿，本地没有就用传入的分类。
            data.category = getCategoryById(category.categoryId) ?: category
            data.handleResponse(writableDatabase)
            // The page is saved like a category page and then converted with
            // coverToSearchBookInfo; hasMore is taken straight from the response.
            val searchBookList = SearchBookList()
            searchBookList.books = data.coverToSearchBookInfo().toMutableList()
            searchBookList.hasMore = data.hasMore
            searchBookList
        }.compose(TransformerShareTo<SearchBookList>("loadCategoryBooks",
                category.categoryId+count+maxIdx+synckey))
    }


    private fun loadRecommendList(storeType: Int, type:Int, maxIdx: Int, count:Int): Observable<RecommendBannerHomeInfoList> {
        // Paging requests go out with synckey 0 and are handled as BANNER_LIST, so existing banner
        // data is kept and the new page is added. doOnNext leaves the list itself as the emitted
        // value.
        return GetBooksRecommend(0, type, count, maxIdx)
                .doOnNext {
            it.setQueryType(storeType, RecommendBannerHomeInfoList.QueryType.BANNER_LIST)
            it.handleResponse(writableDatabase)
        }
    }

    //</editor-fold>

    //<editor-fold desc="* 一次性聚合拉取书城数据">
    fun loadSubCategory(categoryId: String, rank: Int = 0):
            Observable<Pair<Category, List<Category>>> {
        // A failed request falls back to the stored category, which may be null; that value then
        // takes the same path as a response below.
        return GetCategory(categoryId, 0, rank).onErrorResumeNext {
            e ->
            // 请求失败时从数据库里拿
            Observable.just(getCategoryById(categoryId))
        }.map {
            // A value without a categoryId, including a null fallback, is replaced by the stored
            // copy and not saved. Any other value is saved through categorySave first.
            data ->
            if (data?.categoryId.isNullOrEmpty()) {
                getCategoryById(categoryId)
            } else {
                categorySave(data, writableDatabase)
                data
            }
        }.map {
            // Subcategories are written again one by one. The result then falls back from the
            // response, to the stored category, to a new Category holding only the id, so the pair
            // never holds a null category and a missing sublist becomes an empty list.
            data ->
            if (data != null && data.sublist != null) {
                data.sublist.forEach { it.updateOrReplace(writableDatabase) }
            }

            val category = data ?: getCategoryById(categoryId) ?: Category().apply {
                this.categoryId = categoryId
            }
            Pair(category, category.sublist ?: mutableListOf())
        }
    }

    fun loadCategory(categoryId: String, rank: Int = 0): Observable<Category?> {
        // Uses the stored category's synckey, or 0 when no category is stored, for the request.
        return Observable.fromCallable {
            getCategoryById(categoryId)
        }.map { it?.synckey ?: 0L }.flatMap { synckey ->
            GetCategory(categoryId, synckey, rank)
        }.map { data ->
            data?.sublist?.forEach { configSubCategory(it, data) }
            // Before the whole category is written, its subcategories receive the parent's
            // authorType, showIcon and uiType. A null response writes nothing and emits null.
            data?.updateOrReplaceAll(writableDatabase)
            data
        }
    }

    fun loadAllRankList(storeType: Int, excludeCategoryId: String="") =
            WRKotlinService.of<ListInfoService>()
            .getSynckeyNotNegative(CategoryList.generateRankListInfoId())
            .flatMap { synckey ->
                GetRankList(1, synckey, storeType)
            }.map { data ->
                data?.let {
                    // Existing rank-list rows are updated before the new list is saved. Each
                    // received category is flagged as a rank list and tagged with the store tab.
                    storeSQLiteHelper.updateAllCategoryRankList()
                    it.listInfoId = CategoryList.generateRankListInfoId()
                    it.excludeCategoryId = excludeCategoryId
                    it.data?.forEach {
                        it.setIsRankList(true)
                        it.setStoreType(storeType)
                    }
                    data.handleResponse(writableDatabase)
                }

                // Both the success path and the error path emit the stored rank list, filtered by
                // excludeCategoryId.
                storeSQLiteHelper.getAllRankListExclude(excludeCategoryId)
            }.onErrorReturn { e ->
                WRLog.log(Log.ERROR, TAG, "loadAllRankList failed", e)
                // A failed request or save is logged, and the stored list is emitted in place of
                // the error.
                storeSQLiteHelper.getAllRankListExclude(excludeCategoryId)
            }


    fun loadAllStoreCategories(storeType: Int) = CategoryList.generateListInfoId(storeType)
            .run {
                WRKotlinService.of<ListInfoService>()
                .getSynckeyNotNegative(this).flatMap {
                    synckey ->
                    ListCategories(0, "", synckey, storeType)
                }.compose(TransformerPerf<CategoryList>(OsslogDefine.Perf.LoadBookMarketCategoryTimeNetwork))
                .map {
                    // Categories are marked as part of the full category list and tagged with the
                    // store tab before saving. TransformerPerf above records the network time
                    // under the market-category performance key.
                    it?.let {
                        it.listInfoId = this
                        it.data?.forEach {
                            it.isInAllCategory = true
                            it.setStoreType(storeType)
                        }
                        it.handleResponse(writableDatabase)
                    }

                    storeSQLiteHelper.getStoreCategoryList(storeType)

                }.onErrorReturn {
                    // Errors fall back to the stored category list for the tab, the same list the
                    // success path emits.
                    e ->
                    WRLog.log(Log.ERROR, TAG, "loadAllStoreCategories failed", e)
                    storeSQLiteHelper.getStoreCategoryList(storeType)
                }
    }



//</editor-fold>

    fun refreshRecommendBanner(banner: BookStoreBanner): Unit = storeSQLiteHelper.setRecommendBannerCursor(banner)

    // 清除书城 homeBanner 数据
    fun clearBookStoreSynckey(storeType: Int) : Unit {
        // -1 clears the recommend list entries of home, novel, lecture and comic. Any other value
        // clears only that tab's list id.
        if (storeType == -1) {
            arrayOf(STORE_HOME, STORE_NOVEL, STORE_LECTURE, STORE_COMIC).forEach { type ->
                storeSQLiteHelper.clearListBookInfoByListId(RecommendBannerHomeInfoList.generateListInfoId(type))
            }
        } else {
            storeSQLiteHelper.clearListBookInfoByListId(RecommendBannerHomeInfoList.generateListInfoId(storeType))
        }
    }

    // 清除 recommendBannerItems 所有数据
    fun clearRecommendBannerListBookInfo(storeType: Int) : Unit {
        WRLog.log(Log.INFO, TAG, "clearRecommendBannerListBookInfo "+storeType)
        storeSQLiteHelper.clearRecommendBannerListBookInfo(storeType)
    }

    fun clearBookStore(storeType: Int): Unit = storeSQLiteHelper.clearBookStore(storeType)

    fun clearStoreRecommendBannerByType(storeType: Int, bannerType: Int) : Unit = storeSQLiteHelper.clearStoreRecommendBannerByType(storeType,bannerType)

    fun getRecommendBanner(storeType: Int, type: Int): RecommendBanner? {
        return storeSQLiteHelper.getRecommendBanner(storeType, type)
    }

    fun getRecommendBannerBooksCursor(type: Int): Cursor = storeSQLiteHelper.getRecommendBannerBooksCursor(type)

    fun clearCategoryBooks(categories: Category) {
        storeSQLiteHelper.clearCategoryBooks(categories)
    }

    fun getCategoryBooksCursor(categoryId:String):Cursor = storeSQLiteHelper.getCategoryBooksCursor(categoryId)

    fun getCategoryById(catId: String): Category? = storeSQLiteHelper.getCategoryById(catId)

    fun getLocalRecommendBanners(storeType: Int): Observable<List<BookStoreBanner>>{
        return Observable.fromCallable {
            // The local read and the style filter are timed as the local recommend load. Only
            // banners with styleView below 24 are emitted.
            OsslogCollect.logPreformanceBegin(OsslogDefine.Perf.LoadBookMarketRecommendTimeLocal)
            val recommendBanners = storeSQLiteHelper.getRecommendBanners(storeType)
            val styles = recommendBanners.filter {
                it.styleView < 24
            }
            OsslogCollect.logPreformanceEnd(OsslogDefine.Perf.LoadBookMarketRecommendTimeLocal)
            WRLog.log(Log.INFO, TAG, "load store $storeType size: ${styles.size} banner: ${styles.count { it.type ==
                    11 }}")
            styles
        }
    }

    fun getRankListBooksFromDB(categoryId: String,minIdx: Int):MutableList<Book> {
        // Fills the SQL template's $listId$, $minIdx$ and $maxIdx$ placeholders; the names are
        // split as "$" + "listId" + "$" because a literal "$listId$" would be read as a Kotlin
        // string template. maxIdx becomes Int.MAX_VALUE, so every index from minIdx up is read.
        // RANDOM() ordering is replaced by searchIdx ascending, which keeps rank order.
        val sqlGetRecommendBannerHomeBooks = StoreSQLiteHelper.sqlGetRecommendBannerHomeBooks
                .replace("$" + "listId" + "$", CategoryBookList.getListBookInfoId(categoryId).toString(), false)
                .replace("$" + "minIdx" + "$", minIdx.toString(), false)
                .replace("$" + "maxIdx" + "$", Int.MAX_VALUE.toString(), false)
                .replace("RANDOM()", "ListBookInfo.searchIdx ASC ", false)

        val data = storeSQLiteHelper.getBookIntegrationFormDB(sqlGetRecommendBannerHomeBooks, Int.MAX_VALUE)
        WRKotlinService.of<ShelfService>().fillBooksInShelf(data)

        return data.toMutableList()
    }

    fun syncRankListBooks(category: Category, count: Int): Observable<Boolean> {
        // rank 1 with index 0 reloads the rank list from its first page and replaces
        // category.books. The result is true while the category total exceeds the loaded count;
        // for example, 100 total with 20 loaded gives true.
        return syncCategoryBooks(category, count, 1).map {
            category.books = getRankListBooksFromDB(category.categoryId, 0)
            category.totalCount > category.books.size
        }
    }

    fun loadMoreRankList(category: Category, count: Int): Observable<Pair<List<Book>, Boolean>> {
        return loadCategoryBooks(category, count, 1).map {

            // The next page starts after the last loaded book's searchIdx, so 19 gives 20. The
            // result is 0 when the list is empty, when the last book is not a BookIntegration, or
            // when it has no listBookInfo.
            val minIdx = category.books.lastOrNull()?.run {
                if (this is BookIntegration) {
                    listBookInfo?.searchIdx?.inc()
                }
                else null ?: 0
            } ?: 0

            val newList = getRankListBooksFromDB(category.categoryId, minIdx)
            category.books.addAll(newList)
            // finished is true only when the total still exceeds the loaded count and this page
            // was non-empty; for example, 100 total, 80 loaded and 20 new gives true.
            val finished = category.totalCount > category.books.size && newList.isNotEmpty()
            Pair(newList as List<Book>, finished)
        }
    }

    // 猜你喜欢
    fun getGuessYouLike(recommendBanner : RecommendBanner, listId : Int) = WRKotlinService.of<StoreSearchService>()
            .getStorePromoList("recommend_new", recommendBanner.storeType, listId)
            .filter { it != null && !it.books.isNullOrEmpty() }
            .map { data ->
                WRLog.log(Log.INFO, TAG, "guess you like return ${data.books?.size}")
                // Responses with no books are filtered out, so the observable completes without
                // emitting. A non-empty response replaces the stored list for the banner type.
                data.isClearAll = true
                data.recommendBannerType = recommendBanner.type
                data.handleResponse(writableDatabase)
                true
            }

    fun concatGuessYouLike(recommendBanner : RecommendBanner, listId : Int) = WRKotlinService.of<StoreSearchService>()
            .getStorePromoList("recommend_new", recommendBanner.storeType, listId)
            .filter { it != null && !it.books.isNullOrEmpty() }
            .map { data ->
                data.isClearAll = false
                data.recommendBannerType = recommendBanner.type
                // Append variant: isClearAll false keeps the existing entries. searchIdx starts
                // from the current highest stored index for the banner type, so new books go after
                // them.
                data.searchIdx = storeSQLiteHelper.getRecommendBookListMaxIdx(recommendBanner.type)
                data.handleResponse(writableDatabase)
                true
            }

    fun getBannerUsersCursor(banner: BookStoreBanner) : Cursor? {
        return storeSQLiteHelper.getBannerUserCursor(banner)
    }

    fun getBannerUsers(banner: BookStoreBanner) : MutableList<StoreUserInfo> {
        return storeSQLiteHelper.getHomeBannerUsers(banner)
    }

    fun getBannerTopic(banner: BookStoreBanner) : MutableList<Topic> {
        return storeSQLiteHelper.getBannerTopic(banner)
    }

    fun getBannerBanners(banner: BookStoreBanner) : MutableList<Banner> {
        return storeSQLiteHelper.getBannerBanners(banner)
    }

    fun getBannerCategory(banner: BookStoreBanner) : MutableList<Category> {
        return storeSQLiteHelper.getBannerCategory(banner)
    }

    fun getSearchBooksMaxIdx(from: SearchFrom): Int = storeSQLiteHelper.getSearchBooksMaxIdx(from)

    fun getBookLectureExtraByStoreBookId(storeBookId: String): BookLectureExtra?
    {
        return storeSQLiteHelper.getBookLectureByStoreBookId(storeBookId)
    }

    private fun resolveStoreBannerSequence(data: BannerGroupList) {
        if (!data.data.isNullOrEmpty()) {
            var noLocalIdx = 0
            val localBanners = storeSQLiteHelper.getSimpleBookStoreBanner(data.storeType)

            data.data = data.data?.sortedBy { it.belowRecommendType }

            var localSequence = 0
            var preType = -1
            data.data?.forEach { banner ->
                localBanners.firstOrNull { it.type == banner.belowRecommendType }?.run {
                    banner.sequence = sequence
                } ?: run {
                    banner.sequence = -1
                    noLocalIdx++
                }
            }

            data.data?.forEach {
                if (it.sequence == -1) {
                    it.sequence = -noLocalIdx
                    noLocalIdx--
                } else {
                    if (it.sequence != preType) {
                        preType = it.sequence
                        localSequence = 1
                    } else {
                        localSequence += 1
                    }

                    it.sequence = preType + localSequence
                }
            }
        }
    }



    fun sendGuessYouLikeFeedBack(source: String, bookid: String, section: String) {
        // Fire-and-forget on the background scheduler; any error is dropped and nothing is
        // returned to the caller.
        WRKotlinService.of<StoreSearchService>()
                .sendFeedBack(source, 0, "", 0, bookid, section)
                .subscribeOn(WRSchedulers.background()).onErrorResumeNext { Observable.empty()}.subscribe()
    }

    fun logClickGuessYouLike(bookId: String, listId: Int, from: String): Observable<Boolean> {
        // Emits the report's isSuccess flag; errors from callReport reach the subscriber.
        return Observable.just(StoreItem(bookId, listId, from)).flatMap {
            item -> WRKotlinService.of<AppService>().callReport(item).map { it.isSuccess }
        }
    }


    override fun categorySave(category: Category?, db: SQLiteDatabase) {
        // Runs the interface's default body; super<SingCategorySaveAction> names which supertype's
        // implementation is used.
        super<SingCategorySaveAction>.categorySave(category, db)
    }

    override fun configSubCategory(subCategory: Category, category: Category) {
        super<SingCategorySaveAction>.configSubCategory(subCategory, category)
    }

    fun deleteItem(listBookInfo: ListBookInfo): Observable<Boolean> {
        return Observable.just(true).map {
            // Emits true when delete returns 0 or more. Any error becomes an empty completion, so
            // callers get no value rather than false.
            listBookInfo.delete(writableDatabase) >= 0
        }.subscribeOn(WRSchedulers.background()).onErrorResumeNext {e -> Observable.empty() }
    }

    fun deleteItems(listBookInfos: List<ListBookInfo>): Observable<Boolean> {
        return Observable.from(listBookInfos).map {
            // Emits one result per item, in order. The first error ends the stream quietly, and
            // the remaining items are not deleted.
            it.delete(writableDatabase) >= 0
        }.subscribeOn(WRSchedulers.background()).onErrorResumeNext {e -> Observable.empty() }
    }


    /**
     * Wraps sqliteHelper and is created during construction; every local read and clear in this
     * class goes through it.
     */
    private val storeSQLiteHelper = StoreSQLiteHelper(sqliteHelper)



    companion object {
        const val LOAD_RANKLIST_COUNT = 100
        const val LOAD_ITEM_COUNT = 20
        /// 书城首页 id：0
        const val STORE_HOME = 0
        ///小说书城 id：1
        const val STORE_NOVEL = 1
        /// 漫画书城 id：3
        const val STORE_COMIC = 3
        ///听书书城 id：2
        const val STORE_LECTURE = 2
        // This is the same -1 that clearBookStoreSynckey treats as every tab and that
        // RecommendBannerHomeInfoList holds as storeType before setQueryType runs.
        const val STORE_UNKNOWN = -1

        //单公众号专区 id:4
        const val STORE_MP = 4

        const val STORE_STORY = 5

        //仅包含公众号推荐
        const val STORE_ONLY_MP = 6

        const val STORE_SHELF = 7
    }
}
