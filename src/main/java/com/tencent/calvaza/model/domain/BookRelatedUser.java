/*
 * Persists one friend-to-book relation per row, keyed by an integer id hashed from bookId, the
 * User's userVid and the int type. The user column stores the User's primary key value, while the
 * hash uses userVid. convertFrom builds a User object only when User columns were joined into the
 * cursor. Setters for the three key parts clear the id mask so the id is derived again, but
 * setCreateIndex does not. The review, like and reading-time fields are never written by convertTo
 * or read by convertFrom or cloneFrom.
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
 * A friend shown on a book as reading, listening to or recommending it (type: 0 listening, 1
 * recommending, 2 reading; see BookRelated). The user row is joined in (BookRelatedUser.user = User.id);
 * createIndex keeps the server order.
 */
public class BookRelatedUser extends Domain implements Cloneable {

    public static void createTable(SQLiteDatabase _db) {
        createTable(_db, tableName, COLUMNS);
    }

    /**
     * createIndex is a plain integer column, not an SQL index; this method builds no index.
     */
    public static void createIndex(SQLiteDatabase _db) {
    }

    static public void delete(SQLiteDatabase _db, String _where, String[] _whereArgs) {
        // Deletes straight in the database; no cached BookRelatedUser is evicted.
        _db.delete(tableName, _where, _whereArgs);
    }

    public static void dropTable(SQLiteDatabase _db) {
        dropTable(_db, tableName);
    }

    /** The row id is a hash of bookId, user, type. */
    public static int generateId(String bookId, User user, int type) {
        // A null user puts null in the middle position of the hash; the static form does no mask
        // check, so type 0 is just 0.
        return hashId(bookId, (user != null ? user.getUserVid() : null), type);
    }

    public static String getAllQueryFields() {
        return generatePrefixedFields(tableName, new String[] {
            fieldNameIdRaw, fieldNameBookIdRaw, fieldNameUserRaw, fieldNameTypeRaw, fieldNameCreateIndexRaw,
        });
    }

    /** The primary key column is always part of the result (appended when left out). */
    public static String getQueryFields(String... _fields) {
        // Id is appended when absent. Example: ("bookId", "type") becomes {"bookId", "type",
        // "id"}.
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
        // All three key parts must be marked set; without this an unset type would hash silently
        // as 0. A user set to null still passes, because only its mask is checked.
        if (!hasMask(fieldMaskBookId) || !hasMask(fieldMaskUser) || !hasMask(fieldMaskType)) {
            throw new RuntimeException("bookId, user, type is/are required to generate primaryKey before saving");
        }
    }

    @Override
    public <T extends Domain> void cloneFrom(T _another) {
        if (!(_another instanceof BookRelatedUser)) {
            throw new RuntimeException("cloneFrom different type " + _another.getClass());
        }
        final BookRelatedUser another = (BookRelatedUser) _another;
        if (another.hasMask(fieldMaskId)) {
            setId(another.getId());
        }
        // setBookId, setUser and setType each clear the id mask set above, so a copy that has any
        // key part ends with an id derived again instead of the copied one.
        if (another.hasMask(fieldMaskBookId)) {
            setBookId(another.getBookId());
        }
        if (another.hasMask(fieldMaskUser)) {
            setUser(another.getUser());
        }
        if (another.hasMask(fieldMaskType)) {
            setType(another.getType());
        }
        // Only masked column fields are copied here; reviewId, the like state and the times are
        // not, whereas clone() carries them along with the rest of the object.
        if (another.hasMask(fieldMaskCreateIndex)) {
            setCreateIndex(another.getCreateIndex());
        }
    }

    @Override
    public void convertFrom(Cursor _cursor) {
        final String[] _columns = _cursor.getColumnNames();
        if (_columns == null || !(_cursor instanceof AbstractCursor)) { return; }
        final AbstractCursor _sc = (AbstractCursor) _cursor;
        // On a cache hit this object is filled from the cached entry and the cursor columns are
        // not read.
        if (Cache.from(_sc.getDatabase()).getCache(BookRelatedUser.class).clone(_sc, this, null)) {
            return;
        }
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
            if (_columnHashCode == fieldHashCodeUser) {
                // Filled only when the query joined the related table: its columns then come in the
                // same cursor ("User_..."); otherwise the caller looks the row up by the stored id.
                if (!_sc.isNull(i) && _sc.getInt(i) != 0 && joins(_columns, "User_")) {
                    // A NULL or 0 user column counts as no user: user and its mask stay unset, and
                    // the id must come from the id column. The whole cursor goes to
                    // User.convertFrom at the same row.
                    final User _related = new User();
                    _related.convertFrom(_sc);
                    this.user = _related;
                    this.setMask(fieldMaskUser);
                }
                continue;
            }
            if (_columnHashCode == fieldHashCodeType) {
                this.type = _sc.getInt(i);
                this.setMask(fieldMaskType);
                continue;
            }
            if (_columnHashCode == fieldHashCodeCreateIndex) {
                // Read like any int column; it has no part in the key.
                this.createIndex = _sc.getInt(i);
                this.setMask(fieldMaskCreateIndex);
                continue;
            }
        }
        // Cached only at exactly five columns; a cursor with the five own columns plus User_
        // columns is wider and is not cached. Without a user mask or id column, getPrimaryKeyValue
        // throws here.
        if (COLUMNS.size() == _columns.length) {
            Cache.from(_sc.getDatabase()).getCache(BookRelatedUser.class).put(getPrimaryKeyValue(), this);
        }
    }

    @Override
    public ContentValues convertTo() {
        final ContentValues _values = new ContentValues();
        if (this.hasMask(fieldMaskId)) {
            _values.put(fieldNameIdRaw, this.id);
        }
        if (this.hasMask(fieldMaskBookId)) {
            _values.put(fieldNameBookIdRaw, this.bookId);
        }
        if (this.hasMask(fieldMaskUser)) {
            // Writes the User's primary key value, or 0 for a null user, which convertFrom reads
            // back as no user.
            _values.put(fieldNameUserRaw, (this.user != null ? this.user.getPrimaryKeyValue() : 0));
            // The User is passed to the base class whenever the user mask is set, even when it is
            // null.
            addFlatDomainForUpdate(this.user);
        }
        if (this.hasMask(fieldMaskType)) {
            _values.put(fieldNameTypeRaw, this.type);
        }
        if (this.hasMask(fieldMaskCreateIndex)) {
            _values.put(fieldNameCreateIndexRaw, this.createIndex);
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
        // A set id that disagrees with the hash of bookId, userVid and type throws instead of
        // being overwritten.
        if (hasMask(fieldMaskId) && _key != this.id) {
            throw new RuntimeException(String.format("id=%d is not match to generateId(bookId, user, type)=%d", this.id, _key));
        }
        this.setId(_key);
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    private int id;
    private final static int fieldMaskId = 1;
    public final static String fieldNameId = "BookRelatedUser.id";
    public final static String fieldNameIdRaw = "id";
    private final static int fieldHashCodeId = 1061022413;

    private final static String primaryKey = fieldNameIdRaw;

    /** Derived from bookId, user, type on first access; throws when they were never set. */
    public int getId() {
        // Lazy: throws unless all three key masks are set, otherwise hashes once and keeps the
        // result.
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
        // The middle part is userVid, not the User's primary key stored in the user column.
        return hashId(bookId, (user != null ? user.getUserVid() : null), type);
    }

    public void setId(int _id) {
        this.setMask(fieldMaskId);
        this.id = _id;
    }

    private String bookId;
    private final static int fieldMaskBookId = 2;
    public final static String fieldNameBookId = "BookRelatedUser.bookId";
    public final static String fieldNameBookIdRaw = "bookId";
    private final static int fieldHashCodeBookId = 979296918;

    public String getBookId() {
        return this.bookId;
    }

    public void setBookId(String _bookId) {
        this.setMask(fieldMaskBookId);
        this.clearMask(fieldMaskId);
        this.bookId = _bookId;
    }

    private User user;
    private final static int fieldMaskUser = 3;
    public final static String fieldNameUser = "BookRelatedUser.user";
    public final static String fieldNameUserRaw = "user";
    private final static int fieldHashCodeUser = 1735664893;

    public User getUser() {
        return this.user;
    }

    public void setUser(User _user) {
        this.setMask(fieldMaskUser);
        // Any change to bookId, user or type changes the hash, so each of those setters drops the
        // stored id.
        this.clearMask(fieldMaskId);
        this.user = _user;
    }

    private int type;
    private final static int fieldMaskType = 4;
    public final static String fieldNameType = "BookRelatedUser.type";
    public final static String fieldNameTypeRaw = "type";
    private final static int fieldHashCodeType = 1735641196;

    public int getType() {
        return this.type;
    }

    public void setType(int _type) {
        this.setMask(fieldMaskType);
        this.clearMask(fieldMaskId);
        this.type = _type;
    }

    private int createIndex;
    private final static int fieldMaskCreateIndex = 5;
    public final static String fieldNameCreateIndex = "BookRelatedUser.createIndex";
    public final static String fieldNameCreateIndexRaw = "createIndex";
    private final static int fieldHashCodeCreateIndex = -1200144444;

    public int getCreateIndex() {
        return this.createIndex;
    }

    public void setCreateIndex(int _createIndex) {
        // Unlike the key setters, this leaves the id mask alone, so changing the order value keeps
        // the row's id.
        this.setMask(fieldMaskCreateIndex);
        this.createIndex = _createIndex;
    }

    /*
     * Not columns: the friend's review of the book as the server lists it with the reading users,
     * and whether the current user liked it. Kept on the object only (liking flips them locally).
     */
    private String reviewId;
    private boolean isLike;
    private int likesCount;

    public String getReviewId() {
        return this.reviewId;
    }

    public void setReviewId(String _reviewId) {
        this.reviewId = _reviewId;
    }

    public boolean isLike() {
        return this.isLike;
    }

    /**
     * These setters touch no mask, and convertTo ignores these fields, so a save does not persist
     * them.
     */
    public void setLike(boolean _isLike) {
        this.isLike = _isLike;
    }

    public int getLikesCount() {
        return this.likesCount;
    }

    public void setLikesCount(int _likesCount) {
        this.likesCount = _likesCount;
    }

    /**
     * Not columns either: the friend's reading and listening time of the book (as the server sends it) and whether
     * the review is private, as the server lists them with the reading users.
     */
    private int totalReadingTime;
    private int totalLectureTime;
    private boolean isPrivate;

    public int getTotalReadingTime() {
        return this.totalReadingTime;
    }

    public void setTotalReadingTime(int _totalReadingTime) {
        this.totalReadingTime = _totalReadingTime;
    }

    public int getTotalLectureTime() {
        return this.totalLectureTime;
    }

    public void setTotalLectureTime(int _totalLectureTime) {
        this.totalLectureTime = _totalLectureTime;
    }

    public boolean isPrivate() {
        return this.isPrivate;
    }

    public void setPrivate(boolean _isPrivate) {
        this.isPrivate = _isPrivate;
    }

    /**
     * Five entries; convertFrom compares cursor width against this size, and getAllQueryFields
     * must list the same columns.
     */
    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
    public final static String tableName = "BookRelatedUser";
    static {
        COLUMNS.put(fieldNameIdRaw, "integer primary key");
        COLUMNS.put(fieldNameBookIdRaw, "varchar");
        COLUMNS.put(fieldNameUserRaw, "integer");
        COLUMNS.put(fieldNameTypeRaw, "integer");
        COLUMNS.put(fieldNameCreateIndexRaw, "integer");
    }

    @Override
    public String toString() {
        final StringBuilder _sb = new StringBuilder();
        _sb.append("bookId=").append(getBookId()).append(", ");
        _sb.append("user=").append(getUser()).append(", ");
        _sb.append("type=").append(getType()).append(", ");
        // Prints the three key parts, the user through User.toString, then trims the last ", ";
        // bookId "b", a null user and type 2 give "bookId=b, user=null, type=2".
        return _sb.substring(0, _sb.length() - 2);
    }

    @Override
    public BookRelatedUser clone() throws CloneNotSupportedException {
        // Shallow copy: the clone shares the User instance and keeps the values of the fields that
        // are not columns.
        return (BookRelatedUser) super.clone();
    }

    /**
     * Returns true at the first non-null column name that starts with the prefix, and false when
     * none does or the array is empty.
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
