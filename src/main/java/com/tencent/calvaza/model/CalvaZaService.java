/*
 * Abstract base for data services that gives each subclass a log tag, database access through the
 * shared WRBookSQLiteHelper, and an of() that forwards to WRService.of.
 */
package com.tencent.calvaza.model;

import com.tencent.moai.database.sqlite.SQLiteDatabase;
import com.tencent.moai.database.sqlite.SQLiteOpenHelper;
import com.tencent.calvaza.model.storage.WRBookSQLiteHelper;
import com.tencent.calvaza.network.WRService;

public abstract class CalvaZaService {
    protected static final String[] EMPTY_STRING_ARRAY;
    protected final String TAG;

    static {
        EMPTY_STRING_ARRAY = new String[0];
    }

    public CalvaZaService() {
        String simpleName;
        // Strips "_proxy", so a generated subclass such as FooService_proxy logs under FooService.
        simpleName = getClass().getSimpleName().replace("_proxy", "");
        this.TAG = simpleName;
    }

    protected SQLiteDatabase getReadableDatabase() {
        return getSqliteHelper().getReadableDatabase();
    }

    public SQLiteDatabase getWritableDatabase() {
        return getSqliteHelper().getWritableDatabase();
    }

    protected static <T> T of(Class<T> cls) {
        return WRService.of(cls);
    }

    /**
     * Both database getters go through this, so a subclass can override it to use another helper.
     */
    protected SQLiteOpenHelper getSqliteHelper() {
        return WRBookSQLiteHelper.sharedInstance();
    }
}
