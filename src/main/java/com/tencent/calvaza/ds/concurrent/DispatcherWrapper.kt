/*
 * Groups the io, compute and main coroutine dispatchers behind one contract.
 */
package com.tencent.calvaza.ds.concurrent

import kotlinx.coroutines.CoroutineDispatcher

interface DispatcherWrapper {
    val io: CoroutineDispatcher
    val compute: CoroutineDispatcher
    val main: CoroutineDispatcher
}
