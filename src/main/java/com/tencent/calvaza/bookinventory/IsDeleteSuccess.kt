/*
 * Reduces a BooleanResult to its isSuccess flag, as a stateless RxJava Func1 singleton.
 */
package com.tencent.calvaza.bookinventory

import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult

import rx.functions.Func1

internal object IsDeleteSuccess : Func1<BooleanResult, Boolean> {
    override fun call(booleanResult: BooleanResult): Boolean {
        return booleanResult.isSuccess
    }
}
