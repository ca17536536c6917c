/*
 * Reduces a BooleanResult to its isSuccess flag, so report calls emit just true or false.
 */
package com.tencent.calvaza.book

import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult

import rx.functions.Func1

internal object ReportSuccessMapper : Func1<BooleanResult, Boolean> {
    override fun call(booleanResult: BooleanResult): Boolean {
        return booleanResult.isSuccess
    }
}
