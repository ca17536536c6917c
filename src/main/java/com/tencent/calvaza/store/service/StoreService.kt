/*
 * Serves the book store screens by keeping a local SQLite cache in step with remote store
 * requests. Most loaders follow one path: read the list's stored synckey from ListInfoService,
 * issue the remote request with it, and tag the response with its list id or query type. Each
 * response is then persisted through handleResponse(writableDatabase), and the caller is answered
 * from what StoreSQLiteHelper reads back. The shared state is that database, reached through the
 * helper field and the inherited writableDatabase. Several loaders fall back to the cached rows
 * when the request fails, so screens still get stale data.
 */
package com.tencent.calvaza.store.service

import android.database.Cursor
import android.util.Log
import android.util.Pair

import androidx.compose.runtime.internal.StabilityInferred

import com.alibaba.fastjson.JSON
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.customize.SuggestBook
import com.tencent.calvaza.model.domain.Banner
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookLectureExtra
import com.tencent.calvaza.model.domain.Category
import com.tencent.calvaza.model.domain.ListBookInfo
import com.tencent.calvaza.model.domain.RecommendBanner
import com.tencent.calvaza.model.domain.StoreUserInfo
import com.tencent.calvaza.model.domain.Topic
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.storesearchservice.model.PromoBookList
import com.tencent.calvaza.storesearchservice.model.SearchBookList
import com.tencent.calvaza.storeservice.domain.BookIntegration
import com.tencent.calvaza.storeservice.model.BookStoreBanner
import com.tencent.calvaza.storeservice.model.StoreServiceInterface
import com.tencent.calvaza.util.WRLog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import moai.rx.TransformerShareTo

import rx.Observable

/**
 * Combines the SingCategorySaveAction defaults with every BaseStoreService member forwarded to the
 * injected impl, and implements StoreServiceInterface on top.
 */
@Suppress("KotlinConstantConditions")
@StabilityInferred(parameters = 0)
class StoreService(impl: BaseStoreService)
	: CalvaZaKotlinService(), SingCategorySaveAction, BaseStoreService by impl, StoreServiceInterface {
	/**
	 * Wraps the inherited sqliteHelper; every local read, clear and max-index lookup in this class
	 * goes through this one helper.
	 */
	private val storeSQLiteHelper: StoreSQLiteHelper = StoreSQLiteHelper(sqliteHelper)

	companion object {
		const val LOAD_ITEM_COUNT = 20
		const val LOAD_RANKLIST_COUNT = 50
		// Store type codes; STORE_UNKNOWN (-1) is the value clearBookStoreSynckey treats as every
		// type.
		const val STORE_COMIC = 3
		const val STORE_HOME = 0
		const val STORE_LECTURE = 2
		const val STORE_NOVEL = 1
		const val STORE_ONLY_MP = 4
		const val STORE_UNKNOWN = -1
	}

	/**
	 * Explicitly selects the SingCategorySaveAction implementation among the inherited ones;
	 * loadSubCategory saves through it.
	 */
	override fun categorySave(category: Category?, database: SQLiteDatabase) {
		super<SingCategorySaveAction>.categorySave(category, database)
	}

	override fun clearBookStore(storeType: Int) {
		storeSQLiteHelper.clearBookStore(storeType)
	}

	override fun clearBookStoreSynckey(storeType: Int) {
		// A storeType of -1 clears the home-list info for types 0 to 3 (home, novel, lecture,
		// comic); type 4 is not in that loop. Any other value clears only its own list.
		if (storeType == -1) {
			val allSubtyoes = intArrayOf(0, 1, 2, 3)
			for (singleSubtype in allSubtyoes) {
				storeSQLiteHelper.clearListBookInfoByListId(RecommendBannerHomeInfoList.generateListInfoId(singleSubtype))
			}
		} else {
			storeSQLiteHelper.clearListBookInfoByListId(RecommendBannerHomeInfoList.generateListInfoId(storeType))
		}
	}

	override fun clearCategoryBooks(categories: Category) {
		storeSQLiteHelper.clearCategoryBooks(categories)
	}

	override fun clearRecommendBannerListBookInfo(storeType: Int) {
		WRLog.log(Log.INFO, TAG, "clearRecommendBannerListBookInfo $storeType")
		storeSQLiteHelper.clearRecommendBannerListBookInfo(storeType)
	}

	override fun clearStoreRecommendBannerByType(storeType: Int, bannerType: Int) {
		storeSQLiteHelper.clearStoreRecommendBannerByType(storeType, bannerType)
	}

	/**
	 * Appends a page of the recommend_new promo list to the guess-you-like rows (banner type 23)
	 * without clearing them. An empty or missing book list is filtered out, so the stream
	 * completes without emitting.
	 */
	override fun concatGuessYouLike(): Observable<Boolean> {
		return getStorePromoList("recommend_new", 0)
			.filter { d -> !d.books.isNullOrEmpty() }
			.map { promoBookList ->
				promoBookList.isClearAll = false
				promoBookList.recommendBannerType = 23
				// New rows start at the current maximum index so they sort after the rows already
				// stored.
				promoBookList.searchIdx = storeSQLiteHelper.getRecommendBookListMaxIdx(23)
				promoBookList.handleResponse(writableDatabase)
				true
			}
	}

	override fun configSubCategory(category: Category, category1: Category) {
		super<SingCategorySaveAction>.configSubCategory(category, category1)
	}

	/**
	 * Emits whether the delete returned a non-negative count; it runs on the background scheduler,
	 * and any error ends the stream empty instead of failing.
	 */
	override fun deleteItem(listBookInfo: ListBookInfo): Observable<Boolean> {
		return Observable.just(true)
			.map({ listBookInfo.delete(writableDatabase) >= 0 })
			.subscribeOn(WRSchedulers.background())
			.onErrorResumeNext({ e: Throwable ->
				Observable.empty()
			})
	}

	/**
	 * Deletes every non-null item and emits true once any single delete removed at least one row.
	 * For delete results 0, 1, 0 it emits true. It does not switch schedulers, so it runs on the
	 * subscriber's thread.
	 */
	override fun deleteItems(listBookInfos: List<ListBookInfo>): Observable<Boolean> {
		return Observable.just(listBookInfos)
			.map({x: List<ListBookInfo?> ->
				var result = false
				for (listBookInfo in x.filterNotNull()) {
					// The delete runs before the result check, so items after the first success
					// are still deleted.
					if (!(listBookInfo.delete(writableDatabase) > 0 || result)) {
						continue
					}
					result = true
				}
				result
			})
	}

	override fun getBannerBanners(banner: BookStoreBanner): List<Banner> {
		return storeSQLiteHelper.getBannerBanners(banner)
	}

	override fun getBannerCategory(banner: BookStoreBanner): List<Category> {
		return storeSQLiteHelper.getBannerCategory(banner)
	}

	override fun getBannerTopic(banner: BookStoreBanner): List<Topic> {
		return storeSQLiteHelper.getBannerTopic(banner)
	}

	override fun getBannerUsers(banner: BookStoreBanner): MutableList<StoreUserInfo> {
		return storeSQLiteHelper.getHomeBannerUsers(banner).toMutableList()
	}

	override fun getBannerUsersCursor(banner: BookStoreBanner): Cursor? {
		return storeSQLiteHelper.getBannerUserCursor(banner)
	}

	override fun getBookLectureExtraByStoreBookId(storeBookId: String): BookLectureExtra? {
		return storeSQLiteHelper.getBookLectureByStoreBookId(storeBookId)
	}

	override fun getCategoryBooksCursor(categoryId: String): Cursor {
		return storeSQLiteHelper.getCategoryBooksCursor(categoryId)
	}

	override fun getCategoryBooksTotalCount(category: Category): Int {
		return storeSQLiteHelper.getCategoryBooksTotalCount(category)
	}

	override fun getCategoryById(catId: String): Category? {
		return storeSQLiteHelper.getCategoryById(catId)
	}

	/**
	 * Same request as concatGuessYouLike, but isClearAll is true, so the stored type-23 list is
	 * replaced rather than extended.
	 */
	override fun getGuessYouLike(): Observable<Boolean> {
		return getStorePromoList("recommend_new", 0)
			.filter { d -> d != null && !d.books.isNullOrEmpty() }
			.map { promoBookList ->
				WRLog.log(Log.INFO, TAG, "guess you like return " + (promoBookList.books?.size ?: 0))
				promoBookList.isClearAll = true
				promoBookList.recommendBannerType = 23
				promoBookList.handleResponse(writableDatabase)
				true
			}
	}

	/**
	 * Reads the cached banners for a store type on the IO dispatcher, keeps only the types allowed
	 * by the novel-recommend setting, and drops repeated types.
	 */
	override suspend fun getLocalRecommendBanners(storeType: Int): List<BookStoreBanner> {
		// 从本地数据库读取书城banner
		return withContext(Dispatchers.IO) {
			val oldBanners = storeSQLiteHelper.getRecommendBanners(storeType)
			// 根据是否关闭小说推荐来筛选banner
			val newBanners = oldBanners.filter { banner ->
				if (ServiceHolder.accountSettingManager.closeNovelRecommend) {
					if (banner.type in 1001..1099) {
						when (banner.categories?.getOrNull(0)?.categoryId) {
							"rising", "newbook", "all", "newrating_publish", "hot_search", "newrating_potential_publish" -> {
								true
							}
							else -> {
								false
							}
						}
					} else if (banner.type == 12 || banner.type == 23) {
						true
					} else {
						banner.type in 102..199
					}
				} else {
					// With novel recommendations open, the 1001..1099 whitelist adds the novel
					// categories, types 40 and 41 are also kept, and the generic range is
					// 101..199.
					if (banner.type in 1001..1099) {
						when (banner.categories?.getOrNull(0)?.categoryId) {
							"rising", "newbook", "all", "novel", "novel_male_eink", "novel_female_eink", "novel_male_rising", "novel_female_rising",
							"newrating_publish", "novel_female_finished", "novel_male_finished", "general_novel_rising", "newrating_potential_publish", "hot_search" -> {
								true
							}
							else -> {
								false
							}
						}
					} else if (banner.type in arrayOf(12, 40, 41, 23)) {
						true
					} else {
						banner.type in 101..199
					}
				}
			}
			// 有可能有重复类型的banner，去掉重复banner类型
			val typePool: HashSet<Int> = HashSet()
			// HashSet.add returns false for a type already seen, so the first banner of each type
			// wins and order is kept: types 12, 105, 12 become 12, 105.
			val allBanner = newBanners.filter { typePool.add(it.type) }
			val bannerInfoCount = newBanners.count { it.type == 11 }
			WRLog.log(Log.INFO, TAG, "load store $storeType size: ${newBanners.size} distinct size: ${allBanner.size} banner: $bannerInfoCount")
			allBanner
		}
	}

	/**
	 * Reuses the home-books query template, filling in the category's list id and the range from
	 * minIdx to Int.MAX_VALUE. It swaps the random ordering for ascending searchIdx so the books
	 * come back in rank order.
	 */
	override fun getRankListBooksFromDB(categoryId: String, minIdx: Int): List<Book> {
		val books: List<BookIntegration> = storeSQLiteHelper.getBookIntegrationFormDB(
			StoreSQLiteHelper.sqlGetRecommendBannerHomeBooks
				.replace("\$listId\$", CategoryBookList.getListBookInfoId(categoryId).toString())
				.replace("\$minIdx\$", minIdx.toString())
				.replace("\$maxIdx\$", Int.MAX_VALUE.toString())
				.replace("RANDOM()", "ListBookInfo.searchIdx ASC "),
			Int.MAX_VALUE
			)
		// Marks which of the loaded books are already on the shelf before returning them.
		storeSQLiteHelper.fillBooksInShelf(books)
		return books
	}

	override fun getRecommendBanner(storeType: Int, type: Int): RecommendBanner? {
		return storeSQLiteHelper.getRecommendBanner(storeType, type)
	}

	override fun getRecommendBannerBooksCursor(bannerType: Int): Cursor {
		return storeSQLiteHelper.getRecommendBannerBooksCursor(bannerType)
	}

	/**
	 * Seeds the store from bundled asset JSON once. The flag is cleared before parsing, so a
	 * failed parse is not retried on a later launch.
	 */
	override suspend fun initStoreDataWithLocalFile() {
		withContext(Dispatchers.IO) {
			if (ServiceHolder.accountSettingManager.shouldInitStoreFromLocal) {
				ServiceHolder.accountSettingManager.shouldInitStoreFromLocal = false
				val localData = ModuleContext.app.getFromAssets("book_store_init_data.json")
				// The guess-you-like seed is nested here, so it is only loaded when the home data
				// asset is non-empty. The two parses fail independently and each only logs.
				if (localData.isNotEmpty()) {
					try {
						val storeType = STORE_HOME
						val listInfoId = RecommendBannerHomeInfoList.generateListInfoId(storeType)
						val list = JSON.parseObject(
							localData, RecommendBannerHomeInfoList::class.java
						)
						list.listInfoId = listInfoId
						list.setQueryType(storeType, RecommendBannerHomeInfoList.QueryType.STORE_HOME)
						list.handleResponse(writableDatabase)
					} catch (e: Throwable) {
						WRLog.log(Log.ERROR, TAG, "initStoreDataWithLocalFile failed: ", e)
					}
					// 初始化猜你喜欢的数据
					val guessYouLikeData = ModuleContext.app.getFromAssets("book_store_guess_you_like_init_data.json")
					if (guessYouLikeData.isNotEmpty()) {
						try {
							val books = JSON.parseArray(guessYouLikeData, SuggestBook::class.java)
							if (!books.isNullOrEmpty()) {
								val promoBookList = PromoBookList()
								promoBookList.isClearAll = true
								promoBookList.recommendBannerType = 23
								promoBookList.books = books as MutableList<SuggestBook>
								promoBookList.handleResponse(writableDatabase)
							}
						} catch (e: Throwable) {
							WRLog.log(Log.ERROR, TAG, "initStoreDataWithLocalFile guess you like failed: ", e)
						}
					}
				}
			}
		}
	}

	/**
	 * Fetches the rank lists with the stored synckey and flags each category as a rank list for
	 * this store type before saving. It always answers from the local table, minus the excluded
	 * category, on success or error.
	 */
	override fun loadAllRankList(storeType: Int, excludeCategoryId: String): Observable<List<Category>> {
		val listId = CategoryList.generateRankListInfoId()
		return WRKotlinService.of(ListInfoService::class.java)
			.getSynckeyNotNegative(listId).flatMap { id -> GetRankList(1, id, storeType) }
			.map {
				if (it != null) {
					// Runs before handleResponse, ahead of the fresh rank list being written.
					storeSQLiteHelper.updateAllCategoryRankList()
					it.listInfoId = listId
					it.excludeCategoryId = excludeCategoryId
					it.data?.forEach { category -> category.isRankList = true; category.setStoreType(storeType) }
					it.handleResponse(writableDatabase)
				}
				storeSQLiteHelper.getAllRankListExclude(excludeCategoryId)
			}
			.onErrorReturn { t ->
				WRLog.log(Log.ERROR, TAG, "loadAllRankList failed", t)
				storeSQLiteHelper.getAllRankListExclude(excludeCategoryId)
			}
	}

	/**
	 * Same fetch-save-read pattern for the full category list of one store type; on a request
	 * error the locally cached categories are returned.
	 */
	override fun loadAllStoreCategories(storeType: Int): Observable<List<Category>> {
		val listId = CategoryList.generateListInfoId(storeType)
		return WRKotlinService.of(ListInfoService::class.java)
			.getSynckeyNotNegative(listId)
			.flatMap { id -> ListCategories(0, "", id, storeType) }
			.map {
				if (it != null) {
					it.listInfoId = listId
					it.data?.forEach { category -> category.inAllCategory = true ; category.setStoreType(storeType) }
					it.handleResponse(writableDatabase)
				}
				storeSQLiteHelper.getStoreCategoryList(storeType)
			}
			.onErrorReturn { t ->
				WRLog.log(Log.ERROR, TAG, "loadAllStoreCategories failed", t)
				storeSQLiteHelper.getStoreCategoryList(storeType)
			}
	}

	/**
	 * Uses the cached category's synckey, or 0 when the category is not stored yet. Each
	 * sub-category is then linked to its parent before everything is saved.
	 */
	override fun loadCategory(categoryId: String, rank: Int): Observable<Category> {
		return Observable.fromCallable { getCategoryById(categoryId) }
			.map { category -> category?.synckey ?: 0L }
			.flatMap { synckey -> GetCategory(categoryId, synckey, rank) }
			.map { category ->
				category?.let {
					it.sublist?.forEach { subCategory ->
						configSubCategory(subCategory, it)
					}
					it.updateOrReplaceAll(writableDatabase)
				}
				category
			}
	}

	/**
	 * Fetches the next page after the stored maximum index with rank 1. It then reads from the
	 * database only the books ranked after the last one shown and appends them to category.books.
	 * It emits the new books with the hasMore flag.
	 */
	override fun loadMoreRankList(category: Category, count: Int): Observable<Pair<List<Book>, Boolean>> {
		return loadCategoryBooks(category, count, 1)
			.map {
				val lastItem = category.books.lastOrNull()
				// If the last shown book has searchIdx 49, reading starts at 50. With no books, or
				// no list info on the last one, it starts at 0 and rereads from the top.
				val lastIdx = (lastItem as? BookIntegration)?.listBookInfo?.let { it.searchIdx + 1 } ?: 0
				// 从本地取排在当前已展示的最后一本书之后的书籍
				val books = getRankListBooksFromDB(category.categoryId, lastIdx)
				category.books.addAll(books)
				Pair(books, it)
			}
	}

	/**
	 * Emits true only when the response carried data; the response is stored even when empty.
	 */
	override fun loadRecommendBooksList(storeType: Int): Observable<Boolean> {
		val listId = RecommendBannerHomeInfoList.generateListInfoId(storeType)
		return WRKotlinService.of(ListInfoService::class.java)
			.getSynckeyNotNegative(listId)
			.flatMap { id -> GetBooksRecommend(id, storeType) }
			.map {
				it.listInfoId = listId
				it.setQueryType(storeType, RecommendBannerHomeInfoList.QueryType.STORE_HOME)
				it.handleResponse(writableDatabase)
				!it.data.isNullOrEmpty()
			}
	}

	/**
	 * Requests the category with synckey 0. A request error, or a response with an empty category
	 * id, falls back to the cached copy.
	 */
	override fun loadSubCategory(categoryId: String, rank: Int): Observable<Pair<Category, List<Category>>> {
		return GetCategory(categoryId, 0, rank)
			.onErrorResumeNext { t: Throwable? -> Observable.just(getCategoryById(categoryId)) }
			.map {
				if (it?.categoryId.isNullOrEmpty()) {
					getCategoryById(categoryId)
				} else {
					categorySave(it, writableDatabase)
					it
				}
			}
			.map { newCategory ->
				if (newCategory != null && newCategory.sublist != null) {
					for (category in newCategory.sublist) {
						category.updateOrReplace(writableDatabase)
					}
				}
				// When neither remote nor local data exists, a bare Category carrying only the id
				// is returned with an empty sub-list.
				val rootCat = newCategory ?: getCategoryById(categoryId) ?: Category().apply { this.categoryId = categoryId }
				Pair<Category, List<Category>>(rootCat, rootCat.sublist ?: mutableListOf())
			}
	}

	/**
	 * Emits the isSuccess flag of the report for the clicked book.
	 */
	override fun logClickGuessYouLike(bookId: String, marketType: Int, from: String): Observable<Boolean> {
		return Observable.just(StoreItem(bookId, marketType, from))
			.flatMap { item ->
				ServiceHolder.appService()
					.callReport(item)
					.map { success -> success.isSuccess }
			}
	}

	override fun refreshRecommendBanner(banner: BookStoreBanner) {
		storeSQLiteHelper.setRecommendBannerCursor(banner)
	}

	/**
	 * Fire-and-forget feedback: it runs on the background scheduler and any error is swallowed.
	 */
	fun sendGuessYouLikeFeedBack(source: String, bookid: String, section: String) {
		sendFeedBack(source, 0, "", 0, bookid, section)
				.subscribeOn(WRSchedulers.background())
				.onErrorResumeNext { e: Throwable? -> Observable.empty() }
				.subscribe()
	}

	/**
	 * Starts from index 0 with the stored synckey, so the first page is refreshed rather than
	 * extended.
	 */
	override fun syncCategoryBooks(category: Category, count: Int, rank: Int): Observable<Boolean> {
		return WRKotlinService.of(ListInfoService::class.java)
			.getSynckeyNotNegative(CategoryBookList.generateListInfoId(category.categoryId))
			.flatMap { synckey ->
				loadCategoryBooks(category, count, 0, synckey, rank)
			}
	}

	/**
	 * After the rank-1 sync, it replaces category.books with every locally stored book for that
	 * list, in rank order.
	 */
	override fun syncRankListBooks(category: Category, count: Int): Observable<Boolean> {
		return syncCategoryBooks(category, count, 1)
			.map {
				// 从本地重新读取该榜单的全部书籍
				category.books = getRankListBooksFromDB(category.categoryId, 0)
				it
			}
	}

	override fun syncSearchCategoryBooks(category: Category, count: Int): Observable<SearchBookList> {
		return WRKotlinService.of(ListInfoService::class.java)
			.getSynckeyNotNegative(CategoryBookList.generateListInfoId(category.categoryId))
			.flatMap { synckey ->
				loadSearchCategoryBooks(category, count, 0, synckey)
			}
	}

	/**
	 * Requests the page after the banner type's current maximum index, then emits the total number
	 * of books now stored for that banner type.
	 */
	override fun loadRecommendBooksList(storeType: Int, bannerType: Int, count: Int): Observable<Int> {
		return Observable.fromCallable { storeSQLiteHelper.getRecommendBookListMaxIdx(bannerType) }
			.flatMap { idx -> loadRecommendList(storeType, bannerType, idx, count) }
			.map { list ->
				storeSQLiteHelper.getRecommendBannerBookTotalCount(bannerType)
			}
	}

	/**
	 * Continues after the largest index already stored for this category, unlike
	 * syncCategoryBooks, which starts at 0.
	 */
	override fun loadCategoryBooks(category: Category, count: Int, rank: Int): Observable<Boolean> {
		return WRKotlinService.of(ListInfoService::class.java)
			.getSynckeyNotNegative(CategoryBookList.generateListInfoId(category.categoryId))
			.flatMap { synckey ->
				val maxIdx = storeSQLiteHelper.getCategoryBooksMaxIdx(category)
				loadCategoryBooks(category, count, maxIdx, synckey, rank)
			}
	}

	override fun loadSearchCategoryBooks(category: Category, count: Int): Observable<SearchBookList> {
		return WRKotlinService.of(ListInfoService::class.java)
			.getSynckeyNotNegative(CategoryBookList.generateListInfoId(category.categoryId))
			.flatMap { synckey ->
				val maxIdx = storeSQLiteHelper.getCategoryBooksMaxIdx(category)
				loadSearchCategoryBooks(category, count, maxIdx, synckey)
			}
	}

	/**
	 * The list id is set only when the page has data, and the category is taken from the database
	 * when cached. It emits whether the server reports more pages.
	 */
	private fun loadCategoryBooks(category: Category, count: Int, maxIdx: Int, synckey: Long, rank: Int = 0): Observable<Boolean> {
		return GetBooksByCategory(category.categoryId, synckey, count, maxIdx, rank)
			.map {
				if (!it.data.isNullOrEmpty()) {
					it.listInfoId = CategoryBookList.generateListInfoId(category.categoryId)
				}
				it.oldSynckey = synckey
				it.category = getCategoryById(category.categoryId) ?: category
				it.handleResponse(writableDatabase)
				it.hasMore
			}
			.compose(TransformerShareTo("loadCategoryBooks", category.categoryId + count + maxIdx + synckey))
	}

	private fun loadRecommendList(storeType: Int, bannerType: Int, maxIdx: Int, count: Int): Observable<RecommendBannerHomeInfoList> {
		// Always sends 0 as the first argument; the response is persisted as a banner list as it
		// passes through unchanged.
		return GetBooksRecommend(0, bannerType, count, maxIdx)
			.doOnNext {
				it.setQueryType(storeType, RecommendBannerHomeInfoList.QueryType.BANNER_LIST)
				it.handleResponse(writableDatabase)
			}
	}

	private fun loadSearchCategoryBooks(category: Category, count: Int, maxIdx: Int, synckey: Long): Observable<SearchBookList?> {
		// Sends synckey 0 to the server; the synckey argument is used only in the share key.
		// Results are stored, then converted to search-book entries with the hasMore flag.
		return GetBooksByCategory(category.categoryId, 0, count, maxIdx, 0)
			.map {
				if (!it.data.isNullOrEmpty()) {
					it.listInfoId = CategoryBookList.generateListInfoId(category.categoryId)
				}
				it.category = getCategoryById(category.categoryId) ?: category
				it.handleResponse(writableDatabase)
				SearchBookList().apply {
					books = it.coverToSearchBookInfo().toMutableList()
					hasMore = it.hasMore
				}
			}
			.compose(TransformerShareTo("loadCategoryBooks", category.categoryId + count + maxIdx + synckey))
	}
}
