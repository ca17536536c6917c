/*
 * Predicate over (index, job) pairs that keeps only audio loading jobs still active, meaning
 * neither completed nor cancelled.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.ds.tts.TTSAudioLoader.Companion.AudioData

import kotlinx.coroutines.Deferred

/** 判断任务是否仍处于活跃状态 */
private object ActiveDeferredFilter : (Pair<Int, Deferred<AudioData>>) -> Boolean {
  override fun invoke(pair: Pair<Int, Deferred<AudioData>>): Boolean = pair.second.isActive
}
