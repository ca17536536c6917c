/*
 * Maps the sync state of one server list to a row of the ListInfo table and back. The row id is
 * hashId(listInfoId): getId derives it lazily and generatePrimaryKeyOrThrow checks it.
 * setListInfoId clears the id mask so the next read recomputes it. Each stored field has a mask
 * raised by its setter or by convertFrom, and convertTo writes only masked fields, so a partly
 * filled object updates just those columns. hasMore is stored as 0 or 1 and extraData as JSON
 * text. Rows read with all seven columns go into the per-database Cache under their id.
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
 * Where a server list stands locally, one row per list (keyed by listInfoId): the synckey/syncver to
 * send on the next incremental load, whether the server has more, the total count, and list-specific
 * extras (chapter total count, share count, offset) kept as JSON.
 */
public class ListInfo extends Domain implements Cloneable {

    /**
     * Builds the table from COLUMNS. A new field needs an entry there as well as branches in
     * convertFrom and convertTo.
     */
    public static void createTable(SQLiteDatabase _db) {
        createTable(_db, tableName, COLUMNS);
    }

    public static void createIndex(SQLiteDatabase _db) {
    }

    /**
     * Applies the where clause straight to the table; this method leaves the Cache alone.
     */
    static public void delete(SQLiteDatabase _db, String _where, String[] _whereArgs) {
        _db.delete(tableName, _where, _whereArgs);
    }

    public static void dropTable(SQLiteDatabase _db) {
        dropTable(_db, tableName);
    }

    /** The row id is a hash of listInfoId. */
    public static int generateId(String listInfoId) {
        // Lets a caller work out a list's row id from listInfoId alone, matching what an instance
        // stores.
        return hashId(listInfoId);
    }

    public static String getAllQueryFields() {
        return generatePrefixedFields(tableName, new String[] {
            fieldNameIdRaw, fieldNameListInfoIdRaw, fieldNameSynckeyRaw, fieldNameSyncverRaw, fieldNameTotalCountRaw, fieldNameHasMoreRaw, fieldNameExtraDataRaw,
        });
    }

    /** The primary key column is always part of the result (appended when left out). */
    public static String getQueryFields(String... _fields) {
        // If id is already in the list, the fields are passed on unchanged.
        for (int i = 0; i < _fields.length; i++) {
            if (_fields[i].equals(fieldNameIdRaw)) {
                return generatePrefixedFields(tableName, _fields);
            }
        }
        // Otherwise id is appended so every partial read still carries the primary key:
        // ("synckey") becomes ("synckey", "id").
        String[] _prefixedFields = new String[_fields.length + 1];
        System.arraycopy(_fields, 0, _prefixedFields, 0, _fields.length);
        _prefixedFields[_fields.length] = fieldNameIdRaw;
        return generatePrefixedFields(tableName, _prefixedFields);
    }

    public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase _db) {
        // The base method receives COLUMNS to compare with the existing table and returns its own
        // map.
        return upgradeTable(_db, tableName, COLUMNS);
    }

    private void validPrimaryKeyOrThrow() {
        // Only listInfoId feeds the key. A null set through setListInfoId still has its mask and
        // counts as present.
        if (!hasMask(fieldMaskListInfoId)) {
            throw new RuntimeException("listInfoId is/are required to generate primaryKey before saving");
        }
    }

    @Override
    public <T extends Domain> void cloneFrom(T _another) {
        // Copying from any other Domain type throws.
        if (!(_another instanceof ListInfo)) {
            throw new RuntimeException("cloneFrom different type " + _another.getClass());
        }
        final ListInfo another = (ListInfo) _another;
        // Fields are copied one by one under the source's masks. A field the source never set
        // leaves this object's value as it was.
        if (another.hasMask(fieldMaskId)) {
            setId(another.getId());
        }
        if (another.hasMask(fieldMaskListInfoId)) {
            // setListInfoId clears the id mask that setId just raised, so a copied listInfoId
            // makes getId rehash.
            setListInfoId(another.getListInfoId());
        }
        if (another.hasMask(fieldMaskSynckey)) {
            setSynckey(another.getSynckey());
        }
        if (another.hasMask(fieldMaskSyncver)) {
            setSyncver(another.getSyncver());
        }
        if (another.hasMask(fieldMaskTotalCount)) {
            setTotalCount(another.getTotalCount());
        }
        if (another.hasMask(fieldMaskHasMore)) {
            setHasMore(another.getHasMore());
        }
        if (another.hasMask(fieldMaskExtraData)) {
            setExtraData(another.getExtraData());
        }
    }

    @Override
    public void convertFrom(Cursor _cursor) {
        final String[] _columns = _cursor.getColumnNames();
        // A cursor that has no column names or is not an AbstractCursor leaves the object
        // untouched.
        if (_columns == null || !(_cursor instanceof AbstractCursor)) { return; }
        final AbstractCursor _sc = (AbstractCursor) _cursor;
        // A true result from the Cache's clone call ends the method before any column is read.
        if (Cache.from(_sc.getDatabase()).getCache(ListInfo.class).clone(_sc, this, null)) {
            return;
        }
        for (int i = 0; i < _columns.length; i++) {
            // Each column name's hashCode is tested against the constants below. Unmatched columns
            // are skipped, and a repeated column overwrites the earlier value.
            final int _columnHashCode = _columns[i].hashCode();
            if (_columnHashCode == fieldHashCodeId) {
                this.id = _sc.getInt(i);
                this.setMask(fieldMaskId);
                continue;
            }
            if (_columnHashCode == fieldHashCodeListInfoId) {
                this.listInfoId = _sc.getString(i);
                this.setMask(fieldMaskListInfoId);
                continue;
            }
            if (_columnHashCode == fieldHashCodeSynckey) {
                this.synckey = _sc.getLong(i);
                this.setMask(fieldMaskSynckey);
                continue;
            }
            if (_columnHashCode == fieldHashCodeSyncver) {
                this.syncver = _sc.getLong(i);
                this.setMask(fieldMaskSyncver);
                continue;
            }
            if (_columnHashCode == fieldHashCodeTotalCount) {
                this.totalCount = _sc.getInt(i);
                this.setMask(fieldMaskTotalCount);
                continue;
            }
            if (_columnHashCode == fieldHashCodeHasMore) {
                // Any nonzero integer reads as true, which fits the 1 or 0 that convertTo writes.
                this.hasMore = _sc.getInt(i) != 0;
                this.setMask(fieldMaskHasMore);
                continue;
            }
            if (_columnHashCode == fieldHashCodeExtraData) {
                // The stored JSON text is parsed back into a ListInfoExtraData object.
                this.extraData = JSON.parseObject(_sc.getString(i), ListInfoExtraData.class);
                this.setMask(fieldMaskExtraData);
                continue;
            }
        }
        // Only full rows are cached. A read via getQueryFields("hasMore") returns two columns,
        // fewer than seven, so it is not put in the Cache.
        if (COLUMNS.size() == _columns.length) {
            Cache.from(_sc.getDatabase()).getCache(ListInfo.class).put(getPrimaryKeyValue(), this);
        }
    }

    @Override
    public ContentValues convertTo() {
        final ContentValues _values = new ContentValues();
        // Only masked fields are written, so an update changes just the columns that were set or
        // loaded.
        if (this.hasMask(fieldMaskId)) {
            _values.put(fieldNameIdRaw, this.id);
        }
        if (this.hasMask(fieldMaskListInfoId)) {
            _values.put(fieldNameListInfoIdRaw, this.listInfoId);
        }
        if (this.hasMask(fieldMaskSynckey)) {
            _values.put(fieldNameSynckeyRaw, this.synckey);
        }
        if (this.hasMask(fieldMaskSyncver)) {
            _values.put(fieldNameSyncverRaw, this.syncver);
        }
        if (this.hasMask(fieldMaskTotalCount)) {
            _values.put(fieldNameTotalCountRaw, this.totalCount);
        }
        if (this.hasMask(fieldMaskHasMore)) {
            // The boolean is written as 1 or 0 because the column is an integer.
            _values.put(fieldNameHasMoreRaw, (this.hasMore ? 1 : 0));
        }
        if (this.hasMask(fieldMaskExtraData)) {
            // extraData is serialized to JSON text for its varchar column.
            _values.put(fieldNameExtraDataRaw, Domain.toJSONString(this.extraData));
        }
        return _values;
    }

    @Override
    public String getPrimaryKeyName() {
        return primaryKey;
    }

    @Override
    protected void generatePrimaryKeyOrThrow() {
        // Example: after setListInfoId("a") then setId(5), saving throws unless 5 equals
        // hashId("a"). Without setId, the hash is simply taken as the id.
        validPrimaryKeyOrThrow();
        final int _key = generateId();
        if (hasMask(fieldMaskId) && _key != this.id) {
            throw new RuntimeException(String.format("id=%d is not match to generateId(listInfoId)=%d", this.id, _key));
        }
        this.setId(_key);
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    /**
     * Holds hashId(listInfoId) once derived or loaded; it is meaningful only while its mask is
     * set.
     */
    private int id;
    private final static int fieldMaskId = 1;
    public final static String fieldNameId = "ListInfo.id";
    public final static String fieldNameIdRaw = "id";
    /**
     * Compared in convertFrom against hashCode() of each column name.
     */
    private final static int fieldHashCodeId = -369629266;

    private final static String primaryKey = fieldNameIdRaw;

    /** Derived from listInfoId on first access; throws when they were never set. */
    public int getId() {
        // The first call without a set id validates listInfoId and stores its hash. Later calls
        // return it until setListInfoId clears the mask.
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
        return hashId(listInfoId);
    }

    /**
     * No check happens here; a mismatch with the hash only surfaces in generatePrimaryKeyOrThrow.
     */
    public void setId(int _id) {
        this.setMask(fieldMaskId);
        this.id = _id;
    }

    private String listInfoId;
    private final static int fieldMaskListInfoId = 2;
    public final static String fieldNameListInfoId = "ListInfo.listInfoId";
    public final static String fieldNameListInfoIdRaw = "listInfoId";
    private final static int fieldHashCodeListInfoId = 1897971770;

    public String getListInfoId() {
        return this.listInfoId;
    }

    public void setListInfoId(String _listInfoId) {
        this.setMask(fieldMaskListInfoId);
        // A new listInfoId invalidates the old id, so its mask is cleared for getId to rebuild.
        this.clearMask(fieldMaskId);
        this.listInfoId = _listInfoId;
    }

    /**
     * Kept as a long in an integer column; it reads 0 until it is set or loaded.
     */
    private long synckey;
    private final static int fieldMaskSynckey = 3;
    public final static String fieldNameSynckey = "ListInfo.synckey";
    public final static String fieldNameSynckeyRaw = "synckey";
    private final static int fieldHashCodeSynckey = 1272742705;

    public long getSynckey() {
        return this.synckey;
    }

    public void setSynckey(long _synckey) {
        this.setMask(fieldMaskSynckey);
        this.synckey = _synckey;
    }

    private long syncver;
    private final static int fieldMaskSyncver = 4;
    public final static String fieldNameSyncver = "ListInfo.syncver";
    public final static String fieldNameSyncverRaw = "syncver";
    private final static int fieldHashCodeSyncver = 1272753269;

    public long getSyncver() {
        return this.syncver;
    }

    public void setSyncver(long _syncver) {
        this.setMask(fieldMaskSyncver);
        this.syncver = _syncver;
    }

    private int totalCount;
    private final static int fieldMaskTotalCount = 5;
    public final static String fieldNameTotalCount = "ListInfo.totalCount";
    public final static String fieldNameTotalCountRaw = "totalCount";
    private final static int fieldHashCodeTotalCount = 1093765054;

    public int getTotalCount() {
        return this.totalCount;
    }

    public void setTotalCount(int _totalCount) {
        this.setMask(fieldMaskTotalCount);
        this.totalCount = _totalCount;
    }

    /**
     * Written as 1 or 0 and read back as true for any nonzero value.
     */
    private boolean hasMore;
    private final static int fieldMaskHasMore = 6;
    public final static String fieldNameHasMore = "ListInfo.hasMore";
    public final static String fieldNameHasMoreRaw = "hasMore";
    private final static int fieldHashCodeHasMore = -582996388;

    public boolean getHasMore() {
        return this.hasMore;
    }

    public boolean isHasMore() {
        return this.hasMore;
    }

    public void setHasMore(boolean _hasMore) {
        this.setMask(fieldMaskHasMore);
        this.hasMore = _hasMore;
    }

    /**
     * Stored as a JSON string; convertFrom parses it into this type.
     */
    private ListInfoExtraData extraData;
    private final static int fieldMaskExtraData = 7;
    public final static String fieldNameExtraData = "ListInfo.extraData";
    public final static String fieldNameExtraDataRaw = "extraData";
    private final static int fieldHashCodeExtraData = -1718937113;

    public ListInfoExtraData getExtraData() {
        return this.extraData;
    }

    public void setExtraData(ListInfoExtraData _extraData) {
        this.setMask(fieldMaskExtraData);
        this.extraData = _extraData;
    }

    /**
     * Maps each column name to its SQL type in insertion order. Its size, seven, is what
     * convertFrom compares against to decide whether a row is complete.
     */
    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
    public final static String tableName = "ListInfo";
    static {
        // id is the integer primary key; listInfoId is a plain varchar with no index, since
        // createIndex makes none.
        COLUMNS.put(fieldNameIdRaw, "integer primary key");
        COLUMNS.put(fieldNameListInfoIdRaw, "varchar");
        COLUMNS.put(fieldNameSynckeyRaw, "integer");
        COLUMNS.put(fieldNameSyncverRaw, "integer");
        COLUMNS.put(fieldNameTotalCountRaw, "integer");
        COLUMNS.put(fieldNameHasMoreRaw, "integer");
        // extraData holds JSON text, so it is varchar.
        COLUMNS.put(fieldNameExtraDataRaw, "varchar");
    }

    @Override
    public String toString() {
        final StringBuilder _sb = new StringBuilder();
        // Only the key field is shown. With listInfoId "books" it builds "listInfoId=books, " and
        // then cuts the trailing comma and space.
        _sb.append("listInfoId=").append(getListInfoId()).append(", ");
        return _sb.substring(0, _sb.length() - 2);
    }

    @Override
    public ListInfo clone() throws CloneNotSupportedException {
        return (ListInfo) super.clone();
    }

}
