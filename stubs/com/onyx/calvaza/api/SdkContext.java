// Stand-in for the Onyx e-ink device SDK (not served; a device): written from the project's callers.
package com.onyx.calvaza.api;

import android.content.Context;

/** The application context the SDK works in (the one given to OnyxSdk.init, else the running app's). */
public final class SdkContext {
    private static Context context;

    private SdkContext() {
    }

    static void set(Context c) {
        context = c;
    }

    public static Context get() {
        if (context == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                if (app instanceof Context) {
                    context = (Context) app;
                }
            } catch (Throwable ignored) {
            }
        }
        return context;
    }
}
