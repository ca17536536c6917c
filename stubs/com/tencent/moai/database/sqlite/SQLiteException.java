// Stand-in for the moai database library's SQLiteException (the maker's, not served): written from the project's callers.
package com.tencent.moai.database.sqlite;

import com.tencent.moai.database.SQLException;

public class SQLiteException extends SQLException {
    public SQLiteException() {
        super();
    }

    public SQLiteException(String error) {
        super(error);
    }

    public SQLiteException(String error, Throwable cause) {
        super(error, cause);
    }

    /** Gives the platform's exception the matching type of this library. */
    static RuntimeException translate(RuntimeException e) {
        if (e instanceof SQLException) {
            return e;
        }
        if (e instanceof android.database.sqlite.SQLiteConstraintException) {
            return new SQLiteConstraintException(e.getMessage(), e);
        }
        if (e instanceof android.database.sqlite.SQLiteException) {
            return new SQLiteException(e.getMessage(), e);
        }
        return e;
    }
}
