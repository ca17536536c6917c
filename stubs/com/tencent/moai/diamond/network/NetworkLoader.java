// Stand-in for the maker's image loader NetworkLoader (com.tencent.moai.diamond, not served): written from the project's callers.
package com.tencent.moai.diamond.network;

import com.tencent.moai.diamond.util.cache.DiskCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Fetches image bytes over HTTP. */
public class NetworkLoader {

    /** Copies a stream into the cache's file, through the given copy buffer. */
    public static class NetworkWriter implements DiskCache.Writer {
        private final InputStream input;
        private final byte[] buffer;

        public NetworkWriter(InputStream input, byte[] buffer) {
            this.input = input;
            this.buffer = buffer != null && buffer.length > 0 ? buffer : new byte[16384];
        }

        @Override
        public boolean write(File file) {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                int n;
                while ((n = input.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return true;
            } catch (IOException e) {
                file.delete();
                return false;
            }
        }
    }

    private final OkHttpClient client;

    public NetworkLoader(OkHttpClient client) {
        this.client = client;
    }

    /** The body of a GET (caller closes it); IOException for a failed status. */
    public InputStream open(String url) throws IOException {
        Response r = client.newCall(new Request.Builder().url(url).get().build()).execute();
        if (!r.isSuccessful() || r.body() == null) {
            r.close();
            throw new IOException("HTTP " + r.code() + " for " + url);
        }
        return r.body().byteStream();
    }
}
