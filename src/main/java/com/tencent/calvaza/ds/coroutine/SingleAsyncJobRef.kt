/*
 * Lets only one IO job run at a time through an atomic slot. execute installs its lazy job only
 * when the slot is empty. The slot empties when onRun returns true or when the job ends with an
 * error.
 */
package com.tencent.calvaza.ds.coroutine

import com.tencent.calvaza.ds.dataSourceScope
import com.tencent.calvaza.ds.dispatcher
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SingleAsyncJobRef {

    val job : Job? get() = jobRef.get()

    private val jobRef = AtomicReference<Job?>(null)

    fun cleanIfCanceled() {
        job?.takeIf { it.isCancelled }?.let { oldJob ->
            jobRef.compareAndSet(oldJob, null)
        }
    }

    fun execute(onError : ((Throwable) -> Unit)? = null,
                onRun: suspend CoroutineScope.() -> Boolean) : Boolean {
        val job = dataSourceScope.launch(context = dispatcher.io, start = CoroutineStart.LAZY) {
            if (onRun()) {
                this@SingleAsyncJobRef.jobRef.set(null)
            }
        }
        job.invokeOnCompletion {
            if (null != it) {
                onError?.invoke(it)
                jobRef.compareAndSet(job, null)
            }
        }
        return if (jobRef.compareAndSet(null, job)) {
            job.start()
            true
        }else {
            // The never-started job completes as cancelled, so its handler still calls onError
            // with a CancellationException. Its compareAndSet leaves the occupying job alone.
            job.cancel()
            false
        }
    }

}
