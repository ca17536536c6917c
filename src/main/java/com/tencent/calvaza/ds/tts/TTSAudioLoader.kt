/*
 * Loads, decodes and loudness-normalizes TTS audio for the bags of one key, and caches the
 * resulting PCM per voice in arrays of slots indexed by bag queue index. preload checks a bag and
 * records the voice and index. It then gets or creates a lazy Deferred through preloadAsync, whose
 * body runs loadAndNormalizeAudioData, then loadAudioData (a COS download, the new server or
 * TTSService.loadAudio), then normalize (an MP3 decode through MediaCodec or an Ogg-Opus parse,
 * then an optional LoudnormState). COS downloads use signed URLs that CosCertificateAuthority
 * requests in batches of 100 bags and renews after a 403. Collectors launched under the shared
 * preloadJob free completed cache entries above 25 MiB (autoReclaim) and can preload ten bags
 * ahead (autoPrepare). release marks the loader released under its lock and cancels preloadJob,
 * after which preload and the CA lookup fail.
 */
package com.tencent.calvaza.ds.tts

import android.media.AudioFormat
import android.media.MediaCodec
import android.media.MediaDataSource
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.SystemClock
import com.tencent.calvaza.audio.player.exo.Format
import com.tencent.calvaza.book.domain.TranslateHelper
import com.tencent.calvaza.book.domain.TranslateMode
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.ds.FeatureTTSLoudNormIgnoreCrop
import com.tencent.calvaza.ds.FeatureTTSLoudNormOpen
import com.tencent.calvaza.ds.FeatureTTSLoudNormTargetIFemale
import com.tencent.calvaza.ds.FeatureTTSLoudNormTargetIMale
import com.tencent.calvaza.ds.FeatureTTSLoudNormTargetLra
import com.tencent.calvaza.ds.FeatureTTSLoudNormTargetTp
import com.tencent.calvaza.ds.album.TTSVoice
import com.tencent.calvaza.ds.album.isCosSource
import com.tencent.calvaza.ds.album.isWrSource
import com.tencent.calvaza.ds.album.getFallbackModel
import com.tencent.calvaza.ds.book.ReadBookService
import com.tencent.calvaza.ds.error.DataSourceException
import com.tencent.calvaza.ds.remote.DownloadService
import com.tencent.calvaza.ds.remote.NetworkState
import com.tencent.calvaza.ds.remote.error.HearHttpException
import com.tencent.calvaza.ds.tts.TTSAudioLoadService.ttsLogger
import com.tencent.calvaza.ds.utils.CurrentTime
import com.tencent.calvaza.ds.utils.PlatformUtils
import com.tencent.calvaza.ds.utils.asSequence
import com.tencent.calvaza.ds.utils.atMost
import com.tencent.calvaza.ds.utils.catchAllErrorHandle
import com.tencent.calvaza.ds.utils.getCost
import com.tencent.calvaza.feature.FeatureOfflineCalvazaTTSVoiceUseSelf
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.opus.OpusConstants
import com.tencent.calvaza.tts.model.OrderedBag
import com.tencent.calvaza.tts.model.TTSBookBag
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.ds.dataSourceScope
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.ds.loginStatusScopeNullable
import com.tencent.calvaza.ds.debugMode
import java.nio.ByteBuffer
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReferenceArray
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import moai.feature.Features

/**
 * bags is indexed everywhere by OrderedBag.queueIndex, so every slot array and URL list below is
 * sized bags.size. A bag belongs here only when its key equals key. chapterSyncKey is the
 * chapter-list sync key compared in isContentChange.
 */
class TTSAudioLoader(val key: TTSAudioKey, val hasPrefix: Boolean, val prefixLength: Int,
                              val isOnline: Boolean, val isEmpty: Boolean,
                              val chapterSyncKey: Long,
                              val translatePos: List<TTSBookBag.Companion.OfflineTranslatePos>?, val bags: List<OrderedBag>, val maxFreeLineCharPos: Int) {

    companion object {
        private const val TAG = "TTSAudioLoader"
        /**
         * Byte budget for completed cached PCM summed over all voices of one loader (25 * 1024 *
         * 1024 = 26,214,400 bytes); autoReclaim frees entries above it.
         */
        const val MAX_MEMORY_SIZE = 25 * 1024 * 1024
        /**
         * Fallback sample rate used by normalize when the MP3 decode returns no format.
         */
        const val DEFAULT_AUDIO_SAMPLE_RATE = 16000
        const val DEFAULT_AUDIO_CHANNEL_CNT = 1
        /**
         * Number of consecutive bag indices whose COS URLs are requested together in one
         * credential call.
         */
        private const val CA_BATCH_COUNT = 100

        /**
         * 600,000 ms. A URL younger than this is not re-requested after a 403; renewIfNeed returns
         * null instead.
         */
        private val MIN_REFRESH_COS_DURATION = TimeUnit.MINUTES.toMillis(10)

        /**
         * One thread shared by every loader, so MP3 decodes and Opus parses never run in parallel.
         */
        private val audioDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

        @Volatile
        private var isOpenNormRef = true


        fun createLoudNormState(channelCnt: Int, sampleRate: Int, isMale: Boolean): LoudnormState? {
            if (!isOpenNorm()) {
                return null
            }

            if (!Features.get<Boolean>(FeatureTTSLoudNormOpen::class.java)) {
                return null
            }
            val loudnormState = LoudnormState(channelCnt, sampleRate)
            loudnormState.setTargetI(Features.get<String>(
                if (isMale)
                    FeatureTTSLoudNormTargetIMale::class.java
                else
                    FeatureTTSLoudNormTargetIFemale::class.java
            ).toDouble())
            loudnormState.setTargetLra(Features.get<String>(
                FeatureTTSLoudNormTargetLra::class.java
            ).toDouble())
            loudnormState.setTargetTp(Features.get<String>(
                FeatureTTSLoudNormTargetTp::class.java
            ).toDouble())
            loudnormState.setIgnoreCrop(Features.get<String>(FeatureTTSLoudNormIgnoreCrop::class.java).toInt())
            return loudnormState
        }

        fun isOpenNorm(): Boolean {
            return isOpenNormRef
        }

        fun markNormOff() {
            ttsLogger.debug(TAG, "markNormOff:")
            isOpenNormRef = false
        }

        /**
         * bytes holds decoded PCM; its size is what autoReclaim counts against MAX_MEMORY_SIZE.
         */
        class AudioData(val bytes: ByteArray, val sampleRate: Int, val isMale: Boolean)
    }

    /**
     * timestamp is SystemClock.elapsedRealtime at the moment the batch was received. Every URL
     * from one credential call shares it, so renewIfNeed can find and clear a whole batch by this
     * value.
     */
    data class CosUrl(val url: String, val timestamp: Long)

    /**
     * One per bag slot. All slots of a batch share the same prepareJob, and url is filled in by
     * applyFromRemote when that job succeeds.
     */
    class CosUrlApplicant(val prepareJob: Deferred<Boolean>, url: CosUrl? = null) {
        @Volatile
        var url = url

        /**
         * A slot is usable while it already has a URL or its batch request is still running. A
         * batch that returned false or was cancelled leaves url null and the job inactive, so
         * apply replaces the slot.
         */
        fun isValid(): Boolean {
            return url != null || prepareJob.isActive
        }
    }

    /**
     * Per-voice URL cache for one book chapter. urlList[queueIndex] is replaced only on
     * PlatformUtils.dsMainDispatcher, which serializes concurrent apply calls, while url inside an
     * applicant is written from the IO batch job.
     */
    inner class CosCertificateAuthority(private val key: BookTTSAudioKey, private val voiceName: String) {
        val chapterUid: Int get() = key.chapterUid
        val urlList: Array<CosUrlApplicant?> = arrayOfNulls(bags.size)

        /**
         * Only TTSBookBags with a non-empty hash are sent, and the returned objectUrls are matched
         * to them by position. A missing entry becomes an empty URL string, which loadAudioFromCos
         * later reports with code 10014. Any exception makes this return false, which apply turns
         * into a 10007 error.
         */
        suspend fun applyFromRemote(bags: List<OrderedBag>): Boolean {
            try {
                val list = bags.asSequence().map {
                    it as? TTSBookBag
                }.filterNotNull().map { bag ->
                    val hash = bag.hash
                    if (hash.isNullOrEmpty()) null else Pair(bag, hash)
                }.filterNotNull().toList()
                ttsLogger.debug(TAG, "applyFromRemote: ${key.logStr()} $voiceName start " +
                        "${bags.firstOrNull()?.queueIndex} ${bags.size}-${list.size}")
                val urls = TTSService.getTTSCredential(key.bookId, key.chapterUid, voiceName, list.map {
                    it.second
                })

                val ts = SystemClock.elapsedRealtime()
                ttsLogger.debug(TAG, "applyFromRemote: ${key.logStr()} $voiceName " +
                        "over ${urls.objectUrls.size}")

                // Writes only into applicants that already exist. apply installs them before
                // starting the lazy job, so the slots of this batch are present when it finishes.
                list.forEachIndexed { index, it ->
                    val bag = it.first
                    val url = CosUrl(urls.objectUrls.getOrNull(index) ?: "", ts)
                    // Applicants are mutated rather than replaced, so callers that already hold a
                    // reference see the URL after awaiting prepareJob.
                    urlList[bag.queueIndex]?.also { cosUrl ->
                        cosUrl.url = url
                    }
                }
                return true
            } catch (err: Throwable) {
                ttsLogger.warn(TAG, "applyFromRemote: failed ${key.logStr()} $voiceName", err)
                return false
            }
        }

        /**
         * Only TTSBookBags with a non-empty hash can get a COS URL, because the hash is what the
         * credential call signs.
         */
        private fun isValidBag(bag: OrderedBag): Boolean {
            (bag as? TTSBookBag)?.also {
                if (it.hash?.isNotEmpty() == true) {
                    return true
                }
            }
            return false
        }

        /**
         * The fast path returns a URL that is already known without switching threads. Otherwise
         * one batch request is shared by up to CA_BATCH_COUNT bags, and the caller suspends until
         * it completes.
         */
        suspend fun apply(bag: OrderedBag): CosUrl {
            if (!isValidBag(bag)) {
                ttsLogger.warn(TAG, "apply: not valid bag, maybe wrong")
                throw DataSourceException(10002, "wrong bag $bag")
            }
            urlList[bag.queueIndex]?.url?.also {
                return it
            }
            val applicant = withContext(PlatformUtils.dsMainDispatcher) {
                val preApplicant = urlList[bag.queueIndex]
                // Another caller may have started a batch covering this index while this one
                // waited to enter the main dispatcher, so reuse it instead of requesting twice.
                if (preApplicant != null && preApplicant.isValid()) {
                    return@withContext preApplicant
                }

                ttsLogger.debug(TAG, "apply: start " +
                        "${bag.queueIndex} $voiceName ${key.logStr()}")
                // 按批次申请，同一批次共用一个申请任务
                val startIndex = (bag.queueIndex / CA_BATCH_COUNT) * CA_BATCH_COUNT
                val endIndex = (startIndex + CA_BATCH_COUNT).coerceAtMost(bags.size)
                // The job starts LAZY so the slots can be filled before it can finish. It runs
                // under preloadJob, so release cancels it.
                val job = dataSourceScope.async(dispatcher.io + preloadJob, CoroutineStart.LAZY) {
                    applyFromRemote(bags.subList(startIndex, endIndex))
                }
                // Slots that still hold a valid applicant from an earlier batch keep it; only
                // empty or invalid ones point at the new job.
                for (index in startIndex until endIndex) {
                    val old = urlList[index]
                    if (old == null || !old.isValid()) {
                        urlList[index] = CosUrlApplicant(job)
                    }
                }
                job.start()

                // Non-null because the loop above always covers queueIndex: startIndex <=
                // queueIndex < endIndex whenever queueIndex < bags.size.
                urlList[bag.queueIndex]!!
            }

            val url = applicant.url
            if (url != null) {
                return url
            }

            val prepared = applicant.prepareJob.await()
            if (!prepared) {
                throw DataSourceException(10007, "req credit failed")
            }

            // Reached when the batch succeeded but no URL was assigned to this slot, for example
            // when the slot held an applicant from another batch that is still running.
            return applicant.url ?: throw DataSourceException(10007, "prepare job over but no url")
        }

        /**
         * Called after a 403 to get a fresh URL. It returns null when the current URL is younger
         * than MIN_REFRESH_COS_DURATION; loadAudioFromCos then rethrows the original 403.
         */
        suspend fun renewIfNeed(bag: OrderedBag): CosUrl? {
            if (!isValidBag(bag)) {
                ttsLogger.warn(TAG, "renewIfNeed: not valid bag, maybe wrong")
                throw DataSourceException(10002, "wrong bag $bag")
            }
            return when (val applicant = urlList[bag.queueIndex]) {
                null -> {
                    apply(bag)
                }
                else -> {
                    if (!applicant.isValid()) {
                        // 肯定请求失败了
                        apply(bag)
                    } else {
                        val url = applicant.url
                        if (url == null) {
                            // The request is still in flight, so wait for it rather than starting
                            // another one.
                            val prepared = applicant.prepareJob.await()
                            if (!prepared) {
                                throw DataSourceException(10007, "req credit failed")
                            }
                            applicant.url
                        } else {
                            // Example: a URL received 4 minutes ago is under the 10-minute minimum
                            // and is not renewed; one received 12 minutes ago clears its batch and
                            // requests it again.
                            if (SystemClock.elapsedRealtime() - url.timestamp < MIN_REFRESH_COS_DURATION) {
                                ttsLogger.debug(TAG, "renewIfNeed: in min duration just mark failed")
                                null
                            } else {
                                ttsLogger.debug(TAG, "renewIfNeed: try refresh all " +
                                        "url before ${url.timestamp}")
                                withContext(PlatformUtils.dsMainDispatcher) {
                                    // 同一批申请到的 url 都清掉，重新申请
                                    urlList.forEachIndexed { index, old ->
                                        if (old?.url?.timestamp == url.timestamp) {
                                            urlList[index] = null
                                        }
                                    }
                                }
                                apply(bag)
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Data class so the set below keeps one entry per distinct voice, hash, code and message, and
     * logs each failure kind only once.
     */
    private data class TTSCosFailedAction(val voiceName: String, val hash: String, val code: Int, val msg: String)

    /**
     * Parent of every preload, CA batch, reclaim and auto-prepare coroutine. As a SupervisorJob,
     * one failing child does not cancel the others, while release cancels them all.
     */
    val preloadJob = SupervisorJob()
    /**
     * Number of preload bodies currently running, changed under the loader lock. autoPrepare waits
     * for it to reach 0.
     */
    val preloadingCountFlow = MutableStateFlow(0)
    /**
     * Flipped once, so the look-ahead collector in autoPrepare starts at most once per loader.
     */
    val isAutoPrepareStart = AtomicBoolean(false)
    /**
     * Queue index of the most recent preload call (-1 before any). A change triggers an
     * autoReclaim pass and a look-ahead preload.
     */
    val preloadIndexFlow = MutableStateFlow(-1)
    /**
     * Ensures preload launches autoReclaim only on its first call.
     */
    private val isAUdoReclaimStart = AtomicBoolean(false)

    /**
     * Voice model to a slot array of size bags.size. A slot holds the Deferred for that bag, kept
     * after success as a cache and cleared after failure or cancellation.
     */
    private val preloadJobMap = HashMap<String, AtomicReferenceArray<Deferred<AudioData>>>()
    private val cosCAMap = HashMap<String, CosCertificateAuthority>()
    /**
     * Backed by a concurrent map because failures are recorded from several IO coroutines without
     * the loader lock.
     */
    private val cosFailedActions = Collections.newSetFromMap(ConcurrentHashMap<TTSCosFailedAction, Boolean>())
    @Volatile
    var isRelease = false
        private set
    @Volatile
    var lastPreloadVoice: TTSVoice? = null
    /**
     * Snapshot taken at construction; isContentChange compares the current mode with it.
     */
    val translateMode = TranslateHelper.showingTranslateMode(
            WRKotlinService.of(BookService::class.java).getBook(key.bookId)
    )

    /**
     * Each time the running preload count drops to 0, checks whether deep preloading applies:
     * online, player in quick prepare state, and the first time. Only then, for a human-anchor
     * voice with a model, does it start a collector that preloads bags[index + 10] whenever
     * preloadIndexFlow changes. Because compareAndSet is evaluated before the voice check, the
     * flag is taken even when the voice check then fails.
     */
    fun autoPrepare() {
        dataSourceScope.launch(dispatcher.io + preloadJob) {
            ttsLogger.info(TAG, "autoPrepare: launch ${key.logStr()}-$isOnline")
            preloadingCountFlow.collectLatest {
                if (it == 0) {
                    // 可以开始申请档深的数据
                    // 暂时仅限在线且是主播
                    //极速模式下，深度preload
                    if (isOnline && PlayerPrepare.playerPrepareState == PlayerPrepare.PlayerPrepareStateQuick && isAutoPrepareStart.compareAndSet(false, true)) {
                        val voice = lastPreloadVoice
                        if (voice != null && voice.model != null) {
                            if (isOnline && WRStateRequester.isHumanAnchor(voice)) {
                                ttsLogger.debug(TAG, "autoPrepare: start ${key.logStr()} $voice")
                                dataSourceScope.launch(preloadJob) {
                                    try {
                                        // collectLatest cancels a look-ahead preload that is still
                                        // awaiting when the index moves again. Because the slot
                                        // keeps the shared Deferred, an already started load
                                        // continues in the cache.
                                        preloadIndexFlow.collectLatest {
                                            ttsLogger.debug(TAG, "autoPrepare: prepare next for ${it + 10}")
                                            // Example: after preload of index 5 the collector
                                            // preloads index 15. Near the end, getOrNull returns
                                            // null and nothing is preloaded.
                                            bags.getOrNull(it + 10)?.also { next ->
                                                preload(next, voice)
                                            }
                                        }
                                    } catch (err: Throwable) {
                                        ttsLogger.warn(TAG, "autoPrepare: failed ${key.logStr()} $voice", err)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs one pass per new preload index. It sums the bytes of completed cached entries across
     * all voices, and if they exceed MAX_MEMORY_SIZE, frees entries from other voices first and
     * then from the current voice.
     */
    private suspend fun autoReclaim() {
        ttsLogger.debug(TAG, "autoReclaim: ${key.logStr()}-$isOnline start")
        preloadIndexFlow.collectLatest {
            // Copies the map under the lock so the pass can iterate while preload keeps adding
            // voices. The arrays themselves are shared, and their slots are removed with
            // compareAndSet.
            val preloadJobMapList = synchronized(this@TTSAudioLoader) {
                preloadJobMap.toList()
            }

            val totalSize = preloadJobMapList.asSequence().flatMap {
                it.second.asSequence()
            }
            .filterNotNull()
            .map {
                if (it.isCompleted) it.getCompleted() else null
            }
            .filterNotNull()
            .sumBy {
                it.bytes.size
            }
            ttsLogger.debug(TAG, "autoReclaim: ${key.logStr()}-$isOnline $it size=$totalSize")

            // Example: 30 MiB cached gives mustFree = 5 MiB. At exactly the budget, mustFree is 0
            // and nothing passes the takeWhile checks below.
            val mustFree = totalSize - MAX_MEMORY_SIZE
            if (mustFree < 0) {
                return@collectLatest
            }

            // 先删除非正在使用的 優先非音色的audio
            val voice = lastPreloadVoice ?: return@collectLatest
            val voiceModel = voice.model ?: return@collectLatest
            var reclaimedSize = 0
            // Sequences are lazy, so takeWhile reads the reclaimedSize updated by the previous
            // array before moving on to the next voice.
            preloadJobMapList.asSequence().filter {
                it.first != voiceModel
            }.takeWhile {
                if (reclaimedSize < mustFree) {
                    true
                } else {
                    false
                }
            }.forEach { arrayPair ->
                reclaimedSize = reclaimInArray(arrayPair.second, reclaimedSize, mustFree)
            }
            ttsLogger.debug(
                TAG, "autoReclaim: ${key.logStr()}-$isOnline $voiceModel $it " +
                        "reclaim other voice size=$reclaimedSize"
            )

            // 当前位置小于50个，不清理正在使用的
            if (reclaimedSize >= mustFree || it - 50 < 1) {
                return@collectLatest
            }

            // 其他都没东西可清理了，清正在使用的
            preloadJobMapList.firstOrNull {
                it.first == voiceModel
            }?.also {
                reclaimedSize = reclaimInArray(it.second, reclaimedSize, mustFree)
            }
            ttsLogger.debug(
                TAG, "autoReclaim: ${key.logStr()}-$isOnline $voiceModel $it " +
                        "reclaim all size=$reclaimedSize"
            )
        }
    }

    /**
     * Removes completed entries in index order until the running sum reaches targetSize, and
     * returns the new sum. Example: curSize 0, target 3 MB and three completed 2 MB entries
     * removes two and returns 4 MB, because the check runs before each entry.
     */
    private fun reclaimInArray(
        array: AtomicReferenceArray<Deferred<AudioData>>,
        curSize: Int,
        targetSize: Int
    ): Int {
        var sum = curSize
        array.asSequence().mapIndexed { index, job ->
            job?.let { IndexedValue(index, it) }
        }.filterNotNull().filterNot {
            // 未完成的保留
            !it.value.isCompleted
        }.takeWhile {
            if (sum < targetSize) {
                true
            } else {
                false
            }
        }.filter {
            // 从数组中移除成功的才计入
            array.compareAndSet(it.index, it.value, null)
        }.map {
            // A cancelled entry is removed but adds no bytes.
            if (it.value.isCancelled) null else it.value.getCompleted()
        }.filterNotNull().map {
            it.bytes.size
        }.forEach {
            sum += it
        }
        return sum
    }


    /**
     * Decodes the first audio/mpeg track into 16-bit PCM chunks on audioDispatcher and
     * concatenates them. Any exception is logged and yields (null, null), which normalize turns
     * into an error.
     */
    private suspend fun decode(byteArray: ByteArray): Pair<Format?, ByteArray?> = withContext(audioDispatcher) {
        try {
            val extractor = MediaExtractor()
            val byteBuffer = ByteBuffer.wrap(byteArray)
            extractor.setDataSource(object : MediaDataSource() {
                // Serves reads from the in-memory array. It returns -1 when position is past the
                // end or buffer is null, and otherwise copies at most the remaining bytes.
                override fun readAt(position: Long, buffer: ByteArray?, offset: Int, size: Int): Int {
                    var idx = -1
                    if (position < byteBuffer.capacity()) {
                        byteBuffer.position(position.toInt())
                        buffer?.also {
                            idx = minOf(size, byteBuffer.remaining())
                            byteBuffer.get(it, offset, idx)
                        }
                    }
                    return idx
                }

                override fun getSize(): Long {
                    return byteBuffer.capacity().toLong()
                }

                override fun close() {

                }
            })
            var trackIndex = -1
            var initCount = 0
            // Picks the first MPEG audio track. If none matches, trackIndex stays -1 and the
            // getTrackFormat call below throws into the catch.
            while (initCount < extractor.trackCount) {
                if (extractor.getTrackFormat(initCount).getString(MediaFormat.KEY_MIME) == MediaFormat.MIMETYPE_AUDIO_MPEG) {
                    trackIndex = initCount
                    extractor.selectTrack(initCount)
                    break
                }
                initCount++
            }

            val trackFormat = extractor.getTrackFormat(trackIndex)
            var captureSampleRate = trackFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
            var captureChannelCount = trackFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)

            val codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_MPEG)
            codec.configure(trackFormat, null, null, 0)

            codec.start()

            var inputStreamEnded = false
            var outputStreamEnded = false

            val outByteArray = ArrayList<ByteArray>(100)
            var sumSize = 0
            val info = MediaCodec.BufferInfo()
            while (!outputStreamEnded) {
                if (!inputStreamEnded) {
                    // Timeouts are in microseconds, so the loop polls every 5 ms until the decoder
                    // emits an end-of-stream output buffer.
                    val inputIndex = codec.dequeueInputBuffer(5 * 1000L)
                    if (inputIndex >= 0) {
                        val inputBuffer = codec.getInputBuffer(inputIndex)!!
                        val sampleSize = extractor.readSampleData(inputBuffer, 0)
                        // A negative size means the extractor has no more samples, so an empty
                        // buffer flagged end-of-stream is queued once.
                        if (sampleSize < 0) {
                            codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputStreamEnded = true
                        } else {
                            codec.queueInputBuffer(inputIndex, 0, sampleSize, extractor.sampleTime, 0)
                            extractor.advance()
                        }
                    }
                }
                val outputIndex = codec.dequeueOutputBuffer(info, 5 * 1000L)
                // The decoder can report the actual output rate and channel count here, overriding
                // the container values read from the track.
                if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    val outputFormat = codec.outputFormat
                    captureSampleRate = outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                    captureChannelCount = outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                } else if (outputIndex >= 0) {
                    val outputBuffer = codec.getOutputBuffer(outputIndex)!!
                    // Each output buffer is copied out before release, because MediaCodec reuses
                    // the buffer memory.
                    val outBuffer = ByteArray(info.size)
                    outputBuffer.position(info.offset)
                    outputBuffer.get(outBuffer)
                    outByteArray.add(outBuffer)
                    sumSize += outBuffer.size
                    codec.releaseOutputBuffer(outputIndex, false)
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                        outputStreamEnded = true
                    }
                }
            }
            codec.stop()
            codec.release()
            extractor.release()

            val currentInputFormat = Format.Builder()
                    .setSampleMimeType(MediaFormat.MIMETYPE_AUDIO_RAW)
                    .setPcmEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setSampleRate(captureSampleRate)
                    .setChannelCount(captureChannelCount)
                    .build()

            // Final PCM is the chunks joined in output order; sumSize is their total length.
            val retByteArray = ByteArray(sumSize)
            var startIndex = 0
            outByteArray.forEach {
                System.arraycopy(it, 0, retByteArray, startIndex, it.size)
                startIndex += it.size
            }
            return@withContext Pair(currentInputFormat, retByteArray)
        } catch (err: Throwable) {
            WRLog.log(6, TAG, "decode error:" + err.message + " " + byteArray.size)
        }
        Pair(null, null)
    }

    /**
     * COS URLs exist only for book chapter keys. It returns null for other keys or after release,
     * which loadAudioFromCos turns into a 10007 error.
     */
    private fun getCosCA(voiceName: String): CosCertificateAuthority? {
        synchronized(this) {
            if (isRelease || key !is BookTTSAudioKey) {
                return null
            } else {
                return cosCAMap.getOrPut(voiceName) {
                    CosCertificateAuthority(key, voiceName)
                }
            }
        }
    }

    /**
     * Lazily creates one slot array per voice model under the loader lock. It returns null after
     * release so no new cache is created.
     */
    fun getPreloadJobArray(voiceName: String): AtomicReferenceArray<Deferred<AudioData>>? {
        synchronized(this) {
            if (isRelease) {
                return null
            } else {
                return preloadJobMap.getOrPut(voiceName) {
                    AtomicReferenceArray(bags.size)
                }
            }
        }
    }

    /**
     * Picks the source: COS for an online book chapter with a COS voice and a hashed TTSBookBag;
     * the new server when online (or when the self-TTS feature is on), the key supports URLs and
     * the voice is a Wr source; otherwise TTSService.loadAudio with the fallback model. The first
     * two always return MP3.
     */
    private suspend fun loadAudioData(ttsVoice: TTSVoice, bag: OrderedBag): Pair<ByteArray, TTSService.TTSFormat> {
        val useSelfTTS = Features.get<Boolean>(FeatureOfflineCalvazaTTSVoiceUseSelf::class.java)
        ttsLogger.debug(TAG, "loadAudioData: $isOnline ${key is BookTTSAudioKey} ${ttsVoice.model}-${ttsVoice.dataSource}-${ttsVoice.failModel} $useSelfTTS")
        if (isOnline) {
            // 链接下载处理
            if (key is BookTTSAudioKey && ttsVoice.isCosSource && bag is TTSBookBag && bag.hash?.isNotEmpty() == true) {
                return Pair(loadAudioFromCos(ttsVoice.model, bag), TTSService.TTSFormat.FORMAT_MP3)
            }
        }

        if ((isOnline || useSelfTTS) // 离线TTS，如果音色是自主TTS，则走 自主TTS
            && key.supportGetUrl && ttsVoice.isWrSource) {
            return Pair(TTSService.loadAudioFromNewServer(
                    key, ttsVoice.model, bag.parseTtsText(true), ttsVoice.dataDomain,
                    TTSBookBag.getTranslate(bag) != null), TTSService.TTSFormat.FORMAT_MP3)
        } else {
            // Non-book keys pass chapter -1, and the returned format comes from the service, which
            // may be Opus.
            return TTSService.loadAudio(key.bookId, (key as? BookTTSAudioKey)?.chapterUid ?: -1,
                    getFallbackModel(ttsVoice), bag.type, bag.parseTtsText(false), ttsVoice.format)
        }
    }

    /**
     * Downloads the bag's audio from its signed COS URL. A 403 is treated as an expired URL and
     * retried once with a renewed one; non-403 errors are rethrown. Failures are recorded once per
     * distinct kind while the network is not none, then logged with elapsed time and rethrown.
     */
    private suspend fun loadAudioFromCos(voiceName: String, bag: TTSBookBag): ByteArray {
        logger.debug(TAG, "loadAudioFromCos: called ${loginStatusScopeNullable?.let { "" } ?: "not login"} ${arrayOf(voiceName, bag.queueIndex).joinToString { it.toString() }.atMost(600)}")
        val ts = CurrentTime()
        try {
            val cosCA = getCosCA(voiceName)
                ?: throw DataSourceException(10007, "already released or not book " +
                    "${key is BookTTSAudioKey}")
            val cosUrl = cosCA.apply(bag)
            var urlTs = cosUrl.timestamp
            try {
                try {
                    return DownloadService.downloadAsBytes(cosUrl.url)
                } catch (err: DataSourceException) {
                    if (err.errorCode != 403) {
                        throw err
                    }
                    if (cosUrl.url.isEmpty()) {
                        throw DataSourceException(10014, "remote return no or empty url")
                    }
                    // url 过期
                    ttsLogger.debug(TAG, "loadAudioFromCos: $voiceName retry start")
                    // null means the URL is too fresh to renew, so the original 403 propagates.
                    val url = cosCA.renewIfNeed(bag) ?: throw err
                    urlTs = url.timestamp
                    ttsLogger.debug(TAG, "loadAudioFromCos: $voiceName refresh over and retry")
                    val bytes = DownloadService.downloadAsBytes(url.url)
                    if (bytes != null) {
                        return bytes
                    } else {
                        throw err
                    }
                }
            } catch (err: Throwable) {
                // 在这里尽量先给异常状况上报
                if (TTSReqStatusReporter.networkState != NetworkState.none) {
                    // Failures get a reporting code: HTTP errors keep their own code, an empty URL
                    // becomes -2, the local credential and bag errors become -3 and are not
                    // recorded, and anything else becomes -1.
                    val (code, msg) = when {
                        err is HearHttpException -> err.errorCode to err.error.errorMsg
                        err is DataSourceException && err.errorCode == 10014 -> -2 to err.message.orEmpty()
                        err is DataSourceException && (err.errorCode == 10007 || err.errorCode == 10002
                            || err.errorCode == 10006) -> -3 to ""
                        else -> -1 to err.message.orEmpty()
                    }

                    if (code != -3) {
                        val action = TTSCosFailedAction(voiceName, bag.hash ?: "", code, msg)
                        if (cosFailedActions.add(action)) {
                            ttsLogger.debug(TAG, "loadAudioFromCos: report failed $action")
                        }
                    }
                }
                throw err
            }
        } catch (err: HearHttpException) {
            val error = err.error
            logger.warn(TAG,
                "loadAudioFromCos: http req failed, $error " +
                        "cost ${CurrentTime().minus(ts).millTime()}, ${err.url}")
            throw err
        } catch (err: Throwable) {
            logger.warn(TAG, "loadAudioFromCos: run failed, cost ${CurrentTime().minus(ts).millTime()}", err)
            throw err
        }
    }

    /**
     * Returns the Deferred in slot index, creating it if the slot is empty or holds a cancelled or
     * failed job. The new job is LAZY and starts on the first await, so a job that loses the
     * compareAndSet race never starts.
     */
    fun preloadAsync(index: Int,
                     ttsVoice: TTSVoice,
                     jobs: AtomicReferenceArray<Deferred<AudioData>>,
                     isAuto: Boolean): Deferred<AudioData> {
        val loadJobTag = "${key.logStr()}-${ttsVoice.model}-${ttsVoice.dataSource}-$index"
        // NONE is enough because the value is created and read only inside this call on the
        // calling thread.
        val jobLazy = lazy(LazyThreadSafetyMode.NONE) {
            val deferred = loginStatusScope.async(
                dispatcher.io + preloadJob + catchAllErrorHandle,
                CoroutineStart.LAZY
            ) {
                try {
                    synchronized(this@TTSAudioLoader) {
                        // Increment and decrement happen under the lock because they are
                        // read-modify-write on the StateFlow value, which autoPrepare observes.
                        preloadingCountFlow.value = preloadingCountFlow.value + 1
                    }
                    loadAndNormalizeAudioData(ttsVoice, index)
                } finally {
                    synchronized(this@TTSAudioLoader) {
                        preloadingCountFlow.value = preloadingCountFlow.value - 1
                    }
                }
            }

            // On any failure, the slot is cleared if it still holds a cancelled job; a Deferred
            // that failed with an exception also reports isCancelled. The next preload of this
            // index therefore retries, while successful results stay as cache.
            deferred.invokeOnCompletion { cause ->
                synchronized(this@TTSAudioLoader) {
                    // 失败的移除，成功的保留作缓存
                    if (cause != null) {
                        jobs.get(index)?.takeIf { it.isCancelled }?.also {
                            jobs.compareAndSet(index, it, null)
                        }
                    }
                    ttsLogger.info(TAG, "preloadAsync: completed $loadJobTag, $isAuto")
                }
            }

            deferred
        }

        // Retries until it either finds a live job or installs its own. Cancelled jobs are cleared
        // with compareAndSet, so a concurrent replacement is never overwritten.
        while (true) {
            val job = jobs.get(index)
            if (job != null) {
                if (job.isCancelled) {
                    ttsLogger.info(TAG, "preloadAsync: canceled $loadJobTag, $isAuto")
                    jobs.compareAndSet(index, job, null)
                } else {
                    return job
                }
            }

            if (jobs.compareAndSet(index, null, jobLazy.value)) {
                return jobLazy.value
            }
        }
    }

    /**
     * Reports success or failure and cost to TTSReqStatusReporter right after the fetch, before
     * decoding, so normalization time is not included in that cost.
     */
    suspend fun loadAndNormalizeAudioData(ttsVoice: TTSVoice, index: Int): AudioData {
        val ts = SystemClock.elapsedRealtime()
        val loadJobTag = "${key.logStr()}-${ttsVoice.model}-${ttsVoice.dataSource}-$index"
        val bag = bags[index]
        val (byteArray, format) = try {
            loadAudioData(ttsVoice, bag)
        } catch (err: Throwable) {
            TTSReqStatusReporter.onGetResp(key, bag, ttsVoice.model, ts.getCost(), err)
            throw err
        }

        TTSReqStatusReporter.onGetResp(key, bag, ttsVoice.model, ts.getCost())
        ttsLogger.debug(TAG, "loadAndNormalizeAudioData utteranceId:${bag.utteranceId}, $loadJobTag; data size:${byteArray.size}")
        val normStart = SystemClock.elapsedRealtime()
        try {
            return normalize(byteArray, ttsVoice.male, format)
        } catch (err: Throwable) {
            ttsLogger.warn(TAG, "loadAndNormalizeAudioData: norm failed, $loadJobTag", err)
            throw err
        } finally {
            ttsLogger.debug(TAG, "loadAndNormalizeAudioData: norm end, $loadJobTag, s=${bag.text.length} cost=${normStart.getCost()}, total=${ts.getCost()}")
        }
    }

    private suspend fun normalize(byteArray: ByteArray,
                                  isMale: Boolean,
                                  format: TTSService.TTSFormat): AudioData {
        val ins = SystemClock.elapsedRealtime()
        // Opus data is parsed at a fixed 48 kHz mono. Every other format goes through the MP3
        // decode, using the defaults when no format came back.
        val (pcmData, sampleRate, channelCount) = if (format != TTSService.TTSFormat.FORMAT_OPUS) {
            val (format, data) = decode(byteArray)
            Triple(data, format?.sampleRate ?: DEFAULT_AUDIO_SAMPLE_RATE, format?.channelCount
            ?: DEFAULT_AUDIO_CHANNEL_CNT)
        } else {
            val sampleRate = OpusConstants.SampleRate._48000()
            val numChannels = OpusConstants.Channels.mono()
            val pcm = withContext(audioDispatcher) {
                parseFromOgg2pcmDataV2(sampleRate, numChannels,byteArray)
            }
            Triple(pcm, sampleRate.v, numChannels.v)
        }

        if (pcmData == null) {
            WRLog.log(4, TAG, "pcmData == null")
            throw RuntimeException("opus to pcm fail, result null")
        }
        ttsLogger.debug(
            TAG, "normalize: decode end " +
                "${byteArray.size}-${pcmData.size} ${isMale} ${format} $sampleRate, " +
                "$channelCount, ${isOpenNorm()} cost=${ins.getCost()}"
        )
        // Null when normalization is off; use closes the state after adjust. The returned
        // AudioData carries the same pcmData array that was handed to adjust.
        val loudnormState = createLoudNormState(channelCount, sampleRate, isMale)
        loudnormState?.use {
            val adjust = it.adjust(pcmData, pcmData.size, debugMode)
            ttsLogger.info(TAG, "normalize: adjust end $adjust male=$isMale len=${pcmData.size}, cost=${ins.getCost()}")
        }
        return AudioData(pcmData, sampleRate, isMale)
    }

    /**
     * Returns null for a bag of another key or for the last bag.
     */
    fun nextBag(bag: OrderedBag): OrderedBag? {
        if (bag.key != key) {
            return null
        }
        val max = bags.size
        val next = bag.queueIndex + 1
        if (next >= max) {
            return null
        }

        return bags[next]
    }

    /**
     * Only book keys can change. It reports a change when the shown translate mode differs from
     * the constructor snapshot or, for uploaded books only, when the chapter-list sync key differs
     * from chapterSyncKey.
     */
    fun isContentChange(key: TTSAudioKey): Boolean {
        if (key !is BookTTSAudioKey) {
            return false
        }

        val translateMode = TranslateHelper.showingTranslateMode(WRKotlinService.of(BookService::class.java).getBook(key.bookId))
        if (translateMode != this.translateMode) {
            return true
        }

        // 云书架才判断章节，其他不判。
        if (!BookHelper.isUploadBook(key.bookId)) {
            return false
        }

        val curSyncKey = ReadBookService.getChapterListSyncKey(key.bookId)
        logger.debug(
            TAG, "isContentChanged: ${key.logStr()} l=$chapterSyncKey " +
                "cur=$curSyncKey"
        )
        return chapterSyncKey != curSyncKey
    }

    /**
     * Throws 10002 for a bag of another key, an index beyond bags, or a released loader. Otherwise
     * it updates lastPreloadVoice and preloadIndexFlow (driving reclaim and look-ahead), starts
     * autoReclaim on the first call and awaits the shared job.
     */
    suspend fun preload(bag: OrderedBag, ttsVoice: TTSVoice): AudioData {
        if (bag.key != key) {
            throw DataSourceException(10002, "wrong book or chapter ${key.logStr()} for $bag")
        }
        if (bag.queueIndex >= bags.size) {
            throw DataSourceException(10002, "wrong index for ${bags.size}, $bag")
        }
        val jobs = getPreloadJobArray(ttsVoice.model)
                ?: throw DataSourceException(10002, "already released $isRelease")
        ttsLogger.info(
            TAG, "preload: ${bag.queueIndex}/${bags.size}; " +
                "${key.logStr()}-$isOnline-${ttsVoice.model}-${ttsVoice.dataSource}, ${ttsVoice.male}"
        )
        lastPreloadVoice = ttsVoice
        // Set before preloadAsync, so the reclaim pass for this index can run while this bag is
        // still loading; incomplete entries are not freed.
        preloadIndexFlow.value = bag.queueIndex
        val job = preloadAsync(bag.queueIndex, ttsVoice, jobs, false)

        if (isAUdoReclaimStart.compareAndSet(false, true)) {
            dataSourceScope.launch(dispatcher.io + preloadJob + catchAllErrorHandle) {
                autoReclaim()
            }
        }

        return job.await()
    }

    /**
     * Idempotent. Clearing the map under the lock makes later getPreloadJobArray calls return
     * null. Cancelling preloadJob then stops every load, batch request and collector started under
     * it, and awaiting callers receive CancellationException.
     */
    fun release() {
        ttsLogger.info(TAG, "release: ${key.logStr()}-$isOnline")
        synchronized(this) {
            if (isRelease) {
                return
            }
            isRelease = true
            preloadJobMap.clear()
        }
        preloadJob.cancel()
    }
}
