/*
 * Declares the HTTP logging-level hook, which VerboseLogOn and VerboseLogOff implement.
 */
package com.tencent.calvaza.feature.network

import retrofit2.HttpLoggingInterceptor
import moai.feature.Feature

interface LogLevel : Feature {

    fun httpLevel(): HttpLoggingInterceptor.Level
}
