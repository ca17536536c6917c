/*
 * Uploads a local HLS audio file in pieces and emits the server's audio id. The public
 * uploadHLSAudio hashes the file with MD5 and SHA-1 and sends the hex digests, the length and the
 * audio type to LiveStreamService. The reply is an HLSApplyMSG with the server, port and check
 * key. The piece loop then posts up to 512 KB at a time, each piece behind a header from
 * HLSHelper, and follows the next offset the server returns until the server reports completion.
 * Exceptions thrown along the chain reach subscribers as onError.
 */
package com.tencent.calvaza.audio

import android.util.Log
import android.util.Pair

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.voice.hls.HLSHelper
import com.tencent.calvaza.voice.hls.HLSResponse

import d.c.b.d.h

import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit

import moai.core.utilities.string.Hex

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import okio.BufferedSink
import okio.Okio

import rx.Observable
import rx.functions.Func1

object HLSUpload {
    private val TAG = "HLSUpload"

    /**
     * Reads the file once in 8 KB chunks and feeds every chunk to both digests, then returns the
     * MD5 (16 bytes) and SHA-1 (20 bytes) as a pair. Returns null if a digest algorithm is
     * unavailable or the file cannot be opened. A read failure becomes a RuntimeException. The
     * stream is closed in every case.
     */
    internal fun calculateMD5AndSHA(file: File): Pair<ByteArray, ByteArray>? {
        val messageDigest : MessageDigest
        val shaDigest : MessageDigest
        try {
            messageDigest = MessageDigest.getInstance("MD5")
            shaDigest = MessageDigest.getInstance("SHA-1")
        } catch (e: NoSuchAlgorithmException) {
            Log.e("HLSUpload", "Exception while getting digest", e)
            return null
        }

        val inputStream: InputStream
        try {
            inputStream = FileInputStream(file)
        } catch (e: FileNotFoundException) {
            Log.e("HLSUpload", "Exception while getting FileInputStream", e)
            return null
        }

        val buffer = ByteArray(8192)
        var read: Int
        try {
            do {
                read = inputStream.read(buffer)
                if (read > 0) {
                    messageDigest.update(buffer, 0, read)
                    shaDigest.update(buffer, 0, read)
                } else {
                    break
                }
            } while (true)
            return Pair<ByteArray, ByteArray>(messageDigest.digest(), shaDigest.digest())
        } catch (e: IOException) {
            throw RuntimeException("Unable to process file for MD5", e)
        } finally {
            AudioUtils.safeClose(inputStream)
        }
    }

    /**
     * The file check, the hashing and the upload request run inside flatMap, so nothing happens
     * until the Observable is subscribed. The piece upload then runs synchronously inside map, on
     * the thread that delivers the server's reply, and the emitted value is the audioId from that
     * reply.
     */
    fun uploadHLSAudio(filePath: String, audioType: String?): Observable<String?> {
        //1 calculate file info and apply server url
        //2 upload
        //3 return audio id
        val ob = Observable.just(filePath).flatMap { localFpath ->
            val hlsFile = File(localFpath)
            if (!hlsFile.exists() || !hlsFile.isFile) {
                Observable.error<String?>(RuntimeException("hls file not exits:$filePath"))
            } else {
                val length = hlsFile.length()
                val md5AndSHA1 = calculateMD5AndSHA(hlsFile)
                if (md5AndSHA1 == null) {
                    Observable.error<String?>(RuntimeException("failed to calculate md5 for file:$filePath"))
                } else {
                    val md5Len = md5AndSHA1.first.size
                    val md5 = String(Hex.encodeHex(md5AndSHA1.first))
                    val shaLen = md5AndSHA1.second.size
                    val sha = String(Hex.encodeHex(md5AndSHA1.second))
                    val logMessage = String.format("md5:%s, md5 len:%d; sha:%s, sha len:%d", md5, md5Len, sha, shaLen)
                    // The request gets the digests as hex text, while the piece upload gets the
                    // raw SHA-1 bytes.
                    WRKotlinService.of<LiveStreamService>().UploadHLS(md5, sha, length, audioType, 0).map(Func1 <HLSApplyMSG, String? >(){ hlsApplyMsg ->
                        val log = "HLSApplyMSG:" + hlsApplyMsg
                        if (!uploadHLSAudio(hlsApplyMsg, hlsFile, md5AndSHA1.second)) {
                            throw RuntimeException("Failed to upload hls audio")
                        } else {
                            hlsApplyMsg.audioId
                        }
                    })
                }
            }
        }
        return ob


    }

    /**
     * Returns true once the server marks a piece complete; every other exit throws. Each round
     * seeks to the offset, reads up to 512 KB into a reused buffer and sends it with a header
     * built from the decoded check key, the SHA-1, the file length, the piece length and the
     * offset. For a 1,200,000-byte file the first round sends 524,288 bytes from offset 0. The
     * next round starts where the server's reply points, not at the offset plus the bytes read.
     */
    internal fun uploadHLSAudio(msg: HLSApplyMSG, file: File, sha: ByteArray): Boolean {
        var offset: Long = 0
        var randomAccessFile: RandomAccessFile? = null

        try {
            val decodeHex = Hex.decodeHex(msg!!.checkkey!!.toCharArray())
            val hlsPieceData = ByteArray(512 * 1024)


            randomAccessFile = RandomAccessFile(file, "r")
            do {

                randomAccessFile!!.seek(offset)
                val read = randomAccessFile!!.read(hlsPieceData)
                // A read of -1 means the server pointed at or past the end of the file without
                // reporting completion.
                if (read >= 0) {
                    val hlsHeader = HLSHelper.headerToBytes(decodeHex, sha, file.length(), read, offset)

                    val resp: HLSResponse
                    try {
                        // An IOException on one piece is wrapped and ends the whole upload, with
                        // no retry.
                        resp = uploadHLSAudio(msg.serverName, msg.port, hlsHeader, hlsPieceData, read)
                    } catch (e: IOException) {
                        throw RuntimeException("error on uploadHLSAudio:$e", e)
                    }

                    if (resp.isComplete()) {
                        return true
                    }
                    if (resp.isFailed()) {
                        throw RuntimeException("Failed on uploadHLSAudio with flag:" + resp.getFlag())
                    }
                    // 服务器返回下一片的起始位置
                    offset = resp.getNextOffset()
                } else {
                    throw RuntimeException("unexpected end of file on offset:$offset")
                }
            } while (true)
        } catch (e: FileNotFoundException) {
            throw RuntimeException("hls file not exits", e)
        } catch (e: IOException) {
            throw RuntimeException("Error on uploading hls file:$e", e)
        } finally {
            AudioUtils.safeClose(randomAccessFile)
        }

    }

    @Throws(IOException::class)
    private fun uploadHLSAudio(serverName: String?, port: String?, headBytes: ByteArray, dataBytes: ByteArray, dataLen: Int): HLSResponse {
        val url = "http://" + serverName + ":" + port + "/ftn_handler"
        WRLog.log(Log.INFO, TAG, "uploadHLSAudio url:" + url)
        val requestBody = object : RequestBody() {
            override fun contentLength(): Long {
                return (headBytes.size + dataLen).toLong()
            }

            override fun contentType(): MediaType? {
                return MediaType.parse("application/octet-stream")
            }

            override fun writeTo(sink: BufferedSink) {
                sink.write(headBytes)
                WRLog.log(Log.INFO, TAG, "finished writing head bytes.")
                // Only dataLen bytes are streamed, because after a short final read the reused
                // buffer still holds bytes from the previous piece.
                val source = Okio.source(ByteArrayInputStream(dataBytes, 0, dataLen))
                try {
                    sink.write(source, dataLen.toLong())
                } finally {
                    h.a(source, true)
                }
                WRLog.log(Log.INFO, TAG, "finished writing bytes to sink, dataLen:" + dataLen)
            }
        }

        var request = Request.Builder().url(url)
                .header("Content-Length", (headBytes.size + dataLen).toString()).post(requestBody).build()
        val headers = request.headers()
        headers.toString()

        val client = OkHttpClient.Builder().
                connectTimeout(20, TimeUnit.SECONDS).
                addInterceptor(WRKotlinService.LOGIN_STATE_INTERCEPTOR).
                addInterceptor(WRKotlinService.REQUEST_INFO_INTERCEPTOR)
                .build()
        val response = client.newCall(request).execute()
        WRLog.log(Log.INFO, TAG, "response headers:" + response.headers().toString())
        // The body is parsed into an HLSResponse before the response is closed and the status is
        // checked; a status that is not a success becomes an IOException with the status message.
        val bodyBytes = response!!.body()!!.bytes()
        val hlsResp = HLSResponse()
        HLSHelper.bytesToHeader(bodyBytes, hlsResp)
        response.close()
        if (!response.isSuccessful()) {
            throw IOException(response.message())
        } else {
            return hlsResp
        }
    }
}
