/*
 * Static logging facade that forwards each call to a single pluggable LogDelete; until
 * setLogDelete installs one, or after it is given null, every call is dropped.
 */
package moai.core.log;

public class CoreLogger {

    private static LogDelete logDelete;
    /**
     * Set by the first reportOnce that reaches a delegate and never reset, so any later reportOnce
     * call is ignored whatever its event.
     */
    private static boolean reported = false;

    public static void log(String tag, String msg) {
        if (logDelete != null) logDelete.log(tag, msg);
    }

    public static void longlog(String tag, String msg) {
        if (logDelete != null) logDelete.longlog(tag, msg);

    }

    public static void report(String event) {
        if (logDelete != null) logDelete.report(event);
    }

    public static void reportOnce(String event) {
        if (logDelete != null && !reported) {
            reported = true;
            logDelete.reportOnce(event);
        }
    }

    public static void setLogDelete(LogDelete logDelete) {
        CoreLogger.logDelete = logDelete;
    }

    public static void log(String tag, String message, Throwable cause) {
        if (logDelete != null) logDelete.log(tag, message, cause);
    }
}
