/*
 * Uploads images to Tencent COS object storage and hands back their access URLs through RxJava
 * Observables. uploadPicList takes a collection of photo identifiers and passes http URLs through
 * as they are. For each local image it reads the size and format, asks CosService for an upload
 * credential, and then puts the bytes to a bucket on the upload scheduler. The results are folded
 * into one map keyed by original URI. uploadFile runs the same credential-then-put flow for a
 * single file path, and imgDir is prepared once at object init as the folder getRandomFile names
 * files in.
 */
package com.tencent.calvaza.cos

import android.graphics.Bitmap
import android.net.Uri
import android.util.Log

import com.tencent.cos.xml.CosXmlServiceConfig
import com.tencent.cos.xml.CosXmlSimpleService
import com.tencent.cos.xml.model.`object`.PutObjectRequest
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.cosService.CosService
import com.tencent.calvaza.cosService.domain.CredentialResult
import com.tencent.calvaza.imgloader.bitmapUtil.BitmapUtils
import com.tencent.calvaza.imgloader.bitmapUtil.CosBitmapInfo
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.parseutil.FileUtils
import com.tencent.calvaza.review.domain.PhotoIdentifierType
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog

import java.io.File
import java.util.UUID

import rx.Observable

object CosImageUpdateService {
    private const val TAG = "CommunityImageUpdateService"
    private const val bucket = "calvaza-picture-1258476243"
    private const val region = "ap-shanghai"
    private const val scannerBucket = "calvaza-scanner-1258476243"
    
    private val cosService = WRKotlinService.of(CosService::class.java)
    private val imgDir:File
    
    /**
     * Makes sure imgDir is a directory. If a plain file sits at that path, it is deleted and
     * replaced with a directory. A .nomedia marker is created whenever the directory is freshly
     * made.
     */
    init {
        val filesDir = WRApplicationContext.sharedContext().filesDir
        imgDir = File(filesDir, "img_to_be_uploaded")
        if (!imgDir.exists()) {
            imgDir.mkdirs()
            File(imgDir, ".nomedia").createNewFile()
        }
        else if (!imgDir.isDirectory()) {
            imgDir.delete()
            imgDir.mkdirs()
            File(imgDir, ".nomedia").createNewFile()
        }
    }
    /**
     * A width or height of -1 means unknown. Later code treats any non-positive value as missing
     * and falls back to the decoded CosBitmapInfo size.
     */
    private data class ImageData(
        val width: Int = -1,
        val height: Int = -1,
        val format: Bitmap.CompressFormat
    )
    
    /**
     * Carries one local image through the upload pipeline. imageBitmap stays null until the map
     * step after construction fills it in.
     */
    private class ImageExecuteProcessPath(
        val info: CosBitmapInfo,
        val uri: Uri,
        val bookId: String = "",
        val type: PhotoIdentifierType = PhotoIdentifierType.BOOK,
        val albumId: String = ""
    ) {
        var imageBitmap: ImageData? = null
        override fun toString(): String {
            return "uri:$uri"
        }
    }
    
    /**
     * PNG and WebP both map to PNG, and everything else maps to JPEG. The lowercased enum name
     * ("png" or "jpeg") becomes the suffix sent when asking for a credential.
     */
    private fun convertFormatFromBitmapInfo(info: CosBitmapInfo): Bitmap.CompressFormat = when (info.mimeType) {
        "image/png", "image/webp" ->
            Bitmap.CompressFormat.PNG
        else -> Bitmap.CompressFormat.JPEG
    }
    
    private fun replaceHost(url: String, host: String): String {
        val domain = if (host.isEmpty()) "https://calvaza-picture-1258476243.file.myqcloud.com" else host
        if (url.isEmpty()) {
            return domain
        }
        var pos: Int
        val schemePos: Int = url.indexOf("://")
        if (schemePos > -1) {
            if (url.length < schemePos + 4) {
                return domain
            }
            pos = url.indexOf("/", schemePos + 3)
            if (pos < schemePos + 4) {
                return domain
            }
        }
        else {
            // Without a scheme the path starts at the first slash, so "a/b" becomes domain + "/b".
            pos = url.indexOf("/")
            if (pos < 0) {
                return domain
            }
        }
        return "$domain${url.substring(pos)}"
    }
    
    /**
     * Only builds a name and does not create the file. A UUID plus nanoTime keeps names from
     * clashing.
     */
    fun getRandomFile(suffix: String): File = File(imgDir, "${UUID.randomUUID()}${System.nanoTime()}.${suffix}")
    /**
     * A missing file emits "" instead of an error. The credential request runs on the retrofit
     * scheduler and is retried twice. The put then runs on the upload scheduler, and successAction
     * gets the file and the raw accessUrl before that URL is emitted; no host replacement is done
     * on this path.
     */
    fun uploadFile(filePath: String, suffix: String, successAction: (file: File, url: String) -> Unit = { _, _ -> Unit }): Observable<String> = with(File(filePath)) {
        if (!exists()) {
            Observable.just("")
        }
        else cosService.getCredential(6, suffix)
                .subscribeOn(WRSchedulers.retrofit())
                .retry(2L)
                .flatMap({ result ->
                    Observable.just(result).observeOn(WRSchedulers.upload())
                            .map({
                                WRLog.log(Log.DEBUG, TAG, "uploadFile Got credential region:${result.region} bucket:${result.bucket}")
                                // A blank region in the credential falls back to the default
                                // region constant.
                                val realRegion = if (result.region.isBlank()) region else result.region
                                val realBucket = result.bucket
                                val config = CosXmlServiceConfig.Builder()
                                        .setRegion(realRegion)
                                        .isHttps(true)
                                        .builder()
                                val rawPath = Uri.fromFile(this@with)
                                WRLog.log(Log.DEBUG, TAG, "prepare uploadFile uri:$rawPath")
                                val cosXmlService = CosXmlSimpleService(WRApplicationContext.sharedContext(), config, QCloudPreCredentialProvider(result))
                                val putObjectRequest = PutObjectRequest(realBucket, result.objectName,
                                        FileUtils.bufferedInputStream(rawPath, ModuleContext.app.context)
                                )
                                // This blocking put runs inside map, so it runs on the upload
                                // scheduler. If it throws, the Observable errors.
                                val putObjectResult = cosXmlService.putObject(putObjectRequest)
                                WRLog.log(Log.DEBUG, TAG, "uploadFile cos ok ${putObjectResult.accessUrl}")
                                successAction(this@with, putObjectResult.accessUrl)
                                putObjectResult.accessUrl
                            })
                })
    } as Observable<String>
    
    data class ImgUploadTask(
        val impSrcCol: Collection<PhotoIdentifier>
    )
    
    /**
     * Each identifier is handled in its own flatMap branch, so uploads can finish out of order.
     * reduce waits for all of them and emits one map keyed by oriUri; an empty collection emits
     * the empty seed map. Any error left after the retries fails the whole result.
     */
    fun uploadPicList(
        task: ImgUploadTask,
        scene: UploadPicScene = UploadPicScene.Null,
        afterCredentialAction: ((CredentialResult) -> Unit)? = null,
        getCredentialResult: ((result: CredentialResult) -> Unit)? = null
    ): Observable<HashMap<String, ImageInfo>> = Observable.from(task.impSrcCol)
        .observeOn(WRSchedulers.background())
        .flatMap<ImageInfo>({
            // URLs starting with http, in any case, count as already uploaded and are passed
            // through with the dimensions given in the identifier.
            if (it.url.startsWith("http", true)) {
                val info = ImageInfo()
                info.oriUri = it.url
                info.url = it.url
                info.width = it.width
                info.height = it.height
                Observable.just(info)
            }
            else {
                // fromCallable defers decoding the URI until subscription, so it runs on the
                // background scheduler set above.
                Observable.fromCallable({
                    val uri = Uri.parse(it.url)
                    val bitmapInfo = BitmapUtils.decodeCosPicInfo(uri, ModuleContext.app.context)
                    WRLog.log(Log.DEBUG, TAG, "uploadPicList: step 1 ${bitmapInfo} ")
                    ImageExecuteProcessPath(bitmapInfo, uri, it.bookId, it.type, it.albumId)
                }).map {
                    it.apply {
                        // The size comes from the returned options' outWidth and outHeight. The
                        // format is derived from the mime type in the decoded CosBitmapInfo.
                        imageBitmap = FileUtils.decodeBitmapOptions(uri, ModuleContext.app.context).run {
                            ImageData(outWidth, outHeight, convertFormatFromBitmapInfo(it.info))
                        }
                    }
                }.doOnNext {
                    WRLog.log(Log.DEBUG, TAG, "compress/copy over $it")
                }.flatMap { convert ->
                    // 拉取对应cos credential
                    val path1 = if (isBook(convert.type))
                        // A book or album type with a blank id falls back to an empty path, the
                        // same as unknown types.
                        if (convert.bookId.isNotBlank())
                            ImgPathMagic.buildForUrlPart(convert.bookId)
                        else ""
                    else if (isAlbum(convert.type))
                        if (convert.albumId.isNotBlank())
                            ImgPathMagic.buildForUrlPartWithAlbumId(convert.albumId)
                        else ""
                    else if (isFeedback(convert.type)) {
                        "user_report"
                    }
                    else ""
                    // The suffix defaults to "jpeg" when imageBitmap is null. This request is
                    // retried twice on the retrofit scheduler and paired with its image for the
                    // later steps.
                    cosService.getCredential(
                            null,
                            path1,
                            convert.imageBitmap?.format?.toString()?.lowercase()
                                    ?: "jpeg",
                            null,
                            scene.value)
                        .subscribeOn(WRSchedulers.retrofit())
                        .retry(2L)
                        .map { result -> Pair(convert, result) }
                }.doOnNext { combineValue ->
                    afterCredentialAction?.invoke(combineValue.second)
                    // afterCredentialAction runs once per image, after its credential arrives and
                    // before its upload starts.
                    WRLog.log(Log.DEBUG, TAG, "get credential over ${combineValue.first} result:${combineValue.second.objectName}")
                }.flatMap {
                    // The retry(2L) below resubscribes only this inner chain. A failed put is
                    // therefore tried again with the same credential, and no new credential is
                    // fetched.
                    Observable.just(it).observeOn(WRSchedulers.upload())
                        .map { pair ->
                            val result = pair.second
                            WRLog.log(Log.DEBUG, TAG, "Got credential region:${result.region} bucket:${result.bucket}")
                            getCredentialResult?.invoke(result)
                            val realRegion = if (result.region.isBlank()) region else result.region
                            // A blank bucket falls back to the scanner bucket for scanner scenes
                            // and to the picture bucket otherwise.
                            val realBucket = result.bucket.let {
                                if (it.isBlank()) {
                                    if (scene.isScanner())
                                        scannerBucket
                                    else
                                        bucket
                                }
                                else it
                            }
                            val config = CosXmlServiceConfig.Builder()
                                .setRegion(realRegion)
                                .isHttps(true)
                                .builder()
                            val rawUri = pair.first.uri
                            WRLog.log(Log.DEBUG, TAG, "prepare upload uri:$rawUri")
                            val cosXmlService = CosXmlSimpleService(WRApplicationContext.sharedContext(), config, QCloudPreCredentialProvider(result))
                            val putObjectRequest = PutObjectRequest(realBucket, result.objectName,
                                FileUtils.bufferedInputStream(rawUri, ModuleContext.app.context)
                            )
                            val putObjectResult = cosXmlService.putObject(putObjectRequest)
                            // Swaps the host of accessUrl for picHost, or for the default domain
                            // when picHost is empty.
                            val compressedUrl = replaceHost(putObjectResult.accessUrl, result.picHost)
                            WRLog.log(Log.DEBUG, TAG, "upload cos ok ${putObjectResult.accessUrl} -> $compressedUrl | ${result.picHost}")
                            ImageInfo().apply {
                                oriUri = rawUri.toString()
                                url = compressedUrl
                                // A positive width read from the options wins; otherwise the
                                // CosBitmapInfo width is used. For example, a read width of -1
                                // with info.width 800 gives 800.
                                width = (pair.first.imageBitmap?.width?.takeIf { it > 0 } ?: -1).takeIf { it > 0 }
                                    ?: pair.first.info.width
                                height = (pair.first.imageBitmap?.height?.takeIf { it > 0 } ?: -1).takeIf { it > 0 }
                                    ?: pair.first.info.height
                            }
                        }
                        .retry(2L)
                }
            }
        }).doOnNext {
            WRLog.log(Log.DEBUG, TAG, "upload over $it")
        }.observeOn(WRSchedulers.background())
        .reduce(HashMap<String, ImageInfo>()) { map, imageInfo ->
            map[imageInfo.oriUri] = imageInfo
            map
        }
}
