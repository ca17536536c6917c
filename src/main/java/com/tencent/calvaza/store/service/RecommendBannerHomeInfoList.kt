/*
 * Persists a list of store recommendation banners into the local SQLite database. handleData is
 * the entry point and reads storeType and queryType, so setQueryType must be called first. In
 * STORE_HOME mode it clears the store's existing banner data, then saves each banner in list
 * order. Each banner is merged into the stored RecommendBanner row for its storeType and type, or
 * into a new row. Its category books and banner books are written as ListBookInfo rows under
 * hashed list ids, while cover images are preloaded on a background scheduler whose errors are
 * dropped.
 */
package com.tencent.calvaza.store.service

import android.util.Log
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.crashreport.WRCrashReport
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.model.domain.Category
import com.tencent.calvaza.model.domain.ListBookInfo
import com.tencent.calvaza.model.domain.RecommendBanner
import com.tencent.calvaza.modelComponent.network.GlobalListInfo
import com.tencent.calvaza.modelComponent.network.IncrementalDataList
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.network.WRKotlinService.Companion.of
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.ui.bookcover.WRImgLoaderFix
import com.tencent.calvaza.util.WRLog
import moai.io.Hashes
import rx.Observable

class RecommendBannerHomeInfoList : GlobalListInfo<RecommendBannerInfo>() {

    override var updated: List<RecommendBannerInfo>? = null

    override var data: List<RecommendBannerInfo>? = null

    /**
     * Stays null until setQueryType runs, and a null value makes handleData skip the clearing
     * step.
     */
    private var queryType: QueryType? = null

    /**
     * Stays -1 until setQueryType runs; it is the key for banner lookup, clearing and the saved
     * banner's storeType.
     */
    private var storeType = -1

    /**
     * Fills a banner row from the server data and writes its books. The sequence argument is
     * applied only to a newly created banner, so a banner already stored keeps its old sequence.
     */
    private fun saveRecommendBannerInfo(recommendBanner: RecommendBannerInfo, db: SQLiteDatabase, sequence: Int) {
        val storeService = of(StoreService::class.java)
        val banner: RecommendBanner = storeService.getRecommendBanner(storeType, recommendBanner.type) ?:
                RecommendBanner().apply { this.sequence = sequence }

        banner.type = recommendBanner.type
        banner.storeType = storeType
        banner.name = recommendBanner.name
        banner.style = recommendBanner.style

        // When the incoming categories are empty, a stored banner keeps the categories it already
        // had.
        if (!recommendBanner.categories.isEmpty()) {
            val categories = ArrayList<Category>()
            for (category in recommendBanner.categories) {
                saveStoreCategoryBooks(db, category)
                categories.add(category)
            }
            // Blocks on each image in turn on the preload thread. An error replaces the stream
            // with empty, which stops the remaining images but never affects the database writes.
            Observable.fromCallable {
                for (category in recommendBanner.categories) {
                    category.ranklistCover.chartTitle?.let {
                        WRImgLoader.getOriginal(ModuleContext.app.context, it)
                            .asObservable()
                            .toBlocking()
                            .toFuture()
                            .get()
                    }
                }
            }.subscribeOn(WRSchedulers.preload())
                .onErrorResumeNext { Observable.empty() }
                .subscribe()
            banner.categories = categories
        }
        banner.topics = recommendBanner.topics
        banner.banners = recommendBanner.banners
        banner.contentUrl = recommendBanner.contentUrl
        banner.randomCount = recommendBanner.randomCount
        banner.fixCount = recommendBanner.fixCount
        banner.authorType = recommendBanner.authorType
        banner.uiType = recommendBanner.uiType
        banner.showIcon = recommendBanner.isShowIcon

        if (!recommendBanner.books.isEmpty()) {
            val books = recommendBanner.books.map { it.bookInfo }.toList()
            // Counts books whose soldout value differs from the helper's not-sold-out marker.
            var soldOutCount = 0
            for (bannerBook in books) {
                if (bannerBook.soldout != ServiceHolder.bookHelper.BOOK_SOLD_OUT_TYPE_NONE) {
                    soldOutCount ++
                }
            }
            Observable.fromCallable {
                for (book in books) {
                    book.cover?.let {
                        WRImgLoaderFix.getCover(ModuleContext.app.context, it, Covers.Size.Middle)
                                .asObservable()
                                .toBlocking()
                                .toFuture()
                                .get()
                    }
                }
            }.subscribeOn(WRSchedulers.preload())
                .onErrorResumeNext { Observable.empty() }
                .subscribe()
            //此list下所有书籍都已下架时不给banner设置书籍
            if (soldOutCount != books.size) {
                banner.books = books
            }
            // A totalCount of 0 or less falls back to the number of books received, for example 5
            // books give 5.
            if (recommendBanner.totalCount <= 0) {
                recommendBanner.totalCount = recommendBanner.books.size
            }
        }
        banner.totalCount = recommendBanner.totalCount
        banner.users = recommendBanner.users
        // Writes the banner row before its book rows are written below.
        banner.updateOrReplaceAll(db)

        // Preloads the Middle cover of every book in the banner, including books left off the
        // banner because all of them were sold out.
        Observable.fromCallable {
            for (bannerBook in recommendBanner.books) {
                val bookInfo = bannerBook.bookInfo
                bookInfo.cover?.let {
                    WRImgLoaderFix.getCover(ModuleContext.app.context, it, Covers.Size.Middle)
                        .asObservable()
                        .toBlocking()
                        .toFuture()
                        .get()
                }
            }
        }.subscribeOn(WRSchedulers.preload())
            .onErrorResumeNext { Observable.empty() }
            .subscribe()

        // save book info
        for (bannerBook in recommendBanner.books) {
            // Runs for every book, even when banner.books was not set. The lambda supplies the
            // stored lecture extra for a given storeBookId.
            bannerBook.saveStoreBookInfo(db) {
                of(StoreService::class.java).getBookLectureExtraByStoreBookId(it)
            }
            val listBookInfo = ListBookInfo()
            listBookInfo.bookId = bannerBook.bookInfo.bookId
            listBookInfo.storeBookId = bannerBook.storeBookId
            // The list id depends only on the banner type, not on storeType.
            listBookInfo.listId = getListBookInfoId(recommendBanner.type)
            listBookInfo.searchIdx = bannerBook.searchIdx
            listBookInfo.type = bannerBook.type
            listBookInfo.updateOrReplace(db)
        }
    }

    /**
     * Replaces the stored books of one category. An empty lectureBooks returns before clearing, so
     * the category's existing rows stay.
     */
    private fun saveStoreCategoryBooks(db: SQLiteDatabase, storeCategory: StoreCategory) {
        if (storeCategory.lectureBooks.isEmpty()) {
            return
        }
        // Clears first so that books no longer in the category do not remain linked to it.
        of(StoreService::class.java).clearCategoryBooks(storeCategory)

        val listId = CategoryBookList.getListBookInfoId(storeCategory)
        Observable.fromCallable {
            for (bannerBook in  storeCategory.lectureBooks) {
                bannerBook.bookInfo.cover?.let {
                    WRImgLoaderFix.getCover(ModuleContext.app.context, it, Covers.Size.Middle)
                            .asObservable()
                            .toBlocking()
                            .toFuture()
                            .get()
                }
            }
        }.subscribeOn(WRSchedulers.preload())
                .onErrorResumeNext { Observable.empty() }
                .subscribe()

        for ( bannerBook in storeCategory.lectureBooks) {
            bannerBook.saveStoreBookInfo(db) {
                of(StoreService::class.java).getBookLectureExtraByStoreBookId(it)
            }
            val listBookInfo = ListBookInfo()
            listBookInfo.bookId = bannerBook.bookInfo.bookId
            listBookInfo.storeBookId = bannerBook.storeBookId
            listBookInfo.listId = listId
            listBookInfo.searchIdx = bannerBook.searchIdx
            listBookInfo.type = bannerBook.type
            // riseCount is stored for category books only; the banner book path does not set it.
            listBookInfo.riseCount = bannerBook.riseCount
            listBookInfo.updateOrReplace(db)
        }
    }

    /**
     * Any exception is logged and reported but not rethrown, so banners saved before the failure
     * stay written as far as this method is concerned.
     */
    override fun handleData(db: SQLiteDatabase, list: List<RecommendBannerInfo>) {
        try {
            // Only a full store home load clears existing data, so a BANNER_LIST load merges into
            // the existing rows.
            if (queryType == RecommendBannerHomeInfoList.QueryType.STORE_HOME) {
                val storeService = of(StoreService::class.java)
                storeService.clearRecommendBannerListBookInfo(storeType)
                storeService.clearBookStore(storeType)
            }

            // Sequences are spaced by 1000, so the third banner (index 2) gets 2000.
            list.forEachIndexed { index, recommendBannerInfo ->
                saveRecommendBannerInfo(recommendBannerInfo as RecommendBannerInfo, db, index * 1000)
            }
        } catch (e: Exception) {
            WRLog.log(Log.ERROR, TAG, "handle data err", e)
            WRCrashReport.reportToRDM("bookStore save data err " + e.message)
        }
    }

    /**
     * Must run before handleData, because handleData reads both values.
     */
    fun setQueryType(storeType: Int, type: QueryType) {
        this.storeType = storeType
        this.queryType = type
    }

    enum class QueryType {
        STORE_HOME,
        BANNER_LIST,
    }

    companion object {
        private const val TAG = "RecommendBannerHomeInfoList"

        /**
         * Hashes the decimal string of the banner type into a positive Int, so the same type
         * always maps to the same list id.
         */
        fun getListBookInfoId(bannerType: Int) : Int {
            return Hashes.BKDRHashPositiveInt("" + bannerType)
        }

        /**
         * Store type 0 gets an id built without a store type, while every other store type is
         * passed through to give each store its own list id.
         */
        fun generateListInfoId(storeType: Int) : String {
            return if (storeType == 0) {
                IncrementalDataList
                        .generateListInfoId(RecommendBannerInfo::class.java, RecommendBannerHomeInfoList::class.java)
            } else {
                IncrementalDataList
                        .generateListInfoId(RecommendBannerInfo::class.java,
                                RecommendBannerHomeInfoList::class.java,
                                storeType)
            }
        }
    }
}
