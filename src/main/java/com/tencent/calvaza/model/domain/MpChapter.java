/*
 * Maps one entry of a book's chapter list to a row of the MpChapter table. The row is keyed by
 * hashId(bookId, reviewId), so that pair decides the row id. Setters raise a mask per field, and
 * the two key setters clear the id mask, which getId then rebuilds lazily.
 * generatePrimaryKeyOrThrow rejects an explicit id that disagrees with the hash. convertTo writes
 * only masked fields, with createTime as epoch milliseconds. convertFrom reads them back and
 * caches rows carrying all six columns in the per-database Cache.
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
 * One article of an official account (an "mp" book) as its table of contents lists it: the article
 * review (reviewId) in its account book (bookId), kept in list order (seq), with the title and time the
 * drawer shows.
 */
public class MpChapter extends Domain implements Cloneable {

    /**
     * Builds the table from COLUMNS, in the order and with the SQL types listed there.
     */
    public static void createTable(SQLiteDatabase _db) {
        createTable(_db, tableName, COLUMNS);
    }

    public static void createIndex(SQLiteDatabase _db) {
    }

    /**
     * Deletes matching rows directly; the Cache is not touched here.
     */
    static public void delete(SQLiteDatabase _db, String _where, String[] _whereArgs) {
        _db.delete(tableName, _where, _whereArgs);
    }

    public static void dropTable(SQLiteDatabase _db) {
        dropTable(_db, tableName);
    }

    /** The row id is a hash of bookId, reviewId. */
    public static int generateId(String bookId, String reviewId) {
        // Gives the same hash an instance stores as its id, so a chapter row can be addressed by
        // bookId and reviewId before it is loaded.
        return hashId(bookId, reviewId);
    }

    public static String getAllQueryFields() {
        return generatePrefixedFields(tableName, new String[] {
            fieldNameIdRaw, fieldNameBookIdRaw, fieldNameReviewIdRaw, fieldNameSeqRaw, fieldNameTitleRaw, fieldNameCreateTimeRaw,
        });
    }

    /** The primary key column is always part of the result (appended when left out). */
    public static String getQueryFields(String... _fields) {
        // An explicit id among the fields leaves the list as it is.
        for (int i = 0; i < _fields.length; i++) {
            if (_fields[i].equals(fieldNameIdRaw)) {
                return generatePrefixedFields(tableName, _fields);
            }
        }
        // Otherwise id is appended: ("seq", "title") becomes ("seq", "title", "id"), so partial
        // reads still carry the primary key.
        String[] _prefixedFields = new String[_fields.length + 1];
        System.arraycopy(_fields, 0, _prefixedFields, 0, _fields.length);
        _prefixedFields[_fields.length] = fieldNameIdRaw;
        return generatePrefixedFields(tableName, _prefixedFields);
    }

    public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase _db) {
        // COLUMNS goes to the base method to compare with the existing table; the map it returns
        // comes from there.
        return upgradeTable(_db, tableName, COLUMNS);
    }

    private void validPrimaryKeyOrThrow() {
        // Both bookId and reviewId feed the hash, so both must be set or loaded. A null explicitly
        // set still passes.
        if (!hasMask(fieldMaskBookId) || !hasMask(fieldMaskReviewId)) {
            throw new RuntimeException("bookId, reviewId is/are required to generate primaryKey before saving");
        }
    }

    @Override
    public <T extends Domain> void cloneFrom(T _another) {
        // Any type other than MpChapter throws.
        if (!(_another instanceof MpChapter)) {
            throw new RuntimeException("cloneFrom different type " + _another.getClass());
        }
        final MpChapter another = (MpChapter) _another;
        // Only fields masked on the source are copied; the rest of this object stays as it was.
        if (another.hasMask(fieldMaskId)) {
            setId(another.getId());
        }
        if (another.hasMask(fieldMaskBookId)) {
            // setBookId and setReviewId clear the id mask raised by setId above, so copied keys
            // make getId rehash.
            setBookId(another.getBookId());
        }
        if (another.hasMask(fieldMaskReviewId)) {
            setReviewId(another.getReviewId());
        }
        if (another.hasMask(fieldMaskSeq)) {
            setSeq(another.getSeq());
        }
        if (another.hasMask(fieldMaskTitle)) {
            setTitle(another.getTitle());
        }
        if (another.hasMask(fieldMaskCreateTime)) {
            setCreateTime(another.getCreateTime());
        }
    }

    @Override
    public void convertFrom(Cursor _cursor) {
        final String[] _columns = _cursor.getColumnNames();
        // Without column names or an AbstractCursor, nothing is read.
        if (_columns == null || !(_cursor instanceof AbstractCursor)) { return; }
        final AbstractCursor _sc = (AbstractCursor) _cursor;
        // If the Cache's clone call returns true, the columns are not parsed here.
        if (Cache.from(_sc.getDatabase()).getCache(MpChapter.class).clone(_sc, this, null)) {
            return;
        }
        // Columns are recognized by their name's hashCode. Unknown columns are ignored and a
        // repeated one overwrites the earlier value.
        for (int i = 0; i < _columns.length; i++) {
            final int _columnHashCode = _columns[i].hashCode();
            if (_columnHashCode == fieldHashCodeId) {
                this.id = _sc.getInt(i);
                this.setMask(fieldMaskId);
                continue;
            }
            if (_columnHashCode == fieldHashCodeBookId) {
                this.bookId = _sc.getString(i);
                this.setMask(fieldMaskBookId);
                continue;
            }
            if (_columnHashCode == fieldHashCodeReviewId) {
                this.reviewId = _sc.getString(i);
                this.setMask(fieldMaskReviewId);
                continue;
            }
            if (_columnHashCode == fieldHashCodeSeq) {
                this.seq = _sc.getInt(i);
                this.setMask(fieldMaskSeq);
                continue;
            }
            if (_columnHashCode == fieldHashCodeTitle) {
                this.title = _sc.getString(i);
                this.setMask(fieldMaskTitle);
                continue;
            }
            if (_columnHashCode == fieldHashCodeCreateTime) {
                // A SQL null becomes a null Date, while any stored number becomes a Date at that
                // many epoch milliseconds. A null createTime written by convertTo as 0 therefore
                // reads back as Date(0).
                this.createTime = (_sc.isNull(i) ? null : new Date(_sc.getLong(i)));
                this.setMask(fieldMaskCreateTime);
                continue;
            }
        }
        // Caching happens only for a full row of six columns. A read through
        // getQueryFields("title") has two and is not cached.
        if (COLUMNS.size() == _columns.length) {
            Cache.from(_sc.getDatabase()).getCache(MpChapter.class).put(getPrimaryKeyValue(), this);
        }
    }

    @Override
    public ContentValues convertTo() {
        final ContentValues _values = new ContentValues();
        // Only masked fields are written, so an update changes just those columns.
        if (this.hasMask(fieldMaskId)) {
            _values.put(fieldNameIdRaw, this.id);
        }
        if (this.hasMask(fieldMaskBookId)) {
            _values.put(fieldNameBookIdRaw, this.bookId);
        }
        if (this.hasMask(fieldMaskReviewId)) {
            _values.put(fieldNameReviewIdRaw, this.reviewId);
        }
        if (this.hasMask(fieldMaskSeq)) {
            _values.put(fieldNameSeqRaw, this.seq);
        }
        if (this.hasMask(fieldMaskTitle)) {
            _values.put(fieldNameTitleRaw, this.title);
        }
        if (this.hasMask(fieldMaskCreateTime)) {
            // Epoch milliseconds are stored, with 0 standing in for a null Date.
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
        // Missing keys throw first. Then an already set id must equal hashId(bookId, reviewId),
        // otherwise this throws; if it matches or was never set, the hash is stored.
        validPrimaryKeyOrThrow();
        final int _key = generateId();
        if (hasMask(fieldMaskId) && _key != this.id) {
            throw new RuntimeException(String.format("id=%d is not match to generateId(bookId, reviewId)=%d", this.id, _key));
        }
        this.setId(_key);
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    /**
     * Holds the hash of bookId and reviewId; it is valid only while its mask is set.
     */
    private int id;
    private final static int fieldMaskId = 1;
    public final static String fieldNameId = "MpChapter.id";
    public final static String fieldNameIdRaw = "id";
    /**
     * Compared in convertFrom against hashCode() of each column name.
     */
    private final static int fieldHashCodeId = -331004816;

    private final static String primaryKey = fieldNameIdRaw;

    /** Derived from bookId, reviewId on first access; throws when they were never set. */
    public int getId() {
        // Without a set id, this validates the keys and stores their hash. Later calls reuse it
        // until a key setter clears the mask.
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
        return hashId(bookId, reviewId);
    }

    /**
     * The value is not checked here; a mismatch is only caught by generatePrimaryKeyOrThrow.
     */
    public void setId(int _id) {
        this.setMask(fieldMaskId);
        this.id = _id;
    }

    private String bookId;
    private final static int fieldMaskBookId = 2;
    public final static String fieldNameBookId = "MpChapter.bookId";
    public final static String fieldNameBookIdRaw = "bookId";
    private final static int fieldHashCodeBookId = -83184967;

    public String getBookId() {
        return this.bookId;
    }

    public void setBookId(String _bookId) {
        this.setMask(fieldMaskBookId);
        // A new bookId makes the stored id stale, so its mask is cleared.
        this.clearMask(fieldMaskId);
        this.bookId = _bookId;
    }

    private String reviewId;
    private final static int fieldMaskReviewId = 3;
    public final static String fieldNameReviewId = "MpChapter.reviewId";
    public final static String fieldNameReviewIdRaw = "reviewId";
    private final static int fieldHashCodeReviewId = -601870808;

    public String getReviewId() {
        return this.reviewId;
    }

    public void setReviewId(String _reviewId) {
        this.setMask(fieldMaskReviewId);
        // Clears the id mask for the same reason as setBookId.
        this.clearMask(fieldMaskId);
        this.reviewId = _reviewId;
    }

    /**
     * Reads 0 until it is set or loaded.
     */
    private int seq;
    private final static int fieldMaskSeq = 4;
    public final static String fieldNameSeq = "MpChapter.seq";
    public final static String fieldNameSeqRaw = "seq";
    private final static int fieldHashCodeSeq = -1671204950;

    public int getSeq() {
        return this.seq;
    }

    public void setSeq(int _seq) {
        this.setMask(fieldMaskSeq);
        this.seq = _seq;
    }

    private String title;
    private final static int fieldMaskTitle = 5;
    public final static String fieldNameTitle = "MpChapter.title";
    public final static String fieldNameTitleRaw = "title";
    private final static int fieldHashCodeTitle = 290860771;

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String _title) {
        this.setMask(fieldMaskTitle);
        this.title = _title;
    }

    /**
     * A null here is written as 0, and a SQL null column reads back as null.
     */
    private Date createTime;
    private final static int fieldMaskCreateTime = 6;
    public final static String fieldNameCreateTime = "MpChapter.createTime";
    public final static String fieldNameCreateTimeRaw = "createTime";
    private final static int fieldHashCodeCreateTime = 393452606;

    public Date getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(Date _createTime) {
        this.setMask(fieldMaskCreateTime);
        this.createTime = _createTime;
    }

    /**
     * Maps each column name to its SQL type in insertion order; its six entries define a full row
     * for the Cache.
     */
    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
    public final static String tableName = "MpChapter";
    static {
        COLUMNS.put(fieldNameIdRaw, "integer primary key");
        COLUMNS.put(fieldNameBookIdRaw, "varchar");
        COLUMNS.put(fieldNameReviewIdRaw, "varchar");
        COLUMNS.put(fieldNameSeqRaw, "integer");
        COLUMNS.put(fieldNameTitleRaw, "varchar");
        // createTime is kept as epoch milliseconds in an integer column.
        COLUMNS.put(fieldNameCreateTimeRaw, "integer");
    }

    @Override
    public String toString() {
        final StringBuilder _sb = new StringBuilder();
        // Shows the key pair only. With bookId "b1" and reviewId "r1" it builds "bookId=b1,
        // reviewId=r1, " and then trims the trailing comma and space.
        _sb.append("bookId=").append(getBookId()).append(", ");
        _sb.append("reviewId=").append(getReviewId()).append(", ");
        return _sb.substring(0, _sb.length() - 2);
    }

    @Override
    public MpChapter clone() throws CloneNotSupportedException {
        return (MpChapter) super.clone();
    }

}
