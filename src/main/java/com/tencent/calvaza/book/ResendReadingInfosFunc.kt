/*
 * Builds the resend stream for reading progress that is still pending. ReportService supplies the
 * pending bodies. When there are any, they are sent in one batch upload with a signed timestamp
 * and nonce, and each result goes to ResendReadingInfosResultAction.
 */
package com.tencent.calvaza.book

import com.tencent.calvaza.model.domain.BookReadPostBody
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import rx.Observable
import rx.functions.Func1

/**
 * 重发未提交阅读进度信息
 *
 */
internal class ResendReadingInfosFunc(
        val service: ReportService
) : Func1<Boolean, Observable<BooleanResult>> {
    override fun call(success: Boolean): Observable<BooleanResult> {
        val postBodies: List<BookReadPostBody>? = service.generateBookReadPostBodyList()
        // The stream stays empty when the list is null or has no entries, so subscribers complete
        // without a network call.
        var observable: Observable<BooleanResult> = Observable.empty()
        if (postBodies != null && postBodies.size > 0) {
            val timestamp: Long = service.getServiceTimestamp()
            val nonce: Int = service.mSecureRandom.nextInt(1000)
            // The signature is derived from READ_TROUBLE plus this call's timestamp and nonce.
            val secretStr: String = service.getAntiReplaySignature(ReportService.READ_TROUBLE, timestamp, nonce)
            observable = service.batchUploadProgress(postBodies, timestamp, nonce, secretStr)
                    .doOnNext(ResendReadingInfosResultAction(this,postBodies))
        }
        return observable
    }
}
