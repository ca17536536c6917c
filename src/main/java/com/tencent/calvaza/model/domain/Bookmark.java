/*
 * Maps rows of the SQLite table "Bookmark" to Java objects and back. Static helpers create, index,
 * upgrade and drop the table and build column lists for queries. convertFrom fills the fields from
 * a Cursor, and convertTo writes them back as ContentValues. Each setter records a mask for its
 * field, and convertTo and cloneFrom carry over only fields whose mask is set, so an object can
 * hold a partial row. The integer id is a hash of bookMarkId: setBookMarkId clears the id mask,
 * and getId or generatePrimaryKeyOrThrow then recompute the id, throwing if bookMarkId was never
 * set.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;
import com.tencent.calvaza.model.customizeDomain.RefMpInfo;

import java.util.Date;
import java.util.LinkedHashMap;

import moai.storage.Cache;
import moai.storage.Domain;

public class Bookmark extends OfflineDomain implements Cloneable {
	public static final String tableName = "Bookmark";
	private static final int fieldCount = 19;

	/**
	 * Each column has two name constants: the table-qualified name, such as "Bookmark.bookId", for
	 * joined queries, and the Raw name, which matches the keys of COLUMNS and ContentValues.
	 */
	public static final String fieldNameId = tableName + '.' + "id";
	public static final String fieldNameIdRaw = "id";
	public static final String fieldNameBookId = tableName + '.' + "bookId";
	public static final String fieldNameBookIdRaw = "bookId";
	public static final String fieldNameBookMarkId = tableName + '.' + "bookMarkId";
	public static final String fieldNameBookMarkIdRaw = "bookMarkId";
	public static final String fieldNameType = tableName + '.' + "type";
	public static final String fieldNameTypeRaw = "type";
	public static final String fieldNameChapterUid = tableName + '.' + "chapterUid";
	public static final String fieldNameChapterUidRaw = "chapterUid";
	public static final String fieldNameRange = tableName + '.' + "range";
	public static final String fieldNameRangeRaw = "range";
	public static final String fieldNameMarkText = tableName + '.' + "markText";
	public static final String fieldNameMarkTextRaw = "markText";
	public static final String fieldNameTitle = tableName + '.' + "title";
	public static final String fieldNameTitleRaw = "title";
	public static final String fieldNameChapterTitle = tableName + '.' + "chapterTitle";
	public static final String fieldNameChapterTitleRaw = "chapterTitle";
	public static final String fieldNameChapterIdx = tableName + '.' + "chapterIdx";
	public static final String fieldNameChapterIdxRaw = "chapterIdx";
	public static final String fieldNameCreateTime = tableName + '.' + "createTime";
	public static final String fieldNameCreateTimeRaw = "createTime";
	public static final String fieldNameStyle = tableName + '.' + "style";
	public static final String fieldNameStyleRaw = "style";
	public static final String fieldNameRangeChecked = tableName + '.' + "rangeChecked";
	public static final String fieldNameRangeCheckedRaw = "rangeChecked";
	public static final String fieldNameRefMpInfo = tableName + '.' + "refMpInfo";
	public static final String fieldNameRefMpInfoRaw = "refMpInfo";
	public static final String fieldNameRefMpReviewId = tableName + '.' + "refMpReviewId";
	public static final String fieldNameRefMpReviewIdRaw = "refMpReviewId";
	public static final String fieldNameContextAbstract = tableName + '.' + "contextAbstract";
	public static final String fieldNameContextAbstractRaw = "contextAbstract";
	public static final String fieldNameTranslateMode = tableName + '.' + "translateMode";
	public static final String fieldNameTranslateModeRaw = "translateMode";
	public static final String fieldNameSimplifiedRange = tableName + '.' + "simplifiedRange";
	public static final String fieldNameSimplifiedRangeRaw = "simplifiedRange";
	public static final String fieldNameTraditionalRange = tableName + '.' + "traditionalRange";
	public static final String fieldNameTraditionalRangeRaw = "traditionalRange";
	public static final String fieldNameErrorCount = tableName + '.' + "errorCount";
	public static final String fieldNameErrorCountRaw = "errorCount";
	public static final String fieldNameOffline = tableName + '.' + "offline";
	public static final String fieldNameOfflineRaw = "offline";

	/**
	 * convertFrom compares these constants with the String.hashCode of each cursor column name to
	 * pick the field to fill, instead of comparing the strings themselves.
	 */
	private static final int fieldHashCodeId = 899539108;
	private static final int fieldHashCodeBookId = 1905399021;
	private static final int fieldHashCodeBookMarkId = -2041421926;
	private static final int fieldHashCodeType = 1169007747;
	private static final int fieldHashCodeChapterUid = 162564940;
	private static final int fieldHashCodeRange = 1876938004;
	private static final int fieldHashCodeMarkText = -325461405;
	private static final int fieldHashCodeTitle = 1879029295;
	private static final int fieldHashCodeChapterTitle = 1605179988;
	private static final int fieldHashCodeChapterIdx = 162553273;
	private static final int fieldHashCodeCreateTime = 1515635826;
	private static final int fieldHashCodeStyle = 1878438280;
	private static final int fieldHashCodeRangeChecked = -985760781;
	private static final int fieldHashCodeRefMpInfo = 2130565051;
	private static final int fieldHashCodeRefMpReviewId = 2122362656;
	private static final int fieldHashCodeContextAbstract = -1056940536;
	private static final int fieldHashCodeTranslateMode = -957213464;
	private static final int fieldHashCodeSimplifiedRange = 1792161756;
	private static final int fieldHashCodeTraditionalRange = 237370271;

	/**
	 * Values passed to setMask, hasMask and clearMask to record which fields have been assigned;
	 * convertTo and cloneFrom test them field by field.
	 */
	private static final int fieldMaskId = 1;
	private static final int fieldMaskBookId = 2;
	private static final int fieldMaskBookMarkId = 3;
	private static final int fieldMaskType = 4;
	private static final int fieldMaskChapterUid = 5;
	private static final int fieldMaskRange = 6;
	private static final int fieldMaskMarkText = 7;
	private static final int fieldMaskTitle = 8;
	private static final int fieldMaskChapterTitle = 9;
	private static final int fieldMaskChapterIdx = 10;
	private static final int fieldMaskCreateTime = 11;
	private static final int fieldMaskStyle = 12;
	private static final int fieldMaskRangeChecked = 13;
	private static final int fieldMaskRefMpInfo = 14;
	private static final int fieldMaskRefMpReviewId = 14;
	private static final int fieldMaskContextAbstract = 15;
	private static final int fieldMaskTranslateMode = 16;
	private static final int fieldMaskSimplifiedRange = 17;
	private static final int fieldMaskTraditionalRange = 18;


	private int id;
	private String bookId;
	private String bookMarkId;
	private int type;
	/**
	 * Starts at -1, as does chapterIdx, to match the column default; an unset field and a row
	 * holding -1 look the same.
	 */
	private int chapterUid = -1;
	private String range;
	private String markText;
	private String title;
	private String chapterTitle;
	private int chapterIdx = -1;
	private Date createTime;
	private int style;
	private boolean rangeChecked;
	private RefMpInfo refMpInfo;
	private String refMpReviewId;
	private String contextAbstract;
	private String translateMode;
	private String simplifiedRange;
	private String traditionalRange;

	/**
	 * The insertion order of this map gives the column order handed to Domain.createTable and
	 * Domain.upgradeTable. It has 21 entries, including errorCount and offline, which have no
	 * field in this class; convertFrom compares its size with the cursor's column count.
	 */
	private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<>();
	private static final String primaryKey = "id";
	static
	{
		COLUMNS.put("id", "integer primary key");
		COLUMNS.put("bookId", "varchar");
		COLUMNS.put("bookMarkId", "varchar");
		COLUMNS.put("type", "integer");
		COLUMNS.put("chapterUid", "integer default -1");
		COLUMNS.put("range", "varchar");
		COLUMNS.put("markText", "varchar");
		COLUMNS.put("title", "varchar");
		COLUMNS.put("chapterTitle", "varchar");
		COLUMNS.put("chapterIdx", "integer default -1");
		COLUMNS.put("createTime", "integer");
		COLUMNS.put("style", "integer");
		COLUMNS.put("rangeChecked", "integer");
		COLUMNS.put("refMpInfo", "json");
		COLUMNS.put("refMpReviewId", "varchar");
		COLUMNS.put("contextAbstract", "varchar");
		COLUMNS.put("translateMode", "varchar");
		COLUMNS.put("simplifiedRange", "varchar");
		COLUMNS.put("traditionalRange", "varchar");
		COLUMNS.put("errorCount", "integer default 0");
		COLUMNS.put("offline", "integer");
	}

	/**
	 * Both statements use "if not exists", so calling this again on a table that already has the
	 * indexes does nothing.
	 */
	public static void createIndex(final SQLiteDatabase db) {
		db.execSQL("create index if not exists Bookmark_unionIndex on Bookmark(type, bookId, range)");
		db.execSQL("create index if not exists Bookmark_bookMarkIdIndex on Bookmark(bookMarkId)");
	}

	public static void createTable(final SQLiteDatabase db) {
		Domain.createTable(db, tableName, COLUMNS);
	}

	public static void delete(final SQLiteDatabase db, final String whereClause, final String[] whereArgs) {
		db.delete(tableName, whereClause, whereArgs);
	}

	public static void dropTable(final SQLiteDatabase db) {
		Domain.dropTable(db, tableName);
	}

	public static int generateId(final String bookMarkId) {
		return Domain.hashId(bookMarkId);
	}

	public static String generateLocalId() {
		return OfflineDomain.generateLocalId(tableName);
	}

	public static String getAllQueryFields() {
		return Domain.generatePrefixedFields(tableName, new String[]{"id", "bookId", "bookMarkId", "type", "chapterUid", "range", "markText", "title", "chapterTitle", "chapterIdx", "createTime", "style", "rangeChecked", "refMpInfo", "refMpReviewId", "contextAbstract", "translateMode", "simplifiedRange", "traditionalRange"});
	}

	/**
	 * Makes sure the primary key is among the selected columns, so that getId on the loaded object
	 * uses the stored id and doesn't have to hash bookMarkId. For example, ("bookId", "range") is
	 * passed on as {"bookId", "range", "id"}, and an empty argument list becomes {"id"}. A null
	 * element throws NullPointerException at the equals call.
	 */
	public static String getQueryFields(final String... fields) {
		boolean primaryKeyExists = false;
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].equals(primaryKey)) {
				primaryKeyExists = true;
				break;
			}
		}
		if (primaryKeyExists) {
			return Domain.generatePrefixedFields(tableName, fields);
		} else {
			final String[] tmp_fields = new String[fields.length + 1];
			System.arraycopy(fields, 0, tmp_fields, 0, fields.length);
			tmp_fields[fields.length] = primaryKey;
			return Domain.generatePrefixedFields(tableName, tmp_fields);
		}
	}

	/**
	 * Domain.upgradeTable returns the columns it added, and they are handed to migrateData before
	 * being returned to the caller.
	 */
	public static LinkedHashMap<String, String> upgradeTable(final SQLiteDatabase db) {
		final LinkedHashMap<String, String> newFields = Domain.upgradeTable(db, tableName, COLUMNS);
		migrateData(db, newFields);
		return newFields;
	}

	public static void migrateData(final SQLiteDatabase db, final LinkedHashMap<String, String> newFields) {

	}

	public Bookmark() {
		super();
	}

	/**
	 * The id is derived from bookMarkId alone, so without that field there is nothing to hash.
	 */
	private void validPrimaryKeyOrThrow() {
		if (!hasMask(fieldMaskBookMarkId)) {
			throw new RuntimeException("bookMarkId is/are required to generate primaryKey before saving");
		}
	}

	/**
	 * Copies only the fields masked on the source, and goes through the setters so that the same
	 * masks are set here. The id is copied before bookMarkId, and setBookMarkId clears the id
	 * mask, so when both are present the id is later recomputed from bookMarkId. A null argument
	 * fails the instanceof check and then throws NullPointerException on getClass.
	 */
	public <T extends Domain> void cloneFrom(final T _o) {
		if (! (_o instanceof Bookmark) ) {
			throw new RuntimeException("cloneFrom different type " + _o.getClass());
		}
		final Bookmark o = (Bookmark)_o;
		if (o.hasMask(fieldMaskId)) {
			setId(o.getId());
		}
		if (o.hasMask(fieldMaskBookId)) {
			setBookId(o.getBookId());
		}
		if (o.hasMask(fieldMaskBookMarkId)) {
			setBookMarkId(o.getBookMarkId());
		}
		if (o.hasMask(fieldMaskType)) {
			setType(o.getType());
		}
		if (o.hasMask(fieldMaskChapterUid)) {
			setChapterUid(o.getChapterUid());
		}
		if (o.hasMask(fieldMaskRange)) {
			setRange(o.getRange());
		}
		if (o.hasMask(fieldMaskMarkText)) {
			setMarkText(o.getMarkText());
		}
		if (o.hasMask(fieldMaskTitle)) {
			setTitle(o.getTitle());
		}
		if (o.hasMask(fieldMaskChapterTitle)) {
			setChapterTitle(o.getChapterTitle());
		}
		if (o.hasMask(fieldMaskChapterIdx)) {
			setChapterIdx(o.getChapterIdx());
		}
		if (o.hasMask(fieldMaskCreateTime)) {
			setCreateTime(o.getCreateTime());
		}
		if (o.hasMask(fieldMaskStyle)) {
			setStyle(o.getStyle());
		}
		if (o.hasMask(fieldMaskRangeChecked)) {
			setRangeChecked(o.getRangeChecked());
		}
		if (o.hasMask(fieldMaskRefMpInfo)) {
			setRefMpInfo(o.getRefMpInfo());
		}
		if (o.hasMask(fieldMaskRefMpReviewId)) {
			setRefMpReviewId(o.getRefMpReviewId());
		}
		if (o.hasMask(fieldMaskContextAbstract)) {
			setContextAbstract(o.getContextAbstract());
		}
		if (o.hasMask(fieldMaskTranslateMode)) {
			setTranslateMode(o.getTranslateMode());
		}
		if (o.hasMask(fieldMaskSimplifiedRange)) {
			setSimplifiedRange(o.getSimplifiedRange());
		}
		if (o.hasMask(fieldMaskTraditionalRange)) {
			setTraditionalRange(o.getTraditionalRange());
		}
	}

	@Override
	public String getPrimaryKeyName() {
		return primaryKey;
	}

	@Override
	public int getPrimaryKeyValue() {
		return getId();
	}

	/**
	 * Dumps every field for debugging. It calls getId, so it throws on an object whose id and
	 * bookMarkId are both unset.
	 */
	public String completeString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("Id=" + getId() + " ");
		sb.append("BookId=" + getBookId() + " ");
		sb.append("BookMarkId=" + getBookMarkId() + " ");
		sb.append("Type=" + getType() + " ");
		sb.append("ChapterUid=" + getChapterUid() + " ");
		sb.append("Range=" + getRange() + " ");
		sb.append("MarkText=" + getMarkText() + " ");
		sb.append("Title=" + getTitle() + " ");
		sb.append("ChapterTitle=" + getChapterTitle() + " ");
		sb.append("ChapterIdx=" + getChapterIdx() + " ");
		sb.append("CreateTime=" + getCreateTime() + " ");
		sb.append("Style=" + getStyle() + " ");
		sb.append("RangeChecked=" + getRangeChecked() + " ");
		sb.append("RefMpInfo=" + getRefMpInfo() + " ");
		sb.append("RefMpReviewId=" + getRefMpReviewId() + " ");
		sb.append("ContextAbstract=" + getContextAbstract() + " ");
		sb.append("TranslateMode=" + getTranslateMode() + " ");
		sb.append("SimplifiedRange=" + getSimplifiedRange() + " ");
		sb.append("TraditionalRange=" + getTraditionalRange() + " ");
		return sb.toString();
	}

	/**
	 * Returns without changes when the cursor has no column names or isn't an AbstractCursor. If
	 * the per-database cache's clone call returns true, the column loop is skipped.
	 */
	public void convertFrom(final Cursor cursor) {
		final String []columns = cursor.getColumnNames();
		if (columns == null || !(cursor instanceof AbstractCursor)) {
			return;
		}
		final AbstractCursor c = (AbstractCursor)cursor;
		if (Cache.from(c.getDatabase()).getCache(Bookmark.class).clone(c, this, null)) {
			return;
		}
		// Most fields get their mask only when the read value differs from the current one, by
		// value for primitives and by reference for objects. On a new object, a type column of 0
		// or a chapterUid of -1 therefore leaves the field unmasked. id and bookMarkId are always
		// masked when present.
		for (int i = 0; i < columns.length; i++) {
			final int hashCode = columns[i].hashCode();
			if (hashCode == fieldHashCodeId) {
				id = (int)c.getInt(i);
				setMask(fieldMaskId);
			} else if (hashCode == fieldHashCodeBookId) {
				final String tmp = c.getString(i);
				if (bookId != tmp) {
					bookId = tmp;
					setMask(fieldMaskBookId);
				}
			} else if (hashCode == fieldHashCodeBookMarkId) {
				bookMarkId = c.getString(i);
				setMask(fieldMaskBookMarkId);
			} else if (hashCode == fieldHashCodeType) {
				final int tmp = (int)c.getInt(i);
				if (type != tmp) {
					type = tmp;
					setMask(fieldMaskType);
				}
			} else if (hashCode == fieldHashCodeChapterUid) {
				final int tmp = (int)c.getInt(i);
				if (chapterUid != tmp) {
					chapterUid = tmp;
					setMask(fieldMaskChapterUid);
				}
			} else if (hashCode == fieldHashCodeRange) {
				final String tmp = c.getString(i);
				if (range != tmp) {
					range = tmp;
					setMask(fieldMaskRange);
				}
			} else if (hashCode == fieldHashCodeMarkText) {
				final String tmp = c.getString(i);
				if (markText != tmp) {
					markText = tmp;
					setMask(fieldMaskMarkText);
				}
			} else if (hashCode == fieldHashCodeTitle) {
				final String tmp = c.getString(i);
				if (title != tmp) {
					title = tmp;
					setMask(fieldMaskTitle);
				}
			} else if (hashCode == fieldHashCodeChapterTitle) {
				final String tmp = c.getString(i);
				if (chapterTitle != tmp) {
					chapterTitle = tmp;
					setMask(fieldMaskChapterTitle);
				}
			} else if (hashCode == fieldHashCodeChapterIdx) {
				final int tmp = (int)c.getInt(i);
				if (chapterIdx != tmp) {
					chapterIdx = tmp;
					setMask(fieldMaskChapterIdx);
				}
			} else if (hashCode == fieldHashCodeCreateTime) {
				final Date tmp = c.getDate(i);
				if (createTime != tmp) {
					createTime = tmp;
					setMask(fieldMaskCreateTime);
				}
			} else if (hashCode == fieldHashCodeStyle) {
				final int tmp = (int)c.getInt(i);
				if (style != tmp) {
					style = tmp;
					setMask(fieldMaskStyle);
				}
			} else if (hashCode == fieldHashCodeRangeChecked) {
				// Only a stored 1 reads as true; 0, 2 or any other value gives false.
				final boolean tmp = c.getInt(i) == 1 ? true : false;
				if (rangeChecked != tmp) {
					rangeChecked = tmp;
					setMask(fieldMaskRangeChecked);
				}
			} else if (hashCode == fieldHashCodeRefMpInfo) {
				// The JSON text is parsed into a new RefMpInfo, so the reference check below sees
				// a different object whenever parsing returns one.
				final RefMpInfo tmp = JSON.parseObject(c.getString(i), RefMpInfo.class);
				if (refMpInfo != tmp) {
					refMpInfo = tmp;
					setMask(fieldMaskRefMpInfo);
				}
			} else if (hashCode == fieldHashCodeRefMpReviewId) {
				final String tmp = c.getString(i);
				if (refMpReviewId != tmp) {
					refMpReviewId = tmp;
					setMask(fieldMaskRefMpReviewId);
				}
			} else if (hashCode == fieldHashCodeContextAbstract) {
				final String tmp = c.getString(i);
				if (contextAbstract != tmp) {
					contextAbstract = tmp;
					setMask(fieldMaskContextAbstract);
				}
			} else if (hashCode == fieldHashCodeTranslateMode) {
				final String tmp = c.getString(i);
				if (translateMode != tmp) {
					translateMode = tmp;
					setMask(fieldMaskTranslateMode);
				}
			} else if (hashCode == fieldHashCodeSimplifiedRange) {
				final String tmp = c.getString(i);
				if (simplifiedRange != tmp) {
					simplifiedRange = tmp;
					setMask(fieldMaskSimplifiedRange);
				}
			} else if (hashCode == fieldHashCodeTraditionalRange) {
				final String tmp = c.getString(i);
				if (traditionalRange != tmp) {
					traditionalRange = tmp;
					setMask(fieldMaskTraditionalRange);
				}
			}
		}
		// The object is cached only when the cursor has as many columns as COLUMNS (21). Narrower
		// projections, such as those built by getQueryFields, are not cached. getPrimaryKeyValue
		// here reads the id column that was just loaded.
		if (COLUMNS.size() == columns.length) {
			Cache.from(c.getDatabase()).getCache(Bookmark.class).put(getPrimaryKeyValue(), this);
		}
	}

	protected String getTableName() {
		return tableName;
	}

	/**
	 * Unmasked fields are left out, so an update writes only the columns that were assigned or
	 * loaded.
	 */
	public ContentValues convertTo() {
		final ContentValues values = new ContentValues();
		if (hasMask(fieldMaskId)) {
			values.put("id", id);
		}
		if (hasMask(fieldMaskBookId)) {
			values.put("bookId", bookId);
		}
		if (hasMask(fieldMaskBookMarkId)) {
			values.put("bookMarkId", bookMarkId);
		}
		if (hasMask(fieldMaskType)) {
			values.put("type", type);
		}
		if (hasMask(fieldMaskChapterUid)) {
			values.put("chapterUid", chapterUid);
		}
		if (hasMask(fieldMaskRange)) {
			values.put("range", range);
		}
		if (hasMask(fieldMaskMarkText)) {
			values.put("markText", markText);
		}
		if (hasMask(fieldMaskTitle)) {
			values.put("title", title);
		}
		if (hasMask(fieldMaskChapterTitle)) {
			values.put("chapterTitle", chapterTitle);
		}
		if (hasMask(fieldMaskChapterIdx)) {
			values.put("chapterIdx", chapterIdx);
		}
		if (hasMask(fieldMaskCreateTime)) {
			// A null createTime is stored as 0; otherwise it is stored as milliseconds from
			// Date.getTime.
			values.put("createTime", createTime != null ? createTime.getTime() : 0);
		}
		if (hasMask(fieldMaskStyle)) {
			values.put("style", style);
		}
		if (hasMask(fieldMaskRangeChecked)) {
			values.put("rangeChecked", rangeChecked);
		}
		if (hasMask(fieldMaskRefMpInfo)) {
			values.put("refMpInfo", Domain.toJSONString(refMpInfo));
		}
		if (hasMask(fieldMaskRefMpReviewId)) {
			values.put("refMpReviewId", refMpReviewId);
		}
		if (hasMask(fieldMaskContextAbstract)) {
			values.put("contextAbstract", contextAbstract);
		}
		if (hasMask(fieldMaskTranslateMode)) {
			values.put("translateMode", translateMode);
		}
		if (hasMask(fieldMaskSimplifiedRange)) {
			values.put("simplifiedRange", simplifiedRange);
		}
		if (hasMask(fieldMaskTraditionalRange)) {
			values.put("traditionalRange", traditionalRange);
		}
		return values;
	}

	/**
	 * Validates before saving: bookMarkId must be set, and an id that was set explicitly must
	 * equal the hash of bookMarkId. For example, setBookMarkId followed by setId(5) throws unless
	 * Domain.hashId(bookMarkId) returns 5. In every other case the id is replaced by the hash.
	 */
	@Override
	protected void generatePrimaryKeyOrThrow() {
		validPrimaryKeyOrThrow();
		int newId = generateId();
		final int oldId = getId();
		if (hasMask(fieldMaskId) && newId != oldId) {
			throw new RuntimeException(String.format("id=%d is not match to generateId(bookMarkId)=%d", oldId, newId));
		}
		setId(newId);
	}

	public String getBookId() {
		return bookId;
	}
	public String getBookMarkId() {
		return bookMarkId;
	}
	public int getChapterIdx() {
		return chapterIdx;
	}
	public String getChapterTitle() {
		return chapterTitle;
	}
	public int getChapterUid() {
		return chapterUid;
	}
	public String getContextAbstract() {
		return contextAbstract;
	}
	public Date getCreateTime() {
		return createTime;
	}
	/**
	 * Derives the id lazily: on first use after setBookMarkId, or on an object whose id was never
	 * set, it hashes bookMarkId and caches the result with setId. Throws if bookMarkId was never
	 * set either.
	 */
	public int getId() {
		if (!hasMask(fieldMaskId)) {
			validPrimaryKeyOrThrow();
			setId(generateId());
		}
		return id;
	}
	public String getMarkText() {
		return markText;
	}
	public String getRange() {
		return range;
	}
	public boolean getRangeChecked() {
		return rangeChecked;
	}
	/** The same flag in is-form, so Kotlin reads and writes it as isRangeChecked. */
	public boolean isRangeChecked() {
		return getRangeChecked();
	}
	public RefMpInfo getRefMpInfo() {
		return refMpInfo;
	}
	public String getRefMpReviewId() {
		return refMpReviewId;
	}
	public String getSimplifiedRange() {
		return simplifiedRange;
	}
	public int getStyle() {
		return style;
	}
	public String getTitle() {
		return title;
	}
	public String getTraditionalRange() {
		return traditionalRange;
	}
	public String getTranslateMode() {
		return translateMode;
	}
	public int getType() {
		return type;
	}
	protected void onDelete(final SQLiteDatabase db) {

	}
	protected void onReplace(final SQLiteDatabase db) {
		updateRelation(db);
	}
	protected void onUpdate(final SQLiteDatabase db) {
		updateRelation(db);
	}
	private void updateRelation(final SQLiteDatabase db) {

	}

	public void setBookId(final String v) {
		setMask(fieldMaskBookId);
		bookId = v;
	}
	/**
	 * Clearing the id mask forces the next getId to rehash, so a stale id never survives a change
	 * of bookMarkId.
	 */
	public void setBookMarkId(final String v) {
		setMask(fieldMaskBookMarkId);
		clearMask(fieldMaskId);
		bookMarkId = v;
	}
	public void setChapterIdx(final int v) {
		setMask(fieldMaskChapterIdx);
		chapterIdx = v;
	}
	public void setChapterTitle(final String v) {
		setMask(fieldMaskChapterTitle);
		chapterTitle = v;
	}
	public void setChapterUid(final int v) {
		setMask(fieldMaskChapterUid);
		chapterUid = v;
	}
	public void setContextAbstract(final String v) {
		setMask(fieldMaskContextAbstract);
		contextAbstract = v;
	}
	public void setCreateTime(final Date v) {
		setMask(fieldMaskCreateTime);
		createTime = v;
	}
	public void setId(final int v) {
		setMask(fieldMaskId);
		id = v;
	}
	public void setMarkText(final String v) {
		setMask(fieldMaskMarkText);
		markText = v;
	}
	public void setRange(final String v) {
		setMask(fieldMaskRange);
		range = v;
	}
	public void setRangeChecked(final boolean v) {
		setMask(fieldMaskRangeChecked);
		rangeChecked = v;
	}
	public void setRefMpInfo(final RefMpInfo v) {
		setMask(fieldMaskRefMpInfo);
		refMpInfo = v;
	}
	public void setRefMpReviewId(final String v) {
		setMask(fieldMaskRefMpReviewId);
		refMpReviewId = v;
	}
	public void setSimplifiedRange(final String v) {
		setMask(fieldMaskSimplifiedRange);
		simplifiedRange = v;
	}
	public void setStyle(final int v) {
		setMask(fieldMaskStyle);
		style = v;
	}
	public void setTitle(final String v) {
		setMask(fieldMaskTitle);
		title = v;
	}
	public void setTraditionalRange(final String v) {
		setMask(fieldMaskTraditionalRange);
		traditionalRange = v;
	}
	public void setTranslateMode(final String v) {
		setMask(fieldMaskTranslateMode);
		translateMode = v;
	}
	public void setType(final int v) {
		setMask(fieldMaskType);
		type = v;
	}
	/**
	 * Same hash as the static generateId(String), so ids computed before and after loading agree.
	 */
	private int generateId() {
		return Domain.hashId(bookMarkId);
	}
	/**
	 * Shows only bookMarkId and, unlike completeString, never calls getId, so it cannot throw on
	 * an incomplete object.
	 */
	public String toString() {
		return "bookMarkId=" + getBookMarkId();
	}

	@Override
	/**
	 * shadow cloneable interface
	 * 浅复制
	 */
	public Bookmark clone() throws CloneNotSupportedException {
		return (Bookmark) super.clone();
	}

}
