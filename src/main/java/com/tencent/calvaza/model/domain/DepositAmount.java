/*
 * Maps one row of the DepositAmount SQLite table to an object whose int id is derived from
 * productid with hashId. Every setter records a per-field mask through the Domain base class, and
 * convertTo writes only masked fields, so an object that sets a few fields carries only those
 * columns. convertFrom fills the object from a cursor by matching column-name hash codes. It first
 * consults a per-database cache and stores the object there only when the cursor carries every
 * column. getId creates the id lazily and generatePrimaryKeyOrThrow checks it, and both need
 * productid to be set first.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashMap;

import moai.storage.Cache;
import moai.storage.Domain;

public class DepositAmount extends Domain implements Cloneable {

    /**
     * Each fieldName* constant joins this name, a dot and the raw column, e.g.
     * "DepositAmount.price".
     */
    public static final String tableName = "DepositAmount";

    public static final String fieldNameId = DepositAmount.tableName + ".id";

    public static final String fieldNameIdRaw = "id";

    public static final String fieldNameProductid = DepositAmount.tableName + ".productid";

    public static final String fieldNameProductidRaw = "productid";

    public static final String fieldNamePrice = DepositAmount.tableName + ".price";

    public static final String fieldNamePriceRaw = "price";

    public static final String fieldNameMoney = DepositAmount.tableName + ".money";

    public static final String fieldNameMoneyRaw = "money";

    public static final String fieldNameGift = DepositAmount.tableName + ".gift";

    public static final String fieldNameGiftRaw = "gift";

    /**
     * Name returned by getPrimaryKeyName; the value stored under it must equal hashId(productid),
     * as generatePrimaryKeyOrThrow enforces.
     */
    private static final String primaryKey = fieldNameIdRaw;

    private static final int fieldCount = 5;

    /**
     * Numbers passed to the Domain methods setMask, hasMask and clearMask to track which fields
     * hold a value; each field has its own number from 1 to 5.
     */
    private static final int fieldMaskId = 1;

    private static final int fieldMaskProductid = 2;

    private static final int fieldMaskPrice = 3;

    private static final int fieldMaskMoney = 4;

    private static final int fieldMaskGift = 5;

    /**
     * Column name to SQL type, kept in insertion order; it drives table creation and upgrade, and
     * its size (5) is how convertFrom recognises a full row.
     */
    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();

    static {
        COLUMNS.put(fieldNameIdRaw, "integer primary key");
        COLUMNS.put(fieldNameProductidRaw, "integer");
        COLUMNS.put(fieldNamePriceRaw, "double");
        COLUMNS.put(fieldNameMoneyRaw, "double");
        COLUMNS.put(fieldNameGiftRaw, "double");
    }

    public static void createTable(final SQLiteDatabase db) {
        Domain.createTable(db, tableName, COLUMNS);
    }

    public static void createIndex(final SQLiteDatabase db) {
    }

    /**
     * field is passed as the selection of the delete, with args bound to its placeholders; no
     * instance is built.
     */
    public static void delete(final SQLiteDatabase db, final String field, final String[] args) {
        db.delete(tableName, field, args);
    }

    public static void dropTable(final SQLiteDatabase db) {
        Domain.dropTable(db, tableName);
    }

    /**
     * Compared in convertFrom with the hashCode of each cursor column name; a column whose hash
     * equals none of these constants is skipped.
     */
    private static final int fieldHashCodeId = 1879638404;

    private static final int fieldHashCodeProductid = -228176447;

    private static final int fieldHashCodePrice = -1468925888;

    private static final int fieldHashCodeMoney = -1471780937;

    private static final int fieldHashCodeGift = -1848776871;

    /**
     * Static form of the id derivation, calling Domain.hashId on the given productid, so a caller
     * can get an id without building an object.
     */
    public static int generateId(int productid) {
        return Domain.hashId(productid);
    }

    public static String getAllQueryFields() {
        return Domain.generatePrefixedFields(tableName, new String[]{fieldNameIdRaw, fieldNameProductidRaw, fieldNamePriceRaw, fieldNameMoneyRaw, fieldNameGiftRaw});
    }

    /**
     * Builds the prefixed select list and always includes id. If "id" is among the names, the list
     * is used as given; otherwise it is appended, so ("price","gift") becomes
     * ("price","gift","id") and an empty call becomes ("id").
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
     * Runs Domain.upgradeTable against COLUMNS, passes the returned column map to the migrateData
     * hook, which has an empty body here, and returns that same map.
     */
    public static LinkedHashMap<String, String> upgradeTable(final SQLiteDatabase db) {
        LinkedHashMap<String, String> upgradeColumns = Domain.upgradeTable(db, tableName, COLUMNS);
        migrateData(db, upgradeColumns);
        return upgradeColumns;
    }

    /**
     * Guards every path that derives the id: without productid there is nothing to hash, so getId,
     * completeString and generatePrimaryKeyOrThrow throw here instead.
     */
    private void validPrimaryKeyOrThrow() {
        if (!hasMask(fieldMaskProductid)) {
            throw new RuntimeException(
                    "productid is/are required to generate primaryKey before saving");
        }
    }

    @Override
    public <T extends Domain> void cloneFrom(T domain) {
        // A null argument fails at this line with NullPointerException, because domain.getClass()
        // is evaluated to build the message.
        if (!(domain instanceof DepositAmount)) {
            throw new RuntimeException("cloneFrom different type " + domain.getClass());
        }
        DepositAmount clone = (DepositAmount) domain;
        // Only fields masked on the source are copied, and they go through the setters so this
        // object's masks are set too; reading the source id with getId cannot generate one, since
        // its mask is already checked.
        if (clone.hasMask(fieldMaskId)) {
            this.setId(clone.getId());
        }
        // Order matters here. setProductid clears the id mask that was set one step above, so
        // after both are copied this object's id is recomputed from productid on the next getId.
        if (clone.hasMask(fieldMaskProductid)) {
            this.setProductid(clone.getProductid());
        }
        if (clone.hasMask(fieldMaskPrice)) {
            this.setPrice(clone.getPrice());
        }
        if (clone.hasMask(fieldMaskMoney)) {
            this.setMoney(clone.getMoney());
        }
        if (clone.hasMask(fieldMaskGift)) {
            this.setGift(clone.getGift());
        }
    }

    /**
     * Lists all five fields. Its getId call may generate and mask the id as a side effect, or
     * throw when neither id nor productid has been set.
     */
    public String completeString() {
        StringBuilder strb = new StringBuilder();
        strb.append("Id=").append(this.getId()).append(" ");
        strb.append("Productid=").append(this.getProductid()).append(" ");
        strb.append("Price=").append(this.getPrice()).append(" ");
        strb.append("Money=").append(this.getMoney()).append(" ");
        strb.append("Gift=").append(this.getGift()).append(" ");
        return strb.toString();
    }

    @Override
    public void convertFrom(Cursor cursor) {
        // Nothing is read unless the cursor is an AbstractCursor, since its database is needed to
        // reach the cache.
        String[] columnNames = cursor.getColumnNames();
        if (columnNames == null || !(cursor instanceof AbstractCursor)) {
            return;
        }
        AbstractCursor abcursor = (AbstractCursor) cursor;
        // When the per-class cache's clone call returns true, the method stops without reading any
        // column.
        if (Cache.from(abcursor.getDatabase()).getCache(DepositAmount.class).clone(abcursor, this, null)) {
            return;
        }
        // Columns are matched by name hash, so their order in the cursor does not matter.
        for (int index = 0; index < columnNames.length; ++index) {
            int key = columnNames[index].hashCode();
            // id and productid always take the cursor value and set their mask. price, money and
            // gift set their mask only when the value read differs from the one held. For example,
            // a fresh object holds price 0.0, so a row with price 0.0 leaves price unmasked, and
            // convertTo then omits it.
            if (key == fieldHashCodeId) {
                this.id = abcursor.getInt(index);
                setMask(fieldMaskId);
                continue;
            }
            if (key == fieldHashCodeProductid) {
                this.productid = abcursor.getInt(index);
                setMask(fieldMaskProductid);
                continue;
            }
            if (key == fieldHashCodePrice) {
                float newPrice = abcursor.getFloat(index);
                if (this.price != newPrice) {
                    this.price = newPrice;
                    setMask(fieldMaskPrice);
                }
                continue;
            }
            if (key == fieldHashCodeMoney) {
                float newMoney = abcursor.getFloat(index);
                if (this.money != newMoney) {
                    this.money = newMoney;
                    setMask(fieldMaskMoney);
                }
                continue;
            }
            if (key == fieldHashCodeGift) {
                float newGift = abcursor.getFloat(index);
                if (this.gift != newGift) {
                    this.gift = newGift;
                    setMask(fieldMaskGift);
                }
                continue;
            }
        }
        // Only a cursor with exactly as many columns as COLUMNS (five) is cached. A projection
        // from getQueryFields("price") has two columns and returns here.
        if (COLUMNS.size() != columnNames.length) {
            return;
        }
        // The cache key comes from getPrimaryKeyValue, that is getId, which returns the id just
        // read.
        Cache.from(abcursor.getDatabase()).getCache(DepositAmount.class).put(getPrimaryKeyValue(), this);
    }

    @Override
    public ContentValues convertTo() {
        // Fields that were never set are left out of the values rather than written as their
        // default 0.
        ContentValues cv = new ContentValues();
        if (hasMask(fieldMaskId)) {
            cv.put(fieldNameIdRaw, this.id);
        }
        if (hasMask(fieldMaskProductid)) {
            cv.put(fieldNameProductidRaw, this.productid);
        }
        if (hasMask(fieldMaskPrice)) {
            cv.put(fieldNamePriceRaw, this.price);
        }
        if (hasMask(fieldMaskMoney)) {
            cv.put(fieldNameMoneyRaw, this.money);
        }
        if (hasMask(fieldMaskGift)) {
            cv.put(fieldNameGiftRaw, this.gift);
        }
        return cv;
    }

    @Override
    protected void generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow();
        int generateId = generateId();
        // With the id unmasked, getId generates and masks it here, so the comparison below can
        // only fail for an id that was set or read after productid.
        int temp = getId();
        if (hasMask(fieldMaskId) && generateId != temp) {
            throw new RuntimeException(
                    String.format("id=%d is not match to generateId(productid)=%d", temp, generateId));
        }
        setId(generateId);
    }

    public float getGift() {
        return this.gift;
    }

    /**
     * Without the id mask, the id is derived: productid is required, and hashId(productid) is
     * stored with its mask, so later calls return the stored value.
     */
    public int getId() {
        if (!hasMask(fieldMaskId)) {
            validPrimaryKeyOrThrow();
            setId(generateId());
        }
        return this.id;
    }

    public float getMoney() {
        return this.money;
    }

    public float getPrice() {
        return this.price;
    }

    @Override
    public String getPrimaryKeyName() {
        return primaryKey;
    }

    @Override
    public int getPrimaryKeyValue() {
        return this.getId();
    }

    public int getProductid() {
        return this.productid;
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    @Override
    protected void onDelete(final SQLiteDatabase db) {
    }

    /**
     * Replace and update both route to updateRelation, whose body is empty in this class.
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

    public void setGift(final float gift) {
        setMask(fieldMaskGift);
        this.gift = gift;
    }

    public void setId(final int id) {
        setMask(fieldMaskId);
        this.id = id;
    }

    public void setMoney(final float money) {
        setMask(fieldMaskMoney);
        this.money = money;
    }

    public void setPrice(final float price) {
        setMask(fieldMaskPrice);
        this.price = price;
    }

    /**
     * Clearing the id mask makes the id follow productid: the next getId recomputes it instead of
     * keeping an id derived from the previous productid.
     */
    public void setProductid(final int productid) {
        setMask(fieldMaskProductid);
        clearMask(fieldMaskId);
        this.productid = productid;
    }

    /**
     * Shows productid only; unlike completeString it never calls getId, so it cannot throw.
     */
    @Override
    public String toString() {
        StringBuilder strb = new StringBuilder();
        strb.append("productid=").append(this.getProductid());
        return strb.toString();
    }

    /**
     * Hashes the productid field even when its mask is unset; the callers in this class run
     * validPrimaryKeyOrThrow first.
     */
    private int generateId() {
        return hashId(this.productid);
    }

    /**
     * Shallow copy through Object.clone; the five fields of this class are primitives, so the copy
     * holds its own values for them.
     */
    @Override
    public DepositAmount clone() throws CloneNotSupportedException {
        return (DepositAmount) super.clone();
    }

    private int id;

    private int productid;

    private float price;

    private float money;

    private float gift;

}
