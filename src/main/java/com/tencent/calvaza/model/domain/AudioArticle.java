/*
 * Maps an audio article record to the AudioArticle SQLite table, where each setter marks its field
 * in a mask so that only set fields are written by convertTo, copied by cloneFrom or counted
 * toward completeness. The integer primary key id is derived from itemId through hashId, either
 * lazily in getId or strictly in generatePrimaryKeyOrThrow before saving. Reading goes through
 * convertFrom, which first tries a per-database cache, then fills fields from matching cursor
 * columns, registers the object with dirtyGuard and caches it once every field is set. The book
 * relation is stored as the Book's primary key and loaded by letting Book read the same cursor.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashMap;

import moai.storage.Cache;
import moai.storage.Domain;

public class AudioArticle extends Domain implements Cloneable {
    /**
     * Each field has a table-qualified name and a raw column name; the raw names are the keys of
     * COLUMNS and of the ContentValues built by convertTo.
     */
    public static final String fieldNameId = "AudioArticle.id";
    public static final String fieldNameIdRaw = "id";
    public static final String fieldNameItemId = "AudioArticle.itemId";
    public static final String fieldNameItemIdRaw = "itemId";
    public static final String fieldNameBook = "AudioArticle.book";
    public static final String fieldNameBookRaw = "book";
    public static final String fieldNameContent = "AudioArticle.content";
    public static final String fieldNameContentRaw = "content";
    public static final String fieldNameChapterUid = "AudioArticle.chapterUid";
    public static final String fieldNameChapterUidRaw = "chapterUid";
    public static final String fieldNameRange = "AudioArticle.range";
    public static final String fieldNameRangeRaw = "range";
    public static final String tableName = "AudioArticle";
    /**
     * Mask identifiers passed to setMask, hasMask and clearMask; fieldCount is compared with
     * cardinality() to decide whether every field has been loaded.
     */
    private static final int fieldMaskId = 0x1;
    private static final int fieldMaskItemId = 0x2;
    private static final int fieldMaskBook = 0x3;
    private static final int fieldMaskContent = 0x4;
    private static final int fieldMaskChapterUid = 0x5;
    private static final int fieldMaskRange = 0x6;
    private static final int fieldCount = 6;
    /**
     * Hashes of the column names convertFrom expects, the table name and field joined by an
     * underscore, so each cursor column is matched by one int comparison.
     */
    private static final int fieldHashCodeId = "AudioArticle_id".hashCode();
    private static final int fieldHashCodeItemId = "AudioArticle_itemId".hashCode();
    private static final int fieldHashCodeBook = "AudioArticle_book".hashCode();
    private static final int fieldHashCodeContent = "AudioArticle_content".hashCode();
    private static final int fieldHashCodeChapterUid = "AudioArticle_chapterUid".hashCode();
    private static final int fieldHashCodeRange = "AudioArticle_range".hashCode();
    private int id;
    private String itemId;
    private Book book;
    private String content;
    private int chapterUid;
    private String range;

    private static final String primaryKey = "id";
    public static void createTable(SQLiteDatabase db) {
        Domain.createTable(db, tableName, COLUMNS);
    }

    public static void dropTable(SQLiteDatabase db) {
        Domain.dropTable(db, tableName);
    }

    /**
     * Lets Domain.upgradeTable bring the table in line with COLUMNS, then passes the returned new
     * columns to migrateData before handing them back.
     */
    public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase db) {
        final LinkedHashMap<String, String> newColumns = Domain.upgradeTable(db, tableName, COLUMNS);
        migrateData(db, newColumns);
        return newColumns;
    }

    public static void migrateData(SQLiteDatabase db, final LinkedHashMap<String, String> newColumns) {
    }

    /**
     * Builds a prefixed select list that always contains the primary key, so a loaded object can
     * be keyed; for example ("itemId", "range") becomes itemId, range, id before prefixing, while
     * a list already holding "id" is passed on unchanged.
     */
    public static String getQueryFields(String... fields) {
        boolean hasPrimaryKey = false;
        for (String field : fields) {
            if (field.equals(AudioArticle.primaryKey)) {
                hasPrimaryKey = true;
                break;
            }
        }
        if (hasPrimaryKey) {
            return generatePrefixedFields(tableName, fields);
        } else {
            String[] newFArr = new String[fields.length + 1];
            System.arraycopy(fields, 0, newFArr, 0, fields.length);
            newFArr[fields.length] = AudioArticle.primaryKey;
            return generatePrefixedFields(tableName, newFArr);
        }

    }

    public static String getAllQueryFields() {
        return generatePrefixedFields(tableName,
                new String[]{fieldNameIdRaw, fieldNameItemIdRaw, fieldNameBookRaw, fieldNameContentRaw,
                        fieldNameChapterUidRaw, fieldNameRangeRaw});
    }

    public static void delete(SQLiteDatabase db, String where, String[] whereArgs) {
        db.delete(tableName,where, whereArgs);
    }

    public static void createIndex(final SQLiteDatabase db) {

    }
    

    /**
     * Column definitions in declaration order; id is an integer primary key and book holds the
     * related Book's integer primary key, not the book itself.
     */
    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
    static {
        COLUMNS.put(fieldNameIdRaw, "integer primary key");
        COLUMNS.put(fieldNameItemIdRaw, "varchar");
        COLUMNS.put(fieldNameBookRaw, "integer");
        COLUMNS.put(fieldNameContentRaw, "varchar");
        COLUMNS.put(fieldNameChapterUidRaw, "integer");
        COLUMNS.put(fieldNameRangeRaw, "varchar");
    }

    public void setId(int value) {
        setMask(fieldMaskId);
        id = value;
    }

    /**
     * Only the itemId mask is checked, so an itemId set to null still counts as present here.
     */
    private void validPrimaryKeyOrThrow() {
        if (!hasMask(fieldMaskItemId)) {
            throw new RuntimeException("itemId is/are required to generate primaryKey before saving");
        }
    }

    /**
     * Called before saving: an id that was set explicitly must equal the hash of itemId, otherwise
     * saving fails, so the id cannot be chosen independently of itemId.
     */
    @Override
    protected void generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow();
        int primaryKey = generateId();
        int id = getId();
        if (hasMask(fieldMaskId)) {
            if (primaryKey != id) {
                throw new RuntimeException(String.format("id=%d is not match to generateId(itemId)=%d", id, primaryKey));
            }
        }
        setId(primaryKey);
    }

    public static int generateId(String itemId) {
        return hashId(itemId);
    }

    private int generateId() {
        return AudioArticle.generateId(this.itemId);
    }

    @Override
    public int getPrimaryKeyValue() {
        return getId();
    }

    /**
     * Derives and records the id from itemId on first use, throwing when itemId was never set.
     */
    public int getId() {
        if (!hasMask(fieldMaskId)) {
            validPrimaryKeyOrThrow();
            setId(generateId());
        }
        return id;
    }

    /**
     * Clearing the id mask makes the next getId or save recompute the id from the new itemId,
     * keeping the key consistent with it.
     */
    public void setItemId(String value) {
        setMask(fieldMaskItemId);
        clearMask(fieldMaskId);
        itemId = value;
    }

    public String getItemId() {
        return itemId;
    }

    public void setBook(Book value) {
        setMask(fieldMaskBook);
        book = value;
    }

    public Book getBook() {
        return book;
    }

    public void setContent(String value) {
        setMask(fieldMaskContent);
        content = value;
    }

    public String getContent() {
        return content;
    }

    public void setChapterUid(int value) {
        setMask(fieldMaskChapterUid);
        chapterUid = value;
    }

    public int getChapterUid() {
        return chapterUid;
    }

    public void setRange(String value) {
        setMask(fieldMaskRange);
        range = value;
    }

    public String getRange() {
        return range;
    }

    /**
     * Returns without reading when the cursor has no column names or is not an AbstractCursor,
     * which is needed for the database handle.
     */
    @Override
    public void convertFrom(Cursor c) {
        final String[] names = c.getColumnNames();
        if (null == names || !(c instanceof AbstractCursor)) {
            return;
        }
        AbstractCursor acr = (AbstractCursor)c;
        // When the cache's clone call returns true, the cursor columns are not parsed at all.
        if (Cache.from(acr.getDatabase()).getCache(AudioArticle.class).clone(acr, this, null)) return;
        boolean allRequiredValid = true;
        for (int i = 0; i < names.length; i++) {
            // Columns whose names hash to none of the six expected values are ignored.
            int hash = names[i].hashCode();
            if (hash == fieldHashCodeId) {
                id = acr.getInt(i);
                setMask(fieldMaskId);
            } else if (hash == fieldHashCodeItemId) {
                itemId = (acr.getString(i));
                setMask(fieldMaskItemId);
            } else if (hash == fieldHashCodeBook) {
                // Book reads the same cursor row itself; a Book with no fields set marks the row
                // incomplete, and when its getPrimaryKeyValue throws, the catch leaves the book
                // field as it was.
                final Book b = new Book();
                b.convertFrom(acr);
                try {
                    b.getPrimaryKeyValue();
                    allRequiredValid &= (b.cardinality() != 0);
                    book = (0 != b.cardinality() ? b : null);
                } catch (Exception e) {
                    // a book without a valid primary key is left out
                }
                if (null != book) setMask(fieldMaskBook);
            } else if (hash == fieldHashCodeContent) {
                content = (acr.getString(i));
                setMask(fieldMaskContent);
            } else if (hash == fieldHashCodeChapterUid) {
                chapterUid = (acr.getInt(i));
                setMask(fieldMaskChapterUid);
            } else if (hash == fieldHashCodeRange) {
                range = (acr.getString(i));
                setMask(fieldMaskRange);
            }
            
        }
        //要检查主键是否合法且必须的字段是否都有赋值
        if (hasMask(fieldMaskId) && allRequiredValid) {
            // Only objects with a known id, and a usable book when one was read, are registered
            // with dirtyGuard under this table and key.
            dirtyGuard(acr.getDatabase(), tableName, getPrimaryKeyValue()).add(this);
        }
        // Only a fully populated object, with all six masks set, is put into the cache, so rows
        // read with a partial select list are not cached.
        if (fieldCount == cardinality() && allRequiredValid) {
            Cache.from(acr.getDatabase()).getCache(AudioArticle.class).put(getPrimaryKeyValue(), this);
        }
    }
    /**
     * Puts only fields whose mask is set, so a partial object writes only its set columns; the
     * book is registered through addFlatDomainForUpdate and its key generated, which throws if
     * Book cannot form one.
     */
    @Override
    public ContentValues convertTo() {
        ContentValues values = new ContentValues();
        if (hasMask(fieldMaskId)) {
            values.put(fieldNameIdRaw, id);
        }
        if (hasMask(fieldMaskItemId)) {
            values.put(fieldNameItemIdRaw, itemId);
        }
        if (hasMask(fieldMaskBook) && null != book) {
            addFlatDomainForUpdate(book);
            book.generatePrimaryKeyOrThrow();
            values.put(fieldNameBookRaw, book.getPrimaryKeyValue());
        }
        if (hasMask(fieldMaskContent)) {
            values.put(fieldNameContentRaw, content);
        }
        if (hasMask(fieldMaskChapterUid)) {
            values.put(fieldNameChapterUidRaw, chapterUid);
        }
        if (hasMask(fieldMaskRange)) {
            values.put(fieldNameRangeRaw, range);
        }
        
        return values;
    }

    @Override
    protected void onDelete(SQLiteDatabase db) {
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

    /**
     * Deep-copies the Book when its mask is set; the other fields are primitives and strings,
     * which the shallow super.clone already copies.
     */
    @Override
    public AudioArticle clone() throws CloneNotSupportedException {
        AudioArticle clone = (AudioArticle)super.clone();
        if (hasMask(fieldMaskBook)) clone.setBook(getBook().clone());
        return clone;
    }

    /**
     * Copies only fields marked in the source, through the setters so that this object's masks are
     * updated too; a source of another type throws.
     */
    @Override
    public <T extends Domain> void cloneFrom(T item) {
        if (!(item instanceof AudioArticle)) {
            throw new RuntimeException("cloneFrom different type " + item.getClass());
        }
        AudioArticle src = (AudioArticle)item;
        if (src.hasMask(fieldMaskId)) {
            setId(src.getId());
        }
        if (src.hasMask(fieldMaskItemId)) {
            setItemId(src.getItemId());
        }
        if (src.hasMask(fieldMaskBook)) {
            setBook(src.getBook());
        }
        if (src.hasMask(fieldMaskContent)) {
            setContent(src.getContent());
        }
        if (src.hasMask(fieldMaskChapterUid)) {
            setChapterUid(src.getChapterUid());
        }
        if (src.hasMask(fieldMaskRange)) {
            setRange(src.getRange());
        }
        
    }

    @Override
    public String getPrimaryKeyName() {
        return primaryKey;
    }
    
    @Override
    protected String getTableName() {
        return tableName;
    }

    @Override
    public String toString() {
        return "itemId=" + getItemId();
    }
}
