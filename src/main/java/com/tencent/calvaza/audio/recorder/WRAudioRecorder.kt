package com.tencent.calvaza.audio.recorder

import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.tencent.calvaza.audio.AudioUtils
import com.tencent.calvaza.audio.LogUtils
import com.tencent.calvaza.audio.player.AudioPlayer
import com.tencent.calvaza.audio.player.exo.upstream.FileDataSource
import com.tencent.calvaza.audio.player.track.PCMProvider
import com.tencent.calvaza.audio.player.track.TrackPlayer
import com.tencent.calvaza.voice.WXAudioEncoder
import rx.Observable
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile

/**
 * The recorder of the lecture and FM recording screens (RecordBaseFragment): records the
 * microphone as 16 kHz mono 16-bit PCM into one working file, which can be paused, continued from
 * any earlier position (seek cuts off what follows), played back, saved as a draft
 * (saveRecordState/restoreSavedState, a RecordContext) and finally uploaded as a silk voice file.
 * Volumes and a missing microphone permission are reported on the main thread.
 */
class WRAudioRecorder(private val context: Context) {

    /** Told when the microphone cannot be opened, which is how a refused permission shows. */
    interface IllegalStateListener {
        fun onPermitionMissed()
    }

    /** Gets the volume (0 to 100, AudioUtils.calculateVolume) of every block recorded. */
    interface VolumeChangedListener {
        fun onVolumeChange(volume: Int)
    }

    /** Sends a finished recording file to the server and gives the new audio's id. */
    interface AudioUploader {
        fun uploadAudio(filePath: String, audioType: String?): Observable<String>
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private val lock = Object()

    @Volatile
    private var illegalStateListener: IllegalStateListener? = null

    @Volatile
    private var volumeChangedListener: VolumeChangedListener? = null

    /** The working PCM file; created on the first start. */
    private var pcmFile: File? = null

    /** Bytes of PCM in the working file. */
    @Volatile
    private var recordedBytes: Long = 0

    private var audioRecord: AudioRecord? = null
    private var recordThread: Thread? = null

    @Volatile
    private var recording = false

    /** Recorded length in milliseconds (an Int, as a review's auInterval is). */
    val duration: Int
        get() = AudioUtils.fileLenToDuration(recordedBytes, SAMPLE_RATE, false, BITS_PER_SAMPLE).toInt()

    val isRecording: Boolean
        get() = recording

    fun setIllegalStateListener(listener: IllegalStateListener?) {
        illegalStateListener = listener
    }

    fun setVolumeChangedListener(listener: VolumeChangedListener?) {
        volumeChangedListener = listener
    }

    fun removeVolumeChangedListener() {
        volumeChangedListener = null
    }

    /**
     * Moves the recording end back to positionMs: what was recorded after it is cut off, so the
     * next start continues from there. A position at or past the end changes nothing; ignored while
     * recording.
     */
    fun seek(positionMs: Long) {
        synchronized(lock) {
            if (recording) return
            val file = pcmFile ?: return
            var bytes = AudioUtils.durationToFileLen(Math.max(0L, positionMs), SAMPLE_RATE, false, BITS_PER_SAMPLE)
            bytes -= bytes % FRAME_BYTES
            if (bytes >= recordedBytes) return
            try {
                RandomAccessFile(file, "rw").use { it.setLength(bytes) }
                recordedBytes = bytes
            } catch (e: IOException) {
                LogUtils.log(Log.ERROR, TAG, "seek failed: $e")
            }
        }
    }

    /**
     * Starts (or continues) recording at the end of the working file. When the microphone cannot be
     * opened the illegal-state listener is told.
     */
    fun start() {
        synchronized(lock) {
            if (recording) return
            val file = pcmFile ?: newPcmFile().also { pcmFile = it }
            val bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE * FRAME_BYTES * BLOCK_MS / 1000)
            val record = try {
                AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize)
            } catch (e: Exception) {
                LogUtils.log(Log.ERROR, TAG, "create AudioRecord failed: $e")
                null
            }
            if (record == null || record.state != AudioRecord.STATE_INITIALIZED) {
                record?.release()
                notifyPermissionMissed()
                return
            }
            try {
                record.startRecording()
            } catch (e: IllegalStateException) {
                LogUtils.log(Log.ERROR, TAG, "startRecording failed: $e")
            }
            if (record.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
                record.release()
                notifyPermissionMissed()
                return
            }
            audioRecord = record
            recording = true
            val thread = Thread({ recordLoop(record, file, bufferSize) }, "WRAudioRecorder")
            recordThread = thread
            thread.start()
        }
    }

    private fun recordLoop(record: AudioRecord, file: File, bufferSize: Int) {
        val buffer = ByteArray(bufferSize)
        var gotData = false
        try {
            FileOutputStream(file, true).use { out ->
                while (recording) {
                    val read = record.read(buffer, 0, buffer.size)
                    if (read < 0) {
                        // nothing can be read: the microphone is taken or not permitted
                        LogUtils.log(Log.ERROR, TAG, "AudioRecord read error: $read")
                        if (!gotData) notifyPermissionMissed()
                        break
                    }
                    if (read == 0) continue
                    val whole = read - read % FRAME_BYTES
                    out.write(buffer, 0, whole)
                    recordedBytes += whole
                    gotData = true
                    val volume = AudioUtils.calculateVolume(buffer, whole)
                    if (volumeChangedListener != null) {
                        mainHandler.post { volumeChangedListener?.onVolumeChange(volume) }
                    }
                }
                out.flush()
            }
        } catch (e: IOException) {
            LogUtils.log(Log.ERROR, TAG, "write pcm failed: $e")
        } finally {
            recording = false
        }
    }

    /** Ends the current take; the recording so far stays and can be continued. */
    fun pause() {
        endTake()
    }

    /** Ends recording; the recording stays for playback, saving and upload (a pause not continued). */
    fun stop() = pause()

    /** Ends recording and throws the recording away. */
    fun reset() {
        endTake()
        synchronized(lock) {
            pcmFile?.let { if (it.exists()) it.delete() }
            pcmFile = null
            recordedBytes = 0
        }
    }

    /** Releases the microphone. The recording file stays: a saved draft still points at it. */
    fun close() {
        endTake()
        mainHandler.removeCallbacksAndMessages(null)
    }

    private fun endTake() {
        val record: AudioRecord?
        val thread: Thread?
        synchronized(lock) {
            recording = false
            record = audioRecord
            thread = recordThread
            audioRecord = null
            recordThread = null
        }
        if (record != null) {
            try {
                record.stop()
            } catch (e: IllegalStateException) {
                LogUtils.log(Log.ERROR, TAG, "stop AudioRecord failed: $e")
            }
        }
        try {
            thread?.join(JOIN_TIMEOUT_MS)
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
        }
        record?.release()
    }

    /**
     * Plays the recording from positionMs; the returned player is already started.
     */
    fun playRecordAudio(positionMs: Int): AudioPlayer {
        val path = pcmFile?.absolutePath ?: newPcmFile().absolutePath
        val player = TrackPlayer(FileDataSource(path), PCMProvider.PCMProviderFactory(SAMPLE_RATE))
        if (positionMs > 0) {
            player.seekTo(positionMs.toLong())
        }
        player.start()
        return player
    }

    /** The recording as a RecordContext, to be kept as a draft. */
    fun saveRecordState(): RecordContext {
        endTake()
        return RecordContext().apply {
            pcmFile?.let { if (it.exists()) files.add(it.absolutePath) }
            duration = this@WRAudioRecorder.duration.toLong()
            sampleRate = SAMPLE_RATE
            channelCount = 1
        }
    }

    /**
     * Takes up a saved draft: its segments become the working file (joined into one when there are
     * several), so recording continues at its end.
     */
    fun restoreSavedState(saved: RecordContext) {
        endTake()
        synchronized(lock) {
            val existing = saved.files.map { File(it) }.filter { it.exists() }
            val file: File = when {
                existing.isEmpty() -> newPcmFile()
                existing.size == 1 -> existing[0]
                else -> newPcmFile().also { joined ->
                    try {
                        FileOutputStream(joined).use { out ->
                            existing.forEach { part ->
                                BufferedInputStream(FileInputStream(part)).use { it.copyTo(out) }
                            }
                        }
                    } catch (e: IOException) {
                        LogUtils.log(Log.ERROR, TAG, "join saved segments failed: $e")
                    }
                }
            }
            pcmFile = file
            recordedBytes = if (file.exists()) file.length() - file.length() % FRAME_BYTES else 0
        }
    }

    /**
     * Uploads the recording: the PCM is noise-suppressed and levelled (AudioUtils), encoded to silk
     * and sent through the uploader. Emits the server's audio id. With enableMixToMp3 the server is
     * asked for the mp3 form of the audio.
     */
    fun uploadRecordAudio(uploader: AudioUploader, enableMixToMp3: Boolean): Observable<String> {
        return Observable.fromCallable { prepareUploadFile() }
                .flatMap { path -> uploader.uploadAudio(path, if (enableMixToMp3) AUDIO_TYPE_MP3 else AUDIO_TYPE_SILK) }
    }

    private fun prepareUploadFile(): String {
        endTake()
        val source = pcmFile
        if (source == null || !source.exists()) {
            throw IOException("no recording to upload")
        }
        val base = AudioUtils.getTempDir() + "upload_" + System.currentTimeMillis()
        var pcm = source.absolutePath
        val denoised = "$base.ns.pcm"
        if (AudioUtils.noiseSuppress(pcm, denoised)) {
            pcm = denoised
        }
        val levelled = "$base.agc.pcm"
        if (AudioUtils.audioAGC(pcm, levelled, SAMPLE_RATE)) {
            pcm = levelled
        }
        val silk = "$base.silk"
        val encoder = WXAudioEncoder()
        try {
            if (!encoder.init(silk, SAMPLE_RATE)) {
                throw IOException("silk encoder init failed: $silk")
            }
            BufferedInputStream(FileInputStream(pcm)).use { input ->
                val buffer = ByteArray(SAMPLE_RATE * FRAME_BYTES * BLOCK_MS / 1000)
                while (true) {
                    val read = input.read(buffer)
                    if (read <= 0) break
                    if (encoder.encode(buffer, read) < 0) {
                        throw IOException("silk encode failed")
                    }
                }
            }
        } finally {
            encoder.close()
            if (pcm != source.absolutePath) AudioUtils.deleteFile(pcm)
            if (denoised != pcm) AudioUtils.deleteFile(denoised)
        }
        return silk
    }

    private fun notifyPermissionMissed() {
        mainHandler.post { illegalStateListener?.onPermitionMissed() }
    }

    private fun newPcmFile(): File {
        val dir = File(AudioUtils.getAudioDir(), RECORD_DIR)
        if (!dir.exists()) dir.mkdirs()
        return File(dir, "record_" + System.currentTimeMillis() + ".pcm")
    }

    companion object {
        private const val TAG = "WRAudioRecorder"
        const val SAMPLE_RATE = AudioUtils.DEFAULT_SAMPLE_FREQUENCY
        private const val BITS_PER_SAMPLE = AudioUtils.DEFAULT_BITS_PER_SAMPLE
        private const val FRAME_BYTES = 2
        private const val BLOCK_MS = 100
        private const val JOIN_TIMEOUT_MS = 1000L
        /** Kept out of the temp folder, whose files are cleared at start: drafts point at them. */
        private const val RECORD_DIR = "record"
        private const val AUDIO_TYPE_SILK = "silk"
        private const val AUDIO_TYPE_MP3 = "mp3"
    }
}
