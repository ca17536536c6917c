/*
 * Runs once both local saves have emitted: it stamps the shelf update time and issues the server
 * add for both lists.
 */
package com.tencent.calvaza.bookshelf.model

import com.tencent.calvaza.model.domain.ShelfItem
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.modulecontext.ModuleContext

import rx.Observable
import rx.functions.Func2

class AddBooksToShelfZipFunc(val parent: AddBooksToShelfSaveFunc) : Func2<List<ShelfItem>, List<ShelfItem>, Observable<BooleanResult>> {
    override fun call(zipBooks: List<ShelfItem>, zipLectures: List<ShelfItem>): Observable<BooleanResult> {
        // Set before the request, so the stamp changes even if the request later fails.
        ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()

        // The zipped shelf items are unused. A request error becomes BooleanResult(0) instead of
        // an error.
        return parent.service.AddBook(
                parent.bookIds ?: ArrayList(),
                parent.lectureBookIds ?: ArrayList(),
                parent.promptId, 0
        ).onErrorResumeNext(Observable.just(BooleanResult(0)))
    }

}
