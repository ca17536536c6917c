/*
 * Submits reader correction reports that pair an error text and a book position with a screenshot,
 * and keeps each one in a local Correction table until it is uploaded. correct compresses and
 * base64-encodes the screenshot, saves the record, then sends it on a background scheduler. A
 * successful send deletes the row, and a failed send raises its errorCount.
 * resendOfflineCorrection reloads the rows with fewer than three errors and retries them.
 */
package com.tencent.calvaza.correctionservice

import com.tencent.calvaza.R
import android.graphics.Bitmap
import android.util.Log

import com.tencent.calvaza.model.domain.Correction
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.util.WRLog

import java.io.ByteArrayOutputStream
import java.util.Date

import moai.core.utilities.string.StringExtention

import rx.Observable

class CorrectionService : CalvaZaKotlinService(), CorrectionServiceInterface {
    private fun getOfflineCorrection(): List<Correction> {
        val history = ArrayList<Correction>()
        readableDatabase.rawQuery("SELECT ${Correction.getAllQueryFields()} FROM Correction WHERE Correction.errorCount < 3",
                EMPTY_STRING_ARRAY)?.use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    val temp = Correction()
                    temp.convertFrom(cursor)
                    history.add(temp)
                } while (cursor.moveToNext())
            }
        }
        return history
    }

    private fun increaseCorrectionErrorCount(correctionId: Int) {
        // Failures add up in the database, and getOfflineCorrection filters on this count.
        writableDatabase.execSQL("UPDATE Correction SET errorCount = errorCount + 1 WHERE Correction.id=?", arrayOf(correctionId.toString()))
    }

    private fun sendCorrection(corr: Correction): Observable<Correction> =
            ServiceHolder.feedbackUtils().sendReaderCorrection(corr).doOnNext {
                // The row is deleted only after the send succeeds, so unsent records stay for a
                // later resend.
                it.delete(writableDatabase)
            }.doOnError {
                increaseCorrectionErrorCount(corr.id)
            }

    override fun correct(
        screenShot: Bitmap?,
        err: String,
        bookId: String,
        chapterIdx: Int,
        chapterPos: Int,
        len: Int
    ) {
        // Without a screenshot nothing is stored or sent, and the user sees the failure toast.
        if (screenShot == null) {
            Toasts.s(R.string.reader_correction_submit_fail)
            return
        }

        // This toast is shown before the upload runs, so it does not reflect whether the send
        // succeeded.
        Toasts.s(R.string.reader_correction_thanks)

        Observable.fromCallable {
            val baos = ByteArrayOutputStream()
            val bArray: ByteArray
            // A JPEG quality of 20 out of 100 gives up image detail for a smaller payload.
            screenShot.compress(Bitmap.CompressFormat.JPEG, 20, baos)
            bArray = baos.toByteArray().also {
                baos.close()
            }
            StringExtention.base64Encode(bArray, bArray.size)
        }.flatMap { img ->
                val c = Correction()
                c.bookId = bookId
                c.chapterIdx = chapterIdx
                c.chapterPos = chapterPos
                c.err = err
                c.len = len
                c.screenShot = img
                c.time = Date()

                // The record is saved before sending so that it survives a failed upload.
                c.updateOrReplace(writableDatabase)
                sendCorrection(c)
            }.doOnNext {
                WRLog.log(Log.DEBUG, TAG, "correct success:$bookId,$chapterIdx,$chapterPos,$len")
            }.onErrorReturn {
                WRLog.log(Log.DEBUG, TAG, "reader correct fail:$it")
                null
            }.subscribeOn(WRSchedulers.background())
                .subscribe()
    }

    override fun resendOfflineCorrection() {
        val offlineCorrection = getOfflineCorrection()
        if (offlineCorrection.isNullOrEmpty()) {
            return
        }
        Observable.from(offlineCorrection).flatMap {
            // Each failure is replaced by the original item, so one failed send does not stop the
            // others.
            sendCorrection(it).onErrorResumeNext(Observable.just(it))
        }.subscribeOn(WRSchedulers.preload()).subscribe()
    }
}

/**
 * Returns the CorrectionService obtained through WRKotlinService.of.
 */
fun correctionService(): CorrectionService = WRKotlinService.of(CorrectionService::class.java)
