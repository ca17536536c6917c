// Stand-in for the maker's image loader Request (com.tencent.moai.diamond, not served): written from the project's callers.
package com.tencent.moai.diamond.request;

import com.tencent.moai.diamond.Engine;
import com.tencent.moai.diamond.decoder.transformer.TransformStyle;
import com.tencent.moai.diamond.fetcher.builder.FetcherBuilderProxy;

import rx.Observable;

/** One image load: what, at which size and fit; {@link #send()} runs it. */
public class Request<T> {

    /** Width or height meaning "as the image is". */
    public static final int SIZE_ORIGINAL = Integer.MIN_VALUE;

    private final Engine engine;
    private final RequestUrl url;
    private final int width;
    private final int height;
    private final TransformStyle transformStyle;
    private final FetcherBuilderProxy fetcherBuilderProxy;

    public Request(Engine engine, RequestUrl url, int width, int height, TransformStyle transformStyle,
                   FetcherBuilderProxy fetcherBuilderProxy) {
        this.engine = engine;
        this.url = url;
        this.width = width;
        this.height = height;
        this.transformStyle = transformStyle;
        this.fetcherBuilderProxy = fetcherBuilderProxy;
    }

    public RequestUrl getRequestUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public TransformStyle getTransformStyle() {
        return transformStyle;
    }

    public FetcherBuilderProxy getFetcherBuilderProxy() {
        return fetcherBuilderProxy;
    }

    public Engine getEngine() {
        return engine;
    }

    /** The key of the decoded result in memory: url, size and fit. */
    public String memoryKey() {
        return url.getClass().getName() + "|" + url.toStringUrl() + "|" + width + "x" + height + "|" + transformStyle;
    }

    /** Loads (memory, disk, then network) on subscription; one response or an error. */
    @SuppressWarnings("unchecked")
    public Observable<Response<T>> send() {
        return (Observable<Response<T>>) (Observable<?>) engine.load(this);
    }
}
