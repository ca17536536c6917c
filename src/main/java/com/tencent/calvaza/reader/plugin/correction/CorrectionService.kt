/*
 * Saves reader error reports, each with a screenshot, to a local Correction table and sends them
 * through FeedbackUtils. correct() compresses the bitmap, stores the record and then sends it on a
 * background scheduler. A successful send deletes the row, while a failed one raises its
 * errorCount. resendOfflineCorrection() later reloads rows whose errorCount is below 3 and sends
 * each one again, so a report is retried until it has failed three times.
 */
package com.tencent.calvaza.reader.plugin.correction

import android.graphics.Bitmap

import com.tencent.calvaza.eink.R
import com.tencent.calvaza.feedback.FeedbackUtils
import com.tencent.calvaza.model.domain.Correction
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog

import java.io.ByteArrayOutputStream
import java.util.Date

import moai.core.utilities.string.StringExtention

import rx.Observable

class CorrectionService : CalvaZaKotlinService() {
    // Corrections that have failed to send fewer than 3 times
    private val offlineCorrection: List<Correction>
        get() {
            // No query arguments are bound because the limit of 3 is written into the SQL; rows
            // that reach three failures stay in the table but are no longer selected.
            val cursor = readableDatabase.rawQuery("SELECT " + Correction.getAllQueryFields() + " FROM " + "Correction" + " WHERE Correction.errorCount < 3", EMPTY_STRING_ARRAY)
            val result = mutableListOf<Correction>()
            if (cursor != null) {
                cursor.use {
                    // moveToFirst is false for an empty result, which gives an empty list; use
                    // closes the cursor either way.
                    if (it.moveToFirst()) {
                        do {
                            val correction = Correction()
                            correction.convertFrom(cursor)
                            result.add(correction)
                        } while (cursor.moveToNext())
                    }
                }
            }
            return result
        }

    private fun increaseCorrectionErrorCount(correctionId: Int) {
        writableDatabase.execSQL("UPDATE Correction SET errorCount = errorCount + 1 WHERE Correction.id=?", arrayOf(correctionId.toString()))
    }

    private fun sendCorrection(corr: Correction): Observable<Correction> {
        // The delete acts on the correction emitted by the send, while the error path uses corr's
        // id, so a failed send keeps the stored row for a later resend.
        return FeedbackUtils.sendReaderCorrection(corr).doOnNext { correction -> correction.delete(writableDatabase) }.doOnError { e -> increaseCorrectionErrorCount(corr.id) }
    }

    fun correct(bitmap: Bitmap?, err: String, bookId: String, chapterIdx: Int, chapterPos: Int, len: Int) {
        // A null bitmap only shows the failure toast; nothing is stored or sent.
        if (bitmap == null) {
            Toasts.s(R.string.reader_correction_submit_fail)
        } else {
            // The thanks toast is shown before compressing or sending, so it appears even if those
            // later steps fail.
            Toasts.s(R.string.reader_correction_thanks)
            Observable.fromCallable {
                val outputStream = ByteArrayOutputStream()
                // JPEG quality 20 on the 0–100 scale gives up image detail in exchange for a
                // smaller base64 payload.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 20, outputStream)
                val bytes = outputStream.toByteArray()
                outputStream.close()
                val screenShot = StringExtention.base64Encode(bytes, bytes.size)
                screenShot
            }.flatMap { screenShot ->
                val correction = Correction()
                correction.bookId = bookId
                correction.chapterIdx = chapterIdx
                correction.chapterPos = chapterPos
                correction.err = err
                correction.len = len
                correction.screenShot = screenShot
                correction.time = Date()
                // The record is stored before sending, so a failed send leaves a row that
                // resendOfflineCorrection can pick up.
                correction.updateOrReplace(writableDatabase)
                sendCorrection(correction)
            }.doOnNext {
                WRLog.log(3, TAG, "correct success:$bookId,$chapterIdx,$chapterPos,$len")
            }.onErrorReturn { e ->
                WRLog.log(3, TAG, "reader correct fail:" + e.toString())
                null
            }.subscribeOn(WRSchedulers.background()).subscribe()
        }
    }

    fun resendOfflineCorrection() {
        val corrections = offlineCorrection
        if (corrections.isEmpty()) {
            return
        }
        // onErrorResumeNext stops one failed send from ending the others; the error count has
        // already been raised in sendCorrection.
        Observable.from(corrections).flatMap { correction -> sendCorrection(correction).onErrorResumeNext(Observable.just(correction)) }.subscribeOn(WRSchedulers.preload()).subscribe()
    }
}
