/*
 * Maps one shelf entry to the "FriendShelfItem" table, turning cursor rows into fields and fields
 * into ContentValues. Each setter marks its field in a mask, so only set fields are written or
 * copied. The id is hashId over vid, the Book's getBookId() and type, and setting any of those
 * three clears the id mask so getId or a save recomputes it. A cursor read first asks the Cache
 * for the cursor's database, and after a full-width read it stores the object there under its
 * primary key. The Book is filled from the same cursor only when the query joined Book columns.
 * The list flags are bits of intergrateAttr, changed through setAttr.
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
 * A book (type 0) or lecture (type 1) on a friend shelf as their profile shows it: the Book row
 * joined in (FriendShelfItem.book = Book.id), when they last read it, and in which profile lists
 * it stands (recent, common, finished: bits 2, 4, 8 of "intergrateAttr", which the queries test).
 */
public class FriendShelfItem extends Domain implements Cloneable {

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

    /** The row id is a hash of vid, book, type. */
    public static int generateId(String vid, Book book, int type) {
        // A null Book passes a null book id to hashId, so the result matches an instance whose
        // book field is null.
        return hashId(vid, (book != null ? book.getBookId() : null), type);
    }

    public static String getAllQueryFields() {
        return generatePrefixedFields(tableName, new String[] {
            fieldNameIdRaw, fieldNameVidRaw, fieldNameBookRaw, fieldNameTypeRaw, fieldNameReadUpdateTimeRaw, fieldNameFinishReadingRaw, fieldNameIntergrateAttrRaw,
        });
    }

    /** The primary key column is always part of the result (appended when left out). */
    public static String getQueryFields(String... _fields) {
        // Example: getQueryFields("vid", "type") requests {"vid", "type", "id"}, while
        // getQueryFields("id", "vid") passes the array on unchanged. With no arguments only "id"
        // is requested. A null element throws NullPointerException at equals.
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
        // All three fields must be marked. setBook(null) still marks the book field, so a null
        // Book passes here and then hashes a null book id.
        if (!hasMask(fieldMaskVid) || !hasMask(fieldMaskBook) || !hasMask(fieldMaskType)) {
            throw new RuntimeException("vid, book, type is/are required to generate primaryKey before saving");
        }
    }

    @Override
    public <T extends Domain> void cloneFrom(T _another) {
        if (!(_another instanceof FriendShelfItem)) {
            throw new RuntimeException("cloneFrom different type " + _another.getClass());
        }
        final FriendShelfItem another = (FriendShelfItem) _another;
        // Fields the source never marked stay as they are. The id is copied before vid, book and
        // type, and their setters clear the id mask again, so when any of them is present the copy
        // re-derives its id on the next getId. The Book object is shared between the two items,
        // not duplicated.
        if (another.hasMask(fieldMaskId)) {
            setId(another.getId());
        }
        if (another.hasMask(fieldMaskVid)) {
            setVid(another.getVid());
        }
        if (another.hasMask(fieldMaskBook)) {
            setBook(another.getBook());
        }
        if (another.hasMask(fieldMaskType)) {
            setType(another.getType());
        }
        if (another.hasMask(fieldMaskReadUpdateTime)) {
            setReadUpdateTime(another.getReadUpdateTime());
        }
        if (another.hasMask(fieldMaskFinishReading)) {
            setFinishReading(another.getFinishReading());
        }
        if (another.hasMask(fieldMaskIntergrateAttr)) {
            setIntergrateAttr(another.getIntergrateAttr());
        }
    }

    @Override
    public void convertFrom(Cursor _cursor) {
        final String[] _columns = _cursor.getColumnNames();
        if (_columns == null || !(_cursor instanceof AbstractCursor)) { return; }
        final AbstractCursor _sc = (AbstractCursor) _cursor;
        // When this returns true, convertFrom ends without reading any column of the cursor.
        if (Cache.from(_sc.getDatabase()).getCache(FriendShelfItem.class).clone(_sc, this, null)) {
            return;
        }
        for (int i = 0; i < _columns.length; i++) {
            // A column is recognized when the hashCode of its name equals one field's constant;
            // columns that match none are passed over.
            final int _columnHashCode = _columns[i].hashCode();
            if (_columnHashCode == fieldHashCodeId) {
                this.id = _sc.getInt(i);
                this.setMask(fieldMaskId);
                continue;
            }
            if (_columnHashCode == fieldHashCodeVid) {
                this.vid = _sc.getString(i);
                this.setMask(fieldMaskVid);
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
            if (_columnHashCode == fieldHashCodeType) {
                this.type = _sc.getInt(i);
                this.setMask(fieldMaskType);
                continue;
            }
            if (_columnHashCode == fieldHashCodeReadUpdateTime) {
                // The column holds epoch milliseconds, and a NULL column gives a null Date.
                // convertTo writes a null Date as 0, so after a save and reload the value is new
                // Date(0), not null.
                this.readUpdateTime = (_sc.isNull(i) ? null : new Date(_sc.getLong(i)));
                this.setMask(fieldMaskReadUpdateTime);
                continue;
            }
            if (_columnHashCode == fieldHashCodeFinishReading) {
                // Any nonzero integer reads as true; convertTo writes only 1 or 0.
                this.finishReading = _sc.getInt(i) != 0;
                this.setMask(fieldMaskFinishReading);
                continue;
            }
            if (_columnHashCode == fieldHashCodeIntergrateAttr) {
                this.intergrateAttr = _sc.getInt(i);
                this.setMask(fieldMaskIntergrateAttr);
                continue;
            }
        }
        // Only a read with exactly as many columns as the table has (7) is cached. A projection
        // such as getQueryFields("vid") and a join that adds Book columns both differ in width, so
        // neither is stored. The key is getPrimaryKeyValue(), which returns the id column when it
        // was read and otherwise tries to derive it.
        if (COLUMNS.size() == _columns.length) {
            Cache.from(_sc.getDatabase()).getCache(FriendShelfItem.class).put(getPrimaryKeyValue(), this);
        }
    }

    @Override
    public ContentValues convertTo() {
        final ContentValues _values = new ContentValues();
        if (this.hasMask(fieldMaskId)) {
            _values.put(fieldNameIdRaw, this.id);
        }
        if (this.hasMask(fieldMaskVid)) {
            _values.put(fieldNameVidRaw, this.vid);
        }
        if (this.hasMask(fieldMaskBook)) {
            // The column gets the Book's primary key value, or 0 for a null Book, while the id
            // hash uses getBookId(). The related Book is also handed to addFlatDomainForUpdate
            // along with this row.
            _values.put(fieldNameBookRaw, (this.book != null ? this.book.getPrimaryKeyValue() : 0));
            addFlatDomainForUpdate(this.book);
        }
        if (this.hasMask(fieldMaskType)) {
            _values.put(fieldNameTypeRaw, this.type);
        }
        if (this.hasMask(fieldMaskReadUpdateTime)) {
            _values.put(fieldNameReadUpdateTimeRaw, (this.readUpdateTime != null ? this.readUpdateTime.getTime() : 0L));
        }
        if (this.hasMask(fieldMaskFinishReading)) {
            _values.put(fieldNameFinishReadingRaw, (this.finishReading ? 1 : 0));
        }
        if (this.hasMask(fieldMaskIntergrateAttr)) {
            _values.put(fieldNameIntergrateAttrRaw, this.intergrateAttr);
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
        // An explicitly set id must equal the hash of the current vid, book and type, or the save
        // throws with both numbers in the message.
        if (hasMask(fieldMaskId) && _key != this.id) {
            throw new RuntimeException(String.format("id=%d is not match to generateId(vid, book, type)=%d", this.id, _key));
        }
        this.setId(_key);
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    private int id;
    private final static int fieldMaskId = 1;
    public final static String fieldNameId = "FriendShelfItem.id";
    public final static String fieldNameIdRaw = "id";
    private final static int fieldHashCodeId = 181775899;

    private final static String primaryKey = fieldNameIdRaw;

    /** Derived from vid, book, type on first access; throws when they were never set. */
    public int getId() {
        if (!this.hasMask(fieldMaskId)) {
            validPrimaryKeyOrThrow();
            // The derived id is kept by setId, so later calls skip the hash until vid, book or
            // type is set again.
            setId(generateId());
        }
        return this.id;
    }

    @Override
    public int getPrimaryKeyValue() {
        return getId();
    }

    private int generateId() {
        return hashId(vid, (book != null ? book.getBookId() : null), type);
    }

    public void setId(int _id) {
        this.setMask(fieldMaskId);
        this.id = _id;
    }

    private String vid;
    private final static int fieldMaskVid = 2;
    public final static String fieldNameVid = "FriendShelfItem.vid";
    public final static String fieldNameVidRaw = "vid";
    private final static int fieldHashCodeVid = 1340098321;

    public String getVid() {
        return this.vid;
    }

    public void setVid(String _vid) {
        this.setMask(fieldMaskVid);
        this.clearMask(fieldMaskId);
        this.vid = _vid;
    }

    private Book book;
    private final static int fieldMaskBook = 3;
    public final static String fieldNameBook = "FriendShelfItem.book";
    public final static String fieldNameBookRaw = "book";
    private final static int fieldHashCodeBook = -1407214615;

    public Book getBook() {
        return this.book;
    }

    public void setBook(Book _book) {
        this.setMask(fieldMaskBook);
        this.clearMask(fieldMaskId);
        this.book = _book;
    }

    private int type;
    private final static int fieldMaskType = 4;
    public final static String fieldNameType = "FriendShelfItem.type";
    public final static String fieldNameTypeRaw = "type";
    private final static int fieldHashCodeType = -1406668742;

    public int getType() {
        return this.type;
    }

    public void setType(int _type) {
        this.setMask(fieldMaskType);
        this.clearMask(fieldMaskId);
        this.type = _type;
    }

    private Date readUpdateTime;
    private final static int fieldMaskReadUpdateTime = 5;
    public final static String fieldNameReadUpdateTime = "FriendShelfItem.readUpdateTime";
    public final static String fieldNameReadUpdateTimeRaw = "readUpdateTime";
    private final static int fieldHashCodeReadUpdateTime = 28657260;

    public Date getReadUpdateTime() {
        return this.readUpdateTime;
    }

    public void setReadUpdateTime(Date _readUpdateTime) {
        this.setMask(fieldMaskReadUpdateTime);
        this.readUpdateTime = _readUpdateTime;
    }

    private boolean finishReading;
    private final static int fieldMaskFinishReading = 6;
    public final static String fieldNameFinishReading = "FriendShelfItem.finishReading";
    public final static String fieldNameFinishReadingRaw = "finishReading";
    private final static int fieldHashCodeFinishReading = -715661959;

    public boolean getFinishReading() {
        return this.finishReading;
    }

    public boolean isFinishReading() {
        return this.finishReading;
    }

    public void setFinishReading(boolean _finishReading) {
        this.setMask(fieldMaskFinishReading);
        this.finishReading = _finishReading;
    }

    private int intergrateAttr;
    private final static int fieldMaskIntergrateAttr = 7;
    public final static String fieldNameIntergrateAttr = "FriendShelfItem.intergrateAttr";
    public final static String fieldNameIntergrateAttrRaw = "intergrateAttr";
    private final static int fieldHashCodeIntergrateAttr = -1094039556;

    public int getIntergrateAttr() {
        return this.intergrateAttr;
    }

    public void setIntergrateAttr(int _intergrateAttr) {
        this.setMask(fieldMaskIntergrateAttr);
        this.intergrateAttr = _intergrateAttr;
    }

    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
    public final static String tableName = "FriendShelfItem";
    static {
        COLUMNS.put(fieldNameIdRaw, "integer primary key");
        COLUMNS.put(fieldNameVidRaw, "varchar");
        COLUMNS.put(fieldNameBookRaw, "integer");
        COLUMNS.put(fieldNameTypeRaw, "integer");
        COLUMNS.put(fieldNameReadUpdateTimeRaw, "integer");
        COLUMNS.put(fieldNameFinishReadingRaw, "integer");
        COLUMNS.put(fieldNameIntergrateAttrRaw, "integer");
    }

    @Override
    public String toString() {
        final StringBuilder _sb = new StringBuilder();
        _sb.append("vid=").append(getVid()).append(", ");
        _sb.append("book=").append(getBook()).append(", ");
        _sb.append("type=").append(getType()).append(", ");
        // Only the key fields are printed, with book through the Book's own toString; the
        // substring drops the trailing ", " of the last append.
        return _sb.substring(0, _sb.length() - 2);
    }

    @Override
    public FriendShelfItem clone() throws CloneNotSupportedException {
        return (FriendShelfItem) super.clone();
    }

    private static boolean joins(String[] _columns, String _prefix) {
        // Null names are skipped, and the first name with the prefix ends the scan with true.
        // convertFrom calls this only for the book column.
        for (String _c : _columns) {
            if (_c != null && _c.startsWith(_prefix)) {
                return true;
            }
        }
        return false;
    }

    private static final int ATTR_RECENT = 2;
    private static final int ATTR_COMMON = 4;
    private static final int ATTR_FINISH = 8;

    private void setAttr(int _bit, boolean _on) {
        // Example: with intergrateAttr 6 (recent and common), setRecent(false) gives 6 & ~2 = 4,
        // and then setFinish(true) gives 4 | 8 = 12. Going through setIntergrateAttr marks the
        // field, so convertTo writes the combined value.
        setIntergrateAttr(_on ? (this.intergrateAttr | _bit) : (this.intergrateAttr & ~_bit));
    }

    public boolean getRecent() {
        // Reads the field without checking its mask, so an item whose intergrateAttr was never
        // read or set reports false, as do the other two flags.
        return (this.intergrateAttr & ATTR_RECENT) != 0;
    }

    public void setRecent(boolean _recent) {
        setAttr(ATTR_RECENT, _recent);
    }

    public boolean getCommon() {
        return (this.intergrateAttr & ATTR_COMMON) != 0;
    }

    public void setCommon(boolean _common) {
        setAttr(ATTR_COMMON, _common);
    }

    public boolean getFinish() {
        return (this.intergrateAttr & ATTR_FINISH) != 0;
    }

    public void setFinish(boolean _finish) {
        setAttr(ATTR_FINISH, _finish);
    }

}
