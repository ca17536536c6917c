/*
 * Adapts a DataSource to IjkMediaPlayer's IMediaDataSource so the slow open and prepare steps run
 * off the player's reading thread. A lazy prepareJob on the io dispatcher does that work. getSize
 * and readAt start it and block on it through prepareIfNeed, because joining a lazy job starts it.
 * After cancel, readAt reports end of stream. waitingPrepared lets coroutine callers suspend until
 * preparation ends.
 */
package com.tencent.calvaza.audio.player.hear

import com.tencent.calvaza.audio.player.exo.upstream.DataSource
import com.tencent.calvaza.audio.player.exo.upstream.WaitingDataSource
import com.tencent.calvaza.audio.player.exo.upstream.http.RemoteDataSource
import com.tencent.calvaza.ds.debugMode
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import tv.danmaku.ijk.media.player.misc.IMediaDataSource

/**
 * 包装数据源供 IjkMediaPlayer 使用，[DataSource.open]、[DataSource.prepare] 的耗时操作在 [prepareJob] 中异步处理，
 * 读取前会等待准备完成
 */
class WHPlayerDataSourceWrapper(
    private val scope: CoroutineScope,
    val ds: DataSource,
    private val id: Int,
) : IMediaDataSource {

    companion object {
        private const val TAG = "WHPlayerDataSourceWrapper"
    }

    // 标记数据源是否已经准备完毕
    @Volatile
    var isPrepared = false
        private set

    /**
     * Nothing runs until the first join. isPrepared becomes true only if open, prepare and the
     * optional wait all return without throwing.
     */
    private val prepareJob: Job = scope.launch(dispatcher.io, CoroutineStart.LAZY) {
        logger.info(TAG, "prepareJob: $id start")
        ds.open()
        ds.prepare()
        (ds as? WaitingDataSource)?.waitingForSource()
        isPrepared = true
        logger.info(TAG, "prepareJob: $id end")
    }

    private fun prepareIfNeed() {
        // The caller does not wait once the job has finished for any reason, or once cancellation
        // was requested.
        if (!prepareJob.isCompleted && !prepareJob.isCancelled) {
            logger.debug(TAG, "readAt: $id prepare not ready, just waiting")
            // This blocks the reading thread until the preparation job ends.
            runBlocking(scope.coroutineContext) {
                prepareJob.join() // 等待准备完成
            }
        }
    }

    fun cancel() {
        logger.info(TAG, "cancel $id")
        prepareJob.cancel()
    }

    override fun close() {
        logger.info(TAG, "close $id")
        ds.close()
        isPrepared = false
    }

    val resUrl: String?
        get() = (ds as? RemoteDataSource)?.audioUrl

    override fun getSize(): Long {
        prepareIfNeed()
        val size = ds.length
        logger.info(TAG, "getSize: $size")
        return when {
            // An unknown length, such as -1 or 0, is reported as Long.MAX_VALUE so the player
            // treats the stream as unbounded.
            size >= 1 -> size // 返回真实大小
            else -> Long.MAX_VALUE // 返回无限大
        }
    }

    override fun readAt(position: Long, buffer: ByteArray?, offset: Int, size: Int): Int {
        prepareIfNeed()
        if (debugMode) {
            logger.debug(TAG, "readAt: $id $position, ${buffer?.size}, $offset, $size, cur=${ds.bytesOffset()}")
        }
        if (buffer == null) {
            return 0
        }
        // This check comes after prepareIfNeed, so a cancelled preparation ends the stream with -1
        // instead of reading a source that was never opened.
        if (prepareJob.isCancelled) {
            logger.debug(TAG, "readAt: $id already canceled, mark end")
            return -1
        }
        return when (position) {
            // With a current offset of 4096, a request at 4096 reads directly, while a request at
            // 0 seeks back first.
            ds.bytesOffset() -> {
                ds.read(buffer, offset, size).also {
                    logger.debug(TAG, "readAt: $id res=$it")
                } // 不用seek了，直接读
            }

            else -> {
                ds.seekTo(position)
                ds.read(buffer, offset, size).also {
                    logger.debug(TAG, "readAt: $id res=$it")
                }
            }
        }
    }

    suspend fun waitingPrepared() {
        prepareJob.join()
    }
}
