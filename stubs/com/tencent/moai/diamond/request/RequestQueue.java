// Stand-in for the maker's image loader RequestQueue (com.tencent.moai.diamond, not served): written from the project's callers.
package com.tencent.moai.diamond.request;

import android.graphics.Bitmap;

import com.tencent.moai.diamond.target.Target;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

/**
 * Runs image loads on its own threads (4 unless told) and hands each result to its target on the
 * notify scheduler (the main thread unless told). Unsubscribing drops the result.
 */
public class RequestQueue {

    private final Scheduler workScheduler;
    private final Scheduler notifyScheduler;
    /** True while fetching is held back (e.g. during a fling): loads wait until it turns false. */
    private final BehaviorSubject<Boolean> blocked = BehaviorSubject.create(false);

    public RequestQueue() {
        this(4, null);
    }

    public RequestQueue(Scheduler notifyScheduler) {
        this(4, notifyScheduler);
    }

    public RequestQueue(int threadCount, Scheduler notifyScheduler) {
        final AtomicInteger n = new AtomicInteger();
        this.workScheduler = Schedulers.from(Executors.newFixedThreadPool(Math.max(1, threadCount), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "diamond-" + n.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        }));
        this.notifyScheduler = notifyScheduler != null ? notifyScheduler : AndroidSchedulers.mainThread();
    }

    /**
     * Holds back (true) or lets go (false) the loads of this queue. Loads asked for while held
     * start once it is let go; loads already running go on.
     */
    public void blockFetcher(boolean block) {
        blocked.onNext(block);
    }

    public Subscription fetchRequest(final RequestBuilder<Bitmap> builder, final Target target) {
        target.onFetchStart();
        return blocked.filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean isBlocked) {
                        return !isBlocked;
                    }
                }).first().flatMap(new Func1<Boolean, Observable<Response<Bitmap>>>() {
                    @Override
                    public Observable<Response<Bitmap>> call(Boolean ignored) {
                        return builder.build().send();
                    }
                })
                .subscribeOn(workScheduler)
                .observeOn(notifyScheduler)
                .subscribe(new Subscriber<Response<Bitmap>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        target.onFetchError(e);
                    }

                    @Override
                    public void onNext(Response<Bitmap> response) {
                        Bitmap b = response.getResource() == null ? null : response.getResource().get();
                        if (b == null) {
                            target.onFetchError(new IllegalStateException("empty image"));
                        } else {
                            target.onFetchSuccess(b, response.getDataSource());
                        }
                    }
                });
    }
}
