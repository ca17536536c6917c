/*
 * Maps rows of the LectureOutline SQLite table to objects and back, on top of the OfflineDomain
 * and Domain base classes. Each setter records a mask, so convertTo writes only the fields that
 * were set, and convertFrom sets the same masks for the columns it reads. The integer primary key
 * id is not chosen freely: it is Domain.hashId of outlineId, derived lazily by getId and checked
 * by generatePrimaryKeyOrThrow, so outlineId must be set before an id is needed. Rows read through
 * an AbstractCursor are first looked up in the per-database Cache for this class, and are added to
 * it when fully loaded.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashMap;

import moai.storage.Cache;
import moai.storage.Domain;

public class LectureOutline extends OfflineDomain
        implements Cloneable
{
    public final static String tableName = "LectureOutline";

    public final static String fieldNameId = "LectureOutline.id";
    public final static String fieldNameIdRaw = "id";

    public final static String fieldNameOutlineId = "LectureOutline.outlineId";
    public final static String fieldNameOutlineIdRaw = "outlineId";

    public final static String fieldNameBookId = "LectureOutline.bookId";
    public final static String fieldNameBookIdRaw = "bookId";

    public final static String fieldNameHtmlContent = "LectureOutline.htmlContent";
    public final static String fieldNameHtmlContentRaw = "htmlContent";

    public final static String fieldNameErrorCount = "LectureOutline.errorCount";
    public final static String fieldNameErrorCountRaw = "errorCount";

    public final static String fieldNameOffline = "LectureOutline.offline";
    public final static String fieldNameOfflineRaw = "offline";

    /**
     * Number of mapped fields that carry a mask; convertFrom caches an instance only when
     * cardinality() reports this many.
     */
    private final static int fieldCount = 4;
    /**
     * Values passed to setMask, hasMask and clearMask for id, outlineId, bookId and htmlContent;
     * each field needs its own value so the checks in convertTo and cloneFrom stay distinct.
     */
    private final static int fieldMaskId = 0x1;
    private final static int fieldMaskOutlineId = 0x2;
    private final static int fieldMaskBookId = 0x3;
    private final static int fieldMaskHtmlContent = 0x4;
    private final static String primaryKey = "id";

    /**
     * convertFrom compares each cursor column name's String.hashCode with these, so a column is
     * read only when its name hashes like the table-prefixed form, e.g. LectureOutline_outlineId.
     */
    private final static int fieldHashCodeId = "LectureOutline_id".hashCode();
    private final static int fieldHashCodeOutlineId = "LectureOutline_outlineId".hashCode();
    private final static int fieldHashCodeBookId = "LectureOutline_bookId".hashCode();
    private final static int fieldHashCodeHtmlContent = "LectureOutline_htmlContent".hashCode();

    /**
     * Column name to SQL type, in insertion order, passed to Domain.createTable and
     * Domain.upgradeTable as the table schema.
     */
    private final static LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
    static{
        COLUMNS.put("id", "integer primary key");
        COLUMNS.put("outlineId", "varchar");
        COLUMNS.put("bookId", "varchar");
        COLUMNS.put("htmlContent", "varchar");
        COLUMNS.put("errorCount", "integer default 0");
        COLUMNS.put("offline", "integer");
    }


    public static void createIndex(SQLiteDatabase database){
    }

    public static void createTable(SQLiteDatabase database) {
        Domain.createTable(database, tableName, COLUMNS);
    }

    public static void dropTable(SQLiteDatabase database) {
        Domain.dropTable(database, tableName);
    }

    public static LinkedHashMap<String,String> upgradeTable(SQLiteDatabase database) {
        // Domain compares the table with COLUMNS; the returned map goes to migrateData and back to
        // the caller.
        LinkedHashMap<String,String> migrateColums = Domain.upgradeTable(database, tableName, COLUMNS);
        migrateData(database, migrateColums);
        return migrateColums;
    }

    public static void migrateData(SQLiteDatabase database, LinkedHashMap<String,String> migrateColumes) {
    }

    /**
     * Makes sure the primary key is among the selected fields, so convertFrom gets an id to
     * register. Example: getQueryFields("bookId") becomes {"bookId", "id"} before prefixing, and
     * with no arguments the list is just {"id"}. A null element throws NullPointerException on
     * equals.
     */
    public static String getQueryFields(String ... fields) {
        for (String field : fields) {
            if (field.equals(primaryKey)) {
                return generatePrefixedFields(tableName, fields);
            }
        }
        // Primary key absent: copy the fields into an array one longer and put "id" last.
        String [] newFields = new String[fields.length + 1];
        System.arraycopy(fields, 0, newFields, 0, fields.length);
        newFields[fields.length] = primaryKey;
        return generatePrefixedFields(tableName, newFields);
    }

    /**
     * Selects exactly the four mapped columns.
     */
    public static String getAllQueryFields() {
        return generatePrefixedFields(tableName, new String[] {
                "id", 
                "outlineId", 
                "bookId", 
                "htmlContent", 
        });
    }

    public static void delete(SQLiteDatabase database, String selection, String[] args) {
        database.delete(tableName, selection, args);
    }



    private int id;

    public void setId(int id) {
        setMask(fieldMaskId);
        this.id = id;
    }

    /**
     * Requires that outlineId was set, since id is derived from it.
     */
    private void validPrimaryKeyOrThrow() {
        if (!hasMask(fieldMaskOutlineId)) {
            throw new RuntimeException("outlineId is/are required to generate primaryKey before saving");
        }
    }

    /**
     * Checks that outlineId is present, then sets id to hashId(outlineId). Because getId fills a
     * missing id from the same hash, the mismatch exception can fire only when id came from setId
     * or a cursor and differs from the hash of the current outlineId.
     */
    @Override
    protected void generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow();
        int generateKey = generateId();
        int oldKey = getId();
        if (hasMask(fieldMaskId)) {
            if (generateKey != oldKey) {
                throw new RuntimeException(String.format("id=%d is not match to generateId(outlineId)=%d", oldKey, generateKey));
            }
        }
        setId(generateKey);
    }

    /**
     * Static form for callers that need the key for an outlineId without an instance; it must give
     * the same result as the private generateId.
     */
    public static int generateId(String outlineId) {
        return Domain.hashId(outlineId);
    }

    private int generateId() {
        return Domain.hashId(outlineId);
    }


    public static String generateLocalId() {
        return Domain.generateLocalId(tableName);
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
     * Lazily derives the id. With no id mask set, it requires outlineId and stores
     * hashId(outlineId) through setId. Later calls return the stored value until setOutlineId
     * clears the mask.
     */
    public int getId() {
        if (!hasMask(fieldMaskId)) {
            validPrimaryKeyOrThrow();
            setId(generateId());
        }
        return id;
    }


    @Override
    protected String getTableName() { return tableName; }

    private String outlineId;

    public void setOutlineId(String outlineId) {
        setMask(fieldMaskOutlineId);
        // 清除ID Mask，确保能重新生成主键
        clearMask(fieldMaskId);
        this.outlineId = outlineId;
    }

    public String getOutlineId() {
        return outlineId;
    }

    private String bookId;

    public void setBookId(String bookId) {
        setMask(fieldMaskBookId);
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }

    private String htmlContent;

    public void setHtmlContent(String htmlContent) {
        setMask(fieldMaskHtmlContent);
        this.htmlContent = htmlContent;
    }

    public String getHtmlContent() {
        return htmlContent;
    }


    @Override
    public void convertFrom(Cursor cursor) {
        String []columnNames = cursor.getColumnNames();
        // Returns without reading when there are no column names or the cursor is not an
        // AbstractCursor, because the cache and the dirty guard both need cur.getDatabase().
        if (null == columnNames || !(cursor instanceof AbstractCursor)) {
            return;
        }
        AbstractCursor cur = (AbstractCursor)cursor;        
        // When the per-database cache already holds this row, clone fills this object from it and
        // the column loop is skipped.
        if (Cache.from(cur.getDatabase()).getCache(LectureOutline.class).clone(cur, this, null)) {
            return ;
        }
        int columnNameSize = columnNames.length;
        for (int i = 0; i < columnNameSize; ++i) {
            
            // Columns are matched by hash code, not by name; columns that match none of the four
            // are ignored.
            int hashCode = columnNames[i].hashCode();

            if (hashCode == fieldHashCodeId) {
                id = cur.getInt(i);
                setMask(fieldMaskId);
            } else if (hashCode == fieldHashCodeOutlineId) {
                outlineId = cur.getString(i);
                setMask(fieldMaskOutlineId);
            } else if (hashCode == fieldHashCodeBookId) {
                bookId = cur.getString(i);
                setMask(fieldMaskBookId);
            } else if (hashCode == fieldHashCodeHtmlContent) {
                htmlContent = cur.getString(i);
                setMask(fieldMaskHtmlContent);
            }
        }
        // Only rows whose id was read are registered with the dirty guard for this table and key.
        if (this.hasMask(fieldMaskId)) {
            Domain.dirtyGuard(cur.getDatabase(), tableName, getPrimaryKeyValue()).add(this);
        }
        // Caches only fully loaded objects, so a partial select never becomes the cached copy.
        if (fieldCount == cardinality()) {
            Cache.from(cur.getDatabase()).getCache(LectureOutline.class).put(getPrimaryKeyValue(), this);
        }

    }

    @Override
    public ContentValues convertTo() {
        // Unset fields are left out of the ContentValues rather than written as null or 0.
        ContentValues cv = new ContentValues();
        if (hasMask(fieldMaskId)) {
            cv.put("id", id);
        } 
        if (hasMask(fieldMaskOutlineId)) {
            cv.put("outlineId", outlineId);
        } 
        if (hasMask(fieldMaskBookId)) {
            cv.put("bookId", bookId);
        } 
        if (hasMask(fieldMaskHtmlContent)) {
            cv.put("htmlContent", htmlContent);
        } 
        return cv;
    }
    private void updateRelation(SQLiteDatabase database) {
    }
    @Override
    protected void onReplace(SQLiteDatabase database) {
        updateRelation(database);
    }

    @Override
    protected void onUpdate(SQLiteDatabase database) {
        updateRelation(database);
    }

    @Override
    protected void onDelete(SQLiteDatabase database) {
    }


    @Override
    public LectureOutline clone() throws CloneNotSupportedException{
        return (LectureOutline)super.clone();
    }

    @Override
    public <T extends Domain> void cloneFrom(T other) {
        // Copies only the fields set in the source. setOutlineId runs after setId and clears the
        // id mask, so the copied id stays in the field, but the next getId recomputes it from
        // outlineId.
        if (!(other instanceof LectureOutline)) {
            throw new RuntimeException("cloneFrom different type " + other.getClass());
        }
        LectureOutline from = (LectureOutline)other;
        if (from.hasMask(fieldMaskId)) {
            setId(from.getId());
        } 
        if (from.hasMask(fieldMaskOutlineId)) {
            setOutlineId(from.getOutlineId());
        } 
        if (from.hasMask(fieldMaskBookId)) {
            setBookId(from.getBookId());
        } 
        if (from.hasMask(fieldMaskHtmlContent)) {
            setHtmlContent(from.getHtmlContent());
        } 
    }


    @Override
    public String toString() {
        return "outlineId=" + getOutlineId();
    }

    /**
     * Calls getId, so it throws when neither id nor outlineId has been set; it also reads the
     * offline operation type from the database.
     */
    public String completeString(SQLiteDatabase database) {
        StringBuilder sb = new StringBuilder();
        sb.append("Id=" + getId() + 
            " OutlineId=" + getOutlineId() + 
            " BookId=" + getBookId() + 
            " HtmlContent=" + getHtmlContent() + 
            " offlineOptType=" + getOffLineOptType(database)
        );

        return sb.toString();
    }
}
