/*
 * Tracks where playback sits within one track's speech-to-text lyric nodes, and publishes the node
 * under the playhead along with its progress. renderInfoFlow is the position source. A saved play
 * record or the track's duration at position zero fills it first. Live player status for this
 * track then takes it over, and ownByPlayState records that. That render info is combined with the
 * player status and the loaded lyric model, and each combination restarts a loop that runs
 * calculate on the main thread, every 800 ms while playing. calculate walks the linked node list
 * from the last found node, updates the current node here and in LyricsService, and emits a
 * LyricsRangeInfo.
 */
package com.tencent.calvaza.weHear.lyrics.domain

import android.os.SystemClock

import com.tencent.calvaza.ds.album.AlbumService
import com.tencent.calvaza.ds.fragment.PlayStatus
import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.ds.player.AudioPlayProgress
import com.tencent.calvaza.ds.player.ReactNativePlayerService
import com.tencent.calvaza.ds.player.RnPlayerStatus
import com.tencent.calvaza.ds.player.TrackPlayItem
import com.tencent.calvaza.weHear.lyrics.entity.TrackSTTPosInfoNode

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach

class TrackSttWatcher(val scope: CoroutineScope, val albumId: String, val trackId: String) {
    /**
     * Supplies the lyric model; only its non-null data reaches the calculation.
     */
    val loader = SttLiveDataLoader(scope, albumId, trackId)

    /**
     * Latest node, start position and percent for the lyric view; each LyricsRangeInfo carries a
     * callback that reruns calculate with the same snapshot.
     */
    val lyricsRangeInfoFlow = MutableStateFlow<LyricsRangeInfo?>(null)
    val lyricsCurrentNodeModel = MutableStateFlow<TrackSTTPosInfoNode?>(null)

    // 是否被player playState回调占有
    var ownByPlayState: Boolean = false
        private set
    /**
     * Set when the saved play record seeded renderInfoFlow; cleared as soon as player status
     * arrives.
     */
    var ownByRecord: Boolean = false
        private set
    /**
     * Position source for this track; it stays null until the record, the track duration or the
     * player fills it, and filterNotNull keeps the combine waiting until then.
     */
    private val renderInfoFlow = MutableStateFlow<TrackCurrentRenderInfo?>(null)
    /**
     * Only statuses whose trackId equals this track pass, so a null status or one for another
     * track never updates this watcher.
     */
    val nowPlayingFlow = PlayStatus.mCurrentPlayStatus
        .filter { it?.trackId == trackId }

    private val lyricsModelFlow = loader.modelFlow
        .mapNotNull {
            it.data
        }.onEach {
            // A new model makes the node found in the old list meaningless, so the current node is
            // cleared and the next calculate walks from the new head.
            withContext(Dispatchers.Main) {
                setCurrentTrackSTTNode(null)
            }
        }

    init {
        // 没有播放状态时，用播放记录或曲目时长初始化进度
        scope.launch(loginStatusScope.coroutineContext) {
            // The record lookup may finish after player status has already arrived.
            val lastLocation = AlbumService.getTrackRecord(trackId)
            // Player status wins: if it has already taken over, the record must not overwrite its
            // position.
            if (ownByPlayState) return@launch
            if (lastLocation != null) {
                withContext(Dispatchers.Main) {
                    ownByRecord = true
                    renderInfoFlow.value = TrackCurrentRenderInfo().also { ri ->
                        ri.lastPositionUpdateTime = 0
                        // The record's elapsed and duration are used as stored, with no one-second
                        // lead and a zero update time.
                        ri.msPos = lastLocation.elapsed
                        ri.speed = 1f
                        ri.duration = lastLocation.duration
                    }
                }
            } else {
                val track = withContext(Dispatchers.IO) {
                    TrackSTTService.getTrackVOWith(albumId, trackId)
                } ?: return@launch
                withContext(Dispatchers.Main) {
                    // Checked again after the IO call, since player status may have arrived
                    // meanwhile.
                    if (!ownByPlayState) {
                        renderInfoFlow.value = TrackCurrentRenderInfo().also { ri ->
                            ri.lastPositionUpdateTime = 0
                            ri.msPos = 0
                            ri.speed = 1f
                            ri.duration = track.duration
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns each player status for this track into render info; collectLatest drops a half-built
     * one when a newer status arrives.
     */
    private val stateTask = scope.launch {
        nowPlayingFlow.collectLatest {
            if (it == null) return@collectLatest
            val newRenderInfo = TrackCurrentRenderInfo().also { ri ->
                ri.state = it.status
                it.toString()
                if (ri.state == RnPlayerStatus.playing) {
                    // Player elapse and duration are scaled by 1000, and one second is added to
                    // the position, e.g. elapse 5 gives msPos 6000.
                    ri.msPos = it.elapse * 1000 + 1000
                    ri.duration = it.duration * 1000L
                } else {
                    if (it.duration > 0) {
                        // 优先使用播放器显示的进度

                        // 在播放器进度上再增加一秒
                        ri.msPos = it.elapse * 1000 + 1000
                        ri.duration = it.duration * 1000L
                    } else {
                        // With no usable duration, falls back to the last stored play item, but
                        // only if it is this album and track.
                        val result = ReactNativePlayerService.getLastPlayItemWithProgress()
                        val lastTrackPlayItem = result?.item as? TrackPlayItem
                        val lastPlayProgress = result?.progress as? AudioPlayProgress
                        if (lastPlayProgress != null) {
                            if (lastTrackPlayItem?.albumId == albumId &&
                                lastTrackPlayItem.trackId == trackId) {
                                ri.msPos = lastPlayProgress.elapsed
                                ri.duration = lastPlayProgress.duration
                            } else {
                                // -1 marks the position and duration as unknown.
                                ri.msPos = -1
                                ri.duration = -1
                            }
                        } else {
                            ri.msPos = -1
                            ri.duration = -1
                        }
                    }
                }
                // Stamps when this position was taken, together with the reported speed.
                ri.lastPositionUpdateTime = SystemClock.elapsedRealtime()
                ri.speed = it.speed.toFloat()
                ri.usePlayRange = false
            }
            withContext(Dispatchers.Main) {
                // Set even when the new info is equal, so a late record lookup still backs off.
                ownByPlayState = true
                ownByRecord = false
                // An equal value is not written, so it does not re-trigger the combine and restart
                // the check loop.
                if (newRenderInfo.isSame(renderInfoFlow.value)) return@withContext
                renderInfoFlow.value = newRenderInfo
            }
        }
    }
    /**
     * Any change in status, model or render info builds a fresh snapshot; collectLatest hands it
     * to calculateWithPlayCheck, which cancels the loop for the previous one.
     */
    private val trackTask = scope.launch {
        combine(
            nowPlayingFlow,
            lyricsModelFlow,
            renderInfoFlow.filterNotNull()
        ) { status, model, movement ->
            TrackLyricsData(status, model, movement)
        }.collectLatest {
            calculateWithPlayCheck(it)
        }
    }

    private var playCheckTask: Job? = null

    private var currentTrackSTTNode: TrackSTTPosInfoNode? = null

    /**
     * Finds the last node starting at or before the position by walking forward or back from the
     * last found node, so a steady playhead costs only a step or two, then emits a LyricsRangeInfo
     * for it. Every caller runs it on the main thread, where currentTrackSTTNode is also cleared
     * and set.
     */
    private fun calculate(data: TrackLyricsData) {
        var node: TrackSTTPosInfoNode?
        var prev: TrackSTTPosInfoNode

        // 从当前节点开始遍历，没有当前节点时从头节点开始
        node = currentTrackSTTNode ?: data.model.head ?: return
        // Elvis binds before the comparison: a snapshot older than the current renderInfoFlow
        // version is dropped; with no current value the bound is 0.
        if (data.renderInfo.version < renderInfoFlow.value?.version ?: 0L) {
            // 永远只计算最新进度的song play action lyrics
            return
        }
        val pos = data.renderInfo.currentMsPos
        if (pos < 0L) {
            // 过低覆盖，不该出现的无效值
            return
        }
        // At position zero the head is selected and reported at 0 percent; the forward search
        // below still runs and may emit again.
        if (pos == 0L && currentTrackSTTNode != data.model.head) {
            setCurrentTrackSTTNode(data.model.head)
            // 刚开始时设置lyricsRangeInfoFlow进度为起始
            lyricsRangeInfoFlow.value = LyricsRangeInfo(
                needAnimationFrame = false,
                fromPos = 0,
                toPos = -1,
                timestamp = -1L,
                percent = 0f,
                node = data.model.head!!,
                renderInfo = data.renderInfo,
            ) {
                calculate(data)
            }
        }

        // 当前位置在当前node的起始位置之后，可以尝试往后遍历查找满足条件的第一个节点
        if (pos >= node.posInfo.msStart) {
            prev = node
            // Stops at the last node whose msStart is at or below pos; e.g. starts 0, 3000, 7000
            // and pos 5000 give the 3000 node.
            while (node != null) {
                if (pos >= node.posInfo.msStart) {
                    prev = node
                    node = node.next
                } else {
                    break
                }
            }
            // A matched node with msEnd 0 has no end time; with a positive position it clears the
            // current node and nothing is emitted.
            if (pos > prev.posInfo.msEnd && prev.posInfo.msEnd == 0L) {
                // 节点没有结束时间且已超出时，不显示歌词
                setCurrentTrackSTTNode(null)
                return
            }
            if (this.currentTrackSTTNode != prev) {
                setCurrentTrackSTTNode(prev)
            }
            // 刚刚定位节点，设置lyricsRangeInfoFlow进度为起始
            val node = prev
            lyricsRangeInfoFlow.value = LyricsRangeInfo(
                needAnimationFrame = false,
                fromPos = pos,
                toPos = -1,
                timestamp = -1L,
                percent = node.percent(pos),
                node = node,
                renderInfo = data.renderInfo,
            ) {
                calculate(data)
            }
            return
        }

        // 当前位置在前，反向遍历节点
        var earliest: TrackSTTPosInfoNode = node
        var before = earliest.prev
        // Walks back while pos is before the previous node's start, ending at the nearest earlier
        // node starting at or before pos, or null past the head.
        while (before != null && pos < before.posInfo.msStart) {
            earliest = before
            before = before.prev
        }
        if (before != null) {
            if (this.currentTrackSTTNode != before) {
                setCurrentTrackSTTNode(before)

                // 刚刚定位节点，设置lyricsRangeInfoFlow进度为起始
                val node = before
                lyricsRangeInfoFlow.value = LyricsRangeInfo(
                    needAnimationFrame = false,
                    fromPos = pos,
                    toPos = -1,
                    timestamp = -1L,
                    percent = node.percent(pos),
                    node = node,
                    renderInfo = data.renderInfo,
                ) {
                    calculate(data)
                }
            } else {
                // 刚刚定位节点，设置lyricsRangeInfoFlow进度为起始
                lyricsRangeInfoFlow.value = LyricsRangeInfo(
                    needAnimationFrame = false,
                    fromPos = pos,
                    toPos = -1,
                    timestamp = -1L,
                    percent = before.percent(pos),
                    node = earliest,
                    renderInfo = data.renderInfo,
                ) {
                    calculate(data)
                }
            }
        } else if (earliest == data.model.head) {
            if (this.currentTrackSTTNode != earliest) {
                setCurrentTrackSTTNode(earliest)
            }
            lyricsRangeInfoFlow.value = LyricsRangeInfo(
                needAnimationFrame = false,
                fromPos = pos,
                toPos = -1,
                timestamp = -1L,
                percent = earliest.percent(pos),
                node = earliest,
                renderInfo = data.renderInfo,
            ) {
                calculate(data)
            }
        }
    }

    private fun calculateCurrentNode(data: TrackLyricsData): TrackSTTPosInfoNode? {
        val head = data.model.head ?: return null
        val pos = data.renderInfo.currentMsPos
        if (pos < 0L) {
            // 过低覆盖，不该出现的无效值
            return null
        }
        if (pos == 0L) {
            return data.model.head
        }
        var prev2: TrackSTTPosInfoNode
        return if (pos >= head.posInfo.msStart) {
            // 当前位置在当前node的起始位置之后，可以尝试往后遍历查找满足条件的第一个节点
            var node = head.next
            prev2 = head
            while (node != null) {
                if (pos >= node.posInfo.msStart) {
                    prev2 = node
                    node = node.next
                } else {
                    break
                }
            }
            if (pos > prev2.posInfo.msEnd && prev2.posInfo.msEnd == 0L) {
                // 节点没有结束时间且已超出时，不显示歌词
                return null
            }
            prev2
        } else {
            var node = head.prev
            // 当前位置在前，反向遍历节点

            prev2 = head

            while (node != null) {
                if (pos < node.posInfo.msStart) {
                    prev2 = node
                    node = node.prev
                } else {
                    break
                }
            }
            if (node != null) {
                node
            } else if (prev2 == data.model.head) {
                prev2
            } else {
                return null
            }
        }
    }

    /**
     * True only when the latest render info carries a player state of playing or loading; false
     * while it is still null.
     */
    fun isLoadingOrPlaying(): Boolean {
        return renderInfoFlow.value?.state == RnPlayerStatus.playing
        || renderInfoFlow.value?.state == RnPlayerStatus.loading
    }

    /**
     * Cancels the previous loop, so only one snapshot is computed at a time. Because data is a
     * fixed snapshot, its status never changes inside the loop, and a playing snapshot repeats
     * every 800 ms until the next snapshot or release cancels it.
     */
    private fun calculateWithPlayCheck(data: TrackLyricsData) {
        playCheckTask?.cancel()
        playCheckTask = scope.launch {
            withContext(Dispatchers.Main) {
                calculate(data)
            }
            while (data.status?.status == RnPlayerStatus.playing) {
                withContext(Dispatchers.Main) {
                    calculate(data)
                }
                delay(800)
            }
        }
    }

    private fun setCurrentTrackSTTNode(node: TrackSTTPosInfoNode?) {
        currentTrackSTTNode = node
        // LyricsService.currentTrackSTTNode is shared, so the last watcher to write it wins.
        LyricsService.currentTrackSTTNode = node
    }

    /**
     * Stops status collection, snapshot combining and the check loop.
     */
    fun release() {
        stateTask.cancel()
        trackTask.cancel()
        playCheckTask?.cancel()
    }
}
