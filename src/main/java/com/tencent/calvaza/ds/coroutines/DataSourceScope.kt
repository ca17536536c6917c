/*
 * Global scope whose SupervisorJob lets one child coroutine fail without cancelling its siblings.
 * Cancelling job stops every coroutine started in this scope.
 */
package com.tencent.calvaza.ds.coroutines

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

/**
 * 全局协程作用域，通过一个 SupervisorJob 作为其中所有协程的总开关。
 */
object DataSourceScope : CoroutineScope {
  internal val job: CompletableJob = SupervisorJob()
  override val coroutineContext: CoroutineContext = job + CoroutineName("MDSGlobal")
}
