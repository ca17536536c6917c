/*
 * Coroutine scope for player work. A SupervisorJob keeps one failing child from cancelling the
 * others, and catchAllErrorHandle is added to the context. Unconfined runs children on the
 * caller's thread until they first suspend. cancel() stops every child.
 */
package com.tencent.calvaza.audio.player.hear

import com.tencent.calvaza.ds.utils.catchAllErrorHandle
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class WHPlayerScope: CoroutineScope {
    private val job: CompletableJob = SupervisorJob()
    override val coroutineContext: CoroutineContext = catchAllErrorHandle + Dispatchers.Unconfined + job

    fun cancel() {
        job.cancel()
    }
}
