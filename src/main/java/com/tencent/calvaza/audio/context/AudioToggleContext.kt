/*
 * Immutable value holding one AudioChangeWatcher.From, with data-class equality.
 */
package com.tencent.calvaza.audio.context

import com.tencent.calvaza.ds.tts.AudioChangeWatcher

data class AudioToggleContext(val from: AudioChangeWatcher.From)
