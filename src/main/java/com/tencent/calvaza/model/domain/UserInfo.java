/*
 * Maps one row of the UserInfo SQLite table, a user's profile and activity counters, to an object
 * in which each of the 57 columns owns a mask index from 1 to 57. Setters and cursor reads set a
 * field's index, and the copy and write paths test it. convertFrom first asks the per-database
 * Cache for a stored copy, then matches cursor column-name hash codes against precomputed
 * constants, and caches the object once a full-width row was read. convertTo emits only masked
 * fields. The integer id is derived by hashing userVid, lazily in getId and with a consistency
 * check in generatePrimaryKeyOrThrow. Static helpers create, index, upgrade and query the table
 * from the COLUMNS map.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashMap;

import moai.storage.Cache;
import moai.storage.Domain;

/**
 * Extends Domain, whose setMask, hasMask, clearMask and hashId are used by nearly every method
 * below. The class implements Cloneable, which Object.clone requires before it will copy an
 * instance, so that clone() at the end can reach it through super.clone.
 */
public class UserInfo extends Domain implements Cloneable {

    /**
     * Primary key column. Its value is not free: generatePrimaryKeyOrThrow rejects any id that
     * differs from hashId(userVid), and getId fills it from that hash whenever mask 1 is unset.
     */
    private int id;
    /**
     * Source of the primary key. setUserVid clears the id mask so the next getId rehashes it, and
     * createIndex builds an index on this column.
     */
    private String userVid;
    private int gender;
    private String signature;
    private String location;
    /**
     * Long fields such as this one are read with getLong, written as Long, and declared as SQLite
     * "integer" columns, which hold 64-bit values, so nothing is narrowed on the way in or out.
     */
    private long totalReadingTime;
    private long currentReadingTime;
    private int finishedBookCount;
    private int followerCount;
    private int followingCount;
    private int buyCount;
    private int reviewCount;
    private int reviewLikedCount;
    private int reviewCommentedCount;
    private int likeBookCount;
    private int bookReviewCount;
    private int noteBookCount;
    private int showType;
    private long signUpTime;
    private int sortOrder;
    private int booklistCount;
    private int booklistCollectCount;
    private int articleCount;
    private String articleBookId;
    private int articleDraftCount;
    private int articleReadCount;
    private int articleSubscribeCount;
    private int articleWordCount;
    private int audioCount;
    private int audioListenCount;
    private int audioLikedCount;
    private int audioCommentedCount;
    private int totalLikedCount;
    private int vBookCount;
    private String vLatestBTitle;
    private int fmCount;
    private int sameFollowing;
    private int hasMPAccount;
    private int canExchange;
    /**
     * Starts at 1 to match the column's "integer default 1". convertFrom sets mask 40 only when
     * the read value differs from the current one, so reading a stored 1 into a fresh object
     * leaves the mask unset and convertTo omits the column.
     */
    private int isSubscribing = 1;
    private int hideMe;
    private int followerListCount;
    /**
     * Like the other plain int counters, this field has a mask index (43) and is written only when
     * that index is set.
     */
    private int followingListCount;
    // 微信读书注册时间
    private long calvazaSignUpTime;
    // 微信好友数
    private int wechatFriendCount;
    // 是否被隐藏
    private int isHide;
    // 是否拉黑了我
    private int isBlackMe;
    // 是否被我拉黑
    private int isInBlackList;
    // 阅读团编号
    private String readingTeamNum;
    // 阅读团标题
    private String readingTeamTitle;
    // 阅读团描述
    private String readingTeamDesc;
    // 阅读团状态
    private int readingTeamState;
    // 阅读历史数量
    private int readHistoryCount;
    // 阅读历史赞数量
    private int readHistoryLikedCount;
    // 本周排名
    private int rankWeek;
    /**
     * Read with getLong and written boxed as Long under mask 56; einkTotalRead below follows the
     * same pattern with mask 57.
     */
    private long einkWeekRead;
    private long einkTotalRead;

    /**
     * Used both as the SQL table name and as the prefix of every qualified fieldName constant, so
     * changing it changes every qualified name as well.
     */
    public static final String tableName = "UserInfo";
    /**
     * Returned by getPrimaryKeyName; it must name the COLUMNS entry declared "integer primary
     * key".
     */
    private static final String primaryKey = "id";

    /**
     * Equals both the number of COLUMNS entries and the highest mask index, 57; both must grow
     * together when a column is added.
     */
    private static final int fieldCount = 57;

    /**
     * Each column has a raw name, used as the COLUMNS key, in getQueryFields and as the
     * ContentValues key, and a qualified form built as tableName + '.' + raw. For example,
     * "UserInfo" + '.' + "id" gives "UserInfo.id".
     */
    public static final String fieldNameIdRaw = "id";
    /**
     * The qualified form is a compile-time constant, because both parts are constant strings.
     */
    public static final String fieldNameId = tableName + '.' + fieldNameIdRaw;
    public static final String fieldNameUserVidRaw = "userVid";
    public static final String fieldNameUserVid = tableName + '.' + fieldNameUserVidRaw;
    public static final String fieldNameGenderRaw = "gender";
    public static final String fieldNameGender = tableName + '.' + fieldNameGenderRaw;
    public static final String fieldNameSignatureRaw = "signature";
    public static final String fieldNameSignature = tableName + '.' + fieldNameSignatureRaw;
    public static final String fieldNameLocationRaw = "location";
    public static final String fieldNameLocation = tableName + '.' + fieldNameLocationRaw;
    public static final String fieldNameTotalReadingTimeRaw = "totalReadingTime";
    public static final String fieldNameTotalReadingTime = tableName + '.' + fieldNameTotalReadingTimeRaw;
    public static final String fieldNameCurrentReadingTimeRaw = "currentReadingTime";
    public static final String fieldNameCurrentReadingTime = tableName + '.' + fieldNameCurrentReadingTimeRaw;
    public static final String fieldNameFinishedBookCountRaw = "finishedBookCount";
    public static final String fieldNameFinishedBookCount = tableName + '.' + fieldNameFinishedBookCountRaw;
    public static final String fieldNameFollowerCountRaw = "followerCount";
    public static final String fieldNameFollowerCount = tableName + '.' + fieldNameFollowerCountRaw;
    public static final String fieldNameFollowingCountRaw = "followingCount";
    public static final String fieldNameFollowingCount = tableName + '.' + fieldNameFollowingCountRaw;
    public static final String fieldNameBuyCountRaw = "buyCount";
    public static final String fieldNameBuyCount = tableName + '.' + fieldNameBuyCountRaw;
    public static final String fieldNameReviewCountRaw = "reviewCount";
    public static final String fieldNameReviewCount = tableName + '.' + fieldNameReviewCountRaw;
    public static final String fieldNameReviewLikedCountRaw = "reviewLikedCount";
    public static final String fieldNameReviewLikedCount = tableName + '.' + fieldNameReviewLikedCountRaw;
    public static final String fieldNameReviewCommentedCountRaw = "reviewCommentedCount";
    public static final String fieldNameReviewCommentedCount = tableName + '.' + fieldNameReviewCommentedCountRaw;
    public static final String fieldNameLikeBookCountRaw = "likeBookCount";
    public static final String fieldNameLikeBookCount = tableName + '.' + fieldNameLikeBookCountRaw;
    public static final String fieldNameBookReviewCountRaw = "bookReviewCount";
    public static final String fieldNameBookReviewCount = tableName + '.' + fieldNameBookReviewCountRaw;
    public static final String fieldNameNoteBookCountRaw = "noteBookCount";
    public static final String fieldNameNoteBookCount = tableName + '.' + fieldNameNoteBookCountRaw;
    public static final String fieldNameShowTypeRaw = "showType";
    public static final String fieldNameShowType = tableName + '.' + fieldNameShowTypeRaw;
    public static final String fieldNameSignUpTimeRaw = "signUpTime";
    public static final String fieldNameSignUpTime = tableName + '.' + fieldNameSignUpTimeRaw;
    public static final String fieldNameSortOrderRaw = "sortOrder";
    public static final String fieldNameSortOrder = tableName + '.' + fieldNameSortOrderRaw;
    public static final String fieldNameBooklistCountRaw = "booklistCount";
    public static final String fieldNameBooklistCount = tableName + '.' + fieldNameBooklistCountRaw;
    public static final String fieldNameBooklistCollectCountRaw = "booklistCollectCount";
    public static final String fieldNameBooklistCollectCount = tableName + '.' + fieldNameBooklistCollectCountRaw;
    public static final String fieldNameArticleCountRaw = "articleCount";
    public static final String fieldNameArticleCount = tableName + '.' + fieldNameArticleCountRaw;
    public static final String fieldNameArticleBookIdRaw = "articleBookId";
    public static final String fieldNameArticleBookId = tableName + '.' + fieldNameArticleBookIdRaw;
    public static final String fieldNameArticleDraftCountRaw = "articleDraftCount";
    public static final String fieldNameArticleDraftCount = tableName + '.' + fieldNameArticleDraftCountRaw;
    public static final String fieldNameArticleReadCountRaw = "articleReadCount";
    public static final String fieldNameArticleReadCount = tableName + '.' + fieldNameArticleReadCountRaw;
    public static final String fieldNameArticleSubscribeCountRaw = "articleSubscribeCount";
    public static final String fieldNameArticleSubscribeCount = tableName + '.' + fieldNameArticleSubscribeCountRaw;
    public static final String fieldNameArticleWordCountRaw = "articleWordCount";
    public static final String fieldNameArticleWordCount = tableName + '.' + fieldNameArticleWordCountRaw;
    public static final String fieldNameAudioCountRaw = "audioCount";
    public static final String fieldNameAudioCount = tableName + '.' + fieldNameAudioCountRaw;
    public static final String fieldNameAudioListenCountRaw = "audioListenCount";
    public static final String fieldNameAudioListenCount = tableName + '.' + fieldNameAudioListenCountRaw;
    public static final String fieldNameAudioLikedCountRaw = "audioLikedCount";
    public static final String fieldNameAudioLikedCount = tableName + '.' + fieldNameAudioLikedCountRaw;
    public static final String fieldNameAudioCommentedCountRaw = "audioCommentedCount";
    public static final String fieldNameAudioCommentedCount = tableName + '.' + fieldNameAudioCommentedCountRaw;
    public static final String fieldNameTotalLikedCountRaw = "totalLikedCount";
    public static final String fieldNameTotalLikedCount = tableName + '.' + fieldNameTotalLikedCountRaw;
    public static final String fieldNameVBookCountRaw = "vBookCount";
    public static final String fieldNameVBookCount = tableName + '.' + fieldNameVBookCountRaw;
    public static final String fieldNameVLatestBTitleRaw = "vLatestBTitle";
    public static final String fieldNameVLatestBTitle = tableName + '.' + fieldNameVLatestBTitleRaw;
    public static final String fieldNameFmCountRaw = "fmCount";
    public static final String fieldNameFmCount = tableName + '.' + fieldNameFmCountRaw;
    public static final String fieldNameSameFollowingRaw = "sameFollowing";
    public static final String fieldNameSameFollowing = tableName + '.' + fieldNameSameFollowingRaw;
    public static final String fieldNameHasMPAccountRaw = "hasMPAccount";
    public static final String fieldNameHasMPAccount = tableName + '.' + fieldNameHasMPAccountRaw;
    public static final String fieldNameCanExchangeRaw = "canExchange";
    public static final String fieldNameCanExchange = tableName + '.' + fieldNameCanExchangeRaw;
    public static final String fieldNameIsSubscribingRaw = "isSubscribing";
    public static final String fieldNameIsSubscribing = tableName + '.' + fieldNameIsSubscribingRaw;
    public static final String fieldNameHideMeRaw = "hideMe";
    public static final String fieldNameHideMe = tableName + '.' + fieldNameHideMeRaw;
    public static final String fieldNameFollowerListCountRaw = "followerListCount";
    public static final String fieldNameFollowerListCount = tableName + '.' + fieldNameFollowerListCountRaw;
    public static final String fieldNameFollowingListCountRaw = "followingListCount";
    public static final String fieldNameFollowingListCount = tableName + '.' + fieldNameFollowingListCountRaw;
    public static final String fieldNameCalvazaSignUpTimeRaw = "calvazaSignUpTime";
    public static final String fieldNameCalvazaSignUpTime = tableName + '.' + fieldNameCalvazaSignUpTimeRaw;
    public static final String fieldNameWechatFriendCountRaw = "wechatFriendCount";
    public static final String fieldNameWechatFriendCount = tableName + '.' + fieldNameWechatFriendCountRaw;
    public static final String fieldNameIsHideRaw = "isHide";
    public static final String fieldNameIsHide = tableName + '.' + fieldNameIsHideRaw;
    public static final String fieldNameIsBlackMeRaw = "isBlackMe";
    public static final String fieldNameIsBlackMe = tableName + '.' + fieldNameIsBlackMeRaw;
    public static final String fieldNameIsInBlackListRaw = "isInBlackList";
    public static final String fieldNameIsInBlackList = tableName + '.' + fieldNameIsInBlackListRaw;
    public static final String fieldNameReadingTeamNumRaw = "readingTeamNum";
    public static final String fieldNameReadingTeamNum = tableName + '.' + fieldNameReadingTeamNumRaw;
    public static final String fieldNameReadingTeamTitleRaw = "readingTeamTitle";
    public static final String fieldNameReadingTeamTitle = tableName + '.' + fieldNameReadingTeamTitleRaw;
    public static final String fieldNameReadingTeamDescRaw = "readingTeamDesc";
    public static final String fieldNameReadingTeamDesc = tableName + '.' + fieldNameReadingTeamDescRaw;
    public static final String fieldNameReadingTeamStateRaw = "readingTeamState";
    public static final String fieldNameReadingTeamState = tableName + '.' + fieldNameReadingTeamStateRaw;
    public static final String fieldNameReadHistoryCountRaw = "readHistoryCount";
    public static final String fieldNameReadHistoryCount = tableName + '.' + fieldNameReadHistoryCountRaw;
    public static final String fieldNameReadHistoryLikedCountRaw = "readHistoryLikedCount";
    public static final String fieldNameReadHistoryLikedCount = tableName + '.' + fieldNameReadHistoryLikedCountRaw;
    public static final String fieldNameRankWeekRaw = "rankWeek";
    public static final String fieldNameRankWeek = tableName + '.' + fieldNameRankWeekRaw;
    public static final String fieldNameEinkWeekReadRaw = "einkWeekRead";
    public static final String fieldNameEinkWeekRead = tableName + '.' + fieldNameEinkWeekReadRaw;
    /**
     * This is the last column pair. A new column needs its own name pair here, a mask index, a
     * hash constant, a COLUMNS entry, an entry in getAllQueryFields, a setter, and branches in
     * cloneFrom, convertFrom and convertTo.
     */
    public static final String fieldNameEinkTotalReadRaw = "einkTotalRead";
    public static final String fieldNameEinkTotalRead = tableName + '.' + fieldNameEinkTotalReadRaw;
    /**
     * Mask indexes run from 1 to 57 in COLUMNS order. The setters, cloneFrom, convertFrom and
     * convertTo pass the same numbers as literals, so any index changed here must be changed at
     * each of those sites too.
     */
    private static final int fieldMaskId = 1;
    private static final int fieldMaskUserVid = 2;
    private static final int fieldMaskGender = 3;
    private static final int fieldMaskSignature = 4;
    private static final int fieldMaskLocation = 5;
    private static final int fieldMaskTotalReadingTime = 6;
    private static final int fieldMaskCurrentReadingTime = 7;
    private static final int fieldMaskFinishedBookCount = 8;
    private static final int fieldMaskFollowerCount = 9;
    private static final int fieldMaskFollowingCount = 10;
    private static final int fieldMaskBuyCount = 11;
    private static final int fieldMaskReviewCount = 12;
    private static final int fieldMaskReviewLikedCount = 13;
    private static final int fieldMaskReviewCommentedCount = 14;
    private static final int fieldMaskLikeBookCount = 15;
    private static final int fieldMaskBookReviewCount = 16;
    private static final int fieldMaskNoteBookCount = 17;
    private static final int fieldMaskShowType = 18;
    private static final int fieldMaskSignUpTime = 19;
    private static final int fieldMaskSortOrder = 20;
    private static final int fieldMaskBooklistCount = 21;
    private static final int fieldMaskBooklistCollectCount = 22;
    private static final int fieldMaskArticleCount = 23;
    private static final int fieldMaskArticleBookId = 24;
    private static final int fieldMaskArticleDraftCount = 25;
    private static final int fieldMaskArticleReadCount = 26;
    private static final int fieldMaskArticleSubscribeCount = 27;
    private static final int fieldMaskArticleWordCount = 28;
    private static final int fieldMaskAudioCount = 29;
    private static final int fieldMaskAudioListenCount = 30;
    private static final int fieldMaskAudioLikedCount = 31;
    private static final int fieldMaskAudioCommentedCount = 32;
    private static final int fieldMaskTotalLikedCount = 33;
    private static final int fieldMaskVBookCount = 34;
    private static final int fieldMaskVLatestBTitle = 35;
    private static final int fieldMaskFmCount = 36;
    private static final int fieldMaskSameFollowing = 37;
    private static final int fieldMaskHasMPAccount = 38;
    private static final int fieldMaskCanExchange = 39;
    private static final int fieldMaskIsSubscribing = 40;
    private static final int fieldMaskHideMe = 41;
    private static final int fieldMaskFollowerListCount = 42;
    private static final int fieldMaskFollowingListCount = 43;
    private static final int fieldMaskCalvazaSignUpTime = 44;
    private static final int fieldMaskWechatFriendCount = 45;
    private static final int fieldMaskIsHide = 46;
    private static final int fieldMaskIsBlackMe = 47;
    private static final int fieldMaskIsInBlackList = 48;
    private static final int fieldMaskReadingTeamNum = 49;
    private static final int fieldMaskReadingTeamTitle = 50;
    private static final int fieldMaskReadingTeamDesc = 51;
    private static final int fieldMaskReadingTeamState = 52;
    private static final int fieldMaskReadHistoryCount = 53;
    private static final int fieldMaskReadHistoryLikedCount = 54;
    private static final int fieldMaskRankWeek = 55;
    private static final int fieldMaskEinkWeekRead = 56;
    private static final int fieldMaskEinkTotalRead = 57;
    /**
     * convertFrom compares each of these constants with columnNames[i].hashCode(). A cursor column
     * whose name hash matches none of them is ignored, so each value has to be the String hash of
     * its field's raw column name, or that field never loads.
     */
    private static final int fieldHashCodeId;
    private static final int fieldHashCodeUserVid;
    private static final int fieldHashCodeGender;
    private static final int fieldHashCodeSignature;
    private static final int fieldHashCodeLocation;
    private static final int fieldHashCodeTotalReadingTime;
    private static final int fieldHashCodeCurrentReadingTime;
    private static final int fieldHashCodeFinishedBookCount;
    private static final int fieldHashCodeFollowerCount;
    private static final int fieldHashCodeFollowingCount;
    private static final int fieldHashCodeBuyCount;
    private static final int fieldHashCodeReviewCount;
    private static final int fieldHashCodeReviewLikedCount;
    private static final int fieldHashCodeReviewCommentedCount;
    private static final int fieldHashCodeLikeBookCount;
    private static final int fieldHashCodeBookReviewCount;
    private static final int fieldHashCodeNoteBookCount;
    private static final int fieldHashCodeShowType;
    private static final int fieldHashCodeSignUpTime;
    private static final int fieldHashCodeSortOrder;
    private static final int fieldHashCodeBooklistCount;
    private static final int fieldHashCodeBooklistCollectCount;
    private static final int fieldHashCodeArticleCount;
    private static final int fieldHashCodeArticleBookId;
    private static final int fieldHashCodeArticleDraftCount;
    private static final int fieldHashCodeArticleReadCount;
    private static final int fieldHashCodeArticleSubscribeCount;
    private static final int fieldHashCodeArticleWordCount;
    private static final int fieldHashCodeAudioCount;
    private static final int fieldHashCodeAudioListenCount;
    private static final int fieldHashCodeAudioLikedCount;
    private static final int fieldHashCodeAudioCommentedCount;
    private static final int fieldHashCodeTotalLikedCount;
    private static final int fieldHashCodeVBookCount;
    private static final int fieldHashCodeVLatestBTitle;
    private static final int fieldHashCodeFmCount;
    private static final int fieldHashCodeSameFollowing;
    private static final int fieldHashCodeHasMPAccount;
    private static final int fieldHashCodeCanExchange;
    private static final int fieldHashCodeIsSubscribing;
    private static final int fieldHashCodeHideMe;
    private static final int fieldHashCodeFollowerListCount;
    private static final int fieldHashCodeFollowingListCount;
    private static final int fieldHashCodeCalvazaSignUpTime;
    private static final int fieldHashCodeWechatFriendCount;
    private static final int fieldHashCodeIsHide;
    private static final int fieldHashCodeIsBlackMe;
    private static final int fieldHashCodeIsInBlackList;
    private static final int fieldHashCodeReadingTeamNum;
    private static final int fieldHashCodeReadingTeamTitle;
    private static final int fieldHashCodeReadingTeamDesc;
    private static final int fieldHashCodeReadingTeamState;
    private static final int fieldHashCodeReadHistoryCount;
    private static final int fieldHashCodeReadHistoryLikedCount;
    private static final int fieldHashCodeRankWeek;
    private static final int fieldHashCodeEinkWeekRead;
    private static final int fieldHashCodeEinkTotalRead;

    /**
     * Ordered map from raw column name to SQL type. LinkedHashMap keeps insertion order, so
     * createTable and upgradeTable see the columns in mask order. convertFrom also compares its
     * size with the cursor's column count to decide whether to cache.
     */
    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();

    static {
        // Class initialization finishes this block before any static method such as createTable
        // can run, so the hash constants and COLUMNS are fully populated by the time they are
        // used.
        fieldHashCodeId = (-983552031);
        fieldHashCodeUserVid = (-461408960);
        fieldHashCodeGender = (-1259650425);
        fieldHashCodeSignature = (-289674446);
        fieldHashCodeLocation = (748688891);
        fieldHashCodeTotalReadingTime = (-325576229);
        fieldHashCodeCurrentReadingTime = (-1370080506);
        fieldHashCodeFinishedBookCount = (-332232754);
        fieldHashCodeFollowerCount = (541665547);
        fieldHashCodeFollowingCount = (-272135484);
        fieldHashCodeBuyCount = (2132507759);
        fieldHashCodeReviewCount = (1207295121);
        fieldHashCodeReviewLikedCount = (-445663456);
        fieldHashCodeReviewCommentedCount = (-2004246737);
        fieldHashCodeLikeBookCount = (-62513335);
        fieldHashCodeBookReviewCount = (-954859288);
        fieldHashCodeNoteBookCount = (1132483918);
        fieldHashCodeShowType = (-1491169763);
        fieldHashCodeSignUpTime = (-738208533);
        fieldHashCodeSortOrder = (-1390033206);
        fieldHashCodeBooklistCount = (-1383799870);
        fieldHashCodeBooklistCollectCount = (-1560692750);
        fieldHashCodeArticleCount = (-51175169);
        fieldHashCodeArticleBookId = (-1615242252);
        fieldHashCodeArticleDraftCount = (1633053182);
        fieldHashCodeArticleReadCount = (-2011697911);
        fieldHashCodeArticleSubscribeCount = (-867934219);
        fieldHashCodeArticleWordCount = (-8140779);
        fieldHashCodeAudioCount = (-2082949217);
        fieldHashCodeAudioListenCount = (543035928);
        fieldHashCodeAudioLikedCount = (-1811835694);
        fieldHashCodeAudioCommentedCount = (-1162783775);
        fieldHashCodeTotalLikedCount = (-536026432);
        fieldHashCodeVBookCount = (-1317285738);
        fieldHashCodeVLatestBTitle = (-1778879859);
        fieldHashCodeFmCount = (-1092296318);
        fieldHashCodeSameFollowing = (614132293);
        fieldHashCodeHasMPAccount = (-1982846730);
        fieldHashCodeCanExchange = (1284783629);
        fieldHashCodeIsSubscribing = (-2011238025);
        fieldHashCodeHideMe = (-1227624896);
        fieldHashCodeFollowerListCount = (2067455245);
        fieldHashCodeFollowingListCount = (-1127237050);
        fieldHashCodeCalvazaSignUpTime = (-1284478737);
        fieldHashCodeWechatFriendCount = (891308677);
        fieldHashCodeIsHide = (-1190590126);
        fieldHashCodeIsBlackMe = (-1977405465);
        fieldHashCodeIsInBlackList = (639945608);
        fieldHashCodeReadingTeamNum = (406697347);
        fieldHashCodeReadingTeamTitle = (-679659);
        fieldHashCodeReadingTeamDesc = (-277597132);
        fieldHashCodeReadingTeamState = (-1293490);
        fieldHashCodeReadHistoryCount = (-1153825321);
        fieldHashCodeReadHistoryLikedCount = (1255172506);
        fieldHashCodeRankWeek = (-896212858);
        fieldHashCodeEinkWeekRead = (-3396751);
        fieldHashCodeEinkTotalRead = (1435142163);
        // Only id carries a constraint. Every long field is declared "integer", every String field
        // "varchar", and all remaining columns "integer".
        COLUMNS.put(fieldNameIdRaw, "integer primary key");
        COLUMNS.put(fieldNameUserVidRaw, "varchar");
        COLUMNS.put(fieldNameGenderRaw, "integer");
        COLUMNS.put(fieldNameSignatureRaw, "varchar");
        COLUMNS.put(fieldNameLocationRaw, "varchar");
        COLUMNS.put(fieldNameTotalReadingTimeRaw, "integer");
        COLUMNS.put(fieldNameCurrentReadingTimeRaw, "integer");
        COLUMNS.put(fieldNameFinishedBookCountRaw, "integer");
        COLUMNS.put(fieldNameFollowerCountRaw, "integer");
        COLUMNS.put(fieldNameFollowingCountRaw, "integer");
        COLUMNS.put(fieldNameBuyCountRaw, "integer");
        COLUMNS.put(fieldNameReviewCountRaw, "integer");
        COLUMNS.put(fieldNameReviewLikedCountRaw, "integer");
        COLUMNS.put(fieldNameReviewCommentedCountRaw, "integer");
        COLUMNS.put(fieldNameLikeBookCountRaw, "integer");
        COLUMNS.put(fieldNameBookReviewCountRaw, "integer");
        COLUMNS.put(fieldNameNoteBookCountRaw, "integer");
        COLUMNS.put(fieldNameShowTypeRaw, "integer");
        COLUMNS.put(fieldNameSignUpTimeRaw, "integer");
        COLUMNS.put(fieldNameSortOrderRaw, "integer");
        COLUMNS.put(fieldNameBooklistCountRaw, "integer");
        COLUMNS.put(fieldNameBooklistCollectCountRaw, "integer");
        COLUMNS.put(fieldNameArticleCountRaw, "integer");
        COLUMNS.put(fieldNameArticleBookIdRaw, "varchar");
        COLUMNS.put(fieldNameArticleDraftCountRaw, "integer");
        COLUMNS.put(fieldNameArticleReadCountRaw, "integer");
        COLUMNS.put(fieldNameArticleSubscribeCountRaw, "integer");
        COLUMNS.put(fieldNameArticleWordCountRaw, "integer");
        COLUMNS.put(fieldNameAudioCountRaw, "integer");
        COLUMNS.put(fieldNameAudioListenCountRaw, "integer");
        COLUMNS.put(fieldNameAudioLikedCountRaw, "integer");
        COLUMNS.put(fieldNameAudioCommentedCountRaw, "integer");
        COLUMNS.put(fieldNameTotalLikedCountRaw, "integer");
        COLUMNS.put(fieldNameVBookCountRaw, "integer");
        COLUMNS.put(fieldNameVLatestBTitleRaw, "varchar");
        COLUMNS.put(fieldNameFmCountRaw, "integer");
        COLUMNS.put(fieldNameSameFollowingRaw, "integer");
        COLUMNS.put(fieldNameHasMPAccountRaw, "integer");
        COLUMNS.put(fieldNameCanExchangeRaw, "integer");
        // The one column with a default; it agrees with the field initializer isSubscribing = 1.
        COLUMNS.put(fieldNameIsSubscribingRaw, "integer default 1");
        COLUMNS.put(fieldNameHideMeRaw, "integer");
        COLUMNS.put(fieldNameFollowerListCountRaw, "integer");
        COLUMNS.put(fieldNameFollowingListCountRaw, "integer");
        COLUMNS.put(fieldNameCalvazaSignUpTimeRaw, "integer");
        COLUMNS.put(fieldNameWechatFriendCountRaw, "integer");
        COLUMNS.put(fieldNameIsHideRaw, "integer");
        COLUMNS.put(fieldNameIsBlackMeRaw, "integer");
        COLUMNS.put(fieldNameIsInBlackListRaw, "integer");
        COLUMNS.put(fieldNameReadingTeamNumRaw, "varchar");
        COLUMNS.put(fieldNameReadingTeamTitleRaw, "varchar");
        COLUMNS.put(fieldNameReadingTeamDescRaw, "varchar");
        COLUMNS.put(fieldNameReadingTeamStateRaw, "integer");
        COLUMNS.put(fieldNameReadHistoryCountRaw, "integer");
        COLUMNS.put(fieldNameReadHistoryLikedCountRaw, "integer");
        COLUMNS.put(fieldNameRankWeekRaw, "integer");
        COLUMNS.put(fieldNameEinkWeekReadRaw, "integer");
        COLUMNS.put(fieldNameEinkTotalReadRaw, "integer");
    }

    /**
     * Returns "id", the column declared "integer primary key" in COLUMNS.
     */
    public String getPrimaryKeyName() {
        return primaryKey;
    }

    /**
     * Supplies the same table name to the Domain base class that the static helpers use.
     */
    protected String getTableName() {
        return tableName;
    }

    /**
     * "if not exists" makes repeated calls harmless. The index covers userVid, the column the id
     * is hashed from.
     */
    public static void createIndex(SQLiteDatabase database) {
        database.execSQL("create index if not exists UserInfo_userVidIndex on " + tableName + "(userVid)");
    }

    /**
     * Builds the table from the ordered COLUMNS map, so the schema's column order and types follow
     * that map.
     */
    public static void createTable(SQLiteDatabase database) {
        Domain.createTable(database, tableName, COLUMNS);
    }

    /**
     * Deletes matching rows with whereArgs bound to the clause's placeholders, passing both
     * through unchanged. This method itself makes no call to Cache, so objects cached by
     * convertFrom are not removed here.
     */
    public static void delete(SQLiteDatabase database, String whereClause, String[] whereArgs) {
        database.delete(tableName, whereClause, whereArgs);
    }

    /**
     * Delegates to Domain.dropTable with this table's name.
     */
    public static void dropTable(SQLiteDatabase database) {
        Domain.dropTable(database, tableName);
    }

    /**
     * Computes the id for a given userVid without building an instance. It returns the same value
     * the private generateId() gives an object whose userVid is key.
     */
    public static int generateId(String key) {
        return hashId(key);
    }

    /**
     * Lists every raw column name in COLUMNS order and passes the list with the table name to
     * Domain.generatePrefixedFields. This array is kept separately from COLUMNS, so a new column
     * must be added to both.
     */
    public static String getAllQueryFields() {
        return Domain.generatePrefixedFields(tableName, new String[]{"id", "userVid", "gender", "signature", "location", "totalReadingTime", "currentReadingTime", "finishedBookCount", "followerCount", "followingCount", "buyCount", "reviewCount", "reviewLikedCount", "reviewCommentedCount", "likeBookCount", "bookReviewCount", "noteBookCount", "showType", "signUpTime", "sortOrder", "booklistCount", "booklistCollectCount", "articleCount", "articleBookId", "articleDraftCount", "articleReadCount", "articleSubscribeCount", "articleWordCount", "audioCount", "audioListenCount", "audioLikedCount", "audioCommentedCount", "totalLikedCount", "vBookCount", "vLatestBTitle", "fmCount", "sameFollowing", "hasMPAccount", "canExchange", "isSubscribing", "hideMe", "followerListCount", "followingListCount", "calvazaSignUpTime", "wechatFriendCount", "isHide", "isBlackMe", "isInBlackList", "readingTeamNum", "readingTeamTitle", "readingTeamDesc", "readingTeamState", "readHistoryCount", "readHistoryLikedCount", "rankWeek", "einkWeekRead", "einkTotalRead"});
    }

    /**
     * Scans fields for the exact string "id": hasId becomes 1 at the first match and 0 if there is
     * none. A null array throws at fields.length, and a null element throws at equals.
     */
    public static String getQueryFields(String... fields) {
        int index = 0;
        int hasId;
        while (true) {
            if (index >= fields.length) {
                hasId = 0;
                break;
            } else if (fields[index].equals("id")) {
                hasId = 1;
                break;
            } else {
                index = index + 1;
            }
        }
        // When "id" is already present, queryFields refers to the caller's own array and no copy
        // is made.
        String[] queryFields = fields;
        // the primary key is always part of the query
        if (hasId == 0) {
            // Example: fields {"userVid","gender"} gives the three-slot array
            // {"userVid","gender","id"}, and an empty call gives {"id"}. The new array receives
            // the extra slot; the caller's array is not resized.
            String[] fieldsWithId = new String[(fields.length + 1)];
            System.arraycopy(fields, 0, fieldsWithId, 0, fields.length);
            queryFields = fieldsWithId;
            // Written after queryFields already points at fieldsWithId; both names refer to the
            // same array, so the appended "id" reaches generatePrefixedFields.
            fieldsWithId[fields.length] = "id";
        }
        // Receives the table name plus the possibly extended list, with "id" last when it was
        // appended.
        return Domain.generatePrefixedFields(tableName, queryFields);
    }

    /**
     * Hook called by upgradeTable with the columns that Domain.upgradeTable returned; its body
     * performs no work.
     */
    public static void migrateData(SQLiteDatabase database, LinkedHashMap<String, String> upgradedColumns) {
    }

    /**
     * The schema step runs first, so migrateData sees the upgraded table. The same map is then
     * returned to the caller.
     */
    public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase database) {
        LinkedHashMap<String, String> upgradedColumns = Domain.upgradeTable(database, tableName, COLUMNS);
        migrateData(database, upgradedColumns);
        return upgradedColumns;
    }

    /**
     * Checks mask 2, not the value. setUserVid(null) passes this check, while an object whose
     * userVid was never set or read throws. getId and generatePrimaryKeyOrThrow call this before
     * hashing.
     */
    private void validPrimaryKeyOrThrow() {
        if (!hasMask(2)) {
            throw new RuntimeException("userVid is/are required to generate primaryKey before saving");
        }
    }

    /**
     * Copies only the fields whose mask is set in the source, each through its setter so this
     * object's masks are set as well. Fields that are unset in the source keep their current
     * values here. A null argument fails with a NullPointerException while building the error
     * message, because instanceof is false for null.
     */
    public <T extends Domain> void cloneFrom(T domain) {
        if (!(domain instanceof UserInfo)) {
            throw new RuntimeException("cloneFrom different type " + domain.getClass());
        }
        UserInfo userInfo = (UserInfo) domain;
        // id is copied before userVid, and setUserVid clears mask 1. A source with both masks
        // therefore leaves this object with userVid set and the id mask cleared; the next getId
        // rehashes userVid, which reproduces the source's id when that id was itself generated.
        if (userInfo.hasMask(1)) {
            // getId runs only when mask 1 is set in the source, so it just returns the stored
            // value and never hashes or throws here.
            setId(userInfo.getId());
        }
        if (userInfo.hasMask(2)) {
            setUserVid(userInfo.getUserVid());
        }
        if (userInfo.hasMask(3)) {
            setGender(userInfo.getGender());
        }
        if (userInfo.hasMask(4)) {
            setSignature(userInfo.getSignature());
        }
        if (userInfo.hasMask(5)) {
            setLocation(userInfo.getLocation());
        }
        if (userInfo.hasMask(6)) {
            setTotalReadingTime(userInfo.getTotalReadingTime());
        }
        if (userInfo.hasMask(7)) {
            setCurrentReadingTime(userInfo.getCurrentReadingTime());
        }
        if (userInfo.hasMask(8)) {
            setFinishedBookCount(userInfo.getFinishedBookCount());
        }
        if (userInfo.hasMask(9)) {
            setFollowerCount(userInfo.getFollowerCount());
        }
        if (userInfo.hasMask(10)) {
            setFollowingCount(userInfo.getFollowingCount());
        }
        if (userInfo.hasMask(11)) {
            setBuyCount(userInfo.getBuyCount());
        }
        if (userInfo.hasMask(12)) {
            setReviewCount(userInfo.getReviewCount());
        }
        if (userInfo.hasMask(13)) {
            setReviewLikedCount(userInfo.getReviewLikedCount());
        }
        if (userInfo.hasMask(14)) {
            setReviewCommentedCount(userInfo.getReviewCommentedCount());
        }
        if (userInfo.hasMask(15)) {
            setLikeBookCount(userInfo.getLikeBookCount());
        }
        if (userInfo.hasMask(16)) {
            setBookReviewCount(userInfo.getBookReviewCount());
        }
        if (userInfo.hasMask(17)) {
            setNoteBookCount(userInfo.getNoteBookCount());
        }
        if (userInfo.hasMask(18)) {
            setShowType(userInfo.getShowType());
        }
        if (userInfo.hasMask(19)) {
            setSignUpTime(userInfo.getSignUpTime());
        }
        if (userInfo.hasMask(20)) {
            setSortOrder(userInfo.getSortOrder());
        }
        if (userInfo.hasMask(21)) {
            setBooklistCount(userInfo.getBooklistCount());
        }
        if (userInfo.hasMask(22)) {
            setBooklistCollectCount(userInfo.getBooklistCollectCount());
        }
        if (userInfo.hasMask(23)) {
            setArticleCount(userInfo.getArticleCount());
        }
        if (userInfo.hasMask(24)) {
            setArticleBookId(userInfo.getArticleBookId());
        }
        if (userInfo.hasMask(25)) {
            setArticleDraftCount(userInfo.getArticleDraftCount());
        }
        if (userInfo.hasMask(26)) {
            setArticleReadCount(userInfo.getArticleReadCount());
        }
        if (userInfo.hasMask(27)) {
            setArticleSubscribeCount(userInfo.getArticleSubscribeCount());
        }
        if (userInfo.hasMask(28)) {
            setArticleWordCount(userInfo.getArticleWordCount());
        }
        if (userInfo.hasMask(29)) {
            setAudioCount(userInfo.getAudioCount());
        }
        if (userInfo.hasMask(30)) {
            setAudioListenCount(userInfo.getAudioListenCount());
        }
        if (userInfo.hasMask(31)) {
            setAudioLikedCount(userInfo.getAudioLikedCount());
        }
        if (userInfo.hasMask(32)) {
            setAudioCommentedCount(userInfo.getAudioCommentedCount());
        }
        if (userInfo.hasMask(33)) {
            setTotalLikedCount(userInfo.getTotalLikedCount());
        }
        if (userInfo.hasMask(34)) {
            setVBookCount(userInfo.getVBookCount());
        }
        if (userInfo.hasMask(35)) {
            setVLatestBTitle(userInfo.getVLatestBTitle());
        }
        if (userInfo.hasMask(36)) {
            setFmCount(userInfo.getFmCount());
        }
        if (userInfo.hasMask(37)) {
            setSameFollowing(userInfo.getSameFollowing());
        }
        if (userInfo.hasMask(38)) {
            setHasMPAccount(userInfo.getHasMPAccount());
        }
        if (userInfo.hasMask(39)) {
            setCanExchange(userInfo.getCanExchange());
        }
        // If the source's mask 40 is unset, this object keeps its own isSubscribing, which is 1 on
        // a fresh instance.
        if (userInfo.hasMask(40)) {
            setIsSubscribing(userInfo.getIsSubscribing());
        }
        if (userInfo.hasMask(41)) {
            setHideMe(userInfo.getHideMe());
        }
        if (userInfo.hasMask(42)) {
            setFollowerListCount(userInfo.getFollowerListCount());
        }
        if (userInfo.hasMask(43)) {
            setFollowingListCount(userInfo.getFollowingListCount());
        }
        if (userInfo.hasMask(44)) {
            setCalvazaSignUpTime(userInfo.getCalvazaSignUpTime());
        }
        if (userInfo.hasMask(45)) {
            setWechatFriendCount(userInfo.getWechatFriendCount());
        }
        if (userInfo.hasMask(46)) {
            setIsHide(userInfo.getIsHide());
        }
        if (userInfo.hasMask(47)) {
            setIsBlackMe(userInfo.getIsBlackMe());
        }
        if (userInfo.hasMask(48)) {
            setIsInBlackList(userInfo.getIsInBlackList());
        }
        if (userInfo.hasMask(49)) {
            setReadingTeamNum(userInfo.getReadingTeamNum());
        }
        if (userInfo.hasMask(50)) {
            setReadingTeamTitle(userInfo.getReadingTeamTitle());
        }
        if (userInfo.hasMask(51)) {
            setReadingTeamDesc(userInfo.getReadingTeamDesc());
        }
        if (userInfo.hasMask(52)) {
            setReadingTeamState(userInfo.getReadingTeamState());
        }
        if (userInfo.hasMask(53)) {
            setReadHistoryCount(userInfo.getReadHistoryCount());
        }
        if (userInfo.hasMask(54)) {
            setReadHistoryLikedCount(userInfo.getReadHistoryLikedCount());
        }
        if (userInfo.hasMask(55)) {
            setRankWeek(userInfo.getRankWeek());
        }
        if (userInfo.hasMask(56)) {
            setEinkWeekRead(userInfo.getEinkWeekRead());
        }
        // This is the final field. The checks run in mask order, and no setter other than
        // setUserVid clears a mask, so no later copy undoes an earlier one except for that id
        // case.
        if (userInfo.hasMask(57)) {
            setEinkTotalRead(userInfo.getEinkTotalRead());
        }
    }

    /**
     * Prints every field regardless of its mask, so unset fields show their defaults: 0, null, or
     * 1 for IsSubscribing. It calls getId first, which throws when neither id nor userVid has been
     * set; toString does not have that problem.
     */
    public String completeString() {
        return "Id=" + getId() + " UserVid=" + getUserVid() + " Gender=" + getGender() + " Signature=" + getSignature() + " Location=" + getLocation() + " TotalReadingTime=" + getTotalReadingTime() + " CurrentReadingTime=" + getCurrentReadingTime() + " FinishedBookCount=" + getFinishedBookCount() + " FollowerCount=" + getFollowerCount() + " FollowingCount=" + getFollowingCount() + " BuyCount=" + getBuyCount() + " ReviewCount=" + getReviewCount() + " ReviewLikedCount=" + getReviewLikedCount() + " ReviewCommentedCount=" + getReviewCommentedCount() + " LikeBookCount=" + getLikeBookCount() + " BookReviewCount=" + getBookReviewCount() + " NoteBookCount=" + getNoteBookCount() + " ShowType=" + getShowType() + " SignUpTime=" + getSignUpTime() + " SortOrder=" + getSortOrder() + " BooklistCount=" + getBooklistCount() + " BooklistCollectCount=" + getBooklistCollectCount() + " ArticleCount=" + getArticleCount() + " ArticleBookId=" + getArticleBookId() + " ArticleDraftCount=" + getArticleDraftCount() + " ArticleReadCount=" + getArticleReadCount() + " ArticleSubscribeCount=" + getArticleSubscribeCount() + " ArticleWordCount=" + getArticleWordCount() + " AudioCount=" + getAudioCount() + " AudioListenCount=" + getAudioListenCount() + " AudioLikedCount=" + getAudioLikedCount() + " AudioCommentedCount=" + getAudioCommentedCount() + " TotalLikedCount=" + getTotalLikedCount() + " VBookCount=" + getVBookCount() + " VLatestBTitle=" + getVLatestBTitle() + " FmCount=" + getFmCount() + " SameFollowing=" + getSameFollowing() + " HasMPAccount=" + getHasMPAccount() + " CanExchange=" + getCanExchange() + " IsSubscribing=" + getIsSubscribing() + " HideMe=" + getHideMe() + " FollowerListCount=" + getFollowerListCount() + " FollowingListCount=" + getFollowingListCount() + " CalvazaSignUpTime=" + getCalvazaSignUpTime() + " WechatFriendCount=" + getWechatFriendCount() + " IsHide=" + getIsHide() + " IsBlackMe=" + getIsBlackMe() + " IsInBlackList=" + getIsInBlackList() + " ReadingTeamNum=" + getReadingTeamNum() + " ReadingTeamTitle=" + getReadingTeamTitle() + " ReadingTeamDesc=" + getReadingTeamDesc() + " ReadingTeamState=" + getReadingTeamState() + " ReadHistoryCount=" + getReadHistoryCount() + " ReadHistoryLikedCount=" + getReadHistoryLikedCount() + " RankWeek=" + getRankWeek() + " EinkWeekRead=" + getEinkWeekRead() + " EinkTotalRead=" + getEinkTotalRead() + " ";
    }

    /**
     * Fills this object from the cursor's current row. Nothing happens unless the cursor is an
     * AbstractCursor with non-null column names. The Cache for the cursor's database is tried
     * first, and columns are read one by one only when its clone call returns false.
     */
    public void convertFrom(Cursor cursor) {
        String[] columnNames = cursor.getColumnNames();
        if ((columnNames != null) && ((cursor instanceof AbstractCursor))) {
            AbstractCursor abstract_cursor = (AbstractCursor) cursor;
            // A true result means the cache has already filled this object, so both the column
            // loop and the cache put below are skipped.
            if (!Cache.from(abstract_cursor.getDatabase()).getCache(UserInfo.class).clone(abstract_cursor, this, null)) {
                int i = 0;
                while (i < columnNames.length) {
                    // A column is taken only when its name hash equals one of the constants.
                    // Unmatched names fall through every branch and are ignored, and i still
                    // advances.
                    int j = columnNames[i].hashCode();
                    // id and userVid are stored and masked unconditionally. Every other field is
                    // masked only when the read value differs from its current one.
                    if (j == fieldHashCodeId) {
                        this.id = abstract_cursor.getInt(i);
                        setMask(1);
                    } else if (j == fieldHashCodeUserVid) {
                        // Assigned directly rather than through setUserVid. This keeps mask 1 set
                        // by an id column earlier in the row, whatever the column order.
                        this.userVid = abstract_cursor.getString(i);
                        setMask(2);
                    } else if (j == fieldHashCodeGender) {
                        // Example: on a fresh object gender is 0. A row holding 0 leaves mask 3
                        // unset and convertTo later omits the column, while a row holding 2 stores
                        // 2 and sets mask 3.
                        int k = abstract_cursor.getInt(i);
                        if (this.gender != k) {
                            this.gender = k;
                            setMask(3);
                        }
                    } else if (j == fieldHashCodeSignature) {
                        String str1 = abstract_cursor.getString(i);
                        // String fields are compared with !=, so a null column read into a field
                        // that is still null sets no mask.
                        if (this.signature != str1) {
                            this.signature = str1;
                            setMask(4);
                        }
                    } else if (j == fieldHashCodeLocation) {
                        String str2 = abstract_cursor.getString(i);
                        if (this.location != str2) {
                            this.location = str2;
                            setMask(5);
                        }
                    } else if (j == fieldHashCodeTotalReadingTime) {
                        // Long columns are compared the same way; a value equal to the field, such
                        // as 0 on a new object, leaves mask 6 unset.
                        long l = abstract_cursor.getLong(i);
                        if (this.totalReadingTime != l) {
                            this.totalReadingTime = l;
                            setMask(6);
                        }
                    } else if (j == fieldHashCodeCurrentReadingTime) {
                        long l = abstract_cursor.getLong(i);
                        if (this.currentReadingTime != l) {
                            this.currentReadingTime = l;
                            setMask(7);
                        }
                    } else if (j == fieldHashCodeFinishedBookCount) {
                        int k = abstract_cursor.getInt(i);
                        if (this.finishedBookCount != k) {
                            this.finishedBookCount = k;
                            setMask(8);
                        }
                    } else if (j == fieldHashCodeFollowerCount) {
                        int k = abstract_cursor.getInt(i);
                        if (this.followerCount != k) {
                            this.followerCount = k;
                            setMask(9);
                        }
                    } else if (j == fieldHashCodeFollowingCount) {
                        int k = abstract_cursor.getInt(i);
                        if (this.followingCount != k) {
                            this.followingCount = k;
                            setMask(10);
                        }
                    } else if (j == fieldHashCodeBuyCount) {
                        int k = abstract_cursor.getInt(i);
                        if (this.buyCount != k) {
                            this.buyCount = k;
                            setMask(11);
                        }
                    } else if (j == fieldHashCodeReviewCount) {
                        int k = abstract_cursor.getInt(i);
                        if (this.reviewCount != k) {
                            this.reviewCount = k;
                            setMask(12);
                        }
                    } else if (j == fieldHashCodeReviewLikedCount) {
                        int k = abstract_cursor.getInt(i);
                        if (this.reviewLikedCount != k) {
                            this.reviewLikedCount = k;
                            setMask(13);
                        }
                    } else if (j == fieldHashCodeReviewCommentedCount) {
                        int k = abstract_cursor.getInt(i);
                        if (this.reviewCommentedCount != k) {
                            this.reviewCommentedCount = k;
                            setMask(14);
                        }
                    } else if (j == fieldHashCodeLikeBookCount) {
                        int k = abstract_cursor.getInt(i);
                        if (this.likeBookCount != k) {
                            this.likeBookCount = k;
                            setMask(15);
                        }
                    } else if (j == fieldHashCodeBookReviewCount) {
                        int k = abstract_cursor.getInt(i);
                        if (this.bookReviewCount != k) {
                            this.bookReviewCount = k;
                            setMask(16);
                        }
                    } else if (j == fieldHashCodeNoteBookCount) {
                        int k = abstract_cursor.getInt(i);
                        if (this.noteBookCount != k) {
                            this.noteBookCount = k;
                            setMask(17);
                        }
                    } else if (j == fieldHashCodeShowType) {
                        int k = abstract_cursor.getInt(i);
                        if (this.showType != k) {
                            this.showType = k;
                            setMask(18);
                        }
                    } else if (j == fieldHashCodeSignUpTime) {
                        long l = abstract_cursor.getLong(i);
                        if (this.signUpTime != l) {
                            this.signUpTime = l;
                            setMask(19);
                        }
                    } else if (j == fieldHashCodeSortOrder) {
                        int k = abstract_cursor.getInt(i);
                        if (this.sortOrder != k) {
                            this.sortOrder = k;
                            setMask(20);
                        }
                    } else if (j == fieldHashCodeBooklistCount) {
                        int k = abstract_cursor.getInt(i);
                        if (this.booklistCount != k) {
                            this.booklistCount = k;
                            setMask(21);
                        }
                    } else if (j == fieldHashCodeBooklistCollectCount) {
                        int k = abstract_cursor.getInt(i);
                        if (this.booklistCollectCount != k) {
                            this.booklistCollectCount = k;
                            setMask(22);
                        }
                    } else if (j == fieldHashCodeArticleCount) {
                        int k = abstract_cursor.getInt(i);
                        if (this.articleCount != k) {
                            this.articleCount = k;
                            setMask(23);
                        }
                    } else if (j == fieldHashCodeArticleBookId) {
                        String str = abstract_cursor.getString(i);
                        if (this.articleBookId != str) {
                            this.articleBookId = str;
                            setMask(24);
                        }
                    } else if (j == fieldHashCodeArticleDraftCount) {
                        int k = abstract_cursor.getInt(i);
                        if (this.articleDraftCount != k) {
                            this.articleDraftCount = k;
                            setMask(25);
                        }
                    } else if (j == fieldHashCodeArticleReadCount) {
                        int k = abstract_cursor.getInt(i);
                        if (this.articleReadCount != k) {
                            this.articleReadCount = k;
                            setMask(26);
                        }
                    } else if (j == fieldHashCodeArticleSubscribeCount) {
                        int k = abstract_cursor.getInt(i);
                        if (this.articleSubscribeCount != k) {
                            this.articleSubscribeCount = k;
                            setMask(27);
                        }
                    } else if (j == fieldHashCodeArticleWordCount) {
                        int k = abstract_cursor.getInt(i);
                        if (this.articleWordCount != k) {
                            this.articleWordCount = k;
                            setMask(28);
                        }
                    } else if (j == fieldHashCodeAudioCount) {
                        int k = abstract_cursor.getInt(i);
                        if (this.audioCount != k) {
                            this.audioCount = k;
                            setMask(29);
                        }
                    } else if (j == fieldHashCodeAudioListenCount) {
                        int k = abstract_cursor.getInt(i);
                        if (this.audioListenCount != k) {
                            this.audioListenCount = k;
                            setMask(30);
                        }
                    } else if (j == fieldHashCodeAudioLikedCount) {
                        int k = abstract_cursor.getInt(i);
                        if (this.audioLikedCount != k) {
                            this.audioLikedCount = k;
                            setMask(31);
                        }
                    } else if (j == fieldHashCodeAudioCommentedCount) {
                        int k = abstract_cursor.getInt(i);
                        if (this.audioCommentedCount != k) {
                            this.audioCommentedCount = k;
                            setMask(32);
                        }
                    } else if (j == fieldHashCodeTotalLikedCount) {
                        int k = abstract_cursor.getInt(i);
                        if (this.totalLikedCount != k) {
                            this.totalLikedCount = k;
                            setMask(33);
                        }
                    } else if (j == fieldHashCodeVBookCount) {
                        int k = abstract_cursor.getInt(i);
                        if (this.vBookCount != k) {
                            this.vBookCount = k;
                            setMask(34);
                        }
                    } else if (j == fieldHashCodeVLatestBTitle) {
                        String str = abstract_cursor.getString(i);
                        if (this.vLatestBTitle != str) {
                            this.vLatestBTitle = str;
                            setMask(35);
                        }
                    } else if (j == fieldHashCodeFmCount) {
                        int k = abstract_cursor.getInt(i);
                        if (this.fmCount != k) {
                            this.fmCount = k;
                            setMask(36);
                        }
                    } else if (j == fieldHashCodeSameFollowing) {
                        int k = abstract_cursor.getInt(i);
                        if (this.sameFollowing != k) {
                            this.sameFollowing = k;
                            setMask(37);
                        }
                    } else if (j == fieldHashCodeHasMPAccount) {
                        int k = abstract_cursor.getInt(i);
                        if (this.hasMPAccount != k) {
                            this.hasMPAccount = k;
                            setMask(38);
                        }
                    } else if (j == fieldHashCodeCanExchange) {
                        int k = abstract_cursor.getInt(i);
                        if (this.canExchange != k) {
                            this.canExchange = k;
                            setMask(39);
                        }
                    } else if (j == fieldHashCodeIsSubscribing) {
                        // The field starts at 1, so a stored 1 sets no mask here, while a stored 0
                        // stores 0 and sets mask 40.
                        int k = abstract_cursor.getInt(i);
                        if (this.isSubscribing != k) {
                            this.isSubscribing = k;
                            setMask(40);
                        }
                    } else if (j == fieldHashCodeHideMe) {
                        int k = abstract_cursor.getInt(i);
                        if (this.hideMe != k) {
                            this.hideMe = k;
                            setMask(41);
                        }
                    } else if (j == fieldHashCodeFollowerListCount) {
                        int k = abstract_cursor.getInt(i);
                        if (this.followerListCount != k) {
                            this.followerListCount = k;
                            setMask(42);
                        }
                    } else if (j == fieldHashCodeFollowingListCount) {
                        int k = abstract_cursor.getInt(i);
                        if (this.followingListCount != k) {
                            this.followingListCount = k;
                            setMask(43);
                        }
                    } else if (j == fieldHashCodeCalvazaSignUpTime) {
                        long l = abstract_cursor.getLong(i);
                        if (this.calvazaSignUpTime != l) {
                            this.calvazaSignUpTime = l;
                            setMask(44);
                        }
                    } else if (j == fieldHashCodeWechatFriendCount) {
                        int k = abstract_cursor.getInt(i);
                        if (this.wechatFriendCount != k) {
                            this.wechatFriendCount = k;
                            setMask(45);
                        }
                    } else if (j == fieldHashCodeIsHide) {
                        int k = abstract_cursor.getInt(i);
                        if (this.isHide != k) {
                            this.isHide = k;
                            setMask(46);
                        }
                    } else if (j == fieldHashCodeIsBlackMe) {
                        int k = abstract_cursor.getInt(i);
                        if (this.isBlackMe != k) {
                            this.isBlackMe = k;
                            setMask(47);
                        }
                    } else if (j == fieldHashCodeIsInBlackList) {
                        int k = abstract_cursor.getInt(i);
                        if (this.isInBlackList != k) {
                            this.isInBlackList = k;
                            setMask(48);
                        }
                    } else if (j == fieldHashCodeReadingTeamNum) {
                        String str = abstract_cursor.getString(i);
                        if (this.readingTeamNum != str) {
                            this.readingTeamNum = str;
                            setMask(49);
                        }
                    } else if (j == fieldHashCodeReadingTeamTitle) {
                        String str = abstract_cursor.getString(i);
                        if (this.readingTeamTitle != str) {
                            this.readingTeamTitle = str;
                            setMask(50);
                        }
                    } else if (j == fieldHashCodeReadingTeamDesc) {
                        String str = abstract_cursor.getString(i);
                        if (this.readingTeamDesc != str) {
                            this.readingTeamDesc = str;
                            setMask(51);
                        }
                    } else if (j == fieldHashCodeReadingTeamState) {
                        int k = abstract_cursor.getInt(i);
                        if (this.readingTeamState != k) {
                            this.readingTeamState = k;
                            setMask(52);
                        }
                    } else if (j == fieldHashCodeReadHistoryCount) {
                        int k = abstract_cursor.getInt(i);
                        if (this.readHistoryCount != k) {
                            this.readHistoryCount = k;
                            setMask(53);
                        }
                    } else if (j == fieldHashCodeReadHistoryLikedCount) {
                        int k = abstract_cursor.getInt(i);
                        if (this.readHistoryLikedCount != k) {
                            this.readHistoryLikedCount = k;
                            setMask(54);
                        }
                    } else if (j == fieldHashCodeRankWeek) {
                        int k = abstract_cursor.getInt(i);
                        if (this.rankWeek != k) {
                            this.rankWeek = k;
                            setMask(55);
                        }
                    } else if (j == fieldHashCodeEinkWeekRead) {
                        long l = abstract_cursor.getLong(i);
                        if (this.einkWeekRead != l) {
                            this.einkWeekRead = l;
                            setMask(56);
                        }
                    } else if (j == fieldHashCodeEinkTotalRead) {
                        long l = abstract_cursor.getLong(i);
                        if (this.einkTotalRead != l) {
                            this.einkTotalRead = l;
                            setMask(57);
                        }
                    }
                    // Advances once per column. i is also the cursor column index passed to each
                    // getter.
                    i += 1;
                }
                // Caches the object only when the cursor had as many columns as COLUMNS, which is
                // 57. A partial projection is never cached. Only the count is compared, not the
                // names.
                if (COLUMNS.size() == columnNames.length) {
                    // The cache key is getPrimaryKeyValue(), which is getId(). If the row supplied
                    // neither id nor userVid, getId throws here.
                    Cache.from(abstract_cursor.getDatabase()).getCache(UserInfo.class).put(Integer.valueOf(getPrimaryKeyValue()), this);
                }
            }
        }
    }

    /**
     * Builds a fresh ContentValues holding only masked fields, keyed by raw column name, with
     * numbers boxed as Integer or Long. Example: a new object after setUserVid(v) alone yields one
     * key, userVid, because that setter clears mask 1.
     */
    public ContentValues convertTo() {
        ContentValues values = new ContentValues();
        // id is included only when mask 1 is set. Call getId() or generatePrimaryKeyOrThrow()
        // first if the row must carry its id; both set the mask through setId.
        if (hasMask(1)) {
            values.put("id", Integer.valueOf(this.id));
        }
        if (hasMask(2)) {
            values.put("userVid", this.userVid);
        }
        if (hasMask(3)) {
            values.put("gender", Integer.valueOf(this.gender));
        }
        if (hasMask(4)) {
            values.put("signature", this.signature);
        }
        if (hasMask(5)) {
            values.put("location", this.location);
        }
        if (hasMask(6)) {
            values.put("totalReadingTime", Long.valueOf(this.totalReadingTime));
        }
        if (hasMask(7)) {
            values.put("currentReadingTime", Long.valueOf(this.currentReadingTime));
        }
        if (hasMask(8)) {
            values.put("finishedBookCount", Integer.valueOf(this.finishedBookCount));
        }
        if (hasMask(9)) {
            values.put("followerCount", Integer.valueOf(this.followerCount));
        }
        if (hasMask(10)) {
            values.put("followingCount", Integer.valueOf(this.followingCount));
        }
        if (hasMask(11)) {
            values.put("buyCount", Integer.valueOf(this.buyCount));
        }
        if (hasMask(12)) {
            values.put("reviewCount", Integer.valueOf(this.reviewCount));
        }
        if (hasMask(13)) {
            values.put("reviewLikedCount", Integer.valueOf(this.reviewLikedCount));
        }
        if (hasMask(14)) {
            values.put("reviewCommentedCount", Integer.valueOf(this.reviewCommentedCount));
        }
        if (hasMask(15)) {
            values.put("likeBookCount", Integer.valueOf(this.likeBookCount));
        }
        if (hasMask(16)) {
            values.put("bookReviewCount", Integer.valueOf(this.bookReviewCount));
        }
        if (hasMask(17)) {
            values.put("noteBookCount", Integer.valueOf(this.noteBookCount));
        }
        if (hasMask(18)) {
            values.put("showType", Integer.valueOf(this.showType));
        }
        if (hasMask(19)) {
            values.put("signUpTime", Long.valueOf(this.signUpTime));
        }
        if (hasMask(20)) {
            values.put("sortOrder", Integer.valueOf(this.sortOrder));
        }
        if (hasMask(21)) {
            values.put("booklistCount", Integer.valueOf(this.booklistCount));
        }
        if (hasMask(22)) {
            values.put("booklistCollectCount", Integer.valueOf(this.booklistCollectCount));
        }
        if (hasMask(23)) {
            values.put("articleCount", Integer.valueOf(this.articleCount));
        }
        if (hasMask(24)) {
            values.put("articleBookId", this.articleBookId);
        }
        if (hasMask(25)) {
            values.put("articleDraftCount", Integer.valueOf(this.articleDraftCount));
        }
        if (hasMask(26)) {
            values.put("articleReadCount", Integer.valueOf(this.articleReadCount));
        }
        if (hasMask(27)) {
            values.put("articleSubscribeCount", Integer.valueOf(this.articleSubscribeCount));
        }
        if (hasMask(28)) {
            values.put("articleWordCount", Integer.valueOf(this.articleWordCount));
        }
        if (hasMask(29)) {
            values.put("audioCount", Integer.valueOf(this.audioCount));
        }
        if (hasMask(30)) {
            values.put("audioListenCount", Integer.valueOf(this.audioListenCount));
        }
        if (hasMask(31)) {
            values.put("audioLikedCount", Integer.valueOf(this.audioLikedCount));
        }
        if (hasMask(32)) {
            values.put("audioCommentedCount", Integer.valueOf(this.audioCommentedCount));
        }
        if (hasMask(33)) {
            values.put("totalLikedCount", Integer.valueOf(this.totalLikedCount));
        }
        if (hasMask(34)) {
            values.put("vBookCount", Integer.valueOf(this.vBookCount));
        }
        if (hasMask(35)) {
            values.put("vLatestBTitle", this.vLatestBTitle);
        }
        if (hasMask(36)) {
            values.put("fmCount", Integer.valueOf(this.fmCount));
        }
        if (hasMask(37)) {
            values.put("sameFollowing", Integer.valueOf(this.sameFollowing));
        }
        if (hasMask(38)) {
            values.put("hasMPAccount", Integer.valueOf(this.hasMPAccount));
        }
        if (hasMask(39)) {
            values.put("canExchange", Integer.valueOf(this.canExchange));
        }
        // A fresh object sends isSubscribing only after setIsSubscribing, or after convertFrom
        // read a value other than 1.
        if (hasMask(40)) {
            values.put("isSubscribing", Integer.valueOf(this.isSubscribing));
        }
        if (hasMask(41)) {
            values.put("hideMe", Integer.valueOf(this.hideMe));
        }
        if (hasMask(42)) {
            values.put("followerListCount", Integer.valueOf(this.followerListCount));
        }
        if (hasMask(43)) {
            values.put("followingListCount", Integer.valueOf(this.followingListCount));
        }
        if (hasMask(44)) {
            values.put("calvazaSignUpTime", Long.valueOf(this.calvazaSignUpTime));
        }
        if (hasMask(45)) {
            values.put("wechatFriendCount", Integer.valueOf(this.wechatFriendCount));
        }
        if (hasMask(46)) {
            values.put("isHide", Integer.valueOf(this.isHide));
        }
        if (hasMask(47)) {
            values.put("isBlackMe", Integer.valueOf(this.isBlackMe));
        }
        if (hasMask(48)) {
            values.put("isInBlackList", Integer.valueOf(this.isInBlackList));
        }
        if (hasMask(49)) {
            values.put("readingTeamNum", this.readingTeamNum);
        }
        if (hasMask(50)) {
            values.put("readingTeamTitle", this.readingTeamTitle);
        }
        if (hasMask(51)) {
            values.put("readingTeamDesc", this.readingTeamDesc);
        }
        if (hasMask(52)) {
            values.put("readingTeamState", Integer.valueOf(this.readingTeamState));
        }
        if (hasMask(53)) {
            values.put("readHistoryCount", Integer.valueOf(this.readHistoryCount));
        }
        if (hasMask(54)) {
            values.put("readHistoryLikedCount", Integer.valueOf(this.readHistoryLikedCount));
        }
        if (hasMask(55)) {
            values.put("rankWeek", Integer.valueOf(this.rankWeek));
        }
        if (hasMask(56)) {
            values.put("einkWeekRead", Long.valueOf(this.einkWeekRead));
        }
        if (hasMask(57)) {
            values.put("einkTotalRead", Long.valueOf(this.einkTotalRead));
        }
        // A new map on every call; changing it does not change this object.
        return values;
    }

    /**
     * Requires userVid, hashes it, and compares the result with getId(). getId cannot throw here
     * because validPrimaryKeyOrThrow has already passed, and when mask 1 is unset it stores the
     * hash itself. So the comparison can only fail for an id that was set explicitly or read from
     * a row.
     */
    protected void generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow();
        int j = generateId();
        int i = getId();
        // Example: after setUserVid(v) then setId(5), mask 1 is set. If hashId(v) is not 5, this
        // throws with both numbers in the message; otherwise the same value is stored again.
        if ((hasMask(1)) && (j != i)) {
            throw new RuntimeException(String.format("id=%d is not match to generateId(userVid)=%d", new Object[]{Integer.valueOf(i), Integer.valueOf(j)}));
        }
        // Stores the hash and sets mask 1, so convertTo includes id from now on.
        setId(j);
    }

    /**
     * Plain getters return the field whatever its mask, so an unset field reads as 0, null, or 1
     * for isSubscribing. Only getId has extra logic.
     */
    public String getArticleBookId() {
        return this.articleBookId;
    }

    public int getArticleCount() {
        return this.articleCount;
    }

    public int getArticleDraftCount() {
        return this.articleDraftCount;
    }

    public int getArticleReadCount() {
        return this.articleReadCount;
    }

    public int getArticleSubscribeCount() {
        return this.articleSubscribeCount;
    }

    public int getArticleWordCount() {
        return this.articleWordCount;
    }

    public int getAudioCommentedCount() {
        return this.audioCommentedCount;
    }

    public int getAudioCount() {
        return this.audioCount;
    }

    public int getAudioLikedCount() {
        return this.audioLikedCount;
    }

    public int getAudioListenCount() {
        return this.audioListenCount;
    }

    public int getBookReviewCount() {
        return this.bookReviewCount;
    }

    public int getBooklistCollectCount() {
        return this.booklistCollectCount;
    }

    public int getBooklistCount() {
        return this.booklistCount;
    }

    public int getBuyCount() {
        return this.buyCount;
    }

    public int getCanExchange() {
        return this.canExchange;
    }

    public long getCurrentReadingTime() {
        return this.currentReadingTime;
    }

    public long getEinkTotalRead() {
        return this.einkTotalRead;
    }

    public long getEinkWeekRead() {
        return this.einkWeekRead;
    }

    public int getFinishedBookCount() {
        return this.finishedBookCount;
    }

    public int getFmCount() {
        return this.fmCount;
    }

    public int getFollowerCount() {
        return this.followerCount;
    }

    public int getFollowerListCount() {
        return this.followerListCount;
    }

    public int getFollowingCount() {
        return this.followingCount;
    }

    public int getFollowingListCount() {
        return this.followingListCount;
    }

    public int getGender() {
        return this.gender;
    }

    public int getHasMPAccount() {
        return this.hasMPAccount;
    }

    public int getHideMe() {
        return this.hideMe;
    }

    /**
     * Derives the id lazily. When mask 1 is unset it requires userVid, throwing if that mask is
     * unset too, and stores hashId(userVid) through setId. Later calls return the stored value
     * until setUserVid clears the mask again.
     */
    public int getId() {
        if (!hasMask(1)) {
            validPrimaryKeyOrThrow();
            setId(generateId());
        }
        return this.id;
    }

    public int getIsBlackMe() {
        return this.isBlackMe;
    }

    public int getIsHide() {
        return this.isHide;
    }

    public int getIsInBlackList() {
        return this.isInBlackList;
    }

    /**
     * Returns 1 on a new object, from the field initializer, even though mask 40 is still unset.
     */
    public int getIsSubscribing() {
        return this.isSubscribing;
    }

    public int getLikeBookCount() {
        return this.likeBookCount;
    }

    public String getLocation() {
        return this.location;
    }

    public int getNoteBookCount() {
        return this.noteBookCount;
    }

    /**
     * Same as getId, including the lazy hashing and the exception when userVid is unset.
     * convertFrom uses this value as the cache key.
     */
    public int getPrimaryKeyValue() {
        return getId();
    }

    public int getRankWeek() {
        return this.rankWeek;
    }

    public int getReadHistoryCount() {
        return this.readHistoryCount;
    }

    public int getReadHistoryLikedCount() {
        return this.readHistoryLikedCount;
    }

    public String getReadingTeamDesc() {
        return this.readingTeamDesc;
    }

    public String getReadingTeamNum() {
        return this.readingTeamNum;
    }

    public int getReadingTeamState() {
        return this.readingTeamState;
    }

    public String getReadingTeamTitle() {
        return this.readingTeamTitle;
    }

    public int getReviewCommentedCount() {
        return this.reviewCommentedCount;
    }

    public int getReviewCount() {
        return this.reviewCount;
    }

    public int getReviewLikedCount() {
        return this.reviewLikedCount;
    }

    public int getSameFollowing() {
        return this.sameFollowing;
    }

    public int getShowType() {
        return this.showType;
    }

    public long getSignUpTime() {
        return this.signUpTime;
    }

    public String getSignature() {
        return this.signature;
    }

    public int getSortOrder() {
        return this.sortOrder;
    }

    public int getTotalLikedCount() {
        return this.totalLikedCount;
    }

    public long getTotalReadingTime() {
        return this.totalReadingTime;
    }

    /**
     * Reads the field directly and never throws, unlike getId, which is why toString can use it on
     * any instance.
     */
    public String getUserVid() {
        return this.userVid;
    }

    public int getVBookCount() {
        return this.vBookCount;
    }

    public String getVLatestBTitle() {
        return this.vLatestBTitle;
    }

    public int getWechatFriendCount() {
        return this.wechatFriendCount;
    }

    public long getCalvazaSignUpTime() {
        return this.calvazaSignUpTime;
    }

    /**
     * Delete hook with an empty body.
     */
    protected void onDelete(SQLiteDatabase database) {
    }

    /**
     * Replace and update both route to updateRelation, whose body is empty, so neither hook writes
     * anything beyond what its caller does.
     */
    protected void onReplace(SQLiteDatabase database) {
        updateRelation(database);
    }

    protected void onUpdate(SQLiteDatabase database) {
        updateRelation(database);
    }

    /**
     * Each setter marks its field before assigning, so convertTo and cloneFrom include the field
     * even when the new value equals the old one.
     */
    public void setArticleBookId(String articleBookId) {
        setMask(24);
        this.articleBookId = articleBookId;
    }

    public void setArticleCount(int articleCount) {
        setMask(23);
        this.articleCount = articleCount;
    }

    public void setArticleDraftCount(int articleDraftCount) {
        setMask(25);
        this.articleDraftCount = articleDraftCount;
    }

    public void setArticleReadCount(int articleReadCount) {
        setMask(26);
        this.articleReadCount = articleReadCount;
    }

    public void setArticleSubscribeCount(int articleSubscribeCount) {
        setMask(27);
        this.articleSubscribeCount = articleSubscribeCount;
    }

    public void setArticleWordCount(int articleWordCount) {
        setMask(28);
        this.articleWordCount = articleWordCount;
    }

    public void setAudioCommentedCount(int audioCommentedCount) {
        setMask(32);
        this.audioCommentedCount = audioCommentedCount;
    }

    public void setAudioCount(int audioCount) {
        setMask(29);
        this.audioCount = audioCount;
    }

    public void setAudioLikedCount(int audioLikedCount) {
        setMask(31);
        this.audioLikedCount = audioLikedCount;
    }

    public void setAudioListenCount(int audioListenCount) {
        setMask(30);
        this.audioListenCount = audioListenCount;
    }

    public void setBookReviewCount(int bookReviewCount) {
        setMask(16);
        this.bookReviewCount = bookReviewCount;
    }

    public void setBooklistCollectCount(int booklistCollectCount) {
        setMask(22);
        this.booklistCollectCount = booklistCollectCount;
    }

    public void setBooklistCount(int booklistCount) {
        setMask(21);
        this.booklistCount = booklistCount;
    }

    public void setBuyCount(int buyCount) {
        setMask(11);
        this.buyCount = buyCount;
    }

    public void setCanExchange(int canExchange) {
        setMask(39);
        this.canExchange = canExchange;
    }

    public void setCurrentReadingTime(long currentReadingTime) {
        setMask(7);
        this.currentReadingTime = currentReadingTime;
    }

    public void setEinkTotalRead(long einkTotalRead) {
        setMask(57);
        this.einkTotalRead = einkTotalRead;
    }

    public void setEinkWeekRead(long einkWeekRead) {
        setMask(56);
        this.einkWeekRead = einkWeekRead;
    }

    public void setFinishedBookCount(int finishedBookCount) {
        setMask(8);
        this.finishedBookCount = finishedBookCount;
    }

    public void setFmCount(int fmCount) {
        setMask(36);
        this.fmCount = fmCount;
    }

    public void setFollowerCount(int followerCount) {
        setMask(9);
        this.followerCount = followerCount;
    }

    public void setFollowerListCount(int followerListCount) {
        setMask(42);
        this.followerListCount = followerListCount;
    }

    public void setFollowingCount(int followingCount) {
        setMask(10);
        this.followingCount = followingCount;
    }

    public void setFollowingListCount(int followingListCount) {
        setMask(43);
        this.followingListCount = followingListCount;
    }

    public void setGender(int gender) {
        setMask(3);
        this.gender = gender;
    }

    public void setHasMPAccount(int hasMPAccount) {
        setMask(38);
        this.hasMPAccount = hasMPAccount;
    }

    public void setHideMe(int hideMe) {
        setMask(41);
        this.hideMe = hideMe;
    }

    /**
     * Marks id as set. generatePrimaryKeyOrThrow later rejects the value if it differs from
     * hashId(userVid).
     */
    public void setId(int id) {
        setMask(1);
        this.id = id;
    }

    public void setIsBlackMe(int isBlackMe) {
        setMask(47);
        this.isBlackMe = isBlackMe;
    }

    public void setIsHide(int isHide) {
        setMask(46);
        this.isHide = isHide;
    }

    public void setIsInBlackList(int isInBlackList) {
        setMask(48);
        this.isInBlackList = isInBlackList;
    }

    /**
     * Setting 1 explicitly sets mask 40, unlike reading 1 into a fresh object in convertFrom, so
     * convertTo will then include the column.
     */
    public void setIsSubscribing(int isSubscribing) {
        setMask(40);
        this.isSubscribing = isSubscribing;
    }

    public void setLikeBookCount(int likeBookCount) {
        setMask(15);
        this.likeBookCount = likeBookCount;
    }

    public void setLocation(String location) {
        setMask(5);
        this.location = location;
    }

    public void setNoteBookCount(int noteBookCount) {
        setMask(17);
        this.noteBookCount = noteBookCount;
    }

    public void setRankWeek(int rankWeek) {
        setMask(55);
        this.rankWeek = rankWeek;
    }

    public void setReadHistoryCount(int readHistoryCount) {
        setMask(53);
        this.readHistoryCount = readHistoryCount;
    }

    public void setReadHistoryLikedCount(int readHistoryLikedCount) {
        setMask(54);
        this.readHistoryLikedCount = readHistoryLikedCount;
    }

    public void setReadingTeamDesc(String readingTeamDesc) {
        setMask(51);
        this.readingTeamDesc = readingTeamDesc;
    }

    public void setReadingTeamNum(String readingTeamNum) {
        setMask(49);
        this.readingTeamNum = readingTeamNum;
    }

    public void setReadingTeamState(int readingTeamState) {
        setMask(52);
        this.readingTeamState = readingTeamState;
    }

    public void setReadingTeamTitle(String readingTeamTitle) {
        setMask(50);
        this.readingTeamTitle = readingTeamTitle;
    }

    public void setReviewCommentedCount(int reviewCommentedCount) {
        setMask(14);
        this.reviewCommentedCount = reviewCommentedCount;
    }

    public void setReviewCount(int reviewCount) {
        setMask(12);
        this.reviewCount = reviewCount;
    }

    public void setReviewLikedCount(int reviewLikedCount) {
        setMask(13);
        this.reviewLikedCount = reviewLikedCount;
    }

    public void setSameFollowing(int sameFollowing) {
        setMask(37);
        this.sameFollowing = sameFollowing;
    }

    public void setShowType(int showType) {
        setMask(18);
        this.showType = showType;
    }

    public void setSignUpTime(long signUpTime) {
        setMask(19);
        this.signUpTime = signUpTime;
    }

    public void setSignature(String signature) {
        setMask(4);
        this.signature = signature;
    }

    public void setSortOrder(int sortOrder) {
        setMask(20);
        this.sortOrder = sortOrder;
    }

    public void setTotalLikedCount(int totalLikedCount) {
        setMask(33);
        this.totalLikedCount = totalLikedCount;
    }

    public void setTotalReadingTime(long totalReadingTime) {
        setMask(6);
        this.totalReadingTime = totalReadingTime;
    }

    /**
     * Clears mask 1 after setting mask 2, so an id derived from an earlier userVid is not reused;
     * the next getId or generatePrimaryKeyOrThrow hashes the new value. Calling setId after this
     * keeps the explicit id, which generatePrimaryKeyOrThrow then checks against the hash.
     */
    public void setUserVid(String userVid) {
        setMask(2);
        clearMask(1);
        this.userVid = userVid;
    }

    public void setVBookCount(int vBookCount) {
        setMask(34);
        this.vBookCount = vBookCount;
    }

    public void setVLatestBTitle(String vLatestBTitle) {
        setMask(35);
        this.vLatestBTitle = vLatestBTitle;
    }

    public void setWechatFriendCount(int wechatFriendCount) {
        setMask(45);
        this.wechatFriendCount = wechatFriendCount;
    }

    /**
     * Long field stored in an "integer" column under mask 44, like the other time values.
     */
    public void setCalvazaSignUpTime(long calvazaSignUpTime) {
        setMask(44);
        this.calvazaSignUpTime = calvazaSignUpTime;
    }

    /**
     * Shows only userVid, read through its plain getter, so it works on objects without an id and
     * never triggers hashing or the missing-userVid exception.
     */
    public String toString() {
        return "userVid=" + getUserVid();
    }

    /**
     * Hashes the current userVid with Domain.hashId. Both callers, getId and
     * generatePrimaryKeyOrThrow, check mask 2 first through validPrimaryKeyOrThrow.
     */
    private int generateId() {
        return hashId(this.userVid);
    }

    /**
     * Shared target of onReplace and onUpdate; its body is empty.
     */
    private void updateRelation(SQLiteDatabase database) {
    }

    /**
     * Delegates to super.clone and narrows the result to UserInfo, so callers get the subtype
     * without a cast. The result carries the same field values, which come from the same copy step
     * as the superclass.
     */
    public UserInfo clone() throws CloneNotSupportedException {
        return (com.tencent.calvaza.model.domain.UserInfo) super.clone();
    }
}
