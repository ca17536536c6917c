/*
 * Holds optional executor services for io and compute; build wraps each as a coroutine dispatcher,
 * falling back to Dispatchers.IO or Dispatchers.Default when one is unset.
 */
package com.tencent.calvaza.ds.concurrent

import com.tencent.calvaza.ds.DataSourceDsl
import java.util.concurrent.ExecutorService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher

class AndroidExecutorDispatcherWrapperBuilder {
    var io: ExecutorService? = null
    var compute: ExecutorService? = null
    fun build(): AndroidExecutorDispatcherWrapper {
        return AndroidExecutorDispatcherWrapper(
            io?.asCoroutineDispatcher() ?: Dispatchers.IO,
            compute?.asCoroutineDispatcher() ?: Dispatchers.Default
        )
    }

    @DataSourceDsl
    fun compute(block: () -> ExecutorService) {
        // The block runs right away and only once, and a later call or direct assignment replaces
        // its result.
        compute = block()
    }

    @DataSourceDsl
    fun io(block: () -> ExecutorService) {
        io = block()
    }

    @DataSourceDsl
    fun compute(executor: ExecutorService) {
        compute = executor
    }

    @DataSourceDsl
    fun io(executor: ExecutorService) {
        io = executor
    }
}
