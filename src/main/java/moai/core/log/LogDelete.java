/*
 * Sink that CoreLogger forwards plain, long and throwable-bearing log lines and event reports to.
 */
package moai.core.log;

public interface LogDelete {
    void log(String tag, String msg);

    void longlog(String tag, String msg);

    void report(String event);

    void reportOnce(String event);

    void log(String tag, String message, Throwable cause);
}
