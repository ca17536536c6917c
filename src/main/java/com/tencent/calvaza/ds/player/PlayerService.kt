/*
 * Tracks whether playback is active and when it last stopped, in process-wide state flows updated
 * through onPlay and onStop.
 */
package com.tencent.calvaza.ds.player

import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.utils.CurrentTime
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * 维护播放状态
 */
object PlayerService {
  private const val TAG = "PlayerService"
  private val isPlayingFlow = MutableStateFlow<Boolean>(false)
  private val lastStopTimeFlow = MutableStateFlow<Long>(0)

  /** When playback last stopped (ms, CurrentTime clock), 0 before the first stop. */
  fun getLastStopTime(): Long = lastStopTimeFlow.value

  fun isPlaying(): Boolean {
    return isPlayingFlow.value
  }

  fun onPlay() {
    logger.debug(TAG, "onPlay")
    isPlayingFlow.value = true
  }

  fun onStop() {
    logger.debug(TAG, "onStop")
    // The stop time is recorded only on a real playing-to-stopped change, so repeated onStop calls
    // keep the earlier stop time.
    if (isPlayingFlow.compareAndSet(expect = true, update = false)) {
      lastStopTimeFlow.value = CurrentTime().millTime()
    }
  }
}
