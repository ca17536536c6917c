/*
 * DSL functions that build an AndroidContextBuilder and fill its application, Android dispatcher
 * and network checker from configuration blocks. android registers the configured builder as a
 * child of a DataSourceContextWrapperBuilder, and the other functions are meant to run inside its
 * block.
 */
@file:JvmName("AndroidContextBuilderKt")

package com.tencent.calvaza.ds

import com.tencent.calvaza.ds.application.PlatformApplicationBuilder
import com.tencent.calvaza.ds.concurrent.AndroidExecutorDispatcherWrapperBuilder

@DataSourceDsl
fun DataSourceContextWrapperBuilder.android(block: AndroidContextBuilder.() -> Unit) {
    childBuilder(AndroidContextBuilder().apply(block))
}

@DataSourceDsl
fun AndroidContextBuilder.application(block: PlatformApplicationBuilder.() -> Unit) {
    PlatformApplicationBuilder().apply(block).build().also {
        application = it
    }
}

@DataSourceDsl
fun AndroidContextBuilder.dispatcher(block: AndroidExecutorDispatcherWrapperBuilder.() -> Unit) {
    AndroidExecutorDispatcherWrapperBuilder().apply(block).build().also {
        // Assigns androidDispatcher rather than dispatcher, so this value wins over anything set
        // through the dispatcher property.
        androidDispatcher = it
    }
}

@DataSourceDsl
fun AndroidContextBuilder.network(block: () -> Boolean) {
    networkChecker = block
}
