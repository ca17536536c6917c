package com.tencent.calvaza.feature.network

import com.tencent.calvaza.network.interceptor.HttpLoggingInterceptor
import moai.feature.Feature

interface LogLevel : Feature {

    fun httpLevel(): HttpLoggingInterceptor.Level
}
