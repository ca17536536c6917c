/*
 * Contract: turn call parameters into a result, say whether checking applies, and build a
 * replacement Observable.
 */
package com.tencent.calvaza.network.intercept

import java.util.HashMap
import rx.Observable

interface Interceptor {
    fun check(params: HashMap<String, Any?>): InterceptResult
    fun intercept(result: InterceptResult): Observable<*>
    fun isNeedIntercept(): Boolean
}
