/*
 * Maps one gift-receipt row between a SQLite table and a Domain object whose fields each carry a
 * set-mask, so only fields that were assigned or read from a cursor are written back. Reads go
 * through convertFrom, which first asks the per-database Cache to fill the object and otherwise
 * walks the cursor's columns, building a User from joined "User_" columns. Writes go through
 * convertTo, which emits only masked fields. The integer id is not picked by callers: it is hashed
 * from pid and the user's vid, lazily in getId or with a check in generatePrimaryKeyOrThrow, and
 * changing pid or user drops it so it is hashed again.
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
 * One person who received a gift: the gift (pid), the receiver (the user row joined in,
 * PresentReceiveInfo.user = User.id), when, and what they wrote back.
 */
public class PresentReceiveInfo extends Domain implements Cloneable {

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

    /** The row id is a hash of pid, user. */
    public static int generateId(String pid, User user) {
        // A null user contributes a null vid to the hash rather than throwing here, so a receipt
        // with no user still gets an id.
        return hashId(pid, (user != null ? user.getUserVid() : null));
    }

    public static String getAllQueryFields() {
        return generatePrefixedFields(tableName, new String[] {
            fieldNameIdRaw, fieldNamePidRaw, fieldNameUserRaw, fieldNameTimeRaw, fieldNameCommentRaw,
        });
    }

    /** The primary key column is always part of the result (appended when left out). */
    public static String getQueryFields(String... _fields) {
        // Looks for the bare "id" name; when found, the array is passed through unchanged.
        for (int i = 0; i < _fields.length; i++) {
            if (_fields[i].equals(fieldNameIdRaw)) {
                return generatePrefixedFields(tableName, _fields);
            }
        }
        // One slot longer so "id" can go last; for example ("pid", "time") becomes ("pid", "time",
        // "id"), and a call with no arguments yields just "id".
        String[] _prefixedFields = new String[_fields.length + 1];
        System.arraycopy(_fields, 0, _prefixedFields, 0, _fields.length);
        _prefixedFields[_fields.length] = fieldNameIdRaw;
        return generatePrefixedFields(tableName, _prefixedFields);
    }

    public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase _db) {
        return upgradeTable(_db, tableName, COLUMNS);
    }

    private void validPrimaryKeyOrThrow() {
        // Only the masks are tested, so setPid(null) or setUser(null) satisfies this check; the
        // values themselves are not inspected.
        if (!hasMask(fieldMaskPid) || !hasMask(fieldMaskUser)) {
            throw new RuntimeException("pid, user is/are required to generate primaryKey before saving");
        }
    }

    @Override
    public <T extends Domain> void cloneFrom(T _another) {
        if (!(_another instanceof PresentReceiveInfo)) {
            throw new RuntimeException("cloneFrom different type " + _another.getClass());
        }
        final PresentReceiveInfo another = (PresentReceiveInfo) _another;
        // setId runs before setPid and setUser, and those clear the id mask again; so when the
        // source has pid or user set, the copied id is dropped and getId later hashes it anew from
        // the copied values.
        if (another.hasMask(fieldMaskId)) {
            setId(another.getId());
        }
        if (another.hasMask(fieldMaskPid)) {
            setPid(another.getPid());
        }
        if (another.hasMask(fieldMaskUser)) {
            setUser(another.getUser());
        }
        if (another.hasMask(fieldMaskTime)) {
            setTime(another.getTime());
        }
        if (another.hasMask(fieldMaskComment)) {
            setComment(another.getComment());
        }
    }

    @Override
    public void convertFrom(Cursor _cursor) {
        final String[] _columns = _cursor.getColumnNames();
        // A null column list or a cursor of another type returns at once, leaving every field and
        // mask as it was.
        if (_columns == null || !(_cursor instanceof AbstractCursor)) { return; }
        final AbstractCursor _sc = (AbstractCursor) _cursor;
        // When the cache fills this object from the cursor, none of the column parsing below runs.
        if (Cache.from(_sc.getDatabase()).getCache(PresentReceiveInfo.class).clone(_sc, this, null)) {
            return;
        }
        for (int i = 0; i < _columns.length; i++) {
            // Columns are matched by the String hash of their name against the fieldHashCode
            // constants; a name that matches none is skipped and its mask stays unset.
            final int _columnHashCode = _columns[i].hashCode();
            if (_columnHashCode == fieldHashCodeId) {
                this.id = _sc.getInt(i);
                this.setMask(fieldMaskId);
                continue;
            }
            if (_columnHashCode == fieldHashCodePid) {
                this.pid = _sc.getString(i);
                this.setMask(fieldMaskPid);
                continue;
            }
            if (_columnHashCode == fieldHashCodeUser) {
                // Filled only when the query joined the related table: its columns then come in the
                // same cursor ("User_..."); otherwise the caller looks the row up by the stored id.
                if (!_sc.isNull(i) && _sc.getInt(i) != 0 && joins(_columns, "User_")) {
                    final User _related = new User();
                    _related.convertFrom(_sc);
                    this.user = _related;
                    this.setMask(fieldMaskUser);
                }
                continue;
            }
            if (_columnHashCode == fieldHashCodeTime) {
                // SQL NULL gives a null Date; any stored number, including the 0 that convertTo
                // writes for a null time, gives new Date(millis), so a null time reads back as
                // Date(0).
                this.time = (_sc.isNull(i) ? null : new Date(_sc.getLong(i)));
                this.setMask(fieldMaskTime);
                continue;
            }
            if (_columnHashCode == fieldHashCodeComment) {
                this.comment = _sc.getString(i);
                this.setMask(fieldMaskComment);
                continue;
            }
        }
        // Only a row with exactly as many columns as COLUMNS (five) is cached; partial projections
        // and joined rows, which carry extra "User_" columns, are not stored.
        if (COLUMNS.size() == _columns.length) {
            Cache.from(_sc.getDatabase()).getCache(PresentReceiveInfo.class).put(getPrimaryKeyValue(), this);
        }
    }

    @Override
    public ContentValues convertTo() {
        final ContentValues _values = new ContentValues();
        if (this.hasMask(fieldMaskId)) {
            _values.put(fieldNameIdRaw, this.id);
        }
        if (this.hasMask(fieldMaskPid)) {
            _values.put(fieldNamePidRaw, this.pid);
        }
        if (this.hasMask(fieldMaskUser)) {
            // The column holds the related User's primary key, or 0 when user is null; the User
            // object itself is passed to addFlatDomainForUpdate along with this row.
            _values.put(fieldNameUserRaw, (this.user != null ? this.user.getPrimaryKeyValue() : 0));
            addFlatDomainForUpdate(this.user);
        }
        if (this.hasMask(fieldMaskTime)) {
            _values.put(fieldNameTimeRaw, (this.time != null ? this.time.getTime() : 0L));
        }
        if (this.hasMask(fieldMaskComment)) {
            _values.put(fieldNameCommentRaw, this.comment);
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
        // A mismatch can only arise when setId was called after the last setPid or setUser, since
        // those clear the id mask; e.g. setPid, setUser, then setId(7) throws unless 7 equals the
        // hash.
        if (hasMask(fieldMaskId) && _key != this.id) {
            throw new RuntimeException(String.format("id=%d is not match to generateId(pid, user)=%d", this.id, _key));
        }
        this.setId(_key);
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    private int id;
    private final static int fieldMaskId = 1;
    public final static String fieldNameId = "PresentReceiveInfo.id";
    public final static String fieldNameIdRaw = "id";
    private final static int fieldHashCodeId = -2045409436;

    private final static String primaryKey = fieldNameIdRaw;

    /** Derived from pid, user on first access; throws when they were never set. */
    public int getId() {
        // Hashing is deferred until the first read and then kept by setting the mask; without both
        // pid and user masks this throws.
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
        return hashId(pid, (user != null ? user.getUserVid() : null));
    }

    public void setId(int _id) {
        this.setMask(fieldMaskId);
        this.id = _id;
    }

    private String pid;
    private final static int fieldMaskPid = 2;
    public final static String fieldNamePid = "PresentReceiveInfo.pid";
    public final static String fieldNamePidRaw = "pid";
    private final static int fieldHashCodePid = 1016823906;

    public String getPid() {
        return this.pid;
    }

    public void setPid(String _pid) {
        this.setMask(fieldMaskPid);
        // Clearing the id mask makes the next getId or save hash again from the new pid; setUser
        // does the same below.
        this.clearMask(fieldMaskId);
        this.pid = _pid;
    }

    private User user;
    private final static int fieldMaskUser = 3;
    public final static String fieldNameUser = "PresentReceiveInfo.user";
    public final static String fieldNameUserRaw = "user";
    private final static int fieldHashCodeUser = 1456928724;

    public User getUser() {
        return this.user;
    }

    public void setUser(User _user) {
        this.setMask(fieldMaskUser);
        this.clearMask(fieldMaskId);
        this.user = _user;
    }

    private Date time;
    private final static int fieldMaskTime = 4;
    public final static String fieldNameTime = "PresentReceiveInfo.time";
    public final static String fieldNameTimeRaw = "time";
    private final static int fieldHashCodeTime = 1456889558;

    public Date getTime() {
        return this.time;
    }

    public void setTime(Date _time) {
        this.setMask(fieldMaskTime);
        this.time = _time;
    }

    private String comment;
    private final static int fieldMaskComment = 5;
    public final static String fieldNameComment = "PresentReceiveInfo.comment";
    public final static String fieldNameCommentRaw = "comment";
    private final static int fieldHashCodeComment = -478250570;

    public String getComment() {
        return this.comment;
    }

    public void setComment(String _comment) {
        this.setMask(fieldMaskComment);
        this.comment = _comment;
    }

    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
    public final static String tableName = "PresentReceiveInfo";
    static {
        // Insertion order fixes column order for createTable; the map size, five, is also the
        // full-row test in convertFrom.
        COLUMNS.put(fieldNameIdRaw, "integer primary key");
        COLUMNS.put(fieldNamePidRaw, "varchar");
        COLUMNS.put(fieldNameUserRaw, "integer");
        COLUMNS.put(fieldNameTimeRaw, "integer");
        COLUMNS.put(fieldNameCommentRaw, "varchar");
    }

    @Override
    public String toString() {
        final StringBuilder _sb = new StringBuilder();
        _sb.append("pid=").append(getPid()).append(", ");
        _sb.append("user=").append(getUser()).append(", ");
        // Cuts off the trailing ", " left by the last append, e.g. "pid=p1, user=...".
        return _sb.substring(0, _sb.length() - 2);
    }

    @Override
    public PresentReceiveInfo clone() throws CloneNotSupportedException {
        return (PresentReceiveInfo) super.clone();
    }

    /**
     * True at the first non-null column name starting with the prefix; convertFrom uses it with
     * "User_" to tell whether a User row was joined into the cursor.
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
