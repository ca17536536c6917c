/*
 * Forwards audio player state changes to PlayerService as play or stop signals. bind registers
 * this object with the watcher system on the main-thread scheduler. It then syncs PlayerService
 * with the current player state, so it need not wait for the next change.
 */
package com.tencent.calvaza.ds.player

import android.util.Log
import com.tencent.calvaza.audio.AudioStateWatcher
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.audio.itor.AudioItem
import com.tencent.calvaza.audio.player.AudioPlayState
import com.tencent.calvaza.util.WRLog
import moai.core.watcher.Watchers
import rx.android.schedulers.AndroidSchedulers

internal object DataSourcePlayerStatusCallback: AudioStateWatcher {
    private const val TAG = "DataSourcePlayerStatusCallback"
    private var isBind = false
    fun bind() {
        // Repeated calls return early, so the watcher is bound only once.
        if (isBind) {
            return
        }
        Watchers.bind(this, AndroidSchedulers.mainThread())
        isBind = true
        // A missing player gives a null state, which is treated as stopped.
        val state = AudioPlayService.getCurAudioPlayer()?.state
        WRLog.tts(Log.DEBUG, TAG, "bind: $state")
        if(state == AudioPlayState.Playing || state == AudioPlayState.Loading){
            PlayerService.onPlay()
        }else{
            PlayerService.onStop()
        }
    }

    override fun onPlayStateChanged(item: AudioItem?, bookId: String, audioId: String, state: Int) {
        // numeric play states reported by the audio player; others are ignored
        when(state) {
            1, 3 -> {
                PlayerService.onPlay()
            }
            2, 7, 9, 4, 5 -> {
                PlayerService.onStop()
            }
        }
    }
}
