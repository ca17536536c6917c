/*
 * Loads comic chapter page lists from encrypted local files, caches them in memory, and assembles
 * book reviews from local stores. A chapter read goes through loadChapterContent, which checks an
 * LruCache keyed by bookId_chapterUid. On a miss it reads the file, decrypts it with a key built
 * from bookId and chapterUid, and parses the JSON into ComicChapterData. Cached objects are
 * shared, so the Chapter overload writes the paid flag and index onto them on each call. Batch and
 * Observable wrappers swallow per-chapter failures and drop empty chapters, while the review
 * methods zip several local queries into one deduplicated list or chain remote syncs in sequence.
 */
package com.tencent.calvaza.comic.domain

import android.util.Log
import android.util.LruCache

import com.alibaba.fastjson.JSON
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.note.domain.ReviewNote
import com.tencent.calvaza.note.model.NoteService
import com.tencent.calvaza.reader.storage.BookStorage
import com.tencent.calvaza.reader.storage.PathStorage
import com.tencent.calvaza.util.crypto.GilbertVernamDecryptInputStream
import com.tencent.calvaza.review.book.model.BookReviewListService
import com.tencent.calvaza.util.WRLog

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException

import rx.Observable

class ComicService : CalvaZaKotlinService() {
    /**
     * LruCache counts each entry as size 1 unless sizeOf is overridden, so this keeps up to 1000
     * chapters; both loadChapterContent overloads and clearCache share it.
     */
    private val mCache = LruCache<String, ComicChapterData>(1000)


    /**
     * Get comic preload images
     *
     * 从本地缓存或文件中读取该章节的图片集
     *
     * @param bookId
     * @param chapterUid
     * @return
     */
    fun getComicPreloadImages(bookId: String, chapterUid: Int): Observable<ComicChapterData> {
        // fromCallable defers the read until subscription; a chapter that failed to load or has no
        // pages gives an empty list, which becomes a FileNotFoundException with message
        // bookId:chapterUid delivered as onError.
        return Observable.fromCallable {
            loadComicPreloadImages(bookId, listOf(chapterUid))
                .firstOrNull()
                ?: throw FileNotFoundException("$bookId:$chapterUid")
        }
    }

    /**
     * Example: bookId "abc" and chapterUid 7 give "abc_7".
     */
    private fun getCachekey(bookId: String, chapterUid: Int): String {
        return "${bookId}_$chapterUid"
    }

    private fun getCachekey(bookId: String, chapter: Chapter?): String {
        // Delegating to the Int version keeps the keys identical, so both load paths hit the same
        // cache entries; a null chapter throws a plain Exception.
        return if (chapter != null) {
            getCachekey(bookId, chapter.chapterUid)
        } else {
            throw Exception("chapter must be not null!")
        }
    }

    /**
     * 加载漫画图集 url 内容
     */
    fun loadComicPreloadImages(bookId: String, chapterUids: List<Int>): List<ComicChapterData> {
        // mapNotNull drops chapters whose load threw, and filter drops chapters without pages; for
        // uids [1, 2, 3] where 2 throws and 3 is empty, only data for 1 is returned.
        return chapterUids.mapNotNull { chapterUid ->
            safeLoadChapterContent(bookId, chapterUid)
        }.filter {
            it.pages.isNotEmpty()
        }
    }

    private fun safeLoadChapterContent(bookId: String, chapterUid: Int): ComicChapterData? {
        // Catches and logs any Exception with the bookId and returns null, so one bad chapter does
        // not abort a batch; Errors still propagate.
        try {
            return loadChapterContent(bookId, chapterUid)
        } catch (e: Exception) {
            WRLog.log(Log.ERROR, TAG, "Error safeLoadChapterContent(): $e , bookId = $bookId")
        }

        return null
    }

    /**
     * 加载漫画 url 内容. 内容是以本地json的形式保存的.
     */
    private fun loadChapterContent(bookId: String, chapterUid: Int): ComicChapterData {
        // A miss caches the parsed result even when it has no pages; IO or parse failures throw
        // before put, so nothing is cached for them.
        var chapterData = mCache.get(getCachekey(bookId, chapterUid))
        if (chapterData == null) {
            chapterData = loadChapterFromFile(bookId, chapterUid)
            mCache.put(getCachekey(bookId, chapterUid), chapterData)
        }
        return chapterData
    }

    /**
     * 本地读取
     */
    private fun loadChapterFromFile(bookId: String, chapterUid: Int) : ComicChapterData {
        var decryptInputStream: BufferedInputStream? = null
        var bos: ByteArrayOutputStream? = null
        try {
            // book 和 章节编号 进行 秘钥
            val key = "Key#" + bookId + "#" + chapterUid
            BookStorage.sharedInstance()
            val iss = FileInputStream(PathStorage.getStoragePath(bookId, chapterUid))

            val decryptedStream = GilbertVernamDecryptInputStream(iss, key.toByteArray(Charsets.UTF_8))
            decryptInputStream = BufferedInputStream(decryptedStream)

            bos = ByteArrayOutputStream()
            var len: Int
            val buffer = ByteArray(8024)
            // Each read count is captured in len so only that many bytes are copied, until read
            // returns -1 at end of stream.
            while (decryptInputStream.read(buffer).also { len = it } != -1) {
                bos.write(buffer, 0, len)
            }

            // fastjson creates a new ComicChapterData and fills the fields present in the JSON;
            // absent fields keep their defaults.
            return JSON.parseObject(String(bos.toByteArray(), Charsets.UTF_8), ComicChapterData::class.java )
        } catch (e: Throwable){
            throw e
        } finally {
            // Closing the outer BufferedInputStream closes the stream it wraps; close errors are
            // swallowed so they cannot replace the returned value or the exception already thrown.
            try {
                decryptInputStream?.close()
            } catch (ex: IOException) {
            }
            try {
                bos?.close()
            } catch (ex: IOException) {
            }
        }
    }

    /**
     * 清除书籍本章缓存
     */
    fun clearCache(bookId: String, chapterUid: Int) {
        // The next load of this chapter rereads and decrypts its file.
        mCache.remove(getCachekey(bookId, chapterUid))
    }

    /**
     * 清除全部缓存
     */
    fun clearCache() {
        mCache.evictAll()
    }

    /**
     * Unlike the Int overload, an empty chapter read from disk throws IllegalStateException, but
     * only after it is cached, so a later call for the same chapter returns the cached empty data
     * without throwing.
     */
    fun loadChapterContent(bookId: String, chapter: Chapter) : ComicChapterData {
        var chapterData = mCache.get(getCachekey(bookId,chapter))
        if (chapterData == null) {
            chapterData = loadChapterFromFile(bookId, chapter.chapterUid)
            mCache.put(getCachekey(bookId, chapter), chapterData)

            if (chapterData.pages.isEmpty()) {
                throw IllegalStateException("Empty chapter: $bookId,$chapter")
            }
        }

        // Because the cached object is shared, these fields are overwritten on every call and are
        // also seen by callers of the Int overload for this chapter.
        chapterData.isPaid = chapter.paid
        chapterData.chapterIdx = chapter.chapterIdx
        return chapterData

    }


    /**
     * 顾名思义，这里只获取在数据库中的书评
     *
     * @param book
     * @param includeNewest 是否包含最新书评
     *
     * @return
     */
    fun getTopReviewsFromDB(book: Book, includeNewest: Boolean): Observable<List<Review>> {
        val bookId = book.bookId
        val bookReviewListService = WRKotlinService.of(BookReviewListService::class.java)
        val noteService = WRKotlinService.of(NoteService::class.java)

        // 本地笔记中类型为 4 的书评
        val myReviews = noteService.getLocalBookNotes(bookId)
        .map {
            // Sorting newest first by createTime, and the cast gives the zip a List<Review>.
            it.filterIsInstance<ReviewNote>()
                .filter {it.type == 4 }
                .map { it as Review }
                .sortedByDescending { it.createTime }
        }

        // zip emits once each source has emitted; the limits are 20 friend reviews, 100 top
        // reviews and 5 newest, and an empty list is used for newest when includeNewest is false.
        return Observable.zip(
            myReviews,
            bookReviewListService.getFriendsRatingReviewListFromDB(bookId, 20),
            bookReviewListService.getBookTopReviewsFromDB(bookId, 100),
            if (includeNewest) bookReviewListService.getNewestBookReviewFromDB(bookId, 5) else Observable.just(mutableListOf())
        ) { my, friends, best, newest ->
            mutableListOf<Review>().apply {
                addAll(my)

                // For unfinished books the user's and the newest reviews are re-sorted together by
                // createTime descending; friend and top reviews follow in query order.
                if (!book.finished) {
                    addAll(newest)
                    if (size > 1) {
                        sortByDescending { it.createTime }
                    }
                }

                addAll(friends)
                addAll(best)
            }.let {
                // Keeps the first occurrence of each reviewId, so a review found in several
                // sources stays at its earliest position; if r1 is in both friends and best, only
                // the friends copy remains.
                HashSet<String>().run {
                    val result: MutableList<Review> = mutableListOf()
                    it.forEach {
                        if (add(it.reviewId)) {
                            result.add(it)
                        }
                    }

                    result
                }
            }
        }
    }

    /**
     * @param bookId
     * @return
     */
    fun syncTopReviews(bookId: String, includeNewest: Boolean): Observable<Boolean> {
        val bookReviewListService = WRKotlinService.of(BookReviewListService::class.java)

        // flatMap runs each sync only after the previous one emits: newest (optional), notes, top
        // 100 reviews, then friends reviews. Any error ends the chain, and the final true comes
        // from the friends step.
        return (if (includeNewest) bookReviewListService.syncNewestBookReviews(bookId) else Observable.just(true))
            .flatMap { WRKotlinService.of(NoteService::class.java).syncBookNotes(bookId) }
            .flatMap { bookReviewListService.syncBookTopReviews(bookId, 100) }
            .flatMap { bookReviewListService.syncFriendsBookReviewList(bookId).map { true } }
    }
}
