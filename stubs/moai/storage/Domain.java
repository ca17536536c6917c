// Stand-in for the moai framework's Domain (the maker's, not served): written from the project's callers.
package moai.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.tencent.moai.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Base of the app's table rows. A subclass declares its columns and, per field, a mask number:
 * setters raise the mask, and only masked fields are written ({@link #convertTo()}), so a partial
 * object updates only what it holds. The primary key is an int (an "integer primary key", i.e. the
 * rowid), mostly a hash of the natural key ({@link #hashId(Object...)}). Rows read by a query are
 * named "Table_column" ({@link #generatePrefixedFields(String, String[])}), so one cursor can fill
 * several joined domains. Objects read from a database are watched: when their row changes they
 * report {@link #isDirty()}.
 */
public abstract class Domain implements Convertable, Cloneable {

    /** Joins a list of keys as stored in a text column ("1,2,3"). */
    public static final Joiner commaJoiner = Joiner.on(',').skipNulls();
    private static final Joiner underscoreJoiner = Joiner.on('_').skipNulls();

    private BitSet mMasks = new BitSet();
    private volatile boolean mDirty;
    private List<Domain> mFlatDomains;

    // ---- masks ---------------------------------------------------------------------------

    protected void setMask(int mask) {
        mMasks.set(mask);
    }

    public boolean hasMask(int mask) {
        return mMasks.get(mask);
    }

    public void clearMask(int mask) {
        mMasks.clear(mask);
    }

    /** How many fields are set. */
    public int cardinality() {
        return mMasks.cardinality();
    }

    /** True once the row this object was read from has changed in its database. */
    public boolean isDirty() {
        return mDirty;
    }

    // ---- what a subclass tells ------------------------------------------------------------

    @Override
    public abstract void convertFrom(Cursor cursor);

    /** The values of the set fields, by raw column name. */
    public abstract ContentValues convertTo();

    public abstract int getPrimaryKeyValue();

    /** Copies the set fields of another object of the same type. */
    public abstract <T extends Domain> void cloneFrom(T domain);

    public String getPrimaryKeyName() {
        return "id";
    }

    /** The table; by default the subclass's static field "tableName". */
    protected String getTableName() {
        return tableNameOf(getClass());
    }

    /** Makes sure the primary key is set (from the natural key), or throws. */
    protected void generatePrimaryKeyOrThrow() {
        getPrimaryKeyValue();
    }

    protected void onReplace(SQLiteDatabase db) {
    }

    protected void onUpdate(SQLiteDatabase db) {
    }

    protected void onDelete(SQLiteDatabase db) {
    }

    /** Values written only when the row is written whole (replace/insert). */
    protected ContentValues addAttrContentValues(ContentValues contentValues) {
        return contentValues;
    }

    /** Writes the changed bits of a packed attribute column after an update; the number written. */
    protected int updateIntegratedAttr(SQLiteDatabase database) {
        return 0;
    }

    protected int getIntegratedAttrCount() {
        return 0;
    }

    // ---- nested domains ----------------------------------------------------------------------

    /** A domain this one refers to (by key) that is saved together with it. */
    protected void addFlatDomainForUpdate(Domain domain) {
        if (domain == null) {
            return;
        }
        if (mFlatDomains == null) {
            mFlatDomains = new ArrayList<Domain>();
        }
        mFlatDomains.add(domain);
    }

    protected void addFlatDomainForUpdate(List<? extends Domain> list) {
        if (list == null) {
            return;
        }
        for (Domain d : list) {
            addFlatDomainForUpdate(d);
        }
    }

    private ContentValues collectValues() {
        mFlatDomains = null;
        ContentValues values = convertTo();
        return values == null ? new ContentValues() : values;
    }

    private void saveFlatDomains(SQLiteDatabase db) {
        List<Domain> flats = mFlatDomains;
        mFlatDomains = null;
        if (flats == null) {
            return;
        }
        for (Domain d : flats) {
            if (d != this) {
                d.updateOrReplace(db);
            }
        }
    }

    // ---- writing -----------------------------------------------------------------------------

    private String whereKey() {
        return getPrimaryKeyName() + " = ?";
    }

    private String[] keyArgs() {
        return new String[]{String.valueOf(getPrimaryKeyValue())};
    }

    /** Updates the set fields of the row; the number of rows written. */
    public int update(SQLiteDatabase db) {
        generatePrimaryKeyOrThrow();
        ContentValues values = collectValues();
        int n;
        if (values.size() == 0) {
            n = exists(db) ? 1 : 0;
        } else {
            n = db.update(getTableName(), values, whereKey(), keyArgs());
        }
        if (n > 0) {
            int attrs = updateIntegratedAttr(db);
            if (attrs > 0) {
                n += attrs;
            }
            onUpdate(db);
            saveFlatDomains(db);
        }
        return n;
    }

    /** Updates the row and its related rows (update saves those too); the number of rows written. */
    public int updateAll(SQLiteDatabase db) {
        return update(db);
    }

    /** Writes the row whole (replacing any row with this key); 1 when written. */
    public int replace(SQLiteDatabase db) {
        generatePrimaryKeyOrThrow();
        ContentValues values = addAttrContentValues(collectValues());
        if (!values.containsKey(getPrimaryKeyName())) {
            values.put(getPrimaryKeyName(), getPrimaryKeyValue());
        }
        long rowId = db.replace(getTableName(), null, values);
        onReplace(db);
        saveFlatDomains(db);
        return rowId == -1 ? 0 : 1;
    }

    /**
     * Writes the row whole (replacing any row with this key) together with the related rows
     * convertTo registered, as replace does; true when the row was written.
     */
    public boolean replaceAll(SQLiteDatabase db) {
        return replace(db) > 0;
    }

    /** Inserts the row with the given conflict rule (SQLiteDatabase.CONFLICT_*); 1 when written. */
    public int insert(SQLiteDatabase db, int option) {
        generatePrimaryKeyOrThrow();
        ContentValues values = addAttrContentValues(collectValues());
        if (!values.containsKey(getPrimaryKeyName())) {
            values.put(getPrimaryKeyName(), getPrimaryKeyValue());
        }
        long rowId = db.insertWithOnConflict(getTableName(), null, values, option);
        if (rowId == -1) {
            return 0;
        }
        onReplace(db);
        saveFlatDomains(db);
        return 1;
    }

    /** Updates the row when it exists, else writes it whole. */
    public final boolean updateOrReplace(SQLiteDatabase db) {
        if (update(db) > 0) {
            return true;
        }
        return replace(db) > 0;
    }

    /**
     * Saves this row (update, else whole replace) and then, the same way, every related row that
     * convertTo registered through addFlatDomainForUpdate, each with its own related rows.
     * True when this row was written.
     */
    public boolean updateOrReplaceAll(SQLiteDatabase db) {
        generatePrimaryKeyOrThrow();
        ContentValues values = collectValues();
        List<Domain> flats = mFlatDomains;
        boolean written;
        int n = values.size() == 0 ? (exists(db) ? 1 : 0)
                : db.update(getTableName(), values, whereKey(), keyArgs());
        if (n > 0) {
            updateIntegratedAttr(db);
            onUpdate(db);
            written = true;
        } else {
            values = addAttrContentValues(values);
            if (!values.containsKey(getPrimaryKeyName())) {
                values.put(getPrimaryKeyName(), getPrimaryKeyValue());
            }
            written = db.replace(getTableName(), null, values) != -1;
            onReplace(db);
        }
        mFlatDomains = null;
        if (flats != null) {
            for (Domain d : flats) {
                if (d != this) {
                    d.updateOrReplaceAll(db);
                }
            }
        }
        return written;
    }

    /** Deletes the row; the number of rows deleted. */
    public final int delete(SQLiteDatabase db) {
        int n = db.delete(getTableName(), whereKey(), keyArgs());
        onDelete(db);
        return n;
    }

    private boolean exists(SQLiteDatabase db) {
        Cursor c = db.rawQuery("SELECT 1 FROM " + getTableName() + " WHERE " + whereKey() + " LIMIT 1", keyArgs());
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Domain d = (Domain) super.clone();
        d.mMasks = (BitSet) mMasks.clone();
        d.mFlatDomains = null;
        return d;
    }

    // ---- keys --------------------------------------------------------------------------------

    /**
     * The id of a natural key: the values (nulls skipped) joined with "_", hashed with BKDR (seed
     * 131) and kept non-negative.
     */
    public static int hashId(Object... values) {
        String key = underscoreJoiner.join(values);
        int hash = 0;
        for (int i = 0; i < key.length(); i++) {
            hash = hash * 131 + key.charAt(i);
        }
        return hash & 0x7fffffff;
    }

    /** A key for an object made here before the server gave it one. */
    public static String generateLocalId(String prefix) {
        return prefix + System.currentTimeMillis();
    }

    /** A guava function cloning each element (for Lists.transform). */
    public static <T extends Domain> Function<T, T> cloneFunc(final Class<T> cls) {
        return new Function<T, T>() {
            @Override
            public T apply(T input) {
                if (input == null) {
                    return null;
                }
                try {
                    return cls.cast(input.clone());
                } catch (CloneNotSupportedException e) {
                    throw new RuntimeException(e);
                }
            }
        };
    }

    public static String toJSONString(Object value) {
        return value == null ? null : JSON.toJSONString(value);
    }

    /** "a,b,c" for a column list. */
    public static String listToString(Collection<?> list) {
        return commaJoiner.join(list);
    }

    // ---- schema ------------------------------------------------------------------------------

    /** "T.a AS T_a,T.b AS T_b": the column names convertFrom looks for. */
    public static String generatePrefixedFields(String tableName, String... fields) {
        StringBuilder sb = new StringBuilder();
        for (String f : fields) {
            if (f == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(tableName).append('.').append(f).append(" AS ").append(tableName).append('_').append(f);
        }
        return sb.toString();
    }

    /** The same for a field list handed over as one array (Kotlin callers pass it without spreading). */
    public static String generatePrefixedFields(String tableName, Object[] fields) {
        String[] names = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            names[i] = fields[i] == null ? null : fields[i].toString();
        }
        return generatePrefixedFields(tableName, names);
    }

    private static String columnDefs(Map<String, String> columns) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : columns.entrySet()) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            String name = e.getKey() == null ? "" : e.getKey().trim();
            // a blank name holds a table constraint, e.g. "unique(x) on conflict ignore"
            sb.append(name.isEmpty() ? e.getValue() : name + " " + e.getValue());
        }
        return sb.toString();
    }

    public static void createTable(SQLiteDatabase db, String tableName, LinkedHashMap<String, String> columns) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + columnDefs(columns) + ")");
    }

    public static void dropTable(SQLiteDatabase db, String tableName) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    /** The columns the table has now (empty when it does not exist). */
    public static List<String> getExistColumns(SQLiteDatabase db, String tableName) {
        List<String> names = new ArrayList<String>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        try {
            int idx = c.getColumnIndex("name");
            while (c.moveToNext()) {
                names.add(c.getString(idx));
            }
        } finally {
            c.close();
        }
        return names;
    }

    /**
     * Brings a table to the declared columns: a missing table is created (all columns count as
     * added), a missing column is added. Returns the added columns, for migrateData.
     */
    public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase db, String tableName,
                                                             LinkedHashMap<String, String> columns) {
        LinkedHashMap<String, String> added = new LinkedHashMap<String, String>();
        List<String> exist = getExistColumns(db, tableName);
        if (exist.isEmpty()) {
            createTable(db, tableName, columns);
            added.putAll(columns);
            return added;
        }
        Set<String> lower = new java.util.HashSet<String>();
        for (String s : exist) {
            lower.add(s.toLowerCase(java.util.Locale.ROOT));
        }
        for (Map.Entry<String, String> e : columns.entrySet()) {
            String name = e.getKey() == null ? "" : e.getKey().trim();
            if (name.isEmpty() || lower.contains(name.toLowerCase(java.util.Locale.ROOT))) {
                continue;
            }
            String type = e.getValue() == null ? "" : e.getValue();
            if (type.toLowerCase(java.util.Locale.ROOT).contains("primary key")) {
                throw new UpgradeTableException("cannot add primary key column " + name + " to " + tableName);
            }
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + name + " " + type);
            added.put(name, type);
        }
        return added;
    }

    static String tableNameOf(Class<?> cls) {
        for (Class<?> c = cls; c != null && c != Domain.class; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField("tableName");
                f.setAccessible(true);
                Object v = f.get(null);
                if (v != null) {
                    return v.toString();
                }
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            } catch (Exception e) {
                break;
            }
            // Kotlin companions keep the constant on the companion's class
            try {
                Class<?> companion = Class.forName(c.getName() + "$Companion", false, c.getClassLoader());
                java.lang.reflect.Method m = companion.getMethod("getTableName");
                Object holder = c.getField("Companion").get(null);
                Object v = m.invoke(holder);
                if (v != null) {
                    return v.toString();
                }
            } catch (Exception ignored) {
                // none
            }
        }
        return cls.getSimpleName();
    }

    // ---- dirty watch -------------------------------------------------------------------------

    private static final Map<SQLiteDatabase, Map<String, Map<Integer, Set<Domain>>>> sGuards =
            new WeakHashMap<SQLiteDatabase, Map<String, Map<Integer, Set<Domain>>>>();

    /** The objects read from this row; they are marked dirty when the row changes. */
    public static Set<Domain> dirtyGuard(SQLiteDatabase db, String tableName, int primaryKey) {
        synchronized (sGuards) {
            Map<String, Map<Integer, Set<Domain>>> tables = sGuards.get(db);
            if (tables == null) {
                tables = new HashMap<String, Map<Integer, Set<Domain>>>();
                sGuards.put(db, tables);
            }
            Map<Integer, Set<Domain>> rows = tables.get(tableName);
            if (rows == null) {
                rows = new HashMap<Integer, Set<Domain>>();
                tables.put(tableName, rows);
            }
            Set<Domain> set = rows.get(primaryKey);
            if (set == null) {
                set = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityWeakMap()));
                rows.put(primaryKey, set);
            }
            return set;
        }
    }

    /** The row changed: every object read from it is now dirty. */
    public static void markDirty(SQLiteDatabase db, String tableName, int rowId) {
        Set<Domain> set;
        synchronized (sGuards) {
            Map<String, Map<Integer, Set<Domain>>> tables = sGuards.get(db);
            if (tables == null) {
                return;
            }
            Map<Integer, Set<Domain>> rows = tables.get(tableName);
            if (rows == null) {
                return;
            }
            set = rows.remove(rowId);
        }
        if (set == null) {
            return;
        }
        synchronized (set) {
            for (Domain d : set) {
                if (d != null) {
                    d.mDirty = true;
                }
            }
        }
    }

    /** Drops the watch entries whose objects are gone; the number of rows no longer watched. */
    public static int cleanUp() {
        int removed = 0;
        synchronized (sGuards) {
            for (Map<String, Map<Integer, Set<Domain>>> tables : sGuards.values()) {
                for (Map<Integer, Set<Domain>> rows : tables.values()) {
                    Iterator<Map.Entry<Integer, Set<Domain>>> it = rows.entrySet().iterator();
                    while (it.hasNext()) {
                        if (it.next().getValue().isEmpty()) {
                            it.remove();
                            removed++;
                        }
                    }
                }
            }
        }
        return removed;
    }

    /** Weak keys compared by identity (domains may define equals by content). */
    private static final class IdentityWeakMap extends java.util.AbstractMap<Domain, Boolean> {
        private final java.lang.ref.ReferenceQueue<Domain> mQueue = new java.lang.ref.ReferenceQueue<Domain>();
        private final Map<IdentityKey, Boolean> mStrong = new HashMap<IdentityKey, Boolean>();

        private void expunge() {
            java.lang.ref.Reference<? extends Domain> ref;
            while ((ref = mQueue.poll()) != null) {
                mStrong.remove(ref);
            }
        }

        @Override
        public Boolean put(Domain key, Boolean value) {
            expunge();
            return mStrong.put(new IdentityKey(key, mQueue), value);
        }

        @Override
        public Boolean get(Object key) {
            expunge();
            return key instanceof Domain ? mStrong.get(new IdentityKey((Domain) key, null)) : null;
        }

        @Override
        public boolean containsKey(Object key) {
            return get(key) != null;
        }

        @Override
        public Boolean remove(Object key) {
            expunge();
            return key instanceof Domain ? mStrong.remove(new IdentityKey((Domain) key, null)) : null;
        }

        @Override
        public Set<Map.Entry<Domain, Boolean>> entrySet() {
            expunge();
            Set<Map.Entry<Domain, Boolean>> out = new java.util.LinkedHashSet<Map.Entry<Domain, Boolean>>();
            for (Map.Entry<IdentityKey, Boolean> e : mStrong.entrySet()) {
                Domain d = e.getKey().get();
                if (d != null) {
                    out.add(new java.util.AbstractMap.SimpleEntry<Domain, Boolean>(d, e.getValue()));
                }
            }
            return out;
        }
    }

    private static final class IdentityKey extends java.lang.ref.WeakReference<Domain> {
        private final int mHash;

        IdentityKey(Domain d, java.lang.ref.ReferenceQueue<Domain> q) {
            super(d, q);
            mHash = System.identityHashCode(d);
        }

        @Override
        public int hashCode() {
            return mHash;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof IdentityKey)) {
                return false;
            }
            Domain a = get();
            return a != null && a == ((IdentityKey) o).get();
        }
    }
}
