// Stand-in for the moai database library's SQLiteDebug (the maker's, not served): written from the project's callers.
package com.tencent.moai.database.sqlite;

/** Holds the logger that the database layer writes its statement log to. */
public final class SQLiteDebug {
    public interface SQLiteLogger {
        void d(String tag, String log);

        void e(String tag, String log);

        void i(String tag, String log);

        void v(String tag, String log);

        void w(String tag, String log);
    }

    private static volatile SQLiteLogger sLogger;

    private SQLiteDebug() {
    }

    public static void setLogger(SQLiteLogger logger) {
        sLogger = logger;
    }

    public static SQLiteLogger getLogger() {
        return sLogger;
    }

    static void log(String tag, String msg) {
        SQLiteLogger logger = sLogger;
        if (logger != null) {
            logger.d(tag, msg);
        }
    }
}
