// Stand-in for the cloud object storage SDK's CosXmlSimpleService and CosXmlService (the maker's SDK,
// not served): a small working replacement that keeps the objects on local files, under
// <files dir>/cos/<bucket>/<object path>, and multipart uploads under <files dir>/cos/.uploads/<id>/.
// Each request first asks the credential provider for credentials and fails when it has none, as
// the service would. The access url has the service's form (<scheme>://<bucket>.cos.<region>.myqcloud.com/<path>);
// localFile() maps it back to the stored file.
package com.tencent.cos.xml

import android.content.Context
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.`object`.CompleteMultiUploadRequest
import com.tencent.cos.xml.model.`object`.CompleteMultiUploadResult
import com.tencent.cos.xml.model.`object`.InitMultipartUploadRequest
import com.tencent.cos.xml.model.`object`.InitMultipartUploadResult
import com.tencent.cos.xml.model.`object`.ListPartsRequest
import com.tencent.cos.xml.model.`object`.ListPartsResult
import com.tencent.cos.xml.model.`object`.PutObjectRequest
import com.tencent.cos.xml.model.`object`.PutObjectResult
import com.tencent.cos.xml.model.`object`.UploadPartRequest
import com.tencent.cos.xml.model.`object`.UploadPartResult
import com.tencent.cos.xml.model.tag.InitMultipartUpload
import com.tencent.cos.xml.model.tag.ListParts
import com.tencent.qcloud.core.auth.QCloudCredentialProvider
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.security.MessageDigest
import java.util.UUID

open class CosXmlSimpleService(
    context: Context,
    val config: CosXmlServiceConfig,
    private val credentialProvider: QCloudCredentialProvider?
) {
    private val root: File = File(context.applicationContext?.filesDir ?: context.filesDir, "cos")

    @Volatile
    private var released = false

    @Throws(CosXmlClientException::class, CosXmlServiceException::class)
    open fun putObject(request: PutObjectRequest): PutObjectResult {
        checkRequest(request)
        // Unlike the SDK's putObject, which sends the bytes to the cloud service in an HTTP
        // request and takes the eTag from the server's response, this stub writes them to a file
        // under the app's files folder and uses the MD5 hex it computes itself as the eTag.
        val target = objectFile(request.bucket, request.cosPath)
        val md5 = request.openInput().use { input ->
            writeFile(input, target, request.sourceLength(), request)
        }
        return PutObjectResult().apply {
            httpCode = 200
            httpMessage = "OK"
            eTag = md5
            accessUrl = accessUrl(request.bucket, request.cosPath)
        }
    }

    /** The stored file of an object, or null when the url names none. */
    fun localFile(accessUrl: String): File? {
        val prefix = "${config.protocol}://"
        if (!accessUrl.startsWith(prefix)) return null
        val rest = accessUrl.substring(prefix.length)
        val host = rest.substringBefore('/')
        val path = rest.substringAfter('/', "")
        val bucket = host.substringBefore(".cos.")
        val file = objectFile(bucket, path)
        return if (file.isFile) file else null
    }

    open fun release() {
        released = true
    }

    protected fun checkRequest(request: CosXmlRequest) {
        if (released) throw CosXmlClientException("service released")
        if (request.bucket.isEmpty()) throw CosXmlClientException("bucket must not be empty")
        if (request.cosPath.isEmpty() || request.cosPath == "/") {
            throw CosXmlClientException("cosPath must not be empty")
        }
        val provider = credentialProvider ?: throw CosXmlClientException("no credential provider")
        val credentials = try {
            provider.getCredentials()
        } catch (e: Exception) {
            throw CosXmlClientException("get credentials failed: ${e.message}", e)
        }
        if (credentials.secretId.isNullOrEmpty()) throw CosXmlClientException("credentials have no secret id")
    }

    protected fun accessUrl(bucket: String, cosPath: String): String =
        "${config.protocol}://$bucket.cos.${config.region}.myqcloud.com/${cosPath.trimStart('/')}"

    protected fun objectFile(bucket: String, cosPath: String): File {
        val file = File(File(root, safeName(bucket)), cosPath.trimStart('/'))
        val bucketDir = File(root, safeName(bucket)).canonicalPath
        if (!file.canonicalPath.startsWith(bucketDir)) throw CosXmlClientException("bad cosPath: $cosPath")
        return file
    }

    protected fun uploadDir(uploadId: String): File = File(File(root, ".uploads"), safeName(uploadId))

    private fun safeName(name: String): String = name.replace('/', '_').replace("..", "_")

    /** Copies input to target (through a temporary file), reporting progress; returns the MD5 hex. */
    protected fun writeFile(input: InputStream, target: File, length: Long, request: CosXmlRequest): String {
        val parent = target.parentFile
        if (parent != null && !parent.isDirectory && !parent.mkdirs()) {
            throw CosXmlClientException("cannot create ${parent.path}")
        }
        val temp = File(parent, target.name + ".part-" + UUID.randomUUID())
        val digest = MessageDigest.getInstance("MD5")
        try {
            FileOutputStream(temp).use { out -> copy(input, out, length, digest, request) }
            if (target.exists()) target.delete()
            if (!temp.renameTo(target)) throw CosXmlClientException("cannot write ${target.path}")
        } catch (e: IOException) {
            throw CosXmlClientException("write failed: ${e.message}", e)
        } finally {
            temp.delete()
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    private fun copy(input: InputStream, out: OutputStream, length: Long, digest: MessageDigest, request: CosXmlRequest) {
        val buffer = ByteArray(64 * 1024)
        var done = 0L
        val listener = request.getProgressListener()
        while (true) {
            val n = input.read(buffer)
            if (n < 0) break
            out.write(buffer, 0, n)
            digest.update(buffer, 0, n)
            done += n
            listener?.onProgress(done, if (length >= 0) length else done)
        }
        if (done == 0L) listener?.onProgress(0, 0)
    }
}

open class CosXmlService(
    context: Context,
    config: CosXmlServiceConfig,
    credentialProvider: QCloudCredentialProvider?
) : CosXmlSimpleService(context, config, credentialProvider) {

    @Throws(CosXmlClientException::class, CosXmlServiceException::class)
    open fun initMultipartUpload(request: InitMultipartUploadRequest): InitMultipartUploadResult {
        checkRequest(request)
        val uploadId = UUID.randomUUID().toString().replace("-", "")
        val dir = uploadDir(uploadId)
        if (!dir.mkdirs()) throw CosXmlClientException("cannot create ${dir.path}")
        File(dir, "target").writeText("${request.bucket}\n${request.cosPath}")
        return InitMultipartUploadResult().apply {
            httpCode = 200
            httpMessage = "OK"
            initMultipartUpload = InitMultipartUpload(request.bucket, request.cosPath, uploadId)
        }
    }

    @Throws(CosXmlClientException::class, CosXmlServiceException::class)
    open fun uploadPart(request: UploadPartRequest): UploadPartResult {
        checkRequest(request)
        val dir = checkUpload(request.bucket, request.cosPath, request.uploadId)
        if (request.partNumber < 1) throw CosXmlClientException("part number must be 1 or more")
        val source = File(request.srcPath)
        if (!source.isFile) throw CosXmlClientException("no such file: ${request.srcPath}")
        val md5 = FileInputStream(source).use { writeFile(it, File(dir, "part-${request.partNumber}"), source.length(), request) }
        File(dir, "part-${request.partNumber}.etag").writeText(md5)
        return UploadPartResult().apply {
            httpCode = 200
            httpMessage = "OK"
            eTag = md5
        }
    }

    @Throws(CosXmlClientException::class, CosXmlServiceException::class)
    open fun listParts(request: ListPartsRequest): ListPartsResult {
        checkRequest(request)
        val dir = checkUpload(request.bucket, request.cosPath, request.uploadId)
        val parts = storedParts(dir).map { (number, file) ->
            ListParts.Part(number.toString(), File(dir, "part-$number.etag").readText(), file.length().toString())
        }
        return ListPartsResult().apply {
            httpCode = 200
            httpMessage = "OK"
            listParts = ListParts(request.bucket, request.cosPath, request.uploadId, parts)
        }
    }

    @Throws(CosXmlClientException::class, CosXmlServiceException::class)
    open fun completeMultiUpload(request: CompleteMultiUploadRequest): CompleteMultiUploadResult {
        checkRequest(request)
        val dir = checkUpload(request.bucket, request.cosPath, request.uploadId)
        val stored = storedParts(dir).toMap()
        val numbers = request.partNumberAndETag.keys.sorted()
        if (numbers.isEmpty()) throw CosXmlServiceException("no part given", 400, "MalformedXML")
        for (number in numbers) {
            val file = stored[number] ?: throw CosXmlServiceException("part $number not uploaded", 400, "InvalidPart")
            val tag = File(dir, "part-$number.etag").readText()
            if (tag != request.partNumberAndETag[number]?.trim('"')) {
                throw CosXmlServiceException("part $number has another eTag", 400, "InvalidPart")
            }
            if (!file.isFile) throw CosXmlServiceException("part $number lost", 400, "InvalidPart")
        }
        val joined = numbers.map { stored.getValue(it) }
        val input = java.io.SequenceInputStream(java.util.Collections.enumeration(joined.map { FileInputStream(it) as InputStream }))
        val md5 = input.use { writeFile(it, objectFile(request.bucket, request.cosPath), joined.sumOf { f -> f.length() }, request) }
        dir.deleteRecursively()
        return CompleteMultiUploadResult().apply {
            httpCode = 200
            httpMessage = "OK"
            eTag = "$md5-${numbers.size}"
            accessUrl = accessUrl(request.bucket, request.cosPath)
        }
    }

    private fun checkUpload(bucket: String, cosPath: String, uploadId: String): File {
        val dir = uploadDir(uploadId)
        val target = File(dir, "target")
        if (!target.isFile || target.readText() != "$bucket\n$cosPath") {
            throw CosXmlServiceException("no such upload: $uploadId", 404, "NoSuchUpload")
        }
        return dir
    }

    private fun storedParts(dir: File): List<Pair<Int, File>> =
        (dir.listFiles() ?: emptyArray()).mapNotNull { file ->
            val number = file.name.removePrefix("part-").toIntOrNull()
            if (file.name.startsWith("part-") && number != null && File(dir, "part-$number.etag").isFile) number to file else null
        }.sortedBy { it.first }
}
