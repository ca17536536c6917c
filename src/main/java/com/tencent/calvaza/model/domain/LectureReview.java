/*
 * Maps a lecture review's sale record, keyed by reviewId alone, between a SQLite table, an
 * in-memory object and ContentValues, using Domain's field masks and per-database Cache. Setters
 * and convertFrom mark each field they fill, and convertTo and cloneFrom copy only marked fields,
 * so partial objects produce partial writes. The id is expected to equal hashId(reviewId). getId
 * derives it on demand, generatePrimaryKeyOrThrow rejects a different explicit id, and setReviewId
 * unmarks it. convertFrom first asks the cache to fill the object and caches rows read with all
 * six columns under that id.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;
import com.alibaba.fastjson.JSON;
import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import moai.storage.Cache;
import moai.storage.Domain;

/**
 * What is sold of a lecture (an audio review of a book): its price, how it is sold (payType bits:
 * 64 limited-time free, 4096 open to members), whether it is sold out and whether the user paid for it.
 */
public class LectureReview extends Domain implements Cloneable {

    /**
     * Creates the table from COLUMNS: id, reviewId, price, payType, soldOut and paid, in that
     * order.
     */
    public static void createTable(SQLiteDatabase _db) {
        createTable(_db, tableName, COLUMNS);
    }

    /**
     * Adds no index beyond the id primary key.
     */
    public static void createIndex(SQLiteDatabase _db) {
    }

    static public void delete(SQLiteDatabase _db, String _where, String[] _whereArgs) {
        _db.delete(tableName, _where, _whereArgs);
    }

    public static void dropTable(SQLiteDatabase _db) {
        dropTable(_db, tableName);
    }

    /** The row id is a hash of reviewId. */
    public static int generateId(String reviewId) {
        // Uses the same hashId call as the instance generateId, so a row's key can be computed
        // from a reviewId alone, for example to look up or delete one row.
        return hashId(reviewId);
    }

    public static String getAllQueryFields() {
        // Selects every column. The count then equals COLUMNS.size(), which is the condition under
        // which convertFrom caches the row.
        return generatePrefixedFields(tableName, new String[] {
            fieldNameIdRaw, fieldNameReviewIdRaw, fieldNamePriceRaw, fieldNamePayTypeRaw, fieldNameSoldOutRaw, fieldNamePaidRaw,
        });
    }

    /** The primary key column is always part of the result (appended when left out). */
    public static String getQueryFields(String... _fields) {
        // Example: getQueryFields("price", "paid") prefixes {"price", "paid", "id"}, while
        // getQueryFields("id", "paid") is passed on as given. The id column lets a partial row
        // still report its key without reviewId.
        for (int i = 0; i < _fields.length; i++) {
            if (_fields[i].equals(fieldNameIdRaw)) {
                return generatePrefixedFields(tableName, _fields);
            }
        }
        String[] _prefixedFields = new String[_fields.length + 1];
        System.arraycopy(_fields, 0, _prefixedFields, 0, _fields.length);
        _prefixedFields[_fields.length] = fieldNameIdRaw;
        return generatePrefixedFields(tableName, _prefixedFields);
    }

    public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase _db) {
        // Passes COLUMNS to Domain's upgradeTable and returns its map unchanged.
        return upgradeTable(_db, tableName, COLUMNS);
    }

    private void validPrimaryKeyOrThrow() {
        // Only the reviewId mask is checked, not its value.
        if (!hasMask(fieldMaskReviewId)) {
            throw new RuntimeException("reviewId is/are required to generate primaryKey before saving");
        }
    }

    @Override
    public <T extends Domain> void cloneFrom(T _another) {
        // Copying from any other Domain type throws.
        if (!(_another instanceof LectureReview)) {
            throw new RuntimeException("cloneFrom different type " + _another.getClass());
        }
        final LectureReview another = (LectureReview) _another;
        // Marked source fields are copied through setters. setReviewId runs after setId and clears
        // the id mask, so when reviewId is copied the id is rehashed by the next getId rather than
        // kept from the source.
        if (another.hasMask(fieldMaskId)) {
            setId(another.getId());
        }
        if (another.hasMask(fieldMaskReviewId)) {
            setReviewId(another.getReviewId());
        }
        if (another.hasMask(fieldMaskPrice)) {
            setPrice(another.getPrice());
        }
        if (another.hasMask(fieldMaskPayType)) {
            setPayType(another.getPayType());
        }
        if (another.hasMask(fieldMaskSoldOut)) {
            setSoldOut(another.getSoldOut());
        }
        if (another.hasMask(fieldMaskPaid)) {
            setPaid(another.getPaid());
        }
    }

    @Override
    public void convertFrom(Cursor _cursor) {
        final String[] _columns = _cursor.getColumnNames();
        // Returns untouched for a cursor without column names or one that is not an
        // AbstractCursor, because the cache is looked up through that cursor's database.
        if (_columns == null || !(_cursor instanceof AbstractCursor)) { return; }
        final AbstractCursor _sc = (AbstractCursor) _cursor;
        // If the cache fills this object for the current row, no column is read.
        if (Cache.from(_sc.getDatabase()).getCache(LectureReview.class).clone(_sc, this, null)) {
            return;
        }
        for (int i = 0; i < _columns.length; i++) {
            // Columns are recognised by their name's hash code, and unrecognised names are
            // skipped. Fields are written directly, so the reviewId read here does not clear an id
            // read from the same row.
            final int _columnHashCode = _columns[i].hashCode();
            if (_columnHashCode == fieldHashCodeId) {
                this.id = _sc.getInt(i);
                this.setMask(fieldMaskId);
                continue;
            }
            if (_columnHashCode == fieldHashCodeReviewId) {
                this.reviewId = _sc.getString(i);
                this.setMask(fieldMaskReviewId);
                continue;
            }
            if (_columnHashCode == fieldHashCodePrice) {
                this.price = _sc.getInt(i);
                this.setMask(fieldMaskPrice);
                continue;
            }
            if (_columnHashCode == fieldHashCodePayType) {
                this.payType = _sc.getInt(i);
                this.setMask(fieldMaskPayType);
                continue;
            }
            if (_columnHashCode == fieldHashCodeSoldOut) {
                // soldOut keeps the stored int as is, not reduced to a flag.
                this.soldOut = _sc.getInt(i);
                this.setMask(fieldMaskSoldOut);
                continue;
            }
            if (_columnHashCode == fieldHashCodePaid) {
                // Any nonzero integer reads as paid.
                this.paid = _sc.getInt(i) != 0;
                this.setMask(fieldMaskPaid);
                continue;
            }
        }
        // A row with all six columns is cached under getPrimaryKeyValue. If no id column was read,
        // that call hashes reviewId, and it throws if reviewId is absent too.
        if (COLUMNS.size() == _columns.length) {
            Cache.from(_sc.getDatabase()).getCache(LectureReview.class).put(getPrimaryKeyValue(), this);
        }
    }

    @Override
    public ContentValues convertTo() {
        // Only marked fields are written, so an object with only setPaid(true) called yields a
        // single paid=1 value. The id appears only after getId or generatePrimaryKeyOrThrow has
        // marked it.
        final ContentValues _values = new ContentValues();
        if (this.hasMask(fieldMaskId)) {
            _values.put(fieldNameIdRaw, this.id);
        }
        if (this.hasMask(fieldMaskReviewId)) {
            _values.put(fieldNameReviewIdRaw, this.reviewId);
        }
        if (this.hasMask(fieldMaskPrice)) {
            _values.put(fieldNamePriceRaw, this.price);
        }
        if (this.hasMask(fieldMaskPayType)) {
            _values.put(fieldNamePayTypeRaw, this.payType);
        }
        if (this.hasMask(fieldMaskSoldOut)) {
            // soldOut is written as the int it holds, while paid below is turned into 1 or 0.
            _values.put(fieldNameSoldOutRaw, this.soldOut);
        }
        if (this.hasMask(fieldMaskPaid)) {
            _values.put(fieldNamePaidRaw, (this.paid ? 1 : 0));
        }
        return _values;
    }

    @Override
    public String getPrimaryKeyName() {
        return primaryKey;
    }

    @Override
    protected void generatePrimaryKeyOrThrow() {
        // Checks reviewId and hashes it. An explicitly set id that disagrees throws; otherwise the
        // id ends up marked and equal to the hash.
        validPrimaryKeyOrThrow();
        final int _key = generateId();
        if (hasMask(fieldMaskId) && _key != this.id) {
            throw new RuntimeException(String.format("id=%d is not match to generateId(reviewId)=%d", this.id, _key));
        }
        this.setId(_key);
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    /**
     * Row key, meaningful only while marked; setReviewId clears the mark.
     */
    private int id;
    /**
     * Mask numbers 1 to 6 are distinct per field and identify it to hasMask, setMask and
     * clearMask.
     */
    private final static int fieldMaskId = 1;
    public final static String fieldNameId = "LectureReview.id";
    public final static String fieldNameIdRaw = "id";
    private final static int fieldHashCodeId = -1629896796;

    private final static String primaryKey = fieldNameIdRaw;

    /** Derived from reviewId on first access; throws when they were never set. */
    public int getId() {
        // After the first derivation the id is marked, so repeated calls reuse it until reviewId
        // changes.
        if (!this.hasMask(fieldMaskId)) {
            validPrimaryKeyOrThrow();
            setId(generateId());
        }
        return this.id;
    }

    @Override
    public int getPrimaryKeyValue() {
        return getId();
    }

    private int generateId() {
        return hashId(reviewId);
    }

    /**
     * Accepts any value without comparing it to the hash; a mismatch only surfaces in
     * generatePrimaryKeyOrThrow.
     */
    public void setId(int _id) {
        this.setMask(fieldMaskId);
        this.id = _id;
    }

    private String reviewId;
    private final static int fieldMaskReviewId = 2;
    public final static String fieldNameReviewId = "LectureReview.reviewId";
    public final static String fieldNameReviewIdRaw = "reviewId";
    private final static int fieldHashCodeReviewId = -1393528228;

    public String getReviewId() {
        return this.reviewId;
    }

    public void setReviewId(String _reviewId) {
        this.setMask(fieldMaskReviewId);
        // reviewId is the whole key, so the id mask is cleared and the next getId rehashes.
        this.clearMask(fieldMaskId);
        this.reviewId = _reviewId;
    }

    private int price;
    private final static int fieldMaskPrice = 3;
    public final static String fieldNamePrice = "LectureReview.price";
    public final static String fieldNamePriceRaw = "price";
    private final static int fieldHashCodePrice = -1643182560;

    public int getPrice() {
        return this.price;
    }

    public void setPrice(int _price) {
        // price is not a key field, so the id mask is untouched, and no unit or range check is
        // made.
        this.setMask(fieldMaskPrice);
        this.price = _price;
    }

    private int payType;
    private final static int fieldMaskPayType = 4;
    public final static String fieldNamePayType = "LectureReview.payType";
    public final static String fieldNamePayTypeRaw = "payType";
    private final static int fieldHashCodePayType = 977181465;

    public int getPayType() {
        return this.payType;
    }

    public void setPayType(int _payType) {
        // Stores the bits exactly as given; nothing here validates or combines them.
        this.setMask(fieldMaskPayType);
        this.payType = _payType;
    }

    private int soldOut;
    private final static int fieldMaskSoldOut = 5;
    public final static String fieldNameSoldOut = "LectureReview.soldOut";
    public final static String fieldNameSoldOutRaw = "soldOut";
    private final static int fieldHashCodeSoldOut = -266035983;

    public int getSoldOut() {
        return this.soldOut;
    }

    public void setSoldOut(int _soldOut) {
        // An int rather than a boolean, unlike paid, so callers see the exact stored number.
        this.setMask(fieldMaskSoldOut);
        this.soldOut = _soldOut;
    }

    private boolean paid;
    private final static int fieldMaskPaid = 6;
    public final static String fieldNamePaid = "LectureReview.paid";
    public final static String fieldNamePaidRaw = "paid";
    private final static int fieldHashCodePaid = 1332451093;

    public boolean getPaid() {
        return this.paid;
    }

    /**
     * Same value as getPaid, under the boolean getter name.
     */
    public boolean isPaid() {
        return this.paid;
    }

    public void setPaid(boolean _paid) {
        this.setMask(fieldMaskPaid);
        this.paid = _paid;
    }

    /**
     * Maps column name to SQL type in table order. createTable and upgradeTable build from it, and
     * convertFrom compares its size with the cursor's column count, so every persisted field must
     * be listed.
     */
    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
    public final static String tableName = "LectureReview";
    static {
        COLUMNS.put(fieldNameIdRaw, "integer primary key");
        COLUMNS.put(fieldNameReviewIdRaw, "varchar");
        COLUMNS.put(fieldNamePriceRaw, "integer");
        COLUMNS.put(fieldNamePayTypeRaw, "integer");
        COLUMNS.put(fieldNameSoldOutRaw, "integer");
        // paid is an integer column holding 1 or 0.
        COLUMNS.put(fieldNamePaidRaw, "integer");
    }

    @Override
    public String toString() {
        final StringBuilder _sb = new StringBuilder();
        // Shows only reviewId and then cuts the trailing ", ", so reviewId "r1" prints as
        // "reviewId=r1".
        _sb.append("reviewId=").append(getReviewId()).append(", ");
        return _sb.substring(0, _sb.length() - 2);
    }

    @Override
    public LectureReview clone() throws CloneNotSupportedException {
        // Object.clone copies every field, including those declared in Domain, without copying the
        // objects they refer to.
        return (LectureReview) super.clone();
    }

}
