/*
 * Maps one archive record to and from the Archive SQLite table and keeps a per-field mask of which
 * values have been set. Setters mark their field, convertTo writes only marked fields, and
 * cloneFrom copies only the fields marked on the source. The primary key id is derived from
 * archiveId through Domain.hashId, either lazily in getId or before saving in
 * generatePrimaryKeyOrThrow, so archiveId must be set first. Reading goes through convertFrom,
 * which tries the per-database cache before matching cursor columns by name hash, and may store
 * the filled record back in that cache.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashMap;

import moai.storage.Cache;
import moai.storage.Domain;

/**
 * 书架归档
 */
public class Archive extends Domain implements Cloneable {
    /**
     * Identifiers passed to setMask, clearMask and hasMask, one for each persisted field;
     * fieldCount matches these five.
     */
    private static final int fieldMaskId = 1;
    private static final int fieldMaskArchiveId = 2;
    private static final int fieldMaskName = 3;
    private static final int fieldMaskOffline = 4;
    private static final int fieldMaskIsTop = 5;
    private static final int fieldCount = 5;

    private static final String primaryKey = "id";

    private int id;
    private int archiveId;
    private String name;
    private int offline = 0;
    private int isTop = 0;

    public static final String tableName = "Archive";

    /**
     * Maps each column name to its SQL type and keeps insertion order with id first. Its size of
     * five is also the full-row test in convertFrom.
     */
    private static final LinkedHashMap<String, String> COLUMNS;
    public static final String fieldNameId = "Archive.id";
    public static final String fieldNameArchiveId = "Archive.archiveId";
    public static final String fieldNameName = "Archive.name";
    public static final String fieldNameOffline = "Archive.offline";
    public static final String fieldNameIsTop = "Archive.isTop";

    public static final String fieldNameIdRaw = "id";
    public static final String fieldNameArchiveIdRaw = "archiveId";
    public static final String fieldNameNameRaw = "name";
    public static final String fieldNameOfflineRaw = "offline";
    public static final String fieldNameIsTopRaw = "isTop";

    // hash codes of the column names as they come back from queries
    private static final int fieldHashCodeId = 1888919000;
    private static final int fieldHashCodeArchiveId = -774286816;
    private static final int fieldHashCodeName = -1519857656;
    private static final int fieldHashCodeOffline = 490302278;
    private static final int fieldHashCodeIsTop = 124947950;
    static {
        COLUMNS = new LinkedHashMap<String, String>();
        COLUMNS.put(fieldNameIdRaw, "integer primary key");
        COLUMNS.put(fieldNameArchiveIdRaw, "integer");
        COLUMNS.put(fieldNameNameRaw, "varchar");
        COLUMNS.put(fieldNameOfflineRaw, "integer default 0");
        COLUMNS.put(fieldNameIsTopRaw, "integer default 0");
    }

    public Archive() {
    }

    public static void createTable(SQLiteDatabase db) {
        Domain.createTable(db, tableName, COLUMNS);
    }

    public static void createIndex(SQLiteDatabase db) {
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
    protected String getTableName() {
        return tableName;
    }

    public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase db) {
        // The column differences that Domain.upgradeTable reports go to migrateData and are then
        // returned to the caller.
        LinkedHashMap<String, String> diffColumns = Domain.upgradeTable(db, tableName, COLUMNS);
        migrateData(db, diffColumns);
        return diffColumns;
    }

    public static void migrateData(SQLiteDatabase db, LinkedHashMap<String, String> diffColumns) {
    }

    public static void delete(SQLiteDatabase db, String whereClause, String[] whereArgs) {
        db.delete(tableName, whereClause, whereArgs);
    }


    public static void dropTable(SQLiteDatabase db) {
        Domain.dropTable(db, tableName);
    }
    /**
     * Gives the same value as the instance generateId, so callers can compute the id for an
     * archiveId without building an Archive.
     */
    public static int generateId(int archiveId) {
        return Domain.hashId(archiveId);
    }

    @Override
    public String getPrimaryKeyName() {
        return primaryKey;
    }

    public static String getAllQueryFields() {
        return Domain.generatePrefixedFields(tableName, new String[]{primaryKey,
                fieldNameArchiveIdRaw,
                fieldNameNameRaw,
                fieldNameOfflineRaw,
                fieldNameIsTopRaw
        });
    }


    /**
     * Always includes the primary key. getQueryFields("name") passes {"name", "id"} to
     * generatePrefixedFields, a list that already holds "id" passes through unchanged, and an
     * empty list yields just id. Elements must be non-null, since each one is compared with
     * equals.
     */
    public static String getQueryFields(String... fields) {
        boolean containsId = false;
        for (String field : fields) {
            if (field.equals(primaryKey)) {
                containsId = true;
                break;
            }
        }
        if (containsId) {
            return Domain.generatePrefixedFields(tableName, fields);
        } else {
            String[] newFields = new String[fields.length + 1];
            System.arraycopy(fields, 0, newFields, 0, fields.length);
            newFields[fields.length] = primaryKey;
            return Domain.generatePrefixedFields(tableName, newFields);
        }
    }

    @Override
    public <T extends Domain >void cloneFrom(T src) {
      if (!(src instanceof Archive)) {
          throw new RuntimeException("cloneFrom different type " + src.getClass());
      }
      Archive record = (Archive) src;
      if (record.hasMask(fieldMaskId)) {
          setId(record.getId());
      }
      // Order matters here: setArchiveId clears the id mask. When src has archiveId marked, the id
      // copied just above loses its mark, and getId later re-derives it from archiveId.
      if (record.hasMask(fieldMaskArchiveId)) {
          setArchiveId(record.getArchiveId());
      }
      if (record.hasMask(fieldMaskName)) {
          setName(record.getName());
      }
      if (record.hasMask(fieldMaskOffline)) {
          setOffline(record.getOffline());
      }
      if (record.hasMask(fieldMaskIsTop)) {
          setIsTop(record.getIsTop());
      }
    }

    /**
     * Calls getId, so it throws when neither id nor archiveId has been set.
     */
    public String completeString() {
        StringBuilder s = new StringBuilder();
        s.append("Id=").append(getId()).append(" ");
        s.append("ArchiveId=").append(getArchiveId()).append(" ");
        s.append("Name=").append(getName()).append(" ");
        s.append("Offline=").append(getOffline()).append(" ");
        s.append("IsTop=").append(getIsTop()).append(" ");
        return s.toString();
    }

    @Override
    public void convertFrom(Cursor cs) {
        final String[] names = cs.getColumnNames();
        // Without column names, or without an AbstractCursor, nothing is read and the record stays
        // as it was.
        if (null == names || !(cs instanceof AbstractCursor)) {
            return ;
        }
        final AbstractCursor cursor = (AbstractCursor) cs;
        // When the cache's clone call returns true, nothing more is done. Otherwise each column is
        // matched by the hash code of its name.
        if (!Cache.from(cursor.getDatabase()).getCache(Archive.class).clone(cursor, this, null)) {
            for (int i = 0; i < names.length; ++i) {
                final int hashCode = names[i].hashCode();
                if (fieldHashCodeId == hashCode) {
                    setId(cursor.getInt(i));
                } else if (fieldHashCodeArchiveId == hashCode) {
                    // Assigned directly with setMask rather than through setArchiveId, because
                    // that setter clears the id mask and would drop an id read from an earlier
                    // column of the same row.
                    this.archiveId = cursor.getInt(i);
                    setMask(fieldMaskArchiveId);
                } else if (fieldHashCodeName == hashCode) {
                    final String nval = cursor.getString(i);
                    // In this branch and the next two, the setter, and with it the mask, runs only
                    // when the value differs from the current field; for name the test compares
                    // references. A new record that reads offline 0 therefore leaves the offline
                    // mask unset.
                    if (this.name != nval) {
                        setName(nval);
                    }
                } else if (fieldHashCodeOffline == hashCode) {
                    final int nval = cursor.getInt(i);
                    if (this.offline != nval) {
                        setOffline(nval);
                    }
                } else if (fieldHashCodeIsTop == hashCode) {
                    final int nval = cursor.getInt(i);
                    if (this.isTop != nval) {
                        setIsTop(nval);
                    }
                }
            }
            // Only a row with as many columns as COLUMNS (five) is cached, keyed by the primary
            // key; narrower projections are not stored.
            if (COLUMNS.size() == names.length) {
                Cache.from(cursor.getDatabase()).getCache(Archive.class).put(getPrimaryKeyValue(), this);
            }
        }
    }
    @Override
    public ContentValues convertTo() {
        // Contains only the marked fields, so a record that never set or read a column leaves that
        // key out.
        ContentValues values = new ContentValues();
        if (hasMask(fieldMaskId)) {
            values.put(fieldNameIdRaw, id);
        }
        if (hasMask(fieldMaskArchiveId)) {
            values.put(fieldNameArchiveIdRaw, archiveId);
        }
        if (hasMask(fieldMaskName)) {
            values.put(fieldNameNameRaw, name);
        }
        if (hasMask(fieldMaskOffline)) {
            values.put(fieldNameOfflineRaw, offline);
        }
        if (hasMask(fieldMaskIsTop)) {
            values.put(fieldNameIsTopRaw, isTop);
        }
        return values;
    }

    @Override
    public int getPrimaryKeyValue() {
        return getId();
    }

    private void validPrimaryKeyOrThrow() {
        // archiveId is the only input to the id hash, so deriving id without it is refused.
        if (!hasMask(fieldMaskArchiveId)) {
            throw new RuntimeException("archiveId is/are required to generate primaryKey before saving");
        }
    }

    @Override
    protected void generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow();
        // getId fills an unset id from the same hash, so the check below fails only when id was
        // set explicitly to something other than hashId(archiveId).
        final int primaryKeyValue = generateId();
        final int primaryKeyValue2 = getId();
        if (hasMask(fieldMaskId) && primaryKeyValue != primaryKeyValue2) {
            throw new RuntimeException(String.format("%s=%d is not match to generateId(%s)=%d", getPrimaryKeyName(), primaryKeyValue2, "archiveId", primaryKeyValue));
        }
        setId(primaryKeyValue);
    }

    private int generateId() {
        return Domain.hashId(archiveId);
    }

    public int getArchiveId() {
        return archiveId;
    }

    /**
     * On the first read of an id that was never set, derives it from archiveId and marks it.
     * Throws if archiveId is unset as well.
     */
    public int getId() {
        if (!hasMask(fieldMaskId)) {
            validPrimaryKeyOrThrow();
            setId(generateId());
        }
        return id;
    }

    public int getIsTop() {
        return isTop;
    }

    public String getName() {
        return name;
    }

    public int getOffline() {
        return offline;
    }

    private void updateRelation(SQLiteDatabase db) {
    }

    public void setArchiveId(int archiveId) {
        // Clearing the id mask makes the next getId or save re-derive id from the new archiveId,
        // instead of keeping one computed from an old value.
        setMask(fieldMaskArchiveId);
        clearMask(fieldMaskId);
        this.archiveId = archiveId;
    }

    public void setId(int id) {
        setMask(fieldMaskId);
        this.id = id;
    }

    public void setIsTop(int isTop) {
        setMask(fieldMaskIsTop);
        this.isTop = isTop;
    }

    public void setName(String name) {
        setMask(fieldMaskName);
        this.name = name;
    }

    public void setOffline(int offline) {
        setMask(fieldMaskOffline);
        this.offline = offline;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("archiveId=").append(getArchiveId());
        return s.toString();
    }

    @Override
    public Archive clone() throws CloneNotSupportedException {
        return (Archive)super.clone();
    }
}
