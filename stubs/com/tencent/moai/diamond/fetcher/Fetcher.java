// Stand-in for the maker's image loader Fetcher (com.tencent.moai.diamond, not served): written from the project's callers.
package com.tencent.moai.diamond.fetcher;

import com.tencent.moai.diamond.request.Response;

import rx.Observable;

/** One stage of a load: gets a material M (a stream) and produces the result R from it. */
public interface Fetcher<R, M> {
    /** The material, or empty when this stage has none. */
    Observable<Response<M>> fetch();

    /** The result made from the material (empty when it should not be made). */
    Observable<Response<R>> produce(Response<M> material);
}
