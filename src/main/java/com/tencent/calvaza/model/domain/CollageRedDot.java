/*
 * Maps one row of the CollageRedDot SQLite table to an object whose fields carry per-field marks:
 * setters and cursor reads mark a field, and convertTo and cloneFrom carry only marked fields. The
 * primary key id is not chosen freely but derived by hashing collageId, and getId,
 * generatePrimaryKeyOrThrow and setCollageId keep the two in step by clearing the id mark whenever
 * collageId changes, so the next read recomputes it. convertFrom first asks the per-database cache
 * to fill the object and, after a full-column read, puts the object back into that cache. Static
 * helpers create, drop, upgrade and delete from the table and build prefixed column lists for
 * queries.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashMap;

import moai.storage.Cache;
import moai.storage.Domain;

public class CollageRedDot extends Domain implements Cloneable {

    public static final String tableName = "CollageRedDot";

    /**
     * These mask numbers go to setMask, hasMask and clearMask, while cloneFrom, convertTo and the
     * validation use the same numbers as literals, so renumbering a mask means changing both
     * places.
     */
    private static final int fieldMaskId = 1;
    public static final String fieldNameIdRaw = "id";
    public static final String fieldNameId = "CollageRedDot.id";
    private static final int fieldMaskCollageId = 2;
    public static final String fieldNameCollageIdRaw = "collageId";
    public static final String fieldNameCollageId = "CollageRedDot.collageId";
    private static final int fieldMaskState = 3;
    public static final String fieldNameStateRaw = "state";
    public static final String fieldNameState = "CollageRedDot.state";
    private static final int fieldMaskStateChange = 4;
    public static final String fieldNameStateChangeRaw = "stateChange";
    public static final String fieldNameStateChange = "CollageRedDot.stateChange";
    private static final int fieldMaskAccountId = 5;
    public static final String fieldNameAccountIdRaw = "accountId";
    public static final String fieldNameAccountId = "CollageRedDot.accountId";

    private static final String primaryKey = "id";

    /**
     * Column name to SQL type in table order; createTable and upgradeTable build the schema from
     * it, and convertFrom compares its size with the cursor's column count to recognise a full-row
     * read.
     */
    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
    static {
        COLUMNS.put(primaryKey, "integer primary key");
        COLUMNS.put(fieldNameCollageIdRaw, "varchar");
        COLUMNS.put(fieldNameStateRaw, "integer");
        COLUMNS.put(fieldNameStateChangeRaw, "integer");
        COLUMNS.put(fieldNameAccountIdRaw, "integer");
    }

    private int id;
    private String collageId;
    private int state;
    private int stateChange;
    private int accountId;

    private static final int fieldCount = 5;
    /**
     * Each constant is compared with the String hashCode of a cursor column name in convertFrom,
     * so columns are matched by hash rather than by comparing strings.
     */
    private static final int fieldHashCodeId = -1182632305;
    private static final int fieldHashCodeCollageId = -843395302;
    private static final int fieldHashCodeState = -172460387;
    private static final int fieldHashCodeStateChange = -730444627;
    private static final int fieldHashCodeAccountId = -255358924;
    /**
     * Copies only the fields the source has marked, going through the setters so they are marked
     * here as well. setCollageId runs after setId and clears the id mark, so a source with both
     * marked leaves this object's id to be regenerated from collageId on the next getId.
     */
    @Override
    public <T extends Domain> void cloneFrom(T source) {
        if (!(source instanceof CollageRedDot)) {
            throw new RuntimeException("cloneFrom different type " + source.getClass());
        }
        CollageRedDot that = (CollageRedDot) source;
        if (that.hasMask(1)) {
            setId(that.getId());
        }
        if (that.hasMask(2)) {
            setCollageId(that.getCollageId());
        }
        if (that.hasMask(3)) {
            setState(that.getState());
        }
        if (that.hasMask(4)) {
            setStateChange(that.getStateChange());
        }
        if (that.hasMask(5)) {
            setAccountId(that.getAccountId());
        }
    }

    /**
     * Calls getId, so it throws when neither id nor collageId has been marked.
     */
    public String completeString() {
        return  "Id=" + getId() +
                " CollageId=" + getCollageId() +
                " State=" + getState() +
                " StateChange=" + getStateChange() +
                " AccountId=" + getAccountId() +
                " ";
    }

    @Override
    public void convertFrom(final Cursor cursor) {
        final String[] names = cursor.getColumnNames();
        // A cursor that reports no column names, or that is not an AbstractCursor, leaves this
        // object unchanged.
        if (names == null) {
            return;
        }
        if (!(cursor instanceof AbstractCursor)) {
            return;
        }
        AbstractCursor realCursor = AbstractCursor.class.cast(cursor);
        Cache cache = Cache.from(realCursor.getDatabase());
        // When the cache reports that it filled this object for the row, the columns are not read
        // at all.
        if (cache.getCache(CollageRedDot.class).clone(realCursor, this, null)) {
            return;
        }

        // Fields are written directly rather than through the setters, so reading collageId does
        // not clear the id mark set from the id column.
        for (int i = 0, compareValue; i < names.length; i++) {
            compareValue = names[i].hashCode();
            if (compareValue == fieldHashCodeId) {
                id = cursor.getInt(i);
                setMask(fieldMaskId);
            } else if (compareValue == fieldHashCodeCollageId) {
                collageId = cursor.getString(i);
                setMask(fieldMaskCollageId);
            } else if (compareValue == fieldHashCodeState) {
                // state, stateChange and accountId are marked only when the value differs from the
                // current field; on a fresh object a stored 0 equals the default and leaves the
                // field unmarked, so convertTo would leave it out.
                compareValue = cursor.getInt(i);
                if (state != compareValue) {
                    state = compareValue;
                    setMask(fieldMaskState);
                }
            } else if (compareValue == fieldHashCodeStateChange) {
                compareValue = cursor.getInt(i);
                if (stateChange != compareValue) {
                    stateChange = compareValue;
                    setMask(fieldMaskStateChange);
                }
            } else if (compareValue == fieldHashCodeAccountId) {
                compareValue = cursor.getInt(i);
                if (accountId != compareValue) {
                    accountId = compareValue;
                    setMask(fieldMaskAccountId);
                }
            }
        }
        // Only a cursor with as many columns as COLUMNS, five here, counts as a full row, so an
        // object built from a partial projection never enters the cache.
        if (COLUMNS.size() == names.length) { // select columns include all, update cache
            cache.getCache(CollageRedDot.class).put(getPrimaryKeyValue(), this);
        }
    }

    /**
     * Builds insert or update values from the marked fields only, keyed by raw column names; an
     * unmarked field is absent rather than written as a default.
     */
    public ContentValues convertTo() {
        ContentValues cv = new ContentValues();
        if (hasMask(1)) {
            cv.put(fieldNameIdRaw, id);
        }
        if (hasMask(2)) {
            cv.put(fieldNameCollageIdRaw, collageId);
        }
        if (hasMask(3)) {
            cv.put(fieldNameStateRaw, state);
        }
        if (hasMask(4)) {
            cv.put(fieldNameStateChangeRaw, stateChange);
        }
        if (hasMask(5)) {
            cv.put(fieldNameAccountIdRaw, accountId);
        }
        return cv;
    }

    /**
     * collageId must be marked before an id can be derived; a collageId explicitly set to null
     * still counts as marked.
     */
    private void validPrimaryKeyOrThrow() {
        if (!hasMask(2)) {
            throw new RuntimeException("collageId is/are required to generate primaryKey before saving");
        }
    }

    /**
     * Derives id from collageId before saving. getId either returns an explicitly set id or
     * generates one, so only an id set after the last setCollageId can differ; for example
     * setCollageId("a") then setId(7) throws unless hashId("a") is 7.
     */
    @Override
    /**
     * {@inheritDoc}
     */
    protected void generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow();
        int generated = generateId();
        int pkValue = getId();
        if (hasMask(fieldMaskId) && generated != pkValue) {
            throw new RuntimeException(String.format("id=%d is not match to generateId(collageId)=%d", pkValue, generated));
        }
        setId(generated);
    }

    @Override
    /**
     * {@inheritDoc}
     */
    protected void onReplace(final SQLiteDatabase db) {
        updateRelation(db);
    }

    @Override
    /**
     * {@inheritDoc}
     */
    protected void onUpdate(final SQLiteDatabase db) {
        updateRelation(db);
    }

    @Override
    /**
     * {@inheritDoc}
     */
    protected void onDelete(final SQLiteDatabase db) {
    }

    /**
     * Shares hashId with the static generateId below, so an id a caller computes from a collageId
     * matches the one an object with that collageId receives.
     */
    private int generateId() {
        return hashId(collageId);
    }

    /**
     * generate a static id for collageId inputed
     */
    public static int generateId(String collageId) {
        return hashId(collageId);
    }

    private void updateRelation(SQLiteDatabase db) {

    }

    public int getAccountId() {
        return accountId;
    }

    public String getCollageId() {
        return collageId;
    }

    /**
     * Derives and marks id on first use when it is unmarked, throwing if collageId is unmarked
     * too.
     */
    public int getId() {
        if (!hasMask(1)) {
            validPrimaryKeyOrThrow();
            setId(generateId());
        }
        return id;
    }

    @Override
    public String getPrimaryKeyName() {
        return primaryKey;
    }

    @Override
    public int getPrimaryKeyValue() {
        return getId();
    }

    public int getState() {
        return state;
    }

    public int getStateChange() {
        return stateChange;
    }

    protected String getTableName() {
        return tableName;
    }

    public void setAccountId(int accountId) {
        setMask(fieldMaskAccountId);
        this.accountId = accountId;
    }

    public void setCollageId(String collageId) {
        // Clearing the id mark makes the next getId or save derive id from the new collageId
        // instead of keeping the old value.
        setMask(fieldMaskCollageId);
        //clear the PK mask
        clearMask(fieldMaskId);
        this.collageId = collageId;
    }

    public void setId(int id) {
        setMask(fieldMaskId);
        this.id = id;
    }

    public void setState(int state) {
        setMask(fieldMaskState);
        this.state = state;
    }

    public void setStateChange(int stateChange) {
        setMask(fieldMaskStateChange);
        this.stateChange = stateChange;
    }

    /**
     * Reads only collageId, so unlike completeString it never triggers id generation and cannot
     * throw.
     */
    @Override
    public String toString() {
        return "collageId=" + getCollageId();
    }

    /**
     * Creates the table.
     * @param db
     */
    public static void createTable(final SQLiteDatabase db) {
        createTable(db, tableName, COLUMNS);
    }

    /**
     * Drops the table.
     * @param db
     */
    public static void dropTable(final SQLiteDatabase db) {
        dropTable(db, tableName);
    }

    public static void delete(final SQLiteDatabase db, final String whereClause, final String[] whereArgs) {
        db.delete(tableName, whereClause, whereArgs);
    }

    /**
     * Adds new columns to the table and migrates data.
     * @param db
     */
    public static LinkedHashMap<String, String> upgradeTable(final SQLiteDatabase db) {
        // upgradeTable returns the columns it added; migrateData receives that map before it is
        // handed back to the caller.
        LinkedHashMap<String, String> added = upgradeTable(db, tableName, COLUMNS);
        migrateData(db, added);
        return added;
    }

    public static void migrateData(final SQLiteDatabase db, LinkedHashMap<String, String> added) {
    }

    public static void createIndex(SQLiteDatabase db) {
    }

    public static String getAllQueryFields() {
        // Lists the five raw names in the same order as COLUMNS.
        return generatePrefixedFields(tableName, new String[]{fieldNameIdRaw, fieldNameCollageIdRaw, fieldNameStateRaw, fieldNameStateChangeRaw, fieldNameAccountIdRaw});
    }

    /**
     * Appends the primary key when the caller left it out, so every projection includes id; for
     * example ("state") becomes ("state", "id") before prefixing. No element of fields may be
     * null, since each one is compared with equals.
     */
    public static String getQueryFields(String... fields) {
        boolean hasPrimaryKey = false;
        for (String fd : fields) {
            if (fd.equals(primaryKey)) {
                hasPrimaryKey = true;
                break;
            }
        }
        if (hasPrimaryKey) {
            return generatePrefixedFields(tableName, fields);
        }
        String[] copy = new String[fields.length + 1];
        System.arraycopy(fields, 0, copy, 0, fields.length);
        copy[fields.length] = primaryKey;
        return generatePrefixedFields(tableName, copy);
    }

    public CollageRedDot clone() throws CloneNotSupportedException {
        return (CollageRedDot) super.clone();
    }
}
