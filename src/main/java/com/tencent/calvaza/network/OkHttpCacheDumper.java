/*
 * Prints the shared OkHttp cache's directory, size limit and its network, request, hit,
 * write-success and write-abort counts, under the dumper name network.
 */
package com.tencent.calvaza.network;

import com.facebook.stetho.b.b_2;
import com.facebook.stetho.b.i;
import com.facebook.stetho.b.j;

import java.io.PrintStream;

import okhttp3.Cache;

public class OkHttpCacheDumper implements j {

    /**
     * Dump current cache, network cache etc
     */
    @Override
    public void dump(i dumperContext) throws b_2 {
        PrintStream printer = dumperContext.kA();
        Cache okHttpCache = Networks.getOkHttpCache();

        // Comparing request count with hit count shows how often the cache answered a request.
        printer.println("Cache: " + okHttpCache.directory() + ", MaxSize: " + okHttpCache.maxSize());
        printer.println("Network: " + okHttpCache.networkCount() + ", Request:" + okHttpCache.requestCount() + ", Hit: " + okHttpCache.hitCount());
        printer.println("Success: " + okHttpCache.writeSuccessCount() + ", Abort: " + okHttpCache.writeAbortCount());
    }

    @Override
    public String getName() {
        return "network";
    }
}
