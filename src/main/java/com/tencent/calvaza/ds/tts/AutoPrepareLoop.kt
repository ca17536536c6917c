/*
 * Keeps a lead of prepared audio ahead of the playback position for the last preloaded voice. Each
 * round reads preloadIndexFlow and turns the configured lead seconds into a character budget at
 * the current reading speed. It then walks preloadJobs from that index, adding up the text lengths
 * of bags that already have a job. If the budget is covered, it waits for the index to move;
 * otherwise it starts preloadAsync at the first empty slot and awaits it. A failure while offline
 * parks the loop until the network returns, and waits run as children of preloadJob so that
 * cancelling preloadJob ends them.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.ds.coroutines.checkActive
import com.tencent.calvaza.ds.dataSourceScope
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.error.getErrorCode
import com.tencent.calvaza.ds.loginStatusScopeNullable
import com.tencent.calvaza.ds.remote.NetworkState
import com.tencent.calvaza.tts.TTSLoader
import com.tencent.calvaza.tts.model.timeToWorld
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.max
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first

/**
 * Does nothing unless autoPrepareCount is 0, the leading preload time is at least one second, and
 * lastPreloadVoice has a job array for its model.
 */
internal suspend fun TTSAudioLoader.autoPrepareLoop(autoPrepareCount: Int) {
    if (autoPrepareCount != 0) {
        return
    }
    val ttsLoader = TTSLoader.currentTTSLoader()
    val preloadWorldTime = ttsLoader.ttsLeadingPreloadSecond()
    if (preloadWorldTime < 1) {
        return
    }
    val voice = lastPreloadVoice ?: return
    val preloadJobs = getPreloadJobArray(voice.model) ?: return
    val retryCounter = AtomicInteger(0)
    // Each pass starts again from the current preloadIndexFlow value; the loop ends only through
    // the returns below or through checkActive.
    loop@ while (1 != 0) {// retry loop
        checkActive()
        val preloadIndex = preloadIndexFlow.value
        val startIndex = max(0, preloadIndex)

        // Uses speed 50 when there is no login scope.
        val speed = loginStatusScopeNullable?.let {
            withContext(it.coroutineContext) {
                TTSService.getTTSSpeed(key.bookId, null).first
            }
        } ?: 50
        // The lead seconds are passed as milliseconds and converted into a character count, which
        // the bag text lengths are measured against.
        val worlds = timeToWorld(preloadWorldTime * 1000, speed, false)
        var totalWorlds = 0
        var isWaitingTime = false
        var errorObj: Throwable? = null
        var title = key.logStr() + '-' + voice.model
        var index = startIndex

        run {// find waiting index loop
            while (1 != 0) {
                // Every slot holding a job ends the whole loop, while a full budget only parks it
                // until the player advances.
                if (index >= preloadJobs.length() || totalWorlds >= worlds) {
                    if (index >= preloadJobs.length()) {
                        TTSAudioLoadService.ttsLogger.debug("TTSAudioLoader", "autoPrepare: preload interrupt $title, already load all bags $index/${preloadJobs.length()}")
                        return
                    }
                    if (totalWorlds >= worlds) {
                        TTSAudioLoadService.ttsLogger.debug("TTSAudioLoader", "autoPrepare: preload interrupt $title, waiting for next $totalWorlds/${worlds}")
                        // The wait runs under a child of preloadJob, so cancelling preloadJob also
                        // ends this join.
                        val thisJob = Job(preloadJob)
                        dataSourceScope.launch(dispatcher.io + thisJob) {
                            preloadWhenReady(preloadIndex, title, thisJob)
                        }.join()
                        isWaitingTime = true
                        return@run
                    }
                }
                var job: Deferred<TTSAudioLoader.Companion.AudioData>? = preloadJobs[index]
                // The compareAndSet fails if another caller changed the slot first; continue then
                // re-reads the same index.
                if (job != null && job.isCancelled) {
                    if (!preloadJobs.compareAndSet(index, job, null)) {
                        continue
                    }
                    TTSAudioLoadService.ttsLogger.warn("TTSAudioLoader", "autoPrepare: launch $title, already canceled just restart")
                    job = null
                }
                if (job != null) {
                    // For example, with a budget of 300 and bags of 120 characters each, three
                    // bags with jobs give 360, which starts the wait. If the third bag has no job,
                    // the walk stops at that index with 240 and it is preloaded.
                    totalWorlds += bags[index].text.length
                    index++
                } else {
                    break
                }
            }
        }

        if (!isWaitingTime) {
            title = "$title-$index"
            TTSAudioLoadService.ttsLogger.debug("TTSAudioLoader", "autoPrepare: preload start $title")
            try {
                preloadAsync(index, voice, preloadJobs, true).await()
                TTSAudioLoadService.ttsLogger.debug("TTSAudioLoader", "autoPrepare: preload end $title")
                // A successful preload resets the failure count for this loop.
                retryCounter.set(0)
            } catch (e: Throwable) {
                errorObj = e
            }
        }
        if (errorObj != null) {
            TTSAudioLoadService.ttsLogger.warn("TTSAudioLoader", "autoPrepare: preload failed $title ${errorObj.getErrorCode()} ${errorObj.message}")
            // Offline failures do not count as retries; the loop restarts once a connection is
            // reported.
            if (TTSAlertVoiceLoader.watcher.networkState == NetworkState.none) {
                TTSAudioLoadService.ttsLogger.debug("TTSAudioLoader", "autoPrepare: preload interrupt $title, waiting for network connecting")
                val thisJob = Job(preloadJob)
                dataSourceScope.launch(dispatcher.io + thisJob) {
                    // collectLatest never completes by itself; cancelling thisJob from inside
                    // stops the launched coroutine, which lets join return.
                    TTSAlertVoiceLoader.watcher.networkStateFlow.collectLatest {
                        if (it != NetworkState.none) {
                            TTSAudioLoadService.ttsLogger.debug("TTSAudioLoader", "autoPrepare: $title network connected $it, restart")
                            thisJob.cancel()
                        }
                    }
                }.join()
            } else {
                val retryCount = retryCounter.incrementAndGet()
                val seconds = when (retryCount) {
                    0 -> {
                        5L
                    }

                    1, 2 -> {
                        10L
                    }

                    else -> {
                        100L
                    }
                }
                if (retryCount >= 1) {
                    return
                } else {
                    delay(seconds)
                }
            }
        }
        // Stops as soon as any other preload is in progress.
        if (preloadingCountFlow.value != 0) {
            return
        }
    }
}

/**
 * Waits while the player still stands at [preloadIndex]; returns once preloadIndexFlow moves on,
 * so the caller's join ends and the loop counts the lead again from the new index. Cancelling
 * [thisJob] (a child of preloadJob) ends the wait early.
 */
private suspend fun TTSAudioLoader.preloadWhenReady(preloadIndex: Int, title: String, thisJob: Job) {
    val next = preloadIndexFlow.first { it != preloadIndex || !thisJob.isActive }
    TTSAudioLoadService.ttsLogger.debug("TTSAudioLoader", "autoPrepare: $title index $preloadIndex -> $next, restart")
}
