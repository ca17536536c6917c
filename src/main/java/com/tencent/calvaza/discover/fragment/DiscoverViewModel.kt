/*
 * Supplies a discover screen with five LiveData streams: recently read books, official-account
 * article data, shelf books updated in the last week, a most-watched inventory and today's hot
 * topics. Most sync methods first post what the local store holds, then subscribe to a background
 * sync and post again once it reports new data or returns results. Values go out through
 * postValue, so they may be set from background threads. Recent and most-watched lists pass
 * through isSameList so an unchanged id sequence is not reposted. getUpdateBooks and
 * refreshNormalBookChapter share the update-books stream, and the refresh can rewrite titles in
 * the list already posted.
 */
package com.tencent.calvaza.discover.fragment

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.book.isMPArticle
import com.tencent.calvaza.book.isNormalBook
import com.tencent.calvaza.bookinventory.domain.InventoryBookItem
import com.tencent.calvaza.bookinventoryservice.model.BookInventoryService
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.chapterservice.model.ChapterService
import com.tencent.calvaza.discover.shelfupdate.domain.UpdateBookInfo
import com.tencent.calvaza.hottopicservice.domain.TopicItem
import com.tencent.calvaza.hottopicservice.domain.isHotTopicValid
import com.tencent.calvaza.hottopicservice.model.HotTopicService
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.officialarticleservice.domain.MpArticleData
import com.tencent.calvaza.officialarticleservice.model.OfficialArticleService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.shelfservice.model.ShelfBook
import com.tencent.calvaza.util.WRLog
import java.util.Date
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.AnkoLogger
import rx.Observable

/**
 * As a ViewModel its state outlives configuration changes, and AnkoLogger supplies the loggerTag
 * used by every error log below.
 */
class DiscoverViewModel : ViewModel(), AnkoLogger {

    val _recentBooksLiveData = MutableLiveData<List<Book>>()
    val recentBooksLiveData: LiveData<List<Book>>
        get() = _recentBooksLiveData

    private val _mpArticleLiveData = MutableLiveData<MpArticleData>()
    val mpArticleLiveData: LiveData<MpArticleData>
        get() = _mpArticleLiveData

    private val _updateBooksLiveData = MutableLiveData<List<UpdateBookInfo>>()
    val updateBooksLiveData: LiveData<List<UpdateBookInfo>>
        get() = _updateBooksLiveData

    private val _mostWatchedBooksLiveData = MutableLiveData<List<InventoryBookItem>>()
    val mostWatchedBooksLiveData: LiveData<List<InventoryBookItem>>
        get() = _mostWatchedBooksLiveData

    private val _todayHotTopicLiveData = MutableLiveData<List<TopicItem>>()

    val todayHotTopicLiveData: LiveData<List<TopicItem>>
        get() = _todayHotTopicLiveData

    //最近阅读，有书阅读
    fun getLocalRecentBooks() {
        // Reads only the locally stored recent list; syncRecentBooks calls this again after a
        // successful network sync.
        val storyFeedService = ServiceHolder.storyFeedService
        val recentBooks = storyFeedService.invoke().localRecentBooks
        val validBooks = mutableListOf<Book>()

        recentBooks.forEach { storyRecentBook ->
            val book = storyRecentBook.book
            // TTS entries, recommended entries and entries without a book are dropped before any
            // other check.
            if (storyRecentBook.isTTS || storyRecentBook.isRecommend || book == null) return@forEach
            // A supported book is kept unless the close-novel-recommend setting is on and the book
            // is a network novel; with the setting off, network novels stay.
            if (ServiceHolder.shelfService.invoke().isSupportBook(book)
                    && (!AccountSettingManager.getInstance().closeNovelRecommend || !BookHelper.isNetworkNovel(book))) {
                validBooks.add(book)
            }
        }
        // Posts only when the id sequence changed, e.g. ids [a, b] after [a, b] are skipped, but
        // [b, a] is posted because order counts.
        if (!isSameList(validBooks, _recentBooksLiveData.value, { old, new -> old.id == new.id })) {
            _recentBooksLiveData.postValue(validBooks)
        }
    }

    //最近更新的书
    fun getUpdateBooks() {
        // The shelf is synced for the current account first, so the following query reads fresh
        // local data.
        ServiceHolder.shelfService.invoke()
                .syncMyShelf(AccountManager.getInstance().currentLoginAccountVid, false)
                .map {
                    // The cutoff is seven days before now.
                    ServiceHolder.shelfService.invoke().getShelfBooksByUpdateTime(Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7)), 6)
                }.filter { books -> books.size >= 2 }
                .flatMap { books ->
                    refreshNormalBookChapter(books)
                    return@flatMap Observable.from(books).flatMap {
                        val updateBookInfo = UpdateBookInfo()
                        updateBookInfo.cloneFrom(it)
                        // Article entries take their title from the cover lookup, all others from
                        // the last local chapter; if either lookup yields null, the cloned
                        // chapterTitle is kept.
                        if (isMPArticle(it)) {
                            return@flatMap WRKotlinService.of(OfficialArticleService::class.java).getMpOrVideoCover(
                                    it.bookId, BookHelper.isPenguinVideo(it)).map { mpCover ->
                                mpCover?.run { updateBookInfo.chapterTitle = title }
                                return@map updateBookInfo
                            }
                        } else {
                            return@flatMap Observable.fromCallable {
                                val chapterService = WRKotlinService.of(ChapterService::class.java)
                                return@fromCallable chapterService.getLastChapter(updateBookInfo.bookId)
                            }.map { chapter ->
                                chapter?.run { updateBookInfo.chapterTitle = title }
                                return@map updateBookInfo
                            }
                        }
                    }.toList()
                }.subscribeOn(WRSchedulers.background())
                .subscribe({
                    // The inner flatMap may finish out of order, so the list is re-sorted by
                    // updateTime, newest first: 100, 300, 200 becomes 300, 200, 100.
                    if (it.size > 1) {
                        it.sortWith(Comparator { book1, book2 -> compareValues(book2.updateTime, book1.updateTime) })
                    }
                    _updateBooksLiveData.postValue(it)
                }, { throwable ->
                    WRLog.log(Log.ERROR, loggerTag, "getUpdateBooks failed", throwable)
                })
    }

    //读过公众号
    fun readMPBook() {
        // Posts nothing when no article data is cached, leaving any previous value in place.
        val articleData = WRKotlinService.of(OfficialArticleService::class.java).loadMpArticleData
        articleData?.let {
            _mpArticleLiveData.postValue(it)
        }
    }

    //更新公众号内容
    fun syncLastStoryFeed() {
        // Cached data is shown at once; the sync result posted below replaces it when it arrives.
        val localMpArticleData = WRKotlinService.of(OfficialArticleService::class.java).loadMpArticleData
        localMpArticleData?.let {
            _mpArticleLiveData.postValue(localMpArticleData)
        }
        WRKotlinService.of(OfficialArticleService::class.java).syncLoadMpArticleData()
                .subscribeOn(WRSchedulers.background())
                .subscribe({
                    _mpArticleLiveData.postValue(it)
                }, { throwable ->
                    WRLog.log(Log.ERROR, loggerTag, "syncLastStoryFeed failed", throwable)
                })
    }

    //热门排行榜
    fun syncMostWatchedBooks() {
        getLocalMostWatchedBooks()
        // The "mostwatched" key must match the one read in getLocalMostWatchedBooks.
        WRKotlinService.of(BookInventoryService::class.java).syncMostWatchedBookInventory("mostwatched")
                .subscribeOn(WRSchedulers.background())
                .subscribe({
                    // The sync emits a Boolean; local data is reread only when it is true.
                    if (it) {
                        getLocalMostWatchedBooks()
                    }
                }, { throwable ->
                    WRLog.log(Log.ERROR, loggerTag, "syncMostWatchedBooks failed", throwable)
                })
    }

    fun syncRecentBooks() {
        getLocalRecentBooks()
        ServiceHolder.storyFeedService.invoke().syncRecentBooks()
                .subscribeOn(WRSchedulers.background())
                .subscribe({
                    if (it) {
                        getLocalRecentBooks()
                    }
                }, { throwable ->
                    WRLog.log(Log.ERROR, loggerTag, "syncRecentBooks failed", throwable)
                })
    }

    /**
     * Builds display items from the stored most-watched inventory, pairing each book with its item
     * and section title.
     */
    private fun getLocalMostWatchedBooks() {
        val bookInventory = WRKotlinService.of(BookInventoryService::class.java)
                .getMostWatchedBookInventory("mostwatched")
        bookInventory?.run {
            val books = books
            val inventoryBookItems = bookItems
            val sections = sections ?: mutableListOf()
            // books and bookItems are parallel lists, so they must be non-null, non-empty and of
            // equal size; otherwise nothing is posted.
            if (null != books && null != inventoryBookItems && inventoryBookItems.size == books.size && books.size > 0) {
                val mostWatchedBooks = ArrayList<InventoryBookItem>()
                // Each index takes the first section whose inclusive range contains it; with
                // sections 0..2 "A" and 3..9 "B", index 3 gets "B", and an index outside every
                // section gets an empty title.
                books.indices.forEach { i ->
                    val section = sections.firstOrNull { section ->
                        section.startIdx <= i && section.endIdx >= i
                    }
                    mostWatchedBooks.add(InventoryBookItem(books[i], inventoryBookItems[i], section?.title
                            ?: ""))
                }
                if (!isSameList(mostWatchedBooks, _mostWatchedBooksLiveData.value, { old, new -> old.book.id == new.book.id })) {
                    _mostWatchedBooksLiveData.postValue(mostWatchedBooks)
                }
            }
        }
    }

    fun getTodayHotTopics() {
        // The local query's errors turn into null and are ignored; only valid topics are posted.
        WRKotlinService
                .of(HotTopicService::class.java)
                .getLocalTodayHotTopics()
                .subscribeOn(WRSchedulers.background())
                .onErrorReturn { null }
                .subscribe { topics ->
                    topics?.items?.filter { it.isHotTopicValid() }?.let { validTopics ->
                        _todayHotTopicLiveData.postValue(validTopics)
                    }
                }
        // Local and network results are posted independently, so whichever arrives last is what
        // observers keep.
        WRKotlinService
                .of(HotTopicService::class.java)
                .syncTodayHotTopics()
                .subscribeOn(WRSchedulers.background())
                .subscribe({ topics ->
                    topics?.items?.filter { it.isHotTopicValid() }?.let { validTopics ->
                        _todayHotTopicLiveData.postValue(validTopics)
                    }
                }, { throwable ->
                    WRLog.log(Log.ERROR, loggerTag, "syncTodayHotTopics failed", throwable)
                })
    }

    /**
     * Returns true only when both lists have the same non-zero size and equalBlock accepts every
     * pair at the same index; a null or empty old list always counts as different.
     */
    private fun <T> isSameList(newList: List<T>, oldList: List<T>?, equalBlock: (old: T, new: T) -> Boolean): Boolean {
        if (oldList == null || oldList.isEmpty() || oldList.size != newList.size) {
            return false
        }
        oldList.forEachIndexed { index, old ->
            val new = newList[index]
            if (!equalBlock(old, new)) {
                return false
            }
        }
        return true
    }

    /**
     * 查询最近更新的书可能存在章节内容缺失
     */
    private fun refreshNormalBookChapter(books: List<ShelfBook>) {
        // Only normal books need chapter syncing; article entries get their titles from covers
        // instead.
        val chapterService = WRKotlinService.of(ChapterService::class.java)
        val bookIds = books.filter { isNormalBook(it) }.map { it.bookId }
        // Sync errors become an empty stream, so failures are silent and leave the posted list
        // unchanged.
        chapterService.syncBooksChapters(bookIds).subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { Observable.empty() }
                .subscribe({ isUpdate ->
                    _updateBooksLiveData.value?.let { updateBooks ->
                        if (isUpdate) {
                            // Titles are set on the existing items in place, then the same list is
                            // posted again so observers pick up the new chapter titles.
                            updateBooks.map {
                                if (!isMPArticle(it)) {
                                    val lastChapter = WRKotlinService.of(ChapterService::class.java).getLastChapter(it.bookId)
                                    lastChapter?.let { chapter ->
                                        it.chapterTitle = chapter.title
                                    }
                                }
                                it
                            }
                            _updateBooksLiveData.postValue(updateBooks)
                        }
                    }
                }, {}, {})
    }

    companion object {
        /**
         * Equals one day in milliseconds.
         */
        private const val MOST_WATCHED_BOOK_RANDOM_INTERVAL = 24 * 60 * 60 * 1000
    }
}
