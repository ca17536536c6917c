/*
 * Merges a recommended-banner response into local tables. handleData takes the response items and
 * turns each one into a RecommendBanner row, together with the books and categories that item
 * carries. setQueryType must run first: queryType decides whether the store's old banner data is
 * wiped, and storeType is written into every saved row. Each banner also writes StoreBookInfo and
 * ListBookInfo rows, keyed by a hash of the banner type or by the category's list id. Cover and
 * icon images are preloaded on the preload scheduler without waiting for them, and handleUpdated
 * stores nothing.
 */
package com.tencent.calvaza.store.model

import android.util.Log
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.domain.ListBookInfo
import com.tencent.calvaza.model.domain.RecommendBanner
import com.tencent.calvaza.modelComponent.networkDomain.GlobalListInfo
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.store.domain.RecommendBannerInfo
import com.tencent.calvaza.store.domain.StoreBookInfo
import com.tencent.calvaza.store.domain.StoreCategory
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.util.rdm.WRCrashReport
import moai.io.Hashes
import rx.Observable

/**
 * Instances come back from the recommend requests in StoreService, which sets listInfoId and the
 * query type before asking them to handle the response.
 */
class RecommendBannerHomeInfoList : GlobalListInfo<RecommendBannerInfo>() {

    override var data: List<RecommendBannerInfo>? = null

    override var updated: List<RecommendBannerInfo>? = null
    /**
     * Null until setQueryType runs. Any value other than STORE_HOME, including null, saves without
     * clearing old rows.
     */
    private var queryType: QueryType? = null
    /**
     * Stays -1 until setQueryType runs. It is written into every RecommendBanner row and selects
     * which store's rows are cleared on a home refresh.
     */
    private var storeType = -1

    /**
     * Looked up from WRKotlinService on every access rather than held in a field.
     */
    private val mStoreService: StoreService
        get() = WRKotlinService.of(StoreService::class.java)

    enum class QueryType {
        STORE_HOME,
        BANNER_LIST
    }

    /**
     * 设置查询类型，决定如何保存请求包含的数据
     * @param queryType 查询类型
     */
    fun setQueryType(storeType: Int, queryType: QueryType) {
        // Both values are read only during handleData, so this has to be called before the
        // response is handled; StoreService calls it right before handleResponse.
        this.storeType = storeType
        this.queryType = queryType
    }

    override fun handleData(db: SQLiteDatabase, data: List<RecommendBannerInfo>) {
        try {
            // A full home refresh replaces the store's banner list, so the old aggregated-card
            // book links and store rows for this storeType are cleared before anything new is
            // written. BANNER_LIST paging skips this step and only adds rows.
            if (this.queryType == QueryType.STORE_HOME) {
                // 首页刷新时清除旧的聚合卡数据
                mStoreService.clearRecommendBannerListBookInfo(storeType)
                mStoreService.clearBookStore(storeType)
            }
            for ((index, item) in data.withIndex()) {
                // index * 1000 spaces new banners apart; for example, the third item (index 2)
                // gets 2000. The value is used only when the banner has no stored row, so existing
                // banners keep their sequence.
                saveRecommendBannerInfo(item as RecommendBannerInfo, db, index * 1000)
            }
        } catch (e: Exception) {
            WRLog.log(Log.ERROR, TAG, "handle data err", e)
            WRCrashReport.reportToRDM("bookStore save data err " + e.message)
            // 书城聚合数据保存失败率监控
            OsslogCollect.logRealTimeReport(OsslogDefine.RealTimeMonitor.SAVE_CGI_DATA_ERROR)
        }

    }

    private fun saveRecommendBannerInfo(info: RecommendBannerInfo, db: SQLiteDatabase, sequence: Int) {
        // An existing row for the same storeType and type is reused, so its sequence and any field
        // not overwritten below survive the merge.
        var item = mStoreService.getRecommendBanner(storeType, info.type)
        if (null == item) {
            item = RecommendBanner()
            item.sequence = sequence
        }
        item!!.type = info.type
        item.storeType = storeType
        item.name = info.name
        item.style = info.style

        // Each category's lecture books are saved during the map. The list kept on the banner
        // holds the same category objects after their books are stored.
        if (!info.categories.isEmpty()) {
            val categories = info.categories.map { category ->
                saveStoreCategoryBooks(db, category)
                category
            }.toMutableList()
            // 预加载榜单icon
            val loadIcon = Observable.fromCallable {
                info.categories.forEach { category ->
                    val cover = category.ranklistCover.chartTitle
                    if (cover != null) {
                        WRImgLoader.getInstance()
                                .getOriginal(ModuleContext.app.context, cover)
                                .build().send().toBlocking().toFuture().get()
                    }
                }
            }.subscribeOn(WRSchedulers.preload())
            // Icon preloading is fire-and-forget on the preload scheduler. Errors are swallowed,
            // so a failed image never affects the database save.
            loadIcon.onErrorResumeNext(Observable.empty()).subscribe()
            item.categories = categories
        }

        item.topics = info.topics
        item.banners = info.banners
        item.contentUrl = info.contentUrl
        item.randomCount = info.randomCount
        item.fixCount = info.fixCount

        item.authorType = info.authorType
        item.uiType = info.uiType
        item.isShowIcon = info.isShowIcon

        if (!info.books.isEmpty()) {
            val books = info.books.map { it.bookInfo }.toMutableList()

            // Counts books whose soldout is non-zero. With 3 books all sold out, soldoutCount
            // reaches 3 and item.books keeps whatever value it already had.
            var soldoutCount = 0
            books.forEach {
                if (it.soldout != 0) {
                    soldoutCount++
                }
                // 预加载封面
                val loadCover = Observable.fromCallable {
                    books.forEach { book ->
                        val cover = book.cover
                        if (cover != null) {
                            WRImgLoader.getInstance().getCover(ModuleContext.app.context, cover, Covers.Size.Middle)
                                    .build().send().toBlocking().toFuture().get()
                        }
                    }
                }.subscribeOn(WRSchedulers.preload())
                loadCover.onErrorResumeNext(Observable.empty()).subscribe()
            }
            // 如果全部下架了，就不保存book字段
            if (soldoutCount != books.size) {
                item.books = books
            }
            // A non-positive totalCount from the server falls back to the number of books in the
            // response; for example, 0 with 12 books becomes 12.
            if (info.totalCount <= 0) {
                info.totalCount = info.books.size
            }
        }
        item.totalCount = info.totalCount
        item.users = info.users
        // The banner row is written before its book links. The links below are written even when
        // item.books was skipped because every book was sold out.
        item.updateOrReplaceAll(db)
        // 预加载封面
        val loadCover = Observable.fromCallable {
            info.books.forEach { book: StoreBookInfo ->
                val cover = book.bookInfo.cover
                if (cover != null) {
                    WRImgLoader.getInstance().getCover(ModuleContext.app.context, cover, Covers.Size.Middle)
                            .build().send().toBlocking().toFuture().get()
                }
            }
        }.subscribeOn(WRSchedulers.preload())
        loadCover.onErrorResumeNext(Observable.empty()).subscribe()
        info.books.forEach { book ->
            book.saveStoreBookInfo(db)
            val listItem = ListBookInfo()
            listItem.bookId = book.bookInfo.bookId
            listItem.storeBookId = book.storeBookId
            // The list id depends only on the banner type, hashed by getListBookInfoId, so banners
            // of the same type in different store types share one list id.
            listItem.listId = getListBookInfoId(info.type)
            listItem.searchIdx = book.searchIdx
            listItem.type = book.type
            listItem.updateOrReplace(db)
        }
    }

    private fun saveStoreCategoryBooks(db: SQLiteDatabase, category: StoreCategory) {
        // A category without lecture books leaves its stored book links untouched.
        if (category.lectureBooks.isEmpty()) {
            return
        }

        // The category's old links are removed first, so the new response replaces them fully
        // instead of merging with them.
        mStoreService.clearCategoryBooks(category)
        val listBookInfoId = CategoryBookList.getListBookInfoId(category)
        // 预加载封面
        val loadCover = Observable.fromCallable {
            category.lectureBooks.forEach { book: StoreBookInfo ->
                val cover = book.bookInfo.cover
                if (cover != null) {
                    WRImgLoader.getInstance().getCover(ModuleContext.app.context, cover, Covers.Size.Middle)
                            .build().send().toBlocking().toFuture().get()
                }
            }
        }.subscribeOn(WRSchedulers.preload())
        loadCover.onErrorResumeNext(Observable.empty()).subscribe()
        category.lectureBooks.forEach { book ->
            book.saveStoreBookInfo(db)
            val bookInfo = ListBookInfo()
            bookInfo.bookId = book.bookInfo.bookId
            bookInfo.storeBookId = book.storeBookId
            bookInfo.listId = listBookInfoId
            bookInfo.searchIdx = book.searchIdx
            bookInfo.type = book.type
            bookInfo.riseCount = book.riseCount
            bookInfo.updateOrReplace(db)
        }
    }

    /**
     * Incremental updates are not handled here; nothing is written and false is returned.
     */
    override fun handleUpdated(db: SQLiteDatabase, updated: List<RecommendBannerInfo>): Boolean = false

    companion object {
        private val TAG = RecommendBannerHomeInfoList::class.java.simpleName

        fun getListBookInfoId(sectionId: Int): Int {
            // Hashes the decimal string of the id; for example, section 5 hashes "5". The result
            // is a non-negative int used as ListBookInfo.listId.
            return Hashes.BKDRHashPositiveInt(sectionId.toString())
        }

        fun generateListInfoId(type: Int): String {
            // Store type 0 uses the id form without a type suffix, while other store types add the
            // type, so each store tab gets its own list info id and synckey.
            return if (type == 0) {
                IncrementalDataList.generateListInfoId(RecommendBannerInfo::class.java, RecommendBannerHomeInfoList::class.java)
            } else {
                IncrementalDataList.generateListInfoId(RecommendBannerInfo::class.java, RecommendBannerHomeInfoList::class.java, type)
            }
        }
    }
}
