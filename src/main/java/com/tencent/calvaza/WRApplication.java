package com.tencent.calvaza;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.tencent.rfix.loader.entity.RFixLoadResult;

/**
 * The Application that the manifest names. The app's own setup lives in {@link WRApplicationContext},
 * an application-like delegate of the patch loader: this class creates it and hands it each
 * lifecycle call.
 */
public class WRApplication extends Application {
    private WRApplicationContext applicationLike;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        applicationLike = new WRApplicationContext(this, new RFixLoadResult());
        applicationLike.onBaseContextAttached(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        applicationLike.onCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applicationLike.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        applicationLike.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        applicationLike.onTrimMemory(level);
    }

    @Override
    public void onTerminate() {
        applicationLike.onTerminate();
        super.onTerminate();
    }
}
