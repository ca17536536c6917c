package com.tencent.calvaza.ds.player

import com.tencent.calvaza.audio.AudioFileType
import com.tencent.calvaza.audio.itor.AudioItem
import com.tencent.calvaza.audio.itor.AudioIterable
import com.tencent.calvaza.audio.player.AudioPlayer
import com.tencent.calvaza.ds.album.AlbumTracksVO
import com.tencent.calvaza.ds.album.TrackInfo
import com.tencent.calvaza.ds.user.UserInfo
import com.tencent.calvaza.lecture.LectureAndTTSTimeOffDeploy

/**
 * Play queue over one album's tracks. The play order follows the album setting shared with the
 * catalogue header: 0 plays the list downwards, 1 upwards, 2 repeats the current track.
 * Tracks taken off the shelf (off != 0) are left out of the queue.
 * When the timed stop is set to "after this track" and this track ends, auto play stops until
 * [resetStopAutoPlay] (a user's next/previous) clears it.
 */
class AlbumAudioIterable(
    val tracks: AlbumTracksVO,
    val author: UserInfo,
    order: Int
) : AudioIterable() {

    @Volatile
    var order: Int = order
        private set

    @Volatile
    private var stopAutoPlay = false

    private val playable: List<TrackInfo> = tracks.trackList.filter { it.off == 0 }

    fun setOrder(order: Int) {
        this.order = order
    }

    fun resetStopAutoPlay() {
        stopAutoPlay = false
    }

    override fun isStopAutoPlay(): Boolean = stopAutoPlay

    override fun isSingle(): Boolean = playable.size <= 1

    private fun indexOfAudio(audioId: String?): Int {
        audioId ?: return -1
        return playable.indexOfFirst { it.audioId == audioId || it.trackId == audioId }
    }

    /** Index after [index] in the current order, or null at the end of the list. */
    private fun nextIndex(index: Int): Int? {
        if (index < 0) return null
        val target = when (order) {
            1 -> index - 1
            2 -> index
            else -> index + 1
        }
        return target.takeIf { it in playable.indices }
    }

    private fun prevIndex(index: Int): Int? {
        if (index < 0) return null
        val target = when (order) {
            1 -> index + 1
            2 -> index
            else -> index - 1
        }
        return target.takeIf { it in playable.indices }
    }

    override fun hasNext(currentAudioId: String?): Boolean =
        !stopAutoPlay && nextIndex(indexOfAudio(currentAudioId)) != null

    override fun next(audioId: String?): AudioItem? {
        if (stopAutoPlay) return null
        val index = nextIndex(indexOfAudio(audioId)) ?: return null
        return createAudioItem(playable[index])
    }

    override fun hasPrev(currentAudioId: String?): Boolean =
        prevIndex(indexOfAudio(currentAudioId)) != null

    override fun previous(audioId: String?): AudioItem? {
        val index = prevIndex(indexOfAudio(audioId)) ?: return null
        return createAudioItem(playable[index])
    }

    /**
     * The item to start with: [trackId] moved by [relatedPos] steps of the play order (-1 the
     * entry before it, 1 the one after, 0 the track itself). A missing or unknown track starts at
     * the head of the order; a step past either end stays on the track.
     */
    fun getAlbumRecordItem(trackId: String?, relatedPos: Int): AudioItem {
        require(playable.isNotEmpty()) { "album ${tracks.album.albumId} has no playable track" }
        var index = playable.indexOfFirst { it.trackId == trackId }
        if (index < 0) {
            index = if (order == 1) playable.lastIndex else 0
        }
        var steps = relatedPos
        while (steps > 0) {
            index = nextIndex(index) ?: break
            steps--
        }
        while (steps < 0) {
            index = prevIndex(index) ?: break
            steps++
        }
        return createAudioItem(playable[index])
    }

    private fun createAudioItem(track: TrackInfo): AudioItem {
        val album = tracks.album
        return AudioItem(track.audioId, track.duration, AudioFileType.Silk, track.reviewId,
            album.albumId, track.trackId, false).apply {
            title = track.title
            subTitle = album.name
            this.album = album.name
            artist = author.name.ifEmpty { track.authorName.ifEmpty { album.authorName } }
            userVid = author.vid.toString()
            // A paid track the reader has not bought plays its trial part only.
            isAudition = track.payType != 0 && album.free == 0 && track.trackId !in tracks.paidTracks
        }
    }

    override fun onPlayStateChange(state: Int, player: AudioPlayer?, audioItem: AudioItem?, o: Any?) {
        super.onPlayStateChange(state, player, audioItem, o)
        audioItem ?: return
        val albumId = audioItem.albumId ?: return
        val trackId = audioItem.trackId ?: return
        val playItem = TrackPlayItem(albumId, trackId)
        val timeOff = LectureAndTTSTimeOffDeploy.getInstance()
        when (state) {
            // playing / resumed: the timed stop follows the track now playing
            1, 3 -> timeOff.updatePlayItem(playItem)
            // finished: stop here when the timed stop waits for this track's end
            8 -> if (timeOff.listenFinishPlayItem == playItem) {
                stopAutoPlay = true
                timeOff.clearStatus()
            }
            else -> {}
        }
    }
}
