/*
 * Computes a value from the subclass's init on a background scheduler as soon as the object is
 * built, and hands it out through get. If get without a timeout finds the result late, or the task
 * failed because init needed a thread with a Looper, init runs again on the calling thread. The
 * future is then dropped and the new value cached, so later calls return the cache. Other failures
 * are logged and rethrown as RuntimeException.
 */
package com.tencent.calvaza.ui;

import androidx.annotation.NonNull;

import com.google.common.a.r;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.WRSchedulers;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import rx.Observable;
import rx.functions.Func1;

public abstract class WRFuture<T> {
    final static String TAG = "WRFuture";
    /**
     * This is set to null once the value has been made on a calling thread; from then on get reads
     * cachedValue. Both fields are volatile because any thread calling get may write them.
     */
    private volatile Future<r<T>> mFuture;
    private volatile r<T> cachedValue;
    private final static int MAX_WAIT_TIME = 1000;/*ms*/

    public WRFuture(){
        // toFuture starts the background work here in the constructor, so init can run before get
        // is ever called.
        mFuture = Observable.just(null)
                .map(new Func1<Object, r<T>>(){
                    @Override
                    public r<T> call(Object o) {
                        try {
                            return r.ad(init());
                        }catch (Exception e){
                            // The exception is logged and rethrown so the future completes with
                            // it, which get then sees as an ExecutionException.
                            WRLog.assertLog(TAG, e);
                            throw e;
                        }
                    }
                })
                .subscribeOn(WRSchedulers.background())
                .toBlocking()
                .toFuture();
    }

    /**
     * Runs on the background scheduler and possibly again on a calling thread, so it may run more
     * than once per object.
     */
    @NonNull
    protected abstract T init();

    public T get(){
        try {
            if(mFuture == null){
                if(cachedValue == null){
                    cachedValue = r.<T>ad(init());
                }
                return cachedValue.get();
            }
            // On timeout the background task is not cancelled, and its later result is never read.
            return mFuture.get(MAX_WAIT_TIME, TimeUnit.MILLISECONDS).get();
        }catch(TimeoutException e) {
            /**在当前线程直接创建*/
            return getOnCurrentThread();
        }catch (ExecutionException e){
            // Only this one Looper message is retried on the calling thread; any other cause is
            // logged and wrapped.
            Throwable throwable = e.getCause();
            if(throwable != null && throwable instanceof RuntimeException
                    && throwable.getMessage() != null
                    && throwable.getMessage().contains("Can't create handler inside thread that has not called Looper.prepare()")){
                /**在当前线程直接创建*/
                return getOnCurrentThread();
            }
            WRLog.assertLog(TAG, e);
            throw new RuntimeException(e);
        }catch (Exception e){
            WRLog.assertLog(TAG, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Unlike get(), this passes a timeout to the caller instead of falling back to the calling
     * thread.
     */
    public T get(long timeout, TimeUnit unit) throws TimeoutException, InterruptedException {
        try {
            if(mFuture == null){
                if(cachedValue == null){
                    cachedValue = r.ad(init());
                }
                return cachedValue.get();
            }
            return mFuture.get(timeout, unit).get();
        }catch (ExecutionException e){
            Throwable throwable = e.getCause();
            if(throwable != null && throwable instanceof RuntimeException
                    && throwable.getMessage() != null
                    && throwable.getMessage().contains("Can't create handler inside thread that has not called Looper.prepare()")){
                /**在当前线程直接创建*/
                return getOnCurrentThread();
            }
            WRLog.assertLog(TAG, e);
            throw new RuntimeException(e);
        }catch (Exception e){
            if(e instanceof TimeoutException){
                throw e;
            }
            WRLog.assertLog(TAG, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Clearing mFuture first makes every later get use the cached value. Exceptions from init
     * itself are not caught here, because only the unwrap is inside the try.
     */
    private T getOnCurrentThread(){
        mFuture = null;
        cachedValue = r.ad(init());
        try {
            return cachedValue.get();
        }catch (Exception e){
            WRLog.assertLog(TAG, e);
            throw new RuntimeException(e);
        }
    }
}
