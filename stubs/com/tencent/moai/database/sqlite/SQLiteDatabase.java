// Stand-in for the moai database library's SQLiteDatabase (the maker's, not served): written from the project's callers.
package com.tencent.moai.database.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.CancellationSignal;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's database handle. Hands every call on to the platform's SQLiteDatabase, wraps the
 * cursors it returns in {@link AbstractCursor} (so a row knows its database), turns platform
 * exceptions into this library's, and calls the update hooks for every row that an insert,
 * update, replace or delete touches (the rowid of a table whose key is "integer primary key" is
 * that key).
 */
public class SQLiteDatabase implements Closeable {

    public enum HookType {
        INSERT, UPDATE, DELETE
    }

    /** Called for every changed row, as sqlite3_update_hook does. */
    public interface UpdateHook {
        void callback(HookType hookType, String dbName, String tableName, int rowId);
    }

    /** Makes the cursors of a query; null means the default one. */
    public interface CursorFactory {
        Cursor newCursor(SQLiteDatabase db, Cursor cursor);
    }

    public static final int CONFLICT_NONE = android.database.sqlite.SQLiteDatabase.CONFLICT_NONE;
    public static final int CONFLICT_ROLLBACK = android.database.sqlite.SQLiteDatabase.CONFLICT_ROLLBACK;
    public static final int CONFLICT_ABORT = android.database.sqlite.SQLiteDatabase.CONFLICT_ABORT;
    public static final int CONFLICT_FAIL = android.database.sqlite.SQLiteDatabase.CONFLICT_FAIL;
    public static final int CONFLICT_IGNORE = android.database.sqlite.SQLiteDatabase.CONFLICT_IGNORE;
    public static final int CONFLICT_REPLACE = android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

    private final android.database.sqlite.SQLiteDatabase mDb;
    private final CursorFactory mFactory;
    private final CopyOnWriteArrayList<UpdateHook> mHooks = new CopyOnWriteArrayList<>();

    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this(db, null);
    }

    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase db, CursorFactory factory) {
        mDb = db;
        mFactory = factory;
    }

    /** The platform database this hands on to. */
    public android.database.sqlite.SQLiteDatabase getAndroidDatabase() {
        return mDb;
    }

    public static SQLiteDatabase openOrCreateDatabase(String path, CursorFactory factory) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, null), factory);
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, CursorFactory factory) {
        return openOrCreateDatabase(file.getPath(), factory);
    }

    public static boolean deleteDatabase(File file) {
        return android.database.sqlite.SQLiteDatabase.deleteDatabase(file);
    }

    /**
     * Puts back the copy kept by {@link #backup(String)} ("path.bak") over a broken database.
     * Returns 0 when the copy was restored, -1 when there is none or copying failed.
     */
    public static int restore(String path) {
        if (path == null) {
            return -1;
        }
        File backup = new File(path + ".bak");
        if (!backup.isFile()) {
            return -1;
        }
        try {
            copy(backup, new File(path));
            new File(path + "-wal").delete();
            new File(path + "-shm").delete();
            new File(path + "-journal").delete();
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Keeps a copy of the database file as "path.bak" for {@link #restore(String)}. */
    public static boolean backup(String path) {
        try {
            copy(new File(path), new File(path + ".bak"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
    }

    // ---- hooks ---------------------------------------------------------------------------

    public void addUpdateHook(UpdateHook hook) {
        if (hook != null && !mHooks.contains(hook)) {
            mHooks.add(hook);
        }
    }

    public void removeUpdateHook(UpdateHook hook) {
        mHooks.remove(hook);
    }

    private boolean hasHooks() {
        return !mHooks.isEmpty();
    }

    private void fire(HookType type, String table, long rowId) {
        for (UpdateHook hook : mHooks) {
            // The schema name is always "main" here, where sqlite3_update_hook passes the schema
            // the changed row belongs to, such as an attached database's name.
            hook.callback(type, "main", table, (int) rowId);
        }
    }

    private void fireAll(HookType type, String table, List<Long> rowIds) {
        if (rowIds == null) {
            return;
        }
        for (Long id : rowIds) {
            fire(type, table, id);
        }
    }

    private List<Long> selectRowIds(String table, String whereClause, Object[] whereArgs) {
        String sql = "SELECT rowid FROM " + table
                + (whereClause == null || whereClause.trim().isEmpty() ? "" : " WHERE " + whereClause);
        String[] args = null;
        if (whereArgs != null) {
            args = new String[whereArgs.length];
            for (int i = 0; i < whereArgs.length; i++) {
                args[i] = whereArgs[i] == null ? null : String.valueOf(whereArgs[i]);
            }
        }
        List<Long> ids = new ArrayList<>();
        try (Cursor c = mDb.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        } catch (RuntimeException e) {
            return null;
        }
        return ids;
    }

    private static final Pattern INSERT = Pattern.compile(
            "^\\s*(?:INSERT|REPLACE)(?:\\s+OR\\s+\\w+)?\\s+INTO\\s+[\"`\\[]?(?:main\\.)?([\\w]+)[\"`\\]]?",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern UPDATE = Pattern.compile(
            "^\\s*UPDATE(?:\\s+OR\\s+\\w+)?\\s+[\"`\\[]?(?:main\\.)?(\\w+)[\"`\\]]?\\s+SET\\s+(.*?)(?:\\s+WHERE\\s+(.*))?\\s*;?\\s*$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern DELETE = Pattern.compile(
            "^\\s*DELETE\\s+FROM\\s+[\"`\\[]?(?:main\\.)?(\\w+)[\"`\\]]?(?:\\s+WHERE\\s+(.*))?\\s*;?\\s*$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private static int countParams(String s) {
        int n = 0;
        boolean quoted = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (c == '?' && !quoted) {
                n++;
            }
        }
        return n;
    }

    /** A plan for reporting the rows a free-form statement changes. */
    private final class Change {
        HookType type;
        String table;
        List<Long> before;
    }

    private Change prepareChange(String sql, Object[] args) {
        if (!hasHooks() || sql == null) {
            return null;
        }
        Matcher m = UPDATE.matcher(sql);
        if (m.find()) {
            Change ch = new Change();
            ch.type = HookType.UPDATE;
            ch.table = m.group(1);
            String where = m.group(3);
            Object[] whereArgs = null;
            if (args != null && where != null) {
                int skip = countParams(m.group(2));
                if (skip <= args.length) {
                    whereArgs = Arrays.copyOfRange(args, skip, args.length);
                }
            }
            ch.before = selectRowIds(ch.table, where, whereArgs);
            return ch;
        }
        m = DELETE.matcher(sql);
        if (m.find()) {
            Change ch = new Change();
            ch.type = HookType.DELETE;
            ch.table = m.group(1);
            ch.before = selectRowIds(ch.table, m.group(2), args);
            return ch;
        }
        m = INSERT.matcher(sql);
        if (m.find()) {
            Change ch = new Change();
            ch.type = HookType.INSERT;
            ch.table = m.group(1);
            return ch;
        }
        // A statement none of the three patterns matches, such as one that opens with WITH, fires
        // no hook here, while sqlite3_update_hook reports the rows it changes.
        return null;
    }

    private void finishChange(Change ch) {
        if (ch == null) {
            return;
        }
        if (ch.type == HookType.INSERT) {
            long changes = simpleLong("SELECT changes()");
            if (changes > 0) {
                // Only the last inserted rowid is reported, so a statement that inserts several
                // rows fires once here, while sqlite3_update_hook fires once per row.
                fire(HookType.INSERT, ch.table, simpleLong("SELECT last_insert_rowid()"));
            }
        } else {
            // The rows reported are those the WHERE matched before the statement ran, and they
            // fire without checking how many changed, so rows an OR IGNORE update skipped are
            // still reported, unlike sqlite3_update_hook, which reports only rows actually
            // changed.
            fireAll(ch.type, ch.table, ch.before);
        }
    }

    private long simpleLong(String sql) {
        try (Cursor c = mDb.rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    /**
     * Updates and deletes passed here fire nothing; only inserts are reported, while
     * sqlite3_update_hook reports every row any statement changes.
     */
    void notifyTableChanged(String sql) {
        // A compiled statement's rows are not known before it ran; inserts are reported by rowid.
        if (!hasHooks()) {
            return;
        }
        Matcher m = INSERT.matcher(sql);
        if (m.find()) {
            finishChangeInsert(m.group(1));
        }
    }

    private void finishChangeInsert(String table) {
        if (simpleLong("SELECT changes()") > 0) {
            fire(HookType.INSERT, table, simpleLong("SELECT last_insert_rowid()"));
        }
    }

    void notifyInsert(String sql, long rowId) {
        if (!hasHooks() || rowId < 0) {
            return;
        }
        Matcher m = INSERT.matcher(sql);
        if (m.find()) {
            fire(HookType.INSERT, m.group(1), rowId);
        }
    }

    // ---- statements ----------------------------------------------------------------------

    public void execSQL(String sql) {
        Change ch = prepareChange(sql, null);
        try {
            mDb.execSQL(sql);
        } catch (RuntimeException e) {
            throw SQLiteException.translate(e);
        }
        finishChange(ch);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        Change ch = prepareChange(sql, bindArgs);
        try {
            mDb.execSQL(sql, bindArgs == null ? new Object[0] : bindArgs);
        } catch (RuntimeException e) {
            throw SQLiteException.translate(e);
        }
        finishChange(ch);
    }

    public SQLiteStatement compileStatement(String sql) {
        try {
            return new SQLiteStatement(this, mDb.compileStatement(sql), sql);
        } catch (RuntimeException e) {
            throw SQLiteException.translate(e);
        }
    }

    private Cursor wrap(Cursor c) {
        if (c == null) {
            return null;
        }
        Cursor wrapped = new AbstractCursor(this, c);
        if (mFactory != null) {
            Cursor made = mFactory.newCursor(this, wrapped);
            if (made != null) {
                return made;
            }
        }
        return wrapped;
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            return wrap(mDb.rawQuery(sql, selectionArgs));
        } catch (RuntimeException e) {
            throw SQLiteException.translate(e);
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs, CancellationSignal cancellationSignal) {
        try {
            return wrap(mDb.rawQuery(sql, selectionArgs, cancellationSignal));
        } catch (RuntimeException e) {
            throw SQLiteException.translate(e);
        }
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        try {
            return wrap(mDb.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
        } catch (RuntimeException e) {
            throw SQLiteException.translate(e);
        }
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        try {
            return wrap(mDb.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
        } catch (RuntimeException e) {
            throw SQLiteException.translate(e);
        }
    }

    public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        try {
            return wrap(mDb.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
        } catch (RuntimeException e) {
            throw SQLiteException.translate(e);
        }
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return insertWithOnConflict(table, nullColumnHack, values, CONFLICT_NONE, false);
    }

    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        return insertWithOnConflict(table, nullColumnHack, values, CONFLICT_NONE, true);
    }

    public long replace(String table, String nullColumnHack, ContentValues values) {
        return insertWithOnConflict(table, nullColumnHack, values, CONFLICT_REPLACE, false);
    }

    public long replaceOrThrow(String table, String nullColumnHack, ContentValues values) {
        return insertWithOnConflict(table, nullColumnHack, values, CONFLICT_REPLACE, true);
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        return insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm, true);
    }

    private long insertWithOnConflict(String table, String nullColumnHack, ContentValues values,
                                      int conflictAlgorithm, boolean rethrow) {
        long id;
        try {
            id = mDb.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
        } catch (RuntimeException e) {
            if (rethrow) {
                throw SQLiteException.translate(e);
            }
            return -1;
        }
        if (id != -1 && hasHooks()) {
            fire(HookType.INSERT, table, id);
        }
        return id;
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return updateWithOnConflict(table, values, whereClause, whereArgs, CONFLICT_NONE);
    }

    public int updateWithOnConflict(String table, ContentValues values, String whereClause, String[] whereArgs,
                                    int conflictAlgorithm) {
        List<Long> ids = hasHooks() ? selectRowIds(table, whereClause, whereArgs) : null;
        int n;
        try {
            n = mDb.updateWithOnConflict(table, values, whereClause, whereArgs, conflictAlgorithm);
        } catch (RuntimeException e) {
            throw SQLiteException.translate(e);
        }
        if (n > 0) {
            fireAll(HookType.UPDATE, table, ids);
        }
        return n;
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        List<Long> ids = hasHooks() ? selectRowIds(table, whereClause, whereArgs) : null;
        int n;
        try {
            n = mDb.delete(table, whereClause, whereArgs);
        } catch (RuntimeException e) {
            throw SQLiteException.translate(e);
        }
        if (n > 0) {
            fireAll(HookType.DELETE, table, ids);
        }
        return n;
    }

    // ---- transactions --------------------------------------------------------------------

    public void beginTransaction() {
        mDb.beginTransaction();
    }

    public void beginTransactionNonExclusive() {
        mDb.beginTransactionNonExclusive();
    }

    public void setTransactionSuccessful() {
        mDb.setTransactionSuccessful();
    }

    public void endTransaction() {
        mDb.endTransaction();
    }

    public boolean inTransaction() {
        return mDb.inTransaction();
    }

    public boolean yieldIfContendedSafely() {
        return mDb.yieldIfContendedSafely();
    }

    // ---- properties ----------------------------------------------------------------------

    public String getPath() {
        return mDb.getPath();
    }

    public int getVersion() {
        return mDb.getVersion();
    }

    public void setVersion(int version) {
        mDb.setVersion(version);
    }

    public boolean isOpen() {
        return mDb.isOpen();
    }

    public boolean isReadOnly() {
        return mDb.isReadOnly();
    }

    public boolean isDbLockedByCurrentThread() {
        return mDb.isDbLockedByCurrentThread();
    }

    public boolean enableWriteAheadLogging() {
        return mDb.enableWriteAheadLogging();
    }

    public void disableWriteAheadLogging() {
        mDb.disableWriteAheadLogging();
    }

    public void setForeignKeyConstraintsEnabled(boolean enable) {
        mDb.setForeignKeyConstraintsEnabled(enable);
    }

    /** Lets SQLite map up to size bytes of the file into memory (PRAGMA mmap_size). */
    public void enableMMAP(long size) {
        try (Cursor c = mDb.rawQuery("PRAGMA mmap_size=" + size, null)) {
            c.moveToFirst();
        } catch (RuntimeException ignored) {
            // in-memory databases and old SQLite builds refuse it; nothing to map then
        }
    }

    public long getMaximumSize() {
        return mDb.getMaximumSize();
    }

    public long getPageSize() {
        return mDb.getPageSize();
    }

    @Override
    public void close() {
        mDb.close();
    }

    @Override
    public String toString() {
        return "SQLiteDatabase: " + getPath();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SQLiteDatabase && ((SQLiteDatabase) o).mDb == mDb;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(mDb);
    }

    static String lower(String s) {
        return s == null ? null : s.toLowerCase(Locale.ROOT);
    }
}
