/*
 * Maps one gift row, keyed by account and lecture review, between a SQLite table, an in-memory
 * object and ContentValues, using Domain's field masks and per-database Cache. Setters and
 * convertFrom mark each field they fill, and convertTo and cloneFrom copy only marked fields, so a
 * partly filled object gives a partial write. The integer id is expected to equal
 * hashId(accountId, reviewId). getId derives it when unmarked, generatePrimaryKeyOrThrow rejects a
 * different explicit id, and changing either key field unmarks it. convertFrom first asks the
 * cache to fill the object and stores complete rows in it under that id.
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
 * A lecture the user bought as a gift for others (per account and lecture review): the gift id the
 * payment gave, and whether the "sent successfully" moment was already shown (firstSucc).
 */
public class LectureGift extends Domain implements Cloneable {

    /**
     * Builds the table from COLUMNS, so column order and SQL types come from the static block near
     * the end of the class.
     */
    public static void createTable(SQLiteDatabase _db) {
        createTable(_db, tableName, COLUMNS);
    }

    /**
     * Adds no index beyond the id primary key declared in COLUMNS.
     */
    public static void createIndex(SQLiteDatabase _db) {
    }

    static public void delete(SQLiteDatabase _db, String _where, String[] _whereArgs) {
        _db.delete(tableName, _where, _whereArgs);
    }

    public static void dropTable(SQLiteDatabase _db) {
        dropTable(_db, tableName);
    }

    /** The row id is a hash of accountId, reviewId. */
    public static int generateId(int accountId, String reviewId) {
        // Same hashId call and argument order as the instance generateId, so a caller can compute
        // a row's key from the pair without building an object.
        return hashId(accountId, reviewId);
    }

    public static String getAllQueryFields() {
        // Lists every column in COLUMNS order. A cursor projected with these fields has
        // COLUMNS.size() columns, which is the condition under which convertFrom caches the row.
        return generatePrefixedFields(tableName, new String[] {
            fieldNameIdRaw, fieldNameAccountIdRaw, fieldNameReviewIdRaw, fieldNameGiftIdRaw, fieldNameFirstSuccRaw,
        });
    }

    /** The primary key column is always part of the result (appended when left out). */
    public static String getQueryFields(String... _fields) {
        // Example: getQueryFields("giftId") prefixes {"giftId", "id"}, getQueryFields("id",
        // "giftId") is passed on as given, and no arguments give just {"id"}.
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

    /**
     * Hands COLUMNS to Domain's upgradeTable and returns its map unchanged.
     */
    public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase _db) {
        return upgradeTable(_db, tableName, COLUMNS);
    }

    private void validPrimaryKeyOrThrow() {
        // Only the masks are checked, not the values, so a reviewId that was set explicitly to
        // null still passes. Both key parts must have been marked by a setter, a cursor read or
        // cloneFrom.
        if (!hasMask(fieldMaskAccountId) || !hasMask(fieldMaskReviewId)) {
            throw new RuntimeException("accountId, reviewId is/are required to generate primaryKey before saving");
        }
    }

    @Override
    public <T extends Domain> void cloneFrom(T _another) {
        // Any Domain type other than LectureGift throws instead of copying.
        if (!(_another instanceof LectureGift)) {
            throw new RuntimeException("cloneFrom different type " + _another.getClass());
        }
        final LectureGift another = (LectureGift) _another;
        // Only fields marked on the source are copied, through the setters, so unmarked fields
        // here keep their values. setAccountId and setReviewId clear the id mask, so the id copied
        // first stays marked only when neither key field follows; otherwise the next getId
        // rehashes it.
        if (another.hasMask(fieldMaskId)) {
            setId(another.getId());
        }
        if (another.hasMask(fieldMaskAccountId)) {
            setAccountId(another.getAccountId());
        }
        if (another.hasMask(fieldMaskReviewId)) {
            setReviewId(another.getReviewId());
        }
        if (another.hasMask(fieldMaskGiftId)) {
            setGiftId(another.getGiftId());
        }
        if (another.hasMask(fieldMaskFirstSucc)) {
            setFirstSucc(another.getFirstSucc());
        }
    }

    @Override
    public void convertFrom(Cursor _cursor) {
        final String[] _columns = _cursor.getColumnNames();
        // Returns without reading when the cursor reports no column names or is not an
        // AbstractCursor, because the cache is reached through that cursor's database.
        if (_columns == null || !(_cursor instanceof AbstractCursor)) { return; }
        final AbstractCursor _sc = (AbstractCursor) _cursor;
        // When the cache fills this object for the current row, the columns are not read.
        if (Cache.from(_sc.getDatabase()).getCache(LectureGift.class).clone(_sc, this, null)) {
            return;
        }
        for (int i = 0; i < _columns.length; i++) {
            // A column is recognised when its name's hashCode() equals a field's constant, and
            // unrecognised names are skipped. Fields are assigned directly rather than through
            // setters, so reading accountId or reviewId does not clear an id read from the same
            // row.
            final int _columnHashCode = _columns[i].hashCode();
            if (_columnHashCode == fieldHashCodeId) {
                this.id = _sc.getInt(i);
                this.setMask(fieldMaskId);
                continue;
            }
            if (_columnHashCode == fieldHashCodeAccountId) {
                this.accountId = _sc.getInt(i);
                this.setMask(fieldMaskAccountId);
                continue;
            }
            if (_columnHashCode == fieldHashCodeReviewId) {
                this.reviewId = _sc.getString(i);
                this.setMask(fieldMaskReviewId);
                continue;
            }
            if (_columnHashCode == fieldHashCodeGiftId) {
                this.giftId = _sc.getString(i);
                this.setMask(fieldMaskGiftId);
                continue;
            }
            if (_columnHashCode == fieldHashCodeFirstSucc) {
                // Any nonzero integer reads as true.
                this.firstSucc = _sc.getInt(i) != 0;
                this.setMask(fieldMaskFirstSucc);
                continue;
            }
        }
        // Only a cursor with as many columns as COLUMNS, such as one selected with
        // getAllQueryFields, is cached, keyed by getPrimaryKeyValue. If no id column was read,
        // that call hashes the key fields, and it throws if they are absent too.
        if (COLUMNS.size() == _columns.length) {
            Cache.from(_sc.getDatabase()).getCache(LectureGift.class).put(getPrimaryKeyValue(), this);
        }
    }

    @Override
    public ContentValues convertTo() {
        // Puts only marked fields, so an object on which only setGiftId was called yields one
        // value. The id is included only after getId or generatePrimaryKeyOrThrow has marked it.
        final ContentValues _values = new ContentValues();
        if (this.hasMask(fieldMaskId)) {
            _values.put(fieldNameIdRaw, this.id);
        }
        if (this.hasMask(fieldMaskAccountId)) {
            _values.put(fieldNameAccountIdRaw, this.accountId);
        }
        if (this.hasMask(fieldMaskReviewId)) {
            _values.put(fieldNameReviewIdRaw, this.reviewId);
        }
        if (this.hasMask(fieldMaskGiftId)) {
            _values.put(fieldNameGiftIdRaw, this.giftId);
        }
        if (this.hasMask(fieldMaskFirstSucc)) {
            // Written as 1 or 0 to fit the integer column.
            _values.put(fieldNameFirstSuccRaw, (this.firstSucc ? 1 : 0));
        }
        return _values;
    }

    @Override
    public String getPrimaryKeyName() {
        return primaryKey;
    }

    @Override
    protected void generatePrimaryKeyOrThrow() {
        // Requires both key parts and hashes them. An explicitly set id that differs from the hash
        // throws; otherwise the id ends up marked and equal to the hash.
        validPrimaryKeyOrThrow();
        final int _key = generateId();
        if (hasMask(fieldMaskId) && _key != this.id) {
            throw new RuntimeException(String.format("id=%d is not match to generateId(accountId, reviewId)=%d", this.id, _key));
        }
        this.setId(_key);
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    /**
     * Row key, meaningful only while its mask is set, because the key-field setters clear that
     * mask.
     */
    private int id;
    /**
     * Each field has its own mask number, 1 to 5 here, which is what hasMask, setMask and
     * clearMask track.
     */
    private final static int fieldMaskId = 1;
    public final static String fieldNameId = "LectureGift.id";
    public final static String fieldNameIdRaw = "id";
    private final static int fieldHashCodeId = -1516697780;

    private final static String primaryKey = fieldNameIdRaw;

    /** Derived from accountId, reviewId on first access; throws when they were never set. */
    public int getId() {
        // Once derived, the id is marked, so later calls return it without rehashing until a key
        // field changes.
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
        // Shares the static generateId's argument order, so both give the same key for the same
        // pair.
        return hashId(accountId, reviewId);
    }

    /**
     * Marks any value as the id without comparing it to the hash; only generatePrimaryKeyOrThrow
     * reports a mismatch.
     */
    public void setId(int _id) {
        this.setMask(fieldMaskId);
        this.id = _id;
    }

    private int accountId;
    private final static int fieldMaskAccountId = 2;
    public final static String fieldNameAccountId = "LectureGift.accountId";
    public final static String fieldNameAccountIdRaw = "accountId";
    private final static int fieldHashCodeAccountId = -1167255337;

    public int getAccountId() {
        return this.accountId;
    }

    public void setAccountId(int _accountId) {
        this.setMask(fieldMaskAccountId);
        // accountId is part of the key, so the id mask is cleared and the next getId rehashes with
        // the new value.
        this.clearMask(fieldMaskId);
        this.accountId = _accountId;
    }

    private String reviewId;
    private final static int fieldMaskReviewId = 3;
    public final static String fieldNameReviewId = "LectureGift.reviewId";
    public final static String fieldNameReviewIdRaw = "reviewId";
    private final static int fieldHashCodeReviewId = -101360636;

    public String getReviewId() {
        return this.reviewId;
    }

    public void setReviewId(String _reviewId) {
        this.setMask(fieldMaskReviewId);
        // reviewId is the other key part and clears the id mask for the same reason.
        this.clearMask(fieldMaskId);
        this.reviewId = _reviewId;
    }

    private String giftId;
    private final static int fieldMaskGiftId = 4;
    public final static String fieldNameGiftId = "LectureGift.giftId";
    public final static String fieldNameGiftIdRaw = "giftId";
    private final static int fieldHashCodeGiftId = -1795596260;

    public String getGiftId() {
        return this.giftId;
    }

    public void setGiftId(String _giftId) {
        // giftId is not part of the key, so the id mask is left alone.
        this.setMask(fieldMaskGiftId);
        this.giftId = _giftId;
    }

    private boolean firstSucc;
    private final static int fieldMaskFirstSucc = 5;
    public final static String fieldNameFirstSucc = "LectureGift.firstSucc";
    public final static String fieldNameFirstSuccRaw = "firstSucc";
    private final static int fieldHashCodeFirstSucc = 792778177;

    public boolean getFirstSucc() {
        return this.firstSucc;
    }

    /**
     * Same value as getFirstSucc, under the boolean getter name.
     */
    public boolean isFirstSucc() {
        return this.firstSucc;
    }

    public void setFirstSucc(boolean _firstSucc) {
        this.setMask(fieldMaskFirstSucc);
        this.firstSucc = _firstSucc;
    }

    /**
     * Maps column name to SQL type in table order. createTable and upgradeTable build from it, and
     * convertFrom compares its size with the cursor's column count, so every persisted field must
     * be listed.
     */
    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
    public final static String tableName = "LectureGift";
    static {
        // id is declared the integer primary key and holds the hashed key value.
        COLUMNS.put(fieldNameIdRaw, "integer primary key");
        COLUMNS.put(fieldNameAccountIdRaw, "integer");
        COLUMNS.put(fieldNameReviewIdRaw, "varchar");
        COLUMNS.put(fieldNameGiftIdRaw, "varchar");
        // firstSucc is kept as an integer column holding 1 or 0.
        COLUMNS.put(fieldNameFirstSuccRaw, "integer");
    }

    @Override
    public String toString() {
        final StringBuilder _sb = new StringBuilder();
        // Shows only the key fields, each followed by ", ", and then drops the last separator:
        // accountId 7 and reviewId "r1" print as "accountId=7, reviewId=r1".
        _sb.append("accountId=").append(getAccountId()).append(", ");
        _sb.append("reviewId=").append(getReviewId()).append(", ");
        return _sb.substring(0, _sb.length() - 2);
    }

    @Override
    public LectureGift clone() throws CloneNotSupportedException {
        // Object.clone copies every field, including those declared in Domain, without copying the
        // objects they refer to.
        return (LectureGift) super.clone();
    }

}
