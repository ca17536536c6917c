package com.tencent.calvaza.util.callback;

import rx.functions.Action1;

/**
 * An rx onError callback named for what it handles: subscribe(onNext, new OnError() {...}).
 * Subclasses write {@link #onError(Throwable)}.
 */
public abstract class OnError implements Action1<Throwable> {

    @Override
    public final void call(Throwable throwable) {
        onError(throwable);
    }

    public abstract void onError(Throwable throwable);
}
