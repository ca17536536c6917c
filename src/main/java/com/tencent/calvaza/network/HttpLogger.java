/*
 * Sends each line from the HTTP logging interceptor to the app log at INFO level under the tag
 * retrofit.
 */
package com.tencent.calvaza.network;

import android.util.Log;

import com.tencent.calvaza.util.WRLog;

import retrofit2.HttpLoggingInterceptor;

final class HttpLogger implements HttpLoggingInterceptor.Logger {
    @Override
    public final void log(String message) {
        WRLog.log(Log.INFO, "retrofit", message);
    }
}
