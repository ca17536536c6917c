/*
 * Maps one row of the SQLite table Setting, a string value stored under a key for an account, to
 * an object and back. Setters record mask values that decide which fields convertTo writes and
 * cloneFrom copies. The id is derived by hashId from key and accountid together, so both must be
 * set before the id is read or the row is saved, and changing either drops the earlier id.
 * convertFrom reads a cursor row, preferring the per-database Cache, and caches the object when
 * all four columns are present.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashMap;

import moai.storage.Cache;
import moai.storage.Domain;

public class Setting extends Domain implements Cloneable {

	/**
	 * Mask values for setMask, hasMask and clearMask that record which fields have been set.
	 */
	@SuppressWarnings("unused")
	private static final int fieldMaskId = 0x00000001;
	@SuppressWarnings("unused")
	private static final int fieldMaskKey = 0x00000002;
	@SuppressWarnings("unused")
	private static final int fieldMaskAccountid = 0x00000003;
	@SuppressWarnings("unused")
	private static final int fieldMaskVal = 0x00000004;
	@SuppressWarnings("unused")
	private static final int fieldCount = 4;

	public static final String tableName = "Setting";
	public static final String fieldNameId = "Setting.id";
	public static final String fieldNameIdRaw = "id";
	public static final String fieldNameKey = "Setting.key";
	public static final String fieldNameKeyRaw = "key";
	public static final String fieldNameAccountid = "Setting.accountid";
	public static final String fieldNameAccountidRaw = "accountid";
	public static final String fieldNameVal = "Setting.val";
	public static final String fieldNameValRaw = "val";
	private static final String primaryKey = "id";
	/**
	 * Column name to SQL type in declaration order for createTable and upgradeTable; its size,
	 * four, marks a complete cursor row in convertFrom.
	 */
	private static final LinkedHashMap<String,String> COLUMNS; 
	static {
		COLUMNS = new LinkedHashMap<String,String>();
		COLUMNS.put(fieldNameIdRaw,"integer primary key");
		COLUMNS.put(fieldNameKeyRaw,"varchar");
		COLUMNS.put(fieldNameAccountidRaw,"integer");
		COLUMNS.put(fieldNameValRaw,"varchar");
	};
	/**
	 * Precomputed String.hashCode values that convertFrom matches cursor column names against.
	 */
	private static final int fieldHashCodeId = 1989533066;
	private static final int fieldHashCodeKey = 1545984976;
	private static final int fieldHashCodeAccountid = 2046583993;
	private static final int fieldHashCodeVal = 1545995410;
	

	/**
	 * Index on key; "if not exists" makes repeated calls have no effect.
	 */
	public static void createIndex(final SQLiteDatabase database) {
		database.execSQL("create index if not exists Setting_keyIndex on Setting(key)");
	}

	public static void createTable(final SQLiteDatabase db) {
		createTable(db, tableName, COLUMNS);
	}
	
	public static void delete(final SQLiteDatabase database, final String selection,
			final String[] selectionArgs) {
		database.delete(tableName, selection, selectionArgs);
	}

	public static void dropTable(final SQLiteDatabase database) {
		dropTable(database,tableName);
	}
	
	/**
	 * Static form of the key derivation, giving the id that a row for this key and accountid would
	 * get without building a Setting.
	 */
	public static int generateId(final String key,final int accountid) {
		return hashId(key, accountid);
	}
	
	public static String getAllQueryFields() {
		
		return generatePrefixedFields(tableName, new String[] {fieldNameIdRaw, fieldNameKeyRaw, fieldNameAccountidRaw, fieldNameValRaw});
	}
	
	/**
	 * Appends id when it is absent, so {"val"} becomes {"val", "id"}.
	 */
	public static String getQueryFields(final String... fields) {
		
		boolean fieldsContainsKey = false;
		
		for (int i = 0; i < fields.length; i++) {
		
			if (fields[i].equals(fieldNameIdRaw)) {
			
				fieldsContainsKey = true;
				break;
			}
		}
		
		if (fieldsContainsKey) {
	
			return generatePrefixedFields(tableName, fields);
		} else {
			
			String[] fieldsCopy = new String[fields.length + 1];
			System.arraycopy(fields, 0, fieldsCopy, 0, fields.length);
			
			fieldsCopy[fields.length] = fieldNameIdRaw;
			
			return generatePrefixedFields(tableName, fieldsCopy);
		}
	}


	public static LinkedHashMap<String,String> upgradeTable(final SQLiteDatabase db) {
		LinkedHashMap<String,String> migrateColumns = upgradeTable(db,tableName,COLUMNS);
		migrateData(db,migrateColumns);
		return migrateColumns;
	}

	public static void migrateData(final SQLiteDatabase db,
			final LinkedHashMap<String, String> migrateColumns) {}

	
	/**
	 * Both parts of the composite key must be masked; either one missing throws.
	 */
	private void validPrimaryKeyOrThrow(){
		if (!hasMask(fieldMaskKey) || !hasMask(fieldMaskAccountid))
			throw new RuntimeException(
					"key, accountid is/are required to generate primaryKey before saving");
	}

	/**
	 * Only masked source fields are copied. setKey and setAccountid run after setId and clear the
	 * id mask, so a copied key or accountid makes the id re-derive on the next getId.
	 */
	public <T extends Domain> void cloneFrom(final T domain) {
		if(domain instanceof Setting){
			Setting obj = (Setting)domain;
			if (obj.hasMask(fieldMaskId)) {
				this.setId(obj.getId());
			}
			if (obj.hasMask(fieldMaskKey)) {
				this.setKey(obj.getKey());
			}
			if (obj.hasMask(fieldMaskAccountid)) {
				this.setAccountid(obj.getAccountid());
			}
			if (obj.hasMask(fieldMaskVal)) {
				this.setVal(obj.getVal());
			}
			return;
		}
		throw new RuntimeException("cloneFrom different type "+domain.getClass());
	}

	/**
	 * Calls getId, so it throws when no id is set and key or accountid is missing.
	 */
	public String completeString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Id=").append(getId()).append(" ");
		sb.append("Key=").append(getKey()).append(" ");
		sb.append("Accountid=").append(getAccountid()).append(" ");
		sb.append("Val=").append(getVal()).append(" ");
		return sb.toString();
	}

	@Override
	public void convertFrom(final Cursor cursor) {
		final String[] columns = cursor.getColumnNames();
		if (columns == null) {
			return;
		}
		
		// A cursor other than AbstractCursor leaves the object unchanged, because the cache lookup
		// needs its database.
		if (!(cursor instanceof AbstractCursor)) {
			return;
		}
		
		final AbstractCursor c = (AbstractCursor)cursor;
		
		if (Cache.from(c.getDatabase()).getCache(Setting.class).clone(c, this, null)) {
			return;
		}
		
		for (int i = 0; i < columns.length; i++) {
			
			final String field = columns[i];
			
			final int hashCode = field.hashCode();
			if (hashCode == fieldHashCodeId) {
				id = (int) c.getInt(i);
				setMask(fieldMaskId);
			} else if (hashCode == fieldHashCodeKey) {
				key = c.getString(i);
				setMask(fieldMaskKey);
			} else if (hashCode == fieldHashCodeAccountid) {
				accountid = (int) c.getInt(i);
				setMask(fieldMaskAccountid);
			} else if (hashCode == fieldHashCodeVal) {
				// val is marked only if the read string is a different reference from the current
				// one; id, key and accountid are always marked.
				String copy = c.getString(i);
				if (!(val == copy)) {
					val = copy;
					setMask(fieldMaskVal);
				}
			}
		}
		
		// Only a four-column row is cached, keyed by the id read from it.
		if (COLUMNS.size() == columns.length) {
			Cache.from(c.getDatabase()).getCache(Setting.class).put(getPrimaryKeyValue(), this);
		}
	}

	/**
	 * Writes only masked fields under their bare column names, so an update touches just the
	 * columns that were set.
	 */
	public ContentValues convertTo() {
		ContentValues cv = new ContentValues();
		
		if (hasMask(fieldMaskId)) {
			cv.put(fieldNameIdRaw, id);
		}
		if (hasMask(fieldMaskKey)) {
			cv.put(fieldNameKeyRaw, key);
		}
		if (hasMask(fieldMaskAccountid)) {
			cv.put(fieldNameAccountidRaw, accountid);
		}
		if (hasMask(fieldMaskVal)) {
			cv.put(fieldNameValRaw, val);
		}
		
		return cv;
	}

	/**
	 * With no id masked, getId stores the derived value, so only an explicitly set id can
	 * mismatch. For example, setId(3) with a key and accountid hashing to 8 throws.
	 */
	protected void generatePrimaryKeyOrThrow() {
		validPrimaryKeyOrThrow();
		int generated = generateId();
		int current = getId();
		if (hasMask(fieldMaskId) && (generated != current)) {
			throw new RuntimeException(String.format(
					"id=%d is not match to generateId(key, accountid)=%d",
					current,generated));
		}
		setId(generated);
	}

	public int getAccountid() {
		return accountid;
	}

	/**
	 * Derives the id from key and accountid on first read when none is masked, and throws if
	 * either is unset.
	 */
	public int getId() {
		if (!hasMask(fieldMaskId)) {
			validPrimaryKeyOrThrow();
			setId(generateId());
		}
		return id;
	}

	public String getKey() {
		return key;
	}

	public int getPrimaryKeyValue() {
		return getId();
	}

	public String getPrimaryKeyName() {
		return primaryKey;
	}

	public String getVal() {
		return val;
	}

	protected String getTableName() {
		return tableName;
	}

	protected void onDelete(final SQLiteDatabase db) {
	
    }

	protected void onReplace(final SQLiteDatabase db) {
	
    	updateRelation(db);
    }

	protected void onUpdate(final SQLiteDatabase db) {
	
    	updateRelation(db);
    }

    /**
     * accountid is part of the composite key, so changing it clears the id mask and getId
     * recomputes the id.
     */
    public void setAccountid(final int accountid) {
		this.setMask(fieldMaskAccountid);this.clearMask(fieldMaskId);
		this.accountid = accountid;
	}

	public void setId(final int id) {
		this.setMask(fieldMaskId);
		this.id = id;
	}

	/**
	 * key is part of the composite key, so changing it clears the id mask as well.
	 */
	public void setKey(final String key) {
		this.setMask(fieldMaskKey);this.clearMask(fieldMaskId);
		this.key = key;
	}

	public void setVal(final String val) {
		this.setMask(fieldMaskVal);
		this.val = val;
	}

	public String toString() {
		
		return "key=" + getKey() + ", accountid=" + getAccountid();
	}

    private void updateRelation(final SQLiteDatabase db) {


    }

	private int generateId() {
		return hashId(key, accountid);
	}
	
	/**
	 * Object.clone's shallow copy leaves no shared mutable field here, since every field is an int
	 * or a String.
	 */
	@Override
	public Setting clone() throws CloneNotSupportedException {
		
		final Setting copy = (Setting) super.clone();
		
		return copy;
	}
	
	/** pk field */
    private int id;
    private String key;
    private int accountid;
    private String val;

}
