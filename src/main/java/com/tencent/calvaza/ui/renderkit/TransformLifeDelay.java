/*
 * An Rx transformer that holds back emissions while LifeDetection reports a running animation and
 * releases them when the animation subject emits true. Each subscription observes the source on
 * the main thread. Items that pass shouldCache during an animation are stored in mCached; all
 * others are forwarded at once. Source completion is forwarded only when no animation is running,
 * and it is always recorded in mIsOriCompleted. A second subscription, to mAnimationSubject,
 * flushes the cached item and any pending completion on a true signal. This state lives on the
 * transformer instance, so every observable it transforms shares it.
 */
package com.tencent.calvaza.ui.renderkit;

import moai.fragment.base.LifeDetection;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

public class TransformLifeDelay<T> implements Observable.Transformer<T, T> {
    private static final String TAG = "TransformLifeDelay";

    final LifeDetection mLifeDetection;

    final PublishSubject<Boolean> mAnimationSubject;
    /**
     * Holds only the latest held-back item. If a local success and then a network success both
     * arrive during one animation, only the network result is emitted afterwards.
     */
    T mCached;
    /**
     * Set once the source completes and never reset, so every later true from the subject calls
     * onCompleted again.
     */
    boolean mIsOriCompleted;

    public TransformLifeDelay(LifeDetection lifeDetection, PublishSubject<Boolean> subject) {
        mLifeDetection = lifeDetection;
        mAnimationSubject = subject;
    }

    @Override
    public Observable<T> call(final Observable<T> tObservable) {
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(final Subscriber<? super T> subscriber) {

                tObservable.observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new Action1<T>() {
                                    @Override
                                    public void call(T t) {

                                        // Items that shouldCache rejects are forwarded even during
                                        // an animation, so such an item can reach the subscriber
                                        // before an earlier cached one.
                                        if (mLifeDetection.isAnimationRunning() && shouldCache(t)) {
                                            mCached = t;
                                        }else {
                                            subscriber.onNext(t);
                                        }
                                    }
                                },
                                new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        subscriber.onError(throwable);
                                    }
                                },
                                new Action0() {
                                    @Override
                                    public void call() {
                                        // If an animation is running when the source completes,
                                        // completion waits for a true from the subject. Without
                                        // one, the subscriber never completes.
                                        if (!mLifeDetection.isAnimationRunning()) {
                                            subscriber.onCompleted();
                                        }
                                        mIsOriCompleted = true;
                                    }
                                }
                        );

                mAnimationSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // A false signal leaves everything held; only true flushes.
                        if(!aBoolean) return;

                        if (mCached != null && !subscriber.isUnsubscribed()) {
                            subscriber.onNext(mCached);
                            mCached = null;
                        }

                        // Runs after the cached item is emitted, so the held-back value reaches
                        // the subscriber before completion.
                        if (mIsOriCompleted) {
                            subscriber.onCompleted();
                        }
                    }
                });
            }
        });
    }

    /**
     * The base class caches every item; subclasses narrow this down.
     */
    protected boolean shouldCache(T t) {
        return true;
    }
}
