/*
 * Maps a shelf entry (a Book plus a vid and a type, with reading state and display flags) to the
 * SQLite table ShelfItem through the moai Domain base class. Each setter marks its field in a
 * mask, and convertTo writes only marked fields, so a partly filled object writes back only what
 * was set or read. The integer id is not free: it is hashed from the book's primary key, vid and
 * type, and changing any of those three forces it to be recomputed. Five boolean flags share one
 * integer column, intergrateAttr, which updateIntegratedAttr writes as bitwise SQL instead of
 * convertTo. convertFrom fills an item from a cursor by matching column-name hashes and caches
 * fully read rows per database.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import moai.storage.Cache;
import moai.storage.Domain;

public class ShelfItem extends Domain implements Cloneable
{
	// query field mask
	private static final int fieldMaskId = 1;
	/**
	 * Mask numbers are sequential indexes passed to setMask, hasMask and clearMask, not bit
	 * values. Numbers 16 to 20 have no column of their own; they record which bits of
	 * intergrateAttr were changed, so updateIntegratedAttr touches only those bits.
	 */
	private static final int fieldMaskBook = 2;
	private static final int fieldMaskVid = 3;
	private static final int fieldMaskIdx = 4;
	private static final int fieldMaskReadUpdateTime = 5;
	private static final int fieldMaskSecret = 6;
	private static final int fieldMaskArchiveId = 7;
	private static final int fieldMaskErrorCount = 8;
	private static final int fieldMaskOffline = 9;
	private static final int fieldMaskFinishReading = 10;
	private static final int fieldMaskMadarinLatin = 11;
	private static final int fieldMaskAuthorLatin = 12;
	private static final int fieldMaskReadProgress = 13;
	private static final int fieldMaskShow = 14;
	private static final int fieldMaskType = 15;
	private static final int fieldMaskPaid = 16;
	private static final int fieldMaskUpdate = 17;
	private static final int fieldMaskRecent = 18;
	private static final int fieldMaskCommon = 19;
	private static final int fieldMaskFinish = 20;
	private static final int fieldMaskIsTop = 21;
	private static final int fieldMaskAlbumId = 22;
	
	// integrated attr field mask
	public static final int ATTR_PAID = 1;
	/**
	 * These are powers of two, so each flag owns one bit of intergrateAttr; for example paid plus
	 * recent is 1 | 4 = 5.
	 */
	public static final int ATTR_UPDATE = 2;
	public static final int ATTR_RECENT = 4;
	public static final int ATTR_COMMON = 8;
	public static final int ATTR_FINISH = 16;

	/**
	 * Table-qualified names, distinct from the bare column names in the Raw constants further
	 * down.
	 */
	public static final String fieldNameId = "ShelfItem.id";
	public static final String fieldNameBook = "ShelfItem.book";
	public static final String fieldNameVid = "ShelfItem.vid";
	public static final String fieldNameIdx = "ShelfItem.idx";
	public static final String fieldNameReadUpdateTime = "ShelfItem.readUpdateTime";
	public static final String fieldNameSecret = "ShelfItem.secret";
	public static final String fieldNameArchiveId = "ShelfItem.archiveId";
	public static final String fieldNameErrorCount = "ShelfItem.errorCount";
	public static final String fieldNameOffline = "ShelfItem.offline";
	public static final String fieldNameFinishReading = "ShelfItem.finishReading";
	public static final String fieldNameMadarinLatin = "ShelfItem.madarinLatin";
	public static final String fieldNameAuthorLatin = "ShelfItem.authorLatin";
	public static final String fieldNameReadProgress = "ShelfItem.readProgress";
	public static final String fieldNameShow = "ShelfItem.show";
	public static final String fieldNameType = "ShelfItem.type";
	public static final String fieldNameIsTop = "ShelfItem.isTop";
	public static final String fieldNameAlbumId = "ShelfItem.albumId";
	public static final String fieldNameIntergrateAttr = "ShelfItem.intergrateAttr";

	public static final String tableName = "ShelfItem";
	/**
	 * convertFrom compares each cursor column name's String.hashCode with these constants to pick
	 * the field to fill; a column whose hash matches none of them is ignored.
	 */
	private static final int fieldHashCodeId = 778888285;
	private static final int fieldHashCodeBook = 1187137963;
	private static final int fieldHashCodeVid = -1624254193;
	private static final int fieldHashCodeIdx = -1624266821;
	private static final int fieldHashCodeReadUpdateTime = -1678562898;
	private static final int fieldHashCodeSecret = -1144605454;
	private static final int fieldHashCodeArchiveId = -2122015749;
	private static final int fieldHashCodeErrorCount = 356780329;
	private static final int fieldHashCodeOffline = -346853407;
	private static final int fieldHashCodeFinishReading = -770733577;
	private static final int fieldHashCodeMadarinLatin = -1926119168;
	private static final int fieldHashCodeAuthorLatin = 494019383;
	private static final int fieldHashCodeReadProgress = -90786139;
	private static final int fieldHashCodeShow = 1187637695;
	private static final int fieldHashCodeType = 1187683836;
	private static final int fieldHashCodeIsTop = -1846870711;
	private static final int fieldHashCodeAlbumId = 281348584;
	public static final int fieldHashCodeIntergrateAttr = 1493707582;

	private static final String primaryKey = "id";
	
	/**
	 * $optClause$ is replaced by a chain of bitwise operators built in updateIntegratedAttr, and
	 * the id is bound as the single argument.
	 */
	private static final String sqlUpdateIntegratedAttr = "UPDATE ShelfItem set intergrateAttr = intergrateAttr $optClause$ where id = (?)";

	/**
	 * Column name to SQL type, in declaration order; filled by the static block at the end and
	 * reused by createTable, upgradeTable, migrateData and the cache check in convertFrom.
	 */
	private static final LinkedHashMap<String, String> COLUMNS;
	
	public static void createTable(SQLiteDatabase db) {
		Domain.createTable(db, tableName, COLUMNS);
	}
	
	public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase db) {
		// Any bit migration must run after the upgrade, because it needs the intergrateAttr column
		// to exist already.
		LinkedHashMap<String, String> newColumns = Domain.upgradeTable(db, tableName, COLUMNS);
		migrateData(db, newColumns);
		return newColumns;
	}
	
	public static void dropTable(SQLiteDatabase db) {
		Domain.dropTable(db, tableName);
	}
	
	@Override
	protected void onUpdate(SQLiteDatabase db) {
		updateRelation(db);
	}

	@Override
	protected void onReplace(SQLiteDatabase db) {
		updateRelation(db);
	}

	@Override
	protected void onDelete(SQLiteDatabase db) {
	}

	private void updateRelation(SQLiteDatabase db) {
	}

	/////////////////////////////////////////////////
	// PRIMARY KEY {
	private int id;
	public void setId(int value) {
		setMask(fieldMaskId);
		this.id = value;
	}
	/**
	 * When no id was set or read, the id is computed on demand and marked, so this call throws
	 * unless book, vid and type were all set.
	 */
	public int getId() {
		if (!hasMask(fieldMaskId)) {
			validPrimaryKeyOrThrow();
			setId(generateId());
		}
		return this.id;
	}
	@Override
	public String getPrimaryKeyName() {
		return ShelfItem.primaryKey;
	}
	@Override
	public int getPrimaryKeyValue() {
		return getId();
	}
	@Override
	protected void generatePrimaryKeyOrThrow() {
		validPrimaryKeyOrThrow();
		// getId runs after generateId. An id produced inside getId always equals generateId, so
		// the throw fires only when an id from setId or from a row disagrees with the current
		// book, vid and type.
		int generateId = generateId();
		int fieldId = getId();
		if (hasMask(fieldMaskId)) {
			if (generateId != fieldId) {
				throw new RuntimeException(String.format("id=%d is not match to generateId(book, vid, type)=%d", fieldId, generateId));
			}
		}
		
		setId(generateId);
	}
	private int generateId() {
		// The id is a pure function of the book's key, vid and type, so two items with the same
		// three values get the same primary key and replace each other.
		return Domain.hashId(this.book.getPrimaryKeyValue(), this.vid, this.type);
	}
	private void validPrimaryKeyOrThrow() {
		// Only the masks are checked; the field values themselves are not examined here.
		if (!hasMask(fieldMaskBook) || !hasMask(fieldMaskVid) || !hasMask(fieldMaskType)) {
			throw new RuntimeException("book, vid, type is/are required to generate primaryKey before saving");
		}
	}
	/**
	 * Lets callers compute an item's id from its three key parts without building a ShelfItem, for
	 * lookups by id.
	 */
	public static int generateId(Book book, String vid, int type) {
		return Domain.hashId(book.getPrimaryKeyValue(), vid, type);
	}
	// PRIMARY KEY }
	/////////////////////////////////////////////////
	
	private Book book;
	public void setBook(Book value) {
		setMask(fieldMaskBook); 
		// setVid and setType do the same, so the next getId or save rebuilds the id from the new
		// key parts.
		clearMask(fieldMaskId);// force generate id when save
		this.book = value;
	}
	public Book getBook() {
		return this.book;
	}
	
	private String vid;
	public void setVid(String value) {
		setMask(fieldMaskVid); 
		clearMask(fieldMaskId);// force generate id when save
		this.vid = value;
	}
	public String getVid() {
		return this.vid;
	}
	
	private long idx;
	public void setIdx(long value) {
		setMask(fieldMaskIdx);
		this.idx = value;
	}
	public long getIdx() {
		return this.idx;
	}
	
	private Date readUpdateTime;
	public void setReadUpdateTime(Date value) {
		setMask(fieldMaskReadUpdateTime); 
		this.readUpdateTime = value;
	}
	public Date getReadUpdateTime() {
		return this.readUpdateTime;
	}
	
	private int secret;
	public void setSecret(int value) {
		setMask(fieldMaskSecret); 
		this.secret = value;
	}
	public int getSecret() {
		return this.secret;
	}
	
    /**
     * Fields with initializers match the column defaults in COLUMNS (for example show is 1), so a
     * fresh object agrees with a freshly inserted row.
     */
    private int archiveId = 0;
	public void setArchiveId(int value) {
		setMask(fieldMaskArchiveId); 
		this.archiveId = value;
	}
	public int getArchiveId() {
		return this.archiveId;
	}
	
    private int errorCount = 0;
	public void setErrorCount(int value) {
		setMask(fieldMaskErrorCount); 
		this.errorCount = value;
	}
	public int getErrorCount() {
		return this.errorCount;
	}
	
    private int offline = 0;
	public void setOffline(int value) {
		setMask(fieldMaskOffline); 
		this.offline = value;
	}
	public int getOffline() {
		return this.offline;
	}
	
	private boolean finishReading;
	public void setFinishReading(boolean value) {
		setMask(fieldMaskFinishReading); 
		this.finishReading = value;
	}
	public boolean getFinishReading() {
		return this.finishReading;
	}
	
	private String madarinLatin;
	public void setMadarinLatin(String value) {
		setMask(fieldMaskMadarinLatin); 
		this.madarinLatin = value;
	}
	public String getMadarinLatin() {
		return this.madarinLatin;
	}
	
	private String authorLatin;
	public void setAuthorLatin(String value) {
		setMask(fieldMaskAuthorLatin); 
		this.authorLatin = value;
	}
	public String getAuthorLatin() {
		return this.authorLatin;
	}
	
	private int readProgress = 0;
	public void setReadProgress(int value) {
		setMask(fieldMaskReadProgress); 
		this.readProgress = value;
	}
	public int getReadProgress() {
		return this.readProgress;
	}
	
	private int show = 1;
	public void setShow(int value) {
		setMask(fieldMaskShow); 
		this.show = value;
	}
	public int getShow() {
		return this.show;
	}
	
	private int type = 0;
	public void setType(int value) {
		setMask(fieldMaskType); 
		clearMask(fieldMaskId);// force generate id when save
		this.type = value;
	}
	public int getType() {
		return this.type;
	}

	private int isTop = 0;
	public void setIsTop(int value) {
		setMask(fieldMaskIsTop);
		this.isTop = value;
	}
	public int getIsTop() {
		return this.isTop;
	}
	
	private String albumId;
	public void setAlbumId(String value) {
		setMask(fieldMaskAlbumId);
		this.albumId = value;
	}
	public String getAlbumId() {
		return this.albumId;
	}

	// integrated attribute field get/set
	private int intergrateAttr = 0;
	/**
	 * Set to true only when convertFrom reads the column or cloneFrom copies attribute state;
	 * cloneFrom checks it on its source.
	 */
	private boolean setIntergrateAttrMask = false;

	public void setIntergrateAttr(int value) {
		this.intergrateAttr = value;
	}

	public int getIntergrateAttr() {
		return intergrateAttr;
	}

	public boolean isSetIntergrateAttrMask() {
		return setIntergrateAttrMask;
	}

	public boolean getPaid() {
		// The bit test is positive whenever the bit is set; it cannot go negative because
		// ATTR_FINISH is at most 16.
		return (intergrateAttr & ATTR_PAID) > 0;
	}

	/**
	 * Changes one bit and keeps the others. For example, with intergrateAttr = 5, setPaid(false)
	 * gives 5 & ~1 = 4. The mask tells updateIntegratedAttr to write this bit.
	 */
	public void setPaid(boolean value) {
		setMask(fieldMaskPaid);

		if (value) {
			intergrateAttr |= ATTR_PAID;
		} else {
			intergrateAttr &= ~ATTR_PAID;
		}
	}

	public boolean getUpdate() {
		return (intergrateAttr & ATTR_UPDATE) > 0;
	}

	/** Same as getUpdate(), for callers that use the is-form (isUpdate). */
	public boolean isUpdate() {
		return getUpdate();
	}

	public void setUpdate(boolean value) {
		setMask(fieldMaskUpdate);

		if (value) {
			intergrateAttr |= ATTR_UPDATE;
		} else {
			intergrateAttr &= ~ATTR_UPDATE;
		}
	}

	public boolean getRecent() {
		return (intergrateAttr & ATTR_RECENT) > 0;
	}

	public void setRecent(boolean value) {
		setMask(fieldMaskRecent);

		if (value) {
			intergrateAttr |= ATTR_RECENT;
		} else {
			intergrateAttr &= ~ATTR_RECENT;
		}
	}

	public boolean getCommon() {
		return (intergrateAttr & ATTR_COMMON) > 0;
	}

	public void setCommon(boolean value) {
		setMask(fieldMaskCommon);

		if (value) {
			intergrateAttr |= ATTR_COMMON;
		} else {
			intergrateAttr &= ~ATTR_COMMON;
		}
	}

	public boolean getFinish() {
		return (intergrateAttr & ATTR_FINISH) > 0;
	}

	public void setFinish(boolean value) {
		setMask(fieldMaskFinish);

		if (value) {
			intergrateAttr |= ATTR_FINISH;
		} else {
			intergrateAttr &= ~ATTR_FINISH;
		}
	}

	@Override
	protected ContentValues addAttrContentValues(ContentValues cv) {
		cv.put(fieldNameIntergrateAttrRaw, intergrateAttr);
		return cv;
	}

	@Override
	public String toString() {
		// Uses neither getId nor the id mask, so it never triggers id generation and cannot throw
		// on an incomplete item.
		return fieldNameBookRaw + "=" + getBook() + ", " + fieldNameVidRaw + "=" + getVid() + ", " + fieldNameTypeRaw + "=" + getType();
	}

	public String completeString() {
		String ret = "";
		// getId can throw here when book, vid or type is unset, unlike toString.
		ret += "Id=" + getId();
		ret += " Book=" + getBook();
		ret += " Vid=" + getVid();
		ret += " Idx=" + getIdx();
		ret += " ReadUpdateTime=" + getReadUpdateTime();
		ret += " Secret=" + getSecret();
		ret += " ArchiveId=" + getArchiveId();
		ret += " ErrorCount=" + getErrorCount();
		ret += " Offline=" + getOffline();
		ret += " FinishReading=" + getFinishReading();
		ret += " MadarinLatin=" + getMadarinLatin();
		ret += " AuthorLatin=" + getAuthorLatin();
		ret += " ReadProgress=" + getReadProgress();
		ret += " Show=" + getShow();
		ret += " Type=" + getType();

		ret += " Paid=" + getPaid();
		ret += " Update=" + getUpdate();
		ret += " Recent=" + getRecent();
		ret += " Common=" + getCommon();
		ret += " Finish=" + getFinish();
		ret += " IsTop=" + getIsTop();
		ret += " AlbumId=" + getAlbumId();

		ret += " attr=" + getIntergrateAttr();

		return ret;
	}

	@Override
	protected int updateIntegratedAttr(SQLiteDatabase db) {
		// Counts the flags written. With no flag masks set the clause stays empty, the SQL becomes
		// a no-op assignment, and 0 is returned.
		int modifyField = 0;
		StringBuilder sb = new StringBuilder();

		if (hasMask(fieldMaskPaid)) {
			modifyField += 1;
			if ((intergrateAttr & ATTR_PAID) > 0) {
				// Setting ORs the bit in and clearing ANDs its complement, so flags this object
				// did not touch keep their stored value.
				sb.append(" | " + ATTR_PAID);
			} else {
				sb.append(" &~ " + ATTR_PAID);
			}
		}

		if (hasMask(fieldMaskUpdate)) {
			modifyField += 1;
			if ((intergrateAttr & ATTR_UPDATE) > 0) {
				sb.append(" | " + ATTR_UPDATE);
			} else {
				sb.append(" &~ " + ATTR_UPDATE);
			}
		}

		if (hasMask(fieldMaskRecent)) {
			modifyField += 1;
			if ((intergrateAttr & ATTR_RECENT) > 0) {
				sb.append(" | " + ATTR_RECENT);
			} else {
				sb.append(" &~ " + ATTR_RECENT);
			}
		}

		if (hasMask(fieldMaskCommon)) {
			modifyField += 1;
			if ((intergrateAttr & ATTR_COMMON) > 0) {
				sb.append(" | " + ATTR_COMMON);
			} else {
				sb.append(" &~ " + ATTR_COMMON);
			}
		}

		if (hasMask(fieldMaskFinish)) {
			modifyField += 1;
			if ((intergrateAttr & ATTR_FINISH) > 0) {
				sb.append(" | " + ATTR_FINISH);
			} else {
				sb.append(" &~ " + ATTR_FINISH);
			}
		}

		// Example: paid set to true and recent set to false gives "intergrateAttr = intergrateAttr
		// | 1 &~ 4 where id = (?)".
		db.execSQL(sqlUpdateIntegratedAttr.replace("$optClause$", sb.toString()),
				new String[] { String.valueOf(getPrimaryKeyValue()) });

		return modifyField;
	}

	@Override
	public <T extends Domain> void cloneFrom(T another) {
		// Only copies from another ShelfItem; any other Domain subtype throws.
		if (!(another instanceof ShelfItem)) {
			throw new RuntimeException("cloneFrom different type " + another.getClass());
		}
		ShelfItem target = (ShelfItem) another;
		// Copies only the fields marked on the source. Because setBook, setVid and setType clear
		// the id mask again, an id copied here is dropped whenever one of those is also copied,
		// and it is rebuilt on the next getId.
		if (target.hasMask(fieldMaskId)) {
			setId(target.getId());
		}
		if (target.hasMask(fieldMaskBook)) {
			setBook(target.getBook());
		}
		if (target.hasMask(fieldMaskVid)) {
			setVid(target.getVid());
		}
		if (target.hasMask(fieldMaskIdx)) {
			setIdx(target.getIdx());
		}
		if (target.hasMask(fieldMaskReadUpdateTime)) {
			setReadUpdateTime(target.getReadUpdateTime());
		}
		if (target.hasMask(fieldMaskSecret)) {
			setSecret(target.getSecret());
		}
		if (target.hasMask(fieldMaskArchiveId)) {
			setArchiveId(target.getArchiveId());
		}
		if (target.hasMask(fieldMaskErrorCount)) {
			setErrorCount(target.getErrorCount());
		}
		if (target.hasMask(fieldMaskOffline)) {
			setOffline(target.getOffline());
		}
		if (target.hasMask(fieldMaskFinishReading)) {
			setFinishReading(target.getFinishReading());
		}
		if (target.hasMask(fieldMaskMadarinLatin)) {
			setMadarinLatin(target.getMadarinLatin());
		}
		if (target.hasMask(fieldMaskAuthorLatin)) {
			setAuthorLatin(target.getAuthorLatin());
		}		
		if (target.hasMask(fieldMaskReadProgress)) {
			setReadProgress(target.getReadProgress());
		}
		if (target.hasMask(fieldMaskShow)) {
			setShow(target.getShow());
		}
		if (target.hasMask(fieldMaskType)) {
			setType(target.getType());
		}
		if (target.hasMask(fieldMaskIsTop)) {
			setIsTop(target.getIsTop());
		}
		if (target.hasMask(fieldMaskAlbumId)) {
			setAlbumId(target.getAlbumId());
		}
		// The attribute integer is copied whole when the source read it or changed any flag. The
		// per-flag masks are not copied, so updateIntegratedAttr on this object writes no bits.
		if (target.isSetIntergrateAttrMask() || target.hasMask(fieldMaskPaid)
				|| target.hasMask(fieldMaskUpdate) || target.hasMask(fieldMaskRecent)
				|| target.hasMask(fieldMaskCommon) || target.hasMask(fieldMaskFinish)) {
			setIntergrateAttrMask = true;
			setIntergrateAttr(target.getIntergrateAttr());
		}
	}

	@Override
	public ShelfItem clone() throws CloneNotSupportedException {
		// The book is cloned and set again through setBook, which also clears the copy's id mask,
		// so the copy recomputes its id from the cloned book.
		ShelfItem ret = (ShelfItem) super.clone();
		if (hasMask(fieldMaskBook)) {
			ret.setBook(getBook().clone());
		}
		return ret;
	}

	public final static String fieldNameAuthorLatinRaw = "authorLatin";
	public final static String fieldNameMadarinLatinRaw = "madarinLatin";
	public final static String fieldNameFinishReadingRaw = "finishReading";
	public final static String fieldNameOfflineRaw = "offline";
	public final static String fieldNameErrorCountRaw = "errorCount";
	public final static String fieldNameArchiveIdRaw = "archiveId";
	public final static String fieldNameSecretRaw = "secret";
	public final static String fieldNameReadUpdateTimeRaw = "readUpdateTime";
	public final static String fieldNameIdxRaw = "idx";
	public final static String fieldNameVidRaw = "vid";
	public final static String fieldNameBookRaw = "book";
	public final static String fieldNameIdRaw = "id";
	public final static String fieldNameReadProgressRaw = "readProgress";
	public final static String fieldNameShowRaw = "show";
	public final static String fieldNameTypeRaw = "type";
	public final static String fieldNameIsTopRaw = "isTop";
	public final static String fieldNameAlbumIdRaw = "albumId";
	public final static String fieldNameIntergrateAttrRaw = "intergrateAttr";

	/**
	 * Ensures the id column is always selected. For example, ("vid") becomes ["vid", "id"], while
	 * ("id", "vid") is used unchanged.
	 */
	public static String getQueryFields(String... fields) {
		String[] thisFields;
		boolean needAdd = true;
		for (String field : fields) {
			if (field.equals(fieldNameIdRaw)) {
				needAdd = false;
				break;
			}
		}
		if (needAdd) {
			thisFields = new String[fields.length + 1];
			System.arraycopy(fields, 0, thisFields, 0, fields.length);
			thisFields[fields.length] = fieldNameIdRaw;
		} else {
			thisFields = fields;
		}
		return generatePrefixedFields(tableName, thisFields);
	}
	
	public static String getAllQueryFields() {
		// Lists all 18 columns of COLUMNS. convertFrom caches an item only when it read exactly
		// that many columns.
		String[] fields = { 
				fieldNameIntergrateAttrRaw,
				fieldNameIdRaw,
				fieldNameBookRaw,
				fieldNameVidRaw,
				fieldNameIdxRaw,
				fieldNameReadUpdateTimeRaw,
				fieldNameSecretRaw,
				fieldNameArchiveIdRaw,
				fieldNameErrorCountRaw,
				fieldNameOfflineRaw,
				fieldNameFinishReadingRaw,
				fieldNameMadarinLatinRaw,
				fieldNameAuthorLatinRaw,
				fieldNameReadProgressRaw,
				fieldNameShowRaw,
				fieldNameTypeRaw,
				fieldNameIsTopRaw,
				fieldNameAlbumIdRaw
				};
		return generatePrefixedFields(tableName, fields);
	}
	
	public static void migrateData(SQLiteDatabase db, LinkedHashMap<String, String> newColumns) {
		// Runs only when newColumns is non-null and non-empty, and its size differs from COLUMNS.
		if (newColumns != null && newColumns.size() > 0 && newColumns.size() != COLUMNS.size()) {
			List<String> existColumns = Domain.getExistColumns(db, tableName);
			for (Map.Entry<String, String> entry : newColumns.entrySet()) {
				String field = entry.getKey();
				if (field != null && field.equals(fieldNameIntergrateAttrRaw)) {
					// move the legacy "paid" column into the integrated attr bits
					if (existColumns.contains("paid")) {
						// Rows whose legacy paid column equals 1 get ATTR_PAID ORed into
						// intergrateAttr. Other bits and rows with any other paid value are left
						// unchanged.
						String sqlMigratePaid = "UPDATE " + tableName + " SET " + fieldNameIntergrateAttrRaw 
								+ " = " + fieldNameIntergrateAttrRaw + " | " + ATTR_PAID
								+ " where " + ATTR_PAID + " = paid";
						db.execSQL(sqlMigratePaid);
					}
				}
			}
		}
	}
	
	@Override
	public void convertFrom(Cursor cursor) {
		String[] columnNames = cursor.getColumnNames();
		// Cursors that are not AbstractCursor, or that have no column names, leave the item
		// untouched.
		if (columnNames != null && cursor instanceof AbstractCursor) {
			AbstractCursor quick = (AbstractCursor) cursor;
			// cache clone support
			if (Cache.from(quick.getDatabase()).<ShelfItem>getCache(ShelfItem.class).clone(quick, this, null)) {
				return;
			}
			boolean isAttrFull = true;
			for (int i = 0; i < columnNames.length; ++i) {
				int fieldNameHash = columnNames[i].hashCode();
				if (fieldNameHash == fieldHashCodeId) {
					this.id = quick.getInt(i);
					this.setMask(fieldMaskId);
					
				} else if (fieldNameHash == fieldHashCodeBook) {
					// The nested Book is read from the same cursor row. If its key lookup throws,
					// this.book keeps its previous value; if the Book reports cardinality zero,
					// the book is set to null and the row is not cached.
					Book fd = new Book();
					fd.convertFrom(quick);
					try {
						fd.getPrimaryKeyValue();
						isAttrFull &= (fd.cardinality() != 0);
						if (fd.cardinality() == 0) {
							fd = null;
						}
						this.book = fd;
					} catch (Exception e) {
					}
					if (this.book != null) {
						setMask(fieldMaskBook);
					}
					
				} else if (fieldNameHash == fieldHashCodeVid) {
					this.vid = quick.getString(i);
					this.setMask(fieldMaskVid);
					
				} else if (fieldNameHash == fieldHashCodeIdx) {
					// The mask is set only when the read value differs from the current field. For
					// a new item, a value equal to the default (for example show = 1) stays
					// unmarked, so convertTo will not write it back.
					long tmpIdx = quick.getLong(i);
					if (this.idx != tmpIdx) {
						this.idx = tmpIdx;
						setMask(fieldMaskIdx);
					}
				} else if (fieldNameHash == fieldHashCodeReadUpdateTime) {
					Date mTime = quick.getDate(i);
					if (this.readUpdateTime != mTime) {
						this.readUpdateTime = mTime;
						setMask(fieldMaskReadUpdateTime);
					}
				} else if (fieldNameHash == fieldHashCodeSecret) {
					int iSecret = quick.getInt(i);
					if (this.secret != iSecret) {
						this.secret = iSecret;
						setMask(fieldMaskSecret);
					}
				} else if (fieldNameHash == fieldHashCodeArchiveId) {
					int tmpArchiveId = quick.getInt(i);
					if (this.archiveId != tmpArchiveId) {
						this.archiveId = tmpArchiveId;
						setMask(fieldMaskArchiveId);
					}
				} else if (fieldNameHash == fieldHashCodeErrorCount) {
					int tmpErrorCount = quick.getInt(i);
					if (this.errorCount != tmpErrorCount) {
						this.errorCount = tmpErrorCount;
						setMask(fieldMaskErrorCount);
					}
				} else if (fieldNameHash == fieldHashCodeOffline) {
					int tmpOffline = quick.getInt(i);
					if (this.offline != tmpOffline) {
						this.offline = tmpOffline;
						setMask(fieldMaskOffline);
					}
				} else if (fieldNameHash == fieldHashCodeFinishReading) {
					boolean tmpBoolean;
					int tmpIntBool = quick.getInt(i);
					// Only the stored value 1 becomes true; 0 and any other integer read as false.
					if (tmpIntBool == 1) {
						tmpBoolean = true;
					} else {
						tmpBoolean = false;
					}
					if (this.finishReading != tmpBoolean) {
						this.finishReading = tmpBoolean;
						setMask(fieldMaskFinishReading);
					}
				} else if (fieldNameHash == fieldHashCodeMadarinLatin) {
					String tmpMadarinLatin = quick.getString(i);
					if (this.madarinLatin != tmpMadarinLatin) {
						this.madarinLatin = tmpMadarinLatin;
						setMask(fieldMaskMadarinLatin);
					}
				} else if (fieldNameHash == fieldHashCodeAuthorLatin) {
					String tmpAuthorLatin = quick.getString(i);
					if (this.authorLatin != tmpAuthorLatin) {
						this.authorLatin = tmpAuthorLatin;
						setMask(fieldMaskAuthorLatin);
					}
				} else if (fieldNameHash == fieldHashCodeReadProgress) {
					int tmpProgress = quick.getInt(i);
					if (this.readProgress != tmpProgress) {
						this.readProgress = tmpProgress;
						setMask(fieldMaskReadProgress);
					}
				} else if (fieldNameHash == fieldHashCodeShow) {
					int tmpShow = quick.getInt(i);
					if (this.show != tmpShow) {
						this.show = tmpShow;
						setMask(fieldMaskShow);
					}
				} else if (fieldNameHash == fieldHashCodeType) {
					// The id, vid and type columns are always marked, whatever their value, so a
					// read row keeps the key parts that getId and validPrimaryKeyOrThrow need.
					this.type = quick.getInt(i);
					this.setMask(fieldMaskType);
				} else if (fieldNameHash == fieldHashCodeIsTop) {
					int tmpIsTop = quick.getInt(i);
					if (isTop != tmpIsTop) {
						isTop = tmpIsTop;
						setMask(fieldMaskIsTop);
					}
				} else if (fieldNameHash == fieldHashCodeAlbumId) {
					String tmpAlbumId = quick.getString(i);
					if (albumId != tmpAlbumId) {
						albumId = tmpAlbumId;
						setMask(fieldMaskAlbumId);
					}
				} else if (fieldNameHash == fieldHashCodeIntergrateAttr) {
					// The flag masks are not set, so reading a row never turns into a bit update
					// on the next save.
					setIntergrateAttrMask = true;
					this.intergrateAttr = quick.getInt(i);
				}
			}

			// only cache rows read with every column and a complete book
			if (COLUMNS.size() == columnNames.length && isAttrFull) {
				// The cache key comes from getPrimaryKeyValue, which uses the read id, or hashes
				// book, vid and type if the id column was absent.
				Cache.from(quick.getDatabase()).<ShelfItem>getCache(ShelfItem.class).put(this.getPrimaryKeyValue(),
						this);
			}
		}
	}

	@Override
	public ContentValues convertTo() {
		ContentValues cv = new ContentValues();
		if (hasMask(fieldMaskId)) {
			cv.put(fieldNameIdRaw, id);
		}
		if (hasMask(fieldMaskBook)) {
			if (book != null) {
				// The Book's own key must be generated before its integer value is stored as the
				// book column.
				addFlatDomainForUpdate(book);
				book.generatePrimaryKeyOrThrow();
				cv.put(fieldNameBookRaw, book.getPrimaryKeyValue());
			}
		}
		if (hasMask(fieldMaskVid)) {
			cv.put(fieldNameVidRaw, vid);
		}
		if (hasMask(fieldMaskIdx)) {
			cv.put(fieldNameIdxRaw, idx);
		}
		if (hasMask(fieldMaskReadUpdateTime)) {
			// Stored as epoch milliseconds, and a null date is stored as 0.
			cv.put(fieldNameReadUpdateTimeRaw, readUpdateTime != null ? readUpdateTime.getTime() : 0L);
		}
		if (hasMask(fieldMaskSecret)) {
			cv.put(fieldNameSecretRaw, secret);
		}
		if (hasMask(fieldMaskArchiveId)) {
			cv.put(fieldNameArchiveIdRaw, archiveId);
		}
		if (hasMask(fieldMaskErrorCount)) {
			cv.put(fieldNameErrorCountRaw, errorCount);
		}
		if (hasMask(fieldMaskOffline)) {
			cv.put(fieldNameOfflineRaw, offline);
		}
		if (hasMask(fieldMaskFinishReading)) {
			// The intergrateAttr column is not written here; it goes through addAttrContentValues
			// or updateIntegratedAttr.
			cv.put(fieldNameFinishReadingRaw, finishReading);
		}
		if (hasMask(fieldMaskMadarinLatin)) {
			cv.put(fieldNameMadarinLatinRaw, madarinLatin);
		}
		if (hasMask(fieldMaskAuthorLatin)) {
			cv.put(fieldNameAuthorLatinRaw, authorLatin);
		}
		if (hasMask(fieldMaskReadProgress)) {
			cv.put(fieldNameReadProgressRaw, readProgress);
		}
		if (hasMask(fieldMaskShow)) {
			cv.put(fieldNameShowRaw, show);
		}
		if (hasMask(fieldMaskType)) {
			cv.put(fieldNameTypeRaw, type);
		}
		if (hasMask(fieldMaskIsTop)) {
			cv.put(fieldNameIsTopRaw, isTop);
		}
		if (hasMask(fieldMaskAlbumId)) {
			cv.put(fieldNameAlbumIdRaw, albumId);
		}
		return cv;
	}
	
	static {
		COLUMNS = new LinkedHashMap<String, String>();
		COLUMNS.put(fieldNameIdRaw, "integer primary key");
		COLUMNS.put(fieldNameBookRaw, "integer");
		COLUMNS.put(fieldNameVidRaw, "varchar");
		COLUMNS.put(fieldNameIdxRaw, "integer");
		COLUMNS.put(fieldNameReadUpdateTimeRaw, "integer");
		COLUMNS.put(fieldNameSecretRaw, "integer");
		COLUMNS.put(fieldNameArchiveIdRaw, "integer default 0");
		COLUMNS.put(fieldNameErrorCountRaw, "integer default 0");
		COLUMNS.put(fieldNameOfflineRaw, "integer default 0");
		COLUMNS.put(fieldNameFinishReadingRaw, "integer");
		COLUMNS.put(fieldNameMadarinLatinRaw, "varchar");
		COLUMNS.put(fieldNameAuthorLatinRaw, "varchar");
		COLUMNS.put(fieldNameReadProgressRaw, "integer default 0");
		COLUMNS.put(fieldNameShowRaw, "integer default 1");
		COLUMNS.put(fieldNameTypeRaw, "integer default 0");
		COLUMNS.put(fieldNameIsTopRaw, "integer default 0");
		COLUMNS.put(fieldNameAlbumIdRaw, "varchar");
		COLUMNS.put(fieldNameIntergrateAttrRaw, "integer default 0");
	}
	
	public static void createIndex(SQLiteDatabase db) {
		// One composite index covers lookups by vid, and by vid with readUpdateTime, with idx
		// last.
		db.execSQL("create index if not exists ShelfItem_unionIndex on ShelfItem(vid, readUpdateTime, idx)");
	}

	public static void delete(SQLiteDatabase db, String whereClause,
			String[] whereArgs) {
		// Deletes rows directly by where clause, without loading them as ShelfItem objects.
		db.delete(tableName, whereClause, whereArgs);
	}

	@Override
	protected String getTableName() {
		return tableName;
	}

	@Override
	protected int getIntegratedAttrCount() {
		// Equals the number of ATTR flags, 1, 2, 4, 8 and 16, stored in intergrateAttr.
		int ret = 5;
		return ret;
	}

	/**
	 * Equals the highest field mask number, 22.
	 */
	private final static int fieldCount = 22;

}
