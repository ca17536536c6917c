/*
 * Sends a view-book-details item through AppService.callReport. ReportSuccessMapper then maps the
 * BooleanResult reply to whether the report succeeded.
 */
package com.tencent.calvaza.book

import com.tencent.calvaza.appservice.model.AppService
import com.tencent.calvaza.app.ViewBookDetailsItem
import com.tencent.calvaza.network.WRKotlinService

import rx.Observable
import rx.functions.Func1

internal object ViewBookDetailsReporter : Func1<ViewBookDetailsItem, Observable<Boolean>> {
    override fun call(viewBookDetailsItem: ViewBookDetailsItem): Observable<Boolean> {
        // The AppService is looked up through WRKotlinService on every call.
        return WRKotlinService.of(AppService::class.java).callReport(viewBookDetailsItem).map(ReportSuccessMapper)
    }

}
