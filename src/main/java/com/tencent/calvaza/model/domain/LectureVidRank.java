/*
 * Maps one row of the LectureVidRank table to and from SQLite, keyed by an integer id that is
 * derived from bookId and vid through hashId. Each setter records a field mask, so convertTo
 * writes only the columns that were set and cloneFrom copies only the fields the source has set.
 * convertFrom first asks the per-database Cache to fill the object, and caches it after reading
 * only when the cursor holds a full row. The auto-buy and limit-free flags have no columns of
 * their own: they are bits inside intergrateAttr, and updateIntegratedAttr changes just the masked
 * bits in place with SQL bit operators.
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

public class LectureVidRank extends Domain implements Cloneable {
	/**
	 * Bit flags packed into intergrateAttr: auto-buy is value 1 and limit-free is value 2, so both
	 * set gives 3.
	 */
	public static final int ATTR_AUTOBUY = 1 << 0;
    public static final int ATTR_LIMITFREE = 1 << 1;

	/**
	 * Insertion order fixes the column order handed to createTable and upgradeTable, and
	 * convertFrom compares its size (12 entries) with the cursor's column count to decide whether
	 * the row is complete enough to cache.
	 */
	private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<>();
	private static final String primaryKey = "id";

	public static final String tableName = "LectureVidRank";

	/**
	 * Each column has a bare name, used in ContentValues and SQL on this table alone, and a form
	 * qualified with the table name.
	 */
	public static final String fieldNameIdRaw = "id";
	public static final String fieldNameIntergrateAttrRaw = "intergrateAttr";
	public static final String fieldNameId = "LectureVidRank.id";
	public static final String fieldNameBookIdRaw = "bookId";
	public static final String fieldNameBookId = "LectureVidRank.bookId";
	public static final String fieldNameVidRaw = "vid";
	public static final String fieldNameVid = "LectureVidRank.vid";
	public static final String fieldNameRankRaw = "rank";
	public static final String fieldNameRank = "LectureVidRank.rank";
	public static final String fieldNameFinishedRaw = "finished";
	public static final String fieldNameFinished = "LectureVidRank.finished";
	public static final String fieldNameTotalCountRaw = "totalCount";
	public static final String fieldNameTotalCount = "LectureVidRank.totalCount";
	public static final String fieldNameDiscountRaw = "discount";
	public static final String fieldNameDiscount = "LectureVidRank.discount";
	public static final String fieldNameOfflineStatusRaw = "offlineStatus";
	public static final String fieldNameOfflineStatus = "LectureVidRank.offlineStatus";
	public static final String fieldNameDownloadReviewIdsRaw = "downloadReviewIds";
	public static final String fieldNameDownloadReviewIds = "LectureVidRank.downloadReviewIds";
	public static final String fieldNameSoldoutTotalCountRaw = "soldoutTotalCount";
	public static final String fieldNameSoldoutTotalCount = "LectureVidRank.soldoutTotalCount";
	public static final String fieldNameDownloadingReviewIdsRaw = "downloadingReviewIds";
	public static final String fieldNameDownloadingReviewIds = "LectureVidRank.downloadingReviewIds";
	public static final String fieldNameIntergrateAttr = "LectureVidRank.intergrateAttr";
    /**
     * Set only when intergrateAttr is read from a cursor or copied by cloneFrom; setIntergrateAttr
     * and the flag setters do not touch it.
     */
    private boolean setIntergrateAttrMask = false;

	static {
		COLUMNS.put(fieldNameIdRaw, "integer primary key");
		COLUMNS.put(fieldNameBookIdRaw, "varchar");
		COLUMNS.put(fieldNameVidRaw, "varchar");
		COLUMNS.put(fieldNameRankRaw, "integer");
		COLUMNS.put(fieldNameFinishedRaw, "integer");
		COLUMNS.put(fieldNameTotalCountRaw, "integer");
		COLUMNS.put(fieldNameDiscountRaw, "integer");
		COLUMNS.put(fieldNameOfflineStatusRaw, "integer default 0");
		COLUMNS.put(fieldNameDownloadReviewIdsRaw, "varchar");
		COLUMNS.put(fieldNameSoldoutTotalCountRaw, "integer");
		COLUMNS.put(fieldNameDownloadingReviewIdsRaw, "varchar");
		COLUMNS.put(fieldNameIntergrateAttrRaw, "integer default 0");
	}

	private String bookId;

	private String vid;

	private int rank;

	private int finished;

	private int totalCount;

	private int discount;
	
	private int offlineStatus = 0;
	
	private List<String> downloadReviewIds;

	private int soldoutTotalCount;

	private List<String> downloadingReviewIds;

	public int getOfflineStatus() {
		return offlineStatus;
	}

	public void setOfflineStatus(int offlineStatus) {
		setMask(fieldMaskOfflineStatus);
		this.offlineStatus = offlineStatus;
	}

	public List<String> getDownloadReviewIds() {
		return downloadReviewIds;
	}

	public void setDownloadReviewIds(List<String> downloadReviewIds) {
		setMask(fieldMaskDownloadReviewIds);
		this.downloadReviewIds = downloadReviewIds;
	}

	public int getSoldoutTotalCount() {
		return soldoutTotalCount;
	}

	public void setSoldoutTotalCount(int soldoutTotalCount) {
		setMask(fieldMaskSoldoutTotalCount);
		this.soldoutTotalCount = soldoutTotalCount;
	}

	public List<String> getDownloadingReviewIds() {
		return downloadingReviewIds;
	}

	public void setDownloadingReviewIds(List<String> downloadingReviewIds) {
		setMask(fieldMaskDownloadingReviewIds);
		this.downloadingReviewIds = downloadingReviewIds;
	}

	/**
	 * Lists all twelve columns, with the attribute column first, and hands them to
	 * generatePrefixedFields.
	 */
	public static String getAllQueryFields() {
		String[] fields = {
				fieldNameIntergrateAttrRaw,
				fieldNameIdRaw,
				fieldNameBookIdRaw,
				fieldNameVidRaw,
				fieldNameRankRaw,
				fieldNameFinishedRaw,
				fieldNameTotalCountRaw,
				fieldNameDiscountRaw,
				fieldNameOfflineStatusRaw,
				fieldNameDownloadReviewIdsRaw,
				fieldNameSoldoutTotalCountRaw,
				fieldNameDownloadingReviewIdsRaw,
		};
		return generatePrefixedFields(tableName, fields);
	}

    /**
     * Adds the bare primary key when the caller left it out, so ("rank", "vid") becomes ("rank",
     * "vid", "id"); a null entry in fields throws NullPointerException at equals.
     */
    public static String getQueryFields(String... fields) {
		boolean hasPrimeKey = false;
		for(int i=0;i<fields.length;i++) {
			if(fields[i].equals(primaryKey)){
				hasPrimeKey = true;
				break;
			}
		}
		if (hasPrimeKey) {
			return generatePrefixedFields(tableName, fields);

		} else {
			// the primary key is always queried
			String[] fields2 = new String[fields.length + 1];
			// Copy into an array one slot longer so the caller's array is left unchanged and the
			// key goes in the last slot.
			System.arraycopy(fields, 0, fields2, 0, fields.length);
			fields2[fields.length] = primaryKey;
			return generatePrefixedFields(tableName, fields2);
		}
	}

	public static void createIndex(SQLiteDatabase db) {
	}
	
	/**
	 * Template whose $optClause$ is replaced by a chain of bit operations on the current column
	 * value, so other bits stored in the row are kept.
	 */
	private static final String sqlUpdateIntegratedAttr = "UPDATE " + tableName + " set " + fieldNameIntergrateAttrRaw
			+ " = " + fieldNameIntergrateAttrRaw + " $optClause$ where " + primaryKey + " = (?)";

	public static void createTable(SQLiteDatabase db) {
		createTable(db, tableName, COLUMNS);
	}
	
	public static void dropTable(final SQLiteDatabase db) {
		dropTable(db, tableName);
	}
	
	public static void delete(SQLiteDatabase db, String whereClause, String[] args) {
		db.delete(tableName, whereClause, args);
	}

	/**
	 * Returns the map that upgradeTable gives back, after passing it to migrateData, which does
	 * nothing when that map is null.
	 */
	public static LinkedHashMap<String, String> upgradeTable(final SQLiteDatabase db) {
		LinkedHashMap<String, String> old = upgradeTable(db, tableName, COLUMNS);
		migrateData(db, old);
		return old;
	}

	public static void migrateData(final SQLiteDatabase db, LinkedHashMap<String, String> old) {
		if (old == null) {
			return;
		}
	}

	private int intergrateAttr = 0;
	
	@Override
	protected ContentValues addAttrContentValues(ContentValues values) {
		// Writes the whole packed integer, unlike updateIntegratedAttr, which only changes the
		// masked bits.
		values.put(fieldNameIntergrateAttrRaw, intergrateAttr);
		return values;
	}

	/**
	 * Builds the clause from the masked flags only and returns how many were included, 0 to 2.
	 */
	@Override
	protected int updateIntegratedAttr(final SQLiteDatabase db) {
		StringBuilder sbOpt = new StringBuilder();
		int positionCount = 0;
        // With auto-buy true and limit-free false the SQL becomes "intergrateAttr = intergrateAttr
        // | 1 &~ 2"; SQLite evaluates this left to right, so a stored 2 becomes (2|1)&~2 = 1.
        if (this.hasMask(fieldMaskAutoBuy)) {
			positionCount++;
			if (getAutoBuy()) {
				sbOpt.append(" | " + ATTR_AUTOBUY);
			} else {
				sbOpt.append(" &~ " + ATTR_AUTOBUY);
			}
		}

        if (this.hasMask(fieldMaskLimitFree)) {
			positionCount++;
			if (getLimitFree()) {
				sbOpt.append(" | " + ATTR_LIMITFREE);
			} else {
				sbOpt.append(" &~ " + ATTR_LIMITFREE);
			}
		}
		
		// With neither mask set the clause is empty and the statement sets the column to itself,
		// so the row is unchanged while the method returns 0.
		String sql = sqlUpdateIntegratedAttr.replace("$optClause$", sbOpt.toString());
		// getPrimaryKeyValue calls getId, which computes the id from bookId and vid when no id was
		// set, and throws if either is missing.
		db.execSQL(sql, new String[] { String.valueOf(getPrimaryKeyValue()) });

		return positionCount;
	}

	public int getIntergrateAttr() {
		return intergrateAttr;
	}

	public void setIntergrateAttr(int intergrateAttr) {
		this.intergrateAttr = intergrateAttr;
	}

	/**
	 * Calls getId, so it throws when neither the id nor both bookId and vid have been set.
	 */
	public String completeString() {
		return "Id=" + getId() +
				" BookId=" + getBookId() +
				" Vid=" + getVid() +
				" Rank=" + getRank() +
				" Finished=" + getFinished() +
				" TotalCount=" + getTotalCount() +
				" Discount=" + getDiscount() +
                " AutoBuy=" + getAutoBuy() +
                " LimitFree=" + getLimitFree() +
				" OfflineStatus=" + getOfflineStatus() +
				" DownloadReviewIds=" + getDownloadReviewIds() +
				" SoldoutTotalCount=" + getSoldoutTotalCount() +
				" DownloadingReviewIds=" + getDownloadingReviewIds() +
                " attr=" + getIntergrateAttr();
	}

	@Override
	public String toString() {
	    return "bookId=" + getBookId() + ", vid=" + getVid();
	}

	@Override
	protected void onDelete(SQLiteDatabase db) {
	}

	@Override
	protected void onUpdate(SQLiteDatabase db) {
		updateRelation(db);
	}

	@Override
	protected void onReplace(SQLiteDatabase db) {
		updateRelation(db);
	}

	private void updateRelation(SQLiteDatabase db) {
	}

	/**
	 * Matches the two flag bits, ATTR_AUTOBUY and ATTR_LIMITFREE.
	 */
	@Override
	protected int getIntegratedAttrCount() {
		return 2;
	}

	@Override
	public ContentValues convertTo() {
		ContentValues values = new ContentValues();

		if (hasMask(fieldMaskId)) {
		values.put(fieldNameIdRaw, getId());
	}

		if (hasMask(fieldMaskBookId)) {
		values.put(fieldNameBookIdRaw, getBookId());
	}

		if (hasMask(fieldMaskVid)) {
		values.put(fieldNameVidRaw, getVid());
	}

		if (hasMask(fieldMaskRank)) {
		values.put(fieldNameRankRaw, getRank());
	}

		if (hasMask(fieldMaskFinished)) {
		values.put(fieldNameFinishedRaw, getFinished());
	}

		if (hasMask(fieldMaskTotalCount)) {
		values.put(fieldNameTotalCountRaw, getTotalCount());
	}

		if (hasMask(fieldMaskDiscount)) {
		values.put(fieldNameDiscountRaw, getDiscount());
	}

		if (hasMask(fieldMaskOfflineStatus)) {
		values.put(fieldNameOfflineStatusRaw, getOfflineStatus());
	}

		if (hasMask(fieldMaskDownloadReviewIds)) {
		values.put(fieldNameDownloadReviewIdsRaw, toJSONString(getDownloadReviewIds()));
	}

		if (hasMask(fieldMaskSoldoutTotalCount)) {
		values.put(fieldNameSoldoutTotalCountRaw, getSoldoutTotalCount());
	}

		if (hasMask(fieldMaskDownloadingReviewIds)) {
		values.put(fieldNameDownloadingReviewIdsRaw, toJSONString(getDownloadingReviewIds()));
	}
	return values;
}

	@Override
	public <T extends Domain> void cloneFrom(T model) {
		// Any other Domain type is rejected with a RuntimeException naming that type's class.
		if(model instanceof LectureVidRank == false) {
			throw new RuntimeException("cloneFrom different type " + model.getClass());
		}
		LectureVidRank other = (LectureVidRank)model;
		// Copying through the setters sets this object's masks. If bookId or vid is copied, its
		// setter clears the id mask again, so a later getId recomputes the id from the copied
		// bookId and vid.
		if (other.hasMask(fieldMaskId)) {
			setId(other.getId());
		}

		if (other.hasMask(fieldMaskBookId)) {
			setBookId(other.getBookId());
		}

		if (other.hasMask(fieldMaskVid)) {
			setVid(other.getVid());
		}

		if (other.hasMask(fieldMaskRank)) {
			setRank(other.getRank());
		}

		if (other.hasMask(fieldMaskFinished)) {
			setFinished(other.getFinished());
		}

		if (other.hasMask(fieldMaskTotalCount)) {
			setTotalCount(other.getTotalCount());
		}

		if (other.hasMask(fieldMaskDiscount)) {
			setDiscount(other.getDiscount());
		}

		if (other.hasMask(fieldMaskOfflineStatus)) {
			setOfflineStatus(other.getOfflineStatus());
		}

		// The list references are assigned directly, so both objects then share the same list
		// instances.
		if (other.hasMask(fieldMaskDownloadReviewIds)) {
			setDownloadReviewIds(other.getDownloadReviewIds());
		}

		if (other.hasMask(fieldMaskSoldoutTotalCount)) {
			setSoldoutTotalCount(other.getSoldoutTotalCount());
		}

		if (other.hasMask(fieldMaskDownloadingReviewIds)) {
			setDownloadingReviewIds(other.getDownloadingReviewIds());
		}

		// The whole packed integer is copied when the source read it from a cursor or changed
		// either flag, but this object's auto-buy and limit-free masks stay unset.
		if (other.isSetIntergrateAttrMask() || other.hasMask(fieldMaskAutoBuy) || other.hasMask((fieldMaskLimitFree))) {
            this.setIntergrateAttrMask = true;
			this.setIntergrateAttr(other.getIntergrateAttr());
		}
	}

	@Override
	public void convertFrom(Cursor cursor) {
		final String[] cols = cursor.getColumnNames();
		// Only AbstractCursor exposes the database needed to find the Cache, so any other cursor
		// leaves the object untouched.
		if (cols == null || (cursor instanceof AbstractCursor) == false) {
			return;
		}
		final AbstractCursor cursorImpl = (AbstractCursor) cursor;
		final Cache cache = Cache.from(cursorImpl.getDatabase());
		// When the cache's clone call returns true, this object has been filled from the cache and
		// the columns are not read.
		if (cache.getCache(LectureVidRank.class).clone(cursorImpl, this, null)) {
			return;
		}
		for (int i = 0; i < cols.length; i++) {

			// Columns are matched by the String hash code of their name, so any unlisted column
			// falls through the switch and is ignored.
			switch (cols[i].hashCode()) {

                case fieldHashCodeId:
                {
					// id, bookId and vid are assigned to the fields directly rather than through
					// setters, so reading bookId or vid does not clear the id mask set for the id
					// column.
					id = cursorImpl.getInt(i);
					setMask(fieldMaskId);
				}
				break;

                case fieldHashCodeBookId:
                {
					bookId = cursorImpl.getString(i);
					setMask(fieldMaskBookId);
				}
				break;

                case fieldHashCodeVid:
                {
					vid = cursorImpl.getString(i);
					setMask(fieldMaskVid);
				}
				break;

                case fieldHashCodeRank:
                {
					int val = cursorImpl.getInt(i);
					// Numeric columns are masked only when they differ from the current value; on
					// a new object a rank of 0 from the cursor leaves fieldMaskRank unset, so
					// convertTo and cloneFrom skip it.
					if (rank != val) {
						rank = val;
						setMask(fieldMaskRank);
					}
				}
				break;

                case fieldHashCodeFinished:
                {
					int val = cursorImpl.getInt(i);
					if (finished != val) {
						finished = val;
						setMask(fieldMaskFinished);
					}
				}
				break;

                case fieldHashCodeTotalCount:
                {
					int val = cursorImpl.getInt(i);
					if (totalCount != val) {
						totalCount = val;
						setMask(fieldMaskTotalCount);
					}
				}
				break;

                case fieldHashCodeDiscount:
                {
					int val = cursorImpl.getInt(i);
					if (discount != val) {
						discount = val;
						setMask(fieldMaskDiscount);
					}
				}
				break;

                case fieldHashCodeOfflineStatus:
                {
					int val = cursorImpl.getInt(i);
					if (offlineStatus != val) {
						offlineStatus = val;
						setMask(fieldMaskOfflineStatus);
					}
				}
				break;

                case fieldHashCodeDownloadReviewIds:
                {
					// Each column is parsed into a list of strings. The check is by reference, not
					// content, so a newly parsed list counts as a change even when it holds the
					// same ids.
					List val = JSON.parseArray(cursorImpl.getString(i), String.class);
					if (downloadReviewIds != val) {
						downloadReviewIds = val;
						setMask(fieldMaskDownloadReviewIds);
					}
				}
				break;

                case fieldHashCodeSoldoutTotalCount:
                {
					int val = cursorImpl.getInt(i);
					if (soldoutTotalCount != val) {
						soldoutTotalCount = val;
						setMask(fieldMaskSoldoutTotalCount);
					}
				}
				break;

                case fieldHashCodeDownloadingReviewIds:
                {
					List val = JSON.parseArray(cursorImpl.getString(i), String.class);
					if (downloadingReviewIds != val) {
						downloadingReviewIds = val;
						setMask(fieldMaskDownloadingReviewIds);
					}
				}
				break;

                case fieldHashCodeIntergrateAttr:
                {
                    // The attribute column sets the flag instead of a mask, which cloneFrom checks
                    // before copying intergrateAttr.
                    this.setIntergrateAttrMask = true;
					intergrateAttr = cursorImpl.getInt(i);
				}
				break;
			}
		}
		// only a full row is put into the cache
        if (COLUMNS.size() == cols.length) {
			cache.getCache(LectureVidRank.class).put(getPrimaryKeyValue(), this);
		}
	}

	/**
	 * Each constant is compared with the hash code of a cursor column name in convertFrom's
	 * switch.
	 */
	private static final int fieldHashCodeId = 1220826299;
	private static final int fieldHashCodeBookId = -442325628;
	private static final int fieldHashCodeVid = -809077647;
	private static final int fieldHashCodeRank = 688270284;
	private static final int fieldHashCodeFinished = 1743835154;
	private static final int fieldHashCodeTotalCount = -1095067701;
	private static final int fieldHashCodeDiscount = -1604287263;
	private static final int fieldHashCodeOfflineStatus = 741230613;
	private static final int fieldHashCodeDownloadReviewIds = -1966162696;
	private static final int fieldHashCodeSoldoutTotalCount = -435406299;
	private static final int fieldHashCodeDownloadingReviewIds = 2091575974;
	public static final int fieldHashCodeIntergrateAttr = -1881932132;
	private static final int fieldCount = 13;
	@Override
	public String getPrimaryKeyName() {
		return LectureVidRank.primaryKey;
	}

	@Override
    public int getPrimaryKeyValue() {
		return getId();
    }

	@Override
	protected String getTableName() {
		return tableName;
	}

	/**
	 * Needs both bookId and vid. An id set earlier must equal hashId(bookId, vid): an id of 5 with
	 * a computed value of 7 throws, while an unset id is simply filled in.
	 */
	@Override
	protected void generatePrimaryKeyOrThrow() {
		validPrimaryKeyOrThrow();
		int generateId = generateId();
		int id = getId();
		if (hasMask(fieldMaskId) && generateId != id) {
			throw new RuntimeException(String.format("id=%d is not match to generateId(bookId, vid)=%d",
					Integer.valueOf(id), Integer.valueOf(generateId)));
		}
		this.setId(generateId);
	}

	@Override
	public LectureVidRank clone() throws CloneNotSupportedException {
		return (LectureVidRank) super.clone();
	}

	/**
	 * Numbers passed to setMask, hasMask and clearMask. Auto-buy and limit-free have masks but no
	 * column, and are saved through updateIntegratedAttr.
	 */
	private static final int fieldMaskId = 1;
	private static final int fieldMaskBookId = 2;
	private static final int fieldMaskVid = 3;
	private static final int fieldMaskRank = 4;
	private static final int fieldMaskFinished = 5;
	private static final int fieldMaskTotalCount = 6;
	private static final int fieldMaskDiscount = 7;
    private static final int fieldMaskAutoBuy = 8;
    private static final int fieldMaskLimitFree = 9;
	private static final int fieldMaskOfflineStatus = 10;
	private static final int fieldMaskDownloadReviewIds = 11;
	private static final int fieldMaskSoldoutTotalCount = 12;
	private static final int fieldMaskDownloadingReviewIds = 13;

	private int id;

	/**
	 * The id is derived from these two fields, so a missing one, never set through a setter or
	 * read from a cursor, makes key generation impossible.
	 */
	private void validPrimaryKeyOrThrow() {
		if (this.hasMask(fieldMaskBookId) == false
				|| this.hasMask(fieldMaskVid) == false) {
			throw new RuntimeException("bookId, vid is/are required to generate primaryKey before saving");
		}
	}
	
	private int generateId() {
		return hashId(this.bookId, this.vid);
	}

	/**
	 * Lets callers compute the key for a (bookId, vid) pair without building an object, for
	 * example to look up a row.
	 */
	public static int generateId(String bookId, String vid) {
		return hashId(bookId, vid);
	}

	/**
	 * The id is computed on first use and kept until setBookId or setVid clears its mask, after
	 * which the next call recomputes it.
	 */
	public int getId() {
		if (hasMask(fieldMaskId) == false) {
			validPrimaryKeyOrThrow();
			this.setId(generateId());
		}
		return id;
	}

	public void setId(int id) {
		setMask(fieldMaskId);
		this.id = id;
	}

	public String getBookId() {
		return bookId;
	}

	/**
	 * Clearing the id mask makes the next getId recompute the id from the new bookId and the
	 * current vid.
	 */
	public void setBookId(String bookId) {
		setMask(fieldMaskBookId);
		clearMask(fieldMaskId);
		this.bookId = bookId;
	}

	public String getVid() {
		return vid;
	}

	/**
	 * Clears the id mask for the same reason as setBookId, since vid is the other part of the
	 * derived key.
	 */
	public void setVid(String vid) {
		setMask(fieldMaskVid);
		clearMask(fieldMaskId);
		this.vid = vid;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		setMask(fieldMaskRank);
		this.rank = rank;
	}

	public int getFinished() {
		return finished;
	}

	public void setFinished(int finished) {
		setMask(fieldMaskFinished);
		this.finished = finished;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		setMask(fieldMaskTotalCount);
		this.totalCount = totalCount;
	}

	public int getDiscount() {
		return discount;
	}

	public void setDiscount(int discount) {
		setMask(fieldMaskDiscount);
		this.discount = discount;
	}

    public boolean getAutoBuy() {
        // Tests one bit of the packed integer; the flag values are small and positive, so a set
        // bit always gives a result above zero.
        return (this.intergrateAttr & ATTR_AUTOBUY) > 0;
    }

    public void setAutoBuy(boolean val) {
        // The mask makes updateIntegratedAttr include this bit. Clearing it from a value of 3
        // leaves 2, and limit-free stays set.
        setMask(fieldMaskAutoBuy);
        if (val) {
            this.intergrateAttr |= ATTR_AUTOBUY;
        } else {
            this.intergrateAttr &= ~ATTR_AUTOBUY;
        }
    }

	public boolean getLimitFree() {
	    return (this.intergrateAttr & ATTR_LIMITFREE) > 0;
    }

    public void setLimitFree(boolean val) {
	    // Works like setAutoBuy on the second bit: setting it on a value of 1 gives 3.
	    setMask(fieldMaskLimitFree);
	    if (val) {
	        this.intergrateAttr |= ATTR_LIMITFREE;
        } else {
	        this.intergrateAttr &= ~ATTR_LIMITFREE;
        }
    }

    /**
     * True once intergrateAttr was read from a cursor or copied by cloneFrom.
     */
    public boolean isSetIntergrateAttrMask() {
        return setIntergrateAttrMask;
    }
}
