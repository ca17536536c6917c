/*
 * Plain holder for three dispatchers, created by DispatcherWrapperBuilder once any default is
 * overridden.
 */
package com.tencent.calvaza.ds.concurrent

import kotlinx.coroutines.CoroutineDispatcher

class DispatcherWrapperImp(
    override val io: CoroutineDispatcher,
    override val compute: CoroutineDispatcher,
    override val main: CoroutineDispatcher
) : DispatcherWrapper
