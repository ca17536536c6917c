/*
 * Raises HTTP logging to the BODY level, which includes headers and full bodies.
 */
package com.tencent.calvaza.feature.network

import retrofit2.HttpLoggingInterceptor

class VerboseLogOn : LogLevel {

    override fun httpLevel(): HttpLoggingInterceptor.Level {
        return HttpLoggingInterceptor.Level.BODY
    }
}
