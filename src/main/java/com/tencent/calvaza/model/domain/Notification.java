/*
 * Maps one row of the Notification SQLite table to a mutable object and back, on top of the Domain
 * base class from moai.storage. Each setter records a per-column mask id, and convertTo writes
 * only masked columns, so a partly filled object updates just those columns. The integer primary
 * key id is not chosen freely: it is derived from notifId through hashId, lazily in getId or
 * eagerly in generatePrimaryKeyOrThrow. convertFrom reads a cursor row by matching column-name
 * hashes, nests a Book read from the same row, and registers fully loaded rows with the dirty
 * guard and the per-database cache.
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

public class Notification extends Domain implements Cloneable {
    /**
     * Column name to SQL type, filled by the static block at the end of the class; insertion order
     * is the table's column order, and convertTo relies on "id" being the first key.
     */
    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<>(); // column -> type
    /**
     * Name of the primary key column, assigned "id" in the static block; used by getPrimaryKeyName
     * and getQueryFields.
     */
    private static final String primaryKey;
    /**
     * Number of mapped columns; convertFrom caches an object only when cardinality() equals this,
     * so it must change whenever a column and mask id are added or removed.
     */
    private static final int fieldCount = 22;
    
    /**
     * Mask ids 1 to 22, one per column, passed to setMask, hasMask and clearMask; every setter
     * marks its id, and convertTo and cloneFrom act only on columns whose id is marked.
     */
    private static final int fieldMaskId = 1; // column: id, field: id, type: integer
    private static final int fieldMaskNotifId = 2; // column: notifId, field: notifId, type: integer
    private static final int fieldMaskType = 3; // column: type, field: type, type: integer
    private static final int fieldMaskIsRead = 4; // column: isRead, field: isRead, type: integer
    private static final int fieldMaskVid = 5; // column: vid, field: vid, type: varchar
    private static final int fieldMaskRepliedVid = 6; // column: repliedVid, field: repliedVid, type: varchar
    private static final int fieldMaskBook = 7; // column: book, field: book, type: integer
    private static final int fieldMaskUpdateTime = 8; // column: updateTime, field: updateTime, type: integer
    private static final int fieldMaskMsg = 9; // column: msg, field: msg, type: varchar
    private static final int fieldMaskComment = 10; // column: comment, field: comment, type: varchar
    private static final int fieldMaskReviewId = 11; // column: reviewId, field: reviewId, type: varchar
    private static final int fieldMaskReviewVid = 12; // column: reviewVid, field: reviewVid, type: varchar
    private static final int fieldMaskReviewType = 13; // column: reviewType, field: reviewType, type: integer
    private static final int fieldMaskReviewContent = 14; // column: reviewContent, field: reviewContent, type: varchar
    private static final int fieldMaskIsReviewDelete = 15; // column: isReviewDelete, field: isReviewDelete, type: integer
    private static final int fieldMaskCommentId = 16; // column: commentId, field: commentId, type: varchar
    private static final int fieldMaskIsContentDeleted = 17; // column: isContentDeleted, field: isContentDeleted, type: integer
    private static final int fieldMaskBooklistId = 18; // column: booklistId, field: booklistId, type: varchar
    private static final int fieldMaskPrice = 19; // column: price, field: price, type: integer
    private static final int fieldMaskIsOpen = 20; // column: isOpen, field: isOpen, type: integer
    private static final int fieldMaskRefReviewId = 21; // column: refReviewId, field: refReviewId, type: varchar
    private static final int fieldMaskLikeType = 22; // column: likeType, field: likeType, type: integer

    /**
     * Hashes of "Notification_" plus the column name; convertFrom compares each cursor column
     * name's hashCode against these, so a column is picked up only when it is named in that
     * prefixed form, and only the hash is compared, not the string itself.
     */
    private static final int fieldHashCodeId = "Notification_id".hashCode(); // column hash for: id
    private static final int fieldHashCodeNotifId = "Notification_notifId".hashCode(); // column hash for: notifId
    private static final int fieldHashCodeType = "Notification_type".hashCode(); // column hash for: type
    private static final int fieldHashCodeIsRead = "Notification_isRead".hashCode(); // column hash for: isRead
    private static final int fieldHashCodeVid = "Notification_vid".hashCode(); // column hash for: vid
    private static final int fieldHashCodeRepliedVid = "Notification_repliedVid".hashCode(); // column hash for: repliedVid
    private static final int fieldHashCodeBook = "Notification_book".hashCode(); // column hash for: book
    private static final int fieldHashCodeUpdateTime = "Notification_updateTime".hashCode(); // column hash for: updateTime
    private static final int fieldHashCodeMsg = "Notification_msg".hashCode(); // column hash for: msg
    private static final int fieldHashCodeComment = "Notification_comment".hashCode(); // column hash for: comment
    private static final int fieldHashCodeReviewId = "Notification_reviewId".hashCode(); // column hash for: reviewId
    private static final int fieldHashCodeReviewVid = "Notification_reviewVid".hashCode(); // column hash for: reviewVid
    private static final int fieldHashCodeReviewType = "Notification_reviewType".hashCode(); // column hash for: reviewType
    private static final int fieldHashCodeReviewContent = "Notification_reviewContent".hashCode(); // column hash for: reviewContent
    private static final int fieldHashCodeIsReviewDelete = "Notification_isReviewDelete".hashCode(); // column hash for: isReviewDelete
    private static final int fieldHashCodeCommentId = "Notification_commentId".hashCode(); // column hash for: commentId
    private static final int fieldHashCodeIsContentDeleted = "Notification_isContentDeleted".hashCode(); // column hash for: isContentDeleted
    private static final int fieldHashCodeBooklistId = "Notification_booklistId".hashCode(); // column hash for: booklistId
    private static final int fieldHashCodePrice = "Notification_price".hashCode(); // column hash for: price
    private static final int fieldHashCodeIsOpen = "Notification_isOpen".hashCode(); // column hash for: isOpen
    private static final int fieldHashCodeRefReviewId = "Notification_refReviewId".hashCode(); // column hash for: refReviewId
    private static final int fieldHashCodeLikeType = "Notification_likeType".hashCode(); // column hash for: likeType

    /**
     * Table name used for DDL, delete, the dirty guard and the prefix of query fields; the
     * fieldName constants pair a table-qualified name with the raw column name for each column.
     */
    public static final String tableName = "Notification";
    public static final String fieldNameId = "Notification.id";
    public static final String fieldNameIdRaw = "id";
    public static final String fieldNameNotifId = "Notification.notifId";
    public static final String fieldNameNotifIdRaw = "notifId";
    public static final String fieldNameType = "Notification.type";
    public static final String fieldNameTypeRaw = "type";
    public static final String fieldNameIsRead = "Notification.isRead";
    public static final String fieldNameIsReadRaw = "isRead";
    public static final String fieldNameVid = "Notification.vid";
    public static final String fieldNameVidRaw = "vid";
    public static final String fieldNameRepliedVid = "Notification.repliedVid";
    public static final String fieldNameRepliedVidRaw = "repliedVid";
    public static final String fieldNameBook = "Notification.book";
    public static final String fieldNameBookRaw = "book";
    public static final String fieldNameUpdateTime = "Notification.updateTime";
    public static final String fieldNameUpdateTimeRaw = "updateTime";
    public static final String fieldNameMsg = "Notification.msg";
    public static final String fieldNameMsgRaw = "msg";
    public static final String fieldNameComment = "Notification.comment";
    public static final String fieldNameCommentRaw = "comment";
    public static final String fieldNameReviewId = "Notification.reviewId";
    public static final String fieldNameReviewIdRaw = "reviewId";
    public static final String fieldNameReviewVid = "Notification.reviewVid";
    public static final String fieldNameReviewVidRaw = "reviewVid";
    public static final String fieldNameReviewType = "Notification.reviewType";
    public static final String fieldNameReviewTypeRaw = "reviewType";
    public static final String fieldNameReviewContent = "Notification.reviewContent";
    public static final String fieldNameReviewContentRaw = "reviewContent";
    public static final String fieldNameIsReviewDelete = "Notification.isReviewDelete";
    public static final String fieldNameIsReviewDeleteRaw = "isReviewDelete";
    public static final String fieldNameCommentId = "Notification.commentId";
    public static final String fieldNameCommentIdRaw = "commentId";
    public static final String fieldNameIsContentDeleted = "Notification.isContentDeleted";
    public static final String fieldNameIsContentDeletedRaw = "isContentDeleted";
    public static final String fieldNameBooklistId = "Notification.booklistId";
    public static final String fieldNameBooklistIdRaw = "booklistId";
    public static final String fieldNamePrice = "Notification.price";
    public static final String fieldNamePriceRaw = "price";
    public static final String fieldNameIsOpen = "Notification.isOpen";
    public static final String fieldNameIsOpenRaw = "isOpen";
    public static final String fieldNameRefReviewId = "Notification.refReviewId";
    public static final String fieldNameRefReviewIdRaw = "refReviewId";
    public static final String fieldNameLikeType = "Notification.likeType";
    public static final String fieldNameLikeTypeRaw = "likeType";

    /**
     * Creates the table from COLUMNS, so the schema is exactly the static block's 22 entries with
     * id as "integer primary key".
     */
    public static void createTable(SQLiteDatabase db) {
        Domain.createTable(db, tableName, COLUMNS);
    }

    public static void dropTable(SQLiteDatabase db) {
        Domain.dropTable(db, tableName);
    }
    
    /**
     * Lets Domain.upgradeTable reconcile the stored table with COLUMNS, then passes the columns it
     * reports as the old schema to migrateData, and returns them to the caller.
     */
    public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase db) {
        LinkedHashMap<String, String> oldColumns = Domain.upgradeTable(db, tableName, COLUMNS);
        migrateData(db, oldColumns);
        return oldColumns;
    }
    
    /**
     * No indexes are defined for this table; the method exists so callers can treat every domain
     * class the same way.
     */
    public static void createIndex(SQLiteDatabase db) {
        
    }
    
    /**
     * Called by upgradeTable with the old column map; the body is empty, so an upgrade moves no
     * data between columns here.
     */
    public static void migrateData(SQLiteDatabase db, LinkedHashMap<String, String> oldColumns) {
    }

    /**
     * Deletes rows with a raw WHERE clause and its bound arguments; it works on the table directly
     * and does not touch the object cache or call onDelete.
     */
    public static void delete(SQLiteDatabase db, String where, String[] args) {
        db.delete(tableName, where, args);
    }

    /**
     * Sets id directly and marks it; generatePrimaryKeyOrThrow later rejects an id that differs
     * from generateId(notifId), so an explicit id must match that hash.
     */
    public void setId(int id) {
        setMask(fieldMaskId);
        this.id = id;
    }

    /**
     * Cached primary key; valid only while its mask id is set, since setNotifId clears that id and
     * getId then recomputes the value.
     */
    private int id; // column: id, field: id, type: integer

    /**
     * notifId is the only input to the key hash, so no key can be produced until it has been set,
     * either by setNotifId or by convertFrom.
     */
    private void validPrimaryKeyOrThrow() {
        // notifId
        if(!hasMask(fieldMaskNotifId)) {
            throw new RuntimeException("notifId is/are required to generate primaryKey before saving");
        }
    }

    /**
     * Called before saving; requires notifId, then keeps or fills id. Example: after setNotifId(n)
     * the id mask is clear, so id becomes hashId(n); if a caller had later called setId(k) with k
     * different from hashId(n), the mismatch throws instead of overwriting k.
     */
    @Override
    protected void generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow();
        int newId = generateId();
        int oldId = getId();
        // getId here cannot recompute because the id mask is checked first; when unmarked, getId
        // generates the same value as newId and the else branch simply keeps it.
        if(hasMask(fieldMaskId) && newId != oldId) { //throw or renew
            throw new RuntimeException(String.format("id=%d is not match to generateId(notifId)=%d", oldId, newId));
        } else { // keep or init
            setId(newId);
        }
    }

    /**
     * Static form of the key rule, so callers can compute a row's id from a notifId without
     * building an object, for lookups or deletes by key.
     */
    public static int generateId(long notifId) {
        return hashId(notifId);
    }

    /**
     * Instance form used by getId and generatePrimaryKeyOrThrow; reads the current notifId field,
     * which is 0 if never set, so callers check the notifId mask first.
     */
    private int generateId() {
        return hashId(notifId);
    }

    /**
     * The primary key the base class uses for the cache, dirty guard and relations is always the
     * id column, computed lazily through getId.
     */
    @Override
    public int getPrimaryKeyValue() {
        return getId();
    }
    
    /**
     * Returns the stored id if marked; otherwise derives it from notifId and marks it, throwing a
     * RuntimeException when notifId was never set.
     */
    public int getId() {
        if (!hasMask(fieldMaskId)) {
            validPrimaryKeyOrThrow();
            setId(generateId());
        }
        return id;
    }

    /**
     * Clearing the id mask keeps id in step with notifId: the next getId or
     * generatePrimaryKeyOrThrow rehashes the new value instead of keeping a key derived from the
     * old one.
     */
    public void setNotifId(long notifId) {
        setMask(fieldMaskNotifId);
        clearMask(fieldMaskId);
        this.notifId = notifId;
    }

    private long notifId; // column: notifId, field: notifId, type: integer
    public long getNotifId() {
        return notifId;
    }

    public void setType(int type) {
        setMask(fieldMaskType);
        this.type = type;
    }

    private int type; // column: type, field: type, type: integer
    public int getType() {
        return type;
    }

    public void setIsRead(boolean isRead) {
        setMask(fieldMaskIsRead);
        this.isRead = isRead;
    }

    /**
     * Stored in an integer column; convertFrom turns the read int into true only when it equals 1,
     * so any other stored value reads back as false.
     */
    private boolean isRead; // column: isRead, field: isRead, type: integer
    public boolean getIsRead() {
        return isRead;
    }

    public void setVid(String vid) {
        setMask(fieldMaskVid);
        this.vid = vid;
    }

    private String vid; // column: vid, field: vid, type: varchar
    public String getVid() {
        return vid;
    }

    public void setRepliedVid(String repliedVid) {
        setMask(fieldMaskRepliedVid);
        this.repliedVid = repliedVid;
    }

    private String repliedVid; // column: repliedVid, field: repliedVid, type: varchar
    public String getRepliedVid() {
        return repliedVid;
    }

    /**
     * Marks the column even for null; convertTo then writes nothing for book, and clone calls
     * clone() on the result of getBook() whenever this mask is set.
     */
    public void setBook(Book book) {
        setMask(fieldMaskBook);
        this.book = book;
    }

    /**
     * Persisted only as the Book's primary key in the integer column book; the Book itself is
     * saved through addFlatDomainForUpdate in convertTo.
     */
    private Book book; // column: book, field: book, type: integer
    public Book getBook() {
        return book;
    }

    public void setUpdateTime(Date updateTime) {
        setMask(fieldMaskUpdateTime);
        this.updateTime = updateTime;
    }

    /**
     * Stored as an integer; convertTo writes getTime() milliseconds, or 0 when the Date is null.
     */
    private Date updateTime; // column: updateTime, field: updateTime, type: integer
    public Date getUpdateTime() {
        return updateTime;
    }

    public void setMsg(String msg) {
        setMask(fieldMaskMsg);
        this.msg = msg;
    }

    private String msg; // column: msg, field: msg, type: varchar
    public String getMsg() {
        return msg;
    }

    public void setComment(String comment) {
        setMask(fieldMaskComment);
        this.comment = comment;
    }

    private String comment; // column: comment, field: comment, type: varchar
    public String getComment() {
        return comment;
    }

    public void setReviewId(String reviewId) {
        setMask(fieldMaskReviewId);
        this.reviewId = reviewId;
    }

    private String reviewId; // column: reviewId, field: reviewId, type: varchar
    public String getReviewId() {
        return reviewId;
    }

    public void setReviewVid(String reviewVid) {
        setMask(fieldMaskReviewVid);
        this.reviewVid = reviewVid;
    }

    private String reviewVid; // column: reviewVid, field: reviewVid, type: varchar
    public String getReviewVid() {
        return reviewVid;
    }

    public void setReviewType(int reviewType) {
        setMask(fieldMaskReviewType);
        this.reviewType = reviewType;
    }

    private int reviewType; // column: reviewType, field: reviewType, type: integer
    public int getReviewType() {
        return reviewType;
    }

    public void setReviewContent(String reviewContent) {
        setMask(fieldMaskReviewContent);
        this.reviewContent = reviewContent;
    }

    private String reviewContent; // column: reviewContent, field: reviewContent, type: varchar
    public String getReviewContent() {
        return reviewContent;
    }

    public void setIsReviewDelete(boolean isReviewDelete) {
        setMask(fieldMaskIsReviewDelete);
        this.isReviewDelete = isReviewDelete;
    }

    private boolean isReviewDelete; // column: isReviewDelete, field: isReviewDelete, type: integer
    public boolean getIsReviewDelete() {
        return isReviewDelete;
    }

    public void setCommentId(String commentId) {
        setMask(fieldMaskCommentId);
        this.commentId = commentId;
    }

    private String commentId; // column: commentId, field: commentId, type: varchar
    public String getCommentId() {
        return commentId;
    }

    public void setIsContentDeleted(boolean isContentDeleted) {
        setMask(fieldMaskIsContentDeleted);
        this.isContentDeleted = isContentDeleted;
    }

    private boolean isContentDeleted; // column: isContentDeleted, field: isContentDeleted, type: integer
    public boolean getIsContentDeleted() {
        return isContentDeleted;
    }

    public void setBooklistId(String booklistId) {
        setMask(fieldMaskBooklistId);
        this.booklistId = booklistId;
    }

    private String booklistId; // column: booklistId, field: booklistId, type: varchar
    public String getBooklistId() {
        return booklistId;
    }

    public void setPrice(int price) {
        setMask(fieldMaskPrice);
        this.price = price;
    }

    private int price; // column: price, field: price, type: integer
    public int getPrice() {
        return price;
    }

    public void setIsOpen(int isOpen) {
        setMask(fieldMaskIsOpen);
        this.isOpen = isOpen;
    }

    /**
     * Unlike the boolean flags, isOpen is kept as a plain int, written and read back unchanged
     * with no 1-means-true conversion.
     */
    private int isOpen; // column: isOpen, field: isOpen, type: integer
    public int getIsOpen() {
        return isOpen;
    }

    public void setRefReviewId(String refReviewId) {
        setMask(fieldMaskRefReviewId);
        this.refReviewId = refReviewId;
    }

    private String refReviewId; // column: refReviewId, field: refReviewId, type: varchar
    public String getRefReviewId() {
        return refReviewId;
    }

    public void setLikeType(int likeType) {
        setMask(fieldMaskLikeType);
        this.likeType = likeType;
    }

    private int likeType; // column: likeType, field: likeType, type: integer
    public int getLikeType() {
        return likeType;
    }

    public Notification() {
    }

    @Override
    protected void onDelete(SQLiteDatabase db) {
    }

    /**
     * Replace and update both run updateRelation, which is empty, so saving this row changes no
     * other table through these hooks; delete has no hook work either.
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

    /**
     * Fills this object from the cursor's current row, returning early when the cursor is not an
     * AbstractCursor, has null column names, or the cache could fill this object by clone instead.
     * Otherwise every recognised column is read and marked, and unknown columns are ignored.
     */
    @Override
    public void convertFrom(Cursor cursor) {
        final String[] columnNames = cursor.getColumnNames();
        if (columnNames == null || !(cursor instanceof AbstractCursor))
            return;
    
        // The AbstractCursor exposes its database, which selects the per-database Notification
        // cache; a hit there copies the cached object's state into this one and returns before any
        // column is read.
        final AbstractCursor acurosr = ((AbstractCursor) cursor);
    
        // check cache first
        if (Cache.from(acurosr.getDatabase()).getCache(Notification.class).clone(acurosr, this, null))
            return;

        // Becomes false when the nested Book turns out empty; an incomplete object is neither
        // registered with the dirty guard nor cached.
        boolean isCompleted = true;
        for(int i = 0, n = columnNames.length; i < n; ++i) {
            // The if-chain tests each column against the 22 hashes in order; the first match wins,
            // and a column matching none leaves this object unchanged.
            int fieldHash = columnNames[i].hashCode();
            if(fieldHash == fieldHashCodeId) { // field: id
                id = acurosr.getInt(i);
                setMask(fieldMaskId);
            } else if(fieldHash == fieldHashCodeNotifId) { // field: notifId
                notifId = acurosr.getLong(i);
                setMask(fieldMaskNotifId);
            } else if(fieldHash == fieldHashCodeType) { // field: type
                type = acurosr.getInt(i);
                setMask(fieldMaskType);
            } else if(fieldHash == fieldHashCodeIsRead) { // field: isRead
                // isRead, isReviewDelete and isContentDeleted are all read this way: 1 gives true,
                // while 0, any other number, or a NULL read as 0 gives false.
                isRead = acurosr.getInt(i) == 1;
                setMask(fieldMaskIsRead);
            } else if(fieldHash == fieldHashCodeVid) { // field: vid
                vid = acurosr.getString(i);
                setMask(fieldMaskVid);
            } else if(fieldHash == fieldHashCodeRepliedVid) { // field: repliedVid
                repliedVid = acurosr.getString(i);
                setMask(fieldMaskRepliedVid);
            } else if(fieldHash == fieldHashCodeBook) { // field: book
                // The Book reads its own columns from the same cursor row, so a query that
                // includes book should also select the Book columns; the book column's own value
                // here only triggers that step.
                Book djoFactory = new Book();
                djoFactory.convertFrom(acurosr);
                
                // check valid for dtoFactory
                boolean valid = true;
                // getPrimaryKeyValue throws when the Book cannot build its key; the exception is
                // swallowed, leaving this.book as it was. If the Book has no marked columns it
                // becomes null and isCompleted turns false.
                try {
                    // throw exception if no primary key
                    djoFactory.getPrimaryKeyValue();
                    // there is any bits set
                    valid = djoFactory.cardinality() != 0;
                    if (djoFactory.cardinality() == 0) {
                        djoFactory = null;
                    }
                    this.book = djoFactory;
                } catch (Exception ignored) {
                }
                // The book mask is set only when a non-null Book ended up in the field, so a row
                // without Book data leaves the book column unmarked and convertTo skips it.
                if (book != null) {
                    setMask(fieldMaskBook);
                }
                isCompleted &= valid;
            } else if(fieldHash == fieldHashCodeUpdateTime) { // field: updateTime
                // getDate belongs to AbstractCursor; convertTo stores the millisecond value that
                // this read reverses.
                updateTime = acurosr.getDate(i);
                setMask(fieldMaskUpdateTime);
            } else if(fieldHash == fieldHashCodeMsg) { // field: msg
                msg = acurosr.getString(i);
                setMask(fieldMaskMsg);
            } else if(fieldHash == fieldHashCodeComment) { // field: comment
                comment = acurosr.getString(i);
                setMask(fieldMaskComment);
            } else if(fieldHash == fieldHashCodeReviewId) { // field: reviewId
                reviewId = acurosr.getString(i);
                setMask(fieldMaskReviewId);
            } else if(fieldHash == fieldHashCodeReviewVid) { // field: reviewVid
                reviewVid = acurosr.getString(i);
                setMask(fieldMaskReviewVid);
            } else if(fieldHash == fieldHashCodeReviewType) { // field: reviewType
                reviewType = acurosr.getInt(i);
                setMask(fieldMaskReviewType);
            } else if(fieldHash == fieldHashCodeReviewContent) { // field: reviewContent
                reviewContent = acurosr.getString(i);
                setMask(fieldMaskReviewContent);
            } else if(fieldHash == fieldHashCodeIsReviewDelete) { // field: isReviewDelete
                isReviewDelete = acurosr.getInt(i) == 1;
                setMask(fieldMaskIsReviewDelete);
            } else if(fieldHash == fieldHashCodeCommentId) { // field: commentId
                commentId = acurosr.getString(i);
                setMask(fieldMaskCommentId);
            } else if(fieldHash == fieldHashCodeIsContentDeleted) { // field: isContentDeleted
                isContentDeleted = acurosr.getInt(i) == 1;
                setMask(fieldMaskIsContentDeleted);
            } else if(fieldHash == fieldHashCodeBooklistId) { // field: booklistId
                booklistId = acurosr.getString(i);
                setMask(fieldMaskBooklistId);
            } else if(fieldHash == fieldHashCodePrice) { // field: price
                price = acurosr.getInt(i);
                setMask(fieldMaskPrice);
            } else if(fieldHash == fieldHashCodeIsOpen) { // field: isOpen
                isOpen = acurosr.getInt(i);
                setMask(fieldMaskIsOpen);
            } else if(fieldHash == fieldHashCodeRefReviewId) { // field: refReviewId
                refReviewId = acurosr.getString(i);
                setMask(fieldMaskRefReviewId);
            } else if(fieldHash == fieldHashCodeLikeType) { // field: likeType
                likeType = acurosr.getInt(i);
                setMask(fieldMaskLikeType);
            }
        }
        
        // A loaded row is registered with the dirty guard for this table and key only if the id
        // column was present and the nested Book, if any, was complete.
        if(hasMask(fieldMaskId) && isCompleted) {
            dirtyGuard(acurosr.getDatabase(), tableName, getPrimaryKeyValue()).add(this);
        }
        
        // Only rows with every one of the 22 columns marked go into the cache, so a later clone
        // from the cache never hands out a partly loaded object.
        if(fieldCount == cardinality() && isCompleted) {
            Cache.from(acurosr.getDatabase()).getCache(Notification.class).put(getPrimaryKeyValue(), this);
        }
    }

    /**
     * Builds the values for insert or update from marked columns only; unmarked fields are left
     * out so they keep what the database holds.
     */
    @Override
    public ContentValues convertTo() {
        final ContentValues cv = new ContentValues();
        if(hasMask(fieldMaskId)) {
            // Takes the first key of COLUMNS, which the static block sets to "id"; reordering
            // those entries would change which column receives the key.
            cv.put(COLUMNS.keySet().toArray(new String[0])[0], id);
        }
        if(hasMask(fieldMaskNotifId)) {
            cv.put("notifId", notifId);
        }
        if(hasMask(fieldMaskType)) {
            cv.put("type", type);
        }
        if(hasMask(fieldMaskIsRead)) {
            cv.put("isRead", isRead);
        }
        if(hasMask(fieldMaskVid)) {
            cv.put("vid", vid);
        }
        if(hasMask(fieldMaskRepliedVid)) {
            cv.put("repliedVid", repliedVid);
        }
        // With the mask set but a null Book, the column is left out entirely rather than written
        // as NULL.
        if(hasMask(fieldMaskBook)) {
            if (book != null) {
                // The Book is queued for its own save, then asked to generate or validate its key
                // before that key is written, so a Book without a valid key makes this call throw
                // instead of storing a wrong reference.
                addFlatDomainForUpdate(book);
                book.generatePrimaryKeyOrThrow();
                cv.put("book", book.getPrimaryKeyValue());
            }
        }
        if(hasMask(fieldMaskUpdateTime)) {
            // A null Date is stored as 0 rather than NULL.
            cv.put("updateTime", updateTime != null ? updateTime.getTime() : 0);
        }
        if(hasMask(fieldMaskMsg)) {
            cv.put("msg", msg);
        }
        if(hasMask(fieldMaskComment)) {
            cv.put("comment", comment);
        }
        if(hasMask(fieldMaskReviewId)) {
            cv.put("reviewId", reviewId);
        }
        if(hasMask(fieldMaskReviewVid)) {
            cv.put("reviewVid", reviewVid);
        }
        if(hasMask(fieldMaskReviewType)) {
            cv.put("reviewType", reviewType);
        }
        if(hasMask(fieldMaskReviewContent)) {
            cv.put("reviewContent", reviewContent);
        }
        if(hasMask(fieldMaskIsReviewDelete)) {
            cv.put("isReviewDelete", isReviewDelete);
        }
        if(hasMask(fieldMaskCommentId)) {
            cv.put("commentId", commentId);
        }
        if(hasMask(fieldMaskIsContentDeleted)) {
            cv.put("isContentDeleted", isContentDeleted);
        }
        if(hasMask(fieldMaskBooklistId)) {
            cv.put("booklistId", booklistId);
        }
        if(hasMask(fieldMaskPrice)) {
            cv.put("price", price);
        }
        if(hasMask(fieldMaskIsOpen)) {
            cv.put("isOpen", isOpen);
        }
        if(hasMask(fieldMaskRefReviewId)) {
            cv.put("refReviewId", refReviewId);
        }
        if(hasMask(fieldMaskLikeType)) {
            cv.put("likeType", likeType);
        }
        return cv;
    }
    
    /**
     * Always "id", set in the static block.
     */
    @Override
    public String getPrimaryKeyName() {
        return primaryKey;
    }

    @Override
    protected String getTableName() {
        return tableName;
    }
    
    /**
     * Returns the table-prefixed field list for the requested columns, adding the primary key when
     * absent so rows read through it still carry the id. Example: ("msg", "isRead") becomes
     * ("msg", "isRead", "id"); a call with no arguments yields ("id") only.
     */
    public static String getQueryFields(String... columns) {
        boolean hasPrimaryKey = false; // check if contains primaryKey
        // The match is an exact equals against "id"; a qualified name such as fieldNameId does not
        // count, and "id" is then appended once more.
        for(final String c : columns)
            if(c.equals(primaryKey))
                hasPrimaryKey = true;
        if(hasPrimaryKey) {
            return generatePrefixedFields(tableName, columns);
        } else { // add primaryKey
            final String[] cs = new String[columns.length + 1];
            System.arraycopy(columns, 0, cs, 0, columns.length);
            cs[columns.length] = primaryKey;
            return generatePrefixedFields(tableName, cs);
        }
    }

    /**
     * Lists all 22 columns in COLUMNS order, so the row it selects can fill every mask and qualify
     * for the cache in convertFrom.
     */
    public static String getAllQueryFields() {
        return generatePrefixedFields(tableName, new String[] {"id", "notifId", "type", "isRead", "vid", "repliedVid", "book", "updateTime", "msg", "comment", "reviewId", "reviewVid", "reviewType", "reviewContent", "isReviewDelete", "commentId", "isContentDeleted", "booklistId", "price", "isOpen", "refReviewId", "likeType"});
    }
    
    /**
     * super.clone copies every field and the mask state, sharing object references; only Book is
     * then cloned in turn, so the copy's nested Book can be changed without touching the
     * original's. Strings and the Date stay shared.
     */
    @Override
    public Notification clone() throws CloneNotSupportedException {
        Notification domain = (Notification) super.clone();
        if(hasMask(fieldMaskBook)) domain.setBook(getBook().clone());
        return domain;
    }

    /**
     * Copies only the columns marked on other, through the setters, so each copied column is
     * marked here too and unmarked columns keep this object's values. Book is shared by reference
     * here, unlike in clone.
     */
    @Override
    public <T extends Domain> void cloneFrom(T other) {
        if (!(other instanceof Notification)) {
            throw new RuntimeException("cloneFrom different type " + other.getClass());
        }
        Notification d = (com.tencent.calvaza.model.domain.Notification) other;
        // setId runs before setNotifId, which clears the id mask again whenever notifId is also
        // copied; the copied id stays in the field, but getId then regenerates it from notifId.
        if(d.hasMask(fieldMaskId)) this.setId(d.getId());
        if(d.hasMask(fieldMaskNotifId)) this.setNotifId(d.getNotifId());
        if(d.hasMask(fieldMaskType)) this.setType(d.getType());
        if(d.hasMask(fieldMaskIsRead)) this.setIsRead(d.getIsRead());
        if(d.hasMask(fieldMaskVid)) this.setVid(d.getVid());
        if(d.hasMask(fieldMaskRepliedVid)) this.setRepliedVid(d.getRepliedVid());
        if(d.hasMask(fieldMaskBook)) this.setBook(d.getBook());
        if(d.hasMask(fieldMaskUpdateTime)) this.setUpdateTime(d.getUpdateTime());
        if(d.hasMask(fieldMaskMsg)) this.setMsg(d.getMsg());
        if(d.hasMask(fieldMaskComment)) this.setComment(d.getComment());
        if(d.hasMask(fieldMaskReviewId)) this.setReviewId(d.getReviewId());
        if(d.hasMask(fieldMaskReviewVid)) this.setReviewVid(d.getReviewVid());
        if(d.hasMask(fieldMaskReviewType)) this.setReviewType(d.getReviewType());
        if(d.hasMask(fieldMaskReviewContent)) this.setReviewContent(d.getReviewContent());
        if(d.hasMask(fieldMaskIsReviewDelete)) this.setIsReviewDelete(d.getIsReviewDelete());
        if(d.hasMask(fieldMaskCommentId)) this.setCommentId(d.getCommentId());
        if(d.hasMask(fieldMaskIsContentDeleted)) this.setIsContentDeleted(d.getIsContentDeleted());
        if(d.hasMask(fieldMaskBooklistId)) this.setBooklistId(d.getBooklistId());
        if(d.hasMask(fieldMaskPrice)) this.setPrice(d.getPrice());
        if(d.hasMask(fieldMaskIsOpen)) this.setIsOpen(d.getIsOpen());
        if(d.hasMask(fieldMaskRefReviewId)) this.setRefReviewId(d.getRefReviewId());
        if(d.hasMask(fieldMaskLikeType)) this.setLikeType(d.getLikeType());
    }

    /**
     * Shows only notifId, the one value the key is derived from.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("notifId").append("=").append(notifId);
        return sb.toString();
    }
    
    static {
        // Column order and SQL types for createTable, upgradeTable and convertTo; the static block
        // is the last static initialiser, so it runs after COLUMNS is created and before any
        // static method of the class can be used.
        COLUMNS.put("id", "integer primary key");
        COLUMNS.put("notifId", "integer");
        COLUMNS.put("type", "integer");
        COLUMNS.put("isRead", "integer");
        COLUMNS.put("vid", "varchar");
        COLUMNS.put("repliedVid", "varchar");
        COLUMNS.put("book", "integer");
        COLUMNS.put("updateTime", "integer");
        COLUMNS.put("msg", "varchar");
        COLUMNS.put("comment", "varchar");
        COLUMNS.put("reviewId", "varchar");
        COLUMNS.put("reviewVid", "varchar");
        COLUMNS.put("reviewType", "integer");
        COLUMNS.put("reviewContent", "varchar");
        COLUMNS.put("isReviewDelete", "integer");
        COLUMNS.put("commentId", "varchar");
        COLUMNS.put("isContentDeleted", "integer");
        COLUMNS.put("booklistId", "varchar");
        COLUMNS.put("price", "integer");
        COLUMNS.put("isOpen", "integer");
        COLUMNS.put("refReviewId", "varchar");
        COLUMNS.put("likeType", "integer");
        // Assigned here because the final field has no initialiser; it must name the column
        // declared "integer primary key" above.
        primaryKey = "id"; // first one column 'id' is primary key
    }
}
