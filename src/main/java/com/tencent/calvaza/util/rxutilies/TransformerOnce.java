/*
 * Gives each name a single cached stream. The value shared.c returns for the name decides the
 * case: when it is null, the incoming observable is cached, stored under the name and returned.
 * Otherwise the caller gets Observable.never().
 */
package com.tencent.calvaza.util.rxutilies;

import d.c.b.b.c_2;
import d.c.b.b.d_2;
import d.c.b.b.e_2;
import d.c.b.b.g_2;

import rx.Observable;
import rx.functions.Action0;

public class TransformerOnce<T>
        implements Observable.Transformer<T, T> {
    static final g_2<String, c_2> shares = d_2.g().a(new e_2<String, c_2>() {
        // Each load builds a new c_2 from a fresh builder for the given key.
        public c_2 load(String key)
                throws Exception {
            d_2<Object, Object> builder = d_2.g();
            builder.b();
            return builder.a();
        }
    });
    private final String name;
    private final c_2<String, Observable<T>> shared;

    public TransformerOnce(String name) {
        this.name = name;
        shared = shares.a(name);
    }

    public Observable<T> call(Observable<T> observable) {
        // A null value here is the only case where the incoming observable is used at all.
        Observable<T> existing = shared.c(name);
        String.format("[%s] %s => %s", name, existing != null ? "shared" : "newobs", name);
        if (existing == null) {
            // only the first subscriber gets the cached stream; it is dropped again on unsubscribe
            Observable<T> cached = observable.cache().doOnUnsubscribe(new Action0() {
                public void call() {
                    shared.b(name);
                }
            });
            // The stream is stored under the name before it is returned.
            shared.put(name, cached);
            return cached;
        }
        // never() emits no items and neither completes nor fails, so subscribers to this result
        // wait without receiving anything.
        return Observable.never();
    }
}
