/*
 * Rx transformer that computes a list-info id once at construction and stamps it onto every
 * non-null list emitted, passing each item through unchanged.
 */
package com.tencent.calvaza.modelComponent.network

import rx.Observable

class TransformerGenerateKey<T: IncrementalDataList<V>, V>(
        dataClazz: Class<V>, 
        dataListClazz: Class<T>, 
        vararg args: Any
) : Observable.Transformer<T, T> {
    
    private val listInfoId: String = IncrementalDataList.generateListInfoId(dataClazz, dataListClazz, *args)
    
    override fun call(tObservable: Observable<T>): Observable<T> {
        return tObservable.map {
            it?.run {
                listInfoId = this@TransformerGenerateKey.listInfoId
            }
            it
        }
    }

}
