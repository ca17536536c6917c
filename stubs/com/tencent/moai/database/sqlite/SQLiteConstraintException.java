// Stand-in for the moai database library's SQLiteConstraintException (the maker's, not served): written from the project's callers.
package com.tencent.moai.database.sqlite;

/** A constraint (unique, not null, ...) was broken. */
public class SQLiteConstraintException extends SQLiteException {
    public SQLiteConstraintException() {
        super();
    }

    public SQLiteConstraintException(String error) {
        super(error);
    }

    public SQLiteConstraintException(String error, Throwable cause) {
        super(error, cause);
    }
}
