/*
 * Recovers from failed HTTP calls by error code: one code triggers a token refresh through
 * LoginService and another an account verification, and handle reports true only when that step
 * finished without throwing. Both paths go through waitingForRefreshAsync, which keeps the current
 * job with its start time in an AtomicReference so that concurrent failures await one lazy
 * Deferred instead of each starting their own. A token refresh job is shared for ten seconds after
 * it is installed, while verification passes a window of zero.
 */
package com.tencent.calvaza.ds.remote

import android.os.SystemClock
import com.tencent.calvaza.ds.dataSourceScope
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.remote.error.HearHttpException
import com.tencent.calvaza.ds.remote.error.HttpErrorHandler
import com.tencent.calvaza.ds.utils.catchAllErrorHandle
import com.tencent.calvaza.ds.utils.waitingForLastValue
import com.tencent.calvaza.loginservice.model.LoginService
import com.tencent.calvaza.model.domain.Account
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async

object ReadHttpErrorHandler : HttpErrorHandler {

    private const val TAG = "ReadHttpErrorHandler"

    // minRefreshTokenDuration 限制10S 刷新一次token
    private val minRefreshTokenDuration = TimeUnit.SECONDS.toMillis(10)
    /**
     * Pairs the elapsedRealtime at which the current refresh job was installed with that job; it
     * is null until the first refresh or after an expired entry is cleared.
     */
    private val refreshTokenJobRef = AtomicReference<Pair<Long, Deferred<Account?>>?>(null)
    private val verifyJobRef = AtomicReference<Pair<Long, Deferred<Boolean>>?>(null)
    private suspend fun handleNeedVerify(error: HearHttpException): Boolean {
        return try {
            // With a window of zero the elapsed time is never below it, so every verification
            // replaces the stored job rather than joining one.
            val refreshAsync = waitingForRefreshAsync(verifyJobRef, error, 0) {
                LoginService.verifyAccount().waitingForLastValue()
            }
            // await starts the lazy job if no caller has started it yet, and it rethrows any
            // failure from the block, which the catch turns into false.
            val res = refreshAsync.await()
            logger.debug(TAG, "handleNeedVerify: res $res")
            res
        } catch (e: Throwable) {
            logger.warn(TAG, "handleNeedVerify: failed", e)
            false
        }
    }

    private suspend fun handleSessionTimeout(error: HearHttpException): Boolean {
        val accountRes = try {
            val refreshAsync = waitingForRefreshAsync(refreshTokenJobRef, error, minRefreshTokenDuration) {
                LoginService.refreshToken(error.url).waitingForLastValue()
            }
            refreshAsync.await()
        } catch (e: Throwable) {
            logger.warn(TAG, "handleSessionTimeout: refresh token failed", e)
            return false
        }
        logger.info(TAG, "handleSessionTimeout: refresh token over ${accountRes?.refreshToken}")
        // A null account still counts as success; only a thrown error makes the caller see false.
        return true
    }

    // Reuses the job started less than minDuration ago, otherwise installs a new lazy job
    private fun <T> waitingForRefreshAsync(
        jobRef: AtomicReference<Pair<Long, Deferred<T>>?>,
        error: HearHttpException,
        minDuration: Long,
        block: suspend (HearHttpException) -> T): Deferred<T> {
        var refreshAsync: Deferred<T>? = null
        var pendingAsync: Deferred<T>? = null
        // A failed compareAndSet means another caller changed the reference, so the loop reads the
        // state again.
        while (refreshAsync == null) {
            val cur = jobRef.get()
            val curRealtime = SystemClock.elapsedRealtime()
            if (cur == null) {
                // The pending job is built once and kept across retries; being lazy, it never runs
                // its block if another caller's job wins.
                if (pendingAsync == null) {
                    // The fresh Job() in the context becomes this coroutine's parent, so a failed
                    // block doesn't cancel dataSourceScope's own job.
                    pendingAsync = dataSourceScope.async(
                        catchAllErrorHandle + Job(),
                        CoroutineStart.LAZY
                    ) {
                        block(error)
                    }
                }
                if (jobRef.compareAndSet(cur, curRealtime to pendingAsync)) {
                    logger.debug(TAG, "waitingForRefreshAsync: create new refresh job ${error.url}")
                    refreshAsync = pendingAsync
                }
            } else {
                // Example: a job stored at 5000 ms with a 10000 ms window is shared by a call at
                // 14999 and cleared by one at 15000, after which the next pass installs a new job.
                if (curRealtime - cur.first < minDuration) {
                    logger.debug(TAG, "waitingForRefreshAsync: reuse last refresh job ${ curRealtime - cur.first } $curRealtime")
                    refreshAsync = cur.second
                } else {
                    // This clears the entry only if it is unchanged, so a job that another caller
                    // just installed is kept.
                    jobRef.compareAndSet(cur, null)
                }
            }
        }
        return refreshAsync
    }

    override suspend fun handle(error: HearHttpException, statusCode: Int, requestId: Long?): Boolean {
        logger.info(TAG, "handle: $statusCode $requestId ${error.error} ${error.url}")
        // Any code other than these two is left unhandled by returning false.
        return when (error.errorCode) {
            -2012 -> handleSessionTimeout(error)
            -2041 -> handleNeedVerify(error)
            else -> false
        }
    }

}
