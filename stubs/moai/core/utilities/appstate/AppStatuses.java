// Stand-in for the moai framework's AppStatuses (the maker's, not served): written from the project's callers.
package moai.core.utilities.appstate;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import moai.core.watcher.Watchers;

/**
 * Whether the app is in the background: counts started activities; when the count falls to 0 the
 * GotoBackgroundWatchers are told, when it rises from 0 the GotoForegroundWatchers.
 */
public final class AppStatuses {
    private static int sStarted;
    private static volatile boolean sBackground = true;

    private static final Application.ActivityLifecycleCallbacks CALLBACKS = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            boolean toForeground;
            synchronized (AppStatuses.class) {
                toForeground = sStarted++ == 0;
                sBackground = false;
            }
            if (toForeground) {
                Watchers.of(GotoForegroundWatcher.class).onGotoForeground();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            boolean toBackground;
            synchronized (AppStatuses.class) {
                sStarted = Math.max(0, sStarted - 1);
                toBackground = sStarted == 0;
                if (toBackground) {
                    sBackground = true;
                }
            }
            if (toBackground) {
                Watchers.of(GotoBackgroundWatcher.class).onGotoBackground();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    private AppStatuses() {
    }

    public static boolean isAppOnBackGround() {
        return sBackground;
    }

    public static void registerActivityLifecycleCalbacks(Context context) {
        Application app = (Application) context.getApplicationContext();
        app.registerActivityLifecycleCallbacks(CALLBACKS);
    }

    public static void unRegisterAcitivityLifecycleCallbacks(Context context) {
        Application app = (Application) context.getApplicationContext();
        app.unregisterActivityLifecycleCallbacks(CALLBACKS);
    }
}
