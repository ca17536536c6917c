// Stand-in for the maker's image loader ResourceDiskFetcher (com.tencent.moai.diamond, not served): written from the project's callers.
package com.tencent.moai.diamond.fetcher;

import android.graphics.Bitmap;

import com.tencent.moai.diamond.decoder.BitmapDecoder;
import com.tencent.moai.diamond.request.Request;
import com.tencent.moai.diamond.request.Response;
import com.tencent.moai.diamond.resource.DataSource;
import com.tencent.moai.diamond.resource.Resource;
import com.tencent.moai.diamond.util.bitmap_recycle.BitmapPool;
import com.tencent.moai.diamond.util.cache.DiskCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Scheduler;

/** Reads the request's image from the disk cache and decodes it at the request's size and fit. */
public class ResourceDiskFetcher implements Fetcher<Bitmap, InputStream> {

    protected final Request<?> request;
    protected final Scheduler scheduler;
    protected final DiskCache diskCache;
    protected final BitmapDecoder decoder;
    protected final BitmapPool bitmapPool;

    public ResourceDiskFetcher(Request<?> request, Scheduler scheduler, DiskCache diskCache,
                               BitmapDecoder decoder, BitmapPool bitmapPool) {
        this.request = request;
        this.scheduler = scheduler;
        this.diskCache = diskCache;
        this.decoder = decoder;
        this.bitmapPool = bitmapPool;
    }

    /** Whether the disk cache holds the image. */
    public boolean isCached() {
        return diskCache.get(request.getRequestUrl()) != null;
    }

    @Override
    public Observable<Response<InputStream>> fetch() {
        return Observable.defer(new rx.functions.Func0<Observable<Response<InputStream>>>() {
            @Override
            public Observable<Response<InputStream>> call() {
                File f = diskCache.get(request.getRequestUrl());
                if (f == null) {
                    return Observable.empty();
                }
                try {
                    return Observable.just(new Response<InputStream>(
                            new Resource<InputStream>(new FileInputStream(f), (int) f.length()), DataSource.DISK_CACHE));
                } catch (IOException e) {
                    return Observable.error(e);
                }
            }
        });
    }

    @Override
    public Observable<Response<Bitmap>> produce(final Response<InputStream> material) {
        return Observable.fromCallable(new Callable<Response<Bitmap>>() {
            @Override
            public Response<Bitmap> call() throws Exception {
                InputStream in = material.getResource().get();
                try {
                    Bitmap b = decoder.decode(in, request.getWidth(), request.getHeight(),
                            request.getTransformStyle(), bitmapPool);
                    return new Response<>(new Resource<>(b, b.getAllocationByteCount()), material.getDataSource());
                } finally {
                    in.close();
                }
            }
        });
    }
}
