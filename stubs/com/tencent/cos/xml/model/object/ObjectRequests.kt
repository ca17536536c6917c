// Stand-in for the cloud object storage SDK's object requests and results (the maker's SDK, not
// served): simple put, and the multipart upload (init, upload part, list parts, complete).
package com.tencent.cos.xml.model.`object`

import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.model.tag.InitMultipartUpload
import com.tencent.cos.xml.model.tag.ListParts
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

class PutObjectRequest private constructor(
    bucket: String,
    cosPath: String,
    private val stream: InputStream?,
    val srcPath: String?
) : CosXmlRequest(bucket, cosPath) {
    constructor(bucket: String, cosPath: String, input: InputStream) : this(bucket, cosPath, input, null)
    constructor(bucket: String, cosPath: String, srcPath: String) : this(bucket, cosPath, null, srcPath)

    /** The bytes to store: the given stream, or the source file opened anew. */
    fun openInput(): InputStream = stream ?: FileInputStream(File(requireNotNull(srcPath)))

    /** Size of the source when it is known (a file), else -1. */
    fun sourceLength(): Long = srcPath?.let { File(it).length() } ?: -1L
}

class PutObjectResult : CosXmlResult() {
    var eTag: String = ""
}

class InitMultipartUploadRequest(bucket: String, cosPath: String) : CosXmlRequest(bucket, cosPath)

class InitMultipartUploadResult : CosXmlResult() {
    lateinit var initMultipartUpload: InitMultipartUpload

    override fun toString(): String = "InitMultipartUploadResult($initMultipartUpload)"
}

class UploadPartRequest(
    bucket: String,
    cosPath: String,
    val partNumber: Int,
    val srcPath: String,
    val uploadId: String
) : CosXmlRequest(bucket, cosPath)

class UploadPartResult : CosXmlResult() {
    var eTag: String = ""
}

class ListPartsRequest(bucket: String, cosPath: String, val uploadId: String) : CosXmlRequest(bucket, cosPath)

class ListPartsResult : CosXmlResult() {
    var listParts: ListParts? = null
}

class CompleteMultiUploadRequest(
    bucket: String,
    cosPath: String,
    val uploadId: String,
    val partNumberAndETag: Map<Int, String>
) : CosXmlRequest(bucket, cosPath)

class CompleteMultiUploadResult : CosXmlResult() {
    var eTag: String = ""
}
