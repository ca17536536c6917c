/*
 * ReviewExtra maps one row of the ReviewExtra SQLite table to an object that holds extra data for
 * a review, keyed by an integer id derived from reviewId. Every setter marks its field in a mask,
 * and convertTo and cloneFrom act only on marked fields, so an object can hold a partial row.
 * convertFrom fills the object from a cursor, first trying a per-database cache and storing the
 * object there after a full-width read. The three JSON columns are parsed with fastjson on read
 * and serialized on write. The two related lists are written as joined primary keys but are not
 * read back into lists.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;
import com.tencent.calvaza.model.customizeDomain.RefMpInfo;
import com.tencent.calvaza.model.customize.ReviewLectureExtra;
import com.tencent.calvaza.model.customizeDomain.SenseExtra;

import java.util.LinkedHashMap;
import java.util.List;

import moai.storage.Cache;
import moai.storage.Domain;

public class ReviewExtra extends OfflineDomain implements Cloneable {
    /**
     * Each field has two names: the table-prefixed form for qualified queries, and the Raw form,
     * which is the bare column name used in COLUMNS and ContentValues.
     */
    public static final String fieldNameId = "ReviewExtra.id";
    public static final String fieldNameIdRaw = "id";
    public static final String fieldNameReviewId = "ReviewExtra.reviewId";
    public static final String fieldNameReviewIdRaw = "reviewId";
    public static final String fieldNameReviewLectureExtra = "ReviewExtra.reviewLectureExtra";
    public static final String fieldNameReviewLectureExtraRaw = "reviewLectureExtra";
    public static final String fieldNameReviewRefMpInfo = "ReviewExtra.reviewRefMpInfo";
    public static final String fieldNameReviewRefMpInfoRaw = "reviewRefMpInfo";
    public static final String fieldNameRelatedBook = "ReviewExtra.relatedBook";
    public static final String fieldNameRelatedBookRaw = "relatedBook";
    public static final String fieldNameRelatedReview = "ReviewExtra.relatedReview";
    public static final String fieldNameRelatedReviewRaw = "relatedReview";
    public static final String fieldNameRefMpReviewId = "ReviewExtra.refMpReviewId";
    public static final String fieldNameRefMpReviewIdRaw = "refMpReviewId";
    public static final String fieldNameSenseExtra = "ReviewExtra.senseExtra";
    public static final String fieldNameSenseExtraRaw = "senseExtra";
    public static final String fieldNameChapterShareCount = "ReviewExtra.chapterShareCount";
    public static final String fieldNameChapterShareCountRaw = "chapterShareCount";
    public static final String fieldNameContextAbstract = "ReviewExtra.contextAbstract";
    public static final String fieldNameContextAbstractRaw = "contextAbstract";
    public static final String fieldNameErrorCount = "ReviewExtra.errorCount";
    public static final String fieldNameErrorCountRaw = "errorCount";
    public static final String fieldNameOffline = "ReviewExtra.offline";
    public static final String fieldNameOfflineRaw = "offline";
    public static final String tableName = "ReviewExtra";
    private static final int fieldCount = 10;

    private static final String primaryKey = "id";
    /**
     * Mask numbers are passed to setMask, hasMask and clearMask; they need to stay distinct from
     * one another within this class.
     */
    private static final int fieldMaskId = 1;
    private static final int fieldMaskReviewId = 2;
    private static final int fieldMaskReviewLectureExtra = 3;
    private static final int fieldMaskReviewRefMpInfo = 6;
    private static final int fieldMaskRelatedBook = 7;
    private static final int fieldMaskRelatedReview = 8;
    private static final int fieldMaskRefMpReviewId = 9;
    private static final int fieldMaskSenseExtra = 11;
    private static final int fieldMaskChapterShareCount = 12;
    private static final int fieldMaskContextAbstract = 13;

    private static final LinkedHashMap<String, String> COLUMNS;
    /**
     * convertFrom compares the hash of each cursor column name against these constants to choose
     * which field to fill.
     */
    private static final int fieldHashCodeId = -180882622;
    private static final int fieldHashCodeReviewId = -927664262;
    private static final int fieldHashCodeReviewLectureExtra = 559551697;
    private static final int fieldHashCodeReviewRefMpInfo = -1004698587;
    private static final int fieldHashCodeRelatedBook = 1841976173;
    private static final int fieldHashCodeRelatedReview = 1061617372;
    private static final int fieldHashCodeRefMpReviewId = 401305026;
    private static final int fieldHashCodeSenseExtra = 854092841;
    private static final int fieldHashCodeChapterShareCount = -1483315306;
    private static final int fieldHashCodeContextAbstract = -1430914006;

    private int id;
    private String reviewId;
    private ReviewLectureExtra reviewLectureExtra;
    private RefMpInfo reviewRefMpInfo;
    private List<Book> relatedBook;
    private List<Review> relatedReview;
    private String refMpReviewId;
    private SenseExtra senseExtra;
    private int chapterShareCount;
    private String contextAbstract;

    /**
     * Copies only the fields marked in src's mask and leaves the others unchanged. Because
     * setReviewId clears the id mask, copying a source that has both fields marked sets id first
     * and then unmarks it. The next getId then recomputes id from reviewId.
     */
    @Override
    public <T extends Domain> void cloneFrom(T src) {
        // Any other Domain type, including another subclass of the same base, is rejected with a
        // RuntimeException.
        if (!(src instanceof ReviewExtra)) {
            throw new RuntimeException("cloneFrom different type " + src.getClass());
        }
        final ReviewExtra _src = (ReviewExtra) src;
        if (_src.hasMask(fieldMaskId)) {
            this.setId(_src.getId());
        }
        if (_src.hasMask(fieldMaskReviewId)) {
            this.setReviewId(_src.getReviewId());
        }
        if (_src.hasMask(fieldMaskReviewLectureExtra)) {
            this.setReviewLectureExtra(_src.getReviewLectureExtra());
        }
        if (_src.hasMask(fieldMaskReviewRefMpInfo)) {
            this.setReviewRefMpInfo(_src.getReviewRefMpInfo());
        }
        if (_src.hasMask(fieldMaskRelatedBook)) {
            this.setRelatedBook(_src.getRelatedBook());
        }
        if (_src.hasMask(fieldMaskRelatedReview)) {
            this.setRelatedReview(_src.getRelatedReview());
        }
        if (_src.hasMask(fieldMaskRefMpReviewId)) {
            this.setRefMpReviewId(_src.getRefMpReviewId());
        }
        if (_src.hasMask(fieldMaskSenseExtra)) {
            this.setSenseExtra(_src.getSenseExtra());
        }
        if (_src.hasMask(fieldMaskChapterShareCount)) {
            this.setChapterShareCount(_src.getChapterShareCount());
        }
        if (_src.hasMask(fieldMaskContextAbstract)) {
            this.setContextAbstract(_src.getContextAbstract());
        }
    }

    /**
     * Unlike toString, which prints only reviewId, this prints every field, including unmarked
     * ones, with their current values. Null fields show as "null".
     */
    public String completeString() {
        StringBuilder sb = new StringBuilder();
        final String Id = "Id=" + getId();
        sb.append(Id);
        final String ReviewId = " ReviewId=" + getReviewId();
        sb.append(ReviewId);
        final String ReviewLectureExtra = " ReviewLectureExtra=" + getReviewLectureExtra();
        sb.append(ReviewLectureExtra);
        final String ReviewRefMpInfo = " ReviewRefMpInfo=" + getReviewRefMpInfo();
        sb.append(ReviewRefMpInfo);
        final String RelatedBook = " RelatedBook=" + getRelatedBook();
        sb.append(RelatedBook);
        final String RelatedReview = " RelatedReview=" + getRelatedReview();
        sb.append(RelatedReview);
        final String RefMpReviewId = " RefMpReviewId=" + getRefMpReviewId();
        sb.append(RefMpReviewId);
        final String SenseExtra = " SenseExtra=" + getSenseExtra();
        sb.append(SenseExtra);
        final String ChapterShareCount = " ChapterShareCount=" + getChapterShareCount();
        sb.append(ChapterShareCount);
        final String ContextAbstract = " ContextAbstract=" + getContextAbstract();
        sb.append(ContextAbstract + " ");
        return sb.toString();
    }

    /**
     * The early exits leave the object unchanged when the cursor has no column names or is not a
     * moai AbstractCursor, because the cache lookup needs the cursor's database.
     */
    @Override
    public void convertFrom(Cursor _cursor) {
        final String[] columns = _cursor.getColumnNames();
        if (columns == null || !(_cursor instanceof AbstractCursor)) {
            return;
        }
        final AbstractCursor cursor = (AbstractCursor) _cursor;
        Cache cache = Cache.from(cursor.getDatabase());
        // If the cache can fill this object from the cursor, the column loop is skipped entirely.
        if (cache.getCache(ReviewExtra.class).clone(cursor, this, null)) {
            return;
        }
        // Columns are matched by name hash, not by position, so a cursor holding any subset of
        // columns in any order works. Columns with unknown hashes, such as errorCount and offline,
        // are ignored.
        for (int i = 0; i < columns.length; i++) {
            int columnNameHash = columns[i].hashCode();
            if (columnNameHash == fieldHashCodeId) {
                this.id = cursor.getInt(i);
                this.setMask(ReviewExtra.fieldMaskId);
            } else if (columnNameHash == fieldHashCodeReviewId) {
                this.reviewId = cursor.getString(i);
                this.setMask(ReviewExtra.fieldMaskReviewId);
            } else if (columnNameHash == fieldHashCodeReviewLectureExtra) {
                String jsonString = cursor.getString(i);
                ReviewLectureExtra copy = null;
                copy = jsonString != null ?JSON.parseObject(jsonString, ReviewLectureExtra.class) : null;
                // For the parsed JSON, String and int fields, the mask is set only when the new
                // value differs from the held one. Object fields are compared by reference with !=
                // and the int by value. For example, reading chapterShareCount 0 into an object
                // already holding 0 leaves that field unmarked.
                if(this.reviewLectureExtra != copy) {
                    this.reviewLectureExtra = copy;
                    this.setMask(ReviewExtra.fieldMaskReviewLectureExtra);
                }
            } else if (columnNameHash == fieldHashCodeReviewRefMpInfo) {
                String jsonString = cursor.getString(i);
                RefMpInfo copy = null;
                copy = jsonString != null ?JSON.parseObject(jsonString, RefMpInfo.class) : null;
                if(this.reviewRefMpInfo != copy) {
                    this.reviewRefMpInfo = copy;
                    this.setMask(ReviewExtra.fieldMaskReviewRefMpInfo);
                }
            } else if (columnNameHash == fieldHashCodeRelatedBook) {
                // The related list itself is not read back from the column.
                this.setMask(ReviewExtra.fieldMaskRelatedBook);
            } else if (columnNameHash == fieldHashCodeRelatedReview) {
                // The related list itself is not read back from the column.
                this.setMask(ReviewExtra.fieldMaskRelatedReview);
            } else if (columnNameHash == fieldHashCodeRefMpReviewId) {
                // refMpReviewId is stored as plain text, so it is copied without JSON parsing.
                String copy = cursor.getString(i);
                if(this.refMpReviewId != copy) {
                    this.refMpReviewId = copy;
                    this.setMask(ReviewExtra.fieldMaskRefMpReviewId);
                }
            } else if (columnNameHash == fieldHashCodeSenseExtra) {
                String jsonString = cursor.getString(i);
                SenseExtra copy = null;
                copy = jsonString != null ?JSON.parseObject(jsonString, SenseExtra.class) : null;
                if(this.senseExtra != copy) {
                    this.senseExtra = copy;
                    this.setMask(ReviewExtra.fieldMaskSenseExtra);
                }
            } else if (columnNameHash == fieldHashCodeChapterShareCount) {
                int copy = cursor.getInt(i);
                if(this.chapterShareCount != copy) {
                    this.chapterShareCount = copy;
                    this.setMask(ReviewExtra.fieldMaskChapterShareCount);
                }
            } else if (columnNameHash == fieldHashCodeContextAbstract) {
                String copy = cursor.getString(i);
                if(this.contextAbstract != copy) {
                    this.contextAbstract = copy;
                    this.setMask(ReviewExtra.fieldMaskContextAbstract);
                }
            }
        }
        // Only a cursor with as many columns as COLUMNS (twelve, counting errorCount and offline)
        // is treated as a full row and cached under its primary key. A narrower projection is
        // never cached, so a later cache hit cannot return missing fields.
        if (COLUMNS.size() == columns.length) {
            cache.getCache(ReviewExtra.class).put(getPrimaryKeyValue(), this);
        }
    }

    /**
     * Builds the values for insert or update from marked fields only. An unmarked field is left
     * out of the ContentValues rather than written as null.
     */
    @Override
    public ContentValues convertTo() {
        ContentValues values = new ContentValues();
        if (hasMask(fieldMaskId))
            values.put(fieldNameIdRaw, getId());
        if (hasMask(fieldMaskReviewId))
            values.put(fieldNameReviewIdRaw, getReviewId());
        // JSON-typed columns go through toJSONString, the counterpart of the JSON.parseObject
        // calls in convertFrom.
        if (hasMask(fieldMaskReviewLectureExtra))
            values.put(fieldNameReviewLectureExtraRaw, toJSONString(getReviewLectureExtra()));
        if (hasMask(fieldMaskReviewRefMpInfo))
            values.put(fieldNameReviewRefMpInfoRaw, toJSONString(getReviewRefMpInfo()));
        // A related list is written only when it is marked and not null. The column then holds the
        // list's primary keys joined with commaJoiner, not the objects themselves.
        if (hasMask(fieldMaskRelatedBook) && getRelatedBook() != null) {
            // The related domains are handed to addFlatDomainForUpdate before their keys are
            // written, so they are queued alongside this row.
            addFlatDomainForUpdate(getRelatedBook());
            values.put(fieldNameRelatedBookRaw, commaJoiner.join(Lists.transform(getRelatedBook(), new Function<Book, Integer>() {
                @Override
                public Integer apply(Book domain) {
                    return domain.getPrimaryKeyValue();
                }
            })));
        }
        if (hasMask(fieldMaskRelatedReview) && getRelatedReview() != null) {
            addFlatDomainForUpdate(getRelatedReview());
            values.put(fieldNameRelatedReviewRaw, commaJoiner.join(Lists.transform(getRelatedReview(), new Function<Review, Integer>() {
                @Override
                public Integer apply(Review domain) {
                    return domain.getPrimaryKeyValue();
                }
            })));
        }
        if (hasMask(fieldMaskRefMpReviewId))
            values.put(fieldNameRefMpReviewIdRaw, getRefMpReviewId());
        if (hasMask(fieldMaskSenseExtra))
            values.put(fieldNameSenseExtraRaw, toJSONString(getSenseExtra()));
        if (hasMask(fieldMaskChapterShareCount))
            values.put(fieldNameChapterShareCountRaw, getChapterShareCount());
        if (hasMask(fieldMaskContextAbstract))
            values.put(fieldNameContextAbstractRaw, getContextAbstract());
        return values;
    }

    /**
     * Indexes reviewId and refMpReviewId for lookups by either value. "if not exists" lets this
     * run on every start without failing on a table that already has the indexes.
     */
    public static void createIndex(SQLiteDatabase db) {
        db.execSQL("create" + " " + "index if not exists" + " " + tableName + "_reviewIdIndex" + " " + "on" + " " + tableName + "(" + fieldNameReviewIdRaw + ")");
        db.execSQL("create" + " " + "index if not exists" + " " + tableName + "_refMpReviewId" + " " + "on" + " " + tableName + "(" + fieldNameRefMpReviewIdRaw + ")");
    }

    public static void createTable(SQLiteDatabase db) {
        createTable(db, tableName, COLUMNS);
    }

    public static void delete(SQLiteDatabase db, String whereClause, String[] whereArgs) {
        db.delete(tableName, whereClause, whereArgs);
    }

    public static void dropTable(SQLiteDatabase db) {
        dropTable(db, tableName);
    }

    /**
     * Gives callers the same id that the object computes internally, so a row can be addressed by
     * id from reviewId alone. Equal reviewIds always yield equal ids.
     */
    public static int generateId(String reviewId) {
        return hashId(reviewId);
    }

    public static String generateLocalId() {
        return generateLocalId(tableName);
    }

    /**
     * Lists the ten mapped columns in COLUMNS order; errorCount and offline are not included.
     */
    public static String getAllQueryFields() {
        return generatePrefixedFields(tableName, new String[]{fieldNameIdRaw, fieldNameReviewIdRaw, fieldNameReviewLectureExtraRaw, fieldNameReviewRefMpInfoRaw, fieldNameRelatedBookRaw, fieldNameRelatedReviewRaw, fieldNameRefMpReviewIdRaw, fieldNameSenseExtraRaw, fieldNameChapterShareCountRaw, fieldNameContextAbstractRaw});
    }

    /**
     * Ensures the primary key is always selected. For example, ("reviewId") becomes ("reviewId",
     * "id"), while ("id", "reviewId") is passed through unchanged. A null element in fields throws
     * a NullPointerException on equals.
     */
    public static String getQueryFields(String... fields) {
        boolean hasPrimaryKey = false;
        for (String field: fields) {
            if (field.equals("id")) {
                hasPrimaryKey = true;
                break;
            }
        }
        if (hasPrimaryKey) {
            return generatePrefixedFields(tableName, fields);
        } else {
            // The new array is one slot longer, and id is placed in the final slot after the
            // caller's fields.
            String[] newfields = new String[fields.length + 1];
            System.arraycopy(fields, 0, newfields, 0, fields.length);
            newfields[fields.length] = "id";
            return generatePrefixedFields(tableName, newfields);
        }
    }

    /**
     * Brings the stored table in line with COLUMNS, then calls migrateData with the column map it
     * had before. The method returns that prior map so callers can see what changed.
     */
    public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase db) {
        final LinkedHashMap<String, String> oldColumns = upgradeTable(db, tableName, COLUMNS);
        migrateData(db, oldColumns);
        return oldColumns;
    }

    /**
     * The primary key is always the hashed id, so reading it can trigger the lazy generation in
     * getId.
     */
    @Override
    public int getPrimaryKeyValue() {
        return getId();
    }

    @Override
    public String getPrimaryKeyName() {
        return primaryKey;
    }

    /**
     * Both replace and update route to updateRelation, which currently does nothing.
     */
    @Override
    protected void onReplace(SQLiteDatabase db) {
        updateRelation(db);
    }

    @Override
    protected void onUpdate(SQLiteDatabase db) {
        updateRelation(db);
    }

    @Override
    protected void onDelete(SQLiteDatabase db) {
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    /**
     * Checks that reviewId is set, then computes the id from it. An id that was set explicitly
     * must equal the hash of reviewId, or saving fails. For example, setId(5) with a reviewId that
     * hashes to 12 throws instead of silently overwriting 5.
     */
    @Override
    protected void generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow();
        int generated = generateId();
        int given = getId();
        if (hasMask(fieldMaskId) && generated != given)
            throw new RuntimeException(String.format("id=%d is not match to generateId(reviewId)=%d", given, generated));
        setId(generated);
    }

    /**
     * Any path that derives the id calls this first, so an object without a marked reviewId can
     * never get a derived id.
     */
    private void validPrimaryKeyOrThrow() {
        if (!hasMask(fieldMaskReviewId)) {
            throw new RuntimeException("reviewId is/are required to generate primaryKey before saving");
        }
    }

    private int generateId() {
        return hashId(reviewId);
    }

    static {
        // Insertion order is the column order used to create the table, and its size is the
        // full-row width checked in convertFrom. errorCount defaults to 0 in the schema.
        COLUMNS = new LinkedHashMap<String, String>();
        COLUMNS.put(fieldNameIdRaw, "integer primary key");
        COLUMNS.put(fieldNameReviewIdRaw, "varchar");
        COLUMNS.put(fieldNameReviewLectureExtraRaw, "json");
        COLUMNS.put(fieldNameReviewRefMpInfoRaw, "json");
        COLUMNS.put(fieldNameRelatedBookRaw, "varchar");
        COLUMNS.put(fieldNameRelatedReviewRaw, "varchar");
        COLUMNS.put(fieldNameRefMpReviewIdRaw, "varchar");
        COLUMNS.put(fieldNameSenseExtraRaw, "json");
        COLUMNS.put(fieldNameChapterShareCountRaw, "integer");
        COLUMNS.put(fieldNameContextAbstractRaw, "varchar");
        COLUMNS.put(fieldNameErrorCountRaw, "integer default 0");
        COLUMNS.put(fieldNameOfflineRaw, "integer");
    }

    /**
     * super.clone copies the field values, so nested JSON objects are shared with the original.
     * The related lists are replaced by Guava Lists.transform views that apply cloneFunc. Such a
     * view is lazy, so each element access runs the clone function again instead of holding one
     * set of copies.
     */
    @Override
    public ReviewExtra clone() throws CloneNotSupportedException {
        ReviewExtra __obj = (ReviewExtra)super.clone();
        if (hasMask(fieldMaskRelatedBook) && getRelatedBook() != null) {
            __obj.setRelatedBook(Lists.transform(getRelatedBook(), cloneFunc(Book.class)));
        }
        if (hasMask(fieldMaskRelatedReview) && getRelatedReview() != null) {
            __obj.setRelatedReview(Lists.transform(getRelatedReview(), cloneFunc(Review.class)));
        }
        return __obj;
    }

    /**
     * Lazily derives the id from reviewId when id is unmarked, caching it by marking the mask. It
     * throws a RuntimeException if reviewId was never set.
     */
    public int getId() {
        if (!hasMask(fieldMaskId)) {
            validPrimaryKeyOrThrow();
            setId(generateId());
        }
        return this.id;
    }

    public String getReviewId() {
        return this.reviewId;
    }

    public ReviewLectureExtra getReviewLectureExtra() {
        return this.reviewLectureExtra;
    }

    public RefMpInfo getReviewRefMpInfo() {
        return this.reviewRefMpInfo;
    }

    public List<Book> getRelatedBook() {
        return this.relatedBook;
    }

    public List<Review> getRelatedReview() {
        return this.relatedReview;
    }

    public String getRefMpReviewId() {
        return this.refMpReviewId;
    }

    public SenseExtra getSenseExtra() {
        return this.senseExtra;
    }

    public int getChapterShareCount() {
        return this.chapterShareCount;
    }

    public String getContextAbstract() {
        return this.contextAbstract;
    }

    public void setId(int id) {
        this.setMask(ReviewExtra.fieldMaskId);
        this.id = id;
    }

    /**
     * Clearing the id mask makes the next getId recompute the id from the new reviewId. Without
     * this step, an id derived from an older reviewId would be kept.
     */
    public void setReviewId(String reviewId) {
        this.setMask(ReviewExtra.fieldMaskReviewId);
        this.clearMask(ReviewExtra.fieldMaskId);
        this.reviewId = reviewId;
    }

    public void setReviewLectureExtra(ReviewLectureExtra reviewLectureExtra) {
        this.setMask(ReviewExtra.fieldMaskReviewLectureExtra);
        this.reviewLectureExtra = reviewLectureExtra;
    }

    public void setReviewRefMpInfo(RefMpInfo reviewRefMpInfo) {
        this.setMask(ReviewExtra.fieldMaskReviewRefMpInfo);
        this.reviewRefMpInfo = reviewRefMpInfo;
    }

    public void setRelatedBook(List<Book> relatedBook) {
        this.setMask(ReviewExtra.fieldMaskRelatedBook);
        this.relatedBook = relatedBook;
    }

    public void setRelatedReview(List<Review> relatedReview) {
        this.setMask(ReviewExtra.fieldMaskRelatedReview);
        this.relatedReview = relatedReview;
    }

    public void setRefMpReviewId(String refMpReviewId) {
        this.setMask(ReviewExtra.fieldMaskRefMpReviewId);
        this.refMpReviewId = refMpReviewId;
    }

    public void setSenseExtra(SenseExtra senseExtra) {
        this.setMask(ReviewExtra.fieldMaskSenseExtra);
        this.senseExtra = senseExtra;
    }

    public void setChapterShareCount(int count) {
        this.setMask(ReviewExtra.fieldMaskChapterShareCount);
        this.chapterShareCount = count;
    }

    public void setContextAbstract(String contextAbstract) {
        this.setMask(ReviewExtra.fieldMaskContextAbstract);
        this.contextAbstract = contextAbstract;
    }

    private void updateRelation(SQLiteDatabase db) {
    }

    public static void migrateData(SQLiteDatabase db, LinkedHashMap<String, String> oldColumns) {
    }

    /**
     * Equality depends on reviewId alone, so two objects with different ids but the same reviewId
     * are equal. An object whose reviewId is null equals nothing, not even itself.
     */
    @Override
    public boolean equals(Object o) {
        return (o != null) && (o instanceof ReviewExtra) && (getReviewId() != null) && getReviewId().equals(((ReviewExtra) o).getReviewId());
    }

    /**
     * Only reviewId is printed; completeString is the method that shows every field.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("reviewId" + "=" + getReviewId());
        return sb.toString();
    }
}
