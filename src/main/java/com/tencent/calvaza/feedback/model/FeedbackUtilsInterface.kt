/*
 * Declares what a feedback utility must provide: uploading local logs, books, databases, crash
 * data, monitor logs or a list of files, and sending reader corrections. It also covers helpers
 * for log paths and zip files, a login name and an upload check. In every upload method sid may be
 * null, while vid is always required.
 */
package com.tencent.calvaza.feedback.model

import com.tencent.calvaza.feedback.domain.FeedbackRequest
import com.tencent.calvaza.model.domain.Correction

import java.io.File

import rx.Observable

interface FeedbackUtilsInterface {
    fun uploadLocalLog(sid: String?, vid: String, fromPush: Boolean)
    fun uploadLocalBook(sid: String?, vid: String, bookId: String, chapterUid: Int)
    fun uploadLocalDB(sid: String?, vid: String, db: Int)
    fun uploadLocalXCrash(sid: String?, vid: String)
    fun uploadMonitorLog(sid: String?, vid: String)
    /**
     * The files list itself may be null, so implementers must handle that case as well as an empty
     * list.
     */
    fun uploadFiles(sid: String?, vid: String, files: List<File>?)
    fun canUploadLog():Boolean
    fun getLocalFile(localPath: String):String
    fun getLastLoginName():String
    fun sendReaderCorrection(corr: Correction):Observable<Correction>
    /**
     * These two size values are read-only, while the two log directory paths below are var and so
     * must be settable.
     */
    val MOBLE_ZIP_SIZE: Long
    val WIFI_ZIP_SIZE: Long
    var LOG_DIR: String
    var LOG_DIR_WLOG: String
    /**
     * Both arguments are nullable, yet a non-null FeedbackRequest must always come back.
     */
    fun prepareLogUploadRequest(mimeType: String?, filepath: String?):FeedbackRequest
    fun getUploadDbZipFile():String
    fun getUploadZipFile():String
}
