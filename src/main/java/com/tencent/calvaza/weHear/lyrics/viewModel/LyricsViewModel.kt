/*
 * Loads an album's tracks for the lyrics screen and picks out the current track. init must run
 * before loadData or onCleared, because it sets the lateinit ids and the watcher. loadData syncs
 * the album, then reads the local copy into albumWithTracksVO and lyricsTrackVO. onCleared passes
 * the track id to LyricsService.release.
 */
package com.tencent.calvaza.weHear.lyrics.viewModel

import androidx.lifecycle.ViewModel
import com.qmuiteam.compose.core.helper.LogTag
import com.tencent.calvaza.ds.getLogger
import com.tencent.calvaza.ds.album.AlbumService
import com.tencent.calvaza.ds.album.AlbumWithTracksVO
import com.tencent.calvaza.ds.error.DataSourceException
import com.tencent.calvaza.weHear.lyrics.domain.LyricsService
import com.tencent.calvaza.weHear.lyrics.domain.TrackSttWatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class LyricsViewModel : ViewModel(), LogTag {
    val albumWithTracksVO = MutableStateFlow<AlbumWithTracksVO?>(null)
    lateinit var lyricsWatcher: TrackSttWatcher
    lateinit var albumId: String
    lateinit var trackId: String
    var lyricsTrackVO: LyricsTrackVO? = null

    fun init(albumId: String, trackId: String) {
        this.albumId = albumId
        this.trackId = trackId
        lyricsWatcher = LyricsService.getWatcher(albumId, trackId)
    }

    fun loadData() {
        syncAndGetAlbumTrackList(albumId)
    }

    private fun syncAndGetAlbumTrackList(albumId: String, sync: Boolean = true) {
        GlobalScope.launch {
            if (sync) {
                // A failed sync is only logged, so the locally stored tracks are still read below.
                try {
                    AlbumService.syncAlbumTrackList(albumId)
                } catch (e: Exception) {
                    getLogger().warn(TAG, "syncAndGetAlbumTrackList fail", e)
                }
            }

            // If no local album is stored, DataSourceException is thrown and neither state field
            // is updated.
            albumWithTracksVO.value = (AlbumService.getLocalAlbumTracksFully(albumId)
                ?: throw DataSourceException(10012, "")).let {
                // Assigned before albumWithTracksVO gets its value, so flow collectors already see
                // it; stays null when no track id matches.
                this@LyricsViewModel.lyricsTrackVO =
                    it.tracks.asSequence().firstOrNull { track ->
                        track.info.trackId == this@LyricsViewModel.trackId
                    }?.let { vo ->
                        LyricsTrackVO(vo)
                    }

                it
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        LyricsService.release(trackId)
    }
}
