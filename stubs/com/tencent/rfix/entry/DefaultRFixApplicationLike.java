// Stand-in for the patch loader's DefaultRFixApplicationLike (the maker's hot-patch SDK, not served):
// a plain stand-in. The application-like delegate keeps the real Application and receives its
// lifecycle calls from com.tencent.calvaza.WRApplication; it loads no patch. Callers hand the delegate
// wherever a Context is wanted, and as an Application (WRRequestInterceptor), so it is an Application
// whose base context is the real Application.
package com.tencent.rfix.entry;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.tencent.rfix.loader.entity.RFixLoadResult;

public class DefaultRFixApplicationLike extends Application {
    private final Application application;
    private final RFixLoadResult loadResult;

    public DefaultRFixApplicationLike(Application application, RFixLoadResult loadResult) {
        attachBaseContext(application);
        this.application = application;
        this.loadResult = loadResult;
    }

    public Application getApplication() {
        return application;
    }

    public RFixLoadResult getLoadResult() {
        return loadResult;
    }

    public void onBaseContextAttached(Context base) {
    }

    public void onCreate() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onLowMemory() {
    }

    public void onTrimMemory(int level) {
    }

    public void onTerminate() {
    }
}
