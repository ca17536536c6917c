/*
 * Supplies the HttpLoggingInterceptor level from the LogLevel feature's httpLevel(), which is
 * looked up on each invoke.
 */
package com.tencent.calvaza

import com.tencent.calvaza.feature.network.LogLevel
import retrofit2.HttpLoggingInterceptor
import moai.feature.Features

object HttpLogLevel: () -> HttpLoggingInterceptor.Level {
    override fun invoke(): HttpLoggingInterceptor.Level {
        return Features.of(LogLevel::class.java).httpLevel()
    }
}
