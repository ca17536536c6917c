/*
 * Answers reading-progress queries with fixed results and no state. The reading-data stream fails
 * at once, counts and positions come back as -1, the book and chapter titles as null, and speed
 * and remaining time as zero. The no-argument overloads only forward: getReadingData passes
 * forceRefresh false, and getHistoricalPage passes false with the current estimate page.
 */
package com.tencent.calvaza.reader.container.settingtable;

import android.util.Pair;

import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.model.domain.BookExtra;

import rx.Observable;

public class ProgressAdapter {
    /** The book's reading data, from the local copy when there is one. */
    public Observable<BookExtra> getReadingData() {
        return getReadingData(false);
    }

    public Observable<BookExtra> getReadingData(boolean forceRefresh) {
        // Emits onError with a plain RuntimeException and no items, whatever forceRefresh is, so
        // subscribers need an error handler.
        return Observable.error(new RuntimeException());
    }

    public long getReadingSpeed() { return 0; }

    public int getChapterCount() {
        return -1;
    }

    public Book getBook() {
        return null;
    }

    public int getEstimatePageCount() {
        return -1;
    }

    public int getTotalEstimateCount() { return -1; }

    public int getCurrentEstimatePage() { return -1; }

    /**
     * Every chapter uid, known or not, is reported as the last chapter.
     */
    public boolean isLastChapter(int chapterUid) { return true; }

    public int getChapterPosition(int chapterUid) { return -1; }

    public int getHistoricalPage(boolean positiveDirect, int count) { return -1; }

    /** The page last read before the current one, as seen from the current page. */
    public int getHistoricalPage() { return getHistoricalPage(false, getCurrentEstimatePage()); }

    public Observable<Long> getRemainReadTime(Pair<Integer, Integer> monthInfo) {
        // Emits a single zero and completes; monthInfo is not read.
        return Observable.just(0L);
    }

    public boolean isReadingFinished() {
        return false;
    }

    public Pair<String, String> getChapterTitle(int chapterUid) { return null; }
}
