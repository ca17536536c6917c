/*
 * Supplies caller-chosen io and compute dispatchers, while main is always taken from
 * Dispatchers.Main.
 */
package com.tencent.calvaza.ds.concurrent

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class AndroidExecutorDispatcherWrapper(
    override val io: CoroutineDispatcher,
    override val compute: CoroutineDispatcher
) : DispatcherWrapper {
    override val main: CoroutineDispatcher = Dispatchers.Main
}
