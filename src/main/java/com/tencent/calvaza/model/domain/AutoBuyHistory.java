/*
 * Maps one auto-buy history record to the AutoBuyHistory table, with a primary key derived from
 * hid and conversion to and from database rows. Each setter records its field number with setMask,
 * and convertTo and cloneFrom act only on fields whose mask is set, so an unset field is left out
 * of writes. The id is hashed from hid and recomputed after any change to hid. convertFrom reads a
 * cursor row or takes a cached copy, and it may put a fully loaded record into the Cache. Book and
 * User are stored by their primary keys.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.LinkedHashMap;

import moai.storage.Cache;
import moai.storage.Domain;

public class AutoBuyHistory extends Domain implements Cloneable {
    /**
     * Each field has a table-qualified name and a Raw bare column name, and the Raw names are the
     * keys of COLUMNS.
     */
    public static final String fieldNameAccountId = "AutoBuyHistory.accountId";
    public static final String fieldNameAccountIdRaw = "accountId";
    public static final String fieldNameBook = "AutoBuyHistory.book";
    public static final String fieldNameBookRaw = "book";
    public static final String fieldNameCount = "AutoBuyHistory.count";
    public static final String fieldNameCountRaw = "count";
    public static final String fieldNameHid = "AutoBuyHistory.hid";
    public static final String fieldNameHidRaw = "hid";
    public static final String fieldNameId = "AutoBuyHistory.id";
    public static final String fieldNameIdRaw = "id";
    public static final String fieldNameLatesttime = "AutoBuyHistory.latesttime";
    public static final String fieldNameLatesttimeRaw = "latesttime";
    public static final String fieldNamePrice = "AutoBuyHistory.price";
    public static final String fieldNamePriceRaw = "price";
    public static final String fieldNameStarttime = "AutoBuyHistory.starttime";
    public static final String fieldNameStarttimeRaw = "starttime";
    public static final String fieldNameType = "AutoBuyHistory.type";
    public static final String fieldNameTypeRaw = "type";
    public static final String fieldNameUser = "AutoBuyHistory.user";
    public static final String fieldNameUserRaw = "user";
    /**
     * Field numbers for setMask and hasMask, not bit values. The methods below repeat them as
     * literals, so a renumbering here must be made there too. fieldCount equals the highest
     * number, and convertFrom caches only when cardinality() reaches that value.
     */
    private static final int fieldMaskId = 1;
    private static final int fieldMaskHid = 2;
    private static final int fieldMaskBook = 3;
    private static final int fieldMaskLatesttime = 4;
    private static final int fieldMaskStarttime = 5;
    private static final int fieldMaskPrice = 6;
    private static final int fieldMaskCount = 7;
    private static final int fieldMaskAccountId = 8;
    private static final int fieldMaskType = 9;
    private static final int fieldMaskUser = 10;
    private static final int fieldCount = 10;

    private static final String primaryKey = "id";

    /**
     * Hashes of "AutoBuyHistory_<field>" that convertFrom compares with each cursor column name's
     * hash to choose the field to fill.
     */
    private static final int fieldHashCodeId = "AutoBuyHistory_id".hashCode();
    private static final int fieldHashCodeHid = "AutoBuyHistory_hid".hashCode();
    private static final int fieldHashCodeBook = "AutoBuyHistory_book".hashCode();
    private static final int fieldHashCodeLatesttime = "AutoBuyHistory_latesttime".hashCode();
    private static final int fieldHashCodeStarttime = "AutoBuyHistory_starttime".hashCode();
    private static final int fieldHashCodePrice = "AutoBuyHistory_price".hashCode();
    private static final int fieldHashCodeCount = "AutoBuyHistory_count".hashCode();
    private static final int fieldHashCodeAccountId = "AutoBuyHistory_accountId".hashCode();
    private static final int fieldHashCodeType = "AutoBuyHistory_type".hashCode();
    private static final int fieldHashCodeUser = "AutoBuyHistory_user".hashCode();

    public static final String tableName = "AutoBuyHistory";

    /**
     * The LinkedHashMap keeps insertion order, so columns follow the order below. id is the
     * integer primary key, and price is held as a float but declared double.
     */
    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap();

    static {
        COLUMNS.put(fieldNameIdRaw, "integer primary key");
        COLUMNS.put(fieldNameHidRaw, "varchar");
        COLUMNS.put(fieldNameBookRaw, "integer");
        COLUMNS.put(fieldNameLatesttimeRaw, "integer");
        COLUMNS.put(fieldNameStarttimeRaw, "integer");
        COLUMNS.put(fieldNamePriceRaw, "double");
        COLUMNS.put(fieldNameCountRaw, "integer");
        COLUMNS.put(fieldNameAccountIdRaw, "integer");
        COLUMNS.put(fieldNameTypeRaw, "integer");
        COLUMNS.put(fieldNameUserRaw, "integer");
    }

    private int accountId;
    private Book book;
    private int count;
    private String hid;
    private int id;
    private Date latesttime;
    private float price;
    private Date starttime;
    private int type;
    private User user;

    public static void createTable(SQLiteDatabase database) {
        createTable(database, tableName, COLUMNS);
    }

    public static void dropTable(SQLiteDatabase database) {
        dropTable(database, tableName);
    }

    /**
     * Runs the inherited upgrade for this table, then passes the resulting column map to
     * migrateData and returns it.
     */
    public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase database) {
        LinkedHashMap<String, String> tmpCOLUMNS;
        tmpCOLUMNS = upgradeTable(database, tableName, COLUMNS);
        migrateData(database, tmpCOLUMNS);
        return tmpCOLUMNS;
    }

    /**
     * Example: getQueryFields("hid", "price") prefixes hid, price and then id, while
     * getQueryFields("id", "hid") passes both names through unchanged. The check for "id" is exact
     * and case-sensitive.
     */
    public static String getQueryFields(String... fields) {
        boolean hasPrimaryKey = false;
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].equals("id")) {
                hasPrimaryKey = true;
                break;
            }
        }
        if (hasPrimaryKey) {
            return generatePrefixedFields(tableName, fields);
        }
        // the primary key is always queried along with the requested fields
        String[] withPrimaryKey = new String[fields.length + 1];
        System.arraycopy(fields, 0, withPrimaryKey, 0, fields.length);
        withPrimaryKey[fields.length] = "id";
        return generatePrefixedFields(tableName, withPrimaryKey);
    }


    /**
     * Lists all ten columns in the same order as COLUMNS.
     */
    public static String getAllQueryFields() {
        String str = generatePrefixedFields(tableName, new String[]{"id", "hid", "book", "latesttime", "starttime", "price", "count", "accountId", "type", "user"});
        return str;
    }

    public static void delete(SQLiteDatabase database, String whereClause, String[] whereArgs) {
        database.delete(tableName, whereClause, whereArgs);
    }

    /**
     * The id is a hash of hid alone, so two records with the same hid get the same id.
     */
    public static int generateId(String hid) {
        return hashId(hid);
    }

    public static void createIndex(SQLiteDatabase database) {
    }

    public static void migrateData(SQLiteDatabase database, LinkedHashMap<String, String> map) {
    }

    public String getPrimaryKeyName() {
        return primaryKey;
    }

    protected String getTableName() {
        return tableName;
    }

    /**
     * Mask 2 means hid has been set, and generateId needs hid.
     */
    private void validPrimaryKeyOrThrow() {
        if (!hasMask(2)) {
            throw new RuntimeException("hid is/are required to generate primaryKey before saving");
        }
    }

    /**
     * Any id that was set must equal the hash of hid. Example: setHid followed by setId(7), where
     * the hash is not 7, throws. Otherwise the id is set to the hash.
     */
    protected void generatePrimaryKeyOrThrow() {
        int id;
        int generatedId;
        validPrimaryKeyOrThrow();
        generatedId = generateId();
        id = getId();
        if (hasMask(1) && generatedId != id) {
            RuntimeException exception = new RuntimeException(String.format("id=%d is not match to generateId(hid)=%d", Integer.valueOf(id), Integer.valueOf(generatedId)));
            throw exception;
        }
        setId(generatedId);
    }

    public int getPrimaryKeyValue() {
        return getId();
    }

    public void setId(int id) {
        setMask(1);
        this.id = id;
    }

    /**
     * Derives the id from hid on first read, so reading it with neither id nor hid set throws.
     */
    public int getId() {
        if (!hasMask(1)) {
            validPrimaryKeyOrThrow();
            setId(generateId());
        }
        return this.id;
    }

    private int generateId() {
        return generateId(hid);
    }

    /**
     * Clearing mask 1 makes the next getId recompute the id from the new hid instead of keeping
     * one hashed from an older value.
     */
    public void setHid(String hid) {
        setMask(2);
        clearMask(1);
        this.hid = hid;
    }

    public String getHid() {
        return this.hid;
    }

    public void setBook(Book book) {
        setMask(3);
        this.book = book;
    }

    public Book getBook() {
        return this.book;
    }

    public void setLatesttime(Date latesttime) {
        setMask(4);
        this.latesttime = latesttime;
    }

    public Date getLatesttime() {
        return this.latesttime;
    }

    public void setStarttime(Date starttime) {
        setMask(5);
        this.starttime = starttime;
    }

    public Date getStarttime() {
        return this.starttime;
    }

    public void setPrice(float price) {
        setMask(6);
        this.price = price;
    }

    public float getPrice() {
        return this.price;
    }

    public void setCount(int count) {
        setMask(7);
        this.count = count;
    }

    public int getCount() {
        return this.count;
    }

    public void setAccountId(int accountId) {
        setMask(8);
        this.accountId = accountId;
    }

    public int getAccountId() {
        return this.accountId;
    }

    public void setType(int type) {
        setMask(9);
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    public void setUser(User user) {
        setMask(10);
        this.user = user;
    }

    public User getUser() {
        return this.user;
    }

    /**
     * Only an AbstractCursor with column names is read, and any other cursor leaves the object
     * unchanged. If the Cache's clone call returns true, the record has been filled from the cache
     * and the row is not read.
     */
    public void convertFrom(Cursor cursor) {
        String[] columnNames = cursor.getColumnNames();
        if (columnNames != null && cursor instanceof AbstractCursor) {
            AbstractCursor abstractCursor = (AbstractCursor) cursor;
            if (Cache.from(abstractCursor.getDatabase()).getCache(AutoBuyHistory.class).clone(abstractCursor, this, null)) {
                return;
            }
            // stays true only if every related domain could be loaded
            boolean dirty = true;
            for (int i = 0; i < columnNames.length; i++) {
                // Columns are matched by hash only, and a column whose hash matches no field is
                // skipped.
                int hashCode = columnNames[i].hashCode();
                if (hashCode == fieldHashCodeId) {
                    this.id = abstractCursor.getInt(i);
                    setMask(1);
                } else if (hashCode == fieldHashCodeHid) {
                    this.hid = abstractCursor.getString(i);
                    setMask(2);
                } else if (hashCode == fieldHashCodeBook) {
                    // The Book reads its own columns from the same cursor row. If getting its
                    // primary key throws, the exception is swallowed and this.book keeps its
                    // earlier value. A Book with no fields set becomes null and clears dirty, and
                    // mask 3 is set only when a Book remains.
                    Book book = new Book();
                    book.convertFrom(abstractCursor);
                    try {
                        book.getPrimaryKeyValue();
                        dirty = dirty & book.cardinality() != 0;
                        if (book.cardinality() == 0) {
                            book = null;
                        }
                        this.book = book;
                    } catch (Exception unused) {
                    }
                    if (this.book != null) {
                        setMask(3);
                    }
                } else if (hashCode == fieldHashCodeLatesttime) {
                    this.latesttime = abstractCursor.getDate(i);
                    setMask(4);
                } else if (hashCode == fieldHashCodeStarttime) {
                    this.starttime = abstractCursor.getDate(i);
                    setMask(5);
                } else if (hashCode == fieldHashCodePrice) {
                    this.price = abstractCursor.getFloat(i);
                    setMask(6);
                } else if (hashCode == fieldHashCodeCount) {
                    this.count = abstractCursor.getInt(i);
                    setMask(7);
                } else if (hashCode == fieldHashCodeAccountId) {
                    this.accountId = abstractCursor.getInt(i);
                    setMask(8);
                } else if (hashCode == fieldHashCodeType) {
                    this.type = abstractCursor.getInt(i);
                    setMask(9);
                } else if (hashCode == fieldHashCodeUser) {
                    // Handled the same way as book, with mask 10.
                    User user = new User();
                    user.convertFrom(abstractCursor);
                    try {
                        user.getPrimaryKeyValue();
                        dirty = dirty & user.cardinality() != 0;
                        if (user.cardinality() == 0) {
                            user = null;
                        }
                        this.user = user;
                    } catch (Exception unused) {
                    }
                    if (this.user != null) {
                        setMask(10);
                    }
                }
            }
            // dirtyGuard receives the record only when it has an id and every related domain
            // loaded.
            if (hasMask(1) && dirty) {
                dirtyGuard(abstractCursor.getDatabase(), tableName, getPrimaryKeyValue()).add(this);
            }
            // Only a record with all ten fields set and its relations loaded goes into the Cache,
            // keyed by its id.
            if (10 == cardinality() && dirty) {
                Cache.from(abstractCursor.getDatabase()).getCache(AutoBuyHistory.class).put(getPrimaryKeyValue(), this);
            }
        }
    }

    /**
     * Builds the values for a write from masked fields only, so a partly filled record updates
     * only those columns.
     */
    public ContentValues convertTo() {
        ContentValues contentValues;

        int primaryKeyValue;
        Date date;
        long date1;
        contentValues = new ContentValues();
        if (hasMask(1)) {
            contentValues.put("id", id);
        }
        if (hasMask(2)) {
            contentValues.put("hid", hid);
        }
        if (hasMask(3)) {
            // A masked but null book writes nothing for its column. Otherwise the Book is queued
            // with addFlatDomainForUpdate and its key is generated or checked, so the stored value
            // is its primary key.
            if (book != null) {
                addFlatDomainForUpdate(book);
                book.generatePrimaryKeyOrThrow();
                primaryKeyValue = book.getPrimaryKeyValue();
                contentValues.put("book", primaryKeyValue);
            }
        }
        if (hasMask(4)) {
            // Dates are stored as epoch milliseconds, and a null date is stored as 0.
            date1 = 0L;
            date = latesttime;
            if (latesttime != null) {
                date1 = date.getTime();
            }
            contentValues.put("latesttime", date1);
        }
        if (hasMask(5)) {
            date1 = 0L;
            date = starttime;
            if (starttime != null) {
                date1 = date.getTime();
            }
            contentValues.put("starttime", date1);
        }
        if (hasMask(6)) {
            contentValues.put("price", price);
        }
        if (hasMask(7)) {
            contentValues.put("count", count);
        }
        if (hasMask(8)) {
            contentValues.put("accountId", accountId);
        }
        if (hasMask(9)) {
            contentValues.put("type", type);
        }
        if (hasMask(10)) {
            // Stored like book: a null user is skipped, and otherwise its primary key is written.
            if (user != null) {
                addFlatDomainForUpdate(user);
                user.generatePrimaryKeyOrThrow();
                primaryKeyValue = user.getPrimaryKeyValue();
                contentValues.put("user", primaryKeyValue);
            }
        }
        return contentValues;
    }


    protected void onReplace(SQLiteDatabase database) {
        updateRelation(database);
    }

    protected void onUpdate(SQLiteDatabase database) {
        updateRelation(database);
    }

    protected void onDelete(SQLiteDatabase database) {
    }

    private void updateRelation(SQLiteDatabase database) {
    }

    /**
     * Book and User are replaced by their own clones, so the copy does not share them.
     * Object.clone copies the other fields.
     */
    public AutoBuyHistory clone() throws CloneNotSupportedException {
        AutoBuyHistory copy = (AutoBuyHistory) super.clone();
        if (hasMask(3)) {
            copy.setBook(getBook().clone());
        }
        if (hasMask(10)) {
            copy.setUser(getUser().clone());
        }
        return copy;
    }

    /**
     * Copies only the source's masked fields, through the setters, so the masks are set here too.
     * Because setHid runs after setId and clears mask 1, a copied id is dropped whenever hid is
     * also copied, and getId later rehashes it from hid.
     */
    public <T extends Domain> void cloneFrom(T domain) {
        if (!(domain instanceof AutoBuyHistory)) {
            throw new RuntimeException("cloneFrom different type " + domain.getClass());
        }
        AutoBuyHistory domainTo = (AutoBuyHistory) domain;
        if (domainTo.hasMask(1)) {
            setId(domainTo.getId());
        }
        if (domainTo.hasMask(2)) {
            setHid(domainTo.getHid());
        }
        if (domainTo.hasMask(3)) {
            setBook(domainTo.getBook());
        }
        if (domainTo.hasMask(4)) {
            setLatesttime(domainTo.getLatesttime());
        }
        if (domainTo.hasMask(5)) {
            setStarttime(domainTo.getStarttime());
        }
        if (domainTo.hasMask(6)) {
            setPrice(domainTo.getPrice());
        }
        if (domainTo.hasMask(7)) {
            setCount(domainTo.getCount());
        }
        if (domainTo.hasMask(8)) {
            setAccountId(domainTo.getAccountId());
        }
        if (domainTo.hasMask(9)) {
            setType(domainTo.getType());
        }
        if (domainTo.hasMask(10)) {
            setUser(domainTo.getUser());
        }
    }

    /**
     * Shows only hid, so printing never starts id generation.
     */
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("hid=");
        stringBuilder.append(getHid());
        return stringBuilder.toString();
    }

    /**
     * Calls getId, so this throws when neither id nor hid is set. Book and User print through
     * their own toString.
     */
    public String completeString(SQLiteDatabase database) {
        StringBuilder sb = new StringBuilder();
        sb.append("Id=");
        sb.append(getId());
        sb.append(" Hid=");
        sb.append(getHid());
        sb.append(" Book=");
        sb.append(getBook());
        sb.append(" Latesttime=");
        sb.append(getLatesttime());
        sb.append(" Starttime=");
        sb.append(getStarttime());
        sb.append(" Price=");
        sb.append(getPrice());
        sb.append(" Count=");
        sb.append(getCount());
        sb.append(" AccountId=");
        sb.append(getAccountId());
        sb.append(" Type=");
        sb.append(getType());
        sb.append(" User=");
        sb.append(getUser());
        sb.append(" ");
        return sb.toString();
    }
}
