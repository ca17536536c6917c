/*
 * Maps one book's fly-leaf record to a two-column SQLite row on top of the Domain base class,
 * keyed by an integer id hashed from bookId. Writing goes through convertTo, which emits only
 * fields whose mask is set, and generatePrimaryKeyOrThrow, which fills the id from bookId. Reading
 * goes through convertFrom, which asks the per-database cache first and otherwise copies matching
 * cursor columns. setBookId clears the id mask, so getId derives the id again on its next call.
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
 * The fly leaf (title page) row of a book, one per book by bookId. The reader's fly-leaf pages
 * build their content elsewhere and no caller stores more than the book id yet, so the table has
 * the key column only; upgradeTable adds columns when fields are added here.
 */
public class BookFlyLeaf extends Domain implements Cloneable {

    public static void createTable(SQLiteDatabase _db) {
        createTable(_db, tableName, COLUMNS);
    }

    /**
     * Creates nothing: the table's only lookup key is the integer primary key declared in COLUMNS.
     */
    public static void createIndex(SQLiteDatabase _db) {
    }

    /**
     * The where clause and its arguments go straight to the database; cached BookFlyLeaf objects
     * are not evicted here.
     */
    static public void delete(SQLiteDatabase _db, String _where, String[] _whereArgs) {
        _db.delete(tableName, _where, _whereArgs);
    }

    public static void dropTable(SQLiteDatabase _db) {
        dropTable(_db, tableName);
    }

    /** The row id is a hash of bookId. */
    public static int generateId(String bookId) {
        return hashId(bookId);
    }

    public static String getAllQueryFields() {
        return generatePrefixedFields(tableName, new String[] {
            fieldNameIdRaw, fieldNameBookIdRaw,
        });
    }

    /** The primary key column is always part of the result (appended when left out). */
    public static String getQueryFields(String... _fields) {
        // Returns the fields unchanged when id is already among them; a null entry throws at
        // equals. Example: getQueryFields("bookId") falls through and passes {"bookId", "id"}.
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

    /**
     * Only the mask is checked, so a bookId explicitly set to null passes and the id becomes
     * hashId(null).
     */
    private void validPrimaryKeyOrThrow() {
        if (!hasMask(fieldMaskBookId)) {
            throw new RuntimeException("bookId is/are required to generate primaryKey before saving");
        }
    }

    @Override
    public <T extends Domain> void cloneFrom(T _another) {
        if (!(_another instanceof BookFlyLeaf)) {
            throw new RuntimeException("cloneFrom different type " + _another.getClass());
        }
        final BookFlyLeaf another = (BookFlyLeaf) _another;
        if (another.hasMask(fieldMaskId)) {
            setId(another.getId());
        }
        // This runs after the id copy above, and setBookId clears the id mask, so when both are
        // present the copied id is dropped and getId later derives it from bookId.
        if (another.hasMask(fieldMaskBookId)) {
            setBookId(another.getBookId());
        }
    }

    @Override
    public void convertFrom(Cursor _cursor) {
        final String[] _columns = _cursor.getColumnNames();
        // A cursor that is not an AbstractCursor leaves this object untouched, because the cache
        // lookup needs its database.
        if (_columns == null || !(_cursor instanceof AbstractCursor)) { return; }
        final AbstractCursor _sc = (AbstractCursor) _cursor;
        // On a cache hit this object is filled from the cached entry and no column is read.
        if (Cache.from(_sc.getDatabase()).getCache(BookFlyLeaf.class).clone(_sc, this, null)) {
            return;
        }
        for (int i = 0; i < _columns.length; i++) {
            final int _columnHashCode = _columns[i].hashCode();
            // Columns are matched by the hash of their name; a column matching no field is skipped
            // without error.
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
        }
        // Only a cursor with exactly as many columns as COLUMNS is cached, and only the count is
        // compared. Example: a query for bookId alone gives 1 column, 1 != 2, so nothing is
        // cached. getPrimaryKeyValue throws here if neither id nor bookId was read.
        if (COLUMNS.size() == _columns.length) {
            Cache.from(_sc.getDatabase()).getCache(BookFlyLeaf.class).put(getPrimaryKeyValue(), this);
        }
    }

    @Override
    public ContentValues convertTo() {
        final ContentValues _values = new ContentValues();
        // Only masked fields are emitted; a new object with just bookId set yields a bookId value
        // and no id.
        if (this.hasMask(fieldMaskId)) {
            _values.put(fieldNameIdRaw, this.id);
        }
        if (this.hasMask(fieldMaskBookId)) {
            _values.put(fieldNameBookIdRaw, this.bookId);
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
        // A set id must equal the hash, for example after setId with another value or a row whose
        // stored id disagrees; otherwise this throws instead of overwriting it.
        if (hasMask(fieldMaskId) && _key != this.id) {
            throw new RuntimeException(String.format("id=%d is not match to generateId(bookId)=%d", this.id, _key));
        }
        this.setId(_key);
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    private int id;
    private final static int fieldMaskId = 1;
    public final static String fieldNameId = "BookFlyLeaf.id";
    public final static String fieldNameIdRaw = "id";
    private final static int fieldHashCodeId = 272037266;

    private final static String primaryKey = fieldNameIdRaw;

    /** Derived from bookId on first access; throws when they were never set. */
    public int getId() {
        // The first call hashes bookId and keeps the result under the id mask; later calls return
        // it until setBookId clears the mask.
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
        return hashId(bookId);
    }

    public void setId(int _id) {
        this.setMask(fieldMaskId);
        this.id = _id;
    }

    private String bookId;
    private final static int fieldMaskBookId = 2;
    public final static String fieldNameBookId = "BookFlyLeaf.bookId";
    public final static String fieldNameBookIdRaw = "bookId";
    private final static int fieldHashCodeBookId = 2124088027;

    public String getBookId() {
        return this.bookId;
    }

    public void setBookId(String _bookId) {
        this.setMask(fieldMaskBookId);
        this.clearMask(fieldMaskId);
        this.bookId = _bookId;
    }

    /**
     * Column name to SQL type in insertion order. createTable and upgradeTable build the schema
     * from it, and convertFrom counts its entries, so a new field belongs here and in
     * getAllQueryFields.
     */
    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
    public final static String tableName = "BookFlyLeaf";
    static {
        COLUMNS.put(fieldNameIdRaw, "integer primary key");
        COLUMNS.put(fieldNameBookIdRaw, "varchar");
    }

    @Override
    public String toString() {
        final StringBuilder _sb = new StringBuilder();
        // The trailing ", " is cut off on return; bookId "b1" prints as "bookId=b1".
        _sb.append("bookId=").append(getBookId()).append(", ");
        return _sb.substring(0, _sb.length() - 2);
    }

    @Override
    public BookFlyLeaf clone() throws CloneNotSupportedException {
        return (BookFlyLeaf) super.clone();
    }

}
