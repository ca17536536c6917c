/*
 * Small coroutine helpers: a cancellation check, tolerant reads of a Deferred's outcome, a
 * launcher that keeps at most one active job per AtomicRef, and a way to run a block on the main
 * dispatcher and get its result.
 */
package com.tencent.calvaza.ds.coroutines

import com.tencent.calvaza.ds.dataSourceScope
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.utils.PlatformUtils
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.atomicfu.AtomicRef
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

private const val TAG = "CoroutinesEx"

/**
 * 检查协程是否已经取消，已取消时抛出 CancellationException。
 */
internal suspend fun checkActive() {
  if (!coroutineContext.isActive) {
    throw CancellationException("has been canceled")
  }
}

/**
 * getCompleted throws while the Deferred is still running or if it failed, and any such throw
 * becomes null, so null also covers a completed null value.
 */
internal val <T> Deferred<T>.completeValueOrNull: T?
  get() = try {
    getCompleted()
  } catch (e: Throwable) {
    null
  }

/**
 * A still-running Deferred counts as valid; a finished one is valid only if it completed without
 * an exception.
 */
internal fun <T> Deferred<T>.isValid(): Boolean {
  if (isCancelled) {
    return false
  }
  if (!isCompleted) {
    return true
  }
  return getCompletionExceptionOrNull() == null
}


/**
 * 返回是否开启了新的上传
 */
fun CoroutineScope.launchIfNotActive(
  jobRef: AtomicRef<Job?>,
  context: CoroutineContext = EmptyCoroutineContext,
  preparation: () -> Unit = {},
  block: suspend CoroutineScope.() -> Unit
): Boolean {
  while (true) {
    val oldJob = jobRef.value
    if (oldJob != null && oldJob.isActive) {
      logger.debug(TAG, "launchIfNeed: a background upload job is already active, ignored")
      return false
    }
    // The job is created LAZY and started only after it wins compareAndSet, so preparation always
    // runs before block. If another caller changed the ref first, the loop rereads it and may then
    // return false.
    val newJob = launch(context, CoroutineStart.LAZY, block)
    if (jobRef.compareAndSet(oldJob, newJob)) {
      logger.debug(TAG, "launchIfNeed: start new upload job")
      preparation()
      newJob.start()
      return true
    }
  }
}


/**
 * Off the main thread the block is run through async on dispatcher.main in dataSourceScope, and
 * the result comes from PlatformUtils.waitFor on that Deferred.
 */
internal fun <T> runOnMain(block: () -> T): T {
  return if (PlatformUtils.isMainThread()) {
    block()
  } else {
    PlatformUtils.waitFor(dataSourceScope.async(dispatcher.main) { block() })
  }
}
