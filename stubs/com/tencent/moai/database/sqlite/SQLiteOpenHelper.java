// Stand-in for the moai database library's SQLiteOpenHelper (the maker's, not served): written from the project's callers.
package com.tencent.moai.database.sqlite;

import android.content.Context;

import com.tencent.moai.database.DatabaseErrorHandler;
import com.tencent.moai.database.SQLException;

/**
 * Opens, creates and upgrades a database as the platform helper does (it hands on to one), but
 * gives its callbacks and callers this library's {@link SQLiteDatabase}; the same wrapper object
 * is handed out for the life of the open database, so hooks and caches bound to it stay.
 */
public abstract class SQLiteOpenHelper {
    private final Context mContext;
    private final String mName;
    private final int mVersion;
    private final SQLiteDatabase.CursorFactory mFactory;
    private final DatabaseErrorHandler mErrorHandler;
    private final Platform mHelper;
    private volatile SQLiteDatabase mWrapped;

    private final class Platform extends android.database.sqlite.SQLiteOpenHelper {
        Platform(Context context, String name, int version) {
            super(context, name, null, version, new android.database.DatabaseErrorHandler() {
                @Override
                public void onCorruption(android.database.sqlite.SQLiteDatabase dbObj) {
                    if (mErrorHandler != null) {
                        mErrorHandler.onCorruption(wrap(dbObj));
                    } else {
                        new android.database.DefaultDatabaseErrorHandler().onCorruption(dbObj);
                    }
                }
            });
        }

        @Override
        public void onConfigure(android.database.sqlite.SQLiteDatabase db) {
            SQLiteOpenHelper.this.onConfigure(wrap(db));
        }

        @Override
        public void onCreate(android.database.sqlite.SQLiteDatabase db) {
            SQLiteOpenHelper.this.onCreate(wrap(db));
        }

        @Override
        public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
            SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
        }

        @Override
        public void onDowngrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
            SQLiteOpenHelper.this.onDowngrade(wrap(db), oldVersion, newVersion);
        }

        @Override
        public void onOpen(android.database.sqlite.SQLiteDatabase db) {
            SQLiteOpenHelper.this.onOpen(wrap(db));
        }
    }

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        this(context, name, factory, version, null);
    }

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
                            DatabaseErrorHandler errorHandler) {
        if (version < 1) {
            throw new IllegalArgumentException("Version must be >= 1, was " + version);
        }
        mContext = context;
        mName = name;
        mVersion = version;
        mFactory = factory;
        mErrorHandler = errorHandler;
        mHelper = new Platform(context, name, version);
    }

    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        SQLiteDatabase w = mWrapped;
        if (w == null || w.getAndroidDatabase() != db) {
            w = new SQLiteDatabase(db, mFactory);
            mWrapped = w;
        }
        return w;
    }

    public String getDatabaseName() {
        return mName;
    }

    public Context getContext() {
        return mContext;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setWriteAheadLoggingEnabled(boolean enabled) {
        mHelper.setWriteAheadLoggingEnabled(enabled);
    }

    public SQLiteDatabase getWritableDatabase() {
        try {
            return wrap(mHelper.getWritableDatabase());
        } catch (RuntimeException e) {
            RuntimeException t = SQLiteException.translate(e);
            if (mErrorHandler != null && t instanceof SQLException) {
                mErrorHandler.onSQLiteException(mWrapped, (SQLException) t);
            }
            throw t;
        }
    }

    public SQLiteDatabase getReadableDatabase() {
        try {
            return wrap(mHelper.getReadableDatabase());
        } catch (RuntimeException e) {
            RuntimeException t = SQLiteException.translate(e);
            if (mErrorHandler != null && t instanceof SQLException) {
                mErrorHandler.onSQLiteException(mWrapped, (SQLException) t);
            }
            throw t;
        }
    }

    public synchronized void close() {
        mHelper.close();
        mWrapped = null;
    }

    public void onConfigure(SQLiteDatabase db) {
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        throw new SQLiteException("Can't downgrade database from version " + oldVersion + " to " + newVersion);
    }

    public void onOpen(SQLiteDatabase db) {
    }
}
