/*
 * Singleton callback taking a nullable ThreadPoolExecutor and a nullable name, returning nothing.
 */
package com.tencent.calvaza

import java.util.concurrent.ThreadPoolExecutor

import kotlin.jvm.functions.Function2

internal object InitUtilCallback : Function2<ThreadPoolExecutor?, String?, Unit> {
    override fun invoke(executor: ThreadPoolExecutor?, name: String?) {

    }
}
