/*
 * Starts loading one voice segment. It logs the trace text, counts non-auto preloads in the
 * loader's preloading counter, then suspends until the loader returns normalized audio.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.ds.album.TTSVoice
import com.tencent.calvaza.ds.tts.TTSAudioLoader.Companion.AudioData

import kotlinx.coroutines.flow.update

/**
 * 异步预加载一段语音
 * @param index 语音文件顺序 index
 * @param isAuto 是否为自动预加载
 * @return 加载并规整后的音频数据
 */
private suspend fun preloadAudio(
  tracingText: String,
  isAuto: Boolean,
  loader: TTSAudioLoader,
  voice: TTSVoice,
  index: Int,
): AudioData {
  TTSAudioLoadService.ttsLogger.debug("TTSAudioLoader", "preloadAsync start $tracingText")
  if (!isAuto) {
    // This increment matches the decrement in PreloadFailureHandler. Auto preloads are counted on
    // neither side.
    loader.preloadingCountFlow.update { it + 1 }
  }
  return loader.loadAndNormalizeAudioData(voice, index)
}
