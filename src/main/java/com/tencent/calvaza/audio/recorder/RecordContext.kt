package com.tencent.calvaza.audio.recorder

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException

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
     * Volumes (0 to 100) of the recording, one for every VOLUME_INTERVAL_MS of sound, read from the
     * segment files: the root mean square of each window's samples in decibels, where 0 dB (full
     * scale) is 100 and MIN_DB or below is 0. Unreadable segments add nothing.
     */
    fun calculatePCMVolumes(): List<Int> {
        val volumes = ArrayList<Int>()
        val frameBytes = 2 * Math.max(1, channelCount)
        val windowSamples = Math.max(1, sampleRate * VOLUME_INTERVAL_MS / 1000)
        val buffer = ByteArray(windowSamples * frameBytes)
        files.forEach { path ->
            val file = File(path)
            if (!file.exists()) {
                return@forEach
            }
            try {
                BufferedInputStream(FileInputStream(file)).use { input ->
                    while (true) {
                        var read = 0
                        while (read < buffer.size) {
                            val n = input.read(buffer, read, buffer.size - read)
                            if (n < 0) break
                            read += n
                        }
                        if (read < 2) break
                        volumes.add(volumeOf(buffer, read))
                        if (read < buffer.size) break
                    }
                }
            } catch (e: IOException) {
                // a broken segment only loses its part of the wave
            }
        }
        return volumes
    }

    private fun volumeOf(data: ByteArray, length: Int): Int {
        var sum = 0.0
        var count = 0
        var i = 0
        while (i + 1 < length) {
            val sample = ((data[i + 1].toInt() shl 8) or (data[i].toInt() and 0xff)).toShort().toDouble()
            sum += sample * sample
            count++
            i += 2
        }
        if (count == 0) return 0
        val rms = Math.sqrt(sum / count)
        if (rms < 1.0) return 0
        val db = 20 * Math.log10(rms / Short.MAX_VALUE)
        val volume = ((db - MIN_DB) * 100 / -MIN_DB).toInt()
        return volume.coerceIn(0, 100)
    }

    companion object {
        const val VOLUME_INTERVAL_MS = 100
        private const val MIN_DB = -60.0
    }
}
