/*
 * Pairs a slot index with its job, or returns null for an empty slot. For example, (3, null) gives
 * null.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.ds.tts.TTSAudioLoader.Companion.AudioData

import kotlinx.coroutines.Deferred

/** 转换：（索引，可选任务）到（索引，任务）的键值对 */
private object IndexedDeferredPair : (Int, Deferred<AudioData>?) -> Pair<Int, Deferred<AudioData>>? {
  override fun invoke(index: Int, deferred: Deferred<AudioData>?): Pair<Int, Deferred<AudioData>>? {
    return deferred?.let { index to it }
  }
}
