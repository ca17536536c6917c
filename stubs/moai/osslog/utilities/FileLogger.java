// Stand-in for the moai framework's osslog FileLogger (the maker's, not served): written from the project's callers.
package moai.osslog.utilities;

/** Where report lines are written (the app's "oss" log file). */
public final class FileLogger {
    public interface IFileLogger {
        /** Writes one line; 0 on success. */
        int log(String msg);
    }

    private FileLogger() {
    }
}
