/*
 * Shares one lazily started async task per distinct parameter, so concurrent or later calls with
 * an equal parameter await the same result instead of running the block again. execute looks up a
 * ReusedTask whose param equals the input and awaits its deferred if it was not cancelled;
 * otherwise it builds a new deferred, pushes it into the shared array and awaits it. The deferred
 * never fails with the block's exception: the result or throwable is carried in a ReusedResult and
 * rethrown by get. On completion the task removes itself, at once, or after delay milliseconds
 * when the block succeeded.
 */
package com.tencent.calvaza.ds.cache

import com.tencent.calvaza.ds.collections.CopyOnWriteArray
import com.tencent.calvaza.ds.error.DataSourceException
import com.tencent.calvaza.ds.getDataSourceScope
import com.tencent.calvaza.ds.getLogger
import com.tencent.calvaza.ds.utils.getCatchAllErrorHandle
import kotlin.coroutines.coroutineContext
import kotlinx.atomicfu.atomic
import kotlinx.coroutines.CompletionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 用于处理同一异步任务被多次调用，会复用同一个外层任务的缓存。<br/>
 * 与单一外层任务缓存不同点：不同参数的同一外层任务会有多个任务缓存，而不是只有一个。
 * @param name 本缓存的名称
 */
class ReusedTaskCache<I, O>(
    private val name: String,
    private val delay: Long = 0L
) {
    private val cache = CopyOnWriteArray<ReusedTask>()

    /**
     * 清空所有的缓存。
     */
    fun clean() {
        cache.clean()
    }

    /**
     * 执行一异步任务。
     * @param param 输入的参数，唯一标识本次任务。
     * @param scope 任务所处于的作用域，为保证任务的寿命大于本次调用，需要指定为本次调用更上层的作用域，默认为[getDataSourceScope]，为整个应用的最底层。
     * @param block 具体的工作闭包。
     */
    suspend fun execute(
        param: I, scope: CoroutineScope = getDataSourceScope(), block: suspend (I) -> O
    ): O {
        // find yields the first entry whose param is equal, so one live entry per parameter is
        // what reuse relies on.
        val job = cache.find { it.param == param }
        // A finished task still waiting out its delay is reused here and its stored result
        // returned without running block.
        if (job?.isCanceled() == false) {
            getLogger().debug(TAG, "execute: $name job reuse $name $param")
            return job.deferred.await().get()
        }

        // Lazy start means block runs only once awaited below; the fresh Job() becomes the parent,
        // so cancelling the calling coroutine does not cancel the shared task.
        val newJob = scope.async(
            coroutineContext + getCatchAllErrorHandle() + Job(),
            start = CoroutineStart.LAZY
        ) {
            // Catching everything lets the deferred complete normally, so every waiter gets the
            // same failure through get.
            try {
                ReusedResult(block(param), null)
            } catch (e: Throwable) {
                ReusedResult(null, e)
            }
        }
        // Pushed before awaiting so that calls made while the block runs can find and reuse it.
        ReusedTask(newJob, param).apply { push() }
        return newJob.await().get()
    }

    /**
     * 移除对应参数下的任务缓存，返回结果标识是否移除成功。
     * @param param 对应任务的参数。
     */
    fun remove(param: I): Boolean {
        // Only drops the cache entry; the deferred itself is left running.
        val job = cache.find { it.param == param } ?: return false
        job.pop()
        return true
    }

    private inner class ReusedResult(
        val ans: O?,
        val error: Throwable?
    ) {
        @Suppress("UNCHECKED_CAST")
        fun get(): O {
            // A stored failure is rethrown to each caller wrapped in DataSourceException, with the
            // original as cause.
            if (error != null) throw DataSourceException(
                10029,
                "$name job failed", error
            )
            return ans as O
        }
    }

    private inner class ReusedTask(
        val deferred: Deferred<ReusedResult>,
        val param: I
    ) : CompletionHandler {
        /**
         * Slot returned by cache.push; -1 means the task is not in the cache.
         */
        private val index = atomic(-1)

        private val delayJobRef = atomic<Job?>(null)

        /**
         * @param cause Throwable if the job completed exceptionally (failed or was cancelled) or `null` if it completed normally.
         */
        override fun invoke(cause: Throwable?) {
            var realError: Throwable? = null
            try {
                // With a null cause the deferred completed normally, so getCompleted is readable
                // and its error field tells whether block threw.
                realError = cause ?: deferred.getCompleted().error
            } catch (e: Throwable) {
                getLogger().warn(TAG, "invoke: $name get complete failed", e)
            }
            getLogger().debug(TAG, "invoke: $name job complete ${cause != null}")
            // With delay 500 and no error, the result stays reusable for 500 ms; failures,
            // cancellations or a delay below 1 remove it at once.
            if (delay >= 1 && realError == null) {
                delayJobRef.value = getDataSourceScope().launch {
                    delay(delay)
                    pop()
                }
            } else {
                pop()
            }
        }

        /**
         * 当缓存的任务被完成或者被取消的时候，[deferred]会变成[Deferred.isCompleted]、[delayJobRef]会变成[Job.isCompleted]
         */
        fun isCanceled() = deferred.isCancelled || delayJobRef.value?.isCancelled == true

        fun pop() {
            // getAndSet makes pop run at most once per push, so remove followed by the completion
            // handler pops the slot a single time.
            val index0 = index.getAndSet(-1)
            getLogger().info(TAG, "pop: $name job complete $param $index0")
            if (index0 > -1) cache.pop(index0)
        }

        fun push() {
            index.value = cache.push(this)
            deferred.invokeOnCompletion(this)
            getLogger().info(TAG, "push: $name job pushed ${index.value}")
        }
    }

    companion object {
        private const val TAG = "ReusedTaskCache"
    }
}
