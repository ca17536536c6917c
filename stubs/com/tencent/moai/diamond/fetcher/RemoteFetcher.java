// Stand-in for the maker's image loader RemoteFetcher (com.tencent.moai.diamond, not served): written from the project's callers.
package com.tencent.moai.diamond.fetcher;

import com.tencent.moai.diamond.Engine;
import com.tencent.moai.diamond.network.NetworkLoader;
import com.tencent.moai.diamond.request.Request;
import com.tencent.moai.diamond.request.Response;
import com.tencent.moai.diamond.resource.DataSource;
import com.tencent.moai.diamond.resource.Resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import rx.Observable;
import rx.functions.Func0;

/** Downloads the request's image into the disk cache and gives a stream of the stored file. */
public class RemoteFetcher {

    protected final Request<?> request;
    protected final Engine engine;

    public RemoteFetcher(Request<?> request, Engine engine) {
        this.request = request;
        this.engine = engine;
    }

    public Observable<Response<InputStream>> fetch() {
        return Observable.defer(new Func0<Observable<Response<InputStream>>>() {
            @Override
            public Observable<Response<InputStream>> call() {
                try {
                    String url = request.getRequestUrl().toStringUrl();
                    try (InputStream in = engine.getNetworkLoader().open(url)) {
                        engine.getDiskCache().put(request.getRequestUrl(), new NetworkLoader.NetworkWriter(in, null));
                    }
                    File f = engine.getDiskCache().get(request.getRequestUrl());
                    if (f == null) {
                        return Observable.error(new IOException("download not stored: " + url));
                    }
                    return Observable.just(new Response<InputStream>(
                            new Resource<InputStream>(new FileInputStream(f), (int) f.length()), DataSource.REMOTE));
                } catch (IOException e) {
                    return Observable.error(e);
                }
            }
        });
    }
}
