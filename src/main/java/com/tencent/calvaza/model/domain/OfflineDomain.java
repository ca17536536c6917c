/*
 * Base class for domain objects whose rows carry an offline column holding an operation type: 0
 * default, 1 modify, 2 add, 3 delete. replace and update write the in-memory type together with
 * the row. updateOfflineOptType and the first attempt in update only raise the stored type, so a
 * row holding 3 cannot be moved down to 1 or 2 by them.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;

import com.tencent.moai.database.sqlite.SQLiteDatabase;

import moai.storage.Domain;

public abstract class OfflineDomain extends Domain {
	public static final String KEY = "offline";
	public static final int OFFLINE_OPT_TYPE_DEFAULT = 0;
	public static final int OFFLINE_OPT_TYPE_MODIFY = 1;
	public static final int OFFLINE_OPT_TYPE_ADD = 2;
	public static final int OFFLINE_OPT_TYPE_DELETE = 3;

	private int offlineOptType = OFFLINE_OPT_TYPE_DEFAULT;

	/**
	 * Two calls with the same prefix in the same millisecond return the same string.
	 */
	public static String generateLocalId(String prefix) {
		return prefix + System.currentTimeMillis();
	}

	public int getOfflineOptType() {
		return offlineOptType;
	}

	/**
	 * True only for the default type 0.
	 */
	public boolean isOffline() {
		return offlineOptType == OFFLINE_OPT_TYPE_DEFAULT;
	}

	/**
	 * The offline state stored in the table for this row (as completeString shows it), which can
	 * differ from the in-memory one; the in-memory state when the row is not stored.
	 */
	public int getOffLineOptType(SQLiteDatabase db) {
		android.database.Cursor cursor = db.rawQuery("SELECT " + KEY + " FROM " + getTableName()
				+ " WHERE " + getPrimaryKeyName() + " = ?", new String[] { String.valueOf(getPrimaryKeyValue()) });
		if (cursor == null) {
			return offlineOptType;
		}
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : offlineOptType;
		} finally {
			cursor.close();
		}
	}

	/**
	 * For a positive target, adds "offline < target"; with primary key id and target 2 this gives
	 * "id = ?  AND offline < 2". A target of 0 or less adds no condition.
	 */
	private String getWhereClause(int toOfflineOptType) {
		StringBuilder whereClause = new StringBuilder();
		whereClause.append(getPrimaryKeyName()).append(" = ? ");

		if (toOfflineOptType > 0) {
			whereClause.append(" AND ").append(KEY).append(" < ").append(toOfflineOptType);
		}
		return whereClause.toString();
	}

	/**
	 * The in-memory type changes only when a row was updated. No row, or a stored type equal to or
	 * above the target, leaves both types as they were and returns 0.
	 */
	public int updateOfflineOptType(SQLiteDatabase db, final int offlineOptType) {
		int updateNum = 0;

        ContentValues values = new ContentValues();
        values.put(KEY, offlineOptType);
        updateNum = db.update(getTableName(), values, getWhereClause(offlineOptType),
                new String[] { String.valueOf(getPrimaryKeyValue()) });
        if (updateNum > 0) {
        	this.offlineOptType = offlineOptType;
        }
		return updateNum;
	}

	/**
	 * Writes the whole row with no offline guard, including the in-memory type; a positive result
	 * adds the positive count from updateIntegratedAttr.
	 */
	public final int replace(SQLiteDatabase db) {
		generatePrimaryKeyOrThrow();

		ContentValues values = convertTo();
		values.put(KEY, offlineOptType);

		int updateNum = (int) db.replace(getTableName(), null, values);
		if (updateNum > 0) {
			int integratedAttrNum = updateIntegratedAttr(db);
			if (integratedAttrNum > 0) {
				updateNum += integratedAttrNum;
			}
		}
		onReplace(db);

		return updateNum;
	}

	public final int update(SQLiteDatabase db) {
		// Read before generatePrimaryKeyOrThrow so the WHERE matches the row's earlier key; a
		// value of "0" is swapped for the generated key.
		String oldPrimaryKeyValue = String.valueOf(getPrimaryKeyValue());
		generatePrimaryKeyOrThrow();
		int updateNum = 0;

		if (oldPrimaryKeyValue.equals("0")) {
			oldPrimaryKeyValue = String.valueOf(getPrimaryKeyValue());
		}

		ContentValues values = convertTo();
		values.put(KEY, offlineOptType);
		updateNum = db.update(getTableName(), values, getWhereClause(offlineOptType), new String[] { oldPrimaryKeyValue });

		// No row matched, or the stored type was not lower. Retries without the offline column and
		// without the guard, so the stored type stays and the in-memory type resets to 0. For
		// example, stored 3 and in-memory 1: the first update matches nothing, the second writes
		// the other columns, and the row keeps 3.
		if (updateNum <= 0) {
			values.remove(KEY);
			updateNum = db.update(getTableName(), values, getWhereClause(OFFLINE_OPT_TYPE_DEFAULT),
					new String[] { oldPrimaryKeyValue });
			if (updateNum > 0) {
				offlineOptType = OFFLINE_OPT_TYPE_DEFAULT;
			}
		}

		if (updateNum > 0) {
			int integratedAttrNum = updateIntegratedAttr(db);
			if (integratedAttrNum > 0) {
				updateNum += integratedAttrNum;
			}
		}

		onUpdate(db);

		return updateNum;
	}

	/**
	 * Acts only when the in-memory type equals fromOptType, and the raise-only guard in
	 * updateOfflineOptType still applies.
	 */
	public void resetOfflineOptType(SQLiteDatabase db, final int fromOptType, final int toOptType) {
		if (fromOptType == offlineOptType) {
			updateOfflineOptType(db, toOptType);
		}
	}

	public void setOfflineOptType(int offlineOptType) {
		this.offlineOptType = offlineOptType;
	}
}
