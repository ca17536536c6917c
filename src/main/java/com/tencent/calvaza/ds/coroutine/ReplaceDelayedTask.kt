/*
 * Debounces work per key: each call schedules the block to run after delayTime, and a later call
 * with the same key cancels the pending job and takes its place.
 */
package com.tencent.calvaza.ds.coroutine

import com.tencent.calvaza.ds.dataSourceScope
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ReplaceDelayedTask<K>(private val delayTime: Long) {

    private val taskMap : ConcurrentHashMap<K, Job> = ConcurrentHashMap()

    fun execute(key: K, context: CoroutineContext, block: suspend (K) -> Unit) : Boolean {
        val job = dataSourceScope.launch(context, start = CoroutineStart.LAZY){
            delay(delayTime)
            block(key)
        }
        // Removes the entry only while it still maps to this job, so a newer replacement stays.
        // Because the job is lazy and started after the put, this handler cannot run before the
        // entry exists.
        job.invokeOnCompletion {
            taskMap.remove(key, job)
        }
        val oldValue = taskMap.put(key, job)
        oldValue?.cancel()
        return job.start()
    }

}
