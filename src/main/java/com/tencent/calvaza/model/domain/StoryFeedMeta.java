/*
 * Maps rows of the StoryFeedMeta SQLite table to and from objects. A static column map drives
 * table creation, upgrade and query field lists. Each setter marks its field in the Domain bit
 * mask, convertTo writes only marked fields, and convertFrom marks the fields it reads from a
 * cursor, so the mask is the shared record of which values count. The integer primary key id is
 * the Domain.hashId of reviewId, computed lazily by getId and checked by
 * generatePrimaryKeyOrThrow, so reviewId has to be set before the key is read or a
 * RuntimeException follows. Video, book and bookmark info, pictures and like users are kept as
 * JSON text in their columns.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;
import com.tencent.calvaza.model.customize.KKSimpleUser;
import com.tencent.calvaza.model.customize.StoryBookmarkInfo;
import com.tencent.calvaza.model.customize.StoryFeedBookInfo;
import com.tencent.calvaza.model.customize.VideoInfo;

import java.util.LinkedHashMap;
import java.util.List;

import moai.storage.Cache;
import moai.storage.Domain;

/**
 * Bit numbers used with setMask and hasMask here run from 1 to 23 for id through kkOffset, in
 * column order, then 25 for kkLikeUsers and 26 for kkLikeUserTotalCount. A new field needs its own
 * number, used the same way in its setter, cloneFrom, convertFrom and convertTo.
 */
public class StoryFeedMeta extends Domain implements Cloneable {
    // Matched against the hash codes of cursor column names in convertFrom.
    private static final int fieldHashCodeBookInfo = 1185791710;
    private static final int fieldHashCodeBookmarkInfo = -1439363285;
    private static final int fieldHashCodeChapterType = -1687170016;
    private static final int fieldHashCodeHints = 1926177925;
    private static final int fieldHashCodeId = 1758649858;
    private static final int fieldHashCodeKkCdnSourceType = -1840272645;
    private static final int fieldHashCodeKkChannel = 177137852;
    private static final int fieldHashCodeKkDocId = -1688066452;
    private static final int fieldHashCodeKkDocPos = -790445277;
    private static final int fieldHashCodeKkItemExpands = 1696918975;
    private static final int fieldHashCodeKkItemType = 941213780;
    private static final int fieldHashCodeKkLikeUserTotalCount = 1434702964;
    private static final int fieldHashCodeKkLikeUsers = 1091139114;
    private static final int fieldHashCodeKkOffset = -483713606;
    private static final int fieldHashCodeKkRelevantChannel = -1142826401;
    private static final int fieldHashCodeKkSearchId = 652324938;
    private static final int fieldHashCodeKkVideoId = -109029713;
    private static final int fieldHashCodeOffset = -220632582;
    private static final int fieldHashCodePictures = -1548645668;
    private static final int fieldHashCodeReviewId = -1079717318;
    private static final int fieldHashCodeSid = -1316419385;
    private static final int fieldHashCodeTips = 2140702303;
    private static final int fieldHashCodeTipsBgColor = 108465855;
    private static final int fieldHashCodeTitle = 1937265681;
    private static final int fieldHashCodeVideoInfo = 1728111874;
    /**
     * Each field has two name forms. The Raw form is the bare SQL column name used in COLUMNS,
     * query lists and ContentValues. The other form is prefixed with the table name.
     */
    public static final String fieldNameBookInfo = "StoryFeedMeta.bookInfo";
    public static final String fieldNameBookInfoRaw = "bookInfo";
    public static final String fieldNameBookmarkInfo = "StoryFeedMeta.bookmarkInfo";
    public static final String fieldNameBookmarkInfoRaw = "bookmarkInfo";
    public static final String fieldNameChapterType = "StoryFeedMeta.chapterType";
    public static final String fieldNameChapterTypeRaw = "chapterType";
    public static final String fieldNameHints = "StoryFeedMeta.hints";
    public static final String fieldNameHintsRaw = "hints";
    public static final String fieldNameId = "StoryFeedMeta.id";
    public static final String fieldNameIdRaw = "id";
    public static final String fieldNameKkCdnSourceType = "StoryFeedMeta.kkCdnSourceType";
    public static final String fieldNameKkCdnSourceTypeRaw = "kkCdnSourceType";
    public static final String fieldNameKkChannel = "StoryFeedMeta.kkChannel";
    public static final String fieldNameKkChannelRaw = "kkChannel";
    public static final String fieldNameKkDocId = "StoryFeedMeta.kkDocId";
    public static final String fieldNameKkDocIdRaw = "kkDocId";
    public static final String fieldNameKkDocPos = "StoryFeedMeta.kkDocPos";
    public static final String fieldNameKkDocPosRaw = "kkDocPos";
    public static final String fieldNameKkItemExpands = "StoryFeedMeta.kkItemExpands";
    public static final String fieldNameKkItemExpandsRaw = "kkItemExpands";
    public static final String fieldNameKkItemType = "StoryFeedMeta.kkItemType";
    public static final String fieldNameKkItemTypeRaw = "kkItemType";
    public static final String fieldNameKkLikeUserTotalCount = "StoryFeedMeta.kkLikeUserTotalCount";
    public static final String fieldNameKkLikeUserTotalCountRaw = "kkLikeUserTotalCount";
    public static final String fieldNameKkLikeUsers = "StoryFeedMeta.kkLikeUsers";
    public static final String fieldNameKkLikeUsersRaw = "kkLikeUsers";
    public static final String fieldNameKkOffset = "StoryFeedMeta.kkOffset";
    public static final String fieldNameKkOffsetRaw = "kkOffset";
    public static final String fieldNameKkRelevantChannel = "StoryFeedMeta.kkRelevantChannel";
    public static final String fieldNameKkRelevantChannelRaw = "kkRelevantChannel";
    public static final String fieldNameKkSearchId = "StoryFeedMeta.kkSearchId";
    public static final String fieldNameKkSearchIdRaw = "kkSearchId";
    public static final String fieldNameKkVideoId = "StoryFeedMeta.kkVideoId";
    public static final String fieldNameKkVideoIdRaw = "kkVideoId";
    public static final String fieldNameOffset = "StoryFeedMeta.offset";
    public static final String fieldNameOffsetRaw = "offset";
    public static final String fieldNamePictures = "StoryFeedMeta.pictures";
    public static final String fieldNamePicturesRaw = "pictures";
    public static final String fieldNameReviewId = "StoryFeedMeta.reviewId";
    public static final String fieldNameReviewIdRaw = "reviewId";
    public static final String fieldNameSid = "StoryFeedMeta.sid";
    public static final String fieldNameSidRaw = "sid";
    public static final String fieldNameTips = "StoryFeedMeta.tips";
    public static final String fieldNameTipsBgColor = "StoryFeedMeta.tipsBgColor";
    public static final String fieldNameTipsBgColorRaw = "tipsBgColor";
    public static final String fieldNameTipsRaw = "tips";
    public static final String fieldNameTitle = "StoryFeedMeta.title";
    public static final String fieldNameTitleRaw = "title";
    public static final String fieldNameVideoInfo = "StoryFeedMeta.videoInfo";
    public static final String fieldNameVideoInfoRaw = "videoInfo";
    /**
     * Maps column name to SQL type in insertion order, which LinkedHashMap keeps for createTable
     * and upgradeTable. Its size of 25 entries is also what convertFrom compares with the cursor's
     * column count before caching a row.
     */
    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<>();
    /**
     * The primary key column, whose value is expected to equal the hash of reviewId rather than
     * hold independent data.
     */
    private static final String primaryKey = "id";
    public static final String tableName = "StoryFeedMeta";
    private StoryBookmarkInfo bookmarkInfo;
    private StoryFeedBookInfo bookInfo;
    /**
     * Bit 1. getId and generatePrimaryKeyOrThrow keep this equal to Domain.hashId(reviewId), and
     * setReviewId invalidates it.
     */
    private int id;
    /**
     * Bit 2. This is the value the id is hashed from, the column indexed by createIndex and the
     * only field equals compares.
     */
    private String reviewId;
    private String tips;
    private String hints;
    private String title;
    private int chapterType;
    private String tipsBgColor;
    private VideoInfo videoInfo;
    /**
     * Bit 9. Stored as a JSON array string even though its column is declared varchar.
     */
    private List<String> pictures;
    private int offset;
    /**
     * Bit 13. A long read with getLong although its column type is integer; kkOffset at bit 23 is
     * handled the same way.
     */
    private long sid;
    private String kkDocId;
    private int kkChannel;
    private String kkItemExpands;
    private int kkDocPos;
    private String kkVideoId;
    private int kkRelevantChannel;
    private int kkItemType;
    private int kkCdnSourceType;
    private String kkSearchId;
    private long kkOffset;
    /**
     * Bit 25. Serialized as a JSON array of KKSimpleUser objects.
     */
    private List<KKSimpleUser> kkLikeUsers;
    private int kkLikeUserTotalCount;

    static {
        // The primary key is inserted first so it leads the created table, matching the order of
        // getAllQueryFields. The declared types, including json, are handed as they are to
        // Domain.createTable and Domain.upgradeTable.
        COLUMNS.put(primaryKey, "integer primary key");
        COLUMNS.put(fieldNameReviewIdRaw, "varchar");
        COLUMNS.put(fieldNameTipsRaw, "varchar");
        COLUMNS.put(fieldNameHintsRaw, "varchar");
        COLUMNS.put(fieldNameTitleRaw, "varchar");
        COLUMNS.put(fieldNameChapterTypeRaw, "integer");
        COLUMNS.put(fieldNameTipsBgColorRaw, "varchar");
        // Columns typed json hold text produced by Domain.toJSONString in convertTo and parsed
        // back with fastjson in convertFrom.
        COLUMNS.put(fieldNameVideoInfoRaw, "json");
        COLUMNS.put(fieldNamePicturesRaw, "varchar");
        COLUMNS.put(fieldNameOffsetRaw, "integer");
        COLUMNS.put(fieldNameBookmarkInfoRaw, "json");
        COLUMNS.put(fieldNameBookInfoRaw, "json");
        COLUMNS.put(fieldNameSidRaw, "integer");
        COLUMNS.put(fieldNameKkDocIdRaw, "varchar");
        COLUMNS.put(fieldNameKkChannelRaw, "integer");
        COLUMNS.put(fieldNameKkItemExpandsRaw, "varchar");
        COLUMNS.put(fieldNameKkDocPosRaw, "integer");
        COLUMNS.put(fieldNameKkVideoIdRaw, "varchar");
        COLUMNS.put(fieldNameKkRelevantChannelRaw, "integer");
        COLUMNS.put(fieldNameKkItemTypeRaw, "integer");
        COLUMNS.put(fieldNameKkCdnSourceTypeRaw, "integer");
        COLUMNS.put(fieldNameKkSearchIdRaw, "varchar");
        COLUMNS.put(fieldNameKkOffsetRaw, "integer");
        COLUMNS.put(fieldNameKkLikeUsersRaw, "json");
        COLUMNS.put(fieldNameKkLikeUserTotalCountRaw, "integer");
    }

    /**
     * Lists every column in the same order as COLUMNS, for Domain.generatePrefixedFields with the
     * table name. Adding a column means editing both this array and the static block.
     */
    public static String getAllQueryFields() {
        return Domain.generatePrefixedFields(tableName, new String[]{primaryKey, fieldNameReviewIdRaw, fieldNameTipsRaw, fieldNameHintsRaw, fieldNameTitleRaw, fieldNameChapterTypeRaw, fieldNameTipsBgColorRaw, fieldNameVideoInfoRaw, fieldNamePicturesRaw, fieldNameOffsetRaw, fieldNameBookmarkInfoRaw, fieldNameBookInfoRaw, fieldNameSidRaw, fieldNameKkDocIdRaw, fieldNameKkChannelRaw, fieldNameKkItemExpandsRaw, fieldNameKkDocPosRaw, fieldNameKkVideoIdRaw, fieldNameKkRelevantChannelRaw, fieldNameKkItemTypeRaw, fieldNameKkCdnSourceTypeRaw, fieldNameKkSearchIdRaw, fieldNameKkOffsetRaw, fieldNameKkLikeUsersRaw, fieldNameKkLikeUserTotalCountRaw});
    }

    /**
     * Builds a field list that always includes the primary key, so rows read through it can be
     * keyed. For example ("title", "tips") becomes title, tips, id before prefixing, while ("id",
     * "title") passes through unchanged. An empty argument yields only id, and a null element
     * throws NullPointerException in the equals call.
     */
    public static String getQueryFields(String... fieldList) {
        boolean hasPrimaryKey = false;
        int length = fieldList.length;
        int i = 0;
        // Linear search that stops at the first id. When id is present the list is used unchanged,
        // duplicates included.
        while (true) {
            if (i >= length) {
                break;
            } else if (fieldList[i].equals(primaryKey)) {
                hasPrimaryKey = true;
                break;
            } else {
                i++;
            }
        }
        if (hasPrimaryKey) {
            return Domain.generatePrefixedFields(tableName, fieldList);
        }
        // One extra slot lets id be appended after the caller's fields without changing their
        // order.
        String[] tempFields = new String[(fieldList.length + 1)];
        System.arraycopy(fieldList, 0, tempFields, 0, fieldList.length);
        tempFields[fieldList.length] = primaryKey;
        return Domain.generatePrefixedFields(tableName, tempFields);
    }

    public static void createIndex(SQLiteDatabase db) {
        // Indexes reviewId, the value the id is hashed from. The if not exists clause lets
        // repeated calls succeed once the index exists.
        db.execSQL("create index if not exists StoryFeedMeta_reviewIdIndex on StoryFeedMeta(reviewId)");
    }

    public static void createTable(SQLiteDatabase db) {
        // The whole schema comes from COLUMNS.
        Domain.createTable(db, tableName, COLUMNS);
    }

    protected String getTableName() {
        return tableName;
    }

    protected void onDelete(SQLiteDatabase db) {
    }

    /**
     * Removes rows matching an SQL condition without building StoryFeedMeta objects. The table
     * name is fixed and the clause and arguments are passed on unchanged.
     */
    public static void delete(SQLiteDatabase db, String whereClause, String[] whereArgs) {
        db.delete(tableName, whereClause, whereArgs);
    }

    public static void dropTable(SQLiteDatabase db) {
        Domain.dropTable(db, tableName);
    }

    /**
     * Shared by onReplace and onUpdate so both write paths run the same relation step; the body is
     * empty.
     */
    private void updateRelation(SQLiteDatabase db) {
    }

    protected void onReplace(SQLiteDatabase db) {
        updateRelation(db);
    }

    protected void onUpdate(SQLiteDatabase db) {
        updateRelation(db);
    }

    /**
     * Runs the Domain schema upgrade first and only then migrateData, because migration takes the
     * column map the upgrade returns. The same map goes back to the caller.
     */
    public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase db) {
        LinkedHashMap<String, String> newColumns = Domain.upgradeTable(db, tableName, COLUMNS);
        migrateData(db, newColumns);
        return newColumns;
    }

    /**
     * Receives the column map from after the upgrade; its body changes no data.
     */
    public static void migrateData(SQLiteDatabase db, LinkedHashMap<String, String> newColumns) {
    }

    /**
     * Lists every field through its getter. The getId call inside can throw a RuntimeException
     * when neither id nor reviewId has been set, unlike toString.
     */
    public String completeString() {
        return "Id=" + getId() + " ReviewId=" + getReviewId() + " Tips=" + getTips() + " Hints=" + getHints() + " Title=" + getTitle() + " ChapterType=" + getChapterType() + " TipsBgColor=" + getTipsBgColor() + " VideoInfo=" + getVideoInfo() + " Pictures=" + getPictures() + " Offset=" + getOffset() + " BookmarkInfo=" + getBookmarkInfo() + " BookInfo=" + getBookInfo() + " Sid=" + getSid() + " KkDocId=" + getKkDocId() + " KkChannel=" + getKkChannel() + " KkItemExpands=" + getKkItemExpands() + " KkDocPos=" + getKkDocPos() + " KkVideoId=" + getKkVideoId() + " KkRelevantChannel=" + getKkRelevantChannel() + " KkItemType=" + getKkItemType() + " KkCdnSourceType=" + getKkCdnSourceType() + " KkSearchId=" + getKkSearchId() + " KkOffset=" + getKkOffset() + " KkLikeUsers=" + getKkLikeUsers() + " KkLikeUserTotalCount=" + getKkLikeUserTotalCount() + " ";
    }

    /**
     * Shows only reviewId, so it never triggers id generation and does not throw for an object
     * with no fields set.
     */
    public String toString() {
        return fieldNameReviewIdRaw + "=" + getReviewId();
    }

    /**
     * Static form of the key rule, so a caller can compute the id for a reviewId without an
     * instance, for example to build a lookup by key.
     */
    public static int generateId(String reviewId) {
        return Domain.hashId(reviewId);
    }

    /**
     * Hashes whatever reviewId holds. Callers in this class run validPrimaryKeyOrThrow first, so
     * the hash is taken only after reviewId has been set.
     */
    private int generateId() {
        return Domain.hashId(this.reviewId);
    }

    /**
     * Goes through getId, so asking for the key may derive and store it, or throw if reviewId was
     * never set.
     */
    public int getPrimaryKeyValue() {
        return getId();
    }

    public String getPrimaryKeyName() {
        return primaryKey;
    }

    /**
     * Checks only that bit 2 is set. setReviewId(null) also sets that bit, so a null reviewId
     * passes this check.
     */
    private void validPrimaryKeyOrThrow() {
        if (!hasMask(2)) {
            throw new RuntimeException("reviewId is/are required to generate primaryKey before saving");
        }
    }

    /**
     * Settles id before a save, with three cases. If the id bit is unset, id becomes
     * hashId(reviewId). If the bit is set and equals the hash, the same value is stored again. If
     * setId stored anything else, a RuntimeException names both numbers. So setReviewId("a") then
     * setId(7), where hashId("a") is not 7, throws; setId(7) then setReviewId("a") does not,
     * because setReviewId clears the id bit.
     */
    protected void generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow();
        int generateId = generateId();
        // getId fills id from reviewId when bit 1 is unset, so in that case i already equals
        // generateId at the check below.
        int i = getId();
        if (!hasMask(1) || generateId == i) {
            setId(generateId);
            return;
        }
        throw new RuntimeException(String.format("id=%d is not match to generateId(reviewId)=%d", new Object[]{Integer.valueOf(i), Integer.valueOf(generateId)}));
    }

    /**
     * Copies only the fields whose bits are set in src, through the setters, so this object's bits
     * are set to match. Fields unset in src keep their values here. Objects and lists are assigned
     * by reference, not copied.
     */
    public <T extends Domain> void cloneFrom(T src) {
        if (src instanceof StoryFeedMeta) {
            StoryFeedMeta bind = (StoryFeedMeta) src;
            // setId runs before setReviewId, and setReviewId clears bit 1. When src has both bits
            // set, the id value is copied but its bit ends up cleared, and the next getId derives
            // it again from reviewId.
            if (bind.hasMask(1)) {
                setId(bind.getId());
            }
            if (bind.hasMask(2)) {
                setReviewId(bind.getReviewId());
            }
            if (bind.hasMask(3)) {
                setTips(bind.getTips());
            }
            if (bind.hasMask(4)) {
                setHints(bind.getHints());
            }
            if (bind.hasMask(5)) {
                setTitle(bind.getTitle());
            }
            if (bind.hasMask(6)) {
                setChapterType(bind.getChapterType());
            }
            if (bind.hasMask(7)) {
                setTipsBgColor(bind.getTipsBgColor());
            }
            if (bind.hasMask(8)) {
                setVideoInfo(bind.getVideoInfo());
            }
            if (bind.hasMask(9)) {
                setPictures(bind.getPictures());
            }
            if (bind.hasMask(10)) {
                setOffset(bind.getOffset());
            }
            if (bind.hasMask(11)) {
                setBookmarkInfo(bind.getBookmarkInfo());
            }
            if (bind.hasMask(12)) {
                setBookInfo(bind.getBookInfo());
            }
            if (bind.hasMask(13)) {
                setSid(bind.getSid());
            }
            if (bind.hasMask(14)) {
                setKkDocId(bind.getKkDocId());
            }
            if (bind.hasMask(15)) {
                setKkChannel(bind.getKkChannel());
            }
            if (bind.hasMask(16)) {
                setKkItemExpands(bind.getKkItemExpands());
            }
            if (bind.hasMask(17)) {
                setKkDocPos(bind.getKkDocPos());
            }
            if (bind.hasMask(18)) {
                setKkVideoId(bind.getKkVideoId());
            }
            if (bind.hasMask(19)) {
                setKkRelevantChannel(bind.getKkRelevantChannel());
            }
            if (bind.hasMask(20)) {
                setKkItemType(bind.getKkItemType());
            }
            if (bind.hasMask(21)) {
                setKkCdnSourceType(bind.getKkCdnSourceType());
            }
            if (bind.hasMask(22)) {
                setKkSearchId(bind.getKkSearchId());
            }
            if (bind.hasMask(23)) {
                setKkOffset(bind.getKkOffset());
            }
            if (bind.hasMask(25)) {
                setKkLikeUsers(bind.getKkLikeUsers());
            }
            if (bind.hasMask(26)) {
                setKkLikeUserTotalCount(bind.getKkLikeUserTotalCount());
            }
            return;
        }
        // Any other type is rejected. A null src also ends in an exception, since getClass on null
        // throws NullPointerException.
        throw new RuntimeException("cloneFrom different type " + src.getClass());
    }

    /**
     * Fills fields from the cursor's current row. Nothing happens unless the cursor is an
     * AbstractCursor that returns column names. The per-table Cache is asked first, and only when
     * it returns false are the columns read one by one.
     */
    public void convertFrom(Cursor cursor) {
        String[] names = cursor.getColumnNames();
        if (names != null && (cursor instanceof AbstractCursor)) {
            AbstractCursor abstractCursor = (AbstractCursor) cursor;
            // A true result from the cache skips both the per-column read and the cache put below.
            if (!Cache.from(abstractCursor.getDatabase()).getCache(StoryFeedMeta.class).clone(abstractCursor, this, null)) {
                int N = names.length;
                for (int j = 0; j < N; j++) {
                    // Columns are told apart by the hash of their name, and a column matching none
                    // of the constants is ignored. Renaming a column therefore also means changing
                    // its hash constant.
                    int fieldNameHashCode = names[j].hashCode();
                    // id and reviewId always set their bits. Every other column sets its bit only
                    // when the read value differs from the field's current value.
                    if (fieldNameHashCode == fieldHashCodeId) {
                        this.id = abstractCursor.getInt(j);
                        setMask(1);
                    } else if (fieldNameHashCode == fieldHashCodeReviewId) {
                        this.reviewId = abstractCursor.getString(j);
                        setMask(2);
                    } else if (fieldNameHashCode == fieldHashCodeTips) {
                        String value = abstractCursor.getString(j);
                        // For strings and parsed objects the comparison is by reference, so an
                        // equal but separate value still counts as a change.
                        if (this.tips != value) {
                            this.tips = value;
                            setMask(3);
                        }
                    } else if (fieldNameHashCode == fieldHashCodeHints) {
                        String value2 = abstractCursor.getString(j);
                        if (this.hints != value2) {
                            this.hints = value2;
                            setMask(4);
                        }
                    } else if (fieldNameHashCode == fieldHashCodeTitle) {
                        String value3 = abstractCursor.getString(j);
                        if (this.title != value3) {
                            this.title = value3;
                            setMask(5);
                        }
                    } else if (fieldNameHashCode == fieldHashCodeChapterType) {
                        int value4 = abstractCursor.getInt(j);
                        // For an int column the comparison is by value. Reading 0 into a new
                        // object, whose chapterType is already 0, leaves bit 6 unset, so convertTo
                        // will omit chapterType.
                        if (this.chapterType != value4) {
                            this.chapterType = value4;
                            setMask(6);
                        }
                    } else if (fieldNameHashCode == fieldHashCodeTipsBgColor) {
                        String value5 = abstractCursor.getString(j);
                        if (this.tipsBgColor != value5) {
                            this.tipsBgColor = value5;
                            setMask(7);
                        }
                    } else if (fieldNameHashCode == fieldHashCodeVideoInfo) {
                        // The column holds the JSON text written by convertTo, parsed back with
                        // fastjson into a VideoInfo.
                        VideoInfo value6 = (VideoInfo) JSON.parseObject(abstractCursor.getString(j), VideoInfo.class);
                        if (this.videoInfo != value6) {
                            this.videoInfo = value6;
                            setMask(8);
                        }
                    } else if (fieldNameHashCode == fieldHashCodePictures) {
                        // pictures is a varchar column that holds a JSON array, so it is parsed as
                        // a list of strings.
                        List<String> value7 = JSON.parseArray(abstractCursor.getString(j), String.class);
                        if (this.pictures != value7) {
                            this.pictures = value7;
                            setMask(9);
                        }
                    } else if (fieldNameHashCode == fieldHashCodeOffset) {
                        int value8 = abstractCursor.getInt(j);
                        if (this.offset != value8) {
                            this.offset = value8;
                            setMask(10);
                        }
                    } else if (fieldNameHashCode == fieldHashCodeBookmarkInfo) {
                        StoryBookmarkInfo value9 = (StoryBookmarkInfo) JSON.parseObject(abstractCursor.getString(j), StoryBookmarkInfo.class);
                        if (this.bookmarkInfo != value9) {
                            this.bookmarkInfo = value9;
                            setMask(11);
                        }
                    } else if (fieldNameHashCode == fieldHashCodeBookInfo) {
                        StoryFeedBookInfo value10 = (StoryFeedBookInfo) JSON.parseObject(abstractCursor.getString(j), StoryFeedBookInfo.class);
                        if (this.bookInfo != value10) {
                            this.bookInfo = value10;
                            setMask(12);
                        }
                    } else if (fieldNameHashCode == fieldHashCodeSid) {
                        // sid is read with getLong so values beyond the int range survive.
                        long value11 = abstractCursor.getLong(j);
                        if (this.sid != value11) {
                            this.sid = value11;
                            setMask(13);
                        }
                    } else if (fieldNameHashCode == fieldHashCodeKkDocId) {
                        String value12 = abstractCursor.getString(j);
                        if (this.kkDocId != value12) {
                            this.kkDocId = value12;
                            setMask(14);
                        }
                    } else if (fieldNameHashCode == fieldHashCodeKkChannel) {
                        int value13 = abstractCursor.getInt(j);
                        if (this.kkChannel != value13) {
                            this.kkChannel = value13;
                            setMask(15);
                        }
                    } else if (fieldNameHashCode == fieldHashCodeKkItemExpands) {
                        String value14 = abstractCursor.getString(j);
                        if (this.kkItemExpands != value14) {
                            this.kkItemExpands = value14;
                            setMask(16);
                        }
                    } else if (fieldNameHashCode == fieldHashCodeKkDocPos) {
                        int value15 = abstractCursor.getInt(j);
                        if (this.kkDocPos != value15) {
                            this.kkDocPos = value15;
                            setMask(17);
                        }
                    } else if (fieldNameHashCode == fieldHashCodeKkVideoId) {
                        String value16 = abstractCursor.getString(j);
                        if (this.kkVideoId != value16) {
                            this.kkVideoId = value16;
                            setMask(18);
                        }
                    } else if (fieldNameHashCode == fieldHashCodeKkRelevantChannel) {
                        int value17 = abstractCursor.getInt(j);
                        if (this.kkRelevantChannel != value17) {
                            this.kkRelevantChannel = value17;
                            setMask(19);
                        }
                    } else if (fieldNameHashCode == fieldHashCodeKkItemType) {
                        int value18 = abstractCursor.getInt(j);
                        if (this.kkItemType != value18) {
                            this.kkItemType = value18;
                            setMask(20);
                        }
                    } else if (fieldNameHashCode == fieldHashCodeKkCdnSourceType) {
                        int value19 = abstractCursor.getInt(j);
                        if (this.kkCdnSourceType != value19) {
                            this.kkCdnSourceType = value19;
                            setMask(21);
                        }
                    } else if (fieldNameHashCode == fieldHashCodeKkSearchId) {
                        String value20 = abstractCursor.getString(j);
                        if (this.kkSearchId != value20) {
                            this.kkSearchId = value20;
                            setMask(22);
                        }
                    } else if (fieldNameHashCode == fieldHashCodeKkOffset) {
                        long value21 = abstractCursor.getLong(j);
                        if (this.kkOffset != value21) {
                            this.kkOffset = value21;
                            setMask(23);
                        }
                    } else if (fieldNameHashCode == fieldHashCodeKkLikeUsers) {
                        // Bit 25 is set here, matching setKkLikeUsers and convertTo.
                        List<KKSimpleUser> value22 = JSON.parseArray(abstractCursor.getString(j), KKSimpleUser.class);
                        if (this.kkLikeUsers != value22) {
                            this.kkLikeUsers = value22;
                            setMask(25);
                        }
                    } else if (fieldNameHashCode == fieldHashCodeKkLikeUserTotalCount) {
                        int value23 = abstractCursor.getInt(j);
                        if (this.kkLikeUserTotalCount != value23) {
                            this.kkLikeUserTotalCount = value23;
                            setMask(26);
                        }
                    }
                }
                // Caches only when the cursor has exactly as many columns as COLUMNS, 25. This
                // compares counts, not names, so a projection from getQueryFields("title") gives
                // two columns and is never cached.
                if (COLUMNS.size() == names.length) {
                    // Keyed by getPrimaryKeyValue, which goes through getId. It uses the id column
                    // read above, or hashes reviewId if no id column matched.
                    Cache.from(abstractCursor.getDatabase()).getCache(StoryFeedMeta.class).put(getPrimaryKeyValue(), this);
                }
            }
        }
    }

    /**
     * Builds a partial row in which only fields with set bits become entries, so an update leaves
     * other columns untouched. A field set to null is written as null.
     */
    public ContentValues convertTo() {
        ContentValues newValue = new ContentValues();
        if (hasMask(1)) {
            // Reads the id field directly rather than through getId, so no key is derived here.
            // With bit 1 unset the id column is left out.
            newValue.put(primaryKey, Integer.valueOf(this.id));
        }
        if (hasMask(2)) {
            newValue.put(fieldNameReviewIdRaw, this.reviewId);
        }
        if (hasMask(3)) {
            newValue.put(fieldNameTipsRaw, this.tips);
        }
        if (hasMask(4)) {
            newValue.put(fieldNameHintsRaw, this.hints);
        }
        if (hasMask(5)) {
            newValue.put(fieldNameTitleRaw, this.title);
        }
        if (hasMask(6)) {
            newValue.put(fieldNameChapterTypeRaw, Integer.valueOf(this.chapterType));
        }
        if (hasMask(7)) {
            newValue.put(fieldNameTipsBgColorRaw, this.tipsBgColor);
        }
        if (hasMask(8)) {
            // Object and list fields go through Domain.toJSONString, mirroring the fastjson
            // parsing in convertFrom.
            newValue.put(fieldNameVideoInfoRaw, Domain.toJSONString(this.videoInfo));
        }
        if (hasMask(9)) {
            newValue.put(fieldNamePicturesRaw, Domain.toJSONString(this.pictures));
        }
        if (hasMask(10)) {
            newValue.put(fieldNameOffsetRaw, Integer.valueOf(this.offset));
        }
        if (hasMask(11)) {
            newValue.put(fieldNameBookmarkInfoRaw, Domain.toJSONString(this.bookmarkInfo));
        }
        if (hasMask(12)) {
            newValue.put(fieldNameBookInfoRaw, Domain.toJSONString(this.bookInfo));
        }
        if (hasMask(13)) {
            // Long.valueOf keeps sid's full 64-bit value in the ContentValues.
            newValue.put(fieldNameSidRaw, Long.valueOf(this.sid));
        }
        if (hasMask(14)) {
            newValue.put(fieldNameKkDocIdRaw, this.kkDocId);
        }
        if (hasMask(15)) {
            newValue.put(fieldNameKkChannelRaw, Integer.valueOf(this.kkChannel));
        }
        if (hasMask(16)) {
            newValue.put(fieldNameKkItemExpandsRaw, this.kkItemExpands);
        }
        if (hasMask(17)) {
            newValue.put(fieldNameKkDocPosRaw, Integer.valueOf(this.kkDocPos));
        }
        if (hasMask(18)) {
            newValue.put(fieldNameKkVideoIdRaw, this.kkVideoId);
        }
        if (hasMask(19)) {
            newValue.put(fieldNameKkRelevantChannelRaw, Integer.valueOf(this.kkRelevantChannel));
        }
        if (hasMask(20)) {
            newValue.put(fieldNameKkItemTypeRaw, Integer.valueOf(this.kkItemType));
        }
        if (hasMask(21)) {
            newValue.put(fieldNameKkCdnSourceTypeRaw, Integer.valueOf(this.kkCdnSourceType));
        }
        if (hasMask(22)) {
            newValue.put(fieldNameKkSearchIdRaw, this.kkSearchId);
        }
        if (hasMask(23)) {
            newValue.put(fieldNameKkOffsetRaw, Long.valueOf(this.kkOffset));
        }
        if (hasMask(25)) {
            newValue.put(fieldNameKkLikeUsersRaw, Domain.toJSONString(this.kkLikeUsers));
        }
        if (hasMask(26)) {
            newValue.put(fieldNameKkLikeUserTotalCountRaw, Integer.valueOf(this.kkLikeUserTotalCount));
        }
        return newValue;
    }

    /**
     * Derives the key lazily. With bit 1 unset it requires reviewId and stores hashId(reviewId)
     * through setId, so later calls return the stored value. It throws a RuntimeException when
     * neither id nor reviewId was set.
     */
    public int getId() {
        if (!hasMask(1)) {
            validPrimaryKeyOrThrow();
            setId(generateId());
        }
        return this.id;
    }

    public String getReviewId() {
        return this.reviewId;
    }

    public String getTips() {
        return this.tips;
    }

    public String getHints() {
        return this.hints;
    }

    public String getTitle() {
        return this.title;
    }

    public int getChapterType() {
        return this.chapterType;
    }

    public String getTipsBgColor() {
        return this.tipsBgColor;
    }

    public VideoInfo getVideoInfo() {
        return this.videoInfo;
    }

    public List<String> getPictures() {
        return this.pictures;
    }

    public int getOffset() {
        return this.offset;
    }

    public StoryBookmarkInfo getBookmarkInfo() {
        return this.bookmarkInfo;
    }

    public StoryFeedBookInfo getBookInfo() {
        return this.bookInfo;
    }

    public long getSid() {
        return this.sid;
    }

    public String getKkDocId() {
        return this.kkDocId;
    }

    public int getKkChannel() {
        return this.kkChannel;
    }

    public String getKkItemExpands() {
        return this.kkItemExpands;
    }

    public int getKkDocPos() {
        return this.kkDocPos;
    }

    public String getKkVideoId() {
        return this.kkVideoId;
    }

    public int getKkRelevantChannel() {
        return this.kkRelevantChannel;
    }

    public int getKkItemType() {
        return this.kkItemType;
    }

    public int getKkCdnSourceType() {
        return this.kkCdnSourceType;
    }

    public String getKkSearchId() {
        return this.kkSearchId;
    }

    public long getKkOffset() {
        return this.kkOffset;
    }

    public List<KKSimpleUser> getKkLikeUsers() {
        return this.kkLikeUsers;
    }

    public int getKkLikeUserTotalCount() {
        return this.kkLikeUserTotalCount;
    }

    /**
     * Marks id as explicit. generatePrimaryKeyOrThrow later rejects it if it differs from
     * hashId(reviewId).
     */
    public void setId(int id2) {
        setMask(1);
        this.id = id2;
    }

    /**
     * Clearing bit 1 discards any id tied to the old reviewId, so the next getId or
     * generatePrimaryKeyOrThrow derives it from the new value. Passing null still sets bit 2.
     */
    public void setReviewId(String reviewId2) {
        setMask(2);
        clearMask(1);
        this.reviewId = reviewId2;
    }

    /**
     * Like the other plain setters, this sets its bit before storing the value, so even a null or
     * unchanged value is written by convertTo.
     */
    public void setTips(String tips2) {
        setMask(3);
        this.tips = tips2;
    }

    public void setHints(String hints2) {
        setMask(4);
        this.hints = hints2;
    }

    public void setTitle(String title2) {
        setMask(5);
        this.title = title2;
    }

    public void setChapterType(int chapterType2) {
        setMask(6);
        this.chapterType = chapterType2;
    }

    public void setTipsBgColor(String tipsBgColor2) {
        setMask(7);
        this.tipsBgColor = tipsBgColor2;
    }

    public void setVideoInfo(VideoInfo videoInfo2) {
        setMask(8);
        this.videoInfo = videoInfo2;
    }

    public void setPictures(List<String> pictures2) {
        setMask(9);
        this.pictures = pictures2;
    }

    public void setOffset(int offset2) {
        setMask(10);
        this.offset = offset2;
    }

    public void setBookmarkInfo(StoryBookmarkInfo bookmarkInfo2) {
        setMask(11);
        this.bookmarkInfo = bookmarkInfo2;
    }

    public void setBookInfo(StoryFeedBookInfo bookInfo2) {
        setMask(12);
        this.bookInfo = bookInfo2;
    }

    public void setSid(long sid2) {
        setMask(13);
        this.sid = sid2;
    }

    public void setKkDocId(String kkDocId2) {
        setMask(14);
        this.kkDocId = kkDocId2;
    }

    public void setKkChannel(int kkChannel2) {
        setMask(15);
        this.kkChannel = kkChannel2;
    }

    public void setKkItemExpands(String kkItemExpands2) {
        setMask(16);
        this.kkItemExpands = kkItemExpands2;
    }

    public void setKkDocPos(int kkDocPos2) {
        setMask(17);
        this.kkDocPos = kkDocPos2;
    }

    public void setKkVideoId(String kkVideoId2) {
        setMask(18);
        this.kkVideoId = kkVideoId2;
    }

    public void setKkRelevantChannel(int kkRelevantChannel2) {
        setMask(19);
        this.kkRelevantChannel = kkRelevantChannel2;
    }

    public void setKkItemType(int kkItemType2) {
        setMask(20);
        this.kkItemType = kkItemType2;
    }

    public void setKkCdnSourceType(int kkCdnSourceType2) {
        setMask(21);
        this.kkCdnSourceType = kkCdnSourceType2;
    }

    public void setKkSearchId(String kkSearchId2) {
        setMask(22);
        this.kkSearchId = kkSearchId2;
    }

    public void setKkOffset(long kkOffset2) {
        setMask(23);
        this.kkOffset = kkOffset2;
    }

    public void setKkLikeUsers(List<KKSimpleUser> kkLikeUsers2) {
        setMask(25);
        this.kkLikeUsers = kkLikeUsers2;
    }

    public void setKkLikeUserTotalCount(int kkLikeUserTotalCount2) {
        setMask(26);
        this.kkLikeUserTotalCount = kkLikeUserTotalCount2;
    }

    /**
     * Two objects are equal when both reviewIds are non-null and equal; other fields, id included,
     * are ignored. An object with a null reviewId equals nothing, not even itself.
     */
    public boolean equals(Object obj) {
        return obj != null && (obj instanceof StoryFeedMeta) && getReviewId() != null && getReviewId().equals(((StoryFeedMeta) obj).getReviewId());
    }

    /**
     * Narrows the return type of super.clone to StoryFeedMeta; the class declares Cloneable for
     * this call.
     */
    public StoryFeedMeta clone() throws CloneNotSupportedException {
        return (StoryFeedMeta) super.clone();
    }
}
