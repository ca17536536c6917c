/*
 * Maps one PresentDetail row, keyed by an id derived from pid, to an object whose book, gift and
 * refund columns hold a related record's row id. Its receiver column holds a comma-joined list of
 * row ids. convertTo writes those ids and passes each related object to addFlatDomainForUpdate.
 * convertFrom rebuilds book, gift and refund only when the same cursor carries that record's
 * prefixed columns, and it never fills receiver. Setters raise a per-field mask that both
 * conversions follow, and setPid drops the id mask so the id is derived again. The msg list
 * travels on the object but has no column.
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
 * A gift as its detail page shows it (pid is the gift id): the book, the gift state, who received it
 * and any refund. Related rows are saved with it; GiftService reads them back by pid.
 */
public class PresentDetail extends Domain implements Cloneable {

    public static void createTable(SQLiteDatabase _db) {
        // COLUMNS has six entries: book, gift and refund are integer columns and receiver is a
        // varchar, matching what convertTo writes into them.
        createTable(_db, tableName, COLUMNS);
    }

    public static void createIndex(SQLiteDatabase _db) {
    }

    static public void delete(SQLiteDatabase _db, String _where, String[] _whereArgs) {
        _db.delete(tableName, _where, _whereArgs);
    }

    public static void dropTable(SQLiteDatabase _db) {
        dropTable(_db, tableName);
    }

    /** The row id is a hash of pid. */
    public static int generateId(String pid) {
        return hashId(pid);
    }

    public static String getAllQueryFields() {
        return generatePrefixedFields(tableName, new String[] {
            fieldNameIdRaw, fieldNamePidRaw, fieldNameBookRaw, fieldNameGiftRaw, fieldNameReceiverRaw, fieldNameRefundRaw,
        });
    }

    /** The primary key column is always part of the result (appended when left out). */
    public static String getQueryFields(String... _fields) {
        for (int i = 0; i < _fields.length; i++) {
            // Elements must be non-null; with "id" already listed, the fields are used as given.
            if (_fields[i].equals(fieldNameIdRaw)) {
                return generatePrefixedFields(tableName, _fields);
            }
        }
        // Otherwise "id" is appended to a copy, e.g. ("pid", "gift") becomes ("pid", "gift",
        // "id").
        String[] _prefixedFields = new String[_fields.length + 1];
        System.arraycopy(_fields, 0, _prefixedFields, 0, _fields.length);
        _prefixedFields[_fields.length] = fieldNameIdRaw;
        return generatePrefixedFields(tableName, _prefixedFields);
    }

    public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase _db) {
        return upgradeTable(_db, tableName, COLUMNS);
    }

    private void validPrimaryKeyOrThrow() {
        // Only pid feeds the id; the relation fields may stay unset.
        if (!hasMask(fieldMaskPid)) {
            throw new RuntimeException("pid is/are required to generate primaryKey before saving");
        }
    }

    @Override
    public <T extends Domain> void cloneFrom(T _another) {
        // A null argument fails with a NullPointerException at getClass rather than with this
        // message.
        if (!(_another instanceof PresentDetail)) {
            throw new RuntimeException("cloneFrom different type " + _another.getClass());
        }
        final PresentDetail another = (PresentDetail) _another;
        // Masked fields are copied, with the related objects and the receiver list assigned by
        // reference. setPid runs after setId and clears its mask, so the id is kept only when the
        // other record has no pid. msg has no mask and is not copied.
        if (another.hasMask(fieldMaskId)) {
            setId(another.getId());
        }
        if (another.hasMask(fieldMaskPid)) {
            setPid(another.getPid());
        }
        if (another.hasMask(fieldMaskBook)) {
            setBook(another.getBook());
        }
        if (another.hasMask(fieldMaskGift)) {
            setGift(another.getGift());
        }
        if (another.hasMask(fieldMaskReceiver)) {
            setReceiver(another.getReceiver());
        }
        if (another.hasMask(fieldMaskRefund)) {
            setRefund(another.getRefund());
        }
    }

    @Override
    public void convertFrom(Cursor _cursor) {
        final String[] _columns = _cursor.getColumnNames();
        // A cursor without column names, or one that is not an AbstractCursor, is skipped, and the
        // object is left unchanged.
        if (_columns == null || !(_cursor instanceof AbstractCursor)) { return; }
        final AbstractCursor _sc = (AbstractCursor) _cursor;
        // A true result means the cache already filled this object.
        if (Cache.from(_sc.getDatabase()).getCache(PresentDetail.class).clone(_sc, this, null)) {
            return;
        }
        for (int i = 0; i < _columns.length; i++) {
            // Column names are matched by hash code against the stored constants; a name matching
            // none is passed over.
            final int _columnHashCode = _columns[i].hashCode();
            if (_columnHashCode == fieldHashCodeId) {
                this.id = _sc.getInt(i);
                this.setMask(fieldMaskId);
                continue;
            }
            if (_columnHashCode == fieldHashCodePid) {
                this.pid = _sc.getString(i);
                this.setMask(fieldMaskPid);
                continue;
            }
            if (_columnHashCode == fieldHashCodeBook) {
                // Filled only when the query joined the related table: its columns then come in the
                // same cursor ("Book_..."); otherwise the caller looks the row up by the stored id.
                if (!_sc.isNull(i) && _sc.getInt(i) != 0 && joins(_columns, "Book_")) {
                    // The related Book reads its own columns from the same cursor row. A null or 0
                    // id, which convertTo writes for a null book, leaves the field and its mask
                    // unset.
                    final Book _related = new Book();
                    _related.convertFrom(_sc);
                    this.book = _related;
                    this.setMask(fieldMaskBook);
                }
                continue;
            }
            if (_columnHashCode == fieldHashCodeGift) {
                // Filled only when the query joined the related table: its columns then come in the
                // same cursor ("PresentStatus_..."); otherwise the caller looks the row up by the stored id.
                if (!_sc.isNull(i) && _sc.getInt(i) != 0 && joins(_columns, "PresentStatus_")) {
                    // As with book, a 0 id, which is what a null gift is written as, leaves gift
                    // and its mask unset.
                    final PresentStatus _related = new PresentStatus();
                    _related.convertFrom(_sc);
                    this.gift = _related;
                    this.setMask(fieldMaskGift);
                }
                continue;
            }
            if (_columnHashCode == fieldHashCodeReceiver) {
                // The column holds row ids of another table: the caller that joins it fills the field.
                continue;
            }
            if (_columnHashCode == fieldHashCodeRefund) {
                // Filled only when the query joined the related table: its columns then come in the
                // same cursor ("PresentRefund_..."); otherwise the caller looks the row up by the stored id.
                if (!_sc.isNull(i) && _sc.getInt(i) != 0 && joins(_columns, "PresentRefund_")) {
                    // Without the "PresentRefund_" columns in the cursor, refund stays null and
                    // unmasked even when its id is stored.
                    final PresentRefund _related = new PresentRefund();
                    _related.convertFrom(_sc);
                    this.refund = _related;
                    this.setMask(fieldMaskRefund);
                }
                continue;
            }
        }
        // Caching needs exactly six columns, so a query of all six plus joined columns has more
        // and is not cached.
        if (COLUMNS.size() == _columns.length) {
            Cache.from(_sc.getDatabase()).getCache(PresentDetail.class).put(getPrimaryKeyValue(), this);
        }
    }

    @Override
    public ContentValues convertTo() {
        final ContentValues _values = new ContentValues();
        if (this.hasMask(fieldMaskId)) {
            _values.put(fieldNameIdRaw, this.id);
        }
        if (this.hasMask(fieldMaskPid)) {
            _values.put(fieldNamePidRaw, this.pid);
        }
        if (this.hasMask(fieldMaskBook)) {
            // A set but null book writes 0, the value convertFrom treats as no related row; a
            // non-null book writes its primary key.
            _values.put(fieldNameBookRaw, (this.book != null ? this.book.getPrimaryKeyValue() : 0));
            addFlatDomainForUpdate(this.book);
        }
        if (this.hasMask(fieldMaskGift)) {
            _values.put(fieldNameGiftRaw, (this.gift != null ? this.gift.getPrimaryKeyValue() : 0));
            addFlatDomainForUpdate(this.gift);
        }
        if (this.hasMask(fieldMaskReceiver)) {
            // receiver is stored as its records' row ids joined by commas, or "" for a null list.
            _values.put(fieldNameReceiverRaw, joinIds(this.receiver));
            addFlatDomainForUpdate(this.receiver);
        }
        if (this.hasMask(fieldMaskRefund)) {
            _values.put(fieldNameRefundRaw, (this.refund != null ? this.refund.getPrimaryKeyValue() : 0));
            addFlatDomainForUpdate(this.refund);
        }
        return _values;
    }

    @Override
    public String getPrimaryKeyName() {
        return primaryKey;
    }

    @Override
    protected void generatePrimaryKeyOrThrow() {
        // Fails before any key is computed when pid was never set.
        validPrimaryKeyOrThrow();
        final int _key = generateId();
        // A hand-set id must equal the one derived from pid; setting pid after setId clears the
        // mask and skips this check.
        if (hasMask(fieldMaskId) && _key != this.id) {
            throw new RuntimeException(String.format("id=%d is not match to generateId(pid)=%d", this.id, _key));
        }
        this.setId(_key);
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    private int id;
    private final static int fieldMaskId = 1;
    public final static String fieldNameId = "PresentDetail.id";
    public final static String fieldNameIdRaw = "id";
    private final static int fieldHashCodeId = 2032187758;

    private final static String primaryKey = fieldNameIdRaw;

    /** Derived from pid on first access; throws when they were never set. */
    public int getId() {
        // Without the mask, the id is computed from pid and stored with the mask, then reused
        // until setPid is called.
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
        return hashId(pid);
    }

    public void setId(int _id) {
        this.setMask(fieldMaskId);
        this.id = _id;
    }

    private String pid;
    private final static int fieldMaskPid = 2;
    public final static String fieldNamePid = "PresentDetail.pid";
    public final static String fieldNamePidRaw = "pid";
    private final static int fieldHashCodePid = -1426681960;

    public String getPid() {
        return this.pid;
    }

    public void setPid(String _pid) {
        this.setMask(fieldMaskPid);
        // A new pid makes the stored id stale, so getId derives it again.
        this.clearMask(fieldMaskId);
        this.pid = _pid;
    }

    private Book book;
    private final static int fieldMaskBook = 3;
    public final static String fieldNameBook = "PresentDetail.book";
    public final static String fieldNameBookRaw = "book";
    private final static int fieldHashCodeBook = -1277878660;

    public Book getBook() {
        return this.book;
    }

    public void setBook(Book _book) {
        // book is not a key part, so this setter leaves the id mask alone; the gift, receiver and
        // refund setters behave the same.
        this.setMask(fieldMaskBook);
        this.book = _book;
    }

    private PresentStatus gift;
    private final static int fieldMaskGift = 4;
    public final static String fieldNameGift = "PresentDetail.gift";
    public final static String fieldNameGiftRaw = "gift";
    private final static int fieldHashCodeGift = -1277735741;

    public PresentStatus getGift() {
        return this.gift;
    }

    public void setGift(PresentStatus _gift) {
        this.setMask(fieldMaskGift);
        this.gift = _gift;
    }

    private List<PresentReceiveInfo> receiver;
    private final static int fieldMaskReceiver = 5;
    public final static String fieldNameReceiver = "PresentDetail.receiver";
    public final static String fieldNameReceiverRaw = "receiver";
    private final static int fieldHashCodeReceiver = -949957630;

    public List<PresentReceiveInfo> getReceiver() {
        return this.receiver;
    }

    public void setReceiver(List<PresentReceiveInfo> _receiver) {
        this.setMask(fieldMaskReceiver);
        this.receiver = _receiver;
    }

    private PresentRefund refund;
    private final static int fieldMaskRefund = 6;
    public final static String fieldNameRefund = "PresentDetail.refund";
    public final static String fieldNameRefundRaw = "refund";
    private final static int fieldHashCodeRefund = 767830603;

    public PresentRefund getRefund() {
        return this.refund;
    }

    public void setRefund(PresentRefund _refund) {
        this.setMask(fieldMaskRefund);
        this.refund = _refund;
    }

    /**
     * Default gift messages the server sends along with the detail; not a column, never stored.
     */
    private List<String> msg;

    public List<String> getMsg() {
        return this.msg;
    }

    public void setMsg(List<String> _msg) {
        // No mask is raised, so msg never reaches convertTo or cloneFrom, and it does not count
        // toward the cached column total.
        this.msg = _msg;
    }

    /**
     * Insertion order gives id, pid, book, gift, receiver, refund. The size, six, is what
     * convertFrom compares against before caching.
     */
    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
    public final static String tableName = "PresentDetail";
    static {
        COLUMNS.put(fieldNameIdRaw, "integer primary key");
        COLUMNS.put(fieldNamePidRaw, "varchar");
        COLUMNS.put(fieldNameBookRaw, "integer");
        COLUMNS.put(fieldNameGiftRaw, "integer");
        COLUMNS.put(fieldNameReceiverRaw, "varchar");
        COLUMNS.put(fieldNameRefundRaw, "integer");
    }

    @Override
    public String toString() {
        final StringBuilder _sb = new StringBuilder();
        _sb.append("pid=").append(getPid()).append(", ");
        // Only pid is shown, e.g. "pid=p1", after the trailing ", " is cut off.
        return _sb.substring(0, _sb.length() - 2);
    }

    @Override
    public PresentDetail clone() throws CloneNotSupportedException {
        return (PresentDetail) super.clone();
    }

    private static boolean joins(String[] _columns, String _prefix) {
        // Any column name starting with the prefix counts. Null names are skipped, and an empty
        // array gives false.
        for (String _c : _columns) {
            if (_c != null && _c.startsWith(_prefix)) {
                return true;
            }
        }
        return false;
    }

    /** A relation column stores the row ids of the related rows, comma-joined ("1,2,3"). */
    private static String joinIds(List<? extends Domain> _list) {
        // Both a null list and an empty list store "".
        if (_list == null) {
            return "";
        }
        final StringBuilder _sb = new StringBuilder();
        for (Domain _d : _list) {
            // Null elements are skipped without leaving an empty slot: records with primary keys 7
            // and 9 around a null give "7,9".
            if (_d == null) {
                continue;
            }
            // The comma goes before every id but the first, so there is no trailing separator.
            if (_sb.length() > 0) {
                _sb.append(',');
            }
            _sb.append(_d.getPrimaryKeyValue());
        }
        return _sb.toString();
    }

}
