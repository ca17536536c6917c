/*
 * Maps one row of the ConsumeRecord SQLite table to a Domain object and back, recording which
 * fields have been assigned as mask bits. Every setter marks its field. convertTo writes only
 * marked fields into ContentValues, and convertFrom marks each field it reads from a cursor row.
 * The integer primary key is not assigned freely: it is derived from hid and time through hashId,
 * dropped whenever either one changes, and rebuilt lazily by getId. The book, reviewPayRecord and
 * hisCard links are stored as the linked object's primary key. When this record is read, each
 * linked object is filled from the same cursor row and can be served from or added to a
 * per-database Cache.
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

public class ConsumeRecord extends Domain implements Cloneable {
	public static final String tableName = "ConsumeRecord";
	
	
	/**
	 * Each column has two name constants: the table-qualified form for SQL that names several
	 * tables, and the raw form used as the column key in COLUMNS and in ContentValues.
	 */
	public final static String fieldNameId = tableName + ".id";  //primary_key
	public final static String fieldNameIdRaw = "id";   //primary_key
	public final static String fieldNameHid = tableName + ".hid";  
	public final static String fieldNameHidRaw = "hid";   
	public final static String fieldNameBook = tableName + ".book";  //foreign_key
	public final static String fieldNameBookRaw = "book";   //foreign_key
	public final static String fieldNameType = tableName + ".type";  
	public final static String fieldNameTypeRaw = "type";   
	public final static String fieldNameTime = tableName + ".time";  
	public final static String fieldNameTimeRaw = "time";   
	public final static String fieldNamePrice = tableName + ".price";  
	public final static String fieldNamePriceRaw = "price";   
	public final static String fieldNameCount = tableName + ".count";  
	public final static String fieldNameCountRaw = "count";   
	public final static String fieldNameChapterIds = tableName + ".chapterIds";  
	public final static String fieldNameChapterIdsRaw = "chapterIds";   
	public final static String fieldNameAccountId = tableName + ".accountId";  
	public final static String fieldNameAccountIdRaw = "accountId";   
	public final static String fieldNameGift = tableName + ".gift";  
	public final static String fieldNameGiftRaw = "gift";   
	public final static String fieldNameExpiringTime = tableName + ".expiringTime";  
	public final static String fieldNameExpiringTimeRaw = "expiringTime";   
	public final static String fieldNameBookId = tableName + ".bookId";  
	public final static String fieldNameBookIdRaw = "bookId";   
	public final static String fieldNameAuthor = tableName + ".author";  
	public final static String fieldNameAuthorRaw = "author";   
	public final static String fieldNameTitle = tableName + ".title";  
	public final static String fieldNameTitleRaw = "title";   
	public final static String fieldNameCover = tableName + ".cover";  
	public final static String fieldNameCoverRaw = "cover";   
	public final static String fieldNameReviewPayRecord = tableName + ".reviewPayRecord";  //foreign_key
	public final static String fieldNameReviewPayRecordRaw = "reviewPayRecord";   //foreign_key
	public final static String fieldNameHisCard = tableName + ".hisCard";  //foreign_key
	public final static String fieldNameHisCardRaw = "hisCard";   //foreign_key
	public final static String fieldNameName = tableName + ".name";  
	public final static String fieldNameNameRaw = "name";   
	public final static String fieldNamePicUrl = tableName + ".picUrl";  
	public final static String fieldNamePicUrlRaw = "picUrl";   

	private final static String primaryKey = "id";
	/**
	 * A LinkedHashMap keeps insertion order, so createTable and upgradeTable receive the columns
	 * in this order with id first. Both Date fields are declared integer because convertTo stores
	 * them as epoch milliseconds.
	 */
	private final static LinkedHashMap<String,String> COLUMNS = new LinkedHashMap<String, String>();
	static {
	COLUMNS.put(fieldNameIdRaw, "integer primary key");
	COLUMNS.put(fieldNameHidRaw, "varchar");
	COLUMNS.put(fieldNameBookRaw, "integer");
	COLUMNS.put(fieldNameTypeRaw, "integer");
	COLUMNS.put(fieldNameTimeRaw, "integer");
	COLUMNS.put(fieldNamePriceRaw, "integer");
	COLUMNS.put(fieldNameCountRaw, "integer");
	COLUMNS.put(fieldNameChapterIdsRaw, "varchar");
	COLUMNS.put(fieldNameAccountIdRaw, "integer");
	COLUMNS.put(fieldNameGiftRaw, "integer");
	COLUMNS.put(fieldNameExpiringTimeRaw, "integer");
	COLUMNS.put(fieldNameBookIdRaw, "varchar");
	COLUMNS.put(fieldNameAuthorRaw, "varchar");
	COLUMNS.put(fieldNameTitleRaw, "varchar");
	COLUMNS.put(fieldNameCoverRaw, "varchar");
	COLUMNS.put(fieldNameReviewPayRecordRaw, "integer");
	COLUMNS.put(fieldNameHisCardRaw, "integer");
	COLUMNS.put(fieldNameNameRaw, "varchar");
	COLUMNS.put(fieldNamePicUrlRaw, "varchar");
	}
	
	public static void createTable(SQLiteDatabase database) {
		createTable(database, tableName, COLUMNS);
	}
	
	
	public static void createIndex(SQLiteDatabase database) {
		
		
	}
	
	public static void dropTable(SQLiteDatabase database) {
		dropTable(database, tableName);
	}
	
	/**
	 * Returns whatever upgradeTable reports as changed, after handing it to migrateData, which
	 * does nothing for this table.
	 */
	public static LinkedHashMap<String,String> upgradeTable(SQLiteDatabase database) {
		LinkedHashMap<String,String> changes = upgradeTable(database, tableName, COLUMNS);
		migrateData(database, changes);
		return changes;
	}
	
	public static void migrateData(SQLiteDatabase database, LinkedHashMap<String,String> changes) {}
	
	/**
	 * Makes sure the primary key is always among the selected fields, presumably so that every
	 * loaded row can be keyed. For example, ("hid", "time") becomes ("hid", "time", "id"). An
	 * empty argument selects only "id". The check compares raw names exactly, so a qualified
	 * "ConsumeRecord.id" does not count as the key and "id" is appended anyway.
	 */
	public static String getQueryFields(String... fieldNames) {
		boolean primaryKeyFound = false;
		for (int i=0; i<fieldNames.length; i++) {
			if (fieldNames[i].equals(primaryKey)) {
				primaryKeyFound = true;
				break;
			}
		}
		if ( primaryKeyFound ) {
			return generatePrefixedFields( tableName, fieldNames );
		} else {
			String []newNames = new String[fieldNames.length+1];
			System.arraycopy(fieldNames, 0, newNames, 0, fieldNames.length);
			newNames[fieldNames.length] = primaryKey;
			return generatePrefixedFields( tableName, newNames );
		}
	}
	
	/**
	 * Lists all nineteen raw column names with the primary key first, in the same order as
	 * COLUMNS.
	 */
	public static String getAllQueryFields() {
		return generatePrefixedFields( tableName, new String[]{primaryKey, fieldNameHidRaw, fieldNameBookRaw, fieldNameTypeRaw, fieldNameTimeRaw, fieldNamePriceRaw, fieldNameCountRaw, fieldNameChapterIdsRaw, fieldNameAccountIdRaw, fieldNameGiftRaw, fieldNameExpiringTimeRaw, fieldNameBookIdRaw, fieldNameAuthorRaw, fieldNameTitleRaw, fieldNameCoverRaw, fieldNameReviewPayRecordRaw, fieldNameHisCardRaw, fieldNameNameRaw, fieldNamePicUrlRaw});
	}
	
	public static void delete(SQLiteDatabase database, String where, String[] params) {
		database.delete(tableName, where, params);
	}
	
	
	protected String getTableName() {
		return tableName;
	}
	
	public String getPrimaryKeyName() {
		return primaryKey;
	}
	
	/**
	 * Equals the number of mask constants below, which run 1 to 19. convertFrom compares
	 * cardinality() against it before putting this object into the cache.
	 */
	private final static int fieldCount = 19;
	
	/**
	 * Each fieldMask constant is the index handed to setMask, hasMask and clearMask for the field
	 * declared after it.
	 */
	private final static int fieldMaskId = 1;
	private int id;
	private final static int fieldMaskHid = 2;
	private String hid;
	private final static int fieldMaskBook = 3;
	private Book book;
	private final static int fieldMaskType = 4;
	private int type;
	private final static int fieldMaskTime = 5;
	private Date time;
	private final static int fieldMaskPrice = 6;
	private int price;
	private final static int fieldMaskCount = 7;
	private int count;
	private final static int fieldMaskChapterIds = 8;
	private String chapterIds;
	private final static int fieldMaskAccountId = 9;
	private int accountId;
	private final static int fieldMaskGift = 10;
	private int gift;
	private final static int fieldMaskExpiringTime = 11;
	private Date expiringTime;
	private final static int fieldMaskBookId = 12;
	private String bookId;
	private final static int fieldMaskAuthor = 13;
	private String author;
	private final static int fieldMaskTitle = 14;
	private String title;
	private final static int fieldMaskCover = 15;
	private String cover;
	private final static int fieldMaskReviewPayRecord = 16;
	private ReviewPayRecord reviewPayRecord;
	private final static int fieldMaskHisCard = 17;
	private MemberCardHistory hisCard;
	private final static int fieldMaskName = 18;
	private String name;
	private final static int fieldMaskPicUrl = 19;
	private String picUrl;
	
	
	/**
	 * Each value is computed once from the label "ConsumeRecord_" plus the field name. convertFrom
	 * matches a cursor column by comparing its name's hashCode with these values, so only columns
	 * labelled exactly this way are read.
	 */
	private final static int fieldHashCodeId = "ConsumeRecord_id".hashCode();
	private final static int fieldHashCodeHid = "ConsumeRecord_hid".hashCode();
	private final static int fieldHashCodeBook = "ConsumeRecord_book".hashCode();
	private final static int fieldHashCodeType = "ConsumeRecord_type".hashCode();
	private final static int fieldHashCodeTime = "ConsumeRecord_time".hashCode();
	private final static int fieldHashCodePrice = "ConsumeRecord_price".hashCode();
	private final static int fieldHashCodeCount = "ConsumeRecord_count".hashCode();
	private final static int fieldHashCodeChapterIds = "ConsumeRecord_chapterIds".hashCode();
	private final static int fieldHashCodeAccountId = "ConsumeRecord_accountId".hashCode();
	private final static int fieldHashCodeGift = "ConsumeRecord_gift".hashCode();
	private final static int fieldHashCodeExpiringTime = "ConsumeRecord_expiringTime".hashCode();
	private final static int fieldHashCodeBookId = "ConsumeRecord_bookId".hashCode();
	private final static int fieldHashCodeAuthor = "ConsumeRecord_author".hashCode();
	private final static int fieldHashCodeTitle = "ConsumeRecord_title".hashCode();
	private final static int fieldHashCodeCover = "ConsumeRecord_cover".hashCode();
	private final static int fieldHashCodeReviewPayRecord = "ConsumeRecord_reviewPayRecord".hashCode();
	private final static int fieldHashCodeHisCard = "ConsumeRecord_hisCard".hashCode();
	private final static int fieldHashCodeName = "ConsumeRecord_name".hashCode();
	private final static int fieldHashCodePicUrl = "ConsumeRecord_picUrl".hashCode();
	
	
	public void setId(int id) {
		setMask(fieldMaskId);
		this.id = id;
	}
	
	/**
	 * hid and time are the inputs of hashId, so the key cannot be derived until both have been
	 * set, even if one of them was set to null.
	 */
	private void validPrimaryKeyOrThrow() {
		if ( !hasMask(fieldMaskHid) || !hasMask(fieldMaskTime) ) {
			throw new RuntimeException("hid, time is/are required to generate primaryKey before saving");
		}
	}
	
	/**
	 * If an id was set explicitly while hid and time were also set, that id must equal hashId(hid,
	 * time); otherwise this throws. For example, setHid, then setTime, then setId(7) fails here
	 * unless the hash is 7. Calling setHid or setTime after setId clears the id mask, so that
	 * order never trips this check.
	 */
	protected void generatePrimaryKeyOrThrow() {
		validPrimaryKeyOrThrow();
		int id = generateId();
		int myId = getId();
		if ( hasMask(fieldMaskId) ) { //hid, time
			if ( id != myId ) {
				throw new RuntimeException(String.format("id=%d is not match to generateId(hid, time)=%d", myId, id));
			}
		}
		setId(id);
	}
	
	/**
	 * Lets callers work out a record's id from hid and time without building an object, for
	 * example to look a record up by key.
	 */
	public static int generateId(String hid, Date time) {
		return hashId(hid, time);
	}
	
	private int generateId() {
		return hashId(hid, time);
	}
	
	public int getPrimaryKeyValue() {
		return getId();
	}
	
	/**
	 * Computes the key lazily. When no id is marked, it validates hid and time (throwing if either
	 * is unmarked), hashes them and marks the result. Later calls return the stored value until
	 * setHid or setTime clears the mask again.
	 */
	public int getId() {
		if ( !hasMask(fieldMaskId) ) {
			validPrimaryKeyOrThrow();
			setId(generateId());
		}
		return id;
	}
	
	/**
	 * Clears the id mask because the key depends on hid, so a stale id would no longer match
	 * hashId.
	 */
	public void setHid(String hid) {
		setMask(fieldMaskHid);
		clearMask(fieldMaskId);
		this.hid = hid;
	}
	
	
	public String getHid() {
		return hid;
	}
	public void setBook(Book book) {
		setMask(fieldMaskBook);
		this.book = book;
	}
	
	
	public Book getBook() {
		
		return book;
	}
	public void setType(int type) {
		setMask(fieldMaskType);
		this.type = type;
	}
	
	
	public int getType() {
		return type;
	}
	/**
	 * Clears the id mask for the same reason as setHid: time is the other input of the derived
	 * key.
	 */
	public void setTime(Date time) {
		setMask(fieldMaskTime);
		clearMask(fieldMaskId);
		this.time = time;
	}
	
	
	public Date getTime() {
		return time;
	}
	public void setPrice(int price) {
		setMask(fieldMaskPrice);
		this.price = price;
	}
	
	
	public int getPrice() {
		return price;
	}
	public void setCount(int count) {
		setMask(fieldMaskCount);
		this.count = count;
	}
	
	
	public int getCount() {
		return count;
	}
	public void setChapterIds(String chapterIds) {
		setMask(fieldMaskChapterIds);
		this.chapterIds = chapterIds;
	}
	
	
	public String getChapterIds() {
		return chapterIds;
	}
	public void setAccountId(int accountId) {
		setMask(fieldMaskAccountId);
		this.accountId = accountId;
	}
	
	
	public int getAccountId() {
		return accountId;
	}
	public void setGift(int gift) {
		setMask(fieldMaskGift);
		this.gift = gift;
	}
	
	
	public int getGift() {
		return gift;
	}
	public void setExpiringTime(Date expiringTime) {
		setMask(fieldMaskExpiringTime);
		this.expiringTime = expiringTime;
	}
	
	
	public Date getExpiringTime() {
		return expiringTime;
	}
	public void setBookId(String bookId) {
		setMask(fieldMaskBookId);
		this.bookId = bookId;
	}
	
	
	public String getBookId() {
		return bookId;
	}
	public void setAuthor(String author) {
		setMask(fieldMaskAuthor);
		this.author = author;
	}
	
	
	public String getAuthor() {
		return author;
	}
	public void setTitle(String title) {
		setMask(fieldMaskTitle);
		this.title = title;
	}
	
	
	public String getTitle() {
		return title;
	}
	public void setCover(String cover) {
		setMask(fieldMaskCover);
		this.cover = cover;
	}
	
	
	public String getCover() {
		return cover;
	}
	public void setReviewPayRecord(ReviewPayRecord reviewPayRecord) {
		setMask(fieldMaskReviewPayRecord);
		this.reviewPayRecord = reviewPayRecord;
	}
	
	
	public ReviewPayRecord getReviewPayRecord() {
		
		return reviewPayRecord;
	}
	public void setHisCard(MemberCardHistory hisCard) {
		setMask(fieldMaskHisCard);
		this.hisCard = hisCard;
	}
	
	
	public MemberCardHistory getHisCard() {
		
		return hisCard;
	}
	public void setName(String name) {
		setMask(fieldMaskName);
		this.name = name;
	}
	
	
	public String getName() {
		return name;
	}
	public void setPicUrl(String picUrl) {
		setMask(fieldMaskPicUrl);
		this.picUrl = picUrl;
	}
	
	
	public String getPicUrl() {
		return picUrl;
	}
	
	
	
	/**
	 * Fills this object from the cursor's current row. It returns without changes if the cursor
	 * reports no column names or is not an AbstractCursor. It also returns early when the cache's
	 * clone call reports success, because the object has then been filled from a cached copy.
	 */
	public void convertFrom(Cursor cursor) {
		String []columns = cursor.getColumnNames();
		if (columns == null) {
			return;
		}
		if ( !(cursor instanceof AbstractCursor) ) {
			return;
		}
		AbstractCursor record = (AbstractCursor)cursor;
		if ( Cache.from(record.getDatabase()).getCache(ConsumeRecord.class).clone( record, this, null ) )
			return;
		
		// Stays true unless a linked object comes back with no fields. It decides below whether
		// this object is registered with dirtyGuard and put into the cache.
		boolean canCache = true;
		for (int i=0; i<columns.length; i++) {
			int hash = columns[i].hashCode();
			if ( hash == fieldHashCodeId ) {
				id = record.getInt(i);
				setMask(fieldMaskId);
			} else 			if ( hash == fieldHashCodeHid ) {
				hid = record.getString(i);
				setMask(fieldMaskHid);
			} else 			if ( hash == fieldHashCodeBook ) {
				// The linked Book is built from the same cursor row, so it reads its own columns
				// from the joined result.
				Book book = new Book();
				book.convertFrom(record);
				try {
					// Called to force the linked object's key to be resolved. If that throws, the
					// catch skips the assignment, so this.book keeps its previous value, canCache
					// is untouched, and the mask is set only if this.book was already non-null.
					book.getPrimaryKeyValue();
					canCache = canCache && (book.cardinality() != 0);
					// An empty Book counts as no link at all: the field becomes null, the mask
					// stays unset, and canCache turns false.
					if (book.cardinality() == 0) {
						book = null;
					}
					this.book = book;
				} catch (Exception e) {
				}
				if (this.book != null) {
					setMask(fieldMaskBook);
				}
			} else 			if ( hash == fieldHashCodeType ) {
				type = record.getInt(i);
				setMask(fieldMaskType);
			} else 			if ( hash == fieldHashCodeTime ) {
				time = record.getDate(i);
				setMask(fieldMaskTime);
			} else 			if ( hash == fieldHashCodePrice ) {
				price = record.getInt(i);
				setMask(fieldMaskPrice);
			} else 			if ( hash == fieldHashCodeCount ) {
				count = record.getInt(i);
				setMask(fieldMaskCount);
			} else 			if ( hash == fieldHashCodeChapterIds ) {
				chapterIds = record.getString(i);
				setMask(fieldMaskChapterIds);
			} else 			if ( hash == fieldHashCodeAccountId ) {
				accountId = record.getInt(i);
				setMask(fieldMaskAccountId);
			} else 			if ( hash == fieldHashCodeGift ) {
				gift = record.getInt(i);
				setMask(fieldMaskGift);
			} else 			if ( hash == fieldHashCodeExpiringTime ) {
				expiringTime = record.getDate(i);
				setMask(fieldMaskExpiringTime);
			} else 			if ( hash == fieldHashCodeBookId ) {
				bookId = record.getString(i);
				setMask(fieldMaskBookId);
			} else 			if ( hash == fieldHashCodeAuthor ) {
				author = record.getString(i);
				setMask(fieldMaskAuthor);
			} else 			if ( hash == fieldHashCodeTitle ) {
				title = record.getString(i);
				setMask(fieldMaskTitle);
			} else 			if ( hash == fieldHashCodeCover ) {
				cover = record.getString(i);
				setMask(fieldMaskCover);
			} else 			if ( hash == fieldHashCodeReviewPayRecord ) {
				// Same handling as the book column: the object is built from the same row, treated
				// as null when empty, and left unchanged if resolving its key throws.
				ReviewPayRecord reviewPayRecord = new ReviewPayRecord();
				reviewPayRecord.convertFrom(record);
				try {
					reviewPayRecord.getPrimaryKeyValue();
					canCache = canCache && (reviewPayRecord.cardinality() != 0);
					if (reviewPayRecord.cardinality() == 0) {
						reviewPayRecord = null;
					}
					this.reviewPayRecord = reviewPayRecord;
				} catch (Exception e) {
				}
				if (this.reviewPayRecord != null) {
					setMask(fieldMaskReviewPayRecord);
				}
			} else 			if ( hash == fieldHashCodeHisCard ) {
				// Same handling as the book and reviewPayRecord columns.
				MemberCardHistory hisCard = new MemberCardHistory();
				hisCard.convertFrom(record);
				try {
					hisCard.getPrimaryKeyValue();
					canCache = canCache && (hisCard.cardinality() != 0);
					if (hisCard.cardinality() == 0) {
						hisCard = null;
					}
					this.hisCard = hisCard;
				} catch (Exception e) {
				}
				if (this.hisCard != null) {
					setMask(fieldMaskHisCard);
				}
			} else 			if ( hash == fieldHashCodeName ) {
				name = record.getString(i);
				setMask(fieldMaskName);
			} else 			if ( hash == fieldHashCodePicUrl ) {
				picUrl = record.getString(i);
				setMask(fieldMaskPicUrl);
			}
		}
		// Registration with dirtyGuard needs both an id read from the row and no empty linked
		// object. An id that is only derived from hid and time is not enough here.
		if ( hasMask(fieldMaskId) && canCache ) {
			dirtyGuard(record.getDatabase(), tableName, getPrimaryKeyValue()).add(this);
		}
		// Only a row that supplied all nineteen fields, as reported by cardinality(), and passed
		// the canCache test is stored, keyed by its primary key. Partial selections are never
		// cached.
		if (fieldCount == cardinality() && canCache) {
			Cache.from(record.getDatabase()).getCache(ConsumeRecord.class).put( getPrimaryKeyValue(), this );
		}
	}
	
	/**
	 * Builds the values for an insert or update from marked fields only, so unset fields are left
	 * out rather than written as defaults. The id column is written only if it is marked; it is
	 * not generated here.
	 */
	public ContentValues convertTo() {
		ContentValues args = new ContentValues();
		if ( hasMask(fieldMaskId) ) {
			args.put(fieldNameIdRaw, id);
		}
		if ( hasMask(fieldMaskHid) ) {
			args.put(fieldNameHidRaw, hid);
		}
		// For a link, the linked object is passed to addFlatDomainForUpdate, made to produce its
		// key, and only that integer is stored. If the mask is set but the reference is null, the
		// column is omitted, not written as null.
		if ( hasMask(fieldMaskBook) ) {
			if (book != null) {
				addFlatDomainForUpdate(book);
				book.generatePrimaryKeyOrThrow();
				args.put(fieldNameBookRaw, book.getPrimaryKeyValue());
			}
		}
		if ( hasMask(fieldMaskType) ) {
			args.put(fieldNameTypeRaw, type);
		}
		if ( hasMask(fieldMaskTime) ) {
			// A null Date is stored as 0; any other value is stored as its epoch milliseconds, for
			// example 1000 for one second after the epoch.
			args.put(fieldNameTimeRaw, (time==null ? 0 : time.getTime()));
		}
		if ( hasMask(fieldMaskPrice) ) {
			args.put(fieldNamePriceRaw, price);
		}
		if ( hasMask(fieldMaskCount) ) {
			args.put(fieldNameCountRaw, count);
		}
		if ( hasMask(fieldMaskChapterIds) ) {
			args.put(fieldNameChapterIdsRaw, chapterIds);
		}
		if ( hasMask(fieldMaskAccountId) ) {
			args.put(fieldNameAccountIdRaw, accountId);
		}
		if ( hasMask(fieldMaskGift) ) {
			args.put(fieldNameGiftRaw, gift);
		}
		if ( hasMask(fieldMaskExpiringTime) ) {
			// Uses the same null-to-0 rule as time.
			args.put(fieldNameExpiringTimeRaw, (expiringTime==null ? 0 : expiringTime.getTime()));
		}
		if ( hasMask(fieldMaskBookId) ) {
			args.put(fieldNameBookIdRaw, bookId);
		}
		if ( hasMask(fieldMaskAuthor) ) {
			args.put(fieldNameAuthorRaw, author);
		}
		if ( hasMask(fieldMaskTitle) ) {
			args.put(fieldNameTitleRaw, title);
		}
		if ( hasMask(fieldMaskCover) ) {
			args.put(fieldNameCoverRaw, cover);
		}
		if ( hasMask(fieldMaskReviewPayRecord) ) {
			if (reviewPayRecord != null) {
				addFlatDomainForUpdate(reviewPayRecord);
				reviewPayRecord.generatePrimaryKeyOrThrow();
				args.put(fieldNameReviewPayRecordRaw, reviewPayRecord.getPrimaryKeyValue());
			}
		}
		if ( hasMask(fieldMaskHisCard) ) {
			if (hisCard != null) {
				addFlatDomainForUpdate(hisCard);
				hisCard.generatePrimaryKeyOrThrow();
				args.put(fieldNameHisCardRaw, hisCard.getPrimaryKeyValue());
			}
		}
		if ( hasMask(fieldMaskName) ) {
			args.put(fieldNameNameRaw, name);
		}
		if ( hasMask(fieldMaskPicUrl) ) {
			args.put(fieldNamePicUrlRaw, picUrl);
		}
		return args;
	}
	
	/**
	 * Both onReplace and onUpdate route through updateRelation, whose body is empty for this
	 * table.
	 */
	protected void onReplace(SQLiteDatabase database) {
		updateRelation(database);
	}
	
	protected void onUpdate(SQLiteDatabase database) {
		updateRelation(database);
	}
	
	private void updateRelation(SQLiteDatabase database) {
		
	}
	
	protected void onDelete(SQLiteDatabase database) {
	}
	
	/**
	 * After the superclass clone, each linked object whose mask is set is replaced by its own
	 * clone, so the copy does not share a Book, ReviewPayRecord or MemberCardHistory with the
	 * original.
	 */
	public ConsumeRecord clone() throws CloneNotSupportedException {
		ConsumeRecord newDomain = (ConsumeRecord) super.clone();
		if (hasMask(fieldMaskBook)) {
			newDomain.setBook(getBook().clone());
		}
		if (hasMask(fieldMaskReviewPayRecord)) {
			newDomain.setReviewPayRecord(getReviewPayRecord().clone());
		}
		if (hasMask(fieldMaskHisCard)) {
			newDomain.setHisCard(getHisCard().clone());
		}
		return newDomain;
	}
	
	@SuppressWarnings("unchecked")
	public <T extends Domain> void cloneFrom(T domain) {
		// Any other Domain subtype is rejected with a RuntimeException.
		if ( !(domain instanceof ConsumeRecord) )
			throw new RuntimeException("cloneFrom different type " + domain.getClass());
		ConsumeRecord t = (ConsumeRecord) domain;
		if ( t.hasMask(fieldMaskId) ) {
			setId(t.getId());
		}
		if ( t.hasMask(fieldMaskHid) ) {
			setHid(t.getHid());
		}
		if ( t.hasMask(fieldMaskBook) ) {
			setBook(t.getBook());
		}
		if ( t.hasMask(fieldMaskType) ) {
			setType(t.getType());
		}
		if ( t.hasMask(fieldMaskTime) ) {
			setTime(t.getTime());
		}
		if ( t.hasMask(fieldMaskPrice) ) {
			setPrice(t.getPrice());
		}
		if ( t.hasMask(fieldMaskCount) ) {
			setCount(t.getCount());
		}
		if ( t.hasMask(fieldMaskChapterIds) ) {
			setChapterIds(t.getChapterIds());
		}
		if ( t.hasMask(fieldMaskAccountId) ) {
			setAccountId(t.getAccountId());
		}
		if ( t.hasMask(fieldMaskGift) ) {
			setGift(t.getGift());
		}
		if ( t.hasMask(fieldMaskExpiringTime) ) {
			setExpiringTime(t.getExpiringTime());
		}
		if ( t.hasMask(fieldMaskBookId) ) {
			setBookId(t.getBookId());
		}
		if ( t.hasMask(fieldMaskAuthor) ) {
			setAuthor(t.getAuthor());
		}
		if ( t.hasMask(fieldMaskTitle) ) {
			setTitle(t.getTitle());
		}
		if ( t.hasMask(fieldMaskCover) ) {
			setCover(t.getCover());
		}
		if ( t.hasMask(fieldMaskReviewPayRecord) ) {
			setReviewPayRecord(t.getReviewPayRecord());
		}
		if ( t.hasMask(fieldMaskHisCard) ) {
			setHisCard(t.getHisCard());
		}
		if ( t.hasMask(fieldMaskName) ) {
			setName(t.getName());
		}
		if ( t.hasMask(fieldMaskPicUrl) ) {
			setPicUrl(t.getPicUrl());
		}
	}
	
	/**
	 * Prints only the two key inputs and avoids getId, so it never throws for a record without a
	 * key.
	 */
	public String toString() {
		return "hid=" + getHid() + ", time=" + getTime();
	}
	
	/**
	 * Calls getId first, so this throws a RuntimeException when no id is marked and hid or time is
	 * unset. Linked objects are printed through their own toString.
	 */
	public String completeString(SQLiteDatabase db) {
		StringBuilder ret = new StringBuilder();
		ret.append("Id=" + getId() + " ");
		ret.append("Hid=" + getHid() + " ");
		ret.append("Book=" + getBook() + " ");
		ret.append("Type=" + getType() + " ");
		ret.append("Time=" + getTime() + " ");
		ret.append("Price=" + getPrice() + " ");
		ret.append("Count=" + getCount() + " ");
		ret.append("ChapterIds=" + getChapterIds() + " ");
		ret.append("AccountId=" + getAccountId() + " ");
		ret.append("Gift=" + getGift() + " ");
		ret.append("ExpiringTime=" + getExpiringTime() + " ");
		ret.append("BookId=" + getBookId() + " ");
		ret.append("Author=" + getAuthor() + " ");
		ret.append("Title=" + getTitle() + " ");
		ret.append("Cover=" + getCover() + " ");
		ret.append("ReviewPayRecord=" + getReviewPayRecord() + " ");
		ret.append("HisCard=" + getHisCard() + " ");
		ret.append("Name=" + getName() + " ");
		ret.append("PicUrl=" + getPicUrl() + " ");
		
		return ret.toString();
	}
	
}
