/*
 * Maps one row of the BookExtra SQLite table to an object and back, keyed by an integer id hashed
 * from bookId. Each setter records a position with setMask, and convertTo, cloneFrom and clone act
 * only on marked positions, so a partly filled object writes just the columns it holds. Rows are
 * read in convertFrom, either by cloning from the per-database Cache or by matching each column
 * name's hash code, and a row read with as many columns as COLUMNS is put back into that cache.
 * Four boolean flags share the single intergrateAttr column as bits, and updateIntegratedAttr
 * writes only the changed bits with an SQL bitwise expression.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;
import com.tencent.calvaza.model.customizeDomain.BestMarkContentInfo;
import com.tencent.calvaza.model.customize.BookFoot;
import com.tencent.calvaza.model.customize.RankList;
import com.tencent.calvaza.model.customize.RatingDetail;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import moai.storage.Cache;
import moai.storage.Domain;

/**
 * Cloneable lets clone() start from Object's field-by-field copy before the list fields are
 * replaced.
 */
public class BookExtra extends OfflineDomain implements Cloneable {
    /**
     * Bit values inside intergrateAttr. Each is a distinct power of two, so the flags combine
     * without overlap: membershipUsed plus canFreeRead gives 1 | 4 = 5, and each getter tests its
     * own bit.
     */
    public static final int ATTR_CANFREEREAD = 4;
    public static final int ATTR_ISSTARTREADING = 2;
    public static final int ATTR_MEMBERSHIPUSED = 1;
    public static final int ATTR_SHOWPDF2EPUB = 8;
    private static final int fieldCount = 45;
    /**
     * Precomputed String.hashCode() values of the raw column names, used as case labels in
     * convertFrom's switch. A column is dispatched only when its name hashes to exactly one of
     * these, so renaming a column means recomputing its constant.
     */
    private static final int fieldHashCodeAuthorMadarinLatin = -1736035807;
    private static final int fieldHashCodeAuthorSeg = -2059508974;
    private static final int fieldHashCodeBestMark = 2143757705;
    private static final int fieldHashCodeBestMarkContentInfo = -989590658;
    private static final int fieldHashCodeBookId = -19946852;
    private static final int fieldHashCodeBookPromoteId = -1035775910;
    private static final int fieldHashCodeBookfoot = -1988177521;
    private static final int fieldHashCodeCommenting = -1314688549;
    private static final int fieldHashCodeHideStatus = -1863288692;
    private static final int fieldHashCodeId = 124493267;
    /**
     * Public, unlike the other hash constants, so code outside this class can recognise the packed
     * flag column by the same hash.
     */
    public static final int fieldHashCodeIntergrateAttr = 1159619508;
    private static final int fieldHashCodeKolAuthors = -266839976;
    private static final int fieldHashCodeLecturePromoteId = -1246545963;
    private static final int fieldHashCodeListening = -458845949;
    private static final int fieldHashCodeMarkedStatus = 1395296758;
    private static final int fieldHashCodeMembershipPayExpired = -2132089717;
    private static final int fieldHashCodeMembershipReceiveExpired = 1613755120;
    private static final int fieldHashCodeMembershipUsedExpired = 891721530;
    private static final int fieldHashCodeOriginalBookId = -1576108083;
    private static final int fieldHashCodeOtherPdfProgress = -808332601;
    private static final int fieldHashCodeOtherPdfReadingTime = -744857441;
    private static final int fieldHashCodePayingType = 394261836;
    private static final int fieldHashCodePlayLectureTipsExpired = -1505909893;
    private static final int fieldHashCodeProgress = -699471643;
    private static final int fieldHashCodeProgressSynckey = 241536319;
    private static final int fieldHashCodeRanklist = 558378370;
    private static final int fieldHashCodeRatingDetail = 1692817158;
    private static final int fieldHashCodeReading = 397406420;
    private static final int fieldHashCodeReadingTime = -368366143;
    private static final int fieldHashCodeReason = 428476156;
    private static final int fieldHashCodeRecordReadingTime = 467822256;
    private static final int fieldHashCodeSeq = -435666265;
    private static final int fieldHashCodeSimilarBooks = -1524407753;
    private static final int fieldHashCodeSimilarLectures = 980884488;
    private static final int fieldHashCodeStartReadingTime = -846393233;
    private static final int fieldHashCodeStoreCategory = -1417743033;
    private static final int fieldHashCodeSubscribeCount = -1197637987;
    private static final int fieldHashCodeTTSPromoteId = -2087998688;
    private static final int fieldHashCodeTTSSimilarLectures = -1173646299;
    private static final int fieldHashCodeTime = -620718715;
    private static final int fieldHashCodeTitleMadarinLatin = 969944830;
    private static final int fieldHashCodeUpdateRule = 1785139229;
    /**
     * Positions handed to setMask, hasMask and clearMask. A set position means the field holds a
     * value that convertTo will write and cloneFrom will copy. Positions 25, 28, 30 and 46 have no
     * column of their own: they record which intergrateAttr bits were changed through their
     * boolean setters.
     */
    private static final int fieldMaskAuthorMadarinLatin = 6;
    private static final int fieldMaskAuthorSeg = 39;
    private static final int fieldMaskBestMark = 31;
    private static final int fieldMaskBestMarkContentInfo = 24;
    private static final int fieldMaskBookId = 2;
    private static final int fieldMaskBookPromoteId = 13;
    private static final int fieldMaskBookfoot = 33;
    private static final int fieldMaskCanFreeRead = 30;
    private static final int fieldMaskCommenting = 9;
    private static final int fieldMaskHideStatus = 20;
    private static final int fieldMaskId = 1;
    private static final int fieldMaskIsStartReading = 28;
    private static final int fieldMaskKolAuthors = 23;
    private static final int fieldMaskLecturePromoteId = 14;
    private static final int fieldMaskListening = 8;
    private static final int fieldMaskMarkedStatus = 41;
    private static final int fieldMaskMembershipPayExpired = 34;
    private static final int fieldMaskMembershipReceiveExpired = 35;
    private static final int fieldMaskMembershipUsed = 25;
    private static final int fieldMaskMembershipUsedExpired = 36;
    private static final int fieldMaskOriginalBookId = 21;
    private static final int fieldMaskOtherPdfProgress = 44;
    private static final int fieldMaskOtherPdfReadingTime = 42;
    private static final int fieldMaskPayingType = 40;
    private static final int fieldMaskPlayLectureTipsExpired = 37;
    private static final int fieldMaskProgress = 27;
    private static final int fieldMaskProgressSynckey = 38;
    private static final int fieldMaskRanklist = 32;
    private static final int fieldMaskRatingDetail = 29;
    private static final int fieldMaskReading = 7;
    private static final int fieldMaskReadingTime = 26;
    private static final int fieldMaskReason = 16;
    private static final int fieldMaskRecordReadingTime = 43;
    private static final int fieldMaskSeq = 3;
    private static final int fieldMaskShowPdf2Epub = 46;
    private static final int fieldMaskSimilarBooks = 10;
    private static final int fieldMaskSimilarLectures = 11;
    private static final int fieldMaskStartReadingTime = 45;
    private static final int fieldMaskStoreCategory = 17;
    private static final int fieldMaskSubscribeCount = 4;
    private static final int fieldMaskTTSPromoteId = 15;
    private static final int fieldMaskTTSSimilarLectures = 12;
    private static final int fieldMaskTime = 22;
    private static final int fieldMaskTitleMadarinLatin = 5;
    private static final int fieldMaskUpdateRule = 18;
    /**
     * Column names in two forms: table-qualified, such as BookExtra.bookId, and Raw, the bare name
     * that matches the keys of COLUMNS and the ContentValues written in convertTo.
     */
    public static final String fieldNameAuthorMadarinLatin = "BookExtra.authorMadarinLatin";
    public static final String fieldNameAuthorMadarinLatinRaw = "authorMadarinLatin";
    public static final String fieldNameAuthorSeg = "BookExtra.authorSeg";
    public static final String fieldNameAuthorSegRaw = "authorSeg";
    public static final String fieldNameBestMark = "BookExtra.bestMark";
    public static final String fieldNameBestMarkContentInfo = "BookExtra.bestMarkContentInfo";
    public static final String fieldNameBestMarkContentInfoRaw = "bestMarkContentInfo";
    public static final String fieldNameBestMarkRaw = "bestMark";
    public static final String fieldNameBookId = "BookExtra.bookId";
    public static final String fieldNameBookIdRaw = "bookId";
    public static final String fieldNameBookPromoteId = "BookExtra.bookPromoteId";
    public static final String fieldNameBookPromoteIdRaw = "bookPromoteId";
    public static final String fieldNameBookfoot = "BookExtra.bookfoot";
    public static final String fieldNameBookfootRaw = "bookfoot";
    public static final String fieldNameCommenting = "BookExtra.commenting";
    public static final String fieldNameCommentingRaw = "commenting";
    public static final String fieldNameErrorCount = "BookExtra.errorCount";
    public static final String fieldNameErrorCountRaw = "errorCount";
    public static final String fieldNameHideStatus = "BookExtra.hideStatus";
    public static final String fieldNameHideStatusRaw = "hideStatus";
    public static final String fieldNameId = "BookExtra.id";
    public static final String fieldNameIdRaw = "id";
    public static final String fieldNameIntergrateAttr = "BookExtra.intergrateAttr";
    public static final String fieldNameIntergrateAttrRaw = "intergrateAttr";
    public static final String fieldNameKolAuthors = "BookExtra.kolAuthors";
    public static final String fieldNameKolAuthorsRaw = "kolAuthors";
    public static final String fieldNameLecturePromoteId = "BookExtra.lecturePromoteId";
    public static final String fieldNameLecturePromoteIdRaw = "lecturePromoteId";
    public static final String fieldNameListening = "BookExtra.listening";
    public static final String fieldNameListeningRaw = "listening";
    public static final String fieldNameMarkedStatus = "BookExtra.markedStatus";
    public static final String fieldNameMarkedStatusRaw = "markedStatus";
    public static final String fieldNameMembershipPayExpired = "BookExtra.membershipPayExpired";
    public static final String fieldNameMembershipPayExpiredRaw = "membershipPayExpired";
    public static final String fieldNameMembershipReceiveExpired = "BookExtra.membershipReceiveExpired";
    public static final String fieldNameMembershipReceiveExpiredRaw = "membershipReceiveExpired";
    public static final String fieldNameMembershipUsedExpired = "BookExtra.membershipUsedExpired";
    public static final String fieldNameMembershipUsedExpiredRaw = "membershipUsedExpired";
    public static final String fieldNameOffline = "BookExtra.offline";
    public static final String fieldNameOfflineRaw = "offline";
    public static final String fieldNameOriginalBookId = "BookExtra.originalBookId";
    public static final String fieldNameOriginalBookIdRaw = "originalBookId";
    public static final String fieldNameOtherPdfProgress = "BookExtra.otherPdfProgress";
    public static final String fieldNameOtherPdfProgressRaw = "otherPdfProgress";
    public static final String fieldNameOtherPdfReadingTime = "BookExtra.otherPdfReadingTime";
    public static final String fieldNameOtherPdfReadingTimeRaw = "otherPdfReadingTime";
    public static final String fieldNamePayingType = "BookExtra.payingType";
    public static final String fieldNamePayingTypeRaw = "payingType";
    public static final String fieldNamePlayLectureTipsExpired = "BookExtra.playLectureTipsExpired";
    public static final String fieldNamePlayLectureTipsExpiredRaw = "playLectureTipsExpired";
    public static final String fieldNameProgress = "BookExtra.progress";
    public static final String fieldNameProgressRaw = "progress";
    public static final String fieldNameProgressSynckey = "BookExtra.progressSynckey";
    public static final String fieldNameProgressSynckeyRaw = "progressSynckey";
    public static final String fieldNameRanklist = "BookExtra.ranklist";
    public static final String fieldNameRanklistRaw = "ranklist";
    public static final String fieldNameRatingDetail = "BookExtra.ratingDetail";
    public static final String fieldNameRatingDetailRaw = "ratingDetail";
    public static final String fieldNameReading = "BookExtra.reading";
    public static final String fieldNameReadingRaw = "reading";
    public static final String fieldNameReadingTime = "BookExtra.readingTime";
    public static final String fieldNameReadingTimeRaw = "readingTime";
    public static final String fieldNameReason = "BookExtra.reason";
    public static final String fieldNameReasonRaw = "reason";
    public static final String fieldNameRecordReadingTime = "BookExtra.recordReadingTime";
    public static final String fieldNameRecordReadingTimeRaw = "recordReadingTime";
    public static final String fieldNameSeq = "BookExtra.seq";
    public static final String fieldNameSeqRaw = "seq";
    public static final String fieldNameSimilarBooks = "BookExtra.similarBooks";
    public static final String fieldNameSimilarBooksRaw = "similarBooks";
    public static final String fieldNameSimilarLectures = "BookExtra.similarLectures";
    public static final String fieldNameSimilarLecturesRaw = "similarLectures";
    public static final String fieldNameStartReadingTime = "BookExtra.startReadingTime";
    public static final String fieldNameStartReadingTimeRaw = "startReadingTime";
    public static final String fieldNameStoreCategory = "BookExtra.storeCategory";
    public static final String fieldNameStoreCategoryRaw = "storeCategory";
    public static final String fieldNameSubscribeCount = "BookExtra.subscribeCount";
    public static final String fieldNameSubscribeCountRaw = "subscribeCount";
    public static final String fieldNameTTSPromoteId = "BookExtra.TTSPromoteId";
    public static final String fieldNameTTSPromoteIdRaw = "TTSPromoteId";
    public static final String fieldNameTTSSimilarLectures = "BookExtra.TTSSimilarLectures";
    public static final String fieldNameTTSSimilarLecturesRaw = "TTSSimilarLectures";
    public static final String fieldNameTime = "BookExtra.time";
    public static final String fieldNameTimeRaw = "time";
    public static final String fieldNameTitleMadarinLatin = "BookExtra.titleMadarinLatin";
    public static final String fieldNameTitleMadarinLatinRaw = "titleMadarinLatin";
    public static final String fieldNameUpdateRule = "BookExtra.updateRule";
    public static final String fieldNameUpdateRuleRaw = "updateRule";
    private static final String primaryKey = "id";
    /**
     * Template for the flag update. $optClause$ is replaced by a chain such as " | 1 &~ 4", and
     * the single ? receives the row id as a string.
     */
    private static final String sqlUpdateIntegratedAttr = "UPDATE BookExtra set intergrateAttr = intergrateAttr $optClause$ where id = (?)";
    public static final String tableName = "BookExtra";
    /**
     * Column name to SQLite type, filled once in the static block below. LinkedHashMap keeps the
     * insertion order. Its size also serves as the full-row test in convertFrom and as the
     * schema-size test in migrateData.
     */
    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap();
    private String TTSPromoteId;
    /**
     * Stored in its column as the primary keys of its Review objects, comma-joined, as built in
     * convertTo.
     */
    private List<Review> TTSSimilarLectures;
    private String authorMadarinLatin;
    private String authorSeg;
    private String bestMark;
    private BestMarkContentInfo bestMarkContentInfo;
    private String bookId;
    private String bookPromoteId;
    private BookFoot bookfoot;
    private int commenting;
    private int hideStatus;
    /**
     * Derived from bookId through Domain.hashId unless set explicitly. getId fills it lazily, and
     * generatePrimaryKeyOrThrow checks an explicit value against the hash.
     */
    private int id;
    private List<User> kolAuthors;
    private String lecturePromoteId;
    private int listening;
    private int markedStatus;
    private long membershipPayExpired;
    private long membershipReceiveExpired;
    private long membershipUsedExpired;
    private String originalBookId;
    private int otherPdfProgress;
    private long otherPdfReadingTime;
    private int payingType;
    private long playLectureTipsExpired;
    private int progress;
    private long progressSynckey;
    private RankList ranklist;
    private RatingDetail ratingDetail;
    private int reading;
    private int readingTime;
    private String reason;
    private int recordReadingTime;
    /**
     * Starts at -1 to match the column default of -1, so a fresh object and a row inserted without
     * seq agree.
     */
    private int seq = -1;
    private List<Book> similarBooks;
    private List<Review> similarLectures;
    private long startReadingTime;
    private String storeCategory;
    /**
     * Starts at -1 to match the column's SQL default of -1.
     */
    private int subscribeCount = -1;
    private Date time;
    private String titleMadarinLatin;
    private String updateRule;
    /**
     * Packed bits for membershipUsed (1), isStartReading (2), canFreeRead (4) and showPdf2Epub
     * (8). convertTo never writes this field. It reaches the table through addAttrContentValues or
     * updateIntegratedAttr.
     */
    private int intergrateAttr = 0;
    /**
     * True once intergrateAttr has been loaded from a cursor or copied whole in cloneFrom. It lets
     * a later cloneFrom from this object carry the packed value across even when none of the four
     * flag setters ran.
     */
    private boolean setIntergrateAttrMask = false;

    static {
        // Only id is the primary key. seq, subscribeCount, errorCount and intergrateAttr carry SQL
        // defaults. The json columns hold text produced by Domain.toJSONString and are parsed back
        // with fastjson in convertFrom.
        COLUMNS.put("id", "integer primary key");
        COLUMNS.put("bookId", "varchar");
        COLUMNS.put("seq", "integer default -1");
        COLUMNS.put("subscribeCount", "integer default -1");
        COLUMNS.put("titleMadarinLatin", "varchar");
        COLUMNS.put("authorMadarinLatin", "varchar");
        COLUMNS.put("reading", "integer");
        COLUMNS.put("listening", "integer");
        COLUMNS.put("commenting", "integer");
        COLUMNS.put("similarBooks", "varchar");
        COLUMNS.put("similarLectures", "varchar");
        COLUMNS.put("TTSSimilarLectures", "varchar");
        COLUMNS.put("bookPromoteId", "varchar");
        COLUMNS.put("lecturePromoteId", "varchar");
        COLUMNS.put("TTSPromoteId", "varchar");
        COLUMNS.put("reason", "varchar");
        COLUMNS.put("storeCategory", "varchar");
        COLUMNS.put("updateRule", "varchar");
        COLUMNS.put("hideStatus", "integer");
        COLUMNS.put("originalBookId", "varchar");
        COLUMNS.put("time", "integer");
        COLUMNS.put("kolAuthors", "varchar");
        COLUMNS.put("bestMarkContentInfo", "json");
        COLUMNS.put("readingTime", "integer");
        COLUMNS.put("progress", "integer");
        COLUMNS.put("ratingDetail", "json");
        COLUMNS.put("bestMark", "varchar");
        COLUMNS.put("ranklist", "json");
        COLUMNS.put("bookfoot", "json");
        COLUMNS.put("membershipPayExpired", "integer");
        COLUMNS.put("membershipReceiveExpired", "integer");
        COLUMNS.put("membershipUsedExpired", "integer");
        COLUMNS.put("playLectureTipsExpired", "integer");
        COLUMNS.put("progressSynckey", "integer");
        COLUMNS.put("authorSeg", "varchar");
        COLUMNS.put("payingType", "integer");
        COLUMNS.put("markedStatus", "integer");
        COLUMNS.put("otherPdfReadingTime", "integer");
        COLUMNS.put("recordReadingTime", "integer");
        COLUMNS.put("otherPdfProgress", "integer");
        COLUMNS.put("startReadingTime", "integer");
        // errorCount and offline have no field or switch case in this class. getAllQueryFields
        // leaves them out, but they are still counted in COLUMNS.size().
        COLUMNS.put("errorCount", "integer default 0");
        COLUMNS.put("offline", "integer");
        COLUMNS.put("intergrateAttr", "integer default 0");
    }

    public static void createIndex(SQLiteDatabase db) {
        // The "if not exists" clause lets this run again on a database that already has the index
        // without raising an error.
        db.execSQL("create index if not exists BookExtra_bookIdIndex on BookExtra(bookId)");
    }

    public static void createTable(SQLiteDatabase db) {
        // Builds the table from COLUMNS, so the column order and types above define the schema.
        Domain.createTable(db, tableName, COLUMNS);
    }

    public static void delete(SQLiteDatabase db, String whereClause, String[] whereArgs) {
        // Static bulk delete with a caller-supplied where clause and arguments. No BookExtra
        // object or onDelete hook takes part.
        db.delete("BookExtra", whereClause, whereArgs);
    }

    public static void dropTable(SQLiteDatabase db) {
        Domain.dropTable(db, tableName);
    }

    public static int generateId(String bookId) {
        // Applies the same hash as the instance generateId, so a caller can compute a row's id
        // from a bookId without building an object.
        return Domain.hashId(bookId);
    }

    public static String generateLocalId() {
        return OfflineDomain.generateLocalId(tableName);
    }

    public static String getAllQueryFields() {
        // Selects every mapped column except errorCount and offline, prefixed with the table name,
        // with intergrateAttr first. A cursor from this list supplies every column that
        // convertFrom's switch handles.
        return Domain.generatePrefixedFields(tableName, new String[]{"intergrateAttr", "id", "bookId", "seq", "subscribeCount", "titleMadarinLatin", "authorMadarinLatin", "reading", "listening", "commenting", "similarBooks", "similarLectures", "TTSSimilarLectures", "bookPromoteId", "lecturePromoteId", "TTSPromoteId", "reason", "storeCategory", "updateRule", "hideStatus", "originalBookId", "time", "kolAuthors", "bestMarkContentInfo", "readingTime", "progress", "ratingDetail", "bestMark", "ranklist", "bookfoot", "membershipPayExpired", "membershipReceiveExpired", "membershipUsedExpired", "playLectureTipsExpired", "progressSynckey", "authorSeg", "payingType", "markedStatus", "otherPdfReadingTime", "recordReadingTime", "otherPdfProgress", "startReadingTime"});
    }

    /**
     * Returns the requested columns with the table prefix and makes sure id is among them. This
     * way a partial row still carries its primary key. Without it, getId would have to rehash
     * bookId and throws if bookId was not selected either.
     */
    public static String getQueryFields(String... appendPres) {
        boolean hasPri = false;
        // Exact, case-sensitive match on the raw name. A prefixed "BookExtra.id" passed in would
        // not count, so id would be appended a second time.
        for (String fieldName : appendPres) {
            if (fieldName.equals("id")) {
                hasPri = true;
                break;
            }
        }
        if (hasPri) {
            return Domain.generatePrefixedFields(tableName, appendPres);
        }
        // Example: getQueryFields("bookId", "seq") copies both names into a three-slot array and
        // puts id last, giving bookId, seq, id. getQueryFields("id") is returned from the branch
        // above unchanged.
        String[] arr = new String[(appendPres.length + 1)];
        System.arraycopy(appendPres, 0, arr, 0, appendPres.length);
        arr[appendPres.length] = "id";
        return Domain.generatePrefixedFields(tableName, arr);
    }

    /**
     * Runs only when upgradeTable reported an old schema that is non-empty and has as many columns
     * as the current COLUMNS. It copies rows from the Book table into BookExtra, taking only those
     * of id, bookId, subscribeIdx and subscribeCount that Book actually has.
     */
    public static void migrateData(SQLiteDatabase db, LinkedHashMap<String, String> oldColumns) {
        if (oldColumns != null && oldColumns.size() > 0 && oldColumns.size() == COLUMNS.size()) {
            List<String> oldColumnList = Domain.getExistColumns(db, "Book");
            List<String> newColumns = new ArrayList();
            List<String> oldColumnNames = new ArrayList();
            // The two lists grow in step, so the nth SELECT column always lands in the nth INSERT
            // column. A missing source column drops out of both lists together.
            if (oldColumnList.contains("id")) {
                newColumns.add("id");
                oldColumnNames.add("id");
            }
            if (oldColumnList.contains("bookId")) {
                newColumns.add("bookId");
                oldColumnNames.add("bookId");
            }
            // The only renamed column: Book's subscribeIdx is copied into BookExtra's seq.
            if (oldColumnList.contains("subscribeIdx")) {
                newColumns.add("seq");
                oldColumnNames.add("subscribeIdx");
            }
            if (oldColumnList.contains("subscribeCount")) {
                newColumns.add("subscribeCount");
                oldColumnNames.add("subscribeCount");
            }
            // Example: if Book has id, bookId and subscribeIdx but no subscribeCount, the
            // statement inserts into id, bookId and seq from id, bookId and subscribeIdx. Each
            // list is joined by Domain.listToString. Every Book row becomes one BookExtra row.
            String sqlCopy = "INSERT INTO " + tableName + "(" + Domain.listToString(newColumns) + ") " + "SELECT " + Domain.listToString(oldColumnNames) + " FROM " + "Book";
            db.execSQL(sqlCopy);
        }
    }

    public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase db) {
        // The old column map drives migrateData and is also handed back to the caller.
        LinkedHashMap<String, String> oldColumns = Domain.upgradeTable(db, tableName, COLUMNS);
        migrateData(db, oldColumns);
        return oldColumns;
    }

    /**
     * Guards every path that derives id. Without a bookId (mask 2) there is nothing to hash, so
     * getId and saving fail early with this exception instead of hashing a null.
     */
    private void validPrimaryKeyOrThrow() {
        if (!hasMask(2)) {
            throw new RuntimeException("bookId is/are required to generate primaryKey before saving");
        }
    }

    @Override
    protected ContentValues addAttrContentValues(ContentValues cv) {
        cv.put("intergrateAttr", Integer.valueOf(this.intergrateAttr));
        return cv;
    }

    @Override
    public <T extends Domain> void cloneFrom(T src) {
        if (src instanceof BookExtra) {
            BookExtra srcDomain = (BookExtra) src;
            if (srcDomain.hasMask(1)) {
                setId(srcDomain.getId());
            }
            if (srcDomain.hasMask(2)) {
                setBookId(srcDomain.getBookId());
            }
            if (srcDomain.hasMask(3)) {
                setSeq(srcDomain.getSeq());
            }
            if (srcDomain.hasMask(4)) {
                setSubscribeCount(srcDomain.getSubscribeCount());
            }
            if (srcDomain.hasMask(5)) {
                setTitleMadarinLatin(srcDomain.getTitleMadarinLatin());
            }
            if (srcDomain.hasMask(6)) {
                setAuthorMadarinLatin(srcDomain.getAuthorMadarinLatin());
            }
            if (srcDomain.hasMask(7)) {
                setReading(srcDomain.getReading());
            }
            if (srcDomain.hasMask(8)) {
                setListening(srcDomain.getListening());
            }
            if (srcDomain.hasMask(9)) {
                setCommenting(srcDomain.getCommenting());
            }
            if (srcDomain.hasMask(10)) {
                setSimilarBooks(srcDomain.getSimilarBooks());
            }
            if (srcDomain.hasMask(11)) {
                setSimilarLectures(srcDomain.getSimilarLectures());
            }
            if (srcDomain.hasMask(12)) {
                setTTSSimilarLectures(srcDomain.getTTSSimilarLectures());
            }
            if (srcDomain.hasMask(13)) {
                setBookPromoteId(srcDomain.getBookPromoteId());
            }
            if (srcDomain.hasMask(14)) {
                setLecturePromoteId(srcDomain.getLecturePromoteId());
            }
            if (srcDomain.hasMask(15)) {
                setTTSPromoteId(srcDomain.getTTSPromoteId());
            }
            if (srcDomain.hasMask(16)) {
                setReason(srcDomain.getReason());
            }
            if (srcDomain.hasMask(17)) {
                setStoreCategory(srcDomain.getStoreCategory());
            }
            if (srcDomain.hasMask(18)) {
                setUpdateRule(srcDomain.getUpdateRule());
            }
            // Position 19 belongs to no field, so the checks jump from 18 to 20. Positions 25, 28
            // and 30 are also skipped in the run below and are handled together at the end.
            if (srcDomain.hasMask(20)) {
                setHideStatus(srcDomain.getHideStatus());
            }
            if (srcDomain.hasMask(21)) {
                setOriginalBookId(srcDomain.getOriginalBookId());
            }
            if (srcDomain.hasMask(22)) {
                setTime(srcDomain.getTime());
            }
            if (srcDomain.hasMask(23)) {
                setKolAuthors(srcDomain.getKolAuthors());
            }
            // Lists and JSON objects are copied by reference through the setters, so both objects
            // then share the same list or object.
            if (srcDomain.hasMask(24)) {
                setBestMarkContentInfo(srcDomain.getBestMarkContentInfo());
            }
            if (srcDomain.hasMask(26)) {
                setReadingTime(srcDomain.getReadingTime());
            }
            if (srcDomain.hasMask(27)) {
                setProgress(srcDomain.getProgress());
            }
            if (srcDomain.hasMask(29)) {
                setRatingDetail(srcDomain.getRatingDetail());
            }
            if (srcDomain.hasMask(31)) {
                setBestMark(srcDomain.getBestMark());
            }
            if (srcDomain.hasMask(32)) {
                setRanklist(srcDomain.getRanklist());
            }
            if (srcDomain.hasMask(33)) {
                setBookfoot(srcDomain.getBookfoot());
            }
            if (srcDomain.hasMask(34)) {
                setMembershipPayExpired(srcDomain.getMembershipPayExpired());
            }
            if (srcDomain.hasMask(35)) {
                setMembershipReceiveExpired(srcDomain.getMembershipReceiveExpired());
            }
            if (srcDomain.hasMask(36)) {
                setMembershipUsedExpired(srcDomain.getMembershipUsedExpired());
            }
            if (srcDomain.hasMask(37)) {
                setPlayLectureTipsExpired(srcDomain.getPlayLectureTipsExpired());
            }
            if (srcDomain.hasMask(38)) {
                setProgressSynckey(srcDomain.getProgressSynckey());
            }
            if (srcDomain.hasMask(39)) {
                setAuthorSeg(srcDomain.getAuthorSeg());
            }
            if (srcDomain.hasMask(40)) {
                setPayingType(srcDomain.getPayingType());
            }
            if (srcDomain.hasMask(41)) {
                setMarkedStatus(srcDomain.getMarkedStatus());
            }
            if (srcDomain.hasMask(42)) {
                setOtherPdfReadingTime(srcDomain.getOtherPdfReadingTime());
            }
            if (srcDomain.hasMask(43)) {
                setRecordReadingTime(srcDomain.getRecordReadingTime());
            }
            if (srcDomain.hasMask(44)) {
                setOtherPdfProgress(srcDomain.getOtherPdfProgress());
            }
            if (srcDomain.hasMask(45)) {
                setStartReadingTime(srcDomain.getStartReadingTime());
            }
            // The four flag bits share one int. Any flag mark on the source, or a value it loaded
            // whole from a cursor, copies all of intergrateAttr at once and turns on
            // setIntergrateAttrMask here. The flag marks 25, 28, 30 and 46 themselves are not
            // copied, so updateIntegratedAttr on this object writes no bits until a flag setter
            // runs.
            if (srcDomain.isSetIntergrateAttrMask() || srcDomain.hasMask(25) || srcDomain.hasMask(28) || srcDomain.hasMask(30) || srcDomain.hasMask(46)) {
                this.setIntergrateAttrMask = true;
                setIntergrateAttr(srcDomain.getIntergrateAttr());
                return;
            }
            return;
        }
        // Any other Domain type is refused with an exception rather than partly copied.
        throw new RuntimeException("cloneFrom different type " + src.getClass());
    }

    /**
     * Debug dump of every property, including the four derived flags and the raw attr value. It
     * calls getId, so it rebuilds the id from bookId when the id is unmarked and throws if bookId
     * is unmarked too.
     */
    public String completeString() {
        return "Id=" + getId() + " BookId=" + getBookId() + " Seq=" + getSeq() + " SubscribeCount=" + getSubscribeCount() + " TitleMadarinLatin=" + getTitleMadarinLatin() + " AuthorMadarinLatin=" + getAuthorMadarinLatin() + " Reading=" + getReading() + " Listening=" + getListening() + " Commenting=" + getCommenting() + " SimilarBooks=" + getSimilarBooks() + " SimilarLectures=" + getSimilarLectures() + " TTSSimilarLectures=" + getTTSSimilarLectures() + " BookPromoteId=" + getBookPromoteId() + " LecturePromoteId=" + getLecturePromoteId() + " TTSPromoteId=" + getTTSPromoteId() + " Reason=" + getReason() + " StoreCategory=" + getStoreCategory() + " UpdateRule=" + getUpdateRule() + " HideStatus=" + getHideStatus() + " OriginalBookId=" + getOriginalBookId() + " Time=" + getTime() + " KolAuthors=" + getKolAuthors() + " BestMarkContentInfo=" + getBestMarkContentInfo() + " MembershipUsed=" + getMembershipUsed() + " ReadingTime=" + getReadingTime() + " Progress=" + getProgress() + " IsStartReading=" + getIsStartReading() + " RatingDetail=" + getRatingDetail() + " CanFreeRead=" + getCanFreeRead() + " BestMark=" + getBestMark() + " Ranklist=" + getRanklist() + " Bookfoot=" + getBookfoot() + " MembershipPayExpired=" + getMembershipPayExpired() + " MembershipReceiveExpired=" + getMembershipReceiveExpired() + " MembershipUsedExpired=" + getMembershipUsedExpired() + " PlayLectureTipsExpired=" + getPlayLectureTipsExpired() + " ProgressSynckey=" + getProgressSynckey() + " AuthorSeg=" + getAuthorSeg() + " PayingType=" + getPayingType() + " MarkedStatus=" + getMarkedStatus() + " OtherPdfReadingTime=" + getOtherPdfReadingTime() + " RecordReadingTime=" + getRecordReadingTime() + " OtherPdfProgress=" + getOtherPdfProgress() + " StartReadingTime=" + getStartReadingTime() + " ShowPdf2Epub=" + getShowPdf2Epub() + " attr=" + getIntergrateAttr();
    }

    @Override
    public void convertFrom(Cursor cursor) {
        String[] columnNames = cursor.getColumnNames();
        if (columnNames != null && (cursor instanceof AbstractCursor)) {
            AbstractCursor cru = (AbstractCursor) cursor;
            // If the cache can supply this row, clone copies it into this object and the column
            // loop is skipped entirely. Otherwise each column is matched by its name's hash code
            // below.
            if (!Cache.from(cru.getDatabase()).getCache(BookExtra.class).clone(cru, this, null)) {
                for (int i = 0; i < columnNames.length; i++) {
                    String fieldName = columnNames[i];
                    // A column whose name hashes to none of the cases is ignored, and there is no
                    // default branch. Each handled case reads the value with the cursor getter
                    // that matches the field's type.
                    switch (fieldName.hashCode()) {
                        case fieldHashCodeAuthorMadarinLatin /*-1736035807*/:
                            String newAuthorMadarinLatin = cru.getString(i);
                            if (this.authorMadarinLatin != newAuthorMadarinLatin) {
                                this.authorMadarinLatin = newAuthorMadarinLatin;
                                setMask(6);
                                break;
                            } else {
                                break;
                            }
                        case fieldHashCodeAuthorSeg /*-2059508974*/:
                            String newAuthorSeg = cru.getString(i);
                            if (this.authorSeg != newAuthorSeg) {
                                this.authorSeg = newAuthorSeg;
                                setMask(39);
                                break;
                            } else {
                                break;
                            }
                        case fieldHashCodeBestMark /*2143757705*/:
                            String newBestMark = cru.getString(i);
                            if (this.bestMark != newBestMark) {
                                this.bestMark = newBestMark;
                                setMask(31);
                                break;
                            } else {
                                break;
                            }
                        case fieldHashCodeBestMarkContentInfo /*-989590658*/:
                            // fastjson turns the stored text back into the object. The text was
                            // written by Domain.toJSONString in convertTo. The same pattern
                            // applies to bookfoot, ranklist and ratingDetail.
                            BestMarkContentInfo newBestMarkContentInfo = JSON.parseObject(cru.getString(i), BestMarkContentInfo.class);
                            if (this.bestMarkContentInfo != newBestMarkContentInfo) {
                                this.bestMarkContentInfo = newBestMarkContentInfo;
                                setMask(24);
                                break;
                            } else {
                                break;
                            }
                        case fieldHashCodeBookId /*-19946852*/:
                            // bookId and id are assigned and marked without comparing against the
                            // current value, so the key fields always end up marked after a read.
                            this.bookId = cru.getString(i);
                            setMask(2);
                            break;
                        case fieldHashCodeBookPromoteId /*-1035775910*/:
                            String newBookPromoteId = cru.getString(i);
                            if (this.bookPromoteId != newBookPromoteId) {
                                this.bookPromoteId = newBookPromoteId;
                                setMask(13);
                                break;
                            } else {
                                break;
                            }
                        case fieldHashCodeBookfoot /*-1988177521*/:
                            BookFoot newBookfoot = JSON.parseObject(cru.getString(i), BookFoot.class);
                            if (this.bookfoot != newBookfoot) {
                                this.bookfoot = newBookfoot;
                                setMask(33);
                                break;
                            } else {
                                break;
                            }
                        case fieldHashCodeCommenting /*-1314688549*/:
                            int newCommenting = cru.getInt(i);
                            if (this.commenting != newCommenting) {
                                this.commenting = newCommenting;
                                setMask(9);
                                break;
                            } else {
                                break;
                            }
                        case fieldHashCodeHideStatus /*-1863288692*/:
                            int newHideStatus = cru.getInt(i);
                            if (this.hideStatus != newHideStatus) {
                                this.hideStatus = newHideStatus;
                                setMask(20);
                                break;
                            } else {
                                break;
                            }
                        case fieldHashCodeId /*124493267*/:
                            // The id is taken as stored, not rehashed from bookId, so a loaded row
                            // keeps the key it was saved with and mask 1 is set before any getId
                            // call.
                            this.id = cru.getInt(i);
                            setMask(1);
                            break;
                        case fieldHashCodeKolAuthors /*-266839976*/:
                            setMask(23);
                            break;
                        case fieldHashCodeLecturePromoteId /*-1246545963*/:
                            String newLecturePromoteId = cru.getString(i);
                            if (this.lecturePromoteId != newLecturePromoteId) {
                                this.lecturePromoteId = newLecturePromoteId;
                                setMask(14);
                                break;
                            } else {
                                break;
                            }
                        case fieldHashCodeListening /*-458845949*/:
                            int newListening = cru.getInt(i);
                            if (this.listening != newListening) {
                                this.listening = newListening;
                                setMask(8);
                                break;
                            } else {
                                break;
                            }
                        case fieldHashCodeMarkedStatus /*1395296758*/:
                            int newMarkedStatus = cru.getInt(i);
                            if (this.markedStatus != newMarkedStatus) {
                                this.markedStatus = newMarkedStatus;
                                setMask(41);
                                break;
                            } else {
                                break;
                            }
                        case fieldHashCodeMembershipPayExpired /*-2132089717*/:
                            long newMembershipPayExpired = cru.getLong(i);
                            if (this.membershipPayExpired != newMembershipPayExpired) {
                                this.membershipPayExpired = newMembershipPayExpired;
                                setMask(34);
                                break;
                            } else {
                                break;
                            }
                        case fieldHashCodeMembershipReceiveExpired /*1613755120*/:
                            long newMembershipReceiveExpired = cru.getLong(i);
                            if (this.membershipReceiveExpired != newMembershipReceiveExpired) {
                                this.membershipReceiveExpired = newMembershipReceiveExpired;
                                setMask(35);
                                break;
                            } else {
                                break;
                            }
                        case fieldHashCodeMembershipUsedExpired /*891721530*/:
                            long newMembershipUsedExpired = cru.getLong(i);
                            if (this.membershipUsedExpired != newMembershipUsedExpired) {
                                this.membershipUsedExpired = newMembershipUsedExpired;
                                setMask(36);
                                break;
                            } else {
                                break;
                            }
                        case fieldHashCodeOriginalBookId /*-1576108083*/:
                            String newOriginalBookId = cru.getString(i);
                            if (this.originalBookId != newOriginalBookId) {
                                this.originalBookId = newOriginalBookId;
                                setMask(21);
                                break;
                            } else {
                                break;
                            }
                        case fieldHashCodeOtherPdfProgress /*-808332601*/:
                            int newOtherPdfProgress = cru.getInt(i);
                            if (this.otherPdfProgress != newOtherPdfProgress) {
                                this.otherPdfProgress = newOtherPdfProgress;
                                setMask(44);
                                break;
                            } else {
                                break;
                            }
                        case fieldHashCodeOtherPdfReadingTime /*-744857441*/:
                            long newOtherPdfReadingTime = cru.getLong(i);
                            if (this.otherPdfReadingTime != newOtherPdfReadingTime) {
                                this.otherPdfReadingTime = newOtherPdfReadingTime;
                                setMask(42);
                                break;
                            } else {
                                break;
                            }
                        case fieldHashCodePayingType /*394261836*/:
                            int newPayingType = cru.getInt(i);
                            if (this.payingType != newPayingType) {
                                this.payingType = newPayingType;
                                setMask(40);
                                break;
                            } else {
                                break;
                            }
                        case fieldHashCodePlayLectureTipsExpired /*-1505909893*/:
                            long newPlayLectureTipsExpired = cru.getLong(i);
                            if (this.playLectureTipsExpired != newPlayLectureTipsExpired) {
                                this.playLectureTipsExpired = newPlayLectureTipsExpired;
                                setMask(37);
                                break;
                            } else {
                                break;
                            }
                        case fieldHashCodeProgress /*-699471643*/:
                            int newProgress = cru.getInt(i);
                            if (this.progress != newProgress) {
                                this.progress = newProgress;
                                setMask(27);
                                break;
                            } else {
                                break;
                            }
                        case fieldHashCodeProgressSynckey /*241536319*/:
                            long newProgressSynckey = cru.getLong(i);
                            if (this.progressSynckey != newProgressSynckey) {
                                this.progressSynckey = newProgressSynckey;
                                setMask(38);
                                break;
                            } else {
                                break;
                            }
                        case fieldHashCodeRanklist /*558378370*/:
                            RankList newRanklist = JSON.parseObject(cru.getString(i), RankList.class);
                            if (this.ranklist != newRanklist) {
                                this.ranklist = newRanklist;
                                setMask(32);
                                break;
                            } else {
                                break;
                            }
                        case fieldHashCodeRatingDetail /*1692817158*/:
                            RatingDetail newRatingDetail = JSON.parseObject(cru.getString(i), RatingDetail.class);
                            if (this.ratingDetail != newRatingDetail) {
                                this.ratingDetail = newRatingDetail;
                                setMask(29);
                                break;
                            } else {
                                break;
                            }
                        case fieldHashCodeReading /*397406420*/:
                            int newReading = cru.getInt(i);
                            if (this.reading != newReading) {
                                this.reading = newReading;
                                setMask(7);
                                break;
                            } else {
                                break;
                            }
                        case fieldHashCodeReadingTime /*-368366143*/:
                            int newReadingTime = cru.getInt(i);
                            if (this.readingTime != newReadingTime) {
                                this.readingTime = newReadingTime;
                                setMask(26);
                                break;
                            } else {
                                break;
                            }
                        case fieldHashCodeReason /*428476156*/:
                            String newReason = cru.getString(i);
                            if (this.reason != newReason) {
                                this.reason = newReason;
                                setMask(16);
                                break;
                            } else {
                                break;
                            }
                        case fieldHashCodeRecordReadingTime /*467822256*/:
                            int newRecordReadingTime = cru.getInt(i);
                            if (this.recordReadingTime != newRecordReadingTime) {
                                this.recordReadingTime = newRecordReadingTime;
                                setMask(43);
                                break;
                            } else {
                                break;
                            }
                        case fieldHashCodeSeq /*-435666265*/:
                            int newSeq = cru.getInt(i);
                            if (this.seq != newSeq) {
                                this.seq = newSeq;
                                setMask(3);
                                break;
                            } else {
                                break;
                            }
                        case fieldHashCodeSimilarBooks /*-1524407753*/:
                            setMask(10);
                            break;
                        case fieldHashCodeSimilarLectures /*980884488*/:
                            setMask(11);
                            break;
                        case fieldHashCodeStartReadingTime /*-846393233*/:
                            long newStartReadingTime = cru.getLong(i);
                            if (this.startReadingTime != newStartReadingTime) {
                                this.startReadingTime = newStartReadingTime;
                                setMask(45);
                                break;
                            } else {
                                break;
                            }
                        case fieldHashCodeStoreCategory /*-1417743033*/:
                            String newStoreCategory = cru.getString(i);
                            if (this.storeCategory != newStoreCategory) {
                                this.storeCategory = newStoreCategory;
                                setMask(17);
                                break;
                            } else {
                                break;
                            }
                        case fieldHashCodeSubscribeCount /*-1197637987*/:
                            int newSubscribeCount = cru.getInt(i);
                            if (this.subscribeCount != newSubscribeCount) {
                                this.subscribeCount = newSubscribeCount;
                                setMask(4);
                                break;
                            } else {
                                break;
                            }
                        case fieldHashCodeTTSPromoteId /*-2087998688*/:
                            String newTTSPromoteId = cru.getString(i);
                            if (this.TTSPromoteId != newTTSPromoteId) {
                                this.TTSPromoteId = newTTSPromoteId;
                                setMask(15);
                                break;
                            } else {
                                break;
                            }
                        case fieldHashCodeTTSSimilarLectures /*-1173646299*/:
                            setMask(12);
                            break;
                        case fieldHashCodeTime /*-620718715*/:
                            // convertTo stores this column as epoch milliseconds, writing 0 for a
                            // null Date.
                            Date newTime = cru.getDate(i);
                            if (this.time != newTime) {
                                this.time = newTime;
                                setMask(22);
                                break;
                            } else {
                                break;
                            }
                        case fieldHashCodeTitleMadarinLatin /*969944830*/:
                            String newTitleMadarinLatin = cru.getString(i);
                            if (this.titleMadarinLatin != newTitleMadarinLatin) {
                                this.titleMadarinLatin = newTitleMadarinLatin;
                                setMask(5);
                                break;
                            } else {
                                break;
                            }
                        case fieldHashCodeUpdateRule /*1785139229*/:
                            String newUpdateRule = cru.getString(i);
                            if (this.updateRule != newUpdateRule) {
                                this.updateRule = newUpdateRule;
                                setMask(18);
                                break;
                            } else {
                                break;
                            }
                        // The packed flags set setIntergrateAttrMask instead of a field mask.
                        // convertTo therefore leaves them out, while cloneFrom still copies them
                        // whole.
                        case fieldHashCodeIntergrateAttr /*1159619508*/:
                            this.setIntergrateAttrMask = true;
                            this.intergrateAttr = cru.getInt(i);
                            break;
                    }
                }
                // Only a row read with as many columns as COLUMNS goes into the cache, so a
                // partial select is not stored as if it were the whole row for later clones.
                if (COLUMNS.size() == columnNames.length) {
                    // Keyed by getPrimaryKeyValue, which is getId. When the cursor held no id
                    // column, getId rehashes the key from bookId here.
                    Cache.from(cru.getDatabase()).getCache(BookExtra.class).put(getPrimaryKeyValue(), this);
                }
            }
        }
    }

    @Override
    public ContentValues convertTo() {
        ContentValues cv = new ContentValues();
        if (hasMask(1)) {
            cv.put("id", Integer.valueOf(this.id));
        }
        if (hasMask(2)) {
            cv.put("bookId", this.bookId);
        }
        if (hasMask(3)) {
            cv.put("seq", Integer.valueOf(this.seq));
        }
        if (hasMask(4)) {
            cv.put("subscribeCount", Integer.valueOf(this.subscribeCount));
        }
        if (hasMask(5)) {
            cv.put("titleMadarinLatin", this.titleMadarinLatin);
        }
        if (hasMask(6)) {
            cv.put("authorMadarinLatin", this.authorMadarinLatin);
        }
        if (hasMask(7)) {
            cv.put("reading", Integer.valueOf(this.reading));
        }
        if (hasMask(8)) {
            cv.put("listening", Integer.valueOf(this.listening));
        }
        if (hasMask(9)) {
            cv.put("commenting", Integer.valueOf(this.commenting));
        }
        // A list column is written only when it is both marked and non-null. A marked null list is
        // omitted, so the stored value stays. The list's objects are passed to
        // addFlatDomainForUpdate, and the column receives their primary keys joined by
        // Domain.commaJoiner: two books with keys 11 and 42 store both keys in one joined string.
        if (hasMask(10) && this.similarBooks != null) {
            addFlatDomainForUpdate(this.similarBooks);
            // Lists.transform maps each element through apply, so the joined string follows the
            // list's order, one key per element.
            cv.put("similarBooks", Domain.commaJoiner.join(Lists.transform(this.similarBooks, new Function<Book, Integer>() {
                public Integer apply(Book input) {
                    return Integer.valueOf(input.getPrimaryKeyValue());
                }
            })));
        }
        if (hasMask(11) && this.similarLectures != null) {
            addFlatDomainForUpdate(this.similarLectures);
            cv.put("similarLectures", Domain.commaJoiner.join(Lists.transform(this.similarLectures, new Function<Review, Integer>() {
                public Integer apply(Review input) {
                    return Integer.valueOf(input.getPrimaryKeyValue());
                }
            })));
        }
        if (hasMask(12) && this.TTSSimilarLectures != null) {
            addFlatDomainForUpdate(this.TTSSimilarLectures);
            cv.put("TTSSimilarLectures", Domain.commaJoiner.join(Lists.transform(this.TTSSimilarLectures, new Function<Review, Integer>() {
                public Integer apply(Review input) {
                    return Integer.valueOf(input.getPrimaryKeyValue());
                }
            })));
        }
        if (hasMask(13)) {
            cv.put("bookPromoteId", this.bookPromoteId);
        }
        if (hasMask(14)) {
            cv.put("lecturePromoteId", this.lecturePromoteId);
        }
        if (hasMask(15)) {
            cv.put("TTSPromoteId", this.TTSPromoteId);
        }
        if (hasMask(16)) {
            cv.put("reason", this.reason);
        }
        if (hasMask(17)) {
            cv.put("storeCategory", this.storeCategory);
        }
        if (hasMask(18)) {
            cv.put("updateRule", this.updateRule);
        }
        if (hasMask(20)) {
            cv.put("hideStatus", Integer.valueOf(this.hideStatus));
        }
        if (hasMask(21)) {
            cv.put("originalBookId", this.originalBookId);
        }
        if (hasMask(22)) {
            // A null Date is stored as 0 rather than NULL, so a reader cannot tell a null time
            // from one set to epoch zero.
            cv.put("time", Long.valueOf(this.time != null ? this.time.getTime() : 0));
        }
        if (hasMask(23) && this.kolAuthors != null) {
            addFlatDomainForUpdate(this.kolAuthors);
            cv.put("kolAuthors", Domain.commaJoiner.join(Lists.transform(this.kolAuthors, new Function<User, Integer>() {
                public Integer apply(User input) {
                    return Integer.valueOf(input.getPrimaryKeyValue());
                }
            })));
        }
        if (hasMask(24)) {
            // JSON columns are written whenever marked, including a null object, as whatever
            // Domain.toJSONString returns for it.
            cv.put("bestMarkContentInfo", Domain.toJSONString(this.bestMarkContentInfo));
        }
        if (hasMask(26)) {
            cv.put("readingTime", Integer.valueOf(this.readingTime));
        }
        if (hasMask(27)) {
            cv.put("progress", Integer.valueOf(this.progress));
        }
        if (hasMask(29)) {
            cv.put("ratingDetail", Domain.toJSONString(this.ratingDetail));
        }
        if (hasMask(31)) {
            cv.put("bestMark", this.bestMark);
        }
        if (hasMask(32)) {
            cv.put("ranklist", Domain.toJSONString(this.ranklist));
        }
        if (hasMask(33)) {
            cv.put("bookfoot", Domain.toJSONString(this.bookfoot));
        }
        if (hasMask(34)) {
            cv.put("membershipPayExpired", Long.valueOf(this.membershipPayExpired));
        }
        if (hasMask(35)) {
            cv.put("membershipReceiveExpired", Long.valueOf(this.membershipReceiveExpired));
        }
        if (hasMask(36)) {
            cv.put("membershipUsedExpired", Long.valueOf(this.membershipUsedExpired));
        }
        if (hasMask(37)) {
            cv.put("playLectureTipsExpired", Long.valueOf(this.playLectureTipsExpired));
        }
        if (hasMask(38)) {
            cv.put("progressSynckey", Long.valueOf(this.progressSynckey));
        }
        if (hasMask(39)) {
            cv.put("authorSeg", this.authorSeg);
        }
        if (hasMask(40)) {
            cv.put("payingType", Integer.valueOf(this.payingType));
        }
        if (hasMask(41)) {
            cv.put("markedStatus", Integer.valueOf(this.markedStatus));
        }
        if (hasMask(42)) {
            cv.put("otherPdfReadingTime", Long.valueOf(this.otherPdfReadingTime));
        }
        if (hasMask(43)) {
            cv.put("recordReadingTime", Integer.valueOf(this.recordReadingTime));
        }
        if (hasMask(44)) {
            cv.put("otherPdfProgress", Integer.valueOf(this.otherPdfProgress));
        }
        if (hasMask(45)) {
            cv.put("startReadingTime", Long.valueOf(this.startReadingTime));
        }
        return cv;
    }

    @Override
    protected void generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow();
        int generatedId = generateId();
        if (hasMask(1) && generatedId != getId()) {
            throw new RuntimeException(String.format("id=%d is not match to generateId(bookId)=%d", new Object[]{Integer.valueOf(getId()), Integer.valueOf(generatedId)}));
        }
        // Setting the id again even when it already matched keeps mask 1 on, so convertTo always
        // includes the id column afterwards.
        setId(generatedId);
    }

    public String getAuthorMadarinLatin() {
        return this.authorMadarinLatin;
    }

    public String getAuthorSeg() {
        return this.authorSeg;
    }

    public String getBestMark() {
        return this.bestMark;
    }

    public BestMarkContentInfo getBestMarkContentInfo() {
        return this.bestMarkContentInfo;
    }

    public String getBookId() {
        return this.bookId;
    }

    public String getBookPromoteId() {
        return this.bookPromoteId;
    }

    public BookFoot getBookfoot() {
        return this.bookfoot;
    }

    /**
     * Tests bit 4 of intergrateAttr. An attr of 5 (binary 101) gives true and 3 (binary 011) gives
     * false. The other three flag getters work the same way on their own bits.
     */
    public boolean getCanFreeRead() {
        return (this.intergrateAttr & ATTR_CANFREEREAD) > 0;
    }

    public int getCommenting() {
        return this.commenting;
    }

    public int getHideStatus() {
        return this.hideStatus;
    }

    /**
     * Lazily derives the id. When mask 1 is clear, as after setBookId or on a new object, it
     * hashes bookId and marks the id. When bookId is also unmarked, it throws instead of returning
     * 0.
     */
    public int getId() {
        if (!hasMask(1)) {
            validPrimaryKeyOrThrow();
            // Marks the generated id, so later calls return it without rehashing until setBookId
            // clears the mark again.
            setId(generateId());
        }
        return this.id;
    }

    public int getIntergrateAttr() {
        return this.intergrateAttr;
    }

    /**
     * Tests bit 2. An attr of 6 (binary 110) gives true and 5 (binary 101) gives false.
     */
    public boolean getIsStartReading() {
        return (this.intergrateAttr & ATTR_ISSTARTREADING) > 0;
    }

    public List<User> getKolAuthors() {
        return this.kolAuthors;
    }

    public String getLecturePromoteId() {
        return this.lecturePromoteId;
    }

    public int getListening() {
        return this.listening;
    }

    public int getMarkedStatus() {
        return this.markedStatus;
    }

    public long getMembershipPayExpired() {
        return this.membershipPayExpired;
    }

    public long getMembershipReceiveExpired() {
        return this.membershipReceiveExpired;
    }

    /**
     * Tests bit 1, the lowest bit. Any odd attr value gives true.
     */
    public boolean getMembershipUsed() {
        return (this.intergrateAttr & ATTR_MEMBERSHIPUSED) > 0;
    }

    public long getMembershipUsedExpired() {
        return this.membershipUsedExpired;
    }

    public String getOriginalBookId() {
        return this.originalBookId;
    }

    public int getOtherPdfProgress() {
        return this.otherPdfProgress;
    }

    public long getOtherPdfReadingTime() {
        return this.otherPdfReadingTime;
    }

    public int getPayingType() {
        return this.payingType;
    }

    public long getPlayLectureTipsExpired() {
        return this.playLectureTipsExpired;
    }

    @Override
    public int getPrimaryKeyValue() {
        return getId();
    }

    public int getProgress() {
        return this.progress;
    }

    public long getProgressSynckey() {
        return this.progressSynckey;
    }

    public RankList getRanklist() {
        return this.ranklist;
    }

    public RatingDetail getRatingDetail() {
        return this.ratingDetail;
    }

    public int getReading() {
        return this.reading;
    }

    public int getReadingTime() {
        return this.readingTime;
    }

    public String getReason() {
        return this.reason;
    }

    public int getRecordReadingTime() {
        return this.recordReadingTime;
    }

    public int getSeq() {
        return this.seq;
    }

    /**
     * Tests bit 8. An attr of 9 gives true and 7 gives false.
     */
    public boolean getShowPdf2Epub() {
        return (this.intergrateAttr & ATTR_SHOWPDF2EPUB) > 0;
    }

    public List<Book> getSimilarBooks() {
        return this.similarBooks;
    }

    public List<Review> getSimilarLectures() {
        return this.similarLectures;
    }

    public long getStartReadingTime() {
        return this.startReadingTime;
    }

    public String getStoreCategory() {
        return this.storeCategory;
    }

    public int getSubscribeCount() {
        return this.subscribeCount;
    }

    public String getTTSPromoteId() {
        return this.TTSPromoteId;
    }

    public List<Review> getTTSSimilarLectures() {
        return this.TTSSimilarLectures;
    }

    public Date getTime() {
        return this.time;
    }

    public String getTitleMadarinLatin() {
        return this.titleMadarinLatin;
    }

    public String getUpdateRule() {
        return this.updateRule;
    }

    @Override
    protected int getIntegratedAttrCount() {
        return 4;
    }

    @Override
    public String getPrimaryKeyName() {
        return "id";
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    /**
     * Reports whether intergrateAttr came in whole, from a cursor or from cloneFrom, as opposed to
     * only through flag setters.
     */
    public boolean isSetIntergrateAttrMask() {
        return this.setIntergrateAttrMask;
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

    public void setAuthorMadarinLatin(String authorMadarinLatin) {
        setMask(6);
        this.authorMadarinLatin = authorMadarinLatin;
    }

    public void setAuthorSeg(String authorSeg) {
        setMask(39);
        this.authorSeg = authorSeg;
    }

    public void setBestMark(String bestMark) {
        setMask(31);
        this.bestMark = bestMark;
    }

    public void setBestMarkContentInfo(BestMarkContentInfo bestMarkContentInfo) {
        setMask(24);
        this.bestMarkContentInfo = bestMarkContentInfo;
    }

    /**
     * Clearing mask 1 makes getId and generatePrimaryKeyOrThrow rehash the new bookId instead of
     * keeping an id derived from the old one. After loading a row and changing bookId, the next
     * getId returns the hash of the new value.
     */
    public void setBookId(String bookId) {
        setMask(2);
        clearMask(1);
        this.bookId = bookId;
    }

    public void setBookPromoteId(String bookPromoteId) {
        setMask(13);
        this.bookPromoteId = bookPromoteId;
    }

    public void setBookfoot(BookFoot bookfoot) {
        setMask(33);
        this.bookfoot = bookfoot;
    }

    /**
     * Mask 30 records that this bit changed, so updateIntegratedAttr writes bit 4 and leaves the
     * others alone. Clearing ANDs with 4 ^ -1, which is ~4, so an attr of 5 becomes 1 and the
     * other bits survive.
     */
    public void setCanFreeRead(boolean canFreeRead) {
        setMask(30);
        if (canFreeRead) {
            this.intergrateAttr |= ATTR_CANFREEREAD;
        } else {
            // Setting and clearing are both idempotent: setting an already set bit, or clearing an
            // already clear one, leaves the value unchanged.
            this.intergrateAttr &= ATTR_CANFREEREAD ^ -1;
        }
    }

    public void setCommenting(int commenting) {
        setMask(9);
        this.commenting = commenting;
    }

    public void setHideStatus(int hideStatus) {
        setMask(20);
        this.hideStatus = hideStatus;
    }

    /**
     * Marks the id as explicit. generatePrimaryKeyOrThrow will then require it to equal the hash
     * of bookId, and a later setBookId discards it.
     */
    public void setId(int id) {
        setMask(1);
        this.id = id;
    }

    /**
     * Replaces all four bits at once but sets no mask, so updateIntegratedAttr writes none of them
     * unless a flag setter also ran. convertTo ignores this field either way.
     */
    public void setIntergrateAttr(int intergrateAttr) {
        this.intergrateAttr = intergrateAttr;
    }

    /**
     * Mask 28 tracks bit 2. Clearing ANDs with ~2, so an attr of 7 becomes 5.
     */
    public void setIsStartReading(boolean isStartReading) {
        setMask(28);
        if (isStartReading) {
            this.intergrateAttr |= ATTR_ISSTARTREADING;
        } else {
            this.intergrateAttr &= ATTR_ISSTARTREADING ^ -1;
        }
    }

    public void setKolAuthors(List<User> kolAuthors) {
        setMask(23);
        this.kolAuthors = kolAuthors;
    }

    public void setLecturePromoteId(String lecturePromoteId) {
        setMask(14);
        this.lecturePromoteId = lecturePromoteId;
    }

    public void setListening(int listening) {
        setMask(8);
        this.listening = listening;
    }

    public void setMarkedStatus(int markedStatus) {
        setMask(41);
        this.markedStatus = markedStatus;
    }

    public void setMembershipPayExpired(long membershipPayExpired) {
        setMask(34);
        this.membershipPayExpired = membershipPayExpired;
    }

    public void setMembershipReceiveExpired(long membershipReceiveExpired) {
        setMask(35);
        this.membershipReceiveExpired = membershipReceiveExpired;
    }

    /**
     * Mask 25 tracks bit 1. Clearing ANDs with ~1, so an attr of 3 becomes 2.
     */
    public void setMembershipUsed(boolean membershipUsed) {
        setMask(25);
        if (membershipUsed) {
            this.intergrateAttr |= ATTR_MEMBERSHIPUSED;
        } else {
            this.intergrateAttr &= ATTR_MEMBERSHIPUSED ^ -1;
        }
    }

    public void setMembershipUsedExpired(long membershipUsedExpired) {
        setMask(36);
        this.membershipUsedExpired = membershipUsedExpired;
    }

    public void setOriginalBookId(String originalBookId) {
        setMask(21);
        this.originalBookId = originalBookId;
    }

    public void setOtherPdfProgress(int otherPdfProgress) {
        setMask(44);
        this.otherPdfProgress = otherPdfProgress;
    }

    public void setOtherPdfReadingTime(long otherPdfReadingTime) {
        setMask(42);
        this.otherPdfReadingTime = otherPdfReadingTime;
    }

    public void setPayingType(int payingType) {
        setMask(40);
        this.payingType = payingType;
    }

    public void setPlayLectureTipsExpired(long playLectureTipsExpired) {
        setMask(37);
        this.playLectureTipsExpired = playLectureTipsExpired;
    }

    public void setProgress(int progress) {
        setMask(27);
        this.progress = progress;
    }

    public void setProgressSynckey(long progressSynckey) {
        setMask(38);
        this.progressSynckey = progressSynckey;
    }

    public void setRanklist(RankList ranklist) {
        setMask(32);
        this.ranklist = ranklist;
    }

    public void setRatingDetail(RatingDetail ratingDetail) {
        setMask(29);
        this.ratingDetail = ratingDetail;
    }

    public void setReading(int reading) {
        setMask(7);
        this.reading = reading;
    }

    public void setReadingTime(int readingTime) {
        setMask(26);
        this.readingTime = readingTime;
    }

    public void setReason(String reason) {
        setMask(16);
        this.reason = reason;
    }

    public void setRecordReadingTime(int recordReadingTime) {
        setMask(43);
        this.recordReadingTime = recordReadingTime;
    }

    public void setSeq(int seq) {
        setMask(3);
        this.seq = seq;
    }

    /**
     * Mask 46 tracks bit 8. Clearing ANDs with ~8, so an attr of 12 becomes 4.
     */
    public void setShowPdf2Epub(boolean showPdf2Epub) {
        setMask(46);
        if (showPdf2Epub) {
            this.intergrateAttr |= ATTR_SHOWPDF2EPUB;
        } else {
            this.intergrateAttr &= ATTR_SHOWPDF2EPUB ^ -1;
        }
    }

    public void setSimilarBooks(List<Book> similarBooks) {
        setMask(10);
        this.similarBooks = similarBooks;
    }

    public void setSimilarLectures(List<Review> similarLectures) {
        setMask(11);
        this.similarLectures = similarLectures;
    }

    public void setStartReadingTime(long startReadingTime) {
        setMask(45);
        this.startReadingTime = startReadingTime;
    }

    public void setStoreCategory(String storeCategory) {
        setMask(17);
        this.storeCategory = storeCategory;
    }

    public void setSubscribeCount(int subscribeCount) {
        setMask(4);
        this.subscribeCount = subscribeCount;
    }

    public void setTTSPromoteId(String TTSPromoteId) {
        setMask(15);
        this.TTSPromoteId = TTSPromoteId;
    }

    public void setTTSSimilarLectures(List<Review> TTSSimilarLectures) {
        setMask(12);
        this.TTSSimilarLectures = TTSSimilarLectures;
    }

    public void setTime(Date time) {
        setMask(22);
        this.time = time;
    }

    public void setTitleMadarinLatin(String titleMadarinLatin) {
        setMask(5);
        this.titleMadarinLatin = titleMadarinLatin;
    }

    public void setUpdateRule(String updateRule) {
        setMask(18);
        this.updateRule = updateRule;
    }

    @Override
    public String toString() {
        return "bookId=" + getBookId();
    }

    private void updateRelation(SQLiteDatabase db) {
    }

    @Override
    protected int updateIntegratedAttr(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        int count = 0;
        if (hasMask(25)) {
            count++;
            if ((this.intergrateAttr & ATTR_MEMBERSHIPUSED) > 0) {
                sb.append(" | " + ATTR_MEMBERSHIPUSED);
            } else {
                sb.append(" &~ " + ATTR_MEMBERSHIPUSED);
            }
        }
        if (hasMask(28)) {
            count++;
            if ((this.intergrateAttr & ATTR_ISSTARTREADING) > 0) {
                sb.append(" | " + ATTR_ISSTARTREADING);
            } else {
                sb.append(" &~ " + ATTR_ISSTARTREADING);
            }
        }
        if (hasMask(30)) {
            count++;
            if ((this.intergrateAttr & ATTR_CANFREEREAD) > 0) {
                sb.append(" | " + ATTR_CANFREEREAD);
            } else {
                sb.append(" &~ " + ATTR_CANFREEREAD);
            }
        }
        if (hasMask(46)) {
            count++;
            if ((this.intergrateAttr & ATTR_SHOWPDF2EPUB) > 0) {
                sb.append(" | " + ATTR_SHOWPDF2EPUB);
            } else {
                sb.append(" &~ " + ATTR_SHOWPDF2EPUB);
            }
        }
        // SQLite gives | and & equal precedence and evaluates left to right, so the steps apply in
        // order. With membershipUsed set and canFreeRead cleared, the SQL reads intergrateAttr =
        // intergrateAttr | 1 &~ 4, that is (attr | 1) & ~4, which turns a stored 6 into 3. With no
        // marks, the clause is empty and the row is rewritten with its own value while 0 is
        // returned.
        db.execSQL(sqlUpdateIntegratedAttr.replace("$optClause$", sb.toString()), new String[]{String.valueOf(getPrimaryKeyValue())});
        return count;
    }

    /**
     * Reads bookId as it is. Callers check mask 2 first through validPrimaryKeyOrThrow, so a null
     * bookId is never hashed on those paths.
     */
    private int generateId() {
        return Domain.hashId(this.bookId);
    }

    @Override
    public BookExtra clone() throws CloneNotSupportedException {
        BookExtra bookExtra = (BookExtra) super.clone();
        if (hasMask(10)) {
            bookExtra.setSimilarBooks(Lists.transform(getSimilarBooks(), Domain.cloneFunc(Book.class)));
        }
        if (hasMask(11)) {
            bookExtra.setSimilarLectures(Lists.transform(getSimilarLectures(), Domain.cloneFunc(Review.class)));
        }
        if (hasMask(12)) {
            bookExtra.setTTSSimilarLectures(Lists.transform(getTTSSimilarLectures(), Domain.cloneFunc(Review.class)));
        }
        if (hasMask(23)) {
            bookExtra.setKolAuthors(Lists.transform(getKolAuthors(), Domain.cloneFunc(User.class)));
        }
        return bookExtra;
    }
}
