// Stand-in for the moai database library's SQLException (the maker's, not served): written from the project's callers.
package com.tencent.moai.database;

/** Base of the database errors; extends the platform one so either catch works. */
public class SQLException extends android.database.SQLException {
    public SQLException() {
        super();
    }

    public SQLException(String error) {
        super(error);
    }

    public SQLException(String error, Throwable cause) {
        super(error, cause);
    }
}
