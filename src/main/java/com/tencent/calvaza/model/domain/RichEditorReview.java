/*
 * Maps one row of the RichEditorReview table to an object and back, for the moai storage layer
 * that its superclass Domain belongs to. Each setter records its field in a mask. convertTo,
 * cloneFrom and convertFrom consult that mask, so only fields actually assigned or read are
 * written or copied. The integer id is not chosen freely: getId and generatePrimaryKeyOrThrow
 * derive it from reviewId through hashId, and setReviewId drops any held id so the two cannot
 * drift apart. convertFrom first asks the per-database Cache to fill the object, and stores
 * complete rows back into it.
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
 * The rich (HTML) text of a review written in the rich editor, one row per review; the review row
 * keeps the plain text.
 */
public class RichEditorReview extends Domain implements Cloneable {

    public static void createTable(SQLiteDatabase _db) {
        // Column names and types come from COLUMNS, so the table gets id as an integer primary key
        // plus two varchar columns.
        createTable(_db, tableName, COLUMNS);
    }

    /**
     * No secondary index is made; rows are reached through the integer primary key.
     */
    public static void createIndex(SQLiteDatabase _db) {
    }

    static public void delete(SQLiteDatabase _db, String _where, String[] _whereArgs) {
        // The where clause and its arguments go to the database as given; nothing here checks or
        // rewrites them.
        _db.delete(tableName, _where, _whereArgs);
    }

    public static void dropTable(SQLiteDatabase _db) {
        dropTable(_db, tableName);
    }

    /** The row id is a hash of reviewId. */
    public static int generateId(String reviewId) {
        // Gives the same value as the private instance generateId, so a caller can compute a row's
        // key from a reviewId without building an object.
        return hashId(reviewId);
    }

    public static String getAllQueryFields() {
        // Lists every column in the same order as COLUMNS and hands them to generatePrefixedFields
        // for the table prefix.
        return generatePrefixedFields(tableName, new String[] {
            fieldNameIdRaw, fieldNameReviewIdRaw, fieldNameHtmlContentRaw,
        });
    }

    /** The primary key column is always part of the result (appended when left out). */
    public static String getQueryFields(String... _fields) {
        // Looks for id by exact string match; a null entry in _fields throws NullPointerException
        // here.
        for (int i = 0; i < _fields.length; i++) {
            if (_fields[i].equals(fieldNameIdRaw)) {
                return generatePrefixedFields(tableName, _fields);
            }
        }
        // Example: getQueryFields("htmlContent") builds {"htmlContent", "id"}; a call with no
        // arguments builds just {"id"}.
        String[] _prefixedFields = new String[_fields.length + 1];
        System.arraycopy(_fields, 0, _prefixedFields, 0, _fields.length);
        _prefixedFields[_fields.length] = fieldNameIdRaw;
        return generatePrefixedFields(tableName, _prefixedFields);
    }

    public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase _db) {
        return upgradeTable(_db, tableName, COLUMNS);
    }

    private void validPrimaryKeyOrThrow() {
        // Only reviewId feeds the hash, so it is the one field that must be set before a key can
        // be made.
        if (!hasMask(fieldMaskReviewId)) {
            throw new RuntimeException("reviewId is/are required to generate primaryKey before saving");
        }
    }

    @Override
    public <T extends Domain> void cloneFrom(T _another) {
        if (!(_another instanceof RichEditorReview)) {
            throw new RuntimeException("cloneFrom different type " + _another.getClass());
        }
        final RichEditorReview another = (RichEditorReview) _another;
        // id is copied before reviewId, and setReviewId clears the id mask. So whenever the source
        // has reviewId set, the copied id is dropped, and getId later derives it again from
        // reviewId.
        if (another.hasMask(fieldMaskId)) {
            setId(another.getId());
        }
        if (another.hasMask(fieldMaskReviewId)) {
            setReviewId(another.getReviewId());
        }
        if (another.hasMask(fieldMaskHtmlContent)) {
            setHtmlContent(another.getHtmlContent());
        }
    }

    @Override
    public void convertFrom(Cursor _cursor) {
        final String[] _columns = _cursor.getColumnNames();
        // Cursors that are not moai AbstractCursor instances, or that report no column names,
        // leave the object unchanged.
        if (_columns == null || !(_cursor instanceof AbstractCursor)) { return; }
        final AbstractCursor _sc = (AbstractCursor) _cursor;
        // When the Cache can fill this object for the current row, the column loop is skipped
        // entirely.
        if (Cache.from(_sc.getDatabase()).getCache(RichEditorReview.class).clone(_sc, this, null)) {
            return;
        }
        for (int i = 0; i < _columns.length; i++) {
            // Each column is matched by its name's String.hashCode against the per-field
            // constants; a column that matches none of them is ignored.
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
            if (_columnHashCode == fieldHashCodeHtmlContent) {
                this.htmlContent = _sc.getString(i);
                this.setMask(fieldMaskHtmlContent);
                continue;
            }
        }
        // Only a cursor with as many columns as COLUMNS is cached, so a narrower projection is not
        // stored as the row. If no id column was read, getPrimaryKeyValue derives the key from
        // reviewId here.
        if (COLUMNS.size() == _columns.length) {
            Cache.from(_sc.getDatabase()).getCache(RichEditorReview.class).put(getPrimaryKeyValue(), this);
        }
    }

    @Override
    public ContentValues convertTo() {
        // Only masked fields are put, so a row written from these values sets just the columns
        // that were assigned or read.
        final ContentValues _values = new ContentValues();
        if (this.hasMask(fieldMaskId)) {
            _values.put(fieldNameIdRaw, this.id);
        }
        if (this.hasMask(fieldMaskReviewId)) {
            _values.put(fieldNameReviewIdRaw, this.reviewId);
        }
        if (this.hasMask(fieldMaskHtmlContent)) {
            _values.put(fieldNameHtmlContentRaw, this.htmlContent);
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
        // Example: after setId(7) then setReviewId, the id mask is cleared and 7 is replaced by
        // the hash. After setReviewId then setId(7), 7 must equal hashId(reviewId) or this throws.
        final int _key = generateId();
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
    /**
     * Mask number passed to setMask, hasMask and clearMask to mark id as assigned.
     */
    private final static int fieldMaskId = 1;
    public final static String fieldNameId = "RichEditorReview.id";
    public final static String fieldNameIdRaw = "id";
    /**
     * Compared with each cursor column name's hashCode in convertFrom.
     */
    private final static int fieldHashCodeId = 85075929;

    private final static String primaryKey = fieldNameIdRaw;

    /** Derived from reviewId on first access; throws when they were never set. */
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
        // Hashes the current reviewId; both callers run validPrimaryKeyOrThrow first.
        return hashId(reviewId);
    }

    public void setId(int _id) {
        // A directly set id is marked assigned, so getId returns it as is and
        // generatePrimaryKeyOrThrow checks it against the hash.
        this.setMask(fieldMaskId);
        this.id = _id;
    }

    private String reviewId;
    private final static int fieldMaskReviewId = 2;
    public final static String fieldNameReviewId = "RichEditorReview.reviewId";
    public final static String fieldNameReviewIdRaw = "reviewId";
    private final static int fieldHashCodeReviewId = 82124497;

    public String getReviewId() {
        return this.reviewId;
    }

    public void setReviewId(String _reviewId) {
        this.setMask(fieldMaskReviewId);
        // Clearing the id mask makes the next getId or save rehash the new reviewId instead of
        // keeping a key built from the old one.
        this.clearMask(fieldMaskId);
        this.reviewId = _reviewId;
    }

    private String htmlContent;
    private final static int fieldMaskHtmlContent = 3;
    public final static String fieldNameHtmlContent = "RichEditorReview.htmlContent";
    public final static String fieldNameHtmlContentRaw = "htmlContent";
    private final static int fieldHashCodeHtmlContent = 292485456;

    public String getHtmlContent() {
        return this.htmlContent;
    }

    public void setHtmlContent(String _htmlContent) {
        // Not part of the key, so the id mask is left as it is.
        this.setMask(fieldMaskHtmlContent);
        this.htmlContent = _htmlContent;
    }

    /**
     * Insertion order is kept, with id first; convertFrom compares its size with the cursor's
     * column count.
     */
    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
    public final static String tableName = "RichEditorReview";
    static {
        COLUMNS.put(fieldNameIdRaw, "integer primary key");
        COLUMNS.put(fieldNameReviewIdRaw, "varchar");
        COLUMNS.put(fieldNameHtmlContentRaw, "varchar");
    }

    @Override
    public String toString() {
        final StringBuilder _sb = new StringBuilder();
        // The trailing ", " is cut off below, giving for example "reviewId=abc".
        _sb.append("reviewId=").append(getReviewId()).append(", ");
        return _sb.substring(0, _sb.length() - 2);
    }

    @Override
    public RichEditorReview clone() throws CloneNotSupportedException {
        // Delegates to super.clone and narrows the result so callers need no cast.
        return (RichEditorReview) super.clone();
    }

}
