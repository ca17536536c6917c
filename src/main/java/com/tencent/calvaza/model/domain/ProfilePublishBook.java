/*
 * Maps a row of the ProfilePublishBook table to a Domain object whose integer id is hashed from
 * userVid, the referenced Book's primary key and type. Book and LectureBook are held as nested
 * domains. convertFrom rebuilds them from the same cursor row, and convertTo stores only their
 * primary keys in integer columns after making sure each key exists. Setters mark fields in the
 * Domain mask, and the key setters clear the id mark so getId rehashes lazily. Fully read rows
 * whose nested domains are both present go into the per-database Cache under that id.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashMap;

import moai.storage.Cache;
import moai.storage.Domain;

public class ProfilePublishBook extends Domain implements Cloneable {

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

    /**
     * Static twin of the private generateId; book must be non-null because its primary key feeds
     * the hash, and any change to one form must be mirrored in the other.
     */
    public static int generateId(String userVid, Book book, int type) {
        return hashId(userVid, book.getPrimaryKeyValue(), type);
    }

    public static String getAllQueryFields() {
        return generatePrefixedFields(tableName, new String[] {
            fieldNameIdRaw, fieldNameUserVidRaw, fieldNameTypeRaw, fieldNameBookRaw, 
            fieldNameLectureRaw, fieldNameSortRaw, fieldNameReadingCountRaw,
        });
    }

    /**
     * Appends id when the caller omits it, e.g. ("sort") yields sort then id, so partial rows keep
     * their key.
     */
    public static String getQueryFields(String... _fields) {
        boolean _hasPrimaryKey = false;
        for (int i = 0; i < _fields.length; i++) {
            if (_fields[i].equals(fieldNameIdRaw)) {
                _hasPrimaryKey = true;
                break;
            }
        }
        if (_hasPrimaryKey) {
            return generatePrefixedFields(tableName, _fields);
        }
        String[] _prefixedFields = new String[_fields.length + 1];
        System.arraycopy(_fields, 0, _prefixedFields, 0, _fields.length);
        _prefixedFields[_fields.length] = fieldNameIdRaw;
        return generatePrefixedFields(tableName, _prefixedFields);
    }

    /**
     * The base upgradeTable reconciles the table with COLUMNS; the old column map it returns goes
     * to migrateData and then back to the caller.
     */
    public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase _db) {
        LinkedHashMap<String, String> _oldFields = upgradeTable(_db, tableName, COLUMNS);
        migrateData(_db, _oldFields);
        return _oldFields;
    }

    public static void migrateData(SQLiteDatabase _db, LinkedHashMap<String, String> _oldFields) {
    }

    /**
     * All three key inputs must be marked, not merely non-default: type starts at 0, yet a type
     * that was never set still fails here until setType is called.
     */
    private void validPrimaryKeyOrThrow() {
        boolean _nullableMask = false;
        if (!hasMask(fieldMaskUserVid)) {
            _nullableMask = true;
        }
        if (!hasMask(fieldMaskBook)) {
            _nullableMask = true;
        }
        if (!hasMask(fieldMaskType)) {
            _nullableMask = true;
        }
        if (_nullableMask) {
            throw new RuntimeException("userVid, book, type is/are required to generate primaryKey before saving");
        }
    }

    /**
     * Copies only marked fields, in declaration order. setUserVid, setType and setBook clear the
     * id mark after id was copied, so a source with any key field marked leaves this object to
     * rehash its id. book and lecture are shared by reference, not cloned.
     */
    @Override
    public  <T extends Domain> void cloneFrom(T _another) {
        if (!(_another instanceof ProfilePublishBook)) {
            throw new RuntimeException("cloneFrom different type " + _another.getClass());
        }
        final ProfilePublishBook another = (ProfilePublishBook) _another;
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
        if (another.hasMask(fieldMaskLecture)) {
            setLecture(another.getLecture());
        }
        if (another.hasMask(fieldMaskSort)) {
            setSort(another.getSort());
        }
        if (another.hasMask(fieldMaskReadingCount)) {
            setReadingCount(another.getReadingCount());
        }
    }

    public String completeString() {
        StringBuilder _sb = new StringBuilder();
        _sb.append("Id=").append(getId())
            .append(" UserVid=").append(getUserVid())
            .append(" Type=").append(getType())
            .append(" Book=").append(getBook())
            .append(" Lecture=").append(getLecture())
            .append(" Sort=").append(getSort())
            .append(" ReadingCount=").append(getReadingCount())
            .append(" ");
        return _sb.toString();
    }

    /**
     * Exits early on a cursor that is not an AbstractCursor, on missing column names, or when the
     * Cache supplies the row.
     */
    @Override
    public void convertFrom(Cursor _cursor) {
        final String[] _columns = _cursor.getColumnNames();
        if (_columns == null || !(_cursor instanceof AbstractCursor)) { return; }
        final AbstractCursor _sc = (AbstractCursor) _cursor;
        if (Cache.from(_sc.getDatabase()).getCache(ProfilePublishBook.class).clone(_sc, this, null)) {
            return;
        }
        // Stays true only while every nested domain read from this row turns out non-empty; it
        // decides at the end whether the row is cached.
        boolean _canCombinePrimaryKey = true;
        for (int i = 0; i < _columns.length; i++) {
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
                // The nested Book is filled by its own convertFrom from this same cursor row, not
                // from column i alone.
                Book _book = new Book();
                _book.convertFrom(_sc);
                // getPrimaryKeyValue is called only as a check. If it throws, the exception is
                // swallowed, the previously held book is kept and the cache flag is left as it
                // was. An empty Book (cardinality 0) is stored as null and blocks caching.
                try {
                    /* call getPrimaryKeyValue to check empty domain depends */
                    _book.getPrimaryKeyValue();
                    _canCombinePrimaryKey &= _book.cardinality() != 0;
                    if (_book.cardinality() == 0) {
                        _book = null;
                    }
                    this.book = _book;
                } catch (Exception e) {
                }
                // The mark follows whatever book is now held, so after a swallowed failure an
                // earlier non-null book is still marked.
                if (this.book != null) {
                    this.setMask(fieldMaskBook);
                }
                continue;
            }
            if (_columnHashCode == fieldHashCodeLecture) {
                // Handled exactly like book: rebuilt from the same row, nulled when empty, and any
                // failure swallowed.
                LectureBook _lecture = new LectureBook();
                _lecture.convertFrom(_sc);
                try {
                    /* call getPrimaryKeyValue to check empty domain depends */
                    _lecture.getPrimaryKeyValue();
                    _canCombinePrimaryKey &= _lecture.cardinality() != 0;
                    if (_lecture.cardinality() == 0) {
                        _lecture = null;
                    }
                    this.lecture = _lecture;
                } catch (Exception e) {
                }
                if (this.lecture != null) {
                    this.setMask(fieldMaskLecture);
                }
                continue;
            }
            if (_columnHashCode == fieldHashCodeSort) {
                // sort and readingCount are marked only when the value read differs, so a 0 read
                // into a fresh object stays unmarked and convertTo leaves it out.
                long _sort = _sc.getLong(i);
                if (this.sort != _sort) {
                    this.sort = _sort;
                    this.setMask(fieldMaskSort);
                }
                continue;
            }
            if (_columnHashCode == fieldHashCodeReadingCount) {
                int _readingCount = _sc.getInt(i);
                if (this.readingCount != _readingCount) {
                    this.readingCount = _readingCount;
                    this.setMask(fieldMaskReadingCount);
                }
                continue;
            }
        }
        // Caches only a row with all seven columns and non-empty nested domains.
        // getPrimaryKeyValue here may hash the key, and it throws if a key field is unmarked.
        if (COLUMNS.size() == _columns.length && _canCombinePrimaryKey) {
            Cache.from(_sc.getDatabase()).getCache(ProfilePublishBook.class).put(getPrimaryKeyValue(), this);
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
        // A marked but null book writes no column. Otherwise the book is registered through
        // addFlatDomainForUpdate and its key is generated before being read, so the stored integer
        // is the Book's primary key.
        if (this.hasMask(fieldMaskBook)) {
            if (this.book != null) {
                addFlatDomainForUpdate(this.book);
                this.book.generatePrimaryKeyOrThrow();
                _values.put(fieldNameBookRaw, this.book.getPrimaryKeyValue());
            }
        }
        if (this.hasMask(fieldMaskLecture)) {
            if (this.lecture != null) {
                addFlatDomainForUpdate(this.lecture);
                this.lecture.generatePrimaryKeyOrThrow();
                _values.put(fieldNameLectureRaw, this.lecture.getPrimaryKeyValue());
            }
        }
        if (this.hasMask(fieldMaskSort)) {
            _values.put(fieldNameSortRaw, this.sort);
        }
        if (this.hasMask(fieldMaskReadingCount)) {
            _values.put(fieldNameReadingCountRaw, this.readingCount);
        }
        return _values;
    }

    @Override
    public String getPrimaryKeyName() {
        return primaryKey;
    }

    /**
     * Validation runs first so generateId never sees a missing key field. getId then assigns the
     * hash if id is unmarked, which leaves the mismatch check to catch only an explicitly set id,
     * e.g. setId(5) against a different hash.
     */
    @Override
    protected void generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow();
        final int _key = generateId();
        final int setKey = getId();
        if (hasMask(fieldMaskId) && _key != setKey) {
            throw new RuntimeException(String.format("id=%d is not match to generateId(userVid, book, type)=%d", setKey, _key));
        }
        this.setId(_key);
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    @Override
    protected void onUpdate(SQLiteDatabase _db) {
        updateRelation(_db);
    }

    @Override
    protected void onReplace(SQLiteDatabase _db) {
        updateRelation(_db);
    }

    private void updateRelation(SQLiteDatabase _db) {
    }

    @Override
    protected void onDelete(SQLiteDatabase _db) {
    }

    private Book book;
    private final static int fieldMaskBook = 4;
    public final static String fieldNameBook = "ProfilePublishBook.book";
    public final static String fieldNameBookRaw = "book";
    private final static int fieldHashCodeBook = -790554151;

    public Book getBook() {
        return this.book;
    }

    /**
     * Book is a key input, so the id mark is cleared to force a rehash.
     */
    public void setBook(Book _book) {
        this.setMask(fieldMaskBook);
        this.clearMask(fieldMaskId);
        this.book = _book;
    }


    private int id;
    private final static int fieldMaskId = 1;
    public final static String fieldNameId = "ProfilePublishBook.id";
    public final static String fieldNameIdRaw = "id";
    private final static int fieldHashCodeId = 146663435;
    private final static String primaryKey = fieldNameIdRaw;

    /**
     * Derives and marks the id on first use; throws unless userVid, book and type are all marked.
     */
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

    /**
     * Combines userVid, the Book's own primary key and type; a null book throws a
     * NullPointerException here.
     */
    private int generateId() {
        return hashId(userVid, book.getPrimaryKeyValue(), type);
    }

    public void setId(int _id) {
        this.setMask(fieldMaskId);
        this.id = _id;
    }


    private LectureBook lecture;
    private final static int fieldMaskLecture = 5;
    public final static String fieldNameLecture = "ProfilePublishBook.lecture";
    public final static String fieldNameLectureRaw = "lecture";
    private final static int fieldHashCodeLecture = -2104915826;

    public LectureBook getLecture() {
        return this.lecture;
    }

    /**
     * lecture is not a key input, so unlike setBook this setter keeps the id mark.
     */
    public void setLecture(LectureBook _lecture) {
        this.setMask(fieldMaskLecture);
        this.lecture = _lecture;
    }


    private int readingCount;
    private final static int fieldMaskReadingCount = 7;
    public final static String fieldNameReadingCount = "ProfilePublishBook.readingCount";
    public final static String fieldNameReadingCountRaw = "readingCount";
    private final static int fieldHashCodeReadingCount = 116570323;

    public int getReadingCount() {
        return this.readingCount;
    }

    public void setReadingCount(final int _readingCount) {
        this.setMask(fieldMaskReadingCount);
        this.readingCount = _readingCount;
    }


    private long sort;
    private final static int fieldMaskSort = 6;
    public final static String fieldNameSort = "ProfilePublishBook.sort";
    public final static String fieldNameSortRaw = "sort";
    private final static int fieldHashCodeSort = -790047602;

    public long getSort() {
        return this.sort;
    }

    public void setSort(long _sort) {
        this.setMask(fieldMaskSort);
        this.sort = _sort;
    }


    /**
     * Defaults to 0 to match the column default, but the default alone does not satisfy
     * validPrimaryKeyOrThrow.
     */
    private int type = 0;
    private final static int fieldMaskType = 3;
    public final static String fieldNameType = "ProfilePublishBook.type";
    public final static String fieldNameTypeRaw = "type";
    private final static int fieldHashCodeType = -790008278;

    public int getType() {
        return this.type;
    }

    public void setType(final int _type) {
        this.setMask(fieldMaskType);
        this.clearMask(fieldMaskId);
        this.type = _type;
    }


    private String userVid;
    private final static int fieldMaskUserVid = 2;
    public final static String fieldNameUserVid = "ProfilePublishBook.userVid";
    public final static String fieldNameUserVidRaw = "userVid";
    private final static int fieldHashCodeUserVid = 1990215510;

    public String getUserVid() {
        return this.userVid;
    }

    public void setUserVid(final String _userVid) {
        this.setMask(fieldMaskUserVid);
        this.clearMask(fieldMaskId);
        this.userVid = _userVid;
    }


    private final static int fieldCount = 7;
    /**
     * Insertion order fixes the column order for create and upgrade. book and lecture are integer
     * columns holding the referenced primary keys, and the map's size is the full-row test in
     * convertFrom.
     */
    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
    public final static String tableName = "ProfilePublishBook";
    static {

        COLUMNS.put(fieldNameIdRaw, "integer primary key");
        COLUMNS.put(fieldNameUserVidRaw, "varchar");
        COLUMNS.put(fieldNameTypeRaw, "integer default 0");
        COLUMNS.put(fieldNameBookRaw, "integer");
        COLUMNS.put(fieldNameLectureRaw, "integer");
        COLUMNS.put(fieldNameSortRaw, "integer");
        COLUMNS.put(fieldNameReadingCountRaw, "integer");
    }

    @Override
    public String toString() {
        // Lists only the key inputs userVid, book and type, each name taken after the table
        // prefix, and trims the final separator.
        final StringBuilder _sb = new StringBuilder();
        _sb.append(fieldNameUserVid.substring(fieldNameUserVid.indexOf(".")+1)).append("=").append(getUserVid()).append(", ");
        _sb.append(fieldNameBook.substring(fieldNameBook.indexOf(".")+1)).append("=").append(getBook()).append(", ");
        _sb.append(fieldNameType.substring(fieldNameType.indexOf(".")+1)).append("=").append(getType()).append(", ");
        return _sb.substring(0, _sb.length() - 2);
    }

    @Override
    public ProfilePublishBook clone() throws CloneNotSupportedException {
        // book and lecture are cloned deeply when marked. setBook on the copy clears its id mark,
        // so the copy rehashes its id from the cloned book on next use.
        ProfilePublishBook _d = (ProfilePublishBook) super.clone();
        if (this.hasMask(fieldMaskBook)) {
            _d.setBook(this.getBook().clone());
        }
        if (this.hasMask(fieldMaskLecture)) {
            _d.setLecture(this.getLecture().clone());
        }
        return _d;
    }

}
