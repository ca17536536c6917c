// Stand-in for the maker's image loader Engine (com.tencent.moai.diamond, not served): written from the project's callers.
package com.tencent.moai.diamond;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.LruCache;

import com.tencent.moai.diamond.decoder.BitmapDecoder;
import com.tencent.moai.diamond.fetcher.Fetcher;
import com.tencent.moai.diamond.fetcher.RemoteFetcher;
import com.tencent.moai.diamond.fetcher.ResourceDiskFetcher;
import com.tencent.moai.diamond.fetcher.builder.FetcherBuilderProxy;
import com.tencent.moai.diamond.network.NetworkLoader;
import com.tencent.moai.diamond.request.Request;
import com.tencent.moai.diamond.request.Response;
import com.tencent.moai.diamond.resource.DataSource;
import com.tencent.moai.diamond.resource.Resource;
import com.tencent.moai.diamond.util.UriUtil;
import com.tencent.moai.diamond.util.bitmap_recycle.BitmapPool;
import com.tencent.moai.diamond.util.bitmap_recycle.LruBitmapPool;
import com.tencent.moai.diamond.util.cache.DirectoryDiskCache;
import com.tencent.moai.diamond.util.cache.DiskCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import rx.Observable;
import rx.Scheduler;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Loads images: memory cache, then a local file, then the disk cache, then the network (stored
 * in the disk cache, then decoded). Decoded bitmaps go into the memory cache.
 */
public class Engine {

    private final LruCache<String, Bitmap> memory;
    private final DiskCache diskCache;
    private final BitmapPool bitmapPool;
    private final BitmapDecoder decoder = new BitmapDecoder();
    private final NetworkLoader networkLoader;
    private final Scheduler scheduler = Schedulers.io();
    private final Context context;

    public Engine(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        int maxKb = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 1024 / 8);
        memory = new LruCache<String, Bitmap>(Math.max(1024, maxKb)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getAllocationByteCount() / 1024;
            }
        };
        diskCache = new DirectoryDiskCache(new File(this.context.getCacheDir(), "diamond"));
        bitmapPool = new LruBitmapPool(8L * 1024 * 1024);
        networkLoader = new NetworkLoader(new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build());
    }

    public DiskCache getDiskCache() {
        return diskCache;
    }

    public BitmapPool getBitmapPool() {
        return bitmapPool;
    }

    public NetworkLoader getNetworkLoader() {
        return networkLoader;
    }

    public Observable<Response<Bitmap>> load(final Request<?> request) {
        return Observable.defer(new Func0<Observable<Response<Bitmap>>>() {
            @Override
            public Observable<Response<Bitmap>> call() {
                final String memKey = request.memoryKey();
                Bitmap hit = memory.get(memKey);
                if (hit != null && !hit.isRecycled()) {
                    return Observable.just(new Response<>(new Resource<>(hit, hit.getAllocationByteCount()), DataSource.MEMORY_CACHE));
                }
                FetcherBuilderProxy proxy = request.getFetcherBuilderProxy();
                final Fetcher<Bitmap, InputStream> disk = proxy != null
                        ? proxy.createResourceDiskFetcher(request, scheduler, diskCache, decoder, bitmapPool)
                        : new ResourceDiskFetcher(request, scheduler, diskCache, decoder, bitmapPool);
                Observable<Response<InputStream>> material;
                String url = request.getRequestUrl().toStringUrl();
                Uri uri = UriUtil.parseUriOrNull(url);
                if (!UriUtil.isNetworkUri(uri)) {
                    final File local = new File("file".equalsIgnoreCase(uri.getScheme()) ? uri.getPath() : url);
                    material = Observable.fromCallable(new java.util.concurrent.Callable<Response<InputStream>>() {
                        @Override
                        public Response<InputStream> call() throws Exception {
                            return new Response<InputStream>(new Resource<InputStream>(new FileInputStream(local),
                                    (int) local.length()), DataSource.LOCAL);
                        }
                    });
                } else if (diskCache.get(request.getRequestUrl()) != null) {
                    material = disk.fetch();
                } else {
                    RemoteFetcher remote = proxy != null ? proxy.createRemoteFetcher(request, Engine.this) : null;
                    if (remote == null) {
                        remote = new RemoteFetcher(request, Engine.this);
                    }
                    material = remote.fetch();
                }
                return material.flatMap(new Func1<Response<InputStream>, Observable<Response<Bitmap>>>() {
                    @Override
                    public Observable<Response<Bitmap>> call(Response<InputStream> m) {
                        return disk.produce(m);
                    }
                }).doOnNext(new Action1<Response<Bitmap>>() {
                    @Override
                    public void call(Response<Bitmap> r) {
                        if (r.getResource() != null && r.getResource().get() != null) {
                            memory.put(memKey, r.getResource().get());
                        }
                    }
                });
            }
        });
    }

    /** Frees memory as the system asks (ComponentCallbacks2 levels). */
    public void trimMemory(int level) {
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            memory.evictAll();
        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            memory.trimToSize(memory.maxSize() / 2);
        }
        bitmapPool.trimMemory(level);
    }

    public void clearMemory() {
        memory.evictAll();
        bitmapPool.clearMemory();
    }
}
