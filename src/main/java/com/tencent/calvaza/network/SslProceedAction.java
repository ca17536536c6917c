/*
 * Success handler for the WebView SSL retry: any emitted value tells the SslErrorHandler to
 * continue loading.
 */
package com.tencent.calvaza.network;

import android.webkit.SslErrorHandler;

import rx.functions.Action1;

final class SslProceedAction implements Action1<Object> {
    final SslErrorHandler handler;

    SslProceedAction(SslErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void call(Object o) {
        handler.proceed();
    }
}
