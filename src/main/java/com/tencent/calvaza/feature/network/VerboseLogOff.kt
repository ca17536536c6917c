/*
 * Limits HTTP logging to the BASIC level, which leaves out headers and bodies.
 */
package com.tencent.calvaza.feature.network

import retrofit2.HttpLoggingInterceptor

class VerboseLogOff : LogLevel {

    override fun httpLevel(): HttpLoggingInterceptor.Level {
        return HttpLoggingInterceptor.Level.BASIC
    }
}
