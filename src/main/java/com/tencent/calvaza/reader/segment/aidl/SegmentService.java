/*
 * A bound Android service that gives clients, over a binder interface, the text segmentation
 * results for book chapters. Each query first calls loadSegmentIfNeed, which loads the chapter's
 * SegmentLoadResult asynchronously into a per-book LRU cache keyed by chapter uid. Until that load
 * lands, callers get empty or fallback arrays. Keys of the form "bookId_chapterUid" in loadingSet
 * and segmentingSet stop the same work from starting twice, and the cache's removal hook clears
 * the loading key so a later query reloads the chapter. Registered callbacks hear when a chapter
 * load finishes, and through the watcher bound in onBind, when segmentation finishes.
 */
package com.tencent.calvaza.reader.segment.aidl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;
import android.util.LruCache;

import androidx.annotation.Nullable;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.primitives.Ints;
import com.tencent.calvaza.reader.segment.SegmentBookContentWatcher;
import com.tencent.calvaza.reader.segment.SegmentLoader;
import com.tencent.calvaza.reader.segment.SegmentParser;
import com.tencent.calvaza.reader.segment.model.IElement;
import com.tencent.calvaza.reader.segment.model.Segment;
import com.tencent.calvaza.reader.segment.model.SegmentLoadResult;
import com.tencent.calvaza.util.WRLog;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import moai.core.utilities.Maths;
import moai.core.watcher.Watchers;
import moai.ik.Lexeme;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SegmentService extends Service {
    /**
     * LruCache built with an int max size and the default sizeOf counts entries, so each book
     * keeps at most five chapters.
     */
    private static final int SEG_SET_MAX_SIZE = 5;
    /**
     * segmentChapter starts a job only while segmentingSet holds three keys or fewer, so up to
     * four segmentations can run at once.
     */
    private static final int THRESHOLD = 3;
    /**
     * Maps a book id to an LRU cache from chapter uid to its loaded segments; a book's cache is
     * created on its first successful load.
     */
    private ConcurrentHashMap<String, LruCache<Integer, SegmentLoadResult>> segmentLoadedMap = new ConcurrentHashMap();
    /**
     * Holds keys of chapters being segmented; a key is removed when that job's subscription ends.
     */
    private HashSet<String> segmentingSet = new HashSet();
    private String TAG = "SegmentService";
    /**
     * Holds keys of chapters whose load was started or whose result is cached; keys are removed on
     * a null result, on cache removal, on unload and on clear.
     */
    private HashSet<String> loadingSet = new HashSet<>();

    /**
     * RemoteCallbackList tracks client callbacks across processes and drops those whose process
     * dies.
     */
    final RemoteCallbackList<ISegmentCallback> callbacks = new RemoteCallbackList<ISegmentCallback>();

    /**
     * Selects which callback method notifyMain invokes.
     */
    enum NotifyType {
        segment_finish,
        chapter_load_finish
    }

    private ISegmentService.Stub iSegmentService = new ISegmentService.Stub() {
        @Override
        public void registerCallback(ISegmentCallback callback) throws RemoteException {
            if (callback != null) {
                callbacks.register(callback);
            }
        }

        @Override
        public void unRegisterCallback(ISegmentCallback callback) throws RemoteException {
            if (callback != null) {
                callbacks.unregister(callback);
            }
        }

        // True only when the book has a cache that holds the chapter; LruCache.get also marks that
        // chapter as most recently used.
        private boolean containsKey(String bookId, int chapterUid) {
            LruCache<Integer, SegmentLoadResult> cache = segmentLoadedMap.get(bookId);
            return cache != null && cache.get(chapterUid) != null;
        }

        @Override
        public int[] getAllBookTitle(final String bookId, final int chapterUid) throws RemoteException {
            return this.getAll(bookId, chapterUid, Lexeme.Type.TYPE_BOOK_TITLE);
        }

        @Override
        public int[] getAllUrl(final String bookId, final int chapterUid) throws RemoteException {
            return this.getAll(bookId, chapterUid, Lexeme.Type.TYPE_URL);
        }

        @Override
        public int[] getAllEmail(final String bookId, final int chapterUid) throws RemoteException {
            return this.getAll(bookId, chapterUid, Lexeme.Type.TYPE_EMAIL);
        }

        // Returns the begin and end of every segment of the given type as flat pairs. For example,
        // URL segments 10..25 and 40..60 give {10, 25, 40, 60}. Only the first segment of each
        // element is checked.
        private int[] getAll(final String bookId, final int chapterUid, Lexeme.Type type) {
            // The load may finish after this returns; the call then yields an empty array, and
            // clients learn of the load through chapterLoadFinish.
            loadSegmentIfNeed(bookId, chapterUid);
            if (containsKey(bookId, chapterUid)) {
                List<Integer> ranges = Lists.newArrayList();
                LruCache<Integer, SegmentLoadResult> _cache = segmentLoadedMap.get(bookId);
                SegmentLoadResult result = null;
                if (_cache != null) {
                    result = _cache.get(chapterUid);
                }
                if (result == null) {
                    return new int[0];
                }
                Collection<IElement> elements = result.allElements();
                // A TreeSet orders the pairs by Segment's ordering and drops segments that compare
                // equal.
                TreeSet<Segment> segs = new TreeSet<>();
                for (IElement element : elements) {
                    Segment s = element.get(0);
                    if (s.getType() == type) {
                        segs.add(s);
                    }
                }
                for (Segment segment : segs) {
                    ranges.add(segment.getBegin());
                    ranges.add(segment.getEnd());
                }
                if (ranges.size() == 0) {
                    return new int[0];
                }
                return Ints.toArray(ranges);
            }
            return new int[0];
        }

        @Override
        public void segmentChapter(final String bookId, final int chapterUid, final int[] tree, int order) throws RemoteException {
            final String key = getKey(bookId, chapterUid);
            // Requests are dropped without notice when the chapter is already being segmented or
            // the threshold is reached; the caller gets no result either way.
            if (!segmentingSet.contains(key) && segmentingSet.size() <= THRESHOLD) {
                segmentingSet.add(key);
                WRLog.log(Log.DEBUG, TAG, "segmenting: " + bookId + " , " + chapterUid + " " + segmentingSet.size());
                SegmentParser.segmentChapter(bookId, chapterUid, tree, order)
                        .subscribeOn(Schedulers.io())
                        .doOnUnsubscribe(new Action0() {
                            // The subscription ends after completion, and onErrorResumeNext turns
                            // failures into completion as well, so the key is freed in both cases
                            // and the chapter can be segmented again.
                            @Override
                            public void call() {
                                WRLog.log(Log.DEBUG,TAG, "segment finish:" + bookId + "," + chapterUid);
                                segmentingSet.remove(key);
                            }
                        })
                        .onErrorResumeNext(new Func1<Throwable, Observable<? extends SegmentParser.Result>>() {
                            @Override
                            public Observable<? extends SegmentParser.Result> call(Throwable throwable) {
                                // The error is logged and replaced with an empty stream, so
                                // subscribe() without an error handler never receives onError.
                                WRLog.log(Log.DEBUG, TAG, "segmentChapter fail " + bookId + " , " + chapterUid, throwable);
                                return Observable.empty();
                            }
                        })
                        .subscribe();
            }
        }

        @Override
        public int[] select(final String bookId, final int chapterUid, int offset) throws RemoteException {
            // Returns {begin, end, ...} of a cached range covering offset. Tries start positions
            // offset, offset-1 and so on, for up to 80 tries, without going below 0. For example,
            // offset 100 with a range {95, 103} stored at 95 is found on the sixth try.
            loadSegmentIfNeed(bookId, chapterUid);
            final String key = getKey(bookId, chapterUid);
            int[] range = null;
            if (containsKey(bookId, chapterUid)) {
                // search backwards from the offset for a range that covers it
                for (int offsetTry = 0; offset - offsetTry >= 0 && offsetTry < 80; offsetTry++) {
                    // The cache is read again on each try, so a chapter removed mid-search just
                    // makes the remaining tries skip.
                    LruCache<Integer, SegmentLoadResult> _cache = segmentLoadedMap.get(bookId);
                    SegmentLoadResult result = null;
                    if (_cache != null) {
                        result = _cache.get(chapterUid);
                    }
                    if (result != null) {
                        range = result.get(offset - offsetTry);
                        if (range != null && Maths.in(range[0], range[1], offset)) {
                            return range;
                        }
                    }
                }
            }
            // Fallback is a zero-width range at offset, tagged with the ordinal of the unknown CJK
            // type.
            return new int[] {offset, offset, Lexeme.Type.TYPE_CJK_UNKNOWN.ordinal()};
        }

        @Override
        public void clear(final String bookId) throws RemoteException {
            WRLog.log(Log.DEBUG, TAG, "clear segment:" + bookId);
            // Drops every cached chapter of the book at once.
            segmentLoadedMap.remove(bookId);
            // Keys are "bookId_chapterUid", so this prefix selects the book's loading keys,
            // letting its chapters load again.
            Set<String> removeSet = Sets.filter(loadingSet, new Predicate<String>() {
                @Override
                public boolean apply(@Nullable String input) {
                    return input != null && input.startsWith(bookId + "_");
                }
            });
            loadingSet.removeAll(removeSet);
        }

        @Override
        public void unload(final String bookId, final int chapterUid) throws RemoteException {
            // Removing an entry fires entryRemoved, which clears the key. The explicit remove
            // below also covers a load still pending, where nothing is cached yet.
            LruCache<Integer, SegmentLoadResult> cache = segmentLoadedMap.get(bookId);
            if (cache != null) {
                cache.remove(chapterUid);
            }
            loadingSet.remove(getKey(bookId, chapterUid));
        }

        private void removeAllKeyBy(Set<String> ids, Predicate<String> predicate) {
            ids.removeAll(Sets.filter(ids, predicate));
        }
    };

    private String getKey(String bookId, int chapterUid) {
        // clear's prefix filter depends on this "bookId_chapterUid" format.
        return bookId + "_" + chapterUid;
    }

    private void loadSegmentIfNeed(final String bookId, final int chapterUid) {
        final String key = getKey(bookId, chapterUid);
        // The key is added before loading starts, so repeated queries while a load is in flight do
        // not start another.
        if (!loadingSet.contains(key)) {
            loadingSet.add(key);
            WRLog.log(Log.VERBOSE, TAG, "loadSegment:" + bookId + "," + chapterUid);
            SegmentLoader.loadSegment(bookId, chapterUid).subscribe(new Action1<SegmentLoadResult>() {
                @Override
                public void call(SegmentLoadResult result) {
                    WRLog.log(Log.VERBOSE, TAG, "load segment end: " + bookId + "," + chapterUid + " " + result);
                    if (result != null) {
                        LruCache<Integer, SegmentLoadResult> cache = segmentLoadedMap.get(bookId);
                        if (cache == null) {
                            // entryRemoved runs on eviction and on explicit removal. It clears the
                            // loading key so the chapter reloads on its next query. Its key
                            // parameter is the chapter uid. For example, caching a sixth chapter
                            // evicts the least recently used one and frees its key.
                            cache = new LruCache<Integer, SegmentLoadResult>(SEG_SET_MAX_SIZE) {
                                @Override
                                protected void entryRemoved(boolean evicted, Integer key, SegmentLoadResult oldValue, SegmentLoadResult newValue) {
                                    super.entryRemoved(evicted, key, oldValue, newValue);
                                    loadingSet.remove(getKey(bookId, key));
                                }
                            };
                            cache.put(chapterUid, result);
                            segmentLoadedMap.put(bookId, cache);
                        } else {
                            cache.put(chapterUid, result);
                        }
                        // Tells clients the chapter is ready so they can repeat the query that
                        // came back empty.
                        notifyChapterLoadFinish(bookId, chapterUid);
                    } else {
                        // A null result frees the key so the next query retries the load.
                        loadingSet.remove(key);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    WRLog.log(Log.VERBOSE, TAG, "load segment fail:" + throwable.toString());
                }
            });
        }
    }

    private void notifyChapterLoadFinish(String bookId, int chapterUid) {
        notifyMain(bookId, chapterUid, NotifyType.chapter_load_finish);
    }

    /**
     * Synchronized because RemoteCallbackList allows only one broadcast at a time between
     * beginBroadcast and finishBroadcast. A RemoteException from one client is printed and the
     * loop goes on to the rest.
     */
    private synchronized void notifyMain(String bookId, int chapterUid, NotifyType type) {
        final int num = callbacks.beginBroadcast();
        List<ISegmentCallback> notifyList = Lists.newArrayList();
        for (int i = 0; i < num; ++i) {
            try {
                ISegmentCallback callback = callbacks.getBroadcastItem(i);
                switch (type) {
                    case chapter_load_finish:
                        callback.chapterLoadFinish(bookId, chapterUid);
                        break;
                    case segment_finish:
                        callback.segmentFinished(bookId, chapterUid);
                        break;
                }
                notifyList.add(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // Must pair with beginBroadcast, or the next broadcast fails.
        callbacks.finishBroadcast();
    }

    private void notifySegmentFinish(String bookId, int chapterUid) {
        notifyMain(bookId, chapterUid, NotifyType.segment_finish);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Registers with Watchers a listener that forwards each segmentFinish to the registered
        // clients.
        Watchers.bind(new SegmentBookContentWatcher() {
            @Override
            public void segmentFinish(String bookId, int chapterUid) {
                notifySegmentFinish(bookId, chapterUid);
            }
        });
        return iSegmentService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters all callbacks so no more broadcasts reach clients.
        callbacks.kill();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
