/*
 * Saves both id lists to the local shelf, then sends them to the server once both saves have
 * emitted.
 */
package com.tencent.calvaza.bookshelf.model

import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult

import java.util.Date

import moai.rx.TransformerZipResult

import rx.Observable
import rx.functions.Func1

class AddBooksToShelfSaveFunc(
        val service: ShelfService,
        val bookIds: List<String>?,
        val readDate: Date,
        val updateSecret: Boolean,
        val lectureBookIds:List<String>?,
        val promptId: String
) : Func1<Boolean, Observable<BooleanResult>> {

    /**
     * The incoming Boolean is ignored and only triggers the work.
     */
    override fun call(dummy: Boolean?): Observable<BooleanResult> {
        val bookObs = service.saveBookToShelf(bookIds, 0, readDate, updateSecret)
        // Same call as for books; only the second argument differs, 1 instead of 0.
        val lecObs = service.saveBookToShelf(lectureBookIds, 1, readDate, updateSecret)
        // zip waits for one emission from each save before AddBooksToShelfZipFunc runs.
        return Observable.zip(bookObs, lecObs, AddBooksToShelfZipFunc(this)).compose(TransformerZipResult())
    }

}
