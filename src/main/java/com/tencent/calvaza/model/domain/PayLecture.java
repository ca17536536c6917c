/*
 * Maps one PayLecture row to an object whose setters mark each field as set, so convertTo writes
 * only those fields and convertFrom records which columns a cursor row carried. The id is derived
 * from reviewId, bookId and userVid together. Any of those three setters drops the id mask, and
 * getId or generatePrimaryKeyOrThrow recomputes the id, throwing when one of the three was never
 * set. convertFrom first asks a per-database cache to fill the object, and it caches rows read
 * with every column under their id. Static helpers create, upgrade, drop, delete and build select
 * field lists from the ordered COLUMNS map.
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
 * A lecture (audio review) of a book that a user has bought, as the server lists them ("reviews" of
 * PayLectureList): one row per lecture review, book and buyer, in the server order (idx), with the
 * lecture's audio id, title, price and payType and its sold-out (1) and paid (1) flags that the
 * lecture list shows.
 */
public class PayLecture extends Domain implements Cloneable {

    public static void createTable(SQLiteDatabase _db) {
        // COLUMNS holds eleven entries, id first as integer primary key, one per stored field.
        createTable(_db, tableName, COLUMNS);
    }

    public static void createIndex(SQLiteDatabase _db) {
    }

    static public void delete(SQLiteDatabase _db, String _where, String[] _whereArgs) {
        // The where clause and its arguments are passed to the database as given.
        _db.delete(tableName, _where, _whereArgs);
    }

    public static void dropTable(SQLiteDatabase _db) {
        dropTable(_db, tableName);
    }

    /** The row id is a hash of reviewId, bookId, userVid. */
    public static int generateId(String reviewId, String bookId, String userVid) {
        // Takes the three key parts in the same order as the private generateId, so an id computed
        // here matches the one a record holding the same values derives.
        return hashId(reviewId, bookId, userVid);
    }

    public static String getAllQueryFields() {
        // Lists every column, id included, so a query with these fields yields the eleven columns
        // convertFrom needs before it caches a row.
        return generatePrefixedFields(tableName, new String[] {
            fieldNameIdRaw, fieldNameReviewIdRaw, fieldNameBookIdRaw, fieldNameUserVidRaw, fieldNameIdxRaw,
            fieldNameAudioIdRaw, fieldNameTitleRaw, fieldNameSoldOutRaw, fieldNamePaidRaw,
            fieldNamePriceRaw, fieldNamePayTypeRaw,
        });
    }

    /** The primary key column is always part of the result (appended when left out). */
    public static String getQueryFields(String... _fields) {
        // Elements must be non-null, as equals is called on each. If "id" is listed, the fields
        // pass unchanged.
        for (int i = 0; i < _fields.length; i++) {
            if (_fields[i].equals(fieldNameIdRaw)) {
                return generatePrefixedFields(tableName, _fields);
            }
        }
        // Otherwise "id" is appended in a copy one slot longer, e.g. ("title", "price") becomes
        // ("title", "price", "id").
        String[] _prefixedFields = new String[_fields.length + 1];
        System.arraycopy(_fields, 0, _prefixedFields, 0, _fields.length);
        _prefixedFields[_fields.length] = fieldNameIdRaw;
        return generatePrefixedFields(tableName, _prefixedFields);
    }

    public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase _db) {
        return upgradeTable(_db, tableName, COLUMNS);
    }

    private void validPrimaryKeyOrThrow() {
        // All three key parts must have had their setters called. A setter called with null still
        // raises the mask and passes this check.
        if (!hasMask(fieldMaskReviewId) || !hasMask(fieldMaskBookId) || !hasMask(fieldMaskUserVid)) {
            throw new RuntimeException("reviewId, bookId, userVid is/are required to generate primaryKey before saving");
        }
    }

    @Override
    public <T extends Domain> void cloneFrom(T _another) {
        // A null argument fails with a NullPointerException at getClass rather than with this
        // message.
        if (!(_another instanceof PayLecture)) {
            throw new RuntimeException("cloneFrom different type " + _another.getClass());
        }
        final PayLecture another = (PayLecture) _another;
        // Copies only the fields the other record has set. The three key setters run after setId
        // and each clears the id mask, so the copied id survives only when the other record has
        // none of reviewId, bookId and userVid set.
        if (another.hasMask(fieldMaskId)) {
            setId(another.getId());
        }
        if (another.hasMask(fieldMaskReviewId)) {
            setReviewId(another.getReviewId());
        }
        if (another.hasMask(fieldMaskBookId)) {
            setBookId(another.getBookId());
        }
        if (another.hasMask(fieldMaskUserVid)) {
            setUserVid(another.getUserVid());
        }
        if (another.hasMask(fieldMaskIdx)) {
            setIdx(another.getIdx());
        }
        if (another.hasMask(fieldMaskAudioId)) {
            setAudioId(another.getAudioId());
        }
        if (another.hasMask(fieldMaskTitle)) {
            setTitle(another.getTitle());
        }
        if (another.hasMask(fieldMaskSoldOut)) {
            setSoldOut(another.getSoldOut());
        }
        if (another.hasMask(fieldMaskPaid)) {
            setPaid(another.getPaid());
        }
        if (another.hasMask(fieldMaskPrice)) {
            setPrice(another.getPrice());
        }
        if (another.hasMask(fieldMaskPayType)) {
            setPayType(another.getPayType());
        }
    }

    @Override
    public void convertFrom(Cursor _cursor) {
        final String[] _columns = _cursor.getColumnNames();
        if (_columns == null || !(_cursor instanceof AbstractCursor)) { return; }
        final AbstractCursor _sc = (AbstractCursor) _cursor;
        // A true result means the cache filled this object, and the cursor is not read.
        if (Cache.from(_sc.getDatabase()).getCache(PayLecture.class).clone(_sc, this, null)) {
            return;
        }
        for (int i = 0; i < _columns.length; i++) {
            // Each column name's hash code is compared with the fields' stored constants in turn.
            // Unmatched names are skipped, and each match sets the field and its mask.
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
            if (_columnHashCode == fieldHashCodeBookId) {
                this.bookId = _sc.getString(i);
                this.setMask(fieldMaskBookId);
                continue;
            }
            if (_columnHashCode == fieldHashCodeUserVid) {
                this.userVid = _sc.getString(i);
                this.setMask(fieldMaskUserVid);
                continue;
            }
            if (_columnHashCode == fieldHashCodeIdx) {
                this.idx = _sc.getInt(i);
                this.setMask(fieldMaskIdx);
                continue;
            }
            if (_columnHashCode == fieldHashCodeAudioId) {
                this.audioId = _sc.getString(i);
                this.setMask(fieldMaskAudioId);
                continue;
            }
            if (_columnHashCode == fieldHashCodeTitle) {
                this.title = _sc.getString(i);
                this.setMask(fieldMaskTitle);
                continue;
            }
            if (_columnHashCode == fieldHashCodeSoldOut) {
                this.soldOut = _sc.getInt(i);
                this.setMask(fieldMaskSoldOut);
                continue;
            }
            if (_columnHashCode == fieldHashCodePaid) {
                this.paid = _sc.getInt(i);
                this.setMask(fieldMaskPaid);
                continue;
            }
            if (_columnHashCode == fieldHashCodePrice) {
                // Price is overwritten only when its column is in the cursor; a select without it
                // leaves the -1 default and the mask unset.
                this.price = _sc.getInt(i);
                this.setMask(fieldMaskPrice);
                continue;
            }
            if (_columnHashCode == fieldHashCodePayType) {
                this.payType = _sc.getInt(i);
                this.setMask(fieldMaskPayType);
                continue;
            }
        }
        // Caching needs exactly eleven columns, the size of COLUMNS. getPrimaryKeyValue then
        // returns the loaded id when the id column was read; otherwise it derives the id from the
        // key columns, throwing if one of them was not read.
        if (COLUMNS.size() == _columns.length) {
            Cache.from(_sc.getDatabase()).getCache(PayLecture.class).put(getPrimaryKeyValue(), this);
        }
    }

    @Override
    public ContentValues convertTo() {
        final ContentValues _values = new ContentValues();
        // Only masked fields go into the values, so price keeps its -1 default out of them until
        // setPrice or a load marks it.
        if (this.hasMask(fieldMaskId)) {
            _values.put(fieldNameIdRaw, this.id);
        }
        if (this.hasMask(fieldMaskReviewId)) {
            _values.put(fieldNameReviewIdRaw, this.reviewId);
        }
        if (this.hasMask(fieldMaskBookId)) {
            // Like the other string fields, bookId is put as given, null included, once its mask
            // is set.
            _values.put(fieldNameBookIdRaw, this.bookId);
        }
        if (this.hasMask(fieldMaskUserVid)) {
            _values.put(fieldNameUserVidRaw, this.userVid);
        }
        if (this.hasMask(fieldMaskIdx)) {
            _values.put(fieldNameIdxRaw, this.idx);
        }
        if (this.hasMask(fieldMaskAudioId)) {
            _values.put(fieldNameAudioIdRaw, this.audioId);
        }
        if (this.hasMask(fieldMaskTitle)) {
            _values.put(fieldNameTitleRaw, this.title);
        }
        if (this.hasMask(fieldMaskSoldOut)) {
            _values.put(fieldNameSoldOutRaw, this.soldOut);
        }
        if (this.hasMask(fieldMaskPaid)) {
            _values.put(fieldNamePaidRaw, this.paid);
        }
        if (this.hasMask(fieldMaskPrice)) {
            _values.put(fieldNamePriceRaw, this.price);
        }
        if (this.hasMask(fieldMaskPayType)) {
            _values.put(fieldNamePayTypeRaw, this.payType);
        }
        return _values;
    }

    @Override
    public String getPrimaryKeyName() {
        return primaryKey;
    }

    @Override
    protected void generatePrimaryKeyOrThrow() {
        // Stops before any key is computed when a key part was never set.
        validPrimaryKeyOrThrow();
        final int _key = generateId();
        // A hand-set id must equal the derived one. For example, setId(7) after all three key
        // setters throws unless 7 is what generateId returns; calling a key setter after setId
        // clears the mask and skips this check.
        if (hasMask(fieldMaskId) && _key != this.id) {
            throw new RuntimeException(String.format("id=%d is not match to generateId(reviewId, bookId, userVid)=%d", this.id, _key));
        }
        // The derived id is stored with its mask, so convertTo writes it.
        this.setId(_key);
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    private int id;
    private final static int fieldMaskId = 1;
    public final static String fieldNameId = "PayLecture.id";
    public final static String fieldNameIdRaw = "id";
    private final static int fieldHashCodeId = -894724572;

    private final static String primaryKey = fieldNameIdRaw;

    /** Derived from reviewId, bookId, userVid on first access; throws when they were never set. */
    public int getId() {
        // Without the mask, the id is computed from the three key parts and stored with its mask.
        // It is reused until one of those parts changes.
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
        return hashId(reviewId, bookId, userVid);
    }

    public void setId(int _id) {
        this.setMask(fieldMaskId);
        this.id = _id;
    }

    private String reviewId;
    private final static int fieldMaskReviewId = 2;
    public final static String fieldNameReviewId = "PayLecture.reviewId";
    public final static String fieldNameReviewIdRaw = "reviewId";
    private final static int fieldHashCodeReviewId = -525899556;

    public String getReviewId() {
        return this.reviewId;
    }

    public void setReviewId(String _reviewId) {
        this.setMask(fieldMaskReviewId);
        // Clearing the id mask keeps the id in step with the key: the old value is recomputed at
        // the next getId.
        this.clearMask(fieldMaskId);
        this.reviewId = _reviewId;
    }

    private String bookId;
    private final static int fieldMaskBookId = 3;
    public final static String fieldNameBookId = "PayLecture.bookId";
    public final static String fieldNameBookIdRaw = "bookId";
    private final static int fieldHashCodeBookId = -1245115795;

    public String getBookId() {
        return this.bookId;
    }

    public void setBookId(String _bookId) {
        this.setMask(fieldMaskBookId);
        // bookId is a key part too, so its setter drops the id mask just as setReviewId does; the
        // same holds for setUserVid.
        this.clearMask(fieldMaskId);
        this.bookId = _bookId;
    }

    private String userVid;
    private final static int fieldMaskUserVid = 4;
    public final static String fieldNameUserVid = "PayLecture.userVid";
    public final static String fieldNameUserVidRaw = "userVid";
    private final static int fieldHashCodeUserVid = -155680547;

    public String getUserVid() {
        return this.userVid;
    }

    public void setUserVid(String _userVid) {
        this.setMask(fieldMaskUserVid);
        this.clearMask(fieldMaskId);
        this.userVid = _userVid;
    }

    private int idx;
    private final static int fieldMaskIdx = 5;
    public final static String fieldNameIdx = "PayLecture.idx";
    public final static String fieldNameIdxRaw = "idx";
    private final static int fieldHashCodeIdx = -1966657836;

    public int getIdx() {
        return this.idx;
    }

    public void setIdx(int _idx) {
        this.setMask(fieldMaskIdx);
        // idx is not a key part, so its setter keeps the id mask. The same holds for audioId,
        // title, soldOut, paid, price and payType.
        this.idx = _idx;
    }

    private String audioId;
    private final static int fieldMaskAudioId = 6;
    public final static String fieldNameAudioId = "PayLecture.audioId";
    public final static String fieldNameAudioIdRaw = "audioId";
    private final static int fieldHashCodeAudioId = -669795288;

    public String getAudioId() {
        return this.audioId;
    }

    public void setAudioId(String _audioId) {
        this.setMask(fieldMaskAudioId);
        this.audioId = _audioId;
    }

    private String title;
    private final static int fieldMaskTitle = 7;
    public final static String fieldNameTitle = "PayLecture.title";
    public final static String fieldNameTitleRaw = "title";
    private final static int fieldHashCodeTitle = -162262865;

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String _title) {
        this.setMask(fieldMaskTitle);
        this.title = _title;
    }

    private int soldOut;
    private final static int fieldMaskSoldOut = 8;
    public final static String fieldNameSoldOut = "PayLecture.soldOut";
    public final static String fieldNameSoldOutRaw = "soldOut";
    private final static int fieldHashCodeSoldOut = -2039163279;

    public int getSoldOut() {
        return this.soldOut;
    }

    public void setSoldOut(int _soldOut) {
        this.setMask(fieldMaskSoldOut);
        this.soldOut = _soldOut;
    }

    private int paid;
    private final static int fieldMaskPaid = 9;
    public final static String fieldNamePaid = "PayLecture.paid";
    public final static String fieldNamePaidRaw = "paid";
    private final static int fieldHashCodePaid = -836645483;

    public int getPaid() {
        return this.paid;
    }

    public void setPaid(int _paid) {
        this.setMask(fieldMaskPaid);
        this.paid = _paid;
    }

    /*
     * The lecture's price (fen) and payType bits (64: limited free), as the server sends them with
     * each lecture of the list and the chapter-buy list reads them back. The price stays -1 until
     * it is known, so a lecture of unknown price is never taken as free.
     */
    private int price = -1;
    private final static int fieldMaskPrice = 10;
    public final static String fieldNamePrice = "PayLecture.price";
    public final static String fieldNamePriceRaw = "price";
    private final static int fieldHashCodePrice = -165699680;

    public int getPrice() {
        return this.price;
    }

    /**
     * Any value, -1 included, is stored and marked set, so an explicit setPrice(-1) is written by
     * convertTo while the untouched default is not.
     */
    public void setPrice(int _price) {
        this.setMask(fieldMaskPrice);
        this.price = _price;
    }

    private int payType;
    private final static int fieldMaskPayType = 11;
    public final static String fieldNamePayType = "PayLecture.payType";
    public final static String fieldNamePayTypeRaw = "payType";
    private final static int fieldHashCodePayType = -795945831;

    public int getPayType() {
        return this.payType;
    }

    public void setPayType(int _payType) {
        this.setMask(fieldMaskPayType);
        this.payType = _payType;
    }

    /**
     * The insertion order of this LinkedHashMap fixes the column order: id, reviewId, bookId,
     * userVid, idx, audioId, title, soldOut, paid, price, payType. Its size, eleven, is the count
     * convertFrom checks before caching.
     */
    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
    public final static String tableName = "PayLecture";
    static {
        COLUMNS.put(fieldNameIdRaw, "integer primary key");
        COLUMNS.put(fieldNameReviewIdRaw, "varchar");
        COLUMNS.put(fieldNameBookIdRaw, "varchar");
        COLUMNS.put(fieldNameUserVidRaw, "varchar");
        COLUMNS.put(fieldNameIdxRaw, "integer");
        COLUMNS.put(fieldNameAudioIdRaw, "varchar");
        COLUMNS.put(fieldNameTitleRaw, "varchar");
        COLUMNS.put(fieldNameSoldOutRaw, "integer");
        COLUMNS.put(fieldNamePaidRaw, "integer");
        COLUMNS.put(fieldNamePriceRaw, "integer");
        COLUMNS.put(fieldNamePayTypeRaw, "integer");
    }

    @Override
    public String toString() {
        final StringBuilder _sb = new StringBuilder();
        _sb.append("reviewId=").append(getReviewId()).append(", ");
        _sb.append("bookId=").append(getBookId()).append(", ");
        _sb.append("userVid=").append(getUserVid()).append(", ");
        // Only the three key parts are shown; the trailing ", " after the last one is cut off,
        // e.g. "reviewId=r, bookId=b, userVid=u".
        return _sb.substring(0, _sb.length() - 2);
    }

    @Override
    public PayLecture clone() throws CloneNotSupportedException {
        // The cast narrows the result of super.clone to PayLecture.
        return (PayLecture) super.clone();
    }

}
