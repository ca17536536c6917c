// Stand-in for the moai framework's osslog Logger (the maker's, not served): written from the project's callers.
package moai.osslog.utilities;

/** Where the report module's own diagnostics go. */
public final class Logger {
    public interface ILogger {
        int log(int priority, String tag, String msg, Throwable tr);
    }

    private Logger() {
    }
}
