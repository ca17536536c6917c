/*
 * Error handler for the WebView SSL retry: logs the failure, cancels the page load through the
 * SslErrorHandler, and shows the SSL failure toast.
 */
package com.tencent.calvaza.network;

import android.util.Log;
import android.webkit.SslErrorHandler;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.util.Toasts;
import com.tencent.calvaza.util.WRLog;

import rx.functions.Action1;

final class SslCancelAction implements Action1<Throwable> {
    final SslErrorHandler handler;

    SslCancelAction(SslErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void call(Throwable throwable) {
        WRLog.log(Log.ERROR, "WRService", "load url ssl error", throwable);
        handler.cancel();
        Toasts.s(R.string.ssl_error_fail);
    }
}
