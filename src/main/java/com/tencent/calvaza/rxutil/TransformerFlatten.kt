package com.tencent.calvaza.rxutil

import rx.Observable

/** Turns a stream of lists into a stream of their items, in order; a null list gives none. */
class TransformerFlatten<T> : Observable.Transformer<List<T>?, T> {
    override fun call(observable: Observable<List<T>?>): Observable<T> {
        return observable.concatMap { list -> if (list == null) Observable.empty() else Observable.from(list) }
    }
}
