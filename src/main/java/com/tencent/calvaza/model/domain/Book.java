/*
 * Maps one row of the Book SQLite table to a Java object and back, on top of the Domain base
 * class. The static part declares the columns, creates, indexes and upgrades the table, and folds
 * older one-column-per-flag data into the packed intergrateAttr integer. Each instance records
 * which fields were set through numbered masks: setters and convertFrom mark them, and convertTo
 * and cloneFrom copy only marked fields. Eighteen boolean flags live as bits of intergrateAttr and
 * are written by updateIntegratedAttr with an in-place SQL bit update. The integer id primary key
 * is derived from bookId, so bookId must be set before getId or generatePrimaryKeyOrThrow can
 * produce an id.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;
import com.tencent.calvaza.model.customize.ShortTimeRead;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import moai.storage.Cache;
import moai.storage.Domain;

/**
 * Holds one book's scalar fields plus a bit-packed attribute integer, and implements the Domain
 * hooks for reading a cursor, building ContentValues, copying between instances and deriving the
 * primary key; Cloneable backs the clone override at the end.
 */
public class Book extends Domain implements Cloneable {

	/**
	 * Used in every SQL string built from it and as the prefix of each fieldName constant, giving
	 * "Book.title" and so on. The statements in migrateData and sqlUpdateIntegratedAttr spell the
	 * table name literally, so renaming the table means editing those strings too.
	 */
	public static final String tableName = "Book";

	/**
	 * Returned by getPrimaryKeyName and forced into every getQueryFields result, so queries built
	 * there always carry the key that getPrimaryKeyValue and the cache rely on.
	 */
	private static final String primaryKey = "id";

	// The SQLType for a field, e.g. 'integer primary key', 'integer
	// default 0', 'varchar', & so on
	private static final LinkedHashMap<String, String> COLUMNS;

	static {
		// A LinkedHashMap keeps the declaration order for the create and upgrade calls. It holds
		// 53 columns, and COLUMNS.size() is also the "full row" test in convertFrom and the size
		// check in migrateData. Adding a column here changes both checks. It also needs its own
		// fieldName constants, mask, hash constant, convertFrom branch, convertTo entry and
		// getAllQueryFields name, or the value is never read or written.
		COLUMNS = new LinkedHashMap<String, String>();
		COLUMNS.put("id", "integer primary key");
		COLUMNS.put("bookId", "varchar");
		COLUMNS.put("author", "varchar");
		COLUMNS.put("title", "varchar");
		COLUMNS.put("cover", "varchar");
		COLUMNS.put("intro", "varchar");
		COLUMNS.put("lastChapterIdx", "integer");
		COLUMNS.put("price", "double");

		COLUMNS.put("format", "varchar");
		// Stored as a number: convertTo writes Date.getTime() milliseconds, and 0 for a null date.
		COLUMNS.put("updateTime", "integer");
		// The column default of 1 matches the isAutoPay field initializer, so a row inserted
		// without this column and a freshly built object agree.
		COLUMNS.put("isAutoPay", "integer default 1");
		COLUMNS.put("payType", "integer");
		COLUMNS.put("maxFreeChapter", "integer");
		COLUMNS.put("soldout", "integer");
		COLUMNS.put("bookStatus", "integer");

		COLUMNS.put("isbn", "varchar");
		COLUMNS.put("publisher", "varchar");
		COLUMNS.put("publishTime", "varchar");
		COLUMNS.put("totalWords", "integer");
		COLUMNS.put("publishPrice", "double");

		COLUMNS.put("version", "integer");
		COLUMNS.put("source", "varchar");
		COLUMNS.put("category", "varchar");
		COLUMNS.put("originalPrice", "double");
		COLUMNS.put("presellEndTime", "integer");
		COLUMNS.put("fromGiftId", "varchar");
		COLUMNS.put("authorVids", "varchar");
		COLUMNS.put("star", "integer");
		COLUMNS.put("authorvid", "integer");

		COLUMNS.put("lPushName", "varchar");
		// Holds the list of ids as JSON array text, written through Domain.toJSONString and parsed
		// back with JSON.parseArray.
		COLUMNS.put("relatedBookIds", "varchar");
		COLUMNS.put("bookSize", "integer");
		COLUMNS.put("totalChapterCount", "integer");
		COLUMNS.put("offlineStatus", "integer default 0");
		COLUMNS.put("ttsOfflineStatus", "integer default 0");
		COLUMNS.put("ispub", "integer");
		COLUMNS.put("type", "integer default 0");
		COLUMNS.put("authorWordImage", "varchar");

		COLUMNS.put("mpAuthorName", "varchar");
		COLUMNS.put("cpName", "varchar");
		COLUMNS.put("mcardDiscount", "integer");
		COLUMNS.put("ratingCount", "integer");
		COLUMNS.put("chapterSize", "integer");
		COLUMNS.put("theme", "integer default 0");
		COLUMNS.put("newRating", "integer");
		COLUMNS.put("newRatingCount", "integer");
		COLUMNS.put("otherType", "varchar");
		COLUMNS.put("centPrice", "integer");
		COLUMNS.put("payingStatus", "integer");
		COLUMNS.put("language", "varchar");

		// SQLite accepts any type name, so "json" only labels a text column; convertTo stores
		// ShortTimeRead as a JSON string and convertFrom parses it back with fastjson.
		COLUMNS.put("shortTimeRead", "json");
		COLUMNS.put("AISummary", "varchar");
		// Packs the eighteen ATTR_* flags into one integer. The default of 0 is the starting value
		// that migrateData ORs legacy flag bits into.
		COLUMNS.put("intergrateAttr", "integer default 0");
	}

	public static void createIndex(SQLiteDatabase database) {
		// Builds "create index if not exists Book_bookIdIndex on Book(bookId)"; the if-not-exists
		// clause makes repeated calls, such as on every database open, harmless.
		database.execSQL("create index if not exists " + tableName + "_"
				+ "bookIdIndex" + " on " + tableName + "("
				+ fieldNameBookIdRaw + ")");
	}

	public static void createTable(SQLiteDatabase database) {
		// Passes the ordered column map to the Domain helper, so the created table has exactly the
		// 53 columns declared above.
		createTable(database, tableName, COLUMNS);
	}

	public static void delete(SQLiteDatabase database, String whereClause,
			String[] whereArgs) {
		// Deletes rows that match the clause; each whereArgs entry fills one ? placeholder in
		// order.
		database.delete(tableName, whereClause, whereArgs);
	}

	public static void dropTable(SQLiteDatabase database) {
		// Removes the whole table through the Domain helper, losing every stored book row.
		dropTable(database, tableName);
	}

	public static int generateId(String bookId) {
		// Uses the same Domain.hashId derivation as the instance generateId, so a caller can
		// compute a row's primary key from a bookId without building a Book, for example to look
		// one up by id.
		return Domain.hashId(bookId);
	}

	public static String getAllQueryFields() {
		// Passes 53 names, the same count as COLUMNS, with intergrateAttr moved to the front. A
		// cursor selected with one column per name therefore has as many columns as COLUMNS, which
		// is the condition convertFrom uses before it stores the object in the cache.
		return generatePrefixedFields(tableName, new String[] { "intergrateAttr",
				"id", "bookId", "author", "title", "cover", "intro",
				"lastChapterIdx", "price", "format", "updateTime",
				"isAutoPay", "payType", "maxFreeChapter", "soldout",
				"bookStatus", "isbn", "publisher", "publishTime",
				"totalWords", "publishPrice",

				"version", "source", "category", "originalPrice",
				"presellEndTime", "fromGiftId", "authorVids", "star",
				"authorvid",

				"lPushName", "relatedBookIds", "bookSize",
				"totalChapterCount", "offlineStatus", "ttsOfflineStatus",
				"ispub", "type", "authorWordImage",
				"mpAuthorName", "cpName", "mcardDiscount", "ratingCount",
				"chapterSize", "theme","newRating", "newRatingCount","otherType",
				"centPrice", "payingStatus", "language",
				"shortTimeRead", "AISummary" });
	}

	public static String getQueryFields(String... fieldNames) {
		// Scans for an exact "id" entry; the match is case-sensitive and stops at the first hit.
		boolean hasPrimaryKey = false;
		for (int i = 0; i < fieldNames.length; i++) {
			if (fieldNames[i].equals(primaryKey)) {
				hasPrimaryKey = true;
				break;
			}
		}
		// When the caller already asked for id, the names are prefixed unchanged, so id is never
		// listed twice.
		if (hasPrimaryKey) {
			return generatePrefixedFields(tableName, fieldNames);
		} else {
			// Copies the names into an array one slot longer and puts id last. For example
			// ("title", "cover") becomes ("title", "cover", "id"), and an empty call becomes just
			// ("id").
			String[] fieldNames2 = new String[fieldNames.length + 1];
			System.arraycopy(fieldNames, 0, fieldNames2, 0, fieldNames.length);
			fieldNames2[fieldNames.length] = primaryKey;
			return generatePrefixedFields(tableName, fieldNames2);
		}
	}

	public static void migrateData(SQLiteDatabase database,
			LinkedHashMap<String, String> columns) {
		// Runs only when the upgrade returned a non-empty map whose size differs from COLUMNS. A
		// null or empty map skips migration entirely, and so does a map the same size as the full
		// column set.
		if (columns != null && columns.size() > 0
				&& columns.size() != COLUMNS.size()) {
			// The existing column names are read once, before any statement runs, so the checks
			// below test the table as it stood after the upgrade call.
			List<String> originColumns = getExistColumns(database, tableName);
			Iterator<Map.Entry<String, String>> iterator = columns.entrySet()
					.iterator();

			// Each key is compared by name; only isAutoPay and intergrateAttr trigger statements,
			// and any other key is passed over.
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				String column = entry.getKey();
				if (null != column) {
					if (column.equals("isAutoPay")) {
						// Assigns every row's isAutoPay to its own current value, with no WHERE
						// clause, whenever isAutoPay appears in the map.
						database.execSQL("UPDATE Book SET isAutoPay = isAutoPay");
					} else if (column.equals("intergrateAttr")) {
						// Each legacy column is tested for existence first, because an UPDATE that
						// names a missing column fails in SQLite. Only rows where that column
						// equals 1 gain the bit.
						if (originColumns.contains("paid")) {
							// The bits are ORed in one column at a time. A row with paid = 1 and
							// finished = 1, starting from 0, ends up with 0 | 1 | 4 = 5; bits
							// already set stay set, so repeating a statement adds nothing new.
							database.execSQL("UPDATE Book SET intergrateAttr = intergrateAttr | "
									+ ATTR_PAID + " where 1 = paid");
						}
						if (originColumns.contains("isLike")) {
							database.execSQL("UPDATE Book SET intergrateAttr = intergrateAttr | "
									+ ATTR_ISLIKE + " where 1 = isLike");
						}
						if (originColumns.contains("finished")) {
							database.execSQL("UPDATE Book SET intergrateAttr = intergrateAttr | "
									+ ATTR_FINISHED
									+ " where 1 = finished");
						}
						if (originColumns.contains("secret")) {
							database.execSQL("UPDATE Book SET intergrateAttr = intergrateAttr | "
									+ ATTR_SECRET + " where 1 = secret");
						}
						if (originColumns.contains("hasNewReviews")) {
							database.execSQL("UPDATE Book SET intergrateAttr = intergrateAttr | "
									+ ATTR_HASNEWREVIEWS
									+ " where 1 = hasNewReviews");
						}
						if (originColumns.contains("finishReading")) {
							database.execSQL("UPDATE Book SET intergrateAttr = intergrateAttr | "
									+ ATTR_FINISHREADING
									+ " where 1 = finishReading");
						}
						if (originColumns.contains("hasShowRedDot")) {
							database.execSQL("UPDATE Book SET intergrateAttr = intergrateAttr | "
									+ ATTR_HASSHOWREDDOT
									+ " where 1 = hasShowRedDot");
						}
					}
				}

			}
		}
	}

	public static LinkedHashMap<String, String> upgradeTable(
			SQLiteDatabase database) {
		// The Domain helper adjusts the table against COLUMNS and returns a column map; this
		// method hands that map to migrateData and then returns it to the caller.
		LinkedHashMap<String, String> columns = upgradeTable(database,
				tableName, COLUMNS);
		// Migration runs after the upgrade because its UPDATE statements write intergrateAttr,
		// which must already exist as a column before any bits can be ORed into it.
		migrateData(database, columns);
		return columns;
	}

	/**
	 * Equals the highest field mask number, fieldMaskAISummary.
	 */
	private static final int fieldCount = 70;

	/**
	 * Each field has a qualified name ("Book.id") for SQL that may join tables, and a raw name
	 * ("id") used as the ContentValues key in convertTo and in unqualified SQL such as
	 * createIndex.
	 */
	public static final String fieldNameId = tableName + ".id";
	public static final String fieldNameIdRaw = "id";

	public static final String fieldNameBookId = tableName + ".bookId";
	public static final String fieldNameBookIdRaw = "bookId";

	public static final String fieldNameAuthor = tableName + ".author";
	public static final String fieldNameAuthorRaw = "author";

	public static final String fieldNameTitle = tableName + ".title";
	public static final String fieldNameTitleRaw = "title";

	public static final String fieldNameCover = tableName + ".cover";
	public static final String fieldNameCoverRaw = "cover";

	public static final String fieldNameIntro = tableName + ".intro";
	public static final String fieldNameIntroRaw = "intro";

	public static final String fieldNameLastChapterIdx = tableName
			+ ".lastChapterIdx";
	public static final String fieldNameLastChapterIdxRaw = "lastChapterIdx";

	public static final String fieldNamePrice = tableName + ".price";
	public static final String fieldNamePriceRaw = "price";

	public static final String fieldNameFormat = tableName + ".format";
	public static final String fieldNameFormatRaw = "format";

	public static final String fieldNameUpdateTime = tableName + ".updateTime";
	public static final String fieldNameUpdateTimeRaw = "updateTime";

	public static final String fieldNameIsAutoPay = tableName + ".isAutoPay";
	public static final String fieldNameIsAutoPayRaw = "isAutoPay";

	public static final String fieldNamePayType = tableName + ".payType";
	public static final String fieldNamePayTypeRaw = "payType";

	public static final String fieldNameMaxFreeChapter = tableName
			+ ".maxFreeChapter";
	public static final String fieldNameMaxFreeChapterRaw = "maxFreeChapter";

	public static final String fieldNameSoldout = tableName + ".soldout";
	public static final String fieldNameSoldoutRaw = "soldout";

	public static final String fieldNameBookStatus = tableName + ".bookStatus";
	public static final String fieldNameBookStatusRaw = "bookStatus";

	public static final String fieldNameIsbn = tableName + ".isbn";
	public static final String fieldNameIsbnRaw = "isbn";

	public static final String fieldNamePublisher = tableName + ".publisher";
	public static final String fieldNamePublisherRaw = "publisher";

	public static final String fieldNamePublishTime = tableName
			+ ".publishTime";
	public static final String fieldNamePublishTimeRaw = "publishTime";

	public static final String fieldNameTotalWords = tableName + ".totalWords";
	public static final String fieldNameTotalWordsRaw = "totalWords";

	public static final String fieldNamePublishPrice = tableName
			+ ".publishPrice";
	public static final String fieldNamePublishPriceRaw = "publishPrice";

	public static final String fieldNameVersion = tableName + ".version";
	public static final String fieldNameVersionRaw = "version";

	public static final String fieldNameSource = tableName + ".source";
	public static final String fieldNameSourceRaw = "source";

	public static final String fieldNameCategory = tableName + ".category";
	public static final String fieldNameCategoryRaw = "category";

	public static final String fieldNameOriginalPrice = tableName
			+ ".originalPrice";
	public static final String fieldNameOriginalPriceRaw = "originalPrice";

	public static final String fieldNamePresellEndTime = tableName
			+ ".presellEndTime";
	public static final String fieldNamePresellEndTimeRaw = "presellEndTime";

	public static final String fieldNameFromGiftId = tableName + ".fromGiftId";
	public static final String fieldNameFromGiftIdRaw = "fromGiftId";

	public static final String fieldNameAuthorVids = tableName + ".authorVids";
	public static final String fieldNameAuthorVidsRaw = "authorVids";

	public static final String fieldNameStar = tableName + ".star";
	public static final String fieldNameStarRaw = "star";

	public static final String fieldNameAuthorvid = tableName + ".authorvid";
	public static final String fieldNameAuthorvidRaw = "authorvid";

	public static final String fieldNameLPushName = tableName + ".lPushName";
	public static final String fieldNameLPushNameRaw = "lPushName";

	public static final String fieldNameRelatedBookIds = tableName
			+ ".relatedBookIds";
	public static final String fieldNameRelatedBookIdsRaw = "relatedBookIds";

	public static final String fieldNameBookSize = tableName + ".bookSize";
	public static final String fieldNameBookSizeRaw = "bookSize";

	public static final String fieldNameTotalChapterCount = tableName
			+ ".totalChapterCount";
	public static final String fieldNameTotalChapterCountRaw = "totalChapterCount";

	public static final String fieldNameOfflineStatus = tableName
			+ ".offlineStatus";
	public static final String fieldNameOfflineStatusRaw = "offlineStatus";

	public static final String fieldNameTtsOfflineStatus = tableName
			+ ".ttsOfflineStatus";
	public static final String fieldNameTtsOfflineStatusRaw = "ttsOfflineStatus";

	public static final String fieldNameIspub = tableName + ".ispub";
	public static final String fieldNameIspubRaw = "ispub";

	public static final String fieldNameType = tableName + ".type";
	public static final String fieldNameTypeRaw = "type";

	public static final String fieldNameAuthorWordImage = tableName
			+ ".authorWordImage";
	public static final String fieldNameAuthorWordImageRaw = "authorWordImage";

	public static final String fieldNameMpAuthorName = tableName
			+ ".mpAuthorName";
	public static final String fieldNameMpAuthorNameRaw = "mpAuthorName";

	public static final String fieldNameCpName = tableName + ".cpName";
	public static final String fieldNameCpNameRaw = "cpName";

	public static final String fieldNameMcardDiscount = tableName
			+ ".mcardDiscount";
	public static final String fieldNameMcardDiscountRaw = "mcardDiscount";

	public static final String fieldNameRatingCount = tableName + ".ratingCount";
	public static final String fieldNameRatingCountRaw = "ratingCount";

	public static final String fieldNameChapterSize = tableName + ".chapterSize";
	public static final String fieldNameChapterSizeRaw = "chapterSize";

	public static final String fieldNameTheme = tableName + ".theme";
	public static final String fieldNameThemeRaw = "theme";

	public static final String fieldNameNewRating = tableName + ".newRating";
	public static final String fieldNameNewRatingRaw = "newRating";

	public static final String fieldNameNewRatingCount = tableName + ".newRatingCount";
	public static final String fieldNameNewRatingCountRaw = "newRatingCount";

	public static final String fieldNameOtherType = tableName + ".otherType";
	public static final String fieldNameOtherTypeRaw = "otherType";

	public static final String fieldNameCentPrice = tableName + ".centPrice";
	public static final String fieldNameCentPriceRaw = "centPrice";


	public static final String fieldNamePayingStatus = tableName + ".payingStatus";
	public static final String fieldNamePayingStatusRaw = "payingStatus";

	public static final String fieldNameLanguage = tableName + ".language";
	public static final String fieldNameLanguageRaw = "language";

	public static final String fieldNameShortTimeRead = tableName + ".shortTimeRead";
	public static final String fieldNameShortTimeReadRaw = "shortTimeRead";

	public static final String fieldNameAISummary = tableName + ".AISummary";
	public static final String fieldNameAISummaryRaw = "AISummary";

	public static final String fieldNameIntergrateAttr = tableName + ".intergrateAttr";
	public static final String fieldNameIntergrateAttrRaw = "intergrateAttr";

	/**
	 * The $optClause$ marker is replaced by the chain of bit operations that updateIntegratedAttr
	 * builds, and the id is bound through the ? placeholder rather than pasted into the SQL text.
	 */
	private static final String sqlUpdateIntegratedAttr =
			"UPDATE Book set intergrateAttr = intergrateAttr $optClause$ where id = (?)";

	/**
	 * Mask numbers name the slots that setMask, hasMask and clearMask track, one per field. Some
	 * numbers, such as fieldMaskPaid, have no column of their own and instead mark a single bit of
	 * intergrateAttr as changed.
	 */
	private static final int fieldMaskId = 1;
	private static final int fieldMaskBookId = 2;
	private static final int fieldMaskAuthor = 3;
	private static final int fieldMaskTitle = 4;
	private static final int fieldMaskCover = 5;
	private static final int fieldMaskIntro = 6;
	private static final int fieldMaskLastChapterIdx = 7;
	private static final int fieldMaskPrice = 8;
	/**
	 * One of eighteen flag masks. convertTo never writes these; they drive the bit clauses in
	 * updateIntegratedAttr and the whole-value copy in cloneFrom.
	 */
	private static final int fieldMaskPaid = 9;
	private static final int fieldMaskFormat = 10;
	private static final int fieldMaskUpdateTime = 11;
	private static final int fieldMaskIsAutoPay = 12;
	private static final int fieldMaskIsLike = 13;
	private static final int fieldMaskPayType = 14;
	private static final int fieldMaskMaxFreeChapter = 15;
	private static final int fieldMaskFinished = 16;
	private static final int fieldMaskSoldout = 17;
	private static final int fieldMaskBookStatus = 18;
	private static final int fieldMaskIsbn = 19;
	private static final int fieldMaskPublisher = 20;
	private static final int fieldMaskPublishTime = 21;
	private static final int fieldMaskTotalWords = 22;
	private static final int fieldMaskPublishPrice = 23;
	private static final int fieldMaskSecret = 24;
	private static final int fieldMaskHasNewReviews = 25;
	private static final int fieldMaskVersion = 26;
	private static final int fieldMaskSource = 27;
	private static final int fieldMaskCategory = 28;
	private static final int fieldMaskOriginalPrice = 29;
	private static final int fieldMaskFinishReading = 30;
	private static final int fieldMaskPresellEndTime = 31;
	private static final int fieldMaskFromGiftId = 32;
	private static final int fieldMaskAuthorVids = 33;
	private static final int fieldMaskStar = 34;
	private static final int fieldMaskIsChapterPaid = 35;
	private static final int fieldMaskAuthorvid = 36;
	private static final int fieldMaskRecommended = 37;
	private static final int fieldMaskLPushName = 38;
	private static final int fieldMaskHasLecture = 39;
	private static final int fieldMaskHasShowRedDot = 40;
	private static final int fieldMaskPaidFreeOffline = 41;
	private static final int fieldMaskRelatedBookIds = 42;
	private static final int fieldMaskLectureRecommended = 43;
	private static final int fieldMaskBookSize = 44;
	private static final int fieldMaskTotalChapterCount = 45;
	private static final int fieldMaskOfflineStatus = 46;
	private static final int fieldMaskTtsOfflineStatus = 47;
	private static final int fieldMaskIspub = 48;
	private static final int fieldMaskType = 49;
	private static final int fieldMaskShowLectureButton = 50;
	private static final int fieldMaskAuthorWordImage = 51;
	private static final int fieldMaskHasAuthorReview = 52;
	private static final int fieldMaskRealHasAuthorReview = 53;
	private static final int fieldMaskMpAuthorName = 54;
	private static final int fieldMaskCpName = 55;
	private static final int fieldMaskMcardDiscount = 56;
	private static final int fieldMaskRatingCount = 57;
	private static final int fieldMaskChapterSize = 58;
	private static final int fieldMaskShouldHideTTS = 59;
	private static final int fieldMaskTheme = 60;
	private static final int fieldMaskWxtts = 61;
	private static final int fieldMaskNewRating = 62;
	private static final int fieldMaskNewRatingCount = 63;
	private static final int fieldMaskOtherType = 64;
	private static final int fieldMaskCentPrice = 65;
	private static final int fieldMaskPayingStatus = 66;
	private static final int fieldMaskLanguage = 67;
	private static final int fieldMaskShortTimeRead = 68;
	private static final int fieldMaskIsTraditionalChinese = 69;
	private static final int fieldMaskAISummary = 70;

	/**
	 * Each flag takes a distinct bit from 1 up to 1 << 17, which is eighteen bits in all and
	 * matches getIntegratedAttrCount. Since the highest bit is 131072, a masked value is never
	 * negative, so the getters' "> 0" test is a true bit test.
	 */
	public static final int ATTR_PAID = 1;
	public static final int ATTR_ISLIKE = 1 << 1;
	public static final int ATTR_FINISHED = 1 << 2;
	public static final int ATTR_SECRET = 1 << 3;
	public static final int ATTR_HASNEWREVIEWS = 1 << 4;
	public static final int ATTR_FINISHREADING = 1 << 5;
	public static final int ATTR_ISCHAPTERPAID = 1 << 6;
	public static final int ATTR_RECOMMENDED = 1 << 7;
	public static final int ATTR_HASLECTURE = 1 << 8;
	public static final int ATTR_HASSHOWREDDOT = 1 << 9;
	public static final int ATTR_PAIDFREEOFFLINE = 1 << 10;
	public static final int ATTR_LECTURERECOMMENDED = 1 << 11;
	public static final int ATTR_SHOWLECTUREBUTTON = 1 << 12;
	public static final int ATTR_HASAUTHORREVIEW = 1 << 13;
	public static final int ATTR_REALHASAUTHORREVIEW = 1 << 14;
	public static final int ATTR_SHOULDHIDETTS = 1 << 15;
	public static final int ATTR_WXTTS = 1 << 16;
	public static final int ATTR_ISTRADITIONALCHINESE = 1 << 17;
	/**
	 * convertFrom compares columnName.hashCode() against these constants to choose a branch, so
	 * each constant must stay paired with its column. A column name whose hash matches none of
	 * them is skipped.
	 */
	private static final int fieldHashCodeId = 1729329681;
	private static final int fieldHashCodeBookId = 1385377754;
	private static final int fieldHashCodeAuthor = 1362436993;
	private static final int fieldHashCodeTitle = 338233762;
	private static final int fieldHashCodeCover = 322714369;
	private static final int fieldHashCodeIntro = 328224182;
	private static final int fieldHashCodeLastChapterIdx = -391742884;
	private static final int fieldHashCodePrice = 334796947;
	private static final int fieldHashCodeFormat = 1499986413;
	private static final int fieldHashCodeUpdateTime = -351892948;
	private static final int fieldHashCodeIsAutoPay = -1782103495;
	private static final int fieldHashCodePayType = -855024436;
	private static final int fieldHashCodeMaxFreeChapter = -1964223437;
	private static final int fieldHashCodeSoldout = -2098211132;
	private static final int fieldHashCodeBookStatus = -2054980815;
	private static final int fieldHashCodeIsbn = -266502548;
	private static final int fieldHashCodePublisher = 891409478;
	private static final int fieldHashCodePublishTime = 1945504838;
	private static final int fieldHashCodeTotalWords = -768880453;
	private static final int fieldHashCodePublishPrice = 177678064;
	private static final int fieldHashCodeLPushName = -647107685;
	private static final int fieldHashCodeVersion = 283990434;
	private static final int fieldHashCodeSource = 1872259601;
	private static final int fieldHashCodeCategory = -2045634188;
	private static final int fieldHashCodeOriginalPrice = 1136832322;
	private static final int fieldHashCodePresellEndTime = -1833912311;
	private static final int fieldHashCodeFromGiftId = 1747982763;
	private static final int fieldHashCodeAuthorVids = -1557255773;
	private static final int fieldHashCodeStar = -266203704;
	private static final int fieldHashCodeAuthorvid = 919628016;

	private static final int fieldHashCodeRelatedBookIds = 1587036250;
	private static final int fieldHashCodeBookSize = -91533568;
	private static final int fieldHashCodeTotalChapterCount = 1757167216;
	private static final int fieldHashCodeOfflineStatus = -1726770945;
	private static final int fieldHashCodeTtsOfflineStatus = 1255246584;
	private static final int fieldHashCodeIspub = 328369373;
	private static final int fieldHashCodeType = -266168656;
	private static final int fieldHashCodeAuthorWordImage = 153822704;
	/**
	 * Public, unlike the other hash constants, so it can be compared with a column-name hash
	 * outside this class.
	 */
	public static final int fieldHashCodeIntergrateAttr = -1080569102;

	private static final int fieldHashCodeMpAuthorName = 42204719;
	private static final int fieldHashCodeCpName = 1413938830;
	private static final int fieldHashCodeMcardDiscount = -1891826008;
	private static final int fieldHashCodeRatingCount = -1355353796;
	private static final int fieldHashCodeChapterSize = -1234458184;
	private static final int fieldHashCodeTheme = 338189587;
	private static final int fieldHashCodeNewRating = -1197817433;
	private static final int fieldHashCodeNewRatingCount = 265523112;
	private static final int fieldHashCodeOtherType = 1793109172;
	private static final int fieldHashCodeCentPrice = -1230622005;
	private static final int fieldHashCodePayingStatus = 155066434;
	private static final int fieldHashCodeLanguage = 585232334;
	private static final int fieldHashCodeShortTimeRead = 695507945;
	private static final int fieldHashCodeAISummary = 401697960;

	/**
	 * Becomes true when intergrateAttr is read from a cursor or copied in cloneFrom. cloneFrom
	 * checks it on the source, so a loaded attribute value carries over even when no single flag
	 * mask is set.
	 */
	private boolean setIntergrateAttrMask = false;
	private int id;
	private String bookId;
	private String author;
	private String title;
	private String cover;
	private String intro;
	private int lastChapterIdx;
	private float price;
	private String format;
	private Date updateTime;
	/**
	 * Starts at 1 to match the column default; this also means convertFrom's change-only check
	 * leaves the mask unset when the row holds 1.
	 */
	private int isAutoPay = 1;
	private int payType;
	private int maxFreeChapter;
	private int soldout;
	private int bookStatus;
	private String isbn;
	private String publisher;
	private String publishTime;
	private long totalWords;
	private float publishPrice;
	private int version;
	private String source;
	private String category;
	private float originalPrice;
	private long presellEndTime;
	private String fromGiftId;
	private String authorVids;
	private int authorvid;
	private int star;
	private String lPushName;
	private List<String> relatedBookIds;
	private int bookSize;
	private int totalChapterCount;
	private int offlineStatus = 0;
	private int ttsOfflineStatus = 0;
	private int ispub;
	private int type = 0;
	private String mpAuthorName;
	private String cpName;
	private int mcardDiscount;
	private int ratingCount;
	private int chapterSize;
	private int theme = 0;
	private int newRating;
	private long newRatingCount;
	private String otherType;
	private int centPrice;
	private int payingStatus;
	private String language;
	private ShortTimeRead shortTimeRead;
	private String AISummary;
	private String authorWordImage;
	/**
	 * Read by every flag getter and changed by every flag setter through OR and AND-NOT;
	 * setIntergrateAttr replaces it whole.
	 */
	private int intergrateAttr = 0;

	@Override
	protected ContentValues addAttrContentValues(ContentValues contentValues) {
		// Puts intergrateAttr whatever its masks say, unlike convertTo, which puts only marked
		// fields; how the Domain base uses the result is decided there.
		contentValues.put(fieldNameIntergrateAttrRaw, intergrateAttr);
		return contentValues;
	}

	@Override
	public <T extends Domain> void cloneFrom(T domain) {

		// A null argument also fails the instanceof test, and then domain.getClass() throws a
		// NullPointerException in place of this RuntimeException.
		if (!(domain instanceof Book)) {
			throw new RuntimeException("cloneFrom different type "
					+ domain.getClass());
		}

		Book from = (Book) domain;

		// Each copied value goes through this object's setter, so the same masks become set here
		// and a later convertTo writes them.
		if (from.hasMask(fieldMaskId)) {
			this.setId(from.getId());
		}
		// setBookId clears the id mask after setId has set it, so when both fields are copied,
		// this object's id is left unmarked and is derived again from bookId on the next getId.
		if (from.hasMask(fieldMaskBookId)) {
			this.setBookId(from.getBookId());
		}
		if (from.hasMask(fieldMaskAuthor)) {
			this.setAuthor(from.getAuthor());
		}
		if (from.hasMask(fieldMaskTitle)) {
			this.setTitle(from.getTitle());
		}
		if (from.hasMask(fieldMaskCover)) {
			this.setCover(from.getCover());
		}
		if (from.hasMask(fieldMaskIntro)) {
			this.setIntro(from.getIntro());
		}
		if (from.hasMask(fieldMaskLastChapterIdx)) {
			this.setLastChapterIdx(from.getLastChapterIdx());
		}
		if (from.hasMask(fieldMaskPrice)) {
			this.setPrice(from.getPrice());
		}
		if (from.hasMask(fieldMaskFormat)) {
			this.setFormat(from.getFormat());
		}
		if (from.hasMask(fieldMaskUpdateTime)) {
			this.setUpdateTime(from.getUpdateTime());
		}
		if (from.hasMask(fieldMaskIsAutoPay)) {
			this.setIsAutoPay(from.getIsAutoPay());
		}
		if (from.hasMask(fieldMaskPayType)) {
			this.setPayType(from.getPayType());
		}
		if (from.hasMask(fieldMaskMaxFreeChapter)) {
			this.setMaxFreeChapter(from.getMaxFreeChapter());
		}
		if (from.hasMask(fieldMaskSoldout)) {
			this.setSoldout(from.getSoldout());
		}
		if (from.hasMask(fieldMaskBookStatus)) {
			this.setBookStatus(from.getBookStatus());
		}
		if (from.hasMask(fieldMaskIsbn)) {
			this.setIsbn(from.getIsbn());
		}
		if (from.hasMask(fieldMaskPublisher)) {
			this.setPublisher(from.getPublisher());
		}
		if (from.hasMask(fieldMaskPublishTime)) {
			this.setPublishTime(from.getPublishTime());
		}
		if (from.hasMask(fieldMaskTotalWords)) {
			this.setTotalWords(from.getTotalWords());
		}
		if (from.hasMask(fieldMaskPublishPrice)) {
			this.setPublishPrice(from.getPublishPrice());
		}
		if (from.hasMask(fieldMaskVersion)) {
			this.setVersion(from.getVersion());
		}
		if (from.hasMask(fieldMaskSource)) {
			this.setSource(from.getSource());
		}
		if (from.hasMask(fieldMaskCategory)) {
			this.setCategory(from.getCategory());
		}
		if (from.hasMask(fieldMaskOriginalPrice)) {
			this.setOriginalPrice(from.getOriginalPrice());
		}
		if (from.hasMask(fieldMaskPresellEndTime)) {
			this.setPresellEndTime(from.getPresellEndTime());
		}
		if (from.hasMask(fieldMaskFromGiftId)) {
			this.setFromGiftId(from.getFromGiftId());
		}
		if (from.hasMask(fieldMaskAuthorVids)) {
			this.setAuthorVids(from.getAuthorVids());
		}
		if (from.hasMask(fieldMaskStar)) {
			this.setStar(from.getStar());
		}
		if (from.hasMask(fieldMaskAuthorvid)) {
			this.setAuthorvid(from.getAuthorvid());
		}
		if (from.hasMask(fieldMaskLPushName)) {
			this.setLPushName(from.getLPushName());
		}
		if (from.hasMask(fieldMaskRelatedBookIds)) {
			// Only the list reference is copied, so both objects then hold the same List instance.
			this.setRelatedBookIds(from.getRelatedBookIds());
		}
		if (from.hasMask(fieldMaskBookSize)) {
			this.setBookSize(from.getBookSize());
		}
		if (from.hasMask(fieldMaskTotalChapterCount)) {
			this.setTotalChapterCount(from.getTotalChapterCount());
		}
		if (from.hasMask(fieldMaskOfflineStatus)) {
			this.setOfflineStatus(from.getOfflineStatus());
		}
		if(from.hasMask(fieldMaskTtsOfflineStatus)){
			this.setTtsOfflineStatus(from.getTtsOfflineStatus());
		}
		if (from.hasMask(fieldMaskIspub)) {
			this.setIspub(from.getIspub());
		}
		if (from.hasMask(fieldMaskType)) {
			this.setType(from.getType());
		}
		if (from.hasMask(fieldMaskAuthorWordImage)) {
			this.setAuthorWordImage(from.getAuthorWordImage());
		}
		if(from.hasMask(fieldMaskMpAuthorName)){
			this.setMpAuthorName(from.getMpAuthorName());
		}
		if(from.hasMask(fieldMaskCpName)){
			this.setCpName(from.getCpName());
		}
		if(from.hasMask(fieldMaskMcardDiscount)){
			this.setMcardDiscount(from.getMcardDiscount());
		}
		if(from.hasMask(fieldMaskRatingCount)){
			this.setRatingCount(from.getRatingCount());
		}
		if(from.hasMask(fieldMaskChapterSize)){
			this.setChapterSize(from.getChapterSize());
		}
		if (from.hasMask(fieldMaskTheme)) {
			this.setTheme((from.getTheme()));
		}
		if (from.hasMask(fieldMaskNewRating)) {
			this.setNewRating(from.getNewRating());
		}
		if (from.hasMask(fieldMaskNewRatingCount)) {
			this.setNewRatingCount(from.getNewRatingCount());
		}
		if (from.hasMask(fieldMaskOtherType)) {
			this.setOtherType(from.getOtherType());
		}
		if (from.hasMask(fieldMaskCentPrice)) {
			this.setCentPrice(from.getCentPrice());
		}
		if (from.hasMask(fieldMaskPayingStatus)) {
			this.setPayingStatus(from.getPayingStatus());
		}
		if (from.hasMask(fieldMaskLanguage)) {
			this.setLanguage(from.getLanguage());
		}
		if (from.hasMask(fieldMaskShortTimeRead)) {
			// The ShortTimeRead reference is shared in the same way, not duplicated.
			this.setShortTimeRead(from.getShortTimeRead());
		}
		if (from.hasMask(fieldMaskAISummary)){
			this.setAISummary(from.getAISummary());
		}
		// Any attribute flag set on the source means the whole packed attr value is copied.
		if(from.isSetIntergrateAttrMask() ||from.hasMask(fieldMaskPaid)||from.hasMask(fieldMaskIsLike)||from.hasMask(fieldMaskFinished)
				||from.hasMask(fieldMaskSecret)||from.hasMask(fieldMaskHasNewReviews)||from.hasMask(fieldMaskFinishReading)
				||from.hasMask(fieldMaskIsChapterPaid)||from.hasMask(fieldMaskRecommended)||from.hasMask(fieldMaskHasLecture)
				||from.hasMask(fieldMaskHasShowRedDot)||from.hasMask(fieldMaskPaidFreeOffline)||from.hasMask(fieldMaskLectureRecommended)
				||from.hasMask(fieldMaskShowLectureButton)||from.hasMask(fieldMaskHasAuthorReview)||from.hasMask(fieldMaskRealHasAuthorReview)
				||from.hasMask(fieldMaskShouldHideTTS)||from.hasMask(fieldMaskWxtts)||from.hasMask(fieldMaskIsTraditionalChinese)){
			// The flag is raised on this object so a further cloneFrom from it also copies the
			// value. setIntergrateAttr sets no flag masks, so the copied bits reach
			// updateIntegratedAttr on this object only through flags this object changes itself.
			setIntergrateAttrMask = true;
			setIntergrateAttr(from.getIntergrateAttr());
		}

	}

	public String completeString() {
		// Calls getId, so on an object without an id mask it derives and stores the id, and it
		// throws when bookId is unset as well; toString avoids this by printing only bookId.
		return "Id=" + this.getId() + " " + "BookId=" + this.getBookId() + " "
				+ "Author=" + this.getAuthor() + " " + "Title="
				+ this.getTitle() + " " + "Cover=" + this.getCover() + " "
				+ "Intro=" + this.getIntro() + " " + "LastChapterIdx="
				+ this.getLastChapterIdx() + " " + "Price=" + this.getPrice()
				+ " " + "Paid=" + this.getPaid() + " " + "Format="
				+ this.getFormat() + " " + "UpdateTime=" + this.getUpdateTime()
				+ " " + "IsAutoPay=" + this.getIsAutoPay() + " " + "IsLike="
				+ this.getIsLike() + " " + "PayType=" + this.getPayType() + " "
				+ "MaxFreeChapter=" + this.getMaxFreeChapter() + " "
				+ "Finished=" + this.getFinished() + " " + "Soldout="
				+ this.getSoldout() + " " + "BookStatus="
				+ this.getBookStatus() + " " + "Isbn=" + this.getIsbn() + " "
				+ "Publisher=" + this.getPublisher() + " " + "PublishTime="
				+ this.getPublishTime() + " " + "TotalWords="
				+ this.getTotalWords() + " " + "PublishPrice="
				+ this.getPublishPrice() + " " + "Secret=" + this.getSecret()
				+ " " + "HasNewReviews=" + this.getHasNewReviews() + " "
				+ "Version=" + this.getVersion() + " " + "Source="
				+ this.getSource() + " " + "Category=" + this.getCategory()
				+ " " + "OriginalPrice=" + this.getOriginalPrice() + " "
				+ "FinishReading=" + this.getFinishReading() + " "
				+ "PresellEndTime=" + this.getPresellEndTime() + " "
				+ "FromGiftId=" + this.getFromGiftId() + " "
				+ "AuthorVids=" + this.getAuthorVids() + " " + "Star="
				+ this.getStar() + " " + "IsChapterPaid="
				+ this.getIsChapterPaid() + " " + "Authorvid="
				+ this.getAuthorvid() + " " + "Recommended="
				+ this.getRecommended() + " " + "LPushName="
				+ this.getLPushName() + " " + "HasLecture="
				+ this.getHasLecture() + " " +  "HasShowRedDot="
				+ this.getHasShowRedDot() + " "
				+ "PaidFreeOffline=" + this.getPaidFreeOffline() + " "
				+ "RelatedBookIds=" + this.getRelatedBookIds() + " "
				+ "LectureRecommended=" + this.getLectureRecommended() + " "
			    + "BookSize=" + this.getBookSize() + " "
			    + "TotalChapterCount=" + this.getTotalChapterCount() + " "
			    + "OfflineStatus=" + this.getOfflineStatus() + " "
			    + "TtsOfflineStatus=" + this.getTtsOfflineStatus() + " "
				+ "Ispub=" + this.getIspub() + " "
				+ "Type=" + this.getType() + " "
				+ "ShowLectureButton=" + this.getShowLectureButton() + " "
				+ "AuthorWordImage=" + this.getAuthorWordImage() + " "
				+ "HasAuthorReview=" + this.getHasAuthorReview() + " "
				+ "RealHasAuthorReview=" + this.getRealHasAuthorReview() + " "
				+ "MpAuthorName=" + this.getMpAuthorName() + " "
				+ "CpName=" + this.getCpName() + " "
				+ "McardDiscount=" + this.getMcardDiscount() + " "
				+ "RatingCount=" + this.getRatingCount() + " "
				+ "ChapterSize=" + this.getChapterSize() + " "
				+ "ShouldHideTTS=" + this.getShouldHideTTS() + " "
				+ "Theme=" + this.getTheme() + " "
				+ "Wxtts=" + this.getWxtts() + " "
				+ "NewRating=" + this.getNewRating() + " "
				+ "NewRatingCount=" + this.getNewRatingCount() + " "
				+ "OtherType=" + this.getOtherType() + " "
				+ "CentPrice=" + this.getCentPrice() + " "
				+ "PayingStatus=" +this.getPayingStatus() + " "
				+ "Language=" + this.getLanguage() + " "
				+ "ShortTimeRead=" + this.getShortTimeRead() + " "
				+ "IsTraditionalChinese=" + this.getIsTraditionalChinese() + " "
				+ "AISummary=" + this.getAISummary() + " "
				+ "attr=" + this.getIntergrateAttr();
	}

	@Override
	public void convertFrom(Cursor cursor) {
		String[] columns = cursor.getColumnNames();
		// Only AbstractCursor offers getDatabase and the typed getters used below, so any other
		// cursor type leaves the object untouched without an error.
		if (columns == null || !(cursor instanceof AbstractCursor))
			return;

		AbstractCursor ac = (AbstractCursor) cursor;
		// When the cache's clone call returns true, the object is treated as already filled and
		// the column loop and the cache put are both skipped.
		if (Cache.from(ac.getDatabase()).getCache(Book.class).clone(ac, this, null)) {
			return;
		}

		for (int i = 0; i < columns.length; i++) {
			String columnName = columns[i];
			// String.hashCode is computed once per column and compared against the constants, so
			// each column costs at most one hash and a chain of int comparisons.
			int columnNameHashCode = columnName.hashCode();
			if (columnNameHashCode == fieldHashCodeId) {
				// id and bookId always set their masks, even when the value equals the current
				// one, so getId and validPrimaryKeyOrThrow see a loaded key as present.
				this.id = ac.getInt(i);
				this.setMask(fieldMaskId);
				continue;
			} else if (columnNameHashCode == fieldHashCodeBookId) {
				this.bookId = ac.getString(i);
				this.setMask(fieldMaskBookId);
				continue;
			} else if (columnNameHashCode == fieldHashCodeAuthor) {
				// For the other fields the mask is set only when the read value differs from the
				// held one; for object fields the comparison is by reference. When both old and
				// new are null, the mask stays unset and convertTo later skips the field.
				String oldValue = this.author;
				String newValue = ac.getString(i);
				if (oldValue != newValue) {
					this.author = newValue;
					this.setMask(fieldMaskAuthor);
				}
				continue;
			} else if (columnNameHashCode == fieldHashCodeTitle) {
				String oldValue = this.title;
				String newValue = ac.getString(i);
				if (oldValue != newValue) {
					this.title = newValue;
					this.setMask(fieldMaskTitle);
				}
				continue;
			} else if (columnNameHashCode == fieldHashCodeCover) {
				String oldValue = this.cover;
				String newValue = ac.getString(i);
				if (oldValue != newValue) {
					this.cover = newValue;
					this.setMask(fieldMaskCover);
				}
				continue;
			} else if (columnNameHashCode == fieldHashCodeIntro) {
				String oldValue = this.intro;
				String newValue = ac.getString(i);
				if (oldValue != newValue) {
					this.intro = newValue;
					this.setMask(fieldMaskIntro);
				}
				continue;
			} else if (columnNameHashCode == fieldHashCodeLastChapterIdx) {
				int oldValue = this.lastChapterIdx;
				int newValue = ac.getInt(i);
				// For numbers the test compares values. On a fresh object a column holding 0
				// equals the default 0, so the mask stays unset and convertTo will not write that
				// 0 back.
				if (oldValue != newValue) {
					this.lastChapterIdx = newValue;
					this.setMask(fieldMaskLastChapterIdx);
				}
				continue;
			} else if (columnNameHashCode == fieldHashCodePrice) {
				float oldValue = this.price;
				float newValue = ac.getFloat(i);
				if (oldValue != newValue) {
					this.price = newValue;
					this.setMask(fieldMaskPrice);
				}
				continue;
			} else if (columnNameHashCode == fieldHashCodeFormat) {
				String oldValue = this.format;
				String newValue = ac.getString(i);
				if (oldValue != newValue) {
					this.format = newValue;
					this.setMask(fieldMaskFormat);
				}
				continue;
			} else if (columnNameHashCode == fieldHashCodeUpdateTime) {
				Date oldValue = this.updateTime;
				// getDate comes from AbstractCursor; its Date is compared by reference with the
				// held one, like the other object fields.
				Date newValue = ac.getDate(i);
				if (oldValue != newValue) {
					this.updateTime = newValue;
					this.setMask(fieldMaskUpdateTime);
				}
				continue;
			} else if (columnNameHashCode == fieldHashCodeIsAutoPay) {
				int oldValue = this.isAutoPay;
				int newValue = ac.getInt(i);
				// Because isAutoPay starts at 1, a row value of 1 leaves the mask unset and only a
				// different value, such as 0, marks the field.
				if (oldValue != newValue) {
					this.isAutoPay = newValue;
					this.setMask(fieldMaskIsAutoPay);
				}
				continue;
			} else if (columnNameHashCode == fieldHashCodePayType) {
				int oldValue = this.payType;
				int newValue = ac.getInt(i);
				if (oldValue != newValue) {
					this.payType = newValue;
					this.setMask(fieldMaskPayType);
				}
				continue;
			} else if (columnNameHashCode == fieldHashCodeMaxFreeChapter) {
				int oldValue = this.maxFreeChapter;
				int newValue = ac.getInt(i);
				if (oldValue != newValue) {
					this.maxFreeChapter = newValue;
					this.setMask(fieldMaskMaxFreeChapter);
				}
				continue;
			} else if (columnNameHashCode == fieldHashCodeSoldout) {
				int oldValue = this.soldout;
				int newValue = ac.getInt(i);
				if (oldValue != newValue) {
					this.soldout = newValue;
					this.setMask(fieldMaskSoldout);
				}
				continue;
			} else if (columnNameHashCode == fieldHashCodeBookStatus) {
				int oldValue = this.bookStatus;
				int newValue = ac.getInt(i);
				if (oldValue != newValue) {
					this.bookStatus = newValue;
					this.setMask(fieldMaskBookStatus);
				}
				continue;
			} else if (columnNameHashCode == fieldHashCodeIsbn) {
				String oldValue = this.isbn;
				String newValue = ac.getString(i);
				if (oldValue != newValue) {
					this.isbn = newValue;
					this.setMask(fieldMaskIsbn);
				}
				continue;
			} else if (columnNameHashCode == fieldHashCodePublisher) {
				String oldValue = this.publisher;
				String newValue = ac.getString(i);
				if (oldValue != newValue) {
					this.publisher = newValue;
					this.setMask(fieldMaskPublisher);
				}
				continue;
			} else if (columnNameHashCode == fieldHashCodePublishTime) {
				String oldValue = this.publishTime;
				String newValue = ac.getString(i);
				if (oldValue != newValue) {
					this.publishTime = newValue;
					this.setMask(fieldMaskPublishTime);
				}
				continue;
			} else if (columnNameHashCode == fieldHashCodeTotalWords) {
				long oldValue = this.totalWords;
				long newValue = ac.getLong(i);
				if (oldValue != newValue) {
					this.totalWords = newValue;
					this.setMask(fieldMaskTotalWords);
				}
				continue;
			} else if (columnNameHashCode == fieldHashCodePublishPrice) {
				float oldValue = this.publishPrice;
				float newValue = ac.getFloat(i);
				if (oldValue != newValue) {
					this.publishPrice = newValue;
					this.setMask(fieldMaskPublishPrice);
				}
				continue;
			} else if (columnNameHashCode == fieldHashCodeVersion) {
				int oldValue = this.version;
				int newValue = ac.getInt(i);
				if (oldValue != newValue) {
					this.version = newValue;
					this.setMask(fieldMaskVersion);
				}
				continue;
			} else if (columnNameHashCode == fieldHashCodeSource) {
				String oldValue = this.source;
				String newValue = ac.getString(i);
				if (oldValue != newValue) {
					this.source = newValue;
					this.setMask(fieldMaskSource);
				}
				continue;
			} else if (columnNameHashCode == fieldHashCodeCategory) {
				String oldValue = this.category;
				String newValue = ac.getString(i);
				if (oldValue != newValue) {
					this.category = newValue;
					this.setMask(fieldMaskCategory);
				}
				continue;
			} else if (columnNameHashCode == fieldHashCodeOriginalPrice) {
				float oldValue = this.originalPrice;
				float newValue = ac.getFloat(i);
				if (oldValue != newValue) {
					this.originalPrice = newValue;
					this.setMask(fieldMaskOriginalPrice);
				}
				continue;
			} else if (columnNameHashCode == fieldHashCodePresellEndTime) {
				long oldValue = this.presellEndTime;
				long newValue = ac.getLong(i);
				if (oldValue != newValue) {
					this.presellEndTime = newValue;
					this.setMask(fieldMaskPresellEndTime);
				}
				continue;
			} else if (columnNameHashCode == fieldHashCodeFromGiftId) {
				String oldValue = this.fromGiftId;
				String newValue = ac.getString(i);
				if (oldValue != newValue) {
					this.fromGiftId = newValue;
					this.setMask(fieldMaskFromGiftId);
				}
				continue;
			} else if (columnNameHashCode == fieldHashCodeAuthorVids) {
				String oldValue = this.authorVids;
				String newValue = ac.getString(i);
				if (oldValue != newValue) {
					this.authorVids = newValue;
					this.setMask(fieldMaskAuthorVids);
				}
				continue;
			} else if (columnNameHashCode == fieldHashCodeStar) {
				int oldValue = this.star;
				int newValue = ac.getInt(i);
				if (oldValue != newValue) {
					this.star = newValue;
					this.setMask(fieldMaskStar);
				}
				continue;
			} else if (columnNameHashCode == fieldHashCodeAuthorvid) {
				int oldValue = this.authorvid;
				int newValue = ac.getInt(i);
				if (oldValue != newValue) {
					this.authorvid = newValue;
					this.setMask(fieldMaskAuthorvid);
				}
				continue;
			} else if (columnNameHashCode == fieldHashCodeLPushName) {
				String oldValue = this.lPushName;
				String newValue = ac.getString(i);
				if (oldValue != newValue) {
					this.lPushName = newValue;
					this.setMask(fieldMaskLPushName);
				}
				continue;

			} else if (columnNameHashCode == fieldHashCodeRelatedBookIds) {
				List<String> oldValue = this.relatedBookIds;
				// The stored text is parsed as a JSON array of strings into a new list, so the
				// reference check treats a non-null parse result as a change.
				List<String> newValue = JSON.parseArray(ac.getString(i), String.class);
				if (oldValue != newValue) {
					this.relatedBookIds = newValue;
					this.setMask(fieldMaskRelatedBookIds);
				}
				continue;
			}  else if(columnNameHashCode == fieldHashCodeBookSize ) {
				int oldValue = this.bookSize;
				int newValue = ac.getInt(i);
				if (oldValue != newValue) {
					this.bookSize = newValue;
					this.setMask(fieldMaskBookSize);
				}
				continue;
			} else if(columnNameHashCode == fieldHashCodeTotalChapterCount) {
				int oldValue = this.totalChapterCount;
				int newValue = ac.getInt(i);
				if (oldValue != newValue) {
					this.totalChapterCount = newValue;
					this.setMask(fieldMaskTotalChapterCount);
				}
				continue;
			} else if(columnNameHashCode == fieldHashCodeOfflineStatus) {
				int oldValue = this.offlineStatus;
				int newValue = ac.getInt(i);
				if (oldValue != newValue) {
					this.offlineStatus = newValue;
					this.setMask(fieldMaskOfflineStatus);
				}
				continue;
			} else if(columnNameHashCode == fieldHashCodeTtsOfflineStatus) {
				int oldValue = this.ttsOfflineStatus;
				int newValue = ac.getInt(i);
				if (oldValue != newValue) {
					this.ttsOfflineStatus = newValue;
					this.setMask(fieldMaskTtsOfflineStatus);
				}
				continue;
			} else if(columnNameHashCode == fieldHashCodeIspub) {
				int oldValue = this.ispub;
				int newValue = ac.getInt(i);
				if (oldValue != newValue) {
					this.ispub = newValue;
					this.setMask(fieldMaskIspub);
				}
				continue;
			} else if (columnNameHashCode == fieldHashCodeType) {
				int oldValue = this.type;
				int newValue = ac.getInt(i);
				if (oldValue != newValue) {
					this.type = newValue;
					this.setMask(fieldMaskType);
				}
				continue;
			} else if (columnNameHashCode == fieldHashCodeAuthorWordImage) {
				String oldValue = this.authorWordImage;
				String newValue = ac.getString(i);
				if (oldValue != newValue) {
					this.authorWordImage = newValue;
					this.setMask(fieldMaskAuthorWordImage);
				}
				continue;
			} else if ( columnNameHashCode == fieldHashCodeMpAuthorName) {
				String oldValue = this.mpAuthorName;
				String newValue = ac.getString(i);
				if (oldValue != newValue) {
					this.mpAuthorName = newValue;
					this.setMask(fieldMaskMpAuthorName);
				}
				continue;
			} else if ( columnNameHashCode == fieldHashCodeCpName) {
				String oldValue = this.cpName;
				String newValue = ac.getString(i);
				if (oldValue != newValue) {
					this.cpName = newValue;
					this.setMask(fieldMaskCpName);
				}
				continue;
			} else if (columnNameHashCode == fieldHashCodeMcardDiscount) {
				int oldValue = this.mcardDiscount;
				int newValue = ac.getInt(i);
				if (oldValue != newValue) {
					this.mcardDiscount = newValue;
					this.setMask(fieldMaskMcardDiscount);
				}
				continue;
			}else if (columnNameHashCode == fieldHashCodeRatingCount) {
				int oldValue = this.ratingCount;
				int newValue = ac.getInt(i);
				if (oldValue != newValue) {
					this.ratingCount = newValue;
					this.setMask(fieldMaskRatingCount);
				}
				continue;
			}else if (columnNameHashCode == fieldHashCodeChapterSize) {
				int oldValue = this.chapterSize;
				int newValue = ac.getInt(i);
				if (oldValue != newValue) {
					this.chapterSize = newValue;
					this.setMask(fieldMaskChapterSize);
				}
				continue;
			} else if (columnNameHashCode == fieldHashCodeTheme) {
				int oldValue = this.theme;
				int newValue = ac.getInt(i);
				if (oldValue != newValue) {
				    this.theme = newValue;
					this.setMask(fieldMaskTheme);
				}
				continue;
			}else if (columnNameHashCode == fieldHashCodeNewRating) {
				int oldValue = this.newRating;
				int newValue = ac.getInt(i);
				if (oldValue != newValue) {
					this.newRating = newValue;
					this.setMask(fieldMaskNewRating);
				}
				continue;
			}else if (columnNameHashCode == fieldHashCodeNewRatingCount) {
				long oldValue = this.newRatingCount;
				long newValue = ac.getLong(i);
				if (oldValue != newValue) {
					this.newRatingCount = newValue;
					this.setMask(fieldMaskNewRatingCount);
				}
				continue;
			}else if (columnNameHashCode == fieldHashCodeOtherType) {
				String oldValue = this.otherType;
				String newValue = ac.getString(i);
				if (oldValue != newValue) {
					this.otherType = newValue;
					this.setMask(fieldMaskOtherType);
				}
				continue;
			}else if (columnNameHashCode == fieldHashCodeCentPrice) {
				int oldValue = this.centPrice;
				int newValue = ac.getInt(i);
				if (oldValue != newValue) {
					this.centPrice = newValue;
					this.setMask(fieldMaskCentPrice);
				}
				continue;
			}else if (columnNameHashCode == fieldHashCodePayingStatus) {
				int oldValue = this.payingStatus;
				int newValue = ac.getInt(i);
				if (oldValue != newValue) {
					this.payingStatus = newValue;
					this.setMask(fieldMaskPayingStatus);
				}
				continue;
			}else if (columnNameHashCode == fieldHashCodeLanguage) {
				String oldValue = this.language;
				String newValue = ac.getString(i);
				if (oldValue != newValue) {
					this.language = newValue;
					this.setMask(fieldMaskLanguage);
				}
				continue;
			}else if (columnNameHashCode == fieldHashCodeShortTimeRead) {
				ShortTimeRead oldValue = this.shortTimeRead;
				// The column text is parsed into a new ShortTimeRead object, matching the JSON
				// string that convertTo writes.
				ShortTimeRead newValue = JSON.parseObject(ac.getString(i),ShortTimeRead.class);
				if (oldValue != newValue) {
					this.shortTimeRead = newValue;
					this.setMask(fieldMaskShortTimeRead);
				}
				continue;
			}else if(columnNameHashCode == fieldHashCodeAISummary){
				String oldValue = this.AISummary;
				String newValue = ac.getString(i);
				if (oldValue != newValue) {
					this.AISummary = newValue;
					this.setMask(fieldMaskAISummary);
				}
				continue;
			}else if (columnNameHashCode == fieldHashCodeIntergrateAttr) {
				// The attribute integer is taken whole and sets no field mask; the boolean flag
				// records only that it was loaded.
				this.setIntergrateAttrMask = true;
				this.intergrateAttr = ac.getInt(i);
				continue;
			}
			
		}
		// Only a cursor with as many columns as COLUMNS, such as one built from getAllQueryFields,
		// stores this object in the cache under its primary key. Partial selections are never
		// cached, since they would leave other fields unset.
		if(COLUMNS.size() == columns.length){
			Cache.from(ac.getDatabase()).getCache(Book.class).put(this.getPrimaryKeyValue(), this);
		}

	}

	@Override
	public ContentValues convertTo() {
		ContentValues contentValues = new ContentValues();
		if (this.hasMask(fieldMaskId)) {
			contentValues.put(fieldNameIdRaw, this.id);
		}
		if (this.hasMask(fieldMaskBookId)) {
			contentValues.put(fieldNameBookIdRaw, this.bookId);
		}
		if (this.hasMask(fieldMaskAuthor)) {
			contentValues.put(fieldNameAuthorRaw, this.author);
		}
		if (this.hasMask(fieldMaskTitle)) {
			contentValues.put(fieldNameTitleRaw, this.title);
		}
		if (this.hasMask(fieldMaskCover)) {
			contentValues.put(fieldNameCoverRaw, this.cover);
		}
		if (this.hasMask(fieldMaskIntro)) {
			contentValues.put(fieldNameIntroRaw, this.intro);
		}
		if (this.hasMask(fieldMaskLastChapterIdx)) {
			contentValues.put(fieldNameLastChapterIdxRaw, this.lastChapterIdx);
		}
		if (this.hasMask(fieldMaskPrice)) {
			contentValues.put(fieldNamePriceRaw, this.price);
		}
		if (this.hasMask(fieldMaskFormat)) {
			contentValues.put(fieldNameFormatRaw, this.format);
		}
		if (this.hasMask(fieldMaskUpdateTime)) {
			// A null date is written as 0, so a row never holds NULL for updateTime through this
			// path. For example, a date at 1000 ms past the epoch is stored as 1000.
			long value = this.updateTime == null ? 0 : this.updateTime
					.getTime();
			contentValues.put(fieldNameUpdateTimeRaw, value);
		}
		if (this.hasMask(fieldMaskIsAutoPay)) {
			contentValues.put(fieldNameIsAutoPayRaw, this.isAutoPay);
		}
		if (this.hasMask(fieldMaskPayType)) {
			contentValues.put(fieldNamePayTypeRaw, this.payType);
		}
		if (this.hasMask(fieldMaskMaxFreeChapter)) {
			contentValues.put(fieldNameMaxFreeChapterRaw, this.maxFreeChapter);
		}
		if (this.hasMask(fieldMaskSoldout)) {
			contentValues.put(fieldNameSoldoutRaw, this.soldout);
		}
		if (this.hasMask(fieldMaskBookStatus)) {
			contentValues.put(fieldNameBookStatusRaw, this.bookStatus);
		}
		if (this.hasMask(fieldMaskIsbn)) {
			contentValues.put(fieldNameIsbnRaw, this.isbn);
		}
		if (this.hasMask(fieldMaskPublisher)) {
			contentValues.put(fieldNamePublisherRaw, this.publisher);
		}
		if (this.hasMask(fieldMaskPublishTime)) {
			contentValues.put(fieldNamePublishTimeRaw, this.publishTime);
		}
		if (this.hasMask(fieldMaskTotalWords)) {
			contentValues.put(fieldNameTotalWordsRaw, this.totalWords);
		}
		if (this.hasMask(fieldMaskPublishPrice)) {
			contentValues.put(fieldNamePublishPriceRaw, this.publishPrice);
		}
		if (this.hasMask(fieldMaskVersion)) {
			contentValues.put(fieldNameVersionRaw, this.version);
		}
		if (this.hasMask(fieldMaskSource)) {
			contentValues.put(fieldNameSourceRaw, this.source);
		}
		if (this.hasMask(fieldMaskCategory)) {
			contentValues.put(fieldNameCategoryRaw, this.category);
		}
		if (this.hasMask(fieldMaskOriginalPrice)) {
			contentValues.put(fieldNameOriginalPriceRaw, this.originalPrice);
		}
		if (this.hasMask(fieldMaskPresellEndTime)) {
			contentValues.put(fieldNamePresellEndTimeRaw, this.presellEndTime);
		}
		if (this.hasMask(fieldMaskFromGiftId)) {
			contentValues.put(fieldNameFromGiftIdRaw, this.fromGiftId);
		}
		if (this.hasMask(fieldMaskAuthorVids)) {
			contentValues.put(fieldNameAuthorVidsRaw, this.authorVids);
		}
		if (this.hasMask(fieldMaskStar)) {
			contentValues.put(fieldNameStarRaw, this.star);
		}
		if (this.hasMask(fieldMaskAuthorvid)) {
			contentValues.put(fieldNameAuthorvidRaw, this.authorvid);
		}
		if (this.hasMask(fieldMaskLPushName)) {
			contentValues.put(fieldNameLPushNameRaw, this.lPushName);
		}
		if (this.hasMask(fieldMaskRelatedBookIds)) {
			// The list is serialized to JSON text because the column is a varchar; convertFrom
			// reverses this with JSON.parseArray.
			contentValues.put(fieldNameRelatedBookIdsRaw, Domain.toJSONString(relatedBookIds));
		}
		if (this.hasMask(fieldMaskBookSize)) {
			contentValues.put(fieldNameBookSizeRaw, this.bookSize);
		}
		if (this.hasMask(fieldMaskTotalChapterCount)) {
			contentValues.put(fieldNameTotalChapterCountRaw, this.totalChapterCount);
		}
		if (this.hasMask(fieldMaskOfflineStatus)) {
			contentValues.put(fieldNameOfflineStatusRaw, this.offlineStatus);
		}
		if (this.hasMask(fieldMaskTtsOfflineStatus)) {
			contentValues.put(fieldNameTtsOfflineStatusRaw, this.ttsOfflineStatus);
		}
		if (this.hasMask(fieldMaskIspub)) {
			contentValues.put(fieldNameIspubRaw, this.ispub);
		}
		if (this.hasMask(fieldMaskType)) {
			contentValues.put(fieldNameTypeRaw, this.type);
		}
		if (this.hasMask(fieldMaskAuthorWordImage)) {
			contentValues.put(fieldNameAuthorWordImageRaw, this.authorWordImage);
		}
		if(this.hasMask(fieldMaskMpAuthorName)) {
			contentValues.put(fieldNameMpAuthorNameRaw, this.mpAuthorName);
		}
		if(this.hasMask(fieldMaskCpName)) {
			contentValues.put(fieldNameCpNameRaw, this.cpName);
		}
		if (this.hasMask(fieldMaskMcardDiscount)) {
			contentValues.put(fieldNameMcardDiscountRaw, this.mcardDiscount);
		}
		if(this.hasMask(fieldMaskRatingCount)){
			contentValues.put(fieldNameRatingCountRaw, this.ratingCount);
		}
		if(this.hasMask(fieldMaskChapterSize)){
			contentValues.put(fieldNameChapterSizeRaw, this.chapterSize);
		}
		if (this.hasMask((fieldMaskTheme))) {
			contentValues.put(fieldNameThemeRaw, this.theme);
		}
		if (this.hasMask(fieldMaskNewRating)) {
			contentValues.put(fieldNameNewRatingRaw, this.newRating);
		}
		if (this.hasMask(fieldMaskNewRatingCount)) {
			contentValues.put(fieldNameNewRatingCountRaw, this.newRatingCount);
		}
		if (this.hasMask(fieldMaskOtherType)) {
			contentValues.put(fieldNameOtherTypeRaw, this.otherType);
		}
		if (this.hasMask(fieldMaskCentPrice)) {
			contentValues.put(fieldNameCentPriceRaw, this.centPrice);
		}
		if (this.hasMask(fieldMaskPayingStatus)) {
			contentValues.put(fieldNamePayingStatusRaw, this.payingStatus);
		}
		if (this.hasMask(fieldMaskLanguage)) {
			contentValues.put(fieldNameLanguageRaw, this.language);
		}
		if (this.hasMask(fieldMaskShortTimeRead)) {
			// ShortTimeRead is written as a JSON string into the column declared "json".
			contentValues.put(fieldNameShortTimeReadRaw, Domain.toJSONString(shortTimeRead));
		}
		if(this.hasMask(fieldMaskAISummary)){
			contentValues.put(fieldNameAISummaryRaw, this.AISummary);
		}

		return contentValues;
	}

	public String getAISummary() {
		return AISummary;
	}

	public String getAuthor() {
		return author;
	}

	public String getAuthorVids() {
		return authorVids;
	}

	public String getAuthorWordImage() {
		return authorWordImage;
	}

	public int getAuthorvid() {
		return authorvid;
	}

	public String getBookId() {
		return bookId;
	}

	public int getBookSize() {
		return bookSize;
	}

	public int getBookStatus() {
		return bookStatus;
	}

	public String getCategory() {
		return category;
	}

	public int getCentPrice() {
		return centPrice;
	}

	public int getChapterSize() {
		return chapterSize;
	}

	public String getCover() {
		return cover;
	}

	public String getCpName() {
		return cpName;
	}

	public boolean getFinishReading() {
		// Flag getters mask one bit. With intergrateAttr = 37, that is 32 + 4 + 1, 37 & 32 gives
		// 32, which is greater than 0, so this returns true, while getIsLike computes 37 & 2 = 0
		// and returns false.
		return (intergrateAttr & ATTR_FINISHREADING) > 0;
	}

	public boolean getFinished() {
		return (intergrateAttr & ATTR_FINISHED) > 0;
	}

	public String getFormat() {
		return format;
	}

	public String getFromGiftId() {
		return fromGiftId;
	}

	public boolean getHasAuthorReview() {
		return (intergrateAttr & ATTR_HASAUTHORREVIEW) > 0;
	}

	public boolean getHasLecture() {
		return (intergrateAttr & ATTR_HASLECTURE) > 0;
	}

	public boolean getHasNewReviews() {
		return (intergrateAttr & ATTR_HASNEWREVIEWS) > 0;
	}

	public boolean getHasShowRedDot() {
		return (intergrateAttr & ATTR_HASSHOWREDDOT) > 0;
	}

	public int getId() {
		// With no id mask set, the id is derived from bookId and stored through setId, which sets
		// the mask, so later calls return it directly. A missing bookId mask throws here.
		if (!this.hasMask(fieldMaskId)) {
			this.validPrimaryKeyOrThrow();
			this.setId(this.generateId());
		}
		return id;
	}

	public int getIntergrateAttr() {
		return intergrateAttr;
	}

	public String getIntro() {
		return intro;
	}

	public int getIsAutoPay() {
		return isAutoPay;
	}

	public boolean getIsChapterPaid() {
		return (intergrateAttr & ATTR_ISCHAPTERPAID) > 0;
	}

	public boolean getIsLike() {
		return (intergrateAttr & ATTR_ISLIKE) > 0;
	}

	public boolean getIsTraditionalChinese() {
		return (intergrateAttr & ATTR_ISTRADITIONALCHINESE) > 0;
	}

	public String getIsbn() {
		return isbn;
	}

	public int getIspub() {
		return ispub;
	}

	public String getLPushName() {
		return lPushName;
	}

	public String getLanguage() {
		return language;
	}

	public int getLastChapterIdx() {
		return lastChapterIdx;
	}

	public boolean getLectureRecommended() {
		return (intergrateAttr & ATTR_LECTURERECOMMENDED) > 0;
	}

	public int getMaxFreeChapter() {
		return maxFreeChapter;
	}

	public int getMcardDiscount() {
		return mcardDiscount;
	}

	public String getMpAuthorName() {
		return mpAuthorName;
	}

	public int getNewRating() {
		return newRating;
	}

	public long getNewRatingCount() {
		return newRatingCount;
	}

	public int getOfflineStatus() {
		return offlineStatus;
	}

	public float getOriginalPrice() {
		return originalPrice;
	}

	public String getOtherType() {
		return otherType;
	}

	public boolean getPaid() {
		// Tests bit 1 of intergrateAttr; the stored attribute value is the only source of truth
		// for this and every other flag getter.
		return (intergrateAttr & ATTR_PAID) > 0;
	}
	/** The same flag in is-form, so Kotlin reads and writes it as isPaid. */
	public boolean isPaid() {
		return getPaid();
	}

	public boolean getPaidFreeOffline() {
		return (intergrateAttr & ATTR_PAIDFREEOFFLINE) > 0;
	}
	/** The same flag in is-form, so Kotlin reads and writes it as isPaidFreeOffline. */
	public boolean isPaidFreeOffline() {
		return getPaidFreeOffline();
	}

	public int getPayType() {
		return payType;
	}

	public int getPayingStatus() {
		return payingStatus;
	}

	public long getPresellEndTime() {
		return presellEndTime;
	}

	public float getPrice() {
		return price;
	}

	@Override
	public int getPrimaryKeyValue() {
		// Goes through getId, so reading the key can derive and store an id or throw when bookId
		// is unset; convertFrom's cache put and updateIntegratedAttr both depend on this.
		return this.getId();
	}

	public float getPublishPrice() {
		return publishPrice;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public String getPublisher() {
		return publisher;
	}

	public int getRatingCount() {
		return ratingCount;
	}

	public boolean getRealHasAuthorReview() {
		return (intergrateAttr & ATTR_REALHASAUTHORREVIEW) > 0;
	}

	public boolean getRecommended() {
		return (intergrateAttr & ATTR_RECOMMENDED) > 0;
	}

	public List<String> getRelatedBookIds() {
		return relatedBookIds;
	}

	public boolean getSecret() {
		return (intergrateAttr & ATTR_SECRET) > 0;
	}

	/** Same as getSecret(), for callers that use the is-form (isSecret). */
	public boolean isSecret() {
		return getSecret();
	}

	public ShortTimeRead getShortTimeRead() {
		return shortTimeRead;
	}

	public boolean getShouldHideTTS() {
		return (intergrateAttr & ATTR_SHOULDHIDETTS) > 0;
	}

	public boolean getShowLectureButton() {
		return (intergrateAttr & ATTR_SHOWLECTUREBUTTON) > 0;
	}

	public int getSoldout() {
		return soldout;
	}

	public String getSource() {
		return source;
	}

	public int getStar() {
		return star;
	}

	public int getTheme() {
		return theme;
	}

	public String getTitle() {
		return title;
	}

	public int getTotalChapterCount() {
		return totalChapterCount;
	}

	public long getTotalWords() {
		return totalWords;
	}

	public int getTtsOfflineStatus(){return ttsOfflineStatus;}

	public int getType() {
		return type;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public int getVersion() {
		return version;
	}

	public boolean getWxtts() {
		return (intergrateAttr & ATTR_WXTTS) > 0;
	}

	public boolean isSetIntergrateAttrMask() {
		// Exposed so cloneFrom can check the source's loaded-attribute state from another
		// instance.
		return setIntergrateAttrMask;
	}
	@Override
	protected void onReplace(SQLiteDatabase database) {
		// Replace and update both run the same updateRelation step.
		updateRelation(database);
	}

	@Override
	protected void onUpdate(SQLiteDatabase database) {
		updateRelation(database);
	}

	public void setAISummary(String aISummary) {
		// Every plain setter sets its mask first, so even assigning the same value or null marks
		// the field and convertTo writes it.
		this.setMask(fieldMaskAISummary);
		this.AISummary = aISummary;
	}

	public void setAuthor(String author) {
		this.setMask(fieldMaskAuthor);
		this.author = author;
	}

	public void setAuthorVids(String authorVids) {
		this.setMask(fieldMaskAuthorVids);
		this.authorVids = authorVids;
	}

	public void setAuthorWordImage(String authorWordImage) {
		this.setMask(fieldMaskAuthorWordImage);
		this.authorWordImage = authorWordImage;
	}

	public void setAuthorvid(int authorvid) {
		this.setMask(fieldMaskAuthorvid);
		this.authorvid = authorvid;
	}

	public void setBookId(String bookId) {
		// bookId is the input to the id derivation, so the id mask is cleared whenever bookId
		// changes. The next getId then derives a fresh id rather than keeping one computed from an
		// earlier bookId.
		this.setMask(fieldMaskBookId);
		this.clearMask(fieldMaskId);
		this.bookId = bookId;
	}

	public void setBookSize(int bookSize) {
		this.setMask(fieldMaskBookSize);
		this.bookSize = bookSize;
	}

	public void setBookStatus(int bookStatus) {
		this.setMask(fieldMaskBookStatus);
		this.bookStatus = bookStatus;
	}

	public void setCategory(String category) {
		this.setMask(fieldMaskCategory);
		this.category = category;
	}

	public void setCentPrice(int centPrice) {
		this.setMask(fieldMaskCentPrice);
		this.centPrice = centPrice;
	}

	public void setChapterSize(int chapterSize) {
		this.setMask(fieldMaskChapterSize);
		this.chapterSize = chapterSize;
	}

	public void setCover(String cover) {
		this.setMask(fieldMaskCover);
		this.cover = cover;
	}

	public void setCpName(String cpName) {
		this.setMask(fieldMaskCpName);
		this.cpName = cpName;
	}

	public void setFinishReading(boolean finishReading) {
		// Flag setters mark the flag's own mask and change only its bit, so updateIntegratedAttr
		// later writes just this bit without touching others in the row.
		this.setMask(fieldMaskFinishReading);
		if (finishReading) {
			intergrateAttr |= ATTR_FINISHREADING;
		} else {
			// Clearing ANDs with the complement: 37 & ~32 gives 5, which removes only the
			// finishReading bit.
			intergrateAttr &= ~ATTR_FINISHREADING;
		}
	}

	public void setFinished(boolean finished) {
		this.setMask(fieldMaskFinished);
		if (finished) {
			intergrateAttr |= ATTR_FINISHED;
		}else {
			intergrateAttr &= ~ATTR_FINISHED;
		}
	}

	public void setFormat(String format) {
		this.setMask(fieldMaskFormat);
		this.format = format;
	}

	public void setFromGiftId(String fromGiftId) {
		this.setMask(fieldMaskFromGiftId);
		this.fromGiftId = fromGiftId;
	}

	public void setHasAuthorReview(boolean hasAuthorReview) {
		this.setMask(fieldMaskHasAuthorReview);
		if (hasAuthorReview) {
			intergrateAttr |= ATTR_HASAUTHORREVIEW;
		}else {
			intergrateAttr &= ~ATTR_HASAUTHORREVIEW;
		}
	}

	public void setHasLecture(boolean hasLecture) {
		this.setMask(fieldMaskHasLecture);
		if (hasLecture) {
			intergrateAttr |= ATTR_HASLECTURE;
		}else {
			intergrateAttr &= ~ATTR_HASLECTURE;
		}
	}

	public void setHasNewReviews(boolean hasNewReviews) {
		this.setMask(fieldMaskHasNewReviews);
		if (hasNewReviews) {
			intergrateAttr |= ATTR_HASNEWREVIEWS;
		}else {
			intergrateAttr &= ~ATTR_HASNEWREVIEWS;
		}
	}

	public void setHasShowRedDot(boolean hasShowRedDot) {
		this.setMask(fieldMaskHasShowRedDot);
		if (hasShowRedDot) {
			intergrateAttr |= ATTR_HASSHOWREDDOT;
		}else {
			intergrateAttr &= ~ATTR_HASSHOWREDDOT;
		}
	}

	public void setId(int id) {
		// Marks the id as present, so getId returns it without deriving; generatePrimaryKeyOrThrow
		// then checks that it agrees with bookId's derived value.
		this.setMask(fieldMaskId);
		this.id = id;
	}

	public void setIntergrateAttr(int intergrateAttr) {
		// Replaces all eighteen bits at once and sets no mask of any kind, neither a flag mask nor
		// setIntergrateAttrMask.
		this.intergrateAttr = intergrateAttr;
	}

	public void setIntro(String intro) {
		this.setMask(fieldMaskIntro);
		this.intro = intro;
	}

	public void setIsAutoPay(int isAutoPay) {
		// The column default and the field initializer are both 1, so setting 1 explicitly still
		// marks the field for writing.
		this.setMask(fieldMaskIsAutoPay);
		this.isAutoPay = isAutoPay;
	}

	public void setIsChapterPaid(boolean isChapterPaid) {
		this.setMask(fieldMaskIsChapterPaid);
		if (isChapterPaid) {
			intergrateAttr |= ATTR_ISCHAPTERPAID;
		}else {
			intergrateAttr &= ~ATTR_ISCHAPTERPAID;
		}
	}

	public void setIsLike(boolean isLike) {
		this.setMask(fieldMaskIsLike);
		if (isLike) {
			intergrateAttr |= ATTR_ISLIKE;
		}else {
			intergrateAttr &= ~ATTR_ISLIKE;
		}
	}

	public void setIsTraditionalChinese(boolean isTraditionalChinese) {
		this.setMask(fieldMaskIsTraditionalChinese);
		if (isTraditionalChinese) {
			intergrateAttr |= ATTR_ISTRADITIONALCHINESE;
		}else {
			intergrateAttr &= ~ATTR_ISTRADITIONALCHINESE;
		}
	}

	public void setIsbn(String isbn) {
		this.setMask(fieldMaskIsbn);
		this.isbn = isbn;
	}

	public void setIspub(int ispub) {
		this.setMask(fieldMaskIspub);
		this.ispub = ispub;
	}

	public void setLPushName(String lPushName) {
		this.setMask(fieldMaskLPushName);
		this.lPushName = lPushName;
	}

	public void setLanguage(String language) {
		this.setMask(fieldMaskLanguage);
		this.language = language;
	}

	public void setLastChapterIdx(int lastChapterIdx) {
		this.setMask(fieldMaskLastChapterIdx);
		this.lastChapterIdx = lastChapterIdx;
	}

	public void setLectureRecommended(boolean lectureRecommended) {
		this.setMask(fieldMaskLectureRecommended);
		if (lectureRecommended) {
			intergrateAttr |= ATTR_LECTURERECOMMENDED;
		}else {
			intergrateAttr &= ~ATTR_LECTURERECOMMENDED;
		}
	}

	public void setMaxFreeChapter(int maxFreeChapter) {
		this.setMask(fieldMaskMaxFreeChapter);
		this.maxFreeChapter = maxFreeChapter;
	}

	public void setMcardDiscount(int mcardDiscount) {
		this.setMask(fieldMaskMcardDiscount);
		this.mcardDiscount = mcardDiscount;
	}

	public void setMpAuthorName(String mpAuthorName) {
		this.setMask(fieldMaskMpAuthorName);
		this.mpAuthorName = mpAuthorName;
	}

	public void setNewRating(int newRating) {
		this.setMask(fieldMaskNewRating);
		this.newRating = newRating;
	}

	public void setNewRatingCount(long newRatingCount) {
		this.setMask(fieldMaskNewRatingCount);
		this.newRatingCount = newRatingCount;
	}

	public void setOfflineStatus(int offlineStatus) {
		this.setMask(fieldMaskOfflineStatus);
		this.offlineStatus = offlineStatus;
	}

	public void setOriginalPrice(float originalPrice) {
		this.setMask(fieldMaskOriginalPrice);
		this.originalPrice = originalPrice;
	}

	public void setOtherType(String otherType) {
		this.setMask(fieldMaskOtherType);
		this.otherType = otherType;
	}

	public void setPaid(boolean paid) {
		// Marks the paid flag as changed, so the next updateIntegratedAttr emits a " | 1" or " &~
		// 1" clause for it.
		this.setMask(fieldMaskPaid);
		if (paid) {
			intergrateAttr |= ATTR_PAID;
		}else {
		    intergrateAttr &= ~ATTR_PAID;
		}
	}

	public void setPaidFreeOffline(boolean paidFreeOffline) {
		this.setMask(fieldMaskPaidFreeOffline);
		if (paidFreeOffline) {
			intergrateAttr |= ATTR_PAIDFREEOFFLINE;
		}else {
			intergrateAttr &= ~ATTR_PAIDFREEOFFLINE;
		}
	}

	public void setPayType(int payType) {
		this.setMask(fieldMaskPayType);
		this.payType = payType;
	}

	public void setPayingStatus(int payingStatus) {
		this.setMask(fieldMaskPayingStatus);
		this.payingStatus = payingStatus;
	}

	public void setPresellEndTime(long presellEndTime) {
		this.setMask(fieldMaskPresellEndTime);
		this.presellEndTime = presellEndTime;
	}

	public void setPrice(float price) {
		this.setMask(fieldMaskPrice);
		this.price = price;
	}

	public void setPublishPrice(float publishPrice) {
		this.setMask(fieldMaskPublishPrice);
		this.publishPrice = publishPrice;
	}

	public void setPublishTime(String publishTime) {
		this.setMask(fieldMaskPublishTime);
		this.publishTime = publishTime;
	}

	public void setPublisher(String publisher) {
		this.setMask(fieldMaskPublisher);
		this.publisher = publisher;
	}

	public void setRatingCount(int ratingCount) {
		this.setMask(fieldMaskRatingCount);
		this.ratingCount = ratingCount;
	}

	public void setRealHasAuthorReview(boolean realHasAuthorReview) {
		this.setMask(fieldMaskRealHasAuthorReview);
		if (realHasAuthorReview) {
			intergrateAttr |= ATTR_REALHASAUTHORREVIEW;
		}else {
			intergrateAttr &= ~ATTR_REALHASAUTHORREVIEW;
		}
	}

	public void setRecommended(boolean recommended) {
		this.setMask(fieldMaskRecommended);
		if (recommended) {
			intergrateAttr |= ATTR_RECOMMENDED;
		}else {
			intergrateAttr &= ~ATTR_RECOMMENDED;
		}
	}

	public void setRelatedBookIds(List<String> relatedBookIds) {
		// The caller's list is kept by reference; later changes to that list show up here and in
		// the JSON that convertTo writes.
		this.setMask(fieldMaskRelatedBookIds);
		this.relatedBookIds = relatedBookIds;
	}

	public void setSecret(boolean secret) {
		this.setMask(fieldMaskSecret);
		if (secret) {
			intergrateAttr |= ATTR_SECRET;
		}else {
			intergrateAttr &= ~ATTR_SECRET;
		}
	}

	public void setShortTimeRead(ShortTimeRead shortTimeRead) {
		// The object is kept by reference and serialized to JSON only when convertTo runs.
		this.setMask(fieldMaskShortTimeRead);
		this.shortTimeRead = shortTimeRead;
	}

	public void setShouldHideTTS(boolean shouldHideTTS) {
		this.setMask(fieldMaskShouldHideTTS);
		if (shouldHideTTS) {
			intergrateAttr |= ATTR_SHOULDHIDETTS;
		}else {
			intergrateAttr &= ~ATTR_SHOULDHIDETTS;
		}
	}

	public void setShowLectureButton(boolean showLectureButton) {
		this.setMask(fieldMaskShowLectureButton);
		if (showLectureButton) {
			intergrateAttr |= ATTR_SHOWLECTUREBUTTON;
		}else {
			intergrateAttr &= ~ATTR_SHOWLECTUREBUTTON;
		}
	}

	public void setSoldout(int soldout) {
		this.setMask(fieldMaskSoldout);
		this.soldout = soldout;
	}

	public void setSource(String source) {
		this.setMask(fieldMaskSource);
		this.source = source;
	}

	public void setStar(int star) {
		this.setMask(fieldMaskStar);
		this.star = star;
	}

	public void setTheme(int theme) {
		this.setMask(fieldMaskTheme);
		this.theme = theme;
	}

	public void setTitle(String title) {
		this.setMask(fieldMaskTitle);
		this.title = title;
	}

	public void setTotalChapterCount(int totalChapterCount) {
		this.setMask(fieldMaskTotalChapterCount);
		this.totalChapterCount = totalChapterCount;
	}

	public void setTotalWords(long totalWords) {
		this.setMask(fieldMaskTotalWords);
		this.totalWords = totalWords;
	}

	public void setTtsOfflineStatus(int ttsOfflineStatus) {
		this.setMask(fieldMaskTtsOfflineStatus);
		this.ttsOfflineStatus = ttsOfflineStatus;
	}

	public void setType(int type) {
		this.setMask(fieldMaskType);
		this.type = type;
	}

	public void setUpdateTime(Date updateTime) {
		this.setMask(fieldMaskUpdateTime);
		this.updateTime = updateTime;
	}

	public void setVersion(int version) {
		this.setMask(fieldMaskVersion);
		this.version = version;
	}

	public void setWxtts(boolean wxtts) {
		this.setMask(fieldMaskWxtts);
		if (wxtts) {
			intergrateAttr |= ATTR_WXTTS;
		}else {
			intergrateAttr &= ~ATTR_WXTTS;
		}
	}

	@Override
	public String toString() {
		// Prints only bookId, so unlike completeString it never calls getId and cannot throw or
		// assign an id.
		return "bookId=" + this.getBookId();
	}



	// Builds an in-place bit update for every attribute flag touched since loading.
	@Override
	protected int updateIntegratedAttr(SQLiteDatabase database) {
		// attrCount counts the flags that get a clause, and the return value tells the caller how
		// many bits were written.
		int attrCount = 0;
		StringBuilder attrConditions = new StringBuilder();

		if(hasMask(fieldMaskPaid)) {
			attrCount++;
			// The current in-memory bit chooses the operation: a set bit appends " | value" and a
			// cleared bit appends " &~ value", so only marked flags change in the stored row.
			if (((intergrateAttr & ATTR_PAID) > 0)) {
				attrConditions.append(" | " + ATTR_PAID);
			} else {
				attrConditions.append(" &~ " + ATTR_PAID);
			}
		}

		if(hasMask(fieldMaskIsLike)) {
			attrCount++;
			if (((intergrateAttr & ATTR_ISLIKE) > 0)) {
				attrConditions.append(" | " + ATTR_ISLIKE);
			} else {
				attrConditions.append(" &~ " + ATTR_ISLIKE);
			}
		}

		if(hasMask(fieldMaskFinished)){
			attrCount++;
			if (((intergrateAttr & ATTR_FINISHED) > 0)) {
				attrConditions.append(" | " + ATTR_FINISHED);
			} else {
				attrConditions.append(" &~ " + ATTR_FINISHED);
			}
		}

		if(hasMask(fieldMaskSecret)){
			attrCount++;
			if(((intergrateAttr & ATTR_SECRET) > 0)){
				attrConditions.append(" | "+ATTR_SECRET);
			}else {
				attrConditions.append(" &~ "+ATTR_SECRET);
			}
		}

		if(hasMask(fieldMaskHasNewReviews)){
			attrCount++;
			if(((intergrateAttr & ATTR_HASNEWREVIEWS) > 0)){
				attrConditions.append(" | "+ATTR_HASNEWREVIEWS);
			}else {
				attrConditions.append(" &~ "+ATTR_HASNEWREVIEWS);
			}
		}

		if(hasMask(fieldMaskFinishReading)){
			attrCount++;
			if(((intergrateAttr & ATTR_FINISHREADING) > 0)){
				attrConditions.append(" | "+ATTR_FINISHREADING);
			}else {
				attrConditions.append(" &~ "+ATTR_FINISHREADING);
			}
		}

		if(hasMask(fieldMaskIsChapterPaid)){
			attrCount++;
			if(((intergrateAttr & ATTR_ISCHAPTERPAID) > 0)){
				attrConditions.append(" | "+ATTR_ISCHAPTERPAID);
			}else {
				attrConditions.append(" &~ "+ATTR_ISCHAPTERPAID);
			}
		}

		if(hasMask(fieldMaskRecommended)){
			attrCount++;
			if(((intergrateAttr & ATTR_RECOMMENDED) > 0)){
				attrConditions.append(" | "+ATTR_RECOMMENDED);
			}else {
				attrConditions.append(" &~ "+ATTR_RECOMMENDED);
			}
		}

		if(hasMask(fieldMaskHasLecture)){
			attrCount++;
			if(((intergrateAttr & ATTR_HASLECTURE) > 0)){
				attrConditions.append(" | "+ATTR_HASLECTURE);
			}else {
				attrConditions.append(" &~ "+ATTR_HASLECTURE);
			}
		}


		if(hasMask(fieldMaskHasShowRedDot)){
			attrCount++;
			if(((intergrateAttr & ATTR_HASSHOWREDDOT) > 0)){
				attrConditions.append(" | "+ ATTR_HASSHOWREDDOT);
			}else {
				attrConditions.append(" &~ "+ATTR_HASSHOWREDDOT);
			}
		}

		if(hasMask(fieldMaskPaidFreeOffline)) {
			attrCount++;
			if (((intergrateAttr & ATTR_PAIDFREEOFFLINE) > 0)) {
				attrConditions.append(" | " + ATTR_PAIDFREEOFFLINE);
			} else {
				attrConditions.append(" &~ " + ATTR_PAIDFREEOFFLINE);
			}
		}

		if(hasMask(fieldMaskLectureRecommended)) {
			attrCount++;
			if (((intergrateAttr & ATTR_LECTURERECOMMENDED) > 0)) {
				attrConditions.append(" | " + ATTR_LECTURERECOMMENDED);
			} else {
				attrConditions.append(" &~ " + ATTR_LECTURERECOMMENDED);
			}
		}

		if(hasMask(fieldMaskShowLectureButton)) {
			attrCount++;
			if (((intergrateAttr & ATTR_SHOWLECTUREBUTTON) > 0)) {
				attrConditions.append(" | " + ATTR_SHOWLECTUREBUTTON);
			} else {
				attrConditions.append(" &~ " + ATTR_SHOWLECTUREBUTTON);
			}
		}

		if(hasMask(fieldMaskHasAuthorReview)){
			attrCount++;
			if ((intergrateAttr & ATTR_HASAUTHORREVIEW) > 0){
				attrConditions.append(" | " + ATTR_HASAUTHORREVIEW);
			} else {
				attrConditions.append(" &~ "+ ATTR_HASAUTHORREVIEW);
			}
		}

		if(hasMask(fieldMaskRealHasAuthorReview)){
			attrCount++;
			if ( (intergrateAttr & ATTR_REALHASAUTHORREVIEW) > 0){
				attrConditions.append(" | "+ ATTR_REALHASAUTHORREVIEW);
			}else {
				attrConditions.append(" &~ " + ATTR_REALHASAUTHORREVIEW);
			}
		}

		if(hasMask(fieldMaskShouldHideTTS)){
			attrCount++;
			if ( (intergrateAttr & ATTR_SHOULDHIDETTS) > 0){
				attrConditions.append(" | " + ATTR_SHOULDHIDETTS);
			}else {
				attrConditions.append(" &~ " + ATTR_SHOULDHIDETTS);
			}
		}

		if(hasMask(fieldMaskWxtts)){
			attrCount++;
			if ( (intergrateAttr & ATTR_WXTTS) > 0){
				attrConditions.append(" | " + ATTR_WXTTS);
			}else {
				attrConditions.append(" &~ " + ATTR_WXTTS);
			}
		}

		if(hasMask(fieldMaskIsTraditionalChinese)){
			attrCount++;
			if ( (intergrateAttr & ATTR_ISTRADITIONALCHINESE) > 0){
				attrConditions.append(" | " + ATTR_ISTRADITIONALCHINESE);
			}else {
				attrConditions.append(" &~ " + ATTR_ISTRADITIONALCHINESE);
			}
		}

		// In SQLite, & and | share one precedence level and group left to right, while ~ binds
		// tighter. Marking paid set and isLike cleared yields "intergrateAttr | 1 &~ 2", read as
		// (intergrateAttr | 1) & ~2, so a stored 6 becomes 7 and then 5.
		String sql = sqlUpdateIntegratedAttr.replace("$optClause$",attrConditions.toString());
		// The statement runs even when no flag is marked; the empty clause then leaves
		// "intergrateAttr = intergrateAttr", which keeps the row's value, and the method returns
		// 0. getPrimaryKeyValue may throw here when bookId is unset.
		database.execSQL(sql,new String[]{String.valueOf(this.getPrimaryKeyValue())});

		return attrCount;
	}

	@Override
	protected int getIntegratedAttrCount() {
		// Matches the eighteen ATTR_* bits and the eighteen flag blocks in updateIntegratedAttr;
		// adding a flag means changing all three together.
		return 18;
	}



	private int generateId() {
		// Reads the bookId field whether or not its mask is set; callers first check the mask
		// through validPrimaryKeyOrThrow.
		return Domain.hashId(this.bookId);
	}

	@Override
	protected void generatePrimaryKeyOrThrow() {
		// Throws first when bookId is unset, so no id is ever derived from an unset bookId.
		this.validPrimaryKeyOrThrow();
		int hashId = this.generateId();
		// Without an id mask, the derived value becomes the id. An id that was set explicitly is
		// kept only if it equals the derived one.
		if (!this.hasMask(fieldMaskId)) {
			this.setId(hashId);
		} else {
			int id = this.getId();
			// For example, setId(5) followed by a bookId that derives to 9 throws "id=5 is not
			// match to generateId bookId(...)=9" and does not overwrite the explicit id.
			if (hashId != id) {
				throw new RuntimeException(String.format(
						"id=%d is not match to %s(%s)=%d", id,
						"generateId", "bookId", hashId));
			}
		}
	}

	@Override
	public String getPrimaryKeyName() {
		// Supplies "id" to the Domain base as the key column name.
		return primaryKey;
	}

	@Override
	protected String getTableName() {
		// Lets Domain's shared SQL helpers target this table without a table name passed to them.
		return tableName;
	}

	@Override
	protected void onDelete(SQLiteDatabase database) {

	}

	private void updateRelation(SQLiteDatabase database) {

	}

	private void validPrimaryKeyOrThrow() {
		// The check looks at the mask, not the value, so setBookId(null) passes it, and the id is
		// then derived from a null bookId.
		if (!this.hasMask(fieldMaskBookId)) {
			throw new RuntimeException(
					"bookId is/are required to generate primaryKey before saving");
		}
	}

	@Override
	public Book clone() throws CloneNotSupportedException {
		// Delegates to the superclass clone and narrows the result to Book, so callers need no
		// cast.
		return (Book) super.clone();
	}
}
