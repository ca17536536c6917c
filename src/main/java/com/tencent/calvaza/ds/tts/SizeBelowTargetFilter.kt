/*
 * Predicate over (index, job) pairs that passes while a shared mutable total is below targetSize.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.ds.tts.TTSAudioLoader.Companion.AudioData

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Deferred

/** 过滤：累计大小 < targetSize */
private class SizeBelowTargetFilter(
  private val size: Ref.IntRef,
  private val targetSize: Int,
) : (Pair<Int, Deferred<AudioData>>) -> Boolean {
  /**
   * The pair itself is ignored. Once the total reaches the target, for example 100 of 100, every
   * pair is rejected.
   */
  override fun invoke(it: Pair<Int, Deferred<AudioData>>): Boolean {
    return size.element < targetSize
  }
}
