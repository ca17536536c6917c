// Stand-in for the cloud object storage SDK's TransferManager, TransferConfig and COSXMLUploadTask
// (the maker's SDK, not served): an upload task stores a local file through the given service on a
// background thread and reports to its listeners (progress, then success or failure).
package com.tencent.cos.xml.transfer

import com.tencent.cos.xml.CosXmlSimpleService
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlProgressListener
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.model.`object`.PutObjectRequest
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class TransferConfig private constructor() {
    class Builder {
        fun build(): TransferConfig = TransferConfig()
    }
}

class TransferManager(private val service: CosXmlSimpleService, private val config: TransferConfig) {
    /** Starts storing srcPath as bucket/cosPath; uploadId (resuming) is not needed by the local store. */
    fun upload(bucket: String, cosPath: String, srcPath: String, uploadId: String?): COSXMLUploadTask {
        val task = COSXMLUploadTask(service, PutObjectRequest(bucket, cosPath, srcPath))
        executor.execute { task.run() }
        return task
    }

    companion object {
        private val executor: ExecutorService = Executors.newSingleThreadExecutor { r ->
            Thread(r, "cos-transfer").apply { isDaemon = true }
        }
    }
}

class COSXMLUploadTask internal constructor(
    private val service: CosXmlSimpleService,
    private val request: PutObjectRequest
) {
    private val lock = Object()
    private var progressListener: CosXmlProgressListener? = null
    private var resultListener: CosXmlResultListener? = null
    private var outcome: (() -> Unit)? = null
    private var finished: ((CosXmlResultListener) -> Unit)? = null

    fun setCosXmlProgressListener(listener: CosXmlProgressListener?) {
        progressListener = listener
    }

    /** A listener set after the task ended still hears its outcome. */
    fun setCosXmlResultListener(listener: CosXmlResultListener?) {
        val done = synchronized(lock) {
            resultListener = listener
            finished
        }
        if (listener != null && done != null) done(listener)
    }

    internal fun run() {
        request.setProgressListener { complete, target -> progressListener?.onProgress(complete, target) }
        val report: (CosXmlResultListener) -> Unit = try {
            val put = service.putObject(request)
            val result = COSXMLUploadTaskResult().apply {
                httpCode = put.httpCode
                httpMessage = put.httpMessage
                accessUrl = put.accessUrl
                eTag = put.eTag
            };
            { it.onSuccess(request, result) }
        } catch (e: CosXmlServiceException) {
            { it.onFail(request, null, e) }
        } catch (e: CosXmlClientException) {
            { it.onFail(request, e, null) }
        } catch (e: Exception) {
            val wrapped = CosXmlClientException(e.message, e);
            { it.onFail(request, wrapped, null) }
        }
        val listener = synchronized(lock) {
            finished = report
            resultListener
        }
        if (listener != null) report(listener)
    }

    class COSXMLUploadTaskResult : CosXmlResult() {
        var eTag: String = ""
    }
}
