/*
 * Maps one row of the FriendRank SQLite table, holding a User and per-row counts and flags, to and
 * from a Domain object. Each setter records a field mask, so convertTo writes only fields that
 * were set and cardinality() counts how many are present. The integer id is never chosen freely:
 * it is derived by hashId from the user's primary key and recomputed whenever the user changes.
 * Cursor reads dispatch on the hash of each column name, try the per-database Cache first, and put
 * fully loaded rows back into that cache.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.annotation.JSONField;
import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashMap;

import moai.storage.Cache;
import moai.storage.Domain;

public class FriendRank extends Domain implements Cloneable {
	public static final String tableName = "FriendRank";
	
	private final static String primaryKey = "id";
	/**
	 * Must equal the number of entries in COLUMNS: convertFrom caches a row only when
	 * cardinality() reaches this value.
	 */
	private final static int fieldCount = 9;

	public static final String fieldNameId = "FriendRank.id";
	public static final String fieldNameIdRaw = "id";
	public static final String fieldNameUser = "FriendRank.user";
	public static final String fieldNameUserRaw = "user";
	public static final String fieldNameReadingTime = "FriendRank.readingTime";
	public static final String fieldNameReadingTimeRaw = "readingTime";
	public static final String fieldNameRankWeek = "FriendRank.rankWeek";
	public static final String fieldNameRankWeekRaw = "rankWeek";
	public static final String fieldNameLikedCount = "FriendRank.likedCount";
	public static final String fieldNameLikedCountRaw = "likedCount";
	public static final String fieldNameIsLiked = "FriendRank.isLiked";
	public static final String fieldNameIsLikedRaw = "isLiked";
	public static final String fieldNameRankOrder = "FriendRank.rankOrder";
	public static final String fieldNameRankOrderRaw = "rankOrder";
	public static final String fieldNameIsPoked = "FriendRank.isPoked";
	public static final String fieldNameIsPokedRaw = "isPoked";
	public static final String fieldNamePokedCount = "FriendRank.pokedCount";
	public static final String fieldNamePokedCountRaw = "pokedCount";
	/**
	 * One mask number per column, 1 to 9, used with setMask, hasMask and clearMask to record which
	 * fields hold real values.
	 */
	private final static int fieldMaskId = 1;
	private final static int fieldMaskUser = 2;
	private final static int fieldMaskReadingTime = 3;
	private final static int fieldMaskRankWeek = 4;
	private final static int fieldMaskLikedCount = 5;
	private final static int fieldMaskIsLiked = 6;
	private final static int fieldMaskRankOrder = 7;
	private final static int fieldMaskIsPoked = 8;
	private final static int fieldMaskPokedCount = 9;
	/**
	 * convertFrom matches a cursor column by comparing its name's hashCode with these values. A
	 * column whose name does not hash like "FriendRank_<field>" is ignored.
	 */
	private final static int fieldHashCodeId = "FriendRank_id".hashCode();
	private final static int fieldHashCodeUser = "FriendRank_user".hashCode();
	private final static int fieldHashCodeReadingTime = "FriendRank_readingTime".hashCode();
	private final static int fieldHashCodeRankWeek = "FriendRank_rankWeek".hashCode();
	private final static int fieldHashCodeLikedCount = "FriendRank_likedCount".hashCode();
	private final static int fieldHashCodeIsLiked = "FriendRank_isLiked".hashCode();
	private final static int fieldHashCodeRankOrder = "FriendRank_rankOrder".hashCode();
	private final static int fieldHashCodeIsPoked = "FriendRank_isPoked".hashCode();
	private final static int fieldHashCodePokedCount = "FriendRank_pokedCount".hashCode();

	/**
	 * LinkedHashMap keeps insertion order, so createTable and upgradeTable see the columns in this
	 * order. user is an integer because convertTo stores the user's primary key value, not the
	 * object.
	 */
	private final static LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
	static {
		COLUMNS.put("id", "integer primary key");
		COLUMNS.put("user", "integer");
		COLUMNS.put("readingTime", "integer");
		COLUMNS.put("rankWeek", "integer");
		COLUMNS.put("likedCount", "integer");
		COLUMNS.put("isLiked", "integer");
		COLUMNS.put("rankOrder", "integer");
		COLUMNS.put("isPoked", "integer");
		COLUMNS.put("pokedCount", "integer");
	}

	public static void createTable(SQLiteDatabase db) {
		Domain.createTable(db, tableName, COLUMNS);
	}

	public static void dropTable(SQLiteDatabase db) {
		Domain.dropTable(db, tableName);
		
	}

	/**
	 * Columns that Domain.upgradeTable reports as newly added are handed to migrateData before
	 * being returned to the caller.
	 */
	public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase db) {
		LinkedHashMap<String, String> addedColumns = Domain.upgradeTable(db, tableName, COLUMNS);
		migrateData(db, addedColumns);
		return addedColumns;
	}

	public static void createIndex(SQLiteDatabase db) {
	}

	public static void migrateData(SQLiteDatabase db, LinkedHashMap<String, String> addedColumns) {
	}

	/**
	 * Ensures the primary key is always queried. For example, ("user", "rankWeek") becomes
	 * ("user", "rankWeek", "id") before prefixing, while ("id", "user") is passed unchanged. The
	 * match is an exact equals on "id", and a null entry throws NullPointerException.
	 */
	public static String getQueryFields(String... fields) {
		boolean hasPrimaryKey = false;
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].equals(primaryKey)) {
				hasPrimaryKey = true;
				break;
			}
		}

		if (hasPrimaryKey) {
			return generatePrefixedFields(tableName, fields);
		} else {
			String[] newFields = new String[fields.length + 1];
			System.arraycopy(fields, 0, newFields, 0, fields.length);
			newFields[fields.length] = primaryKey;
			return generatePrefixedFields(tableName, newFields);
		}
	}

	public static String getAllQueryFields() {
		// Same names and order as COLUMNS; keep both in step when adding a column.
		return generatePrefixedFields(tableName, new String[] {"id", "user", "readingTime", "rankWeek", "likedCount", "isLiked", "rankOrder", "isPoked", "pokedCount"});
	}

	public static void delete(SQLiteDatabase db, String whereClause, String[] whereArgs) {
		db.delete(tableName, whereClause, whereArgs);
	}

	/**
	 * These defaults are what getters return for fields never set or read; hasMask, not the value,
	 * tells whether a field is present.
	 */
	private int id = 0;
	private User user = null;
	private int readingTime = 0;
	private int rankWeek = 0;
	private int likedCount = 0;
	private boolean isLiked = false;
	private int rankOrder = 0;
	private boolean isPoked = false;
	private int pokedCount = 0;

	public void setId(final int id) {
		setMask(fieldMaskId);
		this.id = id;
	}

	/**
	 * id is a hash of the user's key, so no id can be produced before a user has been set.
	 */
	private void validPrimaryKeyOrThrow() {
		if (!hasMask(fieldMaskUser)) {
			throw new RuntimeException("user is/are required to generate primaryKey before saving");
		}
	}

	/**
	 * If an id was set explicitly and differs from the hash of the current user, saving throws.
	 * For example, setUser(u) then setId(5) fails here unless hashId(u's key) is 5; otherwise the
	 * derived id is stored and masked.
	 */
	@Override
	protected void generatePrimaryKeyOrThrow() {
		validPrimaryKeyOrThrow();
		int generatedId = generateId();
		int id = getId(); //will generate id. so we have to get previous id value first
		if (hasMask(fieldMaskId) && generatedId != id) {
			throw new RuntimeException(String.format("id=%d is not match to generateId(user)=%d", id, generatedId));
		}
		setId(generatedId);
	}

	/**
	 * Lets callers compute the id for a user without building a FriendRank; a null user throws
	 * NullPointerException.
	 */
	public static int generateId(final User user) {
		return hashId(user.getPrimaryKeyValue());
	}

	/**
	 * Reads the user field directly, so a user mask set through setUser(null) leads to a
	 * NullPointerException here.
	 */
	private int generateId() {
		return hashId(user.getPrimaryKeyValue());
	}

	@Override
	public int getPrimaryKeyValue() {
		return getId();
	}

	/**
	 * Lazily derives and caches the id on first read when none is masked; throws the
	 * RuntimeException from validPrimaryKeyOrThrow if no user is set either.
	 */
	public int getId() {
		if (!hasMask(fieldMaskId)) {
			validPrimaryKeyOrThrow();
			setId(generateId());
		}
		return id;
	}

	/**
	 * Because the id mask is cleared here, a setId made before setUser has no lasting effect; the
	 * next getId rehashes the new user.
	 */
	public void setUser(final User user) {
		setMask(fieldMaskUser);
		clearMask(fieldMaskId); // invalidate id field, will regenerate when getId()
		this.user = user;
	}

	public User getUser() {
		return user;
	}

	public void setReadingTime(final int readingTime) {
		setMask(fieldMaskReadingTime);
		this.readingTime = readingTime;
	}

	public int getReadingTime() {
		return readingTime;
	}

	public void setRankWeek(final int rankWeek) {
		setMask(fieldMaskRankWeek);
		this.rankWeek = rankWeek;
	}

	public int getRankWeek() {
		return rankWeek;
	}

	public void setLikedCount(final int likedCount) {
		setMask(fieldMaskLikedCount);
		this.likedCount = likedCount;
	}

	public int getLikedCount() {
		return likedCount;
	}

	public void setIsLiked(final boolean isLiked) {
		setMask(fieldMaskIsLiked);
		this.isLiked = isLiked;
	}

	public boolean getIsLiked() {
		return isLiked;
	}

	/**
	 * fastjson maps the JSON key "order" to this field, while the database column stays
	 * "rankOrder".
	 */
	@JSONField(name = "order")
	public void setRankOrder(final int rankOrder) {
		setMask(fieldMaskRankOrder);
		this.rankOrder = rankOrder;
	}

	@JSONField(name = "order")
	public int getRankOrder() {
		return rankOrder;
	}

	public void setIsPoked(final boolean isPoked) {
		setMask(fieldMaskIsPoked);
		this.isPoked = isPoked;
	}

	public boolean getIsPoked() {
		return isPoked;
	}

	public void setPokedCount(final int pokedCount) {
		setMask(fieldMaskPokedCount);
		this.pokedCount = pokedCount;
	}

	public int getPokedCount() {
		return pokedCount;
	}

	/**
	 * Returns without reading anything if the cursor reports no column names or is not an
	 * AbstractCursor. If the cache can fill this object for the row, the per-column loop is
	 * skipped.
	 */
	public void convertFrom(final Cursor c) {
		final String[] fields = c.getColumnNames();
		if ((fields == null) || !(c instanceof AbstractCursor)) {
			return;
		}
		AbstractCursor cr = (AbstractCursor) c;
		if (Cache.from(cr.getDatabase()).getCache(FriendRank.class).clone(cr, this, null)) {
			return;
		}
		boolean isFullDomain = true;
		for (int i = 0; i < fields.length; i++) {
			final int hashCode = fields[i].hashCode();
			if (hashCode == fieldHashCodeId) {
				this.id = cr.getInt(i);
				setMask(fieldMaskId);
			}
			else if (hashCode == fieldHashCodeUser) {
				// The user is rebuilt by a new User reading the same cursor row; the value in
				// column i itself is not read. A User that reads no fields leaves this.user null
				// and marks the row as not full. Any exception from getPrimaryKeyValue is
				// swallowed and leaves this.user as it was.
				User tmpObj = new User();
				tmpObj.convertFrom(cr);
				try {
					tmpObj.getPrimaryKeyValue();
					isFullDomain &= (tmpObj.cardinality() != 0);
					if (tmpObj.cardinality() == 0) {
						tmpObj = null;
					}
					this.user = tmpObj;
				}
				catch (Exception e) {
				}
				if (this.user != null) {
					setMask(fieldMaskUser);
				}
			}
			else if (hashCode == fieldHashCodeReadingTime) {
				this.readingTime = cr.getInt(i);
				setMask(fieldMaskReadingTime);
			}
			else if (hashCode == fieldHashCodeRankWeek) {
				this.rankWeek = cr.getInt(i);
				setMask(fieldMaskRankWeek);
			}
			else if (hashCode == fieldHashCodeLikedCount) {
				this.likedCount = cr.getInt(i);
				setMask(fieldMaskLikedCount);
			}
			else if (hashCode == fieldHashCodeIsLiked) {
				// Only the stored integer 1 reads as true; 0 or any other value gives false.
				this.isLiked = cr.getInt(i) == 1;
				setMask(fieldMaskIsLiked);
			}
			else if (hashCode == fieldHashCodeRankOrder) {
				this.rankOrder = cr.getInt(i);
				setMask(fieldMaskRankOrder);
			}
			else if (hashCode == fieldHashCodeIsPoked) {
				this.isPoked = cr.getInt(i) == 1;
				setMask(fieldMaskIsPoked);
			}
			else if (hashCode == fieldHashCodePokedCount) {
				this.pokedCount = cr.getInt(i);
				setMask(fieldMaskPokedCount);
			}
		}

		// Registration with dirtyGuard needs both an id column and a complete user, if one was
		// read.
		if (hasMask(fieldMaskId) && isFullDomain) {
			dirtyGuard(cr.getDatabase(), tableName, getPrimaryKeyValue()).add(this);
		}

		// Only rows with all nine fields present and a complete user enter the cache, so a later
		// convertFrom never gets a partial object from it.
		if (fieldCount == cardinality() && isFullDomain) {
			Cache.from(cr.getDatabase()).getCache(FriendRank.class).put(getPrimaryKeyValue(), this);
		}
	}

	/**
	 * Only masked fields are emitted. The id is written only if already masked; it is not
	 * generated here.
	 */
	public ContentValues convertTo() {
		final ContentValues cr = new ContentValues();
		if (hasMask(fieldMaskId)) {
			cr.put("id", this.id);
		}
		// The user column stores the user's primary key after generatePrimaryKeyOrThrow runs on
		// it, which can throw. The user is also passed to addFlatDomainForUpdate. A masked but
		// null user leaves the column out.
		if (hasMask(fieldMaskUser)) {
			if (this.user != null) {
				addFlatDomainForUpdate(this.user);
				this.user.generatePrimaryKeyOrThrow();
				cr.put("user", this.user.getPrimaryKeyValue());
			}
		}
		if (hasMask(fieldMaskReadingTime)) {
			cr.put("readingTime", this.readingTime);
		}
		if (hasMask(fieldMaskRankWeek)) {
			cr.put("rankWeek", this.rankWeek);
		}
		if (hasMask(fieldMaskLikedCount)) {
			cr.put("likedCount", this.likedCount);
		}
		if (hasMask(fieldMaskIsLiked)) {
			cr.put("isLiked", this.isLiked);
		}
		if (hasMask(fieldMaskRankOrder)) {
			cr.put("rankOrder", this.rankOrder);
		}
		if (hasMask(fieldMaskIsPoked)) {
			cr.put("isPoked", this.isPoked);
		}
		if (hasMask(fieldMaskPokedCount)) {
			cr.put("pokedCount", this.pokedCount);
		}
		return cr;
	}

	public String getPrimaryKeyName() {
		return primaryKey;
	}
	protected String getTableName() {
		return tableName;
	}

	protected void onDelete(SQLiteDatabase db) {
	}

	protected void onReplace(SQLiteDatabase db) {
		updateRelation(db);
	}

	protected void onUpdate(SQLiteDatabase db) {
		updateRelation(db);
	}

	/**
	 * super.clone copies fields and masks shallowly, then the user is replaced by its own clone.
	 * setUser clears the copy's id mask, so the copy derives its id again on the next getId.
	 */
	@Override
	public FriendRank clone() throws CloneNotSupportedException {
		FriendRank friendRank = (FriendRank) super.clone();
		if (hasMask(fieldMaskUser)) {
			friendRank.setUser(getUser().clone());
		}

		return friendRank;
	}

	/**
	 * Copies only the fields masked on the argument. Because id is copied before user, a copied
	 * user clears the id mask again and the id is re-derived from that user.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Domain> void cloneFrom(T destDomain) {
		if (!(destDomain instanceof FriendRank)) {
			throw new RuntimeException("cloneFrom different type " + destDomain.getClass());
		}

		FriendRank friendRank = (FriendRank) destDomain;
		if (friendRank.hasMask(fieldMaskId)) {
			// The id mask is set on the source, so getId returns its stored id without hashing.
			setId(friendRank.getId());
		}
		if (friendRank.hasMask(fieldMaskUser)) {
			setUser(friendRank.getUser());
		}
		if (friendRank.hasMask(fieldMaskReadingTime)) {
			setReadingTime(friendRank.getReadingTime());
		}
		if (friendRank.hasMask(fieldMaskRankWeek)) {
			setRankWeek(friendRank.getRankWeek());
		}
		if (friendRank.hasMask(fieldMaskLikedCount)) {
			setLikedCount(friendRank.getLikedCount());
		}
		if (friendRank.hasMask(fieldMaskIsLiked)) {
			setIsLiked(friendRank.getIsLiked());
		}
		if (friendRank.hasMask(fieldMaskRankOrder)) {
			setRankOrder(friendRank.getRankOrder());
		}
		if (friendRank.hasMask(fieldMaskIsPoked)) {
			setIsPoked(friendRank.getIsPoked());
		}
		if (friendRank.hasMask(fieldMaskPokedCount)) {
			setPokedCount(friendRank.getPokedCount());
		}
	}

	public String toString() {
    	return "user=" + getUser();
	}

	/**
	 * getId here may derive the id or throw when neither id nor user is set.
	 */
	public String completeString(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("Id=").append(getId()).append(" ");
		sb.append("User=").append(getUser()).append(" ");
		sb.append("ReadingTime=").append(getReadingTime()).append(" ");
		sb.append("RankWeek=").append(getRankWeek()).append(" ");
		sb.append("LikedCount=").append(getLikedCount()).append(" ");
		sb.append("IsLiked=").append(getIsLiked()).append(" ");
		sb.append("RankOrder=").append(getRankOrder()).append(" ");
		sb.append("IsPoked=").append(getIsPoked()).append(" ");
		sb.append("PokedCount=").append(getPokedCount()).append(" ");
		return sb.toString();
	}

	private void updateRelation(SQLiteDatabase db) {
	}
}
