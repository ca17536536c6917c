/*
 * Maps one ReviewReward table row to an object with masked fields, where only set fields are
 * written or copied. Its integer id is derived by hashing reviewId, and setReviewId clears the id
 * mask so the next getId recomputes it. Static helpers manage the table from COLUMNS and build
 * prefixed select lists that always include id. convertFrom reads id, reviewId and rewardMotto
 * from a cursor. convertTo writes rewardUser as the joined primary keys of its User list.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashMap;
import java.util.List;

import moai.storage.Cache;
import moai.storage.Domain;

public class ReviewReward extends Domain implements Cloneable {

	/**
	 * Four masks, one per field. fieldCount (4) is the cardinality a loaded record must reach
	 * before it is cached.
	 */
	private static final int fieldMaskId = 1;
	private static final int fieldMaskReviewId = 2;
	private static final int fieldMaskRewardMotto = 3;
	private static final int fieldMaskRewardUser = 4;
	private static final int fieldCount = 4;
	private static final String primaryKey = "id";
	/**
	 * Matched against the hash of each cursor column name, so only columns named "ReviewReward_"
	 * plus the field name are read.
	 */
	private static final int fieldHashCodeId = "ReviewReward_id".hashCode();
	private static final int fieldHashCodeReviewId = "ReviewReward_reviewId".hashCode();
	private static final int fieldHashCodeRewardMotto = "ReviewReward_rewardMotto".hashCode();
	private static final int fieldHashCodeRewardUser = "ReviewReward_rewardUser".hashCode();


	public static final String tableName = "ReviewReward";
	
	public static final String fieldNameId = tableName + ".id";
	public static final String fieldNameIdRaw = "id";
	public static final String fieldNameReviewId = tableName + ".reviewId";
	public static final String fieldNameReviewIdRaw = "reviewId";
	public static final String fieldNameRewardMotto = tableName + ".rewardMotto";
	public static final String fieldNameRewardMottoRaw = "rewardMotto";
	public static final String fieldNameRewardUser = tableName + ".rewardUser";
	public static final String fieldNameRewardUserRaw = "rewardUser";
	/**
	 * rewardUser is varchar because convertTo stores the users' keys joined into one string.
	 */
	private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
	static{
		COLUMNS.put("id", "integer primary key");
		COLUMNS.put("reviewId", "varchar");
		COLUMNS.put("rewardMotto", "varchar");
		COLUMNS.put("rewardUser", "varchar");
	}

	public static void createTable(SQLiteDatabase db){
		Domain.createTable(db, tableName, COLUMNS);
	}

	public static void dropTable(SQLiteDatabase db){
		Domain.dropTable(db, tableName);
	}

	public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase db){
		LinkedHashMap<String, String> addedColumns = Domain.upgradeTable(db, tableName, COLUMNS);
		migrateData(db, addedColumns);

		return addedColumns;
	}

	public static void migrateData(SQLiteDatabase db, LinkedHashMap<String, String> addedColumns){

	}

	/**
	 * Same rule as the other domains: id is appended when missing. For example, ("rewardMotto")
	 * becomes the prefixed fields rewardMotto and id.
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
		return generatePrefixedFields(tableName, new String[]{"id", "reviewId", "rewardMotto", "rewardUser"});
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
	 * reviewId is the sole input to the key hash, so it must be set before an id can be produced.
	 */
	private void validPrimaryKeyOrThrow() {
		if (!hasMask(fieldMaskReviewId)) {
			throw new RuntimeException("reviewId is/are required to generate primaryKey before saving");
		}
	}

	/**
	 * An explicitly set id that differs from hashId(reviewId) throws. An unset id is filled by
	 * getId first and so always matches.
	 */
	@Override
	protected void generatePrimaryKeyOrThrow() {
		validPrimaryKeyOrThrow();
		int generateId = generateId();
		int existId = getId();
		if (hasMask(fieldMaskId)) {
			if (generateId != existId) {
				throw new RuntimeException(String.format("id=%d is not match to generateId(reviewId)=%d", existId, generateId));
			}
		}
		setId(generateId);
	}

	/**
	 * Gives the key a record with this reviewId would receive, without creating one.
	 */
	public static int generateId(String reviewId) {
	return hashId(reviewId);
	}

	private int generateId() {
	return hashId(reviewId);
	}

	@Override
	public int getPrimaryKeyValue() {
		return getId();
	}
			
	/**
	 * Throws RuntimeException when neither id nor reviewId has been set.
	 */
	public int getId() {
		// the id is derived from reviewId when not set explicitly
		if (!hasMask(fieldMaskId)) {
		  validPrimaryKeyOrThrow();
		  setId(generateId());
	}

		return id;
	}

	private String reviewId;
	/**
	 * Any id set before this call is discarded and rederived from the new reviewId on the next
	 * getId.
	 */
	public void setReviewId(String value) {
		setMask(fieldMaskReviewId);

		clearMask(fieldMaskId);
		this.reviewId = value;
	}

	public String getReviewId() {
		return this.reviewId;
	}

	private String rewardMotto;
	public void setRewardMotto(String value) {
		setMask(fieldMaskRewardMotto);
		this.rewardMotto = value;
	}

	public String getRewardMotto() {
		return this.rewardMotto;
	}

	private List<User> rewardUser;
	public void setRewardUser(List<User> value) {
		setMask(fieldMaskRewardUser);
		this.rewardUser = value;
	}

	public List<User> getRewardUser() {
		return this.rewardUser;
	}

	/**
	 * Cursors that are not AbstractCursor, or that report no column names, leave the object
	 * untouched.
	 */
	@Override
	public void convertFrom(Cursor c) {
		String[] columnNames = c.getColumnNames();
		if (columnNames == null || !(c instanceof AbstractCursor)) {
			return;
		}
		final AbstractCursor abstractCursor = (AbstractCursor)c;

		// When the per-database cache reports that it filled this object, the row is not read.
		if (Cache.from(abstractCursor.getDatabase()).getCache(ReviewReward.class).clone(abstractCursor, this, null)){
			return;
		}


		for (int i=0; i<columnNames.length; i++) {
			final int nameHashCode = columnNames[i].hashCode();
			if(nameHashCode == fieldHashCodeId){
				setId(abstractCursor.getInt(i));
			}else if(nameHashCode == fieldHashCodeReviewId){
				// Written directly so that an id mask set from an earlier id column is not
				// cleared, as setReviewId would do.
				this.reviewId = abstractCursor.getString(i);
				setMask(fieldMaskReviewId);
			}else if(nameHashCode == fieldHashCodeRewardMotto){
				setRewardMotto(abstractCursor.getString(i));
			}else if(nameHashCode == fieldHashCodeRewardUser){
				// the user list itself is not read from the cursor
				setMask(fieldMaskRewardUser);
			}
		}
		// Unlike ReviewPayRecord, there is no reference check here, so any row that supplied an id
		// is registered.
		if (hasMask(fieldMaskId) ) {
			dirtyGuard(abstractCursor.getDatabase(), tableName, getPrimaryKeyValue()).add(this);
		}
		// Because a rewardUser column alone sets its mask, a row with all four columns is cached
		// even though the rewardUser list stays unset.
		if (fieldCount == cardinality() ) {
		    Cache.from(abstractCursor.getDatabase()).getCache(ReviewReward.class).put(getPrimaryKeyValue(), this);
		}

		}

	@Override
	public ContentValues convertTo() {
		final ContentValues values = new ContentValues();
		if (hasMask(fieldMaskId)) {
			values.put("id", id);
		}
		if (hasMask(fieldMaskReviewId)) {
			values.put("reviewId", reviewId);
		}
		if (hasMask(fieldMaskRewardMotto)) {
			values.put("rewardMotto", rewardMotto);
		}
		// A null list with its mask on is left out of the values, as is any field never set.
		if (hasMask(fieldMaskRewardUser)) {
			if (rewardUser != null) {
				addFlatDomainForUpdate(rewardUser);
				// Lists.transform is a lazy view, so each user's getPrimaryKeyValue runs while
				// commaJoiner builds the single stored string.
				values.put("rewardUser", commaJoiner.join(Lists.transform(rewardUser, new Function<User, Integer>(){
					@Override
					public Integer apply(final User f) {
						return f.getPrimaryKeyValue();
					}
				})));
			}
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
	public ReviewReward clone() throws CloneNotSupportedException {
		ReviewReward cloned = (ReviewReward) super.clone();
		if(hasMask(fieldMaskRewardUser) && getRewardUser() != null){
			cloned.setRewardUser(Lists.transform(getRewardUser(), Domain.cloneFunc(User.class)));
		}
		return cloned;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends Domain> void cloneFrom(T src) {
		if(!(src instanceof ReviewReward)){
			throw new RuntimeException("cloneFrom different type " + src.getClass());
		}
		ReviewReward srcObj = (ReviewReward)src;
		if (srcObj.hasMask(fieldMaskId)) {
			setId(srcObj.getId());
		}
		if (srcObj.hasMask(fieldMaskReviewId)) {
			setReviewId(srcObj.getReviewId());
		}
		if (srcObj.hasMask(fieldMaskRewardMotto)) {
			setRewardMotto(srcObj.getRewardMotto());
		}
		if (srcObj.hasMask(fieldMaskRewardUser)) {
			setRewardUser(srcObj.getRewardUser());
		}
	}

	@Override
	public String toString() {
		return "reviewId=" + getReviewId();
	}

	/**
	 * Calls getId, which throws when neither id nor reviewId is set.
	 */
	public String completeString(SQLiteDatabase db) {
		final StringBuilder sb = new StringBuilder();
		sb.append("Id=").append(getId()).append(" ");
		sb.append("ReviewId=").append(getReviewId()).append(" ");
		sb.append("RewardMotto=").append(getRewardMotto()).append(" ");
		sb.append("RewardUser=").append(getRewardUser()).append(" ");
		return sb.toString();
	}

}
