/*
 * Coalesces concurrent callers onto one coroutine in loginStatusScope. runWithJob joins a job that
 * is still active, or else atomically installs and joins a fresh one. cancel and isActive act on
 * whatever job the slot holds.
 */
package com.tencent.calvaza.ds.coroutine

import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.ds.utils.catchAllErrorHandle
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.LazyThreadSafetyMode
import kotlin.lazy

class SingleJobRef {

    private val jobRef = AtomicReference<Job?>(null)

    fun cancel() {
        jobRef.get()?.cancel()
    }

    fun isActive() : Boolean {
        val job = jobRef.get()
        return job?.isActive?:false
    }

    // Joins the active job if there is one; otherwise installs and joins a new job, unless check skips it.
    suspend fun runWithJob(check : (job : Job) -> Boolean = { false }, block : suspend () -> Unit) {
        // Lazy so the job is built at most once per call across loop retries, and not at all when
        // an active job is joined instead.
        val newJob = lazy(LazyThreadSafetyMode.NONE) {
            loginStatusScope.launch(catchAllErrorHandle + Job(), start = CoroutineStart.LAZY) {
                block()
            }
        }
        while (true) {
            val oldJob = jobRef.get()
            oldJob?.run {
                if (isActive) {
                    join()
                    return
                }else if (check(oldJob)) {
                    return
                }
            }
            // If another caller swapped the slot first, the loop rereads it. join() starts the
            // lazy job.
            if (jobRef.compareAndSet(oldJob, newJob.value)) {
                newJob.value.join()
                return
            }
        }
    }

}
