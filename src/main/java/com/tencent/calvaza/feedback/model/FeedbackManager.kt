/*
 * Sends user feedback and uploads diagnostic files for the app. sendMsg builds one feedback
 * request per message and picks the text or image endpoint by datatype; handleFeedBackResponse
 * then turns the server's answer into a send result. uploadCovFile renames a coverage file in the
 * app data directory to a versioned name, uploads it, and deletes it once the server reports
 * errCode 0. uploadLogToQCloudCos fetches a temporary credential, and useQCloudCos pushes the
 * chosen file to object storage and reports the HTTP code through a PublishSubject. The upload
 * methods return nothing to the caller, so failures reach only the log or the errorMsg callback.
 */
package com.tencent.calvaza.feedback.model

import android.util.Log
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.ktx.cosService
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.transfer.COSXMLUploadTask
import com.tencent.cos.xml.transfer.TransferConfig
import com.tencent.cos.xml.transfer.TransferManager
import com.tencent.qcloud.core.auth.SessionQCloudCredentials
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.cosService.CosService
import com.tencent.calvaza.cosService.domain.CredentialResult
import com.tencent.calvaza.feedback.domain.FeedbackDefines
import com.tencent.calvaza.feedback.domain.FeedbackResponse
import com.tencent.calvaza.localconfig.AppConfig
import com.tencent.calvaza.feedback.FBService
import com.tencent.calvaza.feedback.FeedbackMsgData
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog

import java.io.File
import java.net.HttpURLConnection

import moai.core.utilities.deviceutil.Devices
import moai.io.Files
import moai.osslog.upload.UploadRequest

import rx.Observable
import rx.subjects.PublishSubject

object FeedbackManager {
    private const val TAG = "FeedbackManager"

    /**
     * Factory for the base info attached to text feedback. It is an internal var so it can be
     * replaced, and it is called once for each text message; with the default, each call yields a
     * new BaseInfo.
     */
    internal var prepareBaseInfo = {
        UploadRequest.BaseInfo()
    }

    /**
     * Hook that does nothing by default; it is an internal var so code elsewhere in the module can
     * assign it.
     */
    internal var systemFeedBack: () -> Unit = {}

    /**
     * Returns the coverage file's full path in the app data directory, or an empty string when no
     * file is there.
     */
    private fun getCovLogPath(): String {
        val path = ModuleContext.app.context.applicationInfo.dataDir + File.separator + "wereadcov.txt"
        return if (File(path).exists()) path else ""
    }

    /**
     * Builds a target path from the given prefix and the current time in whole seconds. For
     * example, prefix 100 at 1234 s gives dataDir/100_1234_ followed by the fixed suffix, so calls
     * in different seconds give different paths.
     */
    private fun getNewCovPath(newfilename: String): String {
        val time = (System.currentTimeMillis()/1000).toString()
        return "${ModuleContext.app.context.applicationInfo.dataDir}${File.separator}${newfilename}_${time}_wereadcov.txt"
    }

    /**
     * The work runs inside flatMap over just(datatype), so the preference read, the device queries
     * and the request building happen at subscription, not at call time. Datatype 2 sends
     * msgData.content as a JPEG file through the image endpoint; every other type uses the text
     * endpoint, with the message in a one-element list.
     */
    fun sendMsg(sid: String, vid: String, nickName: String, msgData: FeedbackMsgData): Observable<FeedbackResponse> {
        return Observable.just(msgData.datatype).flatMap {
            // The sequence id is stored per vid in the feedback_info preferences; for example, vid
            // "42" reads key 42_seqId, and it falls back to 0 if never stored. Nothing in this
            // method writes it back.
            val seqid = ModuleContext.app.context.getSharedPreferences("feedback_info", 0).getInt("${vid}_seqId", 0)
            val largeScreenMode = Devices.getReadableResolution(ModuleContext.app.context)
            val screenScale = Devices.getScreenScale(ModuleContext.app.context)

            val request = if(it != 2) {
                val baseInfo = prepareBaseInfo()
                when (it) {
                    // Datatypes 1 and 6 map to channel 4 and any other non-image type to channel
                    // 5; the image branch always uses channel 4.
                    1, 6 -> {
                        baseInfo.channelid = 4
                    }
                    else -> {
                        baseInfo.channelid = 5
                    }
                }

                //未登录用户上传反馈
                val account = AccountManager.getInstance().currentLoginAccount
                // Identity fields are overwritten only when no account is logged in; otherwise the
                // base info keeps what the factory filled in. vid.toLong() throws on a non-numeric
                // vid, and because it runs inside flatMap this surfaces as an error on the
                // returned Observable.
                if (account == null) {
                    baseInfo.sid = sid
                    baseInfo.vid = vid.toLong()
                    baseInfo.nickname = nickName
                }
                FBService.ossService().SendFeedBack(FeedbackDefines.INPUTF, FeedbackDefines.FUNC_SYNC_MSG, largeScreenMode, screenScale.toDouble(), baseInfo, seqid, mutableListOf(msgData))
            } else {
                // The image branch reuses the log-upload request builder to get both a file part
                // and its own base info. Their fields are then passed one by one to
                // SendFeedBackImage.
                val imageRequest = FeedbackUtils.prepareLogUploadRequest("image/jpeg", msgData.content)
                imageRequest.baseinfo.channelid = 4

                //未登录用户上传反馈
                val account = AccountManager.getInstance().currentLoginAccount
                if (account == null) {
                    imageRequest.baseinfo.sid = sid
                    imageRequest.baseinfo.vid = vid.toLong()
                    imageRequest.baseinfo.nickname = nickName
                }
                // vid is narrowed with toInt() here, so a value outside Int range keeps only its
                // low 32 bits.
                FBService.ossService().SendFeedBackImage(FeedbackDefines.FUNC_SYNC_MSG, largeScreenMode, screenScale.toDouble(), seqid, msgData.datatype, imageRequest.baseinfo.appid, imageRequest.baseinfo.authtype, imageRequest.baseinfo.sid, imageRequest.baseinfo.vid.toInt(), imageRequest.baseinfo.appversion, imageRequest.baseinfo.platform, imageRequest.baseinfo.os, imageRequest.baseinfo.device, imageRequest.baseinfo.deviceid, imageRequest.baseinfo.imei, imageRequest.baseinfo.clitime, imageRequest.baseinfo.channelid, msgData.localtime, nickName, imageRequest.uploadFile)
            }

            request
        }
    }

    /**
     * The call returns at once: the rename happens synchronously, and the upload runs on the
     * osslog scheduler. The rename is skipped when a non-empty file already sits at the new path.
     */
    fun uploadCovFile(sid: String, vid: String) {
        val covLogPath = getCovLogPath()
        val vername = AppConfig.getAppVersionCode().toString()
        val newCovPath = getNewCovPath(vername)
        if (Files.isFileExist(covLogPath) && Files.getFileSize(covLogPath) > 0) {
            WRLog.log(Log.INFO, TAG, "cov file revision: $newCovPath")
            if (!Files.isFileExist(newCovPath) || Files.getFileSize(newCovPath) <= 0) {
                val renamefile = File(newCovPath)
                val srcFile = File(covLogPath)
                srcFile.renameTo(renamefile)
            }
        } else {
            WRLog.log(Log.INFO, TAG, "cov file not exists ")
        }
        // newCovPath is fixed before subscription, so the upload checks exactly the path the
        // rename targeted; if that file is missing or empty, an empty FeedbackResponse is emitted
        // instead of a request. onErrorResumeNext comes after subscribeOn, so any error ends the
        // chain with one empty response, and the subscribe call has no handlers.
        Observable.just(newCovPath).flatMap {
            var req :Observable<FeedbackResponse>
            if (Files.isFileExist(it) && Files.getFileSize(it) > 0) {
                val imageRequest = FeedbackUtils.prepareLogUploadRequest("application/octet-stream", it)
                req = FBService.ossService().CovUpload(FeedbackDefines.INPUTC, FeedbackDefines.OUTPUTC, FeedbackDefines.FUNC_OSS_Cov, imageRequest.baseinfo.appid, imageRequest.baseinfo.authtype, imageRequest.baseinfo.sid, imageRequest.baseinfo.vid.toInt(), imageRequest.baseinfo.appversion, imageRequest.baseinfo.platform, imageRequest.baseinfo.os, imageRequest.baseinfo.device, imageRequest.baseinfo.deviceid, imageRequest.baseinfo.imei, imageRequest.baseinfo.clitime, imageRequest.baseinfo.channelid, imageRequest.uploadFile)
            } else {
                WRLog.log(Log.INFO, TAG, "new cov file not exists ")
                req = Observable.just<FeedbackResponse>(FeedbackResponse())
            }
            req
        }.map{
            // Only errCode 0 deletes the file; a missing result or any other code leaves it in
            // place.
            if (it.result?.errCode == 0) {
                WRLog.log(Log.INFO, TAG, "upload  covtest success, delete cov file")
                Files.delFile(newCovPath)
            } else {
                 WRLog.log(Log.INFO, TAG, "upload onerror called, code: ${it.result?.errCode} msg: ${it.result?.message}")
            }
            it
        }.subscribeOn(WRSchedulers.osslog()).onErrorResumeNext(Observable.just(FeedbackResponse())).subscribe()
    }

    /** Java-style access to this object, for callers written against the older singleton form. */
    @JvmStatic
    fun getInstance(): FeedbackManager = this

    /** The same object under the property form some Kotlin callers use. */
    val instance: FeedbackManager
        @JvmName("instanceValue") get() = this

    /**
     * Turns the server's answers to [msgData] into send results: errCode 0 is a success carrying
     * the auto-reply (if any); any other answer is an error result that keeps the unsent message,
     * so it can be shown or sent again.
     */
    fun handleFeedBackResponse(msgData: FeedbackMsgData): Observable.Transformer<FeedbackResponse, com.tencent.calvaza.feedback.SendFeedbackResult> {
        return Observable.Transformer { responses ->
            responses.map { response ->
                if (response.result?.errCode == 0) {
                    // A null data object still yields a success result, with null auto-reply data.
                    com.tencent.calvaza.feedback.SendFeedbackResult.createSuccResult(response.data?.getAutoreplydata())
                } else {
                    WRLog.log(Log.INFO, TAG, "send feedback failed, code: ${response.result?.errCode} msg: ${response.result?.message}")
                    com.tencent.calvaza.feedback.SendFeedbackResult.createErrorResult(msgData)
                }
            }
        }
    }

    /**
     * Uploads the log bundle that the server asked for under [uplogId] (sent with the config sync);
     * a failed upload is reported to the crash reporter.
     */
    fun uploadLogToCos(uplogId: String) {
        // uplogId is only written to the log; the upload itself is the same LOG bundle that
        // uploadLocalLogByHardCode sends.
        WRLog.log(Log.INFO, TAG, "uploadLogToCos uplogId:$uplogId")
        uploadLogToQCloudCos(UploadType.LOG) { com.tencent.calvaza.crashreport.WRCrashReport.reportToRDM(it) }
    }

    /**
     * Uploads the local log bundle on the app's own initiative (no server request, e.g. after a
     * storage failure); a failed upload is reported to the crash reporter.
     */
    fun uploadLocalLogByHardCode() {
        WRLog.log(Log.INFO, TAG, "uploadLocalLogByHardCode")
        uploadLogToQCloudCos(UploadType.LOG) { com.tencent.calvaza.crashreport.WRCrashReport.reportToRDM(it) }
    }

    /**
     * A null localPath is treated as empty. The error string collects text from each failing step,
     * but errorMsg runs only when the upload ends with a non-200 code or when setup throws
     * synchronously. A missing file, a credential or upload error swallowed by onErrorResumeNext,
     * or a filtered-out null response ends without a callback.
     */
    fun uploadLogToQCloudCos(
        type: UploadType = UploadType.LOG,
        localPath: String? = "",
        errorMsg: (String) -> Unit
    ) {
        var error = ""
        var targetFilePath = ""
        try {
            if (type == UploadType.LOG) {
                targetFilePath = FeedbackUtils.getUploadZipFile()
            } else if (type == UploadType.DB) {
                targetFilePath = FeedbackUtils.getUploadDbZipFile()
            } else if (type == UploadType.LOCAL) {
                targetFilePath = FeedbackUtils.getLocalFile(localPath ?: "")
            }
            if (!Files.isFileExist(targetFilePath) || Files.getFileSize(targetFilePath) <= 0) {
                WRLog.log(Log.INFO, TAG, "file no exist")
                error += "file no exist"
                return
            }
            val zipFile = File(targetFilePath)
            // getCredential(1) runs on the background scheduler. Results without a response are
            // dropped by the filter, and the chain then completes with no emission.
            WRKotlinService.of(CosService::class.java).getCredential(1).subscribeOn(WRSchedulers.background()).doOnError {
                WRLog.log(Log.INFO, TAG, "get credential error", it)
                error += "get credential error ${it.message} ${it.stackTraceToString()}"
            }.filter {
                it.response != null
            }.flatMap {
                useQCloudCos(it, zipFile)
            }.doOnError {
                WRLog.log(Log.INFO, TAG, "uploadError error", it)
                error += "uploadError  ${it.message} ${it.stackTraceToString()}"
            }.onErrorResumeNext {
                Observable.empty()
            }.subscribe {
                // Only HTTP_OK (200) counts as success; any other code is appended to error and
                // passed to errorMsg.
                if (it == HttpURLConnection.HTTP_OK) {
                    WRLog.log(Log.INFO, TAG, "upload log succ")
                } else {
                    error += "upload log failed $it"
                    WRLog.log(Log.INFO, TAG, "upload log failed code:$it")
                    errorMsg.invoke(error)
                }
            }
        } catch (throwable: Throwable) {
            error += "uploadLogToQCloudCos failed ${throwable.message} ${throwable.stackTraceToString()}"
            errorMsg.invoke(error)
            WRLog.assertLog(TAG, "uploadLogToQCloudCos Throwable: ${throwable.message}", throwable)
        }

    }

    /**
     * Returns a subject that later emits the upload's HTTP code once and completes, or emits an
     * error. If the credential is incomplete (no response, no credentials, an empty id, key or
     * token, or an expiredTime of zero), the subject is returned untouched and no upload starts.
     */
    private fun useQCloudCos(result: CredentialResult, zipFile: File): PublishSubject<Int> {
        val publishSubject = PublishSubject.create<Int>()
        val response = result.response
        if (response == null || response.credentials == null
            || response.credentials?.tmpSecretId.isNullOrEmpty()
            || response.credentials?.tmpSecretKey.isNullOrEmpty()
            || response.credentials?.token.isNullOrEmpty()
            || response.expiredTime == 0L
        ) {
            return publishSubject
        }
        WRLog.log(Log.INFO, TAG, "start cos upload")
        // The client uses the credential's region over HTTPS. Its provider builds session
        // credentials from the temporary id, key and token, with serverTime and expiredTime as the
        // validity bounds. The !! on expiredTime cannot fail here, because response was checked
        // for null above.
        val cosXmlService = cosService(ModuleContext.app.context) {
            // 设置地域信息
            configuration {
                setRegion(result.region)
                isHttps(true)
            }
            credentialProvider {
                // 根据这些信息获得签名
                lifecycleCredentialProvider {
                    SessionQCloudCredentials(
                        result.response?.credentials?.tmpSecretId,
                        result.response?.credentials?.tmpSecretKey,
                        result.response?.credentials?.token,
                        result.serverTime,
                        result.response?.expiredTime!!
                    )
                }
            }
        }
        val transferConfig = TransferConfig.Builder().build()
        val transferManager = TransferManager(cosXmlService, transferConfig)
        // The bucket and object name both come from the credential result, so the server's answer
        // decides where the file is stored.
        val cosxmlTask = transferManager.upload(
            result.bucket,
            result.objectName,
            zipFile.absolutePath,
            null
        )
        cosxmlTask.setCosXmlProgressListener { complete, target ->
            WRLog.log(Log.INFO, TAG, "CosXmlProgressListener complete = $complete, target = $target")
        }
        cosxmlTask.setCosXmlResultListener(object : CosXmlResultListener {
            override fun onFail(
                request: CosXmlRequest,
                clientException: CosXmlClientException?,
                serviceException: CosXmlServiceException?
            ) {
                WRLog.log(
                    Log.INFO,
                    TAG,
                    "onFail clientException = ${clientException?.message}, serviceException = ${serviceException?.message}"
                )
                // A client exception takes precedence over a service exception; with neither, a
                // generic RuntimeException is raised so subscribers still see an error.
                if (clientException != null) {
                    publishSubject.onError(clientException)
                } else if (serviceException != null) {
                    publishSubject.onError(serviceException)
                } else {
                    publishSubject.onError(RuntimeException("upload fail"))
                }

            }

            override fun onSuccess(request: CosXmlRequest, result1: CosXmlResult) {
                WRLog.log(Log.INFO, TAG, "onSuccess result1 = ${result1.printResult()}")
                // Only an upload-task result carries httpCode; any other result type becomes an
                // error rather than an emission.
                if (result1 is COSXMLUploadTask.COSXMLUploadTaskResult) {
                    publishSubject.onNext(result1.httpCode)
                    publishSubject.onCompleted()
                } else {
                    publishSubject.onError(RuntimeException("type mismatch"))
                }
            }

        })
        return publishSubject
    }

    /**
     * LOG and DB select the bundles that FeedbackUtils prepares, and LOCAL selects a file resolved
     * from localPath.
     */
    enum class UploadType {
        LOG, DB, LOCAL
    }
}
