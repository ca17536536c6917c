/*
 * Maps a card entry to one row of the CollageCardItem SQLite table and back, and tracks which
 * fields are set through the Domain mask. Each setter records its field index in the mask.
 * convertTo writes only masked fields into ContentValues, and convertFrom fills and marks only the
 * fields present in a cursor row, so partial objects stay partial. The row key id is derived from
 * productId by Domain.hashId, either lazily in getId or in generatePrimaryKeyOrThrow. Rows loaded
 * from a cursor pass through a per-database Cache, which may fill the instance instead of the
 * cursor, and which stores instances whose cardinality() reaches fieldCount.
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
 * Holds seventeen column-backed fields plus members, a list of User that has no column in COLUMNS;
 * members reaches the Domain layer only through addFlatDomainForUpdate in convertTo.
 */
public class CollageCardItem extends Domain implements Cloneable {
    /**
     * The Raw names are the bare column keys used in COLUMNS, ContentValues and getQueryFields;
     * the other constants put the table name and a dot in front of them.
     */
    public static final String tableName = "CollageCardItem";
    public static final String fieldNameId = "CollageCardItem.id";
    public static final String fieldNameIdRaw = "id";
    public static final String fieldNameProductId = "CollageCardItem.productId";
    public static final String fieldNameProductIdRaw = "productId";
    public static final String fieldNameMonths = "CollageCardItem.months";
    public static final String fieldNameMonthsRaw = "months";
    public static final String fieldNamePrice = "CollageCardItem.price";
    public static final String fieldNamePriceRaw = "price";
    public static final String fieldNameIsLimitedTime = "CollageCardItem.isLimitedTime";
    public static final String fieldNameIsLimitedTimeRaw = "isLimitedTime";
    public static final String fieldNameIsAutoRenewable = "CollageCardItem.isAutoRenewable";
    public static final String fieldNameIsAutoRenewableRaw = "isAutoRenewable";
    public static final String fieldNameName = "CollageCardItem.name";
    public static final String fieldNameNameRaw = "name";
    public static final String fieldNameSendCoupons = "CollageCardItem.sendCoupons";
    public static final String fieldNameSendCouponsRaw = "sendCoupons";
    public static final String fieldNameShowIndex = "CollageCardItem.showIndex";
    public static final String fieldNameShowIndexRaw = "showIndex";
    public static final String fieldNamePricePerMonth = "CollageCardItem.pricePerMonth";
    public static final String fieldNamePricePerMonthRaw = "pricePerMonth";
    public static final String fieldNameCanCollage = "CollageCardItem.canCollage";
    public static final String fieldNameCanCollageRaw = "canCollage";
    public static final String fieldNameCollagePrice = "CollageCardItem.collagePrice";
    public static final String fieldNameCollagePriceRaw = "collagePrice";
    public static final String fieldNameCollageRule = "CollageCardItem.collageRule";
    public static final String fieldNameCollageRuleRaw = "collageRule";
    public static final String fieldNameState = "CollageCardItem.state";
    public static final String fieldNameStateRaw = "state";
    public static final String fieldNameCollageId = "CollageCardItem.collageId";
    public static final String fieldNameCollageIdRaw = "collageId";
    public static final String fieldNameExpiredTime = "CollageCardItem.expiredTime";
    public static final String fieldNameExpiredTimeRaw = "expiredTime";
    public static final String fieldNameLackPerson = "CollageCardItem.lackPerson";
    public static final String fieldNameLackPersonRaw = "lackPerson";
    /**
     * Column name returned by getPrimaryKeyName; generatePrimaryKeyOrThrow rejects an explicitly
     * set id that differs from the hash of productId.
     */
    private static final String primaryKey = "id";
    // Mask values are field indexes passed to setMask/hasMask, not bit values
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
    /**
     * members has a mask index but no column, so it matters only to convertTo, clone and
     * cloneFrom.
     */
    private static final int fieldMaskMembers = 18;
    /**
     * Equal to the highest mask index, so it covers the 17 column fields and members; convertFrom
     * compares it with cardinality() before caching.
     */
    private static final int fieldCount = 18;
    /**
     * Column name to SQLite type, used by createTable and upgradeTable; a LinkedHashMap keeps the
     * order in which the static block puts them.
     */
    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<>();

    static {
        // SQLite integer columns hold up to 64 bits, so expiredTime, a long in Java, fits under
        // the same integer type as the int fields.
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

    /**
     * Matched in convertFrom against the hash of each cursor column name, so a column is read only
     * when it is named CollageCardItem_<field>, with an underscore rather than the dot used in the
     * fieldName constants.
     */
    final private static int fieldHashCodeId = "CollageCardItem_id".hashCode();
    final private static int fieldHashCodeProductId = "CollageCardItem_productId".hashCode();
    final private static int fieldHashCodeMonths = "CollageCardItem_months".hashCode();
    final private static int fieldHashCodePrice = "CollageCardItem_price".hashCode();
    final private static int fieldHashCodeIsLimitedTime = "CollageCardItem_isLimitedTime".hashCode();
    final private static int fieldHashCodeIsAutoRenewable = "CollageCardItem_isAutoRenewable".hashCode();
    final private static int fieldHashCodeName = "CollageCardItem_name".hashCode();
    final private static int fieldHashCodeSendCoupons = "CollageCardItem_sendCoupons".hashCode();
    final private static int fieldHashCodeShowIndex = "CollageCardItem_showIndex".hashCode();
    final private static int fieldHashCodePricePerMonth = "CollageCardItem_pricePerMonth".hashCode();
    final private static int fieldHashCodeCanCollage = "CollageCardItem_canCollage".hashCode();
    final private static int fieldHashCodeCollagePrice = "CollageCardItem_collagePrice".hashCode();
    final private static int fieldHashCodeCollageRule = "CollageCardItem_collageRule".hashCode();
    final private static int fieldHashCodeState = "CollageCardItem_state".hashCode();
    final private static int fieldHashCodeCollageId = "CollageCardItem_collageId".hashCode();
    final private static int fieldHashCodeExpiredTime = "CollageCardItem_expiredTime".hashCode();
    final private static int fieldHashCodeLackPerson = "CollageCardItem_lackPerson".hashCode();
    private int id;
    private String productId;
    private int months;
    private int price;
    private int isLimitedTime;
    private int isAutoRenewable;
    private String name;
    private int sendCoupons;
    private int showIndex;
    private int pricePerMonth;
    private int canCollage;
    private int collagePrice;
    private int collageRule;
    private int state;
    private String collageId;
    private long expiredTime;
    private int lackPerson;
    /**
     * Not read by convertFrom and not written to values; only setMembers and cloneFrom assign it.
     */
    private List<User> members;

    /**
     * Creates the table from COLUMNS through the Domain helper, with id as the integer primary
     * key.
     */
    public static void createTable(SQLiteDatabase db) {
        createTable(db, tableName, COLUMNS);
    }

    public static void dropTable(SQLiteDatabase db) {
        dropTable(db, tableName);
    }

    /**
     * Passes bare column names and this table's name to generatePrefixedFields; for convertFrom to
     * read the resulting cursor columns, they must come back named CollageCardItem_<field>.
     */
    public static String getQueryFields(String... whichTargets) {
        return generatePrefixedFields(tableName, whichTargets);
    }

    /**
     * Lists all 17 column fields in COLUMNS order; members is left out because it has no column.
     */
    public static String getAllQueryFields() {
        return getQueryFields(fieldNameIdRaw, fieldNameProductIdRaw, fieldNameMonthsRaw, fieldNamePriceRaw, fieldNameIsLimitedTimeRaw, fieldNameIsAutoRenewableRaw, fieldNameNameRaw, fieldNameSendCouponsRaw, fieldNameShowIndexRaw, fieldNamePricePerMonthRaw, fieldNameCanCollageRaw, fieldNameCollagePriceRaw, fieldNameCollageRuleRaw, fieldNameStateRaw, fieldNameCollageIdRaw, fieldNameExpiredTimeRaw, fieldNameLackPersonRaw);
    }

    /**
     * Deletes rows directly through the database without loading them, so this path runs no
     * onDelete and does not touch the Cache entries of those rows.
     */
    public static void delete(SQLiteDatabase db, String whereClause, String[] whereArgs) {
        db.delete(tableName, whereClause, whereArgs);
    }

    /**
     * Empty, so deleting an instance does nothing beyond what Domain itself does.
     */
    @Override
    protected void onDelete(final SQLiteDatabase db) {
    }

    /**
     * Marking id as set makes getId return it unchanged instead of deriving it, and makes
     * generatePrimaryKeyOrThrow compare it with the hash.
     */
    public void setId(int id) {
        setMask(fieldMaskId);
        this.id = id;
    }

    /**
     * Only the productId mask is checked, so a productId that was set to null still passes here.
     */
    private void validPrimaryKeyOrThrow() {
        if (!hasMask(fieldMaskProductId)) {
            throw new RuntimeException("productId is/are required to generate primaryKey before saving");
        }
    }

    /**
     * Throws if productId was never set, or if id was set explicitly to a value other than
     * hashId(productId); otherwise stores the hash as id. For example, productId "p1" with
     * setId(7) throws unless hashId("p1") is 7, while with no setId the hash is simply stored.
     */
    @Override
    protected void generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow();
        int pk = generateId();
        int p = getId();
        if (hasMask(fieldMaskId) && (pk != p)) {
            throw new RuntimeException(String.format("id=%d is not match to generateId(productId)=%d", p, pk));
        }
        setId(pk);
    }

    /**
     * Gives callers the id for a productId without building an instance; it computes the same
     * value as the private overload.
     */
    public static int generateId(String productId) {
        return Domain.hashId(productId);
    }

    /**
     * Reads the current productId field, so its result follows every setProductId call.
     */
    private int generateId() {
        return Domain.hashId(productId);
    }

    @Override
    public int getPrimaryKeyValue() {
        return getId();
    }

    /**
     * Derives id lazily. If id was never set, or was cleared by setProductId, the hash of
     * productId is computed and marked as set, and later calls return it directly. Throws when
     * productId was never set.
     */
    public int getId() {
        if (!hasMask(fieldMaskId)) {
            validPrimaryKeyOrThrow();
            setId(generateId());
        }
        return id;
    }

    /**
     * Clearing the id mask keeps id tied to productId, because the next getId recomputes the hash.
     * Calling setId before setProductId therefore drops the explicit id; call it afterwards.
     */
    public void setProductId(String productId) {
        setMask(fieldMaskProductId);
        clearMask(fieldMaskId);
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public void setMonths(int months) {
        setMask(fieldMaskMonths);
        this.months = months;
    }

    public int getMonths() {
        return months;
    }

    public void setPrice(int price) {
        setMask(fieldMaskPrice);
        this.price = price;
    }

    public int getPrice() {
        return price;
    }

    public void setIsLimitedTime(int isLimitedTime) {
        setMask(fieldMaskIsLimitedTime);
        this.isLimitedTime = isLimitedTime;
    }

    public int getIsLimitedTime() {
        return isLimitedTime;
    }

    public void setIsAutoRenewable(int isAutoRenewable) {
        setMask(fieldMaskIsAutoRenewable);
        this.isAutoRenewable = isAutoRenewable;
    }

    public int getIsAutoRenewable() {
        return isAutoRenewable;
    }

    public void setName(String name) {
        setMask(fieldMaskName);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setSendCoupons(int sendCoupons) {
        setMask(fieldMaskSendCoupons);
        this.sendCoupons = sendCoupons;
    }

    public int getSendCoupons() {
        return this.sendCoupons;
    }

    public void setShowIndex(int showIndex) {
        setMask(fieldMaskShowIndex);
        this.showIndex = showIndex;
    }

    public int getShowIndex() {
        return showIndex;
    }

    public void setPricePerMonth(int pricePerMonth) {
        setMask(fieldMaskPricePerMonth);
        this.pricePerMonth = pricePerMonth;
    }

    public int getPricePerMonth() {
        return pricePerMonth;
    }

    public void setCanCollage(int canCollage) {
        setMask(fieldMaskCanCollage);
        this.canCollage = canCollage;
    }

    public int getCanCollage() {
        return canCollage;
    }

    public void setCollagePrice(int collagePrice) {
        setMask(fieldMaskCollagePrice);
        this.collagePrice = collagePrice;
    }

    public int getCollagePrice() {
        return collagePrice;
    }

    public void setCollageRule(int collageRule) {
        setMask(fieldMaskCollageRule);
        this.collageRule = collageRule;
    }

    public int getCollageRule() {
        return collageRule;
    }

    public void setState(int state) {
        setMask(fieldMaskState);
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setCollageId(String collageId) {
        setMask(fieldMaskCollageId);
        this.collageId = collageId;
    }

    public String getCollageId() {
        return collageId;
    }

    public void setExpiredTime(long expiredTime) {
        setMask(fieldMaskExpiredTime);
        this.expiredTime = expiredTime;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setLackPerson(int lackPerson) {
        setMask(fieldMaskLackPerson);
        this.lackPerson = lackPerson;
    }

    public int getLackPerson() {
        return this.lackPerson;
    }

    /**
     * Stores the caller's list reference; convertTo later passes it to addFlatDomainForUpdate when
     * it is non-null.
     */
    public void setMembers(List<User> members) {
        setMask(fieldMaskMembers);
        this.members = members;
    }

    public List<User> getMembers() {
        return members;
    }

    @Override
    public void convertFrom(Cursor cursor) {
        // With no column names there is nothing to match, so the instance is left unchanged.
        String[] columns = cursor.getColumnNames();
        if (columns == null) {
            return;
        }
        // Only AbstractCursor exposes getDatabase, which both the Cache and dirtyGuard need; any
        // other cursor leaves the instance unchanged.
        if (!(cursor instanceof AbstractCursor)) {
            return;
        }
        AbstractCursor c = (AbstractCursor) cursor;
        // When the per-database cache for this class returns true from clone, the column loop, the
        // dirtyGuard registration and the cache put below are all skipped.
        if (Cache.from(c.getDatabase()).getCache(CollageCardItem.class).clone(c, this, null)) {
            return;
        }
        // Fields whose columns are absent from the cursor keep their earlier values and masks, so
        // a query that selects only some columns yields a partial object.
        for (int i = 0; i < columns.length; i++) {
            int hashCode = columns[i].hashCode();
            if (hashCode == fieldHashCodeId) {
                id = c.getInt(i);
                setMask(fieldMaskId);
            } else if (hashCode == fieldHashCodeProductId) {
                productId = c.getString(i);
                setMask(fieldMaskProductId);
            } else if (hashCode == fieldHashCodeMonths) {
                months = c.getInt(i);
                setMask(fieldMaskMonths);
            } else if (hashCode == fieldHashCodePrice) {
                price = c.getInt(i);
                setMask(fieldMaskPrice);
            } else if (hashCode == fieldHashCodeIsLimitedTime) {
                isLimitedTime = c.getInt(i);
                setMask(fieldMaskIsLimitedTime);
            } else if (hashCode == fieldHashCodeIsAutoRenewable) {
                isAutoRenewable = c.getInt(i);
                setMask(fieldMaskIsAutoRenewable);
            } else if (hashCode == fieldHashCodeName) {
                name = c.getString(i);
                setMask(fieldMaskName);
            } else if (hashCode == fieldHashCodeSendCoupons) {
                sendCoupons = c.getInt(i);
                setMask(fieldMaskSendCoupons);
            } else if (hashCode == fieldHashCodeShowIndex) {
                showIndex = c.getInt(i);
                setMask(fieldMaskShowIndex);
            } else if (hashCode == fieldHashCodePricePerMonth) {
                pricePerMonth = c.getInt(i);
                setMask(fieldMaskPricePerMonth);
            } else if (hashCode == fieldHashCodeCanCollage) {
                canCollage = c.getInt(i);
                setMask(fieldMaskCanCollage);
            } else if (hashCode == fieldHashCodeCollagePrice) {
                collagePrice = c.getInt(i);
                setMask(fieldMaskCollagePrice);
            } else if (hashCode == fieldHashCodeCollageRule) {
                collageRule = c.getInt(i);
                setMask(fieldMaskCollageRule);
            } else if (hashCode == fieldHashCodeState) {
                state = c.getInt(i);
                setMask(fieldMaskState);
            } else if (hashCode == fieldHashCodeCollageId) {
                collageId = c.getString(i);
                setMask(fieldMaskCollageId);
            } else if (hashCode == fieldHashCodeExpiredTime) {
                // expiredTime is the only long field, hence getLong instead of getInt.
                expiredTime = c.getLong(i);
                setMask(fieldMaskExpiredTime);
            } else if (hashCode == fieldHashCodeLackPerson) {
                lackPerson = c.getInt(i);
                setMask(fieldMaskLackPerson);
            }
        }
        // Only rows that carried an id register with dirtyGuard for this table and key. With the
        // id mask set, getPrimaryKeyValue returns the loaded id and does not derive or throw.
        if (hasMask(fieldMaskId)) {
            dirtyGuard(c.getDatabase(), CollageCardItem.tableName, getPrimaryKeyValue()).add(this);
        }
        // Only an instance for which cardinality() equals fieldCount (18) is put in the cache,
        // keyed by its id.
        if (fieldCount == cardinality()) {
            Cache.from(c.getDatabase()).getCache(CollageCardItem.class).put(getPrimaryKeyValue(), this);
        }
    }

    @Override
    public ContentValues convertTo() {
        ContentValues values = new ContentValues();
        // A new object that has only productId set has no id here unless getId or
        // generatePrimaryKeyOrThrow ran first.
        if (hasMask(fieldMaskId)) {
            values.put(fieldNameIdRaw, id);
        }
        if (hasMask(fieldMaskProductId)) {
            values.put(fieldNameProductIdRaw, productId);
        }
        if (hasMask(fieldMaskMonths)) {
            values.put(fieldNameMonthsRaw, months);
        }
        if (hasMask(fieldMaskPrice)) {
            values.put(fieldNamePriceRaw, price);
        }
        if (hasMask(fieldMaskIsLimitedTime)) {
            values.put(fieldNameIsLimitedTimeRaw, isLimitedTime);
        }
        if (hasMask(fieldMaskIsAutoRenewable)) {
            values.put(fieldNameIsAutoRenewableRaw, isAutoRenewable);
        }
        if (hasMask(fieldMaskName)) {
            values.put(fieldNameNameRaw, name);
        }
        if (hasMask(fieldMaskSendCoupons)) {
            values.put(fieldNameSendCouponsRaw, sendCoupons);
        }
        if (hasMask(fieldMaskShowIndex)) {
            values.put(fieldNameShowIndexRaw, showIndex);
        }
        if (hasMask(fieldMaskPricePerMonth)) {
            values.put(fieldNamePricePerMonthRaw, pricePerMonth);
        }
        if (hasMask(fieldMaskCanCollage)) {
            values.put(fieldNameCanCollageRaw, canCollage);
        }
        if (hasMask(fieldMaskCollagePrice)) {
            values.put(fieldNameCollagePriceRaw, collagePrice);
        }
        if (hasMask(fieldMaskCollageRule)) {
            values.put(fieldNameCollageRuleRaw, collageRule);
        }
        if (hasMask(fieldMaskState)) {
            values.put(fieldNameStateRaw, state);
        }
        if (hasMask(fieldMaskCollageId)) {
            values.put(fieldNameCollageIdRaw, collageId);
        }
        if (hasMask(fieldMaskExpiredTime)) {
            values.put(fieldNameExpiredTimeRaw, expiredTime);
        }
        if (hasMask(fieldMaskLackPerson)) {
            values.put(fieldNameLackPersonRaw, lackPerson);
        }
        // members is not a column: the list goes to addFlatDomainForUpdate instead of into values,
        // and a null list is skipped even when its mask is set.
        if (hasMask(fieldMaskMembers) && members != null) {
            addFlatDomainForUpdate(members);
        }
        return values;
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    @Override
    public String getPrimaryKeyName() {
        return primaryKey;
    }

    /**
     * Update and replace both go through updateRelation, which has an empty body, so neither adds
     * work of its own.
     */
    @Override
    protected void onUpdate(final SQLiteDatabase db) {
        updateRelation(db);
    }

    @Override
    protected void onReplace(final SQLiteDatabase db) {
        updateRelation(db);
    }

    private void updateRelation(final SQLiteDatabase db) {
    }

    /**
     * Called by upgradeTable with the column map that it returns; it does nothing here.
     */
    public static void migrateData(SQLiteDatabase db, final LinkedHashMap<String, String> columns) {

    }

    public static void createIndex(SQLiteDatabase db) {
    }

    /**
     * Alters the table to match COLUMNS through the Domain helper, then passes the resulting
     * columns to migrateData and returns them.
     */
    public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase db) {
        LinkedHashMap<String, String> newColumns = upgradeTable(db, tableName, COLUMNS);
        migrateData(db, newColumns);
        return newColumns;
    }

    @Override
    public CollageCardItem clone() throws CloneNotSupportedException {
        final CollageCardItem clonedInstance = (CollageCardItem) super.clone();
        if (hasMask(fieldMaskMembers)) {
            clonedInstance.setMembers(Lists.transform(getMembers(), cloneFunc(User.class)));
        }
        return clonedInstance;
    }

    @Override
    public <T extends Domain> void cloneFrom(T sample) {
        if (!(sample instanceof CollageCardItem)) {
            throw new RuntimeException("cloneFrom different type " + sample.getClass());
        }
        CollageCardItem src = (CollageCardItem) sample;
        if (src.hasMask(fieldMaskId)) {
            // When sample has both id and productId set, setProductId below clears this id mask
            // again, so the next getId re-derives id from productId.
            setId(src.getId());
        }
        if (src.hasMask(fieldMaskProductId)) {
            setProductId(src.getProductId());
        }
        if (src.hasMask(fieldMaskMonths)) {
            setMonths(src.getMonths());
        }
        if (src.hasMask(fieldMaskPrice)) {
            setPrice(src.getPrice());
        }
        if (src.hasMask(fieldMaskIsLimitedTime)) {
            setIsLimitedTime(src.getIsLimitedTime());
        }
        if (src.hasMask(fieldMaskIsAutoRenewable)) {
            setIsAutoRenewable(src.getIsAutoRenewable());
        }
        if (src.hasMask(fieldMaskName)) {
            setName(src.getName());
        }
        if (src.hasMask(fieldMaskSendCoupons)) {
            setSendCoupons(src.getSendCoupons());
        }
        if (src.hasMask(fieldMaskShowIndex)) {
            setShowIndex(src.getShowIndex());
        }
        if (src.hasMask(fieldMaskPricePerMonth)) {
            setPricePerMonth(src.getPricePerMonth());
        }
        if (src.hasMask(fieldMaskCanCollage)) {
            setCanCollage(src.getCanCollage());
        }
        if (src.hasMask(fieldMaskCollagePrice)) {
            setCollagePrice(src.getCollagePrice());
        }
        if (src.hasMask(fieldMaskCollageRule)) {
            setCollageRule(src.getCollageRule());
        }
        if (src.hasMask(fieldMaskState)) {
            setState(src.getState());
        }
        if (src.hasMask(fieldMaskCollageId)) {
            setCollageId(src.getCollageId());
        }
        if (src.hasMask(fieldMaskExpiredTime)) {
            setExpiredTime(src.getExpiredTime());
        }
        if (src.hasMask(fieldMaskLackPerson)) {
            setLackPerson(src.getLackPerson());
        }
        if (src.hasMask(fieldMaskMembers)) {
            // The list reference is shared with sample, not copied.
            setMembers(src.getMembers());
        }
    }

    @Override
    public String toString() {
        // Shows only productId, the field that the key is derived from.
        return fieldNameProductIdRaw + "=" + getProductId();
    }

}
