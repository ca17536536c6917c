/*
 * Maps a store category to one row of the Category table and back. Each persisted field has a mask
 * that its setter sets. convertTo writes only masked fields, cloneFrom copies only masked fields,
 * and convertFrom sets the mask of each column it reads, so a partial query yields a partial
 * object that saves only what it read. The row id is derived from categoryId by hashId, and
 * setCategoryId clears the id mask so the next getId or save derives it again. Objects read
 * through convertFrom go through a per-database Cache, while synckey, covers, showAll and books
 * live only in memory.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;
import com.alibaba.fastjson.JSON;
import com.tencent.calvaza.store.model.RankListCover;
import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import moai.storage.Cache;
import moai.storage.Domain;

/**
 * A book-store category (or a rank list): its own row keyed by categoryId. Sub-categories are rows
 * of their own, listed in "sublist" by row id; the books shown for it come from ListBookInfo rows
 * (CategoryBookList), so {@link #getBooks()} is filled by the store service, not from a column.
 */
public class Category extends Domain implements Cloneable {

    /**
     * The names and SQL types in COLUMNS are the whole schema this call receives, so a new field
     * needs its entry there as well.
     */
    public static void createTable(SQLiteDatabase _db) {
        createTable(_db, tableName, COLUMNS);
    }

    /**
     * The table gets no index besides its integer primary key.
     */
    public static void createIndex(SQLiteDatabase _db) {
    }

    /**
     * The where clause and its args go straight to SQLiteDatabase.delete; this method does nothing
     * with the Cache that convertFrom fills.
     */
    static public void delete(SQLiteDatabase _db, String _where, String[] _whereArgs) {
        _db.delete(tableName, _where, _whereArgs);
    }

    public static void dropTable(SQLiteDatabase _db) {
        dropTable(_db, tableName);
    }

    /** The row id is a hash of categoryId. */
    public static int generateId(String categoryId) {
        // Uses the same hash as the private generateId, so a caller can compute a row id from a
        // categoryId without building an object.
        return hashId(categoryId);
    }

    /**
     * Every column, prefixed with the table name by generatePrefixedFields; a query of only these
     * fields returns as many columns as COLUMNS holds, which is the condition convertFrom checks
     * before caching.
     */
    public static String getAllQueryFields() {
        return generatePrefixedFields(tableName, new String[] {
            fieldNameIdRaw, fieldNameCategoryIdRaw, fieldNameTitleRaw, fieldNameIntroRaw, fieldNameSubCountRaw, fieldNameTotalCountRaw, fieldNameAuthorTypeRaw, fieldNameShowIconRaw, fieldNameUiTypeRaw, fieldNameSvridxRaw, fieldNameRankListRaw, fieldNameInAllCategoryRaw, fieldNameStoreHomeRaw, fieldNameStoreNovelRaw, fieldNameStoreLectureRaw, fieldNameStoreComicRaw, fieldNameRanklistCoverRaw, fieldNameSublistRaw, fieldNameBannerRaw,
        });
    }

    /** The primary key column is always part of the result (appended when left out). */
    public static String getQueryFields(String... _fields) {
        // The match is against the raw name "id"; a qualified name such as Category.id does not
        // match, so it gets the raw id appended as well.
        for (int i = 0; i < _fields.length; i++) {
            if (_fields[i].equals(fieldNameIdRaw)) {
                return generatePrefixedFields(tableName, _fields);
            }
        }
        // Copies into an array one slot longer and puts id last, e.g. ("title", "intro") becomes
        // ("title", "intro", "id").
        String[] _prefixedFields = new String[_fields.length + 1];
        System.arraycopy(_fields, 0, _prefixedFields, 0, _fields.length);
        _prefixedFields[_fields.length] = fieldNameIdRaw;
        return generatePrefixedFields(tableName, _prefixedFields);
    }

    /**
     * COLUMNS is the only schema this call receives, so a column missing from it is unknown to the
     * upgrade.
     */
    public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase _db) {
        return upgradeTable(_db, tableName, COLUMNS);
    }

    /**
     * categoryId is the only input of the row id, so saving needs its mask; only the mask is
     * checked, so a categoryId set to null still passes.
     */
    private void validPrimaryKeyOrThrow() {
        if (!hasMask(fieldMaskCategoryId)) {
            throw new RuntimeException("categoryId is/are required to generate primaryKey before saving");
        }
    }

    @Override
    public <T extends Domain> void cloneFrom(T _another) {
        // Any other type throws instead of copying; a null argument fails with a
        // NullPointerException from getClass.
        if (!(_another instanceof Category)) {
            throw new RuntimeException("cloneFrom different type " + _another.getClass());
        }
        final Category another = (Category) _another;
        // Only fields whose mask is set on the source are copied, so the other fields of this
        // object keep their values; each copy goes through the setter, which sets the mask here as
        // well.
        if (another.hasMask(fieldMaskId)) {
            setId(another.getId());
        }
        // This runs after the id copy, and setCategoryId clears the id mask again, so getId later
        // derives the id from the copied categoryId.
        if (another.hasMask(fieldMaskCategoryId)) {
            setCategoryId(another.getCategoryId());
        }
        if (another.hasMask(fieldMaskTitle)) {
            setTitle(another.getTitle());
        }
        if (another.hasMask(fieldMaskIntro)) {
            setIntro(another.getIntro());
        }
        if (another.hasMask(fieldMaskSubCount)) {
            setSubCount(another.getSubCount());
        }
        if (another.hasMask(fieldMaskTotalCount)) {
            setTotalCount(another.getTotalCount());
        }
        if (another.hasMask(fieldMaskAuthorType)) {
            setAuthorType(another.getAuthorType());
        }
        if (another.hasMask(fieldMaskShowIcon)) {
            setShowIcon(another.getShowIcon());
        }
        if (another.hasMask(fieldMaskUiType)) {
            setUiType(another.getUiType());
        }
        if (another.hasMask(fieldMaskSvridx)) {
            setSvridx(another.getSvridx());
        }
        if (another.hasMask(fieldMaskRankList)) {
            setRankList(another.getRankList());
        }
        if (another.hasMask(fieldMaskInAllCategory)) {
            setInAllCategory(another.getInAllCategory());
        }
        if (another.hasMask(fieldMaskStoreHome)) {
            setStoreHome(another.getStoreHome());
        }
        if (another.hasMask(fieldMaskStoreNovel)) {
            setStoreNovel(another.getStoreNovel());
        }
        if (another.hasMask(fieldMaskStoreLecture)) {
            setStoreLecture(another.getStoreLecture());
        }
        if (another.hasMask(fieldMaskStoreComic)) {
            setStoreComic(another.getStoreComic());
        }
        // The cover, the sublist and the banner are copied by reference, so both objects then
        // share them.
        if (another.hasMask(fieldMaskRanklistCover)) {
            setRanklistCover(another.getRanklistCover());
        }
        if (another.hasMask(fieldMaskSublist)) {
            setSublist(another.getSublist());
        }
        if (another.hasMask(fieldMaskBanner)) {
            setBanner(another.getBanner());
        }
    }

    @Override
    public void convertFrom(Cursor _cursor) {
        // Without column names, or with a cursor that is not the database's AbstractCursor,
        // nothing is read and no mask changes.
        final String[] _columns = _cursor.getColumnNames();
        if (_columns == null || !(_cursor instanceof AbstractCursor)) { return; }
        final AbstractCursor _sc = (AbstractCursor) _cursor;
        // When the cache's clone call reports success, the column loop below is skipped and the
        // method returns with what the cache gave.
        if (Cache.from(_sc.getDatabase()).getCache(Category.class).clone(_sc, this, null)) {
            return;
        }
        // Each column name's hashCode is compared with the fieldHashCode constants down the if
        // chain; a column whose hash matches none of them is skipped.
        for (int i = 0; i < _columns.length; i++) {
            final int _columnHashCode = _columns[i].hashCode();
            if (_columnHashCode == fieldHashCodeId) {
                this.id = _sc.getInt(i);
                this.setMask(fieldMaskId);
                continue;
            }
            if (_columnHashCode == fieldHashCodeCategoryId) {
                this.categoryId = _sc.getString(i);
                this.setMask(fieldMaskCategoryId);
                continue;
            }
            if (_columnHashCode == fieldHashCodeTitle) {
                this.title = _sc.getString(i);
                this.setMask(fieldMaskTitle);
                continue;
            }
            if (_columnHashCode == fieldHashCodeIntro) {
                this.intro = _sc.getString(i);
                this.setMask(fieldMaskIntro);
                continue;
            }
            if (_columnHashCode == fieldHashCodeSubCount) {
                this.subCount = _sc.getInt(i);
                this.setMask(fieldMaskSubCount);
                continue;
            }
            if (_columnHashCode == fieldHashCodeTotalCount) {
                this.totalCount = _sc.getInt(i);
                this.setMask(fieldMaskTotalCount);
                continue;
            }
            if (_columnHashCode == fieldHashCodeAuthorType) {
                this.authorType = _sc.getInt(i);
                this.setMask(fieldMaskAuthorType);
                continue;
            }
            if (_columnHashCode == fieldHashCodeShowIcon) {
                // Booleans are stored as integers: any non-zero value reads as true, and convertTo
                // writes 1 or 0.
                this.showIcon = _sc.getInt(i) != 0;
                this.setMask(fieldMaskShowIcon);
                continue;
            }
            if (_columnHashCode == fieldHashCodeUiType) {
                this.uiType = _sc.getInt(i);
                this.setMask(fieldMaskUiType);
                continue;
            }
            if (_columnHashCode == fieldHashCodeSvridx) {
                this.svridx = _sc.getInt(i);
                this.setMask(fieldMaskSvridx);
                continue;
            }
            if (_columnHashCode == fieldHashCodeRankList) {
                this.rankList = _sc.getInt(i) != 0;
                this.setMask(fieldMaskRankList);
                continue;
            }
            if (_columnHashCode == fieldHashCodeInAllCategory) {
                this.inAllCategory = _sc.getInt(i) != 0;
                this.setMask(fieldMaskInAllCategory);
                continue;
            }
            if (_columnHashCode == fieldHashCodeStoreHome) {
                this.storeHome = _sc.getInt(i) != 0;
                this.setMask(fieldMaskStoreHome);
                continue;
            }
            if (_columnHashCode == fieldHashCodeStoreNovel) {
                this.storeNovel = _sc.getInt(i) != 0;
                this.setMask(fieldMaskStoreNovel);
                continue;
            }
            if (_columnHashCode == fieldHashCodeStoreLecture) {
                this.storeLecture = _sc.getInt(i) != 0;
                this.setMask(fieldMaskStoreLecture);
                continue;
            }
            if (_columnHashCode == fieldHashCodeStoreComic) {
                this.storeComic = _sc.getInt(i) != 0;
                this.setMask(fieldMaskStoreComic);
                continue;
            }
            if (_columnHashCode == fieldHashCodeRanklistCover) {
                // The column holds the JSON text that convertTo writes with Domain.toJSONString;
                // fastjson parses it back into a RankListCover.
                this.ranklistCover = JSON.parseObject(_sc.getString(i), RankListCover.class);
                this.setMask(fieldMaskRanklistCover);
                continue;
            }
            if (_columnHashCode == fieldHashCodeSublist) {
                // The column holds row ids of another table: the caller that joins it fills the field.
                continue;
            }
            if (_columnHashCode == fieldHashCodeBanner) {
                // Filled only when the query joined the related table: its columns then come in the
                // same cursor ("Banner_..."); otherwise the caller looks the row up by the stored id.
                if (!_sc.isNull(i) && _sc.getInt(i) != 0 && joins(_columns, "Banner_")) {
                    // The Banner reads the same cursor row and picks out its own columns.
                    final Banner _related = new Banner();
                    _related.convertFrom(_sc);
                    this.banner = _related;
                    this.setMask(fieldMaskBanner);
                }
                continue;
            }
        }
        // Only a cursor with as many columns as COLUMNS is cached, so an object read from a
        // two-column query never lands in the cache with most fields empty.
        if (COLUMNS.size() == _columns.length) {
            // getPrimaryKeyValue derives the id from categoryId when no id column was read, and
            // throws when neither was read.
            Cache.from(_sc.getDatabase()).getCache(Category.class).put(getPrimaryKeyValue(), this);
        }
    }

    @Override
    public ContentValues convertTo() {
        // Only masked fields are added, so an update writes just the fields that were set or read,
        // and columns left out keep their stored values.
        final ContentValues _values = new ContentValues();
        if (this.hasMask(fieldMaskId)) {
            _values.put(fieldNameIdRaw, this.id);
        }
        if (this.hasMask(fieldMaskCategoryId)) {
            _values.put(fieldNameCategoryIdRaw, this.categoryId);
        }
        if (this.hasMask(fieldMaskTitle)) {
            _values.put(fieldNameTitleRaw, this.title);
        }
        if (this.hasMask(fieldMaskIntro)) {
            _values.put(fieldNameIntroRaw, this.intro);
        }
        if (this.hasMask(fieldMaskSubCount)) {
            _values.put(fieldNameSubCountRaw, this.subCount);
        }
        if (this.hasMask(fieldMaskTotalCount)) {
            _values.put(fieldNameTotalCountRaw, this.totalCount);
        }
        if (this.hasMask(fieldMaskAuthorType)) {
            _values.put(fieldNameAuthorTypeRaw, this.authorType);
        }
        if (this.hasMask(fieldMaskShowIcon)) {
            _values.put(fieldNameShowIconRaw, (this.showIcon ? 1 : 0));
        }
        if (this.hasMask(fieldMaskUiType)) {
            _values.put(fieldNameUiTypeRaw, this.uiType);
        }
        if (this.hasMask(fieldMaskSvridx)) {
            _values.put(fieldNameSvridxRaw, this.svridx);
        }
        if (this.hasMask(fieldMaskRankList)) {
            _values.put(fieldNameRankListRaw, (this.rankList ? 1 : 0));
        }
        if (this.hasMask(fieldMaskInAllCategory)) {
            _values.put(fieldNameInAllCategoryRaw, (this.inAllCategory ? 1 : 0));
        }
        if (this.hasMask(fieldMaskStoreHome)) {
            _values.put(fieldNameStoreHomeRaw, (this.storeHome ? 1 : 0));
        }
        if (this.hasMask(fieldMaskStoreNovel)) {
            _values.put(fieldNameStoreNovelRaw, (this.storeNovel ? 1 : 0));
        }
        if (this.hasMask(fieldMaskStoreLecture)) {
            _values.put(fieldNameStoreLectureRaw, (this.storeLecture ? 1 : 0));
        }
        if (this.hasMask(fieldMaskStoreComic)) {
            _values.put(fieldNameStoreComicRaw, (this.storeComic ? 1 : 0));
        }
        if (this.hasMask(fieldMaskRanklistCover)) {
            // The cover is stored as JSON text, which convertFrom parses back.
            _values.put(fieldNameRanklistCoverRaw, Domain.toJSONString(this.ranklistCover));
        }
        if (this.hasMask(fieldMaskSublist)) {
            // Example: sub-categories with ids 5 and 9 give "5,9"; each id comes from
            // getPrimaryKeyValue, which throws for a sub-category that has neither categoryId nor
            // id.
            _values.put(fieldNameSublistRaw, joinIds(this.sublist));
            // Each related object is handed to the base class by addFlatDomainForUpdate along with
            // this row's values.
            addFlatDomainForUpdate(this.sublist);
        }
        if (this.hasMask(fieldMaskBanner)) {
            // A null banner with its mask set writes 0, which convertFrom reads back as no banner.
            _values.put(fieldNameBannerRaw, (this.banner != null ? this.banner.getPrimaryKeyValue() : 0));
            addFlatDomainForUpdate(this.banner);
        }
        return _values;
    }

    @Override
    public String getPrimaryKeyName() {
        return primaryKey;
    }

    @Override
    protected void generatePrimaryKeyOrThrow() {
        // The categoryId check runs first, so a missing categoryId throws before any hash is
        // taken.
        validPrimaryKeyOrThrow();
        final int _key = generateId();
        // An id that was set explicitly must equal the hash; e.g. setId(3) with a categoryId that
        // hashes to 42 throws instead of saving the row under a second key.
        if (hasMask(fieldMaskId) && _key != this.id) {
            throw new RuntimeException(String.format("id=%d is not match to generateId(categoryId)=%d", this.id, _key));
        }
        // Sets the id and its mask even when they were already set, so the row is always saved
        // under the hash.
        this.setId(_key);
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    private int id;
    /**
     * Each field has a mask constant (1 to 19 here), a table-qualified name, a raw column name,
     * and a hash constant that convertFrom compares with each column name's hashCode.
     */
    private final static int fieldMaskId = 1;
    /**
     * This name is qualified with the table name; the Raw name is the key used in COLUMNS and in
     * ContentValues.
     */
    public final static String fieldNameId = "Category.id";
    public final static String fieldNameIdRaw = "id";
    private final static int fieldHashCodeId = -1089317924;

    /**
     * The id column is the primary key, so getPrimaryKeyName returns it.
     */
    private final static String primaryKey = fieldNameIdRaw;

    /** Derived from categoryId on first access; throws when they were never set. */
    public int getId() {
        // The id is computed lazily and kept by setting its mask; setCategoryId clears that mask
        // so that a new categoryId yields a new id.
        if (!this.hasMask(fieldMaskId)) {
            validPrimaryKeyOrThrow();
            setId(generateId());
        }
        return this.id;
    }

    @Override
    public int getPrimaryKeyValue() {
        // The row's key is always the int id, so a caller of this method can hit the same throw as
        // getId.
        return getId();
    }

    private int generateId() {
        // hashId comes from the base class; the static generateId calls the same function, so both
        // give equal ids.
        return hashId(categoryId);
    }

    public void setId(int _id) {
        this.setMask(fieldMaskId);
        this.id = _id;
    }

    private String categoryId;
    private final static int fieldMaskCategoryId = 2;
    public final static String fieldNameCategoryId = "Category.categoryId";
    public final static String fieldNameCategoryIdRaw = "categoryId";
    private final static int fieldHashCodeCategoryId = 1481340026;

    public String getCategoryId() {
        return this.categoryId;
    }

    public void setCategoryId(String _categoryId) {
        this.setMask(fieldMaskCategoryId);
        // Clearing the id mask keeps the id tied to categoryId: after this setter, getId hashes
        // again instead of returning the old id.
        this.clearMask(fieldMaskId);
        this.categoryId = _categoryId;
    }

    private String title;
    private final static int fieldMaskTitle = 3;
    public final static String fieldNameTitle = "Category.title";
    public final static String fieldNameTitleRaw = "title";
    private final static int fieldHashCodeTitle = 913037303;

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String _title) {
        this.setMask(fieldMaskTitle);
        this.title = _title;
    }

    private String intro;
    private final static int fieldMaskIntro = 4;
    public final static String fieldNameIntro = "Category.intro";
    public final static String fieldNameIntroRaw = "intro";
    private final static int fieldHashCodeIntro = 903027723;

    public String getIntro() {
        return this.intro;
    }

    public void setIntro(String _intro) {
        this.setMask(fieldMaskIntro);
        this.intro = _intro;
    }

    private int subCount;
    private final static int fieldMaskSubCount = 5;
    public final static String fieldNameSubCount = "Category.subCount";
    public final static String fieldNameSubCountRaw = "subCount";
    private final static int fieldHashCodeSubCount = 30932144;

    public int getSubCount() {
        return this.subCount;
    }

    public void setSubCount(int _subCount) {
        this.setMask(fieldMaskSubCount);
        this.subCount = _subCount;
    }

    private int totalCount;
    private final static int fieldMaskTotalCount = 6;
    public final static String fieldNameTotalCount = "Category.totalCount";
    public final static String fieldNameTotalCountRaw = "totalCount";
    private final static int fieldHashCodeTotalCount = -546576916;

    public int getTotalCount() {
        return this.totalCount;
    }

    public void setTotalCount(int _totalCount) {
        this.setMask(fieldMaskTotalCount);
        this.totalCount = _totalCount;
    }

    private int authorType;
    private final static int fieldMaskAuthorType = 7;
    public final static String fieldNameAuthorType = "Category.authorType";
    public final static String fieldNameAuthorTypeRaw = "authorType";
    private final static int fieldHashCodeAuthorType = -1316528858;

    public int getAuthorType() {
        return this.authorType;
    }

    public void setAuthorType(int _authorType) {
        this.setMask(fieldMaskAuthorType);
        this.authorType = _authorType;
    }

    private boolean showIcon;
    private final static int fieldMaskShowIcon = 8;
    public final static String fieldNameShowIcon = "Category.showIcon";
    public final static String fieldNameShowIconRaw = "showIcon";
    private final static int fieldHashCodeShowIcon = 1797338903;

    public boolean getShowIcon() {
        return this.showIcon;
    }

    /**
     * getShowIcon and isShowIcon read the same field; both getter styles exist for callers.
     */
    public boolean isShowIcon() {
        return this.showIcon;
    }

    public void setShowIcon(boolean _showIcon) {
        this.setMask(fieldMaskShowIcon);
        this.showIcon = _showIcon;
    }

    private int uiType;
    private final static int fieldMaskUiType = 9;
    public final static String fieldNameUiType = "Category.uiType";
    public final static String fieldNameUiTypeRaw = "uiType";
    private final static int fieldHashCodeUiType = -1732925905;

    public int getUiType() {
        return this.uiType;
    }

    public void setUiType(int _uiType) {
        this.setMask(fieldMaskUiType);
        this.uiType = _uiType;
    }

    private int svridx;
    private final static int fieldMaskSvridx = 10;
    public final static String fieldNameSvridx = "Category.svridx";
    public final static String fieldNameSvridxRaw = "svridx";
    private final static int fieldHashCodeSvridx = -1777300433;

    public int getSvridx() {
        return this.svridx;
    }

    public void setSvridx(int _svridx) {
        this.setMask(fieldMaskSvridx);
        this.svridx = _svridx;
    }

    private boolean rankList;
    private final static int fieldMaskRankList = 11;
    public final static String fieldNameRankList = "Category.rankList";
    public final static String fieldNameRankListRaw = "rankList";
    private final static int fieldHashCodeRankList = -1902646037;

    public boolean getRankList() {
        return this.rankList;
    }

    public boolean isRankList() {
        return this.rankList;
    }

    /** The same as setRankList (callers mark categories of the rank lists with it). */
    public void setIsRankList(boolean _rankList) {
        // Both setters set the same mask and field, so either marks rankList for saving.
        setRankList(_rankList);
    }

    public void setRankList(boolean _rankList) {
        this.setMask(fieldMaskRankList);
        this.rankList = _rankList;
    }

    private boolean inAllCategory;
    private final static int fieldMaskInAllCategory = 12;
    public final static String fieldNameInAllCategory = "Category.inAllCategory";
    public final static String fieldNameInAllCategoryRaw = "inAllCategory";
    private final static int fieldHashCodeInAllCategory = 1957655033;

    public boolean getInAllCategory() {
        return this.inAllCategory;
    }

    public boolean isInAllCategory() {
        return this.inAllCategory;
    }

    public void setInAllCategory(boolean _inAllCategory) {
        this.setMask(fieldMaskInAllCategory);
        this.inAllCategory = _inAllCategory;
    }

    private boolean storeHome;
    private final static int fieldMaskStoreHome = 13;
    public final static String fieldNameStoreHome = "Category.storeHome";
    public final static String fieldNameStoreHomeRaw = "storeHome";
    private final static int fieldHashCodeStoreHome = -796272769;

    public boolean getStoreHome() {
        return this.storeHome;
    }

    public boolean isStoreHome() {
        return this.storeHome;
    }

    public void setStoreHome(boolean _storeHome) {
        this.setMask(fieldMaskStoreHome);
        this.storeHome = _storeHome;
    }

    private boolean storeNovel;
    private final static int fieldMaskStoreNovel = 14;
    public final static String fieldNameStoreNovel = "Category.storeNovel";
    public final static String fieldNameStoreNovelRaw = "storeNovel";
    private final static int fieldHashCodeStoreNovel = 1090897820;

    public boolean getStoreNovel() {
        return this.storeNovel;
    }

    public boolean isStoreNovel() {
        return this.storeNovel;
    }

    public void setStoreNovel(boolean _storeNovel) {
        this.setMask(fieldMaskStoreNovel);
        this.storeNovel = _storeNovel;
    }

    private boolean storeLecture;
    private final static int fieldMaskStoreLecture = 15;
    public final static String fieldNameStoreLecture = "Category.storeLecture";
    public final static String fieldNameStoreLectureRaw = "storeLecture";
    private final static int fieldHashCodeStoreLecture = -1697601826;

    public boolean getStoreLecture() {
        return this.storeLecture;
    }

    public boolean isStoreLecture() {
        return this.storeLecture;
    }

    public void setStoreLecture(boolean _storeLecture) {
        this.setMask(fieldMaskStoreLecture);
        this.storeLecture = _storeLecture;
    }

    private boolean storeComic;
    private final static int fieldMaskStoreComic = 16;
    public final static String fieldNameStoreComic = "Category.storeComic";
    public final static String fieldNameStoreComicRaw = "storeComic";
    private final static int fieldHashCodeStoreComic = 1080730555;

    public boolean getStoreComic() {
        return this.storeComic;
    }

    public boolean isStoreComic() {
        return this.storeComic;
    }

    public void setStoreComic(boolean _storeComic) {
        this.setMask(fieldMaskStoreComic);
        this.storeComic = _storeComic;
    }

    private RankListCover ranklistCover;
    private final static int fieldMaskRanklistCover = 17;
    public final static String fieldNameRanklistCover = "Category.ranklistCover";
    public final static String fieldNameRanklistCoverRaw = "ranklistCover";
    private final static int fieldHashCodeRanklistCover = -856641108;

    public RankListCover getRanklistCover() {
        return this.ranklistCover;
    }

    public void setRanklistCover(RankListCover _ranklistCover) {
        this.setMask(fieldMaskRanklistCover);
        this.ranklistCover = _ranklistCover;
    }

    /**
     * Only the ids of the sub-categories are written to the column, and convertFrom does not read
     * the column back, so this list is filled from elsewhere.
     */
    private List<Category> sublist;
    private final static int fieldMaskSublist = 18;
    public final static String fieldNameSublist = "Category.sublist";
    public final static String fieldNameSublistRaw = "sublist";
    private final static int fieldHashCodeSublist = 694950077;

    public List<Category> getSublist() {
        return this.sublist;
    }

    public void setSublist(List<Category> _sublist) {
        this.setMask(fieldMaskSublist);
        this.sublist = _sublist;
    }

    /**
     * Stored in the table as the banner's row id, with 0 for none.
     */
    private Banner banner;
    private final static int fieldMaskBanner = 19;
    public final static String fieldNameBanner = "Category.banner";
    public final static String fieldNameBannerRaw = "banner";
    private final static int fieldHashCodeBanner = 2011463021;

    public Banner getBanner() {
        return this.banner;
    }

    public void setBanner(Banner _banner) {
        this.setMask(fieldMaskBanner);
        this.banner = _banner;
    }

    /** The category's sync key as the server last sent it (read from the server's JSON, not stored: a category read back from the database has 0, which asks for the whole category). */
    private long synckey;

    /**
     * synckey is not in COLUMNS and has no mask, so saving and cloneFrom both leave it out.
     */
    public long getSynckey() {
        return this.synckey;
    }

    public void setSynckey(long _synckey) {
        this.synckey = _synckey;
    }

    /** Cover urls of a few books of the category, as the store's category cards show them (read from the server's JSON, not stored). */
    private List<String> covers;

    /**
     * Not in COLUMNS and without a mask, so a category read from the database has no covers until
     * they are set again.
     */
    public List<String> getCovers() {
        return this.covers;
    }

    public void setCovers(List<String> _covers) {
        this.covers = _covers;
    }

    /**
     * Maps each column name to its SQL type; insertion order is the column order given to
     * createTable and upgradeTable, and its size is the count convertFrom compares with the
     * cursor's columns.
     */
    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
    public final static String tableName = "Category";
    static {
        // The primary key is filled from the hash of categoryId by generatePrimaryKeyOrThrow
        // rather than assigned by SQLite.
        COLUMNS.put(fieldNameIdRaw, "integer primary key");
        COLUMNS.put(fieldNameCategoryIdRaw, "varchar");
        COLUMNS.put(fieldNameTitleRaw, "varchar");
        COLUMNS.put(fieldNameIntroRaw, "varchar");
        COLUMNS.put(fieldNameSubCountRaw, "integer");
        COLUMNS.put(fieldNameTotalCountRaw, "integer");
        COLUMNS.put(fieldNameAuthorTypeRaw, "integer");
        // Boolean fields use integer columns holding 0 or 1.
        COLUMNS.put(fieldNameShowIconRaw, "integer");
        COLUMNS.put(fieldNameUiTypeRaw, "integer");
        COLUMNS.put(fieldNameSvridxRaw, "integer");
        COLUMNS.put(fieldNameRankListRaw, "integer");
        COLUMNS.put(fieldNameInAllCategoryRaw, "integer");
        COLUMNS.put(fieldNameStoreHomeRaw, "integer");
        COLUMNS.put(fieldNameStoreNovelRaw, "integer");
        COLUMNS.put(fieldNameStoreLectureRaw, "integer");
        COLUMNS.put(fieldNameStoreComicRaw, "integer");
        // ranklistCover holds JSON text and sublist the comma-joined row ids; banner holds a
        // single row id.
        COLUMNS.put(fieldNameRanklistCoverRaw, "varchar");
        COLUMNS.put(fieldNameSublistRaw, "varchar");
        COLUMNS.put(fieldNameBannerRaw, "integer");
    }

    @Override
    public String toString() {
        final StringBuilder _sb = new StringBuilder();
        // Shows only categoryId; the ", " appended after it is cut off below.
        _sb.append("categoryId=").append(getCategoryId()).append(", ");
        // Removes the last two characters, the trailing ", ", so categoryId 12 prints as
        // categoryId=12.
        return _sb.substring(0, _sb.length() - 2);
    }

    @Override
    public Category clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy: the lists, the cover and the banner are shared with
        // the clone.
        return (Category) super.clone();
    }

    /**
     * Returns true when any column name starts with the prefix; null names are skipped, and an
     * empty array gives false.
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
        // A null list writes an empty string rather than null.
        if (_list == null) {
            return "";
        }
        final StringBuilder _sb = new StringBuilder();
        for (Domain _d : _list) {
            // A null entry is skipped, so no empty slot appears between commas.
            if (_d == null) {
                continue;
            }
            // A comma goes before every id but the first, e.g. entries with ids 4, null and 8 give
            // "4,8".
            if (_sb.length() > 0) {
                _sb.append(',');
            }
            // For a Category entry this throws when the entry has neither an id nor a categoryId.
            _sb.append(_d.getPrimaryKeyValue());
        }
        return _sb.toString();
    }

    /**
     * Whether the category's sub-category menu starts with an entry for the whole category; as the
     * store's JSON gives it, not stored.
     */
    private boolean showAll;

    /**
     * showAll is not in COLUMNS and has no mask, so it is not saved and a category read back has
     * false.
     */
    public boolean getShowAll() {
        return showAll;
    }

    public boolean isShowAll() {
        return showAll;
    }

    public void setShowAll(boolean _showAll) {
        this.showAll = _showAll;
    }

    /** The category's books as loaded for display; never null. */
    private List<Book> books = new ArrayList<>();

    /**
     * Returns the list itself, so a caller that adds to it changes this category's books.
     */
    public List<Book> getBooks() {
        return books;
    }

    public void setBooks(List<Book> _books) {
        // Copies the given list, so later changes to the caller's list do not reach this category;
        // null becomes an empty list, which keeps getBooks non-null.
        this.books = _books != null ? new ArrayList<>(_books) : new ArrayList<Book>();
    }



}
