/*
 * Maps one persisted record to a row of a SQLite table and back. The row is keyed by an integer
 * hashed from giftId, holds counts, dates and flags, links to a Book stored by its key, and stores
 * a LectureInfo as JSON text. Each setter records a per-field mask, so convertTo writes only the
 * fields that were assigned, and cloneFrom copies only the fields the source has set. convertFrom
 * fills fields and masks from cursor columns, or takes a copy from the per-database Cache when one
 * is available. After a complete read it registers the object with dirtyGuard and puts it in that
 * cache.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;
import com.tencent.calvaza.model.customize.LectureInfo;

import java.util.LinkedHashMap;

import moai.storage.Cache;
import moai.storage.Domain;

/**
 * Persistence hooks such as generatePrimaryKeyOrThrow, onUpdate and cloneFrom are overrides that
 * the Domain base calls. The mask helpers setMask, hasMask, clearMask and cardinality come from
 * that base.
 */
public class PresentHistory extends Domain implements java.lang.Cloneable {
	/**
	 * Used as the table name for create, drop, upgrade and delete. It is also the prefix that
	 * generatePrefixedFields puts in front of the query field names.
	 */
	public static final String tableName = "PresentHistory";

	/**
	 * Each field has a table-qualified name and a bare Raw column name. The Raw names are the keys
	 * used in COLUMNS, in ContentValues and in getQueryFields.
	 */
	public static final String fieldNameId = "PresentHistory.id";
	public static final String fieldNameIdRaw = "id";
	public static final String fieldNameGiftId = "PresentHistory.giftId";
	public static final String fieldNameGiftIdRaw = "giftId";
	public static final String fieldNameBook = "PresentHistory.book";
	public static final String fieldNameBookRaw = "book";
	public static final String fieldNameTotal = "PresentHistory.total";
	public static final String fieldNameTotalRaw = "total";
	public static final String fieldNameAvailable = "PresentHistory.available";
	public static final String fieldNameAvailableRaw = "available";
	public static final String fieldNameBegTime = "PresentHistory.begTime";
	public static final String fieldNameBegTimeRaw = "begTime";
	public static final String fieldNameEndTime = "PresentHistory.endTime";
	public static final String fieldNameEndTimeRaw = "endTime";
	public static final String fieldNameIsLimitFree = "PresentHistory.isLimitFree";
	public static final String fieldNameIsLimitFreeRaw = "isLimitFree";
	public static final String fieldNameIsFree = "PresentHistory.isFree";
	public static final String fieldNameIsFreeRaw = "isFree";
	public static final String fieldNameIsFreeExpired = "PresentHistory.isFreeExpired";
	public static final String fieldNameIsFreeExpiredRaw = "isFreeExpired";
	public static final String fieldNameIsEventFree = "PresentHistory.isEventFree";
	public static final String fieldNameIsEventFreeRaw = "isEventFree";
	public static final String fieldNameIsEventExpired = "PresentHistory.isEventExpired";
	public static final String fieldNameIsEventExpiredRaw = "isEventExpired";
	public static final String fieldNameIsLimitExpired = "PresentHistory.isLimitExpired";
	public static final String fieldNameIsLimitExpiredRaw = "isLimitExpired";
	public static final String fieldNameIsExpired = "PresentHistory.isExpired";
	public static final String fieldNameIsExpiredRaw = "isExpired";
	public static final String fieldNameReceive = "PresentHistory.receive";
	public static final String fieldNameReceiveRaw = "receive";
	public static final String fieldNameUnread = "PresentHistory.unread";
	public static final String fieldNameUnreadRaw = "unread";
	public static final String fieldNameAccountId = "PresentHistory.accountId";
	public static final String fieldNameAccountIdRaw = "accountId";
	public static final String fieldNameEventType = "PresentHistory.eventType";
	public static final String fieldNameEventTypeRaw = "eventType";
	public static final String fieldNameEventExpired = "PresentHistory.eventExpired";
	public static final String fieldNameEventExpiredRaw = "eventExpired";
	public static final String fieldNameEventExpireMsg = "PresentHistory.eventExpireMsg";
	public static final String fieldNameEventExpireMsgRaw = "eventExpireMsg";
	public static final String fieldNameType = "PresentHistory.type";
	public static final String fieldNameTypeRaw = "type";
	public static final String fieldNameLecture = "PresentHistory.lecture";
	public static final String fieldNameLectureRaw = "lecture";

	/**
	 * The id column is the key, and getQueryFields adds it to every field list it builds.
	 */
	private static final String primaryKey = fieldNameIdRaw;
	public String getPrimaryKeyName() {
		return primaryKey;
	}

	/**
	 * Must equal the number of mask indices below (22). convertFrom caches an object only when
	 * cardinality() reaches this value, so a new field needs both a new mask and a larger count.
	 */
	private static final int fieldCount = 22;
	// Mask values are field indices, not bit flags
	private static final int fieldMaskId = 1;
	private static final int fieldMaskGiftId = 2;
	private static final int fieldMaskBook = 3;
	private static final int fieldMaskTotal = 4;
	private static final int fieldMaskAvailable = 5;
	private static final int fieldMaskBegTime = 6;
	private static final int fieldMaskEndTime = 7;
	private static final int fieldMaskIsLimitFree = 8;
	private static final int fieldMaskIsFree = 9;
	private static final int fieldMaskIsFreeExpired = 10;
	private static final int fieldMaskIsEventFree = 11;
	private static final int fieldMaskIsEventExpired = 12;
	private static final int fieldMaskIsLimitExpired = 13;
	private static final int fieldMaskIsExpired = 14;
	private static final int fieldMaskReceive = 15;
	private static final int fieldMaskUnread = 16;
	private static final int fieldMaskAccountId = 17;
	private static final int fieldMaskEventType = 18;
	private static final int fieldMaskEventExpired = 19;
	private static final int fieldMaskEventExpireMsg = 20;
	private static final int fieldMaskType = 21;
	private static final int fieldMaskLecture = 22;

	/**
	 * convertFrom matches cursor column names against these hashes, so a column is read only when
	 * it arrives under its "PresentHistory_<field>" name. A bare name such as "id" matches no
	 * branch, and that field's mask stays unset.
	 */
	private static final int fieldHashCodeId = "PresentHistory_id".hashCode();
	private static final int fieldHashCodeGiftId = "PresentHistory_giftId".hashCode();
	private static final int fieldHashCodeBook = "PresentHistory_book".hashCode();
	private static final int fieldHashCodeTotal = "PresentHistory_total".hashCode();
	private static final int fieldHashCodeAvailable = "PresentHistory_available".hashCode();
	private static final int fieldHashCodeBegTime = "PresentHistory_begTime".hashCode();
	private static final int fieldHashCodeEndTime = "PresentHistory_endTime".hashCode();
	private static final int fieldHashCodeIsLimitFree = "PresentHistory_isLimitFree".hashCode();
	private static final int fieldHashCodeIsFree = "PresentHistory_isFree".hashCode();
	private static final int fieldHashCodeIsFreeExpired = "PresentHistory_isFreeExpired".hashCode();
	private static final int fieldHashCodeIsEventFree = "PresentHistory_isEventFree".hashCode();
	private static final int fieldHashCodeIsEventExpired = "PresentHistory_isEventExpired".hashCode();
	private static final int fieldHashCodeIsLimitExpired = "PresentHistory_isLimitExpired".hashCode();
	private static final int fieldHashCodeIsExpired = "PresentHistory_isExpired".hashCode();
	private static final int fieldHashCodeReceive = "PresentHistory_receive".hashCode();
	private static final int fieldHashCodeUnread = "PresentHistory_unread".hashCode();
	private static final int fieldHashCodeAccountId = "PresentHistory_accountId".hashCode();
	private static final int fieldHashCodeEventType = "PresentHistory_eventType".hashCode();
	private static final int fieldHashCodeEventExpired = "PresentHistory_eventExpired".hashCode();
	private static final int fieldHashCodeEventExpireMsg = "PresentHistory_eventExpireMsg".hashCode();
	private static final int fieldHashCodeType = "PresentHistory_type".hashCode();
	private static final int fieldHashCodeLecture = "PresentHistory_lecture".hashCode();

	/**
	 * Normally derived from giftId, either by getId or by generatePrimaryKeyOrThrow, and not
	 * assigned by hand.
	 */
	private int id;
	private String giftId;
	/**
	 * Persisted only as the Book's integer key in the "book" column. convertFrom rebuilds it from
	 * the same cursor.
	 */
	private Book book;
	private int total;
	private int available;
	private java.util.Date begTime;
	private java.util.Date endTime;
	private boolean isLimitFree;
	private boolean isFree;
	private boolean isFreeExpired;
	private boolean isEventFree;
	private boolean isEventExpired;
	private boolean isLimitExpired;
	private boolean isExpired;
	private int receive;
	private boolean unread;
	private int accountId;
	private int eventType;
	private boolean eventExpired;
	private String eventExpireMsg;
	private int type;
	/**
	 * Stored as JSON text in a column declared "json", and parsed back with fastjson.
	 */
	private LectureInfo lecture;

	/**
	 * Insertion order fixes the column order handed to Domain's create and upgrade helpers, with
	 * the id column declared as the integer primary key.
	 */
	private final static LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<>();
	static {
		COLUMNS.put(fieldNameIdRaw, "integer primary key");
		COLUMNS.put(fieldNameGiftIdRaw, "varchar");
		COLUMNS.put(fieldNameBookRaw, "integer");
		COLUMNS.put(fieldNameTotalRaw, "integer");
		COLUMNS.put(fieldNameAvailableRaw, "integer");
		COLUMNS.put(fieldNameBegTimeRaw, "integer");
		COLUMNS.put(fieldNameEndTimeRaw, "integer");
		COLUMNS.put(fieldNameIsLimitFreeRaw, "integer");
		COLUMNS.put(fieldNameIsFreeRaw, "integer");
		COLUMNS.put(fieldNameIsFreeExpiredRaw, "integer");
		COLUMNS.put(fieldNameIsEventFreeRaw, "integer");
		COLUMNS.put(fieldNameIsEventExpiredRaw, "integer");
		COLUMNS.put(fieldNameIsLimitExpiredRaw, "integer");
		COLUMNS.put(fieldNameIsExpiredRaw, "integer");
		COLUMNS.put(fieldNameReceiveRaw, "integer");
		COLUMNS.put(fieldNameUnreadRaw, "integer");
		COLUMNS.put(fieldNameAccountIdRaw, "integer");
		COLUMNS.put(fieldNameEventTypeRaw, "integer");
		COLUMNS.put(fieldNameEventExpiredRaw, "integer");
		COLUMNS.put(fieldNameEventExpireMsgRaw, "varchar");
		COLUMNS.put(fieldNameTypeRaw, "integer");
		COLUMNS.put(fieldNameLectureRaw, "json");
	}

	public static void createTable(SQLiteDatabase db) {
		Domain.createTable(db, tableName, COLUMNS);
	}

	public static void dropTable(SQLiteDatabase db) {
		Domain.dropTable(db, tableName);
	}

	/**
	 * Returns the columns that Domain.upgradeTable reports as added, after passing them to
	 * migrateData. migrateData has an empty body, so new columns receive no data migration here.
	 */
	public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase db) {
		final LinkedHashMap<String, String> addedColumns = Domain.upgradeTable(db, tableName, COLUMNS);
		migrateData(db, addedColumns);
		return addedColumns;
	}

	public static void createIndex(SQLiteDatabase db) {
	}

	@SuppressWarnings("SameParameterValue")
	public static String getQueryFields(String... fieldNames) {
		boolean rmPrimaryKey = true;
		for (String fieldName : fieldNames) {
			if (fieldName.equals(primaryKey)) {
				rmPrimaryKey = false;
			}
		}
		if (rmPrimaryKey) {
			String[] fieldNamesWithPrimaryKey = new String[fieldNames.length + 1];
			System.arraycopy(fieldNames, 0, fieldNamesWithPrimaryKey, 0, fieldNames.length);
			fieldNamesWithPrimaryKey[fieldNames.length] = primaryKey;
			return Domain.generatePrefixedFields(tableName, fieldNamesWithPrimaryKey);
		} else {
			return Domain.generatePrefixedFields(tableName, fieldNames);
		}
	}


	/**
	 * Lists all 22 Raw names in the same order as COLUMNS, so a full select can fill every mask
	 * and let convertFrom cache the result.
	 */
	public static String getAllQueryFields() {
		return Domain.generatePrefixedFields(tableName, new String[]{
				fieldNameIdRaw,
				fieldNameGiftIdRaw,
				fieldNameBookRaw,
				fieldNameTotalRaw,
				fieldNameAvailableRaw,
				fieldNameBegTimeRaw,
				fieldNameEndTimeRaw,
				fieldNameIsLimitFreeRaw,
				fieldNameIsFreeRaw,
				fieldNameIsFreeExpiredRaw,
				fieldNameIsEventFreeRaw,
				fieldNameIsEventExpiredRaw,
				fieldNameIsLimitExpiredRaw,
				fieldNameIsExpiredRaw,
				fieldNameReceiveRaw,
				fieldNameUnreadRaw,
				fieldNameAccountIdRaw,
				fieldNameEventTypeRaw,
				fieldNameEventExpiredRaw,
				fieldNameEventExpireMsgRaw,
				fieldNameTypeRaw,
				fieldNameLectureRaw,
		});
	}

	public static void delete(final SQLiteDatabase db, String whereClause, String[] whereArgs) {
		db.delete(tableName, whereClause, whereArgs);
	}

	/**
	 * Marks id as set without checking it against giftId. That check happens in
	 * generatePrimaryKeyOrThrow.
	 */
	public void setId(int id) {
		setMask(fieldMaskId);
		this.id = id;
	}

	/**
	 * Tests only whether giftId was assigned, not its value, so setGiftId(null) passes this check.
	 */
	private void validPrimaryKeyOrThrow() {
		if (!hasMask(fieldMaskGiftId)) {
			throw new RuntimeException("giftId is/are required to generate primaryKey before saving");
		}
	}

	@Override
	protected void generatePrimaryKeyOrThrow() {
		validPrimaryKeyOrThrow();
		int generatedPK = generateId();
		int selfPrimaryKey = this.getId();
		if (this.hasMask(fieldMaskId) && (generatedPK != selfPrimaryKey)) {
			throw new RuntimeException(String.format("id=%d is not match to generateId(giftId)=%d", selfPrimaryKey, generatedPK));
		}
		this.setId(generatedPK);
	}

	/**
	 * Lets callers compute the key from a giftId alone, for instance to build a lookup, without
	 * creating an instance.
	 */
	public static int generateId(String giftId) {
		return Domain.hashId(giftId);
	}

	private int generateId() {
		return Domain.hashId(this.giftId);
	}

	@Override
	public int getPrimaryKeyValue() {
		return getId();
	}

	/**
	 * Derives and marks the id on first access when no id was set. It throws RuntimeException when
	 * giftId is also unset, so even read-only calls such as completeString can fail on a bare
	 * object.
	 */
	public int getId() {
		if (!hasMask(fieldMaskId)) {
			validPrimaryKeyOrThrow();
			setId(generateId());
		}
		return this.id;
	}

	public void setGiftId(String giftId) {
		setMask(fieldMaskGiftId);
		// Changing giftId invalidates any earlier id, so the next getId or save derives it again
		// from the new giftId.
		clearMask(fieldMaskId);
		this.giftId = giftId;
	}

	public String getGiftId() {
		return this.giftId;
	}

	public void setBook(Book book) {
		setMask(fieldMaskBook);
		this.book = book;
	}

	public Book getBook() {
		return this.book;
	}

	public void setTotal(int total) {
		setMask(fieldMaskTotal);
		this.total = total;
	}

	public int getTotal() {
		return this.total;
	}

	public void setAvailable(int available) {
		setMask(fieldMaskAvailable);
		this.available = available;
	}

	public int getAvailable() {
		return this.available;
	}

	public void setBegTime(java.util.Date begTime) {
		setMask(fieldMaskBegTime);
		this.begTime = begTime;
	}

	public java.util.Date getBegTime() {
		return this.begTime;
	}

	public void setEndTime(java.util.Date endTime) {
		setMask(fieldMaskEndTime);
		this.endTime = endTime;
	}

	public java.util.Date getEndTime() {
		return this.endTime;
	}

	public void setIsLimitFree(boolean isLimitFree) {
		setMask(fieldMaskIsLimitFree);
		this.isLimitFree = isLimitFree;
	}

	public boolean getIsLimitFree() {
		return this.isLimitFree;
	}

	public void setIsFree(boolean isFree) {
		setMask(fieldMaskIsFree);
		this.isFree = isFree;
	}

	public boolean getIsFree() {
		return this.isFree;
	}

	public void setIsFreeExpired(boolean isFreeExpired) {
		setMask(fieldMaskIsFreeExpired);
		this.isFreeExpired = isFreeExpired;
	}

	public boolean getIsFreeExpired() {
		return this.isFreeExpired;
	}

	public void setIsEventFree(boolean isEventFree) {
		setMask(fieldMaskIsEventFree);
		this.isEventFree = isEventFree;
	}

	public boolean getIsEventFree() {
		return this.isEventFree;
	}

	public void setIsEventExpired(boolean isEventExpired) {
		setMask(fieldMaskIsEventExpired);
		this.isEventExpired = isEventExpired;
	}

	public boolean getIsEventExpired() {
		return this.isEventExpired;
	}

	public void setIsLimitExpired(boolean isLimitExpired) {
		setMask(fieldMaskIsLimitExpired);
		this.isLimitExpired = isLimitExpired;
	}

	public boolean getIsLimitExpired() {
		return this.isLimitExpired;
	}

	public void setIsExpired(boolean isExpired) {
		setMask(fieldMaskIsExpired);
		this.isExpired = isExpired;
	}

	public boolean getIsExpired() {
		return this.isExpired;
	}

	public void setReceive(int receive) {
		setMask(fieldMaskReceive);
		this.receive = receive;
	}

	public int getReceive() {
		return this.receive;
	}

	public void setUnread(boolean unread) {
		setMask(fieldMaskUnread);
		this.unread = unread;
	}

	public boolean getUnread() {
		return this.unread;
	}

	public void setAccountId(int accountId) {
		setMask(fieldMaskAccountId);
		this.accountId = accountId;
	}

	public int getAccountId() {
		return this.accountId;
	}

	public void setEventType(int eventType) {
		setMask(fieldMaskEventType);
		this.eventType = eventType;
	}

	public int getEventType() {
		return this.eventType;
	}

	public void setEventExpired(boolean eventExpired) {
		setMask(fieldMaskEventExpired);
		this.eventExpired = eventExpired;
	}

	public boolean getEventExpired() {
		return this.eventExpired;
	}

	public void setEventExpireMsg(String eventExpireMsg) {
		setMask(fieldMaskEventExpireMsg);
		this.eventExpireMsg = eventExpireMsg;
	}

	public String getEventExpireMsg() {
		return this.eventExpireMsg;
	}

	public void setType(int type) {
		setMask(fieldMaskType);
		this.type = type;
	}

	public int getType() {
		return this.type;
	}

	public void setLecture(LectureInfo lecture) {
		setMask(fieldMaskLecture);
		this.lecture = lecture;
	}

	public LectureInfo getLecture() {
		return this.lecture;
	}

	protected String getTableName() {
		return PresentHistory.tableName;
	}

	/**
	 * Copies one cursor row into this object and sets a mask for each column it recognizes.
	 * Columns it does not recognize are skipped. When the cursor reports no column names, or is
	 * not an AbstractCursor, the method returns and the object stays unchanged.
	 */
	public void convertFrom(Cursor c) {
		final String[] names = c.getColumnNames();
		if (names == null || !(c instanceof AbstractCursor)) {
			return;
		}

		final AbstractCursor abstractCursor = (AbstractCursor) c;
		// When the cache can fill this object from the cursor, clone returns true and no column
		// parsing takes place.
		if (Cache.from(abstractCursor.getDatabase()).getCache(PresentHistory.class).clone(abstractCursor, this, null)) {
			return;
		}

		// Cleared when the joined Book turns out empty. That stops both the dirtyGuard
		// registration and the caching at the end of this method.
		boolean refreshAllField = true;
		final int count = names.length;
		for (int i = 0; i < count; i++) {
			// Matches by hash only. The first branch whose hash equals the column's hash decides
			// which field is filled.
			final int hashCode = names[i].hashCode();
			if (hashCode == fieldHashCodeId) {
				this.id = abstractCursor.getInt(i);
				setMask(fieldMaskId);
			} else if (hashCode == fieldHashCodeGiftId) {
				this.giftId = abstractCursor.getString(i);
				setMask(fieldMaskGiftId);
			} else if (hashCode == fieldHashCodeBook) {
				// Reads the Book from the whole cursor rather than from column i. If its
				// getPrimaryKeyValue throws, the exception is swallowed and both this.book and
				// refreshAllField keep their earlier values. A Book with zero set fields becomes
				// null and leaves the book mask unset.
				Book book = new Book();
				book.convertFrom(abstractCursor);
				try {
					book.getPrimaryKeyValue();
					refreshAllField &= book.cardinality() != 0;
					this.book = book.cardinality() == 0 ? null : book;
				} catch (Exception ignored) {
				}
				if (this.book != null) {
					setMask(fieldMaskBook);
				}
			} else if (hashCode == fieldHashCodeTotal) {
				this.total = abstractCursor.getInt(i);
				setMask(fieldMaskTotal);
			} else if (hashCode == fieldHashCodeAvailable) {
				this.available = abstractCursor.getInt(i);
				setMask(fieldMaskAvailable);
			} else if (hashCode == fieldHashCodeBegTime) {
				// begTime and endTime are read through getDate. convertTo writes them as epoch
				// milliseconds, and writes 0 for null.
				this.begTime = abstractCursor.getDate(i);
				setMask(fieldMaskBegTime);
			} else if (hashCode == fieldHashCodeEndTime) {
				this.endTime = abstractCursor.getDate(i);
				setMask(fieldMaskEndTime);
			} else if (hashCode == fieldHashCodeIsLimitFree) {
				// Only a stored 1 reads as true. Any other integer, for example 2, reads as false.
				this.isLimitFree = abstractCursor.getInt(i) == 1;
				setMask(fieldMaskIsLimitFree);
			} else if (hashCode == fieldHashCodeIsFree) {
				this.isFree = abstractCursor.getInt(i) == 1;
				setMask(fieldMaskIsFree);
			} else if (hashCode == fieldHashCodeIsFreeExpired) {
				this.isFreeExpired = abstractCursor.getInt(i) == 1;
				setMask(fieldMaskIsFreeExpired);
			} else if (hashCode == fieldHashCodeIsEventFree) {
				this.isEventFree = abstractCursor.getInt(i) == 1;
				setMask(fieldMaskIsEventFree);
			} else if (hashCode == fieldHashCodeIsEventExpired) {
				this.isEventExpired = abstractCursor.getInt(i) == 1;
				setMask(fieldMaskIsEventExpired);
			} else if (hashCode == fieldHashCodeIsLimitExpired) {
				this.isLimitExpired = abstractCursor.getInt(i) == 1;
				setMask(fieldMaskIsLimitExpired);
			} else if (hashCode == fieldHashCodeIsExpired) {
				this.isExpired = abstractCursor.getInt(i) == 1;
				setMask(fieldMaskIsExpired);
			} else if (hashCode == fieldHashCodeReceive) {
				this.receive = abstractCursor.getInt(i);
				setMask(fieldMaskReceive);
			} else if (hashCode == fieldHashCodeUnread) {
				this.unread = abstractCursor.getInt(i) == 1;
				setMask(fieldMaskUnread);
			} else if (hashCode == fieldHashCodeAccountId) {
				this.accountId = abstractCursor.getInt(i);
				setMask(fieldMaskAccountId);
			} else if (hashCode == fieldHashCodeEventType) {
				this.eventType = abstractCursor.getInt(i);
				setMask(fieldMaskEventType);
			} else if (hashCode == fieldHashCodeEventExpired) {
				this.eventExpired = abstractCursor.getInt(i) == 1;
				setMask(fieldMaskEventExpired);
			} else if (hashCode == fieldHashCodeEventExpireMsg) {
				this.eventExpireMsg = abstractCursor.getString(i);
				setMask(fieldMaskEventExpireMsg);
			} else if (hashCode == fieldHashCodeType) {
				this.type = abstractCursor.getInt(i);
				setMask(fieldMaskType);
			} else if (hashCode == fieldHashCodeLecture) {
				// Parses the JSON text from the lecture column into a LectureInfo with fastjson,
				// and sets the mask even when the parsed result is null.
				this.lecture = JSON.parseObject(abstractCursor.getString(i), LectureInfo.class);
				setMask(fieldMaskLecture);
			}
		}

		// Registration needs both a key read from the row and a usable Book. When refreshAllField
		// is false, the object is not registered.
		if (hasMask(fieldMaskId) && refreshAllField) {
			dirtyGuard(abstractCursor.getDatabase(), PresentHistory.tableName, this.getPrimaryKeyValue()).add(this);
		}

		// Only complete rows are cached, meaning rows for which cardinality() reports all 22
		// fields. A partial select never puts a partially filled object into the cache.
		if (fieldCount == cardinality() && refreshAllField) {
			Cache.from(abstractCursor.getDatabase()).getCache(PresentHistory.class).put(this.getPrimaryKeyValue(), this);
		}
	}

	/**
	 * Builds the values for an insert or update from the masked fields only. An unset field is
	 * therefore left out of the write rather than being written as its default.
	 */
	public ContentValues convertTo() {
		final ContentValues contentValues = new ContentValues();
		if (hasMask(fieldMaskId)) {
			contentValues.put(fieldNameIdRaw, this.id);
		}
		if (hasMask(fieldMaskGiftId)) {
			contentValues.put(fieldNameGiftIdRaw, this.giftId);
		}
		if (hasMask(fieldMaskBook) && this.book != null) {
			// The Book is registered first through addFlatDomainForUpdate, and then its key is
			// generated, which may throw. That key is what goes into the integer book column, so a
			// Book missing its own key fields aborts this conversion.
			addFlatDomainForUpdate(this.book);
			this.book.generatePrimaryKeyOrThrow();
			contentValues.put(fieldNameBookRaw, this.book.getPrimaryKeyValue());
		}
		if (hasMask(fieldMaskTotal)) {
			contentValues.put(fieldNameTotalRaw, this.total);
		}
		if (hasMask(fieldMaskAvailable)) {
			contentValues.put(fieldNameAvailableRaw, this.available);
		}
		if (hasMask(fieldMaskBegTime)) {
			// A null date is written as 0 rather than as SQL NULL.
			contentValues.put(fieldNameBegTimeRaw, this.begTime != null ? this.begTime.getTime() : 0);
		}
		if (hasMask(fieldMaskEndTime)) {
			contentValues.put(fieldNameEndTimeRaw, this.endTime != null ? this.endTime.getTime() : 0);
		}
		if (hasMask(fieldMaskIsLimitFree)) {
			// Flags are put as Boolean values. convertFrom reads them back through getInt and
			// compares the result with 1.
			contentValues.put(fieldNameIsLimitFreeRaw, this.isLimitFree);
		}
		if (hasMask(fieldMaskIsFree)) {
			contentValues.put(fieldNameIsFreeRaw, this.isFree);
		}
		if (hasMask(fieldMaskIsFreeExpired)) {
			contentValues.put(fieldNameIsFreeExpiredRaw, this.isFreeExpired);
		}
		if (hasMask(fieldMaskIsEventFree)) {
			contentValues.put(fieldNameIsEventFreeRaw, this.isEventFree);
		}
		if (hasMask(fieldMaskIsEventExpired)) {
			contentValues.put(fieldNameIsEventExpiredRaw, this.isEventExpired);
		}
		if (hasMask(fieldMaskIsLimitExpired)) {
			contentValues.put(fieldNameIsLimitExpiredRaw, this.isLimitExpired);
		}
		if (hasMask(fieldMaskIsExpired)) {
			contentValues.put(fieldNameIsExpiredRaw, this.isExpired);
		}
		if (hasMask(fieldMaskReceive)) {
			contentValues.put(fieldNameReceiveRaw, this.receive);
		}
		if (hasMask(fieldMaskUnread)) {
			contentValues.put(fieldNameUnreadRaw, this.unread);
		}
		if (hasMask(fieldMaskAccountId)) {
			contentValues.put(fieldNameAccountIdRaw, this.accountId);
		}
		if (hasMask(fieldMaskEventType)) {
			contentValues.put(fieldNameEventTypeRaw, this.eventType);
		}
		if (hasMask(fieldMaskEventExpired)) {
			contentValues.put(fieldNameEventExpiredRaw, this.eventExpired);
		}
		if (hasMask(fieldMaskEventExpireMsg)) {
			contentValues.put(fieldNameEventExpireMsgRaw, this.eventExpireMsg);
		}
		if (hasMask(fieldMaskType)) {
			contentValues.put(fieldNameTypeRaw, this.type);
		}
		if (hasMask(fieldMaskLecture)) {
			// The lecture is serialized to JSON text through toJSONString, the reverse of the
			// JSON.parseObject call in convertFrom.
			contentValues.put(fieldNameLectureRaw, toJSONString(this.lecture));
		}
		return contentValues;
	}

	/**
	 * Receives the added-column map from upgradeTable but has an empty body.
	 */
	public static void migrateData(final SQLiteDatabase db, final LinkedHashMap<String, String> addedColumn) {
	}

	protected void onUpdate(final SQLiteDatabase db) {
		// updateRelation has an empty body, so an update runs no relation work beyond what the
		// base does.
		updateRelation(db);
	}

	protected void onDelete(final SQLiteDatabase db) {
	}

	protected void onReplace(final SQLiteDatabase db) {
		// Uses the same empty updateRelation hook as onUpdate.
		updateRelation(db);
	}

	private void updateRelation(final SQLiteDatabase db) {
	}

	/**
	 * Replaces only book with its own clone, and only when the book mask is set. All other
	 * reference fields are whatever super.clone() leaves them as.
	 */
	public PresentHistory clone() throws java.lang.CloneNotSupportedException {
		PresentHistory cloned = (PresentHistory)super.clone();
		if (hasMask(fieldMaskBook)) {
			cloned.setBook((Book)this.getBook().clone());
		}
		return cloned;
	}
	/**
	 * Copies only the fields that the source has masked, and throws RuntimeException for any other
	 * Domain type. Because each value goes through a setter, the matching masks become set on this
	 * object as well.
	 */
	public <T extends Domain> void cloneFrom(final T domain) {
		if (!(domain instanceof PresentHistory)) {
			throw new RuntimeException("cloneFrom different type " + domain.getClass());
		}
		final PresentHistory from = (PresentHistory) domain;
		if (from.hasMask(fieldMaskId)) {
			// The order of the next two steps matters. setGiftId runs after setId and clears the
			// id mask, so a copied id is dropped whenever giftId is copied too, and getId later
			// derives it from giftId.
			this.setId(from.getId());
		}
		if (from.hasMask(fieldMaskGiftId)) {
			this.setGiftId(from.getGiftId());
		}
		if (from.hasMask(fieldMaskBook)) {
			// The Book reference is shared with the source and not cloned.
			this.setBook(from.getBook());
		}
		if (from.hasMask(fieldMaskTotal)) {
			this.setTotal(from.getTotal());
		}
		if (from.hasMask(fieldMaskAvailable)) {
			this.setAvailable(from.getAvailable());
		}
		if (from.hasMask(fieldMaskBegTime)) {
			this.setBegTime(from.getBegTime());
		}
		if (from.hasMask(fieldMaskEndTime)) {
			this.setEndTime(from.getEndTime());
		}
		if (from.hasMask(fieldMaskIsLimitFree)) {
			this.setIsLimitFree(from.getIsLimitFree());
		}
		if (from.hasMask(fieldMaskIsFree)) {
			this.setIsFree(from.getIsFree());
		}
		if (from.hasMask(fieldMaskIsFreeExpired)) {
			this.setIsFreeExpired(from.getIsFreeExpired());
		}
		if (from.hasMask(fieldMaskIsEventFree)) {
			this.setIsEventFree(from.getIsEventFree());
		}
		if (from.hasMask(fieldMaskIsEventExpired)) {
			this.setIsEventExpired(from.getIsEventExpired());
		}
		if (from.hasMask(fieldMaskIsLimitExpired)) {
			this.setIsLimitExpired(from.getIsLimitExpired());
		}
		if (from.hasMask(fieldMaskIsExpired)) {
			this.setIsExpired(from.getIsExpired());
		}
		if (from.hasMask(fieldMaskReceive)) {
			this.setReceive(from.getReceive());
		}
		if (from.hasMask(fieldMaskUnread)) {
			this.setUnread(from.getUnread());
		}
		if (from.hasMask(fieldMaskAccountId)) {
			this.setAccountId(from.getAccountId());
		}
		if (from.hasMask(fieldMaskEventType)) {
			this.setEventType(from.getEventType());
		}
		if (from.hasMask(fieldMaskEventExpired)) {
			this.setEventExpired(from.getEventExpired());
		}
		if (from.hasMask(fieldMaskEventExpireMsg)) {
			this.setEventExpireMsg(from.getEventExpireMsg());
		}
		if (from.hasMask(fieldMaskType)) {
			this.setType(from.getType());
		}
		if (from.hasMask(fieldMaskLecture)) {
			this.setLecture(from.getLecture());
		}
	}

	public String toString() {
		// Prints only giftId and never touches getId, so unlike completeString it cannot throw on
		// an object without a key.
		return "giftId=" + this.getGiftId();
	}

	public String completeString(final SQLiteDatabase db) {
		// Calls getId, which may derive and mark the id, or throw when neither id nor giftId is
		// set. All other values are printed as they are stored, whether or not their masks are
		// set.
		return "Id=" + this.getId() + " GiftId=" + this.getGiftId() + " Book=" + this.getBook() + " Total=" + this.getTotal() + " Available=" + this.getAvailable() + " BegTime=" + this.getBegTime() + " EndTime=" + this.getEndTime() + " IsLimitFree=" + this.getIsLimitFree() + " IsFree=" + this.getIsFree() + " IsFreeExpired=" + this.getIsFreeExpired() + " IsEventFree=" + this.getIsEventFree() + " IsEventExpired=" + this.getIsEventExpired() + " IsLimitExpired=" + this.getIsLimitExpired() + " IsExpired=" + this.getIsExpired() + " Receive=" + this.getReceive() + " Unread=" + this.getUnread() + " AccountId=" + this.getAccountId() + " EventType=" + this.getEventType() + " EventExpired=" + this.getEventExpired() + " EventExpireMsg=" + this.getEventExpireMsg() + " Type=" + this.getType() + " Lecture=" + this.getLecture() + " ";
	}
}
