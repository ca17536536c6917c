// Stand-in for the moai database library's AbstractCursor (the maker's, not served): written from the project's callers.
package com.tencent.moai.database.sqlite;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Every cursor that this library's SQLiteDatabase returns: the platform cursor plus the database
 * it came from (domain classes look up their row cache through it).
 */
public class AbstractCursor extends CursorWrapper {
    private final SQLiteDatabase mDatabase;

    public AbstractCursor(SQLiteDatabase database, Cursor cursor) {
        super(cursor);
        mDatabase = database;
    }

    public SQLiteDatabase getDatabase() {
        return mDatabase;
    }

    /** A date column (stored as epoch milliseconds, as the domains write it); null when the column is null. */
    public java.util.Date getDate(int columnIndex) {
        if (isNull(columnIndex)) {
            return null;
        }
        return new java.util.Date(getLong(columnIndex));
    }
}
