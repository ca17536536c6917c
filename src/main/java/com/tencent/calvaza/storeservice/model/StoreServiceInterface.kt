/*
 * Declares the book store's data service. Methods that return an RxJava Observable deliver their
 * result to subscribers, while the others return lists, entities or cursors directly to the
 * caller. Two suspend functions must be called from a coroutine. BookStoreBanner.setBannerData
 * relies on getBannerCategory to fill every banner that is not the guess-you-like type.
 */
package com.tencent.calvaza.storeservice.model

import android.database.Cursor
import android.util.Pair

import com.tencent.calvaza.model.domain.Banner
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookLectureExtra
import com.tencent.calvaza.model.domain.Category
import com.tencent.calvaza.model.domain.ListBookInfo
import com.tencent.calvaza.model.domain.RecommendBanner
import com.tencent.calvaza.model.domain.StoreUserInfo
import com.tencent.calvaza.model.domain.Topic
import com.tencent.calvaza.storesearchservice.model.SearchBookList

import rx.Observable

interface StoreServiceInterface {

    fun refreshRecommendBanner(banner: BookStoreBanner)

    /**
     * Being suspend, this must be called from a coroutine and returns the banners stored for the
     * given store type.
     */
    suspend fun getLocalRecommendBanners(storeType: Int): List<BookStoreBanner>

    /**
     * rank defaults to 0, as it does in syncCategoryBooks, loadCategory and loadSubCategory.
     */
    fun loadCategoryBooks(category: Category, count: Int, rank: Int = 0): Observable<Boolean>

    fun syncCategoryBooks(category: Category, count: Int, rank: Int=0): Observable<Boolean>

    fun syncRankListBooks(category: Category, count: Int): Observable<Boolean>

    fun syncSearchCategoryBooks(category: Category, count: Int): Observable<SearchBookList>

    fun loadSearchCategoryBooks(category: Category, count: Int): Observable<SearchBookList>

    fun loadRecommendBooksList(storeType: Int): Observable<Boolean>

    /**
     * This overload also takes a banner type and count, and emits an Int instead of the Boolean of
     * the overload above.
     */
    fun loadRecommendBooksList(storeType: Int, bannerType: Int, count: Int): Observable<Int>

    /**
     * Returns a non-null Cursor. A BookStoreBanner that receives it closes it only when
     * setBannerData is called again.
     */
    fun getRecommendBannerBooksCursor(bannerType: Int): Cursor

    fun getGuessYouLike(): Observable<Boolean>

    fun concatGuessYouLike(): Observable<Boolean>

    fun getBookLectureExtraByStoreBookId(storeBookId: String): BookLectureExtra?

    fun getRecommendBanner(storeType: Int, type: Int): RecommendBanner?

    fun logClickGuessYouLike(bookId: String, marketType: Int, from: String): Observable<Boolean>


    fun deleteItem(listBookInfo: ListBookInfo): Observable<Boolean>

    fun deleteItems(listBookInfos: List<ListBookInfo>): Observable<Boolean>

    fun clearStoreRecommendBannerByType(storeType: Int, bannerType: Int)

    fun clearBookStore(storeType: Int)

    fun clearCategoryBooks(categories: Category)

    fun clearRecommendBannerListBookInfo(storeType: Int)

    fun clearBookStoreSynckey(storeType: Int)

    fun getCategoryById(catId: String): Category?

    fun loadCategory(categoryId: String, rank: Int = 0): Observable<Category>

    /**
     * Emits an android.util.Pair whose first element is a Category and whose second is a list of
     * Category.
     */
    fun loadSubCategory(categoryId: String, rank: Int = 0): Observable<Pair<Category,  List<Category>>>

    fun loadAllStoreCategories(storeType: Int): Observable<List<Category>>

    fun loadAllRankList(storeType: Int, excludeCategoryId: String=""): Observable<List<Category>>

    /**
     * Emits a Pair of a book list and a Boolean.
     */
    fun loadMoreRankList(category: Category, count: Int): Observable<Pair<List<Book>, Boolean>>

    fun getRankListBooksFromDB(categoryId: String, minIdx: Int): List<Book>

    /**
     * Non-null return, unlike getBannerUsersCursor, which may return null.
     */
    fun getCategoryBooksCursor(categoryId: String): Cursor

    fun getBannerUsers(banner: BookStoreBanner): MutableList<StoreUserInfo>

    /**
     * 获取推荐或者预览Banner中的 Category 类型
     */
    fun getBannerCategory(banner: BookStoreBanner): List<Category>

    fun getBannerBanners(banner: BookStoreBanner): List<Banner>

    fun getBannerTopic(banner: BookStoreBanner): List<Topic>

    /**
     * 初始化 Bookstore 文件中的banner数据
     */
    suspend fun initStoreDataWithLocalFile()

    /**
     * Returns the count synchronously instead of through an Observable.
     */
    fun getCategoryBooksTotalCount(category: Category): Int

    fun getBannerUsersCursor(banner: BookStoreBanner): Cursor?

    fun Cursor.loop(block: () -> Unit)

    fun Cursor.moveAndLoop(block: Cursor.() -> Unit)

    fun Cursor.moveToFirst(block: () -> Unit)

    fun Cursor.loopIndex(block: (index: Int) -> Unit)

}
