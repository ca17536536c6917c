// Stand-in for the maker's image loader Diamond (com.tencent.moai.diamond, not served): written from the project's callers.
package com.tencent.moai.diamond;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.tencent.moai.diamond.request.RequestBuilder;
import com.tencent.moai.diamond.request.RequestQueue;
import com.tencent.moai.diamond.request.RequestUrl;
import com.tencent.moai.diamond.target.ImageViewTarget;
import com.tencent.moai.diamond.target.Target;

/** The loader's entry: one engine per process, a shared queue, default targets. */
public final class Diamond {

    private static volatile Diamond sInstance;
    private static volatile RequestQueue sQueue;

    private final Engine engine;

    private Diamond(Context context) {
        engine = new Engine(context);
    }

    public static Diamond from(Context context) {
        Diamond d = sInstance;
        if (d == null) {
            synchronized (Diamond.class) {
                d = sInstance;
                if (d == null) {
                    d = new Diamond(context);
                    sInstance = d;
                }
            }
        }
        return d;
    }

    /** The engine of the instance made by from(); IllegalStateException before. */
    public static Engine engine() {
        Diamond d = sInstance;
        if (d == null) {
            throw new IllegalStateException("Diamond.from(context) was not called");
        }
        return d.engine;
    }

    public static RequestQueue defaultQueue() {
        RequestQueue q = sQueue;
        if (q == null) {
            synchronized (Diamond.class) {
                q = sQueue;
                if (q == null) {
                    q = new RequestQueue();
                    sQueue = q;
                }
            }
        }
        return q;
    }

    public Engine getEngine() {
        return engine;
    }

    public RequestBuilder<Bitmap> load(String url) {
        return new RequestBuilder<>(engine, url);
    }

    public RequestBuilder<Bitmap> load(RequestUrl url) {
        return new RequestBuilder<>(engine, url);
    }

    public void trimMemory(int level) {
        engine.trimMemory(level);
    }

    public static Target defaultTarget(ImageView view) {
        return new ImageViewTarget(view);
    }
}
