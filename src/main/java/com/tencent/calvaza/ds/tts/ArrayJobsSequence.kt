/*
 * Converts a (key, job array) entry into a sequence of that array's audio loading jobs.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.ds.tts.TTSAudioLoader.Companion.AudioData
import com.tencent.calvaza.ds.utils.asSequence

import java.util.concurrent.atomic.AtomicReferenceArray

import kotlin.sequences.Sequence

import kotlinx.coroutines.Deferred

/** 转换：（键，任务数组） -> 音频加载任务序列 */
private object ArrayJobsSequence : (Pair<String, AtomicReferenceArray<Deferred<AudioData>>>) -> Sequence<Deferred<AudioData>> {
  /**
   * The string key is dropped and only the array is turned into a sequence, using the project's
   * asSequence helper.
   */
  override fun invoke(it: Pair<String, AtomicReferenceArray<Deferred<AudioData>>>): Sequence<Deferred<AudioData>> =
    it.second.asSequence()
}
