/*
 * Maps records of reading or listening to and from the ReadRecord SQLite table through the
 * OfflineDomain base. Each instance records its set fields with per-field masks. convertFrom fills
 * them column by column, or from the per-database cache, and caches full rows; cloneFrom and
 * convertTo copy or write only set fields. The primary key is derived by hashId from bookId and
 * type together, so both must be set before getId() or a save, and changing either drops a stored
 * id. time is stored as epoch milliseconds and ttsProgress as JSON text. The offline column feeds
 * the offline operation type rather than a masked field.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;
import com.alibaba.fastjson.JSON;
import com.tencent.calvaza.model.customizeDomain.TTSProgress;
import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import moai.storage.Cache;
import moai.storage.Domain;

/**
 * The last thing read or listened to in a book, one row per book and kind ({@link #getType()}: 0 reading,
 * 1 a lecture or text-to-speech play record): when, where (offset, lecture progress, TTS progress) and
 * which review (lecture) or article played. Rows flagged offline wait to be reported to the server.
 * Packed flags (TTS newer than the lecture, article finished) live in the "intergrateAttr" column.
 */
public class ReadRecord extends OfflineDomain implements Cloneable {

    /**
     * Column list and types come from COLUMNS, including the offline column, which has no field of
     * its own.
     */
    public static void createTable(SQLiteDatabase _db) {
        createTable(_db, tableName, COLUMNS);
    }

    /**
     * Creates no indexes; the table is reached through its integer id.
     */
    public static void createIndex(SQLiteDatabase _db) {
    }

    static public void delete(SQLiteDatabase _db, String _where, String[] _whereArgs) {
        _db.delete(tableName, _where, _whereArgs);
    }

    public static void dropTable(SQLiteDatabase _db) {
        dropTable(_db, tableName);
    }

    /** The row id is a hash of bookId, type. */
    public static int generateId(String bookId, int type) {
        // Lets a caller compute a record's key from bookId and type. For example, it can locate a
        // book's reading row (type 0) and its listening row (type 1) without loading either.
        return hashId(bookId, type);
    }

    /**
     * Lists all twelve columns, offline included, each prefixed with the table name.
     */
    public static String getAllQueryFields() {
        return generatePrefixedFields(tableName, new String[] {
            fieldNameIdRaw, fieldNameBookIdRaw, fieldNameTypeRaw, fieldNameReviewIdRaw, fieldNameUserVidRaw, fieldNameTimeRaw, fieldNameOffsetRaw, fieldNameLectureProgressRaw, fieldNameTtsProgressRaw, fieldNameMpTitleRaw, fieldNameIntergrateAttrRaw, fieldNameOfflineRaw,
        });
    }

    /** The primary key column is always part of the result (appended when left out). */
    public static String getQueryFields(String... _fields) {
        // Example: getQueryFields("offset", "time") names no "id", so the result covers offset,
        // time and id. A call that names "id" anywhere is used as given, and a null element throws
        // NullPointerException at equals.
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

    /**
     * Upgrades the table against COLUMNS; a new field must be added there and handled in
     * convertFrom, convertTo and cloneFrom.
     */
    public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase _db) {
        return upgradeTable(_db, tableName, COLUMNS);
    }

    private void validPrimaryKeyOrThrow() {
        // Both key parts must have been set; their values are not checked, so a null bookId or
        // type 0 is accepted.
        if (!hasMask(fieldMaskBookId) || !hasMask(fieldMaskType)) {
            throw new RuntimeException("bookId, type is/are required to generate primaryKey before saving");
        }
    }

    @Override
    public <T extends Domain> void cloneFrom(T _another) {
        // A null argument throws NullPointerException from getClass().
        if (!(_another instanceof ReadRecord)) {
            throw new RuntimeException("cloneFrom different type " + _another.getClass());
        }
        final ReadRecord another = (ReadRecord) _another;
        // Copies only fields set on the source. When bookId or type is copied, its setter clears
        // the id copied just before, so the key is derived again from them. The offline state is
        // not copied.
        if (another.hasMask(fieldMaskId)) {
            setId(another.getId());
        }
        if (another.hasMask(fieldMaskBookId)) {
            setBookId(another.getBookId());
        }
        if (another.hasMask(fieldMaskType)) {
            setType(another.getType());
        }
        if (another.hasMask(fieldMaskReviewId)) {
            setReviewId(another.getReviewId());
        }
        if (another.hasMask(fieldMaskUserVid)) {
            setUserVid(another.getUserVid());
        }
        if (another.hasMask(fieldMaskTime)) {
            setTime(another.getTime());
        }
        if (another.hasMask(fieldMaskOffset)) {
            setOffset(another.getOffset());
        }
        if (another.hasMask(fieldMaskLectureProgress)) {
            setLectureProgress(another.getLectureProgress());
        }
        if (another.hasMask(fieldMaskTtsProgress)) {
            setTtsProgress(another.getTtsProgress());
        }
        if (another.hasMask(fieldMaskMpTitle)) {
            setMpTitle(another.getMpTitle());
        }
        if (another.hasMask(fieldMaskIntergrateAttr)) {
            setIntergrateAttr(another.getIntergrateAttr());
        }
    }

    @Override
    public void convertFrom(Cursor _cursor) {
        final String[] _columns = _cursor.getColumnNames();
        // Any other cursor type, or a cursor without column names, leaves this instance unchanged.
        if (_columns == null || !(_cursor instanceof AbstractCursor)) { return; }
        final AbstractCursor _sc = (AbstractCursor) _cursor;
        // If the per-database cache fills this instance, column parsing is skipped.
        if (Cache.from(_sc.getDatabase()).getCache(ReadRecord.class).clone(_sc, this, null)) {
            return;
        }
        for (int i = 0; i < _columns.length; i++) {
            // Each column name's String.hashCode() is compared with the fieldHashCode constants;
            // unmatched columns fall through and are ignored.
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
            if (_columnHashCode == fieldHashCodeType) {
                this.type = _sc.getInt(i);
                this.setMask(fieldMaskType);
                continue;
            }
            if (_columnHashCode == fieldHashCodeReviewId) {
                this.reviewId = _sc.getString(i);
                this.setMask(fieldMaskReviewId);
                continue;
            }
            if (_columnHashCode == fieldHashCodeUserVid) {
                this.userVid = _sc.getString(i);
                this.setMask(fieldMaskUserVid);
                continue;
            }
            if (_columnHashCode == fieldHashCodeTime) {
                // A NULL column gives a null Date; otherwise the long is taken as epoch
                // milliseconds.
                this.time = (_sc.isNull(i) ? null : new Date(_sc.getLong(i)));
                this.setMask(fieldMaskTime);
                continue;
            }
            if (_columnHashCode == fieldHashCodeOffset) {
                this.offset = _sc.getInt(i);
                this.setMask(fieldMaskOffset);
                continue;
            }
            if (_columnHashCode == fieldHashCodeLectureProgress) {
                this.lectureProgress = _sc.getInt(i);
                this.setMask(fieldMaskLectureProgress);
                continue;
            }
            if (_columnHashCode == fieldHashCodeTtsProgress) {
                // The column holds ttsProgress as JSON text, parsed back into a TTSProgress with
                // fastjson.
                this.ttsProgress = JSON.parseObject(_sc.getString(i), TTSProgress.class);
                this.setMask(fieldMaskTtsProgress);
                continue;
            }
            if (_columnHashCode == fieldHashCodeMpTitle) {
                this.mpTitle = _sc.getString(i);
                this.setMask(fieldMaskMpTitle);
                continue;
            }
            if (_columnHashCode == fieldHashCodeIntergrateAttr) {
                this.intergrateAttr = _sc.getInt(i);
                this.setMask(fieldMaskIntergrateAttr);
                continue;
            }
            if (_columnHashCode == fieldHashCodeOffline) {
                // The offline column has no mask of its own; it sets the offline operation type
                // inherited from the base class.
                setOfflineOptType(_sc.getInt(i));
                continue;
            }
        }
        // A row is cached only when it has as many columns as COLUMNS (twelve), so partial
        // projections are never put in the cache.
        if (COLUMNS.size() == _columns.length) {
            Cache.from(_sc.getDatabase()).getCache(ReadRecord.class).put(getPrimaryKeyValue(), this);
        }
    }

    @Override
    public ContentValues convertTo() {
        // Only set fields go into the values; the offline column is never written here.
        final ContentValues _values = new ContentValues();
        if (this.hasMask(fieldMaskId)) {
            _values.put(fieldNameIdRaw, this.id);
        }
        if (this.hasMask(fieldMaskBookId)) {
            _values.put(fieldNameBookIdRaw, this.bookId);
        }
        if (this.hasMask(fieldMaskType)) {
            _values.put(fieldNameTypeRaw, this.type);
        }
        if (this.hasMask(fieldMaskReviewId)) {
            _values.put(fieldNameReviewIdRaw, this.reviewId);
        }
        if (this.hasMask(fieldMaskUserVid)) {
            _values.put(fieldNameUserVidRaw, this.userVid);
        }
        if (this.hasMask(fieldMaskTime)) {
            // A null time is written as 0, so it reads back as new Date(0) rather than null.
            _values.put(fieldNameTimeRaw, (this.time != null ? this.time.getTime() : 0L));
        }
        if (this.hasMask(fieldMaskOffset)) {
            _values.put(fieldNameOffsetRaw, this.offset);
        }
        if (this.hasMask(fieldMaskLectureProgress)) {
            _values.put(fieldNameLectureProgressRaw, this.lectureProgress);
        }
        if (this.hasMask(fieldMaskTtsProgress)) {
            // Serialized to JSON text by Domain.toJSONString, the form convertFrom parses back.
            _values.put(fieldNameTtsProgressRaw, Domain.toJSONString(this.ttsProgress));
        }
        if (this.hasMask(fieldMaskMpTitle)) {
            _values.put(fieldNameMpTitleRaw, this.mpTitle);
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
        if (hasMask(fieldMaskId) && _key != this.id) {
            throw new RuntimeException(String.format("id=%d is not match to generateId(bookId, type)=%d", this.id, _key));
        }
        this.setId(_key);
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    private int id;
    /**
     * Mask numbers, one per field, used with setMask, hasMask and clearMask to record which fields
     * hold values.
     */
    private final static int fieldMaskId = 1;
    public final static String fieldNameId = "ReadRecord.id";
    public final static String fieldNameIdRaw = "id";
    private final static int fieldHashCodeId = -116345165;

    private final static String primaryKey = fieldNameIdRaw;

    /** Derived from bookId, type on first access; throws when they were never set. */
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
        // Uses the same hashId(bookId, type) as the static generateId, so keys computed by callers
        // match the ones saved.
        return hashId(bookId, type);
    }

    public void setId(int _id) {
        // Marks the id as set; a value that differs from the derived one is rejected on save.
        this.setMask(fieldMaskId);
        this.id = _id;
    }

    private String bookId;
    private final static int fieldMaskBookId = 2;
    public final static String fieldNameBookId = "ReadRecord.bookId";
    public final static String fieldNameBookIdRaw = "bookId";
    private final static int fieldHashCodeBookId = -193115268;

    public String getBookId() {
        return this.bookId;
    }

    public void setBookId(String _bookId) {
        this.setMask(fieldMaskBookId);
        // bookId is part of the key, so a stored id is cleared and derived again on the next
        // getId().
        this.clearMask(fieldMaskId);
        this.bookId = _bookId;
    }

    private int type;
    private final static int fieldMaskType = 3;
    public final static String fieldNameType = "ReadRecord.type";
    public final static String fieldNameTypeRaw = "type";
    private final static int fieldHashCodeType = -138202414;

    public int getType() {
        return this.type;
    }

    public void setType(int _type) {
        this.setMask(fieldMaskType);
        // type is also part of the key, so changing it clears the id just as setBookId does.
        this.clearMask(fieldMaskId);
        this.type = _type;
    }

    private String reviewId;
    private final static int fieldMaskReviewId = 4;
    public final static String fieldNameReviewId = "ReadRecord.reviewId";
    public final static String fieldNameReviewIdRaw = "reviewId";
    private final static int fieldHashCodeReviewId = 1129292331;

    public String getReviewId() {
        return this.reviewId;
    }

    public void setReviewId(String _reviewId) {
        this.setMask(fieldMaskReviewId);
        this.reviewId = _reviewId;
    }

    private String userVid;
    private final static int fieldMaskUserVid = 5;
    public final static String fieldNameUserVid = "ReadRecord.userVid";
    public final static String fieldNameUserVidRaw = "userVid";
    private final static int fieldHashCodeUserVid = -1903402578;

    public String getUserVid() {
        return this.userVid;
    }

    public void setUserVid(String _userVid) {
        this.setMask(fieldMaskUserVid);
        this.userVid = _userVid;
    }

    /**
     * Stored in an integer column as epoch milliseconds.
     */
    private Date time;
    private final static int fieldMaskTime = 6;
    public final static String fieldNameTime = "ReadRecord.time";
    public final static String fieldNameTimeRaw = "time";
    private final static int fieldHashCodeTime = -138217883;

    public Date getTime() {
        return this.time;
    }

    public void setTime(Date _time) {
        this.setMask(fieldMaskTime);
        this.time = _time;
    }

    private int offset;
    private final static int fieldMaskOffset = 7;
    public final static String fieldNameOffset = "ReadRecord.offset";
    public final static String fieldNameOffsetRaw = "offset";
    private final static int fieldHashCodeOffset = 170492459;

    public int getOffset() {
        return this.offset;
    }

    public void setOffset(int _offset) {
        this.setMask(fieldMaskOffset);
        this.offset = _offset;
    }

    private int lectureProgress;
    private final static int fieldMaskLectureProgress = 8;
    public final static String fieldNameLectureProgress = "ReadRecord.lectureProgress";
    public final static String fieldNameLectureProgressRaw = "lectureProgress";
    private final static int fieldHashCodeLectureProgress = -1587641549;

    public int getLectureProgress() {
        return this.lectureProgress;
    }

    public void setLectureProgress(int _lectureProgress) {
        this.setMask(fieldMaskLectureProgress);
        this.lectureProgress = _lectureProgress;
    }

    /**
     * Kept as an object here but stored as JSON text in a varchar column.
     */
    private TTSProgress ttsProgress;
    private final static int fieldMaskTtsProgress = 9;
    public final static String fieldNameTtsProgress = "ReadRecord.ttsProgress";
    public final static String fieldNameTtsProgressRaw = "ttsProgress";
    private final static int fieldHashCodeTtsProgress = 1275979432;

    public TTSProgress getTtsProgress() {
        return this.ttsProgress;
    }

    public void setTtsProgress(TTSProgress _ttsProgress) {
        this.setMask(fieldMaskTtsProgress);
        this.ttsProgress = _ttsProgress;
    }

    private String mpTitle;
    private final static int fieldMaskMpTitle = 10;
    public final static String fieldNameMpTitle = "ReadRecord.mpTitle";
    public final static String fieldNameMpTitleRaw = "mpTitle";
    private final static int fieldHashCodeMpTitle = -515323939;

    public String getMpTitle() {
        return this.mpTitle;
    }

    public void setMpTitle(String _mpTitle) {
        this.setMask(fieldMaskMpTitle);
        this.mpTitle = _mpTitle;
    }

    /**
     * Holds a bit set of flags read and written through hasAttr and setAttr.
     */
    private int intergrateAttr;
    private final static int fieldMaskIntergrateAttr = 11;
    public final static String fieldNameIntergrateAttr = "ReadRecord.intergrateAttr";
    public final static String fieldNameIntergrateAttrRaw = "intergrateAttr";
    private final static int fieldHashCodeIntergrateAttr = -494588780;

    public int getIntergrateAttr() {
        return this.intergrateAttr;
    }

    public void setIntergrateAttr(int _intergrateAttr) {
        this.setMask(fieldMaskIntergrateAttr);
        this.intergrateAttr = _intergrateAttr;
    }

    /**
     * The offline column has a name and a hash but no field or mask; convertFrom routes it to
     * setOfflineOptType.
     */
    private final static int fieldHashCodeOffline = 990094155;
    public final static String fieldNameOffline = "ReadRecord.offline";
    public final static String fieldNameOfflineRaw = "offline";

    /**
     * Holds twelve columns in insertion order; convertFrom compares a cursor's column count with
     * this size before caching.
     */
    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
    public final static String tableName = "ReadRecord";
    static {
        COLUMNS.put(fieldNameIdRaw, "integer primary key");
        COLUMNS.put(fieldNameBookIdRaw, "varchar");
        COLUMNS.put(fieldNameTypeRaw, "integer");
        COLUMNS.put(fieldNameReviewIdRaw, "varchar");
        COLUMNS.put(fieldNameUserVidRaw, "varchar");
        COLUMNS.put(fieldNameTimeRaw, "integer");
        COLUMNS.put(fieldNameOffsetRaw, "integer");
        COLUMNS.put(fieldNameLectureProgressRaw, "integer");
        COLUMNS.put(fieldNameTtsProgressRaw, "varchar");
        COLUMNS.put(fieldNameMpTitleRaw, "varchar");
        COLUMNS.put(fieldNameIntergrateAttrRaw, "integer");
        COLUMNS.put(fieldNameOfflineRaw, "integer");
    }

    @Override
    public String toString() {
        // Prints the two key fields, e.g. "bookId=b1, type=0", after the trailing separator is cut
        // off.
        final StringBuilder _sb = new StringBuilder();
        _sb.append("bookId=").append(getBookId()).append(", ");
        _sb.append("type=").append(getType()).append(", ");
        return _sb.substring(0, _sb.length() - 2);
    }

    @Override
    public ReadRecord clone() throws CloneNotSupportedException {
        return (ReadRecord) super.clone();
    }

    /**
     * Bit values inside intergrateAttr: 1 for TTS newer, 2 for article finished.
     */
    private static final int ATTR_TTS_NEWER = 1;
    private static final int ATTR_MP_FINISH_READING = 1 << 1;

    private boolean hasAttr(int _bit) {
        // True when any bit of _bit is set in intergrateAttr.
        return (this.intergrateAttr & _bit) != 0;
    }

    private void setAttr(int _bit, boolean _on) {
        // Goes through setIntergrateAttr, so the field's mask is set and convertTo writes the
        // change. Example: starting from 0, setTtsNewer(true) gives 1 and setMpFinishReading(true)
        // gives 3. setTtsNewer(false) then gives 3 & ~1 = 2.
        setIntergrateAttr(_on ? (this.intergrateAttr | _bit) : (this.intergrateAttr & ~_bit));
    }

    /** True when the text-to-speech progress is newer than the lecture's (the book was last listened to by TTS). */
    public boolean getTtsNewer() {
        return hasAttr(ATTR_TTS_NEWER);
    }

    public void setTtsNewer(boolean _ttsNewer) {
        // Leaves the article-finished bit as it is.
        setAttr(ATTR_TTS_NEWER, _ttsNewer);
    }

    /** For an article (mp) record: whether the article was read to its end. */
    public boolean getMpFinishReading() {
        return hasAttr(ATTR_MP_FINISH_READING);
    }

    public void setMpFinishReading(boolean _mpFinishReading) {
        // Leaves the TTS bit as it is.
        setAttr(ATTR_MP_FINISH_READING, _mpFinishReading);
    }

}
