/*
 * Maps one lecture-list entry to the "LectureBook" table. Static methods create, drop, upgrade and
 * delete from it, and the instance methods copy between a Cursor, the fields and ContentValues,
 * with a mask per field so only set fields are written or copied. The id is hashId(userVid,
 * book.getBookId()), so the same user and book always give the same id. Setting userVid or book
 * clears the id mask, so getId or a save recomputes it, while the counters and sort never touch
 * the id. Cursor reads try the Cache for the cursor's database first, fill the Book only from
 * joined Book columns, and cache full-width reads.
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
 * A book someone lectures on (the lecture list of their profile): the Book row joined in
 * (LectureBook.book = Book.id), how many lectures they recorded on it, how often those were listened
 * to, liked and commented, and the list order (sort, highest first).
 */
public class LectureBook extends Domain implements Cloneable {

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

    /** The row id is a hash of userVid, book. */
    public static int generateId(String userVid, Book book) {
        // A null Book hashes with a null book id, the same as an instance whose book field is
        // null.
        return hashId(userVid, (book != null ? book.getBookId() : null));
    }

    public static String getAllQueryFields() {
        return generatePrefixedFields(tableName, new String[] {
            fieldNameIdRaw, fieldNameUserVidRaw, fieldNameBookRaw, fieldNameLectureCountRaw, fieldNameListenCountRaw, fieldNameLikeCountRaw, fieldNameCommentCountRaw, fieldNameSortRaw,
        });
    }

    /** The primary key column is always part of the result (appended when left out). */
    public static String getQueryFields(String... _fields) {
        // Example: getQueryFields("sort", "book") requests {"sort", "book", "id"}, so convertFrom
        // reads and marks the row's id. If "id" appears anywhere in the list, the array is used
        // unchanged.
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
        // Both parts must be marked. setBook(null) marks the book field, so a null Book passes
        // here and then hashes a null book id.
        if (!hasMask(fieldMaskUserVid) || !hasMask(fieldMaskBook)) {
            throw new RuntimeException("userVid, book is/are required to generate primaryKey before saving");
        }
    }

    @Override
    public <T extends Domain> void cloneFrom(T _another) {
        if (!(_another instanceof LectureBook)) {
            throw new RuntimeException("cloneFrom different type " + _another.getClass());
        }
        final LectureBook another = (LectureBook) _another;
        // Fields the source never marked stay unchanged. The id goes first, and setUserVid or
        // setBook after it clear the id mask, so the copy re-derives its id. The Book reference is
        // shared, not duplicated, and the counters are copied as values.
        if (another.hasMask(fieldMaskId)) {
            setId(another.getId());
        }
        if (another.hasMask(fieldMaskUserVid)) {
            setUserVid(another.getUserVid());
        }
        if (another.hasMask(fieldMaskBook)) {
            setBook(another.getBook());
        }
        if (another.hasMask(fieldMaskLectureCount)) {
            setLectureCount(another.getLectureCount());
        }
        if (another.hasMask(fieldMaskListenCount)) {
            setListenCount(another.getListenCount());
        }
        if (another.hasMask(fieldMaskLikeCount)) {
            setLikeCount(another.getLikeCount());
        }
        if (another.hasMask(fieldMaskCommentCount)) {
            setCommentCount(another.getCommentCount());
        }
        if (another.hasMask(fieldMaskSort)) {
            setSort(another.getSort());
        }
    }

    @Override
    public void convertFrom(Cursor _cursor) {
        final String[] _columns = _cursor.getColumnNames();
        if (_columns == null || !(_cursor instanceof AbstractCursor)) { return; }
        final AbstractCursor _sc = (AbstractCursor) _cursor;
        // A true result ends convertFrom here, and the loop below is skipped.
        if (Cache.from(_sc.getDatabase()).getCache(LectureBook.class).clone(_sc, this, null)) {
            return;
        }
        for (int i = 0; i < _columns.length; i++) {
            // Columns are matched by comparing the hashCode of their name with each field's
            // constant. Columns that match none, for example the joined Book ones, pass through
            // the loop untouched.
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
            if (_columnHashCode == fieldHashCodeLectureCount) {
                this.lectureCount = _sc.getInt(i);
                this.setMask(fieldMaskLectureCount);
                continue;
            }
            if (_columnHashCode == fieldHashCodeListenCount) {
                this.listenCount = _sc.getInt(i);
                this.setMask(fieldMaskListenCount);
                continue;
            }
            if (_columnHashCode == fieldHashCodeLikeCount) {
                this.likeCount = _sc.getInt(i);
                this.setMask(fieldMaskLikeCount);
                continue;
            }
            if (_columnHashCode == fieldHashCodeCommentCount) {
                this.commentCount = _sc.getInt(i);
                this.setMask(fieldMaskCommentCount);
                continue;
            }
            if (_columnHashCode == fieldHashCodeSort) {
                // Read with getLong to keep the full range of the long field.
                this.sort = _sc.getLong(i);
                this.setMask(fieldMaskSort);
                continue;
            }
        }
        // Only reads with exactly eight columns, the table's full width, are cached. A joined read
        // carries extra Book columns and a projection carries fewer, so neither is stored. The key
        // is getPrimaryKeyValue(), which returns the id column whenever it was read.
        if (COLUMNS.size() == _columns.length) {
            Cache.from(_sc.getDatabase()).getCache(LectureBook.class).put(getPrimaryKeyValue(), this);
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
        if (this.hasMask(fieldMaskBook)) {
            // The column gets the Book's primary key value, or 0 for a null Book, which
            // convertFrom later skips as no Book. The Book is passed to addFlatDomainForUpdate
            // with this row. The id hash uses getBookId(), while this column uses the Book's
            // primary key value.
            _values.put(fieldNameBookRaw, (this.book != null ? this.book.getPrimaryKeyValue() : 0));
            addFlatDomainForUpdate(this.book);
        }
        if (this.hasMask(fieldMaskLectureCount)) {
            _values.put(fieldNameLectureCountRaw, this.lectureCount);
        }
        if (this.hasMask(fieldMaskListenCount)) {
            _values.put(fieldNameListenCountRaw, this.listenCount);
        }
        if (this.hasMask(fieldMaskLikeCount)) {
            _values.put(fieldNameLikeCountRaw, this.likeCount);
        }
        if (this.hasMask(fieldMaskCommentCount)) {
            _values.put(fieldNameCommentCountRaw, this.commentCount);
        }
        if (this.hasMask(fieldMaskSort)) {
            _values.put(fieldNameSortRaw, this.sort);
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
        // A mismatch means the id was set for a different user or book, so the save throws with
        // both ids in the message instead of writing under the explicit one.
        if (hasMask(fieldMaskId) && _key != this.id) {
            throw new RuntimeException(String.format("id=%d is not match to generateId(userVid, book)=%d", this.id, _key));
        }
        this.setId(_key);
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    private int id;
    private final static int fieldMaskId = 1;
    public final static String fieldNameId = "LectureBook.id";
    public final static String fieldNameIdRaw = "id";
    private final static int fieldHashCodeId = -1479430413;

    private final static String primaryKey = fieldNameIdRaw;

    /** Derived from userVid, book on first access; throws when they were never set. */
    public int getId() {
        if (!this.hasMask(fieldMaskId)) {
            validPrimaryKeyOrThrow();
            // The computed id is kept through setId, so repeat calls skip hashing until userVid or
            // book changes.
            setId(generateId());
        }
        return this.id;
    }

    @Override
    public int getPrimaryKeyValue() {
        return getId();
    }

    private int generateId() {
        return hashId(userVid, (book != null ? book.getBookId() : null));
    }

    public void setId(int _id) {
        this.setMask(fieldMaskId);
        this.id = _id;
    }

    private String userVid;
    private final static int fieldMaskUserVid = 2;
    public final static String fieldNameUserVid = "LectureBook.userVid";
    public final static String fieldNameUserVidRaw = "userVid";
    private final static int fieldHashCodeUserVid = -1227058834;

    public String getUserVid() {
        return this.userVid;
    }

    public void setUserVid(String _userVid) {
        this.setMask(fieldMaskUserVid);
        this.clearMask(fieldMaskId);
        this.userVid = _userVid;
    }

    private Book book;
    private final static int fieldMaskBook = 3;
    public final static String fieldNameBook = "LectureBook.book";
    public final static String fieldNameBookRaw = "book";
    private final static int fieldHashCodeBook = -98646335;

    public Book getBook() {
        return this.book;
    }

    public void setBook(Book _book) {
        this.setMask(fieldMaskBook);
        this.clearMask(fieldMaskId);
        this.book = _book;
    }

    private int lectureCount;
    private final static int fieldMaskLectureCount = 4;
    public final static String fieldNameLectureCount = "LectureBook.lectureCount";
    public final static String fieldNameLectureCountRaw = "lectureCount";
    private final static int fieldHashCodeLectureCount = -1456060919;

    public int getLectureCount() {
        return this.lectureCount;
    }

    public void setLectureCount(int _lectureCount) {
        // The counters and sort don't clear the id mask, since they are not part of the key, so
        // updating them keeps the row's id.
        this.setMask(fieldMaskLectureCount);
        this.lectureCount = _lectureCount;
    }

    private int listenCount;
    private final static int fieldMaskListenCount = 5;
    public final static String fieldNameListenCount = "LectureBook.listenCount";
    public final static String fieldNameListenCountRaw = "listenCount";
    private final static int fieldHashCodeListenCount = 792381616;

    public int getListenCount() {
        return this.listenCount;
    }

    public void setListenCount(int _listenCount) {
        this.setMask(fieldMaskListenCount);
        this.listenCount = _listenCount;
    }

    private int likeCount;
    private final static int fieldMaskLikeCount = 6;
    public final static String fieldNameLikeCount = "LectureBook.likeCount";
    public final static String fieldNameLikeCountRaw = "likeCount";
    private final static int fieldHashCodeLikeCount = 1391981280;

    public int getLikeCount() {
        return this.likeCount;
    }

    public void setLikeCount(int _likeCount) {
        this.setMask(fieldMaskLikeCount);
        this.likeCount = _likeCount;
    }

    private int commentCount;
    private final static int fieldMaskCommentCount = 7;
    public final static String fieldNameCommentCount = "LectureBook.commentCount";
    public final static String fieldNameCommentCountRaw = "commentCount";
    private final static int fieldHashCodeCommentCount = 2043857352;

    public int getCommentCount() {
        return this.commentCount;
    }

    public void setCommentCount(int _commentCount) {
        this.setMask(fieldMaskCommentCount);
        this.commentCount = _commentCount;
    }

    private long sort;
    private final static int fieldMaskSort = 8;
    public final static String fieldNameSort = "LectureBook.sort";
    public final static String fieldNameSortRaw = "sort";
    private final static int fieldHashCodeSort = -98139786;

    public long getSort() {
        return this.sort;
    }

    public void setSort(long _sort) {
        this.setMask(fieldMaskSort);
        this.sort = _sort;
    }

    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
    public final static String tableName = "LectureBook";
    static {
        COLUMNS.put(fieldNameIdRaw, "integer primary key");
        COLUMNS.put(fieldNameUserVidRaw, "varchar");
        COLUMNS.put(fieldNameBookRaw, "integer");
        COLUMNS.put(fieldNameLectureCountRaw, "integer");
        COLUMNS.put(fieldNameListenCountRaw, "integer");
        COLUMNS.put(fieldNameLikeCountRaw, "integer");
        COLUMNS.put(fieldNameCommentCountRaw, "integer");
        COLUMNS.put(fieldNameSortRaw, "integer");
    }

    @Override
    public String toString() {
        final StringBuilder _sb = new StringBuilder();
        _sb.append("userVid=").append(getUserVid()).append(", ");
        _sb.append("book=").append(getBook()).append(", ");
        // Only the key fields are printed, and the substring drops the final ", ".
        return _sb.substring(0, _sb.length() - 2);
    }

    @Override
    public LectureBook clone() throws CloneNotSupportedException {
        return (LectureBook) super.clone();
    }

    private static boolean joins(String[] _columns, String _prefix) {
        // Returns true at the first non-null column name that starts with the prefix; an empty
        // array gives false.
        for (String _c : _columns) {
            if (_c != null && _c.startsWith(_prefix)) {
                return true;
            }
        }
        return false;
    }

}
