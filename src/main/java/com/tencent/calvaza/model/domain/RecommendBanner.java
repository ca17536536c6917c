/*
 * Maps one row of the RecommendBanner SQLite table to an object and back, tracking through masks
 * which fields have been set. The primary key is not free: it is hashId(type, sequence,
 * storeType), computed lazily by getId and invalidated whenever one of those three setters runs.
 * Reading goes through convertFrom, which first asks a per-database cache to fill the object, then
 * matches cursor columns by name hash, and caches the result when the row had every column.
 * Writing goes through convertTo, which emits only masked fields, with style stored as JSON and
 * each related list reduced to its elements' primary keys. generatePrimaryKeyOrThrow checks the
 * key parts before a save.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashMap;
import java.util.List;

import moai.storage.Cache;
import moai.storage.Domain;

public class RecommendBanner extends Domain implements Cloneable {
	public static final String tableName = "RecommendBanner";
	/**
	 * Raw key column name; getQueryFields compares each requested field against it exactly.
	 */
	private static final String primaryKey = "id";
	/**
	 * Keys passed to setMask, hasMask and clearMask to record which fields hold a value; convertTo
	 * writes only masked fields and cloneFrom copies only masked fields.
	 */
	private static final int fieldMaskId = 0x1;
	private static final int fieldMaskType = 0x2;
	private static final int fieldMaskName = 0x3;
	private static final int fieldMaskSequence = 0x4;
	private static final int fieldMaskStyle = 0x5;
	private static final int fieldMaskTotalCount = 0x6;
	private static final int fieldMaskBooks = 0x7;
	private static final int fieldMaskCategories = 0x8;
	private static final int fieldMaskTopics = 0x9;
	private static final int fieldMaskBanners = 0xa;
	private static final int fieldMaskUsers = 0xb;
	private static final int fieldMaskContentUrl = 0xc;
	private static final int fieldMaskFixCount = 0xd;
	private static final int fieldMaskRandomCount = 0xe;
	private static final int fieldMaskUiType = 0xf;
	private static final int fieldMaskShowIcon = 0x10;
	private static final int fieldMaskAuthorType = 0x11;
	private static final int fieldMaskStoreType = 0x12;
	public static final String fieldNameIdRaw = "id";
	public static final String fieldNameTypeRaw = "type";
	public static final String fieldNameNameRaw = "name";
	public static final String fieldNameSequenceRaw = "sequence";
	public static final String fieldNameStyleRaw = "style";
	public static final String fieldNameTotalCountRaw = "totalCount";
	public static final String fieldNameBooksRaw = "books";
	public static final String fieldNameCategoriesRaw = "categories";
	public static final String fieldNameTopicsRaw = "topics";
	public static final String fieldNameBannersRaw = "banners";
	public static final String fieldNameUsersRaw = "users";
	public static final String fieldNameContentUrlRaw = "contentUrl";
	public static final String fieldNameFixCountRaw = "fixCount";
	public static final String fieldNameRandomCountRaw = "randomCount";
	public static final String fieldNameUiTypeRaw = "uiType";
	public static final String fieldNameShowIconRaw = "showIcon";
	public static final String fieldNameAuthorTypeRaw = "authorType";
	public static final String fieldNameStoreTypeRaw = "storeType";
	/**
	 * Each constant is compared with cns[i].hashCode() in convertFrom to pick the field a cursor
	 * column fills. A column matching none of them is skipped, so renaming a column in COLUMNS
	 * means the matching constant here has to stay in step with it.
	 */
	private static final int fieldHashCodeId = 921465298;
	private static final int fieldHashCodeType = 765239857;
	private static final int fieldHashCodeName = 765037954;
	private static final int fieldHashCodeSequence = 1712731960;
	private static final int fieldHashCodeStyle = -2048431718;
	private static final int fieldHashCodeTotalCount = 396078562;
	private static final int fieldHashCodeBooks = -2064290157;
	private static final int fieldHashCodeCategories = -1870986285;
	private static final int fieldHashCodeTopics = 946866779;
	private static final int fieldHashCodeBanners = 90397808;
	private static final int fieldHashCodeUsers = -2046633487;
	private static final int fieldHashCodeContentUrl = 1392007149;
	private static final int fieldHashCodeFixCount = -59385487;
	private static final int fieldHashCodeRandomCount = -133892299;
	private static final int fieldHashCodeUiType = 969136421;
	private static final int fieldHashCodeShowIcon = 24020109;
	private static final int fieldHashCodeAuthorType = -373873380;
	private static final int fieldHashCodeStoreType = 65786660;
	/**
	 * Table-qualified names, e.g. fieldNameId is "RecommendBanner.id".
	 */
	public static final String fieldNameId = tableName + '.' + fieldNameIdRaw;
	public static final String fieldNameType = tableName + '.' + fieldNameTypeRaw;
	public static final String fieldNameName = tableName + '.' + fieldNameNameRaw;
	public static final String fieldNameSequence = tableName + '.' + fieldNameSequenceRaw;
	public static final String fieldNameStyle = tableName + '.' + fieldNameStyleRaw;
	public static final String fieldNameTotalCount = tableName + '.' + fieldNameTotalCountRaw;
	public static final String fieldNameBooks = tableName + '.' + fieldNameBooksRaw;
	public static final String fieldNameCategories = tableName + '.' + fieldNameCategoriesRaw;
	public static final String fieldNameTopics = tableName + '.' + fieldNameTopicsRaw;
	public static final String fieldNameBanners = tableName + '.' + fieldNameBannersRaw;
	public static final String fieldNameUsers = tableName + '.' + fieldNameUsersRaw;
	public static final String fieldNameContentUrl = tableName + '.' + fieldNameContentUrlRaw;
	public static final String fieldNameFixCount = tableName + '.' + fieldNameFixCountRaw;
	public static final String fieldNameRandomCount = tableName + '.' + fieldNameRandomCountRaw;
	public static final String fieldNameUiType = tableName + '.' + fieldNameUiTypeRaw;
	public static final String fieldNameShowIcon = tableName + '.' + fieldNameShowIconRaw;
	public static final String fieldNameAuthorType = tableName + '.' + fieldNameAuthorTypeRaw;
	public static final String fieldNameStoreType = tableName + '.' + fieldNameStoreTypeRaw;
	private final static int fieldCount = 18;
	/**
	 * Column name to SQLite type, kept in insertion order. createTable and upgradeTable build the
	 * schema from it, and convertFrom compares its size (18) with the cursor's column count to
	 * decide whether to cache a row. style is declared json and holds fastjson text; the five list
	 * columns are varchar and hold joined primary keys.
	 */
	private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<>();
	static {
		COLUMNS.put("id", "integer primary key");
		COLUMNS.put("type", "integer");
		COLUMNS.put("name", "varchar");
		COLUMNS.put("sequence", "integer");
		COLUMNS.put("style", "json");
		COLUMNS.put("totalCount", "integer");
		COLUMNS.put("books", "varchar");
		COLUMNS.put("categories", "varchar");
		COLUMNS.put("topics", "varchar");
		COLUMNS.put("banners", "varchar");
		COLUMNS.put("users", "varchar");
		COLUMNS.put("contentUrl", "varchar");
		COLUMNS.put("fixCount", "integer");
		COLUMNS.put("randomCount", "integer");
		COLUMNS.put("uiType", "integer");
		COLUMNS.put("showIcon", "integer");
		COLUMNS.put("authorType", "integer");
		COLUMNS.put("storeType", "integer");
	}
	public static void createTable(SQLiteDatabase db) {
		createTable(db, tableName, COLUMNS);
	}
	public static void dropTable(SQLiteDatabase db) {
		dropTable(db, tableName);
	}
	public static void createIndex(SQLiteDatabase db) {
	}
	/**
	 * Passes COLUMNS to the inherited upgradeTable, hands the columns it reports as added to
	 * migrateData, and returns that same map.
	 */
	public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase db) {
		LinkedHashMap<String, String> addedColumn = upgradeTable(db, tableName, COLUMNS);
		migrateData(db, addedColumn);
		return addedColumn;
	}
	public static void migrateData(SQLiteDatabase db, LinkedHashMap<String, String> addedColumn) {
	}
	/**
	 * Returns table-prefixed select fields that always include the key column. Example:
	 * getQueryFields("name", "sequence") finds no "id", copies into a three-slot array and yields
	 * fields for name, sequence, id. With no arguments only id is selected. A prefixed name such
	 * as fieldNameId does not match "id", so id is appended as well; a null element throws
	 * NullPointerException at field.equals.
	 */
	public static String getQueryFields(String... queryFields) {
		boolean hasPrimaryKey = false;
		for (String field : queryFields) {
			if (field.equals(primaryKey)) {
				hasPrimaryKey = true;
				break;
			}
		}
		if (hasPrimaryKey) {
			return generatePrefixedFields(RecommendBanner.tableName, queryFields);
		}
		String[] fields = new String[queryFields.length +1];
		System.arraycopy(queryFields, 0, fields, 0, queryFields.length);
		fields[queryFields.length] = primaryKey;
		return generatePrefixedFields(RecommendBanner.tableName, fields);
	}
	/**
	 * Same 18 raw names in the order of COLUMNS, so a cursor from this selection has
	 * COLUMNS.size() columns and convertFrom will cache the row.
	 */
	public static String getAllQueryFields() {
		String[] queryFields = new String[]{"id", "type", "name", "sequence", "style", "totalCount", "books", "categories", "topics", "banners", "users", "contentUrl", "fixCount", "randomCount", "uiType", "showIcon", "authorType", "storeType"};
		return generatePrefixedFields(RecommendBanner.tableName, queryFields);
	}
	public static void delete(SQLiteDatabase db, String whereClause, String[] whereArgs) {
		db.delete(tableName, whereClause, whereArgs);
	}
	/**
	 * Gives the same key an instance derives in generateId, so a caller can compute a row's id
	 * from its three parts without building an object.
	 */
	public static int generateId(int type, int sequence, int storeType) {
		int primaryKeyValue = hashId(type, sequence, storeType);
		return primaryKeyValue;
	}
	/**
	 * Once generatePrimaryKeyOrThrow has run, id equals hashId(type, sequence, storeType).
	 */
	private int id;
	private int type;
	private String name;
	private int sequence;
	/**
	 * Persisted as JSON text in the style column.
	 */
	private RecommendStyle style;
	private int totalCount;
	/**
	 * The five list fields are persisted only as joined primary keys. convertFrom masks them but
	 * does not load them, so after a read they keep whatever this object held before (null on a
	 * fresh one).
	 */
	private List<Book> books;
	private List<Category> categories;
	private List<Topic> topics;
	private List<Banner> banners;
	private List<StoreUserInfo> users;
	private String contentUrl;
	private int fixCount;
	private int randomCount;
	private int uiType;
	/**
	 * Persisted as an integer; convertFrom reads only 1 as true.
	 */
	private boolean showIcon;
	private int authorType;
	private int storeType;
	@Override
	protected String getTableName() {
		return tableName;
	}
	@Override
	public String getPrimaryKeyName() {
		return primaryKey;
	}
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
	protected void onDelete(SQLiteDatabase db) {
	}
	/**
	 * Debug text of every field. getId() here throws RuntimeException when id is unmasked and any
	 * of type, sequence or storeType is missing; lists print through their own toString.
	 */
	public String completeString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Id").append('=').append(getId());
		sb.append(' ').append("Type").append('=').append(getType());
		sb.append(' ').append("Name").append('=').append(getName());
		sb.append(' ').append("Sequence").append('=').append(getSequence());
		sb.append(' ').append("Style").append('=').append(getStyle());
		sb.append(' ').append("TotalCount").append('=').append(getTotalCount());
		sb.append(' ').append("Books").append('=').append(getBooks());
		sb.append(' ').append("Categories").append('=').append(getCategories());
		sb.append(' ').append("Topics").append('=').append(getTopics());
		sb.append(' ').append("Banners").append('=').append(getBanners());
		sb.append(' ').append("Users").append('=').append(getUsers());
		sb.append(' ').append("ContentUrl").append('=').append(getContentUrl());
		sb.append(' ').append("FixCount").append('=').append(getFixCount());
		sb.append(' ').append("RandomCount").append('=').append(getRandomCount());
		sb.append(' ').append("UiType").append('=').append(getUiType());
		sb.append(' ').append("ShowIcon").append('=').append(getShowIcon());
		sb.append(' ').append("AuthorType").append('=').append(getAuthorType());
		sb.append(' ').append("StoreType").append('=').append(getStoreType());
		sb.append(' ');
		return sb.toString();
	}
	/**
	 * Derives id lazily. When the id mask is clear (never set, or cleared by setType, setSequence
	 * or setStoreType), it checks that all three key parts are set, computes hashId from them and
	 * stores the result with setId. Later calls return that stored value until a key part changes
	 * again.
	 */
	public int getId() {
		if (!hasMask(fieldMaskId)) {
			validPrimaryKeyOrThrow();
			int _primaryKeyValue = generateId();
			setId(_primaryKeyValue);
		}
		return id;
	}
	@Override
	public int getPrimaryKeyValue() {
		return getId();
	}
	public void setId(int id) {
		// The mask is set even when the value is unchanged, here and in every setter, so an
		// explicit set always marks the field for convertTo.
		setMask(fieldMaskId);
		if (this.id != id) {
			this.id = id;
		}
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		setMask(fieldMaskType);
		// type is a key part, so the derived id is invalidated and getId recomputes it on the next
		// call.
		clearMask(fieldMaskId);
		if (this.type != type) {
			this.type = type;
		}
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		setMask(fieldMaskName);
		if (this.name != name) {
			this.name = name;
		}
	}
	public int getSequence() {
		return sequence;
	}
	public void setSequence(int sequence) {
		setMask(fieldMaskSequence);
		// sequence is a key part; clearing the id mask forces getId to rehash.
		clearMask(fieldMaskId);
		if (this.sequence != sequence) {
			this.sequence = sequence;
		}
	}
	public RecommendStyle getStyle() {
		return style;
	}
	public void setStyle(RecommendStyle style) {
		setMask(fieldMaskStyle);
		if (this.style != style) {
			this.style = style;
		}
	}
	public int getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(int totalCount) {
		setMask(fieldMaskTotalCount);
		if (this.totalCount != totalCount) {
			this.totalCount = totalCount;
		}
	}
	public List<Book> getBooks() {
		return books;
	}
	/**
	 * Keeps the caller's list reference as is, so later changes to that list are what convertTo
	 * sees.
	 */
	public void setBooks(List<Book> books) {
		setMask(fieldMaskBooks);
		if (this.books != books) {
			this.books = books;
		}
	}
	public List<Category> getCategories() {
		return categories;
	}
	public void setCategories(List<Category> categories) {
		setMask(fieldMaskCategories);
		if (this.categories != categories) {
			this.categories = categories;
		}
	}
	public List<Topic> getTopics() {
		return topics;
	}
	public void setTopics(List<Topic> topics) {
		setMask(fieldMaskTopics);
		if (this.topics != topics) {
			this.topics = topics;
		}
	}
	public List<Banner> getBanners() {
		return banners;
	}
	public void setBanners(List<Banner> banners) {
		setMask(fieldMaskBanners);
		if (this.banners != banners) {
			this.banners = banners;
		}
	}
	public List<StoreUserInfo> getUsers() {
		return users;
	}
	public void setUsers(List<StoreUserInfo> users) {
		setMask(fieldMaskUsers);
		if (this.users != users) {
			this.users = users;
		}
	}
	public String getContentUrl() {
		return contentUrl;
	}
	public void setContentUrl(String contentUrl) {
		setMask(fieldMaskContentUrl);
		if (this.contentUrl != contentUrl) {
			this.contentUrl = contentUrl;
		}
	}
	public int getFixCount() {
		return fixCount;
	}
	public void setFixCount(int fixCount) {
		setMask(fieldMaskFixCount);
		if (this.fixCount != fixCount) {
			this.fixCount = fixCount;
		}
	}
	public int getRandomCount() {
		return randomCount;
	}
	public void setRandomCount(int randomCount) {
		setMask(fieldMaskRandomCount);
		if (this.randomCount != randomCount) {
			this.randomCount = randomCount;
		}
	}
	public int getUiType() {
		return uiType;
	}
	public void setUiType(int uiType) {
		setMask(fieldMaskUiType);
		if (this.uiType != uiType) {
			this.uiType = uiType;
		}
	}
	public boolean getShowIcon() {
		return showIcon;
	}
	/** The same as getShowIcon (Kotlin callers read it as isShowIcon). */
	public boolean isShowIcon() {
		return showIcon;
	}
	public void setShowIcon(boolean showIcon) {
		setMask(fieldMaskShowIcon);
		if (this.showIcon != showIcon) {
			this.showIcon = showIcon;
		}
	}
	public int getAuthorType() {
		return authorType;
	}
	public void setAuthorType(int authorType) {
		setMask(fieldMaskAuthorType);
		if (this.authorType != authorType) {
			this.authorType = authorType;
		}
	}
	public int getStoreType() {
		return storeType;
	}
	public void setStoreType(int storeType) {
		setMask(fieldMaskStoreType);
		// storeType is the third key part; clearing the id mask forces getId to rehash.
		clearMask(fieldMaskId);
		if (this.storeType != storeType) {
			this.storeType = storeType;
		}
	}
	@Override
	public <T extends Domain> void cloneFrom(T origin) {
		if (origin instanceof RecommendBanner) {
			RecommendBanner _origin = (RecommendBanner) origin;
			if (_origin.hasMask(fieldMaskId)) {
				setId(_origin.getId());
			}
			if (_origin.hasMask(fieldMaskType)) {
				setType(_origin.getType());
			}
			if (_origin.hasMask(fieldMaskName)) {
				setName(_origin.getName());
			}
			if (_origin.hasMask(fieldMaskSequence)) {
				setSequence(_origin.getSequence());
			}
			if (_origin.hasMask(fieldMaskStyle)) {
				setStyle(_origin.getStyle());
			}
			if (_origin.hasMask(fieldMaskTotalCount)) {
				setTotalCount(_origin.getTotalCount());
			}
			if (_origin.hasMask(fieldMaskBooks)) {
				setBooks(_origin.getBooks());
			}
			if (_origin.hasMask(fieldMaskCategories)) {
				setCategories(_origin.getCategories());
			}
			if (_origin.hasMask(fieldMaskTopics)) {
				setTopics(_origin.getTopics());
			}
			if (_origin.hasMask(fieldMaskBanners)) {
				setBanners(_origin.getBanners());
			}
			if (_origin.hasMask(fieldMaskUsers)) {
				setUsers(_origin.getUsers());
			}
			if (_origin.hasMask(fieldMaskContentUrl)) {
				setContentUrl(_origin.getContentUrl());
			}
			if (_origin.hasMask(fieldMaskFixCount)) {
				setFixCount(_origin.getFixCount());
			}
			if (_origin.hasMask(fieldMaskRandomCount)) {
				setRandomCount(_origin.getRandomCount());
			}
			if (_origin.hasMask(fieldMaskUiType)) {
				setUiType(_origin.getUiType());
			}
			if (_origin.hasMask(fieldMaskShowIcon)) {
				setShowIcon(_origin.getShowIcon());
			}
			if (_origin.hasMask(fieldMaskAuthorType)) {
				setAuthorType(_origin.getAuthorType());
			}
			if (_origin.hasMask(fieldMaskStoreType)) {
				setStoreType(_origin.getStoreType());
			}
		} else {
			// A null origin fails the instanceof test and then throws NullPointerException at
			// origin.getClass().
			throw new RuntimeException("cloneFrom different type " + origin.getClass());
		}
	}
	@Override
	public RecommendBanner clone() throws CloneNotSupportedException {
		RecommendBanner _dest = (RecommendBanner) super.clone();
		if (hasMask(fieldMaskBooks)) {
			_dest.setBooks(Lists.transform(getBooks(), cloneFunc(Book.class)));
		}
		if (hasMask(fieldMaskCategories)) {
			_dest.setCategories(Lists.transform(getCategories(), cloneFunc(Category.class)));
		}
		if (hasMask(fieldMaskTopics)) {
			_dest.setTopics(Lists.transform(getTopics(), cloneFunc(Topic.class)));
		}
		if (hasMask(fieldMaskBanners)) {
			_dest.setBanners(Lists.transform(getBanners(), cloneFunc(Banner.class)));
		}
		if (hasMask(fieldMaskUsers)) {
			_dest.setUsers(Lists.transform(getUsers(), cloneFunc(StoreUserInfo.class)));
		}
		return _dest;
	}
	@Override
	public void convertFrom(Cursor _c) {
		String[] cns = _c.getColumnNames();
		if (cns == null || !(_c instanceof AbstractCursor)) return;
		AbstractCursor c = (AbstractCursor) _c;
		if (Cache.from(c.getDatabase()).getCache(RecommendBanner.class).clone(c, this, null)) {
			return;
		}
		// Unknown columns fall through every test and are skipped.
		for (int i = 0; i < cns.length; i++) {
			int hash = cns[i].hashCode();
			// The key columns id, type, sequence and storeType are always assigned and masked, so
			// the key parts count as set even when they read 0.
			if (hash == fieldHashCodeId) {
				this.id = c.getInt(i);
				setMask(fieldMaskId);
				continue;
			}
			if (hash == fieldHashCodeType) {
				this.type = c.getInt(i);
				setMask(fieldMaskType);
				continue;
			}
			// Here and for the other non-key scalar columns, the mask is set only when the read
			// value differs from the field, with Strings compared by reference. On a fresh object
			// a null name or a 0 count therefore stays unmasked, and convertTo leaves that column
			// out.
			if (hash == fieldHashCodeName) {
				String _name = c.getString(i);
				if (this.name != _name) {
					this.name = _name;
					setMask(fieldMaskName);
				}
				continue;
			}
			if (hash == fieldHashCodeSequence) {
				this.sequence = c.getInt(i);
				setMask(fieldMaskSequence);
				continue;
			}
			if (hash == fieldHashCodeStyle) {
				// Parses the column's JSON text into a RecommendStyle with fastjson.
				RecommendStyle _style = JSON.parseObject(c.getString(i), RecommendStyle.class);
				if (this.style != _style) {
					this.style = _style;
					setMask(fieldMaskStyle);
				}
				continue;
			}
			if (hash == fieldHashCodeTotalCount) {
				int _totalCount = c.getInt(i);
				if (this.totalCount != _totalCount) {
					this.totalCount = _totalCount;
					setMask(fieldMaskTotalCount);
				}
				continue;
			}
			// list columns only hold joined primary keys; they are marked but not loaded here
			if (hash == fieldHashCodeBooks) {
				setMask(fieldMaskBooks);
				continue;
			}
			if (hash == fieldHashCodeCategories) {
				setMask(fieldMaskCategories);
				continue;
			}
			if (hash == fieldHashCodeTopics) {
				setMask(fieldMaskTopics);
				continue;
			}
			if (hash == fieldHashCodeBanners) {
				setMask(fieldMaskBanners);
				continue;
			}
			if (hash == fieldHashCodeUsers) {
				setMask(fieldMaskUsers);
				continue;
			}
			if (hash == fieldHashCodeContentUrl) {
				String _contentUrl = c.getString(i);
				if (this.contentUrl != _contentUrl) {
					this.contentUrl = _contentUrl;
					setMask(fieldMaskContentUrl);
				}
				continue;
			}
			if (hash == fieldHashCodeFixCount) {
				int _fixCount = c.getInt(i);
				if (this.fixCount != _fixCount) {
					this.fixCount = _fixCount;
					setMask(fieldMaskFixCount);
				}
				continue;
			}
			if (hash == fieldHashCodeRandomCount) {
				int _randomCount = c.getInt(i);
				if (this.randomCount != _randomCount) {
					this.randomCount = _randomCount;
					setMask(fieldMaskRandomCount);
				}
				continue;
			}
			if (hash == fieldHashCodeUiType) {
				int _uiType = c.getInt(i);
				if (this.uiType != _uiType) {
					this.uiType = _uiType;
					setMask(fieldMaskUiType);
				}
				continue;
			}
			if (hash == fieldHashCodeShowIcon) {
				// Only the integer 1 reads as true; 0 or any other value reads as false.
				boolean _showIcon = c.getInt(i) == 1;
				if (this.showIcon != _showIcon) {
					this.showIcon = _showIcon;
					setMask(fieldMaskShowIcon);
				}
				continue;
			}
			if (hash == fieldHashCodeAuthorType) {
				int _authorType = c.getInt(i);
				if (this.authorType != _authorType) {
					this.authorType = _authorType;
					setMask(fieldMaskAuthorType);
				}
				continue;
			}
			if (hash == fieldHashCodeStoreType) {
				this.storeType = c.getInt(i);
				setMask(fieldMaskStoreType);
				continue;
			}
		}
		// Only a row with as many columns as COLUMNS (18, as from getAllQueryFields) is stored in
		// the cache, keyed by getPrimaryKeyValue(). A narrower projection is not cached, so cache
		// entries come only from rows with the full column count.
		if (COLUMNS.size() == cns.length) {
			Cache.from(c.getDatabase()).getCache(RecommendBanner.class).put(getPrimaryKeyValue(), this);
		}
	}
	@Override
	public ContentValues convertTo() {
		final ContentValues v = new ContentValues();
		if (hasMask(fieldMaskId)) {
			v.put(fieldNameIdRaw, id);
		}
		if (hasMask(fieldMaskType)) {
			v.put(fieldNameTypeRaw, type);
		}
		if (hasMask(fieldMaskName)) {
			v.put(fieldNameNameRaw, name);
		}
		if (hasMask(fieldMaskSequence)) {
			v.put(fieldNameSequenceRaw, sequence);
		}
		if (hasMask(fieldMaskStyle)) {
			// Written with toJSONString, the text form that convertFrom parses back with fastjson.
			v.put(fieldNameStyleRaw, toJSONString(style));
		}
		if (hasMask(fieldMaskTotalCount)) {
			v.put(fieldNameTotalCountRaw, totalCount);
		}
		// A masked but null list writes nothing for its column. A non-null list is first passed to
		// addFlatDomainForUpdate, then stored as its elements' primary keys joined by commaJoiner.
		// For books whose keys are 5 and 9, the join runs over [5, 9]. The four lists below follow
		// the same steps.
		if (hasMask(fieldMaskBooks)) {
			if (books != null) {
				addFlatDomainForUpdate(books);
				v.put(fieldNameBooksRaw, commaJoiner.join(Lists.transform(books, new Function<Book, Integer>() {
					@Override
					public Integer apply(Book _v) {
						return _v.getPrimaryKeyValue();
					}
				})));
			}
		}
		if (hasMask(fieldMaskCategories)) {
			if (categories != null) {
				addFlatDomainForUpdate(categories);
				v.put(fieldNameCategoriesRaw, commaJoiner.join(Lists.transform(categories, new Function<Category, Integer>() {
					@Override
					public Integer apply(Category _v) {
						return _v.getPrimaryKeyValue();
					}
				})));
			}
		}
		if (hasMask(fieldMaskTopics)) {
			if (topics != null) {
				addFlatDomainForUpdate(topics);
				v.put(fieldNameTopicsRaw, commaJoiner.join(Lists.transform(topics, new Function<Topic, Integer>() {
					@Override
					public Integer apply(Topic _v) {
						return _v.getPrimaryKeyValue();
					}
				})));
			}
		}
		if (hasMask(fieldMaskBanners)) {
			if (banners != null) {
				addFlatDomainForUpdate(banners);
				v.put(fieldNameBannersRaw, commaJoiner.join(Lists.transform(banners, new Function<Banner, Integer>() {
					@Override
					public Integer apply(Banner _v) {
						return _v.getPrimaryKeyValue();
					}
				})));
			}
		}
		if (hasMask(fieldMaskUsers)) {
			if (users != null) {
				addFlatDomainForUpdate(users);
				v.put(fieldNameUsersRaw, commaJoiner.join(Lists.transform(users, new Function<StoreUserInfo, Integer>() {
					@Override
					public Integer apply(StoreUserInfo _v) {
						return _v.getPrimaryKeyValue();
					}
				})));
			}
		}
		if (hasMask(fieldMaskContentUrl)) {
			v.put(fieldNameContentUrlRaw, contentUrl);
		}
		if (hasMask(fieldMaskFixCount)) {
			v.put(fieldNameFixCountRaw, fixCount);
		}
		if (hasMask(fieldMaskRandomCount)) {
			v.put(fieldNameRandomCountRaw, randomCount);
		}
		if (hasMask(fieldMaskUiType)) {
			v.put(fieldNameUiTypeRaw, uiType);
		}
		if (hasMask(fieldMaskShowIcon)) {
			v.put(fieldNameShowIconRaw, showIcon);
		}
		if (hasMask(fieldMaskAuthorType)) {
			v.put(fieldNameAuthorTypeRaw, authorType);
		}
		if (hasMask(fieldMaskStoreType)) {
			v.put(fieldNameStoreTypeRaw, storeType);
		}
		return v;
	}
	@Override
	protected void generatePrimaryKeyOrThrow() {
		validPrimaryKeyOrThrow();
		int _primaryKeyValue = generateId();
		int oldKey = getId();
		if (hasMask(fieldMaskId) && _primaryKeyValue != oldKey) {
			throw new RuntimeException(String.format("id=%d is not match to generateId(type, sequence, storeType)=%d", oldKey, _primaryKeyValue));
		}
		setId(_primaryKeyValue);
	}
	/**
	 * Reads only type, sequence and storeType, the three fields whose setters clear the id mask.
	 */
	private int generateId() {
		int _primaryKeyValue = hashId(type, sequence, storeType);
		return _primaryKeyValue;
	}
	private void validPrimaryKeyOrThrow() {
		// All three parts must be masked, whether set by a setter, cloneFrom or a cursor read; a
		// default 0 that was never set does not count.
		if (!(hasMask(fieldMaskType) && hasMask(fieldMaskSequence) && hasMask(fieldMaskStoreType))) {
			throw new RuntimeException("type, sequence, storeType is/are required to generate primaryKey before saving");
		}
	}
	@Override
	public String toString() {
		return "type=" + getType() + ", sequence=" + getSequence() + ", storeType=" + getStoreType();
	}
}
