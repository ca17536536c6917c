// Stand-in for the moai framework's Osslog (the maker's, not served): written from the project's callers.
package moai.osslog;

import java.io.File;
import java.util.List;

import moai.osslog.upload.ServiceWrapper;
import moai.osslog.upload.UploadRequest;
import moai.osslog.utilities.FileLogger;
import moai.osslog.utilities.Logger;
import moai.osslog.utilities.Uploader;
import okhttp3.Interceptor;
import retrofit2.HttpLoggingInterceptor;
import retrofit2.adapter.rxjava.RxErrorHandler;

/**
 * The report log: {@link #log(String)} appends a report line through the file logger given to
 * {@link #init}; {@link #upload} hands collected files to the uploader the app set.
 */
public final class Osslog {

    private static volatile FileLogger.IFileLogger sFileLogger;
    private static volatile Logger.ILogger sLogger;
    private static volatile Uploader.IUploader sUploader;

    private Osslog() {
    }

    public static void init(FileLogger.IFileLogger fileLogger, Logger.ILogger logger,
                            HttpLoggingInterceptor.Level level, RxErrorHandler errorHandler,
                            Interceptor interceptor) {
        sFileLogger = fileLogger;
        sLogger = logger;
        ServiceWrapper.config(level, errorHandler, interceptor);
    }

    public static void setLogger(Logger.ILogger logger) {
        sLogger = logger;
    }

    public static void setUploader(Uploader.IUploader uploader) {
        sUploader = uploader;
    }

    /** Appends one report line; 0 when written, -1 before init or for an empty line. */
    public static int log(String msg) {
        FileLogger.IFileLogger f = sFileLogger;
        if (f == null || msg == null || msg.isEmpty()) {
            debug("log dropped: " + (f == null ? "not initialised" : "empty"));
            return -1;
        }
        return f.log(msg);
    }

    /** Hands the files to the uploader; without one nothing is sent. */
    public static void upload(List<File> files, UploadRequest.BaseInfo baseInfo) {
        Uploader.IUploader u = sUploader;
        if (u == null) {
            debug("upload skipped: no uploader");
            return;
        }
        u.upload(files, baseInfo);
    }

    static void debug(String msg) {
        Logger.ILogger l = sLogger;
        if (l != null) {
            l.log(android.util.Log.DEBUG, "Osslog", msg, null);
        }
    }
}
