/*
 * Maps one row of the DictionaryItem SQLite table, seven columns with an int id derived from
 * itemId by hashId, to a Domain object. The setters mark fields through the Domain mask methods,
 * and convertTo turns only the marked fields into ContentValues. convertFrom first asks a
 * per-database cache to fill the object, and otherwise reads the cursor by comparing column-name
 * hash codes with fixed constants. It caches the object under its id only when the cursor holds
 * all seven columns. The id comes lazily from getId or is verified in generatePrimaryKeyOrThrow,
 * and both require itemId to have been set.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashMap;

import moai.storage.Cache;
import moai.storage.Domain;

public class DictionaryItem extends Domain implements Cloneable {

    /**
     * The fieldName* constants are this name plus a dot and the raw column, e.g.
     * "DictionaryItem.url".
     */
    public static final String tableName = "DictionaryItem";

    public static final String fieldNameId = DictionaryItem.tableName + ".id";

    public static final String fieldNameIdRaw = "id";

    public static final String fieldNameItemId = DictionaryItem.tableName + ".itemId";

    public static final String fieldNameItemIdRaw = "itemId";

    public static final String fieldNameName = DictionaryItem.tableName + ".name";

    public static final String fieldNameNameRaw = "name";

    public static final String fieldNameSize = DictionaryItem.tableName + ".size";

    public static final String fieldNameSizeRaw = "size";

    public static final String fieldNameUrl = DictionaryItem.tableName + ".url";

    public static final String fieldNameUrlRaw = "url";

    public static final String fieldNameDownload = DictionaryItem.tableName + ".download";

    public static final String fieldNameDownloadRaw = "download";

    public static final String fieldNameSequence = DictionaryItem.tableName + ".sequence";

    public static final String fieldNameSequenceRaw = "sequence";

    /**
     * The id column name; before saving, the value in it must match hashId(itemId).
     */
    private static final String primaryKey = fieldNameIdRaw;

    private static final int fieldCount = 7;

    /**
     * Field numbers for the Domain setMask, hasMask and clearMask calls, one per field from 1 to
     * 7; a set mask means the field holds a value that convertTo will write.
     */
    private static final int fieldMaskId = 1;

    private static final int fieldMaskItemId = 2;

    private static final int fieldMaskName = 3;

    private static final int fieldMaskSize = 4;

    private static final int fieldMaskUrl = 5;

    private static final int fieldMaskDownload = 6;

    private static final int fieldMaskSequence = 7;

    /**
     * Ordered column definitions used by createTable and upgradeTable; the download flag is kept
     * as an integer column. Its size, seven, lets convertFrom tell a full row from a projection.
     */
    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();

    static {
        COLUMNS.put(fieldNameIdRaw, "integer primary key");
        COLUMNS.put(fieldNameItemIdRaw, "integer");
        COLUMNS.put(fieldNameNameRaw, "varchar");
        COLUMNS.put(fieldNameSizeRaw, "integer");
        COLUMNS.put(fieldNameUrlRaw, "varchar");
        COLUMNS.put(fieldNameDownloadRaw, "integer");
        COLUMNS.put(fieldNameSequenceRaw, "integer");
    }

    public static void createTable(final SQLiteDatabase db) {
        Domain.createTable(db, tableName, COLUMNS);
    }

    public static void createIndex(final SQLiteDatabase db) {
    }

    /**
     * Deletes rows matching the selection string field, with args bound to its placeholders,
     * without building an instance.
     */
    public static void delete(final SQLiteDatabase db, final String field, final String[] args) {
        db.delete(tableName, field, args);
    }

    public static void dropTable(final SQLiteDatabase db) {
        Domain.dropTable(db, tableName);
    }

    /**
     * Each cursor column name's hashCode is compared with these in convertFrom; a column matching
     * none of them is ignored.
     */
    private static final int fieldHashCodeId = -1083413455;

    private static final int fieldHashCodeItemId = 521793444;

    private static final int fieldHashCodeName = -1778095071;

    private static final int fieldHashCodeSize = -1777938025;

    private static final int fieldHashCodeUrl = 773933337;

    private static final int fieldHashCodeDownload = -817037538;

    private static final int fieldHashCodeSequence = -895308201;

    /**
     * Computes the id for an itemId through Domain.hashId without needing an object.
     */
    public static int generateId(int itemId) {
        return Domain.hashId(itemId);
    }

    public static String getAllQueryFields() {
        return Domain.generatePrefixedFields(tableName, new String[]{fieldNameIdRaw, fieldNameItemIdRaw, fieldNameNameRaw, fieldNameSizeRaw, fieldNameUrlRaw, fieldNameDownloadRaw, fieldNameSequenceRaw});
    }

    /**
     * Guarantees the id column is selected. Names already containing "id" pass through unchanged,
     * and any other list gets "id" appended: ("name","url") becomes ("name","url","id"), and no
     * arguments gives ("id"). The result is prefixed by Domain.generatePrefixedFields.
     */
    public static String getQueryFields(String... fields) {
        for (int index = 0; index < fields.length; ++index) {
            if (fields[index].equals(fieldNameIdRaw)) {
                return Domain.generatePrefixedFields(tableName, fields);
            }
        }
        String[] fixFields = new String[fields.length + 1];
        System.arraycopy(fields, 0, fixFields, 0, fields.length);
        fixFields[fields.length] = fieldNameIdRaw;
        return Domain.generatePrefixedFields(tableName, fixFields);
    }

    public static void migrateData(final SQLiteDatabase db, final LinkedHashMap<String, String> upgradeColumns) {
    }

    /**
     * Domain.upgradeTable works from COLUMNS; its returned map goes to migrateData, which has an
     * empty body here, and is then returned.
     */
    public static LinkedHashMap<String, String> upgradeTable(final SQLiteDatabase db) {
        LinkedHashMap<String, String> upgradeColumns = Domain.upgradeTable(db, tableName, COLUMNS);
        migrateData(db, upgradeColumns);
        return upgradeColumns;
    }

    /**
     * Without itemId there is no input for hashId, so any attempt to derive or check the id stops
     * here with an exception.
     */
    private void validPrimaryKeyOrThrow() {
        if (!hasMask(fieldMaskItemId)) {
            throw new RuntimeException(
                    "itemId is/are required to generate primaryKey before saving");
        }
    }

    @Override
    public <T extends Domain> void cloneFrom(T domain) {
        // With a null argument, domain.getClass() in the message throws NullPointerException.
        if (!(domain instanceof DictionaryItem)) {
            throw new RuntimeException("cloneFrom different type " + domain.getClass());
        }
        DictionaryItem clone = (DictionaryItem) domain;
        // Copies only what the source has masked, through the setters, so the masks follow.
        if (clone.hasMask(fieldMaskId)) {
            this.setId(clone.getId());
        }
        // setItemId runs after setId and clears the id mask again. When both are copied, this
        // object regenerates its id from itemId on the next getId.
        if (clone.hasMask(fieldMaskItemId)) {
            this.setItemId(clone.getItemId());
        }
        if (clone.hasMask(fieldMaskName)) {
            this.setName(clone.getName());
        }
        if (clone.hasMask(fieldMaskSize)) {
            this.setSize(clone.getSize());
        }
        if (clone.hasMask(fieldMaskUrl)) {
            this.setUrl(clone.getUrl());
        }
        if (clone.hasMask(fieldMaskDownload)) {
            this.setDownload(clone.getDownload());
        }
        if (clone.hasMask(fieldMaskSequence)) {
            this.setSequence(clone.getSequence());
        }
    }

    /**
     * Dumps all seven fields; getId may throw without itemId or id, and otherwise may generate and
     * mask the id.
     */
    public String completeString() {
        StringBuilder strb = new StringBuilder();
        strb.append("Id=").append(this.getId()).append(" ");
        strb.append("ItemId=").append(this.getItemId()).append(" ");
        strb.append("Name=").append(this.getName()).append(" ");
        strb.append("Size=").append(this.getSize()).append(" ");
        strb.append("Url=").append(this.getUrl()).append(" ");
        strb.append("Download=").append(this.getDownload()).append(" ");
        strb.append("Sequence=").append(this.getSequence()).append(" ");
        return strb.toString();
    }

    @Override
    public void convertFrom(Cursor cursor) {
        String[] columnNames = cursor.getColumnNames();
        // Requires an AbstractCursor, whose getDatabase call is needed to find the cache.
        if (columnNames == null || !(cursor instanceof AbstractCursor)) {
            return;
        }
        AbstractCursor abcursor = (AbstractCursor) cursor;
        // A true result from the cache clone means no column is read from the cursor.
        if (Cache.from(abcursor.getDatabase()).getCache(DictionaryItem.class).clone(abcursor, this, null)) {
            return;
        }
        // Matching is by name hash, so cursor column order is irrelevant.
        for (int index = 0; index < columnNames.length; ++index) {
            int key = columnNames[index].hashCode();
            // id and itemId are always assigned with their mask. The other five fields are
            // assigned and masked only when the value read is != the one held, so a value equal to
            // the current one leaves that field's mask as it was.
            if (key == fieldHashCodeId) {
                this.id = abcursor.getInt(index);
                setMask(fieldMaskId);
                continue;
            }
            if (key == fieldHashCodeItemId) {
                this.itemId = abcursor.getInt(index);
                setMask(fieldMaskItemId);
                continue;
            }
            if (key == fieldHashCodeName) {
                String newName = abcursor.getString(index);
                if (this.name != newName) {
                    this.name = newName;
                    setMask(fieldMaskName);
                }
                continue;
            }
            if (key == fieldHashCodeSize) {
                int newSize = abcursor.getInt(index);
                if (this.size != newSize) {
                    this.size = newSize;
                    setMask(fieldMaskSize);
                }
                continue;
            }
            if (key == fieldHashCodeUrl) {
                String newUrl = abcursor.getString(index);
                if (this.url != newUrl) {
                    this.url = newUrl;
                    setMask(fieldMaskUrl);
                }
                continue;
            }
            if (key == fieldHashCodeDownload) {
                // download is true only when the stored integer is exactly 1; 0 or any other
                // number reads as false.
                boolean newDownload = abcursor.getInt(index) == 1;
                if (this.download != newDownload) {
                    this.download = newDownload;
                    setMask(fieldMaskDownload);
                }
                continue;
            }
            if (key == fieldHashCodeSequence) {
                int newSequence = abcursor.getInt(index);
                if (this.sequence != newSequence) {
                    this.sequence = newSequence;
                    setMask(fieldMaskSequence);
                }
                continue;
            }
        }
        // A full row has seven columns. A projection such as getQueryFields("name","url") returns
        // three, and the object is not cached.
        if (COLUMNS.size() != columnNames.length) {
            return;
        }
        // The key passed to put is getPrimaryKeyValue, which goes through getId.
        Cache.from(abcursor.getDatabase()).getCache(DictionaryItem.class).put(getPrimaryKeyValue(), this);
    }

    @Override
    public ContentValues convertTo() {
        // Unmasked fields never reach the ContentValues. A masked name or url that is null is put
        // as a null value.
        ContentValues cv = new ContentValues();
        if (hasMask(fieldMaskId)) {
            cv.put(fieldNameIdRaw, this.id);
        }
        if (hasMask(fieldMaskItemId)) {
            cv.put(fieldNameItemIdRaw, this.itemId);
        }
        if (hasMask(fieldMaskName)) {
            cv.put(fieldNameNameRaw, this.name);
        }
        if (hasMask(fieldMaskSize)) {
            cv.put(fieldNameSizeRaw, this.size);
        }
        if (hasMask(fieldMaskUrl)) {
            cv.put(fieldNameUrlRaw, this.url);
        }
        if (hasMask(fieldMaskDownload)) {
            cv.put(fieldNameDownloadRaw, this.download);
        }
        if (hasMask(fieldMaskSequence)) {
            cv.put(fieldNameSequenceRaw, this.sequence);
        }
        return cv;
    }

    @Override
    protected void generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow();
        int generateId = generateId();
        // Here getId fills in and masks an unmasked id, so only an id set or read after itemId can
        // differ.
        int temp = getId();
        if (hasMask(fieldMaskId) && generateId != temp) {
            throw new RuntimeException(
                    String.format("id=%d is not match to generateId(itemId)=%d", temp, generateId));
        }
        setId(generateId);
    }

    public boolean getDownload() {
        return this.download;
    }

    /**
     * Creates the id on first use: it checks itemId, stores hashId(itemId) through setId, and sets
     * the mask so the next call skips this branch.
     */
    public int getId() {
        if (!hasMask(fieldMaskId)) {
            validPrimaryKeyOrThrow();
            setId(generateId());
        }
        return this.id;
    }

    public int getItemId() {
        return this.itemId;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public String getPrimaryKeyName() {
        return primaryKey;
    }

    @Override
    public int getPrimaryKeyValue() {
        // Feeds the cache key in convertFrom and can generate the id exactly as getId does.
        return this.getId();
    }

    public int getSequence() {
        return this.sequence;
    }

    public int getSize() {
        return this.size;
    }

    public String getUrl() {
        return this.url;
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    @Override
    protected void onDelete(final SQLiteDatabase db) {
    }

    /**
     * Both hooks call updateRelation, which has an empty body here.
     */
    @Override
    protected void onReplace(final SQLiteDatabase db) {
        updateRelation(db);
    }

    @Override
    protected void onUpdate(final SQLiteDatabase db) {
        updateRelation(db);
    }

    private void updateRelation(final SQLiteDatabase db) {
    }

    public void setDownload(final boolean download) {
        setMask(fieldMaskDownload);
        this.download = download;
    }

    public void setId(final int id) {
        setMask(fieldMaskId);
        this.id = id;
    }

    /**
     * Changing itemId clears the id mask, so an id derived from an earlier itemId is recomputed
     * rather than kept.
     */
    public void setItemId(final int itemId) {
        setMask(fieldMaskItemId);
        clearMask(fieldMaskId);
        this.itemId = itemId;
    }

    public void setName(final String name) {
        setMask(fieldMaskName);
        this.name = name;
    }

    public void setSequence(final int sequence) {
        setMask(fieldMaskSequence);
        this.sequence = sequence;
    }

    public void setSize(final int size) {
        setMask(fieldMaskSize);
        this.size = size;
    }

    public void setUrl(final String url) {
        setMask(fieldMaskUrl);
        this.url = url;
    }

    /**
     * Prints itemId only and never calls getId, so it works before an id exists.
     */
    @Override
    public String toString() {
        StringBuilder strb = new StringBuilder();
        strb.append("itemId=").append(this.getItemId());
        return strb.toString();
    }

    /**
     * Reads the itemId field directly; every caller here validates its mask first.
     */
    private int generateId() {
        return hashId(this.itemId);
    }

    /**
     * Shallow Object.clone copy; the String fields name and url are shared references, which is
     * harmless because Strings are immutable.
     */
    @Override
    public DictionaryItem clone() throws CloneNotSupportedException {
        return (DictionaryItem) super.clone();
    }

    private int id;

    private int itemId;

    private String name;

    private int size;

    private String url;

    private boolean download;

    private int sequence;

}
