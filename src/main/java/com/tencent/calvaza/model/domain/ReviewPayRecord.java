/*
 * Maps one ReviewPayRecord table row to an object whose fields each carry a set-mask, so only
 * fields that were set get written or copied. Static helpers create, drop and upgrade the table
 * from COLUMNS, and they build table-prefixed select lists that always include the id key. The
 * integer id is not chosen freely: it is derived by hashing hid, and setHid clears the id mask so
 * the next getId recomputes it. Rows come in through convertFrom, which matches cursor column
 * names by hash. They go out through convertTo, which stores the author as its User key and
 * reviewIds as JSON text.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashMap;
import java.util.List;

import moai.storage.Cache;
import moai.storage.Domain;

public class ReviewPayRecord extends Domain implements Cloneable {

	/**
	 * Mask numbers run from 1 to 8, one per field. fieldCount equals the highest of them, and
	 * convertFrom compares it with cardinality() to decide whether a loaded record is cached.
	 */
	private static final int fieldMaskId = 1;
	private static final int fieldMaskHid = 2;
	private static final int fieldMaskReviewId = 3;
	private static final int fieldMaskTitle = 4;
	private static final int fieldMaskAuthor = 5;
	private static final int fieldMaskAccountId = 6;
	private static final int fieldMaskLectureType = 7;
	private static final int fieldMaskReviewIds = 8;
	private static final int fieldCount = 8;
	private static final String primaryKey = "id";
	/**
	 * A cursor column fills a field only when its name hashes like "ReviewPayRecord_" plus the
	 * field name, so columns have to arrive in that prefixed form. Any other column is skipped.
	 */
	private static final int fieldHashCodeId = "ReviewPayRecord_id".hashCode();
	private static final int fieldHashCodeHid = "ReviewPayRecord_hid".hashCode();
	private static final int fieldHashCodeReviewId = "ReviewPayRecord_reviewId".hashCode();
	private static final int fieldHashCodeTitle = "ReviewPayRecord_title".hashCode();
	private static final int fieldHashCodeAuthor = "ReviewPayRecord_author".hashCode();
	private static final int fieldHashCodeAccountId = "ReviewPayRecord_accountId".hashCode();
	private static final int fieldHashCodeLectureType = "ReviewPayRecord_lectureType".hashCode();
	private static final int fieldHashCodeReviewIds = "ReviewPayRecord_reviewIds".hashCode();


	public static final String tableName = "ReviewPayRecord";
	
	public static final String fieldNameId = tableName + ".id";
	public static final String fieldNameIdRaw = "id";
	public static final String fieldNameHid = tableName + ".hid";
	public static final String fieldNameHidRaw = "hid";
	public static final String fieldNameReviewId = tableName + ".reviewId";
	public static final String fieldNameReviewIdRaw = "reviewId";
	public static final String fieldNameTitle = tableName + ".title";
	public static final String fieldNameTitleRaw = "title";
	public static final String fieldNameAuthor = tableName + ".author";
	public static final String fieldNameAuthorRaw = "author";
	public static final String fieldNameAccountId = tableName + ".accountId";
	public static final String fieldNameAccountIdRaw = "accountId";
	public static final String fieldNameLectureType = tableName + ".lectureType";
	public static final String fieldNameLectureTypeRaw = "lectureType";
	public static final String fieldNameReviewIds = tableName + ".reviewIds";
	public static final String fieldNameReviewIdsRaw = "reviewIds";
	/**
	 * Insertion order is kept, so the table is created and upgraded with the columns in this
	 * order. author is an integer because it holds the User's primary key, and reviewIds is
	 * varchar because the list is stored as JSON text.
	 */
	private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
	static{
		COLUMNS.put("id", "integer primary key");
		COLUMNS.put("hid", "varchar");
		COLUMNS.put("reviewId", "varchar");
		COLUMNS.put("title", "varchar");
		COLUMNS.put("author", "integer");
		COLUMNS.put("accountId", "integer");
		COLUMNS.put("lectureType", "integer");
		COLUMNS.put("reviewIds", "varchar");
	}

	public static void createTable(SQLiteDatabase db){
		Domain.createTable(db, tableName, COLUMNS);
	}

	public static void dropTable(SQLiteDatabase db){
		Domain.dropTable(db, tableName);
	}

	/**
	 * Returns the columns that Domain.upgradeTable reports as added, after first passing them to
	 * migrateData.
	 */
	public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase db){
		LinkedHashMap<String, String> addedColumns = Domain.upgradeTable(db, tableName, COLUMNS);
		migrateData(db, addedColumns);

		return addedColumns;
	}

	public static void migrateData(SQLiteDatabase db, LinkedHashMap<String, String> addedColumns){

	}

	/**
	 * Appends id when the caller left it out, so every loaded row can be keyed. For example,
	 * ("title") yields the prefixed fields title and id, and a call with no names yields id alone.
	 * A null name throws NullPointerException in the equals check.
	 */
	public static String getQueryFields(String... columnNames) {
		boolean exists = false;
		for (int i=0; i<columnNames.length; i++) {
			if (columnNames[i].equals(primaryKey)) {
				exists = true;
				break;
			}
		}
		if (exists) {
			return generatePrefixedFields(tableName, columnNames);
		} else {
			// the primary key is always queried
			String[] extra = new String[columnNames.length+1];
			System.arraycopy(columnNames, 0, extra, 0, columnNames.length);
			extra[columnNames.length] = primaryKey;
			return generatePrefixedFields(tableName, extra);
		}
	}

	public static String getAllQueryFields() {
		return generatePrefixedFields(tableName, new String[]{"id", "hid", "reviewId", "title", "author", "accountId", "lectureType", "reviewIds"});
	}

	public static void delete(SQLiteDatabase db, String whereClause, String[] whereArgs) {
		db.delete(tableName, whereClause, whereArgs);
	}

	public static void createIndex(SQLiteDatabase db){

	}

	private int id;
	public void setId(int value) {
		setMask(fieldMaskId);
		this.id = value;
	}

	/**
	 * hid is the only input to the key hash, so a record without it cannot obtain an id.
	 */
	private void validPrimaryKeyOrThrow() {
		if (!hasMask(fieldMaskHid)) {
			throw new RuntimeException("hid is/are required to generate primaryKey before saving");
		}
	}

	/**
	 * getId runs before the mask test and fills an unset id from hid, in which case the comparison
	 * always passes. Only an id set explicitly (by setId, a cursor or cloneFrom) that differs from
	 * hashId(hid) makes this throw.
	 */
	@Override
	protected void generatePrimaryKeyOrThrow() {
		validPrimaryKeyOrThrow();
		int generateId = generateId();
		int existId = getId();
		if (hasMask(fieldMaskId)) {
			if (generateId != existId) {
				throw new RuntimeException(String.format("id=%d is not match to generateId(hid)=%d", existId, generateId));
			}
		}
		setId(generateId);
	}

	/**
	 * Computes the same key that a record holding this hid would get, without building a record.
	 */
	public static int generateId(String hid) {
	return hashId(hid);
	}

	private int generateId() {
	return hashId(hid);
	}

	@Override
	public int getPrimaryKeyValue() {
		return getId();
	}
			
	/**
	 * Throws RuntimeException when neither id nor hid has been set.
	 */
	public int getId() {
		// the id is derived from hid when not set explicitly
		if (!hasMask(fieldMaskId)) {
		  validPrimaryKeyOrThrow();
		  setId(generateId());
	}

		return id;
	}

	private String hid;
	/**
	 * Clearing the id mask discards any id set before this call. The next getId or
	 * generatePrimaryKeyOrThrow then rederives it from the new hid.
	 */
	public void setHid(String value) {
		setMask(fieldMaskHid);

		clearMask(fieldMaskId);
		this.hid = value;
	}

	public String getHid() {
		return this.hid;
	}

	private String reviewId;
	public void setReviewId(String value) {
		setMask(fieldMaskReviewId);
		this.reviewId = value;
	}

	public String getReviewId() {
		return this.reviewId;
	}

	private String title;
	public void setTitle(String value) {
		setMask(fieldMaskTitle);
		this.title = value;
	}

	public String getTitle() {
		return this.title;
	}

	/**
	 * Persisted as the User's integer primary key rather than the object itself; see convertTo.
	 */
	private User author;
	public void setAuthor(User value) {
		setMask(fieldMaskAuthor);
		this.author = value;
	}

	public User getAuthor() {
		return this.author;
	}

	private int accountId;
	public void setAccountId(int value) {
		setMask(fieldMaskAccountId);
		this.accountId = value;
	}

	public int getAccountId() {
		return this.accountId;
	}

	private int lectureType;
	public void setLectureType(int value) {
		setMask(fieldMaskLectureType);
		this.lectureType = value;
	}

	public int getLectureType() {
		return this.lectureType;
	}

	private List<String> reviewIds;
	public void setReviewIds(List<String> value) {
		setMask(fieldMaskReviewIds);
		this.reviewIds = value;
	}

	public List<String> getReviewIds() {
		return this.reviewIds;
	}

	@Override
	public void convertFrom(Cursor c) {
		String[] columnNames = c.getColumnNames();
		if (columnNames == null || !(c instanceof AbstractCursor)) {
			return;
		}
		final AbstractCursor abstractCursor = (AbstractCursor)c;

		// When the per-database cache for this class reports that it filled this object, the row
		// is not parsed again.
		if (Cache.from(abstractCursor.getDatabase()).getCache(ReviewPayRecord.class).clone(abstractCursor, this, null)){
			return;
		}

		// Becomes false when the author built from the row has no fields. Such a record is then
		// neither registered with dirtyGuard nor cached.
		boolean hasAllReference = true;

		for (int i=0; i<columnNames.length; i++) {
			final int nameHashCode = columnNames[i].hashCode();
			if(nameHashCode == fieldHashCodeId){
				setId(abstractCursor.getInt(i));
			}else if(nameHashCode == fieldHashCodeHid){
				// Assigned directly instead of through setHid. setHid would clear an id mask
				// already set by an id column read earlier in this loop.
				this.hid = abstractCursor.getString(i);
				setMask(fieldMaskHid);
			}else if(nameHashCode == fieldHashCodeReviewId){
				setReviewId(abstractCursor.getString(i));
			}else if(nameHashCode == fieldHashCodeTitle){
				setTitle(abstractCursor.getString(i));
			}else if(nameHashCode == fieldHashCodeAuthor){
					// The User is filled from the same cursor row, so its own columns must be in
					// the select list. A User with no fields is turned into null, and an exception
					// leaves author unassigned. The mask is set only when an author is present.
					User referenceDomain = new User();
				referenceDomain.convertFrom(abstractCursor);
					try {
					referenceDomain.getPrimaryKeyValue();
					hasAllReference = (referenceDomain.cardinality() != 0) && hasAllReference;
					if (referenceDomain.cardinality() == 0) {
					        referenceDomain = null;
					}
					this.author = referenceDomain;
			    }catch(Exception e) {}
				if (getAuthor() != null) {
				    setMask(fieldMaskAuthor);
				}
			}else if(nameHashCode == fieldHashCodeAccountId){
				setAccountId(abstractCursor.getInt(i));
			}else if(nameHashCode == fieldHashCodeLectureType){
				setLectureType(abstractCursor.getInt(i));
			}else if(nameHashCode == fieldHashCodeReviewIds){
				setReviewIds(JSON.parseArray(abstractCursor.getString(i), String.class));
			}
		}
		// Registration needs both a key and a complete author reference.
		if (hasMask(fieldMaskId) && hasAllReference) {
			dirtyGuard(abstractCursor.getDatabase(), tableName, getPrimaryKeyValue()).add(this);
		}
		// Caching happens only when cardinality() reaches fieldCount (8) and the author reference
		// is complete. Later loads of the same key can then be answered by the cache check above.
		if (fieldCount == cardinality() && hasAllReference) {
		    Cache.from(abstractCursor.getDatabase()).getCache(ReviewPayRecord.class).put(getPrimaryKeyValue(), this);
		}

		}

	@Override
	public ContentValues convertTo() {
		final ContentValues values = new ContentValues();
		if (hasMask(fieldMaskId)) {
			values.put("id", id);
		}
		if (hasMask(fieldMaskHid)) {
			values.put("hid", hid);
		}
		if (hasMask(fieldMaskReviewId)) {
			values.put("reviewId", reviewId);
		}
		if (hasMask(fieldMaskTitle)) {
			values.put("title", title);
		}
		if (hasMask(fieldMaskAuthor)) {
			if (author != null) {
				// The author's generatePrimaryKeyOrThrow runs before its key is read, so the
				// stored integer matches the User's derived id.
				addFlatDomainForUpdate(author);
				author.generatePrimaryKeyOrThrow();
				values.put("author", author.getPrimaryKeyValue());
			}
		}
		if (hasMask(fieldMaskAccountId)) {
			values.put("accountId", accountId);
		}
		if (hasMask(fieldMaskLectureType)) {
			values.put("lectureType", lectureType);
		}
		if (hasMask(fieldMaskReviewIds)) {
			// Pairs with JSON.parseArray in convertFrom, so the list round-trips as a JSON array
			// string.
			values.put("reviewIds", toJSONString(reviewIds));
		}
		return values;

	}

	@Override
	public String getPrimaryKeyName() {
		return primaryKey;
	}
	
	@Override
	protected String getTableName() {
		return tableName;
	}

	private void updateRelation(SQLiteDatabase db){
	}

	@Override
	protected void onReplace(SQLiteDatabase db) {
	  updateRelation(db);
	}
	
	@Override
	protected void onUpdate(SQLiteDatabase db) {
	  updateRelation(db);
	}

	@Override
	protected void onDelete(SQLiteDatabase db) {
	}

	@Override
	public ReviewPayRecord clone() throws CloneNotSupportedException {
		ReviewPayRecord cloned = (ReviewPayRecord) super.clone();
		if(hasMask(fieldMaskAuthor) && getAuthor() != null){
			cloned.setAuthor(getAuthor().clone());
		}
		return cloned;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends Domain> void cloneFrom(T src) {
		if(!(src instanceof ReviewPayRecord)){
			throw new RuntimeException("cloneFrom different type " + src.getClass());
		}
		ReviewPayRecord srcObj = (ReviewPayRecord)src;
		if (srcObj.hasMask(fieldMaskId)) {
			setId(srcObj.getId());
		}
		if (srcObj.hasMask(fieldMaskHid)) {
			setHid(srcObj.getHid());
		}
		if (srcObj.hasMask(fieldMaskReviewId)) {
			setReviewId(srcObj.getReviewId());
		}
		if (srcObj.hasMask(fieldMaskTitle)) {
			setTitle(srcObj.getTitle());
		}
		if (srcObj.hasMask(fieldMaskAuthor)) {
			setAuthor(srcObj.getAuthor());
		}
		if (srcObj.hasMask(fieldMaskAccountId)) {
			setAccountId(srcObj.getAccountId());
		}
		if (srcObj.hasMask(fieldMaskLectureType)) {
			setLectureType(srcObj.getLectureType());
		}
		if (srcObj.hasMask(fieldMaskReviewIds)) {
			setReviewIds(srcObj.getReviewIds());
		}
	}

	@Override
	public String toString() {
		return "hid=" + getHid();
	}

	/**
	 * Calls getId, so it throws when neither id nor hid is set.
	 */
	public String completeString(SQLiteDatabase db) {
		final StringBuilder sb = new StringBuilder();
		sb.append("Id=").append(getId()).append(" ");
		sb.append("Hid=").append(getHid()).append(" ");
		sb.append("ReviewId=").append(getReviewId()).append(" ");
		sb.append("Title=").append(getTitle()).append(" ");
		sb.append("Author=").append(getAuthor()).append(" ");
		sb.append("AccountId=").append(getAccountId()).append(" ");
		sb.append("LectureType=").append(getLectureType()).append(" ");
		sb.append("ReviewIds=").append(getReviewIds()).append(" ");
		return sb.toString();
	}

}
