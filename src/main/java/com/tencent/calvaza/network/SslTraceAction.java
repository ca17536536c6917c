/*
 * Records an SSL exception trace each time the SSL retry Observable is subscribed.
 */
package com.tencent.calvaza.network;

import com.tencent.calvaza.util.log.osslog.OsslogCollect;

import rx.functions.Action0;

final class SslTraceAction implements Action0 {
    @Override
    public final void call() {
        OsslogCollect.logErrorTrace("REQ_SSL_EXCEPTION");
    }
}
