/*
 * Maps one row of the ShelfInfo table, keyed by userVid, to an object and back through the moai
 * Domain base class. Each setter marks its field in a mask. convertTo writes only marked fields,
 * cloneFrom copies only the source's marked fields, and convertFrom marks each column it reads.
 * The integer id is derived as hashId(userVid). setUserVid clears any held id, and getId or
 * generatePrimaryKeyOrThrow compute it on demand. Reading tries the per-database Cache first, and
 * a cursor with the full column count puts the filled object back under its key.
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
 * What is known about a friend shelf: how many books stand in each of its lists and the
 * synckeys of the brief and the complete shelf last loaded.
 */
public class ShelfInfo extends Domain implements Cloneable {

    public static void createTable(SQLiteDatabase _db) {
        // Creates the table from COLUMNS: integer primary key id, varchar userVid and seven
        // integer columns.
        createTable(_db, tableName, COLUMNS);
    }

    /**
     * No indexes besides the primary key are created.
     */
    public static void createIndex(SQLiteDatabase _db) {
    }

    static public void delete(SQLiteDatabase _db, String _where, String[] _whereArgs) {
        // The where clause and its arguments go to the database unchanged.
        _db.delete(tableName, _where, _whereArgs);
    }

    public static void dropTable(SQLiteDatabase _db) {
        dropTable(_db, tableName);
    }

    /** The row id is a hash of userVid. */
    public static int generateId(String userVid) {
        // Equal to what an instance with this userVid computes in getId, so callers can look up or
        // delete a row by key from userVid alone.
        return hashId(userVid);
    }

    public static String getAllQueryFields() {
        // All nine columns in COLUMNS order, prefixed with the table name by
        // generatePrefixedFields.
        return generatePrefixedFields(tableName, new String[] {
            fieldNameIdRaw, fieldNameUserVidRaw, fieldNameRecentBookCountRaw, fieldNameCommonReadBookCountRaw, fieldNameFinishReadBookCountRaw, fieldNameLectureBookCountRaw, fieldNamePublishedBookCountRaw, fieldNameBriefSynckeyRaw, fieldNameCompleteSynckeyRaw,
        });
    }

    /** The primary key column is always part of the result (appended when left out). */
    public static String getQueryFields(String... _fields) {
        // Searches for the raw "id"; any null element makes equals throw NullPointerException.
        for (int i = 0; i < _fields.length; i++) {
            if (_fields[i].equals(fieldNameIdRaw)) {
                return generatePrefixedFields(tableName, _fields);
            }
        }
        // Example: getQueryFields("briefSynckey") becomes {"briefSynckey", "id"}, so the result
        // always carries the key.
        String[] _prefixedFields = new String[_fields.length + 1];
        System.arraycopy(_fields, 0, _prefixedFields, 0, _fields.length);
        _prefixedFields[_fields.length] = fieldNameIdRaw;
        return generatePrefixedFields(tableName, _prefixedFields);
    }

    public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase _db) {
        return upgradeTable(_db, tableName, COLUMNS);
    }

    private void validPrimaryKeyOrThrow() {
        // userVid is the only key input; without it no id can be produced and saving throws.
        if (!hasMask(fieldMaskUserVid)) {
            throw new RuntimeException("userVid is/are required to generate primaryKey before saving");
        }
    }

    @Override
    public <T extends Domain> void cloneFrom(T _another) {
        if (!(_another instanceof ShelfInfo)) {
            throw new RuntimeException("cloneFrom different type " + _another.getClass());
        }
        final ShelfInfo another = (ShelfInfo) _another;
        // setUserVid runs after setId and clears the id mask. So a source with userVid set passes
        // on only its userVid, and the id is rehashed from it on next use.
        if (another.hasMask(fieldMaskId)) {
            setId(another.getId());
        }
        if (another.hasMask(fieldMaskUserVid)) {
            setUserVid(another.getUserVid());
        }
        if (another.hasMask(fieldMaskRecentBookCount)) {
            setRecentBookCount(another.getRecentBookCount());
        }
        if (another.hasMask(fieldMaskCommonReadBookCount)) {
            setCommonReadBookCount(another.getCommonReadBookCount());
        }
        if (another.hasMask(fieldMaskFinishReadBookCount)) {
            setFinishReadBookCount(another.getFinishReadBookCount());
        }
        if (another.hasMask(fieldMaskLectureBookCount)) {
            setLectureBookCount(another.getLectureBookCount());
        }
        if (another.hasMask(fieldMaskPublishedBookCount)) {
            setPublishedBookCount(another.getPublishedBookCount());
        }
        if (another.hasMask(fieldMaskBriefSynckey)) {
            setBriefSynckey(another.getBriefSynckey());
        }
        if (another.hasMask(fieldMaskCompleteSynckey)) {
            setCompleteSynckey(another.getCompleteSynckey());
        }
    }

    @Override
    public void convertFrom(Cursor _cursor) {
        final String[] _columns = _cursor.getColumnNames();
        // Without an AbstractCursor or column names, the method returns and no field or mask
        // changes.
        if (_columns == null || !(_cursor instanceof AbstractCursor)) { return; }
        final AbstractCursor _sc = (AbstractCursor) _cursor;
        // If the Cache already holds this row, it fills this object and the column loop is
        // skipped.
        if (Cache.from(_sc.getDatabase()).getCache(ShelfInfo.class).clone(_sc, this, null)) {
            return;
        }
        for (int i = 0; i < _columns.length; i++) {
            // Column names are identified by their String.hashCode matching a fieldHashCode
            // constant; anything else is ignored.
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
            if (_columnHashCode == fieldHashCodeRecentBookCount) {
                this.recentBookCount = _sc.getInt(i);
                this.setMask(fieldMaskRecentBookCount);
                continue;
            }
            if (_columnHashCode == fieldHashCodeCommonReadBookCount) {
                this.commonReadBookCount = _sc.getInt(i);
                this.setMask(fieldMaskCommonReadBookCount);
                continue;
            }
            if (_columnHashCode == fieldHashCodeFinishReadBookCount) {
                this.finishReadBookCount = _sc.getInt(i);
                this.setMask(fieldMaskFinishReadBookCount);
                continue;
            }
            if (_columnHashCode == fieldHashCodeLectureBookCount) {
                this.lectureBookCount = _sc.getInt(i);
                this.setMask(fieldMaskLectureBookCount);
                continue;
            }
            if (_columnHashCode == fieldHashCodePublishedBookCount) {
                this.publishedBookCount = _sc.getInt(i);
                this.setMask(fieldMaskPublishedBookCount);
                continue;
            }
            if (_columnHashCode == fieldHashCodeBriefSynckey) {
                // Synckeys are read with getLong, so values past the int range survive the round
                // trip.
                this.briefSynckey = _sc.getLong(i);
                this.setMask(fieldMaskBriefSynckey);
                continue;
            }
            if (_columnHashCode == fieldHashCodeCompleteSynckey) {
                this.completeSynckey = _sc.getLong(i);
                this.setMask(fieldMaskCompleteSynckey);
                continue;
            }
        }
        // Only a cursor with as many columns as COLUMNS puts this object in the Cache, keyed by
        // getPrimaryKeyValue. That call throws if neither id nor userVid was read.
        if (COLUMNS.size() == _columns.length) {
            Cache.from(_sc.getDatabase()).getCache(ShelfInfo.class).put(getPrimaryKeyValue(), this);
        }
    }

    @Override
    public ContentValues convertTo() {
        // A value is put only for fields whose mask is set, so unset counts are not written as
        // zero.
        final ContentValues _values = new ContentValues();
        if (this.hasMask(fieldMaskId)) {
            _values.put(fieldNameIdRaw, this.id);
        }
        if (this.hasMask(fieldMaskUserVid)) {
            _values.put(fieldNameUserVidRaw, this.userVid);
        }
        if (this.hasMask(fieldMaskRecentBookCount)) {
            _values.put(fieldNameRecentBookCountRaw, this.recentBookCount);
        }
        if (this.hasMask(fieldMaskCommonReadBookCount)) {
            _values.put(fieldNameCommonReadBookCountRaw, this.commonReadBookCount);
        }
        if (this.hasMask(fieldMaskFinishReadBookCount)) {
            _values.put(fieldNameFinishReadBookCountRaw, this.finishReadBookCount);
        }
        if (this.hasMask(fieldMaskLectureBookCount)) {
            _values.put(fieldNameLectureBookCountRaw, this.lectureBookCount);
        }
        if (this.hasMask(fieldMaskPublishedBookCount)) {
            _values.put(fieldNamePublishedBookCountRaw, this.publishedBookCount);
        }
        if (this.hasMask(fieldMaskBriefSynckey)) {
            _values.put(fieldNameBriefSynckeyRaw, this.briefSynckey);
        }
        if (this.hasMask(fieldMaskCompleteSynckey)) {
            _values.put(fieldNameCompleteSynckeyRaw, this.completeSynckey);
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
        // Example: with setUserVid("u") and no setId, the key is hashId("u") and becomes the id.
        // With setId(3) after setUserVid, saving throws unless 3 equals hashId("u").
        final int _key = generateId();
        if (hasMask(fieldMaskId) && _key != this.id) {
            throw new RuntimeException(String.format("id=%d is not match to generateId(userVid)=%d", this.id, _key));
        }
        this.setId(_key);
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    private int id;
    /**
     * Mask number for id, passed to setMask, hasMask and clearMask.
     */
    private final static int fieldMaskId = 1;
    public final static String fieldNameId = "ShelfInfo.id";
    public final static String fieldNameIdRaw = "id";
    /**
     * Compared against column-name hashCodes in convertFrom.
     */
    private final static int fieldHashCodeId = 608096482;

    /**
     * The primary key is the raw id column, returned by getPrimaryKeyName.
     */
    private final static String primaryKey = fieldNameIdRaw;

    /** Derived from userVid on first access; throws when they were never set. */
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
        // Hashes userVid; callers check the mask with validPrimaryKeyOrThrow before reaching here.
        return hashId(userVid);
    }

    public void setId(int _id) {
        // Marks id as assigned, so getId returns it unchanged until setUserVid clears the mask.
        this.setMask(fieldMaskId);
        this.id = _id;
    }

    private String userVid;
    private final static int fieldMaskUserVid = 2;
    public final static String fieldNameUserVid = "ShelfInfo.userVid";
    public final static String fieldNameUserVidRaw = "userVid";
    private final static int fieldHashCodeUserVid = -565031713;

    public String getUserVid() {
        return this.userVid;
    }

    public void setUserVid(String _userVid) {
        this.setMask(fieldMaskUserVid);
        // A new userVid invalidates the old key, so the next getId or save recomputes it.
        this.clearMask(fieldMaskId);
        this.userVid = _userVid;
    }

    private int recentBookCount;
    private final static int fieldMaskRecentBookCount = 3;
    public final static String fieldNameRecentBookCount = "ShelfInfo.recentBookCount";
    public final static String fieldNameRecentBookCountRaw = "recentBookCount";
    private final static int fieldHashCodeRecentBookCount = -1265158364;

    public int getRecentBookCount() {
        return this.recentBookCount;
    }

    public void setRecentBookCount(int _recentBookCount) {
        // Counts are not part of the key, so this and the other count setters leave the id mask
        // untouched.
        this.setMask(fieldMaskRecentBookCount);
        this.recentBookCount = _recentBookCount;
    }

    private int commonReadBookCount;
    private final static int fieldMaskCommonReadBookCount = 4;
    public final static String fieldNameCommonReadBookCount = "ShelfInfo.commonReadBookCount";
    public final static String fieldNameCommonReadBookCountRaw = "commonReadBookCount";
    private final static int fieldHashCodeCommonReadBookCount = 1814420894;

    public int getCommonReadBookCount() {
        return this.commonReadBookCount;
    }

    public void setCommonReadBookCount(int _commonReadBookCount) {
        this.setMask(fieldMaskCommonReadBookCount);
        this.commonReadBookCount = _commonReadBookCount;
    }

    private int finishReadBookCount;
    private final static int fieldMaskFinishReadBookCount = 5;
    public final static String fieldNameFinishReadBookCount = "ShelfInfo.finishReadBookCount";
    public final static String fieldNameFinishReadBookCountRaw = "finishReadBookCount";
    private final static int fieldHashCodeFinishReadBookCount = 542575606;

    public int getFinishReadBookCount() {
        return this.finishReadBookCount;
    }

    public void setFinishReadBookCount(int _finishReadBookCount) {
        this.setMask(fieldMaskFinishReadBookCount);
        this.finishReadBookCount = _finishReadBookCount;
    }

    private int lectureBookCount;
    private final static int fieldMaskLectureBookCount = 6;
    public final static String fieldNameLectureBookCount = "ShelfInfo.lectureBookCount";
    public final static String fieldNameLectureBookCountRaw = "lectureBookCount";
    private final static int fieldHashCodeLectureBookCount = 101911375;

    public int getLectureBookCount() {
        return this.lectureBookCount;
    }

    public void setLectureBookCount(int _lectureBookCount) {
        this.setMask(fieldMaskLectureBookCount);
        this.lectureBookCount = _lectureBookCount;
    }

    private int publishedBookCount;
    private final static int fieldMaskPublishedBookCount = 7;
    public final static String fieldNamePublishedBookCount = "ShelfInfo.publishedBookCount";
    public final static String fieldNamePublishedBookCountRaw = "publishedBookCount";
    private final static int fieldHashCodePublishedBookCount = 583053087;

    public int getPublishedBookCount() {
        return this.publishedBookCount;
    }

    public void setPublishedBookCount(int _publishedBookCount) {
        this.setMask(fieldMaskPublishedBookCount);
        this.publishedBookCount = _publishedBookCount;
    }

    private long briefSynckey;
    private final static int fieldMaskBriefSynckey = 8;
    public final static String fieldNameBriefSynckey = "ShelfInfo.briefSynckey";
    public final static String fieldNameBriefSynckeyRaw = "briefSynckey";
    private final static int fieldHashCodeBriefSynckey = -1329970415;

    public long getBriefSynckey() {
        return this.briefSynckey;
    }

    public void setBriefSynckey(long _briefSynckey) {
        // Only marks and stores the value; nothing compares briefSynckey with completeSynckey.
        this.setMask(fieldMaskBriefSynckey);
        this.briefSynckey = _briefSynckey;
    }

    private long completeSynckey;
    private final static int fieldMaskCompleteSynckey = 9;
    public final static String fieldNameCompleteSynckey = "ShelfInfo.completeSynckey";
    public final static String fieldNameCompleteSynckeyRaw = "completeSynckey";
    private final static int fieldHashCodeCompleteSynckey = -1498491388;

    public long getCompleteSynckey() {
        return this.completeSynckey;
    }

    public void setCompleteSynckey(long _completeSynckey) {
        // Like the brief synckey, a plain long with its own mask, unrelated to the key.
        this.setMask(fieldMaskCompleteSynckey);
        this.completeSynckey = _completeSynckey;
    }

    /**
     * Insertion order is kept with id first; convertFrom uses its size to decide whether to cache
     * a row.
     */
    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
    public final static String tableName = "ShelfInfo";
    static {
        COLUMNS.put(fieldNameIdRaw, "integer primary key");
        COLUMNS.put(fieldNameUserVidRaw, "varchar");
        COLUMNS.put(fieldNameRecentBookCountRaw, "integer");
        COLUMNS.put(fieldNameCommonReadBookCountRaw, "integer");
        COLUMNS.put(fieldNameFinishReadBookCountRaw, "integer");
        COLUMNS.put(fieldNameLectureBookCountRaw, "integer");
        COLUMNS.put(fieldNamePublishedBookCountRaw, "integer");
        COLUMNS.put(fieldNameBriefSynckeyRaw, "integer");
        COLUMNS.put(fieldNameCompleteSynckeyRaw, "integer");
    }

    @Override
    public String toString() {
        final StringBuilder _sb = new StringBuilder();
        // Only userVid is shown; trimming the trailing ", " gives for example "userVid=v1".
        _sb.append("userVid=").append(getUserVid()).append(", ");
        return _sb.substring(0, _sb.length() - 2);
    }

    @Override
    public ShelfInfo clone() throws CloneNotSupportedException {
        // Delegates to super.clone and returns the copy typed as ShelfInfo.
        return (ShelfInfo) super.clone();
    }

}
