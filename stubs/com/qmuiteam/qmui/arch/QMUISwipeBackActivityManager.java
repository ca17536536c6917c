// Stand-in for QMUI's QMUISwipeBackActivityManager (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.arch;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** Keeps the app's live activities in order, so a swipe-back page can find the one under it. */
public final class QMUISwipeBackActivityManager implements Application.ActivityLifecycleCallbacks {
    private static QMUISwipeBackActivityManager sInstance;
    private final List<Activity> mActivities = new ArrayList<>();

    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new QMUISwipeBackActivityManager();
            Context app = context.getApplicationContext();
            if (app instanceof Application) ((Application) app).registerActivityLifecycleCallbacks(sInstance);
        }
    }

    public static QMUISwipeBackActivityManager getInstance() {
        if (sInstance == null) throw new IllegalAccessError("the QMUISwipeBackActivityManager is not initialized; call init first");
        return sInstance;
    }

    /** The activity below [current], or null. */
    public Activity getPenultimateActivity(Activity current) {
        int i = mActivities.indexOf(current);
        return i > 0 ? mActivities.get(i - 1) : null;
    }

    public boolean canSwipeBack() { return mActivities.size() > 1; }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { mActivities.add(activity); }
    @Override public void onActivityDestroyed(Activity activity) { mActivities.remove(activity); }
    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityResumed(Activity activity) {}
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
}
