/*
 * Maps one play-record row (an integer id plus two string values) to the FMPlayRecord table, and
 * uses masks inherited from Domain to track which fields have been set. The id is not chosen
 * freely: it is derived by hashing columnId through Domain.hashId, and setting columnId clears the
 * id mask so the id is recomputed. Static helpers create, drop, upgrade and delete the table.
 * convertFrom fills an instance from a cursor, reading from and feeding a per-database cache, and
 * convertTo writes back only the fields that were set.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashMap;

import moai.storage.Cache;
import moai.storage.Domain;

public class FMPlayRecord extends Domain implements Cloneable {
    public static final String fieldNameId = "FMPlayRecord.id";
    /**
     * convertFrom compares cursor column-name hash codes against these underscore-joined names, so
     * a column is only read when its name hashes the same as, for example, "FMPlayRecord_id".
     */
    private static final int fieldHashCodeId = "FMPlayRecord_id".hashCode();
    public static final String fieldNameReviewId = "FMPlayRecord.reviewId";
    private static final int fieldHashCodeReviewId = "FMPlayRecord_reviewId".hashCode();
    public static final String fieldNameColumnId = "FMPlayRecord.columnId";
    private static final int fieldHashCodeColumnId = "FMPlayRecord_columnId".hashCode();
    
    private static final String primaryKey = "id";
    public static final String tableName = "FMPlayRecord";
    /**
     * The insertion order fixes the column order passed to Domain.createTable and
     * Domain.upgradeTable.
     */
    private static final LinkedHashMap<String, String> COLUMNS;
    public static final String fieldNameIdRaw = "id";
    public static final String fieldNameReviewIdRaw = "reviewId";
    public static final String fieldNameColumnIdRaw = "columnId";
    private int id;
    private String reviewId;
    private String columnId;
    
    /**
     * convertFrom compares this count against cardinality() to decide whether a loaded record is
     * complete enough to cache.
     */
    private static final int fieldCount = 3;
    private static final int fieldMaskId = 1;
    private static final int fieldMaskReviewId = 2;
    private static final int fieldMaskColumnId = 3;
    
    static {
        COLUMNS = new LinkedHashMap<String, String>();
        COLUMNS.put("id", "integer primary key");
        COLUMNS.put("reviewId" , "varchar");
        COLUMNS.put("columnId" , "varchar");
    }
    
    @Override
    protected String getTableName() {
        return tableName;
    }
    
    public static void createTable(SQLiteDatabase db) {
        Domain.createTable(db, tableName, COLUMNS);
    }
    
    public static void dropTable(SQLiteDatabase db) {
        Domain.dropTable(db, tableName);
    }
    
    public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase db) {
        // migrateData runs on whatever columns Domain reports as migrating; its body is empty, so
        // no data is moved.
        LinkedHashMap<String, String> allMigratingColumns = Domain.upgradeTable(db, tableName, COLUMNS);
        migrateData(db, allMigratingColumns);
        return allMigratingColumns;
    }
    
    public static void createIndex(SQLiteDatabase db) {
        
    }
    
    public static void migrateData(SQLiteDatabase db, LinkedHashMap<String, String> allMigratingColumns) {
        
    }
    
    
    public String getPrimaryKeyName() {
        return primaryKey;
    }
    
    /**
     * Adds the primary key when the caller omitted it, so a selected row can always be identified.
     * For example, {"reviewId"} becomes {"reviewId", "id"} before prefixing. The match is an exact
     * equals on "id", so a prefixed name does not count.
     */
    public static String getQueryFields(String... fields) {
        boolean hasPrimaryKey = false;
        for(String field : fields) {
            if(field.equals(primaryKey)) {
                hasPrimaryKey = true;
                break;
            }
        }
        
        if(hasPrimaryKey) {
            return generatePrefixedFields(tableName, fields);
        } else {
            String[] newFields = new String[fields.length + 1];
            System.arraycopy(fields, 0, newFields, 0, fields.length);
            newFields[fields.length] = primaryKey;
            return generatePrefixedFields(tableName, newFields);
        }
    }
    
    public static String getAllQueryFields() {
        return generatePrefixedFields(tableName, new String[]{ "id", "reviewId", "columnId" });
    }
    
    @Override
    protected void onDelete(SQLiteDatabase db) {
        
    }
    
    public static void delete(SQLiteDatabase db, String where,
            String[] whereArgs) {
        db.delete(tableName, where, whereArgs);
        
    }
    
    public void setId(int id) {
        setMask(fieldMaskId);
        this.id = id;
    }
    
    /**
     * Only checks that columnId was set, because the id cannot be derived without it.
     */
    private void validPrimaryKeyOrThrow() {
        if (!hasMask(fieldMaskColumnId)) {
            throw new RuntimeException("columnId is/are required to generate primaryKey before saving");
        }
    }
    
    /**
     * An explicitly set id must equal the hash of columnId; otherwise saving throws. If no id was
     * set, getId derives it first, so the comparison is skipped and the derived value is stored.
     */
    @Override
    protected void generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow();
        int newId = generateId();
        
        int oldId = getId();
        if (hasMask(fieldMaskId)) {
            if (newId != oldId) {
                throw new RuntimeException(String.format("id=%d is not match to generateId(columnId)=%d", oldId, newId));
            }
        }
        
        setId(newId);
    }
    
    /**
     * Static twin of the private generateId, letting callers compute a record's id from a columnId
     * without building an instance.
     */
    public static int generateId(String columnId) {
        return Domain.hashId(columnId);
    }
    
    private int generateId() {
        return Domain.hashId(columnId);
    }
    
    @Override
    public int getPrimaryKeyValue() {
        return getId();
    }
    
    /**
     * Derives the id lazily on first access. It throws when neither the id nor columnId has been
     * set.
     */
    public int getId() {
        if (!hasMask(fieldMaskId)) {
            validPrimaryKeyOrThrow();
            setId(generateId());
        }
        
        return this.id;
    }
    
    public void setReviewId(String reviewId) {
        setMask(fieldMaskReviewId);
        this.reviewId = reviewId;
    }
    public String getReviewId() {
        return this.reviewId;
    }
    public void setColumnId(String columnId) {
        setMask(fieldMaskColumnId);
        // Dropping the id mask forces the next getId or save to re-derive the id from the new
        // columnId instead of keeping a stale one.
        clearMask(fieldMaskId);
        this.columnId = columnId;
    }
    public String getColumnId() {
        return this.columnId;
    }
    
    @Override
    public void convertFrom(Cursor cursor) {
        String[] cols = cursor.getColumnNames();
        // Leaves the object untouched when there are no column names or when the cursor is not an
        // AbstractCursor.
        if (cols == null) {
            return;
        }
        
        if (cursor instanceof AbstractCursor == false) {
            return;
        }
        
        final AbstractCursor ac = (AbstractCursor) cursor;
        
        // When the cache can supply this record, its values are copied in and the cursor is not
        // read.
        if (Cache.from(ac.getDatabase()).getCache(FMPlayRecord.class).clone(ac, this, null)) {
            return;
        }
        
        for (int i = 0; i < cols.length; i++) {
            int nameHashCode = cols[i].hashCode();
            
            if (nameHashCode == fieldHashCodeId) {
                // Fields are assigned directly rather than through the setters, so reading
                // columnId does not clear an id mask already loaded from the same row.
                this.id = ac.getInt(i);
                setMask(fieldMaskId);
            } else if (nameHashCode == fieldHashCodeReviewId) {
                this.reviewId = ac.getString(i);
                setMask(fieldMaskReviewId);
            } else if (nameHashCode == fieldHashCodeColumnId) {
                this.columnId = ac.getString(i);
                setMask(fieldMaskColumnId);
            }
        }
        
        // Registration with dirtyGuard needs the primary key, so it happens only when the id
        // column was read.
        if (hasMask(fieldMaskId)) {
            dirtyGuard(ac.getDatabase(), tableName, getPrimaryKeyValue()).add(this);
        }
        
        // Only rows with all three fields loaded are cached, so a partial projection never enters
        // the cache as a full record.
        if (fieldCount == cardinality()) {
            Cache.from(ac.getDatabase()).getCache(FMPlayRecord.class).put(
                    getPrimaryKeyValue(), this);
        }
    }
    
    /**
     * Unset fields are left out of the ContentValues, so an update does not overwrite those
     * columns.
     */
    public ContentValues convertTo() {
        ContentValues cv = new ContentValues();
        if (hasMask(fieldMaskId)) {
            cv.put("id", this.id);
        }
        if (hasMask(fieldMaskReviewId)) {
            cv.put("reviewId", this.reviewId);
        }
        if (hasMask(fieldMaskColumnId)) {
            cv.put("columnId", this.columnId);
        }
        return cv;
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
    public FMPlayRecord clone() throws CloneNotSupportedException {
        return (FMPlayRecord) super.clone();
    }
    
    /**
     * Copies only the fields set on src, through the setters. setColumnId runs last and clears the
     * id mask that setId just set, so the id is afterwards re-derived from columnId.
     */
    @Override
    public <T extends Domain> void cloneFrom(T src) {
        if (!(src instanceof FMPlayRecord)) {
            throw new RuntimeException("cloneFrom different type "
                    + src.getClass());
        }
        
        FMPlayRecord s = (FMPlayRecord) src;
        
        if (s.hasMask(fieldMaskId)) {
            setId(s.getId());
        }
        if (s.hasMask(fieldMaskReviewId)) {
            setReviewId(s.getReviewId());
        }
        if (s.hasMask(fieldMaskColumnId)) {
            setColumnId(s.getColumnId());
        }
        
    }
    
    /**
     * Only columnId appears in the output, since the id is derived from it.
     */
    public String toString() {
        return "columnId=" + getColumnId() ;
    }
}
