/*
 * Loads a track's speech-to-text transcript and turns its position ranges into a doubly linked
 * list of nodes ordered by start offset. The load flow starts two concurrent jobs: one reads the
 * transcript AlbumService can return now, the other first syncs the track text and then reads
 * again. It emits Loading, then Local, then Synced results. If the synced read fails, the local
 * model is carried forward.
 */
package com.tencent.calvaza.weHear.lyrics.domain

import android.util.Log
import com.qmuiteam.compose.core.helper.LogTag
import com.tencent.calvaza.ds.album.AlbumService
import com.tencent.calvaza.ds.album.TrackInfo
import com.tencent.calvaza.ds.album.TrackSTTPosInfo
import com.tencent.calvaza.ds.album.asTrackSTTPosInfo
import com.tencent.calvaza.ds.album.syncTrackText
import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.util.ConcurrencyShare
import com.tencent.calvaza.util.DataLoadResult
import com.tencent.calvaza.util.LoadState
import com.tencent.calvaza.weHear.lyrics.entity.TrackSTTModel
import com.tencent.calvaza.weHear.lyrics.entity.TrackSTTPosInfoNode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

object TrackSTTService: LogTag {

    suspend fun fetchTrackSTT(trackId: String) {
        ELog.log(Log.INFO, TAG, "fetchTrackSTT trackId=${trackId}")
        // The key is built from the track id, so only calls for the same track share it.
        ConcurrencyShare.defaultInstance.joinPreviousOrRun("fetchTrackSTT-${trackId}") {
            withContext(Dispatchers.IO) {
                AlbumService.syncTrackText(trackId)
            }
        }
    }

    /**
     * The album track list is synced before the track info is looked up. Any failure at either
     * step is logged and returned as null.
     */
    suspend fun getTrackVOWith(albumId: String, trackId: String): TrackInfo? {
        ELog.log(Log.INFO, TAG, "getTrackVOWith albumId=$albumId, trackId=$trackId")
        return try {
            AlbumService.syncAlbumTrackList(albumId)
            val trackInfo = AlbumService.getOrSyncTrackInfo(trackId)
            trackInfo
        } catch (e: Throwable) {
            ELog.log(Log.ERROR, TAG, "getTrackVOWith albumId=$albumId, trackId=$trackId", e)
            null
        }
    }

    suspend fun trackSTTModel(trackId: String): TrackSTTModel? = withContext(Dispatchers.IO) {
        ELog.log(Log.INFO, TAG, "trackSTTModel trackId=$trackId")
        // Returns null when no remote transcript is found.
        val remoteTrackSTT = AlbumService.getRemoteTrackSTT(trackId) ?: return@withContext null
        val textLen = 50
        // Logs at most the first 50 characters. A 30-character text is logged whole, while a
        // 120-character text is cut to 50.
        ELog.log(Log.INFO, TAG, "trackSTTModel text=${remoteTrackSTT.text.substring(0, if (remoteTrackSTT.text.length <= textLen) remoteTrackSTT.text.length else textLen)}")

        val text = remoteTrackSTT.text
        var head: TrackSTTPosInfoNode? = null
        var tail: TrackSTTPosInfoNode? = null

        // Sets head and tail to the same single node; it is used only for the first non-empty
        // range.
        fun initNodeWith(trackSTTPosInfo: TrackSTTPosInfo) {
            val node = TrackSTTPosInfoNode(
                trackSTTPosInfo,
                text.substring(trackSTTPosInfo.posBegin.toInt(), trackSTTPosInfo.posEnd.toInt())
            )
            head = node
            tail = head
        }

        for (info in remoteTrackSTT.posInfo ?: listOf()) {
            // Ranges whose begin equals their end are skipped, so empty segments never become
            // nodes.
            if (info.posBegin != info.posEnd) {
                if (head == null) { // first node
                    initNodeWith(info.asTrackSTTPosInfo(trackId))
                } else { // add to list
                    val node = TrackSTTPosInfoNode(
                        info.asTrackSTTPosInfo(trackId),
                        text.substring(info.posBegin.toInt(), info.posEnd.toInt())
                    )
                    // Input that arrives in ascending order is appended at the tail. Equal begins
                    // keep their arrival order.
                    if (info.posBegin >= tail!!.posInfo.posBegin) {
                        tail!!.next = node
                        node.prev = tail!!
                        tail = node
                    } else {
                        // Otherwise this walks back from the tail's predecessor to the last node
                        // whose begin is not greater than the new one, as in an insertion sort.
                        // Example: with begins 0, 10, 20 and a new begin of 5, cur moves from 10
                        // to 0 and stops, giving 0, 5, 10, 20.
                        var cur = tail!!.prev
                        while (cur != null) {
                            if (cur.posInfo.posBegin > info.posBegin) {
                                cur = cur.prev
                            } else {
                                break
                            }
                        }
                        // No node starts at or before the new begin, so the new node becomes the
                        // head. Example: inserting 3 into 5, 10.
                        if (cur == null) {
                            head!!.prev = node
                            node.next = head!!
                            head = node
                        } else {
                            node.prev = cur
                            node.next = cur.next
                            // The walk starts before the tail, so cur.next is never null here and
                            // the tail stays unchanged.
                            cur.next?.prev = node
                            cur.next = node
                        }
                    }
                }
            }
        }
        // The model's version is the remote synckey.
        TrackSTTModel(
            trackId = trackId,
            text = text,
            version = remoteTrackSTT.synckey,
            head = head,
            bookRangeInfo = remoteTrackSTT.bookRangeInfo,
            tail = tail
        )
    }

    fun trackSttModelLoadFlow(trackId: String): Flow<DataLoadResult<TrackSTTModel>> = flow<DataLoadResult<TrackSTTModel>> {
        ELog.log(Log.INFO, TAG, "trackSttModelLoadFlow trackId=$trackId")
        emit(DataLoadResult(state = LoadState.Loading, data = null))
        // Both jobs start at once in loginStatusScope rather than in the flow's scope. Their
        // lifetime is therefore tied to that scope, not to the collector.
        val localDeferred = loginStatusScope.async {
            trackSTTModel(trackId)
        }
        val syncedDeferred = loginStatusScope.async {
            fetchTrackSTT(trackId)
            trackSTTModel(trackId)
        }

        var trackSTTModel: TrackSTTModel? = null
        try {
            trackSTTModel = localDeferred.await()
            emit(DataLoadResult(state = LoadState.Local, data = trackSTTModel))
        } catch (e: Throwable) {
            ELog.log(Log.ERROR, TAG, "[local] get track stt failed.", e)
            // The local read failed, so data is still null here.
            emit(DataLoadResult(state = LoadState.Local, data = trackSTTModel, error = e))
        }

        try {
            trackSTTModel = syncedDeferred.await()
            emit(DataLoadResult(state = LoadState.Synced, data = trackSTTModel))
        } catch (e: Throwable) {
            ELog.log(Log.ERROR, TAG, "[synced] get track stt failed.", e)
            // If the synced read fails, the local model, if any, is emitted with the error.
            emit(DataLoadResult(state = LoadState.Synced, data = trackSTTModel, error = e))
        }
    }.flowOn(Dispatchers.IO)
        .catch { e ->
        ELog.log(Log.ERROR, TAG, "trackSttModelLoadFlow flow error: ", e)
    }
}
