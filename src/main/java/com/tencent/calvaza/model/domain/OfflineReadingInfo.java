/*
 * Maps one offline reading record per book to the OfflineReadingInfo SQLite table and back,
 * through the moai Domain base class. Each field has a mask bit from 1 to 19 that its setter sets,
 * and convertTo and cloneFrom act only on masked fields. convertFrom reads cursor columns by
 * comparing column-name hash codes; it always marks id and bookId, and marks other fields only
 * when the value read differs from the current one. The integer id is not chosen freely: it is
 * Domain.hashId(bookId), computed lazily by getId and checked by generatePrimaryKeyOrThrow, so
 * bookId must be set before the id is read or the row is saved. Static helpers build the schema,
 * index and query column lists from the shared COLUMNS map.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashMap;
import java.util.List;

import moai.storage.Cache;
import moai.storage.Domain;

/**
 * Mask bits are passed to setMask, hasMask and clearMask as integer literals that equal the
 * fieldMask constants, such as 1 for id and 2 for bookId. A new column needs a new bit, a COLUMNS
 * entry, a hash constant and branches in cloneFrom, convertFrom and convertTo.
 */
public class OfflineReadingInfo extends Domain implements Cloneable {
    /**
     * Equals the number of COLUMNS entries and the highest mask bit in use.
     */
    private static final int fieldCount = 19;
    /**
     * Assigned in the static block. convertFrom compares them with String.hashCode() of each
     * cursor column name, so a column is recognised by its hash rather than by string equality.
     */
    private static final int fieldHashCodeBookId;
    private static final int fieldHashCodeChapterIdx;
    private static final int fieldHashCodeChapterOffset;
    private static final int fieldHashCodeChapterUid;
    private static final int fieldHashCodeCurrentProgress;
    private static final int fieldHashCodeHours;
    private static final int fieldHashCodeId;
    private static final int fieldHashCodeInMyShelf;
    private static final int fieldHashCodeIsLecture;
    private static final int fieldHashCodeIsStoryFeed;
    private static final int fieldHashCodeLectureTime;
    private static final int fieldHashCodeNovelTime;
    private static final int fieldHashCodeProgress;
    private static final int fieldHashCodeProgressTime;
    private static final int fieldHashCodeReadingTime;
    private static final int fieldHashCodeRisk;
    private static final int fieldHashCodeSummary;
    private static final int fieldHashCodeSynckey;
    private static final int fieldHashCodeTTSTime;
    /**
     * Bit index of each field in the Domain mask. The values run from 1 to 19, each used once, and
     * follow the order of COLUMNS.
     */
    private static final int fieldMaskBookId = 2;
    private static final int fieldMaskChapterIdx = 12;
    private static final int fieldMaskChapterOffset = 4;
    private static final int fieldMaskChapterUid = 3;
    private static final int fieldMaskCurrentProgress = 19;
    private static final int fieldMaskHours = 17;
    private static final int fieldMaskId = 1;
    private static final int fieldMaskInMyShelf = 11;
    private static final int fieldMaskIsLecture = 14;
    private static final int fieldMaskIsStoryFeed = 13;
    private static final int fieldMaskLectureTime = 9;
    private static final int fieldMaskNovelTime = 10;
    private static final int fieldMaskProgress = 6;
    private static final int fieldMaskProgressTime = 16;
    private static final int fieldMaskReadingTime = 7;
    private static final int fieldMaskRisk = 18;
    private static final int fieldMaskSummary = 5;
    private static final int fieldMaskSynckey = 15;
    private static final int fieldMaskTTSTime = 8;
    /**
     * The plain names carry the table name as a prefix; the Raw names are the bare column keys
     * used in COLUMNS and ContentValues.
     */
    public static final String fieldNameBookId = "OfflineReadingInfo.bookId";
    public static final String fieldNameBookIdRaw = "bookId";
    public static final String fieldNameChapterIdx = "OfflineReadingInfo.chapterIdx";
    public static final String fieldNameChapterIdxRaw = "chapterIdx";
    public static final String fieldNameChapterOffset = "OfflineReadingInfo.chapterOffset";
    public static final String fieldNameChapterOffsetRaw = "chapterOffset";
    public static final String fieldNameChapterUid = "OfflineReadingInfo.chapterUid";
    public static final String fieldNameChapterUidRaw = "chapterUid";
    public static final String fieldNameCurrentProgress = "OfflineReadingInfo.currentProgress";
    public static final String fieldNameCurrentProgressRaw = "currentProgress";
    public static final String fieldNameHours = "OfflineReadingInfo.hours";
    public static final String fieldNameHoursRaw = "hours";
    public static final String fieldNameId = "OfflineReadingInfo.id";
    public static final String fieldNameIdRaw = "id";
    public static final String fieldNameInMyShelf = "OfflineReadingInfo.inMyShelf";
    public static final String fieldNameInMyShelfRaw = "inMyShelf";
    public static final String fieldNameIsLecture = "OfflineReadingInfo.isLecture";
    public static final String fieldNameIsLectureRaw = "isLecture";
    public static final String fieldNameIsStoryFeed = "OfflineReadingInfo.isStoryFeed";
    public static final String fieldNameIsStoryFeedRaw = "isStoryFeed";
    public static final String fieldNameLectureTime = "OfflineReadingInfo.lectureTime";
    public static final String fieldNameLectureTimeRaw = "lectureTime";
    public static final String fieldNameNovelTime = "OfflineReadingInfo.novelTime";
    public static final String fieldNameNovelTimeRaw = "novelTime";
    public static final String fieldNameProgress = "OfflineReadingInfo.progress";
    public static final String fieldNameProgressRaw = "progress";
    public static final String fieldNameProgressTime = "OfflineReadingInfo.progressTime";
    public static final String fieldNameProgressTimeRaw = "progressTime";
    public static final String fieldNameReadingTime = "OfflineReadingInfo.readingTime";
    public static final String fieldNameReadingTimeRaw = "readingTime";
    public static final String fieldNameRisk = "OfflineReadingInfo.risk";
    public static final String fieldNameRiskRaw = "risk";
    public static final String fieldNameSummary = "OfflineReadingInfo.summary";
    public static final String fieldNameSummaryRaw = "summary";
    public static final String fieldNameSynckey = "OfflineReadingInfo.synckey";
    public static final String fieldNameSynckeyRaw = "synckey";
    public static final String fieldNameTTSTime = "OfflineReadingInfo.TTSTime";
    public static final String fieldNameTTSTimeRaw = "TTSTime";
    /**
     * Same column that getPrimaryKeyName returns and that getQueryFields always adds.
     */
    private static final String primaryKey = "id";
    public static final String tableName = "OfflineReadingInfo";
    /**
     * Column name to SQL type and constraint. LinkedHashMap keeps insertion order, so the table is
     * described in the same order as the mask bits.
     */
    private static final LinkedHashMap<String, String> COLUMNS;
    private String bookId;
    private int chapterIdx;
    private int currentProgress;
    private List<JSONObject> hours;
    private int id;
    private boolean inMyShelf;
    private boolean isLecture;
    private boolean isStoryFeed;
    private long lectureTime;
    private long novelTime;
    private int risk;
    private String summary;
    private long synckey;
    /**
     * These initial values match the column defaults in COLUMNS: -1 for chapterUid, chapterOffset
     * and progress, and 0 for progressTime. A fresh object therefore agrees with a row that was
     * written without those columns.
     */
    private long TTSTime = 0;
    private long readingTime = 0;
    private int chapterUid = -1;
    private int chapterOffset = -1;
    private int progress = -1;
    private long progressTime = 0;

    static {
        fieldHashCodeBookId = -934090868;
        fieldHashCodeChapterIdx = -1736914728;
        fieldHashCodeChapterOffset = 1512519832;
        fieldHashCodeChapterUid = -1736903061;
        fieldHashCodeCurrentProgress = -1028588002;
        fieldHashCodeHours = -1410058137;
        fieldHashCodeId = -1816732989;
        fieldHashCodeInMyShelf = -1618118575;
        fieldHashCodeIsLecture = 1356028492;
        fieldHashCodeIsStoryFeed = 83632513;
        fieldHashCodeLectureTime = -398527293;
        fieldHashCodeNovelTime = 1155179649;
        fieldHashCodeProgress = 1276424661;
        fieldHashCodeProgressTime = -332036542;
        fieldHashCodeReadingTime = 1031634641;
        fieldHashCodeRisk = -2123403657;
        fieldHashCodeSummary = -814341378;
        fieldHashCodeSynckey = -699189956;
        fieldHashCodeTTSTime = 768304792;
        // Insertion order follows the mask bits: id is 1, bookId 2, chapterUid 3, and so on
        // through currentProgress at 19. The getAllQueryFields array uses the same order.
        COLUMNS = new LinkedHashMap<String, String>();
        COLUMNS.put("id", "integer primary key");
        COLUMNS.put("bookId", "varchar");
        COLUMNS.put("chapterUid", "integer default -1");
        COLUMNS.put("chapterOffset", "integer default -1");
        COLUMNS.put("summary", "varchar");
        COLUMNS.put("progress", "integer default -1");
        COLUMNS.put("readingTime", "integer");
        COLUMNS.put("TTSTime", "integer");
        COLUMNS.put("lectureTime", "integer");
        COLUMNS.put("novelTime", "integer");
        COLUMNS.put("inMyShelf", "integer");
        COLUMNS.put("chapterIdx", "integer default -1");
        COLUMNS.put("isStoryFeed", "integer");
        COLUMNS.put("isLecture", "integer");
        COLUMNS.put("synckey", "integer");
        COLUMNS.put("progressTime", "integer default 0");
        // Declared as json. convertTo serializes the list with Domain.toJSONString, and
        // convertFrom parses the text back with JSON.parseArray into JSONObject elements.
        COLUMNS.put("hours", "json");
        COLUMNS.put("risk", "integer");
        COLUMNS.put("currentProgress", "integer default -1");
    }

    /**
     * Sets chapterIdx and currentProgress to -1 to match their column defaults. No mask bit is
     * set, so convertTo on a new object writes neither value.
     */
    public OfflineReadingInfo() {
        this.chapterIdx = -1;
        this.currentProgress = -1;
    }

    public static void createIndex(final SQLiteDatabase sQLiteDatabase) {
        // Produces "create index if not exists OfflineReadingInfo_bookIdIndex on
        // OfflineReadingInfo(bookId)". The "if not exists" clause makes repeated calls harmless.
        sQLiteDatabase.execSQL("create index if not exists " + "OfflineReadingInfo" + "_" + "bookId" + "Index" + " on " + "OfflineReadingInfo" + "(" + "bookId" + ")");
    }

    public static void createTable(final SQLiteDatabase sQLiteDatabase) {
        Domain.createTable(sQLiteDatabase, "OfflineReadingInfo", OfflineReadingInfo.COLUMNS);
    }

    /**
     * Deletes matching rows directly through the database; no instance, and so no onDelete hook,
     * is involved here.
     */
    public static void delete(final SQLiteDatabase sQLiteDatabase, final String whereClause, final String[] whereArgs) {
        sQLiteDatabase.delete("OfflineReadingInfo", whereClause, whereArgs);
    }

    public static void dropTable(final SQLiteDatabase sQLiteDatabase) {
        Domain.dropTable(sQLiteDatabase, "OfflineReadingInfo");
    }

    /**
     * Lets a caller compute the row id for a book without building an instance. It uses the same
     * Domain.hashId as the private generateId, so the result equals what getId returns for that
     * bookId.
     */
    public static int generateId(final String bookId) {
        return Domain.hashId(bookId);
    }

    public static String getAllQueryFields() {
        // Lists all 19 columns in COLUMNS order.
        return Domain.generatePrefixedFields("OfflineReadingInfo", new String[] { "id", "bookId", "chapterUid", "chapterOffset", "summary", "progress", "readingTime", "TTSTime", "lectureTime", "novelTime", "inMyShelf", "chapterIdx", "isStoryFeed", "isLecture", "synckey", "progressTime", "hours", "risk", "currentProgress" });
    }

    public static String getQueryFields(final String... fields) {
        // Looks for an exact "id" entry. A null element throws NullPointerException from equals,
        // and a null array throws on fields.length.
        boolean hasId = false;
        for (int i = 0; i < fields.length; ++i) {
            if (fields[i].equals("id")) {
                hasId = true;
                break;
            }
        }
        String[] queryFields;
        if (hasId) {
            queryFields = fields;
        } else {
            // the primary key is always queried
            final String[] withId = new String[1 + fields.length];
            // Example: ("bookId", "progress") becomes {"bookId", "progress", "id"}. An empty
            // argument list becomes just {"id"}.
            System.arraycopy(fields, 0, withId, 0, fields.length);
            withId[fields.length] = "id";
            queryFields = withId;
        }
        return Domain.generatePrefixedFields("OfflineReadingInfo", queryFields);
    }

    public static LinkedHashMap<String, String> upgradeTable(final SQLiteDatabase sQLiteDatabase) {
        final LinkedHashMap<String, String> upgradeTable = Domain.upgradeTable(sQLiteDatabase, "OfflineReadingInfo", OfflineReadingInfo.COLUMNS);
        // migrateData receives the map that Domain.upgradeTable returned for this table, and the
        // same map is handed back to the caller.
        migrateData(sQLiteDatabase, upgradeTable);
        return upgradeTable;
    }

    /**
     * Checks only bit 2, so bookId counts as present even after setBookId(null). Both getId and
     * generatePrimaryKeyOrThrow call this before hashing bookId.
     */
    private void validPrimaryKeyOrThrow() {
        if (!this.hasMask(2)) {
            throw new RuntimeException("bookId is/are required to generate primaryKey before saving");
        }
    }

    @Override
    public <T extends Domain> void cloneFrom(final T t) {
        // A null argument fails instanceof, and t.getClass() then throws NullPointerException
        // instead of the RuntimeException.
        if (!(t instanceof OfflineReadingInfo)) {
            throw new RuntimeException("cloneFrom different type " + t.getClass());
        }
        final OfflineReadingInfo offlineReadingInfo = (OfflineReadingInfo)t;
        // Copies only the fields masked on the source and leaves the others on this object alone.
        // When the source has both bits set, setId runs first and setBookId then clears bit 1, so
        // this object's id is recomputed from bookId on the next getId.
        if (offlineReadingInfo.hasMask(1)) {
            this.setId(offlineReadingInfo.getId());
        }
        if (offlineReadingInfo.hasMask(2)) {
            this.setBookId(offlineReadingInfo.getBookId());
        }
        if (offlineReadingInfo.hasMask(3)) {
            this.setChapterUid(offlineReadingInfo.getChapterUid());
        }
        if (offlineReadingInfo.hasMask(4)) {
            this.setChapterOffset(offlineReadingInfo.getChapterOffset());
        }
        if (offlineReadingInfo.hasMask(5)) {
            this.setSummary(offlineReadingInfo.getSummary());
        }
        if (offlineReadingInfo.hasMask(6)) {
            this.setProgress(offlineReadingInfo.getProgress());
        }
        if (offlineReadingInfo.hasMask(7)) {
            this.setReadingTime(offlineReadingInfo.getReadingTime());
        }
        if (offlineReadingInfo.hasMask(8)) {
            this.setTTSTime(offlineReadingInfo.getTTSTime());
        }
        if (offlineReadingInfo.hasMask(9)) {
            this.setLectureTime(offlineReadingInfo.getLectureTime());
        }
        if (offlineReadingInfo.hasMask(10)) {
            this.setNovelTime(offlineReadingInfo.getNovelTime());
        }
        if (offlineReadingInfo.hasMask(11)) {
            this.setInMyShelf(offlineReadingInfo.getInMyShelf());
        }
        if (offlineReadingInfo.hasMask(12)) {
            this.setChapterIdx(offlineReadingInfo.getChapterIdx());
        }
        if (offlineReadingInfo.hasMask(13)) {
            this.setIsStoryFeed(offlineReadingInfo.getIsStoryFeed());
        }
        if (offlineReadingInfo.hasMask(14)) {
            this.setIsLecture(offlineReadingInfo.getIsLecture());
        }
        if (offlineReadingInfo.hasMask(15)) {
            this.setSynckey(offlineReadingInfo.getSynckey());
        }
        if (offlineReadingInfo.hasMask(16)) {
            this.setProgressTime(offlineReadingInfo.getProgressTime());
        }
        if (offlineReadingInfo.hasMask(17)) {
            // Assigns the source's list reference, so both objects share one List instance.
            this.setHours(offlineReadingInfo.getHours());
        }
        if (offlineReadingInfo.hasMask(18)) {
            this.setRisk(offlineReadingInfo.getRisk());
        }
        if (offlineReadingInfo.hasMask(19)) {
            this.setCurrentProgress(offlineReadingInfo.getCurrentProgress());
        }
    }

    /**
     * Reads every field, including id through getId. It therefore throws RuntimeException when
     * neither id nor bookId has been set.
     */
    public String completeString() {
        return "Id=" + this.getId() + " BookId=" + this.getBookId() + " ChapterUid=" + this.getChapterUid() + " ChapterOffset=" + this.getChapterOffset() + " Summary=" + this.getSummary() + " Progress=" + this.getProgress() + " ReadingTime=" + this.getReadingTime() + " TTSTime=" + this.getTTSTime() + " LectureTime=" + this.getLectureTime() + " NovelTime=" + this.getNovelTime() + " InMyShelf=" + this.getInMyShelf() + " ChapterIdx=" + this.getChapterIdx() + " IsStoryFeed=" + this.getIsStoryFeed() + " IsLecture=" + this.getIsLecture() + " Synckey=" + this.getSynckey() + " ProgressTime=" + this.getProgressTime() + " Hours=" + this.getHours() + " Risk=" + this.getRisk() + " CurrentProgress=" + this.getCurrentProgress() + " ";
    }

    @Override
    public void convertFrom(final Cursor cursor) {
        final String[] columnNames = cursor.getColumnNames();
        // If columnNames is null or the cursor is not an AbstractCursor, the method returns
        // without changing this object.
        if (columnNames != null && cursor instanceof AbstractCursor) {
            final AbstractCursor abstractCursor = (AbstractCursor)cursor;
            // When the per-database Cache can fill this object from the cursor, the column loop
            // and the re-caching below are skipped.
            if (Cache.from(abstractCursor.getDatabase()).getCache(OfflineReadingInfo.class).clone(abstractCursor, this, null)) {
                return;
            }
            for (int i = 0; i < columnNames.length; ++i) {
                // Unknown columns match no branch and are ignored. Because the chain is if/else, a
                // name whose hash equals an earlier constant takes that earlier branch.
                final int hashCode = columnNames[i].hashCode();
                // id and bookId are assigned and marked unconditionally. The later fields are
                // marked only when the value differs from the current one.
                if (hashCode == OfflineReadingInfo.fieldHashCodeId) {
                    this.id = abstractCursor.getInt(i);
                    this.setMask(1);
                }
                else if (hashCode == OfflineReadingInfo.fieldHashCodeBookId) {
                    this.bookId = abstractCursor.getString(i);
                    this.setMask(2);
                }
                else if (hashCode == OfflineReadingInfo.fieldHashCodeChapterUid) {
                    // Example: a fresh object already holds -1, so reading -1 leaves bit 3 unset
                    // and convertTo later omits chapterUid. Reading 42 sets the field and bit 3.
                    final int value = abstractCursor.getInt(i);
                    if (this.chapterUid != value) {
                        this.chapterUid = value;
                        this.setMask(3);
                    }
                }
                else if (hashCode == OfflineReadingInfo.fieldHashCodeChapterOffset) {
                    final int value = abstractCursor.getInt(i);
                    if (this.chapterOffset != value) {
                        this.chapterOffset = value;
                        this.setMask(4);
                    }
                }
                else if (hashCode == OfflineReadingInfo.fieldHashCodeSummary) {
                    final String string = abstractCursor.getString(i);
                    // The != compares references, so the mask stays unset only when the cursor
                    // returns the same String object or both values are null.
                    if (this.summary != string) {
                        this.summary = string;
                        this.setMask(5);
                    }
                }
                else if (hashCode == OfflineReadingInfo.fieldHashCodeProgress) {
                    final int value = abstractCursor.getInt(i);
                    if (this.progress != value) {
                        this.progress = value;
                        this.setMask(6);
                    }
                }
                else if (hashCode == OfflineReadingInfo.fieldHashCodeReadingTime) {
                    final long value = abstractCursor.getLong(i);
                    if (this.readingTime != value) {
                        this.readingTime = value;
                        this.setMask(7);
                    }
                }
                else if (hashCode == OfflineReadingInfo.fieldHashCodeTTSTime) {
                    final long value = abstractCursor.getLong(i);
                    if (this.TTSTime != value) {
                        this.TTSTime = value;
                        this.setMask(8);
                    }
                }
                else if (hashCode == OfflineReadingInfo.fieldHashCodeLectureTime) {
                    final long value = abstractCursor.getLong(i);
                    if (this.lectureTime != value) {
                        this.lectureTime = value;
                        this.setMask(9);
                    }
                }
                else if (hashCode == OfflineReadingInfo.fieldHashCodeNovelTime) {
                    final long value = abstractCursor.getLong(i);
                    if (this.novelTime != value) {
                        this.novelTime = value;
                        this.setMask(10);
                    }
                }
                else if (hashCode == OfflineReadingInfo.fieldHashCodeInMyShelf) {
                    // Booleans are stored as integers; only 1 reads as true, and 0, 2 or any other
                    // value reads as false.
                    final boolean value = abstractCursor.getInt(i) == 1;
                    if (this.inMyShelf != value) {
                        this.inMyShelf = value;
                        this.setMask(11);
                    }
                }
                else if (hashCode == OfflineReadingInfo.fieldHashCodeChapterIdx) {
                    final int value = abstractCursor.getInt(i);
                    if (this.chapterIdx != value) {
                        this.chapterIdx = value;
                        this.setMask(12);
                    }
                }
                else if (hashCode == OfflineReadingInfo.fieldHashCodeIsStoryFeed) {
                    final boolean value = abstractCursor.getInt(i) == 1;
                    if (this.isStoryFeed != value) {
                        this.isStoryFeed = value;
                        this.setMask(13);
                    }
                }
                else if (hashCode == OfflineReadingInfo.fieldHashCodeIsLecture) {
                    final boolean value = abstractCursor.getInt(i) == 1;
                    if (this.isLecture != value) {
                        this.isLecture = value;
                        this.setMask(14);
                    }
                }
                else if (hashCode == OfflineReadingInfo.fieldHashCodeSynckey) {
                    final long value = abstractCursor.getLong(i);
                    if (this.synckey != value) {
                        this.synckey = value;
                        this.setMask(15);
                    }
                }
                else if (hashCode == OfflineReadingInfo.fieldHashCodeProgressTime) {
                    final long value = abstractCursor.getLong(i);
                    if (this.progressTime != value) {
                        this.progressTime = value;
                        this.setMask(16);
                    }
                }
                else if (hashCode == OfflineReadingInfo.fieldHashCodeHours) {
                    // Each read parses a new list. The reference comparison below therefore treats
                    // the result as a change unless both values are null.
                    final List<JSONObject> parseArray = JSON.parseArray(abstractCursor.getString(i), JSONObject.class);
                    if (this.hours != parseArray) {
                        this.hours = parseArray;
                        this.setMask(17);
                    }
                }
                else if (hashCode == OfflineReadingInfo.fieldHashCodeRisk) {
                    final int value = abstractCursor.getInt(i);
                    if (this.risk != value) {
                        this.risk = value;
                        this.setMask(18);
                    }
                }
                else if (hashCode == OfflineReadingInfo.fieldHashCodeCurrentProgress) {
                    final int value = abstractCursor.getInt(i);
                    if (this.currentProgress != value) {
                        this.currentProgress = value;
                        this.setMask(19);
                    }
                }
            }
            // Caches the object only when the cursor has as many columns as COLUMNS (19), so
            // narrower projections are never cached. The key comes from getPrimaryKeyValue, which
            // goes through getId.
            if (OfflineReadingInfo.COLUMNS.size() == columnNames.length) {
                Cache.from(abstractCursor.getDatabase()).getCache(OfflineReadingInfo.class).put(this.getPrimaryKeyValue(), this);
            }
        }
    }

    @Override
    public ContentValues convertTo() {
        // Holds only the masked fields. An object with only setBookId and setProgress called
        // yields just bookId and progress, and unset columns keep their database values or
        // defaults.
        final ContentValues contentValues = new ContentValues();
        if (this.hasMask(1)) {
            contentValues.put("id", this.id);
        }
        if (this.hasMask(2)) {
            contentValues.put("bookId", this.bookId);
        }
        if (this.hasMask(3)) {
            contentValues.put("chapterUid", this.chapterUid);
        }
        if (this.hasMask(4)) {
            contentValues.put("chapterOffset", this.chapterOffset);
        }
        if (this.hasMask(5)) {
            contentValues.put("summary", this.summary);
        }
        if (this.hasMask(6)) {
            contentValues.put("progress", this.progress);
        }
        if (this.hasMask(7)) {
            contentValues.put("readingTime", this.readingTime);
        }
        if (this.hasMask(8)) {
            contentValues.put("TTSTime", this.TTSTime);
        }
        if (this.hasMask(9)) {
            contentValues.put("lectureTime", this.lectureTime);
        }
        if (this.hasMask(10)) {
            contentValues.put("novelTime", this.novelTime);
        }
        if (this.hasMask(11)) {
            // Booleans are put as Boolean values, while convertFrom reads them back with getInt(i)
            // == 1.
            contentValues.put("inMyShelf", this.inMyShelf);
        }
        if (this.hasMask(12)) {
            contentValues.put("chapterIdx", this.chapterIdx);
        }
        if (this.hasMask(13)) {
            contentValues.put("isStoryFeed", this.isStoryFeed);
        }
        if (this.hasMask(14)) {
            contentValues.put("isLecture", this.isLecture);
        }
        if (this.hasMask(15)) {
            contentValues.put("synckey", this.synckey);
        }
        if (this.hasMask(16)) {
            contentValues.put("progressTime", this.progressTime);
        }
        if (this.hasMask(17)) {
            // hours goes in as JSON text rather than as a list, mirroring the JSON.parseArray call
            // in convertFrom.
            contentValues.put("hours", Domain.toJSONString(this.hours));
        }
        if (this.hasMask(18)) {
            contentValues.put("risk", this.risk);
        }
        if (this.hasMask(19)) {
            contentValues.put("currentProgress", this.currentProgress);
        }
        return contentValues;
    }

    @Override
    protected void generatePrimaryKeyOrThrow() {
        this.validPrimaryKeyOrThrow();
        // Example: with bookId set and bit 1 clear, id becomes hashId(bookId). If setId(5) was
        // called and the hash is not 5, the RuntimeException reports both numbers.
        final int generateId = this.generateId();
        final int currentId = this.getId();
        if (this.hasMask(1) && generateId != currentId) {
            throw new RuntimeException(String.format("id=%d is not match to generateId(bookId)=%d", currentId, generateId));
        }
        this.setId(generateId);
    }

    public String getBookId() {
        return this.bookId;
    }

    public int getChapterIdx() {
        return this.chapterIdx;
    }

    public int getChapterOffset() {
        return this.chapterOffset;
    }

    public int getChapterUid() {
        return this.chapterUid;
    }

    public int getCurrentProgress() {
        return this.currentProgress;
    }

    public List<JSONObject> getHours() {
        return this.hours;
    }

    public int getId() {
        // Computes the id lazily on first read and stores it with setId, which sets bit 1. Without
        // bookId this throws instead of returning a default of 0.
        if (!this.hasMask(1)) {
            this.validPrimaryKeyOrThrow();
            this.setId(this.generateId());
        }
        return this.id;
    }

    public boolean getInMyShelf() {
        return this.inMyShelf;
    }

    public boolean getIsLecture() {
        return this.isLecture;
    }

    public boolean getIsStoryFeed() {
        return this.isStoryFeed;
    }

    public long getLectureTime() {
        return this.lectureTime;
    }

    public long getNovelTime() {
        return this.novelTime;
    }

    @Override
    public String getPrimaryKeyName() {
        // Matches the COLUMNS key declared "integer primary key".
        return "id";
    }

    @Override
    public int getPrimaryKeyValue() {
        // Delegates to getId, so it can throw when bookId is unset, and it also triggers the lazy
        // id generation.
        return this.getId();
    }

    public int getProgress() {
        return this.progress;
    }

    public long getProgressTime() {
        return this.progressTime;
    }

    public long getReadingTime() {
        return this.readingTime;
    }

    public int getRisk() {
        return this.risk;
    }

    public String getSummary() {
        return this.summary;
    }

    @Override
    protected String getTableName() {
        return "OfflineReadingInfo";
    }

    public long getSynckey() {
        return this.synckey;
    }

    public long getTTSTime() {
        return this.TTSTime;
    }

    private void updateRelation(final SQLiteDatabase sQLiteDatabase) {
    }

    @Override
    protected void onDelete(final SQLiteDatabase sQLiteDatabase) {
    }

    @Override
    protected void onReplace(final SQLiteDatabase sQLiteDatabase) {
        // Both onReplace and onUpdate route through updateRelation with the same database.
        this.updateRelation(sQLiteDatabase);
    }

    @Override
    protected void onUpdate(final SQLiteDatabase sQLiteDatabase) {
        this.updateRelation(sQLiteDatabase);
    }

    public void setBookId(final String bookId) {
        // Clearing bit 1 discards any earlier id, so the next getId rehashes the new bookId. The
        // setter order means this holds even after setId was called.
        this.setMask(2);
        this.clearMask(1);
        this.bookId = bookId;
    }

    public void setChapterIdx(final int chapterIdx) {
        this.setMask(12);
        this.chapterIdx = chapterIdx;
    }

    public void setChapterOffset(final int chapterOffset) {
        this.setMask(4);
        this.chapterOffset = chapterOffset;
    }

    public void setChapterUid(final int chapterUid) {
        this.setMask(3);
        this.chapterUid = chapterUid;
    }

    public void setCurrentProgress(final int currentProgress) {
        this.setMask(19);
        this.currentProgress = currentProgress;
    }

    /**
     * Stores the caller's list reference without copying it.
     */
    public void setHours(final List<JSONObject> hours) {
        this.setMask(17);
        this.hours = hours;
    }

    public void setId(final int id) {
        // Sets bit 1, which stops getId from regenerating the id. An id that does not equal
        // hashId(bookId) is rejected in generatePrimaryKeyOrThrow.
        this.setMask(1);
        this.id = id;
    }

    public void setInMyShelf(final boolean inMyShelf) {
        this.setMask(11);
        this.inMyShelf = inMyShelf;
    }

    public void setIsLecture(final boolean isLecture) {
        this.setMask(14);
        this.isLecture = isLecture;
    }

    public void setIsStoryFeed(final boolean isStoryFeed) {
        this.setMask(13);
        this.isStoryFeed = isStoryFeed;
    }

    public void setLectureTime(final long lectureTime) {
        this.setMask(9);
        this.lectureTime = lectureTime;
    }

    public void setNovelTime(final long novelTime) {
        this.setMask(10);
        this.novelTime = novelTime;
    }

    public void setProgress(final int progress) {
        this.setMask(6);
        this.progress = progress;
    }

    public void setProgressTime(final long progressTime) {
        this.setMask(16);
        this.progressTime = progressTime;
    }

    public void setReadingTime(final long readingTime) {
        this.setMask(7);
        this.readingTime = readingTime;
    }

    public void setRisk(final int risk) {
        this.setMask(18);
        this.risk = risk;
    }

    public void setSummary(final String summary) {
        this.setMask(5);
        this.summary = summary;
    }

    public void setSynckey(final long synckey) {
        this.setMask(15);
        this.synckey = synckey;
    }

    public void setTTSTime(final long ttsTime) {
        this.setMask(8);
        this.TTSTime = ttsTime;
    }

    @Override
    public String toString() {
        // Reads bookId directly without calling getId, so it never throws; completeString gives
        // the full field dump.
        return "bookId=" + this.getBookId();
    }

    private int generateId() {
        // Hashes the current bookId, which may be null if setBookId(null) was called; the result
        // feeds getId and generatePrimaryKeyOrThrow.
        return Domain.hashId(this.bookId);
    }

    public static void migrateData(SQLiteDatabase db, LinkedHashMap<String, String> oldColumns) {
    }

    @Override
    public OfflineReadingInfo clone() throws CloneNotSupportedException {
        return (OfflineReadingInfo) super.clone();
    }
}
