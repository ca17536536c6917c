/*
 * While no setter function has run, build returns the shared DefaultDispatcherWrapper; after any
 * setter runs, it creates a DispatcherWrapperImp and fills each unset slot from that default.
 */
package com.tencent.calvaza.ds.concurrent

import com.tencent.calvaza.ds.DataSourceDsl
import kotlinx.coroutines.CoroutineDispatcher

class DispatcherWrapperBuilder {
    /**
     * Assigning io, compute or main directly leaves this true, so build ignores those values
     * unless default is also set to false.
     */
    var default: Boolean = true
    var io: CoroutineDispatcher? = null
    var compute: CoroutineDispatcher? = null
    var main: CoroutineDispatcher? = null
    fun build(): DispatcherWrapper {
        return if (default) {
            DefaultDispatcherWrapper
        } else {
            DispatcherWrapperImp(
                io ?: DefaultDispatcherWrapper.io,
                compute ?: DefaultDispatcherWrapper.compute,
                main ?: DefaultDispatcherWrapper.main
            )
        }
    }

    @DataSourceDsl
    fun compute(block: () -> CoroutineDispatcher) {
        compute = block()
        default = false
    }

    @DataSourceDsl
    fun io(block: () -> CoroutineDispatcher) {
        io = block()
        default = false
    }

    @DataSourceDsl
    fun main(block: () -> CoroutineDispatcher) {
        main = block()
        default = false
    }
}
