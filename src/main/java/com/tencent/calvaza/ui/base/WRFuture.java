/*
 * A lazily computed value whose init() is started on the background scheduler as soon as the
 * object is created, because the future is built in a field initializer. Subclasses implement
 * init(), and it must not return null. get() waits up to MAX_WAIT_TIME for the background result.
 * On a timeout, or on the failure whose message contains the Looper.prepare() text, it runs init()
 * again on the calling thread and caches that value. From then on mFuture is null and every get()
 * returns the cached value. Because the field initializer runs before the subclass constructor
 * body, init() must not depend on fields that constructor sets.
 */
package com.tencent.calvaza.ui.base;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.util.WRLog;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import rx.Observable;
import rx.functions.Func1;

public abstract class WRFuture<T> {

    private static final String TAG = "WRFuture";
    /**
     * Milliseconds; used only by the no-argument get().
     */
    private static final int MAX_WAIT_TIME = 1000;

    private volatile Future<Optional<T>> mFuture = Observable.just(null)
            .map(new Func1<Object, Optional<T>>() {

                @Override
                public Optional<T> call(Object o) {
                    try {
                        // Optional.of throws on a null result, so a null from init() makes the
                        // future fail.
                        return Optional.of(init());
                    } catch (Exception e) {
                        WRLog.assertLog(TAG, e);
                        // Rethrown after logging, so get() sees the failure as an
                        // ExecutionException and can check its cause.
                        throw e;
                    }
                }
            })
            .subscribeOn(WRSchedulers.background())
            .toBlocking()
            .toFuture();

    /**
     * Filled only on the calling-thread paths; it stays null while results come from mFuture.
     */
    private volatile Optional<T> value;

    @NonNull
    protected abstract T init();


    /**
     * Clearing mFuture first makes every later get() use the cached value. A background run still
     * in progress may finish, but its result is never read again.
     */
    private T getOnCurrentThread() {
        mFuture = null;
        value = Optional.of(init());
        try {
            return value.get();
        } catch (Exception e) {
            WRLog.assertLog(TAG, e);
            throw new RuntimeException(e);
        }
    }


    /**
     * Results read from the future are not copied into value, so each call reads the completed
     * future again. Example: if the background init() takes 1500 ms, the call times out at 1000 ms
     * and computes init() here instead.
     */
    public T get() {
        try {
            if (mFuture == null) {
                if (value == null) {
                    value = Optional.of(init());
                }
                return value.get();
            } else {
                return mFuture.get(MAX_WAIT_TIME, TimeUnit.MILLISECONDS).get();
            }
        } catch (TimeoutException e) {
            return getOnCurrentThread();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            // Only a RuntimeException whose message contains the Looper.prepare() text leads to
            // the calling-thread fallback. Any other cause is logged and rethrown wrapped in a
            // RuntimeException.
            if (cause == null || (!(cause instanceof RuntimeException))
                    || cause.getMessage() == null || (!cause.getMessage().contains("Can't create handler inside thread that has not called Looper.prepare()"))) {
                WRLog.assertLog(TAG, e);
                throw new RuntimeException(e);
            } else {
                return getOnCurrentThread();
            }
        } catch (Exception e) {
            WRLog.assertLog(TAG, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Unlike get(), a timeout goes to the caller with no fallback. An InterruptedException is
     * caught by the last catch block and wrapped in a RuntimeException.
     */
    public T get(long timeout, TimeUnit unit) throws TimeoutException, InterruptedException {
        try {
            if (mFuture == null) {
                if (value == null) {
                    value = Optional.of(init());
                }
                return value.get();
            } else {
                return mFuture.get(timeout, unit).get();
            }
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause == null || (!(cause instanceof RuntimeException))
                    || cause.getMessage() == null || (!cause.getMessage().contains("Can't create handler inside thread that has not called Looper.prepare()"))) {
                WRLog.assertLog(TAG, e);
                throw new RuntimeException(e);
            } else {
                return getOnCurrentThread();
            }
        } catch (Exception e) {
            if (e instanceof TimeoutException) {
                throw (TimeoutException) e;
            }
            WRLog.assertLog(TAG, e);
            throw new RuntimeException(e);
        }
    }

}
