/*
 * Completion callback for a preload job. On error it logs and nulls the job's slot. For manual
 * preloads it then undoes the count that preloadAudio added and may start the loader's auto
 * prepare.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.ds.tts.TTSAudioLoader.Companion.AudioData

import java.util.concurrent.atomic.AtomicReferenceArray

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.update

/**
 * 语音预加载完成回调：失败时清空对应槽位；手动预加载时减少预加载计数并启动自动预加载
 * @param isAuto 是否为自动预加载
 * @param index 语音文件顺序 index
 */
private class PreloadFailureHandler(
  private val tracingText: String,
  private val isAuto: Boolean,
  private val jobs: AtomicReferenceArray<Deferred<AudioData>?>,
  private val index: Int,
  private val loader: TTSAudioLoader,
) : (Throwable?) -> Unit {
  override fun invoke(e: Throwable?) {
    if (e != null) {
      TTSAudioLoadService.ttsLogger.warn("TTSAudioLoader", "preloadAsync failed $tracingText, $isAuto", e)
      // This plain set clears whatever the slot holds now, without comparing it to this job.
      jobs.set(index, null)
    }
    if (isAuto) return // 自动预加载不计入预加载计数
    // This runs for both success and failure, so a manual preload always restores the counter.
    loader.preloadingCountFlow.update { it - 1 }
    // Only the handler that flips the flag from false to true calls autoPrepare. Later completions
    // skip it.
    if (loader.isAutoPrepareStart.compareAndSet(false, true)) {
      loader.autoPrepare()
    }
  }
}
