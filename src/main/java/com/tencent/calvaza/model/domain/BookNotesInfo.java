/*
 * Stores per-book counts of notes, reviews and bookmarks plus a long sort value, in a row whose
 * integer id is a hash of the referenced Book's bookId. The book column holds the Book's own
 * primary key value, not that bookId. convertFrom rebuilds the Book object only when Book columns
 * were joined into the same cursor, and convertTo passes the Book to addFlatDomainForUpdate next
 * to the reference. Only setBook clears the id mask, so changing counts or sort keeps the id.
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
 * How many notes, reviews and bookmarks the user has in one book (the notes list of the account):
 * one row per book (the Book row joined in, BookNotesInfo.book = Book.id), ordered by sort (newest
 * first).
 */
public class BookNotesInfo extends Domain implements Cloneable {

    public static void createTable(SQLiteDatabase _db) {
        createTable(_db, tableName, COLUMNS);
    }

    /**
     * No index is created; the table is reached through its integer primary key.
     */
    public static void createIndex(SQLiteDatabase _db) {
    }

    static public void delete(SQLiteDatabase _db, String _where, String[] _whereArgs) {
        // Rows are deleted straight in the database; cached BookNotesInfo objects are left as they
        // are.
        _db.delete(tableName, _where, _whereArgs);
    }

    public static void dropTable(SQLiteDatabase _db) {
        dropTable(_db, tableName);
    }

    /** The row id is a hash of book. */
    public static int generateId(Book book) {
        // A null book hashes as hashId(null), the same value the instance generateId gives for a
        // masked null book.
        return hashId(book != null ? book.getBookId() : null);
    }

    public static String getAllQueryFields() {
        return generatePrefixedFields(tableName, new String[] {
            fieldNameIdRaw, fieldNameBookRaw, fieldNameNoteCountRaw, fieldNameReviewCountRaw, fieldNameBookmarkCountRaw, fieldNameSortRaw,
        });
    }

    /** The primary key column is always part of the result (appended when left out). */
    public static String getQueryFields(String... _fields) {
        // Example: getQueryFields("noteCount", "sort") lacks id, so id is appended as the third
        // field; a null entry throws at equals.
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
        // Only the book mask is checked: setBook(null) passes and the id becomes hashId(null).
        if (!hasMask(fieldMaskBook)) {
            throw new RuntimeException("book is/are required to generate primaryKey before saving");
        }
    }

    @Override
    public <T extends Domain> void cloneFrom(T _another) {
        if (!(_another instanceof BookNotesInfo)) {
            throw new RuntimeException("cloneFrom different type " + _another.getClass());
        }
        final BookNotesInfo another = (BookNotesInfo) _another;
        if (another.hasMask(fieldMaskId)) {
            setId(another.getId());
        }
        if (another.hasMask(fieldMaskBook)) {
            // Copies the Book reference, not a copy of the Book. setBook clears the id mask set
            // above, so the copied id is dropped and derived again from the book.
            setBook(another.getBook());
        }
        // Counts and sort leave the id mask alone, so copying them keeps whatever id state exists.
        if (another.hasMask(fieldMaskNoteCount)) {
            setNoteCount(another.getNoteCount());
        }
        if (another.hasMask(fieldMaskReviewCount)) {
            setReviewCount(another.getReviewCount());
        }
        if (another.hasMask(fieldMaskBookmarkCount)) {
            setBookmarkCount(another.getBookmarkCount());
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
        // A cache hit fills this object from the cached entry and skips the column loop.
        if (Cache.from(_sc.getDatabase()).getCache(BookNotesInfo.class).clone(_sc, this, null)) {
            return;
        }
        for (int i = 0; i < _columns.length; i++) {
            final int _columnHashCode = _columns[i].hashCode();
            if (_columnHashCode == fieldHashCodeId) {
                this.id = _sc.getInt(i);
                this.setMask(fieldMaskId);
                continue;
            }
            if (_columnHashCode == fieldHashCodeBook) {
                // Filled only when the query joined the related table: its columns then come in the
                // same cursor ("Book_..."); otherwise the caller looks the row up by the stored id.
                if (!_sc.isNull(i) && _sc.getInt(i) != 0 && joins(_columns, "Book_")) {
                    // A NULL or 0 book column counts as no book: book and its mask then stay
                    // unset. The whole cursor is handed to Book.convertFrom at its current row.
                    final Book _related = new Book();
                    _related.convertFrom(_sc);
                    this.book = _related;
                    this.setMask(fieldMaskBook);
                }
                continue;
            }
            if (_columnHashCode == fieldHashCodeNoteCount) {
                this.noteCount = _sc.getInt(i);
                this.setMask(fieldMaskNoteCount);
                continue;
            }
            if (_columnHashCode == fieldHashCodeReviewCount) {
                this.reviewCount = _sc.getInt(i);
                this.setMask(fieldMaskReviewCount);
                continue;
            }
            if (_columnHashCode == fieldHashCodeBookmarkCount) {
                this.bookmarkCount = _sc.getInt(i);
                this.setMask(fieldMaskBookmarkCount);
                continue;
            }
            if (_columnHashCode == fieldHashCodeSort) {
                // sort is the one long column, read with getLong; the counts are read as int.
                this.sort = _sc.getLong(i);
                this.setMask(fieldMaskSort);
                continue;
            }
        }
        // Cached only when the cursor has exactly six columns; a cursor with all six plus joined
        // Book_ columns is wider and is not cached. Without a book mask getPrimaryKeyValue relies
        // on the id column and throws if that was not read.
        if (COLUMNS.size() == _columns.length) {
            Cache.from(_sc.getDatabase()).getCache(BookNotesInfo.class).put(getPrimaryKeyValue(), this);
        }
    }

    @Override
    public ContentValues convertTo() {
        final ContentValues _values = new ContentValues();
        if (this.hasMask(fieldMaskId)) {
            _values.put(fieldNameIdRaw, this.id);
        }
        if (this.hasMask(fieldMaskBook)) {
            // The reference written is the Book's primary key value, or 0 for a null book, which
            // convertFrom reads back as no book.
            _values.put(fieldNameBookRaw, (this.book != null ? this.book.getPrimaryKeyValue() : 0));
            // The Book is passed to the base class whenever the book mask is set, even when it is
            // null.
            addFlatDomainForUpdate(this.book);
        }
        if (this.hasMask(fieldMaskNoteCount)) {
            _values.put(fieldNameNoteCountRaw, this.noteCount);
        }
        if (this.hasMask(fieldMaskReviewCount)) {
            _values.put(fieldNameReviewCountRaw, this.reviewCount);
        }
        if (this.hasMask(fieldMaskBookmarkCount)) {
            _values.put(fieldNameBookmarkCountRaw, this.bookmarkCount);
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
        // A set id must equal the hash of the book's bookId; a stored id read back with a book
        // whose bookId hashes differently throws here.
        if (hasMask(fieldMaskId) && _key != this.id) {
            throw new RuntimeException(String.format("id=%d is not match to generateId(book)=%d", this.id, _key));
        }
        this.setId(_key);
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    private int id;
    private final static int fieldMaskId = 1;
    public final static String fieldNameId = "BookNotesInfo.id";
    public final static String fieldNameIdRaw = "id";
    private final static int fieldHashCodeId = 1452392948;

    private final static String primaryKey = fieldNameIdRaw;

    /** Derived from book on first access; throws when they were never set. */
    public int getId() {
        // First call checks the book mask, hashes book.getBookId() and keeps the result; later
        // calls reuse it until setBook.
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

    /**
     * Hashes the Book's bookId, not the Book's primary key that the book column stores.
     */
    private int generateId() {
        return hashId(book != null ? book.getBookId() : null);
    }

    public void setId(int _id) {
        this.setMask(fieldMaskId);
        this.id = _id;
    }

    private Book book;
    private final static int fieldMaskBook = 2;
    public final static String fieldNameBook = "BookNotesInfo.book";
    public final static String fieldNameBookRaw = "book";
    private final static int fieldHashCodeBook = -114942590;

    public Book getBook() {
        return this.book;
    }

    public void setBook(Book _book) {
        this.setMask(fieldMaskBook);
        // A new book means a new key, so the stored id is invalidated and getId derives it again.
        this.clearMask(fieldMaskId);
        this.book = _book;
    }

    private int noteCount;
    /**
     * Mask numbers 1 to 6 are distinct per field; each setter sets its own, and in this class only
     * setBook also clears the id mask.
     */
    private final static int fieldMaskNoteCount = 3;
    public final static String fieldNameNoteCount = "BookNotesInfo.noteCount";
    public final static String fieldNameNoteCountRaw = "noteCount";
    private final static int fieldHashCodeNoteCount = 508931396;

    public int getNoteCount() {
        return this.noteCount;
    }

    public void setNoteCount(int _noteCount) {
        this.setMask(fieldMaskNoteCount);
        this.noteCount = _noteCount;
    }

    private int reviewCount;
    private final static int fieldMaskReviewCount = 4;
    public final static String fieldNameReviewCount = "BookNotesInfo.reviewCount";
    public final static String fieldNameReviewCountRaw = "reviewCount";
    private final static int fieldHashCodeReviewCount = -2116292642;

    public int getReviewCount() {
        return this.reviewCount;
    }

    public void setReviewCount(int _reviewCount) {
        this.setMask(fieldMaskReviewCount);
        this.reviewCount = _reviewCount;
    }

    private int bookmarkCount;
    private final static int fieldMaskBookmarkCount = 5;
    public final static String fieldNameBookmarkCount = "BookNotesInfo.bookmarkCount";
    public final static String fieldNameBookmarkCountRaw = "bookmarkCount";
    private final static int fieldHashCodeBookmarkCount = 388794112;

    public int getBookmarkCount() {
        return this.bookmarkCount;
    }

    public void setBookmarkCount(int _bookmarkCount) {
        this.setMask(fieldMaskBookmarkCount);
        this.bookmarkCount = _bookmarkCount;
    }

    /**
     * Carried as a long end to end: convertTo puts a long and convertFrom reads with getLong.
     */
    private long sort;
    private final static int fieldMaskSort = 6;
    public final static String fieldNameSort = "BookNotesInfo.sort";
    public final static String fieldNameSortRaw = "sort";
    private final static int fieldHashCodeSort = -114436041;

    public long getSort() {
        return this.sort;
    }

    public void setSort(long _sort) {
        this.setMask(fieldMaskSort);
        this.sort = _sort;
    }

    /**
     * Six entries; convertFrom's cache check compares cursor width to this size, so a new field
     * must be added here and to getAllQueryFields together.
     */
    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
    public final static String tableName = "BookNotesInfo";
    static {
        COLUMNS.put(fieldNameIdRaw, "integer primary key");
        COLUMNS.put(fieldNameBookRaw, "integer");
        COLUMNS.put(fieldNameNoteCountRaw, "integer");
        COLUMNS.put(fieldNameReviewCountRaw, "integer");
        COLUMNS.put(fieldNameBookmarkCountRaw, "integer");
        COLUMNS.put(fieldNameSortRaw, "integer");
    }

    @Override
    public String toString() {
        final StringBuilder _sb = new StringBuilder();
        // Only book is printed, through Book.toString; counts and sort are left out. The last ", "
        // is trimmed below.
        _sb.append("book=").append(getBook()).append(", ");
        return _sb.substring(0, _sb.length() - 2);
    }

    @Override
    public BookNotesInfo clone() throws CloneNotSupportedException {
        // Shallow copy: the clone shares the same Book instance.
        return (BookNotesInfo) super.clone();
    }

    /**
     * Linear scan for any non-null column name that starts with the prefix. Example: {"id",
     * "book", "Book_id"} with "Book_" returns true at the third name; an empty array returns
     * false.
     */
    private static boolean joins(String[] _columns, String _prefix) {
        for (String _c : _columns) {
            if (_c != null && _c.startsWith(_prefix)) {
                return true;
            }
        }
        return false;
    }

}
