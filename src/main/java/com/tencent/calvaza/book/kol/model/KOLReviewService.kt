/*
 * Syncs KOL reviews for a book, as a whole or per chapter, from the network into the local Review
 * table, and reads them back. Each sync path gets a list synckey from ListInfoService and passes
 * it to a request function. The response is saved through ReviewListService, and the work is
 * composed with TransformerShareTo under keys built from the book and arguments. The read paths
 * run raw SQL on the readable database and join each review to its author. Every row also gets a
 * clone of the book and its extra data prepared. loadMoreBookTopReviews pages these reads by
 * createTime and waits for the list info first when too few reviews are stored locally.
 */
package com.tencent.calvaza.book.kol.model

import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.feature.FeatureReviewOptimization
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewListService
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.domain.ReviewListResult

import d.c.b.a.k

import kotlin.io.use
import kotlin.jvm.JvmOverloads
import kotlin.reflect.KClass

import moai.feature.Features
import moai.rx.TransformerShareTo
import moai.storage.Cache

import rx.Observable
import rx.functions.Func1

/**
 * BaseKOLReviewService members that are not defined in this class are forwarded to imp.
 */
class KOLReviewService(imp: BaseKOLReviewService): CalvaZaKotlinService(), BaseKOLReviewService by imp {
    /**
     * Binds the attribute mask first and the generated book id second, matching the order of the
     * placeholders.
     */
    private val sqlQueryKOLReviewsCount = "SELECT COUNT(*)" +
                " FROM Review WHERE Review.offline < 3 AND " +
                "Review.attr &  ? " + " AND " +
                "Review.book = (?) AND " +
            "Review.type<28"

    /**
     * Binds the generated book id, an exclusive createTime upper bound and a row limit, in that
     * order; newest-first ordering makes the last row of a page the oldest, whose createTime
     * bounds the next page.
     */
    private val sqlQueryKOLReviews = ("SELECT " + Review.getAllColumnsToString()
            + ", " + User.QueryAlias.Author.getAllColumnsToString()
            + " FROM Review"
            + " INNER JOIN User AS Author"
            + " ON Review.author = Author_id"
            + " WHERE Review.offline < 3 AND "
            + "Review.attr & " + 524288 + " AND "
            + "Review.book = ?  AND "
            + "Review.type < " + 28 + " AND "
            + "Review.createTime < ?"
            + " ORDER BY createTime DESC LIMIT ? ")

    /**
     * Binds the book id and chapterUid and has no limit or time bound, so every matching review of
     * the chapter comes back in one list.
     */
    private val sqlQueryChapterKOLReviews = ("SELECT " + Review.getAllColumnsToString()
            + ", " + User.QueryAlias.Author.getAllColumnsToString()
            + " FROM Review"
            + " INNER JOIN User AS Author"
            + " ON Review.author = Author_id"
            + " WHERE Review.offline < 3 AND "
            + "Review.attr & " + 1048576 + " AND "
            + "Review.book = ?  AND "
            + "Review.type < " + 28 + " AND "
            + "Review.chapterUid = ?"
            + " ORDER BY createTime DESC")

    /**
     * The kolAuthors column is read as one comma-separated string of user ids by getKOLAuthor.
     */
    private val sqlQueryKOLReviewAuthors = "SELECT kolAuthors FROM BookExtra WHERE BookExtra.bookId = ?"


    /**
     * func receives the synckey and returns the request Observable; its list is saved and the save
     * result is emitted, while args are folded into both TransformerShareTo keys so calls with
     * different arguments get different keys.
     */
    fun <T : KOLReviewList> getKOLReviewListFromNetwork(listInfoId: String,
                                                        clazz: KClass<T>,
                                                        bookId: String,
                                                        func:Func1<Long, Observable<T>>, vararg args: Any)
            : Observable<ReviewListResult> {
        val observable = WRKotlinService.of(ListInfoService::class.java).getSynckeyNotNegative(listInfoId)
                .flatMap(func)
                .map { list -> WRKotlinService.of(ReviewListService::class.java).saveReviewList(list) }
                .onErrorResumeNext(Observable.just(ReviewListResult.createErrorResult()))
                .compose(TransformerShareTo(k.a("_").a().a("getKOLReviewListFromNetwork", bookId, args),
                        k.a("_").a().a(clazz.java.simpleName, bookId, args)))
        return observable
    }


    /**
     * Returns 0 when the cursor is null or the query yields no row.
     */
    fun getKOLReviewsCount(bookId: String, attr: Int): Int {
        val cursor = readableDatabase.rawQuery(sqlQueryKOLReviewsCount, arrayOf(attr.toString(), Book.generateId(bookId).toString()))
        cursor?.use {
            if (it.moveToFirst()) {
                return it.getInt(0)
            }
        }
        return 0
    }

    @Throws(CloneNotSupportedException::class)
    fun getChapterKOLReviewsFromDB(bookId: String, chapterUid: Int): List<ReviewWithExtra> {
        val startTime = System.currentTimeMillis()
        // The book is loaded once, and each review below gets its own clone of it instead of
        // sharing one instance; a null book leaves each review's book null.
        val book = WRKotlinService.of(BookService::class.java).getBook(bookId)
        val cursor = readableDatabase.rawQuery(sqlQueryChapterKOLReviews,
                arrayOf(Book.generateId(bookId).toString(), chapterUid.toString()))
        val list = mutableListOf<ReviewWithExtra>().apply {
            cursor?.use {
                if (it.moveToFirst()) {
                    do {
                        ReviewWithExtra().apply {
                            convertFrom(it)
                            this.book = book?.clone()
                            prepareExtraData()
                        }.also { add(it) }
                    } while (it.moveToNext())
                }
            }
        }
        // Comment data and list-level extras are filled only after the cursor is closed and every
        // row is converted.
        WRKotlinService.of(ReviewListService::class.java).fillingCommentsData(list)
        ReviewWithExtra.prepareListExtra(list)
        // The logged time covers the book lookup, the query, row conversion and filling.
        Features.of(FeatureReviewOptimization::class.java).logTime(list, System.currentTimeMillis() - startTime)
        return list
    }

    /**
     * Returns null when there is no BookExtra row or kolAuthors is null; blank entries are
     * dropped, so ",12,,34" yields ids 12 and 34, and a non-numeric entry makes parseInt throw.
     */
    fun getKOLAuthor(bookId: String) : List<User>? {
        val cursor = readableDatabase.rawQuery(sqlQueryKOLReviewAuthors, arrayOf(bookId))
        cursor?.use {
            if (it.moveToFirst()) {
                val kolAuthors = it.getString(it.getColumnIndex("kolAuthors"))
                if (kolAuthors != null) {
                    return kolAuthors.split(Regex(",")).filter { it.isNotBlank() }.map { Integer.parseInt(it) }.let {  Cache.of(User::class.java).list(it, mutableListOf()) }
                }
            }
        }
        return null
    }

    /**
     * The query runs only when the Observable is subscribed.
     */
    fun getKOLAuthorObs(bookId: String) = Observable.fromCallable {
        getKOLAuthor(bookId)
    }

    @JvmOverloads
    fun getKOLReviewsFromDB(bookId: String, count: Int = Int.MAX_VALUE, upperLimit: Long = Long.MAX_VALUE):
            Observable<List<ReviewWithExtra>> = Observable.fromCallable {
        val startTime = System.currentTimeMillis()
        val book = WRKotlinService.of(BookService::class.java).getBook(bookId)
        val cursor = readableDatabase.rawQuery(sqlQueryKOLReviews,
                arrayOf(Book.generateId(bookId).toString(), upperLimit.toString(), count.toString()))
        val list = mutableListOf<ReviewWithExtra>().apply {
            cursor?.use {
                if (it.moveToFirst()) {
                    do {
                        ReviewWithExtra().apply {
                            convertFrom(it)
                            this.book = book?.clone()
                            prepareExtraData()
                        }.also { add(it) }
                    } while (it.moveToNext())
                }
            }
        }

        ReviewWithExtra.prepareListExtra(list)
        Features.of(FeatureReviewOptimization::class.java).logTime(list, System.currentTimeMillis() - startTime)
        list
    }

    /**
     * With no oldestReview the synckey is Long.MAX_VALUE, so the first page starts from the newest
     * review; later pages continue below the oldest review's createTime.
     */
    fun loadMoreBookTopReviews(bookId: String, oldestReview: ReviewWithExtra?, count:Int) : Observable<List<ReviewWithExtra>>{
        return Observable.fromCallable {
                    getKOLReviewsCount(bookId, 524288)
                }.flatMap {
                    val synckey = oldestReview?.createTime?.time ?: Long.MAX_VALUE
                    // Not enough local reviews yet: wait for the list info before reading the database
                    if (it < count) {
                        // Example: count 20 with 5 reviews stored locally waits for the list info
                        // for this book before reading; with 20 or more stored, the read happens
                        // at once.
                        WRKotlinService.of(ListInfoService::class.java).getListInfoNotNull(KOLReviewList.generateListInfoId(bookId))
                                .flatMap {
                                    getKOLReviewsFromDB(bookId, count, synckey)
                                }
                    } else {
                        getKOLReviewsFromDB(bookId, count, synckey)
                    }
                }
    }

    /**
     * Only a book found with hasAuthorReview goes to the network; a missing book or one without
     * author reviews gets an empty ReviewListResult.
     */
    fun syncKOLChapterReviews(bookId: String, chapterUid: Int): Observable<ReviewListResult> =
            Observable.fromCallable {
                WRKotlinService.of(BookService::class.java).getBook(bookId)
            }.flatMap  { it ->
                        if (it != null && it.hasAuthorReview) {
                            getKOLReviewListFromNetwork(KOLChapterReviewList.generateListInfoId(bookId, chapterUid), KOLChapterReviewList::class, bookId,
                                    Func1 { synckey ->
                                        LoadKOLReviewListByChapter(bookId, chapterUid, synckey, 0)
                                                .map {
                                                    // The response is tagged with the book and chapter
                                                    // it was requested for before it is saved.
                                                    it.bookId = bookId
                                                    it.chapterUid = chapterUid
                                                    it
                                                }
                                    },
                                    chapterUid
                            )
                        }
                        else{
                            Observable.just(ReviewListResult())
                        }
            }

    fun syncKOLReviews(bookId: String): Observable<ReviewListResult> {
        return getKOLReviewListFromNetwork(KOLReviewList.generateListInfoId(bookId), KOLReviewList::class, bookId,
                Func1 { synckey ->
                    val count = getKOLReviewsCount(bookId,524288)
                    // Incremental sync only when a synckey exists and reviews are already stored locally
                    (if (synckey != 0L && count != 0) SynKOLReviewList(bookId, synckey, Long.MAX_VALUE, 1)
                    else LoadKOLReviewList(bookId, 500, 1))
                            .map {
                                it.bookId = bookId
                                it
                            }
                })
    }
}
