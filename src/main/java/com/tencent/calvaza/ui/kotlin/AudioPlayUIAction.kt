/*
 * Default AudioPlayUi members that keep the audio id in mAudioId, store a null id as an empty
 * string and report key 0.
 */
package com.tencent.calvaza.ui.kotlin

import com.tencent.calvaza.audio.player.AudioPlayUi

interface AudioPlayUIAction: AudioPlayUi {

  override fun getKey(): Int = 0

  override fun getAudioId(): String = this.mAudioId

  override fun setAudioId(audioId: String?) {
    this.mAudioId = audioId ?: ""
  }

  var mAudioId: String
}
