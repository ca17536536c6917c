// Stand-in for the maker's image loader RequestBuilder (com.tencent.moai.diamond, not served): written from the project's callers.
package com.tencent.moai.diamond.request;

import com.tencent.moai.diamond.Diamond;
import com.tencent.moai.diamond.Engine;
import com.tencent.moai.diamond.decoder.transformer.TransformStyle;
import com.tencent.moai.diamond.fetcher.builder.FetcherBuilderProxy;
import com.tencent.moai.diamond.target.Target;

import rx.Subscription;

/** Describes a load: url, size, fit, fetchers; build() makes the request, into() runs it for a target. */
public class RequestBuilder<T> {

    private final Engine engine;
    private final RequestUrl url;
    private int width = Request.SIZE_ORIGINAL;
    private int height = Request.SIZE_ORIGINAL;
    private TransformStyle transformStyle = TransformStyle.Original;
    private FetcherBuilderProxy fetcherBuilderProxy;

    public RequestBuilder(Engine engine, RequestUrl url) {
        this.engine = engine;
        this.url = url;
    }

    public RequestBuilder(Engine engine, String url) {
        this(engine, new RequestUrl(url));
    }

    public RequestBuilder<T> setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public RequestBuilder<T> setTransformation(TransformStyle style) {
        this.transformStyle = style == null ? TransformStyle.Original : style;
        return this;
    }

    public RequestBuilder<T> setFetcherBuilderProxy(FetcherBuilderProxy proxy) {
        this.fetcherBuilderProxy = proxy;
        return this;
    }

    public RequestUrl getRequestUrl() {
        return url;
    }

    public Request<T> build() {
        return new Request<>(engine, url, width, height, transformStyle, fetcherBuilderProxy);
    }

    /** Loads into the target through the shared queue (results on the main thread). */
    @SuppressWarnings("unchecked")
    public Subscription into(Target target) {
        return Diamond.defaultQueue().fetchRequest((RequestBuilder<android.graphics.Bitmap>) (RequestBuilder<?>) this, target);
    }
}
