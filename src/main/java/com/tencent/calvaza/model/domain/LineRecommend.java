/*
 * Maps one timeline recommendation to a row of the LineRecommend table and back. Each stored field
 * has a mask that its setter raises, and convertFrom raises the mask of each column it reads.
 * convertTo writes only masked fields, so a partly filled object stays partial. The integer id is
 * hashId(itemType, reviewId): getId derives it lazily and generatePrimaryKeyOrThrow checks it.
 * Setting either key field clears the id mask, so the next getId recomputes it. A row read with
 * every column is put in the per-database Cache under that id, and later reads may come from
 * there.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;
import com.alibaba.fastjson.JSON;
import com.tencent.calvaza.review.model.domain.ReviewItem;
import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import moai.storage.Cache;
import moai.storage.Domain;

/**
 * A recommendation put into the light-read timeline: what kind of item it is (itemType: "Review", the
 * user or rank recommendation ...), the review it shows, its cover and tips, and the recommended users
 * ids. The full review item comes with the server answer and is not stored.
 */
public class LineRecommend extends Domain implements Cloneable {

    /**
     * Builds the table from COLUMNS, so the column order and SQL types are the ones listed in the
     * static block.
     */
    public static void createTable(SQLiteDatabase _db) {
        createTable(_db, tableName, COLUMNS);
    }

    public static void createIndex(SQLiteDatabase _db) {
    }

    /**
     * Runs the where clause directly against the table; this method does nothing with the Cache.
     */
    static public void delete(SQLiteDatabase _db, String _where, String[] _whereArgs) {
        _db.delete(tableName, _where, _whereArgs);
    }

    public static void dropTable(SQLiteDatabase _db) {
        dropTable(_db, tableName);
    }

    /** The row id is a hash of itemType, reviewId. */
    public static int generateId(String itemType, String reviewId) {
        // Gives the same value an instance computes for itself, so a caller can find a row's id
        // from itemType and reviewId without loading the row.
        return hashId(itemType, reviewId);
    }

    /**
     * Names every column in COLUMNS order, each prefixed with the table name by
     * generatePrefixedFields.
     */
    public static String getAllQueryFields() {
        return generatePrefixedFields(tableName, new String[] {
            fieldNameIdRaw, fieldNameItemTypeRaw, fieldNameReviewIdRaw, fieldNameCoverRaw, fieldNameTipsRaw, fieldNameUsersRaw, fieldNameCreateTimeRaw,
        });
    }

    /** The primary key column is always part of the result (appended when left out). */
    public static String getQueryFields(String... _fields) {
        // If the caller already asked for id, the list is used as given, so id is not named twice.
        for (int i = 0; i < _fields.length; i++) {
            if (_fields[i].equals(fieldNameIdRaw)) {
                return generatePrefixedFields(tableName, _fields);
            }
        }
        // Otherwise id is added at the end: ("cover", "tips") becomes ("cover", "tips", "id"), and
        // a call with no fields gives just ("id").
        String[] _prefixedFields = new String[_fields.length + 1];
        System.arraycopy(_fields, 0, _prefixedFields, 0, _fields.length);
        _prefixedFields[_fields.length] = fieldNameIdRaw;
        return generatePrefixedFields(tableName, _prefixedFields);
    }

    public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase _db) {
        // COLUMNS is passed so the base class can compare the wanted columns with the existing
        // table; the returned map comes from that base method.
        return upgradeTable(_db, tableName, COLUMNS);
    }

    private void validPrimaryKeyOrThrow() {
        // The id is hashed from both key fields, so both must have been set or loaded. A key
        // explicitly set to null still has its mask and passes.
        if (!hasMask(fieldMaskItemType) || !hasMask(fieldMaskReviewId)) {
            throw new RuntimeException("itemType, reviewId is/are required to generate primaryKey before saving");
        }
    }

    @Override
    public <T extends Domain> void cloneFrom(T _another) {
        // Only another LineRecommend can be copied; a different Domain type throws.
        if (!(_another instanceof LineRecommend)) {
            throw new RuntimeException("cloneFrom different type " + _another.getClass());
        }
        final LineRecommend another = (LineRecommend) _another;
        // A field is copied only when the source has its mask. Fields the source never set keep
        // their current values here.
        if (another.hasMask(fieldMaskId)) {
            setId(another.getId());
        }
        if (another.hasMask(fieldMaskItemType)) {
            // setItemType and setReviewId clear the id mask again after the setId above. When a
            // key field is copied, the next getId hashes the new keys instead of keeping the
            // copied id.
            setItemType(another.getItemType());
        }
        if (another.hasMask(fieldMaskReviewId)) {
            setReviewId(another.getReviewId());
        }
        if (another.hasMask(fieldMaskCover)) {
            setCover(another.getCover());
        }
        if (another.hasMask(fieldMaskTips)) {
            setTips(another.getTips());
        }
        if (another.hasMask(fieldMaskUsers)) {
            setUsers(another.getUsers());
        }
        if (another.hasMask(fieldMaskCreateTime)) {
            setCreateTime(another.getCreateTime());
        }
    }

    @Override
    public void convertFrom(Cursor _cursor) {
        final String[] _columns = _cursor.getColumnNames();
        // A cursor with no column names, or one that is not an AbstractCursor, leaves this object
        // unchanged.
        if (_columns == null || !(_cursor instanceof AbstractCursor)) { return; }
        final AbstractCursor _sc = (AbstractCursor) _cursor;
        // When the Cache's clone call returns true for this row, the column loop is skipped
        // entirely.
        if (Cache.from(_sc.getDatabase()).getCache(LineRecommend.class).clone(_sc, this, null)) {
            return;
        }
        // Columns are matched by comparing their name's hashCode with the fieldHashCode constants.
        // A column that matches none of them is ignored, and a repeated column overwrites the
        // earlier value.
        for (int i = 0; i < _columns.length; i++) {
            final int _columnHashCode = _columns[i].hashCode();
            if (_columnHashCode == fieldHashCodeId) {
                this.id = _sc.getInt(i);
                this.setMask(fieldMaskId);
                continue;
            }
            if (_columnHashCode == fieldHashCodeItemType) {
                this.itemType = _sc.getString(i);
                this.setMask(fieldMaskItemType);
                continue;
            }
            if (_columnHashCode == fieldHashCodeReviewId) {
                this.reviewId = _sc.getString(i);
                this.setMask(fieldMaskReviewId);
                continue;
            }
            if (_columnHashCode == fieldHashCodeCover) {
                this.cover = _sc.getString(i);
                this.setMask(fieldMaskCover);
                continue;
            }
            if (_columnHashCode == fieldHashCodeTips) {
                // tips and users are stored as JSON array text and parsed back into lists of
                // strings.
                this.tips = JSON.parseArray(_sc.getString(i), String.class);
                this.setMask(fieldMaskTips);
                continue;
            }
            if (_columnHashCode == fieldHashCodeUsers) {
                this.users = JSON.parseArray(_sc.getString(i), String.class);
                this.setMask(fieldMaskUsers);
                continue;
            }
            if (_columnHashCode == fieldHashCodeCreateTime) {
                Date _createTime = _sc.getDate(i);
                if (this.createTime != _createTime) {
                    this.createTime = _createTime;
                    this.setMask(fieldMaskCreateTime);
                }
                continue;
            }
        }
        // Only a row that carries every column (seven here) is cached, under getPrimaryKeyValue. A
        // read through getQueryFields("cover") has two columns, so it is not put in the Cache.
        if (COLUMNS.size() == _columns.length) {
            Cache.from(_sc.getDatabase()).getCache(LineRecommend.class).put(getPrimaryKeyValue(), this);
        }
    }

    @Override
    public ContentValues convertTo() {
        // Only masked fields are added, so an update touches just the columns that were set or
        // loaded.
        final ContentValues _values = new ContentValues();
        if (this.hasMask(fieldMaskId)) {
            _values.put(fieldNameIdRaw, this.id);
        }
        if (this.hasMask(fieldMaskItemType)) {
            _values.put(fieldNameItemTypeRaw, this.itemType);
        }
        if (this.hasMask(fieldMaskReviewId)) {
            _values.put(fieldNameReviewIdRaw, this.reviewId);
        }
        if (this.hasMask(fieldMaskCover)) {
            _values.put(fieldNameCoverRaw, this.cover);
        }
        if (this.hasMask(fieldMaskTips)) {
            // The lists are turned into JSON text to fit their varchar columns.
            _values.put(fieldNameTipsRaw, Domain.toJSONString(this.tips));
        }
        if (this.hasMask(fieldMaskUsers)) {
            _values.put(fieldNameUsersRaw, Domain.toJSONString(this.users));
        }
        if (this.hasMask(fieldMaskCreateTime)) {
            // The date is written as epoch milliseconds, and a null createTime is written as 0.
            _values.put(fieldNameCreateTimeRaw, (this.createTime != null ? this.createTime.getTime() : 0L));
        }
        return _values;
    }

    @Override
    public String getPrimaryKeyName() {
        return primaryKey;
    }

    @Override
    protected void generatePrimaryKeyOrThrow() {
        // The missing-key check runs first. An explicitly set id that differs from
        // hashId(itemType, reviewId) then throws. With no id set, or a matching one, the hash
        // becomes the id.
        validPrimaryKeyOrThrow();
        final int _key = generateId();
        if (hasMask(fieldMaskId) && _key != this.id) {
            throw new RuntimeException(String.format("id=%d is not match to generateId(itemType, reviewId)=%d", this.id, _key));
        }
        this.setId(_key);
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    /**
     * Holds the hash of itemType and reviewId rather than a row counter; it is valid only while
     * its mask is set.
     */
    private int id;
    /**
     * These mask constants run from 1 to 7 and are what setMask, hasMask and clearMask of Domain
     * receive for each field.
     */
    private final static int fieldMaskId = 1;
    public final static String fieldNameId = "LineRecommend.id";
    public final static String fieldNameIdRaw = "id";
    /**
     * Compared in convertFrom against hashCode() of each cursor column name.
     */
    private final static int fieldHashCodeId = 1677513138;

    /**
     * The id column is the key the Domain base class receives through getPrimaryKeyName.
     */
    private final static String primaryKey = fieldNameIdRaw;

    /** Derived from itemType, reviewId on first access; throws when they were never set. */
    public int getId() {
        // With no id set, this checks the keys and stores their hash. Later calls return the
        // stored value until a key setter clears the mask again.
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
        // Instance form of the static generateId, hashing the current field values.
        return hashId(itemType, reviewId);
    }

    /**
     * Stores the id without checking it; generatePrimaryKeyOrThrow later throws if it differs from
     * the hash of the keys.
     */
    public void setId(int _id) {
        this.setMask(fieldMaskId);
        this.id = _id;
    }

    private String itemType;
    private final static int fieldMaskItemType = 2;
    public final static String fieldNameItemType = "LineRecommend.itemType";
    public final static String fieldNameItemTypeRaw = "itemType";
    private final static int fieldHashCodeItemType = 911635524;

    public String getItemType() {
        return this.itemType;
    }

    public void setItemType(String _itemType) {
        this.setMask(fieldMaskItemType);
        // A new itemType makes the old id wrong, so its mask is cleared and getId recomputes it.
        this.clearMask(fieldMaskId);
        this.itemType = _itemType;
    }

    private String reviewId;
    private final static int fieldMaskReviewId = 3;
    public final static String fieldNameReviewId = "LineRecommend.reviewId";
    public final static String fieldNameReviewIdRaw = "reviewId";
    private final static int fieldHashCodeReviewId = -527089174;

    public String getReviewId() {
        return this.reviewId;
    }

    public void setReviewId(String _reviewId) {
        this.setMask(fieldMaskReviewId);
        // Clears the id mask for the same reason as setItemType.
        this.clearMask(fieldMaskId);
        this.reviewId = _reviewId;
    }

    private String cover;
    private final static int fieldMaskCover = 4;
    public final static String fieldNameCover = "LineRecommend.cover";
    public final static String fieldNameCoverRaw = "cover";
    private final static int fieldHashCodeCover = -1450658880;

    public String getCover() {
        return this.cover;
    }

    public void setCover(String _cover) {
        this.setMask(fieldMaskCover);
        this.cover = _cover;
    }

    private List<String> tips;
    private final static int fieldMaskTips = 5;
    public final static String fieldNameTips = "LineRecommend.tips";
    public final static String fieldNameTipsRaw = "tips";
    private final static int fieldHashCodeTips = 1477725711;

    public List<String> getTips() {
        return this.tips;
    }

    public void setTips(List<String> _tips) {
        this.setMask(fieldMaskTips);
        this.tips = _tips;
    }

    private List<String> users;
    private final static int fieldMaskUsers = 6;
    public final static String fieldNameUsers = "LineRecommend.users";
    public final static String fieldNameUsersRaw = "users";
    private final static int fieldHashCodeUsers = -1433932271;

    public List<String> getUsers() {
        return this.users;
    }

    public void setUsers(List<String> _users) {
        this.setMask(fieldMaskUsers);
        this.users = _users;
    }

    /** Where the recommendation sorts among the timeline reviews (set just before a review's sort time). */
    private Date createTime;
    private final static int fieldMaskCreateTime = 7;
    public final static String fieldNameCreateTime = "LineRecommend.createTime";
    public final static String fieldNameCreateTimeRaw = "createTime";
    private final static int fieldHashCodeCreateTime = -755841152;

    public Date getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(Date _createTime) {
        this.setMask(fieldMaskCreateTime);
        this.createTime = _createTime;
    }

    /**
     * Maps each column name to its SQL type in insertion order. createTable, upgradeTable and the
     * full-row check in convertFrom all read it.
     */
    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
    public final static String tableName = "LineRecommend";
    static {
        // id is the integer primary key. itemType and reviewId are plain varchar columns with no
        // index, since createIndex makes none.
        COLUMNS.put(fieldNameIdRaw, "integer primary key");
        COLUMNS.put(fieldNameItemTypeRaw, "varchar");
        COLUMNS.put(fieldNameReviewIdRaw, "varchar");
        COLUMNS.put(fieldNameCoverRaw, "varchar");
        // tips and users hold JSON text, hence varchar.
        COLUMNS.put(fieldNameTipsRaw, "varchar");
        COLUMNS.put(fieldNameUsersRaw, "varchar");
        // createTime is kept as epoch milliseconds in an integer column.
        COLUMNS.put(fieldNameCreateTimeRaw, "integer");
    }

    @Override
    public String toString() {
        final StringBuilder _sb = new StringBuilder();
        // Shows the key fields only. With itemType "Review" and reviewId "r1" it builds
        // "itemType=Review, reviewId=r1, " and then drops the trailing comma and space.
        _sb.append("itemType=").append(getItemType()).append(", ");
        _sb.append("reviewId=").append(getReviewId()).append(", ");
        return _sb.substring(0, _sb.length() - 2);
    }

    @Override
    public LineRecommend clone() throws CloneNotSupportedException {
        return (LineRecommend) super.clone();
    }

    /** The review as the server sent it with this recommendation (not stored). */
    private ReviewItem reviewItem;

    public ReviewItem getReviewItem() {
        return reviewItem;
    }

    /**
     * reviewItem has no mask and no column, so convertTo, convertFrom and cloneFrom never touch
     * it.
     */
    public void setReviewItem(ReviewItem _reviewItem) {
        this.reviewItem = _reviewItem;
    }

}
