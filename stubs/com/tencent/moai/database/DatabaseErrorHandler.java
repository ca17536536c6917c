// Stand-in for the moai database library's DatabaseErrorHandler (the maker's, not served): written from the project's callers.
package com.tencent.moai.database;

import com.tencent.moai.database.sqlite.SQLiteDatabase;

/** Told when a database is found corrupt, or when a statement fails. */
public interface DatabaseErrorHandler {
    void onCorruption(SQLiteDatabase dbObj);

    void onSQLiteException(SQLiteDatabase db, SQLException e);
}
