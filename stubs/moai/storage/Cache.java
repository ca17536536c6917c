// Stand-in for the moai framework's Cache (the maker's, not served): written from the project's callers.
package moai.storage;

import android.content.Context;
import android.database.Cursor;

import com.google.common.base.Optional;
import com.google.common.cache.CacheBuilder;
import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;
import com.tencent.moai.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.functions.Func1;

/**
 * The in-memory row cache of one database. Per domain class it keeps the rows read whole (the
 * domains put them from convertFrom), keyed by primary key; a query that meets a cached row fills
 * the object from it ({@link DomainCache#clone}). The database's update hook evicts changed rows
 * ({@link #updateHook(String, int)}). {@link #of(Class)} reads through the default cache (the one
 * created without a name), from memory or else from its database.
 */
public class Cache {

    /** How the cache of one domain class is built (size, soft values ...). */
    public interface CacheStrategy {
        CacheBuilder<Object, Object> builder();
    }

    private static final List<Cache> sCaches = new CopyOnWriteArrayList<Cache>();
    private static volatile Cache sDefault;

    private final String mName;
    private final SQLiteOpenHelper mHelper;
    private volatile SQLiteDatabase mDatabase;
    private final Map<Class<?>, DomainCache<?>> mCaches = new ConcurrentHashMap<Class<?>, DomainCache<?>>();
    private final Map<Class<?>, CacheStrategy> mStrategies = new ConcurrentHashMap<Class<?>, CacheStrategy>();

    private Cache(String name, SQLiteOpenHelper helper, SQLiteDatabase database) {
        mName = name;
        mHelper = helper;
        mDatabase = database;
    }

    /** The default cache, over the helper's database. */
    public static Cache create(Context context, SQLiteOpenHelper helper) {
        Cache cache = new Cache(null, helper, null);
        replace(cache);
        sDefault = cache;
        return cache;
    }

    /** A named cache, over the helper's database (reached by {@link #from(String)}). */
    public static Cache create(Context context, SQLiteOpenHelper helper, String name) {
        Cache cache = new Cache(name, helper, null);
        replace(cache);
        return cache;
    }

    private static void replace(Cache cache) {
        for (Cache c : sCaches) {
            if (c.mHelper == cache.mHelper || (cache.mName != null && cache.mName.equals(c.mName))) {
                sCaches.remove(c);
            }
        }
        sCaches.add(cache);
    }

    /** The cache of this database (one is made if none was created for it). */
    public static Cache from(SQLiteDatabase db) {
        for (Cache c : sCaches) {
            if (db.equals(c.mDatabase)) {
                return c;
            }
        }
        for (Cache c : sCaches) {
            if (c.mDatabase == null && c.mHelper != null && c.mHelper.getDatabaseName() != null
                    && db.getPath() != null && db.getPath().endsWith(c.mHelper.getDatabaseName())) {
                c.mDatabase = db;
                return c;
            }
        }
        synchronized (Cache.class) {
            for (Cache c : sCaches) {
                if (db.equals(c.mDatabase)) {
                    return c;
                }
            }
            Cache cache = new Cache(null, null, db);
            sCaches.add(cache);
            return cache;
        }
    }

    /** The cache created under this name, or null. */
    public static Cache from(String name) {
        for (Cache c : sCaches) {
            if (name != null && name.equals(c.mName)) {
                return c;
            }
        }
        return null;
    }

    /** The default cache's store of one domain class. */
    public static <T extends Domain> DomainCache<T> of(Class<T> cls) {
        Cache cache = sDefault;
        if (cache == null) {
            throw new IllegalStateException("Cache.create was not called");
        }
        return cache.getCache(cls);
    }

    SQLiteDatabase database() {
        SQLiteDatabase db = mDatabase;
        if (db == null && mHelper != null) {
            db = mHelper.getReadableDatabase();
            mDatabase = db;
        }
        return db;
    }

    public String getName() {
        return mName;
    }

    @SuppressWarnings("unchecked")
    public <T extends Domain> DomainCache<T> getCache(Class<T> cls) {
        DomainCache<T> cache = (DomainCache<T>) mCaches.get(cls);
        if (cache == null) {
            synchronized (mCaches) {
                cache = (DomainCache<T>) mCaches.get(cls);
                if (cache == null) {
                    cache = new DomainCache<T>(this, cls, mStrategies.get(cls));
                    mCaches.put(cls, cache);
                }
            }
        }
        return cache;
    }

    /** Sets how the class's store is built; its cached rows are dropped. */
    public void setStrategy(Class<? extends Domain> cls, CacheStrategy strategy) {
        synchronized (mCaches) {
            mStrategies.put(cls, strategy);
            DomainCache<?> old = mCaches.remove(cls);
            if (old != null) {
                old.invalidateAll();
            }
        }
    }

    /** A row of the table changed: its cached copy goes. A negative rowId drops the whole table. */
    public void updateHook(String tableName, int rowId) {
        for (DomainCache<?> cache : mCaches.values()) {
            if (cache.tableName().equalsIgnoreCase(tableName)) {
                if (rowId < 0) {
                    cache.invalidateAll();
                } else {
                    cache.invalidate(rowId);
                }
            }
        }
    }

    public void invalidateAll() {
        for (DomainCache<?> cache : mCaches.values()) {
            cache.invalidateAll();
        }
    }

    /** The rows of one domain class. */
    public static final class DomainCache<T extends Domain> {
        private final Cache mOwner;
        private final Class<T> mClass;
        private final com.google.common.cache.Cache<Integer, T> mRows;
        private volatile String mTableName;
        private volatile String mKeyName;

        DomainCache(Cache owner, Class<T> cls, CacheStrategy strategy) {
            mOwner = owner;
            mClass = cls;
            CacheBuilder<Object, Object> builder = strategy != null ? strategy.builder() : null;
            if (builder == null) {
                builder = CacheBuilder.newBuilder().maximumSize(500);
            }
            mRows = builder.build();
        }

        String tableName() {
            if (mTableName == null) {
                mTableName = Domain.tableNameOf(mClass);
            }
            return mTableName;
        }

        private String keyName() {
            if (mKeyName == null) {
                try {
                    mKeyName = newDomain().getPrimaryKeyName();
                } catch (RuntimeException e) {
                    mKeyName = "id";
                }
            }
            return mKeyName;
        }

        private T newDomain() {
            try {
                java.lang.reflect.Constructor<T> c = mClass.getDeclaredConstructor();
                c.setAccessible(true);
                return c.newInstance();
            } catch (Exception e) {
                throw new RuntimeException("cannot make " + mClass.getName(), e);
            }
        }

        @SuppressWarnings("unchecked")
        private T copy(T domain) {
            try {
                return (T) domain.clone();
            } catch (CloneNotSupportedException e) {
                return domain;
            }
        }

        /** Keeps a copy of a row read whole. */
        public void put(int primaryKey, T domain) {
            if (domain != null) {
                mRows.put(primaryKey, copy(domain));
            }
        }

        /**
         * When the cache holds the row the cursor is on (found by its "Table_key" column), fills
         * target from it and answers true; the filter, when given, may refuse the cached row.
         */
        public boolean clone(AbstractCursor cursor, T target, Func1<T, Boolean> filter) {
            if (cursor == null || target == null) {
                return false;
            }
            String table = target.getTableName();
            String key = target.getPrimaryKeyName();
            int index = cursor.getColumnIndex(table + "_" + key);
            if (index < 0 || cursor.isNull(index)) {
                return false;
            }
            T cached = mRows.getIfPresent(cursor.getInt(index));
            if (cached == null || cached.isDirty()) {
                return false;
            }
            if (filter != null && !Boolean.TRUE.equals(filter.call(cached))) {
                return false;
            }
            target.cloneFrom(cached);
            return true;
        }

        /** The row, from memory or else from the database; null when there is none. */
        public T get(int primaryKey) {
            T cached = mRows.getIfPresent(primaryKey);
            if (cached != null && !cached.isDirty()) {
                return copy(cached);
            }
            return load(primaryKey);
        }

        public boolean contains(int primaryKey) {
            return get(primaryKey) != null;
        }

        public Optional<T> optional(int primaryKey) {
            return Optional.fromNullable(get(primaryKey));
        }

        /** The rows found, in the order of the ids, added to out (a new list when null). */
        public <C extends Collection<T>> C list(Collection<Integer> ids, C out) {
            @SuppressWarnings("unchecked")
            C result = out != null ? out : (C) new ArrayList<T>();
            if (ids == null) {
                return result;
            }
            for (Integer id : ids) {
                if (id == null) {
                    continue;
                }
                T row = get(id);
                if (row != null) {
                    result.add(row);
                }
            }
            return result;
        }

        /** get on subscription; emits null when there is no such row. */
        public Observable<T> async(final int primaryKey) {
            return Observable.fromCallable(new Callable<T>() {
                @Override
                public T call() {
                    return get(primaryKey);
                }
            });
        }

        public Observable<List<T>> asyncList(final Collection<Integer> ids) {
            return Observable.fromCallable(new Callable<List<T>>() {
                @Override
                public List<T> call() {
                    return list(ids, new ArrayList<T>());
                }
            });
        }

        public void invalidate(int primaryKey) {
            mRows.invalidate(primaryKey);
        }

        public void invalidateAll() {
            mRows.invalidateAll();
        }

        public long size() {
            return mRows.size();
        }

        private String queryFields(SQLiteDatabase db) {
            try {
                Method m = mClass.getMethod("getAllQueryFields");
                if (Modifier.isStatic(m.getModifiers())) {
                    Object fields = m.invoke(null);
                    if (fields != null) {
                        return fields.toString();
                    }
                }
            } catch (Exception ignored) {
                // made from the table below
            }
            List<String> columns = Domain.getExistColumns(db, tableName());
            return Domain.generatePrefixedFields(tableName(), columns.toArray(new String[0]));
        }

        private T load(int primaryKey) {
            SQLiteDatabase db = mOwner.database();
            if (db == null) {
                return null;
            }
            String table = tableName();
            String sql = "SELECT " + queryFields(db) + " FROM " + table + " WHERE " + table + "." + keyName() + " = ?";
            Cursor cursor;
            try {
                cursor = db.rawQuery(sql, new String[]{String.valueOf(primaryKey)});
            } catch (RuntimeException e) {
                return null;
            }
            try {
                if (cursor == null || !cursor.moveToFirst()) {
                    return null;
                }
                T domain = newDomain();
                domain.convertFrom(cursor);
                return domain;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
}
