/*
 * Maps an incoming RefluxBook to the PayService receive request for the book id given at
 * construction; the RefluxBook value itself is ignored.
 */
package com.tencent.calvaza.home.fragment

import com.tencent.calvaza.app.RefluxBook
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.pay.model.PayService

import rx.Observable
import rx.functions.Func1

class ReceiveRefluxBookFunc(private val bookId: String?) : Func1<RefluxBook?, Observable<Boolean>> {

    override fun call(t: RefluxBook?): Observable<Boolean> {
        return WRKotlinService.of(PayService::class.java).receiveRefluxBook(bookId!!)
    }

}
