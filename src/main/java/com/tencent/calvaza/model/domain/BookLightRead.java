/*
 * Maps rows of the BookLightRead SQLite table to objects and back, and records which fields hold
 * values through per-field mask bits kept by Domain. Setters and convertFrom set those bits.
 * convertTo writes only the masked columns, and convertFrom can fill an object from, or store it
 * in, a per-database cache. The primary key id is hashed from idx, bookId and listType, so all
 * three must be set before an id is read or generated. Eight boolean flags share the single
 * intergrateAttr column, and updateIntegratedAttr rewrites only the bits whose masks are set.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashMap;
import java.util.List;

import moai.storage.Cache;
import moai.storage.Domain;

public class BookLightRead extends Domain implements Cloneable {


    /**
     * Column name returned by getPrimaryKeyName; it matches the "integer primary key" entry in
     * COLUMNS.
     */
    private final static String primaryKey = "id";

    /**
     * Mask indices 1 to 27 passed to hasMask, setMask and clearMask. Indices 18 to 24 and 26 track
     * single bits inside intergrateAttr rather than their own columns, so convertTo never reads
     * them.
     */
    private static final int fieldMaskId = 1;
    private static final int fieldMaskBookId = 2;
    private static final int fieldMaskIdx = 3;
    private static final int fieldMaskReviewData = 4;
    private static final int fieldMaskTotalLikesCount = 5;
    private static final int fieldMaskTotalCommentsCount = 6;
    private static final int fieldMaskTotalRepostsCount = 7;
    private static final int fieldMaskTotalRefsCount = 8;
    private static final int fieldMaskTotalAuInterval = 9;
    private static final int fieldMaskTotalLecturesCount = 10;
    private static final int fieldMaskLectureReviewIds = 11;
    private static final int fieldMaskSimilarBooks = 12;
    private static final int fieldMaskLectureStatus = 13;
    private static final int fieldMaskLectureType = 14;
    private static final int fieldMaskMpBookId = 15;
    private static final int fieldMaskReadingCount = 16;
    private static final int fieldMaskListType = 17;
    private static final int fieldMaskReviewHasMore = 18;
    private static final int fieldMaskLectureHasMore = 19;
    private static final int fieldMaskSimilarHasMore = 20;
    private static final int fieldMaskMpArticleHasMore = 21;
    private static final int fieldMaskFiveStarReviewHasMore = 22;
    private static final int fieldMaskOneStarReviewHasMore = 23;
    private static final int fieldMaskRecentReviewHasMore = 24;
    private static final int fieldMaskHints = 25;
    private static final int fieldMaskBooklistHasMore = 26;
    private static final int fieldMaskInventoryId = 27;
    private int id;
    private String bookId;
    private int idx;
    private Review reviewData;
    private int totalLikesCount;
    private int totalCommentsCount;
    private int totalRepostsCount;
    private int totalRefsCount;
    private int totalAuInterval;
    private int totalLecturesCount;
    private List<String> lectureReviewIds;
    private List<BookReview> similarBooks;
    private int lectureStatus;
    private int lectureType;
    private String mpBookId;
    private int readingCount;
    private int listType;
    private String hints;
    private String inventoryId;

    /**
     * convertFrom compares each of these with columns[i].hashCode() to recognise a cursor column
     * without string comparison. Renaming a column therefore also means changing its constant
     * here.
     */
    private static final int fieldHashCodeId = 1396114455;
    private static final int fieldHashCodeBookId = 238438112;
    private static final int fieldHashCodeIdx = 329875265;
    private static final int fieldHashCodeReviewData = 36842014;
    private static final int fieldHashCodeTotalLikesCount = 1733281691;
    private static final int fieldHashCodeTotalCommentsCount = 1853644179;
    private static final int fieldHashCodeTotalRepostsCount = 1632867927;
    private static final int fieldHashCodeTotalRefsCount = -226394937;
    private static final int fieldHashCodeTotalAuInterval = -282946047;
    private static final int fieldHashCodeTotalLecturesCount = 730360178;
    private static final int fieldHashCodeLectureReviewIds = -1713228194;
    private static final int fieldHashCodeSimilarBooks = -1691958405;
    private static final int fieldHashCodeLectureStatus = 1568425620;
    private static final int fieldHashCodeLectureType = -2081012132;
    private static final int fieldHashCodeMpBookId = -1194136733;
    private static final int fieldHashCodeReadingCount = 1282487775;
    private static final int fieldHashCodeListType = 847118068;
    private static final int fieldHashCodeHints = -818230704;
    private static final int fieldHashCodeInventoryId = -663199717;
    public static final int fieldHashCodeIntergrateAttr = -942767112;

    public static final String fieldNameId = "BookLightRead.id";
    public static final String fieldNameBookId = "BookLightRead.bookId";
    public static final String fieldNameIdx = "BookLightRead.idx";
    public static final String fieldNameReviewData = "BookLightRead.reviewData";
    public static final String fieldNameTotalLikesCount = "BookLightRead.totalLikesCount";
    public static final String fieldNameTotalCommentsCount = "BookLightRead.totalCommentsCount";
    public static final String fieldNameTotalRepostsCount = "BookLightRead.totalRepostsCount";
    public static final String fieldNameTotalRefsCount = "BookLightRead.totalRefsCount";
    public static final String fieldNameTotalAuInterval = "BookLightRead.totalAuInterval";
    public static final String fieldNameTotalLecturesCount = "BookLightRead.totalLecturesCount";
    public static final String fieldNameLectureReviewIds = "BookLightRead.lectureReviewIds";
    public static final String fieldNameSimilarBooks = "BookLightRead.similarBooks";
    public static final String fieldNameLectureStatus = "BookLightRead.lectureStatus";
    public static final String fieldNameLectureType = "BookLightRead.lectureType";
    public static final String fieldNameMpBookId = "BookLightRead.mpBookId";
    public static final String fieldNameReadingCount = "BookLightRead.readingCount";
    public static final String fieldNameListType = "BookLightRead.listType";
    public static final String fieldNameHints = "BookLightRead.hints";
    public static final String fieldNameInventoryId = "BookLightRead.inventoryId";
    public static final String fieldNameIntergrateAttr = "BookLightRead.intergrateAttr";

    public static final String fieldNameIdRaw = "id";
    public static final String fieldNameBookIdRaw = "bookId";
    public static final String fieldNameIdxRaw = "idx";
    public static final String fieldNameReviewDataRaw = "reviewData";
    public static final String fieldNameTotalLikesCountRaw = "totalLikesCount";
    public static final String fieldNameTotalCommentsCountRaw = "totalCommentsCount";
    public static final String fieldNameTotalRepostsCountRaw = "totalRepostsCount";
    public static final String fieldNameTotalRefsCountRaw = "totalRefsCount";
    public static final String fieldNameTotalAuIntervalRaw = "totalAuInterval";
    public static final String fieldNameTotalLecturesCountRaw = "totalLecturesCount";
    public static final String fieldNameLectureReviewIdsRaw = "lectureReviewIds";
    public static final String fieldNameSimilarBooksRaw = "similarBooks";
    public static final String fieldNameLectureStatusRaw = "lectureStatus";
    public static final String fieldNameLectureTypeRaw = "lectureType";
    public static final String fieldNameMpBookIdRaw = "mpBookId";
    public static final String fieldNameReadingCountRaw = "readingCount";
    public static final String fieldNameListTypeRaw = "listType";
    public static final String fieldNameHintsRaw = "hints";
    public static final String fieldNameInventoryIdRaw = "inventoryId";
    public static final String fieldNameIntergrateAttrRaw = "intergrateAttr";
    public static final String tableName = "BookLightRead";
    private static final int fieldCount = 27;
    /**
     * Column name to SQL type, kept in insertion order for createTable and upgradeTable. Its size
     * of 20 is also the column count convertFrom requires before it caches a row.
     */
    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<>();

    static {
        COLUMNS.put("id", "integer primary key");
        COLUMNS.put("bookId", "varchar");
        COLUMNS.put("idx", "integer");
        // Holds the primary key of the embedded Review, which convertTo writes after saving that
        // review through addFlatDomainForUpdate.
        COLUMNS.put("reviewData", "integer");
        COLUMNS.put("totalLikesCount", "integer");
        COLUMNS.put("totalCommentsCount", "integer");
        COLUMNS.put("totalRepostsCount", "integer");
        COLUMNS.put("totalRefsCount", "integer");
        COLUMNS.put("totalAuInterval", "integer");
        COLUMNS.put("totalLecturesCount", "integer");
        // Holds lectureReviewIds as JSON array text; convertTo writes it with toJSONString and
        // convertFrom parses it with JSON.parseArray.
        COLUMNS.put("lectureReviewIds", "varchar");
        // Holds the primary keys of the BookReview items, joined by commaJoiner in convertTo.
        COLUMNS.put("similarBooks", "varchar");
        COLUMNS.put("lectureStatus", "integer");
        COLUMNS.put("lectureType", "integer");
        COLUMNS.put("mpBookId", "varchar");
        COLUMNS.put("readingCount", "integer");
        COLUMNS.put("listType", "integer");
        COLUMNS.put("hints", "varchar");
        COLUMNS.put("inventoryId", "varchar");
        // Rows inserted without this column get 0, which is every flag cleared.
        COLUMNS.put("intergrateAttr", "integer default 0");
    }

    /**
     * The "if not exists" clause makes a repeated call harmless; the index speeds up lookups by
     * bookId.
     */
    public static void createIndex(final SQLiteDatabase db) {
        db.execSQL("create index if not exists " + tableName + "_bookIdIndex on " + tableName + "(" + "bookId" + ")");
    }

    public static void createTable(final SQLiteDatabase db) {
        Domain.createTable(db, tableName, COLUMNS);
    }

    public static void delete(final SQLiteDatabase db, final String where, final String[] whereArgs) {
        db.delete(tableName, where, whereArgs);
    }

    public static void dropTable(final SQLiteDatabase db) {
        Domain.dropTable(db, tableName);
    }
    /**
     * Uses the same hashId as the private instance generateId, so a caller can compute the row id
     * for an (idx, bookId, listType) key without building an object.
     */
    public static int generateId(final int idx, final String bookId, final int listType) {
        return hashId(idx, bookId, listType);
    }

    /**
     * Lists all 20 columns, intergrateAttr first, and prefixes each with the table name through
     * generatePrefixedFields.
     */
    public static String getAllQueryFields() {
        return generatePrefixedFields(tableName, new String[] {
            "intergrateAttr", "id", "bookId", "idx", "reviewData", "totalLikesCount",
            "totalCommentsCount", "totalRepostsCount", "totalRefsCount", "totalAuInterval",
            "totalLecturesCount", "lectureReviewIds", "similarBooks", "lectureStatus",
            "lectureType", "mpBookId", "readingCount", "listType", "hints", "inventoryId"
        });
    }


    /**
     * Makes sure "id" is part of the projection, so convertFrom always gets the key and sets the
     * id mask; for example ("bookId", "idx") becomes ("bookId", "idx", "id"). The match is exact
     * and case-sensitive, and a null element throws on equals.
     */
    public static String getQueryFields(final String... queries) {
        boolean hasPk = false;
        for (int i = 0; i < queries.length; i++) {
            if (queries[i].equals("id")) {
                hasPk = true;
                break;
            }
        }
        if (hasPk) {
            return generatePrefixedFields(tableName, queries);
        } else {
            final int length = queries.length;
            final String[] newQueries = new String[length + 1];
            System.arraycopy(queries, 0, newQueries, 0, length);
            newQueries[length] = "id";
            return generatePrefixedFields(tableName, newQueries);
        }
    }

    /**
     * "$optClause$" is replaced with a chain such as " | 1 &~ 4", which gives "intergrateAttr =
     * intergrateAttr | 1 &~ 4". SQLite gives & and | the same precedence and applies them left to
     * right, so bit 0 is set first and bit 2 is then cleared.
     */
    private static final String sqlUpdateIntegratedAttr = "UPDATE " + tableName + " set " + "intergrateAttr" + " = intergrateAttr " +"$optClause$" + " where " + "id" + " = (?)";
    /**
     * Bit 0 is the review flag and bit 7 is the booklist flag. These are the same shifts the flag
     * getters, setters and updateIntegratedAttr use.
     */
    public static final int ATTR_REVIEWHASMORE = 0x1;
    public static final int ATTR_LECTUREHASMORE = 0x1 << 1;
    public static final int ATTR_SIMILARHASMORE = 0x1 << 2;
    public static final int ATTR_MPARTICLEHASMORE = 0x1 << 3;
    public static final int ATTR_FIVESTARREVIEWHASMORE = 0x1 << 4;
    public static final int ATTR_ONESTARREVIEWHASMORE = 0x1 << 5;
    public static final int ATTR_RECENTREVIEWHASMORE = 0x1 << 6;
    public static final int ATTR_BOOKLISTHASMORE = 0x1 << 7;

    /**
     * Adds any new COLUMNS entries through Domain and hands the added name/type pairs to
     * migrateData before returning them.
     */
    public static LinkedHashMap<String, String> upgradeTable(final SQLiteDatabase db) {
        final LinkedHashMap<String, String> newFieldPair = Domain.upgradeTable(db, tableName, COLUMNS);
        migrateData(db, newFieldPair);

        return newFieldPair;
    }


    public static void migrateData(SQLiteDatabase db, LinkedHashMap<String, String> newFieldPair) {
    }

    private void updateRelation(SQLiteDatabase db) {
    }

    /**
     * The id hash needs all three key fields, so a missing mask on any of them throws here and not
     * later with a wrong id. getId and generatePrimaryKeyOrThrow both call this.
     */
    private void validPrimaryKeyOrThrow() {
        if (!(hasMask(fieldMaskIdx) && hasMask(fieldMaskBookId) && hasMask(fieldMaskListType))) {
            throw new RuntimeException("idx, bookId, listType is/are required to generate primaryKey before saving");
        }
    }

    /**
     * Writes the whole flag integer in one value. updateIntegratedAttr, by contrast, touches only
     * masked bits.
     */
    @Override
    protected ContentValues addAttrContentValues(ContentValues values) {
        values.put("intergrateAttr", intergrateAttr);
        return values;
    }

    /**
     * Copies only the fields the source marks as set, and goes through the setters so this
     * object's masks are set too. setBookId, setIdx and setListType clear the id mask, so an id
     * copied earlier is dropped again whenever any of those is copied too, and the next getId
     * rebuilds it from the copied key. A source of another class throws.
     */
    @Override
    public <T extends Domain> void cloneFrom(T source) {
        if (!(source instanceof BookLightRead)) {
            throw new RuntimeException("cloneFrom different type " + source.getClass());
        }
        final BookLightRead s = (BookLightRead) source;
        if (s.hasMask(fieldMaskId)) {
            setId(s.getId());
        }
        if (s.hasMask(fieldMaskBookId)) {
            setBookId(s.getBookId());
        }
        if (s.hasMask(fieldMaskIdx)) {
            setIdx(s.getIdx());
        }
        if (s.hasMask(fieldMaskReviewData)) {
            setReviewData(s.getReviewData());
        }
        if (s.hasMask(fieldMaskTotalLikesCount)) {
            setTotalLikesCount(s.getTotalLikesCount());
        }
        if (s.hasMask(fieldMaskTotalCommentsCount)) {
            setTotalCommentsCount(s.getTotalCommentsCount());
        }
        if (s.hasMask(fieldMaskTotalRepostsCount)) {
            setTotalRepostsCount(s.getTotalRepostsCount());
        }
        if (s.hasMask(fieldMaskTotalRefsCount)) {
            setTotalRefsCount(s.getTotalRefsCount());
        }
        if (s.hasMask(fieldMaskTotalAuInterval)) {
            setTotalAuInterval(s.getTotalAuInterval());
        }
        if (s.hasMask(fieldMaskTotalLecturesCount)) {
            setTotalLecturesCount(s.getTotalLecturesCount());
        }
        if (s.hasMask(fieldMaskLectureReviewIds)) {
            setLectureReviewIds(s.getLectureReviewIds());
        }
        if (s.hasMask(fieldMaskSimilarBooks)) {
            setSimilarBooks(s.getSimilarBooks());
        }
        if (s.hasMask(fieldMaskLectureStatus)) {
            setLectureStatus(s.getLectureStatus());
        }
        if (s.hasMask(fieldMaskLectureType)) {
            setLectureType(s.getLectureType());
        }
        if (s.hasMask(fieldMaskMpBookId)) {
            setMpBookId(s.getMpBookId());
        }
        if (s.hasMask(fieldMaskReadingCount)) {
            setReadingCount(s.getReadingCount());
        }
        if (s.hasMask(fieldMaskListType)) {
            setListType(s.getListType());
        }
        if (s.hasMask(fieldMaskHints)) {
            setHints(s.getHints());
        }
        if (s.hasMask(fieldMaskInventoryId)) {
            setInventoryId(s.getInventoryId());
        }
        // The flag integer is copied whole when the source loaded it from a cursor or set any
        // single flag. The per-flag masks are not set here, so updateIntegratedAttr on this object
        // adds no clause for the copied flags.
        if (s.isSetIntergrateAttrMask() || s.hasMask(fieldMaskReviewHasMore)|| s.hasMask(fieldMaskLectureHasMore)|| s.hasMask(fieldMaskSimilarHasMore)|| s.hasMask(fieldMaskMpArticleHasMore)|| s.hasMask(fieldMaskFiveStarReviewHasMore)|| s.hasMask(fieldMaskOneStarReviewHasMore)|| s.hasMask(fieldMaskRecentReviewHasMore)|| s.hasMask(fieldMaskBooklistHasMore)) {
            setIntergrateAttrMask = true;
            setIntergrateAttr(s.getIntergrateAttr());
        }
    }

    /**
     * Debug dump of every field, with each flag decoded from intergrateAttr. getId runs here, so
     * it throws when the id is unset and a key field is missing.
     */
    public String completeString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Id=" + getId()).append(" BookId=" + getBookId()).append(" Idx=" + getIdx()).append(" ReviewData=" + getReviewData()).append(" TotalLikesCount=" + getTotalLikesCount()).append(" TotalCommentsCount=" + getTotalCommentsCount()).append(" TotalRepostsCount=" + getTotalRepostsCount()).append(" TotalRefsCount=" + getTotalRefsCount()).append(" TotalAuInterval=" + getTotalAuInterval()).append(" TotalLecturesCount=" + getTotalLecturesCount()).append(" LectureReviewIds=" + getLectureReviewIds()).append(" SimilarBooks=" + getSimilarBooks()).append(" LectureStatus=" + getLectureStatus()).append(" LectureType=" + getLectureType()).append(" MpBookId=" + getMpBookId()).append(" ReadingCount=" + getReadingCount()).append(" ListType=" + getListType()).append(" ReviewHasMore=" + getReviewHasMore()).append(" LectureHasMore=" + getLectureHasMore()).append(" SimilarHasMore=" + getSimilarHasMore()).append(" MpArticleHasMore=" + getMpArticleHasMore()).append(" FiveStarReviewHasMore=" + getFiveStarReviewHasMore()).append(" OneStarReviewHasMore=" + getOneStarReviewHasMore()).append(" RecentReviewHasMore=" + getRecentReviewHasMore()).append(" Hints=" + getHints()).append(" BooklistHasMore=" + getBooklistHasMore()).append(" InventoryId=" + getInventoryId()).append(" attr=" + getIntergrateAttr());
        return sb.toString();
    }

    @Override
    public void convertFrom(final Cursor c) {
        final String[] columns = c.getColumnNames();
        // The cache lookup below needs AbstractCursor.getDatabase, so any other cursor leaves this
        // object unchanged.
        if (columns == null || !(c instanceof AbstractCursor)) {
            return;
        }

        final AbstractCursor cursor = (AbstractCursor) c;
        // When the BookLightRead cache for this database can fill this object from the cursor, the
        // column loop is skipped entirely.
        if (Cache.from(cursor.getDatabase()).getCache(BookLightRead.class).clone(cursor, this, null)) {
            return;
        }


        // Only a row carrying all 20 columns may be cached, so a partial projection is never
        // stored and later served as if it were complete.
        boolean needCache = columns.length == COLUMNS.size();



        for (int i = 0; i < columns.length; i++) {
            // Columns whose hash matches none of the constants fall through every branch and are
            // ignored.
            final int hashCode = columns[i].hashCode();
            if (hashCode == fieldHashCodeId) {
                id = cursor.getInt(i);
                setMask(fieldMaskId);
            } else if (hashCode == fieldHashCodeBookId) {
                bookId = cursor.getString(i);
                setMask(fieldMaskBookId);
            } else if (hashCode == fieldHashCodeIdx) {
                idx = cursor.getInt(i);
                setMask(fieldMaskIdx);
            } else if (hashCode == fieldHashCodeReviewData) {
                // The Review reads its own columns from the same cursor. getPrimaryKeyValue only
                // checks that a key can be formed; if it throws, reviewData and needCache keep
                // their earlier values.
                Review newReviewData = new Review();
                newReviewData.convertFrom(cursor);
                try {
                    newReviewData.getPrimaryKeyValue();
                    // A Review with no fields set counts as absent: reviewData becomes null, and
                    // the row is not cached.
                    needCache &= newReviewData.cardinality() != 0;
                    reviewData = newReviewData.cardinality() == 0 ? null : newReviewData;
                } catch (Exception e) {
                    // an embedded review without a usable primary key is skipped
                }

                if (reviewData != null) {
                    setMask(fieldMaskReviewData);
                }
            } else if (hashCode == fieldHashCodeTotalLikesCount) {
                // Counters are masked only when the column differs from the current field. On a
                // fresh object the fields start at 0, so a column value of 0 leaves the mask unset
                // and convertTo omits that column, while a value of 5 sets both the field and the
                // mask.
                final int colValue = cursor.getInt(i);
                if (totalLikesCount != colValue) {
                    totalLikesCount = colValue;
                    setMask(fieldMaskTotalLikesCount);
                }
            } else if (hashCode == fieldHashCodeTotalCommentsCount) {
                final int colValue = cursor.getInt(i);
                if (totalCommentsCount != colValue) {
                    totalCommentsCount = colValue;
                    setMask(fieldMaskTotalCommentsCount);
                }
            } else if (hashCode == fieldHashCodeTotalRepostsCount) {
                final int colValue = cursor.getInt(i);
                if (totalRepostsCount != colValue) {
                    totalRepostsCount = colValue;
                    setMask(fieldMaskTotalRepostsCount);
                }
            } else if (hashCode == fieldHashCodeTotalRefsCount) {
                final int colValue = cursor.getInt(i);
                if (totalRefsCount != colValue) {
                    totalRefsCount = colValue;
                    setMask(fieldMaskTotalRefsCount);
                }
            } else if (hashCode == fieldHashCodeTotalAuInterval) {
                final int colValue = cursor.getInt(i);
                if (totalAuInterval != colValue) {
                    totalAuInterval = colValue;
                    setMask(fieldMaskTotalAuInterval);
                }
            } else if (hashCode == fieldHashCodeTotalLecturesCount) {
                final int colValue = cursor.getInt(i);
                if (totalLecturesCount != colValue) {
                    totalLecturesCount = colValue;
                    setMask(fieldMaskTotalLecturesCount);
                }
            } else if (hashCode == fieldHashCodeLectureReviewIds) {
                // The list is compared by reference, so a newly parsed list replaces the field and
                // sets the mask.
                final List<String> colValue = JSON.parseArray(cursor.getString(i), String.class);
                if (lectureReviewIds != colValue) {
                    lectureReviewIds = colValue;
                    setMask(fieldMaskLectureReviewIds);
                }
            } else if (hashCode == fieldHashCodeSimilarBooks) {
                setMask(fieldMaskSimilarBooks);
            } else if (hashCode == fieldHashCodeLectureStatus) {
                final int colValue = cursor.getInt(i);
                if (lectureStatus != colValue) {
                    lectureStatus = colValue;
                    setMask(fieldMaskLectureStatus);
                }
            } else if (hashCode == fieldHashCodeLectureType) {
                final int colValue = cursor.getInt(i);
                if (lectureType != colValue) {
                    lectureType = colValue;
                    setMask(fieldMaskLectureType);
                }
            } else if (hashCode == fieldHashCodeMpBookId) {
                final String colValue = cursor.getString(i);
                if (mpBookId != colValue) {
                    mpBookId = colValue;
                    setMask(fieldMaskMpBookId);
                }
            } else if (hashCode == fieldHashCodeReadingCount) {
                final int colValue = cursor.getInt(i);
                if (readingCount != colValue) {
                    readingCount = colValue;
                    setMask(fieldMaskReadingCount);
                }
            } else if (hashCode == fieldHashCodeListType) {
                // listType, like id, bookId and idx, is a key field, so it is stored and masked
                // without the change test the counters use.
                listType = cursor.getInt(i);
                setMask(fieldMaskListType);
            } else if (hashCode == fieldHashCodeHints) {
                final String colValue = cursor.getString(i);
                if (hints != colValue) {
                    hints = colValue;
                    setMask(fieldMaskHints);
                }
            } else if (hashCode == fieldHashCodeInventoryId) {
                final String colValue = cursor.getString(i);
                if (inventoryId != colValue) {
                    inventoryId = colValue;
                    setMask(fieldMaskInventoryId);
                }
            } else if (hashCode == fieldHashCodeIntergrateAttr) {
                // The whole flag integer is read at once. setIntergrateAttrMask records that it
                // came from storage, which cloneFrom checks; none of the per-flag masks are set.
                setIntergrateAttrMask = true;
                intergrateAttr = cursor.getInt(i);
            }
        }
        if (needCache) {
            // Stored under getPrimaryKeyValue. When the id column was read, its mask is already
            // set and no hash is recomputed.
            Cache.from(cursor.getDatabase()).getCache(BookLightRead.class).put(getPrimaryKeyValue(), this);
        }
    }

    /**
     * Only masked fields are emitted, so a partly filled object updates just those columns.
     * intergrateAttr is left to addAttrContentValues and updateIntegratedAttr.
     */
    @Override
    public ContentValues convertTo() {
        final ContentValues values = new ContentValues();

        if (hasMask(fieldMaskId)) {
            values.put("id", id);
        }
        if (hasMask(fieldMaskBookId)) {
            values.put("bookId", bookId);
        }
        if (hasMask(fieldMaskIdx)) {
            values.put("idx", idx);
        }
        // The embedded review is queued for saving, given a key (this throws if it cannot get one)
        // and referenced here only by that integer key.
        if (hasMask(fieldMaskReviewData) && reviewData != null) {
            addFlatDomainForUpdate(reviewData);
            reviewData.generatePrimaryKeyOrThrow();
            values.put("reviewData", reviewData.getPrimaryKeyValue());
        }
        if (hasMask(fieldMaskTotalLikesCount)) {
            values.put("totalLikesCount", totalLikesCount);
        }
        if (hasMask(fieldMaskTotalCommentsCount)) {
            values.put("totalCommentsCount", totalCommentsCount);
        }
        if (hasMask(fieldMaskTotalRepostsCount)) {
            values.put("totalRepostsCount", totalRepostsCount);
        }
        if (hasMask(fieldMaskTotalRefsCount)) {
            values.put("totalRefsCount", totalRefsCount);
        }
        if (hasMask(fieldMaskTotalAuInterval)) {
            values.put("totalAuInterval", totalAuInterval);
        }
        if (hasMask(fieldMaskTotalLecturesCount)) {
            values.put("totalLecturesCount", totalLecturesCount);
        }
        if (hasMask(fieldMaskLectureReviewIds)) {
            values.put("lectureReviewIds", toJSONString(lectureReviewIds));
        }
        if (hasMask(fieldMaskSimilarBooks) && similarBooks != null) {
            addFlatDomainForUpdate(similarBooks);
            // Lists.transform maps each BookReview to its primary key and commaJoiner joins the
            // keys into the varchar column.
            values.put("similarBooks", commaJoiner.join(Lists.transform(similarBooks, new Function<BookReview, Integer>() {

                @Override
                public Integer apply(BookReview domain) {
                    return domain.getPrimaryKeyValue();
                }
            })));
        }
        if (hasMask(fieldMaskLectureStatus)) {
            values.put("lectureStatus", lectureStatus);
        }
        if (hasMask(fieldMaskLectureType)) {
            values.put("lectureType", lectureType);
        }
        if (hasMask(fieldMaskMpBookId)) {
            values.put("mpBookId", mpBookId);
        }
        if (hasMask(fieldMaskReadingCount)) {
            values.put("readingCount", readingCount);
        }
        if (hasMask(fieldMaskListType)) {
            values.put("listType", listType);
        }
        if (hasMask(fieldMaskHints)) {
            values.put("hints", hints);
        }
        if (hasMask(fieldMaskInventoryId)) {
            values.put("inventoryId", inventoryId);
        }
        return values;
    }

    /**
     * Checks the key fields, then computes the hash. An id that was set and differs from the hash
     * throws; for example, an id of 7 against a hash of 42 is rejected instead of being silently
     * replaced. Otherwise the computed id is stored and masked.
     */
    @Override
    protected void generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow();
        int newId = generateId();
        int oldId = getId();
        if (hasMask(fieldMaskId) && newId != oldId) {
            throw new RuntimeException(String.format("id=%d is not match to generateId(idx, bookId, listType)="
                    + "%d", oldId, newId));
        }
        setId(newId);
    }

    private int generateId() {
        return hashId(idx, bookId, listType);
    }


    /**
     * Eight flags, bits 0 to 7, share intergrateAttr, the same eight the ATTR constants describe.
     */
    @Override
    protected int getIntegratedAttrCount() {
        return 8;
    }

    @Override
    public BookLightRead clone() throws CloneNotSupportedException {
        // super.clone copies fields by reference, so the review and the list of similar books are
        // swapped for copies when they are masked. Lists.transform gives a view that applies
        // cloneFunc as elements are read.
        final BookLightRead o = (BookLightRead) super.clone();
        if (hasMask(fieldMaskReviewData)) {
            o.setReviewData(getReviewData().clone());
        }
        if (hasMask(fieldMaskSimilarBooks)) {
            o.setSimilarBooks(Lists.transform(getSimilarBooks(), cloneFunc(BookReview.class)));
        }
        return o;
    }

    public String getBookId() {
        return this.bookId;
    }

    /**
     * Each flag getter tests one bit. With intergrateAttr at 144 (128 + 16), both the booklist
     * flag (bit 7) and the five-star review flag (bit 4) read true.
     */
    public boolean getBooklistHasMore() {
        return (this.intergrateAttr & 1 << 7) > 0;
    }

    public boolean getFiveStarReviewHasMore() {
        return (this.intergrateAttr & 1 << 4) > 0;
    }

    public String getHints() {
        return this.hints;
    }

    /**
     * The id is built lazily from idx, bookId and listType the first time it is needed, and again
     * after any of them changes. It throws while a key field is unset.
     */
    public int getId() {
        if (!hasMask(fieldMaskId)) {
            validPrimaryKeyOrThrow();
            setId(generateId());
        }
        return this.id;
    }

    public int getIdx() {
        return this.idx;
    }

    /**
     * Returns the packed flag integer; the single-flag getters read one bit of it.
     */
    public int getIntergrateAttr() {
        return intergrateAttr;
    }

    public String getInventoryId() {
        return this.inventoryId;
    }

    public boolean getLectureHasMore() {
        return (this.intergrateAttr & 1 << 1) > 0;
    }

    public List<String> getLectureReviewIds() {
        return this.lectureReviewIds;
    }

    public int getLectureStatus() {
        return this.lectureStatus;
    }

    public int getLectureType() {
        return this.lectureType;
    }

    public int getListType() {
        return this.listType;
    }

    public boolean getMpArticleHasMore() {
        return (this.intergrateAttr & 1 << 3) > 0;
    }

    public String getMpBookId() {
        return this.mpBookId;
    }

    public boolean getOneStarReviewHasMore() {
        return (this.intergrateAttr & 1 << 5) > 0;
    }

    public int getReadingCount() {
        return this.readingCount;
    }

    public boolean getRecentReviewHasMore() {
        return (this.intergrateAttr & 1 << 6) > 0;
    }

    public Review getReviewData() {
        return this.reviewData;
    }

    public boolean getReviewHasMore() {
        return (this.intergrateAttr & 1) > 0;
    }

    public List<BookReview> getSimilarBooks() {
        return this.similarBooks;
    }

    public boolean getSimilarHasMore() {
        return (this.intergrateAttr & 1 << 2) > 0;
    }

    public int getTotalAuInterval() {
        return this.totalAuInterval;
    }

    public int getTotalCommentsCount() {
        return this.totalCommentsCount;
    }

    public int getTotalLecturesCount() {
        return this.totalLecturesCount;
    }

    public int getTotalLikesCount() {
        return this.totalLikesCount;
    }

    public int getTotalRefsCount() {
        return this.totalRefsCount;
    }

    public int getTotalRepostsCount() {
        return this.totalRepostsCount;
    }

    @Override
    public String getPrimaryKeyName() {
        return primaryKey;
    }

    /**
     * Goes through getId, so asking for the key can trigger id generation or throw.
     */
    @Override
    public int getPrimaryKeyValue() {
        return getId();
    }

    @Override
    protected String getTableName() {
        return tableName;
    }


    @Override
    protected void onDelete(SQLiteDatabase db) {
    }

    @Override
    protected void onReplace(SQLiteDatabase db) {
        updateRelation(db);
    }

    @Override
    protected void onUpdate(SQLiteDatabase db) {
        updateRelation(db);
    }

    /**
     * A new bookId changes the hash, so the id mask is cleared and the next getId recomputes it.
     * setIdx and setListType do the same.
     */
    public void setBookId(final String bookId) {
        setMask(fieldMaskBookId);
        clearMask(fieldMaskId);
        this.bookId = bookId;
    }

    /**
     * Each flag setter masks its own flag so updateIntegratedAttr writes it, then sets or clears
     * just that bit. For example, an attr of 5 (bits 0 and 2) becomes 133 after
     * setBooklistHasMore(true).
     */
    public void setBooklistHasMore(boolean bValue) {
        setMask(fieldMaskBooklistHasMore);
        if (bValue) {
            this.intergrateAttr |= 1 << 7;
        } else {
            this.intergrateAttr &= ~(1 << 7);
        }
    }

    public void setFiveStarReviewHasMore(boolean bValue) {
        setMask(fieldMaskFiveStarReviewHasMore);
        if (bValue) {
            this.intergrateAttr |= 1 << 4;
        } else {
            this.intergrateAttr &= ~(1 << 4);
        }
    }

    public void setHints(final String hints) {
        setMask(fieldMaskHints);
        this.hints = hints;
    }

    /**
     * Sets the id with no check against the key fields; generatePrimaryKeyOrThrow later rejects an
     * id that differs from the hash.
     */
    public void setId(final int id) {
        setMask(fieldMaskId);
        this.id = id;
    }

    public void setIdx(final int idx) {
        setMask(fieldMaskIdx);
        clearMask(fieldMaskId);
        this.idx = idx;
    }

    /**
     * Replaces all eight flag bits at once and sets no per-flag masks.
     */
    public void setIntergrateAttr(int attr) {
        this.intergrateAttr = attr;
    }

    public void setInventoryId(final String inventoryId) {
        setMask(fieldMaskInventoryId);
        this.inventoryId = inventoryId;
    }

    public void setLectureHasMore(boolean bValue) {
        setMask(fieldMaskLectureHasMore);
        if (bValue) {
            this.intergrateAttr |= 1 << 1;
        } else {
            this.intergrateAttr &= ~(1 << 1);
        }
    }

    public void setLectureReviewIds(final List<String> lectureReviewIds) {
        setMask(fieldMaskLectureReviewIds);
        this.lectureReviewIds = lectureReviewIds;
    }

    public void setLectureStatus(final int lectureStatus) {
        setMask(fieldMaskLectureStatus);
        this.lectureStatus = lectureStatus;
    }

    public void setLectureType(final int lectureType) {
        setMask(fieldMaskLectureType);
        this.lectureType = lectureType;
    }

    public void setListType(final int listType) {
        setMask(fieldMaskListType);
        clearMask(fieldMaskId);
        this.listType = listType;
    }

    public void setMpArticleHasMore(boolean bValue) {
        setMask(fieldMaskMpArticleHasMore);
        if (bValue) {
            this.intergrateAttr |= 1 << 3;
        } else {
            this.intergrateAttr &= ~(1 << 3);
        }
    }

    public void setMpBookId(final String mpBookId) {
        setMask(fieldMaskMpBookId);
        this.mpBookId = mpBookId;
    }

    public void setOneStarReviewHasMore(boolean bValue) {
        setMask(fieldMaskOneStarReviewHasMore);
        if (bValue) {
            this.intergrateAttr |= 1 << 5;
        } else {
            this.intergrateAttr &= ~(1 << 5);
        }
    }

    public void setReadingCount(final int readingCount) {
        setMask(fieldMaskReadingCount);
        this.readingCount = readingCount;
    }

    public void setRecentReviewHasMore(boolean bValue) {
        setMask(fieldMaskRecentReviewHasMore);
        if (bValue) {
            this.intergrateAttr |= 1 << 6;
        } else {
            this.intergrateAttr &= ~(1 << 6);
        }
    }

    /**
     * Null is accepted; convertTo then skips the reviewData column even though its mask is set.
     */
    public void setReviewData(final Review reviewData) {
        setMask(fieldMaskReviewData);
        this.reviewData = reviewData;
    }

    public void setReviewHasMore(boolean bValue) {
        setMask(fieldMaskReviewHasMore);
        if (bValue) {
            this.intergrateAttr |= 1;
        } else {
            this.intergrateAttr &= ~(1);
        }
    }

    public void setSimilarBooks(final List<BookReview> similarBooks) {
        setMask(fieldMaskSimilarBooks);
        this.similarBooks = similarBooks;
    }

    public void setSimilarHasMore(boolean bValue) {
        setMask(fieldMaskSimilarHasMore);
        if (bValue) {
            this.intergrateAttr |= 1 << 2;
        } else {
            this.intergrateAttr &= ~(1 << 2);
        }
    }

    public void setTotalAuInterval(final int totalAuInterval) {
        setMask(fieldMaskTotalAuInterval);
        this.totalAuInterval = totalAuInterval;
    }

    public void setTotalCommentsCount(final int totalCommentsCount) {
        setMask(fieldMaskTotalCommentsCount);
        this.totalCommentsCount = totalCommentsCount;
    }

    public void setTotalLecturesCount(final int totalLecturesCount) {
        setMask(fieldMaskTotalLecturesCount);
        this.totalLecturesCount = totalLecturesCount;
    }

    public void setTotalLikesCount(final int totalLikesCount) {
        setMask(fieldMaskTotalLikesCount);
        this.totalLikesCount = totalLikesCount;
    }

    public void setTotalRefsCount(final int totalRefsCount) {
        setMask(fieldMaskTotalRefsCount);
        this.totalRefsCount = totalRefsCount;
    }

    public void setTotalRepostsCount(final int totalRepostsCount) {
        setMask(fieldMaskTotalRepostsCount);
        this.totalRepostsCount = totalRepostsCount;
    }

    @Override
    public String toString() {

        // Prints only the key fields and reads the raw fields through plain getters, so it does
        // not trigger id generation or throw when the key is incomplete.
        final StringBuilder sb = new StringBuilder();
        sb.append("idx=").append(getIdx());
        sb.append(", bookId=").append(getBookId());
        sb.append(", listType=").append(getListType());
        return sb.toString();
    }

    /**
     * Adds one " | bit" or " &~ bit" fragment for each masked flag, chosen by that bit's current
     * value, and returns how many it added. For example, the review flag set true and the similar
     * flag set false give " | 1 &~ 4" and a count of 2. With no masked flags the statement still
     * runs as "intergrateAttr = intergrateAttr" and returns 0. The row is picked by the id bound
     * to "?".
     */
    @Override
    protected int updateIntegratedAttr(SQLiteDatabase db) {
        int optCount = 0;
        StringBuilder optClause = new StringBuilder();
        if (hasMask(fieldMaskReviewHasMore)) {
            optCount++;
            if ((this.intergrateAttr & 1) > 0) {
                optClause.append(" | " + 1);
            } else {
                optClause.append(" &~ " + 1);
            }
        }
        if (hasMask(fieldMaskLectureHasMore)) {
            optCount++;
            if ((this.intergrateAttr & 1 << 1) > 0) {
                optClause.append(" | " + (1 << 1));
            } else {
                optClause.append(" &~ " + (1 << 1));
            }
        }
        if (hasMask(fieldMaskSimilarHasMore)) {
            optCount++;
            if ((this.intergrateAttr & 1 << 2) > 0) {
                optClause.append(" | " + (1 << 2));
            } else {
                optClause.append(" &~ " + (1 << 2));
            }
        }
        if (hasMask(fieldMaskMpArticleHasMore)) {
            optCount++;
            if ((this.intergrateAttr & 1 << 3) > 0) {
                optClause.append(" | " + (1 << 3));
            } else {
                optClause.append(" &~ " + (1 << 3));
            }
        }
        if (hasMask(fieldMaskFiveStarReviewHasMore)) {
            optCount++;
            if ((this.intergrateAttr & 1 << 4) > 0) {
                optClause.append(" | " + (1 << 4));
            } else {
                optClause.append(" &~ " + (1 << 4));
            }
        }
        if (hasMask(fieldMaskOneStarReviewHasMore)) {
            optCount++;
            if ((this.intergrateAttr & 1 << 5) > 0) {
                optClause.append(" | " + (1 << 5));
            } else {
                optClause.append(" &~ " + (1 << 5));
            }
        }
        if (hasMask(fieldMaskRecentReviewHasMore)) {
            optCount++;
            if ((this.intergrateAttr & 1 << 6) > 0) {
                optClause.append(" | " + (1 << 6));
            } else {
                optClause.append(" &~ " + (1 << 6));
            }
        }
        if (hasMask(fieldMaskBooklistHasMore)) {
            optCount++;
            if ((this.intergrateAttr & 1 << 7) > 0) {
                optClause.append(" | " + (1 << 7));
            } else {
                optClause.append(" &~ " + (1 << 7));
            }
        }
        db.execSQL(sqlUpdateIntegratedAttr.replace("$optClause$", optClause.toString()),
                new String[]{String.valueOf(getPrimaryKeyValue())});
        return optCount;
    }

    /**
     * Set only when intergrateAttr was read from a cursor or copied in cloneFrom. It lets a stored
     * value of 0 be told apart from a value never loaded.
     */
    private boolean setIntergrateAttrMask = false;
    private int intergrateAttr = 0;
    public boolean isSetIntergrateAttrMask() {
        return setIntergrateAttrMask;
    }
}
