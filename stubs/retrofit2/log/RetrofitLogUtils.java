// Stand-in for the app's Retrofit fork's RetrofitLogUtils (the fork is not served): holds the app's logger; until
// one is set, logs go to android.util.Log.
package retrofit2.log;

import android.util.Log;

public final class RetrofitLogUtils {
    private static volatile RetrofitLogger logger;

    private RetrofitLogUtils() {
    }

    public static void setRetrofitLogger(RetrofitLogger retrofitLogger) {
        logger = retrofitLogger;
    }

    public static RetrofitLogger getRetrofitLogger() {
        return logger;
    }

    public static void log(String tag, String message) {
        RetrofitLogger l = logger;
        if (l != null) l.log(tag, message); else Log.i(tag, message);
    }

    public static void log(String tag, String message, Throwable e) {
        RetrofitLogger l = logger;
        if (l != null) l.log(tag, message, e); else Log.e(tag, message, e);
    }

    public static void report(String message) {
        RetrofitLogger l = logger;
        if (l != null) l.report(message); else Log.w("retrofit", message);
    }
}
