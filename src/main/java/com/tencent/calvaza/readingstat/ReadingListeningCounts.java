/*
 * Keeps book read and listen counts in a static in-memory store keyed by a short prefix plus the
 * bookId, so the six kinds of count for one book stay apart. Getters such as todayReadingCount
 * pass the prefixed key to of, which returns n.d() when no usable entry is held. The update
 * methods put a new n.c value under the matching key. updateTodayCount fetches today's reading and
 * listening counts from the reading-stat service in one request and stores them while mapping the
 * response.
 */
package com.tencent.calvaza.readingstat;

import com.tencent.calvaza.review.model.ReadingCountList;
import com.tencent.calvaza.readingstatservice.domain.ReadingCount;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.util.ServiceExpandKt;

import d.c.b.a.k;
import d.c.b.a.m;
import d.c.b.a.n;
import d.c.b.b.c_2;
import d.c.b.b.d_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

public class ReadingListeningCounts {
    /**
     * One hour in milliseconds, passed to the builder in the static block.
     */
    private static final long EXPIRED_TIME = TimeUnit.HOURS.toMillis(1);
    private static final String PREFIX_FRIEND_LISTENING = "fl_";
    private static final String PREFIX_FRIEND_READING = "fr_";
    private static final String PREFIX_TODAY_LISTENING = "dl_";
    private static final String PREFIX_TODAY_READING = "dr_";
    private static final String PREFIX_TOTAL_LISTENING = "tl_";
    private static final String PREFIX_TOTAL_READING = "tr_";
    /**
     * Shared by every method here; keys look like "dr_42" for today's reading of book "42".
     */
    private static final c_2<String, n<Integer>> mReadListenCounts;

    public static n<Integer> friendReadingCount(String bookId) {
        return of(mReadListenCounts, PREFIX_FRIEND_READING + bookId);
    }

    /**
     * Falls back to 0 when no friend reading count is held for the book.
     */
    public static Integer getFriendReadingCount(String bookId) {
        n<Integer> friendReadingCount = friendReadingCount(bookId);
        if (friendReadingCount.b()) {
            return friendReadingCount.a();
        }
        return 0;
    }

    /**
     * Hands out n.c of the stored value rather than the stored object. It returns n.d() when
     * m.a(key) holds, when nothing is stored, or when the stored entry's b() is false.
     */
    private static <T> n<T> of(c_2<String, n<T>> cache, String key) {
        if (m.a(key)) {
            return n.d();
        }
        n<T> cached = cache.c(key);
        if (cached == null || !cached.b()) {
            return n.d();
        }
        return n.c(cached.a());
    }

    public static n<Integer> todayListeningCount(String bookId) {
        return of(mReadListenCounts, PREFIX_TODAY_LISTENING + bookId);
    }

    public static n<Integer> todayReadingCount(String bookId) {
        return of(mReadListenCounts, PREFIX_TODAY_READING + bookId);
    }

    public static n<Integer> totalListeningCount(String bookId) {
        return of(mReadListenCounts, PREFIX_TOTAL_LISTENING + bookId);
    }

    public static n<Integer> totalReadingCount(String bookId) {
        return of(mReadListenCounts, PREFIX_TOTAL_READING + bookId);
    }

    public static void updateFriendReading(String bookId, int count) {
        mReadListenCounts.put(PREFIX_FRIEND_READING + bookId, n.c(Integer.valueOf(count)));
    }

    public static Observable<Boolean> updateTodayCount(List<String> readingBookIds, List<String> listeningBookIds) {
        // Null lists become empty lists, so both joined arguments are always built.
        if (readingBookIds == null) {
            readingBookIds = new ArrayList<>();
        }
        List<String> readingIds = readingBookIds;
        if (listeningBookIds == null) {
            listeningBookIds = new ArrayList<>();
        }
        List<String> listeningIds = listeningBookIds;
        k joiner = k.a(",");
        // The service call and mapping are subscribed on WRSchedulers.background(). No error
        // handler is attached, so service errors reach the subscriber.
        return ServiceExpandKt.readingStatService().TodayReadingStat(joiner.a(readingIds), joiner.a(listeningIds)).map(new Func1<ReadingCountList, Boolean>() {
            @Override
            public Boolean call(ReadingCountList readingCountList) {
                // Returns false when the response is null or both its book and lecture-book lists
                // are empty; in that case nothing is stored.
                if (readingCountList == null || (readingCountList.isBookCountEmpty() && readingCountList.isLectureBookCountEmpty())) {
                    return false;
                }
                if (!readingCountList.isBookCountEmpty()) {
                    // Reading counts come from the books list and listening counts from the
                    // lecture-books list, each stored under its own prefix.
                    for (ReadingCount count : readingCountList.getBooks()) {
                        ReadingListeningCounts.updateTodayReading(count.getBookId(), count.getTodayReadingCount());
                    }
                }
                if (!readingCountList.isLectureBookCountEmpty()) {
                    for (ReadingCount count : readingCountList.getLectureBooks()) {
                        ReadingListeningCounts.updateTodayListen(count.getBookId(), count.getTodayListenCount());
                    }
                }
                return true;
            }
        }).subscribeOn(WRSchedulers.background());
    }

    private static void updateTodayListen(String bookId, int count) {
        mReadListenCounts.put(PREFIX_TODAY_LISTENING + bookId, n.c(Integer.valueOf(count)));
    }

    /**
     * Sends an empty reading list, so only listening counts are requested.
     */
    public static Observable<Boolean> updateTodayListening(List<String> bookIds) {
        return updateTodayCount(new ArrayList<>(), bookIds);
    }

    public static void updateTodayReading(String bookId, int count) {
        mReadListenCounts.put(PREFIX_TODAY_READING + bookId, n.c(Integer.valueOf(count)));
    }

    public static void updateTotalReading(String bookId, int count) {
        mReadListenCounts.put(PREFIX_TOTAL_READING + bookId, n.c(Integer.valueOf(count)));
    }

    /**
     * Sends an empty listening list, so only reading counts are requested.
     */
    public static Observable<Boolean> updateTodayReading(List<String> bookIds) {
        return updateTodayCount(bookIds, new ArrayList<>());
    }

    static {
        // Only an expiry, EXPIRED_TIME in milliseconds, is set on this builder.
        d_2<Object, Object> builder = d_2.g();
        builder.b(EXPIRED_TIME, TimeUnit.MILLISECONDS);
        mReadListenCounts = builder.a();
    }
}
