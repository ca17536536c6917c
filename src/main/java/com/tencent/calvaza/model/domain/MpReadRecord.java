/*
 * Maps one row of the MpReadRecord table to an object whose fields each carry a "set" mask.
 * Setters raise the mask, convertTo writes only masked fields, and convertFrom fills fields and
 * masks from a cursor row, first asking the per-database cache to fill the object. The id column
 * is derived from reviewId alone, so changing reviewId drops the id mask and the next getId or
 * generatePrimaryKeyOrThrow computes it again. Saving therefore needs reviewId set first. The
 * static helpers create, upgrade, drop, delete and build select lists from the same ordered
 * COLUMNS map.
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
 * How far an article (an MP review) was read: the scrolled height, one row per reviewId.
 * MPListService saves it with updateOrReplace and reads it back by reviewId.
 */
public class MpReadRecord extends Domain implements Cloneable {

    public static void createTable(SQLiteDatabase _db) {
        createTable(_db, tableName, COLUMNS);
    }

    /**
     * Left empty: this table defines no index beyond its id primary key.
     */
    public static void createIndex(SQLiteDatabase _db) {
    }

    static public void delete(SQLiteDatabase _db, String _where, String[] _whereArgs) {
        // The where clause and its arguments go to the database unchanged.
        _db.delete(tableName, _where, _whereArgs);
    }

    public static void dropTable(SQLiteDatabase _db) {
        dropTable(_db, tableName);
    }

    /** The row id is a hash of reviewId. */
    public static int generateId(String reviewId) {
        return hashId(reviewId);
    }

    public static String getAllQueryFields() {
        return generatePrefixedFields(tableName, new String[] {
            fieldNameIdRaw, fieldNameReviewIdRaw, fieldNameHeightRaw,
        });
    }

    /** The primary key column is always part of the result (appended when left out). */
    public static String getQueryFields(String... _fields) {
        // Every element must be non-null, since equals is called on each one. If "id" is already
        // listed, the fields are used as given.
        for (int i = 0; i < _fields.length; i++) {
            if (_fields[i].equals(fieldNameIdRaw)) {
                return generatePrefixedFields(tableName, _fields);
            }
        }
        // Otherwise the array is copied one slot longer and "id" is appended, e.g. ("height")
        // becomes ("height", "id").
        String[] _prefixedFields = new String[_fields.length + 1];
        System.arraycopy(_fields, 0, _prefixedFields, 0, _fields.length);
        _prefixedFields[_fields.length] = fieldNameIdRaw;
        return generatePrefixedFields(tableName, _prefixedFields);
    }

    public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase _db) {
        return upgradeTable(_db, tableName, COLUMNS);
    }

    private void validPrimaryKeyOrThrow() {
        // Only reviewId feeds the id, so it is the one field checked; height may stay unset.
        if (!hasMask(fieldMaskReviewId)) {
            throw new RuntimeException("reviewId is/are required to generate primaryKey before saving");
        }
    }

    @Override
    public <T extends Domain> void cloneFrom(T _another) {
        // A null argument fails here with a NullPointerException from getClass, not with this
        // message.
        if (!(_another instanceof MpReadRecord)) {
            throw new RuntimeException("cloneFrom different type " + _another.getClass());
        }
        final MpReadRecord another = (MpReadRecord) _another;
        // Only masked fields are copied, so unset ones keep this object's values. setReviewId runs
        // after setId and clears the id mask, so a copied id survives only when the other record
        // has no reviewId; otherwise the id is derived again from the copied reviewId.
        if (another.hasMask(fieldMaskId)) {
            setId(another.getId());
        }
        if (another.hasMask(fieldMaskReviewId)) {
            setReviewId(another.getReviewId());
        }
        if (another.hasMask(fieldMaskHeight)) {
            setHeight(another.getHeight());
        }
    }

    @Override
    public void convertFrom(Cursor _cursor) {
        final String[] _columns = _cursor.getColumnNames();
        // A cursor with no column names, or one that is not an AbstractCursor, is not read at all,
        // and the object stays as it was.
        if (_columns == null || !(_cursor instanceof AbstractCursor)) { return; }
        final AbstractCursor _sc = (AbstractCursor) _cursor;
        // A true result means the cache already filled this object, so the cursor columns are
        // skipped.
        if (Cache.from(_sc.getDatabase()).getCache(MpReadRecord.class).clone(_sc, this, null)) {
            return;
        }
        for (int i = 0; i < _columns.length; i++) {
            // Each column name's hash code is compared with the fields' stored constants in turn.
            // A name that matches none is ignored, and each match also raises that field's mask.
            final int _columnHashCode = _columns[i].hashCode();
            if (_columnHashCode == fieldHashCodeId) {
                this.id = _sc.getInt(i);
                this.setMask(fieldMaskId);
                continue;
            }
            if (_columnHashCode == fieldHashCodeReviewId) {
                this.reviewId = _sc.getString(i);
                this.setMask(fieldMaskReviewId);
                continue;
            }
            if (_columnHashCode == fieldHashCodeHeight) {
                this.height = _sc.getInt(i);
                this.setMask(fieldMaskHeight);
                continue;
            }
        }
        // A row is cached under its primary key only when it was read with as many columns as
        // COLUMNS has, three here. A narrower select such as ("height", "id") leaves its partly
        // filled object out of the cache.
        if (COLUMNS.size() == _columns.length) {
            Cache.from(_sc.getDatabase()).getCache(MpReadRecord.class).put(getPrimaryKeyValue(), this);
        }
    }

    @Override
    public ContentValues convertTo() {
        final ContentValues _values = new ContentValues();
        // Unmasked fields are left out, so the values hold only fields that were set or loaded; a
        // height never set is simply absent.
        if (this.hasMask(fieldMaskId)) {
            _values.put(fieldNameIdRaw, this.id);
        }
        if (this.hasMask(fieldMaskReviewId)) {
            _values.put(fieldNameReviewIdRaw, this.reviewId);
        }
        if (this.hasMask(fieldMaskHeight)) {
            _values.put(fieldNameHeightRaw, this.height);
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
        // An id set by hand must equal the derived one. For example, setReviewId followed by
        // setId(5) throws unless 5 is the derived value, while setting reviewId after setId clears
        // the mask and skips this check.
        if (hasMask(fieldMaskId) && _key != this.id) {
            throw new RuntimeException(String.format("id=%d is not match to generateId(reviewId)=%d", this.id, _key));
        }
        // The derived id is stored with its mask, so convertTo then includes it.
        this.setId(_key);
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    private int id;
    private final static int fieldMaskId = 1;
    public final static String fieldNameId = "MpReadRecord.id";
    public final static String fieldNameIdRaw = "id";
    private final static int fieldHashCodeId = -786964016;

    private final static String primaryKey = fieldNameIdRaw;

    /** Derived from reviewId on first access; throws when they were never set. */
    public int getId() {
        // Without the id mask, the id is computed from reviewId and stored with its mask. Later
        // calls return it without recomputing until reviewId changes.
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
        return hashId(reviewId);
    }

    public void setId(int _id) {
        this.setMask(fieldMaskId);
        this.id = _id;
    }

    private String reviewId;
    private final static int fieldMaskReviewId = 2;
    public final static String fieldNameReviewId = "MpReadRecord.reviewId";
    public final static String fieldNameReviewIdRaw = "reviewId";
    private final static int fieldHashCodeReviewId = 1679770504;

    public String getReviewId() {
        return this.reviewId;
    }

    public void setReviewId(String _reviewId) {
        this.setMask(fieldMaskReviewId);
        // Clearing the id mask keeps the id tied to reviewId: the stale value is recomputed at the
        // next getId.
        this.clearMask(fieldMaskId);
        this.reviewId = _reviewId;
    }

    private int height;
    private final static int fieldMaskHeight = 3;
    public final static String fieldNameHeight = "MpReadRecord.height";
    public final static String fieldNameHeightRaw = "height";
    private final static int fieldHashCodeHeight = -633535652;

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int _height) {
        this.setMask(fieldMaskHeight);
        this.height = _height;
    }

    /**
     * A LinkedHashMap keeps insertion order, so COLUMNS lists id, reviewId, height in that order.
     * Its size, three, is the column count convertFrom needs before caching.
     */
    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
    public final static String tableName = "MpReadRecord";
    static {
        COLUMNS.put(fieldNameIdRaw, "integer primary key");
        COLUMNS.put(fieldNameReviewIdRaw, "varchar");
        COLUMNS.put(fieldNameHeightRaw, "integer");
    }

    @Override
    public String toString() {
        final StringBuilder _sb = new StringBuilder();
        _sb.append("reviewId=").append(getReviewId()).append(", ");
        _sb.append("height=").append(getHeight()).append(", ");
        // Each field appends ", " after its value and the last two characters are cut off, e.g.
        // "reviewId=a, height=0". Height shows 0 when never set.
        return _sb.substring(0, _sb.length() - 2);
    }

    @Override
    public MpReadRecord clone() throws CloneNotSupportedException {
        return (MpReadRecord) super.clone();
    }

}
