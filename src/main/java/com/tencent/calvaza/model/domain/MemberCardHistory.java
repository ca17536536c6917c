/*
 * Maps rows of the MemberCardHistory table to objects and back with the Domain pattern: setters
 * record masks, convertTo writes only masked fields, and id is Domain.hashId of hid, derived
 * lazily by getId. intergrateAttr is a bit set of flags, and ATTR_PERMANENT is the only one
 * defined here. It is left out of convertTo and supplied through addAttrContentValues instead.
 * updateIntegratedAttr changes only the permanent bit in SQL, with a bitwise OR or AND-NOT on the
 * stored value, so any other stored bits are kept. The setIntergrateAttrMask flag records that the
 * whole attribute was read or copied, separately from the permanent mask.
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
 * 以往会员卡表
 *
 */

public class MemberCardHistory extends Domain
        implements Cloneable
{
    public final static String tableName = "MemberCardHistory";

    public final static String fieldNameId = "MemberCardHistory.id";
    public final static String fieldNameIdRaw = "id";

    public final static String fieldNameHid = "MemberCardHistory.hid";
    public final static String fieldNameHidRaw = "hid";

    public final static String fieldNameCollageId = "MemberCardHistory.collageId";
    public final static String fieldNameCollageIdRaw = "collageId";

    public final static String fieldNameName = "MemberCardHistory.name";
    public final static String fieldNameNameRaw = "name";

    public final static String fieldNameMonths = "MemberCardHistory.months";
    public final static String fieldNameMonthsRaw = "months";

    public final static String fieldNameCouponId = "MemberCardHistory.couponId";
    public final static String fieldNameCouponIdRaw = "couponId";

    public final static String fieldNameDays = "MemberCardHistory.days";
    public final static String fieldNameDaysRaw = "days";

    public final static String fieldNameIntergrateAttr = "MemberCardHistory.intergrateAttr";
    public final static String fieldNameIntergrateAttrRaw = "intergrateAttr";

    /**
     * Masked field count; convertFrom caches an instance only when cardinality() reports 8.
     */
    private final static int fieldCount = 8;
    private final static int fieldMaskId = 0x1;
    private final static int fieldMaskHid = 0x2;
    private final static int fieldMaskCollageId = 0x3;
    private final static int fieldMaskName = 0x4;
    private final static int fieldMaskMonths = 0x5;
    private final static int fieldMaskCouponId = 0x6;
    private final static int fieldMaskDays = 0x7;
    /**
     * Set only by setPermanent; updateIntegratedAttr and cloneFrom use it to tell that the
     * permanent bit was changed on this object.
     */
    private final static int fieldMaskPermanent = 0x8;
    private final static String primaryKey = "id";

    private final static int fieldHashCodeId = "MemberCardHistory_id".hashCode();
    private final static int fieldHashCodeHid = "MemberCardHistory_hid".hashCode();
    private final static int fieldHashCodeCollageId = "MemberCardHistory_collageId".hashCode();
    private final static int fieldHashCodeName = "MemberCardHistory_name".hashCode();
    private final static int fieldHashCodeMonths = "MemberCardHistory_months".hashCode();
    private final static int fieldHashCodeCouponId = "MemberCardHistory_couponId".hashCode();
    private final static int fieldHashCodeDays = "MemberCardHistory_days".hashCode();
    /**
     * Public, unlike the other hash codes; convertFrom matches the intergrateAttr column by it.
     */
    public final static int fieldHashCodeIntergrateAttr = "MemberCardHistory_intergrateAttr".hashCode();

    private final static LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();

    /**
     * 是否为永久卡
     */
    public static final int ATTR_PERMANENT = 1;

    static {
        COLUMNS.put("id", "integer primary key");
        COLUMNS.put("hid","varchar");
        COLUMNS.put("collageId", "varchar");
        COLUMNS.put("name", "varchar");
        COLUMNS.put("months", "integer");
        COLUMNS.put("couponId", "varchar");
        COLUMNS.put("days", "integer");
        // Default 0 means a row inserted without the attribute has no permanent bit.
        COLUMNS.put("intergrateAttr", "integer default 0");

    }


    public static void createIndex(SQLiteDatabase database){
    }

    public static void createTable(SQLiteDatabase database) {
        Domain.createTable(database, tableName, COLUMNS);
    }

    public static void dropTable(SQLiteDatabase database) {
        Domain.dropTable(database, tableName);
    }

    public static LinkedHashMap<String,String> upgradeTable(SQLiteDatabase database) {
        LinkedHashMap<String,String> migrateColums = Domain.upgradeTable(database, tableName, COLUMNS);
        migrateData(database, migrateColums);
        return migrateColums;
    }

    public static void migrateData(SQLiteDatabase database, LinkedHashMap<String,String> migrateColumes) {
    }

    /**
     * Appends id when it is absent. Example: getQueryFields("name", "days") selects name, days and
     * id, so rows read back carry their key.
     */
    public static String getQueryFields(String ... fields) {
        for (String field : fields) {
            if (field.equals(primaryKey)) {
                return generatePrefixedFields(tableName, fields);
            }
        }
        String [] newFields = new String[fields.length + 1];
        System.arraycopy(fields, 0, newFields, 0, fields.length);
        newFields[fields.length] = primaryKey;
        return generatePrefixedFields(tableName, newFields);
    }

    /**
     * Selects intergrateAttr along with the seven masked columns.
     */
    public static String getAllQueryFields() {
        return generatePrefixedFields(tableName, new String[] {
                "intergrateAttr",
                "id", 
                "hid", 
                "collageId", 
                "name", 
                "months", 
                "couponId", 
                "days", 
        });
    }

    public static void delete(SQLiteDatabase database, String selection, String[] args) {
        database.delete(tableName, selection, args);
    }



    private int id;

    public void setId(int id) {
        setMask(fieldMaskId);
        this.id = id;
    }

    /**
     * Requires hid, since id is its hash.
     */
    private void validPrimaryKeyOrThrow() {
        if (!hasMask(fieldMaskHid)) {
            throw new RuntimeException("hid is/are required to generate primaryKey before saving");
        }
    }

    @Override
    protected void generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow();
        int generateKey = generateId();
        int oldKey = getId();
        if (hasMask(fieldMaskId)) {
            if (generateKey != oldKey) {
                throw new RuntimeException(String.format("id=%d is not match to generateId(hid)=%d", oldKey, generateKey));
            }
        }
        setId(generateKey);
    }

    public static int generateId(String hid) {
        return Domain.hashId(hid);
    }

    private int generateId() {
        return Domain.hashId(hid);
    }


    @Override
    public String getPrimaryKeyName() {
        return primaryKey;
    }

    @Override
    public int getPrimaryKeyValue() {
        return getId();
    }

    /**
     * Lazily derives the id. With no id mask set, it requires hid and stores hashId(hid); the
     * value is kept until setHid clears the mask.
     */
    public int getId() {
        if (!hasMask(fieldMaskId)) {
            validPrimaryKeyOrThrow();
            setId(generateId());
        }
        return id;
    }


    @Override
    protected String getTableName() { return tableName; }

    private String hid;

    public void setHid(String hid) {
        setMask(fieldMaskHid);
        // 清除ID Mask，确保能重新生成主键
        clearMask(fieldMaskId);
        this.hid = hid;
    }

    public String getHid() {
        return hid;
    }

    private String collageId;

    public void setCollageId(String collageId) {
        setMask(fieldMaskCollageId);
        this.collageId = collageId;
    }

    public String getCollageId() {
        return collageId;
    }

    private String name;

    public void setName(String name) {
        setMask(fieldMaskName);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    private int months;

    public void setMonths(int months) {
        setMask(fieldMaskMonths);
        this.months = months;
    }

    public int getMonths() {
        return months;
    }

    private String couponId;

    public void setCouponId(String couponId) {
        setMask(fieldMaskCouponId);
        this.couponId = couponId;
    }

    public String getCouponId() {
        return couponId;
    }

    private int days;

    public void setDays(int days) {
        setMask(fieldMaskDays);
        this.days = days;
    }

    public int getDays() {
        return days;
    }

    /**
     * 属性位集合，ATTR_PERMANENT 位表示永久卡
     */
    private  int intergrateAttr = 0;

    /**
     * Changes only the permanent bit and records the change with fieldMaskPermanent. Example: with
     * intergrateAttr 0, true gives 0 | 1 = 1, and then false gives 1 & ~1 = 0; any other bits stay
     * as they were.
     */
    public void setPermanent(boolean permanent) {
        setMask(fieldMaskPermanent);
        if (permanent)
            intergrateAttr = intergrateAttr| ATTR_PERMANENT;
        else
            intergrateAttr = intergrateAttr & (~ATTR_PERMANENT);
    }

    /**
     * ATTR_PERMANENT is 1, so the masked value is 0 or 1 and > 0 means the bit is on.
     */
    public boolean getPermanent() {
        return (intergrateAttr & ATTR_PERMANENT) > 0;
    }

    /**
     * Replaces the whole bit set without setting any mask or the setIntergrateAttrMask flag, so
     * updateIntegratedAttr adds no clause for a change made only here.
     */
    public void setIntergrateAttr(int intergrateAttr) {
        this.intergrateAttr = intergrateAttr;
    }

    public int getIntergrateAttr() {
        return intergrateAttr;
    }

    @Override
    public void convertFrom(Cursor cursor) {
        String []columnNames = cursor.getColumnNames();
        // Returns without reading when there are no column names or the cursor is not an
        // AbstractCursor, because the cache and the dirty guard need cur.getDatabase().
        if (null == columnNames || !(cursor instanceof AbstractCursor)) {
            return;
        }
        AbstractCursor cur = (AbstractCursor)cursor;
        // A cached copy of the row fills this object and skips the column loop.
        if (Cache.from(cur.getDatabase()).getCache(MemberCardHistory.class).clone(cur, this, null)) {
            return ;
        }
        int columnNameSize = columnNames.length;
        for (int i = 0; i < columnNameSize; ++i) {
            
            // Columns are matched by the hash of their prefixed name; unmatched columns are
            // ignored.
            int hashCode = columnNames[i].hashCode();

            if (hashCode == fieldHashCodeId) {
                id = cur.getInt(i);
                setMask(fieldMaskId);
            } else if (hashCode == fieldHashCodeHid) {
                hid = cur.getString(i);
                setMask(fieldMaskHid);
            } else if (hashCode == fieldHashCodeCollageId) {
                collageId = cur.getString(i);
                setMask(fieldMaskCollageId);
            } else if (hashCode == fieldHashCodeName) {
                name = cur.getString(i);
                setMask(fieldMaskName);
            } else if (hashCode == fieldHashCodeMonths) {
                months = cur.getInt(i);
                setMask(fieldMaskMonths);
            } else if (hashCode == fieldHashCodeCouponId) {
                couponId = cur.getString(i);
                setMask(fieldMaskCouponId);
            } else if (hashCode == fieldHashCodeDays){
                days = cur.getInt(i);
                setMask(fieldMaskDays);
            } else if (hashCode == fieldHashCodeIntergrateAttr){
                // Records that the whole attribute came from the row; no mask is set for it.
                setIntergrateAttrMask = true;
                intergrateAttr = cur.getInt(i);
            }
        }
        // Only rows whose id was read are registered with the dirty guard.
        if (this.hasMask(fieldMaskId)) {
            Domain.dirtyGuard(cur.getDatabase(), tableName, getPrimaryKeyValue()).add(this);
        }
        // Caches only fully loaded objects, so a partial select never becomes the cached copy.
        if (fieldCount == cardinality()) {
            Cache.from(cur.getDatabase()).getCache(MemberCardHistory.class).put(getPrimaryKeyValue(), this);
        }

    }

    @Override
    public ContentValues convertTo() {
        // intergrateAttr is not written here; addAttrContentValues adds it.
        ContentValues cv = new ContentValues();
        if (hasMask(fieldMaskId)) {
            cv.put("id", id);
        } 
        if (hasMask(fieldMaskHid)) {
            cv.put("hid", hid);
        } 
        if (hasMask(fieldMaskCollageId)) {
            cv.put("collageId", collageId);
        } 
        if (hasMask(fieldMaskName)) {
            cv.put("name", name);
        } 
        if (hasMask(fieldMaskMonths)) {
            cv.put("months", months);
        } 
        if (hasMask(fieldMaskCouponId)) {
            cv.put("couponId", couponId);
        } 
        if (hasMask(fieldMaskDays)) {
            cv.put("days", days);
        } 
        return cv;
    }
    private void updateRelation(SQLiteDatabase database) {

    }
    @Override
    protected void onReplace(SQLiteDatabase database) {
        updateRelation(database);
    }

    @Override
    protected void onUpdate(SQLiteDatabase database) {
        updateRelation(database);
    }

    @Override
    protected void onDelete(SQLiteDatabase database) {

    }

    @Override
    public MemberCardHistory clone() throws CloneNotSupportedException{
        return (MemberCardHistory)super.clone();
    }

    @Override
    public <T extends Domain> void cloneFrom(T other) {

        // Copies masked fields in order. Because setHid clears the id mask, the copied id is
        // recomputed from hid at the next getId. The attribute is copied whole when the source
        // read it or changed its permanent bit. Only the flag is set on this object, not
        // fieldMaskPermanent.
        if (!(other instanceof MemberCardHistory)) {
            throw new RuntimeException("cloneFrom different type " + other.getClass());
        }
        MemberCardHistory from = (MemberCardHistory)other;
        if (from.hasMask(fieldMaskId)) {
            setId(from.getId());
        } 
        if (from.hasMask(fieldMaskHid)) {
            setHid(from.getHid());
        } 
        if (from.hasMask(fieldMaskCollageId)) {
            setCollageId(from.getCollageId());
        } 
        if (from.hasMask(fieldMaskName)) {
            setName(from.getName());
        } 
        if (from.hasMask(fieldMaskMonths)) {
            setMonths(from.getMonths());
        } 
        if (from.hasMask(fieldMaskCouponId)) {
            setCouponId(from.getCouponId());
        } 
        if (from.hasMask(fieldMaskDays)) {
            setDays(from.getDays());
        }

        if (from.isSetIntergrateAttrMask() || from.hasMask(fieldMaskPermanent)) {
            setIntergrateAttrMask = true;
            setIntergrateAttr(from.getIntergrateAttr());
        }

    }

    private boolean setIntergrateAttrMask = false;
    public boolean isSetIntergrateAttrMask() {
        return this.setIntergrateAttrMask;
    }

    @Override
    protected ContentValues addAttrContentValues(ContentValues contentValues) {
        // Always puts the current intergrateAttr, whatever the masks or the flag say.
        contentValues.put("intergrateAttr", intergrateAttr);
        return contentValues;
    }

    /**
     * Template: $optClause$ is replaced by the bit operation, and the id is bound as the only
     * argument.
     */
    private final static String sqlUpdateIntegratedAttr = "UPDATE " + tableName
            + " set intergrateAttr = intergrateAttr $optClause$"
            +  " where " + fieldNameIdRaw + " = (?)";

    @Override
    protected int updateIntegratedAttr(SQLiteDatabase database) {
        StringBuilder optClause = new StringBuilder();
        int checkFieldCount = 0;
        if (hasMask(fieldMaskPermanent)) {
            checkFieldCount++;
            if ((intergrateAttr & ATTR_PERMANENT) > 0) {
                optClause.append(" | " + ATTR_PERMANENT);
            } else {
                optClause.append(" &~ " + ATTR_PERMANENT);
            }
        }
        String exeSql = sqlUpdateIntegratedAttr.replace("$optClause$", optClause.toString());
        // getPrimaryKeyValue goes through getId, so this throws when neither id nor hid is set.
        database.execSQL(exeSql, new String[]{String.valueOf(getPrimaryKeyValue())});
        return checkFieldCount;
    }

    @Override
    protected int getIntegratedAttrCount() {
        return 1;
    }
    @Override
    public String toString() {
        return "hid=" + getHid();
    }

    /**
     * Throws through getId when neither id nor hid is set; prints both the permanent flag and the
     * raw bit set.
     */
    public String completeString(SQLiteDatabase database) {
        StringBuilder sb = new StringBuilder();
        sb.append("Id=" + getId() + 
            " Hid=" + getHid() + 
            " CollageId=" + getCollageId() + 
            " Name=" + getName() + 
            " Months=" + getMonths() + 
            " CouponId=" + getCouponId() + 
            " Days=" + getDays() +
            " Permanent=" + getPermanent() +
            " attr=" + getIntergrateAttr()
        );

        return sb.toString();
    }
}
