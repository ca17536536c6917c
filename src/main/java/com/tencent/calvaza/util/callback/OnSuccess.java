package com.tencent.calvaza.util.callback;

import rx.functions.Action1;

/**
 * An rx onNext callback named for what it handles: subscribe(new OnSuccess<T>() {...}, ...) or
 * doOnNext(...). Subclasses write {@link #onSuccess(Object)}.
 */
public abstract class OnSuccess<T> implements Action1<T> {

    @Override
    public final void call(T t) {
        try {
            onSuccess(t);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public abstract void onSuccess(T t) throws Exception;
}
