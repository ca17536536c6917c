/*
 * Does the same extraction as the pair-based selector, but takes a bare job and returns the
 * nullable result of getCompleteValueOrNull.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.ds.coroutines.getCompleteValueOrNull
import com.tencent.calvaza.ds.tts.TTSAudioLoader.Companion.AudioData

import kotlinx.coroutines.Deferred

/** 转换：待处理任务 -> 已完成加载的音频 */
private object CompletedAudioValue : (Deferred<AudioData>) -> AudioData? {
  override fun invoke(it: Deferred<AudioData>): AudioData? = getCompleteValueOrNull(it)
}
