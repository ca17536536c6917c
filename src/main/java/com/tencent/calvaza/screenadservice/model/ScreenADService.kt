/*
 * Keeps a locally stored list of screen ad entries in sync with a remote JSON config, and saves
 * each entry's cover image to disk as a PNG. loadADInfo fetches the config from the official or
 * test URL that isOfficial picks, bypassing the HTTP cache, and parses it. When the result differs
 * from the stored list, it downloads every cover into adPicSaveDir, named by the md5sum of the
 * cover URL, and then writes the new list. clearLocalAdInfo empties the same KV record. Both run
 * on the background scheduler and swallow errors.
 */
package com.tencent.calvaza.screenadservice.model

import android.graphics.Bitmap
import android.util.Log
import com.alibaba.fastjson.JSON
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.kvDomain.customize.ScreenADInfo
import com.tencent.calvaza.kvDomain.generate.KVCommonStorage
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.network.Networks
import moai.rx.TransformDelayShareTo
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.DevRuntimeException
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.cryption.Cryption
import java.io.File
import java.io.FileOutputStream
import kotlin.io.readBytes
import moai.io.Files
import okhttp3.CacheControl
import okhttp3.Request
import rx.Observable

class ScreenADService: CalvaZaKotlinService(), ScreenADServiceInterface {
    companion object {
        const val ScreenADInfoKVKey = "screenADInfo"
        private const val ScreenCoverUrl = "https://cdn.reader.example/lnkScreen/lnkScreenCover.json"
        private const val TestScreenCoverUrl = "https://cdn.reader.example/lnkScreen/lnkScreenCover_test.json"

        /**
         * Computed once, when the companion is first used, so ModuleContext.app must already be
         * set by then.
         */
        private val adPicSaveDir = ModuleContext.app.applicationDataDir+ File.separator +"image"

        /**
         * Defaults to official until ScreenADServiceModule.init replaces it.
         */
        internal var isOfficial: ()->Boolean = {true}

        /**
         * For example, "abc" gives "<dataDir>/image/abc.png".
         */
        fun getAdPicFileName(filename: String): String {
            return "${getAdPicSaveDir()}${File.separator}$filename.png"
        }

        fun getAdPicSaveDir(): String {
            return adPicSaveDir
        }
    }

    private fun copyFileToLocal(bm: Bitmap, filename: String) {
        val file = getAdPicFileName(filename)
        // An existing file with that name is never rewritten, so a cover URL's image is saved only
        // once.
        if (!Files.isFileExist(file)) {
            Files.mkdirs(File(adPicSaveDir))
            val picFile = File(file)
            picFile.createNewFile()

            FileOutputStream(picFile).use {
                bm.compress(Bitmap.CompressFormat.PNG, 100, it)
                it.close()
            }
        }
    }

    /**
     * Resets the record to an empty list after clearing it, off the calling thread, and any error
     * is dropped.
     */
    override fun clearLocalAdInfo() {
        Observable.fromCallable{
            val localAdCacheInfo = KVCommonStorage(ScreenADInfoKVKey)
            localAdCacheInfo.clearDB()
            localAdCacheInfo.screenADInfo = ArrayList()
            localAdCacheInfo.update()
            localAdCacheInfo
        }.subscribeOn(WRSchedulers.background()).onErrorResumeNext {
            Observable.empty()
        }.subscribe()
    }

    override fun loadADInfo(): Unit {
        val url = if (isOfficial()) {
            ScreenCoverUrl
        } else {
            TestScreenCoverUrl
        }
        Networks.fireRequest(Request.Builder()
                .cacheControl(CacheControl.FORCE_NETWORK)
                .url(url))
                .map {
                    // A null or empty body throws here, so the stored list and images stay
                    // untouched.
                    val fileString = it.body()?.byteStream()?.readBytes() ?: throw DevRuntimeException("response body is null")
                    WRLog.log(Log.INFO, TAG, "load ADInfo length:${fileString.count()} code:${it.code()}, url:${url}")
                    if (fileString.isEmpty()) {
                        throw RuntimeException("load file failed, is empty")
                    }
                    return@map JSON.parseArray(String(fileString), ScreenADInfo::class.java)
                }
                .map {
                    val localAdCacheInfo = KVCommonStorage(ScreenADInfoKVKey)

                    // Compare the cache on local with the parsed one
                    if (localAdCacheInfo.screenADInfo != it) {
                        it.forEach {
                            WRLog.log(Log.INFO, TAG, Cryption.md5sum(it.cover)+","+it.cover+","+it.schema)
                            // Download cover pic
                            WRImgLoader.getOriginal(ModuleContext.app.context, it.cover).asObservable().map { bitmap ->
                                val md5 = Cryption.md5sum(it.cover)
                                if (null != bitmap && null != md5) {
                                    copyFileToLocal(bitmap, md5)
                                }
                            }.toBlocking().toFuture().get()
                        }
                        // Written only after every cover has been handled, so a stored entry has
                        // had its image download attempted.
                        localAdCacheInfo.screenADInfo = it
                        localAdCacheInfo.update()
                    } else {
                        WRLog.log(Log.INFO, TAG, "AD Info list equal")
                    }
                }
                .compose(TransformDelayShareTo<Any>("loadADInfo"))
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext {
                    WRLog.log(Log.ERROR, TAG, "loadADInfo failed", it)
                    Observable.empty()
                }.subscribe()
    }

}
