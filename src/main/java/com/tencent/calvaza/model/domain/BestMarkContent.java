/*
 * Maps rows of the SQLite table BestMarkContent to objects and back, for one highlighted passage
 * of a book chapter and the users tied to it. Domain's setMask/hasMask record which fields were
 * set. convertTo writes only those fields into ContentValues, and convertFrom fills them from a
 * cursor, first trying a per-database cache and caching a row only when every column was read.
 * bestMarkContentId is derived from bookId, chapterUid and range through Domain.hashId, so those
 * three must be set before it is read or the object is saved. The intergrateAttr bit field is
 * written on its own by updateIntegratedAttr as a bitwise SQL update, which keeps the stored bits
 * that were not changed.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashMap;
import java.util.List;

import moai.storage.Cache;
import moai.storage.Domain;

/**
 * One instance holds one row; which fields count as set is tracked through Domain's masks, not
 * through null checks, so a field set to null still counts as set.
 */
public class BestMarkContent extends Domain
    implements Cloneable
{
    /**
     * The SQLite row id column is the primary key used by getQueryFields, the WHERE of
     * sqlUpdateIntegratedAttr and getPrimaryKeyName; bestMarkContentId is only kept unique by the
     * constraint added to COLUMNS.
     */
    private static final String primaryKey = "id";
    public static final String tableName = "BestMarkContent";
    private static final int fieldCount = 16;
    /**
     * Each field has a table-qualified name for joined queries and a Raw name used as the column
     * key in ContentValues and COLUMNS.
     */
    public static final String fieldNameId = "BestMarkContent.id";
    public static final String fieldNameIdRaw = "id";
    /**
     * The hash constants are assigned in the static block; convertFrom matches a cursor column to
     * a field by comparing the column name's String.hashCode() with them, and a column matching
     * none is ignored.
     */
    private static final int fieldHashCodeId;
    public static final String fieldNameBestMarkContentId = "BestMarkContent.bestMarkContentId";
    public static final String fieldNameBestMarkContentIdRaw = "bestMarkContentId";
    private static final int fieldHashCodeBestMarkContentId;
    public static final String fieldNameBookId = "BestMarkContent.bookId";
    public static final String fieldNameBookIdRaw = "bookId";
    private static final int fieldHashCodeBookId;
    public static final String fieldNameChapterUid = "BestMarkContent.chapterUid";
    public static final String fieldNameChapterUidRaw = "chapterUid";
    private static final int fieldHashCodeChapterUid;
    public static final String fieldNameChapterIdx = "BestMarkContent.chapterIdx";
    public static final String fieldNameChapterIdxRaw = "chapterIdx";
    private static final int fieldHashCodeChapterIdx;
    public static final String fieldNameRange = "BestMarkContent.range";
    public static final String fieldNameRangeRaw = "range";
    private static final int fieldHashCodeRange;
    public static final String fieldNameMarkText = "BestMarkContent.markText";
    public static final String fieldNameMarkTextRaw = "markText";
    private static final int fieldHashCodeMarkText;
    public static final String fieldNameTitle = "BestMarkContent.title";
    public static final String fieldNameTitleRaw = "title";
    private static final int fieldHashCodeTitle;
    public static final String fieldNameTotalCount = "BestMarkContent.totalCount";
    public static final String fieldNameTotalCountRaw = "totalCount";
    private static final int fieldHashCodeTotalCount;
    public static final String fieldNameUsers = "BestMarkContent.users";
    public static final String fieldNameUsersRaw = "users";
    private static final int fieldHashCodeUsers;
    public static final String fieldNameBookmarkId = "BestMarkContent.bookmarkId";
    public static final String fieldNameBookmarkIdRaw = "bookmarkId";
    private static final int fieldHashCodeBookmarkId;
    public static final String fieldNameUserVid = "BestMarkContent.userVid";
    public static final String fieldNameUserVidRaw = "userVid";
    private static final int fieldHashCodeUserVid;
    public static final String fieldNameTranslateMode = "BestMarkContent.translateMode";
    public static final String fieldNameTranslateModeRaw = "translateMode";
    private static final int fieldHashCodeTranslateMode;
    public static final String fieldNameSimplifiedRange = "BestMarkContent.simplifiedRange";
    public static final String fieldNameSimplifiedRangeRaw = "simplifiedRange";
    private static final int fieldHashCodeSimplifiedRange;
    public static final String fieldNameTraditionalRange = "BestMarkContent.traditionalRange";
    public static final String fieldNameTraditionalRangeRaw = "traditionalRange";
    private static final int fieldHashCodeTraditionalRange;

    /**
     * Mask numbers identify each field to setMask/hasMask and must stay distinct, since cloneFrom,
     * convertTo, validPrimaryKeyOrThrow and getBestMarkContentId all decide by them whether a
     * field was set.
     */
    private static final int fieldMaskId = 1;
    private static final int fieldMaskBestMarkContentId = 2;
    private static final int fieldMaskBookId = 3;
    private static final int fieldMaskChapterUid = 4;
    private static final int fieldMaskChapterIdx = 5;
    private static final int fieldMaskRange = 6;
    private static final int fieldMaskMarkText = 7;
    private static final int fieldMaskTitle = 8;
    private static final int fieldMaskTotalCount = 9;
    private static final int fieldMaskUsers = 10;
    public static final String fieldNameIntergrateAttr = "BestMarkContent.intergrateAttr";
    public static final String fieldNameIntergrateAttrRaw = "intergrateAttr";
    /**
     * 0: default
     * 1: isBookList
     */
    public static final int fieldHashCodeIntergrateAttr;
    /**
     * Set only by setIsBookList; updateIntegratedAttr reads it to decide whether to touch the
     * book-list bit in the stored value.
     */
    private static final int fieldMaskIsBookList = 11;
    /**
     * The SQL clauses in updateIntegratedAttr hard-code the value 1, so changing this bit means
     * changing those clauses too.
     */
    public static final int ATTR_ISBOOKLIST = 1;
    private static final int fieldMaskUserVid = 12;
    private static final int fieldMaskBookmarkId = 13;
    private static final int fieldMaskTranslateMode = 14;
    private static final int fieldMaskSimplifiedRange = 15;
    private static final int fieldMaskTraditionalRange = 16;

    /**
     * Insertion order is kept, so createTable and upgradeTable see columns in the order the static
     * block adds them; convertFrom compares its size with the cursor's column count to decide
     * whether a row is complete enough to cache.
     */
    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<>();
    /**
     * <br>record id. Primary key auto generated by sqlite
     * <p/>
     * last used bit: 0
     * @see #fieldMaskId
     */
    private int id;
    /**
     * <br>book mark content id, use(bookId, chapterUid, range) as primary key
     * <p/>
     * last used bit: 1
     * @see #fieldMaskBestMarkContentId
     */
    private int bestMarkContentId;
    /**
     * <br>book id
     * <p/>
     * last used bit: 2
     * @see #fieldMaskBookId
     */
    private String bookId;
    /**
     * <br>chapter uid
     * <p/>
     * last used bit: 3
     * @see #fieldMaskChapterUid
     */
    private int chapterUid;
    /**
     * <br>chapter index
     * <p/>
     * last used bit: 4
     * @see #fieldMaskChapterIdx
     */
    private int chapterIdx;
    /**
     * <br>range
     * <p/>
     * last used bit: 5
     * @see #fieldMaskRange
     */
    private String range;
    /**
     * <br>mark text
     * <p/>
     * last used bit: 6
     * @see #fieldMaskMarkText
     */
    private String markText;
    /**
     * <br>title
     * <p/>
     * last used bit: 7
     * @see #fieldMaskTitle
     */
    private String title;
    /**
     * Starts at 0 to match the column's "integer default 0".
     */
    private int totalCount = 0;
    /**
     * Persisted as the users' primary keys joined by Domain.commaJoiner; convertFrom only marks
     * this field and does not read the list back.
     */
    private List<User> users;
    private String userVid;
    private String bookmarkId;
    private String translateMode;
    private String simplifiedRange;
    private String traditionalRange;

    /**
     * <br>attribute bits, see {@link #ATTR_ISBOOKLIST}
     * <p/>
     * last used bit: 10
     * @see #fieldMaskIsBookList
     */
    private int intergrateAttr = 0;
    /**
     * True once intergrateAttr came from a cursor or from cloneFrom; setIntergrateAttr leaves it
     * unchanged.
     */
    private boolean setIntergrateAttrMask = false;

    /**
     * $optClause$ is replaced in updateIntegratedAttr; with " | 1" the statement becomes "UPDATE
     * BestMarkContent set intergrateAttr = intergrateAttr | 1 where id = (?)", and with an empty
     * clause it assigns the column to itself.
     */
    private static final String sqlUpdateIntegratedAttr = "UPDATE " + tableName + " set " + fieldNameIntergrateAttrRaw + " = "
    + fieldNameIntergrateAttrRaw + " $optClause$ where " + primaryKey + " = (?)";

    /**
     * @hide
     */
    public static void createIndex(final SQLiteDatabase db) {
        // "if not exists" lets this run on every open without failing once the indexes exist.
        db.execSQL("create index if not exists BestMarkContent_bookIdIndex on BestMarkContent(bookId)");
        db.execSQL("create index if not exists BestMarkContent_chapterUidIndex on BestMarkContent(chapterUid)");
    }

    /**
     * @hide
     */
    public static void createTable(SQLiteDatabase db)
    {
        // The table is built from COLUMNS, including the unique constraint entry.
        Domain.createTable(db, tableName, COLUMNS);
    }

    public static void delete(SQLiteDatabase db, String whereClause, String[] whereArgs)
    {
        // Passes the clause straight to SQLite; no onDelete handling runs on this path.
        db.delete(tableName, whereClause, whereArgs);
    }

    /**
     * @hide
     */
    public static void dropTable(SQLiteDatabase db)
    {
        // Drops the table named by tableName through Domain.
        Domain.dropTable(db, tableName);
    }

    /**
     * Same hash as the private generateId, so callers can compute a bestMarkContentId from the
     * three key values without building an instance.
     */
    public static int generateId(String bookId, int chapterUid, String range)
    {
        return Domain.hashId(bookId, chapterUid, range);
    }

    public static String getAllQueryFields()
    {
        // Lists all sixteen raw column names, table-prefixed; their order does not matter to
        // convertFrom, which matches columns by name hash.
        return Domain.generatePrefixedFields(tableName, new String[]{
            fieldNameIntergrateAttrRaw, fieldNameIdRaw, fieldNameBestMarkContentIdRaw, fieldNameBookIdRaw, fieldNameChapterUidRaw, fieldNameChapterIdxRaw, fieldNameRangeRaw, fieldNameMarkTextRaw, fieldNameTitleRaw, fieldNameTotalCountRaw, fieldNameUsersRaw, fieldNameUserVidRaw, fieldNameBookmarkIdRaw, fieldNameTranslateModeRaw, fieldNameSimplifiedRangeRaw, fieldNameTraditionalRangeRaw
        });
    }

    /**
     * Builds a prefixed field list that always includes the primary key column, so every partial
     * query also returns the row id.
     */
    public static String getQueryFields(String ... fields)
    {
        boolean hasPrimaryKey = false;
        for (int i=0; i<fields.length; i++)
        {
            // The match is exact against the raw name "id".
            if (fields[i].equals(primaryKey))
            {
                hasPrimaryKey = true;
                break;
            }
        }
        if (hasPrimaryKey)
            return Domain.generatePrefixedFields(tableName, fields);

        // Example: ("bookId", "range") has no "id", so newFields becomes ("bookId", "range", "id")
        // before prefixing.
        String[] newFields = new String[fields.length + 1];
        System.arraycopy(fields, 0, newFields, 0, fields.length);
        newFields[fields.length] = primaryKey;
        return Domain.generatePrefixedFields(tableName, newFields);
    }

    /**
     * @hide
     */
    public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase db)
    {
        // Columns are added first, so migrateData sees the upgraded schema in allColumns.
        LinkedHashMap<String, String> allColumns = Domain.upgradeTable(db, tableName, COLUMNS);
        migrateData(db, allColumns);
        return allColumns;
    }

    /**
     * check if required fields are set, throw RuntimeException if necessary fields are not set.
     */
    private void validPrimaryKeyOrThrow()
    {
        // Tests masks, not values: a key field explicitly set to null passes this check.
        if (!hasMask(fieldMaskBookId) || !hasMask(fieldMaskChapterUid) || !hasMask(fieldMaskRange))
            throw new RuntimeException("bookId, chapterUid, range is/are required to generate primaryKey before saving");
    }

    @Override
    protected ContentValues addAttrContentValues(ContentValues contentValues) {
        // Writes the whole attribute integer, unlike updateIntegratedAttr, which only changes
        // single bits.
        contentValues.put(fieldNameIntergrateAttrRaw, intergrateAttr);
        return contentValues;
    }

    /**
     * Copies only the fields whose mask is set on the source, so fields never set there keep their
     * current values here; any other Domain type throws.
     */
    @Override
    public <T extends Domain> void  cloneFrom(T domain) {
        if (!(domain instanceof BestMarkContent))
            throw new RuntimeException("cloneFrom different type " + domain.getClass());
        BestMarkContent another = (BestMarkContent)domain;
        if (another.hasMask(fieldMaskId))
            this.setId(another.getId());
        if (another.hasMask(fieldMaskBestMarkContentId))
            this.setBestMarkContentId(another.getBestMarkContentId());
        if (another.hasMask(fieldMaskBookId))
            this.setBookId(another.getBookId());
        if (another.hasMask(fieldMaskChapterUid))
            this.setChapterUid(another.getChapterUid());
        if (another.hasMask(fieldMaskChapterIdx))
            this.setChapterIdx(another.getChapterIdx());
        if (another.hasMask(fieldMaskRange))
            this.setRange(another.getRange());
        if (another.hasMask(fieldMaskMarkText))
            this.setMarkText(another.getMarkText());
        if (another.hasMask(fieldMaskTitle))
            this.setTitle(another.getTitle());
        if (another.hasMask(fieldMaskTotalCount))
            this.setTotalCount(another.getTotalCount());
        // Assigns the source's list itself, so both objects then refer to the same list.
        if (another.hasMask(fieldMaskUsers))
            this.setUsers(another.getUsers());
        if (another.hasMask(fieldMaskUserVid))
            this.setUserVid(another.getUserVid());
        if (another.hasMask(fieldMaskBookmarkId))
            this.setBookmarkId(another.getBookmarkId());
        if (another.hasMask(fieldMaskTranslateMode))
            this.setTranslateMode(another.getTranslateMode());
        if (another.hasMask(fieldMaskSimplifiedRange))
            this.setSimplifiedRange(another.getSimplifiedRange());
        if (another.hasMask(fieldMaskTraditionalRange))
            this.setTraditionalRange(another.getTraditionalRange());
        // The attribute is copied when the source read it from a cursor or changed its book-list
        // bit; the flag is set explicitly because setIntergrateAttr does not set it, and this
        // object's book-list mask is left as it was.
        if (another.isSetIntergrateAttrMask() || another.hasMask(fieldMaskIsBookList)) {
            this.setIntergrateAttrMask = true;
            this.setIntergrateAttr(another.getIntergrateAttr());
        }
    }

    /**
     * Calls getBestMarkContentId, so building this string may set bestMarkContentId or throw when
     * bookId, chapterUid or range is unset.
     */
    public String completeString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Id=").append(getId()).append(" ");
        sb.append("BestMarkContentId=").append(getBestMarkContentId()).append(" ");
        sb.append("BookId=").append(getBookId()).append(" ");
        sb.append("ChapterUid=").append(getChapterUid()).append(" ");
        sb.append("ChapterIdx=").append(getChapterIdx()).append(" ");
        sb.append("Range=").append(getRange()).append(" ");
        sb.append("MarkText=").append(getMarkText()).append(" ");
        sb.append("Title=").append(getTitle()).append(" ");
        sb.append("TotalCount=").append(getTotalCount()).append(" ");
        sb.append("Users=").append(getUsers()).append(" ");
        sb.append("IsBookList=").append(getIsBookList()).append(" ");
        sb.append("UserVid=").append(getUserVid()).append(" ");
        sb.append("BookmarkId=").append(getBookmarkId()).append(" ");
        sb.append("TranslateMode=").append(getTranslateMode()).append(" ");
        sb.append("SimplifiedRange=").append(getSimplifiedRange()).append(" ");
        sb.append("TraditionalRange=").append(getTraditionalRange()).append(" ");
        sb.append("attr=").append(getIntergrateAttr());
        return sb.toString();
    }

    @Override
    public void convertFrom(Cursor c)
    {
        String[] columnNames = c.getColumnNames();
        // With no column names the object is left unchanged.
        if (columnNames == null)
            return;

        // Only AbstractCursor exposes the database needed to reach the cache, so other cursors
        // leave the object unchanged.
        if (!(c instanceof AbstractCursor))
            return;
        AbstractCursor cursor = (AbstractCursor)c;
        // When the cache fills this object from the cursor, the column loop is skipped.
        if (Cache.from(cursor.getDatabase()).getCache(BestMarkContent.class).clone(cursor, this, null)) return;

        for (int i=0; i<columnNames.length; i++)
        {
			final String fieldName = columnNames[i];
			final int hashCode = fieldName.hashCode();
            // The id is always assigned and marked, whatever its previous value.
            if (hashCode == fieldHashCodeId)
            {
                this.id = cursor.getInt(i);
                this.setMask(fieldMaskId);
                continue;
            }
            // From here on a field is assigned and marked only when the cursor value differs, so
            // on a fresh object a row holding 0 in chapterIdx leaves its mask unset and convertTo
            // then omits that column.
            if (hashCode == fieldHashCodeBestMarkContentId)
            {
                int newValue = cursor.getInt(i);
                if (this.bestMarkContentId != newValue) {
                    this.bestMarkContentId = newValue;
                    this.setMask(fieldMaskBestMarkContentId);
                }
                continue;
            }
            if (hashCode == fieldHashCodeBookId)
            {
                String newValue = cursor.getString(i);
                if (this.bookId != newValue) {
                    this.bookId = newValue;
                    this.setMask(fieldMaskBookId);
                }
                continue;
            }
            if (hashCode == fieldHashCodeChapterUid)
            {
                int newValue = cursor.getInt(i);
                if (this.chapterUid != newValue) {
                    this.chapterUid = newValue;
                    this.setMask(fieldMaskChapterUid);
                }
                continue;
            }
            if (hashCode == fieldHashCodeChapterIdx)
            {
                int newValue = cursor.getInt(i);
                if (this.chapterIdx != newValue) {
                    this.chapterIdx = newValue;
                    this.setMask(fieldMaskChapterIdx);
                }
                continue;
            }
            if (hashCode == fieldHashCodeRange)
            {
                String newValue = cursor.getString(i);
                if (this.range != newValue) {
                    this.range = newValue;
                    this.setMask(fieldMaskRange);
                }
                continue;
            }
            if (hashCode == fieldHashCodeMarkText)
            {
                String newValue = cursor.getString(i);
                if (this.markText != newValue) {
                    this.markText = newValue;
                    this.setMask(fieldMaskMarkText);
                }
                continue;
            }
            if (hashCode == fieldHashCodeTitle)
            {
                String newValue = cursor.getString(i);
                if (this.title != newValue) {
                    this.title = newValue;
                    this.setMask(fieldMaskTitle);
                }
                continue;
            }
            if (hashCode == fieldHashCodeTotalCount)
            {
                int newValue = cursor.getInt(i);
                if (this.totalCount != newValue) {
                    this.totalCount = newValue;
                    this.setMask(fieldMaskTotalCount);
                }
                continue;
            }
            // The stored key string is not parsed, so users stays as it was while its mask becomes
            // set; clone and convertTo check for a null list for this reason.
            if (hashCode == fieldHashCodeUsers)
            {
                this.setMask(fieldMaskUsers);
                continue;
            }
            if (hashCode == fieldHashCodeUserVid)
            {
                String newValue = cursor.getString(i);
                if (this.userVid != newValue) {
                    this.userVid = newValue;
                    this.setMask(fieldMaskUserVid);
                }
                continue;
            }
            if (hashCode == fieldHashCodeBookmarkId)
            {
                String newValue = cursor.getString(i);
                if (this.bookmarkId != newValue) {
                    this.bookmarkId = newValue;
                    this.setMask(fieldMaskBookmarkId);
                }
                continue;
            }
            if (hashCode == fieldHashCodeTranslateMode)
            {
                String newValue = cursor.getString(i);
                if (this.translateMode != newValue) {
                    this.translateMode = newValue;
                    this.setMask(fieldMaskTranslateMode);
                }
                continue;
            }
            if (hashCode == fieldHashCodeSimplifiedRange)
            {
                String newValue = cursor.getString(i);
                if (this.simplifiedRange != newValue) {
                    this.simplifiedRange = newValue;
                    this.setMask(fieldMaskSimplifiedRange);
                }
                continue;
            }
            if (hashCode == fieldHashCodeTraditionalRange)
            {
                String newValue = cursor.getString(i);
                if (this.traditionalRange != newValue) {
                    this.traditionalRange = newValue;
                    this.setMask(fieldMaskTraditionalRange);
                }
                continue;
            }
            // Sets the flag and value but no field mask, so later calls to updateIntegratedAttr
            // alone do not rewrite this bit.
            if (hashCode == fieldHashCodeIntergrateAttr) {
                this.setIntergrateAttrMask = true;
                this.intergrateAttr = cursor.getInt(i);
                continue;
            }
        }
        // Only a row read with as many columns as COLUMNS holds is cached, keyed by
        // getPrimaryKeyValue, which is the row id.
        if (COLUMNS.size() == columnNames.length) {
            Cache.from(cursor.getDatabase()).getCache(BestMarkContent.class).put(this.getPrimaryKeyValue(), this);
        }
    }

    /**
     * Produces only the columns whose masks are set, so a partial update leaves every other stored
     * column unchanged.
     */
    @Override
    public ContentValues convertTo()
    {
        ContentValues contentValues = new ContentValues();
        if (hasMask(fieldMaskId))
            contentValues.put(fieldNameIdRaw, this.id);
        if (hasMask(fieldMaskBestMarkContentId))
            contentValues.put(fieldNameBestMarkContentIdRaw, this.bestMarkContentId);
        if (hasMask(fieldMaskBookId))
            contentValues.put(fieldNameBookIdRaw, this.bookId);
        if (hasMask(fieldMaskChapterUid))
            contentValues.put(fieldNameChapterUidRaw, this.chapterUid);
        if (hasMask(fieldMaskChapterIdx))
            contentValues.put(fieldNameChapterIdxRaw, this.chapterIdx);
        if (hasMask(fieldMaskRange))
            contentValues.put(fieldNameRangeRaw, this.range);
        if (hasMask(fieldMaskMarkText))
            contentValues.put(fieldNameMarkTextRaw, this.markText);
        if (hasMask(fieldMaskTitle))
            contentValues.put(fieldNameTitleRaw, this.title);
        if (hasMask(fieldMaskTotalCount))
            contentValues.put(fieldNameTotalCountRaw, this.totalCount);
        if (hasMask(fieldMaskUsers)) {
            // A set mask with a null list writes no users column at all, rather than an empty one.
            if (null != users) {
                // always override list type field
                this.addFlatDomainForUpdate(users);
                // Lists.transform is a lazy view, so each user's primary key is read while the
                // joiner walks the list.
                contentValues.put(fieldNameUsersRaw, Domain.commaJoiner.join(Lists.transform(users, new Function<User, Integer>() {
                    @Override public Integer apply(User user) {
                        return user.getPrimaryKeyValue();
                    }
                })));
            }
        }
        if (hasMask(fieldMaskUserVid))
            contentValues.put(fieldNameUserVidRaw, this.userVid);
        if (hasMask(fieldMaskBookmarkId))
            contentValues.put(fieldNameBookmarkIdRaw, this.bookmarkId);
        if (hasMask(fieldMaskTranslateMode))
            contentValues.put(fieldNameTranslateModeRaw, this.translateMode);
        if (hasMask(fieldMaskSimplifiedRange))
            contentValues.put(fieldNameSimplifiedRangeRaw, this.simplifiedRange);
        if (hasMask(fieldMaskTraditionalRange))
            contentValues.put(fieldNameTraditionalRangeRaw, this.traditionalRange);
        return contentValues;
    }
    /**
     * Identity is the derived bestMarkContentId, so calling equals may generate that id on either
     * object or throw when its key fields are unset.
     */
    public boolean equals(Object o) {
        boolean equals = false;
        if (o == null) {
            return equals;
        }
        if (o instanceof BestMarkContent) {
            BestMarkContent another = (BestMarkContent) o;
            equals = this.getBestMarkContentId() == another.getBestMarkContentId();
        }
        return equals;
    }

    /**
     * Throws when a stored bestMarkContentId no longer matches the key fields; for example, a row
     * read from the cursor whose range is then changed with setRange hashes to a new value and is
     * rejected.
     */
    @Override
    protected void generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow();
        int key = this.generateId();
        int oldKey = this.getBestMarkContentId();
        if (hasMask(fieldMaskBestMarkContentId) && key != oldKey) {
            throw new RuntimeException(String.format("id=%d is not match to generateId(bookId, chapterUid, range)=%d", oldKey, key));
        }
        this.setBestMarkContentId(key);
    }

    /**
     * getter method for field bestMarkContentId
     * @return record identity, generated from bookId, chapterUid and range if not set
     */
    public int getBestMarkContentId() {
        // Lazily derives and marks the id on first read, so later reads return the cached value
        // even if bookId, chapterUid or range change afterwards.
        if (hasMask(fieldMaskBestMarkContentId)) {
            return this.bestMarkContentId;
        }
        validPrimaryKeyOrThrow();
        this.setBestMarkContentId(generateId());
        return this.bestMarkContentId;
    }
    /**
     * getter method for field bookId
     * @return book id
     */
    public String getBookId() {
        return this.bookId;
    }
    public String getBookmarkId() {
        return this.bookmarkId;
    }
    /**
     * getter method for field chapterIdx
     * @return chapter index
     */
    public int getChapterIdx() {
        return this.chapterIdx;
    }
    /**
     * getter method for field chapterUid
     * @return chapter uid
     */
    public int getChapterUid() {
        return this.chapterUid;
    }
    /**
     * getter method for field id
     * @return Record id. Primary key auto generated by sqlite
     */
    public int getId() {
        return this.id;
    }
    public int getIntergrateAttr() {
        return this.intergrateAttr;
    }
    /**
     * Tests bit 1 only: an attribute of 3 gives true and 2 gives false.
     */
    public boolean getIsBookList() {
        return (intergrateAttr & ATTR_ISBOOKLIST) > 0;
    }
    /**
     * getter method for field markText
     * @return mark text
     */
    public String getMarkText() {
        return this.markText;
    }
    /**
     * Returns the SQLite row id, not bestMarkContentId; the cache and updateIntegratedAttr both
     * key on this value.
     */
    public int getPrimaryKeyValue() {
        return this.getId();
    }
    public String getPrimaryKeyName() {
        return primaryKey;
    }
    /**
     * getter method for field range
     * @return range
     */
    public String getRange() {
        return this.range;
    }
    public String getSimplifiedRange() {
        return this.simplifiedRange;
    }
    /**
     * getter method for field title
     * @return title
     */
    public String getTitle() {
        return this.title;
    }
    public int getTotalCount() {
        return this.totalCount;
    }
    public String getTraditionalRange() {
        return this.traditionalRange;
    }
    public String getTranslateMode() {
        return this.translateMode;
    }
    public String getUserVid() {
        return this.userVid;
    }

    public List<User> getUsers() {
        return this.users;
    }

    public boolean isSetIntergrateAttrMask() {
        return this.setIntergrateAttrMask;
    }
    /**
     * Replace and update both run the same relation hook.
     */
    @Override
    protected void onReplace(SQLiteDatabase db)
    {
        updateRelation(db);
    }
    @Override
    protected void onUpdate(SQLiteDatabase db)
    {
        updateRelation(db);
    }

    /**
     * setter method for field bestMarkContentId
     * @param bestMarkContentId record identity
     */
    public void setBestMarkContentId(int bestMarkContentId) {
        this.setMask(fieldMaskBestMarkContentId);
        this.bestMarkContentId = bestMarkContentId;
    }
    /**
     * setter method for field bookId
     * @param bookId book id
     */
    public void setBookId(String bookId) {
        this.setMask(fieldMaskBookId);
        this.bookId = bookId;
    }
    public void setBookmarkId(String bookmarkId) {
        this.setMask(fieldMaskBookmarkId);
        this.bookmarkId = bookmarkId;
    }
    /**
     * setter method for field chapterIdx
     * @param chapterIdx chapter index
     */
    public void setChapterIdx(int chapterIdx) {
        this.setMask(fieldMaskChapterIdx);
        this.chapterIdx = chapterIdx;
    }
    /**
     * setter method for field chapterUid
     * @param chapterUid chapter uid
     */
    public void setChapterUid(int chapterUid) {
        this.setMask(fieldMaskChapterUid);
        this.chapterUid = chapterUid;
    }
    /**
     * setter method for field id
     * @param id Record id. Primary key auto generated by sqlite
     */
    public void setId(int id) {
        this.setMask(fieldMaskId);
        this.id = id;
    }
    /**
     * No mask or flag is set, so this value reaches the database only through
     * addAttrContentValues, not through updateIntegratedAttr.
     */
    public void setIntergrateAttr(int attr) {
        this.intergrateAttr = attr;
    }
    /**
     * Marks the bit as changed and flips only bit 1; an attribute of 0 set to true becomes 1, and
     * 3 set to false becomes 2.
     */
    public void setIsBookList(boolean isBookList) {
        this.setMask(fieldMaskIsBookList);
        if (isBookList) {
            intergrateAttr |= ATTR_ISBOOKLIST;
        } else {
            intergrateAttr &= ~ATTR_ISBOOKLIST;
        }
    }
    /**
     * setter method for field markText
     * @param markText mark text
     */
    public void setMarkText(String markText) {
        this.setMask(fieldMaskMarkText);
        this.markText = markText;
    }
    /**
     * setter method for field range
     * @param range range
     */
    public void setRange(String range) {
        this.setMask(fieldMaskRange);
        this.range = range;
    }
    public void setSimplifiedRange(String simplifiedRange) {
        this.setMask(fieldMaskSimplifiedRange);
        this.simplifiedRange = simplifiedRange;
    }
    /**
     * setter method for field title
     * @param title title
     */
    public void setTitle(String title) {
        this.setMask(fieldMaskTitle);
        this.title = title;
    }
    public void setTotalCount(int totalCount) {
        this.setMask(fieldMaskTotalCount);
        this.totalCount = totalCount;
    }
    public void setTraditionalRange(String traditionalRange) {
        this.setMask(fieldMaskTraditionalRange);
        this.traditionalRange = traditionalRange;
    }
    public void setTranslateMode(String translateMode) {
        this.setMask(fieldMaskTranslateMode);
        this.translateMode = translateMode;
    }
    public void setUserVid(String userVid) {
        this.setMask(fieldMaskUserVid);
        this.userVid = userVid;
    }

    public void setUsers(List<User> users) {
        this.setMask(fieldMaskUsers);
        this.users = users;
    }


    /**
     * Unlike completeString, this does not touch bestMarkContentId, so it cannot throw on an
     * object missing its key fields.
     */
    public String toString() {
        return fieldNameBookIdRaw + "=" + this.getBookId() + ", " + fieldNameChapterUidRaw + "=" + this.getChapterUid() + ", " + fieldNameRangeRaw + "=" + this.getRange();
    }
    /**
     * Builds a bitwise SQL clause so only bit 1 of the stored value changes; it returns 1 when the
     * book-list bit was marked and 0 otherwise, while the UPDATE runs in both cases, as a
     * self-assignment when the clause is empty.
     */
    @Override
    protected int updateIntegratedAttr(SQLiteDatabase db) {
        StringBuilder sqlClause = new StringBuilder();
        boolean success = false;
        if (hasMask(fieldMaskIsBookList)) {
            success = true;
            if ((intergrateAttr & ATTR_ISBOOKLIST) > 0) {
                sqlClause.append(" | 1");
            } else {
                // "&~ 1" clears bit 1 in SQLite while keeping the other bits, so a stored 3
                // becomes 2.
                sqlClause.append(" &~ 1");
            }
        }
        // The row is matched by getPrimaryKeyValue, so the object must already carry its row id.
        db.execSQL(sqlUpdateIntegratedAttr.replace("$optClause$", sqlClause.toString()), new String[]{String.valueOf(this.getPrimaryKeyValue())});
        return (success ? 1 : 0);
    }
    /**
     * Reports 1, matching the single intergrateAttr column this class updates.
     */
    @Override
    protected int getIntegratedAttrCount() {
        return 1;
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    /**
     * Deleting a row does not touch any related User rows.
     */
    @Override
    protected void onDelete(SQLiteDatabase db)
    {
    }

    private void updateRelation(SQLiteDatabase db)
    {

    }

    /**
     * @hide
     */
    public static void migrateData(SQLiteDatabase db, LinkedHashMap<String, String> allColumns)
    {
    }

    /**
     * Reads the raw fields rather than the getters, taking the same inputs in the same order as
     * the static generateId.
     */
    private int generateId() {
        return Domain.hashId(this.bookId, this.chapterUid, this.range);
    }

    @Override
    public BestMarkContent clone() throws CloneNotSupportedException {
        // super.clone copies field references, so without the block below the clone would share
        // the users list.
        BestMarkContent result = (BestMarkContent) super.clone();
        // users may be unloaded even when its mask is set (see convertFrom)
        if (hasMask(fieldMaskUsers) && this.getUsers() != null) {
            // Clone object
            List<User> users = Lists.transform(this.getUsers(), Domain.cloneFunc(User.class));
            result.setUsers(users);
        }
        return result;
    }

    static {
        // hashcode of predefined fields
        fieldHashCodeBestMarkContentId = 858394476;
        fieldHashCodeBookId = 1557750203;
        fieldHashCodeChapterUid = 868794650;
        fieldHashCodeChapterIdx = 868782983;
        fieldHashCodeRange = 1865723526;
        fieldHashCodeMarkText = 591473585;
        fieldHashCodeTitle = 1867814817;
        fieldHashCodeTotalCount = 121266306;
        fieldHashCodeUsers = 1869022033;
        fieldHashCodeIntergrateAttr = -1925016621;
        fieldHashCodeId = 188204146;
        fieldHashCodeUserVid = 833819471;
        fieldHashCodeBookmarkId = -419059384;
        fieldHashCodeTranslateMode = 1582261338;
        fieldHashCodeSimplifiedRange = -1608944946;
        fieldHashCodeTraditionalRange = -2117722387;

        // Entries are added in column order; id is the autoincrement primary key that
        // getPrimaryKeyValue returns.
        COLUMNS.put(fieldNameIdRaw, "integer primary key autoincrement");
        COLUMNS.put(fieldNameBestMarkContentIdRaw, "integer");
        COLUMNS.put(fieldNameBookIdRaw, "varchar");
        COLUMNS.put(fieldNameChapterUidRaw, "integer");
        COLUMNS.put(fieldNameChapterIdxRaw, "integer");
        COLUMNS.put(fieldNameRangeRaw, "varchar");
        COLUMNS.put(fieldNameMarkTextRaw, "varchar");
        COLUMNS.put(fieldNameTitleRaw, "varchar");
        COLUMNS.put(fieldNameTotalCountRaw, "integer default 0");
        COLUMNS.put(fieldNameUsersRaw, "varchar");
        COLUMNS.put(fieldNameUserVidRaw, "varchar");
        COLUMNS.put(fieldNameBookmarkIdRaw, "varchar");
        COLUMNS.put(fieldNameTranslateModeRaw, "varchar");
        COLUMNS.put(fieldNameSimplifiedRangeRaw, "varchar");
        COLUMNS.put(fieldNameTraditionalRangeRaw, "varchar");
        COLUMNS.put(fieldNameIntergrateAttrRaw, "integer default 0");
        // The key is a blank placeholder and the value is a table constraint rather than a column
        // type; with "on conflict ignore", SQLite skips an insert whose bestMarkContentId already
        // exists, without raising an error.
        COLUMNS.put(" ", "unique(bestmarkcontentid) on conflict ignore");
    }
}
