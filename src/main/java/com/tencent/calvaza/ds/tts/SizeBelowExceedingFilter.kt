/*
 * Predicate over (key, job array) entries. It passes while a running total, held in a mutable
 * IntRef shared with the caller, stays below exceedingSize.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.ds.tts.TTSAudioLoader.Companion.AudioData

import java.util.concurrent.atomic.AtomicReferenceArray

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Deferred

/** 过滤：累计大小 < exceedingSize */
private class SizeBelowExceedingFilter(
  private val size: Ref.IntRef,
  private val exceedingSize: Int,
) : (Pair<String, AtomicReferenceArray<Deferred<AudioData>>>) -> Boolean {
  /**
   * The entry is never inspected, so the answer depends only on the current total. For example, a
   * total of 90 against 100 passes, and 100 fails.
   */
  override fun invoke(it: Pair<String, AtomicReferenceArray<Deferred<AudioData>>>): Boolean =
    size.element < exceedingSize
}
