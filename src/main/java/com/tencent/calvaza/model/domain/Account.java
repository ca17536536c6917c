/*
 * Maps one row of the SQLite table "Account" to a Java object, converts it back into ContentValues
 * and passes it between processes as a Parcel. Each setter records its field in a mark set kept by
 * the Domain base class through setMask, hasMask and clearMask. convertTo writes only marked
 * fields, cloneFrom copies only marked fields, and convertFrom marks the columns it reads. The
 * integer primary key is not stored on its own: it is derived from vid through Domain.hashId, so
 * vid must be set before the id is first read or the row is saved. Rows loaded with the full
 * column set are also put into a per-database cache that convertFrom checks before reading
 * columns.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;
import com.tencent.calvaza.model.customizeDomain.HintsForRecharge;
import com.tencent.calvaza.model.customize.MemberCardSummary;

import java.util.LinkedHashMap;

import moai.storage.Cache;
import moai.storage.Domain;

@SuppressWarnings("unused")
public class Account extends Domain implements Cloneable, Parcelable {
    /**
     * Table name shared by createTable, dropTable, delete, getTableName and the projection
     * builders, so renaming it here renames the table everywhere in this class.
     */
    public static final String tableName = "Account";
    /**
     * Matches the eighteen columns registered in COLUMNS below; keep it in step when a column is
     * added or removed.
     */
    private static final int fieldCount = 18;
    /**
     * Column name to SQL type, in declaration order; createTable and upgradeTable build or compare
     * the schema from it, and convertFrom compares its size with the cursor's column count to
     * decide whether a row is complete.
     */
    private static final LinkedHashMap<String, String> COLUMNS;

    /**
     * Bare column names, used as keys in COLUMNS, in ContentValues and in projections passed to
     * getQueryFields.
     */
    public static final String fieldNameIdRaw = "id";
    public static final String fieldNameVidRaw = "vid";
    public static final String fieldNameAccessTokenRaw = "accessToken";
    public static final String fieldNameRefreshTokenRaw = "refreshToken";
    public static final String fieldNameUserNameRaw = "userName";
    public static final String fieldNameAvatarRaw = "avatar";
    public static final String fieldNameOpenidRaw = "openid";
    public static final String fieldNameScopeRaw = "scope";
    public static final String fieldNameWxAccessTokenRaw = "wxAccessToken";
    public static final String fieldNameBalanceRaw = "balance";
    public static final String fieldNamePeerBalanceRaw = "peerBalance";
    public static final String fieldNameGiftBalanceRaw = "giftBalance";
    public static final String fieldNameFirstLoginRaw = "firstLogin";
    public static final String fieldNameRefreshTokenExpiredRaw = "refreshTokenExpired";
    public static final String fieldNameAlertTypeRaw = "alertType";
    public static final String fieldNameGuestLoginRaw = "guestLogin";
    public static final String fieldNameMemberCardRaw = "memberCard";
    public static final String fieldNameHintsForRechargeRaw = "hintsForRecharge";

    /**
     * The same column names prefixed with the table name and a dot, for queries that need a
     * table-qualified column.
     */
    public static final String fieldNameId = "Account.id";
    public static final String fieldNameVid = "Account.vid";
    public static final String fieldNameAccessToken = "Account.accessToken";
    public static final String fieldNameRefreshToken = "Account.refreshToken";
    public static final String fieldNameUserName = "Account.userName";
    public static final String fieldNameAvatar = "Account.avatar";
    public static final String fieldNameOpenid = "Account.openid";
    public static final String fieldNameScope = "Account.scope";
    public static final String fieldNameWxAccessToken = "Account.wxAccessToken";
    public static final String fieldNameBalance = "Account.balance";
    public static final String fieldNamePeerBalance = "Account.peerBalance";
    public static final String fieldNameGiftBalance = "Account.giftBalance";
    public static final String fieldNameFirstLogin = "Account.firstLogin";
    public static final String fieldNameRefreshTokenExpired = "Account.refreshTokenExpired";
    public static final String fieldNameAlertType = "Account.alertType";
    public static final String fieldNameGuestLogin = "Account.guestLogin";
    public static final String fieldNameMemberCard = "Account.memberCard";
    public static final String fieldNameHintsForRecharge = "Account.hintsForRecharge";

    /**
     * convertFrom matches each cursor column by comparing the column name's String.hashCode() with
     * these constants, so a constant must change whenever its column name changes or that column
     * will be skipped silently.
     */
    private static final int fieldHashCodeId = 1190131853;
    private static final int fieldHashCodeVid = -1760605473;
    private static final int fieldHashCodeAccessToken = 190228419;
    private static final int fieldHashCodeRefreshToken = -490763056;
    private static final int fieldHashCodeUserName = -290125080;
    private static final int fieldHashCodeAvatar = -646208565;
    private static final int fieldHashCodeOpenid = -250827945;
    private static final int fieldHashCodeScope = 272319906;
    private static final int fieldHashCodeWxAccessToken = 2097929890;
    private static final int fieldHashCodeBalance = 1738267306;
    private static final int fieldHashCodePeerBalance = -557090840;
    private static final int fieldHashCodeGiftBalance = -672285606;
    private static final int fieldHashCodeFirstLogin = -1247103989;
    private static final int fieldHashCodeRefreshTokenExpired = -116479947;
    private static final int fieldHashCodeAlertType = 2105356036;
    private static final int fieldHashCodeGuestLogin = 1455034851;
    private static final int fieldHashCodeMemberCard = 1884681788;
    private static final int fieldHashCodeHintsForRecharge = -145829866;

    /**
     * Indices from 1 to 18, one per field, passed to setMask, hasMask and clearMask; two fields
     * must never share an index, or marking one would mark the other.
     */
    private static final int fieldMaskId = 1;
    private static final int fieldMaskVid = 2;
    private static final int fieldMaskAccessToken = 3;
    private static final int fieldMaskRefreshToken = 4;
    private static final int fieldMaskUserName = 5;
    private static final int fieldMaskAvatar = 6;
    private static final int fieldMaskOpenid = 7;
    private static final int fieldMaskScope = 8;
    private static final int fieldMaskWxAccessToken = 9;
    private static final int fieldMaskBalance = 10;
    private static final int fieldMaskPeerBalance = 11;
    private static final int fieldMaskGiftBalance = 12;
    private static final int fieldMaskFirstLogin = 13;
    private static final int fieldMaskRefreshTokenExpired = 14;
    private static final int fieldMaskAlertType = 15;
    private static final int fieldMaskGuestLogin = 16;
    private static final int fieldMaskMemberCard = 17;
    private static final int fieldMaskHintsForRecharge = 18;

    /**
     * The id column is the primary key; getQueryFields always adds it to a projection, and
     * getPrimaryKeyName returns it.
     */
    private static final String primaryKey = fieldNameIdRaw;

    /**
     * Derived from vid by getId or generatePrimaryKeyOrThrow unless set explicitly, and kept
     * consistent with vid by the check in generatePrimaryKeyOrThrow.
     */
    private int id;
    private String vid;
    private String accessToken;
    private String refreshToken;
    private String userName;
    private String avatar;
    private String openid;
    private String scope;
    private String wxAccessToken;
    /**
     * Stored in "double" columns and read with getDouble, so the values are binary floating point,
     * not exact decimals.
     */
    private double balance;
    private double peerBalance;
    private double giftBalance;
    /**
     * Stored as integer columns; convertFrom treats only the stored value 1 as true.
     */
    private boolean firstLogin;
    private boolean refreshTokenExpired;
    private int alertType;
    private boolean guestLogin;
    /**
     * This field and hintsForRecharge are stored as JSON text, using the "json" column type in
     * COLUMNS, and are parsed with fastjson on every read.
     */
    private MemberCardSummary memberCard;
    private HintsForRecharge hintsForRecharge;

    static {
        // A LinkedHashMap keeps insertion order, so the generated table lists its columns in the
        // order of these put calls.
        COLUMNS = new LinkedHashMap<String, String>();
        COLUMNS.put(fieldNameIdRaw,"integer primary key");
        COLUMNS.put(fieldNameVidRaw,"varchar");
        COLUMNS.put(fieldNameAccessTokenRaw,"varchar");
        COLUMNS.put(fieldNameRefreshTokenRaw,"varchar");
        COLUMNS.put(fieldNameUserNameRaw,"varchar");
        COLUMNS.put(fieldNameAvatarRaw,"varchar");
        COLUMNS.put(fieldNameOpenidRaw,"varchar");
        COLUMNS.put(fieldNameScopeRaw,"varchar");
        COLUMNS.put(fieldNameWxAccessTokenRaw,"varchar");
        COLUMNS.put(fieldNameBalanceRaw,"double");
        COLUMNS.put(fieldNamePeerBalanceRaw,"double");
        COLUMNS.put(fieldNameGiftBalanceRaw,"double");
        COLUMNS.put(fieldNameFirstLoginRaw,"integer");
        COLUMNS.put(fieldNameRefreshTokenExpiredRaw,"integer");
        COLUMNS.put(fieldNameAlertTypeRaw,"integer");
        COLUMNS.put(fieldNameGuestLoginRaw,"integer");
        // The two object fields get the column type "json"; convertTo serialises them with
        // Domain.toJSONString and convertFrom parses them with JSON.parseObject.
        COLUMNS.put(fieldNameMemberCardRaw,"json");
        COLUMNS.put(fieldNameHintsForRechargeRaw,"json");
    }

    /**
     *	Constructor
     */
    public Account() {
        super();
    }

    /**
     * Reads values in exactly the order writeToParcel writes them, one readValue per field, so any
     * change to one method must be mirrored in the other or every later field is read into the
     * wrong slot. A null value leaves the field at its Java default. This constructor calls no
     * setters, so no field is marked afterwards.
     */
    public Account(Parcel source) {
        Object object;
        object = source.readValue(getClass().getClassLoader());
        if (object != null) {
            // The unboxing casts depend on writeValue having boxed an int, String, double or
            // boolean; a mismatch raises ClassCastException.
            id = (Integer) object;
        }

        object = source.readValue(getClass().getClassLoader());
        if (object != null) {
            vid = (String) object;
        }

        object = source.readValue(getClass().getClassLoader());
        if (object != null) {
            accessToken = (String) object;
        }

        object = source.readValue(getClass().getClassLoader());
        if (object != null) {
            refreshToken = (String) object;
        }

        object = source.readValue(getClass().getClassLoader());
        if (object != null) {
            userName = (String) object;
        }

        object = source.readValue(getClass().getClassLoader());
        if (object != null) {
            avatar = (String) object;
        }

        object = source.readValue(getClass().getClassLoader());
        if (object != null) {
            openid = (String) object;
        }

        object = source.readValue(getClass().getClassLoader());
        if (object != null) {
            scope = (String) object;
        }

        object = source.readValue(getClass().getClassLoader());
        if (object != null) {
            wxAccessToken = (String) object;
        }

        object = source.readValue(getClass().getClassLoader());
        if (object != null) {
            balance = (Double) object;
        }

        object = source.readValue(getClass().getClassLoader());
        if (object != null) {
            peerBalance = (Double) object;
        }

        object = source.readValue(getClass().getClassLoader());
        if (object != null) {
            giftBalance = (Double) object;
        }

        object = source.readValue(getClass().getClassLoader());
        if (object != null) {
            firstLogin = (Boolean) object;
        }

        object = source.readValue(getClass().getClassLoader());
        if (object != null) {
            refreshTokenExpired = (Boolean) object;
        }

        object = source.readValue(getClass().getClassLoader());
        if (object != null) {
            alertType = (Integer) object;
        }

        object = source.readValue(getClass().getClassLoader());
        if (object != null) {
            guestLogin = (Boolean) object;
        }

    }

    /**
     *	@return The id
     */
    public int getId() {
        // Lazily derives the id: when no id has been marked, it first requires vid to be marked
        // and then stores Domain.hashId(vid) through setId, which also marks it. It therefore
        // throws a RuntimeException on an object whose vid was never set and whose id was never
        // set or loaded.
        if(!hasMask(fieldMaskId)) {
            validPrimaryKeyOrThrow();
            setId(generateId());
        }
        return id;
    }

    /**
     *	@param id The id to set.
     */
    public void setId(int id) {
        // Marking the id makes later getId calls return this value instead of the vid hash;
        // generatePrimaryKeyOrThrow still rejects it if it differs from that hash.
        setMask(fieldMaskId);
        this.id = id;
    }

    /**
     *	@return The vid
     */
    public String getVid() {
        return vid;
    }

    /**
     *	@param vid The vid to set.
     */
    public void setVid(String vid) {
        // Unmarking the id makes the next getId call recompute it from the new vid. For example,
        // setId(7) followed by setVid("a") leaves id at 7 but unmarked, and getId then returns
        // Domain.hashId("a").
        setMask(fieldMaskVid);
        clearMask(fieldMaskId); // vid改变，id要重新计算
        this.vid = vid;
    }

    /**
     *	@return The accessToken
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     *	@param accessToken The accessToken to set.
     */
    public void setAccessToken(String accessToken) {
        setMask(fieldMaskAccessToken);
        this.accessToken = accessToken;
    }

    /**
     *	@return The refreshToken
     */
    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     *	@param refreshToken The refreshToken to set.
     */
    public void setRefreshToken(String refreshToken) {
        setMask(fieldMaskRefreshToken);
        this.refreshToken = refreshToken;
    }

    /**
     *	@return The userName
     */
    public String getUserName() {
        return userName;
    }

    /**
     *	@param userName The userName to set.
     */
    public void setUserName(String userName) {
        setMask(fieldMaskUserName);
        this.userName = userName;
    }

    /**
     *	@return The avatar
     */
    public String getAvatar() {
        return avatar;
    }

    /**
     *	@param avatar The avatar to set.
     */
    public void setAvatar(String avatar) {
        setMask(fieldMaskAvatar);
        this.avatar = avatar;
    }

    /**
     *	@return The openid
     */
    public String getOpenid() {
        return openid;
    }

    /**
     *	@param openid The openid to set.
     */
    public void setOpenid(String openid) {
        setMask(fieldMaskOpenid);
        this.openid = openid;
    }

    /**
     *	@return The scope
     */
    public String getScope() {
        return scope;
    }

    /**
     *	@param scope The scope to set.
     */
    public void setScope(String scope) {
        setMask(fieldMaskScope);
        this.scope = scope;
    }

    /**
     *	@return The wxAccessToken
     */
    public String getWxAccessToken() {
        return wxAccessToken;
    }

    /**
     *	@param wxAccessToken The wxAccessToken to set.
     */
    public void setWxAccessToken(String wxAccessToken) {
        setMask(fieldMaskWxAccessToken);
        this.wxAccessToken = wxAccessToken;
    }

    /**
     *	@return The balance
     */
    public double getBalance() {
        return balance;
    }

    /**
     *	@param balance The balance to set.
     */
    public void setBalance(double balance) {
        setMask(fieldMaskBalance);
        this.balance = balance;
    }

    /**
     *	@return The peerBalance
     */
    public double getPeerBalance() {
        return peerBalance;
    }

    /**
     *	@param peerBalance The peerBalance to set.
     */
    public void setPeerBalance(double peerBalance) {
        setMask(fieldMaskPeerBalance);
        this.peerBalance = peerBalance;
    }

    /**
     *	@return The giftBalance
     */
    public double getGiftBalance() {
        return giftBalance;
    }

    /**
     *	@param giftBalance The giftBalance to set.
     */
    public void setGiftBalance(double giftBalance) {
        setMask(fieldMaskGiftBalance);
        this.giftBalance = giftBalance;
    }

    /**
     *	@return The firstLogin
     */
    public boolean getFirstLogin() {
        return firstLogin;
    }

    /**
     *	@param firstLogin The firstLogin to set.
     */
    public void setFirstLogin(boolean firstLogin) {
        setMask(fieldMaskFirstLogin);
        this.firstLogin = firstLogin;
    }

    /**
     *	@return The refreshTokenExpired
     */
    public boolean getRefreshTokenExpired() {
        return refreshTokenExpired;
    }

    /**
     *	@param refreshTokenExpired The refreshTokenExpired to set.
     */
    public void setRefreshTokenExpired(boolean refreshTokenExpired) {
        setMask(fieldMaskRefreshTokenExpired);
        this.refreshTokenExpired = refreshTokenExpired;
    }

    /**
     *	@return The alertType
     */
    public int getAlertType() {
        return alertType;
    }

    /**
     *	@param alertType The alertType to set.
     */
    public void setAlertType(int alertType) {
        setMask(fieldMaskAlertType);
        this.alertType = alertType;
    }

    /**
     *	@return The guestLogin
     */
    public boolean getGuestLogin() {
        return guestLogin;
    }

    /**
     *	@param guestLogin The guestLogin to set.
     */
    public void setGuestLogin(boolean guestLogin) {
        setMask(fieldMaskGuestLogin);
        this.guestLogin = guestLogin;
    }

    /**
     *	@return The memberCard
     */
    public MemberCardSummary getMemberCard() {
        return memberCard;
    }

    /**
     *	@param memberCard The memberCard to set.
     */
    public void setMemberCard(MemberCardSummary memberCard) {
        setMask(fieldMaskMemberCard);
        this.memberCard = memberCard;
    }

    /**
     *	@return The hintsForRecharge
     */
    public HintsForRecharge getHintsForRecharge() {
        return hintsForRecharge;
    }

    /**
     *	@param hintsForRecharge The hintsForRecharge to set.
     */
    public void setHintsForRecharge(HintsForRecharge hintsForRecharge) {
        setMask(fieldMaskHintsForRecharge);
        this.hintsForRecharge = hintsForRecharge;
    }

    /**
     *	返回数据表名
     *
     *	@return 数据表名
     */
    @Override
    protected String getTableName() {
        return tableName;
    }

    /**
     *	@return 数据表所有字段的projection
     */
    public static String getAllQueryFields() {
        // Builds the projection for all eighteen columns through Domain.generatePrefixedFields,
        // listed in the same order as COLUMNS.
        return generatePrefixedFields(tableName, new String[] {fieldNameIdRaw, fieldNameVidRaw, fieldNameAccessTokenRaw, fieldNameRefreshTokenRaw, fieldNameUserNameRaw, fieldNameAvatarRaw, fieldNameOpenidRaw, fieldNameScopeRaw, fieldNameWxAccessTokenRaw, fieldNameBalanceRaw, fieldNamePeerBalanceRaw, fieldNameGiftBalanceRaw, fieldNameFirstLoginRaw, fieldNameRefreshTokenExpiredRaw, fieldNameAlertTypeRaw, fieldNameGuestLoginRaw, fieldNameMemberCardRaw, fieldNameHintsForRechargeRaw});
    }

    /**
     *	依赖projection生成查询查询字段
     *
     *	@param projection 生成依赖的projection
     *
     *	@return 查询字段
     */
    public static String getQueryFields(String... projection) {
        // Guarantees the primary key is in the projection so convertFrom can always fill id. For
        // example, ("vid", "balance") becomes ("vid", "balance", "id"), while ("id", "vid") is
        // used unchanged. An empty projection becomes ("id"), and a null array or a null element
        // raises NullPointerException in the loop.
        boolean contains = false;
        for(String field : projection){
            if(field.equals(primaryKey)){
                contains = true;
                break;
            }
        }
        if(contains){
            return generatePrefixedFields(tableName, projection);
        } else {
            // Copies into a new array one slot longer so the caller's array is not modified.
            String[] newProjection = new String[projection.length + 1];
            System.arraycopy(projection, 0, newProjection, 0, projection.length);
            newProjection[projection.length] = primaryKey;
            return generatePrefixedFields(tableName, newProjection);
        }
    }

    /**
     *	从SQLite Cursor中设置属性。
     *
     *	@param cursor 临时载体，用于传递属性值。
     */
    @Override
    public void convertFrom(Cursor cursor) {
        // Fills fields from the current cursor row. It skips everything unless the cursor is this
        // library's AbstractCursor, because the database handle used for the cache comes from that
        // type. A cache hit copies a stored object and returns; otherwise each known column is
        // read, and unknown columns are ignored.
        String[] actualColumnNames = cursor.getColumnNames();
        // A cursor with no column name array, or of another cursor type, leaves the object
        // unchanged.
        if(actualColumnNames == null || !(cursor instanceof AbstractCursor)){
            return;
        }

        AbstractCursor abstractCursor = (AbstractCursor)cursor;
        SQLiteDatabase database =  abstractCursor.getDatabase();
        // When the cache's clone call returns true, the object has been filled from a cached
        // instance and the column loop is skipped.
        if(Cache.from(database).getCache(Account.class).clone(abstractCursor, this, null)) {
            return;
        }

        // The loop works by column position, so the same code serves a full-row query or any
        // smaller projection built by getQueryFields.
        final int count = actualColumnNames.length;
        for(int i = 0; i < count; ++i) {
            final String columnName = actualColumnNames[i];
            // Hashing the name once per column lets each branch compare a single int instead of
            // the full string.
            final int fieldHashCode = columnName.hashCode();
            if (fieldHashCode == fieldHashCodeId) {
                // The id and vid columns are always stored and marked, even when the value is
                // unchanged, so a loaded row keeps its key and its key source marked.
                id = abstractCursor.getInt(i);
                setMask(fieldMaskId);
            } else if(fieldHashCode  == fieldHashCodeVid) {
                vid = abstractCursor.getString(i);
                setMask(fieldMaskVid);
            } else if(fieldHashCode  == fieldHashCodeAccessToken) {
                final String columnValue = abstractCursor.getString(i);
                // For the remaining columns, a field is updated and marked only when the new value
                // fails the == comparison with the current one. For primitives that is value
                // equality, so a balance already equal to the stored value stays unmarked.
                if(!(accessToken == columnValue)) {
                    accessToken = columnValue;
                    setMask(fieldMaskAccessToken);
                }
            } else if(fieldHashCode  == fieldHashCodeRefreshToken) {
                final String columnValue = abstractCursor.getString(i);
                if(!(refreshToken == columnValue)) {
                    refreshToken = columnValue;
                    setMask(fieldMaskRefreshToken);
                }
            } else if(fieldHashCode  == fieldHashCodeUserName) {
                final String columnValue = abstractCursor.getString(i);
                if(!(userName == columnValue)) {
                    userName = columnValue;
                    setMask(fieldMaskUserName);
                }
            } else if(fieldHashCode  == fieldHashCodeAvatar) {
                final String columnValue = abstractCursor.getString(i);
                if(!(avatar == columnValue)) {
                    avatar = columnValue;
                    setMask(fieldMaskAvatar);
                }
            } else if(fieldHashCode  == fieldHashCodeOpenid) {
                final String columnValue = abstractCursor.getString(i);
                if(!(openid == columnValue)) {
                    openid = columnValue;
                    setMask(fieldMaskOpenid);
                }
            } else if(fieldHashCode  == fieldHashCodeScope) {
                final String columnValue = abstractCursor.getString(i);
                if(!(scope == columnValue)) {
                    scope = columnValue;
                    setMask(fieldMaskScope);
                }
            } else if(fieldHashCode  == fieldHashCodeWxAccessToken) {
                final String columnValue = abstractCursor.getString(i);
                if(!(wxAccessToken == columnValue)) {
                    wxAccessToken = columnValue;
                    setMask(fieldMaskWxAccessToken);
                }
            } else if(fieldHashCode  == fieldHashCodeBalance) {
                final double columnValue = abstractCursor.getDouble(i);
                if(!(balance == columnValue)) {
                    balance = columnValue;
                    setMask(fieldMaskBalance);
                }
            } else if(fieldHashCode  == fieldHashCodePeerBalance) {
                final double columnValue = abstractCursor.getDouble(i);
                if(!(peerBalance == columnValue)) {
                    peerBalance = columnValue;
                    setMask(fieldMaskPeerBalance);
                }
            } else if(fieldHashCode  == fieldHashCodeGiftBalance) {
                final double columnValue = abstractCursor.getDouble(i);
                if(!(giftBalance == columnValue)) {
                    giftBalance = columnValue;
                    setMask(fieldMaskGiftBalance);
                }
            } else if(fieldHashCode  == fieldHashCodeFirstLogin) {
                // An integer column becomes a boolean by comparing with 1, so a stored 0 or 2 both
                // read as false.
                final boolean columnValue = abstractCursor.getInt(i) == 1;
                if(!(firstLogin == columnValue)) {
                    firstLogin = columnValue;
                    setMask(fieldMaskFirstLogin);
                }
            } else if(fieldHashCode  == fieldHashCodeRefreshTokenExpired) {
                final boolean columnValue = abstractCursor.getInt(i) == 1;
                if(!(refreshTokenExpired == columnValue)) {
                    refreshTokenExpired = columnValue;
                    setMask(fieldMaskRefreshTokenExpired);
                }
            } else if(fieldHashCode  == fieldHashCodeAlertType) {
                final int columnValue = abstractCursor.getInt(i);
                if(!(alertType == columnValue)) {
                    alertType = columnValue;
                    setMask(fieldMaskAlertType);
                }
            } else if(fieldHashCode  == fieldHashCodeGuestLogin) {
                final boolean columnValue = abstractCursor.getInt(i) == 1;
                if(!(guestLogin == columnValue)) {
                    guestLogin = columnValue;
                    setMask(fieldMaskGuestLogin);
                }
            } else if(fieldHashCode  == fieldHashCodeMemberCard) {
                // The column text is parsed into a new object with fastjson, and the result
                // replaces the current reference whenever the two references differ.
                final MemberCardSummary columnValue = JSON.parseObject(abstractCursor.getString(i),MemberCardSummary.class);
                if(!(memberCard == columnValue)) {
                    memberCard = columnValue;
                    setMask(fieldMaskMemberCard);
                }
            } else if(fieldHashCode  == fieldHashCodeHintsForRecharge) {
                final HintsForRecharge columnValue = JSON.parseObject(abstractCursor.getString(i),HintsForRecharge.class);
                if(!(hintsForRecharge == columnValue)) {
                    hintsForRecharge = columnValue;
                    setMask(fieldMaskHintsForRecharge);
                }
            }
        }

        //update cache
        if(COLUMNS.size() == count){
            // The cache is refreshed only when the cursor has as many columns as COLUMNS holds. A
            // full row of 18 columns is cached under its id, while the 3-column projection from
            // getQueryFields("vid", "balance") is not, so partial objects are not stored. The
            // comparison counts columns and does not check their names.
            Cache.from(database).getCache(Account.class).put(getPrimaryKeyValue(), this);
        }
    }

    /**
     *	将属性转换成ContentValues
     *
     *	@return 保存属性的ContentValues对象
     */
    @Override
    public ContentValues convertTo() {
        // Builds only the marked fields, so an update writes just the columns that were set or
        // loaded. For example, after setVid("a") and setBalance(2.5) the result holds vid and
        // balance only; id appears only once setId, getId or generatePrimaryKeyOrThrow has marked
        // it.
        ContentValues values = new ContentValues();
        if(hasMask(fieldMaskId)) {
            values.put(fieldNameIdRaw, id);
        }
        if(hasMask(fieldMaskVid)) {
            values.put(fieldNameVidRaw, vid);
        }
        if(hasMask(fieldMaskAccessToken)) {
            values.put(fieldNameAccessTokenRaw, accessToken);
        }
        if(hasMask(fieldMaskRefreshToken)) {
            values.put(fieldNameRefreshTokenRaw, refreshToken);
        }
        if(hasMask(fieldMaskUserName)) {
            values.put(fieldNameUserNameRaw, userName);
        }
        if(hasMask(fieldMaskAvatar)) {
            values.put(fieldNameAvatarRaw, avatar);
        }
        if(hasMask(fieldMaskOpenid)) {
            values.put(fieldNameOpenidRaw, openid);
        }
        if(hasMask(fieldMaskScope)) {
            values.put(fieldNameScopeRaw, scope);
        }
        if(hasMask(fieldMaskWxAccessToken)) {
            values.put(fieldNameWxAccessTokenRaw, wxAccessToken);
        }
        if(hasMask(fieldMaskBalance)) {
            values.put(fieldNameBalanceRaw, balance);
        }
        if(hasMask(fieldMaskPeerBalance)) {
            values.put(fieldNamePeerBalanceRaw, peerBalance);
        }
        if(hasMask(fieldMaskGiftBalance)) {
            values.put(fieldNameGiftBalanceRaw, giftBalance);
        }
        if(hasMask(fieldMaskFirstLogin)) {
            // The boolean is put as a Boolean value in ContentValues; convertFrom reads it back as
            // an integer compared with 1.
            values.put(fieldNameFirstLoginRaw, firstLogin);
        }
        if(hasMask(fieldMaskRefreshTokenExpired)) {
            values.put(fieldNameRefreshTokenExpiredRaw, refreshTokenExpired);
        }
        if(hasMask(fieldMaskAlertType)) {
            values.put(fieldNameAlertTypeRaw, alertType);
        }
        if(hasMask(fieldMaskGuestLogin)) {
            values.put(fieldNameGuestLoginRaw, guestLogin);
        }
        if(hasMask(fieldMaskMemberCard)) {
            // Serialised to JSON text through Domain.toJSONString to fit the "json" column
            // declared in COLUMNS.
            values.put(fieldNameMemberCardRaw, Domain.toJSONString(memberCard));
        }
        if(hasMask(fieldMaskHintsForRecharge)) {
            values.put(fieldNameHintsForRechargeRaw, Domain.toJSONString(hintsForRecharge));
        }
        return values;
    }

    /**
     *	@return 主键列名
     */
    @Override
    public String getPrimaryKeyName() {
        return primaryKey;
    }

    /**
     * Requires a marked vid, computes the vid hash, and compares it with getId(). If the id was
     * still unmarked, getId has just set it to that hash, so the check passes. An id that was set
     * explicitly or loaded but differs from the hash throws a RuntimeException naming both
     * numbers. The final setId stores and marks the hash.
     */
    @Override
    protected void generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow();
        int id = generateId();
        // Calling getId here can itself mark the id, so after this line the hasMask test below is
        // always true.
        int currentId = getId();
        if(hasMask(fieldMaskId) && id != currentId){
            throw new RuntimeException(String.format("id=%d is not match to generateId(vid)=%d", currentId, id));
        }
        setId(id);
    }

    /**
     *	将对象属性保存到parcel，以便进程间传递。
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the sixteen scalar and string fields in the order the Parcel constructor reads
        // them; memberCard and hintsForRecharge are not among them. writeValue boxes each
        // primitive, which is what lets the constructor's null check and casts work.
        dest.writeValue(id);
        dest.writeValue(vid);
        dest.writeValue(accessToken);
        dest.writeValue(refreshToken);
        dest.writeValue(userName);
        dest.writeValue(avatar);
        dest.writeValue(openid);
        dest.writeValue(scope);
        dest.writeValue(wxAccessToken);
        dest.writeValue(balance);
        dest.writeValue(peerBalance);
        dest.writeValue(giftBalance);
        dest.writeValue(firstLogin);
        dest.writeValue(refreshTokenExpired);
        dest.writeValue(alertType);
        dest.writeValue(guestLogin);
    }

    /**
     * Lets Parcel readers rebuild an Account through the Parcel constructor and allocate typed
     * arrays.
     */
    public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel source) {
            return new Account(source);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };

    /**
     *	@return 描述Parcel的内容
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     *	创建表
     *
     *	@param database 数据库实例
     */
    public static void createTable(SQLiteDatabase database){
        // Creates the table from COLUMNS, so the schema always matches the column map and its
        // order.
        Domain.createTable(database, tableName, COLUMNS);
    }

    /**
     *	@param database 数据库实例
     *	创建索引
     */
    public static void createIndex(SQLiteDatabase database){

    }

    /**
     *	表升级
     *
     *	@param database 数据库实例
     *	@return  返回差异列。
     */
    public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase database){
        // Domain.upgradeTable compares the live table with COLUMNS and returns the differing
        // columns. The same map is passed to migrateData before being returned to the caller.
        LinkedHashMap<String, String> diffColumns = Domain.upgradeTable(database, tableName, COLUMNS);
        migrateData(database, diffColumns);
        return diffColumns;
    }

    /**
     *	数据迁移
     *
     *	@param database 数据库实例
     *	@param diffColumns 差异列
     */
    public static void migrateData(SQLiteDatabase database, LinkedHashMap<String, String> diffColumns){
    }

    /**
     *	删除表
     *
     *	@param database 数据库实例
     */
    public static void dropTable(SQLiteDatabase database){
        // Removes the whole table through Domain.dropTable, not just its rows; use delete to
        // remove rows only.
        Domain.dropTable(database, tableName);
    }

    /**
     *	删除表数据
     *
     *	@param database 数据库实例
     *	@param selection 查询条件
     *	@param selectionArgs 查询参数
     */
    public static void delete(SQLiteDatabase database, String selection, String[] selectionArgs){
        // Passes the selection and its arguments straight to the database delete call on this
        // table, with no check of its own.
        database.delete(tableName, selection, selectionArgs);
    }

    /**
     *	@return 主键值
     */
    @Override
    public int getPrimaryKeyValue(){
        // Delegates to getId, so reading the key can derive it from vid, or throw when vid was
        // never set.
        return getId();
    }

    /**
     *	@param vid vid to generate primaryKey
     *	@return 通过vid生成primaryKey
     */
    public static int generateId(String vid){
        // Lets callers compute the key for a vid without creating an object, such as for a lookup;
        // it gives the same result the instance method gives for that vid.
        return Domain.hashId(vid);
    }

    /**
     * Hashes the current vid field; callers first run validPrimaryKeyOrThrow, so the vid has at
     * least been marked.
     */
    private int generateId() {
        return Domain.hashId(vid);
    }

    /**
     *	onReplace & onUpdate 调用 updateRelation 更新关联数据
     */
    @Override
    protected void onDelete(SQLiteDatabase transaction) {
    }

    @Override
    protected void onReplace(SQLiteDatabase trasaction) {
        updateRelation(trasaction);
    }

    @Override
    protected void onUpdate(SQLiteDatabase transaction) {
        updateRelation(transaction);
    }

    private void updateRelation(SQLiteDatabase transaction) {
    }

    /**
     *	校验primaryKey是否合法
     */
    private void validPrimaryKeyOrThrow() {
        // 生成Id的附加条件
        if(!hasMask(fieldMaskVid)){
            // The check is on the mark, not the value, so setVid(null) passes and Domain.hashId
            // then receives null.
            throw new RuntimeException("vid is/are required to generate primaryKey before saving");
        }
    }

    @Override
    public Account clone() throws CloneNotSupportedException {
        // Delegates to the base class clone and narrows the type, so callers get an Account
        // without casting.
        return (Account) super.clone();
    }

    @Override
    public <T extends Domain> void cloneFrom(T object) {
        // Copies only the fields marked on the source, through the setters, so they become marked
        // here and convertTo will write them. Any other type throws, and a null argument raises
        // NullPointerException when the message calls getClass.
        if(!(object instanceof Account)) {
            throw new RuntimeException("cloneFrom different type " + object.getClass());
        }
        Account instance = (Account)object;
        if(instance.hasMask(fieldMaskId)){
            setId(instance.getId());
        }
        if(instance.hasMask(fieldMaskVid)){
            // This runs after setId, and setVid unmarks the id, so when both are copied the copied
            // id is kept in the field but is replaced by the vid hash on the next getId call.
            setVid(instance.getVid());
        }
        if(instance.hasMask(fieldMaskAccessToken)){
            setAccessToken(instance.getAccessToken());
        }
        if(instance.hasMask(fieldMaskRefreshToken)){
            setRefreshToken(instance.getRefreshToken());
        }
        if(instance.hasMask(fieldMaskUserName)){
            setUserName(instance.getUserName());
        }
        if(instance.hasMask(fieldMaskAvatar)){
            setAvatar(instance.getAvatar());
        }
        if(instance.hasMask(fieldMaskOpenid)){
            setOpenid(instance.getOpenid());
        }
        if(instance.hasMask(fieldMaskScope)){
            setScope(instance.getScope());
        }
        if(instance.hasMask(fieldMaskWxAccessToken)){
            setWxAccessToken(instance.getWxAccessToken());
        }
        if(instance.hasMask(fieldMaskBalance)){
            setBalance(instance.getBalance());
        }
        if(instance.hasMask(fieldMaskPeerBalance)){
            setPeerBalance(instance.getPeerBalance());
        }
        if(instance.hasMask(fieldMaskGiftBalance)){
            setGiftBalance(instance.getGiftBalance());
        }
        if(instance.hasMask(fieldMaskFirstLogin)){
            setFirstLogin(instance.getFirstLogin());
        }
        if(instance.hasMask(fieldMaskRefreshTokenExpired)){
            setRefreshTokenExpired(instance.getRefreshTokenExpired());
        }
        if(instance.hasMask(fieldMaskAlertType)){
            setAlertType(instance.getAlertType());
        }
        if(instance.hasMask(fieldMaskGuestLogin)){
            setGuestLogin(instance.getGuestLogin());
        }
        if(instance.hasMask(fieldMaskMemberCard)){
            setMemberCard(instance.getMemberCard());
        }
        if(instance.hasMask(fieldMaskHintsForRecharge)){
            setHintsForRecharge(instance.getHintsForRecharge());
        }
    }

    /**
     * Lists every field, including both JSON objects, by calling the getters; getId can therefore
     * throw here when vid was never set.
     */
    public String completeString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Id=").append(getId());
        sb.append(" Vid=").append(getVid());
        sb.append(" AccessToken=").append(getAccessToken());
        sb.append(" RefreshToken=").append(getRefreshToken());
        sb.append(" UserName=").append(getUserName());
        sb.append(" Avatar=").append(getAvatar());
        sb.append(" Openid=").append(getOpenid());
        sb.append(" Scope=").append(getScope());
        sb.append(" WxAccessToken=").append(getWxAccessToken());
        sb.append(" Balance=").append(getBalance());
        sb.append(" PeerBalance=").append(getPeerBalance());
        sb.append(" GiftBalance=").append(getGiftBalance());
        sb.append(" FirstLogin=").append(getFirstLogin());
        sb.append(" RefreshTokenExpired=").append(getRefreshTokenExpired());
        sb.append(" AlertType=").append(getAlertType());
        sb.append(" GuestLogin=").append(getGuestLogin());
        sb.append(" MemberCard=").append(getMemberCard());
        sb.append(" HintsForRecharge=").append(getHintsForRecharge());
        sb.append(" ");
        return sb.toString();
    }

    @Override
    public String toString() {
        // Prints only vid and never calls getId, so unlike completeString it cannot throw on an
        // object without a vid.
        return "vid=" + getVid();
    }
}
