/*
 * Manages an offline text-to-speech resource package: which package to use is parsed from a
 * feature string into a TTSSourceType, and a built-in default is used if parsing throws. Each
 * TTSSourceType runs its download through one SingleAsyncJobRef, unzips into
 * voiceRootDir/res/<fileKey>_<version> and publishes progress through a state flow. A package
 * counts as present once the global LevelDB holds a version above 0 for its file key. Callers use
 * checkLoadAndToast to show progress toasts and poll until the package appears;
 * handleFeatureUpdate starts a download when the configured key or version changes.
 */
package com.tencent.calvaza.ds.tts

import android.os.SystemClock
import android.util.Log

import androidx.compose.runtime.internal.StabilityInferred

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.tencent.calvaza.ds.DataSourceApplication
import com.tencent.calvaza.ds.album.TTSVoice
import com.tencent.calvaza.ds.coroutine.SingleAsyncJobRef
import com.tencent.calvaza.ds.kv.DownloadFileVersionLevelDBLocalDataKey
import com.tencent.calvaza.ds.kv.getLongValue
import com.tencent.calvaza.ds.remote.VersionFileDownloadService
import com.tencent.calvaza.ds.remote.VersionFileDownloadService.FileDownloadResult
import com.tencent.calvaza.ds.utils.getCost
import com.tencent.calvaza.feature.FeatureTtsOfflineResource
import com.tencent.calvaza.feature.FeatureTtsOfflineResourceMap
import com.tencent.calvaza.util.WRLog

import java.io.File
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withTimeout

import moai.core.watcher.Watchers
import moai.feature.Features

object TTSOfflineResourceLoader {
    private const val TAG = "TTSOfflineResourceLoader"
    private const val LOCAL_RES_DIR_NAME = "res"

    /**
     * Describes one resource package; every constructor parameter has a default, so fastjson can
     * build it from the feature JSON.
     */
    @StabilityInferred(parameters = 0)
    class TTSSourceType(
        var fileKey: String = "",
        var libName: String = "",
        var path: String = "",
        var version: Int = Int.MIN_VALUE
    ) {
        /**
         * Holds this package's download job; isDownloading, waitingDownloadOver and getToastMsg
         * read it, and startPreload launches through it.
         */
        private val jobRef = SingleAsyncJobRef()

        /**
         * Only a true result is cached; while false, each hasLoad call reads the store again.
         */
        @Volatile private var hasLoad: Boolean = false
        /**
         * Last percentage reported by the downloader; preloadResFile sets it back to 0 on failure,
         * and getToastMsg reads it.
         */
        private val downloadProgressFlow = MutableStateFlow(0)

        /**
         * Returns 0 when nothing is stored for fileKey, which hasLoad and getResDir treat as not
         * downloaded.
         */
        private suspend fun getCurResVersion(): Long {
            return DataSourceApplication.getGlobalLevelDB().getLongValue(
                key = DownloadFileVersionLevelDBLocalDataKey(fileKey),
                0L
            )
        }

        /**
         * Built from the configured version, which can differ from the stored version that
         * getResDir uses; fileKey "a" with version 4 gives "a_4".
         */
        val curFileDirName: String
            get() = getFileDirName(version.toLong())

        private fun getFileDirName(version: Long): String {
            return "${fileKey}_${version}"
        }

        /**
         * 获取资源文件夹
         * @return 资源文件夹地址
         */
        suspend fun getResDir(): File? {
            // Waiting first means the stored version read next reflects the outcome of a download
            // that was still running.
            waitingDownloadOver()
            val version = getCurResVersion()
            // With no stored version a download is started and null is returned, so callers must
            // handle an absent directory and ask again later.
            if (version < 1) {
                TTSAudioLoadService.ttsLogger.info(TAG, "getResDir: not exits, preload")
                preload()
                return null
            }

            // Resolves to voiceRootDir/res/<fileKey>_<storedVersion>, the same layout
            // preloadResFile gives its unzip target.
            return File(
                File(
                    TTSAlertVoiceLoader.voiceRootDir,
                    LOCAL_RES_DIR_NAME
                ), getFileDirName(version)
            ).also {
                TTSAudioLoadService.ttsLogger.info(TAG, "getResDir: ${it.absolutePath}")
            }
        }

        suspend fun hasLoad(): Boolean {
            if (hasLoad) {
                return true
            }
            hasLoad = getCurResVersion() > 0
            return hasLoad
        }

        suspend fun checkLoadAndToast(
            fromRetry: Boolean = false,
            finishAction: () -> Unit,
        ): Boolean {
            // When already loaded, the toast is cleared with an empty message; finishAction runs
            // only on polling calls, so a first call that finds the package ready does not invoke
            // it.
            if (hasLoad()) {
                if (fromRetry) {
                    finishAction()
                }
                Watchers.of(TTSOfflineResourceWatcher::class.java)
                    .ttsOfflineToast("", false)
                return true
            }


            // Not loaded: shows the current status, then polls every 800 ms by calling itself with
            // fromRetry true, which refreshes the toast text on each round.
            Watchers.of(TTSOfflineResourceWatcher::class.java)
                .ttsOfflineToast(getToastMsg(), true)
            // If 60000 ms pass without success, withTimeout throws TimeoutCancellationException
            // out of this method instead of returning false.
            withTimeout(60000) {
                delay(800)
                while (!checkLoadAndToast(fromRetry = true, finishAction)) {
                    delay(800)
                }
            }
            return hasLoad()
        }

        private fun getToastMsg(): String {
            // While a job is active the progress is clamped below at 0, so 37 gives "进度 37 %" and
            // -5 gives 0; a value above 100 makes the whole method return an empty string.
            return if (isDownloading()) {
                val intValue = downloadProgressFlow
                    .value
                "资源正在下载中，进度 ${if (intValue <= 100) intValue.coerceAtLeast(0) else return ""}" +
                        " %"
            } else {
                // Not downloading: any cancelled job is cleared first, a download is started and a
                // start message is shown.
                jobRef.cleanIfCanceled()
                preload()
                "开始下载资源，请稍后"
            }
        }

        fun isDownloading(): Boolean {

            // No job yet counts as not downloading.
            return jobRef.job?.isActive ?: false
        }

        /**
         * The onRun block yields true only when the download failed and the package still is not
         * loaded; the id only tags log lines.
         */
        fun startPreload(id: Int): Boolean {
            return jobRef.execute(
                onError = {
                    TTSAudioLoadService.ttsLogger.warn(
                        TAG,
                        "startPreload: failed $fileKey $id",
                        it
                    )
                },
                onRun = {
                    val startTime = SystemClock.elapsedRealtime()
                    val result = preloadResFile(
                        this@TTSSourceType,
                        downloadProgressFlow
                    )
                    TTSAudioLoadService.ttsLogger.debug(
                        TAG,
                        "startPreload: end $fileKey $id $result cost=${getCost(startTime)}"
                    )
                    result == FileDownloadResult.FAILED &&
                            !hasLoad().also {
                                TTSAudioLoadService.ttsLogger.debug(
                                    TAG,
                                    "startPreload: failed $fileKey $id check load $it"
                                )
                            }
                }
            )
        }

        /**
         * Returns true only if it had to wait for an active job; with no job or a finished one it
         * returns false at once.
         */
        suspend fun waitingDownloadOver(): Boolean {
            val job = jobRef.job

            return if (job == null || !job.isActive) {
                false
            } else {
                job.join()
                true
            }
        }
    }

    /**
     * With version 4 the default key is "wxtts_offline_resource4"; the fallback instance below
     * still uses version 0.
     */
    const val DEFAULT_VERSION = 4
    const val DEFAULT_FILE_Key = "wxtts_offline_resource${DEFAULT_VERSION}"
    const val DEFAULT_LIB_NAME = "hwTTS"
    const val DEFAULT_PATH =
        "https://cdn.tts-assets.example/app/assets/tts/${DEFAULT_FILE_Key}.zip"


    /**
     * Parsed once when the object is first used; handleFeatureUpdate never replaces it, so later
     * checks keep using this instance.
     */
    val curWxTTSSourceType = try {
        JSON.parseObject(
            Features.get<String>(FeatureTtsOfflineResource::class.java),
            TTSSourceType::class.java
        )
    } catch (e: Exception) {
        WRLog.log(
            Log.ERROR, TAG,
            "TTSOfflineResourceLoader init fail, use default",
            e
        )
        TTSSourceType(
            fileKey = DEFAULT_FILE_Key,
            libName = DEFAULT_LIB_NAME,
            path = DEFAULT_PATH,
            version = 0
        )
    }


    /**
     * Parsed once; falls back to an empty map if the feature string cannot be parsed.
     */
    val curWxTTSSourceTypeMap = try {
        JSON.parseObject(
            Features.get<String>(FeatureTtsOfflineResourceMap::class.java),
            object : TypeReference<HashMap<String, String>>() {}
        ) as HashMap<String, String>
    } catch (e: Exception) {
        WRLog.log(
            Log.ERROR, TAG,
            "TTSOfflineResourceLoader init map fail, use default",
            e
        )
        HashMap<String, String>()
    }


    /**
     * Increasing ids let the start and end log lines of one preload be matched.
     */
    private val idRef = AtomicInteger(0)

    /**
     * 检查是否加载并toast
     */
    suspend fun checkLoadAndToast(
        voice: TTSVoice,
        finishAction: () -> Unit
    ): Boolean {
        // The voice argument is not read; every voice uses the one current package.
        return curWxTTSSourceType.checkLoadAndToast(fromRetry = false, finishAction)
    }

    /**
     * 处理特征变化
     */
    fun handleFeatureUpdate() {
        try {
            val new = JSON.parseObject(
                Features.get<String>(FeatureTtsOfflineResource::class.java),
                TTSSourceType::class.java
            )
            val old = curWxTTSSourceType
            WRLog.log(
                Log.INFO, TAG,
                "handleFeatureUpdate old=${old.curFileDirName} new=${new.curFileDirName}"
            )

            // Only fileKey and version are compared, so a changed path alone starts no download.
            if (new.fileKey != old.fileKey ||
                new.version != old.version
            ) {
                val id = idRef.incrementAndGet()
                WRLog.log(
                    Log.INFO,
                    TAG,
                    "handleFeatureUpdate preload start: $id old=${old.curFileDirName} new=${new.curFileDirName}"
                )
                // The download runs on the freshly parsed instance, which is not stored; its
                // result is recorded in LevelDB under its own file key.
                val isWxExecute = new.startPreload(id)
                WRLog.log(
                    Log.INFO,
                    TAG,
                    "handleFeatureUpdate preload end: $id isWxExecute=$isWxExecute"
                )
            }
        } catch (e: Exception) {
            // Parse or start failures are logged and otherwise ignored, leaving the current source
            // unchanged.
            WRLog.log(
                Log.ERROR, TAG,
                "handleFeatureUpdate fail, use default",
                e
            )
        }
    }

    /**
     * 预加载资源包
     */
    fun preload() {
        val id = idRef.incrementAndGet()
        // Always targets curWxTTSSourceType, whichever instance calls preload.
        val isWxExecute = curWxTTSSourceType.startPreload(id)
        TTSAudioLoadService.ttsLogger.debug(
            TAG,
            "preload: execute $id $isWxExecute false"
        )
    }

    /**
     * 下载资源包
     * @param resFileData 资源文件数据
     * @param progressFlow 下载进度
     * @return 下载结果，当失败时，标识为FAILED，会重置进度
     */
    private suspend fun preloadResFile(
        resFileData: TTSSourceType,
        progressFlow: MutableStateFlow<Int>?,
    ): FileDownloadResult {

        // The archive is fetched into originDir/<fileKey>, while the unzipped files go under the
        // configured version's directory.
        val queueFile = File(TTSAlertVoiceLoader.originDir, resFileData.fileKey)

        val result = VersionFileDownloadService.downloadAndUnzip(
            name = resFileData.fileKey,
            dest = queueFile,
            url = resFileData.path,
            false,
            true,
            progressCallback = {
                progressFlow?.value = it
            },
            unzipFileBlock = { _ ->
                File(
                    File(
                        TTSAlertVoiceLoader.voiceRootDir,
                        LOCAL_RES_DIR_NAME
                    ), resFileData.curFileDirName
                )
            }
        )
        // Resetting the progress keeps later toasts from showing the progress of the failed
        // attempt.
        if (result == FileDownloadResult.FAILED && progressFlow != null) {
            progressFlow.value = 0
        }
        return result
    }


}
