/*
 * Maps one row of the PresentRefund SQLite table to a Domain object and back, with an integer id
 * that hashId derives from giftId. Each setter marks its field in the Domain mask; convertTo
 * writes only the marked fields into ContentValues, and convertFrom reads cursor columns back,
 * marking fields as it goes. The id is computed lazily: setGiftId clears the id mark, and the next
 * getId or generatePrimaryKeyOrThrow rehashes giftId, so giftId must be set before any key is
 * needed. Rows read with every column are shared through the per-database Cache under that id.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.LinkedHashMap;

import moai.storage.Cache;
import moai.storage.Domain;

public class PresentRefund extends Domain implements Cloneable {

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

    /**
     * Static form of the key rule used by the private generateId, so a caller can compute a row's
     * id from a giftId without building an object; both must stay in step.
     */
    public static int generateId(String giftId) {
        return hashId(giftId);
    }

    public static String getAllQueryFields() {
        return generatePrefixedFields(tableName, new String[] {
            fieldNameIdRaw, fieldNameCountRaw, fieldNameTimeRaw, fieldNameGiftIdRaw,
        });
    }

    /**
     * Builds a table-prefixed select list and appends id when it is missing, so every partial row
     * still carries its key; e.g. ("count") becomes count then id, while ("id","time") passes
     * through unchanged.
     */
    public static String getQueryFields(String... _fields) {
        boolean _hasPrimaryKey = false;
        for (int i = 0; i < _fields.length; i++) {
            if (_fields[i].equals(fieldNameIdRaw)) {
                _hasPrimaryKey = true;
                break;
            }
        }
        if (_hasPrimaryKey) {
            return generatePrefixedFields(tableName, _fields);
        }
        String[] _prefixedFields = new String[_fields.length + 1];
        System.arraycopy(_fields, 0, _prefixedFields, 0, _fields.length);
        _prefixedFields[_fields.length] = fieldNameIdRaw;
        return generatePrefixedFields(tableName, _prefixedFields);
    }

    /**
     * The base upgradeTable reconciles the table with COLUMNS; the old column map it returns goes
     * to migrateData and then back to the caller.
     */
    public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase _db) {
        LinkedHashMap<String, String> _oldFields = upgradeTable(_db, tableName, COLUMNS);
        migrateData(_db, _oldFields);
        return _oldFields;
    }

    public static void migrateData(SQLiteDatabase _db, LinkedHashMap<String, String> _oldFields) {
    }

    /**
     * giftId is the only input to the key, so its mask must be set; a giftId explicitly set to
     * null still passes this check.
     */
    private void validPrimaryKeyOrThrow() {
        if (!hasMask(fieldMaskGiftId)) {
            throw new RuntimeException("giftId is/are required to generate primaryKey before saving");
        }
    }

    /**
     * Copies only the fields the source has marked, so unmarked fields here keep their values. id
     * is copied first, but a marked giftId then calls setGiftId, which clears the id mark again
     * and leaves the id to be rehashed on the next read.
     */
    @Override
    public  <T extends Domain> void cloneFrom(T _another) {
        if (!(_another instanceof PresentRefund)) {
            throw new RuntimeException("cloneFrom different type " + _another.getClass());
        }
        final PresentRefund another = (PresentRefund) _another;
        if (another.hasMask(fieldMaskId)) {
            setId(another.getId());
        }
        if (another.hasMask(fieldMaskCount)) {
            setCount(another.getCount());
        }
        if (another.hasMask(fieldMaskTime)) {
            setTime(another.getTime());
        }
        if (another.hasMask(fieldMaskGiftId)) {
            setGiftId(another.getGiftId());
        }
    }

    public String completeString() {
        StringBuilder _sb = new StringBuilder();
        _sb.append("Id=").append(getId())
            .append(" Count=").append(getCount())
            .append(" Time=").append(getTime())
            .append(" GiftId=").append(getGiftId())
            .append(" ");
        return _sb.toString();
    }

    /**
     * Returns early when the cursor is not an AbstractCursor or has no column names, and again
     * when the Cache fills this object from a cached row.
     */
    @Override
    public void convertFrom(Cursor _cursor) {
        final String[] _columns = _cursor.getColumnNames();
        if (_columns == null || !(_cursor instanceof AbstractCursor)) { return; }
        final AbstractCursor _sc = (AbstractCursor) _cursor;
        if (Cache.from(_sc.getDatabase()).getCache(PresentRefund.class).clone(_sc, this, null)) {
            return;
        }
        // Each column name's String hashCode is matched against the per-field constants; a column
        // that matches none is skipped.
        for (int i = 0; i < _columns.length; i++) {
            final int _columnHashCode = _columns[i].hashCode();
            if (_columnHashCode == fieldHashCodeId) {
                this.id = _sc.getInt(i);
                this.setMask(fieldMaskId);
                continue;
            }
            if (_columnHashCode == fieldHashCodeCount) {
                // count and time are marked only when the value read differs from the current one.
                // Reading 0.0 into a fresh object leaves count unmarked, so convertTo omits it.
                // time is compared by reference.
                double _count = _sc.getDouble(i);
                if (this.count != _count) {
                    this.count = _count;
                    this.setMask(fieldMaskCount);
                }
                continue;
            }
            if (_columnHashCode == fieldHashCodeTime) {
                Date _time = _sc.getDate(i);
                if (this.time != _time) {
                    this.time = _time;
                    this.setMask(fieldMaskTime);
                }
                continue;
            }
            if (_columnHashCode == fieldHashCodeGiftId) {
                this.giftId = _sc.getString(i);
                this.setMask(fieldMaskGiftId);
                continue;
            }
        }
        // Only a row carrying all four columns is cached. getPrimaryKeyValue here hashes giftId if
        // no id column was read, and throws if giftId is unmarked.
        if (COLUMNS.size() == _columns.length) {
            Cache.from(_sc.getDatabase()).getCache(PresentRefund.class).put(getPrimaryKeyValue(), this);
        }
    }

    /**
     * Emits only marked fields, so an update touches just those columns.
     */
    @Override
    public ContentValues convertTo() {
        final ContentValues _values = new ContentValues();
        if (this.hasMask(fieldMaskId)) {
            _values.put(fieldNameIdRaw, this.id);
        }
        if (this.hasMask(fieldMaskCount)) {
            _values.put(fieldNameCountRaw, this.count);
        }
        if (this.hasMask(fieldMaskTime)) {
            // time is stored as epoch milliseconds, matching the integer column type; a marked
            // null time is written as 0.
            _values.put(fieldNameTimeRaw, (this.time != null ? this.time.getTime() : 0L));
        }
        if (this.hasMask(fieldMaskGiftId)) {
            _values.put(fieldNameGiftIdRaw, this.giftId);
        }
        return _values;
    }

    @Override
    public String getPrimaryKeyName() {
        return primaryKey;
    }

    /**
     * getId runs after validation and assigns the hashed key itself when the id mark is clear. The
     * mismatch check therefore fires only for an id set explicitly, e.g. setId(7) when
     * hashId(giftId) gives another value.
     */
    @Override
    protected void generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow();
        final int _key = generateId();
        final int setKey = getId();
        if (hasMask(fieldMaskId) && _key != setKey) {
            throw new RuntimeException(String.format("id=%d is not match to generateId(giftId)=%d", setKey, _key));
        }
        this.setId(_key);
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    @Override
    protected void onUpdate(SQLiteDatabase _db) {
        updateRelation(_db);
    }

    @Override
    protected void onReplace(SQLiteDatabase _db) {
        updateRelation(_db);
    }

    private void updateRelation(SQLiteDatabase _db) {
    }

    @Override
    protected void onDelete(SQLiteDatabase _db) {
    }

    private double count;
    private final static int fieldMaskCount = 2;
    public final static String fieldNameCount = "PresentRefund.count";
    public final static String fieldNameCountRaw = "count";
    private final static int fieldHashCodeCount = -870552125;

    public double getCount() {
        return this.count;
    }

    public void setCount(double _count) {
        this.setMask(fieldMaskCount);
        this.count = _count;
    }


    private Date time;
    private final static int fieldMaskTime = 3;
    public final static String fieldNameTime = "PresentRefund.time";
    public final static String fieldNameTimeRaw = "time";
    private final static int fieldHashCodeTime = -720318567;

    public Date getTime() {
        return this.time;
    }

    public void setTime(Date _time) {
        this.setMask(fieldMaskTime);
        this.time = _time;
    }


    private String giftId;
    private final static int fieldMaskGiftId = 4;
    public final static String fieldNameGiftId = "PresentRefund.giftId";
    public final static String fieldNameGiftIdRaw = "giftId";
    private final static int fieldHashCodeGiftId = -1108778953;

    public String getGiftId() {
        return this.giftId;
    }

    /**
     * Clearing the id mark makes the next getId recompute the key from the new giftId.
     */
    public void setGiftId(String _giftId) {
        this.setMask(fieldMaskGiftId);
        this.clearMask(fieldMaskId);
        this.giftId = _giftId;
    }


    private int id;
    private final static int fieldMaskId = 1;
    public final static String fieldNameId = "PresentRefund.id";
    public final static String fieldNameIdRaw = "id";
    private final static int fieldHashCodeId = -760525593;
    private final static String primaryKey = fieldNameIdRaw;

    /**
     * Derives and marks the id on first use; throws if giftId has not been set.
     */
    public int getId() {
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
        return hashId(giftId);
    }

    public void setId(int _id) {
        this.setMask(fieldMaskId);
        this.id = _id;
    }


    private final static int fieldCount = 4;
    /**
     * Ordered column definitions used to create and upgrade the table; the map's size is also how
     * convertFrom tells that it read a full row.
     */
    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
    public final static String tableName = "PresentRefund";
    static {

        COLUMNS.put(fieldNameIdRaw, "integer primary key");
        COLUMNS.put(fieldNameCountRaw, "double");
        COLUMNS.put(fieldNameTimeRaw, "integer");
        COLUMNS.put(fieldNameGiftIdRaw, "varchar");
    }

    @Override
    public String toString() {
        final StringBuilder _sb = new StringBuilder();
        // Produces just "giftId=value" by stripping the table prefix from fieldNameGiftId and
        // trimming the trailing separator.
        _sb.append(fieldNameGiftId.substring(fieldNameGiftId.indexOf(".")+1)).append("=").append(getGiftId()).append(", ");
        return _sb.substring(0, _sb.length() - 2);
    }

    /**
     * Relies on super.clone alone; no field is copied deeply here.
     */
    @Override
    public PresentRefund clone() throws CloneNotSupportedException {
        PresentRefund _d = (PresentRefund) super.clone();
        return _d;
    }

}
