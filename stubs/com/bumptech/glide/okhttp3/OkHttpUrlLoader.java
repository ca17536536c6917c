// Stand-in for the maker's fork of Glide's OkHttp integration (com.bumptech.glide.okhttp3, with request and response interceptors; not served): written from the project's callers.
package com.bumptech.glide.okhttp3;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.util.ContentLengthInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Loads GlideUrls through OkHttp. A request may carry a {@link RequestInterceptor}, which can edit
 * the headers before the call, and a {@link ResponseInterceptor}, which sees the response first and
 * can reject it; both travel as request options (see {@link #getWrap}).
 */
public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    /** Edits the request headers (the GlideUrl's headers, in order) before the call is made. */
    public interface RequestInterceptor {
        void intercept(Map<String, String> headers);
    }

    /** Sees the response before its body is read; false rejects it and the load fails. */
    public interface ResponseInterceptor {
        boolean intercept(Response response);
    }

    /**
     * Carries an interceptor as an option value. All holders are equal, so an interceptor (often
     * a fresh lambda) never splits Glide's cache keys.
     */
    public static final class Wrap<T> {
        private final T value;

        Wrap(T value) {
            this.value = value;
        }

        public T get() {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Wrap;
        }

        @Override
        public int hashCode() {
            return Wrap.class.hashCode();
        }
    }

    public static final Option<Wrap<RequestInterceptor>> REQUEST_INTERCEPTOR =
            Option.memory("com.bumptech.glide.okhttp3.OkHttpUrlLoader.RequestInterceptor");
    public static final Option<Wrap<ResponseInterceptor>> RESPONSE_INTERCEPTOR =
            Option.memory("com.bumptech.glide.okhttp3.OkHttpUrlLoader.ResponseInterceptor");

    public static Wrap<RequestInterceptor> getWrap(RequestInterceptor interceptor) {
        return new Wrap<>(interceptor);
    }

    public static Wrap<ResponseInterceptor> getWrap(ResponseInterceptor interceptor) {
        return new Wrap<>(interceptor);
    }

    private final Call.Factory client;

    public OkHttpUrlLoader(@NonNull Call.Factory client) {
        this.client = client;
    }

    @Override
    public boolean handles(@NonNull GlideUrl url) {
        return true;
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull GlideUrl model, int width, int height, @NonNull Options options) {
        return new LoadData<>(model, new OkHttpStreamFetcher(client, model, options));
    }

    /** Builds loaders that share one client: the given one, or a default client made on first use. */
    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        private static volatile Call.Factory internalClient;
        private final Call.Factory client;

        private static Call.Factory getInternalClient() {
            if (internalClient == null) {
                synchronized (Factory.class) {
                    if (internalClient == null) {
                        internalClient = new OkHttpClient();
                    }
                }
            }
            return internalClient;
        }

        public Factory() {
            this(getInternalClient());
        }

        public Factory(@NonNull Call.Factory client) {
            this.client = client;
        }

        @NonNull
        @Override
        public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new OkHttpUrlLoader(client);
        }

        @Override
        public void teardown() {
            // The client is shared and may still be used elsewhere.
        }
    }

    private static final class OkHttpStreamFetcher implements DataFetcher<InputStream>, Callback {
        private final Call.Factory client;
        private final GlideUrl url;
        private final Options options;
        private InputStream stream;
        private ResponseBody responseBody;
        private DataCallback<? super InputStream> callback;
        private volatile Call call;

        OkHttpStreamFetcher(Call.Factory client, GlideUrl url, Options options) {
            this.client = client;
            this.url = url;
            this.options = options;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            Map<String, String> headers = new LinkedHashMap<>(url.getHeaders());
            Wrap<RequestInterceptor> requestInterceptor = options.get(REQUEST_INTERCEPTOR);
            if (requestInterceptor != null && requestInterceptor.get() != null) {
                requestInterceptor.get().intercept(headers);
            }
            Request.Builder builder = new Request.Builder().url(url.toStringUrl());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getKey() != null && header.getValue() != null) {
                    builder.addHeader(header.getKey(), header.getValue());
                }
            }
            this.callback = callback;
            call = client.newCall(builder.build());
            call.enqueue(this);
        }

        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            callback.onLoadFailed(e);
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) {
            responseBody = response.body();
            Wrap<ResponseInterceptor> responseInterceptor = options.get(RESPONSE_INTERCEPTOR);
            if (responseInterceptor != null && responseInterceptor.get() != null
                    && !responseInterceptor.get().intercept(response)) {
                callback.onLoadFailed(new HttpException("Response rejected by interceptor", response.code()));
                return;
            }
            if (response.isSuccessful() && responseBody != null) {
                long contentLength = responseBody.contentLength();
                stream = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
                callback.onDataReady(stream);
            } else {
                callback.onLoadFailed(new HttpException(response.message(), response.code()));
            }
        }

        @Override
        public void cleanup() {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                // Ignored: the stream is being dropped anyway.
            }
            if (responseBody != null) {
                responseBody.close();
            }
            callback = null;
        }

        @Override
        public void cancel() {
            Call local = call;
            if (local != null) {
                local.cancel();
            }
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.REMOTE;
        }
    }
}
