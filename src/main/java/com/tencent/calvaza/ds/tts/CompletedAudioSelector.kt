/*
 * Maps an (index, job) pair to the job's audio through getCompleteValueOrNull, which can yield
 * null, and ignores the index.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.ds.coroutines.getCompleteValueOrNull
import com.tencent.calvaza.ds.tts.TTSAudioLoader.Companion.AudioData

import kotlinx.coroutines.Deferred

/** 选择已完成加载的音频 */
private object CompletedAudioSelector :
  (Pair<Int, Deferred<AudioData>>) -> AudioData? {
  override fun invoke(pair: Pair<Int, Deferred<AudioData>>): AudioData? {
    return getCompleteValueOrNull(pair.second)
  }
}
