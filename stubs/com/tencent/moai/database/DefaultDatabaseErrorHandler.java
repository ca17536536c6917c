// Stand-in for the moai database library's DefaultDatabaseErrorHandler (the maker's, not served): written from the project's callers.
package com.tencent.moai.database;

import android.util.Log;

import com.tencent.moai.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * On corruption the database file and its journal files are deleted (after closing), as the
 * platform's handler does, so that the next open starts afresh. Exceptions are only logged.
 */
public class DefaultDatabaseErrorHandler implements DatabaseErrorHandler {
    private static final String TAG = "DefaultDatabaseErrorHandler";

    @Override
    public void onCorruption(SQLiteDatabase dbObj) {
        if (dbObj == null) {
            return;
        }
        String path = dbObj.getPath();
        Log.e(TAG, "Corruption reported by sqlite on database: " + path);
        try {
            dbObj.close();
        } catch (Throwable ignored) {
        }
        deleteDatabaseFile(path);
    }

    @Override
    public void onSQLiteException(SQLiteDatabase db, SQLException e) {
        Log.e(TAG, "sqlite exception on " + (db == null ? "null" : db.getPath()), e);
    }

    private static void deleteDatabaseFile(String fileName) {
        if (fileName == null || fileName.equalsIgnoreCase(":memory:") || fileName.trim().length() == 0
                || fileName.startsWith("file:")) {
            return;
        }
        Log.e(TAG, "deleting the database file: " + fileName);
        for (String suffix : new String[]{"", "-journal", "-wal", "-shm"}) {
            File f = new File(fileName + suffix);
            if (f.exists() && !f.delete()) {
                Log.w(TAG, "could not delete " + f);
            }
        }
    }
}
