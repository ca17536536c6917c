/*
 * Reads the HTTP logging level from the LogLevel feature each time it is asked, so a feature
 * change alters verbosity without a client rebuild.
 */
package com.tencent.calvaza.network;

import com.tencent.calvaza.feature.network.LogLevel;

import moai.feature.Features;

import retrofit2.HttpLoggingInterceptor;

final class LogLevelFactory implements HttpLoggingInterceptor.LevelFactory {
    @Override
    public final HttpLoggingInterceptor.Level getLevel() {
        return Features.of(LogLevel.class).httpLevel();
    }
}
