/*
 * Checks for and fetches a word-segmentation dictionary kept in a private app directory named
 * after VERSION. dictExist looks for six dictionary files there. When they are missing and no
 * download is running, loadDelay returns an Observable that starts a download of the zip, unzips
 * the finished archive into path and deletes the zip.
 */
package com.tencent.calvaza.reader.segment

import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.downloader.DownloadTaskManager
import com.tencent.calvaza.downloader.DummyDownloadListener
import com.tencent.calvaza.util.WRLog

import java.io.File
import java.util.concurrent.TimeUnit

import moai.core.utilities.ZipUtil
import moai.io.Files

import rx.Observable
import rx.Subscriber

object SegmentDictLoader {
    private const val TAG = "SegmentDictLoader"
    private const val SEGMENT_DICT_URL = "https://res.example/dict/segmentdict.zip"

    /**
     * Part of the directory name, so raising it from 1 to 2 moves path from seg_dict_v1 to
     * seg_dict_v2, where dictExist finds nothing until a new download is unzipped there.
     */
    var VERSION = 1

    @JvmStatic
    val path: String
        get() = WRApplicationContext.sharedContext().getDir("seg_dict_v" + VERSION, 0).absolutePath

    @JvmStatic
    fun dictExist():Boolean {
        // True only when all six files are present; one missing file makes the whole check fail.
        return File(path).let {
            File(it.absolutePath + File.separator + "main.dic").exists()
                    && File(it.absolutePath + File.separator + "surname.dic").exists()
                    && File(it.absolutePath + File.separator + "quantifier.dic").exists()
                    && File(it.absolutePath + File.separator + "suffix.dic").exists()
                    && File(it.absolutePath + File.separator + "preposition.dic").exists()
                    && File(it.absolutePath + File.separator + "stopword.dic").exists()
        }
    }

    /**
     * Starts the dictionary download 20 seconds after subscription when it is
     * neither present nor already downloading.
     */
    @JvmStatic
    fun loadDelay(): Observable<Boolean> {
        // Both checks run when loadDelay is called, not when the returned Observable is later
        // subscribed.
        if (!dictExist() && !DownloadTaskManager.getInstance().isDownLoading(SEGMENT_DICT_URL)) {
            return Observable.create(object : Observable.OnSubscribe<Boolean> {
                override fun call(t: Subscriber<in Boolean>) {
                    DownloadTaskManager.Builder().setUrl(SEGMENT_DICT_URL).setDownloadListener(object : DummyDownloadListener() {
                        override fun onSuccess(id: Long, url: String?, path: String?) {
                            try {
                                // Unzip and delete errors are only logged; the subscriber is not
                                // told of them.
                                ZipUtil.unzip(path, SegmentDictLoader.path)
                                Files.deleteQuietly(File(path))
                            } catch (e: Exception) {
                                WRLog.log(3, TAG, "load dict zip fail:$e")
                            }
                        }

                        override fun onFail(id: Long, url: String?, errmsg: String?) {
                            t.onError(Exception(errmsg))
                        }
                    }).build()?.run { start() }
                    // Emitted right after the download is started, before the download or unzip
                    // finishes.
                    t.onNext(true)
                    t.onCompleted()
                }
            }).delaySubscription(20, TimeUnit.SECONDS)
        } else {
            // Nothing is emitted when the dictionary already exists or the same URL is already
            // downloading.
            return Observable.empty()
        }
    }
}
