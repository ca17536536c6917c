/*
 * Per-book front end to ContentSegment that fills in the book id from the reader cursor.
 * setReaderCursor must be called before any method that reaches mSegmenter, because each one reads
 * mReaderCursor.getBookId(). Without a ContentSegment, the queries return empty arrays and the
 * other calls do nothing. segment runs its work on the RxJava io scheduler, skips chapters whose
 * segment index file already exists, and segments only chapters whose index is ready.
 */
package com.tencent.calvaza.reader.segment;

import com.tencent.calvaza.cleaner.PathStorage;
import com.tencent.calvaza.reader.cursor.WRReaderCursor;
import com.tencent.calvaza.reader.segment.aidl.ISegmentCallback;
import com.tencent.calvaza.storage.ChapterIndexInterface;

import java.io.File;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.schedulers.Schedulers;

public class ChapterSegmenter {

    private ContentSegment mSegmenter;
    private ISegmentCallback mCallback;
    private WRReaderCursor mReaderCursor;

    public ChapterSegmenter(ISegmentCallback callback) {
        mCallback = callback;
    }

    public void clearBook() {
        if (mSegmenter != null) {
            mSegmenter.clearBook(mReaderCursor.getBookId());
        }
    }

    public int[] getAllEmail(int chapterUid) {
        if (mSegmenter != null) {
            return mSegmenter.getAllEmail(mReaderCursor.getBookId(), chapterUid);
        } else {
            // When mSegmenter is set, the result is whatever ContentSegment returns, which is null
            // if its service is not bound or the call throws.
            return new int[0];
        }
    }

    public int[] getAllUrl(int chapterUid) {
        if (mSegmenter != null) {
            return mSegmenter.getAllUrl(mReaderCursor.getBookId(), chapterUid);
        } else {
            // Unlike emails, ContentSegment returns an empty array for URLs when the service is
            // unavailable, so this path never yields null.
            return new int[0];
        }
    }

    public void segment(final int chapterUid) {
        // The callable always returns true and nothing observes the result; subscribing on
        // Schedulers.io keeps the file check and the remote call off the calling thread.
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String bookId = mReaderCursor.getBookId();
                // The same path, with the same third argument 2, that SegmentLoader reads; an
                // existing file means the chapter needs no new segmentation.
                File indexFile = new File(PathStorage.getSegmentIndexPath(bookId, chapterUid, 2));
                if (indexFile.exists()) {
                    return true;
                }
                ChapterIndexInterface chapterIndex = mReaderCursor.getChapterIndex(chapterUid);
                // A chapter whose index is missing or not ready is skipped with no retry here; a
                // later call to segment is needed.
                if (chapterIndex != null && chapterIndex.isReady() && mSegmenter != null) {
                    // Registered before segmenting so the results for this chapter can reach
                    // mCallback; ContentSegment registers only once per book and chapter pair.
                    mSegmenter.registerCallback(bookId, chapterUid, mCallback);
                    mSegmenter.segmentChapter(bookId, chapterUid, chapterIndex.getPages(), chapterIndex.getLength());
                }
                return true;
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    public void setContentSegment(ContentSegment segmenter) {
        mSegmenter = segmenter;
    }

    public void setReaderCursor(WRReaderCursor readerCursor) {
        mReaderCursor = readerCursor;
    }

    public void unbindBook() {
        if (mSegmenter != null) {
            // The callback is unregistered before unbindBook stops the service connection.
            mSegmenter.unRegisterCallback(mCallback);
            mSegmenter.unbindBook(mReaderCursor.getBookId());
        }
    }

    public void unloadChapter(int chapterUid) {
        if (mSegmenter != null) {
            mSegmenter.unloadChapter(mReaderCursor.getBookId(), chapterUid);
        }
    }
}
