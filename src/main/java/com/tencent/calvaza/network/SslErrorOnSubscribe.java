/*
 * On subscription, passes the subscriber and the stored error to SSLErrorWatcher.handleSSLError,
 * which decides whether the retry Observable emits or fails.
 */
package com.tencent.calvaza.network;

import com.tencent.calvaza.watcher.SSLErrorWatcher;

import kotlin.Unit;

import moai.core.watcher.Watchers;

import rx.Observable;
import rx.Subscriber;

final class SslErrorOnSubscribe implements Observable.OnSubscribe<Unit> {
    final Throwable error;

    SslErrorOnSubscribe(Throwable error) {
        this.error = error;
    }

    @Override
    public final void call(Subscriber<? super Unit> subscriber) {
        Watchers.of(SSLErrorWatcher.class).handleSSLError(subscriber, error);
    }
}
