// Stand-in for the crash-report SDK's report class under its minified name (d.g.c.a.b_2; the maker's SDK,
// not served): written from the project's callers. WRCrashReport extends it and hands caught exceptions
// with a message to handleCatchException; with no SDK to upload them, the report goes to the log.
package d.g.c.a;

import android.util.Log;

public class b_2 {
    private static final String TAG = "CrashReport";

    protected b_2() {
    }

    /**
     * Reports an exception the app caught itself, with [extraMessage] and optional [extraData] attached.
     * The thread names where it happened; it is not started.
     */
    public static void handleCatchException(Thread thread, Throwable exception, String extraMessage, byte[] extraData) {
        String where = thread != null ? thread.getName() : "";
        int extraSize = extraData != null ? extraData.length : 0;
        Log.e(TAG, "caught exception on " + where + ": " + extraMessage + (extraSize > 0 ? " (+" + extraSize + " bytes)" : ""), exception);
    }
}
