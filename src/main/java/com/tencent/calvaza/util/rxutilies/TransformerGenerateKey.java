/*
 * Stamps every list that passes through with one list-info id, computed once in the constructor
 * from the item class, the list class and the extra arguments. The same list object is modified
 * and passed on.
 */
package com.tencent.calvaza.util.rxutilies;

import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList;

import rx.Observable;
import rx.functions.Func1;

public class TransformerGenerateKey<T extends IncrementalDataList<V>, V>
        implements Observable.Transformer<T, T> {
    private final String listInfoId;

    public TransformerGenerateKey(Class<V> itemClass, Class<T> listClass, Object... args) {
        listInfoId = IncrementalDataList.generateListInfoId(itemClass, listClass, args);
    }

    public Observable<T> call(Observable<T> observable) {
        return observable.map(new Func1<T, T>() {
            public T call(T list) {
                list.setListInfoId(listInfoId);
                return list;
            }
        });
    }
}
