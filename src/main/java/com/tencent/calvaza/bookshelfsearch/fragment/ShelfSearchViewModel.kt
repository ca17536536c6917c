/*
 * Backs a shelf search screen. init loads the user's home shelf once on a background thread.
 * search then runs a local match over that cached shelf alongside a store query, and posts the
 * combined ShelfSearchBookList to observers. Each search call cancels the previous one, so only
 * one search runs at a time. loadMore fetches the next page for one result section and appends it
 * into the lists already held by searchBookList. Shelf matching gives each hit a priority and a
 * matched span, which sortMatches can order by priority and read time.
 */
package com.tencent.calvaza.bookshelfsearch.fragment

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.common.base.Strings
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.shelfservice.model.HomeShelf
import com.tencent.calvaza.shelfservice.model.ShelfBook
import com.tencent.calvaza.storesearchservice.model.SearchV3BookList
import com.tencent.calvaza.util.WRLog
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func2
import java.util.Collections

class ShelfSearchViewModel : ViewModel() {
    /**
     * Cached shelf read by searchShelf; it stays null until init succeeds, and while it is null
     * shelf search yields an empty list.
     */
    private val mShelf = MutableLiveData<HomeShelf>()
    val shelfLoaded = MutableLiveData(false)
    val searchBookList = MutableLiveData<ShelfSearchBookList>()

    /**
     * The in-flight search, kept so the next search call can cancel it before its result is
     * posted.
     */
    private var mSearchSubscription: Subscription? = null

    /**
     * Page size requested by each loadMore call.
     */
    private val LOAD_MORE_SINGLE_COUNT = 15
    private val FAKE_RN_VERSION = 6

    private val TAG = "ShelfSearchViewModel"

    fun init() {
        // Load errors are swallowed by resuming with an empty stream, so on failure shelfLoaded
        // stays false and mShelf stays null.
        Observable.fromCallable {
            return@fromCallable ServiceHolder.shelfService().getMyHomeShelfForSelect()
        }.subscribeOn(WRSchedulers.background()).onErrorResumeNext(Observable.empty()).subscribe({
            mShelf.postValue(it)
            shelfLoaded.postValue(true)
        }, {}, {})
    }

    fun loadMore(keyword: String, simpleSearchPart: SimpleSearchPart) {
        Observable.just(simpleSearchPart).flatMap {
            // The page offset is the size of the first non-empty list, checked as books, then
            // bookTexts, then authors; e.g. 15 books already shown gives offset 15.
            val lastPosition = if (!it.books.isNullOrEmpty()) {
                it.books.size
            } else if (!it.bookTexts.isNullOrEmpty()) {
                it.bookTexts.size
            } else if (!it.authors.isNullOrEmpty()) {
                it.authors.size
            } else {
                0
            }
            // The two boolean arguments are true when the section title equals one of two fixed
            // labels.
            ServiceHolder.storeSearchService().loadSearchBooksV3(keyword, LOAD_MORE_SINGLE_COUNT, lastPosition.coerceAtLeast(0), it.scope, it.sid, FAKE_RN_VERSION, simpleSearchPart.title == "网络小说", simpleSearchPart.title == "作者")
        }.subscribeOn(WRSchedulers.background()).observeOn(AndroidSchedulers.mainThread()).subscribe({ searchV3Result ->
            val oldSearchData = searchBookList.value?.searchV3BookList?.data?.firstOrNull { it.scope == simpleSearchPart.scope }
            // Results merge into the section with the same scope inside the current value; if no
            // such section exists the page is dropped, but the value is still reposted.
            if (oldSearchData != null) {
                if (searchV3Result.data != null) {
                    for (data in searchV3Result.data) {
                        // Each returned entry contributes only its first non-empty list, checked
                        // as books, then authors, then bookTexts.
                        if (!data.books.isNullOrEmpty()) {
                            oldSearchData.books?.addAll(data.books!!)
                        } else if (!data.authors.isNullOrEmpty()) {
                            oldSearchData.authors?.addAll(data.authors!!)
                        } else if (!data.bookTexts.isNullOrEmpty()) {
                            oldSearchData.bookTexts?.addAll(data.bookTexts!!)
                        } else {
                            WRLog.log(Log.WARN, TAG, "loadMore $keyword data empty")
                        }
                    }
                }
                oldSearchData.hasMore = searchV3Result.hasMore
            }
            // Reposting the same mutated object is what notifies observers of the appended items.
            searchBookList.postValue(searchBookList.value)
        }, { f ->
            WRLog.log(Log.ERROR, TAG, "loadMore $keyword fail", f)
        })
    }

    fun search(keyword: String) {
        // Cancelling first stops a slower earlier search from overwriting newer results; an empty
        // keyword only cancels and leaves the last posted list in place.
        mSearchSubscription?.unsubscribe()
        if (keyword.isEmpty()) return
        // Store errors are mapped to null so zip still emits the shelf matches, flagged with
        // searchBookFailed; only a shelf-side error reaches the error handler below.
        mSearchSubscription = Observable.zip(searchShelf(keyword), searchStore(keyword).onErrorReturn { null }, object : Func2<List<ShelfBook>, SearchV3BookList?, ShelfSearchBookList> {
            override fun call(shelfBooks: List<ShelfBook>, searchV3Result: SearchV3BookList?): ShelfSearchBookList {
                return ShelfSearchBookList().apply {
                    if (searchV3Result != null) {
                        this.searchV3BookList = searchV3Result
                    } else {
                        this.searchBookFailed = true
                    }
                    this.shelfBooks = shelfBooks
                    this.keyword = keyword
                }
            }
        }).subscribeOn(WRSchedulers.background()).subscribe({
            searchBookList.postValue(it)
        }, { f ->
            WRLog.log(Log.ERROR, TAG, "search $keyword", f)
            // On a shelf-side failure observers get an empty list flagged as failed rather than
            // nothing.
            val shelfSearchBookList = ShelfSearchBookList()
            shelfSearchBookList.searchBookFailed = true
            searchBookList.postValue(shelfSearchBookList)
        })
    }

    private fun searchShelf(keyword: String): Observable<List<ShelfBook>> {
        return Observable.fromCallable {
            val result = arrayListOf<ShelfBook>()
            val shelf = mShelf.value
            // Reads the cached shelf on the calling thread; with no shelf loaded the result is
            // empty.
            if (shelf == null || keyword.isEmpty()) {
                return@fromCallable result
            }
            // One scratch array is reused for every book; matchShelfBook copies the start and end
            // out of it immediately after each match.
            val match = IntArray(2)
            for (archiveData in shelf.archiveLists) {
                for (shelfBook in archiveData.list) {
                    matchShelfBook(shelfBook, keyword, match, result)
                }
            }
            result
        }
    }

    // Lower priority ranks first: matches at the start of the text beat inner ones,
    // and matches on the original text beat matches on its Latin form.
    private fun matchShelfBook(shelfBook: ShelfBook, keyword: String, matchedIndexes: IntArray, matches: MutableList<ShelfBook>) {
        // Fields are tried in the order title, author, Latin title, Latin author, and the first
        // hit wins; e.g. a title hit at index 0 gives priority 0, at index 3 gives 2, and a Latin
        // title hit at index 0 gives 1.
        val matched = when {
            shelfBook.title != null && ServiceHolder.userHelper.searchOriString(shelfBook.title, keyword, matchedIndexes) -> {
                shelfBook.searchPriority = if (matchedIndexes[0] > 0) 2 else 0
                shelfBook.searchType = 1
                true
            }
            shelfBook.author != null && ServiceHolder.userHelper.searchOriString(shelfBook.author, keyword, matchedIndexes) -> {
                shelfBook.searchPriority = if (matchedIndexes[0] > 0) 2 else 0
                shelfBook.searchType = 2
                true
            }
            !Strings.isNullOrEmpty(shelfBook.titleLatin) && ServiceHolder.userHelper.searchLatinString(shelfBook.titleLatin, keyword, matchedIndexes) -> {
                shelfBook.searchPriority = if (matchedIndexes[0] > 0) 3 else 1
                shelfBook.searchType = 1
                true
            }
            !Strings.isNullOrEmpty(shelfBook.authorLatin) && ServiceHolder.userHelper.searchLatinString(shelfBook.authorLatin, keyword, matchedIndexes) -> {
                shelfBook.searchPriority = if (matchedIndexes[0] > 0) 3 else 1
                shelfBook.searchType = 2
                true
            }
            else -> false
        }
        if (matched) {
            shelfBook.searchStart = matchedIndexes[0]
            shelfBook.searchEnd = matchedIndexes[1]
            matches.add(shelfBook)
        }
    }

    private fun sortMatches(matches: List<ShelfBook>?) {
        if (matches.isNullOrEmpty()) return
        // Sorts the list in place by searchPriority, ascending. Ties are broken by readUpdateTime,
        // newest first, and books with no read time go ahead of those that have one.
        Collections.sort(matches) { book, other ->
            val diff = book.searchPriority - other.searchPriority
            if (diff != 0) {
                return@sort diff
            }
            val time = book.readUpdateTime
            val otherTime = other.readUpdateTime
            // Most recently read first
            if (time == null && otherTime == null) 0
            else if (time == null) -1
            else if (otherTime == null) 1
            else -time.compareTo(otherTime)
        }
    }

    private fun searchStore(keyword: String): Observable<SearchV3BookList> {
        // Store query with only the keyword, used by search for the initial results; loadMore
        // passes page size, offset, scope and sid explicitly.
        return ServiceHolder.storeSearchService().loadSearchBooksV3(keyword)
    }
}
