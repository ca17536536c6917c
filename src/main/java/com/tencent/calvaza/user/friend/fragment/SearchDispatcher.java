/*
 * Serializes asynchronous searches so that at most one runs at a time, and only the newest queued
 * query runs after it. addSearch builds the query's Observable through the subclass's search.
 * Every change to the current and pending task fields happens in a main-looper message, so the
 * fields need no locking. Each search runs on a background scheduler and hands its results to
 * onSearched on the main thread. Completion or error then posts a step that starts whatever is
 * pending.
 */
package com.tencent.calvaza.user.friend.fragment;

import android.os.Handler;
import android.os.Looper;

import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.util.WRLog;

import d.a.a.a.a;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public abstract class SearchDispatcher<T> {
    private static final String TAG = "SearchDispatcher";
    /**
     * Non-null while a search is in flight. next sets it to null when nothing is pending, which
     * lets dispatchSearch start the next search at once.
     */
    private Observable<SearchResult<T>> mCurTask;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Observable<SearchResult<T>> mNextTask;

    public static class SearchResult<TARGET> {
        private String target;
        private List<? extends TARGET> result;

        public SearchResult(String target, List<? extends TARGET> result) {
            this.target = target;
            this.result = result;
        }

        public List<? extends TARGET> getResult() {
            return this.result;
        }

        public String getTarget() {
            return this.target;
        }

        public void setResult(List<? extends TARGET> result) {
            this.result = result;
        }

        public void setTarget(String target) {
            this.target = target;
        }
    }

    /**
     * Posting runs next in a later main-looper message, after the subscriber callback has
     * returned.
     */
    private void disPatchNext() {
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                SearchDispatcher.this.next();
            }
        });
    }

    // Only the latest pending search is kept; it starts once no search is running.
    private void dispatchSearch(final Observable<SearchResult<T>> observable) {
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                SearchDispatcher.this.mNextTask = observable;
                if (SearchDispatcher.this.mCurTask == null) {
                    SearchDispatcher.this.next();
                }
            }
        });
    }

    private void next() {
        // Promotes the pending task to current. With nothing pending, mCurTask becomes null, which
        // marks the dispatcher idle.
        Observable<SearchResult<T>> observable = this.mNextTask;
        this.mCurTask = observable;
        this.mNextTask = null;
        if (observable == null) {
            return;
        }
        observable.subscribeOn(WRSchedulers.background()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SearchResult<T>>() {
            @Override
            public void onCompleted() {
                SearchDispatcher.this.disPatchNext();
            }

            @Override
            public void onError(Throwable th) {
                WRLog.log(6, SearchDispatcher.TAG, a.b("Error while searching:").append(th.toString()).toString());
                SearchDispatcher.this.disPatchNext();
            }

            @Override
            public void onNext(SearchResult<T> searchResult) {
                SearchDispatcher.this.onSearched(searchResult);
            }
        });
    }

    protected abstract void onSearched(SearchResult<T> searchResult);

    /**
     * search(str) runs right away on the caller's thread, and its Observable is dropped if a newer
     * query replaces it before it starts. Typing a, ab, abc while "a" is running overwrites "ab",
     * so only "a" and then "abc" run.
     */
    public void addSearch(String str) {
        dispatchSearch(search(str));
    }

    protected abstract Observable<SearchResult<T>> search(String str);
}
