/*
 * Maps one row of the DepositHistory table to an object and back, tracking which fields have been
 * assigned through per-field masks kept by Domain. The row id is not chosen freely: it is derived
 * from hid with hashId, either lazily in getId or when Domain asks for a primary key before
 * saving, so hid must be set first. Reading goes through convertFrom, which tries the per-database
 * cache before parsing cursor columns and stores only fully loaded objects back into it. Writing
 * goes through convertTo, which emits only the fields whose masks are set, so partial objects
 * update only those columns.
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

public class DepositHistory extends Domain implements Cloneable {
	/**
	 * The qualified "Table.field" names are for building queries across tables, and the Raw names
	 * are the bare column keys used in COLUMNS and ContentValues.
	 */
	public final static String fieldNameId = "DepositHistory.id";
	public final static String fieldNameIdRaw = "id";
	public final static String fieldNameHid = "DepositHistory.hid";
	public final static String fieldNameHidRaw = "hid";
	public final static String fieldNameTime = "DepositHistory.time";
	public final static String fieldNameTimeRaw = "time";
	public final static String fieldNamePrice = "DepositHistory.price";
	public final static String fieldNamePriceRaw = "price";
	public final static String fieldNameMoney = "DepositHistory.money";
	public final static String fieldNameMoneyRaw = "money";
	public final static String fieldNameChannel = "DepositHistory.channel";
	public final static String fieldNameChannelRaw = "channel";
	public final static String fieldNameAccountId = "DepositHistory.accountId";
	public final static String fieldNameAccountIdRaw = "accountId";
	public final static String tableName = "DepositHistory";

	private static final String primaryKey = "id";
	/**
	 * Each field gets its own number for setMask, hasMask and clearMask, and fieldCount is the
	 * number of fields that cardinality() is compared against in convertFrom.
	 */
	private static final int fieldMaskId = 1;
	private static final int fieldMaskHid = 2;
	private static final int fieldMaskTime = 3;
	private static final int fieldMaskPrice = 4;
	private static final int fieldMaskMoney = 5;
	private static final int fieldMaskChannel = 6;
	private static final int fieldMaskAccountId = 7;

	private static final int fieldCount = 7;

	//region Fields

	private int id;
	private int hid;
	private Date time;
	private float price;
	private float money;
	private int channel;
	private int accountId;

	//endregion

	private final static LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();

	// Cursor columns are matched by the hash of their "Table_field" alias
	private static final int fieldHashCodeId = "DepositHistory_id".hashCode();
	private static final int fieldHashCodeHid = "DepositHistory_hid".hashCode();
	private static final int fieldHashCodeTime = "DepositHistory_time".hashCode();
	private static final int fieldHashCodePrice = "DepositHistory_price".hashCode();
	private static final int fieldHashCodeMoney = "DepositHistory_money".hashCode();
	private static final int fieldHashCodeChannel = "DepositHistory_channel".hashCode();
	private static final int fieldHashCodeAccountId = "DepositHistory_accountId".hashCode();


	static {
		// Both price and money are declared double in SQL although the object keeps them as float.
		// The time column is integer because convertTo writes the Date as epoch milliseconds.
		COLUMNS.put("id", "integer primary key");
		COLUMNS.put("hid", "integer");
		COLUMNS.put("time", "integer");
		COLUMNS.put("price", "double");
		COLUMNS.put("money", "double");
		COLUMNS.put("channel", "integer");
		COLUMNS.put("accountId", "integer");
	}

	public DepositHistory() {

	}

	public static void createTable(SQLiteDatabase db) {
		Domain.createTable(db, tableName, COLUMNS);
	}

	public static void dropTable(SQLiteDatabase db) {
		Domain.dropTable(db, tableName);
	}

	/**
	 * Domain.upgradeTable returns the columns it created, and those are handed to migrateData,
	 * which is empty in this class, so an upgrade only changes the schema.
	 */
	public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase db) {
		LinkedHashMap<String, String> createColumns = Domain.upgradeTable(db, tableName, COLUMNS);
		DepositHistory.migrateData(db, createColumns);
		return createColumns;
	}

	public static void createIndex(SQLiteDatabase db) {

	}

	public static void migrateData(SQLiteDatabase db, LinkedHashMap<String, String> createColumns) {

	}

	/**
	 * Makes sure the primary key is always part of the selection, since convertFrom needs id to
	 * register and cache the object. For example, ("hid", "money") becomes ("hid", "money", "id")
	 * before prefixing. A null entry in fieldNames throws from equals.
	 */
	public static String getQueryFields(String... fieldNames) {
		boolean hasPrimaryKey = false;
		for (String fieldName : fieldNames) {
			if (fieldName.equals(primaryKey)) {
				hasPrimaryKey = true;
				break;
			}
		}

		if (hasPrimaryKey) {
			return generatePrefixedFields(tableName, fieldNames);
		} else {
			String[] newFields = new String[fieldNames.length + 1];
			System.arraycopy(fieldNames, 0, newFields, 0, fieldNames.length);
			newFields[fieldNames.length] = primaryKey;

			return generatePrefixedFields(tableName, newFields);
		}
	}

	public static String getAllQueryFields() {
		return generatePrefixedFields(tableName,
				new String[]{"id", "hid", "time", "price", "money", "channel", "accountId"});
	}

	public static void delete(SQLiteDatabase db, String selection, String[] selectionArgs) {
		db.delete(tableName, selection, selectionArgs);
	}

	public String getPrimaryKeyName() {
		return primaryKey;
	}

	@Override
	protected String getTableName() {
		return tableName;
	}

	public void setId(int id) {
		setMask(fieldMaskId);
		this.id = id;
	}

	/**
	 * hid is the only input to hashId here, so an id cannot be produced until setHid or
	 * convertFrom has marked it.
	 */
	private void validPrimaryKeyOrThrow() {
		if (!hasMask(fieldMaskHid)) {
			throw new RuntimeException(
					"hid is/are required to generate primaryKey before saving");
		}
	}

	/**
	 * getId already fills id from hid when its mask is clear, so the check below only fails for an
	 * id that was set explicitly. For example, setId(5) followed by a hid whose hashId is not 5
	 * throws instead of saving a row under a key that does not match its hid.
	 */
	@Override
	protected void generatePrimaryKeyOrThrow() {
		validPrimaryKeyOrThrow();
		int generateId = generateId();
		int currentId = getId();
		if (hasMask(fieldMaskId) && generateId != currentId) {
			throw new RuntimeException(String.format(
					"id=%d is not match to generateId(hid)=%d",
					currentId, generateId));
		}
		setId(generateId);
	}

	/**
	 * Uses the same hashId as the instance method, so callers can compute the stored key of a hid
	 * without building an object.
	 */
	public static int generateId(int hid) {return hashId(hid);}
	private int generateId() {return hashId(hid);}

	@Override
	public int getPrimaryKeyValue() {
		return getId();
	}

	/**
	 * Derives and caches id on first use. It throws when neither id nor hid has been set.
	 */
	public int getId() {
		if (!hasMask(fieldMaskId)) {
			validPrimaryKeyOrThrow();
			setId(generateId());
		}
		return id;
	}

	/**
	 * Clearing the id mask makes the next getId recompute from the new hid. Order matters: setId
	 * then setHid discards the explicit id, while setHid then setId keeps it.
	 */
	public void setHid(int hid) {
		setMask(fieldMaskHid);
		clearMask(fieldMaskId);
		this.hid = hid;
	}

	public int getHid() {
		return hid;
	}


	public void setTime(Date time) {
		setMask(fieldMaskTime);
		this.time = time;
	}

	public Date getTime() {
		return time;
	}


	public void setPrice(float price) {
		setMask(fieldMaskPrice);
		this.price = price;
	}

	public float getPrice() {
		return price;
	}


	public void setMoney(float money) {
		setMask(fieldMaskMoney);
		this.money = money;
	}

	public float getMoney() {
		return money;
	}


	public void setChannel(int channel) {
		setMask(fieldMaskChannel);
		this.channel = channel;
	}

	public int getChannel() {
		return channel;
	}


	public void setAccountId(int accountId) {
		setMask(fieldMaskAccountId);
		this.accountId = accountId;
	}

	public int getAccountId() {
		return accountId;
	}

	/**
	 * Returns without touching the object when there are no column names or the cursor is not an
	 * AbstractCursor. If the cache clone succeeds, the cached values are used and the column loop
	 * is skipped.
	 */
	@Override
	public void convertFrom(Cursor c) {
		String[] columns = c.getColumnNames();
		if (columns == null || !(c instanceof AbstractCursor)) {
			return;
		}

		AbstractCursor cursor = (AbstractCursor) c;
		if (Cache.from(cursor.getDatabase()).getCache(DepositHistory.class).clone(cursor, this, null)) {
			return;
		}

		// Columns are matched by the hash of their "DepositHistory_field" alias, so a bare "hid"
		// column name matches nothing and is ignored, as are any other unknown columns.
		for (int i = 0; i < columns.length; ++i) {
			String column = columns[i];
			int fieldHashCode = column.hashCode();
			if (fieldHashCode == fieldHashCodeId) {
				id = cursor.getInt(i);
				setMask(fieldMaskId);
				continue;
			}
			if (fieldHashCode == fieldHashCodeHid) {
				hid = cursor.getInt(i);
				setMask(fieldMaskHid);
				continue;
			}
			if (fieldHashCode == fieldHashCodeTime) {
				time = cursor.getDate(i);
				setMask(fieldMaskTime);
				continue;
			}
			if (fieldHashCode == fieldHashCodePrice) {
				price = cursor.getFloat(i);
				setMask(fieldMaskPrice);
				continue;
			}
			if (fieldHashCode == fieldHashCodeMoney) {
				money = cursor.getFloat(i);
				setMask(fieldMaskMoney);
				continue;
			}
			if (fieldHashCode == fieldHashCodeChannel) {
				channel = cursor.getInt(i);
				setMask(fieldMaskChannel);
				continue;
			}
			if (fieldHashCode == fieldHashCodeAccountId) {
				accountId = cursor.getInt(i);
				setMask(fieldMaskAccountId);
				continue;
			}
		}

		// Registers with dirtyGuard only when the cursor supplied id, because the guard is keyed
		// by primary key.
		if(hasMask(fieldMaskId)) {
			dirtyGuard(cursor.getDatabase(), tableName, getPrimaryKeyValue()).add((Domain)this);
		}

		// Only an object with all seven fields loaded goes into the cache, so a narrow projection
		// never leaves a partial entry that later reads would clone.
		if (fieldCount == cardinality()) {
			Cache.from(cursor.getDatabase()).getCache(DepositHistory.class).put(getPrimaryKeyValue(), this);
		}

	}

	/**
	 * Unset fields are left out entirely rather than written as defaults. A set but null time is
	 * written as 0.
	 */
	@Override
	public ContentValues convertTo() {
		ContentValues values = new ContentValues();

		if (hasMask(fieldMaskId)) {
			values.put("id", id);
		}
		if (hasMask(fieldMaskHid)) {
			values.put("hid", hid);
		}
		if (hasMask(fieldMaskTime)) {
			values.put("time", null != time ? time.getTime() : 0);
		}
		if (hasMask(fieldMaskPrice)) {
			values.put("price", price);
		}
		if (hasMask(fieldMaskMoney)) {
			values.put("money", money);
		}
		if (hasMask(fieldMaskChannel)) {
			values.put("channel", channel);
		}
		if (hasMask(fieldMaskAccountId)) {
			values.put("accountId", accountId);
		}

		return values;
	}

	private void updateRelation(SQLiteDatabase db) {

	}

	/**
	 * Replace and update both route through updateRelation, which has no body here, and onDelete
	 * does nothing.
	 */
	@Override
	protected void onReplace(SQLiteDatabase db) {
		updateRelation(db);
	}

	@Override
	protected void onDelete(SQLiteDatabase db) {

	}

	@Override
	protected void onUpdate(SQLiteDatabase db) {
		updateRelation(db);
	}

	@Override
	public DepositHistory clone() throws CloneNotSupportedException {
		return (DepositHistory) super.clone();
	}

	/**
	 * Copies only the fields marked in src, going through the setters so this object's masks
	 * match. Because setHid runs after setId, copying both clears the copied id mask, and the next
	 * getId recomputes the id from hid.
	 */
	@Override
	public <T extends Domain> void cloneFrom(T src) {
		if (!(src instanceof DepositHistory)) {
			throw new RuntimeException("cloneFrom different type " + src.getClass());
		}

		DepositHistory realsrc = (DepositHistory) src;
		if (realsrc.hasMask(fieldMaskId)) {
			setId(realsrc.getId());
		}
		if (realsrc.hasMask(fieldMaskHid)) {
			setHid(realsrc.getHid());
		}
		if (realsrc.hasMask(fieldMaskTime)) {
			setTime(realsrc.getTime());
		}
		if (realsrc.hasMask(fieldMaskPrice)) {
			setPrice(realsrc.getPrice());
		}
		if (realsrc.hasMask(fieldMaskMoney)) {
			setMoney(realsrc.getMoney());
		}
		if (realsrc.hasMask(fieldMaskChannel)) {
			setChannel(realsrc.getChannel());
		}
		if (realsrc.hasMask(fieldMaskAccountId)) {
			setAccountId(realsrc.getAccountId());
		}
	}

	/**
	 * Shows only hid, so printing never triggers id generation or its exception.
	 */
	public String toString() {
		String value = "";
		value += "hid="+hid;

		return value;
	}

	/**
	 * Calls getId, so it throws when neither id nor hid is set and otherwise may assign a
	 * generated id as a side effect.
	 */
	public String completeString(SQLiteDatabase db) {
		String value = "";
		value += "Id="+getId();
		value += " Hid="+getHid();
		value += " Time="+getTime();
		value += " Price="+getPrice();
		value += " Money="+getMoney();
		value += " Channel="+getChannel();
		value += " AccountId="+getAccountId();
		value += " ";
		return value;
	}
}
