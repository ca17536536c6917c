/*
 * Maps one row of the SenseChapter table to an object and back through the moai Domain base class.
 * Every setter marks its field in a mask, and convertTo, cloneFrom and convertFrom act only on
 * marked fields. The row id is a hash of name and reviewId together. Both of those setters clear
 * the id mask, and getId or generatePrimaryKeyOrThrow recomputes it once both key fields are set.
 * Reads go through the per-database Cache first, and a cursor carrying the full column set stores
 * the filled object back into it.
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
 * One issue of a named topic series (the "hotTopics" of a SenseList): the article review it opens
 * (reviewId), its issue number, title and covers (wideCover on wide screens), kept in list order (seq)
 * with the time the list was last updated (newUpdateTime, ms).
 */
public class SenseChapter extends Domain implements Cloneable {

    public static void createTable(SQLiteDatabase _db) {
        // Builds the table from COLUMNS: an integer primary key, four varchar and four integer
        // columns.
        createTable(_db, tableName, COLUMNS);
    }

    /**
     * Nothing is indexed beyond the primary key, so queries by name or seq scan the table.
     */
    public static void createIndex(SQLiteDatabase _db) {
    }

    static public void delete(SQLiteDatabase _db, String _where, String[] _whereArgs) {
        // Where clause and arguments are passed straight to the database without checks.
        _db.delete(tableName, _where, _whereArgs);
    }

    public static void dropTable(SQLiteDatabase _db) {
        dropTable(_db, tableName);
    }

    /** The row id is a hash of name, reviewId. */
    public static int generateId(String name, String reviewId) {
        // Uses the same hashId call as the instance generateId, so rows can be addressed by key
        // from name and reviewId alone. Argument order matters: generateId(name, reviewId) is
        // hashed in that order.
        return hashId(name, reviewId);
    }

    public static String getAllQueryFields() {
        // Every column, in COLUMNS order, table-prefixed by generatePrefixedFields.
        return generatePrefixedFields(tableName, new String[] {
            fieldNameIdRaw, fieldNameNameRaw, fieldNameReviewIdRaw, fieldNameIssueRaw, fieldNameTitleRaw, fieldNameCoverRaw, fieldNameWideCoverRaw, fieldNameSeqRaw, fieldNameNewUpdateTimeRaw,
        });
    }

    /** The primary key column is always part of the result (appended when left out). */
    public static String getQueryFields(String... _fields) {
        // Exact match on the raw name "id"; a null element in _fields throws NullPointerException.
        for (int i = 0; i < _fields.length; i++) {
            if (_fields[i].equals(fieldNameIdRaw)) {
                return generatePrefixedFields(tableName, _fields);
            }
        }
        // Example: getQueryFields("title", "seq") becomes {"title", "seq", "id"}.
        String[] _prefixedFields = new String[_fields.length + 1];
        System.arraycopy(_fields, 0, _prefixedFields, 0, _fields.length);
        _prefixedFields[_fields.length] = fieldNameIdRaw;
        return generatePrefixedFields(tableName, _prefixedFields);
    }

    public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase _db) {
        return upgradeTable(_db, tableName, COLUMNS);
    }

    private void validPrimaryKeyOrThrow() {
        // Both key parts are required; with only name set, getId and saving throw with this
        // message.
        if (!hasMask(fieldMaskName) || !hasMask(fieldMaskReviewId)) {
            throw new RuntimeException("name, reviewId is/are required to generate primaryKey before saving");
        }
    }

    @Override
    public <T extends Domain> void cloneFrom(T _another) {
        if (!(_another instanceof SenseChapter)) {
            throw new RuntimeException("cloneFrom different type " + _another.getClass());
        }
        final SenseChapter another = (SenseChapter) _another;
        // The id is copied first, but setName and setReviewId each clear the id mask. So if the
        // source has either key field set, the copied id is discarded and later rehashed from the
        // copied name and reviewId.
        if (another.hasMask(fieldMaskId)) {
            setId(another.getId());
        }
        if (another.hasMask(fieldMaskName)) {
            setName(another.getName());
        }
        if (another.hasMask(fieldMaskReviewId)) {
            setReviewId(another.getReviewId());
        }
        if (another.hasMask(fieldMaskIssue)) {
            setIssue(another.getIssue());
        }
        if (another.hasMask(fieldMaskTitle)) {
            setTitle(another.getTitle());
        }
        if (another.hasMask(fieldMaskCover)) {
            setCover(another.getCover());
        }
        if (another.hasMask(fieldMaskWideCover)) {
            setWideCover(another.getWideCover());
        }
        if (another.hasMask(fieldMaskSeq)) {
            setSeq(another.getSeq());
        }
        if (another.hasMask(fieldMaskNewUpdateTime)) {
            setNewUpdateTime(another.getNewUpdateTime());
        }
    }

    @Override
    public void convertFrom(Cursor _cursor) {
        final String[] _columns = _cursor.getColumnNames();
        // Returns without touching the object when the cursor is not an AbstractCursor or has no
        // column names.
        if (_columns == null || !(_cursor instanceof AbstractCursor)) { return; }
        final AbstractCursor _sc = (AbstractCursor) _cursor;
        // A true result from the Cache means this object was filled for the current row, and the
        // columns are not read.
        if (Cache.from(_sc.getDatabase()).getCache(SenseChapter.class).clone(_sc, this, null)) {
            return;
        }
        for (int i = 0; i < _columns.length; i++) {
            // Columns are recognised by the hashCode of their names compared with the
            // fieldHashCode constants; unmatched columns are skipped.
            final int _columnHashCode = _columns[i].hashCode();
            if (_columnHashCode == fieldHashCodeId) {
                this.id = _sc.getInt(i);
                this.setMask(fieldMaskId);
                continue;
            }
            if (_columnHashCode == fieldHashCodeName) {
                this.name = _sc.getString(i);
                this.setMask(fieldMaskName);
                continue;
            }
            if (_columnHashCode == fieldHashCodeReviewId) {
                this.reviewId = _sc.getString(i);
                this.setMask(fieldMaskReviewId);
                continue;
            }
            if (_columnHashCode == fieldHashCodeIssue) {
                this.issue = _sc.getInt(i);
                this.setMask(fieldMaskIssue);
                continue;
            }
            if (_columnHashCode == fieldHashCodeTitle) {
                this.title = _sc.getString(i);
                this.setMask(fieldMaskTitle);
                continue;
            }
            if (_columnHashCode == fieldHashCodeCover) {
                this.cover = _sc.getString(i);
                this.setMask(fieldMaskCover);
                continue;
            }
            if (_columnHashCode == fieldHashCodeWideCover) {
                this.wideCover = _sc.getString(i);
                this.setMask(fieldMaskWideCover);
                continue;
            }
            if (_columnHashCode == fieldHashCodeSeq) {
                this.seq = _sc.getInt(i);
                this.setMask(fieldMaskSeq);
                continue;
            }
            if (_columnHashCode == fieldHashCodeNewUpdateTime) {
                // Read with getLong so the full 64-bit time value is kept.
                this.newUpdateTime = _sc.getLong(i);
                this.setMask(fieldMaskNewUpdateTime);
                continue;
            }
        }
        // Caches only when the cursor has as many columns as COLUMNS, keyed by getPrimaryKeyValue.
        // That call throws if no id column was read and name or reviewId is missing.
        if (COLUMNS.size() == _columns.length) {
            Cache.from(_sc.getDatabase()).getCache(SenseChapter.class).put(getPrimaryKeyValue(), this);
        }
    }

    @Override
    public ContentValues convertTo() {
        // Fields never assigned or read are left out, so an update does not overwrite their stored
        // values.
        final ContentValues _values = new ContentValues();
        if (this.hasMask(fieldMaskId)) {
            _values.put(fieldNameIdRaw, this.id);
        }
        if (this.hasMask(fieldMaskName)) {
            _values.put(fieldNameNameRaw, this.name);
        }
        if (this.hasMask(fieldMaskReviewId)) {
            _values.put(fieldNameReviewIdRaw, this.reviewId);
        }
        if (this.hasMask(fieldMaskIssue)) {
            _values.put(fieldNameIssueRaw, this.issue);
        }
        if (this.hasMask(fieldMaskTitle)) {
            _values.put(fieldNameTitleRaw, this.title);
        }
        if (this.hasMask(fieldMaskCover)) {
            _values.put(fieldNameCoverRaw, this.cover);
        }
        if (this.hasMask(fieldMaskWideCover)) {
            _values.put(fieldNameWideCoverRaw, this.wideCover);
        }
        if (this.hasMask(fieldMaskSeq)) {
            _values.put(fieldNameSeqRaw, this.seq);
        }
        if (this.hasMask(fieldMaskNewUpdateTime)) {
            _values.put(fieldNameNewUpdateTimeRaw, this.newUpdateTime);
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
        // Example: setName("a"), setReviewId("b"), then setId(5) keeps the id mask. Saving then
        // throws unless 5 equals hashId("a", "b"). Without the setId call, the hash simply becomes
        // the id.
        final int _key = generateId();
        if (hasMask(fieldMaskId) && _key != this.id) {
            throw new RuntimeException(String.format("id=%d is not match to generateId(name, reviewId)=%d", this.id, _key));
        }
        this.setId(_key);
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    private int id;
    /**
     * Mask number for id, used with setMask, hasMask and clearMask.
     */
    private final static int fieldMaskId = 1;
    public final static String fieldNameId = "SenseChapter.id";
    public final static String fieldNameIdRaw = "id";
    /**
     * Matched against cursor column-name hashCodes in convertFrom.
     */
    private final static int fieldHashCodeId = 1707142267;

    private final static String primaryKey = fieldNameIdRaw;

    /** Derived from name, reviewId on first access; throws when they were never set. */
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
        // Hashes name then reviewId; reached only after validPrimaryKeyOrThrow has passed.
        return hashId(name, reviewId);
    }

    public void setId(int _id) {
        // Marking id as set makes getId trust this value, and generatePrimaryKeyOrThrow later
        // verifies it against the hash.
        this.setMask(fieldMaskId);
        this.id = _id;
    }

    private String name;
    private final static int fieldMaskName = 2;
    public final static String fieldNameName = "SenseChapter.name";
    public final static String fieldNameNameRaw = "name";
    private final static int fieldHashCodeName = -113638933;

    public String getName() {
        return this.name;
    }

    public void setName(String _name) {
        this.setMask(fieldMaskName);
        // The key depends on name, so any id built from the old name is invalidated here.
        this.clearMask(fieldMaskId);
        this.name = _name;
    }

    private String reviewId;
    private final static int fieldMaskReviewId = 3;
    public final static String fieldNameReviewId = "SenseChapter.reviewId";
    public final static String fieldNameReviewIdRaw = "reviewId";
    private final static int fieldHashCodeReviewId = 1780638195;

    public String getReviewId() {
        return this.reviewId;
    }

    public void setReviewId(String _reviewId) {
        this.setMask(fieldMaskReviewId);
        // Same as setName: the old key no longer fits, so id must be recomputed.
        this.clearMask(fieldMaskId);
        this.reviewId = _reviewId;
    }

    private int issue;
    private final static int fieldMaskIssue = 4;
    public final static String fieldNameIssue = "SenseChapter.issue";
    public final static String fieldNameIssueRaw = "issue";
    private final static int fieldHashCodeIssue = 768085369;

    public int getIssue() {
        return this.issue;
    }

    public void setIssue(int _issue) {
        // issue is not a key field, so the id mask stays as it is; the same holds for every setter
        // below.
        this.setMask(fieldMaskIssue);
        this.issue = _issue;
    }

    private String title;
    private final static int fieldMaskTitle = 5;
    public final static String fieldNameTitle = "SenseChapter.title";
    public final static String fieldNameTitleRaw = "title";
    private final static int fieldHashCodeTitle = 777946872;

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String _title) {
        this.setMask(fieldMaskTitle);
        this.title = _title;
    }

    private String cover;
    private final static int fieldMaskCover = 6;
    public final static String fieldNameCover = "SenseChapter.cover";
    public final static String fieldNameCoverRaw = "cover";
    private final static int fieldHashCodeCover = 762427479;

    public String getCover() {
        return this.cover;
    }

    public void setCover(String _cover) {
        this.setMask(fieldMaskCover);
        this.cover = _cover;
    }

    private String wideCover;
    private final static int fieldMaskWideCover = 7;
    public final static String fieldNameWideCover = "SenseChapter.wideCover";
    public final static String fieldNameWideCoverRaw = "wideCover";
    private final static int fieldHashCodeWideCover = -1642130108;

    public String getWideCover() {
        return this.wideCover;
    }

    public void setWideCover(String _wideCover) {
        this.setMask(fieldMaskWideCover);
        this.wideCover = _wideCover;
    }

    private int seq;
    private final static int fieldMaskSeq = 8;
    public final static String fieldNameSeq = "SenseChapter.seq";
    public final static String fieldNameSeqRaw = "seq";
    private final static int fieldHashCodeSeq = 1381812479;

    public int getSeq() {
        return this.seq;
    }

    public void setSeq(int _seq) {
        this.setMask(fieldMaskSeq);
        // Position of the chapter in its list; stored as an integer column with no ordering
        // enforced here.
        this.seq = _seq;
    }

    private long newUpdateTime;
    private final static int fieldMaskNewUpdateTime = 9;
    public final static String fieldNameNewUpdateTime = "SenseChapter.newUpdateTime";
    public final static String fieldNameNewUpdateTimeRaw = "newUpdateTime";
    private final static int fieldHashCodeNewUpdateTime = 1154233750;

    public long getNewUpdateTime() {
        return this.newUpdateTime;
    }

    public void setNewUpdateTime(long _newUpdateTime) {
        this.setMask(fieldMaskNewUpdateTime);
        // Milliseconds held as long; the integer column type stores the full value.
        this.newUpdateTime = _newUpdateTime;
    }

    /**
     * Keeps insertion order with id first; its size is what convertFrom compares to decide on
     * caching.
     */
    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
    public final static String tableName = "SenseChapter";
    static {
        COLUMNS.put(fieldNameIdRaw, "integer primary key");
        COLUMNS.put(fieldNameNameRaw, "varchar");
        COLUMNS.put(fieldNameReviewIdRaw, "varchar");
        COLUMNS.put(fieldNameIssueRaw, "integer");
        COLUMNS.put(fieldNameTitleRaw, "varchar");
        COLUMNS.put(fieldNameCoverRaw, "varchar");
        COLUMNS.put(fieldNameWideCoverRaw, "varchar");
        COLUMNS.put(fieldNameSeqRaw, "integer");
        COLUMNS.put(fieldNameNewUpdateTimeRaw, "integer");
    }

    @Override
    public String toString() {
        final StringBuilder _sb = new StringBuilder();
        // Only the two key fields appear; the last ", " is trimmed, e.g. "name=a, reviewId=b".
        _sb.append("name=").append(getName()).append(", ");
        _sb.append("reviewId=").append(getReviewId()).append(", ");
        return _sb.substring(0, _sb.length() - 2);
    }

    @Override
    public SenseChapter clone() throws CloneNotSupportedException {
        // Delegates to super.clone and returns it as a SenseChapter.
        return (SenseChapter) super.clone();
    }

}
