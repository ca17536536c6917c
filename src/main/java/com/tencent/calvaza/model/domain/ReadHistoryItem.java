/*
 * Maps one row of the ReadHistoryItem SQLite table to an in-memory object and back, and keeps a
 * mask of which fields have been set. Reading goes through convertFrom, which first tries the
 * per-database Cache and otherwise matches each cursor column by the hash of its name. Writing
 * goes through convertTo, which emits only masked fields. The integer primary key is not chosen
 * freely: it is derived from itemId and listMode by hashId. Because of this, both of those must be
 * set before getId, generatePrimaryKeyOrThrow or a save can succeed.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;
import com.tencent.calvaza.model.customize.history.ProgressInfo;

import java.util.LinkedHashMap;

import moai.storage.Cache;
import moai.storage.Domain;

public class ReadHistoryItem extends Domain implements Cloneable {

    /**
     * Each fieldHashCode constant is compared with column.hashCode() in convertFrom, and each
     * fieldMask constant is the key passed to setMask, hasMask and clearMask for the matching
     * field.
     */
    private static final int fieldHashCodeId = -1889451543;

    private static final int fieldMaskId = 1;

    private int id;

    public static final String fieldNameId = "ReadHistoryItem.id";

    public static final String fieldNameIdRaw = "id";

    private static final int fieldHashCodeIdx = 1556544431;

    private static final int fieldMaskIdx = 2;

    private int idx;

    public static final String fieldNameIdx = "ReadHistoryItem.idx";

    public static final String fieldNameIdxRaw = "idx";

    private static final int fieldHashCodeTitle = 1200886474;

    private static final int fieldMaskTitle = 3;

    private String title;

    public static final String fieldNameTitle = "ReadHistoryItem.title";

    public static final String fieldNameTitleRaw = "title";

    private static final int fieldHashCodeAuthor = -1960100007;

    private static final int fieldMaskAuthor = 4;

    private String author;

    public static final String fieldNameAuthor = "ReadHistoryItem.author";

    public static final String fieldNameAuthorRaw = "author";

    private static final int fieldHashCodeCover = 1185367081;

    private static final int fieldMaskCover = 5;

    private String cover;

    public static final String fieldNameCover = "ReadHistoryItem.cover";

    public static final String fieldNameCoverRaw = "cover";

    private static final int fieldHashCodeReviewId = 140274913;

    private static final int fieldMaskReviewId = 6;

    private String reviewId;

    public static final String fieldNameReviewId = "ReadHistoryItem.reviewId";

    public static final String fieldNameReviewIdRaw = "reviewId";

    private static final int fieldHashCodeReviewType = 1660556672;

    private static final int fieldMaskReviewType = 7;

    private int reviewType;

    public static final String fieldNameReviewType = "ReadHistoryItem.reviewType";

    public static final String fieldNameReviewTypeRaw = "reviewType";

    private static final int fieldHashCodeBookId = -1937159246;

    private static final int fieldMaskBookId = 8;

    private String bookId;

    public static final String fieldNameBookId = "ReadHistoryItem.bookId";

    public static final String fieldNameBookIdRaw = "bookId";

    private static final int fieldHashCodeBookType = -1888844783;

    private static final int fieldMaskBookType = 9;

    private int bookType;

    public static final String fieldNameBookType = "ReadHistoryItem.bookType";

    public static final String fieldNameBookTypeRaw = "bookType";

    private static final int fieldHashCodeProgress = -599612293;

    private static final int fieldMaskProgress = 10;

    private ProgressInfo progress;

    public static final String fieldNameProgress = "ReadHistoryItem.progress";

    public static final String fieldNameProgressRaw = "progress";

    private static final int fieldHashCodeListMode = 1746911663;

    private static final int fieldMaskListMode = 11;

    private int listMode;

    public static final String fieldNameListMode = "ReadHistoryItem.listMode";

    public static final String fieldNameListModeRaw = "listMode";

    private static final int fieldHashCodeItemId = -1732433572;

    private static final int fieldMaskItemId = 12;

    private String itemId;

    public static final String fieldNameItemId = "ReadHistoryItem.itemId";

    public static final String fieldNameItemIdRaw = "itemId";

    private static final int fieldHashCodeIsTTS = 1190994139;

    private static final int fieldMaskIsTTS = 13;

    private boolean isTTS;

    public static final String fieldNameIsTTS = "ReadHistoryItem.isTTS";

    public static final String fieldNameIsTTSRaw = "isTTS";

    @Override
    public String getPrimaryKeyName() {
        return "id";
    }

    /**
     * Counts the thirteen real columns; the COLUMNS map below holds one extra entry for the table
     * constraint.
     */
    private static final int fieldCount = 13;

    public static final String tableName = "ReadHistoryItem";

    @Override
    protected String getTableName() {
        return ReadHistoryItem.tableName;
    }

    private static final String primaryKey = "id";

    /**
     * A LinkedHashMap keeps insertion order, so createTable and upgradeTable see the columns in
     * the order listed, with the constraint entry last.
     */
    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<>();

    static {
        COLUMNS.put("id", "integer primary key");
        COLUMNS.put("idx", "integer");
        COLUMNS.put("title", "varchar");
        COLUMNS.put("author", "varchar");
        COLUMNS.put("cover", "varchar");
        COLUMNS.put("reviewId", "varchar");
        COLUMNS.put("reviewType", "integer");
        COLUMNS.put("bookId", "varchar");
        COLUMNS.put("bookType", "integer");
        COLUMNS.put("progress", "json");
        COLUMNS.put("listMode", "integer");
        COLUMNS.put("itemId", "varchar");
        COLUMNS.put("isTTS", "integer");

        // table-level constraint rather than a real column
        COLUMNS.put(" ", "unique(itemid) on conflict ignore");
    }

    /**
     * Builds a table-prefixed select list from the given field names and appends the primary key
     * if the caller left it out. For example, ("title") becomes {"title", "id"}, while ("id",
     * "title") is passed through unchanged. This keeps getPrimaryKeyValue usable on partial rows.
     */
    public static String getQueryFields(String... withoutPrimaryKey) {
        boolean hasPrimaryKey = false;
        for (int i = 0; i < withoutPrimaryKey.length; i++) {
            // Uses equals, so a null element in the varargs throws a NullPointerException here.
            if (withoutPrimaryKey[i].equals(primaryKey)) {
                hasPrimaryKey = true;
                break;
            }
        }
        if (hasPrimaryKey) {
            return generatePrefixedFields(tableName, withoutPrimaryKey);
        }
        String[] fields = new String[withoutPrimaryKey.length + 1];
        System.arraycopy(withoutPrimaryKey, 0, fields, 0, withoutPrimaryKey.length);
        fields[fields.length - 1] = primaryKey;
        return generatePrefixedFields(tableName, fields);
    }

    /**
     * Lists the same thirteen columns as COLUMNS, but without the constraint entry.
     */
    public static String getAllQueryFields() {
        return generatePrefixedFields(tableName, new String[]{"id", "idx", "title", "author", "cover", "reviewId", "reviewType", "bookId", "bookType", "progress", "listMode", "itemId", "isTTS"});
    }

    /**
     * Lets callers compute the primary key of a row from its itemId and listMode without building
     * an object, for example to look a row up by id.
     */
    public static int generateId(String itemId, int listMode) {
        return hashId(itemId, listMode);
    }

    private int generateId() {
        return hashId(itemId, listMode);
    }

    /**
     * Fills this object from the current cursor row. It first asks the ReadHistoryItem cache for
     * this database to clone a cached copy into this object; when that succeeds, nothing is read
     * from the cursor. It returns early and leaves the object untouched when the cursor has no
     * column names or is not an AbstractCursor.
     */
    @Override
    public void convertFrom(Cursor c) {
        String[] fields = c.getColumnNames();
        if (fields == null) return;
        if (!(c instanceof AbstractCursor)) return;
        AbstractCursor ac = (AbstractCursor) c;
        if (Cache.from(ac.getDatabase()).getCache(ReadHistoryItem.class).clone(ac, this, null)) {
            return;
        }

        for (int i = 0; i < fields.length; i++) {
            String column = fields[i];
            // Columns are matched only by the hash of the name as the cursor reports it, so a
            // column alias or a different case will not match, and unknown columns are skipped.
            int fieldHash = column.hashCode();
            if (fieldHash == fieldHashCodeId) {
                // id, listMode and itemId are assigned directly rather than through their setters,
                // so reading listMode or itemId does not clear the id mask that was just set from
                // the id column.
                id = ac.getInt(i);
                setMask(fieldMaskId);
            } else if (fieldHash == fieldHashCodeIdx) {
                int value = ac.getInt(i);
                if (idx != value) {
                    idx = value;
                    setMask(fieldMaskIdx);
                }
            } else if (fieldHash == fieldHashCodeTitle) {
                String value = ac.getString(i);
                // Strings are compared by reference, not with equals, so a new String instance
                // from the cursor marks the field even when its text is unchanged.
                if (title != value) {
                    title = value;
                    setMask(fieldMaskTitle);
                }
            } else if (fieldHash == fieldHashCodeAuthor) {
                String value = ac.getString(i);
                if (author != value) {
                    author = value;
                    setMask(fieldMaskAuthor);
                }
            } else if (fieldHash == fieldHashCodeCover) {
                String value = ac.getString(i);
                if (cover != value) {
                    cover = value;
                    setMask(fieldMaskCover);
                }
            } else if (fieldHash == fieldHashCodeReviewId) {
                String value = ac.getString(i);
                if (reviewId != value) {
                    reviewId = value;
                    setMask(fieldMaskReviewId);
                }
            } else if (fieldHash == fieldHashCodeReviewType) {
                int value = ac.getInt(i);
                if (reviewType != value) {
                    reviewType = value;
                    setMask(fieldMaskReviewType);
                }
            } else if (fieldHash == fieldHashCodeBookId) {
                String value = ac.getString(i);
                if (bookId != value) {
                    bookId = value;
                    setMask(fieldMaskBookId);
                }
            } else if (fieldHash == fieldHashCodeBookType) {
                int value = ac.getInt(i);
                if (bookType != value) {
                    bookType = value;
                    setMask(fieldMaskBookType);
                }
            } else if (fieldHash == fieldHashCodeProgress) {
                // The progress column holds JSON text that fastjson parses into a new
                // ProgressInfo. Since the result is a new object, the reference check below marks
                // the field whenever the column is present.
                ProgressInfo value = JSON.parseObject(ac.getString(i), ProgressInfo.class);
                if (progress != value) {
                    progress = value;
                    setMask(fieldMaskProgress);
                }
            } else if (fieldHash == fieldHashCodeListMode) {
                listMode = ac.getInt(i);
                setMask(fieldMaskListMode);
            } else if (fieldHash == fieldHashCodeItemId) {
                itemId = ac.getString(i);
                setMask(fieldMaskItemId);
            } else if (fieldHash == fieldHashCodeIsTTS) {
                // isTTS is stored as an integer; only 1 reads as true, and any other value,
                // including 0, reads as false.
                boolean value = ac.getInt(i) == 1;
                if (isTTS != value) {
                    isTTS = value;
                    setMask(fieldMaskIsTTS);
                }
            }
        }
        // The row is cached under its primary key only when the cursor returned as many columns as
        // COLUMNS has entries. A select of just a few fields is therefore never cached, and so
        // never served back to a later convertFrom as though it were a full row.
        if (COLUMNS.size() == fields.length) {
            Cache.from(ac.getDatabase()).getCache(ReadHistoryItem.class).put(getPrimaryKeyValue(), this);
        }
    }

    /**
     * Produces ContentValues holding only the masked fields, so an update writes just the fields
     * that were set or read. A field that was never touched is left out, rather than written as
     * null or 0.
     */
    @Override
    public ContentValues convertTo() {
        ContentValues cv = new ContentValues();
        if (hasMask(fieldMaskId)) cv.put(fieldNameIdRaw, id);
        if (hasMask(fieldMaskIdx)) cv.put(fieldNameIdxRaw, idx);
        if (hasMask(fieldMaskTitle)) cv.put(fieldNameTitleRaw, title);
        if (hasMask(fieldMaskAuthor)) cv.put(fieldNameAuthorRaw, author);
        if (hasMask(fieldMaskCover)) cv.put(fieldNameCoverRaw, cover);
        if (hasMask(fieldMaskReviewId)) cv.put(fieldNameReviewIdRaw, reviewId);
        if (hasMask(fieldMaskReviewType)) cv.put(fieldNameReviewTypeRaw, reviewType);
        if (hasMask(fieldMaskBookId)) cv.put(fieldNameBookIdRaw, bookId);
        if (hasMask(fieldMaskBookType)) cv.put(fieldNameBookTypeRaw, bookType);
        // progress is written back as JSON text, matching the parse in convertFrom.
        if (hasMask(fieldMaskProgress)) cv.put(fieldNameProgressRaw, toJSONString(progress));
        if (hasMask(fieldMaskListMode)) cv.put(fieldNameListModeRaw, listMode);
        if (hasMask(fieldMaskItemId)) cv.put(fieldNameItemIdRaw, itemId);
        if (hasMask(fieldMaskIsTTS)) cv.put(fieldNameIsTTSRaw, isTTS);

        return cv;
    }

    public static void createTable(SQLiteDatabase db) {
        createTable(db, tableName, COLUMNS);
    }

    public static void dropTable(SQLiteDatabase db) {
        dropTable(db, tableName);
    }

    /**
     * Alters the table to match COLUMNS and returns the column map the table had before the
     * change, after passing it to migrateData.
     */
    public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase db) {
        LinkedHashMap<String, String> oldColumns = upgradeTable(db, tableName, COLUMNS);
        migrateData(db, oldColumns);
        return oldColumns;
    }

    public static void migrateData(SQLiteDatabase database, LinkedHashMap<String, String> oldColumns) {
    }

    private void updateRelation(SQLiteDatabase mDb) {
    }

    @Override
    protected void onReplace(SQLiteDatabase mDb) {
        updateRelation(mDb);
    }

    @Override
    protected void onUpdate(SQLiteDatabase mDb) {
        updateRelation(mDb);
    }

    @Override
    protected void onDelete(SQLiteDatabase mDb) {
    }

    public static void delete(SQLiteDatabase db, String whereClause, String[] whereArgs) {
        db.delete(tableName, whereClause, whereArgs);
    }

    /**
     * Requires both itemId and listMode to be marked, since they are the only inputs to the
     * primary-key hash.
     */
    private void validPrimaryKeyOrThrow() {
        if (!hasMask(fieldMaskItemId) || !hasMask(fieldMaskListMode)) {
            throw new RuntimeException("itemId, listMode is/are required to generate primaryKey before saving");
        }
    }

    /**
     * Called before saving. It throws when itemId or listMode is unset. It also throws when an id
     * was set explicitly and differs from the hash of itemId and listMode. For example, setId(5)
     * followed by setItemId("a") passes, because setItemId clears the id mask and the id is then
     * derived. setItemId("a"), setListMode(1), setId(5) throws unless hashId("a", 1) is 5.
     */
    @Override
    protected void generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow();
        int tempId = generateId();
        int oldId = getId();
        if (hasMask(fieldMaskId) && tempId != oldId) {
            throw new RuntimeException(String.format("id=%d is not match to generateId(itemId, listMode)=%d", oldId, tempId));
        }
        setId(tempId);
    }

    public static void createIndex(SQLiteDatabase db) {
        // The composite index on (listMode, idx) serves queries that filter by listMode and order
        // or filter by idx.
        db.execSQL("create index if not exists ReadHistoryItem_unionIndex on " + tableName + "(listMode, idx)");
    }

    /**
     * The row id is serialized under the JSON name "ignored", so that the JSON name "id" can carry
     * idx instead.
     */
    @JSONField(name = "ignored")
    public int getId() {
        // Derives and caches the id on first use; it throws if itemId or listMode is not yet set.
        if (!hasMask(fieldMaskId)) {
            validPrimaryKeyOrThrow();
            setId(generateId());
        }
        return this.id;
    }

    @JSONField(name = "ignored")
    public void setId(int id) {
        setMask(fieldMaskId);
        this.id = id;
    }

    /**
     * JSON "id" maps to idx, not to the primary key, so parsed payloads fill idx and leave the
     * derived id alone.
     */
    @JSONField(name = "id")
    public int getIdx() {
        return this.idx;
    }

    @JSONField(name = "id")
    public void setIdx(int idx) {
        setMask(fieldMaskIdx);
        this.idx = idx;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        setMask(fieldMaskTitle);
        this.title = title;
    }

    public String getAuthor() {
        return this.author;
    }

    public void setAuthor(String author) {
        setMask(fieldMaskAuthor);
        this.author = author;
    }

    public String getCover() {
        return this.cover;
    }

    public void setCover(String cover) {
        setMask(fieldMaskCover);
        this.cover = cover;
    }

    public String getReviewId() {
        return this.reviewId;
    }

    public void setReviewId(String reviewId) {
        setMask(fieldMaskReviewId);
        this.reviewId = reviewId;
    }

    public int getReviewType() {
        return this.reviewType;
    }

    public void setReviewType(int reviewType) {
        setMask(fieldMaskReviewType);
        this.reviewType = reviewType;
    }

    public String getBookId() {
        return this.bookId;
    }

    public void setBookId(String bookId) {
        setMask(fieldMaskBookId);
        this.bookId = bookId;
    }

    public int getBookType() {
        return this.bookType;
    }

    public void setBookType(int bookType) {
        setMask(fieldMaskBookType);
        this.bookType = bookType;
    }

    public ProgressInfo getProgress() {
        return this.progress;
    }

    public void setProgress(ProgressInfo progress) {
        setMask(fieldMaskProgress);
        this.progress = progress;
    }

    public int getListMode() {
        return this.listMode;
    }

    /**
     * Changing listMode changes the derived key, so the id mask is cleared and the next getId
     * recomputes it.
     */
    public void setListMode(int listMode) {
        setMask(fieldMaskListMode);
        clearMask(fieldMaskId);
        this.listMode = listMode;
    }

    public String getItemId() {
        return this.itemId;
    }

    /**
     * As with setListMode, clearing the id mask forces the id to be derived again from the new
     * itemId.
     */
    public void setItemId(String itemId) {
        setMask(fieldMaskItemId);
        clearMask(fieldMaskId);
        this.itemId = itemId;
    }

    public boolean getIsTTS() {
        return this.isTTS;
    }

    public void setIsTTS(boolean isTTS) {
        setMask(fieldMaskIsTTS);
        this.isTTS = isTTS;
    }

    /**
     * Copies only the fields marked on the source, through the setters, so this object's mask
     * grows to match. The order matters: id is copied first, and then copying listMode or itemId
     * clears that id mask again. The id is therefore recomputed from the copied values whenever
     * either of them was set on the source.
     */
    @Override
    public <T extends Domain> void cloneFrom(T from) {
        if (!(from instanceof ReadHistoryItem)) {
            // A null source fails the instanceof check and then throws a NullPointerException on
            // from.getClass().
            throw new RuntimeException("cloneFrom different type " + from.getClass());
        }
        ReadHistoryItem other = (ReadHistoryItem) from;
        if (other.hasMask(fieldMaskId)) {
            setId(other.getId());
        }
        if (other.hasMask(fieldMaskIdx)) {
            setIdx(other.getIdx());
        }
        if (other.hasMask(fieldMaskTitle)) {
            setTitle(other.getTitle());
        }
        if (other.hasMask(fieldMaskAuthor)) {
            setAuthor(other.getAuthor());
        }
        if (other.hasMask(fieldMaskCover)) {
            setCover(other.getCover());
        }
        if (other.hasMask(fieldMaskReviewId)) {
            setReviewId(other.getReviewId());
        }
        if (other.hasMask(fieldMaskReviewType)) {
            setReviewType(other.getReviewType());
        }
        if (other.hasMask(fieldMaskBookId)) {
            setBookId(other.getBookId());
        }
        if (other.hasMask(fieldMaskBookType)) {
            setBookType(other.getBookType());
        }
        if (other.hasMask(fieldMaskProgress)) {
            setProgress(other.getProgress());
        }
        if (other.hasMask(fieldMaskListMode)) {
            setListMode(other.getListMode());
        }
        if (other.hasMask(fieldMaskItemId)) {
            setItemId(other.getItemId());
        }
        if (other.hasMask(fieldMaskIsTTS)) {
            setIsTTS(other.getIsTTS());
        }

    }

    @Override
    public ReadHistoryItem clone() throws CloneNotSupportedException {
        return (ReadHistoryItem) super.clone();
    }

    /**
     * Two items are equal when their idx values match, whatever their id, itemId or listMode.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof ReadHistoryItem) {
            ReadHistoryItem other = (ReadHistoryItem) obj;
            int idx1 = getIdx();
            int idx2 = other.getIdx();
            return idx1 == idx2;
        }
        return false;
    }

    /**
     * Delegates to getId, so asking for the key of an item with no itemId or listMode throws
     * instead of returning 0.
     */
    @Override
    public int getPrimaryKeyValue() {
        return getId();
    }

    @Override
    public String toString() {
        // Shows only the two fields the key is derived from, and calls no method that can throw.
        return "itemId=" + getItemId() + ", listMode=" + getListMode();
    }

    /**
     * Lists every field for debugging. It calls getId, so it throws when the id is unset and
     * itemId or listMode is missing.
     */
    public String completeString() {
        return "Id=" + getId() +
                " Idx=" + getIdx() +
                " Title=" + getTitle() +
                " Author=" + getAuthor() +
                " Cover=" + getCover() +
                " ReviewId=" + getReviewId() +
                " ReviewType=" + getReviewType() +
                " BookId=" + getBookId() +
                " BookType=" + getBookType() +
                " Progress=" + getProgress() +
                " ListMode=" + getListMode() +
                " ItemId=" + getItemId() +
                " IsTTS=" + getIsTTS() +
                " ";
    }
}
