/*
 * Maps a collage card record to a SQLite table and back, and tracks which fields have been
 * assigned so that only those are written or copied. Each setter sets a field mask. convertTo
 * turns the masked fields into ContentValues, and convertFrom fills fields from a cursor: it first
 * tries the per-database Cache, and afterwards stores the object there when it counts as complete.
 * The primary key is not chosen freely: it is hashId(productId), computed lazily by getId or
 * checked by generatePrimaryKeyOrThrow before saving, so productId must be set before any key is
 * needed. The members list has no column and is handed on through addFlatDomainForUpdate when
 * values are produced.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.common.collect.Lists;
import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashMap;
import java.util.List;

import moai.storage.Cache;
import moai.storage.Domain;

/**
 * Extends Domain, whose inherited setMask, hasMask, clearMask and cardinality hold the per-field
 * assignment state that every method here reads or writes.
 */
public class CollageCard extends Domain implements Cloneable {

    /**
     * Matches the eighteen mask constants below, including members, which has no table column;
     * convertFrom compares cardinality() against it before caching.
     */
    private static final int fieldCount = 18;

    /**
     * Mask numbers run from 1 to 18 in column order. Each setter sets its own mask, convertTo and
     * cloneFrom read them, and setProductId also clears the id mask.
     */
    private static final int fieldMaskId = 1;
    private static final int fieldMaskProductId = 2;
    private static final int fieldMaskMonths = 3;
    private static final int fieldMaskPrice = 4;
    private static final int fieldMaskIsLimitedTime = 5;
    private static final int fieldMaskIsAutoRenewable = 6;
    private static final int fieldMaskName = 7;
    private static final int fieldMaskSendCoupons = 8;
    private static final int fieldMaskShowIndex = 9;
    private static final int fieldMaskPricePerMonth = 10;
    private static final int fieldMaskCanCollage = 11;
    private static final int fieldMaskCollagePrice = 12;
    private static final int fieldMaskCollageRule = 13;
    private static final int fieldMaskState = 14;
    private static final int fieldMaskCollageId = 15;
    private static final int fieldMaskExpiredTime = 16;
    private static final int fieldMaskLackPerson = 17;
    private static final int fieldMaskMembers = 18;

    /**
     * Qualified names carry the table prefix for places where a column must be named with its
     * table; the Raw names are the bare column keys used in COLUMNS and ContentValues.
     */
    public static final String fieldNameId = "CollageCard.id";
    public static final String fieldNameIdRaw = "id";
    public static final String fieldNameProductId = "CollageCard.productId";
    public static final String fieldNameProductIdRaw = "productId";
    public static final String fieldNameMonths = "CollageCard.months";
    public static final String fieldNameMonthsRaw = "months";
    public static final String fieldNamePrice = "CollageCard.price";
    public static final String fieldNamePriceRaw = "price";
    public static final String fieldNameIsLimitedTime = "CollageCard.isLimitedTime";
    public static final String fieldNameIsLimitedTimeRaw = "isLimitedTime";
    public static final String fieldNameIsAutoRenewable = "CollageCard.isAutoRenewable";
    public static final String fieldNameIsAutoRenewableRaw = "isAutoRenewable";
    public static final String fieldNameName = "CollageCard.name";
    public static final String fieldNameNameRaw = "name";
    public static final String fieldNameSendCoupons = "CollageCard.sendCoupons";
    public static final String fieldNameSendCouponsRaw = "sendCoupons";
    public static final String fieldNameShowIndex = "CollageCard.showIndex";
    public static final String fieldNameShowIndexRaw = "showIndex";
    public static final String fieldNamePricePerMonth = "CollageCard.pricePerMonth";
    public static final String fieldNamePricePerMonthRaw = "pricePerMonth";
    public static final String fieldNameCanCollage = "CollageCard.canCollage";
    public static final String fieldNameCanCollageRaw = "canCollage";
    public static final String fieldNameCollagePrice = "CollageCard.collagePrice";
    public static final String fieldNameCollagePriceRaw = "collagePrice";
    public static final String fieldNameCollageRule = "CollageCard.collageRule";
    public static final String fieldNameCollageRuleRaw = "collageRule";
    public static final String fieldNameState = "CollageCard.state";
    public static final String fieldNameStateRaw = "state";
    public static final String fieldNameCollageId = "CollageCard.collageId";
    public static final String fieldNameCollageIdRaw = "collageId";
    public static final String fieldNameExpiredTime = "CollageCard.expiredTime";
    public static final String fieldNameExpiredTimeRaw = "expiredTime";
    public static final String fieldNameLackPerson = "CollageCard.lackPerson";
    public static final String fieldNameLackPersonRaw = "lackPerson";

    public static final String tableName = "CollageCard";
    /**
     * The id column is the integer primary key and always holds the value derived from productId
     * or one that matches it.
     */
    private static final String primaryKey = "id";

    /**
     * Hashes of "CollageCard_<column>" that convertFrom compares with each cursor column name's
     * hashCode. A cursor column is therefore recognised only when it is named in this prefixed
     * form, e.g. CollageCard_price; the id entry is built with concat but follows the same
     * pattern.
     */
    private static final int fieldHashCodeId = tableName.concat("_").concat(primaryKey).hashCode();
    private static final int fieldHashCodeProductId = (tableName + "_productId").hashCode();
    private static final int fieldHashCodeMonths = (tableName + "_months").hashCode();
    private static final int fieldHashCodePrice = (tableName + "_price").hashCode();
    private static final int fieldHashCodeIsLimitedTime = (tableName + "_isLimitedTime").hashCode();
    private static final int fieldHashCodeIsAutoRenewable = (tableName + "_isAutoRenewable").hashCode();
    private static final int fieldHashCodeName = (tableName + "_name").hashCode();
    private static final int fieldHashCodeSendCoupons = (tableName + "_sendCoupons").hashCode();
    private static final int fieldHashCodeShowIndex = (tableName + "_showIndex").hashCode();
    private static final int fieldHashCodePricePerMonth = (tableName + "_pricePerMonth").hashCode();
    private static final int fieldHashCodeCanCollage = (tableName + "_canCollage").hashCode();
    private static final int fieldHashCodeCollagePrice = (tableName + "_collagePrice").hashCode();
    private static final int fieldHashCodeCollageRule = (tableName + "_collageRule").hashCode();
    private static final int fieldHashCodeState = (tableName + "_state").hashCode();
    private static final int fieldHashCodeCollageId = (tableName + "_collageId").hashCode();
    private static final int fieldHashCodeExpiredTime = (tableName + "_expiredTime").hashCode();
    private static final int fieldHashCodeLackPerson = (tableName + "_lackPerson").hashCode();

    /**
     * Column name to SQL type; the LinkedHashMap keeps insertion order for createTable and
     * upgradeTable. members, mask 18, has no entry here.
     */
    private static final LinkedHashMap<String, String> COLUMNS;

    static {
        COLUMNS = new LinkedHashMap<>();
        COLUMNS.put(fieldNameIdRaw, "integer primary key");
        COLUMNS.put(fieldNameProductIdRaw, "varchar");
        COLUMNS.put(fieldNameMonthsRaw, "integer");
        COLUMNS.put(fieldNamePriceRaw, "integer");
        COLUMNS.put(fieldNameIsLimitedTimeRaw, "integer");
        COLUMNS.put(fieldNameIsAutoRenewableRaw, "integer");
        COLUMNS.put(fieldNameNameRaw, "varchar");
        COLUMNS.put(fieldNameSendCouponsRaw, "integer");
        COLUMNS.put(fieldNameShowIndexRaw, "integer");
        COLUMNS.put(fieldNamePricePerMonthRaw, "integer");
        COLUMNS.put(fieldNameCanCollageRaw, "integer");
        COLUMNS.put(fieldNameCollagePriceRaw, "integer");
        COLUMNS.put(fieldNameCollageRuleRaw, "integer");
        COLUMNS.put(fieldNameStateRaw, "integer");
        COLUMNS.put(fieldNameCollageIdRaw, "varchar");
        COLUMNS.put(fieldNameExpiredTimeRaw, "integer");
        COLUMNS.put(fieldNameLackPersonRaw, "integer");

    }


    public static void createTable(SQLiteDatabase db) {
        createTable(db, tableName, COLUMNS);
    }

    public static void dropTable(SQLiteDatabase db) {
        dropTable(db, tableName);
    }

    /**
     * The map returned by the inherited upgradeTable is passed to migrateData before being
     * returned, so migration runs right after the columns change and within the same call.
     */
    public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase db) {
        LinkedHashMap<String, String> addColumns = upgradeTable(db, tableName, COLUMNS);
        migrateData(db, addColumns);
        return addColumns;
    }

    public static void createIndex(SQLiteDatabase db) {
    }

    public static String getQueryFields(String... fields) {
        return generatePrefixedFields(tableName, fields);
    }

    /**
     * Lists all seventeen stored columns in COLUMNS order with the table prefix; members is absent
     * because it is not stored.
     */
    public static String getAllQueryFields() {
        return generatePrefixedFields(tableName, fieldNameIdRaw, fieldNameProductIdRaw, fieldNameMonthsRaw, fieldNamePriceRaw, fieldNameIsLimitedTimeRaw, fieldNameIsAutoRenewableRaw, fieldNameNameRaw, fieldNameSendCouponsRaw, fieldNameShowIndexRaw, fieldNamePricePerMonthRaw, fieldNameCanCollageRaw, fieldNameCollagePriceRaw, fieldNameCollageRuleRaw, fieldNameStateRaw, fieldNameCollageIdRaw, fieldNameExpiredTimeRaw, fieldNameLackPersonRaw);
    }

    /**
     * Runs straight through db.delete without going through an instance, so instance hooks such as
     * onDelete are not involved.
     */
    public static void delete(SQLiteDatabase db, String where, String[] whereArgs) {
        db.delete(tableName, where, whereArgs);
    }

    /**
     * data migration.
     *
     * @param db the database.
     * @param addColumns the new columns' name to table.
     */
    public static void migrateData(SQLiteDatabase db, LinkedHashMap<String, String> addColumns) {
    }

    /**
     * Holds hashId(productId) once generated; read it through getId, which fills it lazily.
     */
    private int id;

    public void setId(int id) {
        setMask(fieldMaskId);
        this.id = id;
    }

    /**
     * The key is derived only from productId, so without the productId mask neither a lazy getId
     * nor a save can proceed.
     */
    private void validPrimaryKeyOrThrow() {
        if (hasMask(fieldMaskProductId) == false) {
            throw new RuntimeException("productId is/are required to generate primaryKey before saving");
        }
    }

    /**
     * Runs before saving: it derives the id from productId and rejects an explicitly set id that
     * disagrees. For example, setProductId(p) followed by setId(7), where hashId(p) is not 7,
     * throws here.
     */
    @Override
    protected void generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow();

        // getId may itself set the id mask here by generating this same value, in which case the
        // comparison below passes.
        int id = generateId();
        int thisId = getId();
        if (hasMask(fieldMaskId) && id != thisId) {
            throw new RuntimeException(String.format("id=%d is not match to generateId(productId)=%d", thisId, id));
        }

        setId(id);
    }

    /**
     * Static form lets callers compute the key for a productId without an instance, e.g. to build
     * a lookup by product.
     */
    public static int generateId(String productId) {
        return hashId(productId);
    }
    private int generateId() {
        return hashId(productId);
    }

    /**
     * Derives and stores the id the first time it is read after productId changes; throws when
     * productId was never set and no id was assigned.
     */
    public int getId() {
        if (hasMask(fieldMaskId) == false) {
            validPrimaryKeyOrThrow();
            setId(generateId());
        }
        return id;
    }

    private String productId;

    /**
     * Clearing the id mask makes getId re-derive the key from the new productId, so the old id is
     * neither written by convertTo nor returned afterwards.
     */
    public void setProductId(String productId) {
        setMask(fieldMaskProductId);
        clearMask(fieldMaskId);
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    private int months;

    public void setMonths(int months) {
        setMask(fieldMaskMonths);
        this.months = months;
    }

    public int getMonths() {
        return months;
    }

    private int price;

    public void setPrice(int price) {
        setMask(fieldMaskPrice);
        this.price = price;
    }

    public int getPrice() {
        return price;
    }

    private int isLimitedTime;

    public void setIsLimitedTime(int isLimitedTime) {
        setMask(fieldMaskIsLimitedTime);
        this.isLimitedTime = isLimitedTime;
    }

    public int getIsLimitedTime() {
        return isLimitedTime;
    }

    private int isAutoRenewable;

    public void setIsAutoRenewable(int isAutoRenewable) {
        setMask(fieldMaskIsAutoRenewable);
        this.isAutoRenewable = isAutoRenewable;
    }

    public int getIsAutoRenewable() {
        return isAutoRenewable;
    }

    private String name;

    public void setName(String name) {
        setMask(fieldMaskName);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    private int sendCoupons;

    public void setSendCoupons(int sendCoupons) {
        setMask(fieldMaskSendCoupons);
        this.sendCoupons = sendCoupons;
    }

    public int getSendCoupons() {
        return sendCoupons;
    }

    private int showIndex;

    public void setShowIndex(int showIndex) {
        setMask(fieldMaskShowIndex);
        this.showIndex = showIndex;
    }

    public int getShowIndex() {
        return showIndex;
    }

    private int pricePerMonth;

    public void setPricePerMonth(int pricePerMonth) {
        setMask(fieldMaskPricePerMonth);
        this.pricePerMonth = pricePerMonth;
    }

    public int getPricePerMonth() {
        return pricePerMonth;
    }

    private int canCollage;

    public void setCanCollage(int canCollage) {
        setMask(fieldMaskCanCollage);
        this.canCollage = canCollage;
    }

    public int getCanCollage() {
        return canCollage;
    }

    private int collagePrice;

    public void setCollagePrice(int collagePrice) {
        setMask(fieldMaskCollagePrice);
        this.collagePrice = collagePrice;
    }

    public int getCollagePrice() {
        return collagePrice;
    }

    private int collageRule;

    public void setCollageRule(int collageRule) {
        setMask(fieldMaskCollageRule);
        this.collageRule = collageRule;
    }

    public int getCollageRule() {
        return collageRule;
    }

    private int state;

    public void setState(int state) {
        setMask(fieldMaskState);
        this.state = state;
    }

    public int getState() {
        return state;
    }

    private String collageId;

    public void setCollageId(String collageId) {
        setMask(fieldMaskCollageId);
        this.collageId = collageId;
    }

    public String getCollageId() {
        return collageId;
    }

    /**
     * Read and written as a long, unlike the int columns; an SQLite integer column holds the full
     * 64-bit value.
     */
    private long expiredTime;

    public void setExpiredTime(long expiredTime) {
        setMask(fieldMaskExpiredTime);
        this.expiredTime = expiredTime;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    private int lackPerson;

    public void setLackPerson(int lackPerson) {
        setMask(fieldMaskLackPerson);
        this.lackPerson = lackPerson;
    }

    public int getLackPerson() {
        return lackPerson;
    }

    /**
     * Exists only in memory and in the update flow: it has no column, convertFrom never fills it,
     * and its mask is the one fieldCount counts beyond the seventeen columns.
     */
    private List<User> members;

    /**
     * Stores the list reference as given; clone passes a transformed view here.
     */
    public void setMembers(List<User> members) {
        setMask(fieldMaskMembers);
        this.members = members;
    }

    public List<User> getMembers() {
        return members;
    }

    /**
     * Fills this object from the current cursor row. Only an AbstractCursor is used, because its
     * database handle is needed for the cache and dirtyGuard; any other cursor, or one with null
     * column names, leaves the object untouched.
     */
    @Override
    public void convertFrom(Cursor cursor) {
        String[] columns = cursor.getColumnNames();
        if (columns == null || !(cursor instanceof AbstractCursor))
            return;

        AbstractCursor abstractCursor = (AbstractCursor)cursor;

        // When the cache clone succeeds it has filled this object, and the column loop is skipped
        // entirely.
        if (Cache.from(abstractCursor.getDatabase()).getCache(CollageCard.class).clone(abstractCursor, this, null)) {
            return;
        }


        // Unknown columns fall through every branch and are ignored, so a partial projection sets
        // the masks of only the columns it contains.
        for (int i = 0; i < columns.length; i++) {
            final int nameHash = columns[i].hashCode();
            if (nameHash == fieldHashCodeId) {
                id = (int) abstractCursor.getInt(i);
                setMask(fieldMaskId);
            } else if (nameHash == fieldHashCodeProductId) {
                productId = abstractCursor.getString(i);
                setMask(fieldMaskProductId);
            } else if (nameHash == fieldHashCodeMonths) {
                months = (int) abstractCursor.getInt(i);
                setMask(fieldMaskMonths);
            } else if (nameHash == fieldHashCodePrice) {
                price = (int) abstractCursor.getInt(i);
                setMask(fieldMaskPrice);
            } else if (nameHash == fieldHashCodeIsLimitedTime) {
                isLimitedTime = (int) abstractCursor.getInt(i);
                setMask(fieldMaskIsLimitedTime);
            } else if (nameHash == fieldHashCodeIsAutoRenewable) {
                isAutoRenewable = (int) abstractCursor.getInt(i);
                setMask(fieldMaskIsAutoRenewable);
            } else if (nameHash == fieldHashCodeName) {
                name = abstractCursor.getString(i);
                setMask(fieldMaskName);
            } else if (nameHash == fieldHashCodeSendCoupons) {
                sendCoupons = (int) abstractCursor.getInt(i);
                setMask(fieldMaskSendCoupons);
            } else if (nameHash == fieldHashCodeShowIndex) {
                showIndex = (int) abstractCursor.getInt(i);
                setMask(fieldMaskShowIndex);
            } else if (nameHash == fieldHashCodePricePerMonth) {
                pricePerMonth = (int) abstractCursor.getInt(i);
                setMask(fieldMaskPricePerMonth);
            } else if (nameHash == fieldHashCodeCanCollage) {
                canCollage = (int) abstractCursor.getInt(i);
                setMask(fieldMaskCanCollage);
            } else if (nameHash == fieldHashCodeCollagePrice) {
                collagePrice = (int) abstractCursor.getInt(i);
                setMask(fieldMaskCollagePrice);
            } else if (nameHash == fieldHashCodeCollageRule) {
                collageRule = (int) abstractCursor.getInt(i);
                setMask(fieldMaskCollageRule);
            } else if (nameHash == fieldHashCodeState) {
                state = (int) abstractCursor.getInt(i);
                setMask(fieldMaskState);
            } else if (nameHash == fieldHashCodeCollageId) {
                collageId = abstractCursor.getString(i);
                setMask(fieldMaskCollageId);
            } else if (nameHash == fieldHashCodeExpiredTime) {
                expiredTime = (long) abstractCursor.getLong(i);
                setMask(fieldMaskExpiredTime);
            } else if (nameHash == fieldHashCodeLackPerson) {
                lackPerson = (int) abstractCursor.getInt(i);
                setMask(fieldMaskLackPerson);
            }

        }

        // Rows read without an id column are not registered, since getPrimaryKeyValue would
        // otherwise derive the key from productId or throw.
        if (hasMask(fieldMaskId)) {
            dirtyGuard(abstractCursor.getDatabase(), tableName, getPrimaryKeyValue()).add(this);
        }

        // The object is cached only when cardinality() equals fieldCount, which counts the members
        // mask as well as the seventeen columns this loop can set.
        if (fieldCount == cardinality()) {
            Cache.from(abstractCursor.getDatabase()).getCache(CollageCard.class).put(getPrimaryKeyValue(), this);
        }
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    /**
     * Replace and update both route through updateRelation, so relation handling for both writes
     * sits in one method.
     */
    @Override
    protected void onReplace(SQLiteDatabase db) {
        updateRelation(db);
    }

    @Override
    protected void onUpdate(SQLiteDatabase db) {
        updateRelation(db);
    }

    @Override
    protected void onDelete(SQLiteDatabase db) {
    }

    /**
     * Goes through getId, so asking for the key may generate it from productId or throw when
     * neither is set.
     */
    @Override
    public int getPrimaryKeyValue() {
        return getId();
    }

    @Override
    public String getPrimaryKeyName() {
        return primaryKey;
    }

    /**
     * Only masked fields become entries, so an object given values by two setters yields two
     * ContentValues entries, plus the id only if its mask is set.
     */
    @Override
    public ContentValues convertTo() {
        ContentValues cv = new ContentValues();
        // After setProductId clears the id mask, no id is put here; the key then has to come from
        // getId or generatePrimaryKeyOrThrow.
        if (hasMask(fieldMaskId)) {
            cv.put(fieldNameIdRaw, id);
        }
        if (hasMask(fieldMaskProductId)) {
            cv.put(fieldNameProductIdRaw, productId);
        }
        if (hasMask(fieldMaskMonths)) {
            cv.put(fieldNameMonthsRaw, months);
        }
        if (hasMask(fieldMaskPrice)) {
            cv.put(fieldNamePriceRaw, price);
        }
        if (hasMask(fieldMaskIsLimitedTime)) {
            cv.put(fieldNameIsLimitedTimeRaw, isLimitedTime);
        }
        if (hasMask(fieldMaskIsAutoRenewable)) {
            cv.put(fieldNameIsAutoRenewableRaw, isAutoRenewable);
        }
        if (hasMask(fieldMaskName)) {
            cv.put(fieldNameNameRaw, name);
        }
        if (hasMask(fieldMaskSendCoupons)) {
            cv.put(fieldNameSendCouponsRaw, sendCoupons);
        }
        if (hasMask(fieldMaskShowIndex)) {
            cv.put(fieldNameShowIndexRaw, showIndex);
        }
        if (hasMask(fieldMaskPricePerMonth)) {
            cv.put(fieldNamePricePerMonthRaw, pricePerMonth);
        }
        if (hasMask(fieldMaskCanCollage)) {
            cv.put(fieldNameCanCollageRaw, canCollage);
        }
        if (hasMask(fieldMaskCollagePrice)) {
            cv.put(fieldNameCollagePriceRaw, collagePrice);
        }
        if (hasMask(fieldMaskCollageRule)) {
            cv.put(fieldNameCollageRuleRaw, collageRule);
        }
        if (hasMask(fieldMaskState)) {
            cv.put(fieldNameStateRaw, state);
        }
        if (hasMask(fieldMaskCollageId)) {
            cv.put(fieldNameCollageIdRaw, collageId);
        }
        if (hasMask(fieldMaskExpiredTime)) {
            cv.put(fieldNameExpiredTimeRaw, expiredTime);
        }
        if (hasMask(fieldMaskLackPerson)) {
            cv.put(fieldNameLackPersonRaw, lackPerson);
        }
        // members gives no column value. When its mask is set and the list is non-null, the list
        // is passed to addFlatDomainForUpdate instead of going into cv; a null list is skipped.
        if (hasMask(fieldMaskMembers) && members != null) {
            addFlatDomainForUpdate(members);
        }
        return cv;
    }

    private void updateRelation(SQLiteDatabase db) {
    }

    /**
     * Beyond what super.clone copies, members is replaced by a Guava Lists.transform view, which
     * applies cloneFunc(User.class) each time an element is read. A null members list with its
     * mask set makes Lists.transform throw NullPointerException.
     */
    @Override
    public CollageCard clone() throws CloneNotSupportedException {
        final CollageCard object = (CollageCard) (super.clone());
        if (hasMask(fieldMaskMembers)) {
            object.setMembers(Lists.transform(getMembers(), cloneFunc(User.class)));
        }
        return object;
    }

    /**
     * Copies only the fields whose mask is set on source, through the setters so that the same
     * masks are set here; fields unset on source keep their current values.
     */
    @Override
    public <T extends Domain> void cloneFrom(T sourceEntity) {
        // A null source also fails this test, and sourceEntity.getClass() then throws
        // NullPointerException instead of the RuntimeException.
        if (! (sourceEntity instanceof CollageCard)) {
            throw new RuntimeException("cloneFrom different type " + sourceEntity.getClass());
        }
        CollageCard source = (CollageCard)sourceEntity;
        if (source.hasMask(fieldMaskId)) {
            setId(source.getId());
        }
        // setProductId runs after setId and clears the id mask, so a copied id is dropped and
        // getId later re-derives it from the copied productId; when source has no productId the
        // copied id stays masked.
        if (source.hasMask(fieldMaskProductId)) {
            setProductId(source.getProductId());
        }
        if (source.hasMask(fieldMaskMonths)) {
            setMonths(source.getMonths());
        }
        if (source.hasMask(fieldMaskPrice)) {
            setPrice(source.getPrice());
        }
        if (source.hasMask(fieldMaskIsLimitedTime)) {
            setIsLimitedTime(source.getIsLimitedTime());
        }
        if (source.hasMask(fieldMaskIsAutoRenewable)) {
            setIsAutoRenewable(source.getIsAutoRenewable());
        }
        if (source.hasMask(fieldMaskName)) {
            setName(source.getName());
        }
        if (source.hasMask(fieldMaskSendCoupons)) {
            setSendCoupons(source.getSendCoupons());
        }
        if (source.hasMask(fieldMaskShowIndex)) {
            setShowIndex(source.getShowIndex());
        }
        if (source.hasMask(fieldMaskPricePerMonth)) {
            setPricePerMonth(source.getPricePerMonth());
        }
        if (source.hasMask(fieldMaskCanCollage)) {
            setCanCollage(source.getCanCollage());
        }
        if (source.hasMask(fieldMaskCollagePrice)) {
            setCollagePrice(source.getCollagePrice());
        }
        if (source.hasMask(fieldMaskCollageRule)) {
            setCollageRule(source.getCollageRule());
        }
        if (source.hasMask(fieldMaskState)) {
            setState(source.getState());
        }
        if (source.hasMask(fieldMaskCollageId)) {
            setCollageId(source.getCollageId());
        }
        if (source.hasMask(fieldMaskExpiredTime)) {
            setExpiredTime(source.getExpiredTime());
        }
        if (source.hasMask(fieldMaskLackPerson)) {
            setLackPerson(source.getLackPerson());
        }
        // Shares the source's list reference, unlike clone, which builds a transformed view.
        if (source.hasMask(fieldMaskMembers)) {
            setMembers(source.getMembers());
        }
    }

    /**
     * Identifies the card by productId alone and prints null when productId was never set.
     */
    @Override
    public String toString() {
        return "productId=" + this.getProductId();
    }
}
