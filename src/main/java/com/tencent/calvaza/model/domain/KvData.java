/*
 * Maps one stored key/value pair to the "KvData" table. The static methods manage the table and
 * build column lists, and the instance methods copy between a Cursor, the fields and
 * ContentValues, acting only on fields marked in the mask. The id is hashId(key, accountid), so
 * the same key under another account gives a separate row. Setting either part clears the id mask,
 * so getId or a save recomputes it, while setting val leaves the id alone. A cursor read goes
 * through the Cache for the cursor's database first, and a full-width read is stored back into it.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;
import com.alibaba.fastjson.JSON;
import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import moai.storage.Cache;
import moai.storage.Domain;

/**
 * A value an H5 page stored through the app (AppKVH5Manager), per key and account.
 */
public class KvData extends Domain implements Cloneable {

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

    /** The row id is a hash of key, accountid. */
    public static int generateId(String key, int accountid) {
        // Hashes the same two values as the private generateId below, so callers get a row's id
        // for a key and account without building a KvData.
        return hashId(key, accountid);
    }

    public static String getAllQueryFields() {
        return generatePrefixedFields(tableName, new String[] {
            fieldNameIdRaw, fieldNameKeyRaw, fieldNameAccountidRaw, fieldNameValRaw,
        });
    }

    /** The primary key column is always part of the result (appended when left out). */
    public static String getQueryFields(String... _fields) {
        // Example: getQueryFields("val") requests {"val", "id"}, so the result still carries the
        // row's id, while getQueryFields("id", "val") is passed on as is.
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

    private void validPrimaryKeyOrThrow() {
        // Both fields must have been marked through a setter or a cursor read: an accountid left
        // at its default 0 fails here, while setAccountid(0) passes.
        if (!hasMask(fieldMaskKey) || !hasMask(fieldMaskAccountid)) {
            throw new RuntimeException("key, accountid is/are required to generate primaryKey before saving");
        }
    }

    @Override
    public <T extends Domain> void cloneFrom(T _another) {
        if (!(_another instanceof KvData)) {
            throw new RuntimeException("cloneFrom different type " + _another.getClass());
        }
        final KvData another = (KvData) _another;
        // Only fields marked on the source are copied. The id goes first, and setKey or
        // setAccountid then clear its mask, so the copy re-derives its id from the copied key and
        // account.
        if (another.hasMask(fieldMaskId)) {
            setId(another.getId());
        }
        if (another.hasMask(fieldMaskKey)) {
            setKey(another.getKey());
        }
        if (another.hasMask(fieldMaskAccountid)) {
            setAccountid(another.getAccountid());
        }
        if (another.hasMask(fieldMaskVal)) {
            setVal(another.getVal());
        }
    }

    @Override
    public void convertFrom(Cursor _cursor) {
        final String[] _columns = _cursor.getColumnNames();
        if (_columns == null || !(_cursor instanceof AbstractCursor)) { return; }
        final AbstractCursor _sc = (AbstractCursor) _cursor;
        // A true result ends convertFrom here, and the cursor columns are not read.
        if (Cache.from(_sc.getDatabase()).getCache(KvData.class).clone(_sc, this, null)) {
            return;
        }
        for (int i = 0; i < _columns.length; i++) {
            // Each column name's hashCode is compared with the fields' constants; columns that
            // match none, such as those of other tables, are ignored.
            final int _columnHashCode = _columns[i].hashCode();
            if (_columnHashCode == fieldHashCodeId) {
                this.id = _sc.getInt(i);
                this.setMask(fieldMaskId);
                continue;
            }
            if (_columnHashCode == fieldHashCodeKey) {
                this.key = _sc.getString(i);
                this.setMask(fieldMaskKey);
                continue;
            }
            if (_columnHashCode == fieldHashCodeAccountid) {
                this.accountid = _sc.getInt(i);
                this.setMask(fieldMaskAccountid);
                continue;
            }
            if (_columnHashCode == fieldHashCodeVal) {
                this.val = _sc.getString(i);
                this.setMask(fieldMaskVal);
                continue;
            }
        }
        // Caching happens only when the cursor has exactly four columns, the table's full width.
        // Reading just "val" and "id" fills the object but leaves the cache unchanged. The key is
        // the id column when it was read, and otherwise the value getId derives.
        if (COLUMNS.size() == _columns.length) {
            Cache.from(_sc.getDatabase()).getCache(KvData.class).put(getPrimaryKeyValue(), this);
        }
    }

    @Override
    public ContentValues convertTo() {
        final ContentValues _values = new ContentValues();
        if (this.hasMask(fieldMaskId)) {
            _values.put(fieldNameIdRaw, this.id);
        }
        if (this.hasMask(fieldMaskKey)) {
            _values.put(fieldNameKeyRaw, this.key);
        }
        if (this.hasMask(fieldMaskAccountid)) {
            _values.put(fieldNameAccountidRaw, this.accountid);
        }
        if (this.hasMask(fieldMaskVal)) {
            _values.put(fieldNameValRaw, this.val);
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
        final int _key = generateId();
        // A mismatch means the id was set for a different key or account, so the save is refused
        // instead of writing under that id.
        if (hasMask(fieldMaskId) && _key != this.id) {
            throw new RuntimeException(String.format("id=%d is not match to generateId(key, accountid)=%d", this.id, _key));
        }
        this.setId(_key);
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    private int id;
    private final static int fieldMaskId = 1;
    public final static String fieldNameId = "KvData.id";
    public final static String fieldNameIdRaw = "id";
    private final static int fieldHashCodeId = 185939397;

    private final static String primaryKey = fieldNameIdRaw;

    /** Derived from key, accountid on first access; throws when they were never set. */
    public int getId() {
        // The first call computes and keeps the id; setKey or setAccountid clear it, and the next
        // call recomputes it.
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
        return hashId(key, accountid);
    }

    public void setId(int _id) {
        this.setMask(fieldMaskId);
        this.id = _id;
    }

    private String key;
    private final static int fieldMaskKey = 2;
    public final static String fieldNameKey = "KvData.key";
    public final static String fieldNameKeyRaw = "key";
    private final static int fieldHashCodeKey = 1469156085;

    public String getKey() {
        return this.key;
    }

    public void setKey(String _key) {
        this.setMask(fieldMaskKey);
        this.clearMask(fieldMaskId);
        this.key = _key;
    }

    private int accountid;
    private final static int fieldMaskAccountid = 3;
    public final static String fieldNameAccountid = "KvData.accountid";
    public final static String fieldNameAccountidRaw = "accountid";
    private final static int fieldHashCodeAccountid = 15688734;

    public int getAccountid() {
        return this.accountid;
    }

    public void setAccountid(int _accountid) {
        this.setMask(fieldMaskAccountid);
        this.clearMask(fieldMaskId);
        this.accountid = _accountid;
    }

    private String val;
    private final static int fieldMaskVal = 4;
    public final static String fieldNameVal = "KvData.val";
    public final static String fieldNameValRaw = "val";
    private final static int fieldHashCodeVal = 1469166519;

    public String getVal() {
        return this.val;
    }

    public void setVal(String _val) {
        // There is no clearMask here because val is not part of the id, so changing it keeps the
        // row's primary key.
        this.setMask(fieldMaskVal);
        this.val = _val;
    }

    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
    public final static String tableName = "KvData";
    static {
        COLUMNS.put(fieldNameIdRaw, "integer primary key");
        COLUMNS.put(fieldNameKeyRaw, "varchar");
        COLUMNS.put(fieldNameAccountidRaw, "integer");
        COLUMNS.put(fieldNameValRaw, "varchar");
    }

    @Override
    public String toString() {
        final StringBuilder _sb = new StringBuilder();
        _sb.append("key=").append(getKey()).append(", ");
        _sb.append("accountid=").append(getAccountid()).append(", ");
        // Cuts off the last ", ". val is left out of the output.
        return _sb.substring(0, _sb.length() - 2);
    }

    @Override
    public KvData clone() throws CloneNotSupportedException {
        return (KvData) super.clone();
    }

}
