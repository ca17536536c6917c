/*
 * Shared fallback whose io is Dispatchers.Default rather than Dispatchers.IO, so io and compute
 * run on the same pool.
 */
package com.tencent.calvaza.ds.concurrent

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

object DefaultDispatcherWrapper : DispatcherWrapper {
    override val io: CoroutineDispatcher = Dispatchers.Default
    override val compute: CoroutineDispatcher = Dispatchers.Default
    override val main: CoroutineDispatcher = Dispatchers.Main
}
