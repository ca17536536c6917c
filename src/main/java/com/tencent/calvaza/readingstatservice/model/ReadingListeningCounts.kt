/*
 * Keeps a process-wide in-memory cache of per-book counts: friend readers, today's readers and
 * listeners, and totals. Each entry expires one hour after it is written. Every key is a kind
 * prefix plus a book or lecture-book id, so all kinds of count share one Guava cache.
 * updateTodayCount fills today's counts from a server call, and ReadingStatService writes the
 * friend and total reading values. The getters return a Guava Optional that is absent when the key
 * is missing or expired.
 */
package com.tencent.calvaza.readingstatservice.model

import com.google.common.base.Joiner
import com.google.common.base.Optional
import com.google.common.cache.Cache
import com.google.common.cache.CacheBuilder
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import java.util.concurrent.TimeUnit
import rx.Observable

object ReadingListeningCounts {
    /**
     * The prefixes keep one id from colliding across count kinds. For example, book 42 is stored
     * under both fr_42 and dr_42.
     */
    private const val PREFIX_FRIEND_READING = "fr_"
    private const val PREFIX_TODAY_LISTENING = "dl_"
    private const val PREFIX_TODAY_READING = "dr_"
    private const val PREFIX_TOTAL_LISTENING = "tl_"
    private const val PREFIX_TOTAL_READING = "tr_"

    private val EXPIRED_TIME: Long = TimeUnit.HOURS.toMillis(1)

    /**
     * Reads do not refresh an entry. A value disappears one hour after its last put, whatever
     * reads happen in between.
     */
    private val mReadListenCounts = CacheBuilder.newBuilder()
            .expireAfterWrite(EXPIRED_TIME, TimeUnit.MILLISECONDS)
            .build<String, Optional<Int>>()

    /**
     * Returns absent for a null or empty key, or for a missing entry. Otherwise it returns a new
     * Optional holding the cached value.
     */
    private fun <T> of(cache: Cache<String, Optional<T>>, bookId: String?): Optional<T> =
            if (bookId.isNullOrEmpty()) {
                Optional.absent<T>()
            } else {
                cache.getIfPresent(bookId)?.let { if (it.isPresent) Optional.of(it.get()) else Optional.absent<T>() } ?: Optional.absent<T>()
            }

    private fun updateTodayListen(lectureBookId: String?, count: Int) {
        mReadListenCounts.put(PREFIX_TODAY_LISTENING + lectureBookId, Optional.of(count))
    }

    fun updateTodayReading(bookId: String?, count: Int) {
        mReadListenCounts.put(PREFIX_TODAY_READING + bookId, Optional.of(count))
    }

    /**
     * The list overloads query the server, while the single-value overload above writes one count
     * directly.
     */
    fun updateTodayReading(bookIds: List<String>): Observable<Boolean> = updateTodayCount(bookIds, mutableListOf())

    fun updateTodayListening(lectureBookIds: List<String>): Observable<Boolean> = updateTodayCount(mutableListOf(), lectureBookIds)

    /**
     * Null lists become empty strings, and ids are comma-joined, so [a, b] becomes "a,b". Nothing
     * is sent until the result is subscribed, and the request and the cache writes then run on the
     * background scheduler.
     */
    fun updateTodayCount(bookIds: List<String>?, lectureBookIds: List<String>?): Observable<Boolean> {
        val joiner = Joiner.on(",")
        val rssi = ServiceHolder.readingStatService()
        return rssi.todayReadingStat(joiner.join(bookIds ?: mutableListOf<String>()), joiner.join(lectureBookIds ?: mutableListOf<String>()))
                .map { readingCountList ->
                    if (readingCountList != null && (!readingCountList.isBookCountEmpty() || !readingCountList.isLectureBookCountEmpty())) {
                        readingCountList.books?.forEach { bookReadingCount ->
                            if (bookReadingCount.todayReadingCount > -1) {
                                // Only counts of 0 or more reach this line. Lower values leave any
                                // earlier cached entry untouched.
                                updateTodayReading(bookReadingCount.bookId, bookReadingCount.todayReadingCount)
                            }
                        }
                        readingCountList.lectureBooks?.forEach { bookReadingCount ->
                            if (bookReadingCount.todayListenCount > -1) {
                                updateTodayListen(bookReadingCount.bookId, bookReadingCount.todayListenCount)
                            }
                        }
                        // Emits true whenever either list had content, even if every count in it
                        // was skipped.
                        true
                    } else {
                        // Reached when the response is null or both its book and lecture-book
                        // lists are empty. The cache is left as it was.
                        false
                    }
                }
                .subscribeOn(WRSchedulers.background())
    }

    fun friendReadingCount(bookId: String): Optional<Int> = of(mReadListenCounts, PREFIX_FRIEND_READING + bookId)

    /**
     * Falls back to 0, so callers cannot tell a zero count from a missing one.
     */
    fun getFriendReadingCount(bookId: String): Int = friendReadingCount(bookId).let { if (it.isPresent) it.get() else 0 }

    fun todayListeningCount(lectureBookId: String): Optional<Int> = of(mReadListenCounts, PREFIX_TODAY_LISTENING + lectureBookId)

    fun todayReadingCount(bookId: String): Optional<Int> = of(mReadListenCounts, PREFIX_TODAY_READING + bookId)

    fun totalListeningCount(lectureBookId: String): Optional<Int> = of(mReadListenCounts, PREFIX_TOTAL_LISTENING + lectureBookId)

    fun totalReadingCount(bookId: String): Optional<Int> = of(mReadListenCounts, PREFIX_TOTAL_READING + bookId)

    /**
     * ReadingStatService.syncBookReadingStat writes this together with the total and today's
     * reading counts.
     */
    fun updateFriendReading(bookId: String, count: Int) {
        mReadListenCounts.put(PREFIX_FRIEND_READING + bookId, Optional.of(count))
    }

    fun updateTotalReading(bookId: String, count: Int) {
        mReadListenCounts.put(PREFIX_TOTAL_READING + bookId, Optional.of(count))
    }

}
