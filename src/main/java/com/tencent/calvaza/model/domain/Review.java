/*
 * Maps one review record between an SQLite table, cursor rows and in-memory fields, and keeps a
 * per-field mask of which values have been set so that only those are written or copied. Reads go
 * through convertFrom, which matches cursor column names by hash code, may be answered from a
 * per-database cache, and puts fully read rows into that cache. Writes go through convertTo, which
 * emits only masked columns and stores related Book and User objects as their primary keys. The
 * integer primary key is a hash of reviewId, so reviewId must be set before an id is read or a row
 * is saved. Nine boolean flags are packed into the single intergrateAttr column, and
 * updateIntegratedAttr writes them with bitwise SQL so that only the flags changed in memory are
 * touched.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.google.common.collect.Lists;
import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;
import com.tencent.calvaza.model.customize.DocInfo;
import com.tencent.calvaza.model.customize.MPInfo;
import com.tencent.calvaza.model.customize.PayInfo;
import com.tencent.calvaza.model.customize.VideoInfo;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import moai.storage.Cache;
import moai.storage.Domain;

/**
 * Declares Cloneable for clone(), which starts from super.clone and then replaces the related
 * objects and lists with copies or views; the OfflineDomain parent supplies generateLocalId and
 * the save hooks overridden below.
 */
public class Review extends OfflineDomain implements Cloneable {
    /**
     * Each field has two name constants: a table-qualified form with the "Review." prefix, and a
     * bare Raw form that matches the keys used in COLUMNS, ContentValues and the SELECT lists
     * built further down.
     */
    public static final String fieldNameAbs = "Review.abs";
    public static final String fieldNameAbsRaw = "abs";
    public static final String fieldNameAtUserVids = "Review.atUserVids";
    public static final String fieldNameAtUserVidsRaw = "atUserVids";
    public static final String fieldNameAttr = "Review.attr";
    public static final String fieldNameAttrRaw = "attr";
    public static final String fieldNameAuInterval = "Review.auInterval";
    public static final String fieldNameAuIntervalRaw = "auInterval";
    public static final String fieldNameAuTrialInterval = "Review.auTrialInterval";
    public static final String fieldNameAuTrialIntervalRaw = "auTrialInterval";
    public static final String fieldNameAudioArticleId = "Review.audioArticleId";
    public static final String fieldNameAudioArticleIdRaw = "audioArticleId";
    public static final String fieldNameAudioId = "Review.audioId";
    public static final String fieldNameAudioIdRaw = "audioId";
    public static final String fieldNameAudioType = "Review.audioType";
    public static final String fieldNameAudioTypeRaw = "audioType";
    public static final String fieldNameAuthor = "Review.author";
    public static final String fieldNameAuthorRaw = "author";
    public static final String fieldNameBelongBookId = "Review.belongBookId";
    public static final String fieldNameBelongBookIdRaw = "belongBookId";
    public static final String fieldNameBook = "Review.book";
    public static final String fieldNameBookId = "Review.bookId";
    public static final String fieldNameBookIdRaw = "bookId";
    public static final String fieldNameBookRaw = "book";
    public static final String fieldNameChapterIdx = "Review.chapterIdx";
    public static final String fieldNameChapterIdxRaw = "chapterIdx";
    public static final String fieldNameChapterTitle = "Review.chapterTitle";
    public static final String fieldNameChapterTitleRaw = "chapterTitle";
    public static final String fieldNameChapterUid = "Review.chapterUid";
    public static final String fieldNameChapterUidRaw = "chapterUid";
    public static final String fieldNameColumnId = "Review.columnId";
    public static final String fieldNameColumnIdRaw = "columnId";
    public static final String fieldNameCommentsCount = "Review.commentsCount";
    public static final String fieldNameCommentsCountRaw = "commentsCount";
    public static final String fieldNameContent = "Review.content";
    public static final String fieldNameContentRaw = "content";
    public static final String fieldNameCreateTime = "Review.createTime";
    public static final String fieldNameCreateTimeRaw = "createTime";
    public static final String fieldNameDocInfo = "Review.docInfo";
    public static final String fieldNameDocInfoRaw = "docInfo";
    public static final String fieldNameErrorCount = "Review.errorCount";
    public static final String fieldNameErrorCountRaw = "errorCount";
    public static final String fieldNameFinishListening = "Review.finishListening";
    public static final String fieldNameFinishListeningRaw = "finishListening";
    public static final String fieldNameFinishListeningTime = "Review.finishListeningTime";
    public static final String fieldNameFinishListeningTimeRaw = "finishListeningTime";
    public static final String fieldNameFinishReading = "Review.finishReading";
    public static final String fieldNameFinishReadingRaw = "finishReading";
    public static final String fieldNameFinishReadingTime = "Review.finishReadingTime";
    public static final String fieldNameFinishReadingTimeRaw = "finishReadingTime";
    public static final String fieldNameFmExpiredTime = "Review.fmExpiredTime";
    public static final String fieldNameFmExpiredTimeRaw = "fmExpiredTime";
    public static final String fieldNameId = "Review.id";
    public static final String fieldNameIdRaw = "id";
    public static final String fieldNameIntergrateAttr = "Review.intergrateAttr";
    public static final String fieldNameIntergrateAttrRaw = "intergrateAttr";
    public static final String fieldNameIsLike = "Review.isLike";
    public static final String fieldNameIsLikeRaw = "isLike";
    public static final String fieldNameIsPrivate = "Review.isPrivate";
    public static final String fieldNameIsPrivateRaw = "isPrivate";
    public static final String fieldNameLikeTime = "Review.likeTime";
    public static final String fieldNameLikeTimeRaw = "likeTime";
    public static final String fieldNameLikesCount = "Review.likesCount";
    public static final String fieldNameLikesCountRaw = "likesCount";
    public static final String fieldNameListenCount = "Review.listenCount";
    public static final String fieldNameListenCountRaw = "listenCount";
    public static final String fieldNameListeningTime = "Review.listeningTime";
    public static final String fieldNameListeningTimeRaw = "listeningTime";
    public static final String fieldNameMpInfo = "Review.mpInfo";
    public static final String fieldNameMpInfoRaw = "mpInfo";
    public static final String fieldNameNoteCount = "Review.noteCount";
    public static final String fieldNameNoteCountRaw = "noteCount";
    public static final String fieldNameOffline = "Review.offline";
    public static final String fieldNameOfflineRaw = "offline";
    public static final String fieldNameOriginalReviewId = "Review.originalReviewId";
    public static final String fieldNameOriginalReviewIdRaw = "originalReviewId";
    public static final String fieldNamePayInfo = "Review.payInfo";
    public static final String fieldNamePayInfoRaw = "payInfo";
    public static final String fieldNamePencilNote = "Review.pencilNote";
    public static final String fieldNamePencilNoteRaw = "pencilNote";
    public static final String fieldNamePictures = "Review.pictures";
    public static final String fieldNamePicturesRaw = "pictures";
    public static final String fieldNameRange = "Review.range";
    public static final String fieldNameRangeRaw = "range";
    public static final String fieldNameRank = "Review.rank";
    public static final String fieldNameRankRaw = "rank";
    public static final String fieldNameReadCount = "Review.readCount";
    public static final String fieldNameReadCountRaw = "readCount";
    public static final String fieldNameReadingTime = "Review.readingTime";
    public static final String fieldNameReadingTimeRaw = "readingTime";
    public static final String fieldNameRefCount = "Review.refCount";
    public static final String fieldNameRefCountRaw = "refCount";
    public static final String fieldNameRefReviewId = "Review.refReviewId";
    public static final String fieldNameRefReviewIdRaw = "refReviewId";
    public static final String fieldNameRelatedReviewId = "Review.relatedReviewId";
    public static final String fieldNameRelatedReviewIdRaw = "relatedReviewId";
    public static final String fieldNameRepostCount = "Review.repostCount";
    public static final String fieldNameRepostCountRaw = "repostCount";
    public static final String fieldNameRepostTime = "Review.repostTime";
    public static final String fieldNameRepostTimeRaw = "repostTime";
    public static final String fieldNameReviewId = "Review.reviewId";
    public static final String fieldNameReviewIdRaw = "reviewId";
    public static final String fieldNameScore = "Review.score";
    public static final String fieldNameScoreRaw = "score";
    public static final String fieldNameSimplifiedRange = "Review.simplifiedRange";
    public static final String fieldNameSimplifiedRangeRaw = "simplifiedRange";
    public static final String fieldNameStar = "Review.star";
    public static final String fieldNameStarRaw = "star";
    public static final String fieldNameStartListeningTime = "Review.startListeningTime";
    public static final String fieldNameStartListeningTimeRaw = "startListeningTime";
    public static final String fieldNameStartReadingTime = "Review.startReadingTime";
    public static final String fieldNameStartReadingTimeRaw = "startReadingTime";
    public static final String fieldNameTitle = "Review.title";
    public static final String fieldNameTitleRaw = "title";
    public static final String fieldNameTopicRanges = "Review.topicRanges";
    public static final String fieldNameTopicRangesRaw = "topicRanges";
    public static final String fieldNameTraditionalRange = "Review.traditionalRange";
    public static final String fieldNameTraditionalRangeRaw = "traditionalRange";
    public static final String fieldNameTranslateMode = "Review.translateMode";
    public static final String fieldNameTranslateModeRaw = "translateMode";
    public static final String fieldNameType = "Review.type";
    public static final String fieldNameTypeRaw = "type";
    public static final String fieldNameUserEditTime = "Review.userEditTime";
    public static final String fieldNameUserEditTimeRaw = "userEditTime";
    public static final String fieldNameVideoInfo = "Review.videoInfo";
    public static final String fieldNameVideoInfoRaw = "videoInfo";
    /**
     * Used both as the SQL table name and as the prefix that generatePrefixedFields puts before
     * every selected column.
     */
    public static final String tableName = "Review";
    /**
     * Each fieldHashCode constant is compared in convertFrom with String.hashCode() of a cursor
     * column name. Matching is by hash alone and the column text is never compared, so a column
     * whose hash equals none of these constants is ignored.
     */
    private static final int fieldHashCodeAbs = 97652523;
    private static final int fieldHashCodeAtUserVids = -2063376025;
    private static final int fieldHashCodeAttr = -1267721640;
    private static final int fieldHashCodeAuInterval = 1260976192;
    private static final int fieldHashCodeAuTrialInterval = 994296672;
    private static final int fieldHashCodeAudioArticleId = 221712674;
    private static final int fieldHashCodeAudioId = -1034249782;
    private static final int fieldHashCodeAudioType = -1776243671;
    private static final int fieldHashCodeAuthor = 1491133490;
    private static final int fieldHashCodeBelongBookId = -2134781590;
    private static final int fieldHashCodeBook = -1267696816;
    private static final int fieldHashCodeBookId = 1514074251;
    private static final int fieldHashCodeChapterIdx = -752207273;
    private static final int fieldHashCodeChapterTitle = -1306376334;
    private static final int fieldHashCodeChapterUid = -752195606;
    private static final int fieldHashCodeColumnId = 698684408;
    private static final int fieldHashCodeCommentsCount = 2036293364;
    private static final int fieldHashCodeContent = 578537138;
    private static final int fieldHashCodeCreateTime = 600875280;
    private static final int fieldHashCodeDocInfo = 1454609471;
    private static final int fieldHashCodeFinishListening = 1430074017;
    private static final int fieldHashCodeFinishListeningTime = 945340686;
    private static final int fieldHashCodeFinishReading = 1780376050;
    private static final int fieldHashCodeFinishReadingTime = -1887445025;
    private static final int fieldHashCodeFmExpiredTime = 1217413060;
    private static final int fieldHashCodeId = -1797964990;
    public static final int fieldHashCodeIntergrateAttr = -1026272605;
    private static final int fieldHashCodeIsLike = 1717128840;
    private static final int fieldHashCodeIsPrivate = 1436243186;
    private static final int fieldHashCodeLikeTime = -1870100501;
    private static final int fieldHashCodeLikesCount = -1017763366;
    private static final int fieldHashCodeListenCount = -1038179007;
    private static final int fieldHashCodeListeningTime = -1934551647;
    private static final int fieldHashCodeMpInfo = 1828790168;
    private static final int fieldHashCodeNoteCount = -209469386;
    private static final int fieldHashCodeOriginalReviewId = -1185221269;
    private static final int fieldHashCodePayInfo = -1160738897;
    private static final int fieldHashCodePencilNote = 40073670;
    private static final int fieldHashCodePictures = 591984668;
    private static final int fieldHashCodeRange = -629537354;
    private static final int fieldHashCodeRank = -1267233645;
    private static final int fieldHashCodeReadCount = 1191083282;
    private static final int fieldHashCodeReadingTime = 1492794674;
    private static final int fieldHashCodeRefCount = 568049955;
    private static final int fieldHashCodeRefReviewId = 715993599;
    private static final int fieldHashCodeRelatedReviewId = 1371175191;
    private static final int fieldHashCodeRepostCount = -1728694987;
    private static final int fieldHashCodeRepostTime = 1191662055;
    private static final int fieldHashCodeReviewId = 1060913018;
    private static final int fieldHashCodeScore = -628552949;
    private static final int fieldHashCodeSimplifiedRange = 482315774;
    private static final int fieldHashCodeStar = -1267185991;
    private static final int fieldHashCodeStartListeningTime = -367858419;
    private static final int fieldHashCodeStartReadingTime = -1249706082;
    private static final int fieldHashCodeTitle = -627446063;
    private static final int fieldHashCodeTopicRanges = 1469355678;
    private static final int fieldHashCodeTraditionalRange = -1713149507;
    private static final int fieldHashCodeTranslateMode = -1021146230;
    private static final int fieldHashCodeType = -1267150943;
    private static final int fieldHashCodeUserEditTime = 1195531849;
    private static final int fieldHashCodeVideoInfo = -631824446;
    /**
     * Each fieldMask constant is a distinct index from 1 to 72, passed to setMask, hasMask and
     * clearMask. Likes, Comments, RepostBy and the nine flag masks have no column of their own.
     * fieldCount equals the highest index.
     */
    private static final int fieldMaskAbs = 9;
    private static final int fieldMaskAtUserVids = 26;
    private static final int fieldMaskAttr = 15;
    private static final int fieldMaskAuInterval = 34;
    private static final int fieldMaskAuTrialInterval = 45;
    private static final int fieldMaskAudioArticleId = 35;
    private static final int fieldMaskAudioId = 32;
    private static final int fieldMaskAudioType = 42;
    private static final int fieldMaskAuthor = 12;
    private static final int fieldMaskBelongBookId = 52;
    private static final int fieldMaskBook = 4;
    private static final int fieldMaskBookId = 59;
    private static final int fieldMaskCanReward = 49;
    private static final int fieldMaskChapterIdx = 7;
    private static final int fieldMaskChapterTitle = 8;
    private static final int fieldMaskChapterUid = 6;
    private static final int fieldMaskColumnId = 41;
    private static final int fieldMaskComments = 16;
    private static final int fieldMaskCommentsCount = 37;
    private static final int fieldMaskContent = 10;
    private static final int fieldMaskCreateTime = 11;
    private static final int fieldMaskDocInfo = 60;
    private static final int fieldMaskFinishListening = 71;
    private static final int fieldMaskFinishListeningTime = 72;
    private static final int fieldMaskFinishReading = 22;
    private static final int fieldMaskFinishReadingTime = 58;
    private static final int fieldMaskFmExpiredTime = 43;
    private static final int fieldMaskFriendship = 56;
    private static final int fieldMaskId = 1;
    private static final int fieldMaskIsBookAuthor = 55;
    private static final int fieldMaskIsCollected = 61;
    private static final int fieldMaskIsDraft = 39;
    private static final int fieldMaskIsLike = 13;
    private static final int fieldMaskIsMPArticle = 48;
    private static final int fieldMaskIsPrivate = 17;
    private static final int fieldMaskIsReposted = 24;
    private static final int fieldMaskIsShowFreeLectureShare = 47;
    private static final int fieldMaskLikeTime = 53;
    private static final int fieldMaskLikes = 14;
    private static final int fieldMaskLikesCount = 36;
    private static final int fieldMaskListenCount = 40;
    private static final int fieldMaskListeningTime = 69;
    private static final int fieldMaskMpInfo = 46;
    private static final int fieldMaskNotVisibleToFriends = 62;
    private static final int fieldMaskNoteCount = 30;
    private static final int fieldMaskOriginalReviewId = 54;
    private static final int fieldMaskPayInfo = 44;
    private static final int fieldMaskPencilNote = 64;
    private static final int fieldMaskPictures = 68;
    private static final int fieldMaskRange = 5;
    private static final int fieldMaskRank = 29;
    private static final int fieldMaskReadCount = 38;
    private static final int fieldMaskReadingTime = 21;
    private static final int fieldMaskRefCount = 51;
    private static final int fieldMaskRefReviewId = 27;
    private static final int fieldMaskRelatedReviewId = 19;
    private static final int fieldMaskRepostBy = 25;
    private static final int fieldMaskRepostCount = 50;
    private static final int fieldMaskRepostTime = 23;
    private static final int fieldMaskReviewId = 2;
    private static final int fieldMaskScore = 18;
    private static final int fieldMaskSimplifiedRange = 66;
    private static final int fieldMaskStar = 28;
    private static final int fieldMaskStartListeningTime = 70;
    private static final int fieldMaskStartReadingTime = 20;
    private static final int fieldMaskTitle = 33;
    private static final int fieldMaskTopicRanges = 31;
    private static final int fieldMaskTraditionalRange = 67;
    private static final int fieldMaskTranslateMode = 63;
    private static final int fieldMaskType = 3;
    private static final int fieldMaskUserEditTime = 65;
    private static final int fieldMaskVideoInfo = 57;
    private static final int fieldCount = 72;
    /**
     * Returned by getPrimaryKeyName, and names the column declared as "integer primary key" in
     * COLUMNS.
     */
    private static final String primaryKey = "id";
    /**
     * Nine single-bit flags with values 1 through 256, all packed into intergrateAttr. Each one
     * has a getter that tests its bit, a setter that flips the bit and marks that flag's own mask,
     * and a branch in updateIntegratedAttr. getIntegratedAttrCount reports 9 to match.
     */
    public static final int ATTR_ISREPOSTED = 1<<0 ;
	public static final int ATTR_ISDRAFT = 1<<1 ;
	public static final int ATTR_ISSHOWFREELECTURESHARE = 1<<2 ;
	public static final int ATTR_ISMPARTICLE = 1<<3 ;
	public static final int ATTR_CANREWARD = 1<<4;
	public static final int ATTR_ISBOOKAUTHOR = 1<<5;
	public static final int ATTR_FRIENDSHIP = 1<<6;
	public static final int ATTR_ISCOLLECTED = 1<<7;
	public static final int ATTR_NOTVISIBLETOFRIENDS = 1<<8;

    
	/**
	 * The $optClause$ placeholder is replaced by the chain of bitwise operators that
	 * updateIntegratedAttr builds. The row id is bound as the single ? argument rather than
	 * spliced into the text.
	 */
	private static final String sqlUpdateIntegratedAttr = "UPDATE Review set intergrateAttr = intergrateAttr $optClause$ where id = (?)";

    /**
     * Normally the hash of reviewId (see generateId), unless it is assigned through setId. getId
     * fills it lazily when its mask is unset.
     */
    private int id;
    private String reviewId;
    private int type;
    private Book book;
    private String range;
    private String chapterUid;
    private String chapterIdx;
    private String chapterTitle;
    private String abs;
    private String content;
    private Date createTime;
    private User author;
    private boolean isLike;
    /**
     * The likes, comments and repostBy lists have no column. convertTo only passes them to
     * addFlatDomainForUpdate, and convertFrom never fills them.
     */
    private List<User> likes;
    /**
     * A plain integer column with its own mask. It is separate from the packed flags in
     * intergrateAttr, and completeString prints it as "Attr=".
     */
    private int attr = 0;
    private List<Comment> comments;
    private boolean isPrivate;
    private int score;
    private String relatedReviewId;
    private Date startReadingTime;
    private int readingTime;
    private int finishReading;
    private Date repostTime;
    private List<User> repostBy;
    private List<String> atUserVids;
    private String refReviewId;
    private int star;
    private int rank;
    private int noteCount = 0;
    private List<String> topicRanges;
    private String audioId;
    private String title;
    private int auInterval;
    private String audioArticleId;
    private int likesCount = 0;
    private int commentsCount = 0;
    private int readCount = 0;
    private int listenCount = 0;
    private String columnId;
    private int audioType;
    private Date fmExpiredTime;
    private PayInfo payInfo;
    private int auTrialInterval;
    private MPInfo mpInfo;
    private int repostCount = 0;
    private int refCount = 0;
    private String belongBookId;
    private Date likeTime;
    private String originalReviewId;
    private VideoInfo videoInfo;
    private Date finishReadingTime;
    private String bookId;
    private DocInfo docInfo;
    private String translateMode;
    private String pencilNote;
    private long userEditTime;
    private String simplifiedRange;
    private String traditionalRange;
    private String pictures;
    private long listeningTime;
    private Date startListeningTime;
    private int finishListening;
    private Date finishListeningTime;
    /**
     * Carries the nine ATTR_ bits. It has no field mask; setIntergrateAttrMask records instead
     * that the whole word was loaded by convertFrom or copied in by cloneFrom.
     */
    private int intergrateAttr = 0;
    private boolean setIntergrateAttrMask = false;

    /**
     * Iterating a LinkedHashMap yields entries in insertion order, so the column list handed to
     * createTable and upgradeTable follows this order. The "json" entries hold strings produced by
     * toJSONString and parsed with fastjson on read. The map's size, 63, is the column count
     * convertFrom requires before it caches a row.
     */
    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<>();
    static {
        COLUMNS.put("id", "integer primary key");
        COLUMNS.put("reviewId", "varchar");
        COLUMNS.put("type", "integer");
        COLUMNS.put("book", "integer");
        COLUMNS.put("range", "varchar");
        COLUMNS.put("chapterUid", "varchar");
        COLUMNS.put("chapterIdx", "varchar");
        COLUMNS.put("chapterTitle", "varchar");
        COLUMNS.put("abs", "varchar");
        COLUMNS.put("content", "varchar");
        COLUMNS.put("createTime", "integer");
        COLUMNS.put("author", "integer");
        COLUMNS.put("isLike", "integer");
        COLUMNS.put("attr", "integer default 0");
        COLUMNS.put("isPrivate", "integer");
        COLUMNS.put("score", "integer");
        COLUMNS.put("relatedReviewId", "varchar");
        COLUMNS.put("startReadingTime", "integer");
        COLUMNS.put("readingTime", "integer");
        COLUMNS.put("finishReading", "integer");
        COLUMNS.put("repostTime", "integer");
        COLUMNS.put("atUserVids", "varchar");
        COLUMNS.put("refReviewId", "varchar");
        COLUMNS.put("star", "integer");
        COLUMNS.put("rank", "integer");
        COLUMNS.put("noteCount", "integer default 0");
        COLUMNS.put("topicRanges", "varchar");
        COLUMNS.put("audioId", "varchar");
        COLUMNS.put("title", "varchar");
        COLUMNS.put("auInterval", "integer");
        COLUMNS.put("audioArticleId", "varchar");
        COLUMNS.put("likesCount", "integer default 0");
        COLUMNS.put("commentsCount", "integer default 0");
        COLUMNS.put("readCount", "integer default 0");
        COLUMNS.put("listenCount", "integer default 0");
        COLUMNS.put("columnId", "varchar");
        COLUMNS.put("audioType", "integer");
        COLUMNS.put("fmExpiredTime", "integer");
        COLUMNS.put("payInfo", "json");
        COLUMNS.put("auTrialInterval", "integer");
        COLUMNS.put("mpInfo", "json");
        COLUMNS.put("repostCount", "integer default 0");
        COLUMNS.put("refCount", "integer default 0");
        COLUMNS.put("belongBookId", "varchar");
        COLUMNS.put("likeTime", "integer");
        COLUMNS.put("originalReviewId", "varchar");
        COLUMNS.put("videoInfo", "json");
        COLUMNS.put("finishReadingTime", "integer");
        COLUMNS.put("bookId", "varchar");
        COLUMNS.put("docInfo", "json");
        COLUMNS.put("translateMode", "varchar");
        COLUMNS.put("pencilNote", "varchar");
        COLUMNS.put("userEditTime", "integer");
        COLUMNS.put("simplifiedRange", "varchar");
        COLUMNS.put("traditionalRange", "varchar");
        COLUMNS.put("pictures", "varchar");
        COLUMNS.put("listeningTime", "integer");
        COLUMNS.put("startListeningTime", "integer");
        COLUMNS.put("finishListening", "integer");
        COLUMNS.put("finishListeningTime", "integer");
        COLUMNS.put("errorCount", "integer default 0");
        COLUMNS.put("offline", "integer");
        COLUMNS.put("intergrateAttr", "integer default 0");
    }

    /**
     * Writes the whole packed flag word into the given values, not just the masked bits, and
     * returns the same instance. Example: after setIsDraft(true) on a fresh object, intergrateAttr
     * is 2, so cv gets intergrateAttr=2, and writing this cv replaces the stored word with 2.
     */
    @Override
	protected ContentValues addAttrContentValues(ContentValues cv) {
    		cv.put("intergrateAttr", intergrateAttr);
		return cv;
	}

    /**
     * Copies into this object every field whose mask is set on r; the parameter named dst is the
     * source. The copies go through the setters, so this object's masks end up set for the same
     * fields. A non-Review argument throws RuntimeException, and a null argument fails with
     * NullPointerException while that message is being built.
     */
    @Override
	public <T extends Domain> void cloneFrom(T r) {
        if (!(r instanceof Review)) {
            throw new RuntimeException("cloneFrom different type " + r.getClass());
        }

        Review dst = (Review) r;
        // setId runs before setReviewId, and setReviewId clears the id mask. When the source has
        // both set, this object ends up holding the copied id value without its mask, so the next
        // getId recomputes it from reviewId.
        if (dst.hasMask(fieldMaskId)) {
            setId(dst.getId());
        }
        if (dst.hasMask(fieldMaskReviewId)) {
            setReviewId(dst.getReviewId());
        }
        if (dst.hasMask(fieldMaskType)) {
            setType(dst.getType());
        }
        // Book and author are copied by reference, so both reviews then point at the same related
        // object.
        if (dst.hasMask(fieldMaskBook)) {
            setBook(dst.getBook());
        }
        if (dst.hasMask(fieldMaskRange)) {
            setRange(dst.getRange());
        }
        if (dst.hasMask(fieldMaskChapterUid)) {
            setChapterUid(dst.getChapterUid());
        }
        if (dst.hasMask(fieldMaskChapterIdx)) {
            setChapterIdx(dst.getChapterIdx());
        }
        if (dst.hasMask(fieldMaskChapterTitle)) {
            setChapterTitle(dst.getChapterTitle());
        }
        if (dst.hasMask(fieldMaskAbs)) {
            setAbs(dst.getAbs());
        }
        if (dst.hasMask(fieldMaskContent)) {
            setContent(dst.getContent());
        }
        if (dst.hasMask(fieldMaskCreateTime)) {
            setCreateTime(dst.getCreateTime());
        }
        if (dst.hasMask(fieldMaskAuthor)) {
            setAuthor(dst.getAuthor());
        }
        if (dst.hasMask(fieldMaskIsLike)) {
            setIsLike(dst.getIsLike());
        }
        // Lists are copied by reference; after this step both objects share one list instance.
        if (dst.hasMask(fieldMaskLikes)) {
            setLikes(dst.getLikes());
        }
        if (dst.hasMask(fieldMaskAttr)) {
            setAttr(dst.getAttr());
        }
        if (dst.hasMask(fieldMaskComments)) {
            setComments(dst.getComments());
        }
        if (dst.hasMask(fieldMaskIsPrivate)) {
            setIsPrivate(dst.getIsPrivate());
        }
        if (dst.hasMask(fieldMaskScore)) {
            setScore(dst.getScore());
        }
        if (dst.hasMask(fieldMaskRelatedReviewId)) {
            setRelatedReviewId(dst.getRelatedReviewId());
        }
        if (dst.hasMask(fieldMaskStartReadingTime)) {
            setStartReadingTime(dst.getStartReadingTime());
        }
        if (dst.hasMask(fieldMaskReadingTime)) {
            setReadingTime(dst.getReadingTime());
        }
        if (dst.hasMask(fieldMaskFinishReading)) {
            setFinishReading(dst.getFinishReading());
        }
        if (dst.hasMask(fieldMaskRepostTime)) {
            setRepostTime(dst.getRepostTime());
        }
        if (dst.hasMask(fieldMaskRepostBy)) {
            setRepostBy(dst.getRepostBy());
        }
        if (dst.hasMask(fieldMaskAtUserVids)) {
            setAtUserVids(dst.getAtUserVids());
        }
        if (dst.hasMask(fieldMaskRefReviewId)) {
            setRefReviewId(dst.getRefReviewId());
        }
        if (dst.hasMask(fieldMaskStar)) {
            setStar(dst.getStar());
        }
        if (dst.hasMask(fieldMaskRank)) {
            setRank(dst.getRank());
        }
        if (dst.hasMask(fieldMaskNoteCount)) {
            setNoteCount(dst.getNoteCount());
        }
        if (dst.hasMask(fieldMaskTopicRanges)) {
            setTopicRanges(dst.getTopicRanges());
        }
        if (dst.hasMask(fieldMaskAudioId)) {
            setAudioId(dst.getAudioId());
        }
        if (dst.hasMask(fieldMaskTitle)) {
            setTitle(dst.getTitle());
        }
        if (dst.hasMask(fieldMaskAuInterval)) {
            setAuInterval(dst.getAuInterval());
        }
        if (dst.hasMask(fieldMaskAudioArticleId)) {
            setAudioArticleId(dst.getAudioArticleId());
        }
        if (dst.hasMask(fieldMaskLikesCount)) {
            setLikesCount(dst.getLikesCount());
        }
        if (dst.hasMask(fieldMaskCommentsCount)) {
            setCommentsCount(dst.getCommentsCount());
        }
        if (dst.hasMask(fieldMaskReadCount)) {
            setReadCount(dst.getReadCount());
        }
        if (dst.hasMask(fieldMaskListenCount)) {
            setListenCount(dst.getListenCount());
        }
        if (dst.hasMask(fieldMaskColumnId)) {
            setColumnId(dst.getColumnId());
        }
        if (dst.hasMask(fieldMaskAudioType)) {
            setAudioType(dst.getAudioType());
        }
        if (dst.hasMask(fieldMaskFmExpiredTime)) {
            setFmExpiredTime(dst.getFmExpiredTime());
        }
        if (dst.hasMask(fieldMaskPayInfo)) {
            setPayInfo(dst.getPayInfo());
        }
        if (dst.hasMask(fieldMaskAuTrialInterval)) {
            setAuTrialInterval(dst.getAuTrialInterval());
        }
        if (dst.hasMask(fieldMaskMpInfo)) {
            setMpInfo(dst.getMpInfo());
        }
        if (dst.hasMask(fieldMaskRepostCount)) {
            setRepostCount(dst.getRepostCount());
        }
        if (dst.hasMask(fieldMaskRefCount)) {
            setRefCount(dst.getRefCount());
        }
        if (dst.hasMask(fieldMaskBelongBookId)) {
            setBelongBookId(dst.getBelongBookId());
        }
        if (dst.hasMask(fieldMaskLikeTime)) {
            setLikeTime(dst.getLikeTime());
        }
        if (dst.hasMask(fieldMaskOriginalReviewId)) {
            setOriginalReviewId(dst.getOriginalReviewId());
        }
        if (dst.hasMask(fieldMaskVideoInfo)) {
            setVideoInfo(dst.getVideoInfo());
        }
        if (dst.hasMask(fieldMaskFinishReadingTime)) {
            setFinishReadingTime(dst.getFinishReadingTime());
        }
        if (dst.hasMask(fieldMaskBookId)) {
            setBookId(dst.getBookId());
        }
        if (dst.hasMask(fieldMaskDocInfo)) {
            setDocInfo(dst.getDocInfo());
        }
        if (dst.hasMask(fieldMaskTranslateMode)) {
            setTranslateMode(dst.getTranslateMode());
        }
        if (dst.hasMask(fieldMaskPencilNote)) {
            setPencilNote(dst.getPencilNote());
        }
        if (dst.hasMask(fieldMaskUserEditTime)) {
            setUserEditTime(dst.getUserEditTime());
        }
        if (dst.hasMask(fieldMaskSimplifiedRange)) {
            setSimplifiedRange(dst.getSimplifiedRange());
        }
        if (dst.hasMask(fieldMaskTraditionalRange)) {
            setTraditionalRange(dst.getTraditionalRange());
        }
        if (dst.hasMask(fieldMaskPictures)) {
            setPictures(dst.getPictures());
        }
        if (dst.hasMask(fieldMaskListeningTime)) {
            setListeningTime(dst.getListeningTime());
        }
        if (dst.hasMask(fieldMaskStartListeningTime)) {
            setStartListeningTime(dst.getStartListeningTime());
        }
        if (dst.hasMask(fieldMaskFinishListening)) {
            setFinishListening(dst.getFinishListening());
        }
        if (dst.hasMask(fieldMaskFinishListeningTime)) {
            setFinishListeningTime(dst.getFinishListeningTime());
        }
        // Any per-flag mask on the source, or its loaded flag, means it holds some flag state, and
        // the whole word is then copied. This object receives only the loaded flag, not the
        // per-flag masks, so updateIntegratedAttr here emits no bits, while addAttrContentValues
        // writes the full word.
        if (((dst.isSetIntergrateAttrMask() || dst.hasMask(fieldMaskIsReposted) || dst.hasMask(fieldMaskIsDraft) || 
        		dst.hasMask(fieldMaskIsShowFreeLectureShare) || dst.hasMask(fieldMaskIsMPArticle) || dst.hasMask(fieldMaskCanReward)
        		|| dst.hasMask(fieldMaskIsBookAuthor) || dst.hasMask(fieldMaskFriendship) || dst.hasMask(fieldMaskIsCollected)
        		|| dst.hasMask(fieldMaskNotVisibleToFriends))))	 {
        	this.setIntergrateAttrMask = true;
        	setIntergrateAttr(dst.getIntergrateAttr());
        }
    }

    /**
     * Debug dump of every field, including the flag getters derived from the packed word. "Attr="
     * is the attr column and the final "attr=" is intergrateAttr. It calls getId, which throws
     * when neither id nor reviewId has been set.
     */
    public String completeString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Id=").append(getId()).append(" ");
        sb.append("ReviewId=").append(getReviewId()).append(" ");
        sb.append("Type=").append(getType()).append(" ");
        sb.append("Book=").append(getBook()).append(" ");
        sb.append("Range=").append(getRange()).append(" ");
        sb.append("ChapterUid=").append(getChapterUid()).append(" ");
        sb.append("ChapterIdx=").append(getChapterIdx()).append(" ");
        sb.append("ChapterTitle=").append(getChapterTitle()).append(" ");
        sb.append("Abs=").append(getAbs()).append(" ");
        sb.append("Content=").append(getContent()).append(" ");
        sb.append("CreateTime=").append(getCreateTime()).append(" ");
        sb.append("Author=").append(getAuthor()).append(" ");
        sb.append("IsLike=").append(getIsLike()).append(" ");
        sb.append("Likes=").append(getLikes()).append(" ");
        sb.append("Attr=").append(getAttr()).append(" ");
        sb.append("Comments=").append(getComments()).append(" ");
        sb.append("IsPrivate=").append(getIsPrivate()).append(" ");
        sb.append("Score=").append(getScore()).append(" ");
        sb.append("RelatedReviewId=").append(getRelatedReviewId()).append(" ");
        sb.append("StartReadingTime=").append(getStartReadingTime()).append(" ");
        sb.append("ReadingTime=").append(getReadingTime()).append(" ");
        sb.append("FinishReading=").append(getFinishReading()).append(" ");
        sb.append("RepostTime=").append(getRepostTime()).append(" ");
        sb.append("IsReposted=").append(getIsReposted()).append(" ");
        sb.append("RepostBy=").append(getRepostBy()).append(" ");
        sb.append("AtUserVids=").append(getAtUserVids()).append(" ");
        sb.append("RefReviewId=").append(getRefReviewId()).append(" ");
        sb.append("Star=").append(getStar()).append(" ");
        sb.append("Rank=").append(getRank()).append(" ");
        sb.append("NoteCount=").append(getNoteCount()).append(" ");
        sb.append("TopicRanges=").append(getTopicRanges()).append(" ");
        sb.append("AudioId=").append(getAudioId()).append(" ");
        sb.append("Title=").append(getTitle()).append(" ");
        sb.append("AuInterval=").append(getAuInterval()).append(" ");
        sb.append("AudioArticleId=").append(getAudioArticleId()).append(" ");
        sb.append("LikesCount=").append(getLikesCount()).append(" ");
        sb.append("CommentsCount=").append(getCommentsCount()).append(" ");
        sb.append("ReadCount=").append(getReadCount()).append(" ");
        sb.append("IsDraft=").append(getIsDraft()).append(" ");
        sb.append("ListenCount=").append(getListenCount()).append(" ");
        sb.append("ColumnId=").append(getColumnId()).append(" ");
        sb.append("AudioType=").append(getAudioType()).append(" ");
        sb.append("FmExpiredTime=").append(getFmExpiredTime()).append(" ");
        sb.append("PayInfo=").append(getPayInfo()).append(" ");
        sb.append("AuTrialInterval=").append(getAuTrialInterval()).append(" ");
        sb.append("MpInfo=").append(getMpInfo()).append(" ");
        sb.append("IsShowFreeLectureShare=").append(getIsShowFreeLectureShare()).append(" ");
        sb.append("IsMPArticle=").append(getIsMPArticle()).append(" ");
        sb.append("CanReward=").append(getCanReward()).append(" ");
        sb.append("RepostCount=").append(getRepostCount()).append(" ");
        sb.append("RefCount=").append(getRefCount()).append(" ");
        sb.append("BelongBookId=").append(getBelongBookId()).append(" ");
        sb.append("LikeTime=").append(getLikeTime()).append(" ");
        sb.append("OriginalReviewId=").append(getOriginalReviewId()).append(" ");
        sb.append("IsBookAuthor=").append(getIsBookAuthor()).append(" ");
        sb.append("Friendship=").append(getFriendship()).append(" ");
        sb.append("VideoInfo=").append(getVideoInfo()).append(" ");
        sb.append("FinishReadingTime=").append(getFinishReadingTime()).append(" ");
        sb.append("BookId=").append(getBookId()).append(" ");
        sb.append("DocInfo=").append(getDocInfo()).append(" ");
        sb.append("IsCollected=").append(getIsCollected()).append(" ");
        sb.append("NotVisibleToFriends=").append(getNotVisibleToFriends()).append(" ");
        sb.append("TranslateMode=").append(getTranslateMode()).append(" ");
        sb.append("PencilNote=").append(getPencilNote()).append(" ");
        sb.append("UserEditTime=").append(getUserEditTime()).append(" ");
        sb.append("SimplifiedRange=").append(getSimplifiedRange()).append(" ");
        sb.append("TraditionalRange=").append(getTraditionalRange()).append(" ");
        sb.append("Pictures=").append(getPictures()).append(" ");
        sb.append("ListeningTime=").append(getListeningTime()).append(" ");
        sb.append("StartListeningTime=").append(getStartListeningTime()).append(" ");
        sb.append("FinishListening=").append(getFinishListening()).append(" ");
        sb.append("FinishListeningTime=").append(getFinishListeningTime()).append(" ");
        sb.append("attr=").append(getIntergrateAttr());
        return sb.toString();
    }

    /**
     * Five secondary indexes; "if not exists" lets this run on every open without error. The
     * composite indexes begin with book or author, so SQLite can use them for lookups on those
     * columns alone. Their createTime suffixes let the rows for one book chapter, or for one
     * author, be read from the index in time order.
     */
    public static void createIndex(SQLiteDatabase db) {
        db.execSQL("create index if not exists Review_reviewIdIndex on Review(reviewId)");
        db.execSQL("create index if not exists Review_unionIndex on Review(book, author)");
        db.execSQL("create index if not exists Review_unionIndex2 on Review(book, chapterUid, createTime)");
        db.execSQL("create index if not exists Review_createTimeIndex on Review(createTime)");
        db.execSQL("create index if not exists Review_unionIndex1 on Review(author, createTime)");
    }

    /**
     * Static form of the private generateId, so a row id can be computed from a reviewId without
     * an object. Both call Domain.hashId, so they always agree.
     */
    public static int generateId(String reviewId) {
        return Domain.hashId(reviewId);
    }

    /**
     * getId and generatePrimaryKeyOrThrow both call this before hashing. It checks only the mask,
     * so after setReviewId(null) it passes and null is handed to Domain.hashId.
     */
    private void validPrimaryKeyOrThrow() {
        if (!hasMask(fieldMaskReviewId)) {
            throw new RuntimeException("reviewId is/are required to generate primaryKey before saving");
        }
    }

    /**
     * Fills fields from the cursor's current row. Cursors with no column names, and cursors that
     * are not AbstractCursor, leave the object untouched. The cache is asked first; otherwise each
     * column is dispatched by the hash of its name. id and reviewId always set their masks, while
     * every other scalar field sets its mask only when the value read differs from the one already
     * held.
     */
    @Override
    public void convertFrom(Cursor c) {
        String[] cns = c.getColumnNames();
        if (cns == null) {
            return;
        }

        // getDatabase and getDate are called on AbstractCursor, not on the plain Cursor interface,
        // so other cursor types return here without reading anything.
        if (!(c instanceof AbstractCursor)) {
            return;
        }

        AbstractCursor cursor = (AbstractCursor) c;
        // When this cache call returns true, the row counts as filled and the column loop below is
        // skipped entirely. When it returns false, every column is read.
        if (Cache.from(cursor.getDatabase()).getCache(Review.class).clone(cursor, this, null)) {
            return;
        }

        // Becomes false when an embedded Book or author comes back with cardinality 0. An
        // incomplete row is not put into the cache at the end.
        boolean completed = true;
        for (int i = 0; i < cns.length; i++) {
            // A column name whose hash matches none of the branches falls through all of them and
            // is skipped without error.
            int hashCode = cns[i].hashCode();
            if (hashCode == fieldHashCodeId) {
                // id and reviewId are assigned and masked unconditionally, so a loaded row always
                // has its key marked, even when the value equals the field's default.
                id = cursor.getInt(i);
                setMask(fieldMaskId);
            } else if (hashCode == fieldHashCodeReviewId) {
                reviewId = cursor.getString(i);
                setMask(fieldMaskReviewId);
            } else if (hashCode == fieldHashCodeType) {
                // Change detection on a primitive: a fresh object holds type 0, so a row holding 0
                // leaves the type mask unset and convertTo will not write type back. A row holding
                // 3 sets type to 3 and marks it.
                int tmptype = cursor.getInt(i);
                if (type != tmptype) {
                    type = tmptype;
                    setMask(fieldMaskType);
                }
            } else if (hashCode == fieldHashCodeBook) {
                // The Book reads its own columns from the same cursor row. getPrimaryKeyValue is
                // called first, inside the try, so a Book without a usable key throws, the catch
                // swallows it, and both this.book and completed keep their earlier values. A Book
                // with cardinality 0 is stored as null and marks the row incomplete.
                Book tmpbook = new Book();
                tmpbook.convertFrom(cursor);
                try {
                    tmpbook.getPrimaryKeyValue();
                    completed &= tmpbook.cardinality() != 0;
                    if (tmpbook.cardinality() == 0) {
                        tmpbook = null;
                    }
                    this.book = tmpbook;
                } catch (Exception e) {
                }
                // The mask is set only for a non-null book, so a row with an empty Book leaves the
                // book mask as it was before.
                if (this.book != null) {
                    setMask(fieldMaskBook);
                }
            } else if (hashCode == fieldHashCodeRange) {
                String tmprange = cursor.getString(i);
                // Strings are compared by reference, not by equals, so equal text in a different
                // String object still counts as a change and sets the mask. A null column read
                // into a null field leaves the mask unset.
                if (range != tmprange) {
                    range = tmprange;
                    setMask(fieldMaskRange);
                }
            } else if (hashCode == fieldHashCodeChapterUid) {
                String tmpchapterUid = cursor.getString(i);
                if (chapterUid != tmpchapterUid) {
                    chapterUid = tmpchapterUid;
                    setMask(fieldMaskChapterUid);
                }
            } else if (hashCode == fieldHashCodeChapterIdx) {
                String tmpchapterIdx = cursor.getString(i);
                if (chapterIdx != tmpchapterIdx) {
                    chapterIdx = tmpchapterIdx;
                    setMask(fieldMaskChapterIdx);
                }
            } else if (hashCode == fieldHashCodeChapterTitle) {
                String tmpchapterTitle = cursor.getString(i);
                if (chapterTitle != tmpchapterTitle) {
                    chapterTitle = tmpchapterTitle;
                    setMask(fieldMaskChapterTitle);
                }
            } else if (hashCode == fieldHashCodeAbs) {
                String tmpabs = cursor.getString(i);
                if (abs != tmpabs) {
                    abs = tmpabs;
                    setMask(fieldMaskAbs);
                }
            } else if (hashCode == fieldHashCodeContent) {
                String tmpcontent = cursor.getString(i);
                if (content != tmpcontent) {
                    content = tmpcontent;
                    setMask(fieldMaskContent);
                }
            } else if (hashCode == fieldHashCodeCreateTime) {
                // Dates from getDate are also compared by reference, with the same effect as for
                // strings.
                Date tmpcreateTime = cursor.getDate(i);
                if (createTime != tmpcreateTime) {
                    createTime = tmpcreateTime;
                    setMask(fieldMaskCreateTime);
                }
            } else if (hashCode == fieldHashCodeAuthor) {
                // Same pattern as the Book branch, except the User reads its columns through
                // User.QueryAlias.Author rather than through the default column naming.
                User tmpauthor = new User();
                tmpauthor.convertFrom(cursor, User.QueryAlias.Author);
                try {
                    tmpauthor.getPrimaryKeyValue();
                    completed &= tmpauthor.cardinality() != 0;
                    if (tmpauthor.cardinality() == 0) {
                        tmpauthor = null;
                    }
                    this.author = tmpauthor;
                } catch (Exception e) {
                }
                if (this.author != null) {
                    setMask(fieldMaskAuthor);
                }
            } else if (hashCode == fieldHashCodeIsLike) {
                // Only the integer 1 reads as true; 0, 2 or any other value reads as false.
                boolean tmpisLike = (cursor.getInt(i) == 1);
                if (isLike != tmpisLike) {
                    isLike = tmpisLike;
                    setMask(fieldMaskIsLike);
                }
            } else if (hashCode == fieldHashCodeAttr) {
                int tmpattr = cursor.getInt(i);
                if (attr != tmpattr) {
                    attr = tmpattr;
                    setMask(fieldMaskAttr);
                }
            } else if (hashCode == fieldHashCodeIsPrivate) {
                boolean tmpisPrivate = (cursor.getInt(i) == 1);
                if (isPrivate != tmpisPrivate) {
                    isPrivate = tmpisPrivate;
                    setMask(fieldMaskIsPrivate);
                }
            } else if (hashCode == fieldHashCodeScore) {
                int tmpscore = cursor.getInt(i);
                if (score != tmpscore) {
                    score = tmpscore;
                    setMask(fieldMaskScore);
                }
            } else if (hashCode == fieldHashCodeRelatedReviewId) {
                String tmprelatedReviewId = cursor.getString(i);
                if (relatedReviewId != tmprelatedReviewId) {
                    relatedReviewId = tmprelatedReviewId;
                    setMask(fieldMaskRelatedReviewId);
                }
            } else if (hashCode == fieldHashCodeStartReadingTime) {
                Date tmpstartReadingTime = cursor.getDate(i);
                if (startReadingTime != tmpstartReadingTime) {
                    startReadingTime = tmpstartReadingTime;
                    setMask(fieldMaskStartReadingTime);
                }
            } else if (hashCode == fieldHashCodeReadingTime) {
                int tmpreadingTime = cursor.getInt(i);
                if (readingTime != tmpreadingTime) {
                    readingTime = tmpreadingTime;
                    setMask(fieldMaskReadingTime);
                }
            } else if (hashCode == fieldHashCodeFinishReading) {
                int tmpfinishReading = cursor.getInt(i);
                if (finishReading != tmpfinishReading) {
                    finishReading = tmpfinishReading;
                    setMask(fieldMaskFinishReading);
                }
            } else if (hashCode == fieldHashCodeRepostTime) {
                Date tmprepostTime = cursor.getDate(i);
                if (repostTime != tmprepostTime) {
                    repostTime = tmprepostTime;
                    setMask(fieldMaskRepostTime);
                }
            } else if (hashCode == fieldHashCodeAtUserVids) {
                // The column holds JSON array text, which parseArray turns into a list. The
                // reference test treats any non-null parsed list as a change whenever it is a
                // different object from the current list.
                List<String> tmpatUserVids = JSON.parseArray(cursor.getString(i), String.class);
                if (atUserVids != tmpatUserVids) {
                    atUserVids = tmpatUserVids;
                    setMask(fieldMaskAtUserVids);
                }
            } else if (hashCode == fieldHashCodeRefReviewId) {
                String tmprefReviewId = cursor.getString(i);
                if (refReviewId != tmprefReviewId) {
                    refReviewId = tmprefReviewId;
                    setMask(fieldMaskRefReviewId);
                }
            } else if (hashCode == fieldHashCodeStar) {
                int tmpstar = cursor.getInt(i);
                if (star != tmpstar) {
                    star = tmpstar;
                    setMask(fieldMaskStar);
                }
            } else if (hashCode == fieldHashCodeRank) {
                int tmprank = cursor.getInt(i);
                if (rank != tmprank) {
                    rank = tmprank;
                    setMask(fieldMaskRank);
                }
            } else if (hashCode == fieldHashCodeNoteCount) {
                int tmpnoteCount = cursor.getInt(i);
                if (noteCount != tmpnoteCount) {
                    noteCount = tmpnoteCount;
                    setMask(fieldMaskNoteCount);
                }
            } else if (hashCode == fieldHashCodeTopicRanges) {
                List<String> tmptopicRanges = JSON.parseArray(cursor.getString(i), String.class);
                if (topicRanges != tmptopicRanges) {
                    topicRanges = tmptopicRanges;
                    setMask(fieldMaskTopicRanges);
                }
            } else if (hashCode == fieldHashCodeAudioId) {
                String tmpaudioId = cursor.getString(i);
                if (audioId != tmpaudioId) {
                    audioId = tmpaudioId;
                    setMask(fieldMaskAudioId);
                }
            } else if (hashCode == fieldHashCodeTitle) {
                String tmptitle = cursor.getString(i);
                if (title != tmptitle) {
                    title = tmptitle;
                    setMask(fieldMaskTitle);
                }
            } else if (hashCode == fieldHashCodeAuInterval) {
                int tmpauInterval = cursor.getInt(i);
                if (auInterval != tmpauInterval) {
                    auInterval = tmpauInterval;
                    setMask(fieldMaskAuInterval);
                }
            } else if (hashCode == fieldHashCodeAudioArticleId) {
                String tmpaudioArticleId = cursor.getString(i);
                if (audioArticleId != tmpaudioArticleId) {
                    audioArticleId = tmpaudioArticleId;
                    setMask(fieldMaskAudioArticleId);
                }
            } else if (hashCode == fieldHashCodeLikesCount) {
                int tmplikesCount = cursor.getInt(i);
                if (likesCount != tmplikesCount) {
                    likesCount = tmplikesCount;
                    setMask(fieldMaskLikesCount);
                }
            } else if (hashCode == fieldHashCodeCommentsCount) {
                int tmpcommentsCount = cursor.getInt(i);
                if (commentsCount != tmpcommentsCount) {
                    commentsCount = tmpcommentsCount;
                    setMask(fieldMaskCommentsCount);
                }
            } else if (hashCode == fieldHashCodeReadCount) {
                int tmpreadCount = cursor.getInt(i);
                if (readCount != tmpreadCount) {
                    readCount = tmpreadCount;
                    setMask(fieldMaskReadCount);
                }
            } else if (hashCode == fieldHashCodeListenCount) {
                int tmplistenCount = cursor.getInt(i);
                if (listenCount != tmplistenCount) {
                    listenCount = tmplistenCount;
                    setMask(fieldMaskListenCount);
                }
            } else if (hashCode == fieldHashCodeColumnId) {
                String tmpcolumnId = cursor.getString(i);
                if (columnId != tmpcolumnId) {
                    columnId = tmpcolumnId;
                    setMask(fieldMaskColumnId);
                }
            } else if (hashCode == fieldHashCodeAudioType) {
                int tmpaudioType = cursor.getInt(i);
                if (audioType != tmpaudioType) {
                    audioType = tmpaudioType;
                    setMask(fieldMaskAudioType);
                }
            } else if (hashCode == fieldHashCodeFmExpiredTime) {
                Date tmpfmExpiredTime = cursor.getDate(i);
                if (fmExpiredTime != tmpfmExpiredTime) {
                    fmExpiredTime = tmpfmExpiredTime;
                    setMask(fieldMaskFmExpiredTime);
                }
            } else if (hashCode == fieldHashCodePayInfo) {
                // JSON object columns are parsed with fastjson into the customize types. They are
                // again compared by reference before the mask is set.
                PayInfo tmppayInfo = JSON.parseObject(cursor.getString(i), PayInfo.class);
                if (payInfo != tmppayInfo) {
                    payInfo = tmppayInfo;
                    setMask(fieldMaskPayInfo);
                }
            } else if (hashCode == fieldHashCodeAuTrialInterval) {
                int tmpauTrialInterval = cursor.getInt(i);
                if (auTrialInterval != tmpauTrialInterval) {
                    auTrialInterval = tmpauTrialInterval;
                    setMask(fieldMaskAuTrialInterval);
                }
            } else if (hashCode == fieldHashCodeMpInfo) {
                MPInfo tmpmpInfo = JSON.parseObject(cursor.getString(i), MPInfo.class);
                if (mpInfo != tmpmpInfo) {
                    mpInfo = tmpmpInfo;
                    setMask(fieldMaskMpInfo);
                }
            } else if (hashCode == fieldHashCodeRepostCount) {
                int tmprepostCount = cursor.getInt(i);
                if (repostCount != tmprepostCount) {
                    repostCount = tmprepostCount;
                    setMask(fieldMaskRepostCount);
                }
            } else if (hashCode == fieldHashCodeRefCount) {
                int tmprefCount = cursor.getInt(i);
                if (refCount != tmprefCount) {
                    refCount = tmprefCount;
                    setMask(fieldMaskRefCount);
                }
            } else if (hashCode == fieldHashCodeBelongBookId) {
                String tmpbelongBookId = cursor.getString(i);
                if (belongBookId != tmpbelongBookId) {
                    belongBookId = tmpbelongBookId;
                    setMask(fieldMaskBelongBookId);
                }
            } else if (hashCode == fieldHashCodeLikeTime) {
                Date tmplikeTime = cursor.getDate(i);
                if (likeTime != tmplikeTime) {
                    likeTime = tmplikeTime;
                    setMask(fieldMaskLikeTime);
                }
            } else if (hashCode == fieldHashCodeOriginalReviewId) {
                String tmporiginalReviewId = cursor.getString(i);
                if (originalReviewId != tmporiginalReviewId) {
                    originalReviewId = tmporiginalReviewId;
                    setMask(fieldMaskOriginalReviewId);
                }
            } else if (hashCode == fieldHashCodeVideoInfo) {
                VideoInfo tmpvideoInfo = JSON.parseObject(cursor.getString(i), VideoInfo.class);
                if (videoInfo != tmpvideoInfo) {
                    videoInfo = tmpvideoInfo;
                    setMask(fieldMaskVideoInfo);
                }
            } else if (hashCode == fieldHashCodeFinishReadingTime) {
                Date tmpfinishReadingTime = cursor.getDate(i);
                if (finishReadingTime != tmpfinishReadingTime) {
                    finishReadingTime = tmpfinishReadingTime;
                    setMask(fieldMaskFinishReadingTime);
                }
            } else if (hashCode == fieldHashCodeBookId) {
                String tmpbookId = cursor.getString(i);
                if (bookId != tmpbookId) {
                    bookId = tmpbookId;
                    setMask(fieldMaskBookId);
                }
            } else if (hashCode == fieldHashCodeDocInfo) {
                DocInfo tmpdocInfo = JSON.parseObject(cursor.getString(i), DocInfo.class);
                if (docInfo != tmpdocInfo) {
                    docInfo = tmpdocInfo;
                    setMask(fieldMaskDocInfo);
                }
            } else if (hashCode == fieldHashCodeTranslateMode) {
                String tmptranslateMode = cursor.getString(i);
                if (translateMode != tmptranslateMode) {
                    translateMode = tmptranslateMode;
                    setMask(fieldMaskTranslateMode);
                }
            } else if (hashCode == fieldHashCodePencilNote) {
                String tmppencilNote = cursor.getString(i);
                if (pencilNote != tmppencilNote) {
                    pencilNote = tmppencilNote;
                    setMask(fieldMaskPencilNote);
                }
            } else if (hashCode == fieldHashCodeUserEditTime) {
                // userEditTime and listeningTime are longs read with getLong and written back as
                // raw numbers, unlike the Date fields, which are stored as milliseconds.
                long tmpuserEditTime = cursor.getLong(i);
                if (userEditTime != tmpuserEditTime) {
                    userEditTime = tmpuserEditTime;
                    setMask(fieldMaskUserEditTime);
                }
            } else if (hashCode == fieldHashCodeSimplifiedRange) {
                String tmpsimplifiedRange = cursor.getString(i);
                if (simplifiedRange != tmpsimplifiedRange) {
                    simplifiedRange = tmpsimplifiedRange;
                    setMask(fieldMaskSimplifiedRange);
                }
            } else if (hashCode == fieldHashCodeTraditionalRange) {
                String tmptraditionalRange = cursor.getString(i);
                if (traditionalRange != tmptraditionalRange) {
                    traditionalRange = tmptraditionalRange;
                    setMask(fieldMaskTraditionalRange);
                }
            } else if (hashCode == fieldHashCodePictures) {
                String tmppictures = cursor.getString(i);
                if (pictures != tmppictures) {
                    pictures = tmppictures;
                    setMask(fieldMaskPictures);
                }
            } else if (hashCode == fieldHashCodeListeningTime) {
                long tmplisteningTime = cursor.getLong(i);
                if (listeningTime != tmplisteningTime) {
                    listeningTime = tmplisteningTime;
                    setMask(fieldMaskListeningTime);
                }
            } else if (hashCode == fieldHashCodeStartListeningTime) {
                Date tmpstartListeningTime = cursor.getDate(i);
                if (startListeningTime != tmpstartListeningTime) {
                    startListeningTime = tmpstartListeningTime;
                    setMask(fieldMaskStartListeningTime);
                }
            } else if (hashCode == fieldHashCodeFinishListening) {
                int tmpfinishListening = cursor.getInt(i);
                if (finishListening != tmpfinishListening) {
                    finishListening = tmpfinishListening;
                    setMask(fieldMaskFinishListening);
                }
            } else if (hashCode == fieldHashCodeFinishListeningTime) {
                Date tmpfinishListeningTime = cursor.getDate(i);
                if (finishListeningTime != tmpfinishListeningTime) {
                    finishListeningTime = tmpfinishListeningTime;
                    setMask(fieldMaskFinishListeningTime);
                }
            } else if (hashCode == fieldHashCodeIntergrateAttr) {
                // The packed word gets no field mask. The loaded flag set here is what cloneFrom
                // checks when copying flags to another review.
                this.setIntergrateAttrMask = true;
                intergrateAttr = cursor.getInt(i);
            }
        }

        // The row is cached only when the cursor has exactly as many columns as the 63 COLUMNS
        // entries and no embedded object came back empty. A narrower projection, or one widened by
        // joined columns, is never cached. getPrimaryKeyValue throws here if neither id nor
        // reviewId was read.
        if (cns.length == COLUMNS.size() && completed) {
            Cache.from(cursor.getDatabase()).getCache(Review.class).put(getPrimaryKeyValue(), this);
        }
    }

    /**
     * Builds the values for a write from masked fields only, so an unmasked field gets no entry at
     * all. intergrateAttr is not included here; addAttrContentValues adds it. Date fields become
     * milliseconds since the epoch, with null written as 0.
     */
    @Override
    public ContentValues convertTo() {
        ContentValues cv =new ContentValues();
        // Both id and reviewId may be written. A masked id that does not match the reviewId hash
        // is caught only by generatePrimaryKeyOrThrow, not here.
        if (hasMask(fieldMaskId)) {
            cv.put("id", id);
        }
        if (hasMask(fieldMaskReviewId)) {
            cv.put("reviewId", reviewId);
        }
        if (hasMask(fieldMaskType)) {
            cv.put("type", type);
        }
        // The related Book is registered through addFlatDomainForUpdate, its key is generated
        // (which may throw), and only its integer primary key goes into the book column. A masked
        // but null book adds no book entry.
        if (hasMask(fieldMaskBook)) {
            if (book != null) {
                addFlatDomainForUpdate(book);
                book.generatePrimaryKeyOrThrow();
                cv.put("book", book.getPrimaryKeyValue());
            }
        }
        if (hasMask(fieldMaskRange)) {
            cv.put("range", range);
        }
        if (hasMask(fieldMaskChapterUid)) {
            cv.put("chapterUid", chapterUid);
        }
        if (hasMask(fieldMaskChapterIdx)) {
            cv.put("chapterIdx", chapterIdx);
        }
        if (hasMask(fieldMaskChapterTitle)) {
            cv.put("chapterTitle", chapterTitle);
        }
        if (hasMask(fieldMaskAbs)) {
            cv.put("abs", abs);
        }
        if (hasMask(fieldMaskContent)) {
            cv.put("content", content);
        }
        if (hasMask(fieldMaskCreateTime)) {
            // Example: a createTime one second after the epoch writes 1000, and a null createTime
            // writes 0.
            cv.put("createTime", createTime == null ? 0 : createTime.getTime());
        }
        // Same flattening as for book. The author must be able to produce a primary key, or
        // generatePrimaryKeyOrThrow on it fails and the write cannot be built.
        if (hasMask(fieldMaskAuthor)) {
            if (author != null) {
                addFlatDomainForUpdate(author);
                author.generatePrimaryKeyOrThrow();
                cv.put("author", author.getPrimaryKeyValue());
            }
        }
        if (hasMask(fieldMaskIsLike)) {
            // isLike is put as a Boolean. convertFrom treats it as true only when the stored
            // integer reads back as exactly 1.
            cv.put("isLike", isLike);
        }
        // likes has no column; the list is only passed to addFlatDomainForUpdate, and a masked
        // null list is skipped.
        if (hasMask(fieldMaskLikes)) {
            if (likes != null) {
                addFlatDomainForUpdate(likes);
            }
        }
        if (hasMask(fieldMaskAttr)) {
            cv.put("attr", attr);
        }
        if (hasMask(fieldMaskComments)) {
            if (comments != null) {
                addFlatDomainForUpdate(comments);
            }
        }
        if (hasMask(fieldMaskIsPrivate)) {
            cv.put("isPrivate", isPrivate);
        }
        if (hasMask(fieldMaskScore)) {
            cv.put("score", score);
        }
        if (hasMask(fieldMaskRelatedReviewId)) {
            cv.put("relatedReviewId", relatedReviewId);
        }
        if (hasMask(fieldMaskStartReadingTime)) {
            cv.put("startReadingTime", startReadingTime == null ? 0 : startReadingTime.getTime());
        }
        if (hasMask(fieldMaskReadingTime)) {
            cv.put("readingTime", readingTime);
        }
        if (hasMask(fieldMaskFinishReading)) {
            cv.put("finishReading", finishReading);
        }
        if (hasMask(fieldMaskRepostTime)) {
            cv.put("repostTime", repostTime == null ? 0 : repostTime.getTime());
        }
        if (hasMask(fieldMaskRepostBy)) {
            if (repostBy != null) {
                addFlatDomainForUpdate(repostBy);
            }
        }
        if (hasMask(fieldMaskAtUserVids)) {
            // The inherited toJSONString turns the list into text for the varchar column, the form
            // that parseArray reads back in convertFrom.
            cv.put("atUserVids", toJSONString(atUserVids));
        }
        if (hasMask(fieldMaskRefReviewId)) {
            cv.put("refReviewId", refReviewId);
        }
        if (hasMask(fieldMaskStar)) {
            cv.put("star", star);
        }
        if (hasMask(fieldMaskRank)) {
            cv.put("rank", rank);
        }
        if (hasMask(fieldMaskNoteCount)) {
            cv.put("noteCount", noteCount);
        }
        if (hasMask(fieldMaskTopicRanges)) {
            cv.put("topicRanges", toJSONString(topicRanges));
        }
        if (hasMask(fieldMaskAudioId)) {
            cv.put("audioId", audioId);
        }
        if (hasMask(fieldMaskTitle)) {
            cv.put("title", title);
        }
        if (hasMask(fieldMaskAuInterval)) {
            cv.put("auInterval", auInterval);
        }
        if (hasMask(fieldMaskAudioArticleId)) {
            cv.put("audioArticleId", audioArticleId);
        }
        if (hasMask(fieldMaskLikesCount)) {
            cv.put("likesCount", likesCount);
        }
        if (hasMask(fieldMaskCommentsCount)) {
            cv.put("commentsCount", commentsCount);
        }
        if (hasMask(fieldMaskReadCount)) {
            cv.put("readCount", readCount);
        }
        if (hasMask(fieldMaskListenCount)) {
            cv.put("listenCount", listenCount);
        }
        if (hasMask(fieldMaskColumnId)) {
            cv.put("columnId", columnId);
        }
        if (hasMask(fieldMaskAudioType)) {
            cv.put("audioType", audioType);
        }
        if (hasMask(fieldMaskFmExpiredTime)) {
            cv.put("fmExpiredTime", fmExpiredTime == null ? 0 : fmExpiredTime.getTime());
        }
        // payInfo, mpInfo, videoInfo and docInfo go through the same toJSONString path into their
        // "json" columns.
        if (hasMask(fieldMaskPayInfo)) {
            cv.put("payInfo", toJSONString(payInfo));
        }
        if (hasMask(fieldMaskAuTrialInterval)) {
            cv.put("auTrialInterval", auTrialInterval);
        }
        if (hasMask(fieldMaskMpInfo)) {
            cv.put("mpInfo", toJSONString(mpInfo));
        }
        if (hasMask(fieldMaskRepostCount)) {
            cv.put("repostCount", repostCount);
        }
        if (hasMask(fieldMaskRefCount)) {
            cv.put("refCount", refCount);
        }
        if (hasMask(fieldMaskBelongBookId)) {
            cv.put("belongBookId", belongBookId);
        }
        if (hasMask(fieldMaskLikeTime)) {
            cv.put("likeTime", likeTime == null ? 0 : likeTime.getTime());
        }
        if (hasMask(fieldMaskOriginalReviewId)) {
            cv.put("originalReviewId", originalReviewId);
        }
        if (hasMask(fieldMaskVideoInfo)) {
            cv.put("videoInfo", toJSONString(videoInfo));
        }
        if (hasMask(fieldMaskFinishReadingTime)) {
            cv.put("finishReadingTime", finishReadingTime == null ? 0 : finishReadingTime.getTime());
        }
        if (hasMask(fieldMaskBookId)) {
            cv.put("bookId", bookId);
        }
        if (hasMask(fieldMaskDocInfo)) {
            cv.put("docInfo", toJSONString(docInfo));
        }
        if (hasMask(fieldMaskTranslateMode)) {
            cv.put("translateMode", translateMode);
        }
        if (hasMask(fieldMaskPencilNote)) {
            cv.put("pencilNote", pencilNote);
        }
        // Written as the raw long, with no millisecond conversion, because the field is not a
        // Date.
        if (hasMask(fieldMaskUserEditTime)) {
            cv.put("userEditTime", userEditTime);
        }
        if (hasMask(fieldMaskSimplifiedRange)) {
            cv.put("simplifiedRange", simplifiedRange);
        }
        if (hasMask(fieldMaskTraditionalRange)) {
            cv.put("traditionalRange", traditionalRange);
        }
        if (hasMask(fieldMaskPictures)) {
            cv.put("pictures", pictures);
        }
        if (hasMask(fieldMaskListeningTime)) {
            cv.put("listeningTime", listeningTime);
        }
        if (hasMask(fieldMaskStartListeningTime)) {
            cv.put("startListeningTime", startListeningTime == null ? 0 : startListeningTime.getTime());
        }
        if (hasMask(fieldMaskFinishListening)) {
            cv.put("finishListening", finishListening);
        }
        if (hasMask(fieldMaskFinishListeningTime)) {
            cv.put("finishListeningTime", finishListeningTime == null ? 0 : finishListeningTime.getTime());
        }
        return cv;
    }

    /**
     * Two reviews are equal when they carry the same non-null reviewId; id and every other field
     * are ignored. When this review's reviewId is null, the result is false.
     */
    @Override
    public boolean equals(Object o) {
        boolean flag = false;
        if (o == null || !(o instanceof Review)) {
            return flag;
        }
        String idx1 = ((Review) o).getReviewId();
        String idx2 = this.getReviewId();
        if (idx2 != null && idx2.equals(idx1)) {
            flag = true;
        }
        return flag;
    }

    /**
     * Makes sure id agrees with the hash of reviewId before saving. It throws when reviewId is
     * unset, and when an id set beforehand differs from the hash. Example: a reviewId hashing to
     * 42 with the id mask unset gives id 42; the same reviewId with id set to 7 throws, naming 7
     * and 42.
     */
    @Override
    protected void generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow();

        int localPk = generateId();
        // When the id mask is unset, getId fills in the same hash and sets the mask, so the check
        // below can fail only for an id assigned beforehand.
        int remotePk = getId();
        if (hasMask(fieldMaskId) && localPk != remotePk) {
            throw new RuntimeException(String.format("id=%d is not match to generateId(reviewId)=%d", remotePk, localPk));
        }

        setId(localPk);
    }

    @JSONField(name = "abstract")
    public String getAbs() {
        return abs;
    }

    public List<String> getAtUserVids() {
        return atUserVids;
    }

    public int getAttr() {
        return attr;
    }

    public int getAuInterval() {
        return auInterval;
    }

    public int getAuTrialInterval() {
        return auTrialInterval;
    }

    public String getAudioArticleId() {
        return audioArticleId;
    }

    public String getAudioId() {
        return audioId;
    }

    public int getAudioType() {
        return audioType;
    }

    public User getAuthor() {
        return author;
    }

    public String getBelongBookId() {
        return belongBookId;
    }

    public Book getBook() {
        return book;
    }

    public String getBookId() {
        return bookId;
    }

    public String getChapterIdx() {
        return chapterIdx;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public String getChapterUid() {
        return chapterUid;
    }

    public String getColumnId() {
        return columnId;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public String getContent() {
        return content;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public DocInfo getDocInfo() {
        return docInfo;
    }

    public int getFinishListening() {
        return finishListening;
    }

    public Date getFinishListeningTime() {
        return finishListeningTime;
    }

    public int getFinishReading() {
        return finishReading;
    }

    public Date getFinishReadingTime() {
        return finishReadingTime;
    }

    public Date getFmExpiredTime() {
        return fmExpiredTime;
    }

    /**
     * Derives id from reviewId on first use and marks it as set, so later calls return the stored
     * value. It throws RuntimeException when neither id nor reviewId has been set. An id given
     * through setId is returned as it is.
     */
    public int getId() {
        if (!hasMask(fieldMaskId)) {
            validPrimaryKeyOrThrow();
            setId(generateId());
        }
        return id;
    }

    public boolean getIsLike() {
        return isLike;
    }

    public boolean getIsPrivate() {
        return isPrivate;
    }

    public Date getLikeTime() {
        return likeTime;
    }

    public List<User> getLikes() {
        return likes;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public int getListenCount() {
        return listenCount;
    }

    public long getListeningTime() {
        return listeningTime;
    }

    public MPInfo getMpInfo() {
        return mpInfo;
    }

    public int getNoteCount() {
        return noteCount;
    }

    public String getOriginalReviewId() {
        return originalReviewId;
    }

    public PayInfo getPayInfo() {
        return payInfo;
    }

    public String getPencilNote() {
        return pencilNote;
    }

    public String getPictures() {
        return pictures;
    }

    /**
     * The primary key is the integer id, so reading it can trigger the lazy derivation in getId
     * and its exception.
     */
    @Override
    public int getPrimaryKeyValue() {
        return getId();
    }

    public String getRange() {
        return range;
    }

    public int getRank() {
        return rank;
    }

    public int getReadCount() {
        return readCount;
    }

    public int getReadingTime() {
        return readingTime;
    }

    public int getRefCount() {
        return refCount;
    }

    public String getRefReviewId() {
        return refReviewId;
    }

    public String getRelatedReviewId() {
        return relatedReviewId;
    }

    public List<User> getRepostBy() {
        return repostBy;
    }

    public int getRepostCount() {
        return repostCount;
    }

    public Date getRepostTime() {
        return repostTime;
    }

    public String getReviewId() {
        return reviewId;
    }

    public int getScore() {
        return score;
    }

    public String getSimplifiedRange() {
        return simplifiedRange;
    }

    public int getStar() {
        return star;
    }

    public Date getStartListeningTime() {
        return startListeningTime;
    }

    public Date getStartReadingTime() {
        return startReadingTime;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getTopicRanges() {
        return topicRanges;
    }

    public String getTraditionalRange() {
        return traditionalRange;
    }

    public String getTranslateMode() {
        return translateMode;
    }

    public int getType() {
        return type;
    }

    public long getUserEditTime() {
        return userEditTime;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    @Override
    protected void onDelete(SQLiteDatabase db) {

    }

    /**
     * Replace and update both go to updateRelation, which issues no statements, so the related
     * Book, author and lists are not written from these hooks.
     */
    @Override
    protected void onReplace(SQLiteDatabase db) {
        updateRelation(db);
    }

    @Override
    protected void onUpdate(SQLiteDatabase db) {
        updateRelation(db);
    }

    /**
     * Each setter marks its field's mask before storing the value; the mask is what makes the
     * field appear in convertTo and cloneFrom. Assigning a field directly would skip both.
     */
    @JSONField(name = "abstract")
    public void setAbs(String abs) {
        setMask(fieldMaskAbs);
        this.abs = abs;
    }

    public void setAtUserVids(List<String> atUserVids) {
        setMask(fieldMaskAtUserVids);
        this.atUserVids = atUserVids;
    }

    public void setAttr(int attr) {
        setMask(fieldMaskAttr);
        this.attr = attr;
    }

    public void setAuInterval(int auInterval) {
        setMask(fieldMaskAuInterval);
        this.auInterval = auInterval;
    }

    public void setAuTrialInterval(int auTrialInterval) {
        setMask(fieldMaskAuTrialInterval);
        this.auTrialInterval = auTrialInterval;
    }

    public void setAudioArticleId(String audioArticleId) {
        setMask(fieldMaskAudioArticleId);
        this.audioArticleId = audioArticleId;
    }

    public void setAudioId(String audioId) {
        setMask(fieldMaskAudioId);
        this.audioId = audioId;
    }

    public void setAudioType(int audioType) {
        setMask(fieldMaskAudioType);
        this.audioType = audioType;
    }

    /**
     * author is held by reference. convertTo later asks it for a primary key, so a User without
     * one makes saving throw.
     */
    public void setAuthor(User author) {
        setMask(fieldMaskAuthor);
        this.author = author;
    }

    public void setBelongBookId(String belongBookId) {
        setMask(fieldMaskBelongBookId);
        this.belongBookId = belongBookId;
    }

    /**
     * book is held by reference. convertTo asks it for a primary key, and clone() calls
     * book.clone() whenever this mask is set.
     */
    public void setBook(Book book) {
        setMask(fieldMaskBook);
        this.book = book;
    }

    public void setBookId(String bookId) {
        setMask(fieldMaskBookId);
        this.bookId = bookId;
    }

    public void setChapterIdx(String chapterIdx) {
        setMask(fieldMaskChapterIdx);
        this.chapterIdx = chapterIdx;
    }

    public void setChapterTitle(String chapterTitle) {
        setMask(fieldMaskChapterTitle);
        this.chapterTitle = chapterTitle;
    }

    public void setChapterUid(String chapterUid) {
        setMask(fieldMaskChapterUid);
        this.chapterUid = chapterUid;
    }

    public void setColumnId(String columnId) {
        setMask(fieldMaskColumnId);
        this.columnId = columnId;
    }

    public void setComments(List<Comment> comments) {
        setMask(fieldMaskComments);
        this.comments = comments;
    }

    public void setCommentsCount(int commentsCount) {
        setMask(fieldMaskCommentsCount);
        this.commentsCount = commentsCount;
    }

    public void setContent(String content) {
        setMask(fieldMaskContent);
        this.content = content;
    }

    public void setCreateTime(Date createTime) {
        setMask(fieldMaskCreateTime);
        this.createTime = createTime;
    }

    public void setDocInfo(DocInfo docInfo) {
        setMask(fieldMaskDocInfo);
        this.docInfo = docInfo;
    }

    public void setFinishListening(int finishListening) {
        setMask(fieldMaskFinishListening);
        this.finishListening = finishListening;
    }

    public void setFinishListeningTime(Date finishListeningTime) {
        setMask(fieldMaskFinishListeningTime);
        this.finishListeningTime = finishListeningTime;
    }

    public void setFinishReading(int finishReading) {
        setMask(fieldMaskFinishReading);
        this.finishReading = finishReading;
    }

    public void setFinishReadingTime(Date finishReadingTime) {
        setMask(fieldMaskFinishReadingTime);
        this.finishReadingTime = finishReadingTime;
    }

    public void setFmExpiredTime(Date fmExpiredTime) {
        setMask(fieldMaskFmExpiredTime);
        this.fmExpiredTime = fmExpiredTime;
    }

    /**
     * Marks id as given explicitly, so getId stops deriving it and generatePrimaryKeyOrThrow
     * compares it with the reviewId hash.
     */
    public void setId(int id) {
        setMask(fieldMaskId);
        this.id = id;
    }

    public void setIsLike(boolean isLike) {
        setMask(fieldMaskIsLike);
        this.isLike = isLike;
    }

    public void setIsPrivate(boolean isPrivate) {
        setMask(fieldMaskIsPrivate);
        this.isPrivate = isPrivate;
    }

    public void setLikeTime(Date likeTime) {
        setMask(fieldMaskLikeTime);
        this.likeTime = likeTime;
    }

    public void setLikes(List<User> likes) {
        setMask(fieldMaskLikes);
        this.likes = likes;
    }

    public void setLikesCount(int likesCount) {
        setMask(fieldMaskLikesCount);
        this.likesCount = likesCount;
    }

    public void setListenCount(int listenCount) {
        setMask(fieldMaskListenCount);
        this.listenCount = listenCount;
    }

    public void setListeningTime(long listeningTime) {
        setMask(fieldMaskListeningTime);
        this.listeningTime = listeningTime;
    }

    public void setMpInfo(MPInfo mpInfo) {
        setMask(fieldMaskMpInfo);
        this.mpInfo = mpInfo;
    }

    public void setNoteCount(int noteCount) {
        setMask(fieldMaskNoteCount);
        this.noteCount = noteCount;
    }

    public void setOriginalReviewId(String originalReviewId) {
        setMask(fieldMaskOriginalReviewId);
        this.originalReviewId = originalReviewId;
    }

    public void setPayInfo(PayInfo payInfo) {
        setMask(fieldMaskPayInfo);
        this.payInfo = payInfo;
    }

    public void setPencilNote(String pencilNote) {
        setMask(fieldMaskPencilNote);
        this.pencilNote = pencilNote;
    }

    public void setPictures(String pictures) {
        setMask(fieldMaskPictures);
        this.pictures = pictures;
    }

    public void setRange(String range) {
        setMask(fieldMaskRange);
        this.range = range;
    }

    public void setRank(int rank) {
        setMask(fieldMaskRank);
        this.rank = rank;
    }

    public void setReadCount(int readCount) {
        setMask(fieldMaskReadCount);
        this.readCount = readCount;
    }

    public void setReadingTime(int readingTime) {
        setMask(fieldMaskReadingTime);
        this.readingTime = readingTime;
    }

    public void setRefCount(int refCount) {
        setMask(fieldMaskRefCount);
        this.refCount = refCount;
    }

    public void setRefReviewId(String refReviewId) {
        setMask(fieldMaskRefReviewId);
        this.refReviewId = refReviewId;
    }

    public void setRelatedReviewId(String relatedReviewId) {
        setMask(fieldMaskRelatedReviewId);
        this.relatedReviewId = relatedReviewId;
    }

    public void setRepostBy(List<User> repostBy) {
        setMask(fieldMaskRepostBy);
        this.repostBy = repostBy;
    }

    public void setRepostCount(int repostCount) {
        setMask(fieldMaskRepostCount);
        this.repostCount = repostCount;
    }

    public void setRepostTime(Date repostTime) {
        setMask(fieldMaskRepostTime);
        this.repostTime = repostTime;
    }

    /**
     * Clears the id mask, so the next getId or save derives a fresh id from the new reviewId
     * instead of keeping one computed from the old value.
     */
    public void setReviewId(String reviewId) {
        setMask(fieldMaskReviewId);
        clearMask(fieldMaskId);
        this.reviewId = reviewId;
    }

    public void setScore(int score) {
        setMask(fieldMaskScore);
        this.score = score;
    }

    public void setSimplifiedRange(String simplifiedRange) {
        setMask(fieldMaskSimplifiedRange);
        this.simplifiedRange = simplifiedRange;
    }

    public void setStar(int star) {
        setMask(fieldMaskStar);
        this.star = star;
    }

    public void setStartListeningTime(Date startListeningTime) {
        setMask(fieldMaskStartListeningTime);
        this.startListeningTime = startListeningTime;
    }

    public void setStartReadingTime(Date startReadingTime) {
        setMask(fieldMaskStartReadingTime);
        this.startReadingTime = startReadingTime;
    }

    public void setTitle(String title) {
        setMask(fieldMaskTitle);
        this.title = title;
    }

    public void setTopicRanges(List<String> topicRanges) {
        setMask(fieldMaskTopicRanges);
        this.topicRanges = topicRanges;
    }

    public void setTraditionalRange(String traditionalRange) {
        setMask(fieldMaskTraditionalRange);
        this.traditionalRange = traditionalRange;
    }

    public void setTranslateMode(String translateMode) {
        setMask(fieldMaskTranslateMode);
        this.translateMode = translateMode;
    }

    public void setType(int type) {
        setMask(fieldMaskType);
        this.type = type;
    }

    /**
     * The raw long is stored and written as is; convertFrom reads it back with getLong.
     */
    public void setUserEditTime(long userEditTime) {
        setMask(fieldMaskUserEditTime);
        this.userEditTime = userEditTime;
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        setMask(fieldMaskVideoInfo);
        this.videoInfo = videoInfo;
    }

    /**
     * Short form showing only reviewId; completeString gives the full dump.
     */
    @Override
    public String toString() {
        return "reviewId=" + getReviewId();
    }

    private void updateRelation(SQLiteDatabase db) {
    }

    /**
     * Updates only the flags whose masks are set, using bitwise SQL on the stored word so unmasked
     * flags in the row keep their values. For each masked flag it appends " | bit" when the bit is
     * set in memory and " &~ bit" when it is clear. Example: after setIsDraft(true) and
     * setIsCollected(false), the statement is "UPDATE Review set intergrateAttr = intergrateAttr |
     * 2 &~ 128 where id = (?)". SQLite applies & and | left to right at equal precedence, so bit 2
     * is set and bit 128 cleared. The return value counts the masked flags.
     */
    @Override
    protected int updateIntegratedAttr(SQLiteDatabase db) {
        int cols=0;
        StringBuilder integratedSqlBuilder = new StringBuilder();
        if (hasMask(fieldMaskIsReposted)) {
            cols++;
            // "> 0" serves as a bit test here: all nine bits sit below the sign bit, so a set bit
            // always gives a positive result.
            if ((this.intergrateAttr & ATTR_ISREPOSTED) > 0)
            	integratedSqlBuilder.append(" | "+ATTR_ISREPOSTED);
            else 
            	integratedSqlBuilder.append(" &~ "+ATTR_ISREPOSTED);
        }
        if (hasMask(fieldMaskIsDraft)) {
            cols++;
            if ((this.intergrateAttr & ATTR_ISDRAFT) > 0)
            	integratedSqlBuilder.append(" | "+ATTR_ISDRAFT);
            else 
            	integratedSqlBuilder.append(" &~ "+ATTR_ISDRAFT);
        }
        if(hasMask(fieldMaskIsShowFreeLectureShare)) {
        		cols++;
            if ((this.intergrateAttr & ATTR_ISSHOWFREELECTURESHARE) > 0)
            	integratedSqlBuilder.append(" | "+ATTR_ISSHOWFREELECTURESHARE);
            else 
            	integratedSqlBuilder.append(" &~ "+ATTR_ISSHOWFREELECTURESHARE);
        }
        if(hasMask(fieldMaskIsMPArticle)) {
        		cols++;
            if ((this.intergrateAttr & ATTR_ISMPARTICLE) > 0)
            	integratedSqlBuilder.append(" | "+ATTR_ISMPARTICLE);
            else 
            	integratedSqlBuilder.append(" &~ "+ATTR_ISMPARTICLE);
        }
        if(hasMask(fieldMaskCanReward)) {
        		cols++;
            if ((this.intergrateAttr & ATTR_CANREWARD) > 0)
            	integratedSqlBuilder.append(" | "+ATTR_CANREWARD);
            else 
            	integratedSqlBuilder.append(" &~ "+ATTR_CANREWARD);
        }
        if(hasMask(fieldMaskIsBookAuthor)) {
        		cols++;
            if ((this.intergrateAttr & ATTR_ISBOOKAUTHOR) > 0)
            	integratedSqlBuilder.append(" | "+ATTR_ISBOOKAUTHOR);
            else 
            	integratedSqlBuilder.append(" &~ "+ATTR_ISBOOKAUTHOR);
        }
        if(hasMask(fieldMaskFriendship)) {
        		cols++;
            if ((this.intergrateAttr & ATTR_FRIENDSHIP) > 0)
            	integratedSqlBuilder.append(" | "+ATTR_FRIENDSHIP);
            else 
            	integratedSqlBuilder.append(" &~ "+ATTR_FRIENDSHIP);
        }
        if(hasMask(fieldMaskIsCollected)) {
        		cols++;
            if ((this.intergrateAttr & ATTR_ISCOLLECTED) > 0)
            	integratedSqlBuilder.append(" | "+ATTR_ISCOLLECTED);
            else 
            	integratedSqlBuilder.append(" &~ "+ATTR_ISCOLLECTED);
        }
        if(hasMask(fieldMaskNotVisibleToFriends)) {
        		cols++;
            if ((this.intergrateAttr & ATTR_NOTVISIBLETOFRIENDS) > 0)
            	integratedSqlBuilder.append(" | "+ATTR_NOTVISIBLETOFRIENDS);
            else 
            	integratedSqlBuilder.append(" &~ "+ATTR_NOTVISIBLETOFRIENDS);
        }
        
        // Runs even when no flag is masked; the empty clause then assigns the column to itself and
        // the method returns 0. getPrimaryKeyValue may derive the id here, and it throws when
        // neither id nor reviewId is set.
        db.execSQL(sqlUpdateIntegratedAttr.replace("$optClause$", integratedSqlBuilder.toString()), new String[]{String.valueOf(getPrimaryKeyValue())});
        return cols;
    }


    /**
     * Instance form used by getId and generatePrimaryKeyOrThrow; both check that reviewId is set
     * before calling it.
     */
    private int generateId() {
        return Domain.hashId(reviewId);
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    @Override
    public String getPrimaryKeyName() {
        return primaryKey;
    }

    /**
     * After super.clone, a masked Book and author are replaced by their own clones. The three
     * lists become Lists.transform views, which Guava computes lazily: each element access clones
     * the source element again, and later changes to the source list show through. Fields not
     * replaced here keep whatever super.clone gave them.
     */
    @Override
    public Review clone() throws CloneNotSupportedException {
        Review o = (Review) super.clone();
        if (hasMask(fieldMaskBook)) {
            o.setBook(getBook().clone());
        }
        if (hasMask(fieldMaskAuthor)) {
            o.setAuthor(getAuthor().clone());
        }
        if (hasMask(fieldMaskLikes)) {
            o.setLikes(Lists.transform(getLikes(), Domain.cloneFunc(User.class)));
        }
        if (hasMask(fieldMaskComments)) {
            o.setComments(Lists.transform(getComments(), Domain.cloneFunc(Comment.class)));
        }
        if (hasMask(fieldMaskRepostBy)) {
            o.setRepostBy(Lists.transform(getRepostBy(), Domain.cloneFunc(User.class)));
        }
        return o;
    }

    /**
     * Read from the packed word, so it reflects whatever was loaded, copied or set through
     * setIsReposted, whether or not the flag's mask is set.
     */
    public boolean getIsReposted() {
    		return (this.intergrateAttr & ATTR_ISREPOSTED) > 0;
    }

	public boolean getIsDraft() {
		return (this.intergrateAttr & ATTR_ISDRAFT) > 0;
	}

	public boolean getIsShowFreeLectureShare() {
		return (this.intergrateAttr & ATTR_ISSHOWFREELECTURESHARE) > 0;
	}

	public boolean getIsMPArticle() {
		return (this.intergrateAttr & ATTR_ISMPARTICLE) > 0;
	}

	public boolean getCanReward() {
		return (this.intergrateAttr & ATTR_CANREWARD) > 0;
	}
	
	public boolean getIsBookAuthor() {
		return (this.intergrateAttr & ATTR_ISBOOKAUTHOR) > 0;
	}

	public boolean getFriendship() {
		return (this.intergrateAttr & ATTR_FRIENDSHIP) > 0;
	}

	public boolean getIsCollected() {
		return (this.intergrateAttr & ATTR_ISCOLLECTED) > 0;
	}

	public boolean getNotVisibleToFriends() {
		return (this.intergrateAttr & ATTR_NOTVISIBLETOFRIENDS) > 0;
	}

	/**
	 * The raw packed word: bit n corresponds to the ATTR_ constant 1<<n, for n from 0 to 8.
	 */
	public int getIntergrateAttr() {
		return intergrateAttr;
	}

	/**
	 * Matches the nine ATTR_ constants and the nine branches of updateIntegratedAttr.
	 */
	@Override
	protected int getIntegratedAttrCount() {
		return 9;
	}
	
	/**
	 * True only after convertFrom has read an intergrateAttr column or cloneFrom has copied flags
	 * in; the single-flag setters never set it.
	 */
	public boolean isSetIntergrateAttrMask() {
		return setIntergrateAttrMask;
	}

	/**
	 * Sets or clears one bit and marks that flag's mask, so updateIntegratedAttr later emits " |
	 * 1" or " &~ 1" for it. Example: intergrateAttr 6 becomes 7 after setIsReposted(true), and
	 * stays 6 after setIsReposted(false).
	 */
	public void setIsReposted(boolean isReposted) {
		setMask(fieldMaskIsReposted);
		if(isReposted)
			this.intergrateAttr |= ATTR_ISREPOSTED;
		else
			this.intergrateAttr &= ~ATTR_ISREPOSTED;
    }

	/**
	 * Example: intergrateAttr 3 with setIsDraft(false) becomes 3 & ~2, which is 1. With
	 * setIsDraft(true) it stays 3, but the mask is still marked, so the update still emits " | 2".
	 */
	public void setIsDraft(boolean isDraft) {
		setMask(fieldMaskIsDraft);
		if(isDraft)
			this.intergrateAttr |= ATTR_ISDRAFT;
		else
			this.intergrateAttr &= ~ATTR_ISDRAFT;
	}

	public void setIsShowFreeLectureShare(boolean isShowFreeLectureShare) {
		setMask(fieldMaskIsShowFreeLectureShare);
		if(isShowFreeLectureShare)
			this.intergrateAttr |= ATTR_ISSHOWFREELECTURESHARE;
		else
			this.intergrateAttr &= ~ATTR_ISSHOWFREELECTURESHARE;
	}

	public void setIsMPArticle(boolean isMPArticle) {
		setMask(fieldMaskIsMPArticle);
		if(isMPArticle)
			this.intergrateAttr |= ATTR_ISMPARTICLE;
		else
			this.intergrateAttr &= ~ATTR_ISMPARTICLE;
	}

	public void setCanReward(boolean canReward) {
		setMask(fieldMaskCanReward);
		if(canReward)
			this.intergrateAttr |= ATTR_CANREWARD;
		else
			this.intergrateAttr &= ~ATTR_CANREWARD;
	}
	
	public void setIsBookAuthor(boolean isBookAuthor) {
		setMask(fieldMaskIsBookAuthor);
		if(isBookAuthor)
			this.intergrateAttr |= ATTR_ISBOOKAUTHOR;
		else
			this.intergrateAttr &= ~ATTR_ISBOOKAUTHOR;
	}
	
	public void setFriendship(boolean friendship) {
		setMask(fieldMaskFriendship);
		if(friendship)
			this.intergrateAttr |= ATTR_FRIENDSHIP;
		else
			this.intergrateAttr &= ~ATTR_FRIENDSHIP;
	}
	
	public void setIsCollected(boolean isCollected) {
		setMask(fieldMaskIsCollected);
		if(isCollected)
			this.intergrateAttr |= ATTR_ISCOLLECTED;
		else
			this.intergrateAttr &= ~ATTR_ISCOLLECTED;
	}
	
	/**
	 * The highest flag, 256. Clearing it leaves the lower eight bits untouched: for example 300
	 * becomes 44.
	 */
	public void setNotVisibleToFriends(boolean notVisibleToFriends) {
		setMask(fieldMaskNotVisibleToFriends);
		if(notVisibleToFriends)
			this.intergrateAttr |= ATTR_NOTVISIBLETOFRIENDS;
		else
			this.intergrateAttr &= ~ATTR_NOTVISIBLETOFRIENDS;
	}

	/**
	 * Replaces all nine bits at once without marking any flag mask or the loaded flag, so
	 * updateIntegratedAttr emits nothing for this change. Among the shown writers, only
	 * addAttrContentValues carries the new word.
	 */
	public void setIntergrateAttr(int intergrateAttr) {
		this.intergrateAttr = intergrateAttr;
	}
    /**
     * Delegates to OfflineDomain, passing this table's name.
     */
    public static String generateLocalId() {

        return OfflineDomain.generateLocalId(tableName);
    }
    /**
     * 填写对应数据库升级逻辑
     */
    public static void migrateData(SQLiteDatabase db, LinkedHashMap<String, String> columnsToAdd) {

    }

	/**
	 * The projection of review lists: the full projection, so a list row renders like a single
	 * review.
	 */
	public static String getListQueryAllFields() {
		return getAllQueryFields();
	}

	/** Every column of the Review table, as a SELECT list (the same as getAllQueryFields). */
	public static String getAllColumnsToString() {
		return getAllQueryFields();
	}

	public static String getAllQueryFields() {
		// Every name is prefixed with the table name through Domain.generatePrefixedFields;
		// intergrateAttr comes first here, while COLUMNS has it last. The list holds 61 names,
		// COLUMNS without errorCount and offline. A cursor selected with only this list therefore
		// has 61 columns, which decides the caching test at the end of convertFrom.
		return Domain.generatePrefixedFields(tableName, new String[]{"intergrateAttr","id","reviewId","type","book","range","chapterUid","chapterIdx","chapterTitle","abs","content","createTime","author","isLike","attr","isPrivate","score","relatedReviewId","startReadingTime","readingTime","finishReading","repostTime","atUserVids","refReviewId","star","rank","noteCount","topicRanges","audioId","title","auInterval","audioArticleId","likesCount","commentsCount","readCount","listenCount","columnId","audioType","fmExpiredTime","payInfo","auTrialInterval","mpInfo","repostCount","refCount","belongBookId","likeTime","originalReviewId","videoInfo","finishReadingTime","bookId","docInfo","translateMode","pencilNote","userEditTime","simplifiedRange","traditionalRange","pictures","listeningTime","startListeningTime","finishListening","finishListeningTime"});
	}

	/**
	 * Builds a SELECT list for the given fields only, appending id when it is missing so rows read
	 * through it carry the primary key. Example: getQueryFields("reviewId", "title") yields the
	 * prefixed reviewId, title and id; if "id" appears anywhere, the array is used as given. With
	 * no arguments the result is id alone.
	 */
	public static String getQueryFields(String... fields) {

		// This local shadows the static fieldCount; here it is the number of fields passed in.
		int fieldCount = fields.length;
		boolean flag = false;
		for(int i = 0; i < fieldCount; ++i) {
			String f = fields[i];
			if(f.equals("id")) {
				flag = true;
				break;
			}
		}

		if(flag) {
			return Domain.generatePrefixedFields(tableName, fields);
		}
		else {
			// Copies into a new array one slot longer, so the caller's array is not changed and id
			// goes into the last slot.
			String[] fields_new = new String[fieldCount + 1];
			System.arraycopy(fields, 0, fields_new, 0, fieldCount);
			fields_new[fieldCount] = "id";
			return Domain.generatePrefixedFields(tableName, fields_new);
		}
	}

    public static void createTable(SQLiteDatabase db) {
        // Creates the table from COLUMNS alone; the secondary indexes come separately from
        // createIndex.
        Domain.createTable(db, tableName, COLUMNS);
    }

    /**
     * 升级数据库建表，addFields 为新增字段/列
     */
    public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase db) {
        // Domain.upgradeTable returns the columns it added. They go to migrateData, whose body
        // here is empty, and the same map is then returned to the caller.
        LinkedHashMap<String, String> addFields = Domain.upgradeTable(db, tableName, COLUMNS);
        migrateData(db, addFields);
        return addFields;
    }

    public static void dropTable(SQLiteDatabase db) {
        // Drops the table by name through Domain.dropTable.
        Domain.dropTable(db, tableName);
    }

	public static void delete(SQLiteDatabase db, String whereClause, String[] whereArgs) {

		// Deletes straight through the database with the caller's where clause and arguments. No
		// Review instance is involved, so the instance onDelete hook does not run, and this method
		// does not touch the row cache.
		db.delete(tableName, whereClause, whereArgs);
	}
}
