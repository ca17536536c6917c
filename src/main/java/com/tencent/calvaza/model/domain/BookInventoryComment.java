/*
 * Maps book-list comments to rows of one SQLite table and back, keeping a per-field mask so that
 * only fields that were set or read get written, copied or cloned. Static methods create, upgrade
 * and drop the table and build column lists for queries. convertFrom fills an instance from a
 * cursor row, sometimes straight from a per-database cache, and convertTo turns the masked fields
 * into ContentValues. The integer primary key is derived from commentId, so commentId must be set
 * before the key is read or generated. Two boolean flags share the intergrateAttr column as bits
 * and are written by a separate in-place SQL update.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.LinkedHashMap;

import moai.storage.Cache;
import moai.storage.Domain;

/**
 * Instances are mutable and unsynchronized; each setter both stores its value and marks the field,
 * and those marks drive convertTo, cloneFrom and clone.
 */
public class BookInventoryComment extends OfflineDomain implements Cloneable {

    /**
     * Bit values inside intergrateAttr: a comment that is both liked and hot holds 1 | 2 = 3, and
     * one that is only hot holds 2.
     */
    public static final int ATTR_ISLIKE = 1;
    public static final int ATTR_ISHOT = 1 << 1;

    /**
     * Table name plus, for each column, a table-qualified name and a raw column name; the raw
     * names are the keys used in COLUMNS and in ContentValues.
     */
    public static final String tableName = "BookInventoryComment";
    public static final String fieldNameId = "BookInventoryComment.id";
    public static final String fieldNameIdRaw = "id";
    public static final String fieldNameCommentId = "BookInventoryComment.commentId";
    public static final String fieldNameCommentIdRaw = "commentId";
    public static final String fieldNameBookListId = "BookInventoryComment.bookListId";
    public static final String fieldNameBookListIdRaw = "bookListId";
    public static final String fieldNameContent = "BookInventoryComment.content";
    public static final String fieldNameContentRaw = "content";
    public static final String fieldNameCreateTime = "BookInventoryComment.createTime";
    public static final String fieldNameCreateTimeRaw = "createTime";
    public static final String fieldNameAuthor = "BookInventoryComment.author";
    public static final String fieldNameAuthorRaw = "author";
    public static final String fieldNameReplyUser = "BookInventoryComment.replyUser";
    public static final String fieldNameReplyUserRaw = "replyUser";
    public static final String fieldNameLikesCount = "BookInventoryComment.likesCount";
    public static final String fieldNameLikesCountRaw = "likesCount";
    public static final String fieldNameToCommentId = "BookInventoryComment.toCommentId";
    public static final String fieldNameToCommentIdRaw = "toCommentId";
    public static final String fieldNameDel = "BookInventoryComment.del";
    public static final String fieldNameDelRaw = "del";
    public static final String fieldNameTop = "BookInventoryComment.top";
    public static final String fieldNameTopRaw = "top";
    public static final String fieldNameErrorCount = "BookInventoryComment.errorCount";
    public static final String fieldNameErrorCountRaw = "errorCount";
    public static final String fieldNameOffline = "BookInventoryComment.offline";
    public static final String fieldNameOfflineRaw = "offline";
    public static final String fieldNameIntergrateAttr = "BookInventoryComment.intergrateAttr";
    public static final String fieldNameIntergrateAttrRaw = "intergrateAttr";

    /**
     * The primary key column; getQueryFields appends it to any field list that lacks it.
     */
    private final static String primaryKey = "id";
    /**
     * Column name to SQL type, in insertion order, as handed to Domain.createTable and
     * Domain.upgradeTable; its size (14) is also the column count convertFrom requires before it
     * caches an instance.
     */
    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
    static {
        COLUMNS.put("id", "integer primary key");
        COLUMNS.put("commentId", "varchar");
        COLUMNS.put("bookListId", "varchar");
        COLUMNS.put("content", "varchar");
        COLUMNS.put("createTime", "integer");
        COLUMNS.put("author", "integer");
        COLUMNS.put("replyUser", "integer");
        COLUMNS.put("likesCount", "integer");
        COLUMNS.put("toCommentId", "varchar");
        COLUMNS.put("del", "integer");
        COLUMNS.put("top", "integer");
        COLUMNS.put("errorCount", "integer default 0");
        COLUMNS.put("offline", "integer");
        COLUMNS.put("intergrateAttr", "integer default 0");
    }

    /**
     * Field ids passed to setMask, hasMask and clearMask, numbered consecutively from 1 to 13, so
     * fieldCount equals the highest id; isLike and isHot have ids of their own but no column,
     * since both live in intergrateAttr.
     */
    private final static int fieldCount = 13;
    private final static int fieldMaskId = 1;
    private final static int fieldMaskCommentId = fieldMaskId + 1;
    private final static int fieldMaskBookListId = fieldMaskCommentId + 1;
    private final static int fieldMaskContent = fieldMaskBookListId + 1;
    private final static int fieldMaskCreateTime = fieldMaskContent + 1;
    private final static int fieldMaskAuthor = fieldMaskCreateTime + 1;
    private final static int fieldMaskReplyUser = fieldMaskAuthor + 1;
    private final static int fieldMaskLikesCount = fieldMaskReplyUser + 1;
    private final static int fieldMaskIsLike = fieldMaskLikesCount + 1;
    private final static int fieldMaskIsHot = fieldMaskIsLike + 1;
    private final static int fieldMaskToCommentId = fieldMaskIsHot + 1;
    private final static int fieldMaskDel = fieldMaskToCommentId + 1;
    private final static int fieldMaskTop = fieldMaskDel + 1;

    /**
     * Compared in convertFrom against the String hashCode of each cursor column name to pick the
     * field that column fills; a name matching none of them is ignored.
     */
    private final static int fieldHashCodeId = -569432146;
    private final static int fieldHashCodeCommentId = 785401319;
    private final static int fieldHashCodeBookListId = -235571659;
    private final static int fieldHashCodeContent = 618708422;
    private final static int fieldHashCodeCreateTime = -952278660;
    private final static int fieldHashCodeAuthor = 1630976670;
    private final static int fieldHashCodeReplyUser = 1846761442;
    private final static int fieldHashCodeLikesCount = 1724049990;
    private final static int fieldHashCodeToCommentId = -1068948884;
    private final static int fieldHashCodeDel = -472532008;
    private final static int fieldHashCodeTop = -472516318;
    public final static int fieldHashCodeIntergrateAttr = 1741880591;

    private int id;

    private String commentId;

    private String bookListId;

    private String content;

    private Date createTime;

    private User author;

    private User replyUser;

    private int likesCount;

    private String toCommentId;

    private int del;

    private Date top;

    /**
     * Packed flag bits, see ATTR_ISLIKE and ATTR_ISHOT; setIntergrateAttrMask records that the
     * whole value came from a cursor or from cloneFrom, which the per-field masks do not track.
     */
    private int intergrateAttr = 0;
    private boolean setIntergrateAttrMask = false;

    public static void createTable(SQLiteDatabase db) {
        Domain.createTable(db, tableName, COLUMNS);
    }

    /**
     * Lets Domain reconcile the existing table with COLUMNS, passes the resulting column map to
     * migrateData and returns it to the caller.
     */
    public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase db) {
        LinkedHashMap<String, String> colMap = Domain.upgradeTable(db, tableName, COLUMNS);
        migrateData(db, colMap);
        return colMap;
    }

    public static void dropTable(SQLiteDatabase db) {
        Domain.dropTable(db, tableName);
    }

    public static void createIndex(SQLiteDatabase db) {
    }

    public static void migrateData(SQLiteDatabase db,
            LinkedHashMap<String, String> colmap) {

    }

    /**
     * Deletes the rows matching the raw where clause and its bound parameters directly, without
     * calling onDelete.
     */
    public static void delete(SQLiteDatabase db, String where,
            String[] whereParams) {
        db.delete(tableName, where, whereParams);
    }

    /**
     * The same commentId always yields the same id, which is what lets generatePrimaryKeyOrThrow
     * check an explicitly set id against it.
     */
    public static int generateId(String commentId) {
        return Domain.hashId(commentId);
    }

    public static String generateLocalId() {
        return generateLocalId(tableName);
    }

    /**
     * Returns the table-prefixed list for the given raw names and appends the primary key when it
     * is absent, so each result row can be identified. For example, ("content") becomes
     * ("content", "id") before prefixing, while ("id", "content") is passed through unchanged.
     */
    public static String getQueryFields(String... fields) {
        boolean foundPrimaryKey = false;
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].equals(primaryKey)) {
                foundPrimaryKey = true;
                break;
            }
        }
        if (foundPrimaryKey) {
            return Domain.generatePrefixedFields(tableName, fields);
        } else {
            String[] localFields = new String[fields.length + 1];
            System.arraycopy(fields, 0, localFields, 0, fields.length);
            localFields[fields.length] = primaryKey;
            return Domain.generatePrefixedFields(tableName, localFields);
        }
    }

    /**
     * Lists twelve raw columns with intergrateAttr first; errorCount and offline are not among
     * them.
     */
    public static String getAllQueryFields() {
        return Domain.generatePrefixedFields(tableName, new String[] {

                fieldNameIntergrateAttrRaw
                ,fieldNameIdRaw, fieldNameCommentIdRaw,
                fieldNameBookListIdRaw, fieldNameContentRaw,
                fieldNameCreateTimeRaw, fieldNameAuthorRaw,
                fieldNameReplyUserRaw, fieldNameLikesCountRaw,
                fieldNameToCommentIdRaw, fieldNameDelRaw, fieldNameTopRaw,

        });
    }

    private int generateId() {
        return generateId(this.commentId);
    }

    @Override
    public String getPrimaryKeyName() {
        return primaryKey;
    }

    /**
     * Goes through getId, so it can compute the id from commentId or throw just as getId does.
     */
    @Override
    public int getPrimaryKeyValue() {
        return getId();
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    /**
     * Called before saving: requires commentId and computes the id from it. It throws if an id was
     * set explicitly to a different number; otherwise it stores the computed id and marks it.
     */
    @Override
    protected void generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow();
        int primaryKeyValue = generateId();
        int primaryKeyActual = getId();
        if (hasMask(fieldMaskId) && primaryKeyValue != primaryKeyActual)
            throw new RuntimeException(String.format(
                    "id=%d is not match to generateId(commentId)=%d",
                    primaryKeyActual, primaryKeyValue));
        setId(primaryKeyValue);
    }

    /**
     * Only the commentId mask is checked, so a commentId explicitly set to null still passes this
     * check.
     */
    private void validPrimaryKeyOrThrow() {
        if (!hasMask(fieldMaskCommentId)) {
            throw new RuntimeException(
                    "commentId is/are required to generate primaryKey before saving");
        }
    }

    @Override
    protected ContentValues addAttrContentValues(ContentValues contentValues) {
        // Writes the whole current intergrateAttr value, whatever the field masks say.
        contentValues.put("intergrateAttr",this.intergrateAttr);
        return contentValues;
    }

    /**
     * Copies only the fields masked on value, so fields not set there keep their current values
     * here; a value of another type throws.
     */
    @Override
    public <T extends Domain> void cloneFrom(T value) {
        if (!(value instanceof BookInventoryComment)) {
            throw new RuntimeException("cloneFrom different type "
                    + value.getClass());
        }
        BookInventoryComment sValue = (BookInventoryComment) value;
        if (sValue.hasMask(fieldMaskId)) {
            setId(sValue.getId());
        }
        if (sValue.hasMask(fieldMaskCommentId)) {
            setCommentId(sValue.getCommentId());
        }
        if (sValue.hasMask(fieldMaskBookListId)) {
            setBookListId(sValue.getBookListId());
        }
        if (sValue.hasMask(fieldMaskContent)) {
            setContent(sValue.getContent());
        }
        if (sValue.hasMask(fieldMaskCreateTime)) {
            setCreateTime(sValue.getCreateTime());
        }
        if (sValue.hasMask(fieldMaskAuthor)) {
            setAuthor(sValue.getAuthor());
        }
        if (sValue.hasMask(fieldMaskReplyUser)) {
            setReplyUser(sValue.getReplyUser());
        }
        if (sValue.hasMask(fieldMaskLikesCount)) {
            setLikesCount(sValue.getLikesCount());
        }
        if (sValue.hasMask(fieldMaskToCommentId)) {
            setToCommentId(sValue.getToCommentId());
        }
        if (sValue.hasMask(fieldMaskDel)) {
            setDel(sValue.getDel());
        }
        if (sValue.hasMask(fieldMaskTop)) {
            setTop(sValue.getTop());
        }

        // intergrateAttr is copied whole when the source read it from a cursor or changed either
        // flag, and the flag marks it as set here. The source's isLike and isHot masks themselves
        // are not copied, so updateIntegratedAttr on this object will not write those bits.
        if(sValue.isSetIntergrateAttrMask() || sValue.hasMask(fieldMaskIsLike) || sValue.hasMask(fieldMaskIsHot)){
            setIntergrateAttrMask = true;
            setIntergrateAttr(sValue.getIntergrateAttr());
        }
    }

    @Override
    public void convertFrom(Cursor cursor) {

        // Returns with nothing changed when the cursor has no column names or is not an
        // AbstractCursor, since getDatabase and getDate below are called on that type.
        String[] columnNames = cursor.getColumnNames();
        if (columnNames == null
                || !(cursor instanceof AbstractCursor))
            return;
        final AbstractCursor sCursor = (AbstractCursor) cursor;
        // When the per-database cache for this class can fill this instance from the row, no
        // column is read here.
        if(Cache.from(sCursor.getDatabase()).getCache(BookInventoryComment.class).clone(sCursor,this,null)) return;
        // Becomes false when an author or reply-user column yields a User whose cardinality is
        // zero; a false value keeps the result out of the cache.
        boolean baseCompleted = true;
        for (int i = 0; i < columnNames.length; i++) {

            int hashCode = columnNames[i].hashCode();
            if (hashCode == fieldHashCodeId) {
                this.id = sCursor.getInt(i);
                setMask(fieldMaskId);
            } else if (hashCode == fieldHashCodeCommentId) {
                this.commentId = sCursor.getString(i);
                setMask(fieldMaskCommentId);
            } else if (hashCode == fieldHashCodeBookListId) {
                String tmp_bookListId = sCursor.getString(i);
                // Strings and dates are compared by reference: the field is replaced and masked
                // only when the read object is a different reference. A null column read into a
                // field that is already null therefore leaves the field unmasked.
                if(this.bookListId != tmp_bookListId){
                    this.bookListId = tmp_bookListId;
                    setMask(fieldMaskBookListId);
                }
            } else if (hashCode == fieldHashCodeContent) {
                String tmp_content = sCursor.getString(i);
                if(this.content != tmp_content){
                    this.content = tmp_content;
                    setMask(fieldMaskContent);
                }
            } else if (hashCode == fieldHashCodeCreateTime) {
                Date tmp_createTime = sCursor.getDate(i);
                if(this.createTime != tmp_createTime){
                    this.createTime = tmp_createTime;
                    setMask(fieldMaskCreateTime);
                }
            } else if (hashCode == fieldHashCodeAuthor) {
                // Reads the nested User from the same row using the Author alias. If
                // getPrimaryKeyValue throws, the exception is dropped and author keeps its
                // previous value; a User with cardinality zero becomes null. Author is masked only
                // when it ends up non-null.
                User tmp_author = new User();
                tmp_author.convertFrom(cursor,User.QueryAlias.Author);
                try {
                    tmp_author.getPrimaryKeyValue();
                    baseCompleted = baseCompleted && tmp_author.cardinality()!=0;
                    tmp_author = tmp_author.cardinality()!=0?tmp_author:null;
                    author = tmp_author;
                }catch (Exception e){}
                if(author != null)setMask(fieldMaskAuthor);
            } else if (hashCode == fieldHashCodeReplyUser) {
                User tmp_replyUser = new User();
                tmp_replyUser.convertFrom(cursor,User.QueryAlias.ReplyUser);
                try {
                    tmp_replyUser.getPrimaryKeyValue();
                    baseCompleted = baseCompleted && tmp_replyUser.cardinality()!=0;
                    tmp_replyUser = tmp_replyUser.cardinality()!=0?tmp_replyUser:null;
                    replyUser = tmp_replyUser;
                }catch (Exception e){}
                if(replyUser != null)setMask(fieldMaskReplyUser);
            } else if (hashCode == fieldHashCodeLikesCount) {
                int tmp_likesCount = sCursor.getInt(i);
                // Ints are masked only when the value differs: on a fresh instance a likesCount of
                // 0 matches the default and stays unmasked, so convertTo would omit it.
                if(this.likesCount != tmp_likesCount){
                    this.likesCount = tmp_likesCount;
                    setMask(fieldMaskLikesCount);
                }
            } else if (hashCode == fieldHashCodeToCommentId) {
                String tmp_toCommentId = sCursor.getString(i);
                if(this.toCommentId != tmp_toCommentId){
                    this.toCommentId = tmp_toCommentId;
                    setMask(fieldMaskToCommentId);
                }
            } else if (hashCode == fieldHashCodeDel) {
                int tmp_del = sCursor.getInt(i);
                if(this.del != tmp_del){
                    this.del = tmp_del;
                    setMask(fieldMaskDel);
                }
            } else if (hashCode == fieldHashCodeTop) {
                Date tmp_top = sCursor.getDate(i);
                if(this.top != tmp_top){
                    this.top = tmp_top;
                    setMask(fieldMaskTop);
                }
            } else if (hashCode == fieldHashCodeIntergrateAttr) {
                setIntergrateAttrMask = true;
                this.intergrateAttr = sCursor.getInt(i);
            }

        }

        // Caches under the primary key only when the row has exactly as many columns as COLUMNS
        // and every nested user was complete. getPrimaryKeyValue derives the id from commentId
        // when no id was read, and throws if neither was read.
        if(COLUMNS.size() == columnNames.length && baseCompleted){
            Domain domain = this;
            Cache.from(sCursor.getDatabase()).getCache(BookInventoryComment.class).put(domain.getPrimaryKeyValue(),this);
        }
    }

    /**
     * super.clone copies fields and references; the masked author and reply user are replaced by
     * their own clones so the copy does not share those User objects.
     */
    @Override
    public BookInventoryComment clone() throws CloneNotSupportedException {
        BookInventoryComment clone = (BookInventoryComment) super.clone();
        if (hasMask(fieldMaskAuthor)) {
            clone.setAuthor(getAuthor().clone());
        }
        if (hasMask(fieldMaskReplyUser)) {
            clone.setReplyUser(getReplyUser().clone());
        }
        return clone;
    }

    /**
     * Lists every field, including the two flags; getId here derives the id, or throws when
     * neither id nor commentId was set.
     */
    public String completeString() {
        return "Id=" + getId() + " CommentId=" + getCommentId()
                + " BookListId=" + getBookListId() + " Content=" + getContent()
                + " CreateTime=" + getCreateTime() + " Author=" + getAuthor()
                + " ReplyUser=" + getReplyUser() + " LikesCount=" + getLikesCount() +" IsLike="
                + getIsLike() +" IsHot="+getIsHot()
                + " ToCommentId=" + getToCommentId() + " Del=" + getDel()+ " Top=" + getTop()+" attr="+getIntergrateAttr();
    }

    /**
     * Puts only masked fields; dates become epoch milliseconds, with null stored as 0, and
     * intergrateAttr is left to addAttrContentValues and updateIntegratedAttr.
     */
    @Override
    public ContentValues convertTo() {
        ContentValues contentValues = new ContentValues();
        if (hasMask(fieldMaskId)) {
            contentValues.put("id", this.id);
        }
        if (hasMask(fieldMaskCommentId)) {
            contentValues.put("commentId", this.commentId);
        }
        if (hasMask(fieldMaskBookListId)) {
            contentValues.put("bookListId", this.bookListId);
        }
        if (hasMask(fieldMaskContent)) {
            contentValues.put("content", this.content);
        }
        if (hasMask(fieldMaskCreateTime)) {
            contentValues.put("createTime",
                    this.createTime != null ? this.createTime.getTime() : 0);
        }
        // A non-null user is queued through addFlatDomainForUpdate and given its key, and only
        // that integer key is stored in the column; a masked null user adds nothing.
        if (hasMask(fieldMaskAuthor)) {
            if(this.author!=null){
                addFlatDomainForUpdate(this.author);
                this.author.generatePrimaryKeyOrThrow();
                contentValues.put("author",this.author.getPrimaryKeyValue());
            }
        }
        if (hasMask(fieldMaskReplyUser)) {
            if(this.replyUser!=null){
                addFlatDomainForUpdate(this.replyUser);
                this.replyUser.generatePrimaryKeyOrThrow();
                contentValues.put("replyUser",this.replyUser.getPrimaryKeyValue());
            }
        }
        if (hasMask(fieldMaskLikesCount)) {
            contentValues.put("likesCount", this.likesCount);
        }
        if (hasMask(fieldMaskToCommentId)) {
            contentValues.put("toCommentId", this.toCommentId);
        }
        if (hasMask(fieldMaskDel)) {
            contentValues.put("del", this.del);
        }
        if (hasMask(fieldMaskTop)) {
            contentValues.put("top",
                    this.top != null ? this.top.getTime() : 0);
        }
        return contentValues;
    }

    public void setId(int id) {
        setMask(fieldMaskId);
        this.id = id;
    }

    /**
     * Derives the id from commentId on first read and throws when commentId was never set.
     */
    public int getId() {
        if (!hasMask(fieldMaskId)) {
            validPrimaryKeyOrThrow();
            setId(generateId());
        }
        return id;
    }

    /**
     * Clearing the id mask makes the next getId or generatePrimaryKeyOrThrow recompute the id from
     * the new commentId instead of throwing over the stale one.
     */
    public void setCommentId(String commentId) {
        setMask(fieldMaskCommentId);
        clearMask(fieldMaskId);
        this.commentId = commentId;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setBookListId(String bookListId) {
        setMask(fieldMaskBookListId);
        this.bookListId = bookListId;
    }

    public String getBookListId() {
        return bookListId;
    }

    public void setContent(String content) {
        setMask(fieldMaskContent);
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setCreateTime(Date createTime) {
        setMask(fieldMaskCreateTime);
        this.createTime = createTime;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setAuthor(User author) {
        setMask(fieldMaskAuthor);
        this.author = author;
    }

    public User getAuthor() {
        return author;
    }

    public void setReplyUser(User replyUser) {
        setMask(fieldMaskReplyUser);
        this.replyUser = replyUser;
    }

    public User getReplyUser() {
        return replyUser;
    }

    public void setLikesCount(int likesCount) {
        setMask(fieldMaskLikesCount);
        this.likesCount = likesCount;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setToCommentId(String toCommentId) {
        setMask(fieldMaskToCommentId);
        this.toCommentId = toCommentId;
    }

    public String getToCommentId() {
        return toCommentId;
    }

    public void setDel(int del) {
        setMask(fieldMaskDel);
        this.del = del;
    }

    public int getDel() {
        return del;
    }

    public void setTop(Date top) {
        setMask(fieldMaskTop);
        this.top = top;
    }

    public Date getTop() {
        return top;
    }

    @Override
    protected void onDelete(SQLiteDatabase db) {
    }

    /**
     * Replace and update both run the same relation step.
     */
    @Override
    protected void onReplace(SQLiteDatabase db) {

        updateRelation(db);
    }

    @Override
    protected void onUpdate(SQLiteDatabase db) {

        updateRelation(db);
    }

    private void updateRelation(SQLiteDatabase db) {
    }

    @Override
    protected int getIntegratedAttrCount() {
        // Matches the two flag bits, ATTR_ISLIKE and ATTR_ISHOT.
        return 2;
    }

    public int getIntergrateAttr() {
        return intergrateAttr;
    }

    /**
     * Replaces all bits without marking isLike or isHot, so updateIntegratedAttr will not write a
     * value set only this way.
     */
    public void setIntergrateAttr(int intergrateAttr) {
        this.intergrateAttr = intergrateAttr;
    }

    public boolean getIsLike() {
        return (this.intergrateAttr & ATTR_ISLIKE) > 0;
    }

    /**
     * Changes only the ATTR_ISLIKE bit and marks it, so updateIntegratedAttr later sets or clears
     * just that bit in the stored row and leaves the other stored bits as they are.
     */
    public void setIsLike(boolean isLike) {
        setMask(fieldMaskIsLike);
        if(isLike){
            this.intergrateAttr |= ATTR_ISLIKE;
        }else{
            this.intergrateAttr &= ~ATTR_ISLIKE;
        }
    }

    public boolean isSetIntergrateAttrMask() {
        return setIntergrateAttrMask;
    }

    public boolean getIsHot() {
        return (intergrateAttr & ATTR_ISHOT) > 0;
    }

    /**
     * Works as setIsLike does, for the ATTR_ISHOT bit.
     */
    public void setIsHot(boolean isHot) {
        setMask(fieldMaskIsHot);
        if(isHot){
            this.intergrateAttr |= ATTR_ISHOT;
        }else{
            this.intergrateAttr &= ~ATTR_ISHOT;
        }
    }

    /**
     * $optClause$ is replaced by the bit operations built in updateIntegratedAttr, and the id is
     * bound as a parameter.
     */
    private static final String sqlUpdateIntegratedAttr = "UPDATE BookInventoryComment set intergrateAttr = intergrateAttr $optClause$ where "+primaryKey+" = (?)";
    /**
     * Builds one operation per flag changed through its setter: | sets a bit and &~ clears it.
     * With isLike set true and isHot set false, the statement reads intergrateAttr | 1 &~ 2, which
     * SQLite evaluates left to right as (intergrateAttr | 1) & ~2 because | and & share one
     * precedence level. With neither flag changed the clause is empty, the row is assigned its own
     * value and 0 is returned; otherwise the count is the number of flags written.
     */
    @Override
    protected int updateIntegratedAttr(SQLiteDatabase db) {
        StringBuilder optClause = new StringBuilder();
        int count = 0;
        if(hasMask(fieldMaskIsLike)){
            count++;
            if((intergrateAttr & ATTR_ISLIKE) > 0){
                optClause.append(" | "+ATTR_ISLIKE);
            }else{
                optClause.append(" &~ "+ATTR_ISLIKE);
            }
        }
        if(hasMask(fieldMaskIsHot)){
            count++;
            if((intergrateAttr & ATTR_ISHOT) > 0){
                optClause.append(" | "+ATTR_ISHOT);
            }else{
                optClause.append(" &~ "+ATTR_ISHOT);
            }
        }

        db.execSQL(sqlUpdateIntegratedAttr.replace("$optClause$",optClause.toString()),new String[]{String.valueOf(getPrimaryKeyValue())});
        return count;
    }

    /**
     * Short form that names only commentId; completeString gives every field.
     */
    @Override
    public String toString() {
        return "commentId=" + getCommentId();
    }

}
