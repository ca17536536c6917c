/*
 * Serves cached files to a WebView. getWebResourceResponse looks the URL up in the cache, restores
 * the saved response headers stored as JSON under the file's name, and wraps the file in a
 * WebResourceResponse. GIF files are replaced by a PNG of their first frame before they are
 * returned.
 */
package com.tencent.calvaza.mpoffline.util

import android.graphics.Bitmap
import android.webkit.WebResourceResponse
import com.alibaba.fastjson.JSON
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.kvDomain.generate.KVCommonStorage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

object WebViewUtils {

	private val TAG = WebViewUtils::class.java.simpleName

	/**
	 * Returns null when nothing is cached, or when reading the file or parsing its headers throws.
	 */
	internal fun getWebResourceResponse(url: String): WebResourceResponse? {
		val file = CacheUtils.getCache(url)
		if (file != null) {
			ELog.d(TAG, "load res from cache:$url")
			return try {
				var inputStream: InputStream = FileInputStream(file)
				val headers = (JSON.parseObject(KVCommonStorage(file.name).stringValue) as? MutableMap<String, Any?>)
						?: mutableMapOf()
				// Every cached response allows cross-origin reads.
				headers["access-control-allow-origin"] = "*"
				var contentType: String? = headers["content-type"] as String?
				if (contentType == "image/gif") {
					contentType = "image/png";
					inputStream = getFirstFrameIsOfGif(inputStream)
				}
				val contentEncoding = headers["content-encoding"] as String?
				WebResourceResponse(contentType, contentEncoding, inputStream).apply {
					responseHeaders = headers as MutableMap<String, String>?
				}
			} catch (e: Exception) {
				ELog.w(TAG, "load res cache failed:$url", e)
				null
			}
		}
		ELog.d(TAG, "res cache not find:$url")
		return null
	}

	/**
	 * 取 gif 的第一帧并转为 png 流，解码不出图片时返回原流
	 */
	fun getFirstFrameIsOfGif(inputStream: InputStream): InputStream {
		// readBitmap is overridden to run the parent's decoding but always report success.
		val decoder = object : GifDecoder() {
			override fun readBitmap(): Boolean {
				super.readBitmap()
				return true
			}
		}
		decoder.read(inputStream)
		val bitmap = decoder.bitmap
		// If no frame was decoded, the stream is rewound and returned unchanged. Otherwise it is
		// closed and replaced by in-memory PNG bytes.
		if (bitmap == null) {
			try {
				inputStream.reset()
			} catch (e: IOException) {
				e.printStackTrace()
			}
		} else {
			try {
				inputStream.close()
			} catch (e: IOException) {
				e.printStackTrace()
			}
			val baos = ByteArrayOutputStream()
			bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos)
			return ByteArrayInputStream(baos.toByteArray())
		}
		return inputStream
	}
}
