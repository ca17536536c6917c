package com.tencent.calvaza.feedback.model

import com.tencent.calvaza.feedback.domain.FeedbackRequest
import com.tencent.calvaza.model.domain.Correction

import java.io.File

import rx.Observable

/**
 * Upload and log contract. sid is nullable on every upload method, vid never is.
 */
interface FeedbackUtilsInterface {
    fun uploadLocalLog(sid: String?, vid: String, fromPush: Boolean)
    fun uploadLocalBook(sid: String?, vid: String, bookId: String, chapterUid: Int)
    fun uploadLocalDB(sid: String?, vid: String, db: Int)
    fun uploadLocalXCrash(sid: String?, vid: String)
    fun uploadMonitorLog(sid: String?, vid: String)
    fun uploadFiles(sid: String?, vid: String, files: List<File>?)
    fun canUploadLog():Boolean
    fun getLocalFile(localPath: String):String
    fun getLastLoginName():String
    fun sendReaderCorrection(corr: Correction):Observable<Correction>
    fun getMOBLE_ZIP_SIZE():Long
    fun getWIFI_ZIP_SIZE():Long
    fun getLOG_DIR():String
    fun getLOG_DIR_WLOG():String
    /**
     * A setter paired with getLOG_DIR_WLOG.
     */
    fun setLOG_DIR_WLOG(string: String):Unit
    fun setLOG_DIR(string: String):Unit
    /**
     * Either argument may be null. The result is still a non-null request.
     */
    fun prepareLogUploadRequest(mimeType: String?, filepath: String?):FeedbackRequest
    fun getUploadDbZipFile():String
    fun getUploadZipFile():String
}
