/*
 * Caches a single deferred together with its start time, so callers share one running or recent
 * result whatever scope they run in. execute reuses the cached deferred while it is younger than
 * delay milliseconds and isValid holds; otherwise it swaps in a new lazily started deferred with
 * compareAndSet and retries if another caller won the swap. The clean methods clear the reference,
 * either unconditionally or, via compare-and-set loops, only when the job is no longer active.
 */
package com.tencent.calvaza.ds.cache

import com.tencent.calvaza.ds.coroutines.isValid
import com.tencent.calvaza.ds.getDataSourceScope
import com.tencent.calvaza.ds.utils.CurrentTime
import com.tencent.calvaza.ds.utils.UnsafeWithParamLazy
import com.tencent.calvaza.ds.utils.getCatchAllErrorHandle
import kotlin.coroutines.coroutineContext
import kotlinx.atomicfu.atomic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async

/**
 * 用于处理同一类异步任务，会复用同一个缓存。<br/>
 * 与多个任务缓存不同点：不论用于执行任务的作用域是什么，都可以获取之前的任务缓存，执行过任务或者执行后立刻调用其他作用域的任务会有相似或者相同的结果。<br/>
 */
class SingleTaskCache<V>(private val delay: Long) {
    private val jobWithStartTimeRef = atomic<Pair<Deferred<V>, CurrentTime>?>(null)

    /**
     * 清理缓存的任务，入参指定是否取消任务。
     */
    fun clean(cancel: Boolean) {
        // Detaching first means the cancelled job can no longer be handed to new callers.
        jobWithStartTimeRef.getAndSet(null)?.run {
            if (cancel) first.cancel()
        }
    }

    fun cleanIfNotActive(): Boolean {
        while (true) {
            val cache = jobWithStartTimeRef.value ?: return true
            if (cache.first.isActive) return false
            // A failed swap means another caller replaced the entry, so the loop reads it again.
            if (jobWithStartTimeRef.compareAndSet(cache, null)) return true
        }
    }

    fun cleanIfNotActiveAndOvertime(time: Long): Boolean {
        while (true) {
            val cache = jobWithStartTimeRef.value ?: return true
            if (cache.first.isActive) return false
            // The age is measured from the start time: with time 1000, a job started 400 ms ago is
            // kept and false is returned.
            if ((CurrentTime() - cache.second).millTime() < time) return false
            if (jobWithStartTimeRef.compareAndSet(cache, null)) return true
        }
    }

    /**
     * 执行一异步任务。
     * @param scope 任务所处于的作用域，为保证任务的寿命大于本次调用，需要指定为本次调用更上层的作用域，默认为[getDataSourceScope]，为整个应用的最底层。
     * @param block 具体的工作闭包。
     */
    suspend fun execute(
        scope: CoroutineScope = getDataSourceScope(),
        block: suspend () -> V
    ): V {
        // Built at most once per call and only when needed, capturing the caller's context.
        val jobLazy = UnsafeWithParamLazy.unsafeLazy(coroutineContext) {
            scope.async(
                it + getCatchAllErrorHandle() + Job(),
                start = CoroutineStart.LAZY
            ) {
                block()
            }
        }
        while (true) {
            val cache = jobWithStartTimeRef.value

            val now = CurrentTime()
            // With delay 2000, an entry started 1500 ms ago is reused; one started 2500 ms ago is
            // replaced.
            if (cache != null && (now - cache.second).millTime() < delay && cache.first.isValid()) {
                return cache.first.await()
            }

            // The same deferred is reused across retries, so losing the swap never creates a
            // second one.
            val job = jobLazy.value
            // The lazy job starts only on await, so a deferred that loses the swap is never run.
            if (jobWithStartTimeRef.compareAndSet(cache, job to now)) {
                return job.await()
            }
        }
    }
}
