/*
 * Maps a membership card record to the MemberCard SQLite table through the moai Domain base class.
 * Static methods build the schema from the ordered COLUMNS map, delete rows, produce column lists
 * for queries and upgrade the table. Each instance tracks which of its 22 fields hold values
 * through numbered masks: setters, cloneFrom and convertFrom mark fields, and convertTo and
 * cloneFrom read those marks, so only marked fields are written or copied. convertFrom fills an
 * instance from a cursor, first trying a per-database cache keyed by id, and stores the row there
 * when the cursor returned as many columns as the table has.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashMap;

import moai.storage.Cache;
import moai.storage.Domain;

/**
 * Extends Domain, which supplies setMask, hasMask and the shared table helpers; Cloneable supports
 * the clone override at the end of the class.
 */
public class MemberCard extends Domain implements Cloneable {
    /**
     * Column name to SQL type. LinkedHashMap keeps insertion order, so the schema columns follow
     * the order of the put calls below. createTable and upgradeTable take their schema from this
     * map, and convertFrom compares its size, 22, with the cursor's column count to decide whether
     * to cache the row.
     */
    private static final LinkedHashMap<java.lang.String, java.lang.String> COLUMNS = new LinkedHashMap<>();
    /**
     * Each field has a table-qualified name and a Raw bare name; the bare names are the same
     * strings used as keys in COLUMNS, getAllQueryFields and convertTo.
     */
    public static final java.lang.String fieldNameButtonText = "MemberCard.buttonText";
    public static final java.lang.String fieldNameButtonTextRaw = "buttonText";
    public static final java.lang.String fieldNameDays = "MemberCard.days";
    public static final java.lang.String fieldNameDaysRaw = "days";
    public static final java.lang.String fieldNameDescription = "MemberCard.description";
    public static final java.lang.String fieldNameDescriptionRaw = "description";
    public static final java.lang.String fieldNameId = "MemberCard.id";
    public static final java.lang.String fieldNameIdRaw = "id";
    public static final java.lang.String fieldNameIncentiveGift = "MemberCard.incentiveGift";
    public static final java.lang.String fieldNameIncentiveGiftRaw = "incentiveGift";
    public static final java.lang.String fieldNameIncentivePaySuccMsg = "MemberCard.incentivePaySuccMsg";
    public static final java.lang.String fieldNameIncentivePaySuccMsgRaw = "incentivePaySuccMsg";
    public static final java.lang.String fieldNameIncentiveTitle = "MemberCard.incentiveTitle";
    public static final java.lang.String fieldNameIncentiveTitleRaw = "incentiveTitle";
    public static final java.lang.String fieldNameIsAutoRenewable = "MemberCard.isAutoRenewable";
    public static final java.lang.String fieldNameIsAutoRenewableRaw = "isAutoRenewable";
    public static final java.lang.String fieldNameIsGolden = "MemberCard.isGolden";
    public static final java.lang.String fieldNameIsGoldenRaw = "isGolden";
    public static final java.lang.String fieldNameIsLimitedTime = "MemberCard.isLimitedTime";
    public static final java.lang.String fieldNameIsLimitedTimeRaw = "isLimitedTime";
    public static final java.lang.String fieldNameLabel = "MemberCard.label";
    public static final java.lang.String fieldNameLabelRaw = "label";
    public static final java.lang.String fieldNameMonths = "MemberCard.months";
    public static final java.lang.String fieldNameMonthsRaw = "months";
    public static final java.lang.String fieldNameName = "MemberCard.name";
    public static final java.lang.String fieldNameNameRaw = "name";
    public static final java.lang.String fieldNamePrice = "MemberCard.price";
    public static final java.lang.String fieldNamePricePerMonth = "MemberCard.pricePerMonth";
    public static final java.lang.String fieldNamePricePerMonthRaw = "pricePerMonth";
    public static final java.lang.String fieldNamePriceRaw = "price";
    public static final java.lang.String fieldNameProductId = "MemberCard.productId";
    public static final java.lang.String fieldNameProductIdRaw = "productId";
    public static final java.lang.String fieldNamePromoGroupId = "MemberCard.promoGroupId";
    public static final java.lang.String fieldNamePromoGroupIdRaw = "promoGroupId";
    public static final java.lang.String fieldNamePromoLabel = "MemberCard.promoLabel";
    public static final java.lang.String fieldNamePromoLabelRaw = "promoLabel";
    public static final java.lang.String fieldNamePromoPrice = "MemberCard.promoPrice";
    public static final java.lang.String fieldNamePromoPriceRaw = "promoPrice";
    public static final java.lang.String fieldNamePromoProductId = "MemberCard.promoProductId";
    public static final java.lang.String fieldNamePromoProductIdRaw = "promoProductId";
    public static final java.lang.String fieldNameShowIndex = "MemberCard.showIndex";
    public static final java.lang.String fieldNameShowIndexRaw = "showIndex";
    public static final java.lang.String fieldNameUrl = "MemberCard.url";
    public static final java.lang.String fieldNameUrlRaw = "url";
    /**
     * Equals the number of entries in COLUMNS and the number of mask constants.
     */
    private static final int fieldCount = 22;
    /**
     * Compared in convertFrom with String.hashCode() of each cursor column name, so a column is
     * recognised by its hash rather than by comparing strings; a column whose name changes stops
     * matching unless its constant changes with it.
     */
    private static final int fieldHashCodeButtonText = -341180940;
    private static final int fieldHashCodeDays = -1828113780;
    private static final int fieldHashCodeDescription = -1941222361;
    private static final int fieldHashCodeId = -176203632;
    private static final int fieldHashCodeIncentiveGift = -450021722;
    private static final int fieldHashCodeIncentivePaySuccMsg = 318348557;
    private static final int fieldHashCodeIncentiveTitle = -1053752414;
    private static final int fieldHashCodeIsAutoRenewable = 362928665;
    private static final int fieldHashCodeIsGolden = 420677256;
    private static final int fieldHashCodeIsLimitedTime = -1708669592;
    private static final int fieldHashCodeLabel = -829586593;
    private static final int fieldHashCodeMonths = 94549736;
    private static final int fieldHashCodeName = -1827816256;
    private static final int fieldHashCodePrice = -825379404;
    private static final int fieldHashCodePricePerMonth = 1888735543;
    private static final int fieldHashCodeProductId = -520213163;
    private static final int fieldHashCodePromoGroupId = -1484330720;
    private static final int fieldHashCodePromoLabel = 257301914;
    private static final int fieldHashCodePromoPrice = 261509103;
    private static final int fieldHashCodePromoProductId = -81186288;
    private static final int fieldHashCodeShowIndex = -1392211264;
    private static final int fieldHashCodeUrl = -1167333222;
    /**
     * Field numbers 1 to 22, one per column and numbered in COLUMNS order (id is 1, days is 22),
     * handed to setMask and hasMask to record which fields hold values; no two fields share a
     * number, and a new column needs a new unused one.
     */
    private static final int fieldMaskButtonText = 20;
    private static final int fieldMaskDays = 22;
    private static final int fieldMaskDescription = 8;
    private static final int fieldMaskId = 1;
    private static final int fieldMaskIncentiveGift = 17;
    private static final int fieldMaskIncentivePaySuccMsg = 19;
    private static final int fieldMaskIncentiveTitle = 18;
    private static final int fieldMaskIsAutoRenewable = 10;
    private static final int fieldMaskIsGolden = 9;
    private static final int fieldMaskIsLimitedTime = 11;
    private static final int fieldMaskLabel = 21;
    private static final int fieldMaskMonths = 4;
    private static final int fieldMaskName = 7;
    private static final int fieldMaskPrice = 5;
    private static final int fieldMaskPricePerMonth = 6;
    private static final int fieldMaskProductId = 2;
    private static final int fieldMaskPromoGroupId = 16;
    private static final int fieldMaskPromoLabel = 13;
    private static final int fieldMaskPromoPrice = 14;
    private static final int fieldMaskPromoProductId = 15;
    private static final int fieldMaskShowIndex = 12;
    private static final int fieldMaskUrl = 3;
    /**
     * Same column name that getPrimaryKeyName returns and that getQueryFields appends when a
     * caller leaves it out.
     */
    private static final java.lang.String primaryKey = "id";
    /**
     * Fixed table name passed to every static helper and returned by getTableName.
     */
    public static final java.lang.String tableName = "MemberCard";

    /**
     * Instance values; convertTo writes one to the table only after its mask has been set.
     */
    private int id;
    private java.lang.String productId;
    private java.lang.String url;
    private int months;
    private int price;
    private int pricePerMonth;
    private java.lang.String name;
    private java.lang.String description;
    /**
     * Boolean in memory but stored in an integer column; convertFrom turns only the stored value 1
     * into true.
     */
    private boolean isGolden;
    /**
     * Kept as a plain int, unlike isGolden, so whatever integer the column holds is copied
     * unchanged.
     */
    private int isAutoRenewable;
    private int isLimitedTime;
    private int showIndex;
    private java.lang.String promoLabel;
    private int promoPrice;
    private java.lang.String promoProductId;
    private java.lang.String promoGroupId;
    /**
     * The only double field, read with getDouble and stored in a double column.
     */
    private double incentiveGift;
    private java.lang.String incentiveTitle;
    private java.lang.String incentivePaySuccMsg;
    private java.lang.String buttonText;
    private java.lang.String label;
    private int days;

    static {
        // id comes first as the autoincrement primary key; every later entry follows the order in
        // which the masks are numbered.
        COLUMNS.put("id", "integer primary key autoincrement");
        COLUMNS.put("productId", "varchar");
        COLUMNS.put("url", "varchar");
        COLUMNS.put("months", "integer");
        COLUMNS.put("price", "integer");
        COLUMNS.put("pricePerMonth", "integer");
        COLUMNS.put("name", "varchar");
        COLUMNS.put("description", "varchar");
        COLUMNS.put("isGolden", "integer");
        COLUMNS.put("isAutoRenewable", "integer");
        COLUMNS.put("isLimitedTime", "integer");
        COLUMNS.put("showIndex", "integer");
        COLUMNS.put("promoLabel", "varchar");
        COLUMNS.put("promoPrice", "integer");
        COLUMNS.put("promoProductId", "varchar");
        COLUMNS.put("promoGroupId", "varchar");
        COLUMNS.put("incentiveGift", "double");
        COLUMNS.put("incentiveTitle", "varchar");
        COLUMNS.put("incentivePaySuccMsg", "varchar");
        COLUMNS.put("buttonText", "varchar");
        COLUMNS.put("label", "varchar");
        COLUMNS.put("days", "integer");
    }

    /**
     * Creates the table from the column map through Domain; no extra indexes are added because
     * createIndex adds none.
     */
    public static void createTable(SQLiteDatabase db) {
        Domain.createTable(db, tableName, COLUMNS);
    }

    public static void createIndex(SQLiteDatabase db) {
    }

    /**
     * whereClause and whereArgs go straight to the database delete call against the fixed table
     * name.
     */
    public static void delete(SQLiteDatabase db, java.lang.String whereClause, java.lang.String[] whereArgs) {
        db.delete(tableName, whereClause, whereArgs);
    }

    public static void dropTable(SQLiteDatabase db) {
        Domain.dropTable(db, tableName);
    }

    /**
     * Passes all 22 column names, in COLUMNS order, to Domain.generatePrefixedFields with the
     * table name; a column added to COLUMNS must also be added to this list to be selected by it.
     */
    public static java.lang.String getAllQueryFields() {
        return Domain.generatePrefixedFields(tableName,
                new java.lang.String[]{"id", "productId", "url", "months", "price", "pricePerMonth", "name",
                "description", "isGolden", "isAutoRenewable", "isLimitedTime", "showIndex", "promoLabel",
                "promoPrice", "promoProductId", "promoGroupId", "incentiveGift", "incentiveTitle",
                "incentivePaySuccMsg", "buttonText", "label", "days"});
    }

    /**
     * Returns the prefixed column list for the given fields, adding id when it is missing so the
     * row can still be keyed.
     */
    public static java.lang.String getQueryFields(java.lang.String... fields) {
        // The loop stops at the first "id"; a null element throws NullPointerException from
        // equals, and a null array fails in the for-each.
        boolean isContainPrimaryKey = false;
        for (java.lang.String field : fields) {
            if (field.equals("id")) {
                isContainPrimaryKey = true;
                break;
            }
        }
        // Fields that already contain id are passed on as given, in the caller's order.
        if (isContainPrimaryKey) {
            return Domain.generatePrefixedFields(tableName, fields);
        }
        // Appends id after the caller's fields: ("name", "price") becomes ("name", "price", "id");
        // an empty call becomes ("id").
        java.lang.String[] newFields = new java.lang.String[(fields.length + 1)];
        System.arraycopy(fields, 0, newFields, 0, fields.length);
        newFields[fields.length] = "id";
        return Domain.generatePrefixedFields(tableName, newFields);
    }

    /**
     * Delegates the column comparison to Domain.upgradeTable, hands the returned map to
     * migrateData, and then returns that same map to the caller.
     */
    public static LinkedHashMap<java.lang.String, java.lang.String> upgradeTable(SQLiteDatabase db) {
        LinkedHashMap<java.lang.String, java.lang.String> emptyColumns = Domain.upgradeTable(db, tableName, COLUMNS);
        MemberCard.migrateData(db, emptyColumns);
        return emptyColumns;
    }

    public static void migrateData(SQLiteDatabase db, LinkedHashMap<java.lang.String, java.lang.String> emptyColumns) {
    }

    /**
     * Copies from another MemberCard only the fields whose masks are set on the source, leaving
     * this object's other fields and masks as they were.
     */
    public <T extends Domain> void cloneFrom(T domain) {
        if (domain instanceof MemberCard) {
            MemberCard c = (MemberCard) domain;
            // The source's masks, not its values, decide what is copied; because each copy goes
            // through a setter, every copied field is marked on this instance as well.
            if (c.hasMask(fieldMaskId)) {
                setId(c.getId());
            }
            if (c.hasMask(fieldMaskProductId)) {
                setProductId(c.getProductId());
            }
            if (c.hasMask(fieldMaskUrl)) {
                setUrl(c.getUrl());
            }
            if (c.hasMask(fieldMaskMonths)) {
                setMonths(c.getMonths());
            }
            if (c.hasMask(fieldMaskPrice)) {
                setPrice(c.getPrice());
            }
            if (c.hasMask(fieldMaskPricePerMonth)) {
                setPricePerMonth(c.getPricePerMonth());
            }
            if (c.hasMask(fieldMaskName)) {
                setName(c.getName());
            }
            if (c.hasMask(fieldMaskDescription)) {
                setDescription(c.getDescription());
            }
            if (c.hasMask(fieldMaskIsGolden)) {
                setIsGolden(c.getIsGolden());
            }
            if (c.hasMask(fieldMaskIsAutoRenewable)) {
                setIsAutoRenewable(c.getIsAutoRenewable());
            }
            if (c.hasMask(fieldMaskIsLimitedTime)) {
                setIsLimitedTime(c.getIsLimitedTime());
            }
            if (c.hasMask(fieldMaskShowIndex)) {
                setShowIndex(c.getShowIndex());
            }
            if (c.hasMask(fieldMaskPromoLabel)) {
                setPromoLabel(c.getPromoLabel());
            }
            if (c.hasMask(fieldMaskPromoPrice)) {
                setPromoPrice(c.getPromoPrice());
            }
            if (c.hasMask(fieldMaskPromoProductId)) {
                setPromoProductId(c.getPromoProductId());
            }
            if (c.hasMask(fieldMaskPromoGroupId)) {
                setPromoGroupId(c.getPromoGroupId());
            }
            if (c.hasMask(fieldMaskIncentiveGift)) {
                setIncentiveGift(c.getIncentiveGift());
            }
            if (c.hasMask(fieldMaskIncentiveTitle)) {
                setIncentiveTitle(c.getIncentiveTitle());
            }
            if (c.hasMask(fieldMaskIncentivePaySuccMsg)) {
                setIncentivePaySuccMsg(c.getIncentivePaySuccMsg());
            }
            if (c.hasMask(fieldMaskButtonText)) {
                setButtonText(c.getButtonText());
            }
            if (c.hasMask(fieldMaskLabel)) {
                setLabel(c.getLabel());
            }
            if (c.hasMask(fieldMaskDays)) {
                setDays(c.getDays());
                return;
            }
            return;
        }
        // Reached for any non-MemberCard argument; a null argument fails instanceof and then
        // throws NullPointerException from getClass here.
        throw new RuntimeException("cloneFrom different type " + domain.getClass());
    }

    /**
     * Lists all 22 fields as "Name=value " pairs in column order, marked or not, with a trailing
     * space. A card with only id 3 set starts "Id=3 ProductId=null Url=null Months=0 " and ends
     * "Days=0 ", since Java string concatenation prints null references as "null".
     */
    public java.lang.String completeString() {
        java.lang.String buffer = "" + "Id=" + getId() + " ";
        return ((((((((((((((((((((buffer + "ProductId=" + getProductId() + " ") + "Url=" + getUrl() + " ") + "Months=" + getMonths() + " ") + "Price=" + getPrice() + " ") + "PricePerMonth=" + getPricePerMonth() + " ") + "Name=" + getName() + " ") + "Description=" + getDescription() + " ") + "IsGolden=" + getIsGolden() + " ") + "IsAutoRenewable=" + getIsAutoRenewable() + " ") + "IsLimitedTime=" + getIsLimitedTime() + " ") + "ShowIndex=" + getShowIndex() + " ") + "PromoLabel=" + getPromoLabel() + " ") + "PromoPrice=" + getPromoPrice() + " ") + "PromoProductId=" + getPromoProductId() + " ") + "PromoGroupId=" + getPromoGroupId() + " ") + "IncentiveGift=" + getIncentiveGift() + " ") + "IncentiveTitle=" + getIncentiveTitle() + " ") + "IncentivePaySuccMsg=" + getIncentivePaySuccMsg() + " ") + "ButtonText=" + getButtonText() + " ") + "Label=" + getLabel() + " ") + "Days=" + getDays() + " ";
    }

    /**
     * Fills this object from the cursor's current row and marks the fields it changes; when the
     * cursor is not an AbstractCursor or reports no column names, nothing is read or marked.
     */
    public void convertFrom(Cursor c) {
        java.lang.String[] fields = c.getColumnNames();
        if (fields != null && (c instanceof AbstractCursor)) {
            AbstractCursor ac = (AbstractCursor) c;
            // The cache is looked up per database through the cursor; if its clone returns true it
            // has already filled this object and the column walk is skipped, otherwise each column
            // is matched by hash.
            if (!Cache.from(ac.getDatabase()).getCache(MemberCard.class).clone(ac, this, null)) {
                int position = 0;
                java.lang.String field = null;
                while (position < fields.length) {
                    field = fields[position];
                    int hashCode = field.hashCode();
                    int updateMask = 0;
                    // id is assigned and marked every time it appears, whereas the branches below
                    // mark a field only when the new value differs from the held one.
                    if (hashCode == fieldHashCodeId) {
                        this.id = ac.getInt(position);
                        updateMask = fieldMaskId;
                    } else if (hashCode == fieldHashCodeProductId) {
                        java.lang.String tmp = ac.getString(position);
                        // Strings are compared with != on references, so an equal but distinct
                        // string object still counts as a change and sets the mask; a value found
                        // equal leaves that field's mask as it was.
                        if (this.productId != tmp) {
                            this.productId = tmp;
                            updateMask = fieldMaskProductId;
                        }
                    } else if (hashCode == fieldHashCodeUrl) {
                        java.lang.String tmp2 = ac.getString(position);
                        if (this.url != tmp2) {
                            this.url = tmp2;
                            updateMask = fieldMaskUrl;
                        }
                    } else if (hashCode == fieldHashCodeMonths) {
                        int tmp3 = ac.getInt(position);
                        if (this.months != tmp3) {
                            this.months = tmp3;
                            updateMask = fieldMaskMonths;
                        }
                    } else if (hashCode == fieldHashCodePrice) {
                        int tmp4 = ac.getInt(position);
                        if (this.price != tmp4) {
                            this.price = tmp4;
                            updateMask = fieldMaskPrice;
                        }
                    } else if (hashCode == fieldHashCodePricePerMonth) {
                        int tmp5 = ac.getInt(position);
                        if (this.pricePerMonth != tmp5) {
                            this.pricePerMonth = tmp5;
                            updateMask = fieldMaskPricePerMonth;
                        }
                    } else if (hashCode == fieldHashCodeName) {
                        java.lang.String tmp6 = ac.getString(position);
                        if (this.name != tmp6) {
                            this.name = tmp6;
                            updateMask = fieldMaskName;
                        }
                    } else if (hashCode == fieldHashCodeDescription) {
                        java.lang.String tmp7 = ac.getString(position);
                        if (this.description != tmp7) {
                            this.description = tmp7;
                            updateMask = fieldMaskDescription;
                        }
                    } else if (hashCode == fieldHashCodeIsGolden) {
                        // Only 1 maps to true; 0, 2 or any other stored integer gives false, so a
                        // value other than 0 or 1 is not kept.
                        boolean tmp8 = ac.getInt(position) == 1;
                        if (this.isGolden != tmp8) {
                            this.isGolden = tmp8;
                            updateMask = fieldMaskIsGolden;
                        }
                    } else if (hashCode == fieldHashCodeIsAutoRenewable) {
                        int tmp9 = ac.getInt(position);
                        if (this.isAutoRenewable != tmp9) {
                            this.isAutoRenewable = tmp9;
                            updateMask = fieldMaskIsAutoRenewable;
                        }
                    } else if (hashCode == fieldHashCodeIsLimitedTime) {
                        int tmp10 = ac.getInt(position);
                        if (this.isLimitedTime != tmp10) {
                            this.isLimitedTime = tmp10;
                            updateMask = fieldMaskIsLimitedTime;
                        }
                    } else if (hashCode == fieldHashCodeShowIndex) {
                        int tmp11 = ac.getInt(position);
                        if (this.showIndex != tmp11) {
                            this.showIndex = tmp11;
                            updateMask = fieldMaskShowIndex;
                        }
                    } else if (hashCode == fieldHashCodePromoLabel) {
                        java.lang.String tmp12 = ac.getString(position);
                        if (this.promoLabel != tmp12) {
                            this.promoLabel = tmp12;
                            updateMask = fieldMaskPromoLabel;
                        }
                    } else if (hashCode == fieldHashCodePromoPrice) {
                        int tmp13 = ac.getInt(position);
                        if (this.promoPrice != tmp13) {
                            this.promoPrice = tmp13;
                            updateMask = fieldMaskPromoPrice;
                        }
                    } else if (hashCode == fieldHashCodePromoProductId) {
                        java.lang.String tmp14 = ac.getString(position);
                        if (this.promoProductId != tmp14) {
                            this.promoProductId = tmp14;
                            updateMask = fieldMaskPromoProductId;
                        }
                    } else if (hashCode == fieldHashCodePromoGroupId) {
                        java.lang.String tmp15 = ac.getString(position);
                        if (this.promoGroupId != tmp15) {
                            this.promoGroupId = tmp15;
                            updateMask = fieldMaskPromoGroupId;
                        }
                    } else if (hashCode == fieldHashCodeIncentiveGift) {
                        double tmp16 = ac.getDouble(position);
                        if (this.incentiveGift != tmp16) {
                            this.incentiveGift = tmp16;
                            updateMask = fieldMaskIncentiveGift;
                        }
                    } else if (hashCode == fieldHashCodeIncentiveTitle) {
                        java.lang.String tmp17 = ac.getString(position);
                        if (this.incentiveTitle != tmp17) {
                            this.incentiveTitle = tmp17;
                            updateMask = fieldMaskIncentiveTitle;
                        }
                    } else if (hashCode == fieldHashCodeIncentivePaySuccMsg) {
                        java.lang.String tmp18 = ac.getString(position);
                        if (this.incentivePaySuccMsg != tmp18) {
                            this.incentivePaySuccMsg = tmp18;
                            updateMask = fieldMaskIncentivePaySuccMsg;
                        }
                    } else if (hashCode == fieldHashCodeButtonText) {
                        java.lang.String tmp19 = ac.getString(position);
                        if (this.buttonText != tmp19) {
                            this.buttonText = tmp19;
                            updateMask = fieldMaskButtonText;
                        }
                    } else if (hashCode == fieldHashCodeLabel) {
                        java.lang.String tmp20 = ac.getString(position);
                        if (this.label != tmp20) {
                            this.label = tmp20;
                            updateMask = fieldMaskLabel;
                        }
                    } else if (hashCode == fieldHashCodeDays) {
                        int tmp21 = ac.getInt(position);
                        if (this.days != tmp21) {
                            this.days = tmp21;
                            updateMask = fieldMaskDays;
                        }
                    }
                    // A column whose name hash matches none of the constants leaves updateMask at
                    // 0, so nothing is marked for it and it is skipped.
                    if (updateMask != 0) {
                        setMask(updateMask);
                    }
                    position++;
                }
                // Caches only when the cursor has as many columns as COLUMNS (22); an object
                // filled from a shorter projection, such as one built with getQueryFields("name"),
                // is never stored. The check compares counts only, not names, and the key is
                // getPrimaryKeyValue, which is id.
                if (COLUMNS.size() == fields.length) {
                    Cache.from(ac.getDatabase()).getCache(MemberCard.class).put(getPrimaryKeyValue(), this);
                }
            }
        }
    }

    /**
     * Builds ContentValues holding only marked fields, so an object on which only setPrice(990)
     * was called yields a single "price" entry, and an id that was never set or loaded is left out
     * entirely.
     */
    public ContentValues convertTo() {
        ContentValues cv = new ContentValues();
        if (hasMask(fieldMaskId)) {
            cv.put("id", Integer.valueOf(this.id));
        }
        if (hasMask(fieldMaskProductId)) {
            cv.put("productId", this.productId);
        }
        if (hasMask(fieldMaskUrl)) {
            cv.put("url", this.url);
        }
        if (hasMask(fieldMaskMonths)) {
            cv.put("months", Integer.valueOf(this.months));
        }
        if (hasMask(fieldMaskPrice)) {
            cv.put("price", Integer.valueOf(this.price));
        }
        if (hasMask(fieldMaskPricePerMonth)) {
            cv.put("pricePerMonth", Integer.valueOf(this.pricePerMonth));
        }
        if (hasMask(fieldMaskName)) {
            cv.put("name", this.name);
        }
        if (hasMask(fieldMaskDescription)) {
            cv.put("description", this.description);
        }
        if (hasMask(fieldMaskIsGolden)) {
            // Put as a Boolean although the column is declared integer; convertFrom reads it back
            // with getInt and compares with 1.
            cv.put("isGolden", Boolean.valueOf(this.isGolden));
        }
        if (hasMask(fieldMaskIsAutoRenewable)) {
            cv.put("isAutoRenewable", Integer.valueOf(this.isAutoRenewable));
        }
        if (hasMask(fieldMaskIsLimitedTime)) {
            cv.put("isLimitedTime", Integer.valueOf(this.isLimitedTime));
        }
        if (hasMask(fieldMaskShowIndex)) {
            cv.put("showIndex", Integer.valueOf(this.showIndex));
        }
        if (hasMask(fieldMaskPromoLabel)) {
            cv.put("promoLabel", this.promoLabel);
        }
        if (hasMask(fieldMaskPromoPrice)) {
            cv.put("promoPrice", Integer.valueOf(this.promoPrice));
        }
        if (hasMask(fieldMaskPromoProductId)) {
            cv.put("promoProductId", this.promoProductId);
        }
        if (hasMask(fieldMaskPromoGroupId)) {
            cv.put("promoGroupId", this.promoGroupId);
        }
        if (hasMask(fieldMaskIncentiveGift)) {
            cv.put("incentiveGift", Double.valueOf(this.incentiveGift));
        }
        if (hasMask(fieldMaskIncentiveTitle)) {
            cv.put("incentiveTitle", this.incentiveTitle);
        }
        if (hasMask(fieldMaskIncentivePaySuccMsg)) {
            cv.put("incentivePaySuccMsg", this.incentivePaySuccMsg);
        }
        if (hasMask(fieldMaskButtonText)) {
            cv.put("buttonText", this.buttonText);
        }
        if (hasMask(fieldMaskLabel)) {
            cv.put("label", this.label);
        }
        if (hasMask(fieldMaskDays)) {
            cv.put("days", Integer.valueOf(this.days));
        }
        return cv;
    }

    public java.lang.String getButtonText() {
        return this.buttonText;
    }

    public int getDays() {
        return this.days;
    }

    public java.lang.String getDescription() {
        return this.description;
    }

    public int getId() {
        return this.id;
    }

    public double getIncentiveGift() {
        return this.incentiveGift;
    }

    public java.lang.String getIncentivePaySuccMsg() {
        return this.incentivePaySuccMsg;
    }

    public java.lang.String getIncentiveTitle() {
        return this.incentiveTitle;
    }

    public int getIsAutoRenewable() {
        return this.isAutoRenewable;
    }

    public boolean getIsGolden() {
        return this.isGolden;
    }

    public int getIsLimitedTime() {
        return this.isLimitedTime;
    }

    public java.lang.String getLabel() {
        return this.label;
    }

    public int getMonths() {
        return this.months;
    }

    public java.lang.String getName() {
        return this.name;
    }

    public int getPrice() {
        return this.price;
    }

    public int getPricePerMonth() {
        return this.pricePerMonth;
    }

    /**
     * Returns the literal "id", the same name as the primaryKey constant.
     */
    public java.lang.String getPrimaryKeyName() {
        return "id";
    }

    /**
     * The id value is the key under which convertFrom stores this object in the cache.
     */
    public int getPrimaryKeyValue() {
        return getId();
    }

    public java.lang.String getProductId() {
        return this.productId;
    }

    public java.lang.String getPromoGroupId() {
        return this.promoGroupId;
    }

    public java.lang.String getPromoLabel() {
        return this.promoLabel;
    }

    public int getPromoPrice() {
        return this.promoPrice;
    }

    public java.lang.String getPromoProductId() {
        return this.promoProductId;
    }

    public int getShowIndex() {
        return this.showIndex;
    }

    protected java.lang.String getTableName() {
        return tableName;
    }

    public java.lang.String getUrl() {
        return this.url;
    }

    protected void onDelete(SQLiteDatabase db) {
    }

    /**
     * Replace and update both go through updateRelation, so any handling added there applies to
     * both operations, while delete goes through onDelete instead.
     */
    protected void onReplace(SQLiteDatabase db) {
        updateRelation(db);
    }

    protected void onUpdate(SQLiteDatabase db) {
        updateRelation(db);
    }

    private void updateRelation(SQLiteDatabase db) {
    }

    /**
     * Every setter marks its field before assigning, whether or not the value changed, so
     * convertTo will include it; convertFrom, by contrast, marks non-id fields only on a change.
     */
    public void setButtonText(java.lang.String buttonText) {
        setMask(fieldMaskButtonText);
        this.buttonText = buttonText;
    }

    public void setDays(int days) {
        setMask(fieldMaskDays);
        this.days = days;
    }

    public void setDescription(java.lang.String description) {
        setMask(fieldMaskDescription);
        this.description = description;
    }

    /**
     * Marking id makes convertTo include it and changes getPrimaryKeyValue, the key used for this
     * object in the cache.
     */
    public void setId(int id) {
        setMask(fieldMaskId);
        this.id = id;
    }

    public void setIncentiveGift(double incentiveGift) {
        setMask(fieldMaskIncentiveGift);
        this.incentiveGift = incentiveGift;
    }

    public void setIncentivePaySuccMsg(java.lang.String incentivePaySuccMsg) {
        setMask(fieldMaskIncentivePaySuccMsg);
        this.incentivePaySuccMsg = incentivePaySuccMsg;
    }

    public void setIncentiveTitle(java.lang.String incentiveTitle) {
        setMask(fieldMaskIncentiveTitle);
        this.incentiveTitle = incentiveTitle;
    }

    public void setIsAutoRenewable(int isAutoRenewable) {
        setMask(fieldMaskIsAutoRenewable);
        this.isAutoRenewable = isAutoRenewable;
    }

    public void setIsGolden(boolean isGolden) {
        setMask(fieldMaskIsGolden);
        this.isGolden = isGolden;
    }

    public void setIsLimitedTime(int isLimitedTime) {
        setMask(fieldMaskIsLimitedTime);
        this.isLimitedTime = isLimitedTime;
    }

    public void setLabel(java.lang.String label) {
        setMask(fieldMaskLabel);
        this.label = label;
    }

    public void setMonths(int months) {
        setMask(fieldMaskMonths);
        this.months = months;
    }

    public void setName(java.lang.String name) {
        setMask(fieldMaskName);
        this.name = name;
    }

    public void setPrice(int price) {
        setMask(fieldMaskPrice);
        this.price = price;
    }

    public void setPricePerMonth(int pricePerMonth) {
        setMask(fieldMaskPricePerMonth);
        this.pricePerMonth = pricePerMonth;
    }

    public void setProductId(java.lang.String productId) {
        setMask(fieldMaskProductId);
        this.productId = productId;
    }

    public void setPromoGroupId(java.lang.String promoGroupId) {
        setMask(fieldMaskPromoGroupId);
        this.promoGroupId = promoGroupId;
    }

    public void setPromoLabel(java.lang.String promoLabel) {
        setMask(fieldMaskPromoLabel);
        this.promoLabel = promoLabel;
    }

    public void setPromoPrice(int promoPrice) {
        setMask(fieldMaskPromoPrice);
        this.promoPrice = promoPrice;
    }

    public void setPromoProductId(java.lang.String promoProductId) {
        setMask(fieldMaskPromoProductId);
        this.promoProductId = promoProductId;
    }

    public void setShowIndex(int showIndex) {
        setMask(fieldMaskShowIndex);
        this.showIndex = showIndex;
    }

    public void setUrl(java.lang.String url) {
        setMask(fieldMaskUrl);
        this.url = url;
    }

    /**
     * Delegates to super.clone and narrows the result to MemberCard; the exception is declared on
     * this override, so callers must handle CloneNotSupportedException.
     */
    public MemberCard clone() throws CloneNotSupportedException {
        return (MemberCard) super.clone();
    }
}
