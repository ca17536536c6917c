/*
 * Predicate that empties one slot of a shared job array when that slot still holds the given job.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.ds.tts.TTSAudioLoader.Companion.AudioData

import java.util.concurrent.atomic.AtomicReferenceArray

import kotlinx.coroutines.Deferred

/** 当且仅当对应槽位的任务未发生变更时，将其置空 */
private class ClearSlotIfUnchanged(
  private val array: AtomicReferenceArray<Deferred<AudioData>?>,
) : (Pair<Int, Deferred<AudioData>>) -> Boolean {
  override fun invoke(pair: Pair<Int, Deferred<AudioData>>): Boolean {
    val (index, deferred) = pair
    // compareAndSet compares by reference. It writes null and returns true only if the slot still
    // holds this exact job, so a slot already refilled with another job is left alone and false is
    // returned.
    return array.compareAndSet(index, deferred, null)
  }
}
