/*
 * Maps rows of the BookReview SQLite table to objects whose integer id is hashed from bookId and
 * type. Each setter records a per-field mask number, and convertTo and cloneFrom carry only masked
 * fields, so a partly filled object writes or copies only the columns it holds. Setting bookId or
 * type clears the id mask, so getId regenerates the id and throws if either input was never set.
 * convertFrom fills an object from a cursor, first asking a per-database cache and storing
 * full-row reads back into it. The static block builds COLUMNS, which drives table creation,
 * upgrade and the full-row check.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashMap;

import moai.storage.Cache;
import moai.storage.Domain;

public class BookReview extends Domain implements Cloneable {
    /**
     * Column name to SQL type, in insertion order; filled in the static block at the end and also
     * used for its size (14) when deciding whether a cursor read is a full row.
     */
    private static final LinkedHashMap<String, String> COLUMNS;
    /**
     * Each field has a table-qualified name ("BookReview.x") and a raw column name ("x"); the raw
     * forms match the keys of COLUMNS and the ContentValues keys written by convertTo.
     */
    public static final String fieldNameAuthor = "BookReview.author";
    public static final String fieldNameAuthorRaw = "author";
    public static final String fieldNameBookId = "BookReview.bookId";
    public static final String fieldNameBookIdRaw = "bookId";
    public static final String fieldNameBookStatus = "BookReview.bookStatus";
    public static final String fieldNameBookStatusRaw = "bookStatus";
    public static final String fieldNameCover = "BookReview.cover";
    public static final String fieldNameCoverRaw = "cover";
    public static final String fieldNameFormat = "BookReview.format";
    public static final String fieldNameFormatRaw = "format";
    public static final String fieldNameId = "BookReview.id";
    public static final String fieldNameIdRaw = "id";
    public static final String fieldNameIntro = "BookReview.intro";
    public static final String fieldNameIntroRaw = "intro";
    public static final String fieldNamePayType = "BookReview.payType";
    public static final String fieldNamePayTypeRaw = "payType";
    public static final String fieldNameReadingCount = "BookReview.readingCount";
    public static final String fieldNameReadingCountRaw = "readingCount";
    public static final String fieldNameSoldout = "BookReview.soldout";
    public static final String fieldNameSoldoutRaw = "soldout";
    public static final String fieldNameStar = "BookReview.star";
    public static final String fieldNameStarRaw = "star";
    public static final String fieldNameTitle = "BookReview.title";
    public static final String fieldNameTitleRaw = "title";
    public static final String fieldNameType = "BookReview.type";
    public static final String fieldNameTypeRaw = "type";
    public static final String fieldNameVersion = "BookReview.version";
    public static final String fieldNameVersionRaw = "version";
    private static final String primaryKey = "id";
    public static final String tableName = "BookReview";
    /**
     * Mask numbers per field, 1 to 14; the same numbers appear as literals in every hasMask,
     * setMask and clearMask call below, so a field's number must stay in step with those literals.
     */
    private static final int fieldMaskId = 1;
    private static final int fieldMaskBookId = 2;
    private static final int fieldMaskType = 3;
    private static final int fieldMaskFormat = 4;
    private static final int fieldMaskVersion = 5;
    private static final int fieldMaskSoldout = 6;
    private static final int fieldMaskBookStatus = 7;
    private static final int fieldMaskAuthor = 8;
    private static final int fieldMaskTitle = 9;
    private static final int fieldMaskCover = 10;
    private static final int fieldMaskPayType = 11;
    private static final int fieldMaskReadingCount = 12;
    private static final int fieldMaskIntro = 13;
    private static final int fieldMaskStar = 14;
    /**
     * Sizes the column-name array in the static block and equals the number of entries put into
     * COLUMNS.
     */
    private static final int fieldCount = 14;
    // Precomputed column-name hashes used to match cursor columns in convertFrom
    private static final int fieldHashCodeId = 310339161;
    private static final int fieldHashCodeBookId = 1377810466;
    private static final int fieldHashCodeType = 1883541752;
    private static final int fieldHashCodeFormat = 1492419125;
    private static final int fieldHashCodeVersion = 49404506;
    private static final int fieldHashCodeSoldout = 1962170236;
    private static final int fieldHashCodeBookStatus = 1602396025;
    private static final int fieldHashCodeAuthor = 1354869705;
    private static final int fieldHashCodeTitle = -1740220326;
    private static final int fieldHashCodeCover = -1755739719;
    private static final int fieldHashCodePayType = -1089610364;
    private static final int fieldHashCodeReadingCount = -2128794207;
    private static final int fieldHashCodeIntro = -1750229906;
    private static final int fieldHashCodeStar = 1883506704;
    /**
     * Either set directly or derived from bookId and type through Domain.hashId; mask 1 tells
     * getId whether the stored value is current.
     */
    private int id;
    private String bookId;
    private int type;
    private String format;
    private int version;
    private int soldout;
    private int bookStatus;
    private String author;
    private String title;
    private String cover;
    private int payType;
    private int readingCount;
    private String intro;
    private int star;

    public static void createTable(SQLiteDatabase db) {
        Domain.createTable(db, tableName, COLUMNS);
    }

    /**
     * Lets Domain reconcile the live table with COLUMNS, then passes the resulting column map to
     * migrateData before returning it to the caller.
     */
    public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase db) {
        LinkedHashMap<String, String> currentColumns = Domain.upgradeTable(db, tableName, COLUMNS);
        migrateData(db, currentColumns);
        return currentColumns;
    }

    public static void dropTable(SQLiteDatabase db) {
        Domain.dropTable(db, tableName);
    }

    public static void createIndex(SQLiteDatabase db) {
    }

    public static void migrateData(SQLiteDatabase db, LinkedHashMap<String, String> currentColumns) {
    }

    /**
     * Same hash as the private instance generateId, so callers can compute a row's id from bookId
     * and type without building an object.
     */
    public static int generateId(String bookId, int type) {
        return Domain.hashId(bookId, type);
    }

    /**
     * Runs a raw delete on the table; the onDelete hook is not called on this path.
     */
    public static void delete(SQLiteDatabase db, String whereClause, String[] whereArgs) {
        db.delete(tableName, whereClause, whereArgs);
    }

    /**
     * Ensures the primary key is always among the selected fields so a result row can be keyed.
     * Example: ("title", "author") becomes ("title", "author", "id") before prefixing with the
     * table name; ("id", "title") is passed through unchanged; an empty call yields just "id".
     */
    public static String getQueryFields(String... fields) {
        String[] generatedFields;
        boolean includesPk = false;
        for (String field : fields) {
            if (field.equals(primaryKey)) {
                includesPk = true;
                break;
            }
        }
        if (includesPk) {
            generatedFields = fields;
        } else {
            generatedFields = new String[fields.length + 1];
            System.arraycopy(fields, 0, generatedFields, 0, fields.length);
            generatedFields[fields.length] = primaryKey;
        }
        return Domain.generatePrefixedFields(tableName, generatedFields);
    }

    /**
     * Lists all fourteen columns in the same order as COLUMNS, giving a cursor with names.length
     * equal to COLUMNS.size(), which is what lets convertFrom cache the row.
     */
    public static String getAllQueryFields() {
        return Domain.generatePrefixedFields(tableName, new String[]{"id", "bookId", "type", "format", "version", "soldout", "bookStatus", "author", "title", "cover", "payType", "readingCount", "intro", "star"});
    }

    private int generateId() {
        return Domain.hashId(this.bookId, this.type);
    }

    /**
     * Masks 2 and 3 are bookId and type; both must have been set, even to null or zero, before an
     * id can be hashed.
     */
    private void validPrimaryKeyOrThrow() {
        if (!hasMask(2) || !hasMask(3)) {
            throw new RuntimeException("bookId, type is/are required to generate primaryKey before saving");
        }
    }

    /**
     * Called before saving. If an id was set explicitly and differs from the hash, the save is
     * refused; for example id 5 against a hash of 7 throws "id=5 is not match to
     * generateId(bookId, type)=7". Otherwise the hash is stored as the id and its mask is set.
     */
    protected void generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow();
        int id = generateId();
        // getId here returns the stored id when mask 1 is set, and otherwise regenerates it, in
        // which case the comparison below is skipped anyway.
        int cursorId = getId();
        if (hasMask(1) && id != cursorId) {
            throw new RuntimeException(String.format("id=%d is not match to generateId(bookId, type)=%d", new Object[]{Integer.valueOf(cursorId), Integer.valueOf(id)}));
        }
        setId(id);
    }

    public BookReview clone() throws CloneNotSupportedException {
        return (BookReview) super.clone();
    }

    /**
     * Copies only the fields that another instance has masked, leaving the rest of this object
     * untouched. Because setBookId and setType run after setId and clear mask 1, a copied id is
     * discarded whenever bookId or type is also copied, and the next getId recomputes it from
     * them. Any other Domain type throws.
     */
    public <T extends Domain> void cloneFrom(T value) {
        if (value instanceof BookReview) {
            BookReview another = (BookReview) value;
            if (another.hasMask(1)) {
                setId(another.getId());
            }
            if (another.hasMask(2)) {
                setBookId(another.getBookId());
            }
            if (another.hasMask(3)) {
                setType(another.getType());
            }
            if (another.hasMask(4)) {
                setFormat(another.getFormat());
            }
            if (another.hasMask(5)) {
                setVersion(another.getVersion());
            }
            if (another.hasMask(6)) {
                setSoldout(another.getSoldout());
            }
            if (another.hasMask(7)) {
                setBookStatus(another.getBookStatus());
            }
            if (another.hasMask(8)) {
                setAuthor(another.getAuthor());
            }
            if (another.hasMask(9)) {
                setTitle(another.getTitle());
            }
            if (another.hasMask(10)) {
                setCover(another.getCover());
            }
            if (another.hasMask(11)) {
                setPayType(another.getPayType());
            }
            if (another.hasMask(12)) {
                setReadingCount(another.getReadingCount());
            }
            if (another.hasMask(13)) {
                setIntro(another.getIntro());
            }
            if (another.hasMask(14)) {
                setStar(another.getStar());
            }
            return;
        }
        throw new RuntimeException("cloneFrom different type " + value.getClass());
    }

    /**
     * Lazily derives the id: when mask 1 is absent it checks bookId and type are set, hashes them
     * and stores the result, so the first call can throw a RuntimeException.
     */
    public int getId() {
        if (!hasMask(1)) {
            validPrimaryKeyOrThrow();
            setId(generateId());
        }
        return this.id;
    }

    public void setId(int value) {
        setMask(1);
        this.id = value;
    }

    public String getBookId() {
        return this.bookId;
    }

    /**
     * Clearing mask 1 keeps id in step with its inputs: the next getId rehashes with the new
     * bookId instead of returning a stale id.
     */
    public void setBookId(String value) {
        setMask(2);
        clearMask(1);
        this.bookId = value;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Clears the id mask for the same reason as setBookId, since type is the second input of the
     * hash.
     */
    public void setType(int value) {
        setMask(3);
        clearMask(1);
        this.type = value;
    }

    public String getFormat() {
        return this.format;
    }

    public void setFormat(String value) {
        setMask(4);
        this.format = value;
    }

    public int getVersion() {
        return this.version;
    }

    public void setVersion(int value) {
        setMask(5);
        this.version = value;
    }

    public int getSoldout() {
        return this.soldout;
    }

    public void setSoldout(int value) {
        setMask(6);
        this.soldout = value;
    }

    public int getBookStatus() {
        return this.bookStatus;
    }

    public void setBookStatus(int value) {
        setMask(7);
        this.bookStatus = value;
    }

    public String getAuthor() {
        return this.author;
    }

    public void setAuthor(String value) {
        setMask(8);
        this.author = value;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String value) {
        setMask(9);
        this.title = value;
    }

    public String getCover() {
        return this.cover;
    }

    public void setCover(String value) {
        setMask(10);
        this.cover = value;
    }

    public int getPayType() {
        return this.payType;
    }

    public void setPayType(int value) {
        setMask(11);
        this.payType = value;
    }

    public int getReadingCount() {
        return this.readingCount;
    }

    public void setReadingCount(int value) {
        setMask(12);
        this.readingCount = value;
    }

    public String getIntro() {
        return this.intro;
    }

    public void setIntro(String value) {
        setMask(13);
        this.intro = value;
    }

    public int getStar() {
        return this.star;
    }

    public void setStar(int value) {
        setMask(14);
        this.star = value;
    }

    /**
     * Fills this object from the cursor's current row. Only AbstractCursor instances with column
     * names are handled; any other cursor leaves the object unchanged. The cache's clone is tried
     * first, and the column loop runs only when it returns false.
     */
    public void convertFrom(Cursor cursor) {
        String[] names = cursor.getColumnNames();
        if (names != null && (cursor instanceof AbstractCursor)) {
            AbstractCursor c = (AbstractCursor) cursor;
            if (!Cache.from(c.getDatabase()).getCache(BookReview.class).clone(c, this, null)) {
                for (int i = 0; i < names.length; i++) {
                    // Columns are matched by comparing the column name's hashCode with the
                    // precomputed constants; names that match none of them are ignored.
                    int nameHashCode = names[i].hashCode();
                    // id, bookId and type always take the cursor value and set their masks, so the
                    // key inputs are marked present whenever their columns are read.
                    if (nameHashCode == fieldHashCodeId) {
                        this.id = c.getInt(i);
                        setMask(1);
                    } else if (nameHashCode == fieldHashCodeBookId) {
                        this.bookId = c.getString(i);
                        setMask(2);
                    } else if (nameHashCode == fieldHashCodeType) {
                        this.type = c.getInt(i);
                        setMask(3);
                    } else if (nameHashCode == fieldHashCodeFormat) {
                        String value = c.getString(i);
                        // For the remaining fields the mask is set only when the value changes;
                        // strings are compared by reference. For a fresh object whose version is
                        // 0, a row holding 0 leaves mask 5 unset, so convertTo later omits
                        // version.
                        if (this.format != value) {
                            this.format = value;
                            setMask(4);
                        }
                    } else if (nameHashCode == fieldHashCodeVersion) {
                        int value2 = c.getInt(i);
                        if (this.version != value2) {
                            this.version = value2;
                            setMask(5);
                        }
                    } else if (nameHashCode == fieldHashCodeSoldout) {
                        int value3 = c.getInt(i);
                        if (this.soldout != value3) {
                            this.soldout = value3;
                            setMask(6);
                        }
                    } else if (nameHashCode == fieldHashCodeBookStatus) {
                        int value4 = c.getInt(i);
                        if (this.bookStatus != value4) {
                            this.bookStatus = value4;
                            setMask(7);
                        }
                    } else if (nameHashCode == fieldHashCodeAuthor) {
                        String value5 = c.getString(i);
                        if (this.author != value5) {
                            this.author = value5;
                            setMask(8);
                        }
                    } else if (nameHashCode == fieldHashCodeTitle) {
                        String value6 = c.getString(i);
                        if (this.title != value6) {
                            this.title = value6;
                            setMask(9);
                        }
                    } else if (nameHashCode == fieldHashCodeCover) {
                        String value7 = c.getString(i);
                        if (this.cover != value7) {
                            this.cover = value7;
                            setMask(10);
                        }
                    } else if (nameHashCode == fieldHashCodePayType) {
                        int value8 = c.getInt(i);
                        if (this.payType != value8) {
                            this.payType = value8;
                            setMask(11);
                        }
                    } else if (nameHashCode == fieldHashCodeReadingCount) {
                        int value9 = c.getInt(i);
                        if (this.readingCount != value9) {
                            this.readingCount = value9;
                            setMask(12);
                        }
                    } else if (nameHashCode == fieldHashCodeIntro) {
                        String value10 = c.getString(i);
                        if (this.intro != value10) {
                            this.intro = value10;
                            setMask(13);
                        }
                    } else if (nameHashCode == fieldHashCodeStar) {
                        int value11 = c.getInt(i);
                        if (this.star != value11) {
                            this.star = value11;
                            setMask(14);
                        }
                    }
                }
                // Only a read that returned as many columns as COLUMNS holds, as from
                // getAllQueryFields, is stored in the cache under this row's id; partial
                // projections are never cached.
                if (COLUMNS.size() == names.length) {
                    Cache.from(c.getDatabase()).getCache(BookReview.class).put(getPrimaryKeyValue(), this);
                }
            }
        }
    }

    /**
     * Emits only masked fields, so an update built from a partly set object changes just those
     * columns. Ints are boxed, and strings are put as they are, including null.
     */
    public ContentValues convertTo() {
        ContentValues values = new ContentValues();
        if (hasMask(1)) {
            values.put("id", Integer.valueOf(this.id));
        }
        if (hasMask(2)) {
            values.put("bookId", this.bookId);
        }
        if (hasMask(3)) {
            values.put("type", Integer.valueOf(this.type));
        }
        if (hasMask(4)) {
            values.put("format", this.format);
        }
        if (hasMask(5)) {
            values.put("version", Integer.valueOf(this.version));
        }
        if (hasMask(6)) {
            values.put("soldout", Integer.valueOf(this.soldout));
        }
        if (hasMask(7)) {
            values.put("bookStatus", Integer.valueOf(this.bookStatus));
        }
        if (hasMask(8)) {
            values.put("author", this.author);
        }
        if (hasMask(9)) {
            values.put("title", this.title);
        }
        if (hasMask(10)) {
            values.put("cover", this.cover);
        }
        if (hasMask(11)) {
            values.put("payType", Integer.valueOf(this.payType));
        }
        if (hasMask(12)) {
            values.put("readingCount", Integer.valueOf(this.readingCount));
        }
        if (hasMask(13)) {
            values.put("intro", this.intro);
        }
        if (hasMask(14)) {
            values.put("star", Integer.valueOf(this.star));
        }
        return values;
    }

    public String getPrimaryKeyName() {
        return primaryKey;
    }

    /**
     * Goes through getId, so asking for the key of an object with no id and no bookId or type
     * throws.
     */
    public int getPrimaryKeyValue() {
        return getId();
    }

    protected String getTableName() {
        return tableName;
    }

    /**
     * Replace and update both route to updateRelation; delete has its own hook.
     */
    protected void onReplace(SQLiteDatabase db) {
        updateRelation(db);
    }

    protected void onUpdate(SQLiteDatabase db) {
        updateRelation(db);
    }

    protected void onDelete(SQLiteDatabase db) {
    }

    private void updateRelation(SQLiteDatabase db) {
    }

    /**
     * Prints only the two id inputs and reads them directly, so unlike completeString it never
     * triggers id generation and cannot throw.
     */
    public String toString() {
        return "bookId=" + getBookId() + ", " + "type" + "=" + getType();
    }

    /**
     * Starts with getId, so it may generate and store an id as a side effect, or throw when id,
     * bookId and type are all unset.
     */
    public String completeString() {
        return "Id=" + getId() + " " + "BookId=" + getBookId() + " " + "Type=" + getType() + " " + "Format=" + getFormat() + " " + "Version=" + getVersion() + " " + "Soldout=" + getSoldout() + " " + "BookStatus=" + getBookStatus() + " " + "Author=" + getAuthor() + " " + "Title=" + getTitle() + " " + "Cover=" + getCover() + " " + "PayType=" + getPayType() + " " + "ReadingCount=" + getReadingCount() + " " + "Intro=" + getIntro() + " " + "Star=" + getStar() + " ";
    }

    static {
        // The array order fixes COLUMNS' insertion order, and so the column order used by
        // createTable.
        String[] strArr = new String[fieldCount];
        strArr[0] = "id";
        strArr[1] = "bookId";
        strArr[2] = "type";
        strArr[3] = "format";
        strArr[4] = "version";
        strArr[5] = "soldout";
        strArr[6] = "bookStatus";
        strArr[7] = "author";
        strArr[8] = "title";
        strArr[9] = "cover";
        strArr[10] = "payType";
        strArr[11] = "readingCount";
        strArr[12] = "intro";
        strArr[13] = "star";
        COLUMNS = new LinkedHashMap<>();
        // Only id is declared "integer primary key"; every other column is a plain integer or
        // varchar.
        COLUMNS.put(strArr[0], "integer primary key");
        COLUMNS.put(strArr[1], "varchar");
        COLUMNS.put(strArr[2], "integer");
        COLUMNS.put(strArr[3], "varchar");
        COLUMNS.put(strArr[4], "integer");
        COLUMNS.put(strArr[5], "integer");
        COLUMNS.put(strArr[6], "integer");
        COLUMNS.put(strArr[7], "varchar");
        COLUMNS.put(strArr[8], "varchar");
        COLUMNS.put(strArr[9], "varchar");
        COLUMNS.put(strArr[10], "integer");
        COLUMNS.put(strArr[11], "integer");
        COLUMNS.put(strArr[12], "varchar");
        COLUMNS.put(strArr[13], "integer");
    }
}
