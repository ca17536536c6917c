/*
 * Maps one row of the RefContent table to an object and back, one row per quoting review. Setters
 * mark their fields, and convertTo and cloneFrom act only on marked fields, so partial objects
 * write only what was set. The id is the hash of reviewId: getId computes it lazily and
 * generatePrimaryKeyOrThrow checks it before saving, and only setReviewId invalidates it.
 * convertFrom first asks the per-database cache to fill the object, otherwise matches cursor
 * columns by name hash, and caches rows that carry every column.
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
 * A review that quotes (reposts with words) another review: one row per quoting review, keyed by its
 * reviewId, pointing at the quoted review (refReviewId), with the quoting text, its author and time.
 * The quoted review lists these in createTime order.
 */
public class RefContent extends Domain implements Cloneable {

    public static void createTable(SQLiteDatabase _db) {
        // The schema comes from COLUMNS, so a new column needs an entry there and handling in
        // convertFrom, convertTo and cloneFrom.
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

    /** The row id is a hash of reviewId. */
    public static int generateId(String reviewId) {
        // Uses the same hash as the instance generateId, letting a caller find or delete a row by
        // reviewId without loading it.
        return hashId(reviewId);
    }

    public static String getAllQueryFields() {
        return generatePrefixedFields(tableName, new String[] {
            fieldNameIdRaw, fieldNameReviewIdRaw, fieldNameRefReviewIdRaw, fieldNameContentRaw, fieldNameUserVidRaw, fieldNameCreateTimeRaw,
        });
    }

    /** The primary key column is always part of the result (appended when left out). */
    public static String getQueryFields(String... _fields) {
        // Example: ("content") gets the id appended and becomes {"content", "id"}; a list already
        // holding "id" is prefixed as given.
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
        // Only the mark is checked, so a reviewId explicitly set to null still passes and is
        // hashed as null.
        if (!hasMask(fieldMaskReviewId)) {
            throw new RuntimeException("reviewId is/are required to generate primaryKey before saving");
        }
    }

    @Override
    public <T extends Domain> void cloneFrom(T _another) {
        if (!(_another instanceof RefContent)) {
            throw new RuntimeException("cloneFrom different type " + _another.getClass());
        }
        final RefContent another = (RefContent) _another;
        // setReviewId clears the id mark, so when reviewId is also copied the copied id is
        // unmarked again and getId recomputes it from the new reviewId.
        if (another.hasMask(fieldMaskId)) {
            setId(another.getId());
        }
        if (another.hasMask(fieldMaskReviewId)) {
            setReviewId(another.getReviewId());
        }
        if (another.hasMask(fieldMaskRefReviewId)) {
            setRefReviewId(another.getRefReviewId());
        }
        if (another.hasMask(fieldMaskContent)) {
            setContent(another.getContent());
        }
        if (another.hasMask(fieldMaskUserVid)) {
            setUserVid(another.getUserVid());
        }
        if (another.hasMask(fieldMaskCreateTime)) {
            setCreateTime(another.getCreateTime());
        }
    }

    @Override
    public void convertFrom(Cursor _cursor) {
        final String[] _columns = _cursor.getColumnNames();
        // Without column names or an AbstractCursor nothing is read and no field is marked.
        if (_columns == null || !(_cursor instanceof AbstractCursor)) { return; }
        final AbstractCursor _sc = (AbstractCursor) _cursor;
        // When the RefContent cache for this database reports that it filled this object, the
        // cursor columns are not read.
        if (Cache.from(_sc.getDatabase()).getCache(RefContent.class).clone(_sc, this, null)) {
            return;
        }
        for (int i = 0; i < _columns.length; i++) {
            // Each column's String.hashCode is compared with the per-field constants; unmatched
            // columns are ignored.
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
            if (_columnHashCode == fieldHashCodeRefReviewId) {
                this.refReviewId = _sc.getString(i);
                this.setMask(fieldMaskRefReviewId);
                continue;
            }
            if (_columnHashCode == fieldHashCodeContent) {
                this.content = _sc.getString(i);
                this.setMask(fieldMaskContent);
                continue;
            }
            if (_columnHashCode == fieldHashCodeUserVid) {
                this.userVid = _sc.getString(i);
                this.setMask(fieldMaskUserVid);
                continue;
            }
            if (_columnHashCode == fieldHashCodeCreateTime) {
                // NULL gives a null createTime, while convertTo writes null as 0L, so a saved null
                // reads back as new Date(0).
                this.createTime = (_sc.isNull(i) ? null : new Date(_sc.getLong(i)));
                this.setMask(fieldMaskCreateTime);
                continue;
            }
        }
        // Caches only rows with all six columns, so objects built from narrower queries are never
        // stored in the cache.
        if (COLUMNS.size() == _columns.length) {
            Cache.from(_sc.getDatabase()).getCache(RefContent.class).put(getPrimaryKeyValue(), this);
        }
    }

    @Override
    public ContentValues convertTo() {
        final ContentValues _values = new ContentValues();
        if (this.hasMask(fieldMaskId)) {
            _values.put(fieldNameIdRaw, this.id);
        }
        if (this.hasMask(fieldMaskReviewId)) {
            _values.put(fieldNameReviewIdRaw, this.reviewId);
        }
        if (this.hasMask(fieldMaskRefReviewId)) {
            _values.put(fieldNameRefReviewIdRaw, this.refReviewId);
        }
        if (this.hasMask(fieldMaskContent)) {
            _values.put(fieldNameContentRaw, this.content);
        }
        if (this.hasMask(fieldMaskUserVid)) {
            _values.put(fieldNameUserVidRaw, this.userVid);
        }
        if (this.hasMask(fieldMaskCreateTime)) {
            // Milliseconds since the epoch, which is the integer the quoted review's list is
            // ordered by.
            _values.put(fieldNameCreateTimeRaw, (this.createTime != null ? this.createTime.getTime() : 0L));
        }
        return _values;
    }

    @Override
    public String getPrimaryKeyName() {
        return primaryKey;
    }

    @Override
    protected void generatePrimaryKeyOrThrow() {
        // Throws unless reviewId was set, then stores its hash as the id.
        validPrimaryKeyOrThrow();
        final int _key = generateId();
        // Example: setReviewId("r") followed by setId(7) marks an id that differs from the hash,
        // so saving throws here; after setReviewId alone the hash is simply taken.
        if (hasMask(fieldMaskId) && _key != this.id) {
            throw new RuntimeException(String.format("id=%d is not match to generateId(reviewId)=%d", this.id, _key));
        }
        this.setId(_key);
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    private int id;
    private final static int fieldMaskId = 1;
    public final static String fieldNameId = "RefContent.id";
    public final static String fieldNameIdRaw = "id";
    /**
     * The fieldHashCode constants are compared against column-name hashes in convertFrom and must
     * change with the column name.
     */
    private final static int fieldHashCodeId = 1220814708;

    private final static String primaryKey = fieldNameIdRaw;

    /** Derived from reviewId on first access; throws when they were never set. */
    public int getId() {
        // Lazily computes and marks the id; it stays until setReviewId clears the mark.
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
    public final static String fieldNameReviewId = "RefContent.reviewId";
    public final static String fieldNameReviewIdRaw = "reviewId";
    private final static int fieldHashCodeReviewId = 1547812396;

    public String getReviewId() {
        return this.reviewId;
    }

    public void setReviewId(String _reviewId) {
        this.setMask(fieldMaskReviewId);
        // The id is the hash of reviewId, so changing it drops the id mark and forces a rehash on
        // next use.
        this.clearMask(fieldMaskId);
        this.reviewId = _reviewId;
    }

    private String refReviewId;
    private final static int fieldMaskRefReviewId = 3;
    public final static String fieldNameRefReviewId = "RefContent.refReviewId";
    public final static String fieldNameRefReviewIdRaw = "refReviewId";
    private final static int fieldHashCodeRefReviewId = 1830805005;

    public String getRefReviewId() {
        return this.refReviewId;
    }

    public void setRefReviewId(String _refReviewId) {
        // refReviewId, content, userVid and createTime do not feed the id, so their setters leave
        // its mark alone.
        this.setMask(fieldMaskRefReviewId);
        this.refReviewId = _refReviewId;
    }

    private String content;
    private final static int fieldMaskContent = 4;
    public final static String fieldNameContent = "RefContent.content";
    public final static String fieldNameContentRaw = "content";
    private final static int fieldHashCodeContent = -1068324416;

    public String getContent() {
        return this.content;
    }

    public void setContent(String _content) {
        this.setMask(fieldMaskContent);
        this.content = _content;
    }

    private String userVid;
    private final static int fieldMaskUserVid = 5;
    public final static String fieldNameUserVid = "RefContent.userVid";
    public final static String fieldNameUserVidRaw = "userVid";
    private final static int fieldHashCodeUserVid = 2127970701;

    public String getUserVid() {
        return this.userVid;
    }

    public void setUserVid(String _userVid) {
        this.setMask(fieldMaskUserVid);
        this.userVid = _userVid;
    }

    private Date createTime;
    private final static int fieldMaskCreateTime = 6;
    public final static String fieldNameCreateTime = "RefContent.createTime";
    public final static String fieldNameCreateTimeRaw = "createTime";
    private final static int fieldHashCodeCreateTime = 359742274;

    public Date getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(Date _createTime) {
        this.setMask(fieldMaskCreateTime);
        this.createTime = _createTime;
    }

    /**
     * Insertion order gives the created column order; the size (six) is the full-row test in
     * convertFrom.
     */
    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
    public final static String tableName = "RefContent";
    static {
        COLUMNS.put(fieldNameIdRaw, "integer primary key");
        COLUMNS.put(fieldNameReviewIdRaw, "varchar");
        COLUMNS.put(fieldNameRefReviewIdRaw, "varchar");
        COLUMNS.put(fieldNameContentRaw, "varchar");
        COLUMNS.put(fieldNameUserVidRaw, "varchar");
        COLUMNS.put(fieldNameCreateTimeRaw, "integer");
    }

    @Override
    public String toString() {
        final StringBuilder _sb = new StringBuilder();
        _sb.append("reviewId=").append(getReviewId()).append(", ");
        // Strips the trailing ", ", leaving for example "reviewId=r1".
        return _sb.substring(0, _sb.length() - 2);
    }

    @Override
    public RefContent clone() throws CloneNotSupportedException {
        return (RefContent) super.clone();
    }

}
