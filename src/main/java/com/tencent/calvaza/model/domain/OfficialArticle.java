/*
 * Maps one row of the OfficialArticle SQLite table to an object and back, on top of the moai
 * storage Domain base class. Each setter records in the Domain mask that its field was set, and
 * convertTo and cloneFrom carry only masked fields, so a partly filled object writes only the
 * columns it holds. The integer primary key id is not chosen freely: it is Domain.hashId of key,
 * made lazily by getId and checked by generatePrimaryKeyOrThrow before saving. convertFrom fills
 * the object from a cursor, preferring a copy from the per-database Cache, and caches the object
 * when the cursor carried every column.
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

public class OfficialArticle extends Domain implements Cloneable{

            
            
        
            /**
             * Used by createTable, dropTable, delete and the prefixed field lists; each fieldName
             * constant puts it before the column name, as in "OfficialArticle.id", for
             * table-qualified queries.
             */
            public final static String tableName = "OfficialArticle";
            private static final String primaryKey = "id";
             
            public final static String fieldNameId = "OfficialArticle.id";
        public final static String fieldNameIdRaw = "id";
            /**
             * Every field has a mask index, passed to Domain's setMask, hasMask and clearMask to
             * record whether the field was set, and a hash constant that convertFrom compares with
             * the String.hashCode of each cursor column name to pick the field.
             */
            private static final int fieldMaskId = 1;
            private static final int fieldHashCodeId = -272317841;
            /**
             * Derived from key through generateId; it counts as set only after setId or getId
             * marks it.
             */
            private int id;
            
            public final static String fieldNameIdx = "OfficialArticle.idx";
        public final static String fieldNameIdxRaw = "idx";
            private static final int fieldMaskIdx = 2;
            private static final int fieldHashCodeIdx = 148081641;
            private int idx;
            
            public final static String fieldNameKey = "OfficialArticle.key";
        public final static String fieldNameKeyRaw = "key";
            private static final int fieldMaskKey = 3;
            private static final int fieldHashCodeKey = 148083595;
            private String key;
            
            public final static String fieldNameType = "OfficialArticle.type";
        public final static String fieldNameTypeRaw = "type";
            private static final int fieldMaskType = 4;
            private static final int fieldHashCodeType = 295911310;
            private int type;
            
            public final static String fieldNameUrl = "OfficialArticle.url";
        public final static String fieldNameUrlRaw = "url";
            private static final int fieldMaskUrl = 5;
            private static final int fieldHashCodeUrl = 148093595;
            private String url;
            
            public final static String fieldNameTitle = "OfficialArticle.title";
        public final static String fieldNameTitleRaw = "title";
            private static final int fieldMaskTitle = 6;
            private static final int fieldHashCodeTitle = 582843524;
            private String title;
            
            public final static String fieldNameThumbUrl = "OfficialArticle.thumbUrl";
        public final static String fieldNameThumbUrlRaw = "thumbUrl";
            private static final int fieldMaskThumbUrl = 7;
            private static final int fieldHashCodeThumbUrl = -1919309299;
            private String thumbUrl;
            
            public final static String fieldNameAccount = "OfficialArticle.account";
        public final static String fieldNameAccountRaw = "account";
            private static final int fieldMaskAccount = 8;
            private static final int fieldHashCodeAccount = 1896810841;
            private String account;
            
            public final static String fieldNameUpdateTime = "OfficialArticle.updateTime";
        public final static String fieldNameUpdateTimeRaw = "updateTime";
            private static final int fieldMaskUpdateTime = 9;
            private static final int fieldHashCodeUpdateTime = -485452662;
            /**
             * convertTo writes this to the integer column as epoch milliseconds, and writes a null
             * date as 0.
             */
            private java.util.Date updateTime;
            
            public final static String fieldNameReviewId = "OfficialArticle.reviewId";
        public final static String fieldNameReviewIdRaw = "reviewId";
            private static final int fieldMaskReviewId = 10;
            private static final int fieldHashCodeReviewId = 547549415;
            private String reviewId;
            
            public final static String fieldNameBookId = "OfficialArticle.bookId";
        public final static String fieldNameBookIdRaw = "bookId";
            private static final int fieldMaskBookId = 11;
            private static final int fieldHashCodeBookId = 378345784;
            private String bookId;
            
            public final static String fieldNameFromWeChat = "OfficialArticle.fromWeChat";
        public final static String fieldNameFromWeChatRaw = "fromWeChat";
            private static final int fieldMaskFromWeChat = 12;
            private static final int fieldHashCodeFromWeChat = 2067741924;
            private int fromWeChat;
            
            public final static String fieldNameOffline = "OfficialArticle.offline";
        public final static String fieldNameOfflineRaw = "offline";
            private static final int fieldMaskOffline = 13;
            private static final int fieldHashCodeOffline = 1525517583;
            private int offline;
            
            private static final int fieldCount = 13;
        	
      public String getPrimaryKeyName(){
      	return primaryKey;
      }
    
      protected String getTableName(){
      	return tableName;
      }
      /**
       * Column name to SQLite type, in the same order as the fields; a LinkedHashMap keeps that
       * insertion order for whatever iterates it. convertFrom also compares its size, 13, with a
       * cursor's column count to decide whether a whole row was read.
       */
      private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
      static {
        COLUMNS.put("id", "integer primary key");
        COLUMNS.put("idx", "integer");
        COLUMNS.put("key", "varchar");
        COLUMNS.put("type", "integer");
        COLUMNS.put("url", "varchar");
        COLUMNS.put("title", "varchar");
        COLUMNS.put("thumbUrl", "varchar");
        COLUMNS.put("account", "varchar");
        COLUMNS.put("updateTime", "integer");
        COLUMNS.put("reviewId", "varchar");
        COLUMNS.put("bookId", "varchar");
        COLUMNS.put("fromWeChat", "integer");
        COLUMNS.put("offline", "integer");
      }
    
      public static void createTable(SQLiteDatabase db){
      	Domain.createTable(db, tableName, COLUMNS);
      }
    
      public static void dropTable(SQLiteDatabase db){
      	Domain.dropTable(db, tableName);
      }

      /**
       * Domain.upgradeTable checks the table against COLUMNS and returns the columns it reports as
       * new; those are handed to migrateData, which is empty here, so nothing is copied into them.
       */
      public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase db){
      	LinkedHashMap<String, String> newColumns = Domain.upgradeTable(db, tableName, COLUMNS);
        migrateData(db, newColumns);
        return newColumns;
      }
            public static void migrateData(SQLiteDatabase db, LinkedHashMap<String, String> newColumns){
            }
            
      public static void createIndex(SQLiteDatabase db) {
      }
      
      /**
       * Uses the same hash as the instance id, so a caller can work out a row's primary key from
       * its key without building an object.
       */
      public static int generateId(String key) {
      	return Domain.hashId(key);
      }
      
      public static void delete(SQLiteDatabase db, String whereClause, String[] whereArgs){
      	db.delete(tableName, whereClause, whereArgs);
      }
        /**
         * Every column in COLUMNS order, for getAllQueryFields.
         */
        private static final String[] AllQueryFields = new String[]{"id", "idx", "key", "type", "url", "title", "thumbUrl", "account", "updateTime", "reviewId", "bookId", "fromWeChat", "offline"};
        public static String getAllQueryFields() {
            return Domain.generatePrefixedFields(tableName, AllQueryFields);
        }
      /**
       * Makes sure id is among the selected columns. For example ("title", "url") becomes title,
       * url, id before the table prefix is added, while a list that already holds "id" is used
       * unchanged.
       */
      public static String getQueryFields(String... mAdditional){
      	boolean seenId = false;
		for (int i = 0; i < mAdditional.length; i++) {
			if (mAdditional[i].equals("id")) {
		    	seenId = true;
				break;
			}
		}
      	// Reuses the caller's array when id is already present; otherwise makes a copy one slot
      	// longer whose last slot gets "id".
      	String[] outFields = seenId ? mAdditional : new String[mAdditional.length + 1];
		if (!seenId)	{
			System.arraycopy(mAdditional,0,outFields,0,mAdditional.length);
			outFields[outFields.length-1] = "id";
		}
      	return Domain.generatePrefixedFields(tableName, outFields);
      }
      
      public int getPrimaryKeyValue(){
      	return this.getId();
      }
      
      /**
       * Only masked fields go into the ContentValues, so a write touches just the columns that
       * were set or loaded; an unset field is left out rather than written as zero or null.
       */
      public ContentValues convertTo(){
      	ContentValues values = new ContentValues();
        if(hasMask(fieldMaskId)) values.put("id", this.id);
        if(hasMask(fieldMaskIdx)) values.put("idx", this.idx);
        if(hasMask(fieldMaskKey)) values.put("key", this.key);
        if(hasMask(fieldMaskType)) values.put("type", this.type);
        if(hasMask(fieldMaskUrl)) values.put("url", this.url);
        if(hasMask(fieldMaskTitle)) values.put("title", this.title);
        if(hasMask(fieldMaskThumbUrl)) values.put("thumbUrl", this.thumbUrl);
        if(hasMask(fieldMaskAccount)) values.put("account", this.account);
        if(hasMask(fieldMaskUpdateTime)) values.put("updateTime", this.updateTime != null ? this.updateTime.getTime() : 0l);
        if(hasMask(fieldMaskReviewId)) values.put("reviewId", this.reviewId);
        if(hasMask(fieldMaskBookId)) values.put("bookId", this.bookId);
        if(hasMask(fieldMaskFromWeChat)) values.put("fromWeChat", this.fromWeChat);
        if(hasMask(fieldMaskOffline)) values.put("offline", this.offline);
        return values;
      }
      /**
       * Copies only the fields masked on the source and throws for any other Domain type. setKey
       * runs after setId and clears the id mask, so when the source carries a key the copied id
       * value stays but getId works it out again from the key on its next call.
       */
      public <T extends Domain> void cloneFrom(T from){
      	 if(!(from instanceof OfficialArticle)){
      	 	throw new RuntimeException("cloneFrom different type " + from.getClass());
      	 }
      	 OfficialArticle another = (OfficialArticle)from;
          if(another.hasMask(fieldMaskId)){
              setId(another.getId());
          }
          if(another.hasMask(fieldMaskIdx)){
              setIdx(another.getIdx());
          }
          if(another.hasMask(fieldMaskKey)){
              setKey(another.getKey());
          }
          if(another.hasMask(fieldMaskType)){
              setType(another.getType());
          }
          if(another.hasMask(fieldMaskUrl)){
              setUrl(another.getUrl());
          }
          if(another.hasMask(fieldMaskTitle)){
              setTitle(another.getTitle());
          }
          if(another.hasMask(fieldMaskThumbUrl)){
              setThumbUrl(another.getThumbUrl());
          }
          if(another.hasMask(fieldMaskAccount)){
              setAccount(another.getAccount());
          }
          if(another.hasMask(fieldMaskUpdateTime)){
              setUpdateTime(another.getUpdateTime());
          }
          if(another.hasMask(fieldMaskReviewId)){
              setReviewId(another.getReviewId());
          }
          if(another.hasMask(fieldMaskBookId)){
              setBookId(another.getBookId());
          }
          if(another.hasMask(fieldMaskFromWeChat)){
              setFromWeChat(another.getFromWeChat());
          }
          if(another.hasMask(fieldMaskOffline)){
              setOffline(another.getOffline());
          }
      }

      /**
       * Reads through the getters, so getId may generate the id from key here, or throw when
       * neither id nor key is set.
       */
      public String completeString() {
        StringBuilder object = new StringBuilder();
        object.append("Id=" + this.getId());
        object.append(" Idx=" + this.getIdx());
        object.append(" Key=" + this.getKey());
        object.append(" Type=" + this.getType());
        object.append(" Url=" + this.getUrl());
        object.append(" Title=" + this.getTitle());
        object.append(" ThumbUrl=" + this.getThumbUrl());
        object.append(" Account=" + this.getAccount());
        object.append(" UpdateTime=" + this.getUpdateTime());
        object.append(" ReviewId=" + this.getReviewId());
        object.append(" BookId=" + this.getBookId());
        object.append(" FromWeChat=" + this.getFromWeChat());
        object.append(" Offline=" + this.getOffline());
        object.append(" ");
        return object.toString();            
      }
      /**
       * Fills this object from the cursor's current row. A cursor that is not an AbstractCursor,
       * or that gives a null column list, leaves the object untouched. If the per-database Cache
       * for this class can clone a cached copy into this, that copy is used and the columns are
       * not read.
       */
      public void convertFrom(Cursor origin){
      	String[] columnNames = origin.getColumnNames();
      	if(columnNames == null || !(origin instanceof AbstractCursor)){
      		return;
      	}
      	AbstractCursor originAbstractCursor = (AbstractCursor)origin;
      	if(Cache.from(originAbstractCursor.getDatabase()).getCache(OfficialArticle.class)
        .clone(originAbstractCursor, this, null)){
            return;
        }
      	// Matches each column by its name hash and skips columns whose hash matches no field. id
      	// and key are always marked; every other field is marked only when the value read differs
      	// from the current one, so reading a value the field already holds leaves its mask as it
      	// was.
      	for(int i = 0; i < columnNames.length; i++){
      		int hashCode = columnNames[i].hashCode();
      		if(hashCode == fieldHashCodeId){
                this.id = originAbstractCursor.getInt(i);
                setMask(fieldMaskId);
			}else if(hashCode == fieldHashCodeIdx){
                int value = originAbstractCursor.getInt(i);
                if(this.idx != value){
                    this.idx = value;
                setMask(fieldMaskIdx);
                }
			}else if(hashCode == fieldHashCodeKey){
                this.key = originAbstractCursor.getString(i);
                setMask(fieldMaskKey);
			}else if(hashCode == fieldHashCodeType){
                int value = originAbstractCursor.getInt(i);
                if(this.type != value){
                    this.type = value;
                setMask(fieldMaskType);
                }
			}else if(hashCode == fieldHashCodeUrl){
                String value = originAbstractCursor.getString(i);
                if(this.url != value){
                    this.url = value;
                setMask(fieldMaskUrl);
                }
			}else if(hashCode == fieldHashCodeTitle){
                String value = originAbstractCursor.getString(i);
                if(this.title != value){
                    this.title = value;
                setMask(fieldMaskTitle);
                }
			}else if(hashCode == fieldHashCodeThumbUrl){
                String value = originAbstractCursor.getString(i);
                if(this.thumbUrl != value){
                    this.thumbUrl = value;
                setMask(fieldMaskThumbUrl);
                }
			}else if(hashCode == fieldHashCodeAccount){
                String value = originAbstractCursor.getString(i);
                if(this.account != value){
                    this.account = value;
                setMask(fieldMaskAccount);
                }
			}else if(hashCode == fieldHashCodeUpdateTime){
                java.util.Date value = originAbstractCursor.getDate(i);
                if(this.updateTime != value){
                    this.updateTime = value;
                setMask(fieldMaskUpdateTime);
                }
			}else if(hashCode == fieldHashCodeReviewId){
                String value = originAbstractCursor.getString(i);
                if(this.reviewId != value){
                    this.reviewId = value;
                setMask(fieldMaskReviewId);
                }
			}else if(hashCode == fieldHashCodeBookId){
                String value = originAbstractCursor.getString(i);
                if(this.bookId != value){
                    this.bookId = value;
                setMask(fieldMaskBookId);
                }
			}else if(hashCode == fieldHashCodeFromWeChat){
                int value = originAbstractCursor.getInt(i);
                if(this.fromWeChat != value){
                    this.fromWeChat = value;
                setMask(fieldMaskFromWeChat);
                }
			}else if(hashCode == fieldHashCodeOffline){
                int value = originAbstractCursor.getInt(i);
                if(this.offline != value){
                    this.offline = value;
                setMask(fieldMaskOffline);
                }
			}
      	}
        // Caches the object by primary key only when the cursor had as many columns as COLUMNS;
        // partial projections are not cached, so cached copies hold every field.
        if(COLUMNS.size() == columnNames.length){
            Cache.from(originAbstractCursor.getDatabase())
        .getCache(OfficialArticle.class).put(this.getPrimaryKeyValue(), this);
        }
      }
      public OfficialArticle clone() throws CloneNotSupportedException {
          return (OfficialArticle)super.clone();
      }
      /**
       * onUpdate and onReplace both call updateRelation, which is empty here; onDelete does
       * nothing.
       */
      protected void onUpdate(SQLiteDatabase database) {
        this.updateRelation(database);
      }
      protected void onDelete(SQLiteDatabase database) {
      }
      protected void onReplace(SQLiteDatabase database) {
        this.updateRelation(database);
      }
      /**
       * Runs before saving. The key must be set, and an id set explicitly must equal hashId(key),
       * or a RuntimeException shows both values. For example, an id set to 5 while the key hashes
       * to another number throws; with the id unmarked, the hash is simply stored.
       */
      protected void generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow();
        int generateId = this.generateId();
        int primaryId = getId();
        //User may set the wrong primaryId, you must throw an exception out
        if (hasMask(fieldMaskId) && generateId != primaryId)
        {
            throw new RuntimeException(String.format("id=%d is not match to generateId(key)=%d", primaryId, generateId));
        }
        setId(generateId);
      }

    
            public String getAccount() {
                return account;
            }
            public String getBookId() {
                return bookId;
            }
            public int getFromWeChat() {
                return fromWeChat;
            }
            /**
             * Works out id from key on the first read and marks it, so later reads return the
             * stored value; throws if neither id nor key has been set.
             */
            public int getId() {
                if (!hasMask(fieldMaskId)) {
                    validPrimaryKeyOrThrow();
                    setId(generateId());
                }
                return id;
            }
            public int getIdx() {
                return idx;
            }
            public String getKey() {
                return key;
            }
            public int getOffline() {
                return offline;
            }
            public String getReviewId() {
                return reviewId;
            }
            public String getThumbUrl() {
                return thumbUrl;
            }
            public String getTitle() {
                return title;
            }
            public int getType() {
                return type;
            }
            public java.util.Date getUpdateTime() {
                return updateTime;
            }
            public String getUrl() {
                return url;
            }
            public void setAccount(String account) {
                setMask(fieldMaskAccount);
                this.account = account; 
            }
            public void setBookId(String bookId) {
                setMask(fieldMaskBookId);
                this.bookId = bookId; 
            }
            public void setFromWeChat(int fromWeChat) {
                setMask(fieldMaskFromWeChat);
                this.fromWeChat = fromWeChat; 
            }
            public void setId(int id) {
                setMask(fieldMaskId);
                this.id = id; 
            }
            public void setIdx(int idx) {
                setMask(fieldMaskIdx);
                this.idx = idx; 
            }
            /**
             * Clearing the id mask makes getId and generatePrimaryKeyOrThrow recompute the id from
             * the new key, instead of keeping the old id or failing the mismatch check.
             */
            public void setKey(String key) {
                setMask(fieldMaskKey);
                clearMask(fieldMaskId);
                this.key = key; 
            }
            public void setOffline(int offline) {
                setMask(fieldMaskOffline);
                this.offline = offline; 
            }
            public void setReviewId(String reviewId) {
                setMask(fieldMaskReviewId);
                this.reviewId = reviewId; 
            }
            public void setThumbUrl(String thumbUrl) {
                setMask(fieldMaskThumbUrl);
                this.thumbUrl = thumbUrl; 
            }
            public void setTitle(String title) {
                setMask(fieldMaskTitle);
                this.title = title; 
            }
            public void setType(int type) {
                setMask(fieldMaskType);
                this.type = type; 
            }
            public void setUpdateTime(java.util.Date updateTime) {
                setMask(fieldMaskUpdateTime);
                this.updateTime = updateTime; 
            }
            public void setUrl(String url) {
                setMask(fieldMaskUrl);
                this.url = url; 
            }

      /**
       * Uses getKey rather than getId, so printing never starts id generation or its exception.
       */
      public String toString(){
      	return "key=" + getKey();
      }

      /**
       * The key is the only input to the primary key, so saving without it is refused.
       */
      private void validPrimaryKeyOrThrow() {
        if (!(hasMask(fieldMaskKey))) 
      	{
      		throw new RuntimeException("key is/are required to generate primaryKey before saving");
      	}
      }
      	private void updateRelation(SQLiteDatabase db){
        }
        	/**
        	 * Reads the key field directly and gives the same hash as the static generateId.
        	 */
        	private int generateId() {
              	return Domain.hashId(key);
           }
}
