/*
 * Builds a coroutine scope for one login vid whose context carries a CoroutineLoginStatus and runs
 * on dispatcher.io. Its SupervisorJob is a child of DataSourceScope.job, so cancelling that job
 * also ends this scope. On completion the status is closed first, then the optional handler
 * receives the vid and the cause.
 */
package com.tencent.calvaza.ds.coroutines

import com.tencent.calvaza.ds.DataSourceApplication
import com.tencent.calvaza.ds.LoginStatus
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.globalClient
import com.tencent.calvaza.ds.kv.DataSourceLevelDB
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

class LoginStatusScope(
    status: LoginStatus,
    levelDb: DataSourceLevelDB,
    private val handler: ((vid: Long, err: Throwable?) -> Unit)? = null
) : CoroutineScope {

    val vid = status.vid
    internal val loginStatus = status.run {
        // Missing clients fall back in order: client falls back to globalClient, and syncClient
        // falls back to client, then globalClient.
        CoroutineLoginStatus(
            vid = this.vid, client = client ?: globalClient,
            syncClient = syncClient ?: (client ?: globalClient),
            driver = driver, levelDb = levelDb
        )
    }

    // 我们总是借助DataSourceScope来取消所有的任务
    internal val job: Job = SupervisorJob(DataSourceScope.job)

    override val coroutineContext: CoroutineContext = job + CoroutineName("LoginStatus:${status.vid}") + loginStatus + dispatcher.io

    init {
        // Registered here because onComplete reads vid and coroutineContext, which are initialized
        // above.
        job.invokeOnCompletion(::onComplete)
    }

    private fun onComplete(err: Throwable?) {
        val logger = DataSourceApplication.context.logger
        // A null err means normal completion, and it also takes the warn branch.
        if (err is CancellationException) {
            logger.info("DataSourceScope", "onComplete: canceled ${err.message}")
        } else {
            logger.warn("DataSourceScope", "onComplete: unexpected exit, may be wrong", err)
        }
        coroutineContext[CoroutineLoginStatus]?.close()
        handler?.invoke(vid, err)
    }
}
