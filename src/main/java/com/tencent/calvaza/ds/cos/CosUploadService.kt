/*
 * Uploads local files to COS through one CosXmlService held in an atomic reference. init builds
 * that service from a region and fixed session credentials, and release clears it; every upload
 * method fails with code 10001 when no service is held. Whole-object uploads send one file, or a
 * stream merged from several files, as a single PUT and return its access URL. Multipart uploads
 * start with initPartUpload, which resumes a given upload id by listing its parts or else starts a
 * new one. Each uploadPart call then returns a new config with the ETags known so far, and
 * isComplete finishes the upload.
 */
package com.tencent.calvaza.ds.cos

import com.tencent.cos.xml.CosXmlService
import com.tencent.cos.xml.CosXmlServiceConfig
import com.tencent.cos.xml.model.`object`.CompleteMultiUploadRequest
import com.tencent.cos.xml.model.`object`.InitMultipartUploadRequest
import com.tencent.cos.xml.model.`object`.ListPartsRequest
import com.tencent.cos.xml.model.`object`.PutObjectRequest
import com.tencent.cos.xml.model.`object`.UploadPartRequest
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials
import com.tencent.qcloud.core.auth.SessionQCloudCredentials
import com.tencent.calvaza.ds.error.DataSourceException
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.platformApplication
import com.tencent.calvaza.ds.remote.checkNetworkConnected
import com.tencent.calvaza.ds.utils.CurrentTime
import com.tencent.calvaza.ds.utils.getCostInMill
import com.tencent.calvaza.ds.utils.getMultiPathInput
import io.ktor.http.HttpHeaders
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import kotlinx.atomicfu.atomic

class CosUploadService(
    private val progressListener: CosProgressListener? = null
) {
    /**
     * Null before init and after release; getAndSet in release lets only one caller take and
     * release a given instance.
     */
    private val serviceRef = atomic<CosXmlService?>(null)

    fun init(
        region: String,
        credentials: CosSessionCredentials
    ) {
        // Only the region is configured, and HTTPS is always on.
        val serviceConfig = CosXmlServiceConfig.Builder()
            .setRegion(region)
            .isHttps(true)
            .builder()
        serviceRef.value = CosXmlService(
            platformApplication.application(),
            serviceConfig,
            HearSessionCredentialProvider(credentials)
        )
    }

    suspend fun initPartUpload(
        bucket: String,
        cosPath: String,
        contentType: String,
        uploadId: String?
    ): CosPartUploadConfig {
        logger.info(TAG, "initPartUpload: bucket=$bucket, cos=$cosPath, id=$uploadId")
        // The lazy-message lambda throws DataSourceException itself, so callers see code 10001
        // rather than an IllegalArgumentException.
        val cosService = requireNotNull(serviceRef.value) {
            throw DataSourceException(10001, "cos service not init yet")
        }
        checkNetworkConnected()
        if (uploadId != null) {
            // try list
            val request = ListPartsRequest(bucket, cosPath, uploadId)
            try {
                val result = cosService.listParts(request)
                // Sorting by numeric part number makes tag index i belong to part i + 1, which
                // uploadPart relies on when it numbers the next part and builds the completion
                // map; listed parts 2, 1, 3 give the tags of 1, 2, 3.
                val sorted = result.listParts?.parts?.sortedBy { it.partNumber.toInt() } ?: emptyList()
                logger.info(TAG, "initPartUpload: list result = ${sorted.joinToString()}")
                return CosPartUploadConfig(uploadId, bucket, cosPath, sorted.map { it.eTag }, false)
            } catch (e: Throwable) {
                logger.warn(TAG, "initPartUpload: list failed", e)
            }
        }
        // fallback: init
        val request = InitMultipartUploadRequest(bucket, cosPath).apply {
            setRequestHeaders(HttpHeaders.ContentType, contentType, true)
        }
        val result = cosService.initMultipartUpload(request)
        logger.info(TAG, "initPartUpload: init result = $result")
        // A new upload starts with no tags and is not completed.
        return CosPartUploadConfig(result.initMultipartUpload.uploadId, bucket, cosPath, emptyList(), false)
    }

    fun release() {
        // A second release, or a release before init, finds null and does nothing.
        serviceRef.getAndSet(null)?.release()
    }

    suspend fun upload(bucket: String, appUin: String, cosPath: String, localPath: String): String {
        // The bucket name joins both parts with a hyphen, so "media" and "123" become "media-123".
        return upload("$bucket-$appUin", cosPath, localPath)
    }

    suspend fun upload(bucket: String, cosPath: String, localPaths: List<String>): String {
        // An empty list is rejected with 10002, one path takes the single-file overload, and
        // several paths are merged into one stream and stored as one object.
        return when (localPaths.size) {
            0 -> throw DataSourceException(10002, "upload none path")
            1 -> upload(bucket, cosPath, localPaths[0])
            else -> {
                val inputStream = getMultiPathInput(localPaths)
                val cosService = requireNotNull(serviceRef.value) {
                    throw DataSourceException(10001, "cos service not init yet")
                }
                upload(bucket, cosPath, inputStream, cosService)
            }
        }
    }

    suspend fun upload(bucket: String, cosPath: String, localPath: String): String {
        logger.info(TAG, "upload: bucket=$bucket, cos=$cosPath, path=$localPath")
        val cosService = requireNotNull(serviceRef.value) {
            throw DataSourceException(10001, "cos service not init yet")
        }
        checkNetworkConnected()
        // use closes the file whether putObject returns or throws.
        FileInputStream(File(localPath)).use { stream ->
            return upload(bucket, cosPath, stream, cosService)
        }
    }

    private fun upload(
        bucket: String,
        cosPath: String,
        input: InputStream,
        cosService: CosXmlService
    ): String {
        val request = PutObjectRequest(bucket, cosPath, input)
        // The signature covers only the Host header, with no extra query parameters.
        request.setSignParamsAndHeaders(null, setOf("Host"))
        // The SDK reports bytes sent against the total, and both are passed on unchanged.
        request.setProgressListener { complete, target ->
            logger.info(TAG, "upload: to $cosPath, progress $complete / $target")
            progressListener?.onProgress(complete, target)
        }
        val begin = CurrentTime()
        logger.info(TAG, "upload: start, bucket=$bucket, cos=$cosPath, input=$input")
        // This method is not suspend, so the put runs on the thread of the suspend caller.
        return cosService.putObject(request).apply {
            logger.info(TAG, "upload: end, url=$accessUrl, cost=${getCostInMill(begin)}")
        }.accessUrl
    }

    suspend fun uploadPart(
        config: CosPartUploadConfig,
        localPath: String?,
        isComplete: Boolean
    ): CosPartUploadConfig {
        logger.info(TAG, "uploadPart: config=$config, path=$localPath, complete=$isComplete")
        val cosService = requireNotNull(serviceRef.value) {
            throw DataSourceException(10001, "cos service not init yet")
        }
        checkNetworkConnected()
        // A null path adds no part, which lets a caller only complete an upload.
        val newTags = if (localPath != null) {
            // The next part number is one more than the known tags, so three tags give part 4.
            val targetNum = config.tags.size + 1
            val uploadRequest = UploadPartRequest(
                config.bucket,
                config.cosPath,
                targetNum,
                localPath,
                config.uploadId
            )
            uploadRequest.setSignParamsAndHeaders(null, setOf("Host"))
            uploadRequest.setProgressListener { complete, target ->
                logger.info(TAG, "uploadPart: $localPath to $config, progress $complete / $target")
                progressListener?.onProgress(complete, target)
            }
            val result = cosService.uploadPart(uploadRequest)
            logger.info(TAG, "uploadPart: upload result = ${result.eTag}")
            // A new list copies the old tags and puts the new ETag last, and the incoming config
            // is left unchanged.
            List(targetNum) {
                if (it == targetNum - 1) result.eTag else config.tags[it]
            }
        } else {
            config.tags
        }
        // Tags are numbered from 1 for completion, so [a, b] is sent as {1=a, 2=b}.
        val isCompleted = if (isComplete) {
            try {
                val result = cosService.completeMultiUpload(
                    CompleteMultiUploadRequest(
                        config.bucket,
                        config.cosPath,
                        config.uploadId,
                        newTags.withIndex().associate { it.index + 1 to it.value }
                    )
                )
                logger.info(TAG, "uploadPart: complete url=${result.accessUrl}, code=${result.httpCode}")
                true
            } catch (e: Throwable) {
                logger.warn(TAG, "uploadPart: complete failed", e)
                // Because the error is rethrown, the ETag of a part uploaded in this same call is
                // not returned, though a later initPartUpload with the same id can list it again.
                throw e
            }
        } else {
            false
        }
        return CosPartUploadConfig(
            config.uploadId, config.bucket, config.cosPath, newTags, isCompleted
        )
    }

    /**
     * Each fetch builds a new SessionQCloudCredentials from the same values passed to init, so
     * nothing renews them after expiredTime.
     */
    private class HearSessionCredentialProvider(
        private val credentials: CosSessionCredentials
    ) : BasicLifecycleCredentialProvider() {

        override fun fetchNewCredentials(): QCloudLifecycleCredentials = SessionQCloudCredentials(
            credentials.secretId,
            credentials.secretKey,
            credentials.token,
            credentials.startTime,
            credentials.expiredTime
        )
    }

    companion object {
        private const val TAG = "CosUploadService"
    }
}
