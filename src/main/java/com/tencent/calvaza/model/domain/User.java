/*
 * Maps a user row to and from SQLite. COLUMNS defines the table, convertFrom reads a cursor, and
 * convertTo turns the object into ContentValues. Each setter sets a per-field mask, and cloneFrom
 * and convertTo consult it so only set fields are copied or written. Reading is driven by prefix:
 * one private convertFrom strips "User_" or an alias prefix from each column name and hands the
 * bare name to read, which switches on it. The id is a hash of userVid that getId derives lazily,
 * generatePrimaryKeyOrThrow checks before saving, and setUserVid clears so it follows the vid.
 * Booleans are stored as 1 and 0.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;
import java.util.Date;
import java.util.LinkedHashMap;

import moai.storage.Domain;

/**
 * A user as the app stores it: the profile fields the server sends (vid, name, avatar, gender,
 * nick, remark, verification), the follow and block state between this user and the logged-in
 * one, and the romanized names that the friend search matches against (each with the text it
 * was made from, so a changed name is romanized again). The row id is a hash of userVid, so any
 * row that refers to a user (Review.author, Comment.author, BookRelatedUser.user ...) stores that
 * id. Dates are stored as epoch milliseconds.
 *
 * Queries name the columns "User_x" ({@link #getAllQueryFields()}); when one query joins the
 * table twice it names each copy by a {@link QueryAlias} ("User AS Author", columns "Author_x"),
 * read back with {@link #convertFrom(Cursor, QueryAlias)}.
 */
public class User extends Domain implements Cloneable {

    /** The names under which a query joins the User table more than once. */
    public enum QueryAlias {
        /**
         * The constant's name is both the SQL alias and the column prefix, so renaming one changes
         * the "X_" prefix convertFrom looks for as well as the alias a query must use.
         */
        Author,
        ReplyUser;

        /** "Author.id AS Author_id, ...": every column under this alias. */
        public String getAllColumnsToString() {
            return getAllQueryFields(this);
        }

        /** Appended into a SELECT, an alias stands for its column list. */
        @Override
        public String toString() {
            // Because toString returns the column list, code that needs the alias itself calls
            // name(), as convertFrom(Cursor, QueryAlias) and getAllQueryFields(QueryAlias) do.
            return getAllColumnsToString();
        }
    }

    /**
     * Builds the table from COLUMNS only; the userVid index comes from the separate createIndex
     * call.
     */
    public static void createTable(SQLiteDatabase _db) {
        createTable(_db, tableName, COLUMNS);
    }

    /** Lookups by vid (the id is its hash, so the primary key already covers the joins). */
    public static void createIndex(SQLiteDatabase _db) {
        // IF NOT EXISTS turns repeated calls into no-ops instead of errors.
        _db.execSQL("CREATE INDEX IF NOT EXISTS User_userVid_index ON User(userVid)");
    }

    static public void delete(SQLiteDatabase _db, String _where, String[] _whereArgs) {
        _db.delete(tableName, _where, _whereArgs);
    }

    public static void dropTable(SQLiteDatabase _db) {
        dropTable(_db, tableName);
    }

    public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase _db) {
        return upgradeTable(_db, tableName, COLUMNS);
    }

    /** The row id of the user with this vid. */
    public static int generateId(String userVid) {
        // Applies the same hashId that the instance generateId applies to userVid, so a caller can
        // get the row id for a vid without loading the row.
        return hashId(userVid);
    }

    private static String[] allFields() {
        // Follows the key order of COLUMNS, so selected columns come out as id, userVid, name and
        // so on, the order the table was defined in.
        return COLUMNS.keySet().toArray(new String[0]);
    }

    public static String getAllQueryFields() {
        // Each column is prefixed with the table name, the form convertFrom(Cursor) reads after
        // stripping "User_".
        return generatePrefixedFields(tableName, allFields());
    }

    /** Every column, read from the table joined under this alias. */
    public static String getAllQueryFields(QueryAlias _alias) {
        // QueryAlias.Author prefixes every column with "Author", matching the "Author_" names that
        // convertFrom(Cursor, QueryAlias) reads back.
        return generatePrefixedFields(_alias.name(), allFields());
    }

    /**
     * Returns exactly getAllQueryFields(_alias), as do QueryFieldsAlias and
     * getQueryFields(QueryAlias); all three give the same string.
     */
    public static String getQueryAliasFields(QueryAlias _alias) {
        return getAllQueryFields(_alias);
    }

    public static String QueryFieldsAlias(QueryAlias _alias) {
        return getAllQueryFields(_alias);
    }

    /** Same as {@link #getAllQueryFields(QueryAlias)}: an alias is read whole. */
    public static String getQueryFields(QueryAlias _alias) {
        return getAllQueryFields(_alias);
    }

    /** The primary key column is always part of the result (appended when left out). */
    public static String getQueryFields(String... _fields) {
        // The match is exact on the raw name: ("name", "avatar") yields name, avatar and id, while
        // ("id", "name") is passed through unchanged. Including id lets a partial read carry its
        // key; otherwise getId would need userVid in the select and would throw without it.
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

    private void validPrimaryKeyOrThrow() {
        // Checks only the mask: a vid set to null passes and is hashed as null.
        if (!hasMask(fieldMaskUserVid)) {
            throw new RuntimeException("userVid is/are required to generate primaryKey before saving");
        }
    }

    @Override
    public <T extends Domain> void cloneFrom(T _another) {
        // Only a User source is accepted; a null argument is not an instance, and building the
        // message then calls getClass on null.
        if (!(_another instanceof User)) {
            throw new RuntimeException("cloneFrom different type " + _another.getClass());
        }
        final User another = (User) _another;
        // Only fields the source has set are copied, in column order. setUserVid below clears the
        // id mask, so when both are set the copied id stays only in the field and getId derives it
        // again from the copied vid. A source with an id but no vid leaves the id mask set.
        if (another.hasMask(fieldMaskId)) {
            setId(another.getId());
        }
        if (another.hasMask(fieldMaskUserVid)) {
            setUserVid(another.getUserVid());
        }
        if (another.hasMask(fieldMaskName)) {
            setName(another.getName());
        }
        if (another.hasMask(fieldMaskAvatar)) {
            setAvatar(another.getAvatar());
        }
        if (another.hasMask(fieldMaskGender)) {
            setGender(another.getGender());
        }
        if (another.hasMask(fieldMaskNick)) {
            setNick(another.getNick());
        }
        if (another.hasMask(fieldMaskRemark)) {
            setRemark(another.getRemark());
        }
        if (another.hasMask(fieldMaskIsV)) {
            setIsV(another.getIsV());
        }
        if (another.hasMask(fieldMaskVDesc)) {
            setVDesc(another.getVDesc());
        }
        if (another.hasMask(fieldMaskIsHide)) {
            setIsHide(another.getIsHide());
        }
        if (another.hasMask(fieldMaskIsFollowing)) {
            setIsFollowing(another.getIsFollowing());
        }
        if (another.hasMask(fieldMaskIsFollower)) {
            setIsFollower(another.getIsFollower());
        }
        if (another.hasMask(fieldMaskFollowingTime)) {
            setFollowingTime(another.getFollowingTime());
        }
        if (another.hasMask(fieldMaskFollowerTime)) {
            setFollowerTime(another.getFollowerTime());
        }
        if (another.hasMask(fieldMaskIsNewFollower)) {
            setIsNewFollower(another.getIsNewFollower());
        }
        if (another.hasMask(fieldMaskIsNewFollowing)) {
            setIsNewFollowing(another.getIsNewFollowing());
        }
        if (another.hasMask(fieldMaskIsWeChatFriend)) {
            setIsWeChatFriend(another.getIsWeChatFriend());
        }
        if (another.hasMask(fieldMaskIsFriend)) {
            setIsFriend(another.getIsFriend());
        }
        if (another.hasMask(fieldMaskNewWechatFriend)) {
            setNewWechatFriend(another.getNewWechatFriend());
        }
        if (another.hasMask(fieldMaskIsBlackList)) {
            setIsBlackList(another.getIsBlackList());
        }
        if (another.hasMask(fieldMaskIsBlackMe)) {
            setIsBlackMe(another.getIsBlackMe());
        }
        if (another.hasMask(fieldMaskBlackTime)) {
            setBlackTime(another.getBlackTime());
        }
        if (another.hasMask(fieldMaskMadarinLatin)) {
            setMadarinLatin(another.getMadarinLatin());
        }
        if (another.hasMask(fieldMaskMadarinLatinOldName)) {
            setMadarinLatinOldName(another.getMadarinLatinOldName());
        }
        if (another.hasMask(fieldMaskNickLatin)) {
            setNickLatin(another.getNickLatin());
        }
        if (another.hasMask(fieldMaskNickLatinOldName)) {
            setNickLatinOldName(another.getNickLatinOldName());
        }
        if (another.hasMask(fieldMaskRemarkLatin)) {
            setRemarkLatin(another.getRemarkLatin());
        }
        if (another.hasMask(fieldMaskRemarkLatinOldName)) {
            setRemarkLatinOldName(another.getRemarkLatinOldName());
        }
    }

    /** Reads the "User_x" columns of a query (bare column names too, as in "SELECT * FROM User"). */
    @Override
    public void convertFrom(Cursor _cursor) {
        convertFrom(_cursor, tableName + "_", true);
    }

    /** Reads the columns of the copy of the table joined under this alias ("Author_x"). */
    public void convertFrom(Cursor _cursor, QueryAlias _alias) {
        // Bare names are refused here, so a cursor holding both the plain User columns and an
        // alias copy fills this object from the alias copy alone.
        convertFrom(_cursor, _alias.name() + "_", false);
    }

    /**
     * _prefix is the table or alias name plus "_"; _bare decides whether a column with no prefix
     * and no underscore is also read as a bare name.
     */
    private void convertFrom(Cursor _cursor, String _prefix, boolean _bare) {
        final String[] _columns = _cursor.getColumnNames();
        // A null column list leaves the object unchanged.
        if (_columns == null) {
            return;
        }
        for (int i = 0; i < _columns.length; i++) {
            String _column = _columns[i];
            if (_column == null) {
                continue;
            }
            // With prefix "User_", "User_name" is read as name, plain "name" is read only in bare
            // mode, and "Author_name" is skipped because it carries an underscore but not the
            // prefix. With prefix "Author_", only "Author_" columns are read.
            if (_column.startsWith(_prefix)) {
                _column = _column.substring(_prefix.length());
            } else if (!_bare || _column.indexOf('_') >= 0) {
                continue;
            }
            // read sets the field and its mask. If two columns reduce to the same name, such as
            // "name" and "User_name" in bare mode, the later column's value wins.
            read(_cursor, i, _column);
        }
    }

    private static Date readDate(Cursor _cursor, int i) {
        // A SQL NULL gives a null Date. A stored 0 gives the epoch Date, and convertTo writes 0
        // for a null date, so a null date read back after saving is the epoch Date rather than
        // null.
        return _cursor.isNull(i) ? null : new Date(_cursor.getLong(i));
    }

    private void read(Cursor _c, int i, String _column) {
        // Switches on the bare column name; a name not in the table falls through to the default
        // and leaves the object unchanged, so a joined query may carry extra columns.
        switch (_column) {
            case fieldNameIdRaw:
                // A NULL id leaves the id mask unset, so getId later derives it from userVid
                // rather than returning 0. Every other column sets its mask even when its value is
                // NULL.
                if (_c.isNull(i)) {
                    return;
                }
                this.id = _c.getInt(i);
                this.setMask(fieldMaskId);
                return;
            case fieldNameUserVidRaw:
                // Assigned directly rather than through setUserVid, so an id read earlier in the
                // same row keeps its mask instead of being cleared.
                this.userVid = _c.getString(i);
                this.setMask(fieldMaskUserVid);
                return;
            case fieldNameNameRaw:
                this.name = _c.getString(i);
                this.setMask(fieldMaskName);
                return;
            case fieldNameAvatarRaw:
                this.avatar = _c.getString(i);
                this.setMask(fieldMaskAvatar);
                return;
            case fieldNameGenderRaw:
                this.gender = _c.getInt(i);
                this.setMask(fieldMaskGender);
                return;
            case fieldNameNickRaw:
                this.nick = _c.getString(i);
                this.setMask(fieldMaskNick);
                return;
            case fieldNameRemarkRaw:
                this.remark = _c.getString(i);
                this.setMask(fieldMaskRemark);
                return;
            case fieldNameIsVRaw:
                // Only the value 1 reads as true and any other value reads as false, matching the
                // 1 and 0 that convertTo writes.
                this.isV = (_c.getInt(i) == 1);
                this.setMask(fieldMaskIsV);
                return;
            case fieldNameVDescRaw:
                this.vDesc = _c.getString(i);
                this.setMask(fieldMaskVDesc);
                return;
            case fieldNameIsHideRaw:
                this.isHide = (_c.getInt(i) == 1);
                this.setMask(fieldMaskIsHide);
                return;
            case fieldNameIsFollowingRaw:
                this.isFollowing = (_c.getInt(i) == 1);
                this.setMask(fieldMaskIsFollowing);
                return;
            case fieldNameIsFollowerRaw:
                this.isFollower = (_c.getInt(i) == 1);
                this.setMask(fieldMaskIsFollower);
                return;
            case fieldNameFollowingTimeRaw:
                // Dates go through readDate so a NULL column stays null instead of becoming the
                // epoch.
                this.followingTime = readDate(_c, i);
                this.setMask(fieldMaskFollowingTime);
                return;
            case fieldNameFollowerTimeRaw:
                this.followerTime = readDate(_c, i);
                this.setMask(fieldMaskFollowerTime);
                return;
            case fieldNameIsNewFollowerRaw:
                this.isNewFollower = (_c.getInt(i) == 1);
                this.setMask(fieldMaskIsNewFollower);
                return;
            case fieldNameIsNewFollowingRaw:
                this.isNewFollowing = (_c.getInt(i) == 1);
                this.setMask(fieldMaskIsNewFollowing);
                return;
            case fieldNameIsWeChatFriendRaw:
                this.isWeChatFriend = (_c.getInt(i) == 1);
                this.setMask(fieldMaskIsWeChatFriend);
                return;
            case fieldNameIsFriendRaw:
                this.isFriend = (_c.getInt(i) == 1);
                this.setMask(fieldMaskIsFriend);
                return;
            case fieldNameNewWechatFriendRaw:
                this.newWechatFriend = (_c.getInt(i) == 1);
                this.setMask(fieldMaskNewWechatFriend);
                return;
            case fieldNameIsBlackListRaw:
                this.isBlackList = (_c.getInt(i) == 1);
                this.setMask(fieldMaskIsBlackList);
                return;
            case fieldNameIsBlackMeRaw:
                this.isBlackMe = (_c.getInt(i) == 1);
                this.setMask(fieldMaskIsBlackMe);
                return;
            case fieldNameBlackTimeRaw:
                this.blackTime = readDate(_c, i);
                this.setMask(fieldMaskBlackTime);
                return;
            case fieldNameMadarinLatinRaw:
                this.madarinLatin = _c.getString(i);
                this.setMask(fieldMaskMadarinLatin);
                return;
            case fieldNameMadarinLatinOldNameRaw:
                this.madarinLatinOldName = _c.getString(i);
                this.setMask(fieldMaskMadarinLatinOldName);
                return;
            case fieldNameNickLatinRaw:
                this.nickLatin = _c.getString(i);
                this.setMask(fieldMaskNickLatin);
                return;
            case fieldNameNickLatinOldNameRaw:
                this.nickLatinOldName = _c.getString(i);
                this.setMask(fieldMaskNickLatinOldName);
                return;
            case fieldNameRemarkLatinRaw:
                this.remarkLatin = _c.getString(i);
                this.setMask(fieldMaskRemarkLatin);
                return;
            case fieldNameRemarkLatinOldNameRaw:
                this.remarkLatinOldName = _c.getString(i);
                this.setMask(fieldMaskRemarkLatinOldName);
                return;
            // Columns from other tables or unknown names end here without touching any field or
            // mask.
            default:
        }
    }

    @Override
    public ContentValues convertTo() {
        final ContentValues _values = new ContentValues();
        // Only masked fields go into the values, so columns this object never set are absent from
        // them. The id is written only if it was already set or derived; convertTo does not derive
        // it itself.
        if (this.hasMask(fieldMaskId)) {
            _values.put(fieldNameIdRaw, this.id);
        }
        if (this.hasMask(fieldMaskUserVid)) {
            _values.put(fieldNameUserVidRaw, this.userVid);
        }
        if (this.hasMask(fieldMaskName)) {
            _values.put(fieldNameNameRaw, this.name);
        }
        if (this.hasMask(fieldMaskAvatar)) {
            _values.put(fieldNameAvatarRaw, this.avatar);
        }
        if (this.hasMask(fieldMaskGender)) {
            _values.put(fieldNameGenderRaw, this.gender);
        }
        if (this.hasMask(fieldMaskNick)) {
            _values.put(fieldNameNickRaw, this.nick);
        }
        if (this.hasMask(fieldMaskRemark)) {
            _values.put(fieldNameRemarkRaw, this.remark);
        }
        if (this.hasMask(fieldMaskIsV)) {
            // A boolean becomes 1 or 0, the form read turns back with == 1.
            _values.put(fieldNameIsVRaw, (this.isV ? 1 : 0));
        }
        if (this.hasMask(fieldMaskVDesc)) {
            _values.put(fieldNameVDescRaw, this.vDesc);
        }
        if (this.hasMask(fieldMaskIsHide)) {
            _values.put(fieldNameIsHideRaw, (this.isHide ? 1 : 0));
        }
        if (this.hasMask(fieldMaskIsFollowing)) {
            _values.put(fieldNameIsFollowingRaw, (this.isFollowing ? 1 : 0));
        }
        if (this.hasMask(fieldMaskIsFollower)) {
            _values.put(fieldNameIsFollowerRaw, (this.isFollower ? 1 : 0));
        }
        if (this.hasMask(fieldMaskFollowingTime)) {
            // A null date is written as 0L rather than NULL, so after a round trip it comes back
            // as the epoch Date.
            _values.put(fieldNameFollowingTimeRaw, (this.followingTime != null ? this.followingTime.getTime() : 0L));
        }
        if (this.hasMask(fieldMaskFollowerTime)) {
            _values.put(fieldNameFollowerTimeRaw, (this.followerTime != null ? this.followerTime.getTime() : 0L));
        }
        if (this.hasMask(fieldMaskIsNewFollower)) {
            _values.put(fieldNameIsNewFollowerRaw, (this.isNewFollower ? 1 : 0));
        }
        if (this.hasMask(fieldMaskIsNewFollowing)) {
            _values.put(fieldNameIsNewFollowingRaw, (this.isNewFollowing ? 1 : 0));
        }
        if (this.hasMask(fieldMaskIsWeChatFriend)) {
            _values.put(fieldNameIsWeChatFriendRaw, (this.isWeChatFriend ? 1 : 0));
        }
        if (this.hasMask(fieldMaskIsFriend)) {
            _values.put(fieldNameIsFriendRaw, (this.isFriend ? 1 : 0));
        }
        if (this.hasMask(fieldMaskNewWechatFriend)) {
            _values.put(fieldNameNewWechatFriendRaw, (this.newWechatFriend ? 1 : 0));
        }
        if (this.hasMask(fieldMaskIsBlackList)) {
            _values.put(fieldNameIsBlackListRaw, (this.isBlackList ? 1 : 0));
        }
        if (this.hasMask(fieldMaskIsBlackMe)) {
            _values.put(fieldNameIsBlackMeRaw, (this.isBlackMe ? 1 : 0));
        }
        if (this.hasMask(fieldMaskBlackTime)) {
            _values.put(fieldNameBlackTimeRaw, (this.blackTime != null ? this.blackTime.getTime() : 0L));
        }
        if (this.hasMask(fieldMaskMadarinLatin)) {
            _values.put(fieldNameMadarinLatinRaw, this.madarinLatin);
        }
        if (this.hasMask(fieldMaskMadarinLatinOldName)) {
            _values.put(fieldNameMadarinLatinOldNameRaw, this.madarinLatinOldName);
        }
        if (this.hasMask(fieldMaskNickLatin)) {
            _values.put(fieldNameNickLatinRaw, this.nickLatin);
        }
        if (this.hasMask(fieldMaskNickLatinOldName)) {
            _values.put(fieldNameNickLatinOldNameRaw, this.nickLatinOldName);
        }
        if (this.hasMask(fieldMaskRemarkLatin)) {
            _values.put(fieldNameRemarkLatinRaw, this.remarkLatin);
        }
        if (this.hasMask(fieldMaskRemarkLatinOldName)) {
            _values.put(fieldNameRemarkLatinOldNameRaw, this.remarkLatinOldName);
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
        // A User read with id 5 whose vid hashes to 7 fails here rather than being saved under 5.
        // With no id set, the hash becomes the id.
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
     * Each field's mask number is what setMask, hasMask and clearMask receive; they run from 1 for
     * id to 28 for remarkLatinOldName, in the order of COLUMNS.
     */
    private final static int fieldMaskId = 1;
    public final static String fieldNameId = "User.id";
    public final static String fieldNameIdRaw = "id";

    private final static String primaryKey = fieldNameIdRaw;

    /** Derived from userVid on first access; throws when it was never set. */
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
        // Hashes the current vid, giving the same value that generateId(String) gives for it.
        return hashId(userVid);
    }

    public void setId(int _id) {
        // Sets the id without comparing it with userVid; generatePrimaryKeyOrThrow does that
        // comparison before a save.
        this.setMask(fieldMaskId);
        this.id = _id;
    }

    private String userVid;
    private final static int fieldMaskUserVid = 2;
    public final static String fieldNameUserVid = "User.userVid";
    public final static String fieldNameUserVidRaw = "userVid";

    public String getUserVid() {
        return this.userVid;
    }

    public void setUserVid(String _userVid) {
        this.setMask(fieldMaskUserVid);
        // Clearing the id mask makes the next getId or save derive the key from the new vid
        // instead of keeping the id of the old one.
        this.clearMask(fieldMaskId);
        this.userVid = _userVid;
    }

    private String name;
    private final static int fieldMaskName = 3;
    public final static String fieldNameName = "User.name";
    public final static String fieldNameNameRaw = "name";

    public String getName() {
        return this.name;
    }

    public void setName(String _name) {
        this.setMask(fieldMaskName);
        this.name = _name;
    }

    private String avatar;
    private final static int fieldMaskAvatar = 4;
    public final static String fieldNameAvatar = "User.avatar";
    public final static String fieldNameAvatarRaw = "avatar";

    public String getAvatar() {
        return this.avatar;
    }

    public void setAvatar(String _avatar) {
        this.setMask(fieldMaskAvatar);
        this.avatar = _avatar;
    }

    private int gender;
    private final static int fieldMaskGender = 5;
    public final static String fieldNameGender = "User.gender";
    public final static String fieldNameGenderRaw = "gender";

    public int getGender() {
        return this.gender;
    }

    /**
     * Stored as the raw integer; this class gives its values no meaning.
     */
    public void setGender(int _gender) {
        this.setMask(fieldMaskGender);
        this.gender = _gender;
    }

    private String nick;
    private final static int fieldMaskNick = 6;
    public final static String fieldNameNick = "User.nick";
    public final static String fieldNameNickRaw = "nick";

    public String getNick() {
        return this.nick;
    }

    public void setNick(String _nick) {
        this.setMask(fieldMaskNick);
        this.nick = _nick;
    }

    private String remark;
    private final static int fieldMaskRemark = 7;
    public final static String fieldNameRemark = "User.remark";
    public final static String fieldNameRemarkRaw = "remark";

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String _remark) {
        this.setMask(fieldMaskRemark);
        this.remark = _remark;
    }

    private boolean isV;
    private final static int fieldMaskIsV = 8;
    public final static String fieldNameIsV = "User.isV";
    public final static String fieldNameIsVRaw = "isV";

    public boolean getIsV() {
        return this.isV;
    }

    public void setIsV(boolean _isV) {
        this.setMask(fieldMaskIsV);
        this.isV = _isV;
    }

    private String vDesc;
    private final static int fieldMaskVDesc = 9;
    public final static String fieldNameVDesc = "User.vDesc";
    public final static String fieldNameVDescRaw = "vDesc";

    public String getVDesc() {
        return this.vDesc;
    }

    public void setVDesc(String _vDesc) {
        this.setMask(fieldMaskVDesc);
        this.vDesc = _vDesc;
    }

    private boolean isHide;
    private final static int fieldMaskIsHide = 10;
    public final static String fieldNameIsHide = "User.isHide";
    public final static String fieldNameIsHideRaw = "isHide";

    public boolean getIsHide() {
        return this.isHide;
    }

    public void setIsHide(boolean _isHide) {
        this.setMask(fieldMaskIsHide);
        this.isHide = _isHide;
    }

    private boolean isFollowing;
    private final static int fieldMaskIsFollowing = 11;
    public final static String fieldNameIsFollowing = "User.isFollowing";
    public final static String fieldNameIsFollowingRaw = "isFollowing";

    public boolean getIsFollowing() {
        return this.isFollowing;
    }

    public void setIsFollowing(boolean _isFollowing) {
        this.setMask(fieldMaskIsFollowing);
        this.isFollowing = _isFollowing;
    }

    private boolean isFollower;
    private final static int fieldMaskIsFollower = 12;
    public final static String fieldNameIsFollower = "User.isFollower";
    public final static String fieldNameIsFollowerRaw = "isFollower";

    public boolean getIsFollower() {
        return this.isFollower;
    }

    public void setIsFollower(boolean _isFollower) {
        this.setMask(fieldMaskIsFollower);
        this.isFollower = _isFollower;
    }

    private Date followingTime;
    private final static int fieldMaskFollowingTime = 13;
    public final static String fieldNameFollowingTime = "User.followingTime";
    public final static String fieldNameFollowingTimeRaw = "followingTime";

    public Date getFollowingTime() {
        return this.followingTime;
    }

    /**
     * Kept as given, including null; only convertTo maps null to 0.
     */
    public void setFollowingTime(Date _followingTime) {
        this.setMask(fieldMaskFollowingTime);
        this.followingTime = _followingTime;
    }

    private Date followerTime;
    private final static int fieldMaskFollowerTime = 14;
    public final static String fieldNameFollowerTime = "User.followerTime";
    public final static String fieldNameFollowerTimeRaw = "followerTime";

    public Date getFollowerTime() {
        return this.followerTime;
    }

    public void setFollowerTime(Date _followerTime) {
        this.setMask(fieldMaskFollowerTime);
        this.followerTime = _followerTime;
    }

    private boolean isNewFollower;
    private final static int fieldMaskIsNewFollower = 15;
    public final static String fieldNameIsNewFollower = "User.isNewFollower";
    public final static String fieldNameIsNewFollowerRaw = "isNewFollower";

    public boolean getIsNewFollower() {
        return this.isNewFollower;
    }

    public void setIsNewFollower(boolean _isNewFollower) {
        this.setMask(fieldMaskIsNewFollower);
        this.isNewFollower = _isNewFollower;
    }

    private boolean isNewFollowing;
    private final static int fieldMaskIsNewFollowing = 16;
    public final static String fieldNameIsNewFollowing = "User.isNewFollowing";
    public final static String fieldNameIsNewFollowingRaw = "isNewFollowing";

    public boolean getIsNewFollowing() {
        return this.isNewFollowing;
    }

    public void setIsNewFollowing(boolean _isNewFollowing) {
        this.setMask(fieldMaskIsNewFollowing);
        this.isNewFollowing = _isNewFollowing;
    }

    private boolean isWeChatFriend;
    private final static int fieldMaskIsWeChatFriend = 17;
    public final static String fieldNameIsWeChatFriend = "User.isWeChatFriend";
    public final static String fieldNameIsWeChatFriendRaw = "isWeChatFriend";

    public boolean getIsWeChatFriend() {
        return this.isWeChatFriend;
    }

    public void setIsWeChatFriend(boolean _isWeChatFriend) {
        this.setMask(fieldMaskIsWeChatFriend);
        this.isWeChatFriend = _isWeChatFriend;
    }

    private boolean isFriend;
    private final static int fieldMaskIsFriend = 18;
    public final static String fieldNameIsFriend = "User.isFriend";
    public final static String fieldNameIsFriendRaw = "isFriend";

    public boolean getIsFriend() {
        return this.isFriend;
    }

    public void setIsFriend(boolean _isFriend) {
        this.setMask(fieldMaskIsFriend);
        this.isFriend = _isFriend;
    }

    private boolean newWechatFriend;
    private final static int fieldMaskNewWechatFriend = 19;
    public final static String fieldNameNewWechatFriend = "User.newWechatFriend";
    public final static String fieldNameNewWechatFriendRaw = "newWechatFriend";

    public boolean getNewWechatFriend() {
        return this.newWechatFriend;
    }

    public void setNewWechatFriend(boolean _newWechatFriend) {
        this.setMask(fieldMaskNewWechatFriend);
        this.newWechatFriend = _newWechatFriend;
    }

    private boolean isBlackList;
    private final static int fieldMaskIsBlackList = 20;
    public final static String fieldNameIsBlackList = "User.isBlackList";
    public final static String fieldNameIsBlackListRaw = "isBlackList";

    public boolean getIsBlackList() {
        return this.isBlackList;
    }

    public void setIsBlackList(boolean _isBlackList) {
        this.setMask(fieldMaskIsBlackList);
        this.isBlackList = _isBlackList;
    }

    private boolean isBlackMe;
    private final static int fieldMaskIsBlackMe = 21;
    public final static String fieldNameIsBlackMe = "User.isBlackMe";
    public final static String fieldNameIsBlackMeRaw = "isBlackMe";

    public boolean getIsBlackMe() {
        return this.isBlackMe;
    }

    public void setIsBlackMe(boolean _isBlackMe) {
        this.setMask(fieldMaskIsBlackMe);
        this.isBlackMe = _isBlackMe;
    }

    private Date blackTime;
    private final static int fieldMaskBlackTime = 22;
    public final static String fieldNameBlackTime = "User.blackTime";
    public final static String fieldNameBlackTimeRaw = "blackTime";

    public Date getBlackTime() {
        return this.blackTime;
    }

    public void setBlackTime(Date _blackTime) {
        this.setMask(fieldMaskBlackTime);
        this.blackTime = _blackTime;
    }

    private String madarinLatin;
    private final static int fieldMaskMadarinLatin = 23;
    public final static String fieldNameMadarinLatin = "User.madarinLatin";
    public final static String fieldNameMadarinLatinRaw = "madarinLatin";

    public String getMadarinLatin() {
        return this.madarinLatin;
    }

    /**
     * Neither this setter nor setMadarinLatinOldName updates the other, so a caller refreshing the
     * romanized name has to set both for the pair to stay consistent.
     */
    public void setMadarinLatin(String _madarinLatin) {
        this.setMask(fieldMaskMadarinLatin);
        this.madarinLatin = _madarinLatin;
    }

    private String madarinLatinOldName;
    private final static int fieldMaskMadarinLatinOldName = 24;
    public final static String fieldNameMadarinLatinOldName = "User.madarinLatinOldName";
    public final static String fieldNameMadarinLatinOldNameRaw = "madarinLatinOldName";

    public String getMadarinLatinOldName() {
        return this.madarinLatinOldName;
    }

    public void setMadarinLatinOldName(String _madarinLatinOldName) {
        this.setMask(fieldMaskMadarinLatinOldName);
        this.madarinLatinOldName = _madarinLatinOldName;
    }

    private String nickLatin;
    private final static int fieldMaskNickLatin = 25;
    public final static String fieldNameNickLatin = "User.nickLatin";
    public final static String fieldNameNickLatinRaw = "nickLatin";

    public String getNickLatin() {
        return this.nickLatin;
    }

    /**
     * Like the mandarin pair, nickLatin and nickLatinOldName are set independently and are written
     * only when their own masks are set.
     */
    public void setNickLatin(String _nickLatin) {
        this.setMask(fieldMaskNickLatin);
        this.nickLatin = _nickLatin;
    }

    private String nickLatinOldName;
    private final static int fieldMaskNickLatinOldName = 26;
    public final static String fieldNameNickLatinOldName = "User.nickLatinOldName";
    public final static String fieldNameNickLatinOldNameRaw = "nickLatinOldName";

    public String getNickLatinOldName() {
        return this.nickLatinOldName;
    }

    public void setNickLatinOldName(String _nickLatinOldName) {
        this.setMask(fieldMaskNickLatinOldName);
        this.nickLatinOldName = _nickLatinOldName;
    }

    private String remarkLatin;
    private final static int fieldMaskRemarkLatin = 27;
    public final static String fieldNameRemarkLatin = "User.remarkLatin";
    public final static String fieldNameRemarkLatinRaw = "remarkLatin";

    public String getRemarkLatin() {
        return this.remarkLatin;
    }

    /**
     * remarkLatin and remarkLatinOldName follow the same rule: each is set, copied and written on
     * its own mask.
     */
    public void setRemarkLatin(String _remarkLatin) {
        this.setMask(fieldMaskRemarkLatin);
        this.remarkLatin = _remarkLatin;
    }

    private String remarkLatinOldName;
    private final static int fieldMaskRemarkLatinOldName = 28;
    public final static String fieldNameRemarkLatinOldName = "User.remarkLatinOldName";
    public final static String fieldNameRemarkLatinOldNameRaw = "remarkLatinOldName";

    public String getRemarkLatinOldName() {
        return this.remarkLatinOldName;
    }

    public void setRemarkLatinOldName(String _remarkLatinOldName) {
        this.setMask(fieldMaskRemarkLatinOldName);
        this.remarkLatinOldName = _remarkLatinOldName;
    }

    /**
     * Insertion order is the column order of created tables and of every query built from
     * allFields. QueryFields below is computed from this map, and static initializers run in
     * source order, so it must stay after the static block that fills the map or it would be built
     * from an empty one. A new column needs an entry here, a mask, a read case and a convertTo
     * branch.
     */
    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
    public final static String tableName = "User";
    static {
        // Dates are stored in integer columns as milliseconds, and booleans in integer columns as
        // 1 or 0.
        COLUMNS.put(fieldNameIdRaw, "integer primary key");
        COLUMNS.put(fieldNameUserVidRaw, "varchar");
        COLUMNS.put(fieldNameNameRaw, "varchar");
        COLUMNS.put(fieldNameAvatarRaw, "varchar");
        COLUMNS.put(fieldNameGenderRaw, "integer");
        COLUMNS.put(fieldNameNickRaw, "varchar");
        COLUMNS.put(fieldNameRemarkRaw, "varchar");
        COLUMNS.put(fieldNameIsVRaw, "integer");
        COLUMNS.put(fieldNameVDescRaw, "varchar");
        COLUMNS.put(fieldNameIsHideRaw, "integer");
        COLUMNS.put(fieldNameIsFollowingRaw, "integer");
        COLUMNS.put(fieldNameIsFollowerRaw, "integer");
        COLUMNS.put(fieldNameFollowingTimeRaw, "integer");
        COLUMNS.put(fieldNameFollowerTimeRaw, "integer");
        COLUMNS.put(fieldNameIsNewFollowerRaw, "integer");
        COLUMNS.put(fieldNameIsNewFollowingRaw, "integer");
        COLUMNS.put(fieldNameIsWeChatFriendRaw, "integer");
        COLUMNS.put(fieldNameIsFriendRaw, "integer");
        COLUMNS.put(fieldNameNewWechatFriendRaw, "integer");
        COLUMNS.put(fieldNameIsBlackListRaw, "integer");
        COLUMNS.put(fieldNameIsBlackMeRaw, "integer");
        COLUMNS.put(fieldNameBlackTimeRaw, "integer");
        COLUMNS.put(fieldNameMadarinLatinRaw, "varchar");
        COLUMNS.put(fieldNameMadarinLatinOldNameRaw, "varchar");
        COLUMNS.put(fieldNameNickLatinRaw, "varchar");
        COLUMNS.put(fieldNameNickLatinOldNameRaw, "varchar");
        COLUMNS.put(fieldNameRemarkLatinRaw, "varchar");
        COLUMNS.put(fieldNameRemarkLatinOldNameRaw, "varchar");
    }

    /** Every column of the table, as "User.id AS User_id, ..." (what {@link #convertFrom(Cursor)} reads). */
    public final static String QueryFields = getAllQueryFields();

    @Override
    public String toString() {
        // Shows only vid and name; StoreUserInfo.toString embeds this text after "user=".
        return "userVid=" + getUserVid() + ", name=" + getName();
    }

    @Override
    public User clone() throws CloneNotSupportedException {
        return (User) super.clone();
    }

}
