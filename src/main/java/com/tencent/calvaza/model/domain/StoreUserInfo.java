/*
 * Maps a store person row to and from SQLite. COLUMNS defines the table, and the static helpers
 * create, upgrade or drop it. convertFrom reads a cursor row and convertTo turns the object into
 * ContentValues. Each setter sets its field's mask, and cloneFrom and convertTo copy or write only
 * masked fields, so a partly filled object carries only its own columns. The id is a hash of the
 * joined user's vid: getId derives it lazily, generatePrimaryKeyOrThrow checks it, and setUser
 * clears it so it is derived again. Reads first ask the cache got from the cursor's database, and
 * the related User is read from the same cursor only when the query selected its columns.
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
 * A person the book store shows (a speaker, an author, a signed reader): the user row joined in
 * (StoreUserInfo.user = User.id), a few of their followers (user row ids, comma-joined), the follower
 * total, what they made (worksName), their kind (userType) and their place in the store list (searchIdx).
 */
public class StoreUserInfo extends Domain implements Cloneable {

    /**
     * Column names and types come only from COLUMNS, so a new field reaches created tables only
     * once it has an entry there.
     */
    public static void createTable(SQLiteDatabase _db) {
        createTable(_db, tableName, COLUMNS);
    }

    /**
     * Adds no index; the id column is already the integer primary key, and no other column gets an
     * index.
     */
    public static void createIndex(SQLiteDatabase _db) {
    }

    static public void delete(SQLiteDatabase _db, String _where, String[] _whereArgs) {
        _db.delete(tableName, _where, _whereArgs);
    }

    public static void dropTable(SQLiteDatabase _db) {
        dropTable(_db, tableName);
    }

    /** The row id is a hash of user. */
    public static int generateId(User user) {
        // Applies the same hash as the instance generateId, so a caller can compute the id of a
        // user's store entry without building the object; a null user passes null into hashId.
        return hashId(user != null ? user.getUserVid() : null);
    }

    /**
     * Lists all seven columns by hand rather than from COLUMNS, so a new column has to be added to
     * this array as well.
     */
    public static String getAllQueryFields() {
        return generatePrefixedFields(tableName, new String[] {
            fieldNameIdRaw, fieldNameUserRaw, fieldNameFollowersRaw, fieldNameFollowerTotalCountRaw, fieldNameUserTypeRaw, fieldNameWorksNameRaw, fieldNameSearchIdxRaw,
        });
    }

    /** The primary key column is always part of the result (appended when left out). */
    public static String getQueryFields(String... _fields) {
        // The match is exact on the raw name. ("worksName") yields worksName plus id, while ("id",
        // "worksName") is passed through unchanged. A prefixed "StoreUserInfo.id" does not count
        // as the key and gets id appended. An empty argument list yields just id.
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
     * Checks only the mask, not the value: a user set to null passes here and its id is then
     * hashed from a null vid.
     */
    private void validPrimaryKeyOrThrow() {
        if (!hasMask(fieldMaskUser)) {
            throw new RuntimeException("user is/are required to generate primaryKey before saving");
        }
    }

    @Override
    public <T extends Domain> void cloneFrom(T _another) {
        // Only a StoreUserInfo source is accepted; a null argument is not an instance, and
        // building the message then calls getClass on null.
        if (!(_another instanceof StoreUserInfo)) {
            throw new RuntimeException("cloneFrom different type " + _another.getClass());
        }
        final StoreUserInfo another = (StoreUserInfo) _another;
        // Only fields the source has set are copied. setUser below clears the id mask again, so
        // when both are set, the copied id stays in the field but the next getId derives it afresh
        // from the copied user.
        if (another.hasMask(fieldMaskId)) {
            setId(another.getId());
        }
        if (another.hasMask(fieldMaskUser)) {
            setUser(another.getUser());
        }
        if (another.hasMask(fieldMaskFollowers)) {
            setFollowers(another.getFollowers());
        }
        if (another.hasMask(fieldMaskFollowerTotalCount)) {
            setFollowerTotalCount(another.getFollowerTotalCount());
        }
        if (another.hasMask(fieldMaskUserType)) {
            setUserType(another.getUserType());
        }
        if (another.hasMask(fieldMaskWorksName)) {
            setWorksName(another.getWorksName());
        }
        if (another.hasMask(fieldMaskSearchIdx)) {
            setSearchIdx(another.getSearchIdx());
        }
    }

    @Override
    public void convertFrom(Cursor _cursor) {
        // A null column list or a cursor that is not the library's AbstractCursor leaves this
        // object unchanged, since the cache lookup below needs the AbstractCursor's database.
        final String[] _columns = _cursor.getColumnNames();
        if (_columns == null || !(_cursor instanceof AbstractCursor)) { return; }
        final AbstractCursor _sc = (AbstractCursor) _cursor;
        // A true result from the cache ends the read here; only otherwise are the columns read one
        // by one.
        if (Cache.from(_sc.getDatabase()).getCache(StoreUserInfo.class).clone(_sc, this, null)) {
            return;
        }
        for (int i = 0; i < _columns.length; i++) {
            // Each column is matched by the String hashCode of its name against the fieldHashCode
            // constants; a name that matches none is skipped.
            final int _columnHashCode = _columns[i].hashCode();
            if (_columnHashCode == fieldHashCodeId) {
                this.id = _sc.getInt(i);
                this.setMask(fieldMaskId);
                continue;
            }
            if (_columnHashCode == fieldHashCodeUser) {
                // Filled only when the query joined the related table: its columns then come in the
                // same cursor ("User_..."); otherwise the caller looks the row up by the stored id.
                if (!_sc.isNull(i) && _sc.getInt(i) != 0 && joins(_columns, "User_")) {
                    // The User reads its own "User_" columns from the same cursor row. A 0 or NULL
                    // id is ruled out first because convertTo writes 0 for a null user.
                    final User _related = new User();
                    _related.convertFrom(_sc);
                    this.user = _related;
                    this.setMask(fieldMaskUser);
                }
                continue;
            }
            if (_columnHashCode == fieldHashCodeFollowers) {
                // The column holds row ids of another table: the caller that joins it fills the field.
                continue;
            }
            if (_columnHashCode == fieldHashCodeFollowerTotalCount) {
                this.followerTotalCount = _sc.getInt(i);
                this.setMask(fieldMaskFollowerTotalCount);
                continue;
            }
            if (_columnHashCode == fieldHashCodeUserType) {
                this.userType = _sc.getInt(i);
                this.setMask(fieldMaskUserType);
                continue;
            }
            if (_columnHashCode == fieldHashCodeWorksName) {
                this.worksName = _sc.getString(i);
                this.setMask(fieldMaskWorksName);
                continue;
            }
            if (_columnHashCode == fieldHashCodeSearchIdx) {
                this.searchIdx = _sc.getInt(i);
                this.setMask(fieldMaskSearchIdx);
                continue;
            }
        }
        // Only a cursor with exactly as many columns as COLUMNS (seven) counts as a whole row and
        // is cached under its id. A partial select is not put there, and neither is a select that
        // also joined User columns, since those push the count past seven. getPrimaryKeyValue can
        // throw here if the id column was absent and no user was read.
        if (COLUMNS.size() == _columns.length) {
            Cache.from(_sc.getDatabase()).getCache(StoreUserInfo.class).put(getPrimaryKeyValue(), this);
        }
    }

    @Override
    public ContentValues convertTo() {
        final ContentValues _values = new ContentValues();
        if (this.hasMask(fieldMaskId)) {
            _values.put(fieldNameIdRaw, this.id);
        }
        if (this.hasMask(fieldMaskUser)) {
            // A null user is stored as 0, which convertFrom reads back as no user.
            _values.put(fieldNameUserRaw, (this.user != null ? this.user.getPrimaryKeyValue() : 0));
            addFlatDomainForUpdate(this.user);
        }
        if (this.hasMask(fieldMaskFollowers)) {
            // Followers become their ids joined by commas: users with ids 5 and 9 give "5,9", and
            // a null list gives an empty string. Each follower's getPrimaryKeyValue may derive its
            // id from its vid, or throw if it has none.
            _values.put(fieldNameFollowersRaw, joinIds(this.followerList));
            addFlatDomainForUpdate(this.followerList);
        }
        if (this.hasMask(fieldMaskFollowerTotalCount)) {
            _values.put(fieldNameFollowerTotalCountRaw, this.followerTotalCount);
        }
        if (this.hasMask(fieldMaskUserType)) {
            _values.put(fieldNameUserTypeRaw, this.userType);
        }
        if (this.hasMask(fieldMaskWorksName)) {
            _values.put(fieldNameWorksNameRaw, this.worksName);
        }
        if (this.hasMask(fieldMaskSearchIdx)) {
            _values.put(fieldNameSearchIdxRaw, this.searchIdx);
        }
        return _values;
    }

    @Override
    public String getPrimaryKeyName() {
        return primaryKey;
    }

    @Override
    protected void generatePrimaryKeyOrThrow() {
        // Throws when no user was set. An id set earlier must equal the hash of the user's vid:
        // setId(5) on an entry whose user hashes to 7 fails here rather than saving under 5. With
        // no id set, the hash simply becomes the id.
        validPrimaryKeyOrThrow();
        final int _key = generateId();
        if (hasMask(fieldMaskId) && _key != this.id) {
            throw new RuntimeException(String.format("id=%d is not match to generateId(user)=%d", this.id, _key));
        }
        this.setId(_key);
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    private int id;
    private final static int fieldMaskId = 1;
    public final static String fieldNameId = "StoreUserInfo.id";
    public final static String fieldNameIdRaw = "id";
    private final static int fieldHashCodeId = -844049280;

    private final static String primaryKey = fieldNameIdRaw;

    /** Derived from user on first access; throws when they were never set. */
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
     * Reads the current user's vid on each call, so a change to that User's vid after setUser
     * shows up only while the id mask is clear.
     */
    private int generateId() {
        return hashId(user != null ? user.getUserVid() : null);
    }

    public void setId(int _id) {
        this.setMask(fieldMaskId);
        this.id = _id;
    }

    private User user;
    private final static int fieldMaskUser = 2;
    public final static String fieldNameUser = "StoreUserInfo.user";
    public final static String fieldNameUserRaw = "user";
    private final static int fieldHashCodeUser = 617836016;

    public User getUser() {
        return this.user;
    }

    public void setUser(User _user) {
        this.setMask(fieldMaskUser);
        // Clearing the id mask makes the next getId or save derive the key again from the new user
        // instead of keeping the old one.
        this.clearMask(fieldMaskId);
        this.user = _user;
    }

    private List<User> followerList;
    /** The column as callers name it when they read it from a joined cursor ("StoreUserInfo.followers"). */
    public final static String followers = "StoreUserInfo.followers";
    /**
     * Each field's mask number is what setMask, hasMask and clearMask receive; the seven fields
     * use 1 to 7 in the order of COLUMNS.
     */
    private final static int fieldMaskFollowers = 3;
    public final static String fieldNameFollowers = "StoreUserInfo.followers";
    public final static String fieldNameFollowersRaw = "followers";
    private final static int fieldHashCodeFollowers = -1615924976;

    public List<User> getFollowers() {
        return this.followerList;
    }

    public void setFollowers(List<User> _followers) {
        this.setMask(fieldMaskFollowers);
        this.followerList = _followers;
    }

    private int followerTotalCount;
    private final static int fieldMaskFollowerTotalCount = 4;
    public final static String fieldNameFollowerTotalCount = "StoreUserInfo.followerTotalCount";
    public final static String fieldNameFollowerTotalCountRaw = "followerTotalCount";
    private final static int fieldHashCodeFollowerTotalCount = 442711118;

    public int getFollowerTotalCount() {
        return this.followerTotalCount;
    }

    public void setFollowerTotalCount(int _followerTotalCount) {
        this.setMask(fieldMaskFollowerTotalCount);
        this.followerTotalCount = _followerTotalCount;
    }

    private int userType;
    private final static int fieldMaskUserType = 5;
    public final static String fieldNameUserType = "StoreUserInfo.userType";
    public final static String fieldNameUserTypeRaw = "userType";
    private final static int fieldHashCodeUserType = -1867318966;

    public int getUserType() {
        return this.userType;
    }

    public void setUserType(int _userType) {
        this.setMask(fieldMaskUserType);
        this.userType = _userType;
    }

    private String worksName;
    private final static int fieldMaskWorksName = 6;
    public final static String fieldNameWorksName = "StoreUserInfo.worksName";
    public final static String fieldNameWorksNameRaw = "worksName";
    private final static int fieldHashCodeWorksName = -1273985496;

    public String getWorksName() {
        return this.worksName;
    }

    public void setWorksName(String _worksName) {
        this.setMask(fieldMaskWorksName);
        this.worksName = _worksName;
    }

    private int searchIdx;
    private final static int fieldMaskSearchIdx = 7;
    public final static String fieldNameSearchIdx = "StoreUserInfo.searchIdx";
    public final static String fieldNameSearchIdxRaw = "searchIdx";
    private final static int fieldHashCodeSearchIdx = -603650832;

    public int getSearchIdx() {
        return this.searchIdx;
    }

    public void setSearchIdx(int _searchIdx) {
        this.setMask(fieldMaskSearchIdx);
        this.searchIdx = _searchIdx;
    }

    /** How many read (userType 1) or listened to the speaker's works, as the store shows it (read from the server's JSON, not stored). */
    private int displayCount;

    public int getDisplayCount() {
        return this.displayCount;
    }

    /**
     * Unlike the stored fields, this setter sets no mask, and neither convertTo nor cloneFrom
     * touches the value, so it lives only on this instance.
     */
    public void setDisplayCount(int _displayCount) {
        this.displayCount = _displayCount;
    }

    /**
     * Insertion order is the column order of created tables, and convertFrom compares this map's
     * size with a cursor's column count to spot a whole row.
     */
    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
    public final static String tableName = "StoreUserInfo";
    static {
        // user holds the related User row id as an integer, and followers holds the comma-joined
        // ids as text.
        COLUMNS.put(fieldNameIdRaw, "integer primary key");
        COLUMNS.put(fieldNameUserRaw, "integer");
        COLUMNS.put(fieldNameFollowersRaw, "varchar");
        COLUMNS.put(fieldNameFollowerTotalCountRaw, "integer");
        COLUMNS.put(fieldNameUserTypeRaw, "integer");
        COLUMNS.put(fieldNameWorksNameRaw, "varchar");
        COLUMNS.put(fieldNameSearchIdxRaw, "integer");
    }

    @Override
    public String toString() {
        // Each part is appended with a trailing ", " and the last two characters are cut, so
        // "user=..., " becomes "user=..."; the nested text is User.toString.
        final StringBuilder _sb = new StringBuilder();
        _sb.append("user=").append(getUser()).append(", ");
        return _sb.substring(0, _sb.length() - 2);
    }

    @Override
    public StoreUserInfo clone() throws CloneNotSupportedException {
        return (StoreUserInfo) super.clone();
    }

    /**
     * True when any column name starts with the prefix, skipping null names; convertFrom uses it
     * to tell whether the User columns are present in the cursor.
     */
    private static boolean joins(String[] _columns, String _prefix) {
        for (String _c : _columns) {
            if (_c != null && _c.startsWith(_prefix)) {
                return true;
            }
        }
        return false;
    }

    /** A relation column stores the row ids of the related rows, comma-joined ("1,2,3"). */
    private static String joinIds(List<? extends Domain> _list) {
        if (_list == null) {
            return "";
        }
        final StringBuilder _sb = new StringBuilder();
        for (Domain _d : _list) {
            // Null entries are skipped without leaving an empty slot, so [u5, null, u9] gives
            // "5,9", and the comma goes only between ids.
            if (_d == null) {
                continue;
            }
            if (_sb.length() > 0) {
                _sb.append(',');
            }
            _sb.append(_d.getPrimaryKeyValue());
        }
        return _sb.toString();
    }

}
