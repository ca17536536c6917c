/*
 * Maps one row of the Recent table, one per user and kind, to an object and back. Each setter
 * marks its field as set, and convertTo writes and cloneFrom copies only marked fields, so a
 * partly filled object touches just those columns. The id is not chosen freely: it is a hash of
 * userVid and type, computed on demand by getId and checked by generatePrimaryKeyOrThrow before
 * saving. convertFrom first asks a per-database cache to fill the object, otherwise reads the
 * cursor by column-name hash, builds the Book from joined columns, and caches rows that carry
 * every column.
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
 * What a user did last, by kind (type: reading, listening ...), as their profile shows it: the book
 * (the Book row joined in, Recent.book = Book.id), when, the review it was about and whether I liked it.
 */
public class Recent extends Domain implements Cloneable {

    public static void createTable(SQLiteDatabase _db) {
        // The schema comes from COLUMNS, so a new column needs an entry there as well as handling
        // in convertFrom, convertTo and cloneFrom.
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

    /** The row id is a hash of userVid, type. */
    public static int generateId(String userVid, int type) {
        // Uses the same hash as the private instance generateId, so a caller can compute a row's
        // id, for a where clause for example, without building a Recent.
        return hashId(userVid, type);
    }

    public static String getAllQueryFields() {
        return generatePrefixedFields(tableName, new String[] {
            fieldNameIdRaw, fieldNameUserVidRaw, fieldNameTypeRaw, fieldNameBookRaw, fieldNameTimeRaw, fieldNameReviewIdRaw, fieldNameIsLikedRaw,
        });
    }

    /** The primary key column is always part of the result (appended when left out). */
    public static String getQueryFields(String... _fields) {
        // Example: ("type", "time") has no "id", so the loop falls through and {"type", "time",
        // "id"} is prefixed below; ("id", "type") is passed on unchanged. An empty call yields
        // just the id column.
        for (int i = 0; i < _fields.length; i++) {
            if (_fields[i].equals(fieldNameIdRaw)) {
                return generatePrefixedFields(tableName, _fields);
            }
        }
        String[] _prefixedFields = new String[_fields.length + 1];
        // Copies the caller's fields in order and puts the id column in the extra last slot,
        // leaving the caller's array untouched.
        System.arraycopy(_fields, 0, _prefixedFields, 0, _fields.length);
        _prefixedFields[_fields.length] = fieldNameIdRaw;
        return generatePrefixedFields(tableName, _prefixedFields);
    }

    public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase _db) {
        return upgradeTable(_db, tableName, COLUMNS);
    }

    private void validPrimaryKeyOrThrow() {
        // Only the marks are checked, so a userVid set to null or a type set to 0 still passes,
        // and the id is then hashed from those values.
        if (!hasMask(fieldMaskUserVid) || !hasMask(fieldMaskType)) {
            throw new RuntimeException("userVid, type is/are required to generate primaryKey before saving");
        }
    }

    @Override
    public <T extends Domain> void cloneFrom(T _another) {
        if (!(_another instanceof Recent)) {
            // A null argument fails the instanceof test and then throws on getClass.
            throw new RuntimeException("cloneFrom different type " + _another.getClass());
        }
        final Recent another = (Recent) _another;
        // Because setUserVid and setType clear the id mark, an id copied here ends up unmarked
        // whenever either of them is also copied; getId then recomputes it from the copied values.
        if (another.hasMask(fieldMaskId)) {
            setId(another.getId());
        }
        if (another.hasMask(fieldMaskUserVid)) {
            setUserVid(another.getUserVid());
        }
        if (another.hasMask(fieldMaskType)) {
            setType(another.getType());
        }
        if (another.hasMask(fieldMaskBook)) {
            setBook(another.getBook());
        }
        if (another.hasMask(fieldMaskTime)) {
            setTime(another.getTime());
        }
        if (another.hasMask(fieldMaskReviewId)) {
            setReviewId(another.getReviewId());
        }
        if (another.hasMask(fieldMaskIsLiked)) {
            setIsLiked(another.getIsLiked());
        }
    }

    @Override
    public void convertFrom(Cursor _cursor) {
        final String[] _columns = _cursor.getColumnNames();
        // A cursor without column names, or one that is not an AbstractCursor, leaves the object
        // as it was, with no fields marked.
        if (_columns == null || !(_cursor instanceof AbstractCursor)) { return; }
        final AbstractCursor _sc = (AbstractCursor) _cursor;
        // When the Recent cache for this cursor's database reports that it filled this object, the
        // columns are not read at all.
        if (Cache.from(_sc.getDatabase()).getCache(Recent.class).clone(_sc, this, null)) {
            return;
        }
        for (int i = 0; i < _columns.length; i++) {
            // Columns are matched by comparing the name's String.hashCode with the per-field
            // constants; a column matching none of them is skipped without error.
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
            if (_columnHashCode == fieldHashCodeType) {
                this.type = _sc.getInt(i);
                this.setMask(fieldMaskType);
                continue;
            }
            if (_columnHashCode == fieldHashCodeBook) {
                // Filled only when the query joined the related table: its columns then come in the
                // same cursor ("Book_..."); otherwise the caller looks the row up by the stored id.
                if (!_sc.isNull(i) && _sc.getInt(i) != 0 && joins(_columns, "Book_")) {
                    final Book _related = new Book();
                    _related.convertFrom(_sc);
                    this.book = _related;
                    this.setMask(fieldMaskBook);
                }
                continue;
            }
            if (_columnHashCode == fieldHashCodeTime) {
                // A NULL time stays null; convertTo writes null as 0, so a null saved and read
                // back becomes new Date(0).
                this.time = (_sc.isNull(i) ? null : new Date(_sc.getLong(i)));
                this.setMask(fieldMaskTime);
                continue;
            }
            if (_columnHashCode == fieldHashCodeReviewId) {
                this.reviewId = _sc.getString(i);
                this.setMask(fieldMaskReviewId);
                continue;
            }
            if (_columnHashCode == fieldHashCodeIsLiked) {
                // Any nonzero stored integer reads as true, matching convertTo, which writes 1 or
                // 0.
                this.isLiked = _sc.getInt(i) != 0;
                this.setMask(fieldMaskIsLiked);
                continue;
            }
        }
        // Only a row with as many columns as COLUMNS (seven) is cached; a narrower projection, or
        // a join that adds Book columns, is not.
        if (COLUMNS.size() == _columns.length) {
            Cache.from(_sc.getDatabase()).getCache(Recent.class).put(getPrimaryKeyValue(), this);
        }
    }

    @Override
    public ContentValues convertTo() {
        final ContentValues _values = new ContentValues();
        if (this.hasMask(fieldMaskId)) {
            _values.put(fieldNameIdRaw, this.id);
        }
        if (this.hasMask(fieldMaskUserVid)) {
            _values.put(fieldNameUserVidRaw, this.userVid);
        }
        if (this.hasMask(fieldMaskType)) {
            _values.put(fieldNameTypeRaw, this.type);
        }
        if (this.hasMask(fieldMaskBook)) {
            // The column holds only the Book's primary key value, 0 when no book is set; the Book
            // object itself goes to addFlatDomainForUpdate.
            _values.put(fieldNameBookRaw, (this.book != null ? this.book.getPrimaryKeyValue() : 0));
            addFlatDomainForUpdate(this.book);
        }
        if (this.hasMask(fieldMaskTime)) {
            // Stored as milliseconds since the epoch; a null time is written as 0L, not as NULL.
            _values.put(fieldNameTimeRaw, (this.time != null ? this.time.getTime() : 0L));
        }
        if (this.hasMask(fieldMaskReviewId)) {
            _values.put(fieldNameReviewIdRaw, this.reviewId);
        }
        if (this.hasMask(fieldMaskIsLiked)) {
            _values.put(fieldNameIsLikedRaw, (this.isLiked ? 1 : 0));
        }
        return _values;
    }

    @Override
    public String getPrimaryKeyName() {
        return primaryKey;
    }

    @Override
    protected void generatePrimaryKeyOrThrow() {
        // Runs before saving: it throws when userVid or type was never set, then fixes the id to
        // their hash.
        validPrimaryKeyOrThrow();
        final int _key = generateId();
        // Example: setUserVid and setType, then setId(5): the id is marked and 5 differs from the
        // hash, so this throws; without the setId the hash is simply stored.
        if (hasMask(fieldMaskId) && _key != this.id) {
            throw new RuntimeException(String.format("id=%d is not match to generateId(userVid, type)=%d", this.id, _key));
        }
        this.setId(_key);
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    private int id;
    private final static int fieldMaskId = 1;
    public final static String fieldNameId = "Recent.id";
    public final static String fieldNameIdRaw = "id";
    /**
     * The fieldHashCode constants here and below are what convertFrom compares column-name hashes
     * against, so renaming a column also means changing its constant.
     */
    private final static int fieldHashCodeId = -1586960033;

    private final static String primaryKey = fieldNameIdRaw;

    /** Derived from userVid, type on first access; throws when they were never set. */
    public int getId() {
        // Computes and marks the id on first use, so later calls return it directly until
        // setUserVid or setType clears the mark.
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
        return hashId(userVid, type);
    }

    public void setId(int _id) {
        this.setMask(fieldMaskId);
        this.id = _id;
    }

    private String userVid;
    private final static int fieldMaskUserVid = 2;
    public final static String fieldNameUserVid = "Recent.userVid";
    public final static String fieldNameUserVidRaw = "userVid";
    private final static int fieldHashCodeUserVid = -721094014;

    public String getUserVid() {
        return this.userVid;
    }

    public void setUserVid(String _userVid) {
        this.setMask(fieldMaskUserVid);
        // The id is derived from userVid, so its mark is dropped and the next getId or save
        // rehashes it.
        this.clearMask(fieldMaskId);
        this.userVid = _userVid;
    }

    private int type;
    private final static int fieldMaskType = 3;
    public final static String fieldNameType = "Recent.type";
    public final static String fieldNameTypeRaw = "type";
    private final static int fieldHashCodeType = -354850178;

    public int getType() {
        return this.type;
    }

    public void setType(int _type) {
        this.setMask(fieldMaskType);
        // Same as setUserVid: a new type invalidates the derived id.
        this.clearMask(fieldMaskId);
        this.type = _type;
    }

    private Book book;
    private final static int fieldMaskBook = 4;
    public final static String fieldNameBook = "Recent.book";
    public final static String fieldNameBookRaw = "book";
    private final static int fieldHashCodeBook = -355396051;

    public Book getBook() {
        return this.book;
    }

    public void setBook(Book _book) {
        // Book, time, reviewId and isLiked are not part of the id, so their setters leave the id
        // mark alone.
        this.setMask(fieldMaskBook);
        this.book = _book;
    }

    private Date time;
    private final static int fieldMaskTime = 5;
    public final static String fieldNameTime = "Recent.time";
    public final static String fieldNameTimeRaw = "time";
    private final static int fieldHashCodeTime = -354865647;

    public Date getTime() {
        return this.time;
    }

    public void setTime(Date _time) {
        this.setMask(fieldMaskTime);
        this.time = _time;
    }

    private String reviewId;
    private final static int fieldMaskReviewId = 6;
    public final static String fieldNameReviewId = "Recent.reviewId";
    public final static String fieldNameReviewIdRaw = "reviewId";
    private final static int fieldHashCodeReviewId = -873847849;

    public String getReviewId() {
        return this.reviewId;
    }

    public void setReviewId(String _reviewId) {
        this.setMask(fieldMaskReviewId);
        this.reviewId = _reviewId;
    }

    private boolean isLiked;
    private final static int fieldMaskIsLiked = 7;
    public final static String fieldNameIsLiked = "Recent.isLiked";
    public final static String fieldNameIsLikedRaw = "isLiked";
    private final static int fieldHashCodeIsLiked = 1490427615;

    public boolean getIsLiked() {
        return this.isLiked;
    }

    public boolean isIsLiked() {
        return this.isLiked;
    }

    public void setIsLiked(boolean _isLiked) {
        this.setMask(fieldMaskIsLiked);
        this.isLiked = _isLiked;
    }

    /**
     * Insertion order gives the column order used to create the table, and its size is the
     * full-row count convertFrom checks before caching.
     */
    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
    public final static String tableName = "Recent";
    static {
        COLUMNS.put(fieldNameIdRaw, "integer primary key");
        COLUMNS.put(fieldNameUserVidRaw, "varchar");
        COLUMNS.put(fieldNameTypeRaw, "integer");
        COLUMNS.put(fieldNameBookRaw, "integer");
        COLUMNS.put(fieldNameTimeRaw, "integer");
        COLUMNS.put(fieldNameReviewIdRaw, "varchar");
        COLUMNS.put(fieldNameIsLikedRaw, "integer");
    }

    @Override
    public String toString() {
        final StringBuilder _sb = new StringBuilder();
        _sb.append("userVid=").append(getUserVid()).append(", ");
        _sb.append("type=").append(getType()).append(", ");
        // Drops the trailing ", " left by the last append, giving for example "userVid=u1,
        // type=2".
        return _sb.substring(0, _sb.length() - 2);
    }

    @Override
    public Recent clone() throws CloneNotSupportedException {
        // Narrows the return type of the inherited clone.
        return (Recent) super.clone();
    }

    private static boolean joins(String[] _columns, String _prefix) {
        // A null column name is skipped; one name starting with the prefix is enough.
        for (String _c : _columns) {
            if (_c != null && _c.startsWith(_prefix)) {
                return true;
            }
        }
        return false;
    }

}
