package com.tencent.calvaza.audio.recorder

import com.tencent.calvaza.audio.AudioUtils
import java.io.File

/**
 * Saved state of a paused lecture recording, stored as JSON in a draft review's audioId: the PCM
 * segment files recorded so far (16-bit little-endian samples), their format and the recorded
 * length in milliseconds. A draft is restored from it, and deleting the draft deletes its files.
 */
class RecordContext {
    /** Paths of the recorded PCM segments, in recording order. */
    var files: MutableList<String> = ArrayList()

    /** Recorded length in milliseconds. */
    var duration: Long = 0

    var sampleRate: Int = 16000

    var channelCount: Int = 1

    /**
     * Deletes every recorded segment; a file already gone is skipped.
     */
    fun deleteFiles() {
        files.forEach { path ->
            val file = File(path)
            if (file.exists()) {
                file.delete()
            }
        }
    }

    /**
     * Volumes (0 to 100) of the recording, segment after segment, on the scale of the live wave
     * (AudioUtils.calculateVolume): AudioUtils.calculatePCMVolumes of each segment file.
     */
    fun calculatePCMVolumes(): List<Int> = files.flatMap { AudioUtils.calculatePCMVolumes(it, sampleRate) }
}
