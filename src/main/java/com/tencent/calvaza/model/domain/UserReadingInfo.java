/*
 * Maps a user's reading record to and from a SQLite row, keyed by an integer id hashed from
 * userVid. Each field has a bit in the Domain mask, set by setters, cloneFrom and convertFrom.
 * convertTo, cloneFrom and toString read the fields, and convertTo and cloneFrom copy only the set
 * ones. The id is computed lazily from userVid and checked against it before saving. Rows read
 * through an AbstractCursor go through a per-database Cache, which can fill the object before any
 * column is read.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;
import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;
import java.util.LinkedHashMap;

import moai.storage.Cache;
import moai.storage.Domain;

/**
 * A user's reading information, one row per user by userVid. No caller stores more than the
 * user yet, so the table has the key column only; upgradeTable adds columns when fields are
 * added here.
 */
public class UserReadingInfo extends Domain implements Cloneable {

    public static void createTable(SQLiteDatabase _db) {
        createTable(_db, tableName, COLUMNS);
    }

    public static void createIndex(SQLiteDatabase _db) {
    }

    static public void delete(SQLiteDatabase _db, String _where, String[] _whereArgs) {
        _db.delete(tableName, _where, _whereArgs);
    }

    public static void dropTable(SQLiteDatabase _db) {
        dropTable(_db, tableName);
    }

    /** The row id is a hash of userVid. */
    public static int generateId(String userVid) {
        return hashId(userVid);
    }

    public static String getAllQueryFields() {
        return generatePrefixedFields(tableName, new String[] {
            fieldNameIdRaw, fieldNameUserVidRaw,
        });
    }

    /** The primary key column is always part of the result (appended when left out). */
    public static String getQueryFields(String... _fields) {
        // If the caller already listed id, the fields are used unchanged. Otherwise they are
        // copied into an array one slot longer with id last, so getQueryFields("userVid") yields
        // userVid and id.
        for (int i = 0; i < _fields.length; i++) {
            if (_fields[i].equals(fieldNameIdRaw)) {
                return generatePrefixedFields(tableName, _fields);
            }
        }
        String[] _prefixedFields = new String[_fields.length + 1];
        System.arraycopy(_fields, 0, _prefixedFields, 0, _fields.length);
        _prefixedFields[_fields.length] = fieldNameIdRaw;
        return generatePrefixedFields(tableName, _prefixedFields);
    }

    public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase _db) {
        return upgradeTable(_db, tableName, COLUMNS);
    }

    /**
     * A key can only be derived once userVid has been set, even to null, because the check is on
     * the mask and not the value.
     */
    private void validPrimaryKeyOrThrow() {
        if (!hasMask(fieldMaskUserVid)) {
            throw new RuntimeException("userVid is/are required to generate primaryKey before saving");
        }
    }

    @Override
    public <T extends Domain> void cloneFrom(T _another) {
        if (!(_another instanceof UserReadingInfo)) {
            throw new RuntimeException("cloneFrom different type " + _another.getClass());
        }
        final UserReadingInfo another = (UserReadingInfo) _another;
        // Only fields whose mask bit is set on the source are copied, so fields the source never
        // set keep their current values here.
        if (another.hasMask(fieldMaskId)) {
            setId(another.getId());
        }
        if (another.hasMask(fieldMaskUserVid)) {
            setUserVid(another.getUserVid());
        }
    }

    @Override
    public void convertFrom(Cursor _cursor) {
        final String[] _columns = _cursor.getColumnNames();
        // With a cursor of another type or no column names, the object is left unchanged.
        if (_columns == null || !(_cursor instanceof AbstractCursor)) { return; }
        final AbstractCursor _sc = (AbstractCursor) _cursor;
        // When the cache's clone reports success, the object has been filled from the cache and
        // the columns are not read.
        if (Cache.from(_sc.getDatabase()).getCache(UserReadingInfo.class).clone(_sc, this, null)) {
            return;
        }
        for (int i = 0; i < _columns.length; i++) {
            // Columns are matched by the String hashCode of their name against the stored
            // constants, and each match also sets that field's mask bit.
            final int _columnHashCode = _columns[i].hashCode();
            if (_columnHashCode == fieldHashCodeId) {
                this.id = _sc.getInt(i);
                this.setMask(fieldMaskId);
                continue;
            }
            if (_columnHashCode == fieldHashCodeUserVid) {
                this.userVid = _sc.getString(i);
                this.setMask(fieldMaskUserVid);
                continue;
            }
        }
        // The row is cached only when the cursor has as many columns as the table, two here, so a
        // one-column result is never stored. getPrimaryKeyValue may compute the id from userVid at
        // this point.
        if (COLUMNS.size() == _columns.length) {
            Cache.from(_sc.getDatabase()).getCache(UserReadingInfo.class).put(getPrimaryKeyValue(), this);
        }
    }

    @Override
    public ContentValues convertTo() {
        final ContentValues _values = new ContentValues();
        // Unset fields are left out of the values, so a write touches only the columns this object
        // has set.
        if (this.hasMask(fieldMaskId)) {
            _values.put(fieldNameIdRaw, this.id);
        }
        if (this.hasMask(fieldMaskUserVid)) {
            _values.put(fieldNameUserVidRaw, this.userVid);
        }
        return _values;
    }

    @Override
    public String getPrimaryKeyName() {
        return primaryKey;
    }

    @Override
    protected void generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow();
        // An id set explicitly must equal the hash of userVid, or saving fails. Otherwise the
        // computed key is stored with its mask bit.
        final int _key = generateId();
        if (hasMask(fieldMaskId) && _key != this.id) {
            throw new RuntimeException(String.format("id=%d is not match to generateId(userVid)=%d", this.id, _key));
        }
        this.setId(_key);
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    private int id;
    private final static int fieldMaskId = 1;
    public final static String fieldNameId = "UserReadingInfo.id";
    public final static String fieldNameIdRaw = "id";
    private final static int fieldHashCodeId = -1817202965;

    private final static String primaryKey = fieldNameIdRaw;

    /** Derived from userVid on first access; throws when they were never set. */
    public int getId() {
        // Throws through validPrimaryKeyOrThrow when neither id nor userVid has been set.
        if (!this.hasMask(fieldMaskId)) {
            validPrimaryKeyOrThrow();
            setId(generateId());
        }
        return this.id;
    }

    @Override
    public int getPrimaryKeyValue() {
        return getId();
    }

    private int generateId() {
        return hashId(userVid);
    }

    public void setId(int _id) {
        this.setMask(fieldMaskId);
        this.id = _id;
    }

    private String userVid;
    private final static int fieldMaskUserVid = 2;
    public final static String fieldNameUserVid = "UserReadingInfo.userVid";
    public final static String fieldNameUserVidRaw = "userVid";
    private final static int fieldHashCodeUserVid = 2014825590;

    public String getUserVid() {
        return this.userVid;
    }

    public void setUserVid(String _userVid) {
        this.setMask(fieldMaskUserVid);
        // Clearing the id bit makes the next getId recompute the hash from the new userVid instead
        // of returning the old key.
        this.clearMask(fieldMaskId);
        this.userVid = _userVid;
    }

    /**
     * Insertion order puts id before userVid. createTable and upgradeTable use this map, and
     * convertFrom compares its size with the cursor's column count.
     */
    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
    public final static String tableName = "UserReadingInfo";
    static {
        COLUMNS.put(fieldNameIdRaw, "integer primary key");
        COLUMNS.put(fieldNameUserVidRaw, "varchar");
    }

    @Override
    public String toString() {
        final StringBuilder _sb = new StringBuilder();
        _sb.append("userVid=").append(getUserVid()).append(", ");
        // Drops the trailing ", " added after the last field.
        return _sb.substring(0, _sb.length() - 2);
    }

    @Override
    public UserReadingInfo clone() throws CloneNotSupportedException {
        return (UserReadingInfo) super.clone();
    }

}
