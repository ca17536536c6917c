// Stand-in for the moai database library's SQLiteStatement (the maker's, not served): written from the project's callers.
package com.tencent.moai.database.sqlite;

import java.io.Closeable;

/** A compiled statement; hands on to the platform's statement and reports row changes. */
public class SQLiteStatement implements Closeable {
    private final SQLiteDatabase mDatabase;
    private final android.database.sqlite.SQLiteStatement mStatement;
    private final String mSql;

    SQLiteStatement(SQLiteDatabase db, android.database.sqlite.SQLiteStatement statement, String sql) {
        mDatabase = db;
        mStatement = statement;
        mSql = sql;
    }

    public void bindNull(int index) {
        mStatement.bindNull(index);
    }

    public void bindLong(int index, long value) {
        mStatement.bindLong(index, value);
    }

    public void bindDouble(int index, double value) {
        mStatement.bindDouble(index, value);
    }

    public void bindString(int index, String value) {
        mStatement.bindString(index, value);
    }

    public void bindBlob(int index, byte[] value) {
        mStatement.bindBlob(index, value);
    }

    public void clearBindings() {
        mStatement.clearBindings();
    }

    public void bindAllArgsAsStrings(String[] bindArgs) {
        mStatement.bindAllArgsAsStrings(bindArgs);
    }

    public void execute() {
        try {
            mStatement.execute();
        } catch (RuntimeException e) {
            throw SQLiteException.translate(e);
        }
        mDatabase.notifyTableChanged(mSql);
    }

    public int executeUpdateDelete() {
        int n;
        try {
            n = mStatement.executeUpdateDelete();
        } catch (RuntimeException e) {
            throw SQLiteException.translate(e);
        }
        mDatabase.notifyTableChanged(mSql);
        return n;
    }

    public long executeInsert() {
        long id;
        try {
            id = mStatement.executeInsert();
        } catch (RuntimeException e) {
            throw SQLiteException.translate(e);
        }
        mDatabase.notifyInsert(mSql, id);
        return id;
    }

    public long simpleQueryForLong() {
        return mStatement.simpleQueryForLong();
    }

    public String simpleQueryForString() {
        return mStatement.simpleQueryForString();
    }

    @Override
    public void close() {
        mStatement.close();
    }

    @Override
    public String toString() {
        return "SQLiteStatement: " + mSql;
    }
}
